/*
 * Base checked exception for the module, marked both Serializable and GWT IsSerializable so it can
 * cross the RPC boundary. Foreign exceptions are converted in one of two ways: wrapping them keeps
 * their class name, message and stack trace, while the other way replaces them with a generic
 * internal-error message.
 */
package com.calretro.pacs.modules.gwt.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class EPException extends Exception implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;
	
	protected static final String GENERAL_ERROR_MESSAGE = "Internal error";

	public EPException() {}
	
	public EPException(Throwable a_exception)
	{
		// The message joins the class string and the original message, e.g. "class
		// java.io.IOException :: disk full", and the cause itself is not chained; a null argument
		// throws NullPointerException here.
		super(a_exception.getClass().toString() + " :: " + a_exception.getMessage());
		setStackTrace(a_exception.getStackTrace());
	}

	public EPException(String message) 
	{ 
		super(message);
	}
	
	public static EPException toEPException(Exception a_exception)
	{
		// Return directly if this is an EPException (including any derived exception)
		if (a_exception instanceof EPException)
			return (EPException) a_exception;
		
		EPException newException = new EPException(a_exception);
		return newException;
	}
	
	public static EPException generalError() { return new EPException(GENERAL_ERROR_MESSAGE); }
	
	/**
	 * Unlike toEPException, any non-EP exception loses its message and trace here.
	 */
	public static EPException toEPorGeneral(Exception a_exception)
	{
		// Return directly if this is an EPException (including any derived exception)
		if (a_exception instanceof EPException)
			return (EPException) a_exception;
		
		return EPException.generalError();
	}
}
