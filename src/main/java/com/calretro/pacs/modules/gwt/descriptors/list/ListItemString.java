/*
 * Specialises ListItem to String values; the one-argument constructor uses its string as both
 * title and id.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

public class ListItemString extends ListItem<String> {
	private static final long serialVersionUID = 1L;

	public ListItemString() {
		super();
	}

	public ListItemString(String title, String id) {
		super(title, id);
	}

	public ListItemString(String titleAndId) {
		super(titleAndId, titleAndId);
	}
}
