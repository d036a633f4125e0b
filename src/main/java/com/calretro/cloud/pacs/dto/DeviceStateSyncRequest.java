/*
 * Holds a device-state sync payload that Gson serializes field by field.
 */
package com.calretro.cloud.pacs.dto;

import com.google.gson.Gson;

public class DeviceStateSyncRequest {
    private String routerId;
    private String deviceId;
    /**
     * Gson uses field names as JSON keys, so renaming routerId, deviceId or timeout changes the
     * keys the on-prem API receives.
     */
    private int timeout;

    public DeviceStateSyncRequest(String routerId, String deviceId, int timeout){
        this.routerId = routerId;
        this.deviceId = deviceId;
        this.timeout = timeout;
    }
    public String getRouterId() {
        return routerId;
    }

    public void setRouterId(String routerId) {
        this.routerId = routerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String toJson() {
        Gson gson = new Gson();
        // A new Gson is built on each call, and every field is written, e.g.
        // {"routerId":…,"deviceId":…,"timeout":30}.
        return gson.toJson(this);
    }
}
