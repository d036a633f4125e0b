package com.calretro.pacs.services.settings.client.descriptors.settings;

/**
 * Technical setting to add subheader to set of setting.
 */

public class SectionSubHeader extends SettingType {

	private static final long serialVersionUID = 1L;

	public SectionSubHeader() {

	}

	public SectionSubHeader(String label) {
		setLocalizedLabel(label);
		// Every subheader gets this same id, so ids cannot tell two subheaders apart.
		setId("settings-section-subheader");
	}
}
