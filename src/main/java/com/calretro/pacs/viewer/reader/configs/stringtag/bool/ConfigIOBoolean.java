/*
 * Stores a boolean as the text "true" or "false" in a string tag and reads it back.
 */
package com.calretro.pacs.viewer.reader.configs.stringtag.bool;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIOStringBase;

public class ConfigIOBoolean extends ConfigIOStringBase {

	public ConfigIOBoolean(String configTagPath) {
		super(configTagPath);
	}

    public Boolean loadServerTagBoolean() throws OwnXMLParseException {
		// Loads the composed server tag; an absent tag yields null, and any value other than
		// exactly "true" (for example "TRUE" or "yes") reads as false.
		TagString tagValue = super.loadServerTag(true);
		if (tagValue == null)
			return null;
		return "true".equals(tagValue.getValue());
    }

    public void saveServerTagBoolean(boolean value) throws OwnXMLParseException
    {
        super.saveServerTagString(value ? "true" : "false");
    }

}
