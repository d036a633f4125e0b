/*
 * Records a start time and a request count. Calling reset restarts the period at the current time.
 */
package com.calretro.pacs.services;

import java.io.Serializable;
import java.util.Date;

public class RequestCounter implements Serializable
{
    private static final long serialVersionUID = 1L;
    private Date date;
    private int counter;

    public RequestCounter()
    {
        reset();
    }

    public void reset()
    {
        this.date = new Date();
        // Starts at 1, not 0, so the request that triggered the reset is counted.
        this.counter = 1;
    }

    public void inc()
    {
        this.counter++;
    }

    public Date getDate()
    {
        return date;
    }

    public int getCounter()
    {
        return counter;
    }
}
