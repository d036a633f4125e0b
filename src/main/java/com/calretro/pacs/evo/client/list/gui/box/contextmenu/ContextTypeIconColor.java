/*
 * Icon colour entry that reuses the "color" tag and the colour storage of ContextTypeColor through
 * the inherited no-argument constructor. It differs only in opening the chooser in icon mode, in
 * its label, and in painting the colour as the widget's background instead of its text colour.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;

public class ContextTypeIconColor extends ContextTypeColor {
	@Override
	public Scheduler.ScheduledCommand getCommand(ContextMenu menu) {
		return new ColorChooserPanel(menu, this, ColorChooserPanel.CellType.ICON, menu.getCell().getColor());
	}

	@Override
	public void formatCellWidget(DataCell cell, Style style, boolean innerCell) {
		if (innerCell) {
			String color = ((JCell) cell.getJBox()).getColor();
			if (color != null) {
				// The colour fills the icon widget's background instead of setting the text
				// colour.
				style.setBackgroundColor(color);
			}
		}
	}

	@Override
	public String getLocalName() {
		return Messages.INSTANCE.CONTEXTITEM_ICON_COLOR();
	}
}
