/*
 * Contact-exists exception with a fixed message for duplicate email addresses;
 * getExistingMailIndices returns the index list passed in, which the protected constructor leaves
 * null.
 */
package com.calretro.pacs.modules.gwt.exception.usermanager;

import java.util.List;

/**
 * Exception thrown when an email address already exists
 * 
 *
 */
public class EmailExistsException extends ContactExistsException
{
	private static final long serialVersionUID = 1L;

	protected EmailExistsException()
	{
	}

	public EmailExistsException(List<Integer> existingMailIndices)
	{
		super("Email address is already used!", existingMailIndices);
	}
	
	public List<Integer> getExistingMailIndices()
	{
		return existingIndices;
	}
}
