/*
 * Checked exception, built on EPException with an optional message, that the facade's regEvent
 * methods declare for an unregistered receiver UUID.
 */
package com.calretro.pacs.services.eventdispatcher.client.exceptions;

import com.calretro.pacs.modules.gwt.exception.EPException;

import java.io.Serializable;

public class IdNotRegistered extends EPException implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    public IdNotRegistered() {}
    
    public IdNotRegistered(String msg)
    {
        super(msg);
    }
}
