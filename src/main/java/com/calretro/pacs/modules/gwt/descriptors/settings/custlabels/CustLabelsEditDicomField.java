/*
 * Holds the editing options for a DICOM custom-label field as a plain getter-and-setter bean:
 * value-list enforcement, content text, enum flags, an options limit with its default, a default
 * search mode, a field length, and the person-name-filter options with their inherited value. No
 * constructor sets anything, so every field starts at Java defaults (false, 0, null) until its
 * setter runs.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.custlabels;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;

import java.io.Serializable;

public class CustLabelsEditDicomField implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean enforceValueList;
	/**
	 * Text that may span several lines; CustLabelsValidationFields.isContentValid can check it
	 * line by line against fieldLength.
	 */
	private String content;
	private boolean isEnum;
	private boolean isStrictEnum;
	/**
	 * The default limit is an int while optionsLimit is held as text; nothing in this class
	 * converts between them.
	 */
	private int optionsLimitDefault;
	private String optionsLimit;
	private int defaultSearchMode;
	/**
	 * When passed to isContentValid, a value below 1 means no limit on line length.
	 */
	private int fieldLength;
	
	private boolean isEnumFromDbPermitted;
	/**
	 * Selectable person-name-filter choices, each keyed by a string.
	 */
	private KeyValueList<String,UsePersonNameFilterEnum> usePersonNameFilterOptions;
	/**
	 * Holds both a default and a current value, which toString reads separately.
	 */
	private InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter;

	public boolean isEnforceValueList() {
		return enforceValueList;
	}
	public void setEnforceValueList(boolean enforceValueList) {
		this.enforceValueList = enforceValueList;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isEnum() {
		return isEnum;
	}
	public void setEnum(boolean isEnum) {
		this.isEnum = isEnum;
	}
	public boolean isStrictEnum() {
		return isStrictEnum;
	}
	public void setStrictEnum(boolean isStrictEnum) {
		this.isStrictEnum = isStrictEnum;
	}
	public int getOptionsLimitDefault() {
		return optionsLimitDefault;
	}
	public void setOptionsLimitDefault(int optionsLimitDefault) {
		this.optionsLimitDefault = optionsLimitDefault;
	}
	public String getOptionsLimit() {
		return optionsLimit;
	}
	public void setOptionsLimit(String optionsLimit) {
		this.optionsLimit = optionsLimit;
	}
	public int getDefaultSearchMode() {
		return defaultSearchMode;
	}
	public void setDefaultSearchMode(int defaultSearchMode) {
		this.defaultSearchMode = defaultSearchMode;
	}
	public int getFieldLength() {
		return fieldLength;
	}
	public void setFieldLength(int fieldLength) {
		this.fieldLength = fieldLength;
	}
	public boolean isEnumFromDbPermitted() {
		return isEnumFromDbPermitted;
	}
	public void setEnumFromDbPermitted(boolean isEnumFromDbPermitted) {
		this.isEnumFromDbPermitted = isEnumFromDbPermitted;
	}
	public KeyValueList<String, UsePersonNameFilterEnum> getUsePersonNameFilterOptions() {
		return usePersonNameFilterOptions;
	}
	public void setUsePersonNameFilterOptions(
			KeyValueList<String, UsePersonNameFilterEnum> usePersonNameFilterOptions) {
		this.usePersonNameFilterOptions = usePersonNameFilterOptions;
	}
	public InheritedValue<UsePersonNameFilterEnum> getUsePersonNameFilter() {
		return usePersonNameFilter;
	}
	public void setUsePersonNameFilter(
			InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter) {
		this.usePersonNameFilter = usePersonNameFilter;
	}
	/**
	 * When usePersonNameFilter is non-null, both its default and current value must be non-null,
	 * because their property values are read directly. Content, the options limits, search mode
	 * and field length are not printed.
	 */
	@Override
	public String toString() {
		return "CustLabelsEditDicomField( " +
		"isEnum="+isEnum+", isStrictEnum="+isStrictEnum +
		", enforceValueList="+enforceValueList+
		", isEnumFromDbPermitted="+isEnumFromDbPermitted+
		", defaultUsePersonNameFilter="+
			(usePersonNameFilter==null? "null" : usePersonNameFilter.getDefaultValue().getPropertyValue())+
		", usePersonNameFilter="+
			(usePersonNameFilter==null? "null" : usePersonNameFilter.getValue().getPropertyValue())+
		" )";
	}
}
