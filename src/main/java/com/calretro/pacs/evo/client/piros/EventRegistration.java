/*
 * Handle that pairs an event type with its handler in a PirosBox; unregister asks that box to drop
 * the pairing, and equality lets the box find it again.
 */
package com.calretro.pacs.evo.client.piros;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class EventRegistration
{

    private final EventHandler< ? > handlerObject;
    private final PirosBox pirosBox;
    private final EventType eventType;

    public EventRegistration(PirosBox pirosBox, EventType eventType, EventHandler< ? > handlerObject)
    {
        this.pirosBox = pirosBox;
        this.eventType = eventType;
        this.handlerObject = handlerObject;
    }

    public void unregister()
    {
        pirosBox.removeEventHandler(this);
    }

    public EventType getEventType()
    {
        return eventType;
    }

    public EventHandler< ? > getHandlerObject()
    {
        return handlerObject;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof EventRegistration))
        {
            return false;
        }

        EventRegistration ev = (EventRegistration) obj;

        // The box takes no part in equality, so a registration built afresh with the same type and
        // handler equals the stored one.
        return isSame(ev.eventType, eventType) && isSame(ev.handlerObject, handlerObject);
    }

    /**
     * Null-safe equality: two nulls match, and otherwise the first value's equals decides.
     */
    private boolean isSame(Object first, Object second)
    {
        if (first == null && second == null)
        {
            return true;
        }

        return first != null && first.equals(second);
    }
}
