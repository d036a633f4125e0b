/*
 * CustomRight that adds an integer usage limit. The id goes to the parent constructor.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

public class MaxUsageRight extends CustomRight
{
	private static final long serialVersionUID = 1L;

	private int maxUsage;
	
	/**
	 * Leaves maxUsage at 0.
	 */
	public MaxUsageRight()
	{
		
	}
	
	public MaxUsageRight(String id, int maxUsage)
	{
		super(id);
		this.maxUsage = maxUsage;
	}

	public int getMaxUsage()
	{
		return maxUsage;
	}
}
