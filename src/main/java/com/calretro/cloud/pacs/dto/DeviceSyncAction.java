package com.calretro.cloud.pacs.dto;

/**
 * What happened to a device that actions/device-sync reports; its name is the "action" sent.
 */
public enum DeviceSyncAction {
    ADD,
    EDIT,
    DELETE
}
