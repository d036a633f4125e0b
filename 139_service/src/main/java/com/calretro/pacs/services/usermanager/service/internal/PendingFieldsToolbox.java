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
import java.text.Format;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Manages the user manager functionality of multi-level authentication by handling the pending change fields and
 * information related to their activation management.
 */
public class PendingFieldsToolbox {
  private static final String LOG_ID = "PendingContactToolbox";

  private static final String CONTACTS_PROP_FILE_NAME = "pendingcontacts.properties";

  private static final String PW_PROP_FILE_NAME = "pendingpw.properties";

  public static final String ACT_CONTACT_CONF_CODE_KEY = "ACT_CONTACT_CONF_CODE";

  public static final String ACT_CONTACT_TARGET_KEY = "ACT_CONTACT_TARGET";

  public static final String NEW_PWD_KEY = "NEW_PWD";

  /**
   * Defines how many minutes the user has to confirm an operation before timeout.
   */
  private static final long CONFIRM_MESSAGE_EXPIRE = 60L;

  /**
   * Picks the per-user file for the operation, so a contact change and a password change can be
   * pending at the same time without overwriting each other. Any other operation throws
   * IOException; a null operation fails with NullPointerException when the message is built.
   */
  private static Path getPropFilePath(String userId, OpToConfirmEnum operation) throws IOException {
    // get the proper file depending on the operation
    if (OpToConfirmEnum.CONTACT_CHANGE.equals(operation)) {
      // A new UserDir is built on every call, so the path always follows the current user
      // directory.
      return new UserDir(userId).getPath().resolve(CONTACTS_PROP_FILE_NAME);
    } else if (OpToConfirmEnum.PW_CHANGE.equals(operation)) {
      return new UserDir(userId).getPath().resolve(PW_PROP_FILE_NAME);
    }
    // if no such operation exists
    throw new IOException("Unexpected operation " + operation.name());
  }

  /**
   * Constructs the properties file to request for sending codes to pending contact change.
   * @param userId
   * @param contacts
   * @return true if the properties file is constructed, otherwise false
   * @throws NotFoundException
   * @throws IOException
   */
  public static boolean initPendingContacts(String userId, SettingPendingContacts contacts)
      throws NotFoundException, IOException {
    IMProperties props = new IMProperties();
    // Each new contact value is compared with the stored one, and only fields that really differ
    // are written. An unchanged request therefore creates no file.
    UserInfo oldUserInfo = UserToolbox.getUserInfo(userId);

    // write new emails if exists
    if (!StringValidator.equalsValue(oldUserInfo.getEmail1(), contacts.getEmail().getEmail1())) {
      props.put(PendingContactsEnum.EMAIL1.name(), contacts.getEmail().getEmail1());
    }
    if (!StringValidator.equalsValue(oldUserInfo.getEmail2(), contacts.getEmail().getEmail2())) {
      props.put(PendingContactsEnum.EMAIL2.name(), contacts.getEmail().getEmail2());
    }
    if (!StringValidator.equalsValue(oldUserInfo.getEmail3(), contacts.getEmail().getEmail3())) {
      props.put(PendingContactsEnum.EMAIL3.name(), contacts.getEmail().getEmail3());
    }
    // write new phones if exists
    if (!StringValidator.equalsValue(oldUserInfo.getPhone1(), contacts.getPhone().getPhone1())) {
      props.put(PendingContactsEnum.PHONE1.name(), contacts.getPhone().getPhone1());
    }
    if (!StringValidator.equalsValue(oldUserInfo.getPhone2(), contacts.getPhone().getPhone2())) {
      props.put(PendingContactsEnum.PHONE2.name(), contacts.getPhone().getPhone2());
    }

    // write the properties file if there are changes
    if (props.size() > 0) {
      // generate the first authentication code and store it in the pending file
      MultilevelAuthInfo authInfo = MultilevelAuthToolbox.generateConfirmCode();
      // The freshly generated code is stored as the "old" confirmation code, which marks this as
      // the first write of the request.
      writePendingFile(userId, OpToConfirmEnum.CONTACT_CHANGE, authInfo.getCode(), props);
    }

    // Returns false when nothing changed; in that case no pending file is written or touched.
    return props.size() > 0;
  }

