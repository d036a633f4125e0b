/*
 * Renders an HTML table row that lets the user bound a numeric column from below and from above,
 * and turns the submitted form back into a "low:high" filter string. input takes an initial value
 * in the same "low:high" syntax, where either side may be empty, and uses it to pre-fill the text
 * fields and pre-check the checkboxes. process reads back the four field names that input emits
 * ("f<fid>numLOWcb", "numLOWval", "numHIcb", "numHIval"), so the two methods must keep those names
 * in step.
 */
package mellevex.filters;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.Map;
import java.util.Properties;

/** IMFilter encapsulation for numeric values.
 */
public class IMFilterNumber extends IMFilter {


	/**
	 *	Creates an IMFilterNumber object
	 */
	public IMFilterNumber(int filterMode) {
		super(filterMode);
	}


	/** Builds the range selection dialog and returns its html code */
	public String input(Session session, java.lang.String fid, java.lang.String vr, String initVal, Properties extraPar) {
		String hiVal = "";
		String hiCb  = "";
		String lowVal = "";
		String lowCb  = "";
		
		if (initVal != null) {
			int _Pos = initVal.indexOf(':');
			if (_Pos == -1) {
				// A bare value such as "5" becomes "5:5", so both bounds are checked and both
				// fields show 5.
				initVal = initVal + ":" + initVal;	// Single value, mimic usual syntax.
				_Pos = initVal.indexOf(':');
			}
			// A leading colon, as in ":7", gives position 0, so the lower bound stays unchecked
			// and empty.
			if (_Pos != 0) {
				lowCb = "CHECKED";
				lowVal = initVal.substring(0, _Pos);
			}
			// A trailing colon, as in "3:", leaves the upper bound unchecked; "3:7" sets the upper
			// value to "7".
			if (!initVal.endsWith(":")) {
				hiCb = "CHECKED";
				hiVal = initVal.substring(_Pos + 1);
			}
		}
		String uiName = Helper.htmlEncode(extraPar.getProperty("UIName"), true);
		int valSize=10;
		StringBuffer html = new StringBuffer("\n<TR>\n  ");
		html.append("<TD class=BgContrast>&nbsp;&nbsp;").append(uiName).append(" </TD>\n  ");
		html.append("<TD class=BgShadow nowrap>\n  ");
		html.append("  <INPUT type=checkbox name=\"f").append(
				fid).append("numLOWcb\" ").append(lowCb).append(
			 " > " + LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERNUMBER_AT_LEAST") + "\n  ");

		html.append("  <INPUT type=text name=\"f").append(
				fid).append("numLOWval\" value=\"").append(Helper.htmlEncode(lowVal)).append(
				"\"  size=").append(valSize).append(" maxlength=").append(valSize) .append("\n").append
			                                                                                                            (
				"      onFocus=\"f").append(fid).append("numLOWcb.checked=true;\" >\n  ");
		html.append("</TD>\n  ");

    html.append("<TD class=BgLight width=20 align=center><I>"+LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTER_AND")+"</I></TD>\n  ");

		html.append("<TD class=BgShadow nowrap>\n  ");
		html.append("  <INPUT type=checkbox name=\"f").append(fid).append("numHIcb\" ").append(hiCb).append(" > " + LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERNUMBER_AT_MOST") + "\n  ");
		html.append("  <INPUT type=text name=\"f").append(fid).append("numHIval\" value=\"").append(Helper.htmlEncode(hiVal)).append("\"  size=").append(valSize).append(" maxlength=").append(valSize) .append("\n").append("      onFocus=\"f").append(fid).append("numHIcb.checked=true;\" >\n  ");
		html.append("</TD>\n");
		html.append("</TR>\n");
		return html.toString();
	}


	/** derivs will analyze the result of the form submission. Was the default value modified ?
		@return the string to be used in the query, if modified; "" either.
	 */
	public String process(String fid, Map<String, String[]> reqPar, Properties extraPar) {
		StringBuffer qf = new StringBuffer();

		String prefix = "f"+fid+"num";
		// Browsers submit a checkbox only when it is ticked, so the presence of the key is what
		// marks a bound as active.
		boolean hasLowBound = reqPar.containsKey(prefix+"LOWcb");
		boolean hasHiBound = reqPar.containsKey(prefix+"HIcb" );

		if (hasLowBound || hasHiBound) {
			if (hasLowBound) {
				// Takes the first submitted value and expects the text field to be present
				// whenever its checkbox is.
				qf .append( (reqPar.get(prefix+"LOWval"))[0] );
			}
			qf .append(':');
			if (hasHiBound) {
				qf .append( (reqPar.get(prefix+"HIval"))[0] );
			}
			// Both boxes ticked with both fields empty leaves just ":", which is reported as no
			// filter.
			if (qf.length() == 1)
				return "";
		}

		// With neither box ticked the buffer is still empty, so "" means the filter was not set.
		return qf.toString();
	}

}
