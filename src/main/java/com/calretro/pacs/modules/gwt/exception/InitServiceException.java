package com.calretro.pacs.modules.gwt.exception;

/** Exception thrown when we need to init our client before accessing the server
 * 
 */
public class InitServiceException extends com.calretro.pacs.modules.gwt.exception.EPException
{
	/**
	 * Base for client init failures; it has no message or data of its own.
	 */
	private static final long serialVersionUID = 1L;
}
