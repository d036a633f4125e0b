package com.calretro.pacs.services.usermanager.client;

/**
 * Thrown when the keys the user manager signs sessions with cannot be loaded or used.
 */
public class KeyManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public KeyManagerException(String message) {
		super(message);
	}

	public KeyManagerException(String message, Throwable cause) {
		super(message, cause);
	}

}
