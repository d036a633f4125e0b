package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.TableCellElement;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Grid;

/**
 * A grid that reports mouse moves and finds the cell under the mouse, for the colour palettes.
 */
public class GridWithMouse extends Grid implements HasMouseMoveHandlers {

	public GridWithMouse(int rows, int columns) {
		super(rows, columns);
	}

	@Override
	public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler) {
		return addDomHandler(handler, MouseMoveEvent.getType());
	}

	/**
	 * The cell that the mouse event happened on, or null if it was outside the cells.
	 */
	public Cell getCellForEvent(MouseEvent<?> event) {
		Element td = getEventTargetCell(Event.as(event.getNativeEvent()));
		if (td == null) {
			return null;
		}
		int row = TableRowElement.as(td.getParentElement()).getSectionRowIndex();
		int column = TableCellElement.as(td).getCellIndex();
		return new Cell(row, column) {
		};
	}
}
