/*
 * Sends authenticated GET requests to a DICOMweb query service and turns its JSON array reply into
 * either one store path string or a list of DcmObject entries. The service base address comes from
 * the cloud connection properties, and both methods build the URL, attach a bearer token from
 * TokenGenerator and read the reply the same way. On a non-200 status or any thrown error they log
 * and return whatever they had gathered so far. getObjectListFromWeb tracks a pending PbR instance
 * UID across result rows and, if that instance never appears as a row, calls itself with a query
 * for that one instance.
 */
package mellevex.util;

import com.calretro.pacs.common.CloudConnectionUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class QueryInstanceList {

	static final Logger logger= LogManager.getLogger(QueryInstanceList.class);

	/**
	 * Keys looked up in each JSON result object; each key that is present maps to an object whose
	 * "value" entry is read with toString().
	 */
	public static final String STUDY_UID_TAG = "0020000d";
	public static final String SERIES_UID_TAG = "0020000e";
	public static final String SOP_CLASS_UID_TAG = "00080016";
	public static final String SOP_UID_TAG = "00080018";
	public static final String PBR_SOP_INSTANCE_UID_FIELD = "pbrsopiuid";
	public static final String GCP_STORE_ID = "f21510a7";


	/**
	 * Returns the "value" of the GCP_STORE_ID field; when several rows carry it the last row wins,
	 * and an empty string comes back when no row has it or the request fails.
	 */
	public static String getDicomStoreInfo(String queryURl) {

		java.net.HttpURLConnection con = null;
		String gcpPath = "";
		IMProperties cloudConnectionPrp = CloudConnectionUtils.loadCloudConnectionProperties();
		
		try {

			String queryBaseUrl = cloudConnectionPrp.getProperty("QueryServiceURL");

			// The configured base and the caller's query are joined directly, so the base needs
			// its own trailing slash to form a valid path.
			queryBaseUrl += "dicom-web/" + queryURl;			

			URL obj = new URL(queryBaseUrl);

			con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("GET");

			String idToken = TokenGenerator.generateIdToken("QueryServiceURL");
			con.setRequestProperty("Authorization", "Bearer " + idToken);
			con.setRequestProperty("Content-Type", "application/json");

			int responseCode = con.getResponseCode();
			logger.debug("GET Response Code for query " + queryBaseUrl + ": " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) { // success

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				JSONParser parser = new JSONParser();
				// The reply must be a top-level JSON array; any other shape throws a
				// ClassCastException, which the catch below only logs.
				JSONArray jsonArray = (JSONArray) parser.parse(response.toString());

								
				for (int i = 0; i < jsonArray.size(); i++) {					
					JSONObject jsOb = (JSONObject) jsonArray.get(i);
					JSONObject gcpStorePath = (JSONObject) jsOb.get(GCP_STORE_ID);
					if (gcpStorePath != null) {
						gcpPath = gcpStorePath.get("value").toString();
					}

				}
			}
			else {										

				String message = "Query from Edge device failed with respopnse: " + responseCode +  ", Query URL: " + queryBaseUrl;		
				logger.error(message);
			}
			
		}
		catch (Throwable th) {

			String message = "Query from Edge device failed";		
			logger.error(message);		
		}
		finally {
			if (con != null) {
				con.disconnect();
			}
		}		

		return gcpPath;

	}

	/**
	 * Builds one DcmObject per result row, each tagged with the caller's study rather than a value
	 * from the reply; with isPbrInstanceQuery true every entry's file name gets the "PbR." prefix.
	 */
	public static List<DcmObject> getObjectListFromWeb(String study, String queryURl, Boolean isPbrInstanceQuery ) {

		List<DcmObject> objList = new LinkedList<DcmObject>();

		java.net.HttpURLConnection con = null;
		// UID of a PbR instance that some row names but that has not yet appeared as a row of its
		// own; a later row naming another one overwrites it.
		String pbrSopUid = "";
		IMProperties cloudConnectionPrp = CloudConnectionUtils.loadCloudConnectionProperties();
		
		try {

			String queryBaseUrl = cloudConnectionPrp.getProperty("QueryServiceURL");

			queryBaseUrl += "dicom-web/" + queryURl;			

			URL obj = new URL(queryBaseUrl);

			con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("GET");

			String idToken = TokenGenerator.generateIdToken("QueryServiceURL");
			con.setRequestProperty("Authorization", "Bearer " + idToken);
			con.setRequestProperty("Content-Type", "application/json");			

			int responseCode = con.getResponseCode();
			logger.debug("GET Response Code for query " + queryBaseUrl + ": " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) { // success

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				JSONParser parser = new JSONParser();
				JSONArray jsonArray = (JSONArray) parser.parse(response.toString());

				for (int i = 0; i < jsonArray.size(); i++) {

					JSONObject jsOb = (JSONObject) jsonArray.get(i);
					// tag: 00080018
					JSONObject sop = (JSONObject) jsOb.get(SOP_UID_TAG);
					// tag: 0020000e
					JSONObject series = (JSONObject) jsOb.get(SERIES_UID_TAG);
					// tag: 00080016
					JSONObject sopClass = (JSONObject) jsOb.get(SOP_CLASS_UID_TAG); 
					// tag: pbrsopiuid
					JSONObject pbr = (JSONObject) jsOb.get(PBR_SOP_INSTANCE_UID_FIELD); 

					if(pbr != null) {

						pbrSopUid = pbr.get("value").toString();
					}
					
					// Series and SOP class UIDs fall back to an empty string when the row lacks
					// them, while the SOP instance UID is required.
					String seriesUID = "";
					if(series != null) {
						seriesUID = series.get("value").toString();		
					}
					

					String sopClassUID = "";
					if(sopClass != null)
						sopClassUID = sopClass.get("value").toString();		

					String sopInstanceUid = sop.get("value").toString();	
					String fileName = sopInstanceUid;
					
					// handle pbr object
					if(isPbrInstanceQuery || sopInstanceUid.equals(pbrSopUid)) {
						// A row that is the pending PbR instance itself gets the prefix, e.g. UID
						// "1.2.3" gives file name "PbR.1.2.3", and clearing the pending UID means
						// no follow-up query is made for it.
						String prefix = "PbR.";
						fileName = prefix + sopInstanceUid;
						pbrSopUid = "";
					}

					DcmObject obj2 = new DcmObject(study, seriesUID, sopInstanceUid, fileName, sopClassUID);
					objList.add(obj2);
				}
			}
			else {										

				String message = "Query from Edge device failed with respopnse: " + responseCode +  ", Query URL: " + queryBaseUrl;		
				logger.error(message);
			}
			
		}
		catch (Throwable th) {

			// On failure the list keeps the entries added before the error, and the follow-up step
			// below still runs.
			String message = "Query from Edge device failed";		
			logger.error(message);		
		}
		finally {
			if (con != null) {
				con.disconnect();
			}
		}
		
		// check if pbr available
		if(!pbrSopUid.isEmpty()) {
						
			// Queries that single instance, e.g. UID "1.2" gives "instances?" + SOP_UID_TAG +
			// "=1.2" followed by include fields for SERIES_UID_TAG and GCP_STORE_ID.
			String pbrQueryUrl = "instances?" + SOP_UID_TAG + "="+ pbrSopUid + "&includefield=" + SERIES_UID_TAG + "&includefield=" + GCP_STORE_ID;
			// Passing true makes every row of the nested reply take the PbR prefix and clear its
			// pending UID once that row is listed.
			List<DcmObject> tempObjList = getObjectListFromWeb(study, pbrQueryUrl, true);
			
			// Only the first returned entry is kept; an empty result adds nothing.
			DcmObject pbrObject = tempObjList.isEmpty() ? null : tempObjList.get(0);
			if(pbrObject != null) {
				objList.add(pbrObject);
			}
		}

		return objList;

	}

}
