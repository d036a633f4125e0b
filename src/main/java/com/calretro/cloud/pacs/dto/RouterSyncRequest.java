package com.calretro.cloud.pacs.dto;

import com.google.gson.Gson;

/**
 * Payload for actions/router-sync. Gson uses the field names as JSON keys.
 */
public class RouterSyncRequest {
    private String routerId;
    private String action;

    public RouterSyncRequest(String routerId, String action) {
        this.routerId = routerId;
        this.action = action;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
