/*
 * Reads and writes the name-format settings at "serverConfig/guiformat/nameformat". The three
 * setUser methods share one pattern: load the session user's tag, create an empty NameFormat if
 * none exists, change one value, and save the tag back under the session's user id. An
 * OwnXMLParseException during load or save ends the call without reaching the caller. The static
 * methods work on a RootServerConfig the caller already holds, without going through
 * ServerConfigReader.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.generate.generatedFiles.NameFormat;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;

public class ConfigIONameFormat extends ConfigIOBase<NameFormat> {

	public static ConfigIONameFormat INSTANCE = new ConfigIONameFormat();

	private ConfigIONameFormat() {
		super("serverConfig/guiformat/nameformat");
	}

	public void setUserDefaultNameFormat(Session session,String value ) {
		try {
			NameFormat tag = loadUserTag(session, false);
			if (tag == null) {
				tag = new NameFormat();
			}
			tag.setDefaultNameFormat(value);
			saveUserTag(session.getUser().getUserId(), tag,false);
		}
		catch (OwnXMLParseException e) {
		}
	}

	public void setUserListNameFormat(Session session,String value ) {
		try {
			NameFormat tag = loadUserTag(session, false);
			if (tag == null) {
				tag = new NameFormat();
			}
			tag.setListNameFormat(value);
			saveUserTag(session.getUser().getUserId(), tag,false);
		}
		catch (OwnXMLParseException e) {
		}
	}

	public void setUserElem(Session session, String tagName, String value ) {
		try {
			NameFormat tag = loadUserTag(session, false);
			if (tag == null) {
				tag = new NameFormat();
			}
			// Unlike the two setters above, this stores the value as a TagString under a child
			// name chosen by the caller.
			tag.add(tagName, new TagString(value));
			saveUserTag(session.getUser().getUserId(), tag,false);
		}
		catch (OwnXMLParseException e) {
		}
	}

	public static NameFormat getNameFormatFromConfig(RootServerConfig config) throws OwnXMLParseException {
		// A new instance is made here only so that the static method can read CONFIG_TAG_PATH.
		ConfigIONameFormat configIONameFormat = new ConfigIONameFormat();
		TagBase tag = TagRoot.getTag(config, configIONameFormat.CONFIG_TAG_PATH);
		NameFormat ret = null;
		// Returns null both when nothing is stored at the path and when the tag found there is not
		// a NameFormat.
		if (tag instanceof NameFormat) {
			ret = (NameFormat)tag;
		}
		return ret;
	}

	public static void setNameFormatIntoConfig(RootServerConfig config, NameFormat value) throws OwnXMLParseException {

		if (config == null) {return;}

		ConfigIONameFormat configIONameFormat = new ConfigIONameFormat();
		// createPath is true, so the element is looked up with path creation requested before
		// value is handed to it. A null config returns earlier without any change.
		TagBase tag = config.getTag(configIONameFormat.CONFIG_TAG_PATH,true, null, false);
		tag.setTagValue(value);
	}



}
