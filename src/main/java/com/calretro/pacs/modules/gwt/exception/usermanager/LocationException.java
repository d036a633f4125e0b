package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.io.Serializable;

/** Location hierarchy related exceptions (cannot delete non-empty location for example)
 * 
 *
 */
public class LocationException extends UserlandException implements Serializable
{
	private static final long serialVersionUID = 1L;

	public LocationException()
	{
		
	}
	
	/**
	 * Message is shown as given.
	 */
	public LocationException(String string) 
	{
		super(string);
	}
}
