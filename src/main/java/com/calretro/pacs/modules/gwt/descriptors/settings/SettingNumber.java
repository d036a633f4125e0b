package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

/**
 * A whole-number setting, with an optional lower and upper bound and a unit.
 */
public class SettingNumber extends SettingType implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer value;
	private Integer min;
	private Integer max;
	private String unit;
	private boolean mandatory;

	public SettingNumber() {}
	public SettingNumber(String id) {super(id);}

	public SettingNumber(String id, Integer value)
	{
		super(id);
		setValue(value);
	}

	public SettingNumber(ServerSetting setting, Integer value) { this(setting.name(), value); }
	public SettingNumber(ServerSetting setting) {this(setting.name()); }

	public Integer getValue() {return value;}
	/**
	 * Also sets the base string value, as SettingText does.
	 */
	public void setValue(Integer setValue)
	{
		value = setValue;
		setStringValue(setValue == null ? null : String.valueOf(setValue));
	}

	/**
	 * From the stored text, as the settings files hold it; an empty text sets no value.
	 */
	public void setValue(String setValue)
	{
		setValue(setValue == null || setValue.trim().isEmpty() ? null : Integer.valueOf(setValue.trim()));
	}

	public Integer getMin() {return min;}
	public void setMin(Integer min) {this.min = min;}

	public Integer getMax() {return max;}
	public void setMax(Integer max) {this.max = max;}

	public void setUnit(String string) {unit=string;}
	public String getUnit() {return unit;}

	public boolean isMandatory() {return mandatory;}
	public void setMandatory(boolean mandatory) {this.mandatory = mandatory;}
}
