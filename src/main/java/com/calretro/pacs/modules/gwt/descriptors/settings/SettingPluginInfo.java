/*
 * Serializable setting row with nine string fields, each set by its own setter without checks and
 * null until then. The id constructor passes the setting id to SettingType, while the plug-in's
 * own id is kept separately in pluginID.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

/**
 * A read-only settings row describing one installed plug-in: its id, names, vendor, version,
 * installer, address and user limit.
 */
public class SettingPluginInfo extends SettingType implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Held as a String rather than a number; nothing here parses it or checks its range, so
	 * callers parse it themselves.
	 */
	private String maxUsers;
	private String name;
	/**
	 * Separate from the SettingType id passed to the constructor; the two are not tied together
	 * here.
	 */
	private String pluginID;
	private String pluginVendor;
	private String shortName;
	private String installer;
	private String ipAddr;
	private String version;
	private String perUserConfigured;

	public SettingPluginInfo() {}
	public SettingPluginInfo(String id) {super(id);}

	public String getMaxUsers() {return maxUsers;}
	public void setMaxUsers(String maxUsers) {this.maxUsers = maxUsers;}
	public void setName(String name) {this.name = name;}
	public String getPluginID() {return pluginID;}
	public void setPluginID(String pluginID) {this.pluginID = pluginID;}
	public String getPluginVendor() {return pluginVendor;}
	public void setPluginVendor(String pluginVendor) {this.pluginVendor = pluginVendor;}
	public String getShortName() {return shortName;}
	public void setShortName(String shortName) {this.shortName = shortName;}
	public String getInstaller() {return installer;}
	public void setInstaller(String installer) {this.installer = installer;}
	public String getIpAddr() {return ipAddr;}
	public void setIpAddr(String ipAddr) {this.ipAddr = ipAddr;}
	public String getVersion() {return version;}
	public void setVersion(String version) {this.version = version;}
	public void setPerUserConfigured(String perUserConfigured) {this.perUserConfigured = perUserConfigured;}
}
