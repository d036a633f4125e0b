/*
 * String keys for server information sections; each value equals its field name, and all seven are
 * distinct, so each names one section.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

public class ServerInfoSection {
    public static final String STATUS = "STATUS";
    public static final String DISK = "DISK";
    public static final String VERSION = "VERSION";
    public static final String REGISTRATION = "REGISTRATION";
    public static final String VOLUME = "VOLUME";
    public static final String USER_LICENCE = "USER_LICENCE";
    public static final String PLUGINS = "PLUGINS";
}
