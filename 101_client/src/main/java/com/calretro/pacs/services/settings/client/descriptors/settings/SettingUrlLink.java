/*
 * Extends the base setting with link data: an href, a button label, two target flags and a free
 * string of further settings, all serialized together with the inherited fields.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public class SettingUrlLink extends SettingType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String href;
	/**
	 * Both flags start false, and each setter changes only its own flag.
	 */
	private boolean newWindow = false;
	private String buttonLabel;
	private boolean selfTarget = false;
	/**
	 * Starts as an empty string, but setOtherSettings stores a null as given, unlike
	 * setStringValue in the base class, which turns null into "".
	 */
	private String otherSettings = "";
	
	public SettingUrlLink() {
		super();
	}
	
	public SettingUrlLink(String id) {
		super(id);
	}
	
	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public boolean isNewWindow() {
		return newWindow;
	}
	public void setNewWindow(boolean newWindow) {
		this.newWindow = newWindow;
	}
	public String getButtonLabel() {
		return buttonLabel;
	}

	public void setButtonLabel(String buttonLabel) {
		this.buttonLabel = buttonLabel;
	}
	public boolean isSelfTarget() {
		return selfTarget;
	}

	public void setSelfTarget(boolean selfTarget) {
		this.selfTarget = selfTarget;
	}
	public String getOtherSettings() {
		return otherSettings;
	}
	public void setOtherSettings(String otherSettings) {
		this.otherSettings = otherSettings;
	}
}
