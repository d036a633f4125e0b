package com.calretro.pacs.gcp;

import com.calretro.pacs.common.CloudConnectionUtils;
import com.google.gson.JsonObject;

/**
 * The cloud service account of this edge server (router), as the router settings in router.rec
 * give it.
 */
public class GcpDeviceUtils {

    /**
     * The service account in the JSON key form the Google client libraries read: the project id,
     * client e-mail and PEM private key of the router settings. Throws GCPTokenException when one
     * of them is missing.
     */
    public static String getServiceAccountJson() throws GCPTokenException {
        String projectId = CloudConnectionUtils.getRouterConfigData("ProjectID");
        String clientEmail = CloudConnectionUtils.getRouterConfigData("ClientEmail");
        String privateKey = CloudConnectionUtils.getRouterConfigData("PrivateKey");
        if (isEmpty(projectId) || isEmpty(clientEmail) || isEmpty(privateKey)) {
            throw new GCPTokenException("ProjectID, ClientEmail or PrivateKey missing in the router settings");
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", "service_account");
        json.addProperty("project_id", projectId);
        json.addProperty("client_email", clientEmail);
        // A key kept on one line has its line breaks written as \n.
        json.addProperty("private_key", privateKey.replace("\\n", "\n"));
        return json.toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
