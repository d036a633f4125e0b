package com.calretro.pacs.services.usermanager.service.internal;

import mellevex.http.IMRemoteHttpCommand;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * This class sends messages by calling the Radar API with all required parameters and credentials. This API
 * requires an authorization token.
 */
public class SendMessageAPI {


  /**
   * Configuration file for the endpoint Rest API URL.
   */
  private static final String RADAR_CONF = IMEnv.ENV_CONF + "/radar.cfg";
  /**
   * Authorization type for the message Rest API.
   */
  private static final String AUTH_TYPE = "Basic ";

  /**
   * Endpoint for the message Rest API.
   */
  private static final String ENDPOINT = "/securemessages";
  /**
   * The type of the message
   */
  private static final String MESSAGE_TYPE = "MFA CODE";
  /**
   * International code for US
   */
  private static final String US_CODE = "+1";
  /**
   * TelePhone as Json constant
   */
  private static final String TELEPHONE = "Telephone";
  /**
   * First Name as Json constant
   */
  private static final String FIRSTNAME = "FirstName";
  /**
   * Type as Json constant
   */
  private static final String TYPE = "Type";
  /**
   * Recipient as Json constant
   */
  private static final String RECIPIENT = "Recipient";
  /**
   * AlertMessageType as Json constant
   */
  private static final String ALERT_MESSAGE_TYPE = "AlertMessageType";
  /**
   * MessageBody as Json constant
   */
  private static final String MESSAGE_BODY = "MessageBody";

  /**
   * Get the RadarRestApiUrl from the configuration file.
   *
   * @return RadarRestApiUrl The RadarRestApiUrl from the configuration file or
   * the default one if it isn't already defined.
   */
  private static String getRestApiUrl() {
    // The URL comes from radar.cfg, and the built-in default is used only when the key is missing.
    return IMEnv.getConfigProperty(RADAR_CONF, "restApiUrl", "https://api.sms-gateway.example/api");
  }

  /**
   * Get the AccountId from the configuration file.
   *
   * @return The AccountId or an empty String if doesn't exist.
   */
  private static String getAccountId() {
    return IMEnv.getConfigProperty(RADAR_CONF, "accountId", "");
  }

  /**
   * Get the Username from the configuration file.
   *
   * @return The Username or an empty String if it doesn't exist.
   */
  private static String getUsername() {
    return IMEnv.getConfigProperty(RADAR_CONF, "username", "");
  }

  /**
   * Get the Password from the configuration file.
   *
   * @return The Password or an empty String if it doesn't exist.
   */
  private static String getPassword() {
    return IMEnv.getConfigProperty(RADAR_CONF, "password", "");
  }

  /**
   * Send a message to the given phone number.
   *
   * @param userId      the user name who initiated the message request.
   * @param phoneNumber cell phone number of the user.
   * @param messageTxt  the message text.
   * @return the API response, an empty JSON string if the response was empty, or the message text on error.
   */
  public static String callRadarSmsApi(String userId, String phoneNumber, String messageTxt) {
    IMRemoteHttpCommand rhc = null;
    try {
      // The endpoint path is appended directly, so a configured restApiUrl must not end with a
      // slash.
      rhc = new IMRemoteHttpCommand(new URL(getRestApiUrl() + ENDPOINT));
      Properties requestHeaders = new Properties();
      requestHeaders.setProperty("Content-Type", "application/json; charset=utf-8");
      requestHeaders.setProperty("Authorization", AUTH_TYPE + generateAuthorizationToken());
      String postData = createJsonObject(userId, phoneNumber, messageTxt).toString();
      Properties responseHeaders = new Properties();
      /* Call Radar API with the required data */
      String res = rhc.call(postData, requestHeaders, responseHeaders);
      // A non-empty response is expected to be JSON containing a "Self" URL. A missing field or a
      // parse error is caught below and makes the method return the message text.
      if (res != null && res.length() != 0) {
        JSONParser parser = new JSONParser();
        JSONObject response = (JSONObject) parser.parse(res);
        IMRemoteHttpCommand rhcStatus = new IMRemoteHttpCommand(new URL(response.get("Self").toString()));
        //Get the status of the message through the Self URL
        String statusResopnse = rhcStatus.call((byte[]) null, requestHeaders, responseHeaders);
        JSONObject detailResponse = (JSONObject) parser.parse(statusResopnse);
        Helper.DEBUG("Status of the message sent on " + phoneNumber + " from Radar API is:" + detailResponse.get("Status").toString());
        Helper.INFOLOG("Message sent to:" + phoneNumber + " ,User is:" + userId);
      } else {
        // An empty reply is turned into a JSON empty string, so callers can always parse the
        // result.
        res = "\"\"";
      }
      return res;
    } catch (Throwable th) {
      Helper.defaultCatch(th);
    }
    // On any failure the message text itself is returned. Callers cannot tell this apart from a
    // success by type alone.
    return messageTxt;
  }

  /**
   * generate authorization token based on the credentials from the configuration file
   *
   * @return the Base64 encoded authorization token.
   */
  private static String generateAuthorizationToken() {
    // The credential format is "U=<username>|A=<accountId>:P=<password>", split at the colon the
    // same way as Basic auth user:password.
    String userString = "U=" + getUsername() + "|A=" + getAccountId();
    //Making user name and account id in a single string
    String passCode = "P=" + getPassword();
    String tokenToConvert = userString + ":" + passCode;
    // Characters outside US-ASCII become '?' when encoded, so credentials containing them would
    // produce a different token.
    byte[] tokenInBytes = tokenToConvert.getBytes(StandardCharsets.US_ASCII);
    //Token is Base64 encoded
    String token = Base64.getEncoder().encodeToString(tokenInBytes);
    return token;
  }

  /**
   * Create Json object with all required parameters for Radar to send message
   *
   * @param userId      user name who initiated the message.
   * @param telephone   phone number for the destination.
   * @param messageBody the message to send.
   * @return the Json object in the format Radar is expecting to send the message.
   */
  public static JSONObject createJsonObject(String userId, String telephone, String messageBody) {
    JSONObject recipient = new JSONObject();//recipient of the message
    // The +1 prefix is always added, so the number must be passed without a country code. For
    // example, "5551234567" becomes "+15551234567".
    recipient.put(TELEPHONE, US_CODE + telephone);
    // The FirstName field carries the user ID, not a personal name.
    recipient.put(FIRSTNAME, userId);
    JSONObject alertMessageType = new JSONObject(); //type of the message
    alertMessageType.put(TYPE, MESSAGE_TYPE);

    JSONObject jsonObject = new JSONObject();
    // Request body
    jsonObject.put(RECIPIENT, recipient);
    jsonObject.put(ALERT_MESSAGE_TYPE, alertMessageType);
    jsonObject.put(MESSAGE_BODY, messageBody);
    return jsonObject;
  }
}
