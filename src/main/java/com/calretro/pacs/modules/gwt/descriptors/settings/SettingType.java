/*
 * Common state for setting descriptors: identity and label, a string value, a default value and
 * flags. Subclasses with their own value fields route them through setStringValue so
 * getStringValue stays current.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingType implements Serializable 
{

	private static final long serialVersionUID = 1L;
	private String id;
	private String localizedLabel;
	private String strValue;
	private String defaultValue;
	private boolean readOnly;
	private String colId;
	protected boolean inheritDefault = false;
	protected boolean overwriteDefault = false;
	
	public SettingType() {}
	public SettingType(String id) 
	{
		this.id = id;	
	}

	public String getId() {return id;}
	public void setId(String id) {this.id = id;}

	public String getLocalizedLabel() {return localizedLabel;}
	public void setLocalizedLabel(String label) {localizedLabel=label;}
	
	public String getStringValue() {return strValue;}
	/**
	 * With inheritDefault false, the default, null is stored as "", e.g. setStringValue(null)
	 * gives ""; with it true, null is kept. The flag is read at call time, so set it before the
	 * value.
	 */
	public void setStringValue(String value)
	{
		strValue = value;
		if (!inheritDefault)
		{
			if (null == value)
			{
				strValue = "";
			}
		}
	}
	
	public String getDefaultValue() {return defaultValue;}
	public void setDefaultValue(String val) {defaultValue=val;}

	public boolean isReadOnly() {return readOnly;}
	public void setReadOnly(boolean val) {readOnly=val;}
	
	public String getColId() {return colId;}
	public void setColId(String colId) {this.colId=colId;}
	
	public boolean isInheritDefault() {return inheritDefault;}
	public void setInheritDefault(boolean inheritDefault){this.inheritDefault = inheritDefault;}
	
	public boolean isOverwriteDefault() {return overwriteDefault;}
	public void setOverwriteDefault(boolean overwriteDefault){this.overwriteDefault = overwriteDefault;}
}
