package com.calretro.pacs.intracom.frmw;

//==================================================
// No courier can be had for the hosts a command is to run at
//==================================================
public class CourierException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CourierException(String message)
	{
		super(message);
	}
}
