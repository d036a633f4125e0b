package com.calretro.pacs.services.eventdispatcher.client.descriptors;

/**
 * The priority of a logged event: its syslog priority, and the name written in the "Type" field of
 * the log.
 */
public enum LogPriorities {

	ALERT(1, "ALERT"), ERROR(3, "ERROR"), WARNING(4, "WARNING"), INFO(6, "INFO");

	private final int priority;

	private final String name;

	private LogPriorities(int priority, String name) {
		this.priority = priority;
		this.name = name;
	}

	/**
	 * The syslog priority (LOG_ALERT, LOG_ERR, LOG_WARNING, LOG_INFO).
	 */
	public int getPriority() {
		return priority;
	}

	public String getName() {
		return name;
	}

}
