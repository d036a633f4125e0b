package com.calretro.pacs.services.usermanager.client;

/**
 * <p>
 * This enum describes the different ways, how the comming session ID can be
 * transferred in. These values are supported, yet.
 * </p>
 * 
 */
public enum SessionIdSource
{
	/**
	 * Ways an incoming session ID may be transferred in.
	 */
	CookieOnly, QueryStringFirst, RemoteSessionInfo
}
