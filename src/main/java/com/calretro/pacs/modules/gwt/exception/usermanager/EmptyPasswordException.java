/*
 * User-facing exception that marks an attempt to set an empty password; the no-argument
 * constructor leaves the message null.
 */
package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.io.Serializable;

/**  Client tries to update password to empty value
 * 
 *
 */
public class EmptyPasswordException extends UserlandException implements Serializable
{
	private static final long serialVersionUID = 1L;

	public EmptyPasswordException()
	{
		
	}
	
	public EmptyPasswordException(String string) 
	{
		super(string);
	}
}
