/*
 * User-facing exception tied to the user details model; it adds no state, and the no-argument
 * constructor leaves the message null.
 */
package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.io.Serializable;

/** Exception added with the user details model
 * 
 *
 */
public class UserFieldException extends UserlandException implements Serializable
{
	private static final long serialVersionUID = 1L;

	public UserFieldException()
	{
		
	}

	public UserFieldException(String message) 
	{ 
		super(message);
	}

}
