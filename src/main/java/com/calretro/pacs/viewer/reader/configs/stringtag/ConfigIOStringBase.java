/*
 * Specialises the generic config reader and writer to string tags found at one fixed tag path.
 * Reads either go straight to a given RootServerConfig or go through the inherited load methods.
 * Each load wrapper unwraps the TagString to its value and passes null through when no tag is
 * found. Writes wrap the raw string in a new TagString before handing it to the inherited save
 * methods.
 */
package com.calretro.pacs.viewer.reader.configs.stringtag;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.configs.ConfigIOBase;

public class ConfigIOStringBase extends ConfigIOBase<TagString>
{
	public ConfigIOStringBase(String configTagPath)
	{
		super(configTagPath);
	}

    public String getValueFromConfig(RootServerConfig rootServerConfig) {
		return TagRoot.getTagString(rootServerConfig, CONFIG_TAG_PATH);
	}

	public void setValueIntoConfig(RootServerConfig rootServerConfig, String value) throws OwnXMLParseException {
		// A null config is ignored silently and nothing is written.
		if (rootServerConfig == null)
			return;
		// The tag found at the path may not be a string tag; only a TagString receives the value,
		// and any other type leaves the config unchanged.
		TagBase tag = rootServerConfig.getTag(CONFIG_TAG_PATH, true, null, false);
		if (tag instanceof TagString) {
			((TagString) tag).setValue(value);
		}
	}

	public String loadServerTagString(boolean compose) throws OwnXMLParseException {
		TagString ret = loadServerTag(compose);
		return ret == null ? null : ret.getValue();
	}

	public String loadUserTagString(Session session, boolean compose) throws OwnXMLParseException {
		TagString ret = loadUserTag(session, compose);
		return ret == null ? null : ret.getValue();
	}

	public String loadTagString(Session session, boolean compose) throws OwnXMLParseException {
		TagString ret = loadTag(session, compose);
		return ret == null ? null : ret.getValue();
	}

    public void saveServerTagString(String value) throws OwnXMLParseException {
        saveServerTag(new TagString(value));
    }

	public void saveUserTagString(String uid, String value, boolean doNotCacheAtGenerate) throws OwnXMLParseException {
		saveUserTag(uid, new TagString(value), doNotCacheAtGenerate);
	}
}
