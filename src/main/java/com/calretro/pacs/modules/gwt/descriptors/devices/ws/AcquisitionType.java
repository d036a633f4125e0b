/*
 * Lists the acquisition kinds a study acquisition trigger can filter on. Each constant carries a
 * localization key and a label that serves as both its configuration value and its XML value.
 * getXmlValue writes the label and valueOfConfig reads it back, so the labels must stay distinct
 * and unchanged for stored settings to round-trip.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import com.calretro.pacs.modules.gwt.descriptors.localization.LocalizableEnum;
import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;

public enum AcquisitionType implements LocalizableEnum, Xmlizable {
	ORDER("TRIGGER_ACQUISITION_ORDER", "Order"),
	ACQUIRE("TRIGGER_ACQUISITION_ACQUIRE", "Acquire"),
	IMPORT("TRIGGER_ACQUISITION_IMPORT", "Import"),
	RETRIEVE("TRIGGER_ACQUISITION_RETRIEVE", "Retrieve"),
	;


	String messageResource;
	String configLabel;
	
	private AcquisitionType(String messageResource, String configLabel) { 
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
	 * Matches the label exactly and case-sensitively, so "order" gives null rather than ORDER;
	 * null input and unknown labels also return null.
	 */
	public static AcquisitionType valueOfConfig(String label) {
		if (label == null) {
			return null;
		}
		for (AcquisitionType e : AcquisitionType.values()) {
			if (label.equals(e.getConfigLabel())) {
				return e;
			}
		}
		return null;
	}
}
