package com.calretro.rmisubstitute.param.lists;

import java.io.Serializable;

/**
 * Names one saved list on a peer: its list type (the name of a ListType constant), its owner and
 * its name.
 */
public class ListParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String listType;
	private final String owner;
	private final String listName;

	public ListParam(String listType, String owner, String listName) {
		this.listType = listType;
		this.owner = owner;
		this.listName = listName;
	}

	public String getListType() {
		return listType;
	}

	public String getOwner() {
		return owner;
	}

	public String getListName() {
		return listName;
	}

}
