package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingLoginConfirmTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManagerIf;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.SecurityRecKey;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Multilevel authentication elements.
 */
@SuppressWarnings("deprecation")
public class MultilevelAuthToolbox extends UserBaseToolbox{ // NOPMD GodClass // NOSONAR
    private static final char FILLER_CHAR = '*'; // NOSONAR
    private static final int MAIL_CHARS_TO_KEEP = 2; // NOSONAR
    private static final int CONFIRM_MESSAGE_EXPIRE = 1; //By default, one hour
    private static final String CONFIRMCODE_CHARARRAY = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"; //NOSONAR
    private static final int CONFIRMCODE_LENGTH = 8;
    private static SecureRandom rnd = new SecureRandom(); //NOSONAR
    
    /**
     * Each character is drawn on its own from 62 symbols with SecureRandom, so an 8 character code
     * has 62^8 (about 2.2e14) possible values.
     */
    private static String randomString(final int len) {
        final StringBuilder sb = new StringBuilder( len );
        
        for(int i=0;i<len;i++) {
            sb.append(CONFIRMCODE_CHARARRAY.charAt(rnd.nextInt(CONFIRMCODE_CHARARRAY.length())));
        }
        return sb.toString();        
    } // NOPMD
    
    /**
     * Whether a multilevel authentication is set in security recommendations. 
     */
    public static boolean isMultilevelAuthSet(){
        // The setting is a comma separated list of type names; when it is absent the default
        // setting decides, so a missing entry never disables the check by itself.
        String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
        if (authTypes == null) {
            authTypes = LoginAuthType.getDefaultSetting();
        }

        return LoginAuthType.isMultilevelAuth(authTypes.split(","));
    }

    /**
     * Get the list of multilevel authentication types, which are accepted for login from the settings.
     * Please note, that the Set returned by this method may be empty.
     */
    public static Set<LoginAuthType> getEnabledMultilevelAuthTypes(){
        String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
        Set<LoginAuthType> set = new HashSet<>();

        if (authTypes == null) {
            authTypes = LoginAuthType.getDefaultSetting();
        }
        // Every listed name is resolved through getValue and only types whose level is MULTI are
        // kept, so a list holding only single level types gives an empty set.
        for (String authTypeText : authTypes.split(",")) {
            final LoginAuthType authType = LoginAuthType.getValue( authTypeText );
            if( LoginAuthType.LEVEL.MULTI.equals( authType.getLevel() ) ){
                set.add( authType );
            }
        }
        return set;
    }

    /**
     * Multilevel authentication is needed or not.
     * @return TRUE if multilevel authentication is enabled and user logs in from unknown workstation.
     * @throws SQLException if query fails.
     */
    public static boolean isMultilevelAuthNeeded(String userId, String ip, String cookieCode) throws SQLException {
        // Static users never get a second factor, whatever the security recommendations say.
        if (SessionToolbox.isStaticUser(userId)) {
            return false;
        } else if (isMultilevelAuthSet()) { 
            // A missing cookie code means the workstation cannot be recognised, so a second factor
            // is always required.
            if (cookieCode == null) { // not here
                return true;
            } else { // Check the Entity table whether it is here. 
                UserWorkstationEntityManagerIf uw = getUserWorkstationEntityManager();            
                // A known workstation needs the exact user, IP and cookie code triple stored
                // earlier; a change of any of the three asks for the second factor again.
                return !uw.exists(userId, ip, cookieCode);
            }
        } else {
            return false;
        }
    }
    
