package com.calretro.pacs.modules.gwt.exception;

/**
 * Exception thrown when a model for example contains too many rows.
 * 
 *
 */
public class TooManyRowsException extends com.calretro.pacs.modules.gwt.exception.EPException
{
	private static final long serialVersionUID = 1L;

	public TooManyRowsException()
	{
		
	}
	
	/**
	 * Takes on EPException's "class :: message" wrapping of e.
	 */
	public TooManyRowsException(Exception e)
	{
		super(e);
	}

	public TooManyRowsException(String message) 
	{
		super(message);
	}
}
