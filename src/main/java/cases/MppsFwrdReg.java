/*
 * Forwards a modality performed procedure step status to an HTTP tracker service whose base URL
 * comes from the environment variable MPPS_TRACKER_SERVICE_URL. parseArguments stores the study
 * UID, MPPS UID, UID file path and status. runCommand validates them against the status, gets an
 * ID token for the service and builds a JSON payload. It POSTs that to mpps/n-create for "IN
 * PROGRESS". For "COMPLETED" it PUTs it to mpps/<uid>/n-set and then deletes the UID file.
 * RequestToCloudRun sends each request with the token as a bearer credential and logs the
 * response.
 */
package cases;

import com.calretro.cloud.pacs.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MppsFwrdReg extends IMNetScript {
    static Syslog GENLOGGER = null;

    /**
     * Compared exactly against the -u argument; "IN PROGRESS" contains a space, so the argument
     * must keep it.
     */
    public static final String PPS_COMPLETED = "COMPLETED";
    public static final String PPS_INPROGRESS = "IN PROGRESS";

    static {
        GENLOGGER = new Syslog ("MppsForward", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    }

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        Helper.DEBUG("MppsFwrdReg parseArguments started.");
        if(argv==null) {
            Helper.DEBUG("MppsFwrdReg parseArguments returned false.","argv is null");
            return false;
        }
        boolean bReturn = true;
        try {
            // All four options take an argument: -s study UID, -m MPPS UID, -f file of referenced
            // UIDs, -u status.
            GetOpt go = new GetOpt(argv, "s:m:f:u:");
            // A false result here comes only from an unrecognized option; the GetOpt error code is
            // logged for diagnosis.
            if(!   setPropertyWithOption(go, prpArgs)){
            Helper.DEBUG("MPPS setPropertyWithOption returned false Geterror :"+ go.getError());
            bReturn = false;
            }
        }
        catch (Throwable th) {
            Helper.DEBUG("MPPS parseArguments exception."+th.getMessage());
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * Stops at the first unrecognized option, so options after it are never stored.
     */
    private boolean setPropertyWithOption(GetOpt go, Properties prpArgs) {
        String opt = null;
        while (null != (opt = go.getNextOption())) {
            if ("s".equals(opt)) {
                prpArgs.setProperty("studyUID", go.getArgument());
                Helper.DEBUG("MPPS studyUID :" + go.getArgument());
            } else if ("m".equals(opt)) {
                prpArgs.setProperty("mppsUID", go.getArgument());
                Helper.DEBUG("MPPS mppsUID :" + go.getArgument());
            } else if ("f".equals(opt)) {
                prpArgs.setProperty("mppsFile", go.getArgument());
                Helper.DEBUG("MPPS mppsFile :" + go.getArgument());
            } else if ("u".equals(opt)) {
                prpArgs.setProperty("mppsStatus", go.getArgument());
                Helper.DEBUG("MPPS mppsStatus :" + go.getArgument());
            } else {
                Helper.DEBUG("MPPS setPropertyWithOption returned false: Invalid option");
                return false;
            }
        }
        return true;
    }

    private static boolean isValSet(String val) {
        return(val != null && val.length() > 0);
    }

    @Override
    protected String getPeer(Properties args) {
        return args.getProperty("hostid");
    }

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        try {
            Helper.DEBUG("MppsFwrdReg.runCommand", "entry " + prpArgs.toString());
            String studyuid = prpArgs.getProperty("studyUID");
            String mppsuid = prpArgs.getProperty("mppsUID");
            String mppsFile = prpArgs.getProperty("mppsFile");
            String mppsStatus = prpArgs.getProperty("mppsStatus");
            // mppsUID and status are always required. The study UID is needed only for IN PROGRESS
            // and the file only for COMPLETED. Any other status passes this check and reaches the
            // final else, which returns -1.
            if(!isValSet(mppsuid)   || !isValSet(mppsStatus) ||
               (PPS_INPROGRESS.equals(mppsStatus) && !isValSet(studyuid)) ||
               (PPS_COMPLETED.equals(mppsStatus) && !isValSet(mppsFile))) {
                GENLOGGER.syslog(3, "Error in parameters: missing");
                return -1;
            }
            // The URL is joined to a relative path without adding a separator, so the variable
            // must end in "/": "<base>/" gives "<base>/mpps/n-create".
            String mppsTrackerSvcUrl = IMEnvBase.getEnv("MPPS_TRACKER_SERVICE_URL");
            String idToken = Utils.getIdToken(mppsTrackerSvcUrl);
            if (PPS_INPROGRESS.equals(mppsStatus)) {
                Helper.DEBUG("MPPS parameters mppsUID: " + mppsuid + " studyuid: " + studyuid + " mppsStatus: "+ mppsStatus);
                String urlString = mppsTrackerSvcUrl + "mpps/n-create";
                String jsonData = PrepareNCreateData(mppsuid, studyuid);
                RequestToCloudRun(urlString, jsonData, "POST", idToken);
                return 0;
            } else if(PPS_COMPLETED.equals(mppsStatus)) {
                Helper.DEBUG("MPPS parameters mppsUID: " + mppsuid + " mppsFile: " + mppsFile + " mppsStatus: "+ mppsStatus);
                    Path filePath = Paths.get(mppsFile);
                    // A missing UID file returns -1 before any request is sent.
                    if(!Files.exists(filePath)) {
                        GENLOGGER.syslog(3, "Invalid MPPS file path");
                        return -1;
                    }
                    String urlString = mppsTrackerSvcUrl + "mpps/" + mppsuid + "/n-set";
                    List<String> uidList = new ArrayList<>();
                    // Each line of the file becomes one array entry; blank lines are kept as empty
                    // strings.
                    uidList = Files.readAllLines(filePath);
                    String jsonData = PrepareNSetData(uidList);
                    RequestToCloudRun(urlString, jsonData, "PUT", idToken);
                    // The UID file is deleted after the request call, whatever RequestToCloudRun
                    // returned.
                    Files.delete(filePath);
                    return 0;
            } else {
                GENLOGGER.syslog(3, "Invalid MPPS parameters");
                return -1;
            }
        } catch (InvalidPathException e) {
            GENLOGGER.syslog(3, "Invalid MPPS file path format. Details: " + Helper.throwable2String(e));
            return -1;
        } catch (Throwable th) {
            GENLOGGER.syslog(3, "MPPS runCommand returned error");
            return -1;
        }
    }

    /**
     * Returns -1 if no connection opens, on a status of -1 or 400 and above, or on any exception.
     * Otherwise it returns 0 after reading and logging the response body. The connection is
     * disconnected in every case.
     */
    protected int RequestToCloudRun(String urlString, String jsonData, String reqType, String idToken) {
        HttpURLConnection connection = null;
        try {
            int responseCode;
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            if (connection == null) {
                GENLOGGER.syslog(3, "Failed to open connection to MPPS tracker service");
                return -1;
            }
            connection.setRequestMethod(reqType);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + idToken);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            // The payload is sent as UTF-8 bytes, matching the declared JSON content type.
            byte[] input = jsonData.getBytes("utf-8");
            os.write(input, 0, input.length);
            responseCode = connection.getResponseCode();
            // HttpURLConnection reports -1 when the reply is not valid HTTP, so that is treated as
            // a failure together with client and server errors.
            if (responseCode == -1 || responseCode >= 400) {
                GENLOGGER.syslog(3, "Failed to forward MPPS status - HTTP status code: " + responseCode);
                return -1;
            }
            System.out.println("Response Code: " + responseCode);
            // Mostrar la respuesta
            InputStreamReader isr =  new InputStreamReader(connection.getInputStream());
            BufferedReader in = new BufferedReader(isr);
            StringBuilder response = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            GENLOGGER.syslog(6, "MPPS Tracker Response Body: " + response.toString());
            return 0;
        } catch (IOException ioe) {
            GENLOGGER.syslog(3, "IO Exception occurred while forwarding MPPS status: " + ioe.getMessage());
            return -1;
        } catch (Throwable th) {
            GENLOGGER.syslog(3, "Exception in RequestToCloudRun(): " + th.getMessage());
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * For mppsUID 1.2 and study 3.4 this yields
     * {"mpps_uid":"1.2","study_instance_uid":"3.4","status":"IN PROGRESS"}.
     */
    private String PrepareNCreateData(String mppsUID, String refStudyUID) {
        JsonObject jsonObjectPayload = new JsonObject();
        jsonObjectPayload.addProperty("mpps_uid", mppsUID);
        jsonObjectPayload.addProperty("study_instance_uid", refStudyUID);
        jsonObjectPayload.addProperty("status", PPS_INPROGRESS);
        return jsonObjectPayload.toString();
    }

    private String PrepareNSetData(List<String> uidList) {
        JsonObject jsonObject = new JsonObject();
        JsonArray referencedSopInstanceUids = new JsonArray();
        for (String refSopUid : uidList) {
            referencedSopInstanceUids.add(refSopUid);
        }
        jsonObject.add("referenced_sop_instance_uids", referencedSopInstanceUids);
        jsonObject.addProperty("status", "COMPLETED");
        return jsonObject.toString();
    }
}
