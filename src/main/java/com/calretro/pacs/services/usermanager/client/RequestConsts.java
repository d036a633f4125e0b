package com.calretro.pacs.services.usermanager.client;

/**
 * The values are HTTP cookie and query-string parameter names.
 */
public interface RequestConsts {
	public static final String COOKIE_SESSION_ID_NAME = "sessionid";
	/** contains the secure (https) session id. */ 
	public static final String COOKIE_SESSION_ID_SECURE_NAME = "sessionid_secure";
	/**
	 * This has the same value as the cookie name, so a lookup by name alone cannot tell whether
	 * the id came from the cookie or the query string.
	 */
	public static final String QUERYSTRING_SESSION_ID_NAME = "sessionid";
	public static final String QUERYSTRING_PARENT_SESSION_ID_NAME = "ParentSession";
	/** multifactor auth id parameter for login. */
	public static final String QUERYSTRING_MULTILEVELAUTH_ID_NAME = "multilevelAuthId";
}
