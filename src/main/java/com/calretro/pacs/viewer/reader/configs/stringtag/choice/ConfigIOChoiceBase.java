/*
 * Intermediate string accessor type that adds nothing to the base; subclasses only supply their
 * tag path.
 */
package com.calretro.pacs.viewer.reader.configs.stringtag.choice;

import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIOStringBase;

public class ConfigIOChoiceBase extends ConfigIOStringBase
{
	public ConfigIOChoiceBase(String configTagPath)
	{
		super(configTagPath);
	}
}
