/*
 * Forwards an MPPS record to a remote HTTP service as a task-daemon script. parseArguments maps
 * the -s, -m, -f and -u options into properties, and runCommand later reads them back, requires
 * the MPPS UID, file path and status, and chooses the request from the status. A status of IN
 * PROGRESS sends a JSON POST to mpps/n-create with the MPPS and study UIDs. A status of COMPLETED
 * reads the file's lines as referenced SOP UIDs and sends a PUT to mpps/<uid>/n-set. The base URL
 * comes from the cloud connection property MppsURL, and the file is deleted once the branch has
 * run.
 */
package cases;

import com.calretro.pacs.common.CloudConnectionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.Syslog;
import mellevex.util.TokenGenerator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Implement the MppsFwrdReg as an TaskDaemon script.
 * 
 */
public class MppsFwrdReg extends IMNetScript {
	/**
	 * Shared by all instances; its facility is read from the LOG_OPER_FACILITY environment value
	 * when the class loads.
	 */
	static Syslog GENLOGGER = new Syslog("MppsForward", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));

	/**
	 * @see mellevex.taskd.IMScript#parseArguments(String[], Properties)
	 */
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		boolean bReturn = true;

		Helper.DEBUG("MPPS parseArguments started.");
		// A null argument vector fails the parse before any GetOpt is built.
		if (argv == null)
		{
			Helper.DEBUG("MPPS parseArguments returned false.");
			return false;
		}

		// Any Throwable from GetOpt or the setter is caught and turned into a false return, so
		// nothing propagates to the daemon.
		try {
			// Each of s, m, f and u has a trailing colon, the getopt form for an option that takes
			// an argument.
			GetOpt go = new GetOpt(argv, "s:m:f:u:");

			if (!setPropertyWithOption(go, prpArgs)){
				Helper.DEBUG("MPPS setPropertyWithOption returned false " + "Geterror :"
						+ go.getError());
				bReturn = false;
			}
		} catch (Throwable th) {
			Helper.DEBUG("MPPS parseArguments exception." + th.getMessage());
			bReturn = false;
		}

		return bReturn;
	}
	
	private boolean setPropertyWithOption(GetOpt go, Properties prpArgs) {
		String opt = null;
		// Loops until getNextOption returns null. The first unrecognised option returns false at
		// once, and any properties set by earlier options stay in prpArgs.
		while (null != (opt = go.getNextOption())) {
			if ("s".equals(opt))
			{
				prpArgs.setProperty("studyUID", go.getArgument());
				Helper.DEBUG("MPPS studyUID :" + go.getArgument());
			}
			else
			if ("m".equals(opt))
			{
				prpArgs.setProperty("mppsUID", go.getArgument());
				Helper.DEBUG("MPPS mppsUID :" + go.getArgument());
			}
			else
			if ("f".equals(opt))
			{
				prpArgs.setProperty("mppsFile", go.getArgument());
				Helper.DEBUG("MPPS mppsFile :" + go.getArgument());
			}
			else
			if ("u".equals(opt))
			{
				prpArgs.setProperty("mppsStatus", go.getArgument());
				Helper.DEBUG("MPPS mppsStatus :" + go.getArgument());
			}
			else
			{
				Helper.DEBUG("MPPS setPropertyWithOption returned false ");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True only for a non-null, non-empty string, so a value made only of spaces still counts as
	 * set.
	 */
	private static boolean isValSet(String val) 
    {
        return (val != null && val.length() > 0);
    }
	
	/**
	 * @see mellevex.taskd.IMNetScript#getPeer(Properties)
	 */
	protected String getPeer(Properties args) {
		// parseArguments never sets hostid, so this returns whatever the incoming properties
		// already hold, or null.
		return args.getProperty("hostid");
	}

	/**
	 * Compared exactly, including case, against the -u argument. IN PROGRESS contains a space, not
	 * an underscore.
	 */
	public static final String PPS_COMPLETED = "COMPLETED";
	public static final String PPS_INPROGRESS = "IN PROGRESS";

	/**
	 * @see mellevex.taskd.IMNetScript#runCommand(Properties, int,
	 *      IMScriptContext))
	 */
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		try {
			Helper.DEBUG("MppsFwrdReg.runCommand", "entry " + prpArgs.toString());
			String studyuid = prpArgs.getProperty("studyUID");
			String mppsuid = prpArgs.getProperty("mppsUID");
			String mppsFile = prpArgs.getProperty("mppsFile");
			String mppsStatus = prpArgs.getProperty("mppsStatus");

			// studyUID is not required. The other three values must be non-empty, or the task
			// returns 125 before any token or URL is fetched.
			if (!isValSet(mppsuid)
					|| !isValSet(mppsFile)
					|| !isValSet(mppsStatus)) {

				GENLOGGER.syslog(3, "Error in parameters: missing");
				return 125;
			}
			Helper.DEBUG("MPPS parameters " 
			+ "mppsUID: " + mppsuid
			+ " studyuid: " + studyuid
			+ " mppsFile: " + mppsFile
			+ " mppsStatus: " + mppsStatus
			);		
			
			String idToken =  TokenGenerator.generateIdToken("MppsURL");
			
			IMProperties cloudConnectionPrp = CloudConnectionUtils.loadCloudConnectionProperties();
			String baseURLtemp =  cloudConnectionPrp.getProperty("MppsURL");
			// Normalising the trailing slash lets endpoint paths be appended directly: 'base'
			// becomes 'base/' and then 'base/mpps/n-create'.
			String MppsBaseURL = appendSlashIfNeeded(baseURLtemp);
			Path filePath = Paths.get(mppsFile);
			// if MPPSStatus is IN_PROGRESS.
			if (mppsStatus.equals(PPS_INPROGRESS))
			{
				// append end-point to base url
				String urlString = MppsBaseURL+"mpps/n-create";
				
				// Prepare json body
				String jsonData = PrepareNCreateData (mppsuid, studyuid);
				
				// Request to Cloud Run.
				RequestToCloudRun(urlString, jsonData, "POST", idToken);
			}
			else 
			if (mppsStatus.equals(PPS_COMPLETED))
			{
				// append end-point to base url
				String urlString = MppsBaseURL+"mpps/"+ mppsuid +"/n-set";

				// Read mpps file
				List<String> uidList = new ArrayList<>();
		        // Each line of the file becomes one referenced SOP UID. If reading throws, the
		        // outer catch returns -1 before the delete step, so the file is kept.
		        uidList = java.nio.file.Files.readAllLines(filePath);

				// Prepare json body
				String jsonData = PrepareNSetData(uidList);

				// Request to Cloud Run.
				RequestToCloudRun(urlString, jsonData, "PUT", idToken);
			}
				
			// Runs after either branch, and also when the status matched neither branch and no
			// request was sent.
			if (java.nio.file.Files.exists(filePath)) 
				java.nio.file.Files.delete(filePath);

			return 0;
		} catch (Throwable th) {
			// Any Throwable from the token, property, file or request steps ends here with -1.
			Helper.DEBUG("MPPS runCommand returned error");
			return -1;
		}
	}
	
	 /**
	  * A null input is returned unchanged. A slash is added only when one is missing, so calling
	  * this twice gives the same result.
	  */
	 public static String appendSlashIfNeeded(String inputUrl) {
	        if (inputUrl == null || inputUrl.endsWith("/")) {
	            return inputUrl;
	        } else {
	            return inputUrl + "/";
	        }
	    }
			
	/**
	 * Sends jsonData as UTF-8 with the given method and bearer token, logs the response body, and
	 * returns 0, or -1 if any step throws. HttpURLConnection.getInputStream throws for error
	 * status codes, so a 4xx or 5xx reply ends in the inner catch.
	 */
	protected int RequestToCloudRun(String urlString, String jsonData,String reqType, String idToken) {
		HttpURLConnection connection = null;
		try {
            URL url = new URL(urlString);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(reqType);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + idToken);
            // Must be set before getOutputStream so that the request can carry a body for both
            // POST and PUT.
            connection.setDoOutput(true);

            try {
                OutputStream os = connection.getOutputStream();
                byte[] input = jsonData.getBytes("utf-8");
                os.write(input, 0, input.length);

                int responseCode = connection.getResponseCode();
                System.out.println("Response Code: " + responseCode);

                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                BufferedReader in = new BufferedReader(isr);
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                GENLOGGER.syslog(6, "MPPS Tracker Response Body: " +response.toString());
            } catch (Throwable th) {
            	GENLOGGER.syslog(3, "MPPS Tracker Response error: " +th.getMessage());
            	return -1;
            }

        } catch (Throwable th) {
        	GENLOGGER.syslog(3, "Exception in RequestToCloudRun(): " +th.getMessage());
        	return -1;
        } finally {
            // Disconnects on every path, including the -1 returns from both catch blocks.
            if (connection != null)
                connection.disconnect();
        }

        return 0;

	}
	
	/**
	 * For example, UIDs 1.2 and 3.4 give {"mpps_uid":"1.2","study_instance_uid":"3.4","status":"IN
	 * PROGRESS"}.
	 */
	private String PrepareNCreateData(String mppsUID, String refStudyUID) {
		JsonObject jsonObjectPayload = new JsonObject();
	    jsonObjectPayload.addProperty("mpps_uid", mppsUID);
	    jsonObjectPayload.addProperty("study_instance_uid", refStudyUID);
	    jsonObjectPayload.addProperty("status", "IN PROGRESS");

	    return jsonObjectPayload.toString();
	}

	/**
	 * Lines a and b give {"referenced_sop_instance_uids":["a","b"],"status":"COMPLETED"}, and an
	 * empty file gives an empty array.
	 */
	private String PrepareNSetData(List<String> uidList) 
	{
		JsonObject jsonObject = new JsonObject();
		JsonArray referencedSopInstanceUids = new JsonArray();
        for (String refSopUid : uidList) 
            referencedSopInstanceUids.add(refSopUid);

        jsonObject.add("referenced_sop_instance_uids", referencedSopInstanceUids);
        jsonObject.addProperty("status", "COMPLETED");
		return jsonObject.toString();
	}	
}
