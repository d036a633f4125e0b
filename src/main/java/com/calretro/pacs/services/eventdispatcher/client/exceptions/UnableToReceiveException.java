package com.calretro.pacs.services.eventdispatcher.client.exceptions;

import java.io.Serializable;

/**
  * This exception is thrown at the EventDispatcher level. This exception is thrown if the
  * EventReceiver is not currently capable of handling the requested event.
  */
public class UnableToReceiveException extends Exception implements Serializable
{
    /**
     * Fixed serial version keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 1L;
    
    public UnableToReceiveException(String msg)
    {
        super(msg);
    }
    
    /**
     * Keeps the underlying failure as the cause so the original transport error stays visible in
     * the stack trace.
     */
    public UnableToReceiveException(String msg, Exception e)
    {
        super(msg, e);
    }
}
