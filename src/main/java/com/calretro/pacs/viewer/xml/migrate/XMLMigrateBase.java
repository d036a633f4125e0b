package com.calretro.pacs.viewer.xml.migrate;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;

import mellevex.users.UserDir;
import mellevex.users.UserFile;

import java.util.List;

import org.json.simple.parser.ParseException;

/**
 * This abstract class must be implemented by XML migrate classes and used in XMLMigrate class to
 * migrate the old XML files to the new config.xml files.
 */
public abstract class XMLMigrateBase {
    /**
     * Updates the config.xml file of the given user with old settings
     * @param rootConfig    user config.xml converted to classes
     * @param filesToDelete user settings to be deleted
     * @param userDir user config files directory
     * @return  true if the config.xml should be updated
     * @throws OwnXMLParseException if xml parsing throws an exception
     * @throws ParseException if input cannot be parsed as a JSON text sequence
     */
    public abstract boolean updateConfig(RootServerConfig rootConfig, final List<UserFile> filesToDelete, UserDir userDir) throws OwnXMLParseException, ParseException;

    /**
     * @return  the handled data area description
     */
    public abstract String getName();
}
