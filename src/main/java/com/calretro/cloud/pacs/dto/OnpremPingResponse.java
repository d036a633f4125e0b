package com.calretro.cloud.pacs.dto;

/**
 * Reply of actions/ping-device: the standard response wrapper around the ping data.
 */
public class OnpremPingResponse {
    private PingResponseData data;

    public PingResponseData getData() {
        return data;
    }
}
