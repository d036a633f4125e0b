package com.calretro.pacs.modules.gwt.exception.validation;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Contain a list of Errors.
 * Use ValidationException to throw.
 */
public class ErrorList <T extends ValidationElement> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept in insertion order; duplicates are kept, and getErrors returns this same list, so
	 * changes made through it show here.
	 */
	List<ValidationItem<T>> errorList = new LinkedList<ValidationItem<T>>();

	/**
	 * Adds the error to a LIst.
	 * @param element element with error
	 * @param message description of the error
	 */
	public void add (T element, String message) {
		errorList.add(new ValidationItem<T>(element, message));
	}

	/**
	 * @return list of the error items
	 */
	public List<ValidationItem<T>> getErrors() {
		return errorList;
	}
}
