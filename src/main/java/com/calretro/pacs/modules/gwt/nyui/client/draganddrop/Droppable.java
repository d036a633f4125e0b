/*
 * Turns a widget into an HTML5 drop target. registerHandlers wires the four browser drag events to
 * the abstract callbacks. Each event is gated by isDroppable, so a drag the target cannot accept
 * gets neither a callback nor a style change. The overStyle highlight is added on every dragover
 * and removed on dragleave or drop.
 */
package com.calretro.pacs.modules.gwt.nyui.client.draganddrop;

import com.google.gwt.event.dom.client.DragEnterEvent;
import com.google.gwt.event.dom.client.DragEnterHandler;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.user.client.ui.Widget;

/**
 * Olyan Widget, amibe mit dobalgathatunk (pl a DragList)
 */
public interface Droppable {

    /**
     * Fogadhatja-e az aktuálisan mozgatott elemet
     */
    boolean isDroppable();

    /**
     * Ha belép már mozgatva
     */
    void dragEnter(DragEnterEvent event);

    /**
     * Ha elhagyja
     */
    void dragLeave(DragLeaveEvent event);

    /**
     * Ha mar ugrott felette
     */
    void dragOver(DragOverEvent event);

    /**
     * Ha mar elengedjuk
     */
    void drop(DropEvent event);

    /**
     * Ez regisztrálja, hogy mit szeretnénk kiterjeszteni!
     */
    default void registerHandlers(Widget widget, String overStyle) {
        // dragover fires repeatedly while the pointer hovers, so adding the style repeats
        // harmlessly. Cancelling its default is what makes the browser fire drop on this widget at
        // all.
        widget.addDomHandler(new DragOverHandler() {
            @Override
            public void onDragOver(DragOverEvent event)
            {
                if  ( isDroppable() )
                {
                    event.preventDefault();
                    dragOver(event);
                    widget.addStyleName(overStyle);
                }
            }
        }, DragOverEvent.getType());
        // Leaving only clears the highlight and notifies the callback; it does not cancel the
        // default, since the browser needs no permission for a leave.
        widget.addDomHandler(new DragLeaveHandler() {
            @Override
            public void onDragLeave(DragLeaveEvent event) {
                if  ( isDroppable() )
                {
                    dragLeave(event);
                    widget.removeStyleName(overStyle);
                }
            }
        }, DragLeaveEvent.getType());
        // Cancelling dragenter as well marks the widget as a valid target from the moment the drag
        // enters it.
        widget.addDomHandler(new DragEnterHandler() {
            @Override
            public void onDragEnter(DragEnterEvent event) {
                if  ( isDroppable() )
                {
                    event.preventDefault();
                    dragEnter(event);
                }
            }
        }, DragEnterEvent.getType());
        widget.addDomHandler(new DropHandler() {
            @Override
            public void onDrop(DropEvent event) {
                // The highlight is removed before drop is called, so the overStyle left by the
                // last dragover does not remain after the item is released.
                if  ( isDroppable() )
                {
                    event.preventDefault();
                    widget.removeStyleName(overStyle);
                    drop(event);
                }
            }
        }, DropEvent.getType());
    }
}
