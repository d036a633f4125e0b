/*
 * Callbacks DropPanelHandler makes on a panel that accepts dropped fields, one for each drag stage
 * it passes on.
 */
package com.calretro.pacs.evo.client.list.gui.draganddrop;

import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DropEvent;

public interface FieldDropable {
    public void dropField(DropEvent dropEvent);
    public void dragLeave(DragLeaveEvent dragLeaveEvent);
    public void dragOver(DragOverEvent dragOverEvent);
}
