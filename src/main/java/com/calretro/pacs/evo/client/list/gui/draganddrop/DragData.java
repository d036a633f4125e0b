/*
 * Defines the accessors that every drag payload in the list view answers, and finds the drag now
 * in progress. The shared drag registry may hold other kinds of informers, so both static helpers
 * look past any informer that is not one of these payloads.
 */
package com.calretro.pacs.evo.client.list.gui.draganddrop;

import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.DragInformer;
import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.LatestDragData;

public abstract class DragData implements DragInformer {

    public static DragData getLatest() {
        // Different drag-informers
        DragInformer latest = LatestDragData.getLatest();
        // Yields null both when nothing is being dragged and when the current drag comes from
        // another kind of informer.
        if (latest != null) {
            if (latest instanceof DragData) {
                return (DragData)latest;
            }
        }
        return null;
    }

    public static String getLatestColId() {
        // Same lookup as getLatest, but returns only the column id, or null in the same cases.
        DragInformer latest = LatestDragData.getLatest();
        if (latest != null) {
            if (latest instanceof DragData) {
                return ((DragData) latest).getColId();
            }
        }
        return null;
    }

    public abstract String getName();

    public abstract String getColId();

    public abstract String getOrigValue();

    public abstract CellArea getCellArea();

}
