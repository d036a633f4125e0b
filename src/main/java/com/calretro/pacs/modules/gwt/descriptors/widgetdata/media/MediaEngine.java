/*
 * Lists the media engines, each paired with a configuration text and a message resource key, and
 * maps configuration strings back to a constant.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.media;

import com.calretro.pacs.modules.gwt.descriptors.localization.LocalizableEnum;

public enum MediaEngine implements LocalizableEnum {
	LEGACY("Legacy", "MELVILOR_DICOMSRV_MEDIA_ENGINE_LEGACY"),
	LOCAL_MCS("Local", "MELVILOR_DICOMSRV_MEDIA_ENGINE_MCS_LOCAL"),
	REMOTE_MCS("Remote", "MELVILOR_DICOMSRV_MEDIA_ENGINE_MCS_REMOTE");
	
	String configValue;
	String messageResource;
	
	MediaEngine(String configValue, String messageResource) {
		this.configValue = configValue;
		this.messageResource = messageResource;
	}

	@Override
	public String getMessageResource() {
		return messageResource;
	}

	public String getConfigValue() {
		return configValue;
	}
	
	/**
	 * Matches either the config value or the constant name, ignoring case: "local" and "LOCAL_MCS"
	 * both give LOCAL_MCS, while null or "xyz" returns defaultValue, which may itself be null.
	 */
	public static MediaEngine fromString(String str, MediaEngine defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		for (MediaEngine me: values()) {
			if (me.configValue.equalsIgnoreCase(str) || me.name().equalsIgnoreCase(str)) {
				return me;
			}
		}
		return defaultValue;
	}
}
