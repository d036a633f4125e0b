package com.calretro.pacs.modules.gwt.exception;

/**
 * A study or a list could not be locked, or a lock did not hold.
 */
public class LockException extends EPException
{
	private static final long serialVersionUID = 1L;

	public LockException() {}

	public LockException(String message)
	{
		super(message);
	}

	public LockException(Exception cause)
	{
		super(cause);
	}
}
