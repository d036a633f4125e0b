/*
 * Manages a user's viewer profile backups, which are files in the user's directory next to the
 * active profile, plus a separate list file that holds a description for each backup.
 * getBackupList builds the list from the files actually present and then adds any descriptions
 * found in the list file. saveBackupAsCustom, deleteCustomBackup and restoreBackup resolve a
 * backup ID to a file name and first check that the resolved path stays inside the user directory.
 * They then change files by writing a temporary file and renaming it over the target. Saving and
 * deleting then re-read the list file, change its map and write it back the same way.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ViewerProfileBackupFileData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ViewerProfileBackupXmlData;
import com.calretro.pacs.services.usermanager.service.tools.Xmlize;
import com.calretro.pacs.toolbox.BackupManagerToolbox;
import com.jamesmurty.utils.XMLBuilder2;

import mellevex.users.UserDir;
import mellevex.util.Helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stateless holder of static helpers; every method works on the directory of the given user ID.
 */
public class ViewerProfileBackupToolbox {

    private static final String LOG_ID = "ViewerProfileBackupToolbox";

    public static final String ACTIVE_PROFILE_FILENAME = "profile.xml";

    /**
     * Every backup file name starts with the active profile name plus a dot, so for example
     * getFilenameFromId("save_X") gives "profile.xml.save_X.xml".
     */
    public static final String UVPB_FILENAME_PREFIX = ACTIVE_PROFILE_FILENAME + ".";
    public static final String UVPB_AUTOSAVE_PART = "save_";
    public static final String UVPB_CUSTOMSAVE_PART = "custom_";
    public static final String UVPB_AUTO_FILENAME_PREFIX = UVPB_FILENAME_PREFIX + UVPB_AUTOSAVE_PART;
    public static final String UVPB_CUSTOM_FILENAME_PREFIX = UVPB_FILENAME_PREFIX + UVPB_CUSTOMSAVE_PART;
    public static final String UVPB_FILENAME_POSTFIX = ".xml";

    /**
     * Holds the descriptions keyed by backup ID; backups themselves are found by listing files,
     * not from this list.
     */
    public static final String BACKUPLIST_FILENAME = "viewerprofilebackuplist.xml";

    public static String getFilenameFromId(String backupId)  {
        return UVPB_FILENAME_PREFIX + backupId + UVPB_FILENAME_POSTFIX;
    }

    /**
     * Normalizing removes "." and ".." segments before the prefix test, so an ID such as
     * "x/../../y" resolves to the parent's "y.xml" and fails. The directory itself also counts as
     * outside.
     */
    private static boolean isInsideUserDir(Path userDirPath, Path file) {
        Path base = userDirPath.toAbsolutePath().normalize();
        Path target = file.toAbsolutePath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }

