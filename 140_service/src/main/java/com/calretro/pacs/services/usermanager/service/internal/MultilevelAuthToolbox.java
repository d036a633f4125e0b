/*
 * Decides whether a login needs a second confirmation step and carries out that step. It reads the
 * comma-separated auth types from the security record on every call, lists a user's email and
 * phone contacts with masked display text, generates an 8-character code saved with its creation
 * time, mails it, and accepts it for one hour. A workstation that has passed confirmation is
 * remembered by a random cookie value stored under user, IP and cookie. A later login presenting a
 * matching cookie skips the step. A typical flow collects targets, calls
 * generateAndSaveConfirmCode, then sendConfirmMessage and checkConfirmCode, and ends with
 * persistUserWorkstationLogin.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingLoginConfirmTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManagerIf;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.SecurityRecKey;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.UserPreferences;
import mellevex.util.UserPreferencesIf;

import java.io.IOException;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * All members are static; the access, workstation and preference managers come from inherited
 * getters.
 */
public class MultilevelAuthToolbox extends BaseToolbox {

  /**
   * Replaces every hidden character in masked emails and phone numbers.
   */
  private static final char FILLER_CHAR = '*';

  /**
   * Number of leading characters of an email's local part left visible.
   */
  private static final int MAIL_CHARS_TO_KEEP = 2;

  /**
   * Number of trailing phone characters left visible.
   */
  private static final int PHONE_CHARS_TO_KEEP = 4;

  /**
   * Code lifetime in hours, added to the saved time in checkConfirmCode.
   */
  private static final int CONFIRM_MESSAGE_EXPIRE = 1;

  /**
   * The alphabet has 62 symbols, so an 8-character code has 62^8 possible values.
   */
  private static final String CONFIRMCODE_CHARARRAY = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

  private static final int CONFIRMCODE_LENGTH = 8;

  /**
   * One shared generator serves every code request.
   */
  private static SecureRandom rnd = new SecureRandom();

  /**
   * Each position is drawn independently and uniformly, because nextInt(62) picks an index into
   * the alphabet.
   */
  private static String randomString(int len) {
    StringBuilder sb = new StringBuilder(len);
    for (int i = 0; i < len; i++) {
      sb.append(CONFIRMCODE_CHARARRAY.charAt(rnd.nextInt(CONFIRMCODE_CHARARRAY.length())));
    }
    return sb.toString();
  }

  /**
   * Determines if the server currently requires a multilevel user authentication
   * @return true if multilevel authentication is set, false if not
   */
  public static boolean isMultilevelAuthSet() {
    // An unset property falls back to the default setting, so the result never depends on a null
    // list.
    String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
    if (authTypes == null) {
      authTypes = LoginAuthType.getDefaultSetting();
    }
    return LoginAuthType.isMultilevelAuth(authTypes.split(","));
  }

  /**
   * Only types whose level is MULTI are kept; a type listed twice appears once because the result
   * is a set.
   */
  public static Set<LoginAuthType> getEnabledMultilevelAuthTypes() {

    String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
    Set<LoginAuthType> set = new HashSet<LoginAuthType>();

    if (authTypes == null) {
      authTypes = LoginAuthType.getDefaultSetting();
    }
    for (String authTypeText : authTypes.split(",")) {
      LoginAuthType authType = LoginAuthType.getValue(authTypeText);
      if (LoginAuthType.LEVEL.MULTI.equals(authType.getLevel())) {
        set.add(authType);
      }
    }
    return set;
  }

  /**
   * Determines if the user needs to go through multilevel authentication
   * @return true if he must, false if not
   */
  public static boolean isMultilevelAuthNeeded(String userId, String ip, String cookieCode) {
    // Static users are exempt whatever the configuration says.
    if (SessionToolbox.isStaticUser(userId)) {
      return false;
    }
    if (isMultilevelAuthSet()) {
      // Without a cookie, the workstation cannot be recognised, so confirmation is required.
      if (cookieCode == null) {
        return true;
      } else {
        UserWorkstationEntityManagerIf uw = getUserWorkstationEntityManager();
        // The stored record is keyed by user, IP and cookie together, so a valid cookie sent from
        // a different IP still requires confirmation.
        if (uw.exists(UserWorkstationEntity.getId(userId, ip, cookieCode))) {
          return false;
        } else {
          return true;
        }
      }
    }
    return false;
  }

