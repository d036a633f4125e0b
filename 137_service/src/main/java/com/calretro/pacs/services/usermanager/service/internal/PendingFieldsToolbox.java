/*
 * Keeps a user's unconfirmed changes to contact fields or to the password in a properties file in
 * that user's directory. initPendingContacts and initPendingPassword build the field entries and
 * confirmation codes and pass them to writePendingFile. updateTarget later records where a code
 * was sent. readPendingFile, collectContactChanges and applyContactChanges read the stored changes
 * back, describe them and copy them onto a UserInfo, and cleanup deletes the file. A request
 * lapses CONFIRM_MESSAGE_EXPIRE minutes after the file was last modified, and hasPendingContacts
 * deletes an expired file when it checks.
 */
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

public class PendingFieldsToolbox
{
  private static final String  LOG_ID                  = "PendingContactToolbox";
  private static final String  CONTACTS_PROP_FILE_NAME = "pendingcontacts.properties";
  private static final String  PW_PROP_FILE_NAME       = "pendingpw.properties";
  /**
   * Key for the main confirmation code; writePendingFile adds it only when it is given a non-null
   * code, and both contact and password requests use it.
   */
  public static final String   ACT_CONTACT_CONF_CODE_KEY = "ACT_CONTACT_CONF_CODE";
  public static final String   ACT_CONTACT_TARGET_KEY     = "ACT_CONTACT_TARGET";
  /**
   * Appended to a contact's enum name to form its per-contact code key, so EMAIL1 gets its code
   * under EMAIL1_CODE.
   */
  public static final String   PROPKEY_CODE_SUFFIX        = "_CODE";
  public static final String   NEW_PWD_KEY             = "NEW_PWD";
  /**
   * Measured from the pending file's last modification time in timeout, not from when the request
   * was first created.
   */
  private static final long    CONFIRM_MESSAGE_EXPIRE  = 60; // minutes


  /**
   * Each operation maps to its own file name in the user directory. Any operation other than
   * CONTACT_CHANGE or PW_CHANGE raises an IOException.
   */
  private static Path getPropFilePath(String userId, OpToConfirmEnum operation) throws IOException
  {
    UserDir userDir = new UserDir(userId);

    userDir.setOnDemand(true);

    if (OpToConfirmEnum.CONTACT_CHANGE.equals(operation))
      return userDir.getPath().resolve(CONTACTS_PROP_FILE_NAME);

    if (OpToConfirmEnum.PW_CHANGE.equals(operation))
      return userDir.getPath().resolve(PW_PROP_FILE_NAME);

    throw new IOException("Unexpected operation "+operation.name());
  }

  public static String getPropContactIdKey(PendingContactsEnum contactId)
  {
    return contactId.name();
  }

  public static String getPropContactCodeKey(PendingContactsEnum contactId)
  {
    return contactId.name()+PROPKEY_CODE_SUFFIX;
  }

