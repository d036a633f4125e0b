package com.calretro.pacs.modules.gwt.exception.validation;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.util.StringJoiner;

/**
 * This is the ValidationException that is raised when an object
 * is invalid.
 */
public class ValidationException extends UserlandException
{
	private static final long serialVersionUID = 1L;
	
	ErrorList<? extends ValidationElement> errorList;
	
	/**
	 * The no-argument constructor leaves errorList null, which getMessage tolerates.
	 */
	private ValidationException () {
	}
	
	public ValidationException (ErrorList<? extends ValidationElement> errorList) {
		this.errorList = errorList;
	}
	
	/**
	 * The errors, as the list of the element type the caller knows it to hold.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ValidationElement> ErrorList<T> getErrorList() {
		return (ErrorList<T>) errorList;
	}

	/**
	 * Joins the messages of all errors, one per line.
	 */
	@Override
	public String getMessage() {
		StringJoiner sj = new StringJoiner("\n");
		// With a null error list the message is an empty string rather than an exception.
		if (errorList != null) {
			for (ValidationItem<?> error : errorList.getErrors()) {
				sj.add(error.getMessage());
			}
		}
		return sj.toString(); 
	}
}
