/*
 * Date display format entry, stored under the "DateFormat" tag and chosen through a
 * DateStyleChooser. It applies the format as its parent does, but for dynamic-width cells it first
 * computes a target width from a clone of the cell rendered with the new format. The animation
 * then resizes from the current width to that target.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.BoxAnimation;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Scheduler;

public class ContextTypeDate extends ContextTypeDataFormat {
	public ContextTypeDate() {
		super("DateFormat");
	}

	@Override
	public Scheduler.ScheduledCommand getCommand(ContextMenu menu) {
		return new DateStyleChooser(menu, this);
	}

	@Override
	public void modifyContentAppear(DataCell cell, Object value) {
		if (value == null || value instanceof String) {
			JCell jCell = (JCell) cell.getJBox();
			BasePanel basePanel = cell.getBasePanel();
			jCell.setExtraFormat((String) value);
			jCell.setExtraFormatHasChanged(true);

			// The width and height targets must be set before the refresh and animation, which
			// read them. The height is kept unchanged.
			if (jCell.isDynamicWidth()) {
				jCell.setWidthFrom(jCell.getWidth());
				// The target width is the measured clone width plus 14. For example, a clone
				// measuring 86 gives a widthTo of 100.
				jCell.setWidthTo(((Integer) DataCell.getPanelSize(cell.getClone((String) value)).getX()).intValue() + 14);
				jCell.setHeightFrom(jCell.getHeight());
				jCell.setHeightTo(jCell.getHeight());
			}

			basePanel.setUnsaved();
			basePanel.refreshCellFormat(jCell);
			jCell.setExtraFormatHasChanged(false);

			if (jCell.isDynamicWidth()) {
				(new BoxAnimation(basePanel.getTableWindow(), true)).run();
			}

			basePanel.getTableWindow();
			jCell.getColId();
		}
	}

	public String getLocalName() {
		return Messages.INSTANCE.CONTEXTITEM_DATE_TYPE();
	}
}
