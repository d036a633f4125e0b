/*
 * Describes a setting with no state of its own beyond the id passed to SettingType.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;

public class SettingPName extends SettingType implements Serializable {
	private static final long serialVersionUID = 1L;

    public SettingPName() {
    }

	public SettingPName(String id) {
		super(id);
	}
}
