/*
 * A context-menu entry that sets one background colour for the whole base panel rather than for a
 * single cell. It opens a colour chooser seeded with the panel's current colour. The chosen value
 * is stored on the panel, the panel is marked unsaved, and cell formatting is refreshed.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;

public class ContextTypeBackgroundColor extends ContextTypeBaseForCells {
	public ContextTypeBackgroundColor() {
		// A null tag name, because this setting is not stored as a per-cell tag.
		super(null);
	}

	@Override
	public Scheduler.ScheduledCommand getCommand(ContextMenu menu) {
		return new ColorChooserPanel(menu, this, ColorChooserPanel.CellType.BACKGROUND, menu.getBasePanel().getBackgroundColor());
	}

	@Override
	public void modifyContentAppear(DataCell cell, Object value) {
		// A String sets the colour and null clears it; any other value type is ignored.
		if (value == null || value instanceof String) {
			BasePanel basePanel = cell.getBasePanel();
			basePanel.setBackgroundColor((String) value);
			basePanel.setUnsaved();
			// No particular cell is passed, because the colour lives on the panel and not on a
			// JCell.
			basePanel.refreshCellFormat(null);
		}
	}

	@Override
	public void formatCellWidget(DataCell cell, Style style, boolean innerCell) {
	}

	@Override
	public void setTagValue(JCell jcell, String value) {
	}

	@Override
	public String getTagValue(JCell jcell) {
		// Has no per-cell value, so callers reading the tag always get null.
		return null;
	}

	public String getLocalName() {
		return Messages.INSTANCE.CONTEXTITEM_BACKGROUND_COLOR();
	}
}
