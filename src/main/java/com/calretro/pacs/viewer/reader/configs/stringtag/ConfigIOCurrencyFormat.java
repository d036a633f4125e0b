/*
 * Binds the string config accessor to the currency format tag path and exposes one shared
 * instance.
 */
package com.calretro.pacs.viewer.reader.configs.stringtag;

public class ConfigIOCurrencyFormat extends ConfigIOStringBase {

    public static ConfigIOCurrencyFormat INSTANCE = new ConfigIOCurrencyFormat();

    private ConfigIOCurrencyFormat()
    {
        super("serverConfig/guiformat/currencyformat");
    }

}
