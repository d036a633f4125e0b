package com.calretro.pacs.services.settings.client.descriptors.dashlet;

/** Memory usage value for stat dashlet. <BR>
 */
public class UpdateResultStatMemoryUsage extends UpdateResultStatFloatValue
{
	/**
	 * The value stays at whatever UpdateResultStatFloatValue starts it with.
	 */
	public UpdateResultStatMemoryUsage()
	{
	}

	public UpdateResultStatMemoryUsage(float value)
	{
		this.setValue(value);
	}
}
