package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.io.Serializable;

/**  Client tries to update user id to the empty value
 * 
 *
 */
public class EmptyUserIdException extends UserlandException implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Goes through the String constructor so the default text is used.
	 */
	public EmptyUserIdException()
	{
		this(null);
	}

	public EmptyUserIdException(String string) 
	{
		// A null string falls back to "Empty User ID!"; an empty string is kept as it is.
		super(string == null ? "Empty User ID!" : string);
	}
}
