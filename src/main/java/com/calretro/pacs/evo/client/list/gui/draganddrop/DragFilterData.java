/*
 * Drag payload for a filter box: the column id and original value come from the box's current
 * filter value, and the cell area is always DATA.
 */
package com.calretro.pacs.evo.client.list.gui.draganddrop;

import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterBox;

public class DragFilterData extends DragFilterSortData {
    private FilterBox box;

    public DragFilterData(FilterBox box, String name) {
        super(name);
        this.box = box;
    }

    //--------------------------------------------

    public String getColId() {
        return box.getColId();
    }

    public FilterBox getBox() { return box; }

    /**
     * Fixed to DATA whatever the box holds.
     */
    public CellArea getCellArea() { return CellArea.DATA; }

    //--------------------------------------------

    public String getOrigValue() { return box.getFilterValue(); }
}
