/*
 * Creates audit events for adding, editing or deleting a device category, storing the category as
 * the modified entity id inherited from ModifyEntityEvent. Each static factory fixes the EventType
 * and sets a message of the form user, verb, category, such as "ann added device category ct". The
 * constructors only pass values on to the parent.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class ModifyDeviceCategoryEvent extends ModifyEntityEvent {
	private static final long serialVersionUID = 1L;

	public ModifyDeviceCategoryEvent(){
	}

	protected ModifyDeviceCategoryEvent (String ident, EventType type, String userId, String sessionId, String deviceCat){
		// deviceCat becomes modifiedEntityId, so getParams reports it under "Modified entity id".
		super(ident, type, userId, sessionId, deviceCat);
	}

	public static ModifyDeviceCategoryEvent createAddCategoryEvent(String ident, String userId, String sessionId, String deviceCat){
		ModifyDeviceCategoryEvent event = new ModifyDeviceCategoryEvent(ident, EventType.ADD_DEVICECATEGORY, userId, sessionId, deviceCat);
		event.setInformation(userId + " added device category " + deviceCat);
		return event;
	}

	public static ModifyDeviceCategoryEvent createEditCategoryEvent(String ident, String userId, String sessionId, String deviceCat){
		ModifyDeviceCategoryEvent event = new ModifyDeviceCategoryEvent(ident, EventType.EDIT_DEVICECATEGORY, userId, sessionId, deviceCat);
		event.setInformation(userId + " edited device category " + deviceCat);
		return event;
	}

	public static ModifyDeviceCategoryEvent createDeleteCategoryEvent(String ident, String userId, String sessionId, String deviceCat){
		ModifyDeviceCategoryEvent event = new ModifyDeviceCategoryEvent(ident, EventType.DELETE_DEVICECATEGORY, userId, sessionId, deviceCat);
		event.setInformation(userId + " deleted device category " + deviceCat);
		return event;
	}
}
