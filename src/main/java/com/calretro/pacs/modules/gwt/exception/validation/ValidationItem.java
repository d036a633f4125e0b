package com.calretro.pacs.modules.gwt.exception.validation;

import java.io.Serializable;

/**
 * A single item that failed validation.  Contains the element that failed
 * and the reason why it failed.
 */
public class ValidationItem<T extends ValidationElement> implements Serializable
{
	private static final long serialVersionUID = 1L;

	T element;
	String message;

	/**
	 * The unused no-argument constructor is kept private; it leaves both fields null.
	 */
	@SuppressWarnings("unused")
	private ValidationItem () {
	}

	/**
	 * Protected, so items are normally created through ErrorList.add.
	 */
	protected ValidationItem(T element, String message) {
		this.element = element;
		this.message = message;
	}

	public T getElement () {
		return element;
	}

	public String getMessage() {
		return message;
	}
}
