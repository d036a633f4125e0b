/*
 * Lets code register mouse down, move, out, up, over and wheel handlers against the document body
 * through one lazily created shared instance. Each add method first turns on that event type on
 * the body element, then stores the handler in a handler manager whose source is the body;
 * onBrowserEvent hands a native event to the same manager, which passes it to the handlers
 * registered for that event's type.
 */
package com.calretro.pacs.modules.gwt.nyui.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.HasMouseUpHandlers;
import com.google.gwt.event.dom.client.HasMouseWheelHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;

public class BodyEventProxy implements 
	HasMouseDownHandlers, HasMouseMoveHandlers, HasMouseOutHandlers, HasMouseUpHandlers, HasMouseOverHandlers, HasMouseWheelHandlers, 
	EventListener {

	/**
	 * The single shared instance; null until get is first called.
	 */
	static BodyEventProxy bep = null;
	/**
	 * Handler manager used for both registration and dispatch; it names the body element as the
	 * event source.
	 */
	HandlerManager hm = new HandlerManager(Document.get().getBody());
	
	protected BodyEventProxy() {
	}
	
	/**
	 * Creates the instance on first call and returns the same one afterwards, which is why the
	 * constructor is protected.
	 */
	public static BodyEventProxy get() {
		if (bep == null)
			bep = new BodyEventProxy();
		return bep;
	}
	
	public void fireEvent(GwtEvent<?> event) {
		hm.fireEvent(event);
	}
	
	public HandlerRegistration addMouseWheelHandler(MouseWheelHandler handler) {
	    // The new flag is ORed into the body's existing sunk event bits, so event types sunk
	    // earlier stay enabled; adding a second handler of the same type leaves the mask
	    // unchanged.
	    DOM.sinkEvents(Document.get().getBody(),
	        DOM.getEventsSunk(Document.get().getBody()) | Event.ONMOUSEWHEEL);
	    return hm.addHandler(MouseWheelEvent.getType(), handler);
	}
	
	public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
	    DOM.sinkEvents(Document.get().getBody(),
	        DOM.getEventsSunk(Document.get().getBody()) | Event.ONMOUSEOVER);
	    return hm.addHandler(MouseOverEvent.getType(), handler);
	}
	
	public HandlerRegistration addMouseUpHandler(MouseUpHandler handler) {
	    DOM.sinkEvents(Document.get().getBody(),
	        DOM.getEventsSunk(Document.get().getBody()) | Event.ONMOUSEUP);
	    return hm.addHandler(MouseUpEvent.getType(), handler);
	}

	public HandlerRegistration addMouseOutHandler(MouseOutHandler handler) {
	    DOM.sinkEvents(Document.get().getBody(),
	        DOM.getEventsSunk(Document.get().getBody()) | Event.ONMOUSEOUT);
	    return hm.addHandler(MouseOutEvent.getType(), handler);
	}
	
	public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler) {
	    DOM.sinkEvents(Document.get().getBody(),
	        DOM.getEventsSunk(Document.get().getBody()) | Event.ONMOUSEMOVE);
	    return hm.addHandler(MouseMoveEvent.getType(), handler);
	}
	
	public HandlerRegistration addMouseDownHandler(MouseDownHandler handler) {
	    DOM.sinkEvents(Document.get().getBody(),
	        DOM.getEventsSunk(Document.get().getBody()) | Event.ONMOUSEDOWN);
	    return hm.addHandler(MouseDownEvent.getType(), handler);
	}
	
	/**
	 * DomEvent.fireNativeEvent wraps the browser event in the matching DomEvent type and fires it
	 * through hm, so handlers added here receive it.
	 */
	public void onBrowserEvent(Event event) {
		DomEvent.fireNativeEvent(event, hm);
	}
	
}
