/*
 * Drag payload for a cell that exists only as a CellProxy. The base class gets a null cell, so
 * every accessor except getCell reads from the proxy; the display name is derived from the column
 * id.
 */
package com.calretro.pacs.evo.client.list.gui.draganddrop;

import com.calretro.pacs.evo.client.list.gui.CellProxy;
import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;

public class SyntheticDragCellData extends DragCellData {
    private CellProxy cell;


    public SyntheticDragCellData(CellProxy cell) {
        // The inherited getCell therefore returns null; use getCellProxy instead.
        super(null);
        this.cell = cell;
    }

    public CellProxy getCellProxy() {
        return cell;
    }

    //---------------------------------------------------

    public String getName() {
        // The name is derived from the column id, not from a displayed cell.
        return DomainColId.getFieldName(cell.getColid());
    }

    //---------------------------------------------------

    public String getColId() {
        return cell.getColid();
    }

    public String getOrigValue() {
        return cell.getOrigValue();
    }

    //---------------------------------------------------

    public CellArea getCellArea() {
        return cell.getCellArea();
    }
}
