package com.calretro.pacs.modules.gwt.exception;

/** Exception thrown when an operation times out
 * 
 *
 */
public class TimeoutException extends UserlandException 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Protected so that only serialization and subclasses can build one without a message.
	 */
	protected TimeoutException()
	{
		
	}
	
	public TimeoutException(String message)
	{
		super(message);
	}
}
