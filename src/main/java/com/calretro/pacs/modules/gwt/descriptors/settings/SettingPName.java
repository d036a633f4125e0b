/*
 * Adds nothing to SettingType beyond constructors, one of which passes aId to the parent.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

public class SettingPName extends SettingType implements Serializable {

private static final long serialVersionUID = 1L;

	public SettingPName() {

	}

	public SettingPName(String aId)  {
		super(aId);		
	}

}
