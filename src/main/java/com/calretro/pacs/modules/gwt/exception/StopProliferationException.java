package com.calretro.pacs.modules.gwt.exception;

/*
 This exception does not inherit from any of the others. It indicates that code processing should be stopped, and the
 exception shouldn't propagate, but the handler of this exception should do something reasonable to visually indicate
 that an error occurred.
 */
public class StopProliferationException extends Exception
{
	/**
	 * Extends Exception directly, so catching EPException never catches it.
	 */
	private static final long serialVersionUID = 1L;
	
}
