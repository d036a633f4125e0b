/*
 * Checked exception whose message is meant for the user, with a severity that picks the icon to
 * show; severity starts as WARNING and can be changed with setSeverity after construction.
 */
package com.calretro.pacs.modules.gwt.exception;

import java.io.Serializable;

/** Exception thrown from userland AND to be shown to the user
 *
 */
public class UserlandException extends com.calretro.pacs.modules.gwt.exception.EPException implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum Icon {NONE, INFORMATION, WARNING, ERROR, QUESTION};
	
	private Icon severity = Icon.WARNING;

	public UserlandException() {}

	public UserlandException(String message) 
	{ 
		super(message);
	}
	
	public UserlandException(Throwable a_exception)
	{
		super(a_exception);
	}

	public Icon getSeverity() 
	{
		return severity;
	}

	public void setSeverity(Icon severity) 
	{
		this.severity = severity;
	}
}
