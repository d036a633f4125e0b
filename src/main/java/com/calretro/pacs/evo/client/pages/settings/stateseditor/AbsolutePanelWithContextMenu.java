/*
 * A panel beside a state slider that draws a vertical strip of alternating-color cells labelled
 * with state names, and opens a state-editing context menu on right-click or click. The
 * constructor picks the menu items: the full set for EP ranges, only the "edit" items otherwise.
 * When the menu first opens, it is bound to the matching slider from the StateEditor, and the
 * click height is turned into a slider value to choose the reference state. Cells are added one at
 * a time, with running counters for used height, row index and last cell size.
 * addStateRangeSCVisual then stretches the last cell to fill the panel, attaches the strip and
 * zeroes the counters; initializeForReSet prepares a rewrite of one existing row.
 */
package com.calretro.pacs.evo.client.pages.settings.stateseditor;

import com.calretro.pacs.evo.client.pages.settings.stateseditor.contextmenu.ContextMenuItems;
import com.calretro.pacs.evo.client.pages.settings.stateseditor.contextmenu.ContextTypeModifyStates;
import com.calretro.pacs.evo.client.pages.settings.stateseditor.contextmenu.StatesContextMenu;
import com.calretro.pacs.modules.gwt.nyui.client.selectioncolor.SelectionColorVisual;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

class AbsolutePanelWithContextMenu extends AbsolutePanel
{
	private int numberOfRowsInSCV;
	private int usedHeight;
	private SelectionColorVisual stateRangeSCVisual;
	private boolean bEpStateRanges;
	/**
	 * Row colors alternate by row index modulo the array length, so even rows get the first color
	 * and odd rows the second.
	 */
	private static final CssColor[] colors = new CssColor[]{CssColor.make("#e0e0e0\t"),CssColor.make("#e7e7e7")};
	/**
	 * Height given to the most recent cell; addStateRangeSCVisual grows it to fill the panel, and
	 * initializeForReSet sets it for a rewrite of the last row.
	 */
	private int lastCellSize;
	/**
	 * Set by initializeForReSet so that the next addPanelToStateRangeSCVisual call rewrites one
	 * existing row and then clears every counter.
	 */
	private boolean bReSet;
	private StatesContextMenu contextMenu;

	AbsolutePanelWithContextMenu(final StateEditor parentSEditor,
								 boolean bEpStateRanges)
	{
		super();

		ContextMenuItems contextMenuItems;
		List<ContextTypeModifyStates> contextItems;

		this.bEpStateRanges = bEpStateRanges;

		contextMenuItems = new ContextMenuItems();
		if(bEpStateRanges)
			contextItems = contextMenuItems.getContextItems();
		else
			contextItems = contextMenuItems.getContextItems("edit");

		// With no menu items, the constructor stops before registering handlers or creating the
		// cell strip.
		if(contextItems == null || contextItems.isEmpty())
			return;

		int height = 32;
		contextMenu = new StatesContextMenu(contextItems, height);

		// addHandler does not sink DOM events by itself, so without this the panel would never
		// receive contextmenu or click events.
		sinkEvents(Event.ONCONTEXTMENU | Event.ONCLICK);

		addHandler(new ContextMenuHandler()
					{
						@Override
						public void onContextMenu(ContextMenuEvent event)
						{
							// Suppresses the browser's own context menu and keeps enclosing
							// widgets from handling the same right-click.
							event.stopPropagation();
							event.preventDefault();

							NativeEvent nativeEvent = event.getNativeEvent();
							int leftPos = nativeEvent.getClientX();
							int topPos = nativeEvent.getClientY();

							showContextMenu(parentSEditor, leftPos, topPos);
						}
					},
				   ContextMenuEvent.getType());

		// A plain left click opens the same menu at the pointer position.
		addHandler(new ClickHandler()
					{
						@Override
						public void onClick(ClickEvent event)
						{
							NativeEvent nativeEvent = event.getNativeEvent();
							int leftPos = nativeEvent.getClientX();
							int topPos = nativeEvent.getClientY();

							showContextMenu(parentSEditor, leftPos, topPos);
						}
					},
				   ClickEvent.getType());

		stateRangeSCVisual = new SelectionColorVisual("visualCellState");
		numberOfRowsInSCV = 0;
		usedHeight = 0;
		lastCellSize = 0;
		bReSet = false;
	}

	private void showContextMenu(StateEditor parentSEditor, int leftPos, int topPos)
	{
		if(contextMenu == null || parentSEditor == null)
			return;

		// The slider is looked up only on the first opening; later openings reuse the one already
		// bound.
		if(contextMenu.isStateSliderNull()) {
			StateSlider stateSlider;

			if(bEpStateRanges)
				stateSlider = parentSEditor.getEpStateSlider();
			else
				stateSlider = parentSEditor.getHl7StateSlider();

			if(stateSlider == null)
				return;

			contextMenu.setStateSlider(stateSlider);
		}

		contextMenu.setPos(leftPos, topPos);

		if(!StateSliderCalculator.isInstanceNull()) {
			// Converts the viewport y to a y inside this panel: clientY 200 with 50 px scrolled
			// and the panel top at 150 gives 100. The slider's start offset is then subtracted
			// before the offset is mapped to a value, and values below the range minimum are
			// clamped up to it.
			int absPos = topPos + Window.getScrollTop() - getAbsoluteTop();
			int currentValue = StateSliderCalculator.clcValueByAbsPosition(absPos - StateSliderCalculator.getStartPosition());
			if(currentValue < StateSliderCalculator.getRangeMinimum())
				currentValue = StateSliderCalculator.getRangeMinimum();

			StateWidgetHelper referenceSwh = contextMenu.getSuitableState(currentValue);
			// If no state covers the computed value, the menu is not shown.
			if(referenceSwh == null)
				return;

			contextMenu.setReferenceState(referenceSwh);
		}

		contextMenu.show();
	}

