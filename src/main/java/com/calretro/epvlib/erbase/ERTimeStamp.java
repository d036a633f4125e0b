package com.calretro.epvlib.erbase;

import java.util.Date;

public class ERTimeStamp 
{
	// constructor
	public ERTimeStamp() { Update(); }

	/**
	 * Milliseconds since the epoch at the last Update().
	 */
	long stamp;
	
	// set to current time
	public void Update() { stamp=new Date().getTime(); }
	// return milliseconds since this timestamp was last updated
	public long Elapsed()
	{
		return new Date().getTime()-stamp;
	}
}
