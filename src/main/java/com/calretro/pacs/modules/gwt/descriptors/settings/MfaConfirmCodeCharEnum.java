/*
 * Lists three confirmation-code character kinds, each carrying one localization key that callers
 * read through its getter.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public enum MfaConfirmCodeCharEnum {
	num("MELVILOR_DICOMSRV_MFA_CONFIRM_NUM"),
	lower("MELVILOR_DICOMSRV_MFA_CONFIRM_LOWER"),
	upper("MELVILOR_DICOMSRV_MFA_CONFIRM_UPPER");

	private MfaConfirmCodeCharEnum( String localizationKey ) {
		this.localizationKey = localizationKey;
	}

	/**
	 * Set only by the constructor and with no setter, so each constant keeps the key it was
	 * declared with.
	 */
	private String localizationKey;

	public String getLocalizationKey() {
		return localizationKey;
	}
}
