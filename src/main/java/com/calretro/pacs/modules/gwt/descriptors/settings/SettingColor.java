/*
 * Color setting that stores its value as a string and copies it into the inherited string value; a
 * unit and a default value can be attached.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingColor extends SettingType implements Serializable {
	private static final long serialVersionUID = 1L;

	private String value;
	private String unit;
	
	public SettingColor() {
	}

	public SettingColor( String settingName ) {
		super( settingName  );
	}

	public SettingColor( String settingName, String value ) {
		super( settingName  );
		this.setValue(value);
	}

	/**
	 * Sets the value first, then the inherited default; each is stored separately, so neither
	 * replaces the other.
	 */
	public SettingColor( String settingName, String value, String defaultValue ) {
		super( settingName  );
		this.setValue(value);
		this.setDefaultValue( defaultValue );
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		// Copies the value into the inherited string value, so both forms always agree after this
		// call.
		this.setStringValue(value);
	}
	
	
    /**
     * The unit is held only here and is not added to the string value.
     */
    public void setUnit(String unit) {
            this.unit = unit;
    }

    public String getUnit() {
            return this.unit;
    }
    
}
