package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.StringValidator;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.PendingContactsEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingContacts;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingPassword;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidPasswordException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.service.UserEventFactory;

import mellevex.users.UserDir;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.text.Format;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Class to save and reload data of a pending contact-change or password change of the user. The data is saved in a
 * property file in the user directory, read again at confirmation and deleted afterwards.
 *
 * The security code needs to be entered in User-Manager in a limited time.
 */
public class PendingFieldsToolbox {

  /**
   * My log id.
   */
  private static final String LOG_ID = "PendingContactToolbox";

  /**
   * Base filename for the saved changed contact fields. The file will be stored in the users directory.
   */
  private static final String CONTACTS_PROP_FILE_NAME = "pendingcontacts.properties";

  /**
   * Filename for the saved new password information.
   */
  private static final String PW_PROP_FILE_NAME = "pendingpw.properties";

  /**
   * Property key for the confirmation code.
   */
  public static final String ACT_CONTACT_CONF_CODE_KEY = "ACT_CONTACT_CONF_CODE";

  /**
   * Property key for the target to which the code is send.
   */
  public static final String ACT_CONTACT_TARGET_KEY = "ACT_CONTACT_TARGET";

  /**
   * Property key for the value of the new password.
   */
  public static final String NEW_PWD_KEY = "NEW_PWD";

  /**
   * Grace period in minutes for the user to confirm
   */
  private static final long CONFIRM_MESSAGE_EXPIRE = 60;

  /**
   * Get the path to the property file containing the information for the current operation.
   *
   * @param userId    ID of the user to get the path for.
   * @param operation The operation to create the path for.
   * @return The path
   * @throws IOException If the path could not be created.
   */
  private static Path getPropFilePath(String userId, OpToConfirmEnum operation) throws IOException {
    // Each operation has its own file name, so a pending contact change and a pending password
    // change for one user can exist at the same time without overwriting each other.
    if (OpToConfirmEnum.CONTACT_CHANGE.equals(operation)) {
      return new UserDir(userId).getPath().resolve(CONTACTS_PROP_FILE_NAME);
    } else if (OpToConfirmEnum.PW_CHANGE.equals(operation)) {
      return new UserDir(userId).getPath().resolve(PW_PROP_FILE_NAME);
    } else {
      // Any operation other than the two handled here is reported as an IOException, so callers
      // only need to handle the exception they already expect from file access.
      throw new IOException("Unexpected operation " + operation.name());
    }
  }

  /**
   * Initiate the data for pending contact change. Collect all pending changes and write them to file, if any exists.
   *
   * @param userId   ID of the user to store the changes for.
   * @param contacts New contact information of the user.
   * @return True, if a change for the user exists, false if not.
   * @throws NotFoundException      If the user does not exists in the system.
   * @throws IOException            If an error occurred while writing the changes to be done to file.
   */
  public static boolean initPendingContacts(String userId, SettingPendingContacts contacts) throws NotFoundException,
          IOException {
    IMProperties props = new IMProperties();
    /* Check every pending contact field, if it is changed and needs to be confirmed by the user. */
    UserInfo oldUserInfo = UserToolbox.getUserInfo(userId);
    // Only fields whose value differs from the stored user info go into the file, so an unchanged
    // submission writes nothing and needs no confirmation.
    if (!StringValidator.equalsValue(oldUserInfo.getEmail1(), contacts.getEmail().getEmail1())) {
      props.put(PendingContactsEnum.EMAIL1.name(), contacts.getEmail().getEmail1());
    }
    if (!StringValidator.equalsValue(oldUserInfo.getEmail2(), contacts.getEmail().getEmail2())) {
      props.put(PendingContactsEnum.EMAIL2.name(), contacts.getEmail().getEmail2());
    }
    if (!StringValidator.equalsValue(oldUserInfo.getEmail3(), contacts.getEmail().getEmail3())) {
      props.put(PendingContactsEnum.EMAIL3.name(), contacts.getEmail().getEmail3());
    }
    if (!StringValidator.equalsValue(oldUserInfo.getPhone1(), contacts.getPhone().getPhone1())) {
      props.put(PendingContactsEnum.PHONE1.name(), contacts.getPhone().getPhone1());
    }
    if (!StringValidator.equalsValue(oldUserInfo.getPhone2(), contacts.getPhone().getPhone2())) {
      props.put(PendingContactsEnum.PHONE2.name(), contacts.getPhone().getPhone2());
    }
    // An empty set of changes produces no file and no code; the false return tells the caller
    // there is nothing to confirm.
    if (props.size() > 0) {
      /* Generate confirmation code and write the property file. */
      MultilevelAuthInfo authInfo = MultilevelAuthToolbox.generateConfirmCode();
      // Writing the file also resets its modification time, which starts the confirmation window
      // checked in timeout.
      writePendingFile(userId, OpToConfirmEnum.CONTACT_CHANGE, authInfo.getCode(), props);
    }
    return props.size() > 0;
  }

