/*
 * Drop-down 4x4 layout picker: moving the pointer highlights the top-left block of cells up to the
 * pointer, and a click hides the picker and passes the chosen column and row to the viewer's
 * doGrid. The two-argument constructor builds the cell divs inside the page's LayoutGrid element.
 * drawGrid(size, top) sizes the cells and shows the grid at the main panel's right edge, and
 * hideGrid parks it off-screen. Cells are found again by their ids GridElement0 to GridElement15,
 * and parentApp.lsopened records whether the picker is open for the click and mouse-out handlers.
 */
package com.calretro.epvweb.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Touch;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.HTML;

public class ERLayoutSelector extends HTML implements ClickHandler,MouseMoveHandler,TouchMoveHandler,MouseOutHandler
{
	/**
	 * basecolor paints idle cells and the grid background; selectcolor marks highlighted cells and
	 * the layout button while the pointer moves over the grid.
	 */
	String basecolor = "#BBBBBB", selectcolor = "#555555";

	ERHeader parentApp;
	/**
	 * size is the grid's side in pixels and the base of the pointer-to-cell maths, so it must be
	 * at least cols before any pointer event, or size/cols becomes zero.
	 */
	int size, top;
	int cols = 4, rows = 4;
	HTML grid;
	HTML[] grids;

	public ERLayoutSelector(String divid, ERHeader papp, int size, int top)
	{
		super(DOM.getElementById(divid));
		parentApp = papp;		
		this.size = size;
		this.top = top;
		grid = HTML.wrap(DOM.getElementById("LayoutGrid"));
		grid.addClickHandler(this);
		grid.addMouseOutHandler(this);
		drawGrid();
	}

	public ERLayoutSelector(String divid, ERHeader papp)
	{
		super(DOM.getElementById(divid));
		parentApp = papp;		

		grid = HTML.wrap(DOM.getElementById("LayoutGrid"));
		grid.addMouseMoveHandler(this);
		grid.addClickHandler(this);
		grid.addMouseOutHandler(this);

		grid.getElement().getStyle().setBackgroundColor(basecolor);
		
		// Cells are created in row-major order; i%cols gives the column and i/rows the row, which
		// agree because the grid is square. Only inner edges get borders, so each pair of
		// neighbouring cells is separated by 2 px.
		for(int i=0; i<rows*cols; i++)
		{
			Element element = DOM.createElement("div"); 
			element.setClassName("GridElement");
			element.setId("GridElement"+i);
			if(i%cols==0)
			{
			   element.getStyle().setProperty("borderRight", "1px solid black");
			}
			else if(i%cols>=1 && i%cols<cols-1)
			{
				element.getStyle().setProperty("borderRight", "1px solid black");
				element.getStyle().setProperty("borderLeft", "1px solid black");				
			}
			else if(i%cols==cols-1)
			{
				element.getStyle().setProperty("borderLeft", "1px solid black");
			}
			
			if(i/rows==0)
			{
			   element.getStyle().setProperty("borderBottom", "1px solid black");
			}
			else if(i/rows>=1 && i/rows<rows-1)
			{
				element.getStyle().setProperty("borderBottom", "1px solid black");
				element.getStyle().setProperty("borderTop", "1px solid black");
			}
			else if(i/rows==rows-1)
			{
				element.getStyle().setProperty("borderTop", "1px solid black");
			}			
			// Floating left lets the cells wrap into rows within the grid's width once
			// drawGrid(size, top) has set their sizes.
			element.getStyle().setFloat(Style.Float.LEFT);
			
			DOM.getElementById("LayoutGrid").appendChild(element);
		}
	}

	public void hideGrid()
	{
		for(int i=0; i<rows*cols; i++)
		{
		    Element element = DOM.getElementById("GridElement"+i);
			element.getStyle().setBackgroundColor(basecolor);
		}
		parentApp.btnLayout.getElement().getStyle().clearBackgroundColor();
		// The grid is not removed: it is moved to -100 px from the right and top with a 10 px box,
		// which keeps it in the panel but outside the visible area.
		parentApp.parentApp.mainPanel.setWidgetRightWidth(grid, -100.0, Style.Unit.PX, 10.0, Style.Unit.PX);
		parentApp.parentApp.mainPanel.setWidgetTopHeight(grid, -100.0, Style.Unit.PX, 10.0, Style.Unit.PX);
	}

