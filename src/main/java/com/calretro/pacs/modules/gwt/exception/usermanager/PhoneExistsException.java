/*
 * Contact-exists exception with a fixed message for duplicate phone numbers;
 * getExistingPhoneIndices returns the index list passed in, which the protected constructor leaves
 * null.
 */
package com.calretro.pacs.modules.gwt.exception.usermanager;

import java.util.List;

/**
 * Exception thrown when a phone number already exists
 * 
 *
 */
public class PhoneExistsException extends ContactExistsException
{
	private static final long serialVersionUID = 1L;

	protected PhoneExistsException()
	{
	}

	public PhoneExistsException(List<Integer> existingPhoneIndices)
	{
		super("Phone number is already used!", existingPhoneIndices);
	}
	
	public List<Integer> getExistingPhoneIndices()
	{
		return existingIndices;
	}
}
