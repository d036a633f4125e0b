/*
 * Session exception that keeps its own message and a Type instead of passing the message to the
 * Exception superclass. getMessage returns that stored message, setMessage can replace it, and
 * getUserMessage turns the type into a short text for the user. It also records a previous
 * registration id, empty by default, and the stack trace captured at construction.
 */
package com.calretro.pacs.modules.gwt.exception.usermanager;

import java.io.Serializable;

/** User session exception
 * 
 *
 */
public class SessionException extends com.calretro.pacs.modules.gwt.exception.EPException implements Serializable
{
	private static final long serialVersionUID = 8136452135624599948L;
	
	public enum Type { DEFAULT, LOGIN_FAILED, SERVER, SECURITY, SESSION_EXPIRED, LOGIN_REQUIRED, SESSION_NOTFOUND, ADDRESS_DOESNT_MATCH, LOCATION_NOTFOUND, RESTRICTED_SERVER };
	
	private String message;
	private Type errorType = Type.DEFAULT;
	private String prevRegID = "";
	private StackTraceElement[] originalStackTrace;
	
	protected SessionException(){}
	
    public SessionException( String message )
    {
        this( Type.DEFAULT, message );
    }

	public SessionException(Type errorType, String message)
    {
	    super();
	    this.message = message;
	    this.errorType = errorType;
		// Kept apart from the Throwable trace, which setStackTrace can replace later.
		this.originalStackTrace = super.getStackTrace();
    }
	
	@Override
	public String getMessage()
	{
		return this.message;
	}
	
	public void setMessage( String message )
	{
	    this.message = message;
	}   
	
	/**
	 * @return the errorType
	 */
	public Type getErrorType()
	{
		return this.errorType;
	}

	/**
	 * @param regID the regID to set
	 */
	public void setPreviousRegID(String regID) {
		prevRegID = regID;
	}

	/**
	 * @return the previous regID
	 */
	public String getPreviousRegID() {
		return prevRegID;
	}
	
	/**
	 * @return the original stack trace
	 */
	public StackTraceElement[] getOriginalStackTrace() {
		return this.originalStackTrace;
	}
	
	public String getUserMessage()
    {
		String cause = "";
		// Only LOGIN_FAILED includes the stored message, e.g. "Login failed. bad password"; every
		// type not listed falls to the generic validation text.
		switch (errorType) {
		case LOGIN_FAILED:
			cause = "Login failed. " + message;
			break;
		case SESSION_EXPIRED:
			cause = "Session expired";
			break;
		case LOGIN_REQUIRED:
			cause = "Login required";
			break;
		default:
			cause = "Error occurred while validating your session.";
		}
        return cause;
    }

}
