/*
 * I/O exception that records which user's directory was not found; the constructors add an
 * optional message and cause, and getUser returns the stored user.
 */
package com.calretro.pacs.modules.gwt.exception;

public class UserDirNotFoundException extends java.io.IOException
{
	private static final long serialVersionUID = 1L;
	
	String user;
	
	public UserDirNotFoundException(String user)
	{
		this.user = user;
	}
	
	public UserDirNotFoundException(String user, String msg)
	{
		super(msg);
		this.user = user;
	}
	
	public UserDirNotFoundException(String user, String msg, Throwable t)
	{
		super(msg, t);
		this.user = user;
	}
	
	public String getUser()
	{
		return this.user;
	}

}
