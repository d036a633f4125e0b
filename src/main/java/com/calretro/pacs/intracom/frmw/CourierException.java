package com.calretro.pacs.intracom.frmw;

//==================================================
// No courier can be had for the hosts a command is to run at; unchecked, as some
// callers (the DICOM server restarts) let it pass without declaring it
//==================================================
public class CourierException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public CourierException(String message)
	{
		super(message);
	}
}
