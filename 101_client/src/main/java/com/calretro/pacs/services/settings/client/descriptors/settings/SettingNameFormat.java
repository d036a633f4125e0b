package com.calretro.pacs.services.settings.client.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

/**
 * Name format setting: the drop-down items to choose name components from,
 * the selected format and a sample name to preview the format with.
 */
public class SettingNameFormat extends SettingType implements Serializable {
	private KeyValueList<String, String> dropItems = new KeyValueList<String, String>();
	private String[] format;
	/**
	 * A caret-separated DICOM-style person name (family, given, middle, prefix, suffix), so every
	 * name component has a value to preview.
	 */
	private String sampleName = "Jones^John^J^Mr^Jr";

    public SettingNameFormat() {
    }

	public SettingNameFormat(String id) {
		super(id);
	}

	public KeyValueList<String, String> getDropItems() {
		return dropItems;
	}

	public void setDropItems(KeyValueList<String, String> dropItems) {
		this.dropItems = dropItems;
	}

	/**
	 * Null until setFormat is called. The array is returned as stored, not copied.
	 */
	public String[] getFormat() {
		return format;
	}

	public void setFormat(String[] listFormat) {
		this.format = listFormat;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}	
}
