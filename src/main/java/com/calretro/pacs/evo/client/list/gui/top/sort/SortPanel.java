/*
 * Keeps the ordered row of SortBox widgets in fpList and converts it to and from a
 * newline-separated list of "a_"/"d_" tokens. While a drag is in progress, aktBox tracks the box
 * under the pointer. The first dragOver either adopts a dragged SortBox or creates a box for a
 * dragged field, and later dragOver events shift it past its neighbours' midpoints. dragLeave
 * hides and removes the box once the pointer is truly outside, and dropField ends the drag. A
 * field whose column is already sorted is refused by styling the panel "forbidden", and every
 * change to the list calls listModified.
 */
package com.calretro.pacs.evo.client.list.gui.top.sort;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DragData;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DragSortData;
import com.calretro.pacs.evo.client.list.gui.draganddrop.FieldDropable;
import com.calretro.pacs.evo.client.list.gui.top.ListPanel;
import com.calretro.pacs.evo.client.list.gui.top.ListTitle;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.DragInformer;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.LatestDragData;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.user.client.ui.Widget;

public class SortPanel extends ListPanel implements FieldDropable{

	/**
	 * Holds the box being dragged and its index in fpList, and constructing one inserts the box at
	 * that index. A null box marks a refused drag.
	 */
	private class AktBox {
		private SortBox box;
		private int place;
		
		private AktBox(SortBox box, int place) {
			this.box = box;
			this.place = place;
			if (box != null) {
				box.addStyleName("epserv-filterpanel-dragover");
				fpList.insert(box, place);
			}
		}
		
		private void clear() {
			if (box != null) {
				box.removeStyleName("epserv-filterpanel-dragover");
			}
			box = null;
			place = -1;
		}
	}
	/**
	 * Null between drags, and set by the first dragOver after the pointer enters.
	 */
	private AktBox aktBox = null;
	
	public SortPanel(BasePanel basePanel) {
		super(basePanel, new ListTitle(Messages.INSTANCE.EPSERV_SORTPANEL_TITLE()));
	}

	/**
	 * Returns the dragged box only when the drag started on a SortBox. Null means the drag carries
	 * a field from elsewhere.
	 */
	private SortBox getBox() {
		DragInformer latest = LatestDragData.getLatest();
		if (latest != null && latest instanceof DragSortData) {
			return ((DragSortData) latest).getBox();
		}
		return null;
	}
	
	@Override
	public void dropField(DropEvent event) {
		// dragOver has already placed the box, so a drop only clears the highlight and the
		// tracking state.
		removeStyleName("forbidden");
		if (aktBox != null) {
			aktBox.clear();
			aktBox = null;
		}
		listModified();
	}

	/**
	 * For example, {"a_name", "d_date"} gives two boxes: name ascending, then date descending.
	 * Entries of two characters or fewer, or entries with any other prefix, are skipped. Labels
	 * come from DomainColId.getFieldName.
	 */
	public void setSorts(String sorts[]) {
		clear();
		if (sorts != null) {
			for (String sortElem : sorts) {
				if (sortElem != null && sortElem.length() > 2) {
					boolean asc = sortElem.startsWith("a_");
					if (asc || sortElem.startsWith("d_")) {
						String colId = sortElem.substring(2);
						fpList.add(new SortBox(this, DomainColId.getFieldName(colId), colId, asc));
					}
				}
			}
		}
	}
	
	/**
	 * Parses the newline-separated form that getSortList produces.
	 */
	public void setSorts(String sorts) {
		clear();
		if (sorts != null) {
			setSorts(sorts.split("\n"));
		}
	}
	
	@Override
	public void dragLeave(DragLeaveEvent event) {
		Element e = getElement();
		int left = e.getAbsoluteLeft();
		int right = e.getAbsoluteRight();
		int top = e.getAbsoluteTop();
		int bottom = e.getAbsoluteBottom();
		int x = event.getNativeEvent().getClientX();
		int y = event.getNativeEvent().getClientY();
		// dragleave also fires when the pointer moves onto a child element, so only a position
		// outside the panel's bounds counts as leaving. The right and bottom edges are exclusive.
		if (x < left || x >= right || y < top || y >= bottom) {
			if (aktBox != null) {
				SortBox box = aktBox.box;
				if (box != null) {
					// The box is hidden and marked outside so that its drag-end handler discards
					// it if it is let go here. A later dragOver shows it again and clears the
					// mark.
					box.setVisible(false);
					box.setOutside(true);
					fpList.remove(box);
					listModified();
				} else {
					// The drag that was refused as a duplicate is over, so the warning style goes.
					removeStyleName("forbidden");
				}
			}
			aktBox = null;
		}
	}

