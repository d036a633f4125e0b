package com.calretro.pacs.common.eventhandler;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.service.EventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventHandler {
	
	private static Map<String, List<Event>> events = new HashMap<String, List<Event>>();
	
	private final static Object lock = new Object();
	
	private static EventDispatcherFacade eventDispatcher;

	public static boolean addEvent(String sessionId, Event event){
		if (sessionId==null || event==null){
			return false;
		}
		
		synchronized (lock) {
			if (events.containsKey(sessionId)){
				events.get(sessionId).add(event);
			}
			else{
				List<Event> l = new ArrayList<Event>();
				l.add(event);
				events.put(sessionId, l);
			}		
		}
		switch (event.getType()){
			case FILE_UPLOAD:
			case STUDY_STATUS:
				if(eventDispatcher == null){
					eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcher.Caller);
				}
				eventDispatcher.sendEvent(event);
				break;
			default:
				break;
		}
		
		return true;
	}

	/**
	 * Returns a list of events by the specified session id. If the events
	 * cannot be found by the session id, then the method returns null.
	 * 
	 * This method doesn't remove the returned events from the list.
	 */
	public static List<Event> getEvents(String sessionId){
		return getEvents(sessionId, null);
	}
	
	/**
	 * Returns a list of events by the specified session id and event type. If the events
	 * cannot be found by the session id, then the method returns null.
	 *
	 * This method doesn't remove the returned events from the list.
	 */
	public static List<Event> getEvents(String sessionId, EventType eventType ){
		synchronized (lock) {
			if (events.containsKey(sessionId)){
				if (eventType==null){
					return events.get(sessionId);
				} 
				else{
					List<Event> ret = new ArrayList<Event>();
					List<Event> l = events.get(sessionId);
					for (Event e : l){
						if (eventType.equals(e.getType())){
							ret.add(e);
						}
					}
					return ret;
				}
			}
		}
		return null;		
	}
	
	public static List<Event> removeEvents(String sessionId, EventType eventType){
		synchronized (lock) {
			if (events.containsKey(sessionId)){
				if (eventType==null){
					return events.remove(sessionId);
				} 
				else{
					
					List<Event> ret = new ArrayList<Event>();
					List<Event> l = events.get(sessionId);
					for (int i=l.size()-1; i>=0; i--){
						Event e = l.get(i);
						
						if (eventType.equals(e.getType())){
							l.remove(e);
							ret.add(e);
						}
					}
					if (l.isEmpty()){
						events.remove(sessionId);
					}
					return ret;
				}
			}			
		}
		return null;		
	}
	
	/**
	 * Returns a set of session ids in which we have events
	 * @return the set of session ids, empty if there are no events
	 */
	public static Set<String> getAllSessionIds(){
		synchronized (lock) {
			return events.keySet();
			
		}
	}
}
