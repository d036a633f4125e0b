/*
 * Icon choices a notification takes through setIcon, NONE included.
 */
package com.calretro.pacs.evo.client.notificationcenter;

public enum Icon {

    NONE, INFORMATION, WARNING, ERROR, QUESTION
}
