/*
 * Choice accessor for the time format tag whose direct config read never returns null.
 */
package com.calretro.pacs.viewer.reader.configs.stringtag.choice;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;

public class ConfigIOTimeFormat extends ConfigIOChoiceBase {

    public ConfigIOTimeFormat()
    {
        super("serverConfig/guiformat/timeformat");
    }

	@Override
	public String getValueFromConfig(RootServerConfig rootServerConfig) {
		String timeFormatValue = TagRoot.getTagString(rootServerConfig, CONFIG_TAG_PATH);
		// A missing tag reads as "" here, where the base class would return null.
		if (timeFormatValue == null)
			timeFormatValue = "";
		return timeFormatValue;
	}
}
