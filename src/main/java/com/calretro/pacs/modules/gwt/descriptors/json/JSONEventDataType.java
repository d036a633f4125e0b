/*
 * GWT overlay for one event type entry: it reads eventType and the eventDataProperty array,
 * linking JSONEventData down to its JSONEventDataProperty items.
 */
package com.calretro.pacs.modules.gwt.descriptors.json;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

public class JSONEventDataType extends JavaScriptObject {

	protected JSONEventDataType() {}
	
	public final native String getEventType() /*-{
		return this.eventType;
	}-*/;

	public final native JsArray<JSONEventDataProperty> getEventDataProperty() /*-{
		return this.eventDataProperty;
	}-*/;

}
