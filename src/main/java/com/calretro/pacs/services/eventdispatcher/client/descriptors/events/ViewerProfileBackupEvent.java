/*
 * Records viewer profile backup actions as INFO-priority log events of type VIEWER_PROFILE_BACKUP.
 * Each factory compares the executing user with the backup owner to pick the level, then fills in
 * the information text.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;

/**
 * This class is a log event as in {@link LogToFileEvent}, describing the creation,
 * restoring and deletion of viewer profile backups.
 */
public class ViewerProfileBackupEvent extends LogToFileEvent {

	private static final long serialVersionUID = 1L;

	protected ViewerProfileBackupEvent() {
	}

	/**
	 * Type and priority are fixed here, so callers supply only the level, the acting user and the
	 * session.
	 */
	protected ViewerProfileBackupEvent(String ident, LEVEL level, String executorUserId, String sessionId) {
		super(ident, EventType.VIEWER_PROFILE_BACKUP, LogPriorities.INFO, level, executorUserId, sessionId);
	}
	


	public static ViewerProfileBackupEvent create(String ident, String executorUserId, String backupOwnerId, String backupId, String newBackupId, String sessionId) {
		// Acting on one's own backup is a USER-level event, and acting on another user's backup is
		// ADMIN-level; a null executorUserId throws NullPointerException.
		LEVEL level = executorUserId.equals(backupOwnerId) ? LEVEL.USER : LEVEL.ADMIN;
		ViewerProfileBackupEvent event = new ViewerProfileBackupEvent(ident, level, executorUserId, sessionId);
		// For executor root, owner u7, backupId b1 and newBackupId b2, this reads "User root
		// created new viewer profile backup b2 from b1 to u7".
		event.setInformation("User " + executorUserId + " created new viewer profile backup " + newBackupId + " from " + backupId + " to " + backupOwnerId);
		return event;
	}

	public static ViewerProfileBackupEvent restore(String ident, String executorUserId, String backupOwnerId, String backupId, String sessionId) {
		LEVEL level = executorUserId.equals(backupOwnerId) ? LEVEL.USER : LEVEL.ADMIN;
		ViewerProfileBackupEvent event = new ViewerProfileBackupEvent(ident, level, executorUserId, sessionId);
		event.setInformation("User " + executorUserId + " restored viewer profile backup " + backupId + " of " + backupOwnerId);
		return event;
	}

	public static ViewerProfileBackupEvent delete(String ident, String executorUserId, String backupOwnerId, String backupId, String sessionId) {
		// Same level rule as create; the text names the deleted backup's id and its owner.
		LEVEL level = executorUserId.equals(backupOwnerId) ? LEVEL.USER : LEVEL.ADMIN;
		ViewerProfileBackupEvent event = new ViewerProfileBackupEvent(ident, level, executorUserId, sessionId);
		event.setInformation("User " + executorUserId + " deleted viewer profile backup " + backupId + " of " + backupOwnerId);
		return event;
	}

}
