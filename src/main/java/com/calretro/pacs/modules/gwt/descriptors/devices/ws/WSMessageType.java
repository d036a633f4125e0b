/*
 * Names the kinds of outbound web-service message, each with the label used for configuration and
 * XML.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;

public enum WSMessageType implements Xmlizable {
	Delete("Delete"),
	Order("Order"),
	PriorRelevancy("PriorRelevancy"),
	Report("Report"),
	;
	
	private String configLabel;
	WSMessageType(String configLabel) {
		this.configLabel = configLabel;
	}
	public String getConfigLabel() {
		return configLabel;
	}
	
	@Override
	public String getXmlValue() {
		return getConfigLabel();
	}
	
	/**
	 * Exact, case-sensitive match, so "Report" gives Report; "report", null and unknown labels
	 * return null.
	 */
	public static WSMessageType valueOfConfig(String label) {
		if (label == null) {
			return null;
		}
		for (WSMessageType e : WSMessageType.values()) {
			if (label.equals(e.getConfigLabel())) {
				return e;
			}
		}
		return null;
	}
}
