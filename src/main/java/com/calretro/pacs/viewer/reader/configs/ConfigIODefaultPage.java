/*
 * Gives shared access, through INSTANCE, to the string-valued default page setting at
 * "serverConfig/preferences/defaultPage", with the string handling inherited from
 * ConfigIOStringBase. The two deprecated overrides load and save the server-level tag by calling
 * ServerConfigReader directly with this path and typing the result as TagString.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIOStringBase;

public class ConfigIODefaultPage extends ConfigIOStringBase {

    public static ConfigIODefaultPage INSTANCE = new ConfigIODefaultPage();

    private ConfigIODefaultPage() {
        super("serverConfig/preferences/defaultPage");
    }

    @Override
    @Deprecated
    public TagString loadServerTag(boolean compose) throws OwnXMLParseException {
        return (TagString)ServerConfigReader.loadServerTag(CONFIG_TAG_PATH, compose);
    }

    @Override
    @Deprecated
    public void saveServerTag(TagString value) throws OwnXMLParseException {
        ServerConfigReader.saveServerTag(CONFIG_TAG_PATH, value);
    }
}
