/*
 * Base for entries that set a cell's extra display format under a given tag. A chosen String, or
 * null to clear, is written to the JCell. The change flag is raised only while the cell's format
 * is refreshed, and the table's size animation runs when the cell has dynamic width. Subclasses
 * supply the chooser command and the label.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.BoxAnimation;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.google.gwt.dom.client.Style;

public abstract class ContextTypeDataFormat extends ContextTypeBaseForCells {
	public ContextTypeDataFormat(String tagName) {
		super(tagName);
	}

	@Override
	public void modifyContentAppear(DataCell cell, Object value) {
		if (value == null || value instanceof String) {
			JCell jcell = (JCell) cell.getJBox();
			BasePanel basePanel = cell.getBasePanel();
			jcell.setExtraFormat((String) value);
			// The flag is true only during refreshCellFormat, so that refresh can tell the format
			// changed. It is reset right after, so later refreshes do not treat it as new.
			jcell.setExtraFormatHasChanged(true);

			basePanel.setUnsaved();
			basePanel.refreshCellFormat(jcell);
			jcell.setExtraFormatHasChanged(false);

			if (jcell.isDynamicWidth()) {
				(new BoxAnimation(basePanel.getTableWindow(), true)).run();
			}
		}
	}

	@Override
	public void formatCellWidget(DataCell cell, Style style, boolean innerCell) {
	}

	@Override
	public void setTagValue(JCell jcell, String value) {
		// This writes the format without setting the change flag and without refreshing.
		jcell.setExtraFormat(value);
	}

	@Override
	public String getTagValue(JCell jcell) {
		return jcell.getExtraFormat();
	}

}
