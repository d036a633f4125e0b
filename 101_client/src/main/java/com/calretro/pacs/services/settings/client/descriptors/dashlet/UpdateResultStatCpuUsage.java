package com.calretro.pacs.services.settings.client.descriptors.dashlet;

/** CPU usage value for stat dashlet. <BR>
 */
public class UpdateResultStatCpuUsage extends UpdateResultStatFloatValue
{
	/**
	 * The value stays at whatever UpdateResultStatFloatValue starts it with.
	 */
	public UpdateResultStatCpuUsage()
	{
	}
	public UpdateResultStatCpuUsage(float value)
	{
		this.setValue(value);
	}
}
