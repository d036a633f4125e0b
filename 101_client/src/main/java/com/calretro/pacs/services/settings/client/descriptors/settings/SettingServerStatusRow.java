/*
 * Describes one row of a server status view as a setting: a component name, a pidTime string, a
 * status string and a flag for whether restart is disabled.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public class SettingServerStatusRow extends SettingType implements Serializable {
	/**
	 * Defaults to false, so restart counts as enabled until setRestartDisabled(true) is called.
	 */
	private boolean restartDisabled;
	private String component;
	private String pidTime;
	private String status;
	
    public SettingServerStatusRow() {
    }
	
	public SettingServerStatusRow(String id) {
		super(id);
	}

	public boolean isRestartDisabled() {
		return restartDisabled;
	}

	public void setRestartDisabled(boolean restartDisabled) {
		this.restartDisabled = restartDisabled;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getPidTime() {
		return pidTime;
	}

	public void setPidTime(String pidTime) {
		this.pidTime = pidTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
