/*
 * Signals that a contact already exists and carries the list indices that clash; the protected
 * no-argument constructor leaves that list null.
 */
package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.util.List;

public class ContactExistsException extends UserlandException {

	private static final long serialVersionUID = 1L;
	
	protected List<Integer> existingIndices;
	
	protected ContactExistsException() {
		super();
	}
	
	public ContactExistsException(String message, List<Integer> existingIndices) {
		super(message);
		this.existingIndices = existingIndices;
	}
	

}
