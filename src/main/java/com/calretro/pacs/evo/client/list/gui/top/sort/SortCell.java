/*
 * A flow panel carrying a column id that shows the given name as a label and has the sort-cell
 * style.
 */
package com.calretro.pacs.evo.client.list.gui.top.sort;

import com.calretro.pacs.evo.client.list.gui.top.filter.FlowPanelWithColid;
import com.google.gwt.user.client.ui.Label;

public class SortCell extends FlowPanelWithColid {
	public SortCell(String name) {
		Label label = new Label(name);
		add(label);
		setStyleName("epserv-SortCell");
	}
}