  private static String fill(char filler, int length) {
    char[] chars = new char[length];
    Arrays.fill(chars, filler);
    return new String(chars);
  }

  private static String disguiseEmail(String email) {
    int atIndex = email.indexOf('@');
    if (atIndex < 0) {
      return email;
    }

    String id = email.substring(0, atIndex);
    if (id.length() > MAIL_CHARS_TO_KEEP) {
      return id.substring(0, MAIL_CHARS_TO_KEEP) + fill(FILLER_CHAR, id.length() - MAIL_CHARS_TO_KEEP)
          + email.substring(atIndex);
    } else {
      return email;
    }
  }

  /**
   * Reads the user's access record once and keeps only non-null, non-empty addresses, in EMAIL1,
   * EMAIL2, EMAIL3 order. Each target carries the real address for sending and the masked form for
   * display.
   */
  private static List<LoginConfirmationTarget> getConfirmTargetEmailList(String userId) {
    AccessEntityManagerIf aem = getAccessEntityManager();

    AccessEntity ae = aem.getAccessByUserId(userId);
    String email1 = ae.getEmail1();
    String email2 = ae.getEmail2();
    String email3 = ae.getEmail3();

    List<LoginConfirmationTarget> targetList = new ArrayList<LoginConfirmationTarget>();

    if (email1 != null && !"".equals(email1)) {
      targetList.add(
          new LoginConfirmationTarget(LoginConfirmationTarget.ID.EMAIL1, email1, disguiseEmail(email1)));
    }
    if (email2 != null && !"".equals(email2)) {
      targetList.add(
          new LoginConfirmationTarget(LoginConfirmationTarget.ID.EMAIL2, email2, disguiseEmail(email2)));
    }
    if (email3 != null && !"".equals(email3)) {
      targetList.add(
          new LoginConfirmationTarget(LoginConfirmationTarget.ID.EMAIL3, email3, disguiseEmail(email3)));
    }
    return targetList;
  }

  /**
   * Example: "+3612345678" has 11 characters, so n=7 and the result is "*******5678". Numbers of
   * four characters or fewer are shown in full.
   */
  private static String disguisePhone(String phone) {
    if (phone.length() > PHONE_CHARS_TO_KEEP) {
      int n = phone.length() - PHONE_CHARS_TO_KEEP;
      String theEnd = phone.substring(n);
      return fill(FILLER_CHAR, n) + theEnd;
    } else {
      return phone;
    }
  }

  /**
   * Builds phone targets the same way the email list is built, from PHONE1 then PHONE2, skipping
   * null or empty values.
   */
  private static List<LoginConfirmationTarget> getConfirmTargetPhoneList(String userId) {

    AccessEntityManagerIf aem = getAccessEntityManager();
    AccessEntity ae = aem.getAccessByUserId(userId);
    String phone1 = ae.getPhone1();
    String phone2 = ae.getPhone2();

    List<LoginConfirmationTarget> targetList = new ArrayList<LoginConfirmationTarget>();

    if (phone1 != null && !"".equals(phone1)) {
      targetList.add(
          new LoginConfirmationTarget(LoginConfirmationTarget.ID.PHONE1, phone1, disguisePhone(phone1)));
    }
    if (phone2 != null && !"".equals(phone2)) {
      targetList.add(
          new LoginConfirmationTarget(LoginConfirmationTarget.ID.PHONE2, phone2, disguisePhone(phone2)));
    }

    return targetList;
  }

