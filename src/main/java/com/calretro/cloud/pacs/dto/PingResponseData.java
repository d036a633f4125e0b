package com.calretro.cloud.pacs.dto;

/**
 * The "data" of a ping reply: the device's answer and the error text, if any.
 */
public class PingResponseData {
    private String result;
    private String error;

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
