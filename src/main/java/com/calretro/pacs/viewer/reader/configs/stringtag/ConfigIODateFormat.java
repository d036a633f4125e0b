/*
 * String config accessor bound to the date format tag in the GUI format section.
 */
package com.calretro.pacs.viewer.reader.configs.stringtag;

public class ConfigIODateFormat extends ConfigIOStringBase {

    public ConfigIODateFormat()
    {
        super("serverConfig/guiformat/dateformat");
    }

}
