/*
 * Pairs a text area with a URL link setting and reports the text area's string value as its own.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingTextAreaWithValidation extends SettingType implements Serializable
{

	private static final long serialVersionUID = 1L;

	protected SettingTextArea textArea;
	protected SettingUrlLink urlLink;

	public SettingTextAreaWithValidation() {super();}
	/**
	 * textArea must not be null, since its id is read here.
	 */
	public SettingTextAreaWithValidation(SettingTextArea textArea, SettingUrlLink urlLink)
	{
		super(textArea.getId());
		this.textArea = textArea;
		this.urlLink = urlLink;
	}

	public SettingTextArea getTextArea() { return this.textArea; }
	public void setTextArea(SettingTextArea textArea) { this.textArea = textArea; }

	public SettingUrlLink getUrlLink() { return this.urlLink; }
	public void setUrlLink(SettingUrlLink urlLink) { this.urlLink = urlLink;}

	/**
	 * Delegates, so a value set through this object's setStringValue is not returned; textArea
	 * must be set first.
	 */
	@Override
	public String getStringValue()
	{
		return this.textArea.getStringValue();
	}
}
