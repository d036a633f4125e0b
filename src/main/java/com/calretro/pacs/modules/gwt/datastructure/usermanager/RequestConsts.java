/*
 * Holds the shared names of session cookies and query-string parameters, plus a helper that builds
 * a per-key cookie name for the multilevel auth id.
 */
package com.calretro.pacs.modules.gwt.datastructure.usermanager;

public interface RequestConsts
{
	/**
	 * Cookie names associated with sessionid and securesessionid.
	 */
	public static final String COOKIE_SESSION_ID_NAME = "sessionid";
	public static final String COOKIE_SESSION_ID_SECURE_NAME = "sessionid_secure";
	
	public static final String QUERYSTRING_SESSION_ID_NAME = "sessionid";
	public static final String QUERYSTRING_PARENT_SESSION_ID_NAME = "ParentSession";
	public static final String QUERYSTRING_MULTILEVELAUTH_ID_NAME = "multilevelAuthId";
	
	
	/**
	 * Joins the parameter name and argument with an underscore, so "x" gives "multilevelAuthId_x";
	 * a null argument becomes the text "null".
	 */
	public static String getMlacCookieKey(String m101)
	{
		return QUERYSTRING_MULTILEVELAUTH_ID_NAME + "_" + m101;
	}
}
