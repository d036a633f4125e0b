/*
 * Describes a button setting: an id, a ButtonParamInterface object fixed at construction with no
 * setter, and a label that can be set at any time after.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.settings.ButtonParamInterface;

import java.io.Serializable;

public class SettingButton extends SettingType implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private ButtonParamInterface param;
	private String buttonLabel;
	
	
	/**
	 * Leaves param and the label null.
	 */
	protected SettingButton()
	{
	}
	
	public SettingButton( ServerSetting ss, ButtonParamInterface param )
	{
		// Uses the enum constant's name as the id, so the button id matches the ServerSetting
		// name.
		this( ss.name( ), param );
	}
	
	public SettingButton( String id, ButtonParamInterface param )
	{
		super( id );
		this.param = param;
	}

	public ButtonParamInterface getParam() {
		return param;
	}
	
	
	public String getButtonLabel( )
	{
		return buttonLabel;
	}
	
	public void setButtonLabel( String buttonLabel )
	{
		this.buttonLabel = buttonLabel;
	}
	
}
