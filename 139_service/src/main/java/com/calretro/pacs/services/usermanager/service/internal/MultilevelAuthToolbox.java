/*
 * Implements the second login step: it reads the comma-separated optAuthType security setting, or
 * LoginAuthType's default when it is absent, and decides whether a user/IP/cookie combination
 * needs confirmation. When one is needed, a random eight-character code is stored with its
 * creation time, mailed to a chosen contact, and accepted by checkConfirmCode for one hour.
 * persistUserWorkstationLogin records the workstation with a new UUID code (MLAC) or refreshes the
 * existing record. Contact lists with masked e-mails and phones feed the GUI and respect the
 * user's ignored and last-used preferences. Persistent state sits in the database, configuration
 * and preferences, reached through the inherited entity managers.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingLoginConfirmTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManagerIf;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.SecurityRecKey;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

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
 * All members are static; data access goes through the entity-manager accessors inherited from
 * UserBaseToolbox.
 */
public class MultilevelAuthToolbox extends UserBaseToolbox {
  /** FILLER_CHAR - character used for masking mail addresses and phone numbers */
  private static final char FILLER_CHAR = '*';

  /** MAIL_CHARS_TO_KEEP - number of leading mail address chars left unmasked */
  private static final int MAIL_CHARS_TO_KEEP = 2;

  /** PHONE_CHARS_TO_KEEP - number of trailing phone chars left unmasked */
  private static final int PHONE_CHARS_TO_KEEP = 4;

  /** CONFIRM_MESSAGE_EXPIRE - after this time (in hours) the confirmation message expires */
  private static final int CONFIRM_MESSAGE_EXPIRE = 1;

  /**
   * 62 symbols, so an 8-character code has 62^8 possible values; checkConfirmCode compares with
   * equals, so letter case matters.
   */
  private static final String CONFIRMCODE_CHARARRAY = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  private static final int    CONFIRMCODE_LENGTH    = 8;

  /**
   * One SecureRandom is shared by all calls; randomString is its only user.
   */
  private static SecureRandom rnd = new SecureRandom();

  // get random string from valid CONFIRMCODE_CHARARRAY chars
  private static String randomString( int len ) {
    // Each position gets charAt(nextInt(62)), an index from 0 to 61 chosen independently, so
    // symbols may repeat; len 0 yields an empty string.
    StringBuilder sb = new StringBuilder( len );
    for( int i = 0; i < len; i++  ) 
      sb.append( CONFIRMCODE_CHARARRAY.charAt( rnd.nextInt( CONFIRMCODE_CHARARRAY.length() ) ) );
    return sb.toString();
  }

