package com.calretro.cloud.pacs.dto;

import com.google.gson.Gson;

/**
 * Payload for actions/device-sync. Gson uses the field names as JSON keys.
 */
public class DeviceSyncRequest {
    private String routerId;
    private String deviceId;
    private String action;

    public DeviceSyncRequest(String routerId, String deviceId, String action) {
        this.routerId = routerId;
        this.deviceId = deviceId;
        this.action = action;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
