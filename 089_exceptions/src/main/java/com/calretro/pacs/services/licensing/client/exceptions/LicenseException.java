/*
 * Exception for the licensing client, extending EPException and built with or without a message.
 */
package com.calretro.pacs.services.licensing.client.exceptions;

import com.calretro.pacs.modules.gwt.exception.EPException;

public class LicenseException extends EPException {
	private static final long serialVersionUID = 1L;

	public LicenseException() {
	}

	/**
	 * Passes the message text on to EPException.
	 */
	public LicenseException(String s) {
		super(s);
	}
} /* LicenseException */
