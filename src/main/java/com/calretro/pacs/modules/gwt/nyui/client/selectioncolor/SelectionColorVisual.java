package com.calretro.pacs.modules.gwt.nyui.client.selectioncolor;

import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * The SelectionColorVisual class compactly shows the colors of a set of HasSelectionColor objects
 * as a slim bar, one colored cell per object.
 */
public class SelectionColorVisual extends FlexTable{
	/**Provide a Constructor for the SelectionColorVisual and set the stylename of the main flex table to the given String*/
	public SelectionColorVisual(String style) {
		setStyleName(style);
	}
	/**Provide a constructor for the SelectionColorVisual and set the stylename of the main flex table to the default "AccessionVisual"*/
	public SelectionColorVisual () {
		this("AccessionVisual");
	}
	/**Set the table to a Set of HasSelectionColor objects.*/
	public void set(Set<? extends HasSelectionColor> set) {
		
		// Only row 0 is used in the horizontal layout; cell counts the colors written and ends as
		// the number of cells that should remain.
		int row = 0, cell = 0;
		String colorArray = "";
		for (Iterator<? extends HasSelectionColor> it = set.iterator(); it.hasNext(); ) {
            colorArray += it.next().getColor() + ",";
        }
		for (Iterator<? extends HasSelectionColor> it = set.iterator(); it.hasNext(); ) {
			HasSelectionColor i = it.next();
			// Each object gets its own cell, in the set's iteration order, reusing an existing
			// cell when one is present so the background change can animate.
			CssColor color = i.getColor();
    		set(color, false, cell, 0, "Color");
    		cell++;
        }
		
		// An empty set keeps the existing cells and only resets their backgrounds through clear(),
		// so the bar keeps its layout.
		if (cell == 0 && getRowCount() > 0 && getCellCount(row) > 0) {
			this.clear();
		} else {
			int numcolumns = getCellCount(row);
			// Cells beyond the new count are removed from the end backwards so the indices still
			// to be removed stay valid; for example 5 cells and 3 colors removes cells 4 and 3.
			if (getRowCount() > 0 && getCellCount(row) > cell)
			{
				//remove the rest of cells in this row
				for (int i = getCellCount(row); i > cell; i--)
					this.removeCell(row, i-1);
			}
		}
	}
	/**Set a single color for a particular cell in the table.*/
	public Widget set(CssColor cssColor, boolean bVertical, int cellRowOrColumn, int cellSize, String style) {
		Widget cellWidget = null;
		int cellRow, cellColumn;
		// bVertical picks the layout: vertical stacks cells in column 0 by row, horizontal lines
		// them up in row 0 by column.
		if(bVertical) {
			cellRow = cellRowOrColumn;
			cellColumn = 0;
		} else {
			cellRow = 0;
			cellColumn = cellRowOrColumn;
		}
		// An existing cell widget is reused rather than replaced, so its background transition
		// runs from the old color to the new one.
		if(isCellPresent(cellRow, cellColumn)) {
			cellWidget = getWidget(cellRow, cellColumn);
		} else {
			SimplePanel accColor = new SimplePanel(); 
			if (style != null) {
				accColor.setStyleName(style); 
			}
			this.setWidget(cellRow, cellColumn, accColor);
			// The transition must be attached before the first background is set, and the reflow
			// below makes the browser register the starting style.
			Animator.addTransitionProperty(accColor, Arrays.asList(new Animator.Transition(Animator.CssProperty.BACKGROUND, new Animator.TransitionTiming())));
			cellWidget = accColor;
			cellWidget.getOffsetWidth();	// force just-in-time reflow / style update / etc, ensuring changes will be animated
		}
		cellWidget.getElement().getStyle().setProperty("background", cssColor.toString()); 
		// A cellSize of zero or less leaves the cell's size to the stylesheet.
		if(cellSize > 0) {
			String strCellSize = cellSize + "px";
			if(bVertical) {
				// row height
				this.getCellFormatter().setHeight(cellRow, cellColumn, strCellSize);
			} else {
				// column width
				this.getCellFormatter().setWidth(cellRow, cellColumn, strCellSize);
			}
		}
		return cellWidget;		
	}
	/**Set a set of colors into one cell as diagonal stripes, 10px per color.*/	
	public void setPartial(Set<? extends HasSelectionColor> set) {
		// Striped mode uses a single cell, so any cells after the first in row 0 are dropped from
		// the end backwards.
		if (getRowCount() > 0 && getCellCount(0) > 1)
		{	
			//remove the rest of cells in this row
			for (int i = getCellCount(0); i > 1; i--)
				this.removeCell(0, i-1);
		}
		int cell = 0;
	String colorArray = "";
	for (Iterator<? extends HasSelectionColor> it = set.iterator(); it.hasNext(); ) {
        colorArray += it.next().getColor() + ",";
    }
		Widget cellWidget = null;
	int counter = 0;
	String gradient = "repeating-linear-gradient(-45deg, ";
	if(isCellPresent(0, cell)) {
		cellWidget = getWidget(0, cell);
	} else {
		SimplePanel accColor = new SimplePanel(); 
		accColor.setStyleName("Color"); 
		this.setWidget(0, cell, accColor);
		Animator.addTransitionProperty(accColor, Arrays.asList(new Animator.Transition(Animator.CssProperty.BACKGROUND, new Animator.TransitionTiming())));
		cellWidget = accColor;
		cellWidget.getOffsetWidth();	// force just-in-time reflow / style update / etc, ensuring changes will be animated
	}

	for (Iterator<? extends HasSelectionColor> it = set.iterator(); it.hasNext(); ) {
			HasSelectionColor i = it.next();
			CssColor color = i.getColor();
		
		// Each color fills a hard-edged 10px band; with two colors the result is c1 0 to 10px, c2
		// 10px to 20px, repeated along the diagonal.
		gradient += color.toString() + " " +  (counter == 0 ? "" : (counter) + "px") + ", " + color.toString() + " " +  (counter + 10) + "px,";
		counter += 10;
	}
	// With exactly one color, transparent 10px to 20px is appended so the stripe pattern stays
	// visible.
	if (counter == 10) {
		// a single color alternates with transparent stripes
		gradient = gradient + "transparent " + (counter) + "px, transparent " +  (counter + 10) + "px,";
	}
	// Drops the trailing comma left by the last stop before closing the gradient.
	gradient = gradient.substring(0, gradient.length() - 1);
	gradient += ")";
	// An empty set gives counter 0, which clears the background so the stylesheet color applies.
	cellWidget.getElement().getStyle().setProperty("background", counter == 0 ? "" : gradient);	
	
	}	
	
	
		
	/**
	 * Keeps every cell and its widget; only the inline background is reset, and a table with no
	 * rows or cells is left as it is.
	 */
	public void clear() {
		int row = 0;
		if(getRowCount() == 0 || getCellCount(row) == 0) {
			return;
		}
		for (int i = getCellCount(row); i > 0; i--) {
			// set background to empty-string removes the offending style (and falls back on the stylesheet)
			getWidget(row, i-1).getElement().getStyle().setProperty("background", ""); 
		}
	}
}
