/*
 * Holds nested maps, keyed by a string, then a SavedList, then a string, that end in sets of
 * ActionType from the action package. hasAction checks every action in them against a user's
 * rights.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ListsWithActions implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, HashMap<SavedList, HashMap<String, HashSet<ActionType>>>> serverListActionMap;

	@SuppressWarnings("unused")
	protected ListsWithActions() {
	}

	public ListsWithActions(Map<String, HashMap<SavedList, HashMap<String, HashSet<ActionType>>>> serverListActionMap) {
		this.serverListActionMap = serverListActionMap;
	}

	/**
	 * Throws UserlandException with userMessage at the first action whose getReqRight the user
	 * lacks. Otherwise it returns true if any action was seen, and false for an empty map or a
	 * null one, as left by the no-arg constructor.
	 */
	public boolean hasAction(EffectiveRight right, String userMessage) throws UserlandException {
		boolean hasAction = false;
		if (serverListActionMap != null) {
			for (HashMap<SavedList, HashMap<String, HashSet<ActionType>>> lists : serverListActionMap.values()) {
				for (HashMap<String, HashSet<ActionType>> types : lists.values()) {
					for (Set<ActionType> toRemove : types.values()) {
						for (ActionType actionType : toRemove) {
							if (!right.hasRight(actionType.getReqRight())) {
								throw new UserlandException(userMessage);
							}
							hasAction = true;
						}
					}
				}
			}
		}
		return hasAction;
	}

	public Map<String, HashMap<SavedList, HashMap<String, HashSet<ActionType>>>> getServerListActionMap() {
		return serverListActionMap;
	}
}
