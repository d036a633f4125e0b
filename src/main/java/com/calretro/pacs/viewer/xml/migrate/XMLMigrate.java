package com.calretro.pacs.viewer.xml.migrate;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.OwnXMLParser;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.OldConfigReader;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.IMProperties;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

/**
 * This class migrates all old XML settings to the new config.xml. The whole process checks certain user config files
 * (XML preferences, XML worklist, etc.), than migrate their data to the new config.xml of the given users.
 * The migrated old config files will be deleted.
 */
public class XMLMigrate extends XMLMigrateToolbox {

    /** Config xml migrate version file path*/
    public static final Path CONFIGXML_VERSION_PATH = Paths.get(IMEnvBase.getEnv("CONF")).resolve("xmlmigrate.rec");
    /** Config xml migrate version key in rec file*/
    public static final String REC_KEY_VERSION = "version";

    /** Array of migrating classes run for each user */
    private static final XMLMigrateBase[] settingList = {
            new XMLWorklist(),
            new XMLFolder(),
            new XMLPreferences()
    };

    /** Is different from false if user config was changed*/
    private static boolean userWritten = false;
    
    /**
     * Main entry point for conversion
     * @param args no arguments
     */
    public static void main(String[] args)
    {
        startMigrate();
    }
    
    /**
     * Checks the config xml migrate version file and writes into the system log whether it is missing, empty, invalid,
     * old or already contains the latest version.
     * @return true if the found version is the latest one or false if not
     */
    public static boolean checkVersion() {
        // Returns true only when the stored version equals the latest name exactly; a missing,
        // unreadable, empty, older or unknown version all return false and trigger migration.
        String latestVersionString = ConfigXmlVersionEnum.getLatest().name();
        String versionFilePathString = CONFIGXML_VERSION_PATH.toString();
        File versionFile = CONFIGXML_VERSION_PATH.toFile();
        if (versionFile.exists() && versionFile.isFile()) {
            IMProperties props = new IMProperties();
            // If the file exists but cannot be read, nothing is logged and migration runs.
            if (props.recRead(versionFilePathString)) {
                String versionString = props.getProperty(REC_KEY_VERSION);
                if (versionString != null && !versionString.isBlank()) {
                    if (latestVersionString.equals(versionString)) {
                        printUserDetail("Configuration xml files are already converted to the latest version " + latestVersionString + ". Skip xml migration.");
                        return true;
                    } else {
                        try {
                            // valueOf is used only to tell an old version from an unknown one for
                            // the log message.
                            ConfigXmlVersionEnum.valueOf(versionString);
                            printUserDetail("The version in configuration xml version file (" + versionFilePathString + ") is old (" + versionString + "). Checking config.xml files.");
                        } catch (IllegalArgumentException iae) {
                            printUserDetail("The version in configuration xml version file (" + versionFilePathString + ") is invalid (" + versionString + "). Checking config.xml files.");
                        }
                    }
                } else {
                    printUserDetail("The version in configuration xml version file (" + versionFilePathString + ") is empty. Checking config.xml files.");
                }
            }
        } else {
            printUserDetail("Configuration xml version file (" + versionFilePathString + ") was not found. Checking config.xml files.");
        }
        return false;
    }
    
    /**
     * Writes the given version name into the config xml migrate version file and if value is null than it does nothing
     * @param value the given version name (can be null)
     */
    public static void writeVersion(ConfigXmlVersionEnum value) {
        IMProperties props = new IMProperties();
        if (value != null) {
            props.put(REC_KEY_VERSION, value.name());
        }
        // With a null value the file is still written, but without a version key, so checkVersion
        // later reports it as empty.
        props.recWrite(CONFIGXML_VERSION_PATH.toString());
    }
    
    /**
     * Updates the config xml migrate version file by setting latest version
     * @param successfullyMigrated true if migration it was successful or false if not
     */
    private static void updateVersion(boolean successfullyMigrated) {
        String latestVersionString = ConfigXmlVersionEnum.getLatest().name();
        // The latest version is written even after failures, so a failed migration is not retried
        // on the next start.
        writeVersion(ConfigXmlVersionEnum.getLatest());
        if (successfullyMigrated) {
            printUserDetail("Configuration xml files were successfully upgraded to latest version " + latestVersionString + ".");
        } else {
            printUserDetail("Error occurred during the upgrade of the configuration xml files that should be managed manually. The version in configuration xml version file (" + CONFIGXML_VERSION_PATH.toString() + ") was set to the latest version " + latestVersionString + ".");
        }
    }

