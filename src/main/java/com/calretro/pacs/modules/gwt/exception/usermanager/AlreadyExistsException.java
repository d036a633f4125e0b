package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.io.Serializable;

/** When trying to add a username that already exists or a client id that already exists
 * 
 *
 */
public class AlreadyExistsException extends UserlandException implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Message stays null; pass text for the user-facing dialog.
	 */
	public AlreadyExistsException()
	{
		
	}
	
	public AlreadyExistsException(String string) 
	{
		super(string);
	}
}