    /**
     * Generate a string filled with specified character
     */
    private static String fill(char filler, int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, filler);
        return new String(chars);        
    }
    
    /**
     * Disguise email address except first few characters for security reasons.
     */
    private static String disguiseEmail(String email) {
        // Without an '@' the value is returned as it is, with no masking.
        int atIndex = email.indexOf((int)'@');
        if (atIndex < 0) {
            return email; // not real email          
        }
        String id = email.substring(0, atIndex);
        if (id.length() > MAIL_CHARS_TO_KEEP) {
           return id.substring(0, MAIL_CHARS_TO_KEEP) +
                fill(FILLER_CHAR, id.length() - MAIL_CHARS_TO_KEEP) +
                email.substring(atIndex);
        } else {
            return email;
        }
    }
    
    private static List<LoginConfirmationTarget> getConfirmTargetEmailList(final String userId){
        AccessEntityManagerIf aem = getAccessEntityManager();
        AccessEntity ae = aem.getEntityNoThrow(userId);
        String email1 = ae.getEmail1();
        String email2 = ae.getEmail2();
        String email3 = ae.getEmail3();
        
        List<LoginConfirmationTarget> targetList = new ArrayList<LoginConfirmationTarget>();
        
        // Null and empty addresses are skipped, so the list holds only filled addresses, in
        // EMAIL1, EMAIL2, EMAIL3 order.
        if (email1 != null && !"".equals(email1)) {
            targetList.add(new LoginConfirmationTarget(LoginConfirmationTarget.ID.EMAIL1, email1, disguiseEmail(email1)));
        }
        if (email2 != null && !"".equals(email2)) {
            targetList.add(new LoginConfirmationTarget(LoginConfirmationTarget.ID.EMAIL2, email2, disguiseEmail(email2)));
        }
        if (email3 != null && !"".equals(email3)) {
            targetList.add(new LoginConfirmationTarget(LoginConfirmationTarget.ID.EMAIL3, email3, disguiseEmail(email3)));
        }
        return targetList;
    }
    
    /**
     * Disguise phone except last few characters for security reasons.
     * @param phone Phone number.
     * @param phoneCharsToKeep Number of trailing characters to keep.
     * @return Modified phone number.
     */
    private static String disguisePhone(String phone, int phoneCharsToKeep) {
        // The leading characters are replaced and the last phoneCharsToKeep stay, so "5551234567"
        // with 4 kept becomes "******4567"; a number no longer than the kept count is returned
        // unmasked.
        if (phone.length() > phoneCharsToKeep) {
            int n = phone.length() - phoneCharsToKeep;        
            String theEnd = phone.substring(n);
            return fill(FILLER_CHAR, n) + theEnd;
        } else {
            return phone;
        }
    }
    
    
    private static List<LoginConfirmationTarget> getConfirmTargetPhoneList(final String userId){
        AccessEntityManagerIf aem = getAccessEntityManager();
        AccessEntity ae = aem.getEntityNoThrow(userId);
        String phone1 = ae.getPhone1();
        String phone2 = ae.getPhone2();
        int phoneCharsToKeep = 4;
        
        List<LoginConfirmationTarget> targetList = new ArrayList<LoginConfirmationTarget>();
        
        // Phone1 always keeps 4 trailing characters; only phone2 may keep one more.
        if (phone1 != null && !"".equals(phone1)) {
            targetList.add(new LoginConfirmationTarget(LoginConfirmationTarget.ID.PHONE1, phone1, disguisePhone(phone1, phoneCharsToKeep)));
        }
        if (phone2 != null && !"".equals(phone2)) {
            // When both numbers end in the same 4 characters, one more is shown for phone2 so the
            // two masked entries differ, e.g. "******4567" and "*****34567".
            if (phone1 != null && phone1.length() >= 4 && phone2.length() >= 4
                    && phone1.substring(phone1.length() - 4).equals(phone2.substring(phone2.length() - 4))) { // END OF PHONE1 = END of PHONE2
                phoneCharsToKeep++; // Showing an extra character - as a clue!
            }         
            targetList.add(new LoginConfirmationTarget(LoginConfirmationTarget.ID.PHONE2, phone2, disguisePhone(phone2, phoneCharsToKeep)));
        }
        return targetList;
    }
    
    
    
    /**
     * Generate confirmation code and timestamp that owns to the code.
     */
    public static MultilevelAuthInfo generateConfirmCode(){
        // The timestamp is taken at creation, and checkConfirmCode measures the expiry from it,
        // not from the time the message is sent.
        MultilevelAuthInfo authInfo = new MultilevelAuthInfo( randomString(CONFIRMCODE_LENGTH), new Date());
        return authInfo;
    }
    
    
    /**
     * Generate confirmation code then save it for the user.
     */
    public static String generateAndSaveConfirmCode(final String userId){
        MultilevelAuthInfo authInfo = generateConfirmCode();
        // This debug line prints the whole auth info as its toString gives it.
        Helper.DEBUG("generateAndSaveConfirmCode: "+authInfo.toString());
	  AccessEntityManagerIf aem = getAccessEntityManager();
	  // Saving a new code for the user replaces whatever code was stored before, so only the
	  // latest code can pass checkConfirmCode.
	  aem.updateMultilevelAuthCode(userId, authInfo);
        return authInfo.getCode();
    }
    
    /**
     * Send a confirmation email or sms to user 
     * @param senderName User who generated the confirmation code.
     * @param userId    the user who needs to receive the confirmation message.
     * @param confirmTarget The email address or phone number.
     * @param confirmCode The code to confirm.
     * @param operation What the code refers to (i.e. changing email, password etc).
     */
    public static void sendConfirmMessage(String senderName, String userId, LoginConfirmationTarget confirmTarget, String confirmCode, OpToConfirmEnum operation) throws InterruptedException, IOException, NotFoundException {
        // Only email and sms targets can be sent; any other type ends in NotFoundException and
        // nothing is sent.
        if( LoginAuthType.email.equals( confirmTarget.getAuthType() ) ){
            sendConfirmMail(senderName, userId, confirmTarget.getTarget(), confirmCode, operation);
        } else if ( LoginAuthType.sms.equals( confirmTarget.getAuthType() ) ){
            sendConfirmSms(userId, confirmTarget.getTarget(), confirmCode, operation);
        } else {
            throw new NotFoundException("Sending multilevel authentication confirm message with authentication type '"+confirmTarget.getAuthType().toString()+"' is not implemented!");
        }

    }


    private static EnumMap<MfaMessageKeyEnum, String> getMessageMap( final OpToConfirmEnum operation ) throws NotFoundException {
        final EnumMap<MfaMessageKeyEnum, String> map = new EnumMap<MfaMessageKeyEnum, String>(MfaMessageKeyEnum.class);
        // Each operation picks its own title and three message keys; an operation without a case
        // throws before any message is built or sent.
        switch( operation ) {
            case LOGIN:
                map.put(MfaMessageKeyEnum.TITLE, LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESSAGE_TITLE"));
                map.put(MfaMessageKeyEnum.MESSAGE1, LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS1"));
                map.put(MfaMessageKeyEnum.MESSAGE2, LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS2"));
                map.put(MfaMessageKeyEnum.MESSAGE3, LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS3"));
                break;

            case CONTACT_CHANGE:
                map.put(MfaMessageKeyEnum.TITLE, LocalizedMessage.getSimpleMessage("PENDING_CONTACTS_CONFIRM_MESSAGE_TITLE"));
                map.put(MfaMessageKeyEnum.MESSAGE1, LocalizedMessage.getSimpleMessage("PENDING_CONTACTS_CONFIRM_MESS1"));
                map.put(MfaMessageKeyEnum.MESSAGE2, LocalizedMessage.getSimpleMessage("PENDING_CONTACTS_CONFIRM_MESS2"));
                map.put(MfaMessageKeyEnum.MESSAGE3, LocalizedMessage.getSimpleMessage("PENDING_CONTACTS_CONFIRM_MESS3"));
                break;

            case PW_CHANGE:
                map.put(MfaMessageKeyEnum.TITLE, LocalizedMessage.getSimpleMessage("PWCHANGE_CONFIRM_MESSAGE_TITLE"));
                map.put(MfaMessageKeyEnum.MESSAGE1, LocalizedMessage.getSimpleMessage("PWCHANGE_CONFIRM_MESS1"));
                map.put(MfaMessageKeyEnum.MESSAGE2, LocalizedMessage.getSimpleMessage("PWCHANGE_CONFIRM_MESS2"));
                map.put(MfaMessageKeyEnum.MESSAGE3, LocalizedMessage.getSimpleMessage("PWCHANGE_CONFIRM_MESS3"));
                break;
            default:
                throw new NotFoundException("MFA confirm messages of operation "+operation.name()+" not implemented yet!");
        }

        return map;
    }
     
    private static void sendConfirmMail(String senderName, String userId, String confirmTarget, String confirmCode, OpToConfirmEnum operation) throws InterruptedException, IOException, NotFoundException {
        // A null or blank address is refused before the texts are loaded, so no mail reaches the
        // broker without a recipient.
        if(confirmTarget == null || confirmTarget.trim().length() == 0){
            throw new NotFoundException("Empty confirmation target! Cannot send confirmation message!");
        }
        String title, mess1, mess2, mess3 ;
        EnumMap<MfaMessageKeyEnum, String> messageMap = getMessageMap( operation );
        title = messageMap.get( MfaMessageKeyEnum.TITLE );
        mess1 = messageMap.get( MfaMessageKeyEnum.MESSAGE1 );
        mess2 = messageMap.get( MfaMessageKeyEnum.MESSAGE2 );
        mess3 = messageMap.get( MfaMessageKeyEnum.MESSAGE3 );

        // The plain text and HTML bodies carry the same parts in the same order: message 1,
        // message 2, the code, message 3.
        String messageTxt = mess1 + "\n\n" + mess2 +"\n" + confirmCode + "\n\n"+ mess3;
        String messageHTML = "<HTML><HEAD><TITLE>"+IMEnvBase.getEnv("SHORT_PRODUCT_NAME")+" " + title + "</TITLE></HEAD>\n"+"<BODY>\n"+mess1+"<br><br>"+mess2+"<br>" +confirmCode +"<br><br>"+mess3+"\n</BODY></HTML>\n";

        getTableBroker().dcNotifySendMail(senderName, confirmTarget, null, title, messageTxt, messageHTML, userId);
    }
    
    private static void sendConfirmSms(String userId, String confirmTarget, String confirmCode, OpToConfirmEnum operation) throws InterruptedException, IOException, NotFoundException {
        // A null or blank number is refused before the texts are loaded, so the SMS API is never
        // called without a recipient.
        if(confirmTarget == null || confirmTarget.trim().length() == 0){
            throw new NotFoundException("Empty confirmation target! Cannot send confirmation message!");
        }
        String mess1, mess2, mess3 ;
        EnumMap<MfaMessageKeyEnum, String> messageMap = getMessageMap( operation );
        mess1 = messageMap.get( MfaMessageKeyEnum.MESSAGE1 );
        mess2 = messageMap.get( MfaMessageKeyEnum.MESSAGE2 );
        mess3 = messageMap.get( MfaMessageKeyEnum.MESSAGE3 );

        // The SMS text joins the parts with single spaces and has no title, unlike the mail.
        String messageTxt = mess1 + " " + mess2 +" " + confirmCode + " "+ mess3;

        SendMessageAPI.callRadarSmsApi(userId, confirmTarget, messageTxt);
    }

    /**
     * Verify user confirmation code and its age.
     * @return TRUE if code is correct and just-in-time, FALSE if the code is wrong or expired.
     */
    public static boolean checkConfirmCode(String userId, String confirmCode){
         AccessEntityManagerIf aem = getAccessEntityManager();
         MultilevelAuthInfo authInfo = aem.getMultilevelAuthCode(userId);
         
         // Check time
         boolean justInTime = false;
         // With no stored code, justInTime stays false and the timeout is logged even though
         // nothing was ever sent.
         if (authInfo != null) {
             Calendar deadline = Calendar.getInstance();
             deadline.setTime(authInfo.getTime());
             // The deadline is the creation time plus CONFIRM_MESSAGE_EXPIRE hours; a code made at
             // 10:00 is accepted only while now is strictly before 11:00.
             deadline.add(Calendar.HOUR_OF_DAY, CONFIRM_MESSAGE_EXPIRE);
             Date now = new Date();
             justInTime = deadline.getTime().after(now);
         }
         if (!justInTime) {
            Helper.INFOLOG("Multilevel authentication confirmation timeout. UserId:"+userId);
         }
         
        // Check code
        boolean validCode = (authInfo != null) && (authInfo.getCode() != null) && (authInfo.getCode().equals(confirmCode)); 
        if (!validCode ) {
            Helper.INFOLOG("Multilevel authentication confirmation code is invalid. UserId:"+userId);
        }
        return justInTime && validCode;
     }
     
     
     /**
      * Count users without email contact detail.
      */
    private static int countUsersWithoutMail() {
        // A user counts as having no mail only when all three email columns are null or empty.
        String query = "select count(*) from " + IMEnvBase.getEnv("ACCESSTBL") + " where (EMAIL1 is NULL or EMAIL1='') and (EMAIL2 is NULL or EMAIL2='') and (EMAIL3 is NULL or EMAIL3='')";
        Helper.DEBUG("countUsersWithoutMail query:" + query);
        int count = 0;
        try (
            SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
            ResultSet rs = sps.executeQuery();
        ) { 
            if(rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            // On a database error the error goes to defaultCatch and the count stays 0, the same
            // result as having no such users.
            Helper.defaultCatch(e);
        }
        return count;
    }
    
    
    /**
     * Count users without phone contact detail.
     */
    private static int countUsersWithoutPhone() {
        // A user counts as having no phone only when both phone columns are null or empty.
        String query = "select count(*) from " + IMEnvBase.getEnv("ACCESSTBL") + " where (PHONE1 is NULL or PHONE1='') and (PHONE2 is NULL or PHONE2='')";
        Helper.DEBUG("countUsersWithoutPhone query:" + query);
        int count = 0;
        try (
            SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
            ResultSet rs = sps.executeQuery();
        ) {
            if(rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            // On a database error the count stays 0, as in countUsersWithoutMail.
            Helper.defaultCatch(e);
        }
        return count;
      }
    
    /**
     * Count users that can not login within particular multifactor authentification.
     * @param authType Authentication type to check.
     * @return Count number of users that can not login
     */
    public static int countUsersCannotLogin(LoginAuthType authType) {
        // Single level login needs no contact details, so nobody is counted as locked out by it.
        switch (authType) {
            case single : return 0; 
            case email  : return countUsersWithoutMail(); 
            case sms    : return countUsersWithoutPhone(); 
            default     : return 0;
        }
    }
    
    /**
     * Collect the confirmation targets of particular user for every authentication type enabled in the GUI.
     * @param userId User id.
     * @return List of confirmation targets.
     */
    public static List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId){
        List<LoginConfirmationTarget> targetList = new ArrayList<LoginConfirmationTarget>();
        // Only types whose GUI appearance is ENABLED add targets, in the order of
        // LoginAuthType.values(); the security recommendations are not consulted here.
        for (LoginAuthType authType : LoginAuthType.values()) {
            if (  LoginAuthType.GUI_APPEARANCE.ENABLED.equals( authType.getGuiAppearance() ) ){
                switch (authType) {
                    case email: targetList.addAll( getConfirmTargetEmailList(userId) );break;             
                    case sms: targetList.addAll(   getConfirmTargetPhoneList(userId) ); break;               
                    default :
                }

            }
        }
        return targetList;
    }

    /**
     * Fetch confirmation addresses (or phone numbers) of the user that are not ignored.
     * If all of them are ignored, every available one is returned.
     * @return List of {@link LoginConfirmationTarget}.
     */
    public static List<LoginConfirmationTarget> collectPermittedConfirmTargetList(String userId) {
        List<LoginConfirmationTarget> availableTargetList = new ArrayList<LoginConfirmationTarget>();
        List<LoginConfirmationTarget> permittedTargetList = new ArrayList<LoginConfirmationTarget>();
        String ignoreContacts;
        final String[] chosenValues;
        final Set<String> ignoreContactSet;
        final String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());

        // Without a configured type list nothing is collected and an empty list is returned;
        // unlike the other lookups here, the default setting is not used.
        if (authTypes != null) {
            ignoreContacts = PreferenceManager.loadUserLevelPreference( 
                userId, 
                PreferenceEnum.LOGIN_IGNORED_USER_CONTACTS, 
                false
            );
            //If there is no ignored contact, the preference may return with null or empty string. 
            //If it is null, it must be filled with "" in order to pass validation. 
            ignoreContacts = ignoreContacts == null ? "" : ignoreContacts;
            chosenValues = ignoreContacts.split(",");
            ignoreContactSet = SettingLoginConfirmTarget.setOfValues( chosenValues );

            List<LoginConfirmationTarget> list = null;
            for (String authTypeText : authTypes.split(",")) {
                switch (LoginAuthType.getValue(authTypeText)) {
                    case email: list = getConfirmTargetEmailList(userId); 
                                for(LoginConfirmationTarget item:list){
                                    if( 
                                        ! ignoreContactSet
                                        .contains( item.getId().toString() ) 
                                    ){
                                        //Collect the not ignored ones
                                        permittedTargetList.add(item);
                                    }
                                    //Collect all
                                    availableTargetList.add(item);
                                }
                        break;
                    case sms  : list = getConfirmTargetPhoneList(userId);
                                for(LoginConfirmationTarget item:list){
                                    if( 
                                        ! ignoreContactSet
                                        .contains( item.getId().toString() ) 
                                    ){
                                        //Collect the not ignored ones
                                        permittedTargetList.add(item);
                                    }
                                    //Collect all
                                    availableTargetList.add(item);
                                }
                        break;
                     default : 
                }
            }
            // When every target is ignored, all available targets are returned so the user still
            // has somewhere to receive a code.
            if ( 
                permittedTargetList == null || 
                permittedTargetList.size() == 0
            ) {
                return availableTargetList; 
            }
        } 
        return permittedTargetList;
    }
    
    
    /**
     * User's last chosen confirmation destination (that was chosen during last chosen authentication type) 
     * gets selected from list of all possible confirmation target for the user. 
     * @param userId                    Target user id.
     * @param targetList                List of possible confirm targets. Last used target (if there is such) will be selected.
     */
    public static void loadAndSelectLastChosenConfirmTarget(String userId, List<LoginConfirmationTarget> targetList){
        if(targetList == null || targetList.size() == 0) {return;}
        // Matching is again by target id; a stored id with no matching target selects nothing, and
        // earlier selections in the list are not cleared.
        String lastUsedContactId = PreferenceManager.loadUserLevelPreference(userId, PreferenceEnum.LOGIN_LAST_USED_CONFIRM_DEST, false);
        if(lastUsedContactId == null || lastUsedContactId.length() == 0 ) { return; }
        for(LoginConfirmationTarget target:targetList) {
            if (target.getId().toString().equals(lastUsedContactId)) {
                target.setSelected(true);
            }
        }
    }

    /**
     * User's last chosen confirmation destination (choice during last login) gets saved as preference to keep it for next authentication.
     */
    public static void saveLastChosenConfirmTarget(String userId, LoginConfirmationTarget target) {
        // The id, not the address, is stored, so the choice stays valid while the address behind
        // that id changes.
        PreferenceManager.saveUserLevelPreference(userId, PreferenceEnum.LOGIN_LAST_USED_CONFIRM_DEST, target.getId().toString());
    }
    
    
    
    /*
     * UserWorkstationEntity support
     * 
     * */    
    
    /**
     * Generate cookie stored Multilevel Auth code string - must be a UUID.
     * @return UUID in String format.
     */
    private static String generateMLAC(){
        // The cookie code is a random UUID string, the form isMultilevelAuthNeeded later looks up
        // together with user and IP.
        return UUID.randomUUID().toString();
    }

    /**
     * Persists the user login in the userworkstation table when multilevel authentication is set,
     * so returning users can be recognized by cookie.
     * @param userId    user's id.
     * @param ip        user machine's ip address. 
     * @param userAgent additional login related user data.
     * @param cookieCode Given code in client side. NULL value means that multi-level authentication is needed only when configs indicate so.
     * @return New cookie code, or null if no new workstation was registered.
     * @throws SQLException  if any SQL operation fails.
     */
    public static String persistUserWorkstationLogin(String userId, String ip, String userAgent, String cookieCode) throws SQLException {
        UserWorkstationEntityManagerIf uw = getUserWorkstationEntityManager();
        String newMlac;
        UserWorkstationEntity entity;
        Date   now = new Date();
        // An unknown workstation gets a fresh cookie code and a new row; the caller has to hand
        // this code to the client, since it is only returned here.
        if ( isMultilevelAuthNeeded(userId, ip, cookieCode)) { 
            // MUST REGIST NEW WORKSTATION
            newMlac  = generateMLAC();
            entity = new UserWorkstationEntity(userId, ip, userAgent, newMlac, now);
            uw.insertEntity(entity);
            
            return newMlac;
        } else if ( isMultilevelAuthSet() ){
                // Is here... UPDATE TIME ONLY 
                entity = new UserWorkstationEntity(userId, ip, userAgent, cookieCode, now);
                uw.updateEntity(entity);
        }
        return null;
    }

    /**
     * Is user login possible ?.
     * When both SMS and email are configured, the user needs contact details for at least one of them.
     * Otherwise the first configured multi-factor authentication type decides whether the user has
     * the needed contact details.
     * @param userInfo user related information loaded from the database.
     * @return User can login.
     */
    public static boolean isUserLoginPossible(final UserInfo userInfo) {

        String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
        final Set<String> availableAuthTypes = new HashSet<>();

        if (authTypes == null) {
            authTypes = LoginAuthType.getDefaultSetting();
        }

        // Duplicate names in the setting collapse into one entry, so listing a type twice changes
        // nothing.
        availableAuthTypes.addAll( new HashSet<String>( Arrays.asList(authTypes.split(",") ) ) );

        final boolean isEmailEnabled = availableAuthTypes.contains(LoginAuthType.email.toString());
        final boolean isSmsEnabled = availableAuthTypes.contains(LoginAuthType.sms.toString());

        // With both email and sms enabled, either kind of contact detail is enough.
        if ( isEmailEnabled && isSmsEnabled ){

            return
                isContactDetailsAvailable(userInfo,LoginAuthType.email) ||
                isContactDetailsAvailable(userInfo,LoginAuthType.sms);

        } else {
            // The HashSet has no fixed order, but single is skipped and at most one of email and
            // sms can be present here, so the first other type decides the result; an unknown type
            // yields false.
            for (String authType : availableAuthTypes) {
                switch (LoginAuthType.getValue(authType)) {
                     case single:
                            continue;

                     case email :
                            return isContactDetailsAvailable(userInfo,LoginAuthType.email);

                     case sms   :
                            return isContactDetailsAvailable(userInfo,LoginAuthType.sms);

                     default : 
                            break;
                }
                return false;
            }
            //Only single level authentication is configured.
            return true;
        }
    }
    
    public static UserWorkstationEntityManagerIf getUserWorkstationEntityManagerInstance(){
       return getUserWorkstationEntityManager();
    }
    
    /**
     * Fetches the later logins from the userworkstation table based on arguments.
     * It returns null if there is no such information,
     * otherwise it returns the cookiecode string of the found record.
     * @param userId            User's id.
     * @param ip                IP address used for login.
     * @param userAgent         User agent.
     * @return  Stored code of previous login.
     */
    public static String getMultilevelAuthCode (final String userId, final String ip, final String userAgent ){
        String code = null;
        // Only the first entry of the list is used; when nothing matches, null is returned.
        final List<UserWorkstationEntity> entityList = getUserWorkstationEntityManager().getLatest(userId, ip, userAgent);
        if ( entityList != null && entityList.size() != 0 ){
            code = entityList.get(0).getCookieCode();
        }
        return code;
    }

    /**
     * Are there available contact details of login type (email or phone)?.
     * @param userInfo  details of a user loaded from database.
     * @param loginType {@link LoginAuthType}.
     * @return Available contact details of login type.
     */
    private static boolean isContactDetailsAvailable(final UserInfo userInfo, final LoginAuthType loginType){
        switch (loginType) {
            case email: {
                return isNotNullNotEmpty(userInfo.getEmail1()) ||
                isNotNullNotEmpty(userInfo.getEmail2()) ||
                isNotNullNotEmpty(userInfo.getEmail3());
            }
            case sms: {
                return isNotNullNotEmpty(userInfo.getPhone1()) ||
                isNotNullNotEmpty(userInfo.getPhone2());
            }
            default:
                return false;
        }
    }

    private static boolean isNotNullNotEmpty(final String str){
        // Blank values count as missing, so a contact made only of spaces does not make login
        // possible.
        return null != str && !str.trim().isEmpty();
    }
}
