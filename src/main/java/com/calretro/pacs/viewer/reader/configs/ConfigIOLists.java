/*
 * Shared handle, through INSTANCE, on per-user lists stored under "serverConfig/guiformat/lists".
 * deleteTag and updateTag take a ListType and act on a subpath built by getPathType, while
 * getUserLists loads the whole element at the base path as Lists.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.generate.generatedFiles.GuiList;
import com.calretro.pacs.viewer.generate.generatedFiles.Lists;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

public class ConfigIOLists extends ConfigIOBase<GuiList>{

	public static ConfigIOLists INSTANCE = new ConfigIOLists();

	private ConfigIOLists() {
		super("serverConfig/guiformat/lists");
	}

	public boolean deleteTag(ListType listType,String user, String idValue, boolean doNotCache) {
		return ServerConfigReader.deleteTag(user, getPathType(listType) , idValue, doNotCache);
	}

	public void updateTag(ListType listType, RootServerConfig root, TagBase value) throws OwnXMLParseException {
		ServerConfigReader.updateTag(root,getPathType(listType) , value);
	}

	private String getPathType(ListType listType) {
		// Appends the lowercased toString of the type. A ListType that prints as ABC yields
		// "serverConfig/guiformat/lists/abc", so the subpath follows ListType.toString, not
		// name().
		return CONFIG_TAG_PATH + "/" + listType.toString().toLowerCase();
	}

	public Lists getUserLists(String user, boolean doNotCache) throws OwnXMLParseException {
		Lists ret = (Lists)ServerConfigReader.loadUserTag(user, CONFIG_TAG_PATH, doNotCache);
		return ret;
	}

}
