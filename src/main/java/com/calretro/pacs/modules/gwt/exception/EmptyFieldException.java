package com.calretro.pacs.modules.gwt.exception;

import java.io.Serializable;

/**
 * Exception thrown when a mandatory field is empty (e.g, question title)
 * 
 *
 */
public class EmptyFieldException extends com.calretro.pacs.modules.gwt.exception.EPException implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the message null; use the String constructor to name the empty field.
	 */
	public EmptyFieldException()
	{
		
	}

	public EmptyFieldException(String message) 
	{
		super(message);
	}
}
