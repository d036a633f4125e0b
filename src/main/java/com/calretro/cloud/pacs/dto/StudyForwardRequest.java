/*
 * Holds a study-forward payload that is filled through its setters and serialized to JSON by Gson.
 */
package com.calretro.cloud.pacs.dto;

import com.google.gson.Gson;

public class StudyForwardRequest {
    private String routerId;
    private String studies;
    private String deviceId;
    private String rules;
    /**
     * sendUpdates defaults to false when its setter is never called, and the field names become
     * the JSON keys.
     */
    private boolean sendUpdates;

    public String getRouterId() {
        return routerId;
    }

    public void setRouterId(String routerId) {
        this.routerId = routerId;
    }

    public String getStudies() {
        return studies;
    }

    public void setStudies(String studies) {
        this.studies = studies;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public boolean isSendUpdates() {
        return sendUpdates;
    }

    public void setSendUpdates(boolean sendUpdates) {
        this.sendUpdates = sendUpdates;
    }
    public String toJson() {
        Gson gson = new Gson();
        // Gson's default settings drop null fields, so any String left unset is missing from the
        // JSON rather than sent as null.
        return gson.toJson(this);
    }
}