  /*
   * If mfa true and changed contact is empty return true because the user wants to delete an
   * existing contact.
   */
  public static boolean initPendingContacts(String userId, boolean mfa, SettingPendingContacts contacts) throws NotFoundException, IOException
  {
    // Each of the five contact blocks below follows one pattern. A field whose new value differs
    // from the stored UserInfo is recorded under its enum name. Only a non-blank new value also
    // gets its own confirmation code and is counted, so a cleared field is recorded with no code.
    IMProperties props = new IMProperties();
    UserInfo oldUserInfo = UserToolbox.getUserInfo(userId);
    int validNewContacts = 0;  // counter for non-empty contact fields

    // EMAIL1
    if (!StringValidator.equalsValue(oldUserInfo.getEmail1(), contacts.getEmail().getEmail1()))
    {
      props.put(getPropContactIdKey(PendingContactsEnum.EMAIL1), contacts.getEmail().getEmail1());

      if (contacts.getEmail().getEmail1() != null && !contacts.getEmail().getEmail1().isBlank())
      {
        props.put(getPropContactCodeKey(PendingContactsEnum.EMAIL1), MultilevelAuthToolbox.generateConfirmCode().getCode());
        validNewContacts++;
      }
    }

    // EMAIL2
    if (!StringValidator.equalsValue(oldUserInfo.getEmail2(), contacts.getEmail().getEmail2()))
    {
      props.put(getPropContactIdKey(PendingContactsEnum.EMAIL2), contacts.getEmail().getEmail2());

      if (contacts.getEmail().getEmail2() != null && !contacts.getEmail().getEmail2().isBlank())
      {
        props.put(getPropContactCodeKey(PendingContactsEnum.EMAIL2), MultilevelAuthToolbox.generateConfirmCode().getCode());
        validNewContacts++;
      }
    }

    // EMAIL3
    if (!StringValidator.equalsValue(oldUserInfo.getEmail3(), contacts.getEmail().getEmail3()))
    {
      props.put(getPropContactIdKey(PendingContactsEnum.EMAIL3), contacts.getEmail().getEmail3());

      if (contacts.getEmail().getEmail3() != null && !contacts.getEmail().getEmail3().isBlank())
      {
        props.put(getPropContactCodeKey(PendingContactsEnum.EMAIL3), MultilevelAuthToolbox.generateConfirmCode().getCode());
        validNewContacts++;
      }
    }

    // PHONE1
    if (!StringValidator.equalsValue(oldUserInfo.getPhone1(),contacts.getPhone().getPhone1()))
    {
      props.put(getPropContactIdKey(PendingContactsEnum.PHONE1), contacts.getPhone().getPhone1());

      if (contacts.getPhone().getPhone1() != null && !contacts.getPhone().getPhone1().isBlank())
      {
        props.put(getPropContactCodeKey(PendingContactsEnum.PHONE1), MultilevelAuthToolbox.generateConfirmCode().getCode());
        validNewContacts++;
      }
    }

    // PHONE2
    if (!StringValidator.equalsValue(oldUserInfo.getPhone2(),contacts.getPhone().getPhone2()))
    {
      props.put(getPropContactIdKey(PendingContactsEnum.PHONE2), contacts.getPhone().getPhone2());

      if ((contacts.getPhone().getPhone2() != null) && !contacts.getPhone().getPhone2().isBlank())
      {
        props.put(getPropContactCodeKey(PendingContactsEnum.PHONE2), MultilevelAuthToolbox.generateConfirmCode().getCode());
        validNewContacts++;
      }
    }

    // With mfa, any difference starts a request, including a pure deletion; without mfa, at least
    // one non-blank new contact is needed. Example: only EMAIL2 changes to "". With mfa false,
    // size is 1 and the count is 0, so nothing is written and false is returned. With mfa true,
    // the file is written with a main code.
    boolean startPending = (mfa && (props.size()>0)) || validNewContacts>0;

    if (startPending)
    {
      String confirmCode = null;

      // With mfa a main confirm code for all changed contacts is generated.
      if (mfa)
        confirmCode = MultilevelAuthToolbox.generateConfirmCode().getCode();

      writePendingFile(userId, OpToConfirmEnum.CONTACT_CHANGE, confirmCode, props);
    }

    return startPending;
  }

  public static boolean initPendingPassword(String userId, SettingPendingPassword settingPw)
    throws NotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NotMatchingPasswords, InvalidPasswordException
  {
    String oldPassword = settingPw.getSettingOld().getValue();
    String newPassword = settingPw.getSettingNew().getNewPassword();

    // Runs before anything is written, so a failed password check propagates its exception and
    // leaves no pending file behind.
    UserToolbox.checkPassword(userId, oldPassword, newPassword);

    IMProperties props = new IMProperties();
    // The new password is stored in encoded form, never as entered.
    props.put(NEW_PWD_KEY, Helper.encodePwd(newPassword));

    MultilevelAuthInfo authInfo = MultilevelAuthToolbox.generateConfirmCode();
    // The code is stored under ACT_CONTACT_CONF_CODE_KEY by writePendingFile. The method returns
    // true whenever no exception is thrown.
    writePendingFile(userId, OpToConfirmEnum.PW_CHANGE, authInfo.getCode(), props);
    return true;
  }


  //---------------------------------------------------------------------------------------------
  // Basic file operations.
  //
  public static boolean hasPendingContacts(String userId, OpToConfirmEnum operation) throws IOException
  {
    Path filePath = getPropFilePath(userId, operation);
    // The exists check runs first, and only then does timeout read the modification time. An
    // expired file is deleted as a side effect, so a later read finds nothing.
    return filePath.toFile().exists() && !timeout(filePath);
  }

  public static Properties readPendingFile(String userId, OpToConfirmEnum operation) throws IOException
  {
    IMProperties props = new IMProperties();
    String filePathString = getPropFilePath(userId, operation).toFile().getAbsolutePath();
    Helper.DEBUG(LOG_ID, "Read pending contacts file " + filePathString);
    // The file is read without a timeout check; callers rely on hasPendingContacts for that.
    props.recReadEx(filePathString);
    return props;
  }

  /*
   * Compile a information string with the field label, old value and new value
   */
  private static String getChangesMessage(String label, String oldValue, String newValue)
  {
    // The three placeholders of the message are filled with label, old value and new value, with
    // no formatters.
    return LocalizedMessage.getCompoundMessage("PENDING_CONTACTS_CHANGED", new Format[]{null,null,null}, new Object[]{label, oldValue, newValue}, true);
  }

