package dto;

import com.google.gson.Gson;

/**
 * Payload of the notification sent when an instance was deleted from the cloud DICOM store. Gson
 * uses the field name as the JSON key, so the message is {"url":"..."}.
 */
public class InstanceDeleteNotification {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
