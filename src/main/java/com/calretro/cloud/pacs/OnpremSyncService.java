/*
 * Sends cloud-side PACS events to an on-prem API as authenticated JSON POST requests. Each public
 * method other than convertDtoToXml serializes a request DTO with its toJson and passes it, with
 * an endpoint path appended to the ON_PREM_SYNC_URL base, to callOnpremApi. That method gets a
 * Google ID token for the endpoint, posts the body and returns the response text for 2xx codes, or
 * throws for anything else. Callers never see that exception: ping turns it into an error
 * CommandResult, forward and notification return false, and the three sync methods only log it.
 * Apart from the logger no state is shared, and each call opens and disconnects its own
 * connection.
 */
package com.calretro.cloud.pacs;

import com.calretro.cloud.pacs.dto.DeviceStateSyncRequest;
import com.calretro.cloud.pacs.dto.DeviceSyncAction;
import com.calretro.cloud.pacs.dto.DeviceSyncRequest;
import com.calretro.cloud.pacs.dto.NotificationSyncRequest;
import com.calretro.cloud.pacs.dto.OnpremPingRequest;
import com.calretro.cloud.pacs.dto.OnpremPingResponse;
import com.calretro.cloud.pacs.dto.PingResponseData;
import com.calretro.cloud.pacs.dto.RouterSyncRequest;
import com.calretro.cloud.pacs.dto.StudyForwardRequest;
import com.calretro.pacs.modules.gwt.descriptors.devices.CommandResult;
import com.google.gson.Gson;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class OnpremSyncService {
    /**
     * Shared logger for every failure in this class, always written at level 3; its facility comes
     * from the LOG_OPER_FACILITY environment value.
     */
    static Syslog operLogger = new Syslog("OnpremSyn", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));

    // Asks the on-prem API to ping a device and returns its status
    public static CommandResult pingOnpremDevice(String deviceId, String routerId) {
        String baseUrl = getOnpremApiBaseUrl();
        String onpremPingUrl = String.format("%s%s", baseUrl, "actions/ping-device");
        OnpremPingRequest request = new OnpremPingRequest(routerId, deviceId);
        
        CommandResult cmdResult = new CommandResult();

        try {
            // A non-2xx reply throws inside callOnpremApi before any parsing, so the body reaching
            // this point is always from a 2xx response.
            String response = callOnpremApi(request.toJson(), onpremPingUrl);
            
            // Parse the response JSON
            OnpremPingResponse pingResponse = new Gson().fromJson(response.toString(), OnpremPingResponse.class);
            
            // Extract data from the standard response wrapper
            PingResponseData data = pingResponse.getData();
            // If getData returns null, this dereference throws a NullPointerException, which the
            // catch below handles like a transport or HTTP failure.
            cmdResult.setResult(data.getResult());
            cmdResult.setError(data.getError());

        } catch (Exception e) {
            // Any failure gives an empty result and an error text naming the device; the exception
            // itself is discarded and not logged here.
            cmdResult.setResult("");
            cmdResult.setError(String.format("FAILED:\n" +
                    "Sending ping to %s failed.\n" +
                    "Server returned an invalid response\n", deviceId));
        }
        return cmdResult;
    }

    // Asks the on-prem API to forward studies to a device
    public static boolean forwardStudyFromOnprem(String studies, String deviceId, String rules, boolean keepSendingUpdates, String routerId){
        String baseUrl = getOnpremApiBaseUrl();
        String onpremPingUrl = String.format("%s%s", baseUrl, "actions/study-forward");

        StudyForwardRequest request = new StudyForwardRequest();
        request.setDeviceId(deviceId);
        request.setRouterId(routerId);
        request.setRules(rules);
        request.setSendUpdates(keepSendingUpdates);
        request.setStudies(studies);
        try {
            // The response body is ignored, so true only means the on-prem side answered with a
            // 2xx code.
            callOnpremApi(request.toJson(), onpremPingUrl);
            return true;
        } catch (Exception e) {
            operLogger.syslog(3,"Study forward request failure :" + e.getMessage());
            return false;
        }
    }

    /**
     * The action string goes into the payload unchanged; failures are only logged, so the caller
     * cannot tell whether the sync reached on-prem.
     */
    public static void syncDeviceToOnprem(String deviceId, String routerId, String action) {
        try {
            // Call callOnpremApi with the generated payload
            callOnpremApi(new DeviceSyncRequest(routerId, deviceId, action).toJson(),
                                           String.format("%s%s", getOnpremApiBaseUrl(), "actions/device-sync"));
        } catch (Exception e) {
            operLogger.syslog(3, "Device Sync with onprem failed: " + e.getMessage());
        }
    }
    public static void syncDeviceToOnprem(String deviceId, String routerId, DeviceSyncAction action) {
        // Sends the enum constant's name(), so renaming a DeviceSyncAction constant changes the
        // wire value.
        syncDeviceToOnprem(deviceId, routerId, action.name());
    }

    public static void syncRouterToOnprem(String routerId) {
        String baseUrl = getOnpremApiBaseUrl();
        String routerSyncUrl = String.format("%s%s", baseUrl, "actions/router-sync");
        // The action is always "DELETE"; this method has no way to send any other router action.
        RouterSyncRequest request = new RouterSyncRequest(routerId, "DELETE");
        try {
            callOnpremApi(request.toJson(), routerSyncUrl);
        } catch (Exception e) {
            operLogger.syslog(3,"Router Sync with onprem failed :" + e.getMessage());
        }
    }

    /**
     * The timeout travels only in the JSON payload and is not applied to the HTTP connection,
     * which sets no timeouts of its own.
     */
    public static void syncDeviceStateToOnprem(String deviceId, String routerId, int timeout){
        try {
            // Call callOnpremApi with the generated payload
            callOnpremApi(new DeviceStateSyncRequest(routerId, deviceId, timeout).toJson(),
                    String.format("%s%s", getOnpremApiBaseUrl(), "actions/device-state-sync"));
        } catch (Exception e) {
            operLogger.syslog(3, "Device State Sync with onprem failed: " + e.getMessage());
        }
    }

    public static boolean syncNotificaitonToOnprem(NotificationSyncRequest request){
        String baseUrl = getOnpremApiBaseUrl();
        String notificationSyncUrl = String.format("%s%s", baseUrl, "actions/notification");
        try {
            callOnpremApi(request.toJson(), notificationSyncUrl);
            return true;
        } catch (Exception e) {
            operLogger.syslog(3,"Sending notification to onprem failed :" + e.getMessage());
            return false;
        }
    }

    public static <T> String convertDtoToXml(T request, Class<T> clazz) {
        try {
            // A new JAXBContext is built on every call for the given class.
            JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter sw = new StringWriter();
            marshaller.marshal(request, sw);
            // Returns the formatted XML as Base64 of its UTF-8 bytes, not raw XML; a JAXBException
            // yields null, so callers must check for it.
            String base64Xml = Base64.getEncoder().encodeToString(sw.toString().getBytes(StandardCharsets.UTF_8));
            return base64Xml;
        } catch (JAXBException e) {
            operLogger.syslog(3,"Error converting " + clazz.getSimpleName() + " to XML: " + e.getMessage());
            return null;
        }
    }

    private static String getOnpremApiBaseUrl() {
        String baseUrl = IMEnvBase.getEnv("ON_PREM_SYNC_URL");
        // Guarantees a trailing slash so relative paths join correctly, e.g. a base ending in
        // "api" becomes "api/" and then "api/actions/ping-device".
        if (!baseUrl.endsWith("/")) { baseUrl += "/"; }
        return baseUrl;
    }

    private static void setApiHeaders(HttpURLConnection connection, String token) throws ProtocolException {
        // These must be set before the connection is opened; setDoOutput(true) is what lets
        // sendRequest call getOutputStream.
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setDoOutput(true);
    }

    private static String callOnpremApi(String payload, String onpremSyncUrl) throws Exception {
        HttpURLConnection connection = null;
        try {
            connection = setupConnection(onpremSyncUrl);
            sendRequest(connection, payload);
            return readResponse(connection);
        } finally {
            // Runs on success and on failure; by the time it runs on success, readResponse has
            // already read the whole body.
            if (connection != null) connection.disconnect();
        }
    }

    // Setup HTTP connection with headers
    private static HttpURLConnection setupConnection(String onpremSyncUrl) throws Exception {
        // The token's audience is the full endpoint URL, path included, and a fresh token is
        // requested on every call.
        String token = Utils.getIdToken(onpremSyncUrl);
        URL url = URI.create(onpremSyncUrl).toURL();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        setApiHeaders(connection, token);
        return connection;
    }

    // Send payload to API
    private static void sendRequest(HttpURLConnection connection, String payload) throws Exception {
        // Getting the stream opens the connection; closing it through try-with-resources finishes
        // the request body before readResponse asks for the status.
        try (OutputStream os = connection.getOutputStream()) {
            byte[] input = payload.getBytes("utf-8");
            os.write(input, 0, input.length);
        }
    }
    
    // Read API response and handle errors
    private static String readResponse(HttpURLConnection connection) throws Exception {
        // This blocks until the server replies; any code from 200 to 299 counts as success, e.g.
        // 201 returns the body while 404 throws.
        int responseCode = connection.getResponseCode();
        if (responseCode >= 200 && responseCode < 300) {
            StringBuilder response = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine strips line breaks, so a multi-line body comes back joined into a
                    // single line.
                    response.append(line);
                }
            }
            return response.toString();
        } else {
            // The same message is logged for every endpoint, and the error body is not read before
            // the exception is thrown.
            operLogger.syslog(3, "Study forward request failure with HTTP error code: " + responseCode);
            throw new Exception("HTTP error code: " + responseCode);
        }
    }
    
}