    /**
     * The returned entries carry no description. The ID is the file name without the
     * "profile.xml." prefix and ".xml" postfix, and the date string is the 17 characters after
     * "save_" or "custom_".
     */
    private static ViewerProfileBackupXmlData getBackupFiles(String userId) {
        Map<String, ViewerProfileBackupFileData> map = new HashMap<>();
        ViewerProfileBackupXmlData xmlData = new ViewerProfileBackupXmlData(map);
        UserDir userDir = new UserDir(userId);
        // A missing directory gives an empty list rather than an error.
        if (!userDir.exists()) {
            return xmlData;
        }
        File userDirFile = userDir.getPath().toFile();
        File[] fileArray = userDirFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The filter admits only names with the automatic or custom prefix and the ".xml"
                // postfix; the loop below checks the timestamp part.
                return (name.startsWith(UVPB_AUTO_FILENAME_PREFIX) || name.startsWith(UVPB_CUSTOM_FILENAME_PREFIX)) &&
                        name.endsWith(UVPB_FILENAME_POSTFIX);
            }
        });

        for (File file : fileArray) {
            String filename = file.getName();
            // For "profile.xml.save_12345678901234567.xml", 12 characters are cut from the front
            // and 4 from the end, giving the ID "save_12345678901234567".
            String backupId = filename.substring(UVPB_FILENAME_PREFIX.length(), filename.length()-UVPB_FILENAME_POSTFIX.length());
            int dateStartIndex = 0;
            if (filename.startsWith(UVPB_AUTO_FILENAME_PREFIX)) {
                dateStartIndex = UVPB_AUTO_FILENAME_PREFIX.length();
            } else if (filename.startsWith(UVPB_CUSTOM_FILENAME_PREFIX)) {
                dateStartIndex = UVPB_CUSTOM_FILENAME_PREFIX.length();
            } else {
                continue;
            }
            // the timestamp part of the file name is 17 characters long
            if (filename.length() < dateStartIndex + 17 + UVPB_FILENAME_POSTFIX.length()) {
                continue;
            }
            String dateTimeString = filename.substring(dateStartIndex, dateStartIndex + 17);
            // Names whose 17 timestamp characters are not all digits are skipped; characters
            // between the timestamp and ".xml" are allowed and stay part of the ID.
            if (!dateTimeString.matches("[0-9]+")) {
                continue;
            }
            ViewerProfileBackupFileData backupdata = new ViewerProfileBackupFileData(backupId, filename, dateTimeString, null);
            map.put(backupId, backupdata);
        }
        return xmlData;
    }

    /**
     * Returns an empty map when the directory or list file is missing, so callers can add or
     * remove entries on the result either way.
     */
    private static ViewerProfileBackupXmlData readBackupDescriptorXml(String userId) {
        Map<String, ViewerProfileBackupFileData> map = new HashMap<>();
        ViewerProfileBackupXmlData xmlData = new ViewerProfileBackupXmlData(map);
        UserDir userDir = new UserDir(userId);
        if (!userDir.exists()) {
            return xmlData;
        }
        File backuplistFile = userDir.getPath().resolve(BACKUPLIST_FILENAME).toFile();
        if (!backuplistFile.exists()) {
            return xmlData;
        }
        XMLBuilder2 xmlBuilder = XMLBuilder2.parse(backuplistFile);
        ViewerProfileBackupXmlData backupDescriptor = Xmlize.readViewerProfileBackupDescriptor(xmlBuilder);
        return backupDescriptor;
    }

    /**
     * Only backups with a file on disk are returned; entries in the list file without a matching
     * file are dropped, and files without an entry keep a null description.
     */
    public static ViewerProfileBackupXmlData getBackupList(String userId) {
        ViewerProfileBackupXmlData result = getBackupFiles(userId);
        ViewerProfileBackupXmlData backupDescriptors = readBackupDescriptorXml(userId);
        for (ViewerProfileBackupFileData backupData : result.getBackupMap().values()) {
            ViewerProfileBackupFileData descriptor = backupDescriptors.getBackupMap().get(backupData.getId());
            if (descriptor != null) {
                backupData.setDescription(descriptor.getDescription());
            }
        }
        return result;
    }

    public static void writeBackupListXml(ViewerProfileBackupXmlData xmlData, OutputStream os) {
        XMLBuilder2 xmlBuilder = Xmlize.writeViewerProfileBackupDescriptor(xmlData);
        // Closing the writer also closes the given stream, so callers must not reuse it.
        PrintWriter writer = new PrintWriter(os);
        xmlBuilder.toWriter(writer, null);
        writer.close();
    }

    public static String getBackupListXml(ViewerProfileBackupXmlData xmlData, boolean addXmlHeader) {
        XMLBuilder2 xmlBuilder = Xmlize.writeViewerProfileBackupDescriptor(xmlData);
        // With the flag set, the output properties passed to the serializer set the method to xml;
        // without it, the builder's default serialization is used.
        if (addXmlHeader) {
            Properties outputProperties = new Properties();
            outputProperties.put("method", "xml");
            return xmlBuilder.asString(outputProperties);
        } else {
            return xmlBuilder.asString();
        }
    }

    /**
     * The list is written to a ".tmp" file and then renamed over the real one, so a failed write
     * leaves the previous list in place.
     */
    private static boolean writeBackupDescriptorXml(String userId, ViewerProfileBackupXmlData xmlData) {
        UserDir userDir = new UserDir(userId);
        userDir.setOnDemand(true);
        String destFileName = BACKUPLIST_FILENAME;
        File destFile = userDir.getPath().resolve(destFileName).toFile();
        String tmpFileName = destFileName + ".tmp";
        File tmpFile = userDir.getPath().resolve(tmpFileName).toFile();
        try {
            ViewerProfileBackupToolbox.writeBackupListXml(xmlData, new FileOutputStream(tmpFile));
        } catch (FileNotFoundException e) {
            Helper.defaultCatch(e);
            return false;
        }
        try {
            Helper.renameTo(tmpFile, destFile);
            return true;
        } catch (IOException ioEx) {
            Helper.ERRORLOG(LOG_ID, "Could not rename profile backup list file of user " + userId + " from " + tmpFile.getPath() + " to " + destFile.getPath() + "! [" + ioEx.getMessage() + "]");
            // The temporary file is removed so that a stale copy is not left next to the list.
            tmpFile.delete();
            return false;
        }
    }

    /**
     * Returns the new ID ("custom_" plus the current timestamp), or null on any failure. The
     * source file is copied under that new ID and the description is recorded in the list file.
     */
    public static String saveBackupAsCustom(String userId, String backupId, String description) {
        String sourceFileName = getFilenameFromId(backupId);
        String creationDateString = BackupManagerToolbox.getTimeStamp(new Date());
        String customBackupId = UVPB_CUSTOMSAVE_PART + creationDateString;
        String destFileName = getFilenameFromId(customBackupId);
        String tmpFileName = destFileName + ".tmp";
        UserDir userDir = new UserDir(userId);
        Path userDirPath = userDir.getPath();
        // Only the source path needs this check; the destination name is built from a fixed part
        // and a timestamp.
        if (!isInsideUserDir(userDirPath, userDirPath.resolve(sourceFileName))) {
            Helper.ERRORLOG(LOG_ID, "Invalid profile backup ID '" + backupId + "' for user " + userId);
            return null;
        }
        File sourceFile = userDirPath.resolve(sourceFileName).toFile();
        File destFile = userDirPath.resolve(destFileName).toFile();
        File tmpFile = userDirPath.resolve(tmpFileName).toFile();
        try {
            // Copying to a temporary name and renaming keeps a half-written file from appearing
            // under a backup name.
            Helper.copy(sourceFile, tmpFile);
        } catch (IOException ioEx) {
            Helper.ERRORLOG(LOG_ID, "Could not copy profile backup file of user " + userId + " from " + sourceFile.getPath() + " to " + tmpFile.getPath() + "! [" + ioEx.getMessage() + "]");
            tmpFile.delete();
            return null;
        }
        try {
            Helper.renameTo(tmpFile, destFile);
        } catch (IOException ioEx) {
            Helper.ERRORLOG(LOG_ID, "Could not rename profile backup file of user " + userId + " from " + tmpFile.getPath() + " to " + destFile.getPath() + "! [" + ioEx.getMessage() + "]");
            tmpFile.delete();
            return null;
        }
        // The list is re-read here, not taken from getBackupList, so existing descriptions are
        // kept and only this entry is added.
        ViewerProfileBackupXmlData xmlData = readBackupDescriptorXml(userId);
        ViewerProfileBackupFileData backupdata = new ViewerProfileBackupFileData(customBackupId, destFileName, creationDateString, description);
        xmlData.getBackupMap().put(customBackupId, backupdata);
        boolean descrUpdated = writeBackupDescriptorXml(userId, xmlData);
        if (!descrUpdated) {
            Helper.ERRORLOG(LOG_ID, "Failed to update viewer backup list file after saving profile backup with ID '" + backupId + "' to new custom profile backup with ID '" + customBackupId + "'");
            // The copied backup file stays on disk when this returns null; it still shows up in
            // getBackupList without a description.
            return null;
        }
        return customBackupId;
    }

    /**
     * Only IDs starting with "custom_" can be deleted, so automatic saves are refused before any
     * path is built.
     */
    public static boolean deleteCustomBackup(String userId, String backupId) {
        if (!backupId.startsWith(UVPB_CUSTOMSAVE_PART)) {
            Helper.ERRORLOG(LOG_ID, "Refused to delete non GUI custom viewer profile with ID '" + backupId + "'");
            return false;
        }
        String fileName = getFilenameFromId(backupId);
        UserDir userDir = new UserDir(userId);
        if (!isInsideUserDir(userDir.getPath(), userDir.getPath().resolve(fileName))) {
            Helper.ERRORLOG(LOG_ID, "Refused to delete custom viewer profile with invalid ID '" + backupId + "'");
            return false;
        }
        File backupFile = userDir.getPath().resolve(fileName).toFile();
        if (!backupFile.exists()) {
            Helper.ERRORLOG(LOG_ID, "Failed to delete custom viewer profile with ID '" + backupId + "'. File does not exist.");
            return false;
        }
        // The file is removed before the list is updated; once it is gone, a failed list update is
        // only logged and the result is still true.
        backupFile.delete();
        ViewerProfileBackupXmlData xmlData = readBackupDescriptorXml(userId);
        xmlData.getBackupMap().remove(backupId);
        boolean descrUpdated = writeBackupDescriptorXml(userId, xmlData);
        if (!descrUpdated) {
            Helper.ERRORLOG(LOG_ID, "Failed to update viewer backup list file after deleting backup profile with ID '" + backupId + "'");
        }
        return true;
    }

    /**
     * Replaces the active profile with the chosen backup, which may be automatic or custom. A
     * missing source file shows up as a failed copy and gives false.
     */
    public static boolean restoreBackup(String userId, String backupId) {
        UserDir userDir = new UserDir(userId);
        Path userDirPath = userDir.getPath();
        String sourceFileName = getFilenameFromId(backupId);
        String destFileName = ACTIVE_PROFILE_FILENAME;
        String tmpFileName = ACTIVE_PROFILE_FILENAME + ".tmp";
        if (!isInsideUserDir(userDirPath, userDirPath.resolve(sourceFileName))) {
            Helper.ERRORLOG(LOG_ID, "Invalid profile backup ID '" + backupId + "' for user " + userId);
            return false;
        }
        File sourceFile = userDirPath.resolve(sourceFileName).toFile();
        File destFile = userDirPath.resolve(destFileName).toFile();
        File tmpFile = userDirPath.resolve(tmpFileName).toFile();
        try {
            Helper.copy(sourceFile, tmpFile);
        } catch (IOException ioEx) {
            Helper.ERRORLOG(LOG_ID, "Could not copy profile backup file of user " + userId + " from " + sourceFile.getPath() + " to " + tmpFile.getPath() + "! [" + ioEx.getMessage() + "]");
            tmpFile.delete();
            return false;
        }
        try {
            // The active profile is replaced only by this rename, so a failed copy leaves it
            // unchanged.
            Helper.renameTo(tmpFile, destFile);
            return true;
        } catch (IOException ioEx) {
            Helper.ERRORLOG(LOG_ID, "Could not rename profile backup file of user " + userId + " from " + tmpFile.getPath() + " to " + destFile.getPath() + "! [" + ioEx.getMessage() + "]");
            tmpFile.delete();
            return false;
        }
    }

}
