/*
 * A labelled group of settings keyed by their ids, with lookup by a string id or by a
 * ServerSetting's name.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingSection implements Serializable {

	private static final long serialVersionUID = 1L;
	private SettingsSectionId id;
	private String localizedLabel;
	private KeyValueList<String, SettingType> settings = new KeyValueList<String, SettingType>();
	
	public SettingSection() {}
	public SettingSection(SettingsSectionId sectionId) {setId(sectionId);}
	
	public SettingSection(SettingsSectionId sectionId, String localizedLabel) 
	{
		setId(sectionId);
		setLocalizedLabel(localizedLabel);
	}
	
	public SettingsSectionId getId() {return id;}
	public void setId(SettingsSectionId id) {this.id = id;}
	public String getLocalizedLabel() {return localizedLabel;}
	public void setLocalizedLabel(String localizedLabel) {this.localizedLabel = localizedLabel;}
	
	/**
	 * The key is taken from getId at add time, so changing a setting's id afterwards does not
	 * change where it is stored.
	 */
	public void addSetting(SettingType setting) {settings.add(setting.getId(), setting);}
	public KeyValueList<String, SettingType> getSettings() {return settings;}
	/**
	 * Finds a setting only if it was added with an id equal to serverSetting.name().
	 */
	public SettingType getSetting(ServerSetting serverSetting) {return getSetting(serverSetting.name());}
	public SettingType getSetting(String userSetting) {return settings.get(userSetting);}
}
