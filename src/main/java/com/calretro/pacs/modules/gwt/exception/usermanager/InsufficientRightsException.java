package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.io.Serializable;

/**  Client tries to access something he doesn't have the sufficient rights for.
 * 
 *
 */
public class InsufficientRightsException extends UserlandException implements Serializable
{
	private static final long serialVersionUID = 1L;

	public InsufficientRightsException()
	{
		
	}
	
	/**
	 * Message is shown as given.
	 */
	public InsufficientRightsException(String string) 
	{
		super(string);
	}
}
