/*
 * Enumerates settings link targets, each constant carrying a fixed path or page name that getId
 * returns.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public enum SettingUrlLinkEnum {
	LABELS("/melvilor/labels.jsp"),
	ADMINPREFS("adminprefs.gwt"),
	MONITORCSV("monitorgraphcsv.download"),
	INJECTIONTEST("injectiontest.gwt");
	
	private String id;
	
	private SettingUrlLinkEnum(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
}
