/*
 * One row of server status data: a component, a pidTime text, a status text and a restart flag,
 * all stored as given.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingServerStatusRow extends SettingType implements Serializable
{
	private static final long serialVersionUID = -6141643390256204499L;
	/**
	 * Defaults to false, so restart counts as enabled until setRestartDisabled(true) is called.
	 */
	private boolean restartDisabled;
	private String component, pidTime, status;

	public SettingServerStatusRow() {}
	public SettingServerStatusRow(String id) { super(id);}

	public boolean isRestartDisabled() {return restartDisabled;}
	public void setRestartDisabled(boolean disabled) {restartDisabled = disabled;}

	public String getComponent() {return component;}
	public void setComponent(String val) {component = val;}

	public String getPidTime() {return pidTime;}
	public void setPidTime(String t) {pidTime = t;}

	public String getStatus() {return status;}
	public void setStatus(String t) {status = t;}
}
