package com.calretro.pacs.services.usermanager.client;

/**
 * <p>
 * RequestConsts is the place to collects all the request (and session) related
 * parameters on both server and client side.
 * </p>
 * 
 */
public interface RequestConsts
{
	/**
	 * The session ID as query string param name.
	 */
	public final static String QUERYSTRING_SESSION_ID_NAME = "sessionid";

	/**
	 * Query string parameter name carrying the parent session's ID.
	 */
	public final static String QUERYSTRING_PARENT_SESSION_ID_NAME = "ParentSession";
}
