/*
 * Maps each server formatting config file to the config IO object that handles it. The file path
 * is built from the CONF environment value plus a fixed file name. Entries are created when the
 * enum class first initializes, so each path is fixed from then on.
 */
package com.calretro.pacs.services.initservice.service;

import com.calretro.pacs.viewer.reader.configs.ConfigIOBase;
import com.calretro.pacs.viewer.reader.configs.ConfigIONameFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIOCurrencyFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIODateFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOIntervalFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOTimeFormat;

import mellevex.imsession.IMEnvBase;

public enum ServerConfigConversionEnum {
    DATEFORMAT(IMEnvBase.getEnv("CONF") + "/dateformat.cfg", new ConfigIODateFormat()),
    TIMEFORMAT(IMEnvBase.getEnv("CONF") + "/timeformat.cfg", new ConfigIOTimeFormat()),
    /**
     * NAMEFORMAT and AMOUNTFORMAT reuse existing INSTANCE objects, so they share them with any
     * other code using INSTANCE; the other entries each get their own new object.
     */
    NAMEFORMAT(IMEnvBase.getEnv("CONF") + "/nameformat.cfg", ConfigIONameFormat.INSTANCE),
    INTERVALFORMAT(IMEnvBase.getEnv("CONF") + "/intervalformat.cfg", new ConfigIOIntervalFormat()),
    AMOUNTFORMAT(IMEnvBase.getEnv("CONF") + "/amountformat.cfg", ConfigIOCurrencyFormat.INSTANCE);

    /**
     * Holds a full file path, not a directory, for example the CONF value followed by
     * /timeformat.cfg.
     */
    private String dirPathString;
    private ConfigIOBase<?> configIO;

    ServerConfigConversionEnum(String dirPathString, ConfigIOBase<?> configIO) {
        this.dirPathString = dirPathString;
        this.configIO = configIO;
    }

    public String getDirPathString() {
        return dirPathString;
    }

    public ConfigIOBase<?> getConfigIO() {
        return configIO;
    }
}
