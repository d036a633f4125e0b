/*
 * Reads single tag values and instance lists out of DICOMweb JSON metadata from a CloudDicomStore,
 * and stores DICOM files with a replace-on-conflict retry. Metadata is requested with only the
 * needed tags, parsed with Gson, checked to be an array, and each element is loaded into a
 * DicomItem to read values. Instance lists prefix each SOP instance UID with "PbR." when its SOP
 * class equals PBREPORT_SOPCLASS, and with "GCP." otherwise.
 */
package com.calretro.cloud.pacs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomTag;
import mellevex.dicom.DicomTags;
import mellevex.imsession.IMEnvBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class CloudDicomHelper
{
	private static void validateJsonArray(JsonElement jsonRoot, String study) throws Exception
	{
		if(!jsonRoot.isJsonArray()) {
			throw new Exception("Not an array was returned when searching for study (" + study + ")");
		}
	}

	/**
	 * Exactly one array element is required; zero or several matches throw, and the count appears
	 * in the message.
	 */
	private static String getObjectTagValueFromJson(String json, String study, String instance, DicomTag tag)
			throws Exception
	{
		JsonParser parser = new JsonParser();
		JsonElement jsonRoot = parser.parse(json);

		validateJsonArray(jsonRoot, study);

		JsonArray jsonRootAsArray = jsonRoot.getAsJsonArray();
		if(jsonRootAsArray.size() != 1) {
			throw new Exception(
					jsonRootAsArray.size() + " items were returned instead of 1 when searching for instance (" + instance
							+ ") in study (" + study + ")");
		}

		JsonObject jsonDicom = jsonRootAsArray.get(0).getAsJsonObject();

		DicomItem dicomItem = new DicomItem(true);
		dicomItem.readJson(jsonDicom);
		return dicomItem.getElementValue(tag);
	}

	public static String getObjectTagValue(CloudDicomStore dicomStore, String study, String instance, DicomTag tag)
			throws Exception
	{
		// Only the one requested tag is asked for in the metadata query.
		String json = dicomStore.getObjectMetadataJson(study, instance, new DicomTag[] { tag });
		return getObjectTagValueFromJson(json, study, instance, tag);
	}

	/**
	 * With onlyPbr true, non-PbR instances are skipped; for example, a list with one PbR and two
	 * other instances yields one entry instead of three.
	 */
	private static void processDicomItem(DicomItem dicomItem, List<String> sopInstanceList, boolean onlyPbr)
	{
		// PbR instances are always added; other instances only when not restricted to PbR
		String sopClass = dicomItem.getElementValue(DicomTags.SopClassUID);
		String pbrSOPClass = IMEnvBase.getEnv("PBREPORT_SOPCLASS");
		if(pbrSOPClass.equals(sopClass)) {
			String pbrSopInstance = "PbR." + dicomItem.getElementValue(DicomTags.SopInstanceUID);
			sopInstanceList.add(pbrSopInstance);
		}
		else if(!onlyPbr) {
			String sopInstance = "GCP." + dicomItem.getElementValue(DicomTags.SopInstanceUID);
			sopInstanceList.add(sopInstance);
		}
	}

	public static String getObjectSeriesUID(CloudDicomStore dicomStore, String study, String instance)
			throws Exception
	{
		return getObjectTagValue(dicomStore, study, instance, DicomTags.SeriesInstanceUID);
	}

	/**
	 * Output order follows the array order; each element must be a JSON object, or Gson's
	 * getAsJsonObject throws.
	 */
	public static List<String> getInstanceListFromJson(String json, String study, boolean onlyPbr) throws Exception
	{
		List<String> sopInstanceList = new ArrayList<>();

		JsonParser parser = new JsonParser();
		JsonElement jsonRoot = parser.parse(json);

		validateJsonArray(jsonRoot, study);

		JsonArray jsonRootAsArray = jsonRoot.getAsJsonArray();
		for(int i = 0; i < jsonRootAsArray.size(); i++) {
			JsonObject jsonDicom = jsonRootAsArray.get(i).getAsJsonObject();

			DicomItem dicomItem = new DicomItem(true);
			dicomItem.readJson(jsonDicom);

			processDicomItem(dicomItem, sopInstanceList, onlyPbr);
		}

		return sopInstanceList;
	}

	/**
	 * Lists only PbR instances, each prefixed "PbR.".
	 */
	public static List<String> getStudyPbRUIDList(CloudDicomStore dicomStore, String study) throws Exception
	{
		String json = dicomStore.getStudyMetadataJson(study, new DicomTag[] {
				DicomTags.SopClassUID, DicomTags.SopInstanceUID
		});
		return getInstanceListFromJson(json, study, true);
	}

	/**
	 * Lists every instance in the study, each prefixed "PbR." or "GCP." according to its SOP
	 * class.
	 */
	public static List<String> getInstancesInStudy(CloudDicomStore dicomStore, String study) throws Exception
	{
		String json = dicomStore.getStudyMetadataJson(study, new DicomTag[] {
				DicomTags.SopClassUID, DicomTags.SopInstanceUID
		});
		return getInstanceListFromJson(json, study, false);
	}

	public static String getObjectSopClassUID(CloudDicomStore dicomStore, String study, String instance) throws Exception
	{
		return getObjectTagValue(dicomStore, study, instance, DicomTags.SopClassUID);
	}

	public static String storeInstance(CloudDicomStore dicomStore, String dicomFilePath, long contentLength, String studyUID,
			String seriesUID, String sopInstanceUID) throws Exception
	{
		// Store the DICOM file
		HttpResponse response = dicomStore.storeInstance(dicomFilePath, contentLength);
		// The body is read before the status is checked, so its text is available both to the
		// exception message and to the return value.
		HttpEntity responseEntity = response.getEntity();
		String replyMessage = Utils.ReadInputStreamToString(responseEntity.getContent());

		// On a conflict because the object already exists, delete the existing object and
		// try the storeInstance() again.
		if(response.getStatusLine().getStatusCode() == 409) {

			FailureResponseInfo responseInfo = new FailureResponseInfo(replyMessage);

			// The retry happens only for reason 272 with details "already exists", compared
			// without regard to case. It deletes the old object and stores once more, and the
			// second reply body is returned without another status check. Other 409 replies fall
			// through and their body is returned.
			if(272 == responseInfo.getReason()
				&& "already exists".equalsIgnoreCase(responseInfo.getDetails())) {

				// Delete the old object and try storeInstance() again
				dicomStore.deleteInstance(studyUID, seriesUID, sopInstanceUID);
				response = dicomStore.storeInstance(dicomFilePath, contentLength);
				responseEntity = response.getEntity();
				replyMessage = Utils.ReadInputStreamToString(responseEntity.getContent());
			}
		} else if(response.getStatusLine().getStatusCode() != 200) {
			throw new Exception("DicomStore.storeInstance(" + contentLength + " bytes): " + response.getStatusLine().toString()
					+ " " + replyMessage);
		}

		return replyMessage;
	}
}
