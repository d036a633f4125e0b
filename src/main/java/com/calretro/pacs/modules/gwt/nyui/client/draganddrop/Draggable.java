package com.calretro.pacs.modules.gwt.nyui.client.draganddrop;

import com.google.gwt.event.dom.client.DragEndEvent;
import com.google.gwt.event.dom.client.DragEndHandler;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.event.dom.client.DragStartHandler;
import com.google.gwt.user.client.ui.Widget;

/**
 * Olyan widget, amit mozgathatunk (pl DraggableItem).
 */
public interface Draggable
{
    /*
    Ha elkezdjük mozgatni.
     */
    void dragStart(DragStartEvent event);

    /*
    Ha befejeztük a mozgatást.
     */
    void dragEnd(DragEndEvent event);

    /**
     * Regisztrálja a drag start / drag end eseménykezelőket; mozgatás alatt a dragData a LatestDragData-ban tárolódik
     */
    default <W extends Widget & Draggable> void registerHandlers(W widget, DragInformer dragData)
    {
        // The data is stored before dragStart runs, so drop targets can already see it during the
        // drag.
        widget.addDomHandler(new DragStartHandler()
        {
            @Override
            public void onDragStart(DragStartEvent event)
            {
                LatestDragData.set(dragData);
                dragStart(event);
            }
        }, DragStartEvent.getType());
        widget.addDomHandler(new DragEndHandler()
        {
            @Override
            public void onDragEnd(DragEndEvent event)
            {
                // dragEnd runs before the data is cleared, so it can still read LatestDragData.
                dragEnd(event);
                LatestDragData.clear();
            }
        }, DragEndEvent.getType());
    }
}
