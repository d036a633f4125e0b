/*
 * A multi-line text setting whose value is kept in step with the base string value, with row and
 * column counts that start at 0 and a mandatory flag.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingTextArea extends SettingType implements Serializable
{

	private String value;
	
	private int m_rows=0,m_cols=0;
	private boolean mandatory;

	public SettingTextArea() { super(); }
	public SettingTextArea(ServerSetting ss) { this(ss.name()); }
	public SettingTextArea(String id) { super(id); }
	public SettingTextArea(String id, String value)
	{
		super(id);
		setValue(value);
	}
	
	public String getValue() { return value; }
	/**
	 * Mirrors into the base string value, which turns null into "" unless inheritDefault is set.
	 */
	public void setValue(String setValue)
	{
		value = setValue;
		setStringValue(setValue);
	}

	public int getRows() { return m_rows; }
	public void setRows(int m_rows) { this.m_rows = m_rows; }
	public int getCols() { return m_cols; }
	public void setCols(int m_cols) { this.m_cols = m_cols; }

	public boolean isMandatory() {return mandatory;}
	public void setMandatory(boolean mandatory) {this.mandatory = mandatory;}

}
