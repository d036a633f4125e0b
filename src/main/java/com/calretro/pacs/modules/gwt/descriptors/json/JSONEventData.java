/*
 * GWT overlay on a JavaScript object, reading its sessionId and its eventDataType array of
 * JSONEventDataType entries through native JSNI getters.
 */
package com.calretro.pacs.modules.gwt.descriptors.json;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

public class JSONEventData extends JavaScriptObject {
	protected JSONEventData() {}
	
	public final native String getSessionId() /*-{
		return this.sessionId;
	}-*/;

	public final native JsArray<JSONEventDataType> getEventDataType() /*-{
		return this.eventDataType;
	}-*/;
	
}
