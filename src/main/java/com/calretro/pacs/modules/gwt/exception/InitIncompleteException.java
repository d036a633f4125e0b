package com.calretro.pacs.modules.gwt.exception;

/** Exception thrown when we need to init our client before accessing the server
 * 
 */
public class InitIncompleteException extends InitServiceException
{
	/**
	 * Marks the client init as not finished; catching InitServiceException also catches this.
	 */
	private static final long serialVersionUID = 1L;
}
