/*
 * Chooses which identifier decides prior relevancy: the study UID, or the accession number
 * together with the MRN. Each constant holds a message key and a label used for configuration and
 * XML. Unlike the other label enums here, lookups fall back to a default instead of returning
 * null.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import com.calretro.pacs.modules.gwt.descriptors.localization.LocalizableEnum;
import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;

public enum PriorIdentifierType implements LocalizableEnum,Xmlizable {
	UID("PRIOR_RELEVANCY_ID_STUDY", "Uid"),
	ACCNO_MRN("PRIOR_RELEVANCY_ID_ACCNO_MRN", "AccnoMrn"),
	
;
	
	String messageResource;
	String configLabel;
	
	private  PriorIdentifierType(String messageResource, String configLabel) { 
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
	 * Exact, case-sensitive match. Null or unknown labels give defaultValue, which is itself null
	 * if the caller passes null.
	 */
	public static PriorIdentifierType valueOfConfig(String label, PriorIdentifierType defaultValue) {
		if (label == null) {
			return defaultValue;
		}
		for (PriorIdentifierType e : PriorIdentifierType.values()) {
			if (label.equals(e.getConfigLabel())) {
				return e;
			}
		}
		return defaultValue;		
	}
	
	/**
	 * Falls back to UID through getDefault, so this overload never returns null; for example,
	 * "accnomrn" gives UID.
	 */
	public static PriorIdentifierType valueOfConfig(String label) {
		return valueOfConfig(label, getDefault());
	}
	
	public static PriorIdentifierType getDefault() {
		return UID;
	}

}