  /**
   * Initiate a pending password change, collect all properties and write them to the pending property file.
   *
   * @param userId    ID of the user to set the password for.
   * @param settingPw The new password data.
   * @return Always true, otherwise an exception would be thrown.
   * @throws NotFoundException              If the user with the given ID is not registered in the system.
   * @throws IOException                    If an error occurred while saving the new password to a file.
   * @throws NoSuchAlgorithmException       If a hash algorithm could not be found.
   * @throws InvalidKeySpecException        If the key is invalid.
   * @throws NotMatchingPasswords           If the two new passwords do not match.
   * @throws InvalidPasswordException       If the new password does not conform to the minimum password requirements.
   * @throws SQLException                   If a database access failed.
   */
  public static boolean initPendingPassword(String userId, SettingPendingPassword settingPw) throws NotFoundException,
          IOException, NoSuchAlgorithmException, InvalidKeySpecException, NotMatchingPasswords, InvalidPasswordException, SQLException {
    String oldPassword = settingPw.getSettingOld().getValue();
    String newPassword = settingPw.getSettingNew().getNewPassword();
    // The old and new passwords are checked before anything is written, so a rejected password
    // never leaves a pending file behind.
    UserToolbox.checkPassword(userId, oldPassword, newPassword);
    IMProperties props = new IMProperties();
    // The new password is stored encoded rather than as entered, and it is stored alongside the
    // confirmation code in the same file.
    props.put(NEW_PWD_KEY, Helper.encodePwd(newPassword));
    /* Generate security code and write it to property file */
    MultilevelAuthInfo authInfo = MultilevelAuthToolbox.generateConfirmCode();
    // A second request for the same operation replaces the earlier file and its code, so only the
    // latest code can be confirmed.
    writePendingFile(userId, OpToConfirmEnum.PW_CHANGE, authInfo.getCode(), props);
    return true;
  }

  /**
   * Check if a pending change exists for the given operation to confirm. An expired pending file is deleted.
   *
   * @param userId    ID of the user to check contact changes for.
   * @param operation operation to check.
   * @return True, if stored pending contacts exists, false if not.
   */
  public static boolean hasPendingContacts(String userId, OpToConfirmEnum operation) throws IOException {
    Path filePath = getPropFilePath(userId, operation);
    // The existence check comes first because timeout reads the modification time, which fails on
    // a missing file. An expired file is deleted as a side effect, so this check is not read-only.
    return filePath.toFile().exists() && !timeout(filePath);
  }

  /**
   * Read in all pending fields data of the given operation.
   *
   * @param userId    ID of the user to read the pending fields for.
   * @param operation Pending field operation to confirm.
   * @return Properties of the pending changes.
   * @throws IOException            If an error occurred while reading the changes from the file.
   */
  public static Properties readPendingFile(String userId, OpToConfirmEnum operation) throws IOException {

    IMProperties props = new IMProperties();
    String filePathString = getPropFilePath(userId, operation).toFile().getAbsolutePath();
    Helper.DEBUG(LOG_ID, "Read pending contacts file " + filePathString);
    // No expiry check is done here; callers rely on hasPendingContacts having run first to discard
    // a timed-out file.
    props.recReadEx(filePathString);
    return props;
  }

