/*
 * Drag payload for a sort box: only the column id comes from the box; a sort drag carries no cell
 * area and a fixed original value.
 */
package com.calretro.pacs.evo.client.list.gui.draganddrop;

import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.top.sort.SortBox;

public class DragSortData extends DragFilterSortData {
    private SortBox box;

    public DragSortData(SortBox box, String name) {
        super(name);
        this.box = box;
    }

    //--------------------------------------------

    public String getColId() {
        return box.getColId();
    }

    public SortBox getBox() { return box; }

    //--------------------------------------------

    public CellArea getCellArea() { return null; }

    public String getOrigValue() { return ""; }
}
