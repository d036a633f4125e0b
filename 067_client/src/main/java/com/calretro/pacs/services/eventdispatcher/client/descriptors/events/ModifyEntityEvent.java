/*
 * Records a user's change to an entity, identified by its id. Only getParams is extended, so the
 * id appears in the parameter map but not in the database log fields, which stay those of
 * UserEvent.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;

/**
 * This class describe an event from a entity modification.
 * 
 * 
 */
public class ModifyEntityEvent extends UserEvent {
	private static final long serialVersionUID = 1L;
	protected String modifiedEntityId;

	public ModifyEntityEvent(EventType type, String userId, String modifiedEntityId) {
		super(type, userId);
		this.modifiedEntityId = modifiedEntityId;
	}

	public String getModifiedEntityId() {
		return modifiedEntityId;
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> ret = super.getParams();
		ret.put("Modified entity id", modifiedEntityId);
		return ret;
	}

}
