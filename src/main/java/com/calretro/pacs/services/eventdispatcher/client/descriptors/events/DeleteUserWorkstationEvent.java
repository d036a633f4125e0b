/*
 * Builds the audit event for deleting trusted workstations. The text distinguishes deleting one's
 * own workstations, those of another user, and those of all users. When users delete their own
 * workstations, the constructor also marks the event with the user level.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;

import java.io.Serializable;

public class DeleteUserWorkstationEvent extends ModifyEntityEvent implements Serializable{

	private static final long serialVersionUID = 1L;

	public DeleteUserWorkstationEvent(){}
	
	/**
	 * A null target user, meaning all users, is passed to the parent as "". Because equals is
	 * called on executorUserId, it must not be null.
	 */
	private DeleteUserWorkstationEvent(String ident, EventType type, String executorUserId, String sessionId, String modifiedUserOrNull) {
		super(ident, type, executorUserId, sessionId, modifiedUserOrNull==null?"":modifiedUserOrNull);
		// Runs only when executor and target user are the same person. A null target never
		// matches, so "all users" deletions keep the inherited level.
		if(executorUserId.equals(modifiedUserOrNull)){
			level = LEVEL.USER.getName();
		}
	}
	
	public static DeleteUserWorkstationEvent create(String ident, String executor, String sessionId, String userOrNull){
		DeleteUserWorkstationEvent ret = new DeleteUserWorkstationEvent(ident, EventType.DELETE_USERWORKSTATION, executor, sessionId, userOrNull);
		// The self check comes first. A null userOrNull cannot equal a non-null executor, so null
		// always falls through to the "all users" branch.
		if(executor.equals(userOrNull)){
			ret.setInformation(executor+" deleted their own trusted workstations");
		} else if(userOrNull==null){
			ret.setInformation(executor+" deleted trusted workstations of all users");
		} else {
			ret.setInformation(executor+" deleted trusted workstations of user "+userOrNull);
		}
		return ret;
	}


}
