/*
 * String config accessor bound to the time zone tag in the GUI format section.
 */
package com.calretro.pacs.viewer.reader.configs.stringtag;

public class ConfigIOTimeZone extends ConfigIOStringBase {

    public ConfigIOTimeZone()
    {
        super("serverConfig/guiformat/timezone");
    }

}
