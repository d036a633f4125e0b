package com.calretro.cloud.pacs.dto;

import com.google.gson.Gson;

/**
 * Payload for actions/notification: one interface message (order, report, delete) for the
 * on-prem router, its XML Base64-encoded. Gson uses the field names as JSON keys.
 */
public class NotificationSyncRequest {
    private String hostId;
    private String messageId;
    private String routerId;
    private String studyId;
    private String type;
    private String xmlData;

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setRouterId(String routerId) {
        this.routerId = routerId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setXmlData(String xmlData) {
        this.xmlData = xmlData;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
