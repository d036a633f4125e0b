package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import java.io.Serializable;

/** Base of dashlet results. <BR>
 */
public class UpdateResult implements Serializable
{
	/**
	 * Get refresh timeout in seconds
	 */
	public int getRefreshTime()
	{
		return refresh_time;
	}
	/**
	 * Set refresh timeout in seconds. Sent back to client in result messages so it can adjust the timeouts
	 */
	public void setRefreshTime(int refresh_time)
	{
		// There is no range check. Passing 0 looks the same as never setting it, which the field
		// note treats as using the default.
		this.refresh_time = refresh_time;
	}

	/** Determines whether the result should load in the active page or background page */
	public boolean isForceForeground()
	{
		return force_foreground;
	}
	/**
	 * Until this is called the flag is false.
	 */
	public void setForceForeground(boolean fg)
	{
		force_foreground = fg;
	}

	/** Timeout to reload dashlet. You can leave this uninitialized to get default value (set in dashlet appearance tab) */
	private int refresh_time;
	/** Determines whether the result should load in the active page or background page */
	private boolean force_foreground;
}
