package com.calretro.pacs.toolbox;

/**
 * The properties of a DICOM field's configuration file (CONF/types/&lt;colid&gt;.cfg): the
 * constant's name is the property's key, and each has the value it takes when the file sets none
 * (null where there is none).
 */
public enum DicomFieldConfigEnum {
	enforceValueList("false"),
	isStrictEnum("false"),
	optLimit("100"),
	defaultSearchFilterMode(null),
	UsePersonNameFilter(null);

	private final String defaultValue;

	DicomFieldConfigEnum(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
