/*
 * One outbound message definition: a WSMessageType plus the trigger events attached to it.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices.ws;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class WSOutbound  implements Serializable {
	private static final long serialVersionUID = 1L;
	
    WSMessageType messageType;
    
    List<TriggerEvent> triggerEvents;
    
    /**
     * Leaves triggerEvents null, so addTriggerEvent needs an instance built with a message type.
     */
    public WSOutbound() {
    }
    
    public WSOutbound(WSMessageType messageType) {
        this.messageType = messageType;
        // The Vector keeps insertion order and accepts the same event twice, and addTriggerEvent
        // always returns true.
        this.triggerEvents = new Vector<TriggerEvent>();
    }
    
    public boolean addTriggerEvent(TriggerEvent e) {
        return triggerEvents.add(e);
    }
    
    public  WSMessageType getMessageType() { 
        return messageType;
    }
    
    public List<TriggerEvent> getTriggerEvents() { 
        return triggerEvents;
    }
}
