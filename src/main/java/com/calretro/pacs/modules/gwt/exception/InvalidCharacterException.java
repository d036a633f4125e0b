package com.calretro.pacs.modules.gwt.exception;

import java.io.Serializable;

/**
 * Exception thrown when a field contains invalid character
 * 
 *
 */
public class InvalidCharacterException extends EPException implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the message null when no detail is given.
	 */
	public InvalidCharacterException()
	{
	}

	public InvalidCharacterException(String message) 
	{
		super(message);
	}
}
