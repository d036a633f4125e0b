/*
 * Lists the correction kinds a study-corrected trigger can select. Each constant pairs a message
 * key used for display with a label that is both the configuration value and the XML value.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import com.calretro.pacs.modules.gwt.descriptors.localization.LocalizableEnum;
import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;

public enum CorrectionType implements LocalizableEnum, Xmlizable {
	AUTO("TRIGGER_CORRECTION_AUTO", "Auto"),
	LATE("TRIGGER_CORRECTION_LATE", "Late"),
	MANUAL("TRIGGER_CORRECTION_MANUAL", "Manual"),
	;
	
	String configLabel;
	String messageResource;
	private CorrectionType(String messageResource, String configLabel) {
		
		this.messageResource = messageResource;
		this.configLabel = configLabel;
	}
	@Override
	public String getMessageResource() {
		return messageResource;
	}
	public String getConfigLabel() {
		return configLabel;
	}
	@Override
	public String getXmlValue() {
		return getConfigLabel();
	}
	/**
	 * Exact, case-sensitive match on the label, so "auto" gives null. Null or unknown text also
	 * returns null, and callers must handle that.
	 */
	public static CorrectionType valueOfConfig(String label) {
		if (label == null) {
			return null;
		}
		for (CorrectionType e : CorrectionType.values()) {
			if (label.equals(e.getConfigLabel())) {
				return e;
			}
		}
		return null;
	}
}