  /**
   * Constructs the properties file to request for sending codes to pending password change.
   * @param userId
   * @param settingPw
   * @return
   * @throws NotFoundException
   * @throws IOException
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeySpecException
   * @throws NotMatchingPasswords
   * @throws InvalidPasswordException
   */
  public static boolean initPendingPassword(String userId, SettingPendingPassword settingPw)
      throws NotFoundException, IOException, NoSuchAlgorithmException,
      InvalidKeySpecException, NotMatchingPasswords, InvalidPasswordException {
    // checkPassword runs before anything is written, so a rejected old or new password leaves no
    // pending password file behind.
    String oldPassword = settingPw.getSettingOld().getValue();
    String newPassword = settingPw.getSettingNew().getNewPassword();
    // validate the old and the new password
    UserToolbox.checkPassword(userId, oldPassword, newPassword);

    // set the new password
    IMProperties props = new IMProperties();
    // Only the encoded form of the new password goes into the pending file.
    props.put(NEW_PWD_KEY, Helper.encodePwd(newPassword));

    // generate the first authentication code and store it in the pending file
    MultilevelAuthInfo authInfo = MultilevelAuthToolbox.generateConfirmCode();
    writePendingFile(userId, OpToConfirmEnum.PW_CHANGE, authInfo.getCode(), props);

    // Always returns true; failures are reported only through the declared exceptions.
    return true;
  }

  /**
   * Checks is there any pending operation to confirm and not reach timeout yet.
   * @param userId
   * @param operation The specific operation to check the pending file
   * @return true/false
   * @throws IOException
   */
  public static boolean hasPendingContacts(String userId, OpToConfirmEnum operation) throws IOException {
    // This works for either operation, not just contacts, despite the method name.
    Path filePath = getPropFilePath(userId, operation);

    // pending contact exists and not reach timeout yet
    return filePath.toFile().exists() && !timeout(filePath);
  }

  /**
   * Read pending contacts changes list and stores in memory.
   * @param userId
   * @param operation The specific operation to check the pending file
   * @return
   * @throws IOException
   */
  public static Properties readPendingFile(String userId, OpToConfirmEnum operation) throws IOException {
    IMProperties props = new IMProperties();
    String filePathString = getPropFilePath(userId, operation).toFile().getAbsolutePath();
    // The file is read without any timeout check; callers should call hasPendingContacts first if
    // expiry matters.
    Helper.DEBUG(LOG_ID, "Read pending contacts file " + filePathString);
    props.recReadEx(filePathString);

    return props;
  }

  private static String getChangesMessage(String label, String oldValue, String newValue) {
    // Three null formats means the label, old value and new value are inserted as they are.
    return LocalizedMessage.getCompoundMessage("PENDING_CONTACTS_CHANGED", new Format[]{null, null, null},
        new Object[]{label, oldValue, newValue}, true);
  }

  /**
   * Used for forming the message to be sent to the preview pane that lists all changes to be confirmed.
   * @param baseUser
   * @param changedContacts List of new values to set.
   * @return
   */
  public static List<String> collectContactChanges(BaseUser baseUser, Properties changedContacts) {
    // object used for getting label of the contact fields
    IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;

    // Entries follow the declaration order of PendingContactsEnum, not the order of the
    // properties. Keys the enum does not know, such as the confirmation code or target, are
    // skipped.
    List<String> list = new ArrayList<>();

    // collect the contact changes from the properties
    for (PendingContactsEnum pc : PendingContactsEnum.values()) {
      // A pending value can be an empty string, and it is still listed as a change.
      if (changedContacts.containsKey(pc.name())) {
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
          default:
            // Reached only if PendingContactsEnum gains a constant this switch does not handle;
            // the change is logged and left out of the list.
            Helper.ERRORLOG(LOG_ID, "Label text creation of contact enumeration " + pc.name()
                + " is not implemented.");
            break;
        }
      }
    }

