/*
 * User-facing exception for two password entries that differ; it extends UserlandException, so it
 * shows WARNING severity by default, and it adds no fields.
 */
package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.io.Serializable;

/**  The given passwords do not match
 * 
 *
 */
public class NotMatchingPasswords extends UserlandException implements Serializable
{
	private static final long serialVersionUID = 1L;

	public NotMatchingPasswords()
	{
		
	}
	
	public NotMatchingPasswords(String string) 
	{
		super(string);
	}
}
