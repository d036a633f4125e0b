package com.calretro.pacs.modules.gwt.descriptors;

/**
 * An enum that represents the different log types with which we can follow the PACS logging
 */
public enum LogTypeEnum
{
	CATALINA,
	ERROR,
	INFO;

	/**
	 * INFO is the type used when none is chosen.
	 */
	public static LogTypeEnum getDefault()
	{
		return INFO;
	}
}
