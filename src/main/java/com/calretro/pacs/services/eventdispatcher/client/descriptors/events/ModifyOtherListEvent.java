/*
 * Records a user's actions on another user's list: creating, modifying, renaming or deleting it.
 * The list name becomes the modified entity id, and any ListElem snapshots are kept for callers
 * through getListElem and getOriginalListElem. Create and modify each have two overloads: one
 * takes ListElem objects and reads the list type from them, the other takes a ListType and
 * ListXmlData, takes the name from the data and stores no ListElem. Every message names the acting
 * user, the list and its owner.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ListXmlData;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.io.Serializable;

public class ModifyOtherListEvent extends ModifyEntityEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * user has modified list of other user
	 */

	private ListElem originalListElem = null; // to be set only in case of MODIFY_LIST
	private ListElem listElem = null;

	/**
	 * Leaves originalListElem null; every factory except the ListElem-based modify goes through
	 * this constructor.
	 */
	protected ModifyOtherListEvent(String ident, EventType type, String userId, String sessionId,
			String listOwner, String listName, ListElem listElem) {
		super(ident, type, userId, sessionId, listName);
		this.listElem = listElem;
	}

	protected ModifyOtherListEvent(String ident, EventType type, String userId, String sessionId,
			String listOwner, String listName, ListElem originalListElem, ListElem listElem) {
		super(ident, type, userId, sessionId, listName);
		this.originalListElem = originalListElem;
		this.listElem = listElem;
	}

	/**
	 * listElem must be non-null because its list type is read to build the message, giving for
	 * example "ann created new <type> list L1 of user bob".
	 */
	public static ModifyOtherListEvent createNewListEvent(String ident, String userId, String sessionId, String listOwner, String listName, ListElem listElem){
		ModifyOtherListEvent event = new ModifyOtherListEvent(ident, EventType.NEW_OTHERLIST, userId, sessionId, listOwner, listName, listElem);
		event.setInformation(userId + " created new " + listElem.getListType().toString() + " list " + listName + " of user " + listOwner);
		return event;
	}

	/**
	 * Stores both the old and the new snapshot. The message uses the new element's list type, so
	 * newListElem must be non-null.
	 */
	public static ModifyOtherListEvent createModifyListEvent(String ident, String userId, String sessionId, String listOwner, String listName, ListElem oldListElem, ListElem newListElem){
		ModifyOtherListEvent event = new ModifyOtherListEvent(ident, EventType.MODIFY_OTHERLIST, userId, sessionId, listOwner, listName, oldListElem, newListElem);
		event.setInformation(userId + " modified " + newListElem.getListType().toString() + " list " + listName + " of user " + listOwner);
		return event;
	}

	/**
	 * XML-based variant: the name comes from data.getName() and listElem is stored as null, so
	 * getListElem returns null for these events.
	 */
	public static ModifyOtherListEvent createNewListEvent(String ident, String userId, String sessionId, String listOwner, ListType listType, ListXmlData data){
		ModifyOtherListEvent event = new ModifyOtherListEvent(ident, EventType.NEW_OTHERLIST, userId, sessionId, listOwner, data.getName(), null);
		event.setInformation(userId + " created new " + listType.toString() + " list " + data.getName() + " of user " + listOwner);
		return event;
	}

	public static ModifyOtherListEvent createModifyListEvent(String ident, String userId, String sessionId, String listOwner, ListType listType, ListXmlData data){
		ModifyOtherListEvent event = new ModifyOtherListEvent(ident, EventType.MODIFY_OTHERLIST, userId, sessionId, listOwner, data.getName(), null);
		event.setInformation(userId + " modified " + listType.toString() + " list " + data.getName() + " of user " + listOwner);
		return event;
	}

	/**
	 * Rename and delete events carry no list snapshot and no list type; their message names only
	 * the list and its owner.
	 */
	public static ModifyOtherListEvent createRenameSuccEvent(String ident, String userId, String sessionId, String listOwner, String listName){
		ModifyOtherListEvent event = new ModifyOtherListEvent(ident, EventType.RENAME_OTHERLIST, userId, sessionId, listOwner, listName, null);
		event.setInformation(userId + " renamed list " + listName + " of user " + listOwner);
		return event;
	}

	public static ModifyOtherListEvent createDeleteSuccEvent(String ident, String userId, String sessionId, String listOwner, String listName){
		ModifyOtherListEvent event = new ModifyOtherListEvent(ident, EventType.DELETE_OTHERLIST, userId, sessionId, listOwner, listName, null);
		event.setInformation(userId + " deleted list " + listName + " of user " + listOwner);
		return event;
	}

	public ModifyOtherListEvent(){
		super();
	}

	public ListElem getListElem(){
		return listElem;
	}

	public ListElem getOriginalListElem(){
		return originalListElem;
	}

}
