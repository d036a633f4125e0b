/*
 * Supports multilevel login and the confirmation of sensitive operations. It reads the enabled
 * authentication types from the security config record and decides whether a user at a workstation
 * must confirm. When confirmation is needed, it generates a random code, stores it with its
 * creation time on the user's access record, sends it by mail or SMS, and later checks it against
 * the stored value within a one-hour window. Confirmation targets (up to three emails and two
 * phones) come from the access entity and are shown masked, and user preferences filter which
 * targets are offered and remember the last one chosen. After login, persistUserWorkstationLogin
 * records the workstation under a cookie code, so later calls to isMultilevelAuthNeeded with the
 * same user, IP and cookie code skip confirmation.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.PendingContactsEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.MfaConfirmCodeCharEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingLoginConfirmTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.MandatoryContactsEnum;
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
import mellevex.jsputil.SecuritySettingsConsts;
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
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MultilevelAuthToolbox extends UserBaseToolbox {

    /**
     * Character used to mask the hidden parts of emails and phone numbers shown to the user.
     */
    private static final char FILLER_CHAR = '*';
    /**
     * Number of leading characters of an email's local part that disguiseEmail leaves visible.
     */
    private static final int MAIL_CHARS_TO_KEEP = 2;
    /**
     * Validity of a confirmation code in hours, added to its stored creation time by
     * checkConfirmCode.
     */
    private static final int CONFIRM_MESSAGE_EXPIRE = 1;
    /**
     * Character pools that randomString concatenates according to which character classes are
     * enabled.
     */
    private static final String CONFIRMCODE_NUMARRAY = "0123456789";
    private static final String CONFIRMCODE_LOWARRAY = "abcdefghijklmnopqrstuvwxyz";
    private static final String CONFIRMCODE_UPARRAY = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";


    /**
     * Single generator shared by every confirmation-code draw in this class.
     */
    private static SecureRandom rnd = new SecureRandom();

    /**
     * Builds a code of len characters, each drawn independently from the union of the enabled
     * pools. len is clamped to 4..20, so a configured length of 2 yields 4 characters and 30
     * yields 20. With numerics and uppercase enabled, the pool has 36 characters and each position
     * is picked by nextInt(36).
     */
    private static String randomString(int len, boolean numerics, boolean lowercase, boolean uppercase) {
        if (len < 4) {
            len = 4;
        }
        if (len > 20) {
            len = 20;

        }
        // Pool order is digits, then lower, then upper; only the pool's size and contents affect
        // the draw.
        StringBuilder charset = new StringBuilder();
        if (numerics) {
            charset.append(CONFIRMCODE_NUMARRAY);
        }
        if (lowercase) {
            charset.append(CONFIRMCODE_LOWARRAY);
        }
        if (uppercase) {
            charset.append(CONFIRMCODE_UPARRAY);
        }

        StringBuilder result = new StringBuilder(len);
        int i = 0;
        while (i < len) {
            result.append(charset.charAt(rnd.nextInt(charset.length())));
            i++;
        }

        return result.toString();
    }

    /**
     * Splits the comma-separated optAuthType setting, using LoginAuthType's default when the
     * setting is unset, and lets LoginAuthType.isMultilevelAuth judge the resulting entries.
     */
    public static boolean isMultilevelAuthSet() {
        String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
        if (authTypes == null) {
            authTypes = LoginAuthType.getDefaultSetting();
        }
        return LoginAuthType.isMultilevelAuth(authTypes.split(","));
    }

    /**
     * Same setting and null fallback as isMultilevelAuthSet, but it returns the configured types
     * whose level is MULTI. Entries reach LoginAuthType.getValue exactly as split, without
     * trimming.
     */
    public static Set<LoginAuthType> getEnabledMultilevelAuthTypes() {
        String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());

        Set<LoginAuthType> set = new HashSet<LoginAuthType>();
        if (authTypes == null) {
            authTypes = LoginAuthType.getDefaultSetting();
        }
        for (String authTypeText : authTypes.split(",")) {
            LoginAuthType authType = LoginAuthType.getValue(authTypeText);
            // Putting the constant first means a null level counts as not multilevel instead of
            // throwing.
            if (LoginAuthType.LEVEL.MULTI.equals(authType.getLevel())) {
                set.add(authType);
            }
        }

        return set;
    }

    /**
     * Static users never need a second factor. Otherwise confirmation is needed exactly when
     * multilevel auth is configured and no workstation record exists for the id built from user,
     * IP and cookie code. A null cookie code means confirmation without any database lookup.
     */
    public static boolean isMultilevelAuthNeeded(String userId, String ip, String cookieCode) throws SQLException {
        if (SessionToolbox.isStaticUser(userId)) {
            return false;
        }
        if (isMultilevelAuthSet()) {
            if (cookieCode == null) {
                return true;
            }
            UserWorkstationEntityManagerIf uw = getUserWorkstationEntityManager();
            // Records checked here are the ones written by persistUserWorkstationLogin after an
            // earlier login.
            if (uw.exists(UserWorkstationEntity.getId(userId, ip, cookieCode))) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns length copies of filler; a length of 0 gives an empty string.
     */
    private static String fill(char filler, int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, filler);
        return new String(chars);
    }

    /**
     * Keeps the first two characters of the local part and the whole domain, masking the rest. A
     * local part of 7 characters becomes 2 visible characters plus 5 asterisks, followed by the
     * unchanged '@' and domain. Values without '@', or with a local part of two characters or
     * fewer, are returned unchanged.
     */
    private static String disguiseEmail(String email) {
        int atIndex = email.indexOf('@');
        if (atIndex < 0) {
            return email;
        }
        String id = email.substring(0, atIndex);
        if (id.length() > MAIL_CHARS_TO_KEEP) {
            return id.substring(0, MAIL_CHARS_TO_KEEP) + fill(FILLER_CHAR, id.length() - MAIL_CHARS_TO_KEEP) + email.substring(atIndex);
        }
        return email;
    }

    /**
     * Reads the user's access entity and returns one target per non-empty email slot, in the order
     * EMAIL1, EMAIL2, EMAIL3. Each target carries the real address for sending and the masked one
     * for display. The list is empty when all three slots are null or empty.
     */
    private static List<LoginConfirmationTarget> getConfirmTargetEmailList(String userId) {
        AccessEntityManagerIf aem = getAccessEntityManager();
        AccessEntity ae = aem.getAccessByUserId(userId);

        String email1 = ae.getEmail1();
        String email2 = ae.getEmail2();
        String email3 = ae.getEmail3();

        List<LoginConfirmationTarget> targetList = new ArrayList<LoginConfirmationTarget>();
        if (email1 != null && !"".equals(email1)) {
            targetList.add(new LoginConfirmationTarget(PendingContactsEnum.EMAIL1, email1, disguiseEmail(email1)));
        }
        if (email2 != null && !"".equals(email2)) {
            targetList.add(new LoginConfirmationTarget(PendingContactsEnum.EMAIL2, email2, disguiseEmail(email2)));
        }
        if (email3 != null && !"".equals(email3)) {
            targetList.add(new LoginConfirmationTarget(PendingContactsEnum.EMAIL3, email3, disguiseEmail(email3)));
        }

        return targetList;
    }

    /**
     * Replaces all but the last phoneCharsToKeep characters with asterisks. A 10-character number
     * with 4 kept becomes six asterisks followed by its last four characters. Numbers no longer
     * than the keep count are returned as they are.
     */
    private static String disguisePhone(String phone, int phoneCharsToKeep) {
        if (phone.length() > phoneCharsToKeep) {
            int n = phone.length() - phoneCharsToKeep;
            String theEnd = phone.substring(n);
            return fill(FILLER_CHAR, n) + theEnd;
        }
        return phone;
    }

    /**
     * Returns targets for the two phone slots with masked display values. PHONE1 is added whenever
     * it is non-empty; PHONE2 only when it is longer than the keep count.
     */
    private static List<LoginConfirmationTarget> getConfirmTargetPhoneList(String userId) {
        AccessEntityManagerIf aem = getAccessEntityManager();
        AccessEntity ae = aem.getAccessByUserId(userId);

        String phone1 = ae.getPhone1();
        String phone2 = ae.getPhone2();

        int phoneCharsToKeep = 4;
        List<LoginConfirmationTarget> targetList = new ArrayList<LoginConfirmationTarget>();
        if (phone1 != null && !"".equals(phone1)) {
            targetList.add(new LoginConfirmationTarget(PendingContactsEnum.PHONE1, phone1, disguisePhone(phone1, phoneCharsToKeep)));
        }
        if (phone2 != null && phone2.length() > phoneCharsToKeep) {
            // If both numbers share their last four characters, their masks would look identical,
            // so PHONE2 reveals five characters instead; PHONE1's mask stays at four.
            if (phone1 != null && phone1.length() > phoneCharsToKeep && phone1.substring(phone1.length() - phoneCharsToKeep).equals(phone2.substring(phone2.length() - phoneCharsToKeep))) {
                phoneCharsToKeep += 1;
            }
            targetList.add(new LoginConfirmationTarget(PendingContactsEnum.PHONE2, phone2, disguisePhone(phone2, phoneCharsToKeep)));
        }

        return targetList;
    }

    /**
     * Reads the code length and the allowed character classes from the security config record.
     * Classes are detected by substring, so a setting such as "num,upper" enables digits and
     * capitals. If the setting names none of num, lower or upper, the default character setting is
     * used instead. The returned info pairs the code with the current time, from which
     * checkConfirmCode measures expiry.
     */
    public static MultilevelAuthInfo generateConfirmCode() {
        String strLength = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optMfaConfirmLength.toString(), String.valueOf(6));
        int length = 6;
        try {
            // A non-numeric setting leaves length at 6; out-of-range numbers are clamped later by
            // randomString.
            length = Integer.parseInt(strLength);
        } catch (NumberFormatException ex) {
        }
        String mfaChars = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optMfaConfirmChars.toString(), SecuritySettingsConsts.DEFAULT_CONFIRMCODE_CHARS);

        boolean containsNum = mfaChars.contains(MfaConfirmCodeCharEnum.num.name());
        boolean containsLower = mfaChars.contains(MfaConfirmCodeCharEnum.lower.name());
        boolean containsUpper = mfaChars.contains(MfaConfirmCodeCharEnum.upper.name());
        if (!containsNum && !containsLower && !containsUpper) {
            mfaChars = SecuritySettingsConsts.DEFAULT_CONFIRMCODE_CHARS;
            containsNum = mfaChars.contains(MfaConfirmCodeCharEnum.num.name());
            containsLower = mfaChars.contains(MfaConfirmCodeCharEnum.lower.name());
            containsUpper = mfaChars.contains(MfaConfirmCodeCharEnum.upper.name());
        }
        return new MultilevelAuthInfo(randomString(length, containsNum, containsLower, containsUpper), new Date());
    }

    /**
     * Stores the new code and its creation time on the user's access record through the access
     * entity manager, then returns the plain code. This must run before sending, so that
     * checkConfirmCode has a stored value to compare against.
     */
    public static String generateAndSaveConfirmCode(String userId) {
        MultilevelAuthInfo authInfo = generateConfirmCode();
        Helper.DEBUG("generateAndSaveConfirmCode: " + authInfo.getTime());
        AccessEntityManagerIf aem = getAccessEntityManager();
        aem.updateMultilevelAuthCode(userId, authInfo);

        return authInfo.getCode();
    }

    //send email if authType is email or sms when authType is sms
    public static void sendConfirmMessage(String senderName, String userId, LoginAuthType targetType, String target,
            String confirmCode, OpToConfirmEnum operation) throws InterruptedException, IOException, NotFoundException {
        // Dispatches on targetType; any type other than email or sms, such as single, ends in
        // NotFoundException.
        if (LoginAuthType.email.equals(targetType)) {
            sendConfirmMail(senderName, userId, target, confirmCode, operation);
        } else if (LoginAuthType.sms.equals(targetType)) {
            sendConfirmSms(userId, target, confirmCode, operation);
        } else {
            throw new NotFoundException("Sending multilevel authentication confirm message with authentication type '"
                    + targetType.toString() + "' is not implemented!");
        }
    }

    /**
     * Picks the four localized texts (a title and three message parts) for the operation being
     * confirmed. An operation without a text set throws NotFoundException, which both senders pass
     * on to their caller.
     */
    private static EnumMap<MfaMessageKeyEnum, String> getMessageMap(OpToConfirmEnum operation) throws NotFoundException {
        EnumMap<MfaMessageKeyEnum, String> map = new EnumMap<MfaMessageKeyEnum, String>(MfaMessageKeyEnum.class);
        switch (operation) {
            case LOGIN: {
                map.put(MfaMessageKeyEnum.TITLE, LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESSAGE_TITLE"));
                map.put(MfaMessageKeyEnum.MESSAGE1, LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS1"));
                map.put(MfaMessageKeyEnum.MESSAGE2, LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS2"));
                map.put(MfaMessageKeyEnum.MESSAGE3, LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS3"));
                break;
            }
            case CONTACT_CHANGE: {
                map.put(MfaMessageKeyEnum.TITLE, LocalizedMessage.getSimpleMessage("PENDING_CONTACTS_CONFIRM_MESSAGE_TITLE"));
                map.put(MfaMessageKeyEnum.MESSAGE1, LocalizedMessage.getSimpleMessage("PENDING_CONTACTS_CONFIRM_MESS1"));
                map.put(MfaMessageKeyEnum.MESSAGE2, LocalizedMessage.getSimpleMessage("PENDING_CONTACTS_CONFIRM_MESS2"));
                map.put(MfaMessageKeyEnum.MESSAGE3, LocalizedMessage.getSimpleMessage("PENDING_CONTACTS_CONFIRM_MESS3"));
                break;
            }
            case PW_CHANGE: {
                map.put(MfaMessageKeyEnum.TITLE, LocalizedMessage.getSimpleMessage("PWCHANGE_CONFIRM_MESSAGE_TITLE"));
                map.put(MfaMessageKeyEnum.MESSAGE1, LocalizedMessage.getSimpleMessage("PWCHANGE_CONFIRM_MESS1"));
                map.put(MfaMessageKeyEnum.MESSAGE2, LocalizedMessage.getSimpleMessage("PWCHANGE_CONFIRM_MESS2"));
                map.put(MfaMessageKeyEnum.MESSAGE3, LocalizedMessage.getSimpleMessage("PWCHANGE_CONFIRM_MESS3"));
                break;
            }
            default: {
                throw new NotFoundException("MFA confirm messages of operation " + operation.name() + " not implemented yet!");
            }
        }
        return map;
    }

    /**
     * Rejects a null or blank address. It then builds a plain-text body and an HTML body, each
     * with the code placed between the second and third message parts, and hands both to the table
     * broker's mail notification along with the user id.
     */
    private static void sendConfirmMail(String senderName, String userId, String confirmTarget,
            String confirmCode, OpToConfirmEnum operation) throws InterruptedException, IOException, NotFoundException {
        if (confirmTarget == null || confirmTarget.trim().length() == 0) {
            throw new NotFoundException("Empty confirmation target! Cannot send confirmation message!");
        }
        EnumMap<MfaMessageKeyEnum, String> messageMap = getMessageMap(operation);
        String title = messageMap.get(MfaMessageKeyEnum.TITLE);
        String mess1 = messageMap.get(MfaMessageKeyEnum.MESSAGE1);
        String mess2 = messageMap.get(MfaMessageKeyEnum.MESSAGE2);
        String mess3 = messageMap.get(MfaMessageKeyEnum.MESSAGE3);

        String messageTxt = mess1 + "\n\n" + mess2 + "\n" + confirmCode + "\n\n" + mess3;
        // The HTML title is prefixed with SHORT_PRODUCT_NAME from the environment, while the mail
        // subject is the localized title alone.
        String messageHTML = "<HTML><HEAD><TITLE>" + IMEnvBase.getEnv("SHORT_PRODUCT_NAME") + " " + title + "</TITLE></HEAD>\n"
                + "<BODY>\n" + mess1 + "<br><br>" + mess2 + "<br>" + confirmCode
                + "<br><br>" + mess3 + "\n</BODY></HTML>\n";

        getTableBroker().dcNotifySendMail(senderName, confirmTarget, null,
                title, messageTxt, messageHTML, userId);
    }

    /**
     * Applies the same blank-target check as mail. The SMS body is one line joining the three
     * parts and the code with spaces, with no title, and it is passed to SendMessageAPI together
     * with the user id.
     */
    private static void sendConfirmSms(String userId, String confirmTarget,
            String confirmCode, OpToConfirmEnum operation) throws InterruptedException, IOException, NotFoundException {
        if (confirmTarget == null || confirmTarget.trim().length() == 0) {
            throw new NotFoundException("Empty confirmation target! Cannot send confirmation message!");
        }
        EnumMap<MfaMessageKeyEnum, String> messageMap = getMessageMap(operation);

        String mess1 = messageMap.get(MfaMessageKeyEnum.MESSAGE1);
        String mess2 = messageMap.get(MfaMessageKeyEnum.MESSAGE2);
        String mess3 = messageMap.get(MfaMessageKeyEnum.MESSAGE3);

        String messageTxt = mess1 + " " + mess2 + " " + confirmCode + " " + mess3;

        SendMessageAPI.callRadarSmsApi(userId, confirmTarget, messageTxt);
    }

    /**
     * Accepts only a stored code that is non-null, equals confirmConfirmCode exactly
     * (case-sensitive), and was created less than CONFIRM_MESSAGE_EXPIRE hours ago. A code stored
     * at 10:15 passes until just before 11:15. Expiry and mismatch are checked and logged
     * separately, so an expired wrong code writes two log lines.
     */
    public static boolean checkConfirmCode(String userId, String confirmCode) {
        AccessEntityManagerIf aem = getAccessEntityManager();

        MultilevelAuthInfo authInfo = aem.getMultilevelAuthCode(userId);

        boolean justInTime = false;
        if (authInfo != null) {
            Calendar deadline = Calendar.getInstance();
            deadline.setTime(authInfo.getTime());
            // Adding to HOUR_OF_DAY carries into the next day, so a code created at 23:30 stays
            // valid until 00:30.
            deadline.add(Calendar.HOUR_OF_DAY, CONFIRM_MESSAGE_EXPIRE);
            Date now = new Date();
            // after() is strict, so at exactly the deadline the code counts as expired.
            justInTime = deadline.getTime().after(now);
        }
        if (!justInTime) {
            Helper.INFOLOG("Multilevel authentication confirmation timeout. UserId:" + userId);
        }
        boolean validCode = authInfo != null
                && authInfo.getCode() != null
                && authInfo.getCode().equals(confirmCode);
        if (!validCode) {
            Helper.INFOLOG("Multilevel authentication confirmation code is invalid. UserId:" + userId);
        }

        return justInTime && validCode;
    }

    /**
     * Counts rows in the configured access table whose three email columns are all null or empty.
     * On an SQLException the error goes to Helper.defaultCatch and the method returns the count,
     * which is still 0 unless it had already been read.
     */
    private static int countUsersWithoutMail() {
        String query = "select count(*) from " + IMEnvBase.getEnv("ACCESSTBL")
                + " where (EMAIL1 is NULL or EMAIL1='') and (EMAIL2 is NULL or EMAIL2='') and (EMAIL3 is NULL or EMAIL3='')";
        Helper.DEBUG("countUsersWithoutMail query:" + query);
        int count = 0;
        // try-with-resources closes the result set and then the statement, even when the query
        // throws.
        try (Statement st = IMEnv.getDB().createStatement();
                ResultSet rs = st.executeQuery(query)) {
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
        return count;
    }
    /**
     * Same pattern as countUsersWithoutMail, for users whose two phone columns are both null or
     * empty.
     */
    private static int countUsersWithoutPhone() {
        String query = "select count(*) from " + IMEnvBase.getEnv("ACCESSTBL")
                + " where (PHONE1 is NULL or PHONE1='') and (PHONE2 is NULL or PHONE2='')";
        Helper.DEBUG("countUsersWithoutPhone query:" + query);
        int count = 0;
        try (Statement st = IMEnv.getDB().createStatement();
                ResultSet rs = st.executeQuery(query)) {
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
        return count;
    }

    /**
     * Returns how many users have no contact of the kind this type sends codes to; single and any
     * other type give 0.
     */
    public static int countUsersCannotLogin(LoginAuthType authType) {
        switch (authType) {
            case email:
                return countUsersWithoutMail();
            case sms:
                return countUsersWithoutPhone();
            case single:
            default: {
                return 0;
            }
        }
    }

    /**
     * Gathers the user's email and phone targets for every auth type whose GUI appearance is
     * ENABLED, in the order of LoginAuthType.values(). It does not read the security config
     * record. Types other than email and sms add nothing.
     */
    public static List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) {
        List<LoginConfirmationTarget> targetList = new ArrayList<LoginConfirmationTarget>();
        for (LoginAuthType authType : LoginAuthType.values()) {
            if (LoginAuthType.GUI_APPEARANCE.ENABLED.equals(authType.getGuiAppearance())) {
                switch (authType) {
                    case email: {
                        targetList.addAll(MultilevelAuthToolbox.getConfirmTargetEmailList(userId));
                        break;
                    }
                    case sms: {
                        targetList.addAll(MultilevelAuthToolbox.getConfirmTargetPhoneList(userId));
                        break;
                    }
                }
            }
        }
        return targetList;
    }

    /**
     * Builds targets for the types listed in the security config record, dropping any whose id
     * appears in the user's LOGIN_IGNORED_USER_CONTACTS preference. If that filter removes every
     * target, the unfiltered list is returned, so ignoring all contacts still leaves the user
     * something to choose. If the setting is unset, the result is empty; no default applies here.
     */
    public static List<LoginConfirmationTarget> collectPermittedConfirmTargetList(String userId) {
        List<LoginConfirmationTarget> availableTargetList = new ArrayList<LoginConfirmationTarget>();
        List<LoginConfirmationTarget> permittedTargetList = new ArrayList<LoginConfirmationTarget>();
        String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
        if (authTypes != null) {
            String ignoreContacts = PreferenceManager.loadUserLevelPreference(userId, PreferenceEnum.LOGIN_IGNORED_USER_CONTACTS, false);
            if (ignoreContacts == null) {
                ignoreContacts = "";
            }
            String[] chosenValues = ignoreContacts.split(",");
            Set<String> ignoreContactSet = SettingLoginConfirmTarget.setOfValues(chosenValues);
            String[] authTypeArray = authTypes.split(",");
            List<LoginConfirmationTarget> list = null;
            for (String authTypeText : authTypeArray) {
                // Types other than email and sms fall through the switch and contribute no
                // targets.
                switch (LoginAuthType.getValue(authTypeText)) {
                    case email: {
                        list = MultilevelAuthToolbox.getConfirmTargetEmailList(userId);
                        for (LoginConfirmationTarget item : list) {
                            // Ignored ids are matched on the string form of the target id, the
                            // same form that saveLastChosenConfirmTarget stores.
                            if (!ignoreContactSet.contains(item.getId().toString())) {
                                permittedTargetList.add(item);
                            }
                            availableTargetList.add(item);
                        }
                        break;
                    }
                    case sms: {
                        list = MultilevelAuthToolbox.getConfirmTargetPhoneList(userId);
                        for (LoginConfirmationTarget item : list) {
                            if (!ignoreContactSet.contains(item.getId().toString())) {
                                permittedTargetList.add(item);
                            }
                            availableTargetList.add(item);
                        }
                        break;
                    }
                }
            }
            if (permittedTargetList == null || permittedTargetList.size() == 0) {
                return availableTargetList;
            }
        }
        return permittedTargetList;
    }

    //Load last chosen confirm target and select it. If there is no such value
    //saved, or it not present in targetList nothing happens.
    public static void loadAndSelectLastChosenConfirmTarget(String userId, List<LoginConfirmationTarget> targetList) {
        if (targetList == null || targetList.size() == 0) {
            return;
        }
        String lastUsedContactId = PreferenceManager.loadUserLevelPreference(userId, PreferenceEnum.LOGIN_LAST_USED_CONFIRM_DEST, false);
        if (lastUsedContactId == null || lastUsedContactId.length() == 0) {
            return;
        }
        // Every target with a matching id is selected. The others keep whatever selection they
        // already had, because nothing here clears it.
        for (LoginConfirmationTarget target : targetList) {
            if (target.getId().toString().equals(lastUsedContactId)) {
                target.setSelected(true);
            }
        }
    }

    /**
     * Stores the id string that loadAndSelectLastChosenConfirmTarget later compares against; a
     * null target throws NullPointerException.
     */
    public static void saveLastChosenConfirmTarget(String userId, LoginConfirmationTarget target) {
        PreferenceManager.saveUserLevelPreference(userId, PreferenceEnum.LOGIN_LAST_USED_CONFIRM_DEST, target.getId().toString());
    }

    /**
     * Produces a fresh random workstation cookie code in UUID text form.
     */
    private static String generateMLAC() {
        return UUID.randomUUID().toString();
    }

    /**
     * When confirmation was needed, inserts a new workstation record with a fresh cookie code and
     * returns that code to the caller. Otherwise, if multilevel auth is configured, rewrites the
     * record for the given cookie code with the current time and user agent and returns null. With
     * multilevel auth off, nothing is written.
     */
    public static String persistUserWorkstationLogin(String userId, String ip, String userAgent, String cookieCode) throws SQLException {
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
        }
        return null;
    }

    /**
     * Reports which contact kinds the user must fill in for the configured auth types. When both
     * email and sms are enabled, one filled kind suffices, and both are reported only when neither
     * is filled. When only one is enabled, that kind is reported if it is missing. Example:
     * setting "email,sms" with only a phone gives an empty set; setting "email" with no email
     * gives {email}.
     */
    public static Set<MandatoryContactsEnum> validateContacts(UserInfo userInfo) {
        String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
        Set<String> availableAuthTypes = new HashSet<>();
        if (authTypes == null) {
            authTypes = LoginAuthType.getDefaultSetting();
        }
        availableAuthTypes.addAll(new HashSet<>(Arrays.asList(authTypes.split(","))));

        // Entries are compared as raw strings against each type's toString, without going through
        // LoginAuthType.getValue.
        boolean isEmailEnabled = availableAuthTypes.contains(LoginAuthType.email.toString());
        boolean isSmsEnabled = availableAuthTypes.contains(LoginAuthType.sms.toString());
        boolean isEmailFilled = isContactDetailsAvailable(userInfo, LoginAuthType.email);
        boolean isPhoneFilled = isContactDetailsAvailable(userInfo, LoginAuthType.sms);
        Set<MandatoryContactsEnum> result = new HashSet<>();
        if (isEmailEnabled && isSmsEnabled) {
            if (!isEmailFilled && !isPhoneFilled) {
                result.add(MandatoryContactsEnum.email);
                result.add(MandatoryContactsEnum.phone);
                return result;
            }
        } else if (isEmailEnabled && !isEmailFilled) {
            result.add(MandatoryContactsEnum.email);
        } else if (isSmsEnabled && !isPhoneFilled) {
            result.add(MandatoryContactsEnum.phone);
        }
        return result;

    }

    /**
     * Exposes the inherited workstation entity manager through a public static accessor.
     */
    public static UserWorkstationEntityManagerIf getUserWorkstationEntityManagerInstance() {
        return MultilevelAuthToolbox.getUserWorkstationEntityManager();
    }

    /**
     * A kind counts as filled when any of its slots holds non-whitespace text; single and any
     * other type never count as filled.
     */
    private static boolean isContactDetailsAvailable(UserInfo userInfo, LoginAuthType loginType) {
        switch (loginType) {
            case email:
                return isNotNullNotEmpty(userInfo.getEmail1()) || isNotNullNotEmpty(userInfo.getEmail2()) || isNotNullNotEmpty(userInfo.getEmail3());
            case sms:
                return isNotNullNotEmpty(userInfo.getPhone1()) || isNotNullNotEmpty(userInfo.getPhone2());
            case single:
            default:
                return false;
        }
    }

    /**
     * Whitespace-only text counts as empty here, whereas the target builders above reject only
     * null and exactly empty values.
     */
    private static boolean isNotNullNotEmpty(String str) {
        return null != str && !str.trim().isEmpty();
    }
}
