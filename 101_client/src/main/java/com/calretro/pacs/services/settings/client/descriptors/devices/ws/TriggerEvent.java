/*
 * Base for trigger events. Each subclass passes its fixed WSEventType to the package-private
 * constructor, while the public no-argument one leaves eventType null.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices.ws;

import java.io.Serializable;

public abstract class TriggerEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	
    WSEventType eventType;
    
    public TriggerEvent() {
    }
    
    TriggerEvent(WSEventType eventType) {
        this.eventType = eventType;        
    }
    
    public  WSEventType getEventType() { 
        return eventType;
    }
}
