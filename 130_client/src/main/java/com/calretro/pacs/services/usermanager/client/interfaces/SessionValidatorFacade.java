/*
 * Contract for turning an Envelope into a Session, failing with SessionException. The Caller
 * constant is created once, when the interface initialises, and is shared by all code that reads
 * it.
 */
package com.calretro.pacs.services.usermanager.client.interfaces;

import com.calretro.pacs.services.usermanager.client.LocalSessionValidatorCaller;
import com.calretro.pacs.services.usermanager.client.descriptors.Envelope;
import com.calretro.pacs.services.usermanager.client.descriptors.Session;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

public interface SessionValidatorFacade {
    static final LocalSessionValidatorCaller Caller = new LocalSessionValidatorCaller();
    
    public Session check(Envelope envelope) throws SessionException; 
}
