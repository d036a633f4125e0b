/*
 * Base event for changes to a single entity, adding one modified entity id to the type, user and
 * session data of LogToFileEvent; subclasses supply the id through the protected constructor.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;

public class ModifyEntityEvent extends LogToFileEvent {
	private static final long serialVersionUID = 1L;
	
	protected String modifiedEntityId = null;

	public ModifyEntityEvent(){
	}
	
	protected ModifyEntityEvent(String ident, EventType type, String userId, String sessionId, String modifiedEntityId){
		super(ident, type, userId, sessionId);
		this.modifiedEntityId = modifiedEntityId;
	}

	public String getModifiedEntityId() {
		return modifiedEntityId;
	}
	
	@Override
	public Map<String, String> getParams(){
		// Adds the id to the parent's parameters under "Modified entity id".
		Map<String, String> ret = super.getParams();
		ret.put("Modified entity id", modifiedEntityId);
		return ret;
	}

}
