/*
 * GWT overlay for one entry of a JSONEventDataType property array, reading its eventProperty and
 * eventValue strings through JSNI.
 */
package com.calretro.pacs.modules.gwt.descriptors.json;

import com.google.gwt.core.client.JavaScriptObject;

public class JSONEventDataProperty extends JavaScriptObject {

	protected JSONEventDataProperty() {}
	
	public final native String getEventProperty() /*-{
		return this.eventProperty;
	}-*/;

	public final native String getEventValue() /*-{
		return this.eventValue;
	}-*/;
	
}
