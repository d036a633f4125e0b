/*
 * Serializable bundle of settings that configure a study-editing form. Most fields start null or
 * false and stay so until their setter runs, so readers must handle null for the prefill map, the
 * dynamic value sets, the column id list, the shortcut list and the layout type. Only the
 * disabled-field map is created up front, and it grows through disableField rather than a setter.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudyEditStuff implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String defaultEditMode;
	private boolean defaultShortcutEdit;
	private Map<String, String> prefillData = null; // populated if we are addStudy:prefilled (Order -> Report, add Study)
	/**
	 * Maps a key to a set of values; null until setDynamicEnumValues runs.
	 */
	private Map<String, Set<String>> dynamicEnumValues = null;
	private boolean sanitizedShortcut = false;
	private List<String> colidList = null;
	private List<Map<String, String>> shortcutList = null;
	private LayoutType layoutType = null;
	
	/**
	 * Created eagerly so disableField never meets null; keys are colids and values the alt text,
	 * and a repeated colid replaces the earlier text.
	 */
	private HashMap<String, String> disabledFields = new HashMap<>();
	
	public StudyEditStuff() {}
	
	public String getDefaultEditMode() {
		return defaultEditMode;
	}
	
	public void setDefaultEditMode(String defaultEditMode) {
		this.defaultEditMode = defaultEditMode;
	}
	
	/**
	 * Reads defaultShortcutEdit; the accessor and field names differ.
	 */
	public boolean isEditShortcut() {
		return defaultShortcutEdit;
	}

	public void setEditShortcut(boolean defaultShortcutEdit) {
		this.defaultShortcutEdit = defaultShortcutEdit;
	}

	public Map<String, String> getPrefillData() {
		return prefillData;
	}
	
	public void setPrefillData(Map<String, String> prefillData) {
		this.prefillData = prefillData;
	}
	
	public List<Map<String, String>> getShortcutList() {
		return shortcutList;
	}
	
	public void setShortcutList(List<Map<String, String>> shortcutList) {
		this.shortcutList = shortcutList;
	}

	public void setSanitizedShortcut(boolean sanitizedShortcut) {
		this.sanitizedShortcut = sanitizedShortcut;
	}
	
	public boolean isSanitizedShortcut() {
		return sanitizedShortcut;
	}

	public void setLayoutType(LayoutType layoutType) {
		this.layoutType = layoutType;
	}
	
	public LayoutType getLayoutType() {
		return layoutType;
	}

	public void disableField(String colid, String altText) {
		disabledFields.put(colid, altText);
	}

	/**
	 * Returns the live map, so entries a caller adds or removes are seen by this object.
	 */
	public HashMap<String, String> getDisabledFields() {
		return disabledFields;
	}

	public List<String> getColidList() {
		return colidList;
	}

	public void setColidList(List<String> colidList) {
		this.colidList = colidList;
	}

	public Map<String, Set<String>> getDynamicEnumValues() {
		return dynamicEnumValues;
	}

	public void setDynamicEnumValues(Map<String, Set<String>> dynamicEnumValues) {
		this.dynamicEnumValues = dynamicEnumValues;
	}
}
