/*
 * Lists the study update kinds, update and reindex, that a study-update trigger can select. Each
 * constant keeps a final message key and a final label used as its configuration and XML value.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import com.calretro.pacs.modules.gwt.descriptors.localization.LocalizableEnum;
import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;

public enum StudyUpdateType implements LocalizableEnum, Xmlizable {
	UPDATE("TRIGGER_STUDY_UPDATE", "Update"),
	REINDEX("TRIGGER_REINDEX", "Reindex"),
;
	final String messageResource;
	final String configLabel;
	private StudyUpdateType(String messageResource, String configLabel) { 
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
	 * The null check must come first: it returns early before the constant's own label is
	 * compared. Matching is exact and case-sensitive, so "Reindex" gives REINDEX, while "reindex"
	 * and unknown text give null.
	 */
	public static StudyUpdateType valueOfConfig(String label) {
		if (label == null) {
			return null;
		}
		for (StudyUpdateType type : StudyUpdateType.values()) {
			if (type.configLabel.equals(label)) {
				return type;
			}
		}
		return null;	
	}
	
}
