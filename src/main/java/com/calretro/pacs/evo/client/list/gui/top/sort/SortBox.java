/*
 * A draggable sort cell that shows a column label and an ascending/descending toggle, and whose
 * state becomes a sort token such as "d_" plus the column id. Drag start records this box in the
 * shared LatestDragData so that SortPanel can tell a reorder from a new field. Drag end clears
 * that shared state and detaches the box if the panel has marked it as outside. Clicking the
 * toggle updates the tooltip and reports the change through the filter panel.
 */
package com.calretro.pacs.evo.client.list.gui.top.sort;

import com.calretro.pacs.evo.client.list.gui.draganddrop.DragSortData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.LatestDragData;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DragEndEvent;
import com.google.gwt.event.dom.client.DragEndHandler;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.event.dom.client.DragStartHandler;

public class SortBox extends SortCell {
	private String name;
	private ImageButtonToggle btnUpDown;
	
	/**
	 * Set by SortPanel.dragLeave when the pointer leaves the panel, and cleared again by dragOver
	 * when it comes back. It decides at drag end whether the box is dropped.
	 */
	private boolean outside = false;
	
	/**
	 * Boxes made this way start in ascending order.
	 */
	public SortBox(final SortPanel parentPanel, String name, String colId) {
		this (parentPanel, name, colId, true);
	}
	
	public SortBox(final SortPanel parentPanel, String pName, String pColId, boolean pIsUp) {
		super(pName);
		setColId(pColId);
		this.name = pName;
		// The toggle's "down" state means descending, which is why it is later set to the opposite
		// of pIsUp.
		btnUpDown = new ImageButtonToggle(ImageButtonType.TOGGLE_SORT, null, new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				setTitle(btnUpDown.isDown() ? Messages.INSTANCE.EPSERV_SORTBOX_DESCENDING() : Messages.INSTANCE.EPSERV_SORTBOX_ASCENDING());
				// Reports the direction change so that the list is treated as modified.
				parentPanel.getBasePanel().getFilterPanel().listModified();
			}
		});
		btnUpDown.setDown(!pIsUp);
		setTitle(pIsUp ? Messages.INSTANCE.EPSERV_SORTBOX_ASCENDING() : Messages.INSTANCE.EPSERV_SORTBOX_DESCENDING());
		add(btnUpDown);
		
		getElement().setDraggable(Element.DRAGGABLE_TRUE);
		addDomHandler(new DragStartHandler() {
			@Override
			public void onDragStart(DragStartEvent event) {
				event.setData("Text", getColId());
				Element element = Element.as(event.getNativeEvent()
						.getEventTarget());
				// The event target itself is used as the drag image, held 10 pixels right of and
				// below the pointer.
				event.getDataTransfer().setDragImage(element, 10, 10);
				// the drag text is reset to an empty string once the drag image is set
				event.setData("Text", "");
				// SortPanel.getBox reads this entry to recognise that the drag carries an existing
				// box rather than a field from elsewhere.
				LatestDragData.set(new DragSortData(SortBox.this, SortBox.this.name));
			}
		}, DragStartEvent.getType());
		addDomHandler(new DragEndHandler() {
			@Override
			public void onDragEnd(DragEndEvent event) {
				LatestDragData.clear();
				// A box let go while outside the panel is discarded instead of staying in the sort
				// row.
				if (outside) {
					removeFromParent();
				}
			}
		}, DragEndEvent.getType());
	}
	
	/**
	 * For example, a descending box on column "name" yields "d_name", and an ascending one yields
	 * "a_name".
	 */
	public String getSortString() {
		return (btnUpDown.isDown() ? "d_" : "a_") + getColId();
	}

	public boolean isOutside() {
		return outside;
	}

	public void setOutside(boolean outside) {
		this.outside = outside;
	}
	
}
