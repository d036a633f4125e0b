/*
 * Turns any widget into a drop area for fields and passes drag-over, drag-leave and drop events on
 * to a FieldDropable. The widget carries a highlight style while a drag hovers over it, and loses
 * it on leave or drop. Cancelling default handling for drag-enter and drag-over is what lets the
 * browser accept a drop on the widget. Each handler first checks isDropable.
 */
package com.calretro.pacs.evo.client.list.gui.draganddrop;

import com.calretro.pacs.modules.gwt.nyui.client.draganddrop.LatestDragData;
import com.google.gwt.event.dom.client.DragEnterEvent;
import com.google.gwt.event.dom.client.DragEnterHandler;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.user.client.ui.Widget;

public class DropPanelHandler {

    public DropPanelHandler(final Widget widget, final FieldDropable panel, final String styleName) {

        widget.addDomHandler(new DragOverHandler() {
            @Override
            public void onDragOver(DragOverEvent dragOverEvent) {
                if (isDropable()) {
                    // Default handling is cancelled before the panel is called, so the widget
                    // remains a valid drop target.
                    dragOverEvent.preventDefault();
                    panel.dragOver(dragOverEvent);
                    widget.addStyleName(styleName);
                }
            }
        }, DragOverEvent.getType());

        widget.addDomHandler(new DragLeaveHandler() {
            @Override
            public void onDragLeave(DragLeaveEvent dragLeaveEvent) {
                if (isDropable()) {
                    panel.dragLeave(dragLeaveEvent);
                    widget.removeStyleName(styleName);
                }
            }
        }, DragLeaveEvent.getType());

        widget.addDomHandler(new DragEnterHandler() {
            @Override
            public void onDragEnter(DragEnterEvent dragEnterEvent) {
                if (isDropable()) {
                    dragEnterEvent.preventDefault();
                }
            }
        }, DragEnterEvent.getType());

        widget.addDomHandler(new DropHandler() {
            @Override
            public void onDrop(DropEvent dropEvent) {
                if (isDropable()) {
                    dropEvent.preventDefault();
                    // The highlight is removed before dropField runs, because no drag-leave event
                    // follows a drop.
                    widget.removeStyleName(styleName);
                    panel.dropField(dropEvent);
                }
            }
        }, DropEvent.getType());
    }

    private boolean isDropable() {
        // With the flag false, this method returns true for any drag; when the flag is true, only
        // DragCellData payloads pass.
        boolean onlyDataCellEnabled = false; // when set, only data cells may be dropped
        return (!onlyDataCellEnabled) || (LatestDragData.getLatest() != null && LatestDragData.getLatest() instanceof DragCellData);
    }
}
