/*
 * Variant of the object-list table that puts the column headers in a thead section via
 * GridWithHeader, instead of in the first grid row. The header widgets are gathered in column
 * order, and each is tagged with the per-column class made from cssClassId.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ScrollableObjectListTableBuilder<T> extends ObjectListTableBuilder<T> {
	protected String cssClassId;
	
	public static String getColumnClassId(String cssClassId, int index) {
		// Delegates so callers can form the same per-column class names. For example, ("list", 0)
		// gives "list_0".
		return GridWithHeader.getColumnClassId(cssClassId, index);
	}
	
	public ScrollableObjectListTableBuilder(Collection<T> data, String cssClassId) {
		super(data);
		this.cssClassId = cssClassId;
	}

	@Override
	public Grid build() {
		List<Widget> headerWidgetList = new ArrayList<Widget>();
		for (int i = 0; i < columns.size(); i++) {
			headerWidgetList.add(this.columns.get(i).getHeaderWidget());
		}

		// the trick here is to use our custom grid derivative instead of regular GWT Grid.
		Grid grid = new GridWithHeader(data.size() + 1, columns.size(), headerWidgetList, cssClassId);
		// apply() runs after GridWithHeader has built the thead, so styles set on the builder go
		// on the table element, which contains that thead.
		apply(grid);
		
		// convert the column styles
		for (Integer colIndex : columnStyles.keySet()) {
			grid.getColumnFormatter().addStyleName(colIndex, columnStyles.get(colIndex));
		}
		
		// add each data object line
		int row = 0;
		// Items fill grid rows starting at index 0, because the headers are held in the thead and
		// not in the grid body.
		for (T t : data) {
			for (int i = 0; i < columns.size(); i++) {
				grid.setWidget(row, i, columns.get(i).getWidget(t));
			}
			row++;
		}
		return grid;
	}
}
