/*
 * A settings section whose id is set to ServerInfoSection.DISK on construction, plus a
 * recalculation flag that starts false.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public class SettingSectionDiskInfo extends SettingSection{

	private static final long serialVersionUID = 1L;
	
	private boolean m_recalc =false; 

	public SettingSectionDiskInfo() {
		super();
		setId(ServerInfoSection.DISK);
	}

	public boolean isRecalc() {
		return m_recalc;
	}

	public void setRecalc(boolean m_recalc) {
		this.m_recalc = m_recalc;
	}
		
	
}
