package com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype;

import java.io.Serializable;

/**
 * All the possible access values: the names of the groups or users.
 *
 */
public class AccessStaticData implements Serializable{
	
	/**
	 * Changing the class shape without changing this value makes earlier serialized forms fail or
	 * misread when loaded.
	 */
	private static final long serialVersionUID = 1L;
	
	//values of name of the user or group
	private String[] m_idValues;
	/**
	 * Returns the held array itself, so changes a caller makes to its elements show up in this
	 * object.
	 */
	public String[] getIdValues() {
		return m_idValues;
	}
	public void setIdValues(String[] m_idValues) {
		this.m_idValues = m_idValues;
	}
	

}
