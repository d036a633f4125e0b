/*
 * Choice string accessor bound to the interval format tag path.
 */
package com.calretro.pacs.viewer.reader.configs.stringtag.choice;

public class ConfigIOIntervalFormat extends ConfigIOChoiceBase {

    public ConfigIOIntervalFormat()
    {
        super("serverConfig/guiformat/intervalformat");
    }

}
