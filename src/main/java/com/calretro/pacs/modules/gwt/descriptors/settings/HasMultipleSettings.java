package com.calretro.pacs.modules.gwt.descriptors.settings;

/*
 * Interface to define the necessary functionalities for a definition element in the hierarchical
 * configuration structures to be able to also contain multiple configuration settings, in addition
 * to the main one handled by the definition element usually
 */
public interface HasMultipleSettings {

	/**
	 * Gives the extra settings in addition to the main one handled by the element.
	 */
	public SettingType[] getSettings();
	/**
	 * The name of the main setting of the element.
	 */
	public String getSettingName();
}
