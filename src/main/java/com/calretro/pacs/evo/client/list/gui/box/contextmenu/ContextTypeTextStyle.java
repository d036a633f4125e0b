/*
 * Per-cell text style entry stored under the "textStyle" tag. The stored value is a String
 * searched for the words Italic, Bold, Underline, Line-through and Overline. Those words become
 * either Style settings on a widget or an inline CSS fragment. Applying a new value re-measures
 * dynamic-width cells, refreshes the cell, and runs the resize animation.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.BoxAnimation;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JBox;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;

public class ContextTypeTextStyle extends ContextTypeBaseForCells {
	public ContextTypeTextStyle() {
		super("textStyle");
	}

	@Override
	public Scheduler.ScheduledCommand getCommand(ContextMenu menu) {
		return new TextStyleChooser(menu, this);
	}

	@Override
	public void modifyContentAppear(DataCell cell, Object value) {
		if (value == null || value instanceof String) {
			JCell jCell = (JCell) cell.getJBox();
			BasePanel basePanel = cell.getBasePanel();
			jCell.setTextStyles((String) value);

			if (jCell.isDynamicWidth()) {
				jCell.setWidthFrom(jCell.getWidth());
				// The target width is measured from a widget built with the cell's widest text in
				// the new style, plus 14. For example, 120 measured gives 134.
				jCell.setWidthTo(((Integer) DataCell.getPanelSize(cell.createCellWidget(true, jCell.getWidestText()))
						.getX()).intValue() + 14);
				jCell.setHeightFrom(jCell.getHeight());
				jCell.setHeightTo(jCell.getHeight());
			}

			basePanel.setUnsaved();
			basePanel.refreshCellFormat(jCell);

			if (jCell.isDynamicWidth()) {
				(new BoxAnimation(basePanel.getTableWindow(), true)).run();
			}
		}
	}

	@Override
	public void formatCellWidget(DataCell cell, Style style, boolean innerCell) {
		if (innerCell) {
			setStyle(style, cell.getJBox());
		}
	}

	/**
	 * Matching is by substring, so any separator works, for example "Bold Italic" or
	 * "Bold,Italic". When more than one decoration word is present, each later one replaces the
	 * earlier, so Underline with Overline gives overline only.
	 */
	public static void setStyle(Style style, JBox jBox) {
		String textStyles = ((JCell) jBox).getTextStyles();
		if (textStyles != null) {
			if (textStyles.contains("Italic")) {
				style.setFontStyle(Style.FontStyle.ITALIC);
			}
			if (textStyles.contains("Bold")) {
				style.setFontWeight(Style.FontWeight.BOLD);
			}
			if (textStyles.contains("Underline")) {
				style.setTextDecoration(Style.TextDecoration.UNDERLINE);
			}
			if (textStyles.contains("Line-through")) {
				style.setTextDecoration(Style.TextDecoration.LINE_THROUGH);
			}
			if (textStyles.contains("Overline")) {
				style.setTextDecoration(Style.TextDecoration.OVERLINE);
			}
		}
	}

	/**
	 * The same checks in the same order, producing CSS text. For example, "Bold,Underline" gives
	 * "font-weight: bold;text-decoration: underline;", and null gives "".
	 */
	public static String getStylePart(JBox jBox) {
		String textStyles = ((JCell) jBox).getTextStyles();
		String stylePart = "";
		if (textStyles != null) {
			if (textStyles.contains("Italic")) {
				stylePart += "font-style: italic;";
			}
			if (textStyles.contains("Bold")) {
				stylePart += "font-weight: bold;";
			}
			if (textStyles.contains("Underline")) {
				stylePart += "text-decoration: underline;";
			}
			if (textStyles.contains("Line-through")) {
				stylePart += "text-decoration: line-through;";
			}
			if (textStyles.contains("Overline")) {
				stylePart += "text-decoration: overline;";
			}
		}
		return stylePart;
	}

	@Override
	public void setTagValue(JCell jcell, String value) {
		// Writes the style string directly, without re-measuring or refreshing.
		jcell.setTextStyles(value);
	}

	@Override
	public String getTagValue(JCell jcell) {
		return jcell.getTextStyles();
	}

	public String getLocalName() {
		return Messages.INSTANCE.CONTEXTITEM_TEXT_STYLE();
	}
}
