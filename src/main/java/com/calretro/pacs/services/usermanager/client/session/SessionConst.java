package com.calretro.pacs.services.usermanager.client.session;

/**
 * An interface defining constants applicable to sessions.
 */
public interface SessionConst {
	/** Session activation timeout in milliseconds (15 minutes). */
	public static final long ACTIVATION_TIMEOUT = 900000;
	
}
