package com.calretro.iface.impl;

/**
 * WSException is the exception class that is thrown if there is a problem in the server application. 
 */
public class WSException extends Exception {
	private static final long serialVersionUID = 1L;
	
	WSResponse.ErrorType errorType;
	
	/**
	 * Without an explicit type the error is treated as permanent.
	 */
	WSException(String msg) {
		super(msg);
		errorType = WSResponse.ErrorType.PERMANENT;
	}

	WSException(WSResponse.ErrorType errorType, String msg) {
		super(msg);
		this.errorType = errorType;
	}

	WSResponse.ErrorType getErrorType() {
		return errorType;
	}

}
