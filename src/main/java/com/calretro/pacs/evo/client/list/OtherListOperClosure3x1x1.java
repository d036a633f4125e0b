package com.calretro.pacs.evo.client.list;

import com.google.gwt.event.dom.client.ClickHandler;

/**
 * Confirm handler of a list rename: the edit that asked for it and the list's old and new names.
 */
abstract class OtherListOperClosure3x1x1 implements ClickHandler {

	final OtherListOperClosure3x1 renameHandler;
	final String newName;
	final String listUser;
	final String listName;
	final String listFQN;

	OtherListOperClosure3x1x1(OtherListOperClosure3x1 renameHandler, String newName, String listUser, String listName,
			String listFQN) {
		this.renameHandler = renameHandler;
		this.newName = newName;
		this.listUser = listUser;
		this.listName = listName;
		this.listFQN = listFQN;
	}
}
