package com.calretro.pacs.services.wsclient.client.interfaces;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of validating a replica device: good, or the errors the device reported, or the
 * exception that kept the validation from running.
 */
public class ValidatorResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean good = false;

	private List<String> errors;

	private ValidatorException exception;

	public boolean isGood() {
		return good;
	}

	public void setGood(boolean good) {
		this.good = good;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	public ValidatorException getException() {
		return exception;
	}

	public void setException(ValidatorException exception) {
		this.exception = exception;
	}

}
