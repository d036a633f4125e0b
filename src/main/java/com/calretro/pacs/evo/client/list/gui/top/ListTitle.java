package com.calretro.pacs.evo.client.list.gui.top;

import com.calretro.pacs.evo.client.list.gui.top.sort.SortCell;

/**
 * Plain title heading a list panel, styled like the saved-lists header it stands in for.
 */
public class ListTitle extends SortCell {

	public ListTitle(String name) {
		super(name);
		addStyleName("epserv-ListTitle");
	}
}
