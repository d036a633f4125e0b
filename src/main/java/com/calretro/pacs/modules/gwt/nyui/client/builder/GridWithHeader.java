/*
 * A GWT Grid whose table element also carries a thead row built from the given header widgets, so
 * the headers sit apart from the grid's own body rows. Each header widget also gets a per-column
 * CSS class made from cssClassId and its index, which callers can use to style the matching
 * columns.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class GridWithHeader extends Grid {

	public static String getColumnClassId(String cssClassId, int index) {
		// For example, ("tbl", 2) gives "tbl_2".
		return cssClassId + "_" + index;
	}
	
	public GridWithHeader(int rows, int columns, List<Widget> headerWidgetList, String cssClassId) {
		super(rows, columns);

		Element thead = DOM.createElement("thead");
		Element tr = DOM.createTR();
		DOM.appendChild(thead, tr);
		for (int col = 0; col < columns; col++) {
			Element th = DOM.createTH();
			DOM.appendChild(tr, th);
			
			// With a null list, or a list shorter than the column count, the trailing th cells
			// stay empty.
			if (headerWidgetList != null && headerWidgetList.size() > col) {
				Widget widget = headerWidgetList.get(col);
				// The column class is appended to the widget's existing style names, so those
				// names are kept.
				widget.getElement().setClassName(widget.getStyleName() + " " + getColumnClassId(cssClassId, col));

				DOM.appendChild(th, headerWidgetList.get(col).getElement());
			}
		}

		Element table = this.getElement();
		// Inserting at index 0 puts the thead before the grid's body in the table element.
		DOM.insertChild(table, thead, 0);
	}
	
}
