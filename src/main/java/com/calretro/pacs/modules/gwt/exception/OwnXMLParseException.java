package com.calretro.pacs.modules.gwt.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Thrown by the own XML parser and the tag classes when a document or a tag does not fit.
 */
public class OwnXMLParseException extends Exception implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * 1: a wrong type of tag or value, 2: an unknown tag name, 0: anything else.
	 */
	private int errorCode;

	public OwnXMLParseException() {}

	public OwnXMLParseException(String message)
	{
		super(message);
	}

	public OwnXMLParseException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
