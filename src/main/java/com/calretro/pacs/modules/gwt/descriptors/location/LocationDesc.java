/*
 * Holds one location entry: an id, a default flag, a display string and a use count, filled
 * through the constructor or by copying another entry.
 */
package com.calretro.pacs.modules.gwt.descriptors.location;

import java.io.Serializable;

public class LocationDesc implements Serializable {
	private static final long serialVersionUID = 1L;
	private String			m_id			= null;
	private boolean		m_isDefault	= false;
	private int				m_useCou = 0;
	private String			m_display	= null;
	
	public LocationDesc() {}
	
	public LocationDesc(String id, boolean isDefault, String display, int useCou) {
		m_id				= id;
		m_isDefault	= isDefault;
		m_display	= display;
		m_useCou		= useCou;
	}
	
	/**
	 * Overwrites all four fields from other, including the display string, which has no setter and
	 * can otherwise only be set by the constructor; other must not be null.
	 */
	public void copy(LocationDesc other) {
		m_id				= other.getId();
		m_isDefault	= other.isDefault();
		m_display	= other.getDisplay();
		m_useCou		= other.getUseCou();
	}

	public String getId() {
		return m_id;
	}

	public void setId(String id) {
		this.m_id = id;
	}

	public boolean isDefault() {
		return m_isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.m_isDefault = isDefault;
	}

	public int getUseCou() {
		return m_useCou;
	}

	public void setUseCou(int useCou) {
		this.m_useCou = useCou;
	}

	public String getDisplay() {
		return m_display;
	}
}
