package com.calretro.pacs.modules.gwt.exception.usermanager;

import java.util.List;

/**
 * Exception thrown when the contacts already exist (e.g, duplicate phone/mail)
 * 
 *
 */
public class ContactExistsException extends ContactException
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stored as given; subclasses expose it under mail- or phone-specific getter names.
	 */
	protected List<Integer> existingIndices;
	
	protected ContactExistsException()
	{
		
	}

	public ContactExistsException(String message, List<Integer> existingIndices) 
	{
		super(message);
		this.existingIndices = existingIndices;
	}
}
