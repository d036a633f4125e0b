/*
 * Renders a collection as a GWT Grid with one header row followed by one row per item. Each Column
 * supplies its header widget and one cell widget per item. Cell (r, c) with r ≥ 1 holds column c's
 * widget for the r-th item in the collection's iteration order.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.google.gwt.user.client.ui.Grid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectListTableBuilder<T> extends WidgetBuilder<ObjectListTableBuilder<T>> {
	protected List<Column<T>> columns = new ArrayList<Column<T>>();
	protected Collection<T> data;
	/**
	 * Maps a column index to a style name. A later columnStyle() call for the same index replaces
	 * the earlier name.
	 */
	protected Map<Integer, String> columnStyles = new HashMap<Integer, String>(); 
	
	public ObjectListTableBuilder(Collection<T> data) {
		super();
		this.data = data;
	}
	
	public ObjectListTableBuilder<T> addColumn(Column<T> column) {
		this.columns.add(column);
		return this;
	}
	
	public ObjectListTableBuilder<T> columnStyle(int index, String styleName) {
		this.columnStyles.put(index, styleName); 
		return this;
	}

	public Grid build() {
		// One extra row holds the headers. For example, 3 items and 2 columns give a 4x2 grid, and
		// an empty collection gives just the header row.
		Grid grid = new Grid(data.size() + 1, columns.size());
		apply(grid);
		
		// convert the column styles
		for (Integer colIndex : columnStyles.keySet()) {
			// Styles go on the column formatter rather than on single cells.
			grid.getColumnFormatter().addStyleName(colIndex, columnStyles.get(colIndex));
		}
		
		// add the column header row
		for (int i = 0; i < columns.size(); i++) {
			grid.setWidget(0, i, columns.get(i).getHeaderWidget());
		}
		
		// add each data object line
		int row = 1;
		for (T t : data) {
			for (int i = 0; i < columns.size(); i++) {
				// getWidget is called once per item and column, so each cell gets whatever widget
				// the Column returns for that item.
				grid.setWidget(row, i, columns.get(i).getWidget(t));
			}
			row++;
		}
		return grid;
	}
}
