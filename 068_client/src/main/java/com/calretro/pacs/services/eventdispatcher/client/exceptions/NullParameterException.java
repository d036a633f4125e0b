/*
 * Declared by the event dispatcher facade methods for null arguments; built with or without a
 * message, which goes straight to EPException.
 */
package com.calretro.pacs.services.eventdispatcher.client.exceptions;

import com.calretro.pacs.modules.gwt.exception.EPException;

import java.io.Serializable;

public class NullParameterException extends EPException implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public NullParameterException() {
		super();
	}
	
	public NullParameterException(String msg) {
		super(msg);
	}
}
