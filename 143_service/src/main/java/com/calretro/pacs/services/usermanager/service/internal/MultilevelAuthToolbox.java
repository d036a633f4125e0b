package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingLoginConfirmTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget.ID;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManager;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.SecurityRecKey;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.UserPreferences;

import java.io.IOException;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Helper class for multilevel authentication.
 */
public class MultilevelAuthToolbox {

	private static final char FILLER_CHAR = '*';
	private static final int MAIL_CHARS_TO_KEEP = 2;
	private static final int PHONE_CHARS_TO_KEEP = 4;

	/**
	 * A saved confirmation code is accepted for this many hours after its save time; see
	 * checkConfirmCode.
	 */
	private static final int CONFIRM_MESSAGE_EXPIRE = 1; // hours
	private static final String CONFIRMCODE_CHARARRAY = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final int CONFIRMCODE_LENGTH = 8;

	/**
	 * One shared SecureRandom draws every confirmation code, so codes do not come from a seeded,
	 * repeatable sequence.
	 */
	private static SecureRandom random = new SecureRandom();

	/**
	 * Each character is drawn independently from the 62-character alphabet, so an 8-character code
	 * has 62^8, about 2.2 * 10^14, possible values.
	 */
	private static String randomString(int len) {
		final StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append(CONFIRMCODE_CHARARRAY.charAt(random.nextInt(CONFIRMCODE_CHARARRAY.length())));
		}
		return sb.toString();
	}

	/**
	 * Returns true if the authentication types configured for {@link SecurityRecKey#optAuthType} require multilevel authentication.
	 * 
	 * @see LoginAuthType#isMultilevelAuth(String...)
	 */
	public static boolean isMultilevelAuthSet() {
		// The property is a comma-separated list of auth type names. A missing property means
		// multilevel authentication is off.
		String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
		if (authTypes == null) {
			return false;
		}
		return LoginAuthType.isMultilevelAuth(authTypes.split(","));
	}

	/**
	 * Returns true if the given user must perform multilevel authentication before login. This happens when the user is not a static
	 * user, multilevel authentication is set in security record configuration, and there is no {@link UserWorkstationEntity} in DB
	 * associated with the given user ID and workstation IP.
	 */
	public static boolean isMultilevelAuthNeeded(String userId, String ip) {
		// Static users are exempt before any configuration or database lookup is done.
		if (SessionToolbox.isStaticUser(userId)) {
			return false;
		}

		if (isMultilevelAuthSet()) {
			UserWorkstationEntityManager workstationManager = UserWorkstationEntityManager.getInstance();
			// A stored user-IP pair means this workstation was already confirmed. Every new IP for
			// the same user needs confirmation again.
			if (workstationManager.exists(UserWorkstationEntity.getId(userId, ip))) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	private static String fill(char filler, int length) {
		char[] chars = new char[length];
		Arrays.fill(chars, filler);
		return new String(chars);
	}

	private static String disguiseEmail(String email) {
		int atIndex = email.indexOf('@');
		// no @ in email:
		if (atIndex < 0) {
			return email;
		}
		String id = email.substring(0, atIndex);
		if (id.length() > MAIL_CHARS_TO_KEEP) {
			return id.substring(0, MAIL_CHARS_TO_KEEP) + fill(FILLER_CHAR, id.length() - MAIL_CHARS_TO_KEEP) + email.substring(atIndex);
		} else {
			// small id:
			return email;
		}
	}

	/**
	 * Gets all available email destinations for sending multilevel authentication confirmation message to from database. Empty emails are
	 * filtered out. The destinations are disguised. Returns null if the user is not found or an exception occurred.
	 */
	private static List<LoginConfirmationTarget> getConfirmTargetEmailList(String userId) {
		// Only the first matching row is read. Each non-empty column keeps its own fixed ID, so
		// EMAIL3 stays EMAIL3 even when EMAIL1 is empty. A found row with no emails yields an
		// empty list, not null.
		String query = "select EMAIL1, EMAIL2, EMAIL3 from " + IMEnvBase.getEnv("ACCESSTBL") + " where USERID=?";
		Helper.DEBUG("getUserMailList query:" + query);
		try (PreparedStatement statement = IMEnv.getDB().prepareStatement(query)) {
			statement.setString(1, userId);
			try (ResultSet resultSet = statement.executeQuery()) {
				if (resultSet.next()) {
					String email1 = resultSet.getString("EMAIL1");
					String email2 = resultSet.getString("EMAIL2");
					String email3 = resultSet.getString("EMAIL3");
					List<LoginConfirmationTarget> targetList = new ArrayList<LoginConfirmationTarget>();
					if (email1 != null && !"".equals(email1)) {
						targetList.add(new LoginConfirmationTarget(ID.EMAIL1, email1, disguiseEmail(email1)));
					}
					if (email2 != null && !"".equals(email2)) {
						targetList.add(new LoginConfirmationTarget(ID.EMAIL2, email2, disguiseEmail(email2)));
					}
					if (email3 != null && !"".equals(email3)) {
						targetList.add(new LoginConfirmationTarget(ID.EMAIL3, email3, disguiseEmail(email3)));
					}
					return targetList;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keeps the last 4 characters, e.g. "5551234567" (10 chars, n = 6) becomes "******4567".
	 * Numbers of 4 characters or fewer are shown in full.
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
	 * Gets all available mobile phone destinations for sending multilevel authentication confirmation message to from database. Empty
	 * phones are filtered out. The destinations are disguised. Returns null if the user is not found or an exception occurred.
	 */
	private static List<LoginConfirmationTarget> getConfirmTargetPhoneList(String userId) {
		String query = "select PHONE1, PHONE2 from " + IMEnvBase.getEnv("ACCESSTBL") + " where USERID=?";
		Helper.DEBUG("getPhoneList query:" + query);
		try (PreparedStatement statement = IMEnv.getDB().prepareStatement(query)) {
			statement.setString(1, userId);
			try (ResultSet resultSet = statement.executeQuery()) {
				if (resultSet.next()) {
					String phone1 = resultSet.getString("PHONE1");
					String phone2 = resultSet.getString("PHONE2");
					List<LoginConfirmationTarget> targetList = new ArrayList<LoginConfirmationTarget>();
					if (phone1 != null && !"".equals(phone1)) {
						targetList.add(new LoginConfirmationTarget(ID.PHONE1, phone1, disguisePhone(phone1)));
					}
					if (phone2 != null && !"".equals(phone2)) {
						targetList.add(new LoginConfirmationTarget(ID.PHONE2, phone2, disguisePhone(phone2)));
					}
					return targetList;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Generates confirmation code for multilevel authentication with user with the given ID, saves it in database for the user, and
	 * returns it.
	 */
	public static String generateAndSaveConfirmCode(String userId) {
		// The save time stored with the code is the start of the expiry window checked in
		// checkConfirmCode.
		String confirmCode = randomString(CONFIRMCODE_LENGTH);
		MultilevelAuthInfo authInfo = new MultilevelAuthInfo(confirmCode, new Date());
		Helper.DEBUG("generateAndSaveConfirmCode: " + authInfo.toString());
		AccessEntityManager accessManager = AccessEntityManager.getInstance();
		accessManager.updateMultilevelAuthCode(userId, authInfo);
		return confirmCode;
	}

	/**
	 * Generates message content/body and passes it to the table broker to send an email to the given confirmTarget.
	 * For now, only sending email is implemented.
	 */
	public static void sendConfirmMessage(String senderName, String userId, LoginConfirmationTarget confirmTarget, String confirmCode)
			throws InterruptedException, IOException, NotFoundException {
		// Only email targets are sent. Any other type, e.g. sms, ends in NotFoundException.
		if (LoginAuthType.email.equals(confirmTarget.getAuthType())) {
			sendConfirmMail(senderName, userId, confirmTarget.getTarget(), confirmCode);
		} else {
			throw new NotFoundException("Sending multilevel authentication confirm message with authentication type '"
					+ confirmTarget.getAuthType().toString() + "' is not implemented!");
		}
	}

	private static void sendConfirmMail(String senderName, String userId, String confirmTarget, String confirmCode)
			throws InterruptedException, IOException, NotFoundException {

		// A target that is blank after trimming is rejected before any message is built.
		if (confirmTarget == null || confirmTarget.trim().length() == 0) {
			throw new NotFoundException("Empty confirmation target! Cannot send confirmation message!");
		}

		String title = LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESSAGE_TITLE");
		String from = "\"" + IMEnvBase.getEnv("SHORT_PRODUCT_NAME") + " Server\" ";

		String mess1 = LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS1");
		String mess2 = LocalizedMessage.getSimpleMessage("LOGIN_MULTILEVEL_AUTH_MESS2");

		// The text and HTML bodies carry the same two localized lines and the code, so either
		// rendering shows the code.
		String messageTxt = mess1 + "\n\n" + mess2 + "\n" + confirmCode;

		String messageHTML = "<HTML><HEAD><TITLE>" + IMEnvBase.getEnv("SHORT_PRODUCT_NAME") + " " + title + "</TITLE></HEAD>\n"
				+ "<BODY>\n" + mess1 + "<br><br>" + mess2 + "<br>" + confirmCode + "\n" + "</BODY></HTML>\n";

		TableBrokerFacade broker = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		broker.dcNotifySendMail(senderName, confirmTarget, from, title, messageTxt, messageHTML, userId);
	}

	public static boolean checkConfirmCode(String userId, String confirmCode) {
		AccessEntityManager accessManager = AccessEntityManager.getInstance();
		MultilevelAuthInfo authInfo = accessManager.getMultilevelAuthCode(userId);
		// A missing record or save time counts as expired. With a save at 10:00 the deadline is
		// 11:00, and a check at exactly 11:00 fails because after() is strict.
		boolean justInTime = false;
		if (authInfo != null && authInfo.getTime() != null) {
			Calendar deadline = Calendar.getInstance();
			deadline.setTime(authInfo.getTime());
			deadline.add(Calendar.HOUR_OF_DAY, CONFIRM_MESSAGE_EXPIRE);
			Date now = new Date();
			justInTime = deadline.getTime().after(now);
		}
		if (!justInTime) {
			Helper.INFOLOG("Multilevel authentication confirmation timeout. UserId:" + userId);
		}
		// Both checks always run, so an expired and wrong code logs both reasons. The comparison
		// is case-sensitive, matching the mixed-case alphabet.
		boolean validCode = (authInfo != null && authInfo.getCode() != null && authInfo.getCode().equals(confirmCode));
		if (!validCode) {
			Helper.INFOLOG("Multilevel authentication confirmation code is invalid. UserId:" + userId);
		}
		return justInTime && validCode;
	}

	private static int countUsersWithoutMail() {
		// Counts users whose three email columns are all null or empty, the same rule that leaves
		// getConfirmTargetEmailList with no targets.
		String query = "select count(*) from " + IMEnvBase.getEnv("ACCESSTBL")
				+ " where (EMAIL1 is NULL or EMAIL1='') and (EMAIL2 is NULL or EMAIL2='') and (EMAIL3 is NULL or EMAIL3='')";
		Helper.DEBUG("countUsersWithoutMail query:" + query);
		int count = 0;
		try (Statement statement = IMEnv.getDB().createStatement(); ResultSet resultSet = statement.executeQuery(query);) {
			if (resultSet.next()) {
				count = resultSet.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	private static int countUsersWithoutPhone() {
		String query = "select count(*) from " + IMEnvBase.getEnv("ACCESSTBL") + " where (PHONE1 is NULL or PHONE1='') and (PHONE2 is NULL or PHONE2='')";
		Helper.DEBUG("countUsersWithoutPhone query:" + query);
		int count = 0;
		try (Statement statement = IMEnv.getDB().createStatement(); ResultSet resultSet = statement.executeQuery(query);) {
			if (resultSet.next()) {
				count = resultSet.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Counts users that will not be able to login to the server when the user should confirm the login with the given confirmation type.
	 * E.g. in case of email confirmation, users without email cannot login.
	 */
	public static int countUsersCannotLogin(LoginAuthType authType) {
		// Confirmation types other than email and sms never block a login, so they count 0.
		switch (authType) {
		case email:
			return countUsersWithoutMail();
		case sms:
			return countUsersWithoutPhone();
		case single:
		default:
			return 0;
		}
	}

	/**
	 * Returns database values of all the possible confirmation destinations for multilevel authentication for the user, regardless of
	 * security record configurations.
	 */
	public static List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) {
		// Uses every type enabled for the GUI, not the configured ones. The order of targets
		// follows the LoginAuthType declaration order.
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
					// do nothing
				}
			}
		}

		return targetList;
	}

	/**
	 * Returns the confirmation targets of the configured authentication types that the user has not chosen to ignore. If none of them is
	 * permitted, all targets of the configured authentication types are returned.
	 */
	public static List<LoginConfirmationTarget> collectPermittedConfirmTargetList(String userId) {
		// availableTargetList gets every target of the configured types. permittedTargetList gets
		// only those whose ID string is not in the user's ignored set.
		List<LoginConfirmationTarget> availableTargetList = new ArrayList<LoginConfirmationTarget>();
		List<LoginConfirmationTarget> permittedTargetList = new ArrayList<LoginConfirmationTarget>();
		String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
		if (authTypes != null) {
			UserPreferences prefs = new UserPreferences(userId);
			prefs.load();
			String ignoreContacts = prefs.getPreference("LOGIN_IGNORED_USER_CONTACTS".toLowerCase());
			String[] chosenValues = ignoreContacts.split(",");
			Set<String> ignoreContactSet = SettingLoginConfirmTarget.setOfValues(chosenValues);

			String[] authTypeArray = authTypes.split(",");

			List<LoginConfirmationTarget> list = null;
			for (String authTypeText : authTypeArray) {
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
				case single:
				default:
					// do nothing
				}
			}
			// If the ignored set would leave nothing, all targets of the configured types are
			// returned instead. A user with any contact therefore always gets a target.
			if (permittedTargetList != null && permittedTargetList.size() != 0) {
				return permittedTargetList;
			}
		}
		return availableTargetList;
	}

	/**
	 * Based on the last saved user preference, updates {@link LoginConfirmationTarget#setSelected(boolean)} in targetList.
	 */
	public static void loadAndSelectLastChosenConfirmTarget(String userId, List<LoginConfirmationTarget> targetList) {
		// A null or empty list, or no stored preference, leaves every target's selection as it
		// was. Targets that do not match are not deselected.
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
	 * Saves the chosen confirmation target as a user preference.
	 */
	public static void saveLastChosenConfirmTarget(String userId, LoginConfirmationTarget target) {
		UserPreferences prefs = new UserPreferences(userId);
		prefs.load();
		// The ID's string form is stored, the same form loadAndSelectLastChosenConfirmTarget
		// compares against.
		prefs.setPreference("LOGIN_LAST_USED_CONFIRM_DEST".toLowerCase(), target.getId().toString());
		prefs.save();
	}

	/**
	 * If multilevel authentication is needed for the user with the given user ID on the given workstation IP, the user-IP pair is
	 * inserted into the persisted store of the known user-IP pairs.
	 */
	public static void persistUserWorkstationLogin(String userId, String ip) {
		UserWorkstationEntityManager workstationManager = UserWorkstationEntityManager.getInstance();
		Date now = new Date();
		UserWorkstationEntity entity = new UserWorkstationEntity(userId, ip, now);
		// A pair is recorded only while multilevel auth applies, so static users and servers
		// without it store nothing. Once stored, isMultilevelAuthNeeded returns false for this
		// pair.
		if (isMultilevelAuthNeeded(userId, ip) && !workstationManager.exists(entity.getId())) {
			workstationManager.insertEntity(entity);
		}
	}

}
