/*
 * A text setting that keeps its own value alongside the inherited string value, plus a unit, a
 * password-field flag and a mandatory flag, all stored as given.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingText extends SettingType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String value;
	private String unit;
	private boolean pwfield;
	private boolean mandatory;

	public SettingText() {}
	public SettingText(String id) {super(id);}
	
	/**
	 * Goes through setValue so the base string value is filled too; inheritDefault is still false
	 * here, so a null value becomes "".
	 */
	public SettingText(String id, String value) 
	{
		super(id);
		setValue(value);
	}

	public SettingText(ServerSetting setting, String value) { this(setting.name(), value); }
	public SettingText(ServerSetting setting) {this(setting.name()); }

	public String getValue() {return value;}
	/**
	 * Mirrors the raw value into setStringValue, which turns null into "" unless inheritDefault is
	 * set, so getValue can be null while getStringValue is "".
	 */
	public void setValue(String setValue) 
	{
		value = setValue;
		setStringValue(setValue);
	}
	public boolean isPwfield() {return pwfield;}
	public void setPwfield(boolean pwfield) {this.pwfield = pwfield;}

	public void setUnit(String string) {unit=string;}
	public String getUnit() {return unit;}

	public boolean isMandatory() {return mandatory;}

	public void setMandatory(boolean mandatory) {this.mandatory = mandatory;}
}
