/*
 * Accumulates the outcome of one WSOperation. Errors and warnings are added while the operation
 * runs, and ok() or error() then builds the typed response by reflection from the response class,
 * copying the operation's message context. Adding any error switches the result code to ERROR.
 * Once the error type is PERMANENT it stays PERMANENT.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.ErrorList;
import com.calretro.iface.types.GenericResponse;
import com.calretro.iface.types.WarningList;

import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * WSResponse is a generic class recording the response of a web operation.
 */
public class WSResponse<T extends GenericResponse> {
	
	public enum ResultCode { OK, ERROR };
	public static enum ErrorType { TRANSIENT, PERMANENT }; 

	WSOperation<T> operation;
	T response;
	Class<T> cls;

	ResultCode resultCode;
	/**
	 * Stays null until an error with an explicit type is added; error() then sets the error type
	 * only if it is non-null.
	 */
	ErrorType errorType;
	ErrorList errorMessages;
	WarningList warningMessages;
		
	public WSResponse(Class<T> cls, WSOperation<T> operation) {
		this.cls = cls;
		
		response = null;
		this.operation = operation;
		
		errorMessages = new ErrorList();
		warningMessages = new WarningList();
		resultCode = ResultCode.OK;
		errorType = null;
	}
	
	/**
	 * Builds the response once and returns the same instance on later calls. Warnings are attached
	 * again on every call, so warnings added after the first call still appear. The result code is
	 * not consulted.
	 */
	public <S extends GenericResponse> S ok() {
		if(response == null) {
			try {
				response = cls.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
			}
			if (operation != null && operation.m_messageContext != null) {
				response.setContext(operation.m_messageContext);
			}
			response.setResult(ResultCode.OK.name());
		}		
		
		if (!warningMessages.getWarningMessage().isEmpty()) {
			response.setWarnings(warningMessages);
		}

		return (S)response;
	}

	/**
	 * A null type leaves the stored type unchanged, and PERMANENT is never downgraded. For
	 * example, TRANSIENT then PERMANENT gives PERMANENT, while PERMANENT then TRANSIENT stays
	 * PERMANENT.
	 */
	public void addError(ErrorType errorType, String errorMessage) {
		errorMessages.getErrorMessage().add(errorMessage);
		resultCode = ResultCode.ERROR;
		if (errorType != null && this.errorType != ErrorType.PERMANENT) {
			this.errorType = errorType;
		}
	}

	public void addError(String errorMessage) {
		addError(null, errorMessage);
	}

	public void addWarning(String warningMessage) {
		warningMessages.getWarningMessage().add(warningMessage);
	}

	public void logErrors(Logger logger) {
		if (logger == null) {
			return;
		}
		for (String errorMsg: errorMessages.getErrorMessage()) {
			logger.error("Error Response: " + errorMsg);
		}
	}

	/**
	 * Records the message and then logs every error collected so far, not just this one, before
	 * building the error response.
	 */
	public <S extends GenericResponse> S error(ErrorType errorType, String errorMessage, Logger logger) {
		addError(errorType, errorMessage);
		logErrors(logger);

		return error();
	}
	public <S extends GenericResponse> S error(ErrorType errorType, String errorMessage) {
		return error(errorType, errorMessage, null);
	}
	public <S extends GenericResponse> S error(String errorMessage, Logger logger) {
		return error(null, errorMessage, logger);
	}
	public <S extends GenericResponse> S error(String errorMessage) {
		return error(null, errorMessage, null);
	}
	
	/**
	 * Unlike ok(), this creates a new instance on each call. It sets the result to ERROR and the
	 * error type name if one is set, and attaches the error and warning lists only when they are
	 * non-empty.
	 */
	public <S extends GenericResponse> S error() {
		T err = null;
		try {
			err = cls.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
		}
		if (operation != null && operation.m_messageContext != null) {
			err.setContext(operation.m_messageContext);
		}
		err.setResult(ResultCode.ERROR.name());
		if (errorType != null) {
			err.setErrorType(errorType.name());
		}
		if (!errorMessages.getErrorMessage().isEmpty()) {
			err.setErrors(errorMessages);
		}
		if (!warningMessages.getWarningMessage().isEmpty()) {
			err.setWarnings(warningMessages);
		}
	    return (S)err;
	}

	public boolean isOK() {
		return resultCode == ResultCode.OK;
	}
	
	public ResultCode getResult() {
		return resultCode;
	}

	public List<String> getErrors() {
		return errorMessages.getErrorMessage();
	}
	
	public List<String> getWarnings() {
		return warningMessages.getWarningMessage();
	}
}
