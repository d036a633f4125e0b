/*
 * Checked exception carrying a message, an underlying cause, or both, each passed unchanged to the
 * matching Exception constructor.
 */
package com.calretro.pacs.gcp;

public class GCPTokenException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public GCPTokenException(String message) {
		super(message);
	}

	public GCPTokenException(String message, Throwable cause) {
		super(message, cause);
	}

	public GCPTokenException(Throwable cause) {
		super(cause);
	}

}
