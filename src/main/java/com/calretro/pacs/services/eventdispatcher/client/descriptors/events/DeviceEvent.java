/*
 * Builds audit events for adding, editing, deleting and enabling devices, and for changing a
 * device's QR filter. Each factory fills in the device type and id and writes an information text
 * that uses the enum name of the type. Subclasses such as DisableDeviceEvent reuse the
 * constructors and extend getParams.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;

public class DeviceEvent extends LogToFileEvent{

	private static final long serialVersionUID = 1L;
	/**
	 * Fixed at construction and has no getter. It appears only in the information text.
	 */
	protected DeviceType deviceType;
	protected String deviceId;
	/**
	 * Set only by the QR filter factory. Every other factory leaves it null.
	 */
	protected ListElem listElem;
	
	/**
	 * Delegates with a null list element.
	 */
	protected DeviceEvent(String ident, EventType type, String userNameOrNull, String sessionId, DeviceType deviceType, String deviceId){
		this(ident,type,userNameOrNull,sessionId,deviceType,deviceId,null);
	}
	
	protected DeviceEvent(String ident, EventType type, String userNameOrNull, String sessionId, DeviceType deviceType, String deviceId, ListElem listElem) {
		super(ident, type, userNameOrNull, sessionId);
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.listElem = listElem;
	}
	
	/**
	 * deviceType must be non-null, because the text calls name() on it.
	 */
	public static DeviceEvent createAddEvent(String ident, String executor, String sessionId, DeviceType deviceType, String deviceId){
		DeviceEvent event = new DeviceEvent(ident, EventType.ADD_DEVICE, executor, sessionId, deviceType, deviceId);
		event.setInformation(executor+" added "+deviceType.name()+" device "+deviceId);
		return event;
	}
	
	public static DeviceEvent createEditEvent(String ident, String executor, String sessionId, DeviceType deviceType, String deviceId){
		DeviceEvent event = new DeviceEvent(ident, EventType.EDIT_DEVICE, executor, sessionId, deviceType, deviceId);
		event.setInformation(executor+" edited "+deviceType.name()+" device "+deviceId);
		return event;
	}
	
	public static DeviceEvent createDeleteEvent(String ident, String executor, String sessionId, DeviceType deviceType, String deviceId){
		DeviceEvent event = new DeviceEvent(ident, EventType.DELETE_DEVICE, executor, sessionId, deviceType, deviceId);
		event.setInformation(executor+" deleted "+deviceType.name()+" device "+deviceId);
		return event;
	}
	
	/**
	 * Uses the ENABLE_DEVICE type. There is no matching disable factory here, because disabling
	 * goes through DisableDeviceEvent, which also records a timeout.
	 */
	public static DeviceEvent creatEnableEvent(String ident, String executor, String sessionId, DeviceType deviceType, String deviceId){
		DeviceEvent event = new DeviceEvent(ident, EventType.ENABLE_DEVICE, executor, sessionId, deviceType, deviceId);
		event.setInformation(executor+" enabled "+deviceType.name()+" device "+deviceId);
		return event;
	}

	/**
	 * The event type is always EDIT_DEVICE, and only the text shows what happened to the filter.
	 * If willHaveQRFilter is false the text says deleted, whatever hadQRFilter is. Otherwise
	 * hadQRFilter true gives "edited" and false gives "created".
	 */
	public static DeviceEvent createEditQRFilterEvent(String ident, String executor, String sessionId, DeviceType deviceType, String deviceId, ListElem listElem, boolean hadQRFilter, boolean willHaveQRFilter){
		DeviceEvent event = new DeviceEvent(ident, EventType.EDIT_DEVICE, executor, sessionId, deviceType, deviceId, listElem);
		if(!willHaveQRFilter){
			event.setInformation(executor+" deleted the QR filter of device "+deviceId);
		} else {
			// The leading space is part of the prefix, because it is joined directly after the
			// executor name.
			String prefix = hadQRFilter ? " edited" : " created";
			event.setInformation(executor+prefix+" the QR filter of device "+deviceId);
		}
		return event;
	}
	
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public ListElem getListElem() {
		return listElem;
	}
	
	/**
	 * Adds "Device id" after the base entries Type and Event date. Insertion order is kept because
	 * the base returns a LinkedHashMap. deviceType is not included.
	 */
	public Map<String,String> getParams(){
		Map<String, String> ret = super.getParams();
		ret.put("Device id", deviceId);
		return ret;
	}
}
