/*
 * Load-test thread for an event dispatcher. After a three-second pause it prints a timestamped
 * line and sends 50 LogToFileEvent login-success events through the given facade, tagging each one
 * name_i.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventSendingTeszt extends Thread
{
    private String name;
    private EventDispatcherFacade ed;

    public EventSendingTeszt(String name, EventDispatcherFacade ed)
    {
        this.name = name;
        this.ed = ed;
    }

    public void run()
    {
        int num = 50;

        try
        {
            // An interrupt only cuts the pause short, and sending still goes ahead.
            sleep(3000);
        }
        catch (InterruptedException e)
        {
        }
        // Created inside run, so each thread has its own formatter.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
        System.out.println("ED teszt " + df.format(new Date()) + ": " + name + " sending events " + num);

        try
        {
            // The first ConnectorException ends the loop, so the remaining events are never sent.
            for (int i = 0; i < num; i++)
            {
                ed.sendEvent(new LogToFileEvent(name, EventType.LOGIN_SUCCESS, name + "_" + i, null));
            }
        }
        catch (ConnectorException e)
        {
            System.out.println("ED teszt: " + name + " sending failed: " + e.getMessage());
        }
    }
}
