package com.calretro.pacs.modules.gwt.descriptors.settings;

/*
 * Handles different level of authentication types (implemented only on the server side)
 */
public enum LoginAuthType {
	// the value level means what type of level the authentication type belongs to.
	// If all the selected authentication levels belong to SINGLE type than the single authentication
	// will work, otherwise multilevel authentication will be used
	// The order of the enum values doesn't matter
	// TODO more text describing this, maybe more detailed enum names

	/*
	 * Email sending:
	 * does not use secondary protocol, only the layered 2 layered authentication
	 */
	email(
		LEVEL.MULTI, 
		"MELVILOR_DICOMSRV_AUTH_TYPE_EMAIL", 
		GUI_APPEARANCE.ENABLED),

	/*
	 * SMS sending:
	 * does not use secondary protocol, only the layered 2 layered authentication
	 */
	sms(
		LEVEL.MULTI, 
		"MELVILOR_DICOMSRV_AUTH_TYPE_SMS", 
		GUI_APPEARANCE.ENABLED),

	/*
	 * It means one level authentication
	 */
	single(
		LEVEL.SINGLE, 
		"MELVILOR_DICOMSRV_AUTH_TYPE_SINGLE", 
		GUI_APPEARANCE.HIDDEN),
	/**
	 * The enum constant names are lower case because toString() is compared with stored setting
	 * texts in getValue.
	 */
	;

	/*
	 * Authentication level: one step (password) or multi step (password plus something)
	 */
	public enum LEVEL {
		SINGLE, MULTI
	}

	/*
	 * This is included for easy adjustable restrictions for this enum
	 */
	public enum GUI_APPEARANCE {
		// this form field does not appear
		HIDDEN,
		// this form field appears, can be read, but not edited (disabled, field cannot be empty)
		DISABLED,
		// this form field appears can be read AND edited (enabled) (field cannot be empty)
		ENABLED
	}

	// level of this authentication type
	private LEVEL level;
	
	// key used to fetch this text for multi-language support
	private String settingTextKey;
	
	private GUI_APPEARANCE guiAppearance;

	LoginAuthType(LEVEL level, String settingTextKey, GUI_APPEARANCE guiAppearance) {
		this.level = level;
		this.settingTextKey = settingTextKey;
		this.guiAppearance = guiAppearance;
	}

	public LEVEL getLevel() {
		return level;
	}

	public String getSettingTextKey() {
		return settingTextKey;
	}

	public GUI_APPEARANCE getGuiAppearance() {
		return guiAppearance;
	}

	
	// the default setting should be of course working
	public static String getDefaultSetting() {
		// The value is "single", the only SINGLE level constant, so the default never turns on
		// multilevel authentication.
		return single.toString();
	}

	/*
	 * Gives back the object of the enum value that corresponds to the
	 * passed authTypeText setting value text.
	 * If an invalid value is passed it returns the default
	 */
	public static LoginAuthType getValue(String authTypeText) {
		// Matching is exact and case-sensitive; null, "", "EMAIL" or any unknown text gives
		// single, never an exception.
		LoginAuthType result = null;

		if (email.toString().equals(authTypeText)) {
			result = email;
		} else if (sms.toString().equals(authTypeText)) {
			result = sms;
		} else {
			// Any unknown text becomes single, so a mistyped value quietly turns off multilevel
			// authentication for that entry.
			result = single;
		}
		return result;
	}

	/*
	 * Returns true if any of the specified setting texts belongs to a multi-level
	 * authentication.
	 * Returns false for an empty parameter
	 */
	public static boolean isMultilevelAuth(String[] authTypes) {
		// A null array throws NullPointerException; an empty array gives false, and null entries
		// count as single.
		for (String authTypeText : authTypes) {
			LoginAuthType authType = LoginAuthType.getValue(authTypeText);
			// Returns at the first MULTI entry, e.g. {"single","sms"} gives true.
			if (LEVEL.MULTI.equals(authType.getLevel())) {
				return true;
			}
		}
		return false;
	}

}
