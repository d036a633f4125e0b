/*
 * Builds the context-menu entries for the states editor. A static map pairs each modification key
 * with the type name that ContextTypeModifyStates later looks up for its label. The constructor
 * wraps every map entry once, and getContextItems returns either that full list or new items for a
 * chosen subset of keys.
 */
package com.calretro.pacs.evo.client.pages.settings.stateseditor.contextmenu;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContextMenuItems {

	
	public static final String EDIT_MODIFICATION = "edit";
	static final String INSERT_BEFORE_MODIFICATION = "insert_before";
	static final String INSERT_AFTER_MODIFICATION = "insert_after";
	static final String DELETE_MODIFICATION = "delete";
	
	/**
	 * The order of the full item list comes from iterating this HashMap, so it does not follow the
	 * order of the puts below.
	 */
	private final static Map<String,String> possibleModificationMap = new HashMap<String,String>();
	static {
		possibleModificationMap.put(EDIT_MODIFICATION, "SE_CONTEXTITEM_EDIT_MODIFICATION");
		possibleModificationMap.put(INSERT_BEFORE_MODIFICATION, "SE_CONTEXTITEM_INSERT_BEFORE_MODIFICATION");
		possibleModificationMap.put(INSERT_AFTER_MODIFICATION, "SE_CONTEXTITEM_INSERT_AFTER_MODIFICATION");
		possibleModificationMap.put(DELETE_MODIFICATION, "SE_CONTEXTITEM_DELETE_MODIFICATION");
	}
	
	private List<ContextTypeModifyStates> modificationTypeList = null;		
	
	public ContextMenuItems() {
		if (possibleModificationMap != null && !possibleModificationMap.isEmpty()) {
			modificationTypeList = new LinkedList<ContextTypeModifyStates>();
		}
		if (modificationTypeList != null) {
			Set<String> possModificationKeySet = possibleModificationMap.keySet();
			for (String possModificationKey: possModificationKeySet) {
				if (possModificationKey != null && !possModificationKey.isEmpty()) {
				   modificationTypeList.add(new ContextTypeModifyStates(possibleModificationMap.get(possModificationKey), possModificationKey));
				}
			}
		}	
	}
	
	public List<ContextTypeModifyStates> getContextItems() {
		return getContextItems((String[])null);
	}
	
	/**
	 * Null or unknown keys are skipped, keys keep their argument order, and a repeated key gives a
	 * repeated item; if nothing matches, for example with an empty array, the full list is
	 * returned instead of an empty one.
	 */
	public List<ContextTypeModifyStates> getContextItems(String ...modificationConstArray) {
		if(modificationConstArray == null) {
			// Returns the same list instance the constructor built, not a copy.
			return modificationTypeList;
		}
		
		List<ContextTypeModifyStates> resultModificationTypeList = new LinkedList<ContextTypeModifyStates>();
		for(String modificationConst:modificationConstArray) {
			if(modificationConst != null) {
				String typeName = possibleModificationMap.get(modificationConst);
				if(typeName != null) {
					resultModificationTypeList.add(new ContextTypeModifyStates(typeName, modificationConst));
				}
			}
		}
		if(resultModificationTypeList.isEmpty()) {
			return modificationTypeList;
		}
		return resultModificationTypeList;
	}
}
