package com.calretro.cloud.pacs.dto;

import com.google.gson.Gson;

/**
 * Payload for actions/ping-device. Gson uses the field names as JSON keys.
 */
public class OnpremPingRequest {
    private String routerId;
    private String deviceId;

    public OnpremPingRequest(String routerId, String deviceId) {
        this.routerId = routerId;
        this.deviceId = deviceId;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
