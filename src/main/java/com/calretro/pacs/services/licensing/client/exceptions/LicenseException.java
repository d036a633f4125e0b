package com.calretro.pacs.services.licensing.client.exceptions;

import com.calretro.pacs.modules.gwt.exception.EPException;

/**
 * LicenseException is used when the user's license fails in some way.
 */
public class LicenseException extends EPException {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to "license" so callers of getNewLicType always get a value when the constructor
	 * without a type is used.
	 */
	private String m_newLicType = "license";

	public LicenseException() {
	}

	/**
	 * @param msg
	 *            the message to provide the user
	 */
	public LicenseException(String msg) {
		super(msg);
	}
	/**
	 * Carries a license type alongside the message; the given type replaces the default, even if
	 * null.
	 */
	public LicenseException(String msg, String newLicType) {
		super(msg);
		m_newLicType = newLicType;
	}

	public String getNewLicType() {
		return m_newLicType;
	}

}
