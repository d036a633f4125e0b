package com.calretro.cloud.pacs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Reads the failure of a rejected STOW-RS store from its DICOM JSON reply: the Failure Reason
 * (0008,1197) of the first item of the Failed SOP Sequence (0008,1198), and the text that item
 * gives on the failure.
 */
public class FailureResponseInfo
{
	private int reason = -1;
	private String details = "";

	public FailureResponseInfo(String json)
	{
		try {
			JsonElement root = JsonParser.parseString(json);
			if(root.isJsonArray() && root.getAsJsonArray().size() > 0) {
				root = root.getAsJsonArray().get(0);
			}
			if(!root.isJsonObject() || !root.getAsJsonObject().has("00081198")) {
				return;
			}
			JsonArray failed = root.getAsJsonObject().getAsJsonObject("00081198").getAsJsonArray("Value");
			if(failed == null || failed.size() == 0) {
				return;
			}
			JsonObject item = failed.get(0).getAsJsonObject();
			for(Map.Entry<String, JsonElement> element : item.entrySet()) {
				JsonObject value = element.getValue().getAsJsonObject();
				if(!value.has("Value")) {
					continue;
				}
				JsonElement first = value.getAsJsonArray("Value").get(0);
				String vr = value.has("vr") ? value.get("vr").getAsString() : "";
				if("00081197".equals(element.getKey())) {
					reason = first.getAsInt();
				}
				else if(vr.equals("LO") || vr.equals("LT") || vr.equals("ST") || vr.equals("UT")) {
					details = first.getAsString();
				}
			}
		}
		catch (RuntimeException e) {
			// not a DICOM JSON reply: no reason, no details
		}
	}

	public int getReason()
	{
		return reason;
	}

	public String getDetails()
	{
		return details;
	}
}
