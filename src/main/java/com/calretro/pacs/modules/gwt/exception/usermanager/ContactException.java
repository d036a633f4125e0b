/*
 * Common parent for contact-detail exceptions, a user-facing exception whose protected no-argument
 * constructor is reachable only from subclasses and from the package.
 */
package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

/** Parent exception for every contact details exception
 * 
 *
 */
public class ContactException extends UserlandException
{
	private static final long serialVersionUID = 1L;

	protected ContactException()
	{
	}

	public ContactException(String message) 
	{
		super(message);
	}
}
