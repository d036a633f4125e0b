package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

/**
 * A read-only setting shown as a label: its localized label is the key, its string value the
 * value.
 */
public class SettingKeyValueLabel extends SettingType implements Serializable {

	private static final long serialVersionUID = 1L;

	public SettingKeyValueLabel() {}
	public SettingKeyValueLabel(String id) {super(id);}

	public SettingKeyValueLabel(String id, String value)
	{
		super(id);
		setValue(value);
	}

	/**
	 * The shown value is the base string value.
	 */
	public void setValue(String value) {setStringValue(value);}
}