  /**
   * Generate a random confirmation code, write it in the database along with the current time
   * @param userId User's ID
   * @return Confirmation code
   */
  public static String generateAndSaveConfirmCode(String userId) {
    // Saving a new code replaces the stored one, so only the most recently generated code can pass
    // checkConfirmCode.
    String confirmCode = randomString(CONFIRMCODE_LENGTH);
    // The timestamp saved here is the start of the one-hour window checked later.
    MultilevelAuthInfo authInfo = new MultilevelAuthInfo(confirmCode, new Date());
    Helper.DEBUG("generateAndSaveConfirmCode: " + authInfo.toString());
    AccessEntityManagerIf aem = getAccessEntityManager();
    aem.updateMultilevelAuthCode(userId, authInfo);
    return confirmCode;
  }

  public static void sendConfirmMessage(String senderName, String userId,
      LoginConfirmationTarget confirmTarget, String confirmCode)
      throws InterruptedException, IOException, NotFoundException {
    // Only email delivery is handled; any other target type raises NotFoundException.
    if (LoginAuthType.email.equals(confirmTarget.getAuthType())) {
      sendConfirmMail(senderName, userId, confirmTarget.getTarget(), confirmCode);
    } else {
      throw new NotFoundException("Sending multilevel authentication confirm message with "
          + "authentication type '" + confirmTarget.getAuthType().toString() + "' is not implemented!");
    }
  }

  private static void sendConfirmMail(String senderName, String userId,
      String confirmTarget, String confirmCode)
      throws InterruptedException, IOException, NotFoundException {

    // A blank address is rejected before any message text is built.
    if (confirmTarget == null || confirmTarget.trim().length() == 0) {
      throw new NotFoundException("Empty confirmation target! Cannot send confirmation message!");
    }

    String title = LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESSAGE_TITLE");
    String from = "\"" + IMEnvBase.getEnv("SHORT_PRODUCT_NAME") + " Server\" ";
    String mess1 = LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS1");
    String mess2 = LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS2");
    String mess3 = LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS3");
    // The plain-text and HTML bodies carry the same three localized messages, with the code on a
    // line of its own.
    String messageTxt = mess1 + "\n\n" + mess2 + "\n" + confirmCode + "\n\n" + mess3;
    String messageHTML = "<HTML><HEAD><TITLE>" + IMEnvBase.getEnv("SHORT_PRODUCT_NAME") + " " + title
        + "</TITLE></HEAD>\n<BODY>\n" + mess1 + "<br><br>" + mess2 + "<br>" + confirmCode
        + "<br><br>" + mess3 + "\n</BODY></HTML>\n";

    // Delivery is delegated to the table broker obtained through the connector.
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    tb.dcNotifySendMail(senderName, confirmTarget, from, title, messageTxt, messageHTML, userId);
  }

  public static boolean checkConfirmCode(String userId, String confirmCode) {

    AccessEntityManagerIf aem = getAccessEntityManager();
    MultilevelAuthInfo authInfo = aem.getMultilevelAuthCode(userId);

    // With no stored record, both the time test and the code test fail.
    boolean justInTime = false;
    if (authInfo != null) {
      Calendar deadline = Calendar.getInstance();
      deadline.setTime(authInfo.getTime());
      // Example: a code saved at 10:15 has a deadline of 11:15. A check at 11:14 passes, but one
      // at exactly 11:15 fails because after() is strict.
      deadline.add(Calendar.HOUR_OF_DAY, CONFIRM_MESSAGE_EXPIRE);
      Date now = new Date();

      justInTime = deadline.getTime().after(now);
    }
    if (!justInTime) {
      Helper.INFOLOG("Multilevel authentication confirmation timeout. UserId:" + userId);
    }

    // Time and code are judged and logged separately, so one failed attempt can log both a timeout
    // and an invalid code.
    boolean validCode = authInfo != null && authInfo.getCode() != null
        && authInfo.getCode().equals(confirmCode);
    if (!validCode) {
      Helper.INFOLOG("Multilevel authentication confirmation code is invalid. UserId:" + userId);
    }

    return justInTime && validCode;
  }

