/*
 * Supplies timers bound to an ERRunnable callback, and time stamps.
 */
package com.calretro.epvlib.erbase;

public interface ERTimerFactory  
{
    public ERTimer getERTimer(ERRunnable callback);
    public ERTimeStamp getERTimeStamp();
}
