/*
 * Builds a menu tree: each item holds one EPMenuContent, a localized label and a list of child
 * items kept in the order addSubMenuItem appends them.
 */
package com.calretro.pacs.modules.gwt.descriptors.menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EPMenuItem implements Serializable {

	private EPMenuContent content;
	private List<EPMenuItem> subMenu;
	private String localizedLabel;

	/**
	 * An empty item uses NONE as its content and has no label.
	 */
	public EPMenuItem() {
		this.content = EPMenuContent.NONE;
		this.subMenu = new ArrayList<EPMenuItem>();
	}

	public EPMenuItem(EPMenuContent content, String localizedLabel) {
		this.content = content;
		this.subMenu = new ArrayList<EPMenuItem>();
		this.localizedLabel = localizedLabel;
	}

	public void addSubMenuItem(EPMenuItem menuItem) {
		this.subMenu.add(menuItem);
	}

	public EPMenuContent getContent() {
		return content;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller alter this item's children.
	 */
	public List<EPMenuItem> getSubMenu() {
		return subMenu;
	}

	public String getLocalizedLabel() {
		return localizedLabel;
	}

}
