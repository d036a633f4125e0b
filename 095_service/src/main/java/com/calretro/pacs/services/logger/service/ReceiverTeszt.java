/*
 * Test receiver that counts every event it gets. From the 2500th event onward it prints a
 * timestamped line for each event with its name and the count, adding the user id when the event
 * is a UserEvent.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.UserEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReceiverTeszt implements EventReceiver {
	private int receivedNum;
	private String name;
	
	public ReceiverTeszt(String name){
		this.name  = name;
			receivedNum = 0;
	}
	
	@Override
	public void receiveEvent(Event e) throws UnableToReceiveException {
		receivedNum++;

		// Events 1 to 2499 are only counted; each later event prints, so output starts at 2500 and
		// never stops.
		if (receivedNum >= 2500){
			SimpleDateFormat df =  new SimpleDateFormat("HH:mm:ss.SSS");
			
			if (e instanceof UserEvent){
				System.out.println("ED teszt " + df.format(new Date()) + ": " + name + " received " + receivedNum + " event; last event: " + ((UserEvent)e).getUserId());
			}else{
				System.out.println("ED teszt " + df.format(new Date()) + ": " +  name + " received " + receivedNum + " event; last event");
			}
		}
	}	
}
