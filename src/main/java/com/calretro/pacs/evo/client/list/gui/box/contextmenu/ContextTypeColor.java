/*
 * A per-cell text colour entry stored under the "color" tag. It opens a foreground colour chooser
 * seeded with the cell's colour, writes the chosen colour onto the cell's JCell, and refreshes
 * only that cell. Its static helpers turn a stored colour into a Style setting or an inline CSS
 * fragment. For some column types the fragment sets the background instead of the text colour.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.eptypes.EPTypeac;
import com.calretro.pacs.evo.client.eptypes.EPTypelac;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JBox;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;

public class ContextTypeColor extends ContextTypeBaseForCells {
	public ContextTypeColor() {
		super("color");
	}

	@Override
	public Scheduler.ScheduledCommand getCommand(ContextMenu menu) {
		return new ColorChooserPanel(menu, this, ColorChooserPanel.CellType.FOREGROUND, menu.getCell().getColor());
	}

	@Override
	public void modifyContentAppear(DataCell cell, Object value) {
		// A String sets the colour and null clears it; any other value type is ignored.
		if (value == null || value instanceof String) {
			JCell jcell = (JCell) cell.getJBox();
			BasePanel basePanel = cell.getBasePanel();
			jcell.setColor((String) value);
			basePanel.setUnsaved();
			// Only the edited cell is passed, so only its format is redrawn.
			basePanel.refreshCellFormat(jcell);
		}
	}

	@Override
	public void formatCellWidget(DataCell cell, Style style, boolean innerCell) {
		// Only the inner cell widget is coloured; for the outer widget this does nothing.
		if (innerCell) {
			String color = ((JCell) cell.getJBox()).getColor();
			if (color != null) {
				style.setColor(color);
			}
		}
	}

	public static void setStyle(Style style, JBox jBox) {
		String color = ((JCell) jBox).getColor();
		if (color != null) {
			style.setColor(color);
		}
	}

	public static String getStylePart(JBox jBox) {
		String color = ((JCell) jBox).getColor();
		String stylePart = "";
		// With no colour stored, the fragment is the empty string.
		if (color != null) {
			String pre = "";
			if (jBox instanceof JCell) {
				EPType epType = EPType.getTypeFor(((JCell) jBox).getColId());
				// For columns of type EPTypelac or EPTypeac, the colour applies to the background.
				// For example, "#f00" gives "background-color:#f00;" there and "color:#f00;"
				// elsewhere.
				if (epType instanceof EPTypelac || epType instanceof EPTypeac) {
					pre = "background-";
				}
			}

			stylePart += pre + "color:" + color + ";";
		}
		return stylePart;
	}

	@Override
	public void setTagValue(JCell jcell, String value) {
		jcell.setColor(value);
	}

	@Override
	public String getTagValue(JCell jcell) {
		return jcell.getColor();
	}

	public String getLocalName() {
		return Messages.INSTANCE.CONTEXTITEM_COLOR();
	}
}
