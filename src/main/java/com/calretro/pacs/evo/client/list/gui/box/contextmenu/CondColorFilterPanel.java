/*
 * Filter panel that pairs a list of filter boxes with a conditional color swatch, reading and
 * writing the color through the CondColorPanel it is given. setCondBoxes rebuilds the boxes from
 * saved filter data. Dropping a field adds a new box unless one for that column already exists,
 * and deleting the last box removes the whole panel from its parent.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.PopupAdjustable;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DragData;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterBox;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanelBase;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterDataElem;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class CondColorFilterPanel extends FilterPanelBase{
    private CondColorPanel colorPanel = null;

    public CondColorFilterPanel(BasePanel basePanel, CondColorPanel colorPanel, PopupAdjustable adjustHandler) {
        super(basePanel, colorPanel, adjustHandler);

        this.colorPanel = colorPanel;
        addStyleName("context-ListPanel");
    }

    public String getColor() {
        return colorPanel.getColor();
    }

    public void setColor(String color){
        colorPanel.setColor(color);
    }

    public void setCondBoxes(List<FilterDataElem> list){
        // Clears the existing boxes first, so a repeated call replaces rather than appends; a null
        // list leaves the panel empty.
        clear();
        if(list != null){
            for(FilterDataElem elem:list){
                FilterBox box = new FilterBox(this,elem);
                fpList.add(box);
                box.setCompleted();
            }
        }
    }

    @Override
    public void deleteBox(Widget box) {
        super.deleteBox(box);

        // An emptied panel removes itself, and the cast requires its parent to be a FlowPanel, as
        // it is in ConditionalListPanel.
        if(fpList.getWidgetCount() == 0){
            ((FlowPanel)getParent()).remove(this);
        }
    }

    @Override
    public void dropField(DropEvent event) {
        removeDragoverBox();

        DragData latest = DragData.getLatest();

        // A column already filtered here gets no second box; in that case only the forbidden style
        // is removed.
        if(getBoxForColId(latest.getColId()) == null) {
            FilterBox box = new FilterBox(this,false);
            fpList.add(box);
            // After the list grows, the limits are recomputed and the popup is adjusted through
            // the handler when one was given.
            updateLimits();
            if(adjustHandler != null)
                adjustHandler.adjust();
            box.setCompleted();
        }else{
            this.removeStyleName("forbidden");
        }
    }
}
