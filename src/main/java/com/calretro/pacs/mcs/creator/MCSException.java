/*
 * Checked base exception for media creation errors; its constructors pass message, cause and the
 * suppression and stack-trace flags straight to Exception.
 */
package com.calretro.pacs.mcs.creator;

public class MCSException extends Exception {

	private static final long serialVersionUID = 1L;

	public MCSException() {
	}

	public MCSException(String message) {
		super(message);
	}

	public MCSException(Throwable cause) {
		super(cause);
	}

	public MCSException(String message, Throwable cause) {
		super(message, cause);
	}

	public MCSException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
