/*
 * Pairs each person-name-filter option with its stored text value and a localization key;
 * getFactoryDefault returns SIMPLE.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.custlabels;

//enum values matching our property file.
public enum UsePersonNameFilterEnum {
	FALSE("false","USEPERSONNAMEFILTER_FALSE"),
	SIMPLE("simple","USEPERSONNAMEFILTER_SIMPLE"),
	TRUE("true", "USEPERSONNAMEFILTER_TRUE");
	
	private String propertyValue;
	private String localizedLabelKey;

	private UsePersonNameFilterEnum(String propertyValue,
			String localizedLabelKey) {
		this.propertyValue = propertyValue;
		this.localizedLabelKey = localizedLabelKey;
	}
	
	public static UsePersonNameFilterEnum getFactoryDefault(){
		return SIMPLE;
	}

	/**
	 * Lowercase text such as "simple"; CustLabelsEditDicomField.toString prints this for both the
	 * default and the current filter.
	 */
	public String getPropertyValue() {
		return propertyValue;
	}
	
	public String getLocalizedLabelKey() {
		return localizedLabelKey;
	}
	
}
