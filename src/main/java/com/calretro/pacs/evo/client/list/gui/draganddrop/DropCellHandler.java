/*
 * Makes a table data cell a drop target for dragged cells. While a cell drag passes over it, the
 * cell shows a style for the edge nearest the pointer. On drop, a new JCell is built from the
 * dragged cell and inserted on that side, then sized, animated in, and the panel is marked
 * unsaved. All three handlers react only to DragCellData payloads; other drags leave the cell as
 * it is.
 */
package com.calretro.pacs.evo.client.list.gui.draganddrop;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBaseForCells;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.DragInformer;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.LatestDragData;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class DropCellHandler {
    /**
     * Registrations for the drag-over, drag-leave and drop handlers, kept so that removeHandler
     * can detach them.
     */
    private HandlerRegistration hr1 = null;
    private HandlerRegistration hr2 = null;
    private HandlerRegistration hr3 = null;
    /**
     * When true, only LEFT or RIGHT is ever chosen, so no drop lands above or below the cell.
     */
    private boolean onlyHorizontal = false;

    //-------------------------------------------------------

    enum CellDirection {
        LEFT("Left"),
        RIGHT("Right"),
        TOP("Top"),
        BOTTOM("Bottom");

        /**
         * Suffix added to the caller's style name, so styleName "drop" yields "dropLeft",
         * "dropTop" and so on.
         */
        String name;
        CellDirection(String name) { this.name = name; }
    }

    //-------------------------------------------------------

    public DropCellHandler(final BasePanel basePanel, final DataCell cell, final String styleName) {
        this(basePanel,cell,styleName,false);
    }

    /**
     * Registers all three handlers on the cell at once; call removeHandler before discarding the
     * cell to detach them.
     */
    public DropCellHandler(final BasePanel basePanel, final DataCell cell, final String styleName, boolean onlyHorizontal) {
        this.onlyHorizontal = onlyHorizontal;
        hr1 = cell.addDomHandler(new DragOverHandler() {
            @Override
            public void onDragOver(DragOverEvent dragOverEvent) {
                DragInformer latest = LatestDragData.getLatest();
                if (latest != null) {
                    if (latest instanceof DragCellData) {
                        // Runs on every drag-over event, so the highlighted edge follows the
                        // pointer.
                        setStyle(cell, styleName, dragOverEvent.getNativeEvent().getClientX(), dragOverEvent.getNativeEvent().getClientY());
                    }
                }
            }
        }, DragOverEvent.getType());

        hr2 = cell.addDomHandler(new DragLeaveHandler() {
            @Override
            public void onDragLeave(DragLeaveEvent dragLeaveEvent) {
                DragInformer latest = LatestDragData.getLatest();
                if (latest != null) {
                    if (latest instanceof DragCellData) {
                        removeStyles(cell, styleName);
                    }
                }
            }
        }, DragLeaveEvent.getType());

        hr3 = cell.addDomHandler(new DropHandler() {
            @Override
            public void onDrop(DropEvent dropEvent) {
                Debug.console("Drop event");

                DragInformer latest = LatestDragData.getLatest();
                // Default handling is cancelled for every drop, even one whose payload is not a
                // dragged cell.
                dropEvent.preventDefault();
                if (latest instanceof DragCellData) {
                    removeStyles(cell, styleName);

                    // Client coordinates become offsets inside the cell, the form getDirection
                    // expects.
                    int x = dropEvent.getNativeEvent().getClientX() - cell.getAbsoluteLeft();
                    int y = dropEvent.getNativeEvent().getClientY() - cell.getAbsoluteTop();

                    // Build new cell information
                    DataCell origCell = ((DragCellData)latest).getCell();
                    JCell dropCell = (JCell) (origCell.getJBox());

                    // Build new 'cell' object to be inserted
                    String colId = origCell.getColId();
                    JCell newObj = null;

                    // A column id missing from the field record list means the dropped column is
                    // not a field yet; later steps use this to fetch its data.
                    boolean newField = (basePanel.getTableWindow().getFieldRecordList().getIndex(colId) < 0);

                    // Dragging from a data cell copies its class id and every context item that
                    // has a tag name, so the new cell keeps the source's display settings.
                    if (origCell.getCellArea().equals(CellArea.DATA)) { // from data cell
                        JCell jCell = (JCell) (origCell.getJBox());
                        newObj = new JCell(null,jCell.getClassId(),colId,dropCell.isDynamicWidth(),true);

                        // Copy display information
                        for (ContextTypeBaseForCells context : EPType.getTypeFor(colId).getContextItems()) {
                            String tagName = context.getTagName();
                            if (tagName != null) {
                                context.setTagValue(newObj, context.getTagValue(jCell));
                            }
                        }
                    } else { // from filter/sort/header cell
                        JCell jCell = (JCell) (origCell.getJBox());

                        // Header, filter or sort sources may have no JCell, so the class id stays
                        // null in that case.
                        String classId = null;
                        if (jCell != null) {
                            classId = jCell.getClassId();
                        }

                        newObj = new JCell(basePanel.getTableWindow().getColIdClassId(), classId, colId,true,!newField);
                    }

                    // Judge direction
                    boolean prev = false;
                    // prev records whether the new cell went before the target (LEFT or TOP) or
                    // after it, and is passed on to the animation.
                    switch (getDirection(cell.getOffsetWidth(), cell.getOffsetHeight(), x, y)) {
                        case LEFT:
                            cell.addToLeft(newObj);
                            prev = true;
                            break;
                        case RIGHT:
                            cell.addToRight(newObj);
                            prev = false;
                            break;
                        case TOP:
                            cell.addToTop(newObj);
                            prev = true;
                            break;
                        case BOTTOM:
                            cell.addToBottom(newObj);
                            prev = false;
                            break;
                        default:
                            return;
                    }

                    // The new cell takes the target cell's width and height, or 1 when there is no
                    // target JCell.
                    newObj.setWidth    ( (dropCell == null) ? 1 : dropCell.getWidth()    );
                    newObj.setHeight   ( (dropCell == null) ? 1 : dropCell.getHeight()   );

                    // Animate
                    TableRow tableRow = (TableRow)(cell.getParent().getParent().getParent().getParent());
                    // The row is reached by climbing four parents from the cell.
                    tableRow.animateCells(newObj, cell, prev , dropCell);

                    // Check new column
                    if (newField) {
                        // Only a column that was not a field yet needs its data fetched.
                        tableRow.getTableWindow().getNewColumnData(newObj);
                    }

                    // Any insert, existing field or not, leaves the panel unsaved.
                    basePanel.setUnsaved();
                }
            }
        }, DropEvent.getType());
    }

    public void removeHandler() {
        // Each registration is cleared after removal, so a second call does nothing.
        if (hr1 != null) { hr1.removeHandler(); hr1 = null; }
        if (hr2 != null) { hr2.removeHandler(); hr2 = null; }
        if (hr3 != null) { hr3.removeHandler(); hr3 = null; }
    }

    //-------------------------------------------------------------------

    private void setStyle(final DataCell cell, final String styleName, final int clientX, final int clientY) {
        final int x = clientX - cell.getAbsoluteLeft();
        final int y = clientY - cell.getAbsoluteTop ();

        // Clearing first leaves exactly one direction style on the cell at a time.
        removeStyles(cell, styleName);
        cell.addStyleName(styleName+getDirection(cell.getOffsetWidth(),cell.getOffsetHeight(),x,y).name);
    }

    private void removeStyles(final DataCell cell, final String styleName) {
        // Removes all four suffixes, because the style last applied is not tracked.
        cell.removeStyleName(styleName+ CellDirection.LEFT.name);
        cell.removeStyleName(styleName+ CellDirection.RIGHT.name);
        cell.removeStyleName(styleName+ CellDirection.BOTTOM.name);
        cell.removeStyleName(styleName+ CellDirection.TOP.name);
    }

    //-------------------------------------------------------------------

    private CellDirection getDirection(int width, int height, int x, int y) {
        // Horizontal mode picks the half the pointer is in; at the exact middle, for example x 50
        // in width 100, 50 < 50 is false, giving LEFT.
        if (onlyHorizontal) {
            return (width - x < x) ? CellDirection.RIGHT : CellDirection.LEFT;
        } else {
            // d gathers three bits: 4 for the lower half, 2 for the right half, 1 when the nearest
            // top or bottom edge is closer, relative to height, than the nearest side is relative
            // to width.
            int d = 0, w, h;

            if (height - y < y) {
                d++;
                h = height - y;
            } else {
                h = y;
            }
            // h and w are the distances to the nearest horizontal and vertical edges.
            d <<= 1;
            if (width - x < x) {
                d++;
                w = width - x;
            } else {
                w = x;
            }
            d <<= 1;

            // Compares h/height with w/width by cross-multiplying, which avoids integer division.
            // For width 100, height 40, x 90, y 10: h is 10, w is 10, and 1000 < 400 is false, so
            // d is 2, giving RIGHT.
            if (h * width < w * height) {
                d++;
            }

            // d always falls in 0 to 7, so every value maps to the side whose edge is relatively
            // closest.
            switch (d) {
                case 0:
                case 4:
                    return CellDirection.LEFT;
                case 1:
                case 3:
                    return CellDirection.TOP;
                case 2:
                case 6:
                    return CellDirection.RIGHT;
                case 5:
                case 7:
                    return CellDirection.BOTTOM;
            }
        }

        // Only the horizontal branch skips the switch; this line is otherwise never reached.
        return CellDirection.RIGHT;
    }
}