  /**
   * Entries are split on "," and not trimmed before LoginAuthType.isMultilevelAuth examines them.
   */
  public static boolean isMultilevelAuthSet() {
    String authTypes = IMEnv.getConfigProperty( IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
    if ( authTypes == null ) {
      authTypes = LoginAuthType.getDefaultSetting();
    }

    return LoginAuthType.isMultilevelAuth( authTypes.split(",") );
  }

    /**
     * getEnabledMultilevelAuthTypes - returns the multilevel authentication types
     * listed in the configuration option optAuthType (default setting if not configured).
     * 
     * @return set of enabled multilevel authentication types
     */
  public static Set<LoginAuthType> getEnabledMultilevelAuthTypes() {
    // Unlike isMultilevelAuthSet, this returns the matching types themselves, and the set drops
    // repeated entries.
    String authTypes = IMEnv.getConfigProperty( IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
    Set<LoginAuthType> set = new HashSet<>();
 
    if ( authTypes == null ) {
        authTypes = LoginAuthType.getDefaultSetting();
    }
      
    for( String authTypeText : authTypes.split(",") ) {
      LoginAuthType authType = LoginAuthType.getValue( authTypeText );

      // Only types whose level is MULTI are kept, so a configured single-level type never appears
      // in the result.
      if ( LoginAuthType.LEVEL.MULTI.equals( authType.getLevel() ) ) 
          set.add(authType);
    }
    
    return set;
  }    

  /**
   * Checks run in this order: static users are always exempt; with multilevel auth off nothing is
   * needed; with no cookie code confirmation is always needed; otherwise it is skipped only if a
   * workstation record exists for exactly this user, IP and code, so a valid cookie from another
   * IP still requires confirmation.
   */
  public static boolean isMultilevelAuthNeeded( String userId, String ip, String cookieCode) throws SQLException {
    if( SessionToolbox.isStaticUser( userId ) == true ) {
      return false;
    }

    if( isMultilevelAuthSet() == true ) {

      if ( cookieCode == null ) {
        return true;
      }

      // is it correct MLAC for user/ip in db?
      UserWorkstationEntityManagerIf uw = getUserWorkstationEntityManager();
      if ( uw.exists( UserWorkstationEntity.getId( userId, ip, cookieCode ) )) {
        return false; 
      }

      return true;
    }

    return false;
  }

  /**
   * Builds a string of length copies of filler; a length of 0 gives an empty string. Callers pass
   * only positive lengths.
   */
  private static String fill( char filler, int length) {
    char[] chars = new char[ length ];
    Arrays.fill( chars, filler);

    return new String( chars);
  }

  private static String disguiseEmail( String email ) {
    int atIndex = email.indexOf('@');
    if( atIndex < 0 ) {
      return email;
    }

    String id = email.substring(0, atIndex);

    if( id.length() > MAIL_CHARS_TO_KEEP ) {
      return id.substring(0, MAIL_CHARS_TO_KEEP) + fill( FILLER_CHAR, id.length() - MAIL_CHARS_TO_KEEP) + email.substring( atIndex);
    }

    return email;
  }

  /**
   * Returns up to three targets in the order EMAIL1, EMAIL2, EMAIL3. Each carries the raw address
   * for sending and the masked form for display. Only null and empty values are skipped.
   */
  private static List<LoginConfirmationTarget> getConfirmTargetEmailList( String userId) {
    AccessEntityManagerIf aem = getAccessEntityManager();
    AccessEntity ae = aem.getAccessByUserId( userId);

    String email1 = ae.getEmail1();
    String email2 = ae.getEmail2();
    String email3 = ae.getEmail3();

    List<LoginConfirmationTarget> targetList = new ArrayList<>();
    if ( email1 != null && !"".equals(email1) ) {
      targetList.add( new LoginConfirmationTarget( LoginConfirmationTarget.ID.EMAIL1, email1, disguiseEmail( email1) ));
    }

    if ( email2 != null && !"".equals(email2) ) {
      targetList.add( new LoginConfirmationTarget( LoginConfirmationTarget.ID.EMAIL2, email2, disguiseEmail( email2) ));
    }

    if ( email3 != null && !"".equals(email3) ) {
      targetList.add( new LoginConfirmationTarget(LoginConfirmationTarget.ID.EMAIL3, email3, disguiseEmail( email3) ));
    }

    return targetList;
  }

  /**
   * Masks everything but the last four characters: "0123456789" gives n = 6 and becomes
   * "******6789".
   */
  private static String disguisePhone( String phone ) {

    if( phone.length() > PHONE_CHARS_TO_KEEP ) {
      int n = phone.length() - PHONE_CHARS_TO_KEEP;

      String theEnd = phone.substring( n );

      return fill( FILLER_CHAR, n) + theEnd;
    }

    // phone is not longer than the kept part - return the whole number
    return phone;
  }

  /**
   * Returns up to two targets, PHONE1 then PHONE2, with the same null/empty skipping and masking
   * as the e-mail list.
   */
  private static List<LoginConfirmationTarget> getConfirmTargetPhoneList( String userId) {
    AccessEntityManagerIf aem = getAccessEntityManager();
    AccessEntity ae = aem.getAccessByUserId( userId);

    String phone1 = ae.getPhone1();
    String phone2 = ae.getPhone2();

    List<LoginConfirmationTarget> targetList = new ArrayList<>();
    if ( phone1 != null && !"".equals(phone1) ) {
      targetList.add(new LoginConfirmationTarget( LoginConfirmationTarget.ID.PHONE1, phone1, disguisePhone( phone1) ));
    }

    if ( phone2 != null && !"".equals(phone2) ) {
      targetList.add(new LoginConfirmationTarget( LoginConfirmationTarget.ID.PHONE2, phone2, disguisePhone( phone2) ));
    }

    return targetList;
  }

  /**
   * Stores the code together with the current time; checkConfirmCode reads this pair back. The
   * debug line logs only the user and the time, not the code.
   */
  public static String generateAndSaveConfirmCode( String userId) {
    String confirmCode = randomString(CONFIRMCODE_LENGTH);

    MultilevelAuthInfo authInfo = new MultilevelAuthInfo( confirmCode, new Date());
    Helper.DEBUG("generateAndSaveConfirmCode: userId:" + userId + ", time:" + authInfo.getTime());

    AccessEntityManagerIf aem = getAccessEntityManager();
    aem.updateMultilevelAuthCode(userId, authInfo);

    return confirmCode;
  }

  /**
   * Only the email auth type can be sent; any other type raises NotFoundException, so SMS targets
   * from the contact lists cannot be delivered here.
   */
  public static void sendConfirmMessage(String senderName, String userId, LoginConfirmationTarget confirmTarget, String confirmCode) throws InterruptedException, IOException, NotFoundException {

    if ( LoginAuthType.email.equals( confirmTarget.getAuthType() )) {
      sendConfirmMail(senderName, userId, confirmTarget.getTarget(), confirmCode);
    } else {
      throw new NotFoundException( "Sending multilevel authentication confirm message with authentication type '" + confirmTarget.getAuthType().toString()
         +"' is not implemented!");
    }
  }

  /**
   * A null or whitespace-only address is rejected before any message text is built.
   */
  private static void sendConfirmMail(String senderName, String userId, String confirmTarget, String confirmCode) throws InterruptedException, IOException, NotFoundException {
    if ( confirmTarget == null || confirmTarget.trim().length() == 0 ) {
      throw new NotFoundException("Empty confirmation target! Cannot send confirmation message!");
    }

    String title = LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESSAGE_TITLE");
    String mess1 = LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS1");
    String mess2 = LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS2");
    String mess3 = LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS3");

    // The plain-text and HTML bodies carry the same three localized parts, with the code between
    // the second and third; the HTML title is prefixed with the SHORT_PRODUCT_NAME environment
    // value.
    String messageTxt = mess1 +"\n\n" + mess2 + "\n" + confirmCode + "\n\n" + mess3;
    String messageHTML= "<HTML><HEAD><TITLE>" + IMEnvBase.getEnv("SHORT_PRODUCT_NAME") + " " + title + "</TITLE></HEAD>\n"
                       + "<BODY>\n"
                       + mess1 + "<br><br>" + mess2 + "<br>" + confirmCode + "<br><br>" + mess3
                       + "\n</BODY></HTML>\n";

    getTableBroker().dcNotifySendMail(senderName, confirmTarget, null, title, messageTxt, messageHTML, userId);
  }

  /**
   * Both conditions are evaluated separately so that each failure is logged on its own. With no
   * stored record both fail and two log lines appear.
   */
  public static boolean checkConfirmCode( String userId, String confirmCode) {
    AccessEntityManagerIf aem = getAccessEntityManager();
    MultilevelAuthInfo authInfo = aem.getMultilevelAuthCode( userId);

    boolean justInTime = false;
    if ( authInfo != null && authInfo.getTime() != null ) {
      Calendar deadline = Calendar.getInstance();
      deadline.setTime( authInfo.getTime() );
      // Deadline is the stored time plus one hour. A code stored at 10:00 passes at 10:59, but at
      // 11:00 after() is false and it is rejected.
      deadline.add( Calendar.HOUR_OF_DAY, CONFIRM_MESSAGE_EXPIRE); 
      Date now = new Date();
      justInTime = deadline.getTime().after( now );
    }
    if( justInTime == false ) {
      Helper.INFOLOG("Multilevel authentication confirmation timeout." + " UserId:" + userId);
    }

    boolean validCode = authInfo != null && authInfo.getCode() != null && authInfo.getCode().equals( confirmCode );
    if( validCode == false ) {
      Helper.INFOLOG("Multilevel authentication confirmation code is invalid." + " UserId:" + userId);
    }
    
    return justInTime && validCode;
  }

  // count of users who have no e-mail address set
  private static int countUsersWithoutMail() {
    // A user counts as having no mail only when all three EMAIL columns are NULL or empty. The
    // table name comes from the ACCESSTBL environment value.
    String query = "select count(*) from " + IMEnvBase.getEnv("ACCESSTBL")
                   + " where (EMAIL1 is NULL or EMAIL1='') and (EMAIL2 is NULL or EMAIL2='') and (EMAIL3 is NULL or EMAIL3='')";
    Helper.DEBUG("countUsersWithoutMail query:" + query);

    int count = 0;
    try(  Statement st = IMEnv.getDB().createStatement();
          ResultSet rs = st.executeQuery(query);) {
      if ( rs.next()) {
        count = rs.getInt(1);
      }

    } catch (SQLException e) {
      // An SQL failure goes to Helper.defaultCatch and the method returns 0, which cannot be told
      // apart from "no such users".
      Helper.defaultCatch(e);

    }

    return count;
  }

  /**
   * Same pattern as countUsersWithoutMail for the two PHONE columns: failures are logged and yield
   * 0.
   */
  private static int countUsersWithoutPhone() {

    String query = "select count(*) from " + IMEnvBase.getEnv("ACCESSTBL")
                   + " where (PHONE1 is NULL or PHONE1='') and (PHONE2 is NULL or PHONE2='')";
    Helper.DEBUG("countUsersWithoutPhone query:" + query);

    int count = 0;
    try(  Statement st = IMEnv.getDB().createStatement();
          ResultSet rs = st.executeQuery(query);) {
      if ( rs.next()) {
        count = rs.getInt(1);
      }

    } catch (SQLException e) {
      Helper.defaultCatch(e);

    }

    return count;
  }

  /**
   * The single type needs no contact, so it blocks nobody. Enum constants without a case also fall
   * through to 0.
   */
  public static int countUsersCannotLogin( LoginAuthType authType) {

    switch( authType ) {
      case single:
        return 0;

      case email:
        return countUsersWithoutMail();

      case sms:
        return countUsersWithoutPhone();
    }

    return 0;
  }

  /**
   * List of all possible confirm target contacts for user. This list is used as data for the GUI selector.
   *
   * @param userId user ID
   * @return list of user's possible confirm target contacts or empty list (never null)
   */
  public static List<LoginConfirmationTarget> collectAvailableConfirmTargetList( String userId) {
    // Driven by every LoginAuthType constant whose GUI appearance is ENABLED, not by the
    // configured optAuthType, so the list follows enum declaration order.
    List<LoginConfirmationTarget> targetList = new ArrayList<>();

    for( LoginAuthType authType : LoginAuthType.values() ) {
      if ( !LoginAuthType.GUI_APPEARANCE.ENABLED.equals( authType.getGuiAppearance() ) ) {
        continue;
      }

      switch( authType ) {
        case email:
          targetList.addAll( getConfirmTargetEmailList( userId ));
          break;

        case sms:
          targetList.addAll( getConfirmTargetPhoneList( userId ));
          break;

        default:
      }
    }

    return targetList; 
  }

  /**
   * List of permitted confirmation target contacts for user, it respects the user preference
   * of ignored contacts - what user's contacts the user doesn't want to use.
   * If no contact is permitted, all available contacts are returned.
   * 
   * @param userId user ID
   * @return permitted list with user's confirm target contacts
   * @see PreferenceEnum#LOGIN_IGNORED_USER_CONTACTS
   */
  public static List<LoginConfirmationTarget> collectPermittedConfirmTargetList( String userId) {
    // Driven by the configured optAuthType. When that setting is absent no default is applied, and
    // an empty list is returned.
    List<LoginConfirmationTarget> availableTargetList = new ArrayList<>();
    List<LoginConfirmationTarget> permittedTargetList = new ArrayList<>();
    String authTypes = IMEnv.getConfigProperty( IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());

    if ( authTypes != null) {
      String ignoreContacts = PreferenceManager.loadUserLevelPreference( userId, PreferenceEnum.LOGIN_IGNORED_USER_CONTACTS, false );
      // A missing preference becomes "", which splits into a single empty entry and so ignores
      // nothing.
      if ( ignoreContacts == null ) {
        ignoreContacts = "";
      }

      String[] chosenValues = ignoreContacts.split(",");
      Set<String> ignoreContactSet = SettingLoginConfirmTarget.setOfValues(chosenValues);

      // the global setting determines which contact types are allowed - email or sms;
      // the user can choose only among contacts of these types.
      String[] authTypeArray = authTypes.split(",");

      List<LoginConfirmationTarget>  list = null;

      for( String authTypeText : authTypeArray ) {
        switch( LoginAuthType.getValue(authTypeText)) {
          case email:
            list = getConfirmTargetEmailList(userId);

            for( LoginConfirmationTarget item : list ) {
              // Ignored entries are matched by the target ID's string form, the same form
              // saveLastChosenConfirmTarget stores. Every contact still goes into
              // availableTargetList for the fallback below.
              if( ignoreContactSet.contains( item.getId().toString() ) == false )
                permittedTargetList.add( item );

              availableTargetList.add( item );
            }

            break;

          case sms:
            list = getConfirmTargetPhoneList(userId);

            for( LoginConfirmationTarget item : list ) {
              if( ignoreContactSet.contains( item.getId().toString() ) == false)
                permittedTargetList.add( item );

              availableTargetList.add( item );
            }

            break;

          default:
        }
      }

      // The permitted list is never null here. When the user has ignored every contact, all
      // available contacts are returned, so a user with any contact always gets one.
      if ( permittedTargetList == null || permittedTargetList.size() == 0 ) {
        return availableTargetList;
      }
    }

    return permittedTargetList; 
  }

  /**
   * Load user preference of the last used confirmation target to obtain last used confirmation
   * target by user. Search available list targetList and mark found element as selected.
   *
   * @param userId user ID
   * @param targetList list of possible confirm targets
   *
   * @see PreferenceEnum#LOGIN_LAST_USED_CONFIRM_DEST
   */ 
  public static void loadAndSelectLastChosenConfirmTarget( String userId, List<LoginConfirmationTarget> targetList) {
      // Does nothing for an empty list or a missing preference, and it never clears flags already
      // set on other targets.
      if ( targetList == null || targetList.size() == 0 ) 
          return;

      String lastUsedContactId = PreferenceManager.loadUserLevelPreference( userId, PreferenceEnum.LOGIN_LAST_USED_CONFIRM_DEST, false);
      if ( lastUsedContactId == null || lastUsedContactId.length() == 0 ) 
          return;

      for( LoginConfirmationTarget target : targetList ) {

          // Every target whose ID string equals the stored value is marked, matching the value
          // written by saveLastChosenConfirmTarget.
          if ( target.getId().toString().equals(lastUsedContactId)) {
            target.setSelected(true);
          }
      }
  }  

  /** Saves last chosen user confirmation target contacts to preferences 
   * 
   * @param userId user ID
   * @param target confirm target contact chosen by user
   */
  public static void saveLastChosenConfirmTarget(String userId, LoginConfirmationTarget target) {
    // Stores the target ID's string form, which loadAndSelectLastChosenConfirmTarget compares on a
    // later login.
    PreferenceManager.saveUserLevelPreference(userId, PreferenceEnum.LOGIN_LAST_USED_CONFIRM_DEST, target.getId().toString());
  }

  /** Creates unique code Multilevel Authentication Code - MLAC 
   * 
   * @return new random MLAC
   */
  private static String generateMLAC() {

    // A random (version 4) UUID in its 36-character text form.
    return UUID.randomUUID().toString();
  }

  /** persistUserWorkstationLogin persists user, IP, multilevel access code (MLAC)to database
   * 
   * @param userId
   * @param ip
   * @param userAgent
   * @param cookieCode
   * @return new MLAC if multilevel authentication is needed, otherwise null
   */
  public static String persistUserWorkstationLogin( String userId, String ip, String userAgent, String cookieCode) throws SQLException {
    UserWorkstationEntityManagerIf uw = getUserWorkstationEntityManager();
    Date now = new Date();

    // A new workstation record with a fresh MLAC is inserted. The MLAC is returned so it can come
    // back later as cookieCode and match in isMultilevelAuthNeeded.
    if ( isMultilevelAuthNeeded( userId, ip, cookieCode) == true ) {
      String newMlac = generateMLAC();
      UserWorkstationEntity entity = new UserWorkstationEntity( userId, ip, userAgent, newMlac, now);
      uw.insertEntity(entity);

      return newMlac;
    }

    // No confirmation needed but the feature is on: the existing record is refreshed with the
    // current time and user agent. This also happens for static users, whose cookieCode may be
    // null. With the feature off nothing is stored.
    if ( isMultilevelAuthSet()) {
      UserWorkstationEntity entity = new UserWorkstationEntity( userId, ip, userAgent, cookieCode, now);
      uw.updateEntity(entity);
    }

    return null;
  }

  /**
   * Reports whether the user has a contact that the configured second step can use.
   */
  public static boolean isUserLoginPossible(UserInfo userInfo){
    String authTypes = IMEnv.getConfigProperty( IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
    Set<String> availableAuthTypes = new HashSet<>();
    if ( authTypes == null ) 
      authTypes = LoginAuthType.getDefaultSetting();

    // The types are iterated in HashSet order, which is unspecified. single entries are skipped,
    // and the first other type examined decides the result.
    availableAuthTypes.addAll(new HashSet<>(Arrays.asList(authTypes.split(","))));
    for( String authType : availableAuthTypes){
      switch(LoginAuthType.getValue(authType)){
        case single:
          continue;
        case email:
          // email is possible when any of the three addresses has non-blank content after
          // trimming. Any other type returns false, and a configuration with only single returns
          // true.
          return (null != userInfo.getEmail1() && !userInfo.getEmail1().trim().isEmpty()) ||
                (null != userInfo.getEmail2() && !userInfo.getEmail2().trim().isEmpty()) ||
                (null != userInfo.getEmail3() && !userInfo.getEmail3().trim().isEmpty());
        default:
          return false;
      }
    }
    return true;
  }  
  
  /**
   * Public wrapper that exposes the protected accessor to callers outside the toolbox hierarchy.
   */
  public static UserWorkstationEntityManagerIf getUserWorkstationEntityManagerInstance() {

    return getUserWorkstationEntityManager();
  }
}