  /*
   * Collect all information needed to inform the user about the change of personal
   * contacts. Changed passwords are not listed.
   */
  public static List<String> collectContactChanges(BaseUser baseUser, Properties changedContacts)
  {
    IMBaseFieldManagerImpl fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
    List<String> list = new ArrayList<>();

    // The loop follows the enum's declaration order, not the order of entries in the file. Only
    // keys equal to an enum name are matched, so the _CODE, confirmation-code and target entries
    // never produce a message.
    for (PendingContactsEnum pc : PendingContactsEnum.values())
    {
      if (changedContacts.containsKey(pc.name()))
      {
        String changedValue = changedContacts.getProperty(pc.name());

        switch (pc)
        {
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
            // Reached only by an enum constant that has no case above; it is logged and skipped.
            Helper.ERRORLOG(LOG_ID, "Label text creation of contact enumeration " + pc.name() + " is not implemented.");
            break;
        }
      }
    }

    return list;
  }

  /*
   *  Write properties into props file. Operation defines the file. ActContactConfCode is added to
   *  properties if it not null.
   */
  public static void writePendingFile(String userId, OpToConfirmEnum operation, String confirmCode, Properties fieldProps) throws IOException
  {
    IMProperties props = new IMProperties(fieldProps);

    // A null code leaves the key out, which is how contact changes without mfa are stored.
    if (confirmCode!=null)
      props.put(ACT_CONTACT_CONF_CODE_KEY, confirmCode);

    String filePathString = getPropFilePath(userId, operation).toFile().getAbsolutePath();
    Helper.INFOLOG(LOG_ID, "Write pending fields file " + filePathString);

    props.recWrite(filePathString);
  }

  /*
   * Add information about the target the confirmCode was sent to.
   */
  public static void updateTarget(String userId, OpToConfirmEnum operation, String target) throws IOException
  {
    // This is a read-modify-write, so the pending file has to exist already. Rewriting it also
    // renews the modification time that timeout measures from.
    IMProperties props = new IMProperties();
    String filePathString = getPropFilePath(userId, operation).toFile().getAbsolutePath();
    props.recReadEx(filePathString);
    props.put(ACT_CONTACT_TARGET_KEY, target);
    props.recWrite(filePathString);
    Helper.DEBUG(LOG_ID, "Update pending contacts file " + filePathString + " with target " +target);
  }

  private static void deletePendingFile(Path filePath) throws IOException
  {
    Helper.INFOLOG(LOG_ID, "Delete pending fields file " + filePath);

    // Files.delete throws NoSuchFileException when the file is missing, so cleanup fails if a
    // timeout has already removed it.
    Files.delete(filePath);
  }

  public static void cleanup(String userId, OpToConfirmEnum operation) throws IOException
  {
    Path filePath = getPropFilePath(userId, operation);
    deletePendingFile(filePath);
  }

  public static void applyContactChanges(UserInfo userInfo, Properties props, LogToFileEvent event)
  {
    // The two objects carry only the fields that actually change, giving the event a
    // before-and-after view of just those fields.
    UserInfo oldContactInfo = new UserInfo();
    UserInfo newContactInfo = new UserInfo();

    for (Map.Entry<Object, Object> entry : props.entrySet())
    {
      try
      {
        // Keys that are not contact names, such as EMAIL1_CODE, ACT_CONTACT_CONF_CODE,
        // ACT_CONTACT_TARGET or NEW_PWD, make valueOf throw IllegalArgumentException. The catch
        // below skips them.
        PendingContactsEnum contactKey = PendingContactsEnum.valueOf((String) entry.getKey());

        String value = (String) entry.getValue();

        switch (contactKey)
        {
          case EMAIL1:
            oldContactInfo.setEmail1(userInfo.getEmail1());
            newContactInfo.setEmail1(value);
            // The old value is captured first, on the line above, because this overwrite replaces
            // it on the caller's UserInfo.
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
      }
      catch (IllegalArgumentException e)
      {
        // nothing to do, there is no contact to process
      }
    }

    // Called even when no contact key matched, in which case both objects passed to the event are
    // empty.
    UserEventFactory.setPersonalChanges(event, oldContactInfo, newContactInfo);
  }

  private static boolean timeout(Path filePath) throws IOException
  {
    FileTime fileTime = Files.getLastModifiedTime(filePath);
    LocalDateTime now = LocalDateTime.now();
    // The file time and now both use the system default zone, so only the difference between them
    // matters.
    LocalDateTime convertedFileTime = LocalDateTime.ofInstant(fileTime.toInstant(), ZoneId.systemDefault());
    LocalDateTime timeoutTime = convertedFileTime.plusMinutes(CONFIRM_MESSAGE_EXPIRE);
    // Expiry is strict. For a file modified at 10:00 the limit is 11:00: at exactly 11:00 isBefore
    // is false and the request is still pending, while at 11:00:01 it has timed out and the file
    // is deleted.
    boolean timeout = timeoutTime.isBefore(now);

    if (timeout)
    {
      Helper.INFOLOG(LOG_ID, "Pending fields request has reached timeout.");
      deletePendingFile(filePath);
    }

    return timeout;
  }
}
