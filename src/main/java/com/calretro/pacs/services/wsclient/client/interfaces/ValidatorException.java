package com.calretro.pacs.services.wsclient.client.interfaces;

/**
 * The validation request could not be sent to the replica device, or its answer not read.
 */
public class ValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidatorException(String message, Throwable cause) {
		super(message, cause);
	}

}
