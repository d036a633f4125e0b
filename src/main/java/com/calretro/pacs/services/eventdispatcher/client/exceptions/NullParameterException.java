package com.calretro.pacs.services.eventdispatcher.client.exceptions;

import com.calretro.pacs.modules.gwt.exception.EPException;

import java.io.Serializable;

/**
  * This exception is thrown at the EventDispatcher Client method level. This exception is thrown if a
  * parameter provided for an event dispatcher Client request is NULL.
  */
public class NullParameterException extends EPException implements Serializable
{
    /**
     * Fixed serial version keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 1L;
    
    public NullParameterException() {}
    
    public NullParameterException(String msg)
    {
        super(msg);
    }
}
