package com.calretro.webrc.shared;

import java.io.Serializable;

/**
 * The tail of a log file: the lines read from a given line on, and the number of lines the file
 * had, from which the next read starts.
 */
public class LogContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String payload;
	private long lastLine;

	public String getPayload()
	{
		return payload;
	}

	public void setPayload(String payload)
	{
		this.payload = payload;
	}

	public long getLastLine()
	{
		return lastLine;
	}

	public void setLastLine(long lastLine)
	{
		this.lastLine = lastLine;
	}
}
