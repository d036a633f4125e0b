/*
 * Ties each supported comprehensive SR attribute to a localization key and a DICOM tag path that
 * serves as its configuration value. fromConfigValue turns a stored path back into a constant.
 * Paths such as (0040,a043)[0].(0008,0100) name the element (0008,0100) inside the first item of
 * sequence (0040,a043).
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr;

import com.calretro.pacs.modules.gwt.descriptors.localization.LocalizableEnum;

public enum Attribute implements LocalizableEnum {
	MANUFACTURER("COMPREHENSIVE_SR_ATTR_MANUFACTURER",
			"(0008,0070)"),
	
	MODEL_NAME("COMPREHENSIVE_SR_ATTR_MODEL",
			"(0008,1090)"),
	
	CONCEPT_NAME_CODE("COMPREHENSIVE_SR_ATTR_CN_CODE",
			"(0040,a043)[0].(0008,0100)"),
	
	CONCEPT_NAME_SCHEME("COMPREHENSIVE_SR_ATTR_CN_SCHEME",
			"(0040,a043)[0].(0008,0102)"),
			
	CONCEPT_NAME_MEANING("COMPREHENSIVE_SR_ATTR_CN_MEANING",
			"(0040,a043)[0].(0008,0104)");
			
	String	messageResource;
	String	configValue;

	private Attribute(String messageResource, String configValue) {
		this.messageResource		= messageResource;
		this.configValue			= configValue;		
	}
	
	@Override
	public String getMessageResource() {
		return messageResource;
	}
	
	public String getConfigValue() {
		return configValue;
	}
	
	/**
	 * Matches case-insensitively, so "(0040,A043)[0].(0008,0100)" still finds CONCEPT_NAME_CODE. A
	 * null or unmatched value yields defaultValue, which may itself be null.
	 */
	public static Attribute fromConfigValue(String value, Attribute defaultValue) {
		
		if (value==null)
			return defaultValue;
		
		for(Attribute me : values()) {
			if (me.configValue.equalsIgnoreCase(value))
				return me;
		}
				
		return defaultValue;
	}

}
