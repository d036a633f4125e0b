package com.calretro.pacs.modules.gwt.exception;

/**
 * The server's previous initialization did not finish, so the client cannot start; carries the
 * message the init page shows.
 */
public class PreviousInitIncompleteException extends InitServiceException
{
	private static final long serialVersionUID = 1L;

	private String errorMessage;

	public PreviousInitIncompleteException() {}

	public PreviousInitIncompleteException(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
