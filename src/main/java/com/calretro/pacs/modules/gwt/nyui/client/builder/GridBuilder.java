/*
 * Lays widgets out row by row in a GWT Grid with a fixed column count. Each row() call stores one
 * array, and build() sizes the grid to the number of stored arrays, so an empty builder gives a
 * grid with zero rows.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class GridBuilder extends WidgetBuilder<GridBuilder> {
	private int columns;
	private List<Widget[]> rows = new ArrayList<Widget[]>();

	public GridBuilder(int columns) {
		this.columns = columns;
	}

	/**
	 * Each overload stores exactly the widgets passed, so a row holds between one and six entries
	 * regardless of the column count.
	 */
	public GridBuilder row(Widget w0) {
		rows.add(new Widget[] {w0});
		return this;
	}

	public GridBuilder row(Widget w0, Widget w1) {
		rows.add(new Widget[] {w0, w1});
		return this;
	}

	public GridBuilder row(Widget w0, Widget w1, Widget w2) {
		rows.add(new Widget[] {w0, w1, w2});
		return this;
	}

	public GridBuilder row(Widget w0, Widget w1, Widget w2, Widget w3) {
		rows.add(new Widget[] {w0, w1, w2, w3});
		return this;
	}

	public GridBuilder row(Widget w0, Widget w1, Widget w2, Widget w3, Widget w4) {
		rows.add(new Widget[] {w0, w1, w2, w3, w4});
		return this;
	}

	public GridBuilder row(Widget w0, Widget w1, Widget w2, Widget w3, Widget w4, Widget w5) {
		rows.add(new Widget[] {w0, w1, w2, w3, w4, w5});
		return this;
	}

	public Grid build() {
		Grid g = new Grid(rows.size(), columns);
		// The default "Grid" style is set before apply(). A styleName() on the builder therefore
		// replaces it, while addStyleName() adds to it.
		g.setStyleName("Grid");
		apply(g);
		for (int row = 0; row < rows.size(); row++) {
			Widget[] rowWidgets = rows.get(row);
			for (int col = 0; col < columns; col++) {
				// A row shorter than the column count leaves its trailing cells empty, and extra
				// widgets are dropped. For example, with columns=2, row(a, b, c) places a and b
				// only.
				if (col < rowWidgets.length) {
					g.setWidget(row, col, rowWidgets[col]);
				}
			}
		}
		return g;
	}
}