  private static int countUsersWithoutMail() {

    // Counts access rows whose three email columns are all null or empty. This is the same
    // emptiness test getConfirmTargetEmailList applies, so these users get no email target.
    String query = "select count(*) from " + IMEnvBase.getEnv("ACCESSTBL")
        + " where (EMAIL1 is NULL or EMAIL1='') and (EMAIL2 is NULL or EMAIL2='') and (EMAIL3 is NULL or EMAIL3='')";
    Helper.DEBUG("countUsersWithoutMail query:" + query);

    int count = 0;
    // An SQL error is printed and the count stays 0, so a failed query reports no affected users.
    try (Statement st = IMEnv.getDB().createStatement(); ResultSet rs = st.executeQuery(query)) {
      if (rs.next()) {
        count = rs.getInt(1);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return count;
  }

  private static int countUsersWithoutPhone() {

    // Counts rows whose two phone columns are both null or empty.
    String query = "select count(*) from " + IMEnvBase.getEnv("ACCESSTBL")
        + " where (PHONE1 is NULL or PHONE1='') and (PHONE2 is NULL or PHONE2='')";
    Helper.DEBUG("countUsersWithoutPhone query:" + query);

    int count = 0;
    try (Statement st = IMEnv.getDB().createStatement(); ResultSet rs = st.executeQuery(query)) {
      if (rs.next()) {
        count = rs.getInt(1);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return count;
  }

  /**
   * Number of users left with no contact for the given type; single-level login needs no contact,
   * so it yields 0.
   */
  public static int countUsersCannotLogin(LoginAuthType authType) {

    switch (authType) {
      case single:
        return 0;
      case email:
        return countUsersWithoutMail();
      case sms:
        return countUsersWithoutPhone();
      default:
        return 0;
    }
  }

  /**
   * Ignores the server configuration and uses every type whose GUI appearance is ENABLED. Targets
   * follow the enum's declaration order.
   */
  public static List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) {
    List<LoginConfirmationTarget> targetList = new ArrayList<LoginConfirmationTarget>();
    for (LoginAuthType authType : LoginAuthType.values()) {
      if (LoginAuthType.GUI_APPEARANCE.ENABLED.equals(authType.getGuiAppearance())) {
        switch (authType) {
          case email:
            targetList.addAll(getConfirmTargetEmailList(userId));
            break;
          case sms:
            targetList.addAll(getConfirmTargetPhoneList(userId));
            break;
          default:
            break;
        }
      }
    }
    return targetList;
  }

  /**
   * Follows the configured auth types and drops the contacts the user chose to ignore in their
   * preferences. When the property is unset, it returns an empty list without using the default
   * setting.
   */
  public static List<LoginConfirmationTarget> collectPermittedConfirmTargetList(String userId) {
    List<LoginConfirmationTarget> availableTargetList = new ArrayList<LoginConfirmationTarget>();
    List<LoginConfirmationTarget> permittedTargetList = new ArrayList<LoginConfirmationTarget>();

    String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
    if (authTypes != null) {
      UserPreferences prefs = new UserPreferences(userId);
      prefs.load();
      String ignoreContacts = prefs.getPreference("LOGIN_IGNORED_USER_CONTACTS".toLowerCase());
      // No stored preference means nothing is ignored.
      String[] chosenValues = ignoreContacts == null ? new String[0] : ignoreContacts.split(",");
      Set<String> ignoreContactSet = SettingLoginConfirmTarget.setOfValues(chosenValues);
      String[] authTypeArray = authTypes.split(",");
      List<LoginConfirmationTarget> list = null;
      for (String authTypeText : authTypeArray) {
        // A type listed twice in the configuration contributes its contacts twice.
        switch (LoginAuthType.getValue(authTypeText)) {
          case email:
            list = getConfirmTargetEmailList(userId);
            for (LoginConfirmationTarget item : list) {
              if (!ignoreContactSet.contains(item.getId().toString())) {
                permittedTargetList.add(item);
              }
              availableTargetList.add(item);
            }
            break;
          case sms:
            list = getConfirmTargetPhoneList(userId);
            for (LoginConfirmationTarget item : list) {
              if (!ignoreContactSet.contains(item.getId().toString())) {
                permittedTargetList.add(item);
              }
              availableTargetList.add(item);
            }
            break;
          default:
            break;
        }
      }
      // If the user ignored every contact, all of their contacts are offered instead, so the list
      // is empty only when the user has no contacts for the configured types.
      if (permittedTargetList == null || permittedTargetList.size() == 0) {
        return availableTargetList;
      }
    }
    return permittedTargetList;
  }

  /**
   * Marks each target whose id matches the stored preference as selected and leaves the other
   * flags untouched. It does nothing when the list is empty or no preference is saved.
   */
  public static void loadAndSelectLastChosenConfirmTarget(String userId,
      List<LoginConfirmationTarget> targetList) {

    if (targetList == null || targetList.size() == 0) {
      return;
    }

    UserPreferences prefs = new UserPreferences(userId);
    prefs.load();
    String lastUsedContactId = prefs.getPreference("LOGIN_LAST_USED_CONFIRM_DEST".toLowerCase());
    if (lastUsedContactId == null || lastUsedContactId.length() == 0) {
      return;
    }

    for (LoginConfirmationTarget target : targetList) {
      if (target.getId().toString().equals(lastUsedContactId)) {
        target.setSelected(true);
      }
    }
  }

  /**
   * Stores the id string that loadAndSelectLastChosenConfirmTarget compares against later.
   */
  public static void saveLastChosenConfirmTarget(String userId, LoginConfirmationTarget target) {

    UserPreferencesIf prefs = getUserPreferences(userId);

    prefs.load();
    // The key is lower-cased the same way as in the loading method, so both use the same
    // preference entry.
    prefs.setPreference("LOGIN_LAST_USED_CONFIRM_DEST".toLowerCase(), target.getId().toString());
    prefs.save();
  }

  private static String generateMLAC() {
    return UUID.randomUUID().toString();
  }

  /**
   * When confirmation is needed, inserts a workstation record under a fresh UUID and returns that
   * value for the client cookie. When the cookie is recognised, it updates the existing record
   * with the current time and user agent and returns null. It also returns null when multilevel
   * auth is off.
   */
  public static String persistUserWorkstationLogin(String userId, String ip, String userAgent, String cookieCode) {
    UserWorkstationEntityManagerIf uw = getUserWorkstationEntityManager();

    Date now = new Date();

    if (isMultilevelAuthNeeded(userId, ip, cookieCode)) {
      String newMlac = generateMLAC();
      UserWorkstationEntity entity = new UserWorkstationEntity(userId, ip, userAgent, newMlac, now);
      uw.insertEntity(entity);
      return newMlac;

    } else if (isMultilevelAuthSet()) {
      UserWorkstationEntity entity = new UserWorkstationEntity(userId, ip, userAgent, cookieCode, now);
      uw.updateEntity(entity);
      return null;
    }

    return null;
  }

  /**
   * Configured types are visited in hash-set order and single is skipped. The first other type
   * decides the result: email needs at least one non-blank address, and any other type returns
   * false. With only single configured, login is possible.
   */
  public static boolean isUserLoginPossible(UserInfo userInfo) {
    String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
    Set<String> availableAuthTypes = new HashSet<String>();
    if (authTypes == null) {
      authTypes = LoginAuthType.getDefaultSetting();
    }
    // Splitting into a set removes duplicate type names before the loop.
    availableAuthTypes.addAll(new HashSet<String>(Arrays.asList(authTypes.split(","))));
    for (String authType : availableAuthTypes) {
      switch (LoginAuthType.getValue(authType)) {
        case single:
          continue;
        case email:
          return (null != userInfo.getEmail1() && !userInfo.getEmail1().trim().isEmpty())
              || (null != userInfo.getEmail2() && !userInfo.getEmail2().trim().isEmpty())
              || (null != userInfo.getEmail3() && !userInfo.getEmail3().trim().isEmpty());
        default:
          return false;
      }
    }
    return true;
  }

  /**
   * Public accessor for the inherited workstation manager, for callers outside this class.
   */
  public static UserWorkstationEntityManagerIf getUserWorkstationEntityManagerInstance() {
    return getUserWorkstationEntityManager();
  }
}