	private SortBox getNewSortBox(DragData latest) {
		return new SortBox(this, latest.getName(), latest.getColId());
	}

	@Override
	public void dragOver(DragOverEvent event) {
		if (aktBox == null) {
			// Bejött, máshonnan, mint az aktlista!
			SortBox box = getBox();
			if (box == null) {
				// Olyan sor jött, amit engedünk hozzávenni
				DragData latest = DragData.getLatest();
				// A column can appear only once. An AktBox with a null box records the refusal, so
				// later dragOver events skip this check until the pointer leaves.
				SortBox existsBox = getBoxForColId(latest.getColId());
				if (existsBox == null) {
					SortBox newBox = getNewSortBox(latest);
					aktBox = new AktBox(newBox, getNewBoxLocate(event.getNativeEvent().getClientX()));
				} else {
					addStyleName("forbidden");
					aktBox = new AktBox(null, 0);
				}
			} else {
				aktBox = new AktBox(box, getNewBoxLocate(event.getNativeEvent().getClientX()));
				// Shows the box again if an earlier dragLeave had hidden it.
				box.setVisible(true);
			}
		} else {
			// Megy az ugrálás
			int x = event.getNativeEvent().getClientX();
			if (aktBox.box != null) {
				// The box moves only once the pointer crosses the neighbour's midpoint. For
				// example, with a left neighbour at 100 and width 60 (midpoint 130), x=140 leaves
				// it in place while x=120 moves it one step left.
				if (aktBox.place > 0 && x < aktBox.box.getAbsoluteLeft()) { 
					if (x < getMiddleX(aktBox.place - 1)) {
						changeBoxPosition(-1);
					}
				} else if (aktBox.place < fpList.getWidgetCount() - 1 && x > aktBox.box.getAbsoluteLeft() + aktBox.box.getOffsetWidth()) { 
					if (x > getMiddleX(aktBox.place + 1)) {
						changeBoxPosition(1);
					}
				}
			}
		}
		// The pointer is inside the panel, so the box must survive the drag end.
		if (aktBox.box != null) {
			aktBox.box.setOutside(false);
		}
	}

	/**
	 * The box is taken out and reinserted at the adjusted index, and aktBox.place keeps tracking
	 * it.
	 */
	private void changeBoxPosition(int diff) {
		fpList.remove(aktBox.box);
		aktBox.place += diff;
		fpList.insert(aktBox.box, aktBox.place);
	}
	
	private int getMiddleX(int i) {
		SortBox box = (SortBox)fpList.getWidget(i);
		return box.getAbsoluteLeft() + box.getOffsetWidth() / 2;
	}

	/**
	 * Returns the index of the first box whose midpoint lies right of x, or the box count to
	 * append. With midpoints 50 and 150, x=100 gives 1 and x=200 gives 2.
	 */
	private int getNewBoxLocate(int x) {
		int i = 0;
		for (i = 0; i < fpList.getWidgetCount(); i++) {
			SortBox box = (SortBox)fpList.getWidget(i);
			if (x < (box.getAbsoluteLeft() + box.getOffsetWidth() / 2)) {
				return i;
			}
		}
		return i;
	}
	
	/**
	 * Returns null for an empty row, otherwise tokens in display order, for example
	 * "a_name\nd_date".
	 */
	public String getSortList() {
		int num = fpList.getWidgetCount();
		if (num == 0) {
			return null;
		}
		StringBuffer sorts = new StringBuffer();
		for (int i = 0; i < num; i++) {
			if (i > 0) {
				sorts.append("\n");
			}
			sorts.append(((SortBox)fpList.getWidget(i)).getSortString());
		}
		return sorts.toString();
	}
	
	/**
	 * Only SortBox children are compared. colId must not be null, since equals is called on it.
	 */
	public SortBox getBoxForColId(String colId) {
		for (int i = 0; i < fpList.getWidgetCount(); i++) {
			Widget w = fpList.getWidget(i);
			if (w instanceof SortBox) {
				SortBox box = (SortBox) w;
				if (colId.equals(box.getColId())) {
					return box;
				}
			}
		}
		return null;
	}
	
	/**
	 * Appends the box at the end and reports the change.
	 */
	public void addSort(String colid, boolean asc) {
		fpList.add(new SortBox(this, DomainColId.getFieldName(colid), colid, asc));
		listModified();
	}
}
