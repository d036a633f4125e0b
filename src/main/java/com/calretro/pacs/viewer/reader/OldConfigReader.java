/*
 * Reads "config.xml" through the ConfigFiles level scheme with caching switched off. File text is
 * parsed with OwnXMLParser and written back as formatted XML.
 */
package com.calretro.pacs.viewer.reader;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.OwnXMLParser;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

public class OldConfigReader extends ConfigFiles<TagRoot> {

	@Override
	protected String getPureFileName() {
		return "config.xml";
	}

	@Override
	protected TagRoot loadFile(ConfigFile configFile) throws OwnXMLParseException {
		String s = readFile(configFile);
		// An absent, unreadable or empty file yields null rather than a parse error.
		if(s == null) return null;

		return new OwnXMLParser(s).parse(false);
	}

	@Override
	protected void saveFile(ConfigFile configFile, TagRoot config) throws OwnXMLParseException {
		// A null config writes nothing, leaving the existing file and its backups as they are.
		if(config != null) {
			writeFile(configFile, config.getXMLValue(true, false));
		}
	}

	/**
	 * Loads only the user's own file, uncomposed, and static users get null.
	 */
	public static TagRoot load(String userName) throws OwnXMLParseException {
		return new OldConfigReader().loadSettings(UserType.USER, null, userName, false, null, true);
	}

	@Override
	protected boolean isCached() {
		return false;
	}
}
