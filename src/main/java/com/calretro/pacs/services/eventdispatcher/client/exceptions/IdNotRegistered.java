/*
 * Declared only by the regEvent methods among the facade operations; built with or without a
 * message, which goes to EPException.
 */
package com.calretro.pacs.services.eventdispatcher.client.exceptions;

import com.calretro.pacs.modules.gwt.exception.EPException;

import java.io.Serializable;

public class IdNotRegistered extends EPException implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public IdNotRegistered() {
		super();
	}
	
	public IdNotRegistered(String msg) {
		super(msg);
	}
}
