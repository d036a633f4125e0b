/*
 * Contact exception that lists which mandatory contact kinds, email or phone, are missing.
 */
package com.calretro.pacs.modules.gwt.exception.usermanager;

import java.util.Set;

/**
 * Exception thrown when contact details are required but not provided 
 * 
 *
 */
public class ContactDetailsRequiredException extends ContactException
{
	private static final long serialVersionUID = 1L;

	protected Set<MandatoryContactsEnum> requiredContacts;
	
	protected ContactDetailsRequiredException()
	{
	}

	/**
	 * The message constructor leaves requiredContacts null.
	 */
	public ContactDetailsRequiredException(String message)
	{
		super(message);
	}

	/**
	 * Leaves the message null, so the missing kinds are carried only in requiredContacts.
	 */
	public ContactDetailsRequiredException(Set<MandatoryContactsEnum> requiredContacts)
	{
		super();
		this.requiredContacts = requiredContacts;
	}
	
	public Set<MandatoryContactsEnum> getRequiredContacts()
	{
		return requiredContacts;
	}
}
