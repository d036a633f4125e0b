package com.calretro.pacs.intracom.frmw;

//==================================================
// The outcome of a command at one host: its result, or the exception it failed with
//==================================================
public class ICResult<R>
{
	R result;
	Exception exception;

	public ICResult(R result)
	{
		this.result = result;
		this.exception = null;
	}

	public ICResult(Exception exception)
	{
		this.result = null;
		this.exception = exception;
	}

	public R getResult()
	{
		return result;
	}

	public Exception getException()
	{
		return exception;
	}
}