    /**
     * Starts the migration processing as follows:
     * 1. Skips the migration if the version file already contains the latest version
     * 2. Runs the migration classes for each user
     * 3. Sets the version file to the latest version
     */
    public static void startMigrate() {
        boolean successfullyMigrated = true;
        if (checkVersion()) {
            return;
        }
        // Each user is handled on its own; an exception marks the run unsuccessful but the
        // remaining users are still processed.
        for (String user : RepositoryHandler.listDirs(Repository.USER)) {
            UserDir userDir = new UserDir(user);
            try {
                // Reset per user, because getCorrectedXML and the tasks set it to decide whether
                // this user's config is saved.
                userWritten = false;
                List<UserFile> filesToDelete = new LinkedList<>();
                // Must run before the tasks: it may set userWritten and moves misplaced list tags
                // before the config is parsed.
                String correct = getCorrectedXML(user);
                RootServerConfig config = null;
                if (correct != null) {
                    config = (RootServerConfig) new OwnXMLParser(correct).parse(new RootServerConfig(), true);
                    config.convertValueToLoad();
                }
                if (config == null) {
                    // A user without an old config still gets a fresh config, so old worklist,
                    // folder and preferences files can be migrated into it.
                    config = new RootServerConfig();
                }
                // get old settings and update
                for (XMLMigrateBase task: settingList) {
                    if (task.updateConfig(config, filesToDelete, userDir)) {
                        if (!userWritten) {
                            printUserHeader(user);
                            userWritten = true;
                        }
                        printUserDetail(task.getName() + " settings have been copied");
                    }
                }
                // Postprocessing alone can cause a save even when no task copied anything.
                if (XmlMigrationPostprocess.postprocess(user, config)) {
                    userWritten = true;
                }
                // save the updated config.xml file if any user config was changed
                if (userWritten) {
                    try {
                        // A failed save is ignored, yet the converted old files are still deleted
                        // below.
                        ServerConfigReader.save(UserType.USER, user, config);
                    } catch (ConnectorException e) {
                        // TODO: Inform user
                    }
                    //  delete files that are already converted
                    for (UserFile file: filesToDelete) {
                        if (file.toFile().delete()) {
                            printUserDetail("deleted: " + file.getInfo());
                        } else {
                            printUserDetail("Failed to delete " + file.getInfo());
                        }
                    }   
                }    
            } catch (Exception e) {
                successfullyMigrated = false;
                logException(user, "Migrate", e);
            }
        }
        updateVersion(successfullyMigrated);    //always updated config.xml version to the latest version
    }
    
    /**
     * True only for a non-null list with at least one element.
     */
    private static boolean notEmpty(List<TagBase> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Converts wrong placed list elements
     * @param user  user with wrong elements
     * @return  the config.xml of the user as a string, null if the user has no old config
     * @throws OwnXMLParseException if xml parsing throws an exception
     */
    private static String getCorrectedXML(String user) throws OwnXMLParseException {
        // Returns null when the user has no old config; otherwise the serialized config, corrected
        // or not.
        TagRoot oldConfig = OldConfigReader.load(user);
        if (oldConfig == null) {
            return null;
        }
        // The casts assume these nodes are complex tags; any other node type causes a
        // ClassCastException, which the caller logs as a failed user.
        TagComplex guiFormat = (TagComplex)oldConfig.getTag(PATH_GUIFORMAT, false, null, false);
        if (guiFormat != null) {
            TagComplex lists = (TagComplex)guiFormat.getFirst(NAME_LISTS);
            List<TagBase> worklists = guiFormat.getList(OLD_WORKLIST_NAME);
            List<TagBase> wrongPlacedFolderlists = null;
            if (lists!= null) {
                // wrong placed folder lists exists
                wrongPlacedFolderlists = lists.getList(NEW_FOLDER_NAME);
            }
            TagComplex folders = (TagComplex)guiFormat.getFirst(FOLDERS_NAME);
            List<TagBase> folderList = null;
            if (folders != null) {
                // old folder list exists
                folderList = folders.getList(OLD_FOLDER_NAME);
            }
            if (notEmpty(worklists) || notEmpty(folderList) || notEmpty(wrongPlacedFolderlists)) {
                // The lists node is created only when something must be moved into it.
                if (lists ==  null) {
                   // we create a new lists root node tag 
                   lists = new TagComplex();
                   guiFormat.add(NAME_LISTS, lists);
                }
                printUserHeader(user);
                // Worklists move into lists, old folders become folderlist under guiformat, and
                // misplaced folderlist entries under lists become folders.
                addListElem(worklists, NEW_WORKLIST_NAME, lists);
                addListElem(folderList, NEW_FOLDER_NAME, guiFormat);
                addListElem(wrongPlacedFolderlists, FOLDERS_NAME, lists);
                userWritten = true;
            }
            // deletes empty tags that have no further content
            if (worklists != null) {
               guiFormat.delete(OLD_WORKLIST_NAME);
            }
            if (folders != null) {
               guiFormat.delete(FOLDERS_NAME);
            }
            if (wrongPlacedFolderlists != null) {
               // lists cannot be null here, because wrongPlacedFolderlists is only set when lists
               // exists.
               lists.delete(NEW_FOLDER_NAME); 
            }
        }
        return oldConfig.getXMLValue(false, false);
    }
    
    private static void addListElem(List<TagBase> list, String listType, TagComplex parentTag) throws OwnXMLParseException {
        if (list != null) {
            for (TagBase tag: list) {
                // Every complex entry ends up with a non-empty string name: a missing, null, empty
                // or non-string name becomes "Unnamed".
                if (tag instanceof TagComplex) { // sets default name if there is no or it is an empty
                    TagComplex tagWorklist = (TagComplex) tag;
                    TagBase name = tagWorklist.getFirst(TAG_NAME);
                    TagString tsName = null;
                    String sName = null;
                    if (name == null) {
                        tagWorklist.add(TAG_NAME, new TagString(UNNAMED));
                    } else {
                        if (name instanceof TagString) {
                            if ((sName = (tsName = (TagString) name).getValue()) == null || sName.isEmpty()) {
                                tsName.setValue(UNNAMED);
                            }
                        } else {
                            tagWorklist.delete(TAG_NAME);
                            tagWorklist.add(TAG_NAME, new TagString(UNNAMED));
                        }
                    } 
                    TagBase desc = tagWorklist.getFirst(OLD_DESCRIPTION_NAME);
                    // The description node is renamed by moving the same object under the new tag
                    // name.
                    if (desc != null) { // replaces the old description tag name with the new one
                        tagWorklist.delete(OLD_DESCRIPTION_NAME);
                        tagWorklist.add(NEW_DESCRIPTION_NAME, desc);
                    }
                }
                // Non-complex entries are added unchanged, but the log line casts them to
                // TagComplex and would throw.
                parentTag.add(listType, tag);
                printUserDetail(listType + " has been migrated: " + ((TagComplex)tag).getTagString(TAG_NAME));
            }
        }
    }

}
