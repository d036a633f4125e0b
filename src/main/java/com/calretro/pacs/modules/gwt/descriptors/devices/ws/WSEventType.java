/*
 * Names the events that an outbound web-service trigger can react to. Each TriggerEvent subclass
 * passes one of these to its base constructor, and getEventType returns it. Each constant carries
 * a message key for display and a label used for configuration and XML, and valueOfConfig maps a
 * label back to its constant.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import com.calretro.pacs.modules.gwt.descriptors.localization.LocalizableEnum;
import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;

public enum WSEventType implements  LocalizableEnum, Xmlizable {
	STUDY_ACQUISITION("EVENT_STUDY_ACQUSITION", "StudyAcquisition"),
	STUDY_STATUS("EVENT_STUDY_STATUS", "StudyStatus"),
	STUDY_CORRECTED("EVENT_STUDY_CORRECTED", "StudyCorrected"),
	STUDY_DERIVED("EVENT_STUDY_DERIVED", "StudyDerived"),
	STUDY_DELETED("EVENT_STUDY_DELETED", "StudyDeleted"),
	REPORT_ACQUISITION("EVENT_REPORT_ACQUISITION", "ReportAcquisition"),
	STUDY_UPDATE("EVENT_STUDY_UPDATE", "StudyUpdate"),
	;
	private String messageResource;
	private String configLabel;
	WSEventType(String messageResource, String configLabel) {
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
	 * Exact, case-sensitive search in declaration order. For example, "StudyDeleted" gives
	 * STUDY_DELETED, while "studydeleted", null or unknown labels give null.
	 */
	public static WSEventType valueOfConfig(String label) {
		if (label == null) {
			return null;
		}
		for (WSEventType e : WSEventType.values()) {
			if (label.equals(e.getConfigLabel())) {
				return e;
			}
		}
		return null;
	}
	
}
