/*
 * Boolean config accessor for the preload patient folder tag in the GUI section, with one shared
 * instance.
 */
package com.calretro.pacs.viewer.reader.configs.stringtag.bool;

public class ConfigIOPreloadPatientFolder extends ConfigIOBoolean
{
	public static final ConfigIOPreloadPatientFolder INSTANCE = new ConfigIOPreloadPatientFolder();

	public ConfigIOPreloadPatientFolder()
	{
		super("serverConfig/gui/PreloadPatientFolder");
	}
}
