/*
 * A link setting holding an href, a button label, two target flags and a free-form otherSettings
 * string, all stored as given without checks.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingUrlLink extends SettingType implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String href;

	/**
	 * newWindow and selfTarget both start false and are independent; nothing here stops both being
	 * true.
	 */
	private boolean newWindow = false;

	private String buttonLabel;
	
	private boolean selfTarget = false;

	/**
	 * Starts as "" rather than null, so getOtherSettings returns "" until a setter call changes
	 * it.
	 */
	private String otherSettings = "";

	public SettingUrlLink() {}
	public SettingUrlLink(ServerSetting ss){this(ss.name());}
	public SettingUrlLink(String id)
	{
		super(id);
	}

	public String getHref()
	{
		return this.href;
	}

	public void setHref(String urlStr)
	{
		this.href = urlStr;
	}

	public boolean isNewWindow()
	{
		return newWindow;
	}

	public void setNewWindow(boolean newWindow)
	{
		this.newWindow = newWindow;
	}

	public String getButtonLabel()
	{
		return buttonLabel;
	}

	public void setButtonLabel(String buttonLabel)
	{
		this.buttonLabel = buttonLabel;
	}

	public boolean isSelfTarget()
	{
		return selfTarget;
	}

	public void setSelfTarget(boolean selfTarget)
	{
		this.selfTarget = selfTarget;
	}

	public String getOtherSettings() {return otherSettings;}

	public void setOtherSettings(String settings) {otherSettings = settings;}
}
