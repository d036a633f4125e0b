package com.calretro.rmisubstitute;

/**
 * Thrown by a call that is to be run on another device (e.g. the owner of a study); the caller
 * sends the call on to that device.
 */
public class RedirectCallException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String m_device;

	public RedirectCallException(String device) {
		super("Call redirected to " + device);
		m_device = device;
	}

	public String getDevice() {
		return m_device;
	}

}