	/**
	 * Appends one labelled cell. The cell's bottom is pushed down to maxPos when that lies below
	 * the running total: with usedHeight 0, cellSize 30 and maxPos 40, the total becomes 30, so
	 * the cell grows to 40 and usedHeight becomes 40.
	 */
	void addPanelToStateRangeSCVisual(int cellSize, int maxPos, String stateLabelText)
	{
		usedHeight += cellSize;
		Widget cellWidget;

		// The color is taken before the row counter advances, so it matches the row being written.
		CssColor cssColor = getSuitableCssColorForRow(false);

		if(maxPos > usedHeight) {
			cellSize += (maxPos - usedHeight);
			usedHeight = maxPos;
		}

		// During a reset write, the size prepared by initializeForReSet replaces the computed one.
		if(bReSet && lastCellSize > 0)
			cellSize = lastCellSize;

		// The returned cell widget is expected to be a SimplePanel holding the
		// state label; the cell dimensions are set on that panel.
		cellWidget= stateRangeSCVisual.set(cssColor, true, numberOfRowsInSCV, cellSize, "scVerticalColor");

		if(cellWidget != null && cellWidget instanceof SimplePanel) {
			Widget labelWidget;
			SimplePanel stateSimplePanel = (SimplePanel) cellWidget;

			labelWidget = stateSimplePanel.getWidget();

			if(labelWidget == null) {
				labelWidget = new Label();
				stateSimplePanel.add(labelWidget);
			}

			if(labelWidget instanceof Label)
				((Label)labelWidget).setText(stateLabelText);

			// Setting the line height to the cell height vertically centers the single-line label.
			stateSimplePanel.getElement().getStyle().setProperty("lineHeight", cellSize+"px");
		}

		// A reset write touches only one row, so all counters return to zero afterwards instead of
		// advancing.
		if(bReSet) {
			lastCellSize = 0;
			numberOfRowsInSCV = 0;
			usedHeight = 0;
			bReSet = false;
		}
		else {
			lastCellSize = cellSize;
			numberOfRowsInSCV++;
		}
	}

	/**
	 * Runs only while the strip is detached. It sizes the strip to this panel and grows the last
	 * row by the leftover height: with a panel of 300, usedHeight 260 and lastCellSize 40, the
	 * last row becomes 80. bPrevRow keeps that row's original color.
	 */
	void addStateRangeSCVisual()
	{
		if(!stateRangeSCVisual.isAttached()) {
			CssColor cssColor;

			int panelHeight = getOffsetHeight();
			stateRangeSCVisual.setHeight(panelHeight+"px");
			stateRangeSCVisual.setWidth(getOffsetWidth()+"px");

			if(usedHeight > 0) {
				int extraHeight = panelHeight  - usedHeight;

				if(extraHeight > 0) {
					Widget cellWidget;
					int cellSize = lastCellSize + extraHeight;
					cssColor = getSuitableCssColorForRow(true);
					cellWidget = stateRangeSCVisual.set(cssColor, true, numberOfRowsInSCV-1, cellSize, null);

					if(cellWidget != null && cellWidget instanceof SimplePanel) {
						cellWidget.getElement().getStyle().setProperty("lineHeight", cellSize + "px");
					}
				}
			}

			add(stateRangeSCVisual);

			numberOfRowsInSCV = 0;
			usedHeight = 0;
			lastCellSize = 0;
		}
	}

	private CssColor getSuitableCssColorForRow(boolean bPrevRow)
	{
		int rowNumber = numberOfRowsInSCV;

		if(bPrevRow) {
			rowNumber -= 1;
		}

		return colors[rowNumber % colors.length];
	}

	/**
	 * Accepted only when all counters are zero, which is the state addStateRangeSCVisual leaves.
	 * For the last row, the cell is sized to fill to the panel bottom: a panel of 300 with
	 * usedHeight 240 gives 60. Out-of-range arguments return false and leave the state unchanged.
	 */
	boolean initializeForReSet(int usedHeight, int rowIndex)
	{
		if(this.usedHeight != 0 || numberOfRowsInSCV != 0 || lastCellSize != 0) {
			return false;
		}

		int rowCount = stateRangeSCVisual.getRowCount();

		if(usedHeight >= 0 && rowIndex >= 0 && rowIndex < rowCount) {
			if(rowCount - 1 == rowIndex) {
				lastCellSize = getOffsetHeight() - usedHeight;
			}

			this.usedHeight = usedHeight;
			numberOfRowsInSCV = rowIndex;
			bReSet = true;
		}
		else {
			return false;
		}

		return true;
	}
}
