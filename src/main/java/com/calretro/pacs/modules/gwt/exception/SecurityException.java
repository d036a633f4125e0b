/*
 * Checked exception tagged with a Type that says whether the client should switch to HTTPS or to
 * HTTP; the no-argument constructor leaves the type null.
 */
package com.calretro.pacs.modules.gwt.exception;

/** Security-related issues: e.g, https needed
 * 
 *
 */
public class SecurityException extends com.calretro.pacs.modules.gwt.exception.EPException
{
	private static final long serialVersionUID = 1L;

	private Type type;
	
	public enum Type {FORCE_HTTPS, FORCE_HTTP};

	public SecurityException()
	{
		
	}
	
	public SecurityException(Type type) 
	{
		super();
		this.type = type;
	}
	
	public Type getType()
	{
		return type;
	}
}
