package com.calretro.rmisubstitute;

/**
 * Raised on this side of a call: the peer could not be reached, refused the call, or the call
 * could not be sent or read back.
 */
public class LocalException extends Exception {

	private static final long serialVersionUID = 1L;

	public LocalException(String msg) {
		super(msg);
	}

}