  /**
   * Get the localized text for the message to confirm by the user liked <FIELD> with old value <OLD> changed to new
   * value <NEW>.
   *
   * @param label         Label of the field liked "address 1", "Phone Number 5".
   * @param oldValue      Old value of the changed field.
   * @param newValue      New value of the changed field.
   * @return The compound message as String.
   */
  private static String getChangesMessage(String label, String oldValue, String newValue) {
    // The message key takes three arguments in this order: field label, old value, new value. None
    // of them gets a special format.
    return LocalizedMessage.getCompoundMessage("PENDING_CONTACTS_CHANGED",
            new Format[]{null, null, null}, new Object[]{label, oldValue, newValue}, true);
  }

  /**
   * Collect all message liked <FIELD> with old value <OLD> changed to new value <NEW> of the changed contacts.
   *
   * @param baseUser         Current base user data.
   * @param changedContacts  Changed property values of the user data.
   * @return List of the changes messages to confirm by the user.
   */
  public static List<String> collectContactChanges(BaseUser baseUser, Properties changedContacts) {
    IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
    List<String> list = new ArrayList<>();
    /* Loop over the properties in the enum order. */
    for (PendingContactsEnum pc : PendingContactsEnum.values()) {
      if (changedContacts.containsKey(pc.name())) {
        /* Create the descriptional string for the message. */
        String changedValue = changedContacts.getProperty(pc.name());
        switch (pc) {
          case EMAIL1:
            list.add(getChangesMessage(fm.getHeaderName("MAIL"), baseUser.getEmail1(), changedValue));
            break;
          case EMAIL2:
            list.add(getChangesMessage(fm.getHeaderName("EMA2"), baseUser.getEmail2(), changedValue));
            break;
          case EMAIL3:
            list.add(getChangesMessage(fm.getHeaderName("EMA3"), baseUser.getEmail3(), changedValue));
            break;
          case PHONE1:
            list.add(getChangesMessage(fm.getHeaderName("UPH1"), baseUser.getPhone1(), changedValue));
            break;
          case PHONE2:
            list.add(getChangesMessage(fm.getHeaderName("UPH2"), baseUser.getPhone2(), changedValue));
            break;
          // The enum value is logged and skipped, so a newly added contact type still lets the
          // other messages be built.
          default:
            Helper.ERRORLOG(LOG_ID, "Label text creation of contact enumeration " + pc.name() + " is not implemented.");
        }
      }
    }
    return list;
  }

  /**
   * Save the given properties to the pending file. Add the passed confirm code to the properties.
   *
   * @param userId            ID of the user the changes are made of.
   * @param operation         Pending operation stored in the file. Specifies the file name.
   * @param oldConfirmCode    The related confirmation code.
   * @param fieldProps        The properties describing the changes to make.
   * @throws IOException      If an error occurred while writing the changes to the file.
   */
  public static void writePendingFile(String userId, OpToConfirmEnum operation, String oldConfirmCode, Properties fieldProps) throws IOException {
    /* Add more information to the properties to be stored into the file. */
    IMProperties props = new IMProperties(fieldProps);
    // The code is put after the field values are copied, so a field with the same key cannot
    // replace it.
    props.put(ACT_CONTACT_CONF_CODE_KEY, oldConfirmCode);
    String filePathString = getPropFilePath(userId, operation).toFile().getAbsolutePath();
    Helper.INFOLOG(LOG_ID, "Write pending fields file " + filePathString);
    props.recWrite(filePathString);
  }

