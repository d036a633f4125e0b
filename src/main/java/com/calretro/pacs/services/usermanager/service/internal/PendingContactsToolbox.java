package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.datastructure.StringValidator;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.PendingContactsEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingContacts;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.service.UserEventFactory;

import mellevex.users.UserDir;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Implement reading/writing pending contact changes on the server side.
 * <p>
 * The following logic is used:
 * <li> {@link #initPendingOnChanges(String, com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingContacts)}
 * detects changes and writes a pending file in the user directory
 * <li> While the pending file exists and has not timed out, {@link #hasPendingContacts(String)} returns true
 * <li> {@link #confirmChanges(String)} or {@link #cancelChanges(String)} delete the pending file
 * <li> {@link #applyChanges(UserInfo, Properties, LogToFileEvent)} applies the pending changes onto a UserInfo
 */
public class PendingContactsToolbox {

    //------------------------------------------------------------
    // CONSTANTS
    //------------------------------------------------------------

    /**
     * The message ID.
     */
    private static final String LOG_ID = "PendingContactToolbox";

    /**
     * The name of the pending properties file; to know which setting has
     * been modified, put them in this pending file first.
     */
    private static final String PROP_FILE_NAME = "pendingcontacts.properties";

    /**
     * Store the confirmation code that is sent to the to-be-changed contact point.
     */
    public static final String ACT_CONTACT_CONF_CODE_KEY = "ACT_CONTACT_CONF_CODE";

    /**
     * Store the to contact point to be changed.
     */
    public static final String ACT_CONTACT_TARGET_KEY = "ACT_CONTACT_TARGET";

    /**
     * The time range in minutes that this message is valid.
     */
    private static final long CONFIRM_MESSAGE_EXPIRE = 60;

    //------------------------------------------------------------
    // CHECK FOR PENDING CHANGES
    //------------------------------------------------------------

    /**
     * Returns the path of the pending contacts file.
     *
     * @param userId the user id
     * @return the path of the properties file
     */
    private static Path getPropFilePath(String userId) {
        // One file with a fixed name per user directory, so a user has at most one pending request
        // at a time.
        return new UserDir(userId).getPath().resolve(PROP_FILE_NAME);
    }

    /**
     * Compares current contacts settings with new ones, writes a pending
     * contacts file if the new settings differ from the current ones.
     *
     * @param userId       the id of the user
     * @param newUserInfo the new contacts settings
     * @return if changes are pending
     * @throws NotFoundException the user is not found
     */
    public static boolean initPendingOnChanges(String userId, SettingPendingContacts newUserInfo) throws NotFoundException {
        IMProperties props = new IMProperties();
        UserInfo oldUserInfo = UserToolbox.getUserInfo(userId);

        // Only differing fields go into the file, so applyChanges() later touches exactly these
        // contacts.
        if (!StringValidator.equalsValue(oldUserInfo.getEmail1(), newUserInfo.getEmail().getEmail1()))
            props.put(PendingContactsEnum.EMAIL1.name(), newUserInfo.getEmail().getEmail1());

        if (!StringValidator.equalsValue(oldUserInfo.getEmail2(), newUserInfo.getEmail().getEmail2()))
            props.put(PendingContactsEnum.EMAIL2.name(), newUserInfo.getEmail().getEmail2());

        if (!StringValidator.equalsValue(oldUserInfo.getEmail3(), newUserInfo.getEmail().getEmail3()))
            props.put(PendingContactsEnum.EMAIL3.name(), newUserInfo.getEmail().getEmail3());

        if (!StringValidator.equalsValue(oldUserInfo.getPhone1(), newUserInfo.getPhone().getPhone1()))
            props.put(PendingContactsEnum.PHONE1.name(), newUserInfo.getPhone().getPhone1());

        if (!StringValidator.equalsValue(oldUserInfo.getPhone2(), newUserInfo.getPhone().getPhone2()))
            props.put(PendingContactsEnum.PHONE2.name(), newUserInfo.getPhone().getPhone2());

        // When nothing differs, no file is written, and an existing pending file is neither
        // replaced nor removed.
        if (props.size() > 0) {
            // if we have pending changes, write pending changes file and return
            MultilevelAuthInfo authInfo =
                MultilevelAuthToolbox.generateConfirmCode();
            // A new confirmation code is generated each time, and writing replaces any earlier
            // pending file, so a previous code and its changes stop being valid.
            writePendingFile(userId, authInfo.getCode(), props);
        }

        return props.size() > 0;
    }

    /**
     * Returns true if there are pending changes for the given user.
     * If the pending file is older than the timeout, returns false.
     *
     * @param userId the id of the user
     * @return true if there are pending changes
     * @throws IOException there was a file access problem
     */
    public static boolean hasPendingContacts(String userId) throws IOException {
        Path filePath = getPropFilePath(userId);
        // The && short-circuit matters: timeout() reads the modification time, which would throw
        // if the file did not exist.
        return filePath.toFile().exists() && !timeout(filePath);
    }

    //------------------------------------------------------------
    // FILE OPERATIONS
    //------------------------------------------------------------

    /**
     * @param userId the id of the user
     * @return the pending property file
     * @throws IOException there was a problem reading the file
     */
    public static Properties readPendingFile(String userId) throws IOException {
        IMProperties props = new IMProperties();
        String filePathString = getPropFilePath(userId).toFile().getAbsolutePath();
        Helper.DEBUG(LOG_ID, "Read pending contacts file " + filePathString);
        props.recReadEx(filePathString);
        return props;
    }

    /**
     * Translate the pending contacts property set to a map.
     * If for some reason the property set contains keys which are not of type
     * PendingContactsEnum, the corresponding key/value pair is not transfered and ignored.
     *
     * @param props the pending contacts file
     */
    public static Map<PendingContactsEnum, String> toContactMap(Properties props) {
        Map<PendingContactsEnum, String> resultMap = new LinkedHashMap<>();
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            try {
                // valueOf throws IllegalArgumentException for any name outside the enum, which is
                // how the ACT_CONTACT_CONF_CODE and ACT_CONTACT_TARGET entries of the file get
                // dropped.
                PendingContactsEnum contactKey = PendingContactsEnum.valueOf((String) entry.getKey());
                String value = (String) entry.getValue();
                resultMap.put(contactKey, value);
            } catch (IllegalArgumentException iae) {
                //Ignore the key/value pair since its key does not correspond to PendingContactsEnum
            }
        }
        // Entry order follows the iteration order of props, not the order of lines in the file.
        return resultMap;
    }

    /**
     * Writes a pending file.
     * Overwrites an existing one if available.
     *
     * @param userId         the id of the user
     * @param oldConfirmCode the confirmation code
     * @param contacts       the properties describing the things that have to be changed
     */
    public static void writePendingFile(String userId, String oldConfirmCode, Properties contacts) {
        IMProperties props = new IMProperties(contacts);
        // The code key is stored alongside the contact keys in the same file; readers separate
        // them by checking names against PendingContactsEnum.
        props.put(PendingContactsToolbox.ACT_CONTACT_CONF_CODE_KEY, oldConfirmCode);
        String filePathString = getPropFilePath(userId).toFile().getAbsolutePath();
        Helper.INFOLOG(LOG_ID, "Write pending contacts file " + filePathString);
        props.recWrite(filePathString);
    }

    /**
     * Update the pending contacts file with a new target for which the
     * confirmation code was sent again.
     *
     * @param userId  the id of the user
     * @param target1 the contact target
     * @throws IOException there was a problem accessing the file
     */
    public static void updateTarget(String userId, String target1)
        throws IOException {
        IMProperties props = new IMProperties();
        String filePathString = getPropFilePath(userId).toFile().getAbsolutePath();
        // Existing keys are kept; only the target entry is added or replaced.
        props.recReadEx(filePathString);
        props.put(ACT_CONTACT_TARGET_KEY, target1);
        // The rewrite also refreshes the file's modification time, which restarts the timeout
        // window.
        props.recWrite(filePathString);
        Helper.DEBUG(LOG_ID, "Update pending contacts file " + filePathString + " with target " + target1);
    }

    /**
     * Deletes the pending file.
     *
     * @param filePath the path of the pending file
     * @throws IOException there was a problem deleting the pending file
     */
    private static void deletePendingFile(Path filePath) throws IOException {
        // Files.delete throws NoSuchFileException when the file is already gone, for example after
        // timeout() removed it, so confirming or cancelling an expired request ends in an
        // IOException.
        Files.delete(filePath);
    }

    /**
     * Executes the confirm action by deleting the pending contacts file for the given user.
     *
     * @param userId the user id
     * @throws IOException there was a problem deleting the pending file
     */
    public static void confirmChanges(String userId) throws IOException {
        Path filePath = getPropFilePath(userId);
        Helper.INFOLOG(LOG_ID, "User confirmed changes, delete pending contacts file " + filePath);
        // Confirming only removes the file; the changes have to be applied to the user separately
        // through applyChanges().
        deletePendingFile(filePath);
    }

    /**
     * Executes the cancel action by deleting the pending contacts file for the given user.
     *
     * @param userId the id of the user
     * @throws IOException there was a problem deleting the pending file
     */
    public static void cancelChanges(String userId) throws IOException {
        Path filePath = getPropFilePath(userId);
        Helper.INFOLOG(LOG_ID, "User canceled changes, delete pending contacts file " + filePath);
        deletePendingFile(filePath);
    }

    /**
     * Applies the pending changes given in {@code props} onto the given {@code userInfo}
     * and records the old and new contact values in the given event.
     * If for some reason the property set contains keys which are not of type
     * PendingContactsEnum, the corresponding key/value pair is not transfered and ignored.
     *
     * @param userInfo the user information to be modified
     * @param props    the set of pending changes
     * @param event    the log target
     */
    public static void applyChanges(UserInfo userInfo, Properties props, LogToFileEvent event) {
        // These two objects only receive the fields named in props, so the event records just the
        // changed contacts and leaves the rest at their UserInfo defaults.
        UserInfo oldContactInfo = new UserInfo();
        UserInfo newContactInfo = new UserInfo();

        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            try {
                PendingContactsEnum contactKey = PendingContactsEnum.valueOf((String) entry.getKey());
                String value = (String) entry.getValue();
                switch (contactKey) {
                case EMAIL1:
                    // The old value must be read before userInfo is overwritten below; the same
                    // order holds in every case.
                    oldContactInfo.setEmail1(userInfo.getEmail1());
                    newContactInfo.setEmail1(value);
                    userInfo.setEmail1(value);
                    break;
                case EMAIL2:
                    oldContactInfo.setEmail2(userInfo.getEmail2());
                    newContactInfo.setEmail2(value);
                    userInfo.setEmail2(value);
                    break;
                case EMAIL3:
                    oldContactInfo.setEmail3(userInfo.getEmail3());
                    newContactInfo.setEmail3(value);
                    userInfo.setEmail3(value);
                    break;
                case PHONE1:
                    oldContactInfo.setPhone1(userInfo.getPhone1());
                    newContactInfo.setPhone1(value);
                    userInfo.setPhone1(value);
                    break;
                case PHONE2:
                    oldContactInfo.setPhone2(userInfo.getPhone2());
                    newContactInfo.setPhone2(value);
                    userInfo.setPhone2(value);
                    break;
                // Enum constants other than the five contact fields are accepted by valueOf but
                // change nothing.
                default:
                    break;
                }
            } catch (IllegalArgumentException iae) {
                //Ignore the key/value pair since its key does not correspond to PendingContactsEnum
            }
        }
        UserEventFactory.setPersonalChanges(event, oldContactInfo, newContactInfo);
    }

    /**
     * Test if the last modification time of the file located at {@code filePath} of the
     * pending contacts file has timed out. A timed out file is deleted.
     *
     * @param filePath the path of the pending contacts file located in the user home directory
     * @return true if the pending contacts file is older than the time out time
     * @throws IOException there was an IO error checking the time of the pending contacts request
     */
    private static boolean timeout(Path filePath) throws IOException {
        FileTime fileTime = Files.getLastModifiedTime(filePath);
        LocalDateTime now = LocalDateTime.now();
        // Both sides of the comparison use the system default zone, so the file time and now are
        // compared on the same clock.
        LocalDateTime convertedFileTime = LocalDateTime.ofInstant(fileTime.toInstant(), ZoneId.systemDefault());
        // The file's modification time starts the window, so rewriting the file in
        // writePendingFile() or updateTarget() restarts the 60 minutes. For example, a file
        // written at 10:00 times out at 11:00; at exactly 11:00 isBefore is false, so the request
        // is still pending.
        LocalDateTime timeoutTime = convertedFileTime.plusMinutes(CONFIRM_MESSAGE_EXPIRE);
        //check if the time out time is before now
        boolean timeout = timeoutTime.isBefore(now);
        // The check has a side effect: an expired file is deleted here, so hasPendingContacts()
        // both reports and clears an expired request, and a later read of the file will fail.
        if (timeout) {
            Helper.INFOLOG(LOG_ID, "Pending contacts request has reached timeout, delete pending contacts file " + filePath);
            deletePendingFile(filePath);
        }
        return timeout;
    }
}
