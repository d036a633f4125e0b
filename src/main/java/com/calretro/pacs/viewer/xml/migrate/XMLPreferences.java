package com.calretro.pacs.viewer.xml.migrate;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.generate.generatedFiles.Preferences;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.configs.ConfigIOPreferences;

import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.IMProperties;
import mellevex.util.UserPreferences;

import java.util.List;

import org.json.simple.parser.ParseException;

/**
 * This classes migrates user preferences from old XML to the new config.xml file.
 */
public class XMLPreferences extends XMLMigrateBase {

    @Override
    public boolean updateConfig(RootServerConfig rootConfig, final List<UserFile> filesToDelete, UserDir userDir) throws OwnXMLParseException, ParseException {
        // A returned preferences object means the old file was parsed and queued for deletion.
        Preferences pref = getOldPreferencesInXML(filesToDelete, userDir.getUserFile("preferences.cfg"));
        if (pref != null) {
            ConfigIOPreferences.INSTANCE.updateTag(rootConfig, pref);
            return true;
        }
        return false;
    }

    /**
     * Gets the old user preferences from the given config xml file
     *
     * @param filesToDelete    actual list of files to delete
     * @param configFile       the user preference xml file
     * @return                 user preferences or null if no configFile exist
     * @throws OwnXMLParseException if xml parsing throws an exception
     * @throws ParseException   if input cannot be parsed as a JSON text sequence
     */
    private Preferences getOldPreferencesInXML(final List<UserFile> filesToDelete, UserFile configFile) throws OwnXMLParseException, ParseException {
        if(!configFile.exists()) {
            return null;
        }
        IMProperties props = new IMProperties();
        // An unreadable file, or one that yields no preferences, is neither migrated nor deleted.
        if (props.recRead(configFile.toString())) {
            Preferences pref = UserPreferences.getPreferences(props);
            if (pref != null) {
                filesToDelete.add(configFile);
            }
            return pref;
        }
        return null;
    }

    /**
     * @return  the handled data area description
     */
    @Override
    public String getName() {
        return "Preferences";
    }  
}