  /**
   * Update the target of the code in the pending file.
   *
   * @param userId         User identifier.
   * @param operation      Operation to get the pending data for.
   * @param target         The target for the code sending.
   * @throws IOException   If an error occurred while writing the changes to the file.
   */
  public static void updateTarget(String userId, OpToConfirmEnum operation, String target) throws IOException {
    IMProperties props = new IMProperties();
    String filePathString = getPropFilePath(userId, operation).toFile().getAbsolutePath();
    // This read, change and write sequence keeps the code and field values while only adding or
    // replacing the target. It fails if the file has already been deleted.
    props.recReadEx(filePathString);
    props.put(ACT_CONTACT_TARGET_KEY, target);
    props.recWrite(filePathString);
    Helper.DEBUG(LOG_ID, "Update pending contacts file " + filePathString + " with target " + target);
  }

  /**
   * Delete the pending file.
   *
   * @param filePath Path to the file to delete.
   * @throws IOException If an error occurred while removing the file.
   */
  private static void deletePendingFile(Path filePath) throws IOException {
    Helper.INFOLOG(LOG_ID, "Delete pending fields file " + filePath);
    Files.delete(filePath);
  }

  /**
   * Delete the pending file for the given user and operation.
   *
   * @param userId    ID of the user to remove the pending file from.
   * @param operation Operation referenced in the file to remove.
   * @throws IOException If an error occurred while removing the file.
   */
  public static void cleanup(String userId, OpToConfirmEnum operation) throws IOException {
    Path filePath = getPropFilePath(userId, operation);
    // Files.delete throws if the file is missing, for example after timeout has already removed
    // it.
    deletePendingFile(filePath);
  }

  /**
   * Apply the pending contact changes to the user info object. Collect the event data.
   *
   * @param userInfo User info to apply the changes to.
   * @param props    The pending contact changes.
   * @param event    Event receiving the old and new contact values.
   */
  public static void applyContactChanges(UserInfo userInfo, Properties props, LogToFileEvent event) {
    UserInfo oldContactInfo = new UserInfo();
    UserInfo newContactInfo = new UserInfo();
    // The file also holds the confirmation code, the target and the new password; their keys are
    // not enum names, so valueOf rejects them and they fall into the catch below.
    for (Map.Entry<Object, Object> entry : props.entrySet()) {
      try {
        PendingContactsEnum contactKey = PendingContactsEnum.valueOf((String) entry.getKey());
        String value = (String) entry.getValue();
        // The old value must be read before userInfo is overwritten, otherwise the event would
        // show the new value on both sides.
        switch (contactKey) {
          case EMAIL1:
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
        }
      } catch (IllegalArgumentException iae) {
        // Keys that are no contact fields are skipped.
      }
    }
    // Only the fields that changed are set on the two snapshots; every other field keeps its
    // default from new UserInfo().
    UserEventFactory.setPersonalChanges(event, oldContactInfo, newContactInfo);
  }

  /**
   * Check if more than 1 hour passed since the file was last modified.
   *
   * @param filePath The path of the property file holding the information about a pending request for a password
   *                 change or contacts change.
   * @return True, if the confirmation message is expired; false otherwise.
   * @throws IOException If an error occurred while checking the file.
   */
  private static boolean timeout(Path filePath) throws IOException {
    FileTime fileTime = Files.getLastModifiedTime(filePath);
    LocalDateTime now = LocalDateTime.now();
    // Both times are converted in the system zone, so the comparison stays consistent. Example: a
    // file written at 10:00 expires after 11:00.
    LocalDateTime convertedFileTime = LocalDateTime.ofInstant(fileTime.toInstant(),
            ZoneId.systemDefault());

    LocalDateTime timeoutTime = convertedFileTime.plusMinutes(CONFIRM_MESSAGE_EXPIRE);
    // isBefore is strict, so at exactly 60 minutes the request is still valid.
    boolean timeout = timeoutTime.isBefore(now);
    if (timeout) {
      Helper.INFOLOG(LOG_ID, "Pending fields request has reached timeout.");
      // The expired file is removed here, so a later read or update for this user and operation
      // fails until a new request is made.
      deletePendingFile(filePath);
    }
    return timeout;
  }
}