    return list;
  }

  /**
   * Writes pending the fields properties file depending on the requested operation.
   * @param userId
   * @param operation The operation to confirm
   * @param fieldProps List of fields to change
   * @param oldConfirmCode Old confirmation code used to detect first request
   * @throws IOException
   */
  public static void writePendingFile(String userId, OpToConfirmEnum operation, String oldConfirmCode,
      Properties fieldProps) throws IOException {
    // do not alter the original properties
    IMProperties props = new IMProperties(fieldProps);

    // store the old confirmation code to detect the first write of pending contacts
    props.put(ACT_CONTACT_CONF_CODE_KEY, oldConfirmCode);

    // recWrite replaces any earlier pending file for this operation, so a new request drops the
    // previous target and code. It also resets the file time that timeout() measures from.
    String filePathString = getPropFilePath(userId, operation).toFile().getAbsolutePath();
    Helper.INFOLOG(LOG_ID, "Write pending fields file " + filePathString);
    props.recWrite(filePathString);
  }

  /**
   * Updates the target field chosen by user.
   * @param userId
   * @param operation The operation ot confirm
   * @param target
   * @throws IOException
   */
  public static void updateTarget(String userId, OpToConfirmEnum operation, String target) throws IOException  {
    // This is a read-modify-write. The file must already exist, and any other keys in it are kept.
    IMProperties props = new IMProperties();
    String filePathString = getPropFilePath(userId, operation).toFile().getAbsolutePath();
    props.recReadEx(filePathString);

    // set the target for pending contact info (phone / email)
    props.put(ACT_CONTACT_TARGET_KEY, target);
    // Rewriting the file updates its modification time, so choosing a target restarts the
    // confirmation window.
    props.recWrite(filePathString);
    Helper.DEBUG(LOG_ID, "Update pending contacts file " + filePathString + " with target " + target);
  }

  /**
   * Deletes a given pending contacts properties file.
   * @param filePath The properties file path.
   * @throws IOException
   */
  private static void deletePendingFile(Path filePath) throws IOException {
    Helper.INFOLOG(LOG_ID, "Delete pending fields file " + filePath);
    // Files.delete throws NoSuchFileException when the file is already gone, so calling cleanup
    // twice fails the second time.
    Files.delete(filePath);
  }

  /**
   * Cleanup and remove the pending contacts (and the confirmation code also included) properties file.
   * @param userId
   * @param operation The operation file to delete
   * @throws IOException
   */
  public static void cleanup(String userId, OpToConfirmEnum operation) throws IOException {
    Path filePath = getPropFilePath(userId, operation);

    // delete the pending contact properties file
    deletePendingFile(filePath);
  }

  /**
   * Changing the pending contacts within current user info, also completing the user manager event to be send.
   * @param userInfo The user info object in which the values set.
   * @param props
   * @param event The user manager event object to be changed.
   */
  public static void applyContactChanges(UserInfo userInfo, Properties props, LogToFileEvent event) {
    UserInfo oldContactInfo = new UserInfo();
    UserInfo newContactInfo = new UserInfo();

    // Keys that are not PendingContactsEnum names, such as the confirmation code or target, make
    // valueOf throw, and they are skipped in the catch below.
    for (Map.Entry<Object,Object> entry : props.entrySet()) {
      try {
        // oldContactInfo and newContactInfo hold only the changed fields, so the logged event
        // lists just what changed.
        PendingContactsEnum contactKey = PendingContactsEnum.valueOf((String)entry.getKey());
        String value = (String)entry.getValue();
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
      } catch (IllegalArgumentException e) {
        // not a valid pending contact enumeration name
      }
    }

    // set the information for logging
    UserEventFactory.setPersonalChanges(event, oldContactInfo, newContactInfo);
  }

  /**
   * Checks whether this request is older than CONFIRM_MESSAGE_EXPIRE minutes, and deletes the file if so.
   * @param filePath The pending contact properties file.
   * @return true / false
   * @throws IOException
   */
  private static boolean timeout(Path filePath) throws IOException {
    // get the latest write time of the file
    FileTime fileTime = Files.getLastModifiedTime(filePath);

    // Both times are taken in the system zone, so the difference between them is the time elapsed
    // since the last write.
    LocalDateTime now = LocalDateTime.now();
    LocalDateTime convertedFileTime = LocalDateTime.ofInstant(fileTime.toInstant(), ZoneId.systemDefault());

    // Example: last written at 10:00, the request times out after 11:00. At exactly 11:00 it has
    // not timed out yet, because isBefore is strict.
    LocalDateTime timeoutTime = convertedFileTime.plusMinutes(CONFIRM_MESSAGE_EXPIRE);
    boolean timeout = timeoutTime.isBefore(now);

    // delete the file if reached timeout
    if (timeout) {
      Helper.INFOLOG(LOG_ID, "Pending fields request has reached timeout.");
      // This check has a side effect: an expired request is deleted as soon as hasPendingContacts
      // looks at it.
      deletePendingFile(filePath);
    }

    return timeout;
  }
}
