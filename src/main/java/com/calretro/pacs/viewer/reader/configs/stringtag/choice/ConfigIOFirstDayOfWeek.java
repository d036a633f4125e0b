/*
 * Choice string accessor bound to the first day of week tag path.
 */
package com.calretro.pacs.viewer.reader.configs.stringtag.choice;

public class ConfigIOFirstDayOfWeek extends ConfigIOChoiceBase {

    public ConfigIOFirstDayOfWeek()
    {
        super("serverConfig/guiformat/firstdayofweek");
    }

}
