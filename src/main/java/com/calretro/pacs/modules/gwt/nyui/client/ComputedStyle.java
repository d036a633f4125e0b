package com.calretro.pacs.modules.gwt.nyui.client;

import com.google.gwt.dom.client.Element;

public class ComputedStyle {

	/**
	 * Checks inline style first, then the older currentStyle, then getComputedStyle; null if none
	 * exists. Same body as getStyle.
	 */
	public static native String getStyleProperty(Element element, String property) /*-{
		var value = undefined;
		if (element.style[property])
			value = element.style[property];
		else if (element.currentStyle)
			value = element.currentStyle[property];
		else if (document.defaultView && document.defaultView.getComputedStyle)
			value = document.defaultView.getComputedStyle(element,null).getPropertyValue(property);
		else
			value = null;
		return value;
	}-*/;

	public static native String getStyle(Element element, String property) /*-{
		var value = undefined;
		if (element.style[property])
			value = element.style[property];
		else if (element.currentStyle)
			value = element.currentStyle[property];
		else if (document.defaultView && document.defaultView.getComputedStyle)
			value = document.defaultView.getComputedStyle(element,null).getPropertyValue(property);
		else
			value = null;
		return value;
	}-*/;

}
