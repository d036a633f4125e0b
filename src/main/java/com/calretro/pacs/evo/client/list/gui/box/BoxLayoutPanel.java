/*
 * A LayoutPanel that places DataCell widgets at pixel offsets taken from their JCell coordinates
 * and can stretch every DataCell it holds to one common width.
 */
package com.calretro.pacs.evo.client.list.gui.box;

import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCell;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

public class BoxLayoutPanel extends LayoutPanel {
    public void insertDataCell(DataCell addCell, JCell addJCell, int oldIndex, boolean prev) {
        // With prev true the cell takes oldIndex, otherwise the slot after it. Width and height
        // are set to 0 px, so only the left and top offsets come from the JCell.
        insert(addCell, oldIndex + (prev ? 0 : 1));
        setWidgetLeftWidth(addCell, addJCell.getLeftX(), Style.Unit.PX, 0, Style.Unit.PX);
        setWidgetTopHeight(addCell, addJCell.getTopY(), Style.Unit.PX, 0, Style.Unit.PX);
    }

    public void setAllWidth(int elemWidth) {
        for(int i = 0; i < getWidgetCount(); ++i) {
            Widget widget = getWidget(i);
            if(widget instanceof DataCell) {
                setWidgetLeftWidth(widget, 0, Style.Unit.PX, elemWidth, Style.Unit.PX);
                // The widget itself excludes both borders, while its layer keeps the full width;
                // e.g. elemWidth 100 gives a 96px widget in a 100 px layer.
                widget.setWidth(elemWidth - 2 * DataBox.BORDER_SIZE + "px");
            }
        }
    }
}
