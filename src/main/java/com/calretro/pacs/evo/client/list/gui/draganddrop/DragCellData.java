/*
 * Wraps a table data cell as the current drag payload, so drop targets can read the cell itself,
 * its column id, display name, original data and cell area through the common drag accessors.
 */
package com.calretro.pacs.evo.client.list.gui.draganddrop;

import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.box.DataCell;

public class DragCellData extends DragData {
    private DataCell cell;

    //--------------------------------------------

    public DragCellData(DataCell cell) {
        this.cell = cell;
    }

    public DataCell getCell() {
        return cell;
    }

    //--------------------------------------------

    public String getName() { return cell.getDisplayName(); }

    //--------------------------------------------

    public String getColId() {
        return cell.getColId();
    }

    /**
     * Reads the cell's original data rather than its displayed name.
     */
    public String getOrigValue() { return cell.getOrigData(); }

    //--------------------------------------------

    public CellArea getCellArea() {
        return cell.getCellArea();
    }
}
