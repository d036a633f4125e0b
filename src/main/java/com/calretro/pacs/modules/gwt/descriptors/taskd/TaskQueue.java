/*
 * Queue states; Job keys its per-queue task counts by these constants.
 */
package com.calretro.pacs.modules.gwt.descriptors.taskd;

public enum TaskQueue {
	UNPROCESSED,
	SCHEDULED,
	RETRY,
	FAILED,
	SUSPENDED,
	DELAY,
	FUTURE,

	RUNNING,
	COMPLETED;
}
