/*
 * User-facing exception for a rejected password; it adds nothing to UserlandException beyond its
 * type, so handlers can catch it separately.
 */
package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.io.Serializable;

/** Password is not valid
 * 
 *
 */
public class InvalidPasswordException extends UserlandException implements Serializable
{
	private static final long serialVersionUID = 1L;

	public InvalidPasswordException()
	{
		
	}

	public InvalidPasswordException(String message) 
	{ 
		super(message);
	}
}
