package com.calretro.pacs.services.eventdispatcher.client.descriptors.handlers;

/** This is the parent of all EventHandler objects.*/
public interface EventHandler
{

}
