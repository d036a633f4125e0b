package com.calretro.pacs.services.wsclient.client.interfaces;

/**
 * A web service call to a replica device failed.
 */
public class WsException extends Exception {

	private static final long serialVersionUID = 1L;

	public WsException(String message) {
		super(message);
	}

	public WsException(String message, Throwable cause) {
		super(message, cause);
	}

}