	public void drawGrid(int size, int top)
	{
		this.size = size;
		this.top = top;
		for(int i=0; i<cols*rows; i++)
		{
		    Element element = DOM.getElementById("GridElement"+i);
			// Each row holds (cols-1)*2 = 6 px of border (1 px on each outer cell, 2 px on each
			// inner cell), so size 200 gives (200-6)/4 = 48 px per cell by integer division.
			element.getStyle().setWidth((size-(cols-1)*2)/cols, Style.Unit.PX);
			element.getStyle().setHeight((size-(rows-1)*2)/rows, Style.Unit.PX);
		}

		parentApp.btnLayout.getElement().getStyle().setBackgroundColor(basecolor);
		// Shows the grid flush with the panel's right edge, top pixels down, as a size by size
		// square.
		parentApp.parentApp.mainPanel.setWidgetRightWidth(grid, 0.0, Style.Unit.PX, size, Style.Unit.PX);
		parentApp.parentApp.mainPanel.setWidgetTopHeight(grid, top, Style.Unit.PX, size, Style.Unit.PX);
	}

	void drawGrid()
	{
		parentApp.parentApp.mainPanel.add(grid);
		parentApp.parentApp.mainPanel.setWidgetRightWidth(grid, 0.0, Style.Unit.PX, size, Style.Unit.PX);
		parentApp.parentApp.mainPanel.setWidgetTopHeight(grid, top, Style.Unit.PX, size, Style.Unit.PX);
	}

	@Override
	public void onClick(ClickEvent event)
	{
		event.preventDefault();
		hideGrid();
		parentApp.lsopened = false;
		int x, y;
		x=event.getX();
		y=event.getY();
		// Pixel to cell: with size 200 each cell step is 50, so a click at (120, 30) gives column
		// 2, row 0 and then doGrid(3, 1).
		x/=size/cols;
		y/=size/rows;

		// A click on the far edge, x = 200, would give index 4, so it is clamped to the last cell.
		if(x==cols)
		   x--;
		if(y==rows)
		   y--;
		parentApp.parentApp.doGrid(x+1,y+1);//Call viewer.doGrid
	}

	@Override
	public void onMouseMove(MouseMoveEvent event)
	{
		event.preventDefault();
		parentApp.btnLayout.getElement().getStyle().setBackgroundColor(selectcolor);
		int x, y;
		x=event.getX();
		y=event.getY();
		
		x/=size/cols;
		y/=size/rows;
		
		for(int i=0; i<rows*cols; i++)
		{
		    Element element = DOM.getElementById("GridElement"+i);
			// Highlights every cell whose row and column are at or before the pointer's, e.g. a
			// pointer in column 2, row 1 lights a block 3 wide and 2 tall.
			if(i/rows <= y && (i%cols <= x) )
				element.getStyle().setBackgroundColor(selectcolor);
			else
				element.getStyle().setBackgroundColor(basecolor);
		}
	}

	@Override
	public void onTouchMove(TouchMoveEvent event)
	{
		event.preventDefault();
		int x, y;
		// Takes the first target touch's position relative to LayoutGrid so that the same cell
		// maths as onMouseMove applies.
		x=event.getTargetTouches().get(0).getRelativeX(DOM.getElementById("LayoutGrid"));
		y=event.getTargetTouches().get(0).getRelativeY(DOM.getElementById("LayoutGrid"));
		
		x/=size/cols;
		y/=size/rows;
		
		for(int i=0; i<rows*cols; i++)
		{
		    Element element = DOM.getElementById("GridElement"+i);
			if(i/rows <= y && (i%cols <= x) )
				element.getStyle().setBackgroundColor(selectcolor);
			else
				element.getStyle().setBackgroundColor(basecolor);
		}
	}

	@Override
	public void onMouseOut(MouseOutEvent event)
	{
		// Leaving the layout button through its bottom edge keeps the picker open; any other
		// mouse-out while lsopened is true notifies parentApp and hides the grid.
		if(event.getSource()==parentApp.btnLayout && event.getY()>=parentApp.btnLayout.getElement().getOffsetHeight())
			return;
		if(parentApp.lsopened)
		{
			parentApp.UpdateNotification("MouseOut");
			hideGrid();
			parentApp.lsopened = false;
		}
	}
}
