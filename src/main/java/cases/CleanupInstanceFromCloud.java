/*
 * Deletes one DICOM instance from a cloud DICOM store and, when the store reports the delete
 * succeeded, posts a JSON notification carrying the study's dicomWeb URL. parseArguments stores
 * study, series, object and gcppath, and runCommand reads them back to locate the store and the
 * instance. sendInstanceNotificationToOS is called only from runCommand, which catches any
 * exception it throws and returns 1.
 */
package cases;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.cloud.pacs.Utils;

import dto.InstanceDeleteNotification;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CleanupInstanceFromCloud extends IMNetScript {

  /**
   * Path appended to the notification base URL read from the environment.
   */
  private String DELETE_NOTIFICATION_ENDPOINT = "/publish-dicom-path";

  @Override
  protected String getPeer(Properties args) {
    return "GCP";
  }

  @Override
  protected boolean parseArguments(String[] argv, Properties prpArgs) {

    if(argv == null) { return false; }

    boolean bReturn = true;
    try {

      // Each option takes a value, and any unknown option, parse error or Throwable makes parsing
      // return false.
      GetOpt go = new GetOpt(argv, "s:e:o:g:");
      String opt = null;
      while(null != (opt = go.getNextOption())) {

        if("s".equals(opt)) {
          prpArgs.setProperty("study", go.getArgument());
        } else if("e".equals(opt)) {
          prpArgs.setProperty("series", go.getArgument());
        } else if("o".equals(opt)) {
          prpArgs.setProperty("object", go.getArgument());
        } else if("g".equals(opt)) {
          prpArgs.setProperty("gcppath", go.getArgument());
        } else {
          bReturn = false;
        }
      }

      if(0 != go.getError()) { bReturn = false; }
    } catch(Throwable th) {
      bReturn = false;
    }

    return bReturn;
  }

  @Override
  protected String getDisplayName(Properties args) {
    return "Cleanup the DICOM object from Cloud";
  }

  @Override
  protected List<String> getResources(Properties args) {
    ArrayList<String> resources = new ArrayList<>();
    resources.add("System.NET");
    return resources;
  }

  @Override
  protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
    Helper.INFOLOG("Clean up process started");		
    String study = prpArgs.getProperty("study");
    String series = prpArgs.getProperty("series");
    String instance = prpArgs.getProperty("object");
    String dicomStorePath = prpArgs.getProperty("gcppath");
    
    // For a store path ending in dicomStores/d and study 1.2.3 the payload ends in
    // dicomStores/d/dicomWeb/studies/1.2.3, so it names the study, not the deleted instance.
    StringBuilder payloadBuilder = new StringBuilder();
    // [dicom store path]/dicomWeb/studies/[StudyInstanceUID]
    payloadBuilder.append(dicomStorePath).append("/dicomWeb/studies/").append(study);
    String payload = payloadBuilder.toString(); 
    
    InstanceDeleteNotification notification = new InstanceDeleteNotification();
    notification.setUrl(payload);
    
    try {
      CloudAccess cloud = new CloudAccess();

      CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(study, dicomStorePath);
      // If the instance is not found, nothing is deleted or sent and the task returns 0.
      if(dicomStore.checkInstanceExist(study, instance)) {       
        int statusCode = dicomStore.deleteInstance(study, series, instance);
        // Only 200 and 204 lead to a notification, and any other status is logged and still ends
        // with 0.
        if (statusCode != 200 && statusCode != 204) {
          Helper.INFOLOG("Instance already deleted from Cloud: study: " + study + ", object: " + instance + ", status code: " + statusCode);
        } else {
          // send notification for the instance Delete from OS
          sendInstanceNotificationToOS(notification.toJsonString());
        }
      }
    } catch (Exception e) {
      Helper.ERRORLOG("Failed to delete the instance from Cloud: study: " + study + ", object: " + instance + Helper.throwable2String(e));
      // Errors from the store lookup, the delete and the notification all end up here.
      return (1);
    }

    return (0);
  }

  private void sendInstanceNotificationToOS(String message) throws IOException {
    String urlString = IMEnvBase.getEnv("INSTANCE_DELETE_OS_NOTIFICATION_URL");
    // The ID token is requested for the base URL, before the endpoint path is appended.
    String idToken = Utils.getIdToken(urlString);
    String notifyUrl = String.format("%s%s", urlString, DELETE_NOTIFICATION_ENDPOINT);

    URL url = new URL(notifyUrl);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type", "application/json; utf-8");
    connection.setRequestProperty("Authorization", "Bearer " + idToken);
    connection.setDoOutput(true);

    // The JSON body is written as UTF-8 bytes and the stream is closed before the response code is
    // read.
    try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
      byte[] input = message.getBytes("utf-8");
      out.write(input, 0, input.length);
    }

    int responseCode = connection.getResponseCode();
    // Only HTTP 200 counts as sent, so any other code, 204 included, throws and makes runCommand
    // return 1.
    if (responseCode == HttpURLConnection.HTTP_OK) {
      Helper.INFOLOG("Delete Instance notification sent to OS");
    } else {
      throw new IOException("Failed to send notification : Response code " + responseCode);
    }
  }
}
