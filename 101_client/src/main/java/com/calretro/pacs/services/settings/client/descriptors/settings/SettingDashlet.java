/*
 * Carries a dashlet descriptor as a setting entry; neither constructor sets it, so it stays null
 * until setDashletDesc runs.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import com.calretro.pacs.services.settings.client.descriptors.dashlet.DashletBase;

import java.io.Serializable;

/**
 * Setting to display dashlet on setting page.
 */
public class SettingDashlet extends SettingType implements Serializable {

	private DashletBase dashletDesc;
	
	public SettingDashlet() {
	}
	
	public SettingDashlet(String locId) {
		super(locId);
	}

	public DashletBase getDashletDesc() {
		return dashletDesc;
	}

	public void setDashletDesc(DashletBase dashletDesc) {
		this.dashletDesc = dashletDesc;
	}
}
