/*
 * Lists the derivation kinds, merge and split, that a study-derived trigger can select. Each
 * constant holds a message key and a label that doubles as configuration and XML value.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import com.calretro.pacs.modules.gwt.descriptors.localization.LocalizableEnum;
import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;

public enum DerivationType implements LocalizableEnum, Xmlizable {

	MERGE("TRIGGER_DERIVATION_MERGE", "Merge"),
	SPLIT("TRIGGER_DERIVATION_SPLIT", "Split"),

;
	
	String messageResource;
	String configLabel;
	
	private DerivationType(String messageResource, String configLabel) { 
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
	 * Exact, case-sensitive comparison against each label in declaration order. For example,
	 * "Split" gives SPLIT, while "split", null or any other text gives null.
	 */
	public static DerivationType valueOfConfig(String label) {
		if (label == null) {
			return null;
		}
		for (DerivationType e : DerivationType.values()) {
			if (label.equals(e.getConfigLabel())) {
				return e;
			}
		}
		return null;
	}

}
