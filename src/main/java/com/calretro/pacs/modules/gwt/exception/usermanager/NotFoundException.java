/*
 * User-facing exception for a lookup that found nothing; it adds no state, and its no-argument
 * form carries a null message.
 */
package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.io.Serializable;

/** User not found
 * 
 *
 */
public class NotFoundException extends UserlandException implements Serializable
{
	private static final long serialVersionUID = 1L;

	public NotFoundException()
	{
		
	}
	
	public NotFoundException(String string) 
	{
		super(string);
	}
}
