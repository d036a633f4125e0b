package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names one saved list: its type, its name and its owner. Used as a map key, so equal when all
 * three are equal.
 */
public class SavedList implements Serializable {
	private static final long serialVersionUID = 1L;

	private ListType listType;
	private String listName;
	private String listOwner;

	public SavedList() {
	}

	public SavedList(ListType listType, String listName, String listOwner) {
		this.listType = listType;
		this.listName = listName;
		this.listOwner = listOwner;
	}

	public ListType getListType() {
		return listType;
	}

	public String getListName() {
		return listName;
	}

	public String getListOwner() {
		return listOwner;
	}

	@Override
	public int hashCode() {
		return Objects.hash(listType, listName, listOwner);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SavedList))
			return false;
		SavedList other = (SavedList) obj;
		return listType == other.listType && Objects.equals(listName, other.listName)
				&& Objects.equals(listOwner, other.listOwner);
	}
}
