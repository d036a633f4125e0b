/*
 * Common base for context-menu entries that change how data cells look. Each subclass supplies the
 * chooser command, applies a chosen value to a cell, styles a cell widget, and reads or writes its
 * value on a JCell under a tag name. A static helper builds an inline CSS fragment from a box's
 * text style and colour.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JBox;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.modules.gwt.nyui.client.contextmenu.ContextTypeBase;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;

public abstract class ContextTypeBaseForCells extends ContextTypeBase<ContextMenu> {
	/**
	 * The key under which this entry's value is kept; it is null for entries that keep no per-cell
	 * value.
	 */
	private String tagName;
	public ContextTypeBaseForCells(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return tagName;
	}

	/**
	 * Paired accessors that read and write this entry's value directly on a JCell, with no
	 * refresh.
	 */
	public abstract String getTagValue(JCell jcell);
	public abstract void setTagValue(JCell jcell, String value);

	@Override
	public abstract Scheduler.ScheduledCommand getCommand(ContextMenu menu);

	/**
	 * Applies a value chosen in the menu to the cell, including any save-state and refresh
	 * handling.
	 */
	public abstract void modifyContentAppear(DataCell cell, Object value);
	public abstract void formatCellWidget(DataCell cell, Style style, boolean innerCell);

	/**
	 * Generates the CSS style part (text style and color) for the given box.
	 */
	public static String getStylePart(JBox jBox) {
		// The fragment is the text-style part first, then the colour part. For example, Bold with
		// colour red gives "font-weight: bold;color:red;".
		String stylePart = "";
		stylePart += ContextTypeTextStyle.getStylePart(jBox);
		stylePart += ContextTypeColor.getStylePart(jBox);
		return stylePart;
	}
}
