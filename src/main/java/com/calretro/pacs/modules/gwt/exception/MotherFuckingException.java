/*
 * Unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.calretro.pacs.modules.gwt.exception;

/** Unchecked exception...
 * 
 */
public class MotherFuckingException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public MotherFuckingException(String message)
	{
		super(message);
	}
}
