/*
 * An iframe that, each time its page loads, sets its own height to fit the loaded content and
 * fires a ResizeEvent with that height.
 */
package com.calretro.pacs.modules.gwt.nyui.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.logical.shared.HasResizeHandlers;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Frame;

public class SelfSizingFrame extends Frame implements HasResizeHandlers {
	
	public SelfSizingFrame() {
		setWidth("100%");
		getElement().getStyle().setBorderStyle(Style.BorderStyle.NONE);
		addDomHandler(new LoadHandler() {
			public void onLoad(LoadEvent event) {
				int height = getScrollHeight(getElement());
				setHeight(height + "px");
				// The width argument is the fixed value 100, not a measured width.
				ResizeEvent.fire(SelfSizingFrame.this, 100, height);
			}
		}, LoadEvent.getType());
	}
	
	/**
	 * Height is the inner body's scrollHeight plus the frame's own border and scrollbar space
	 * (offsetHeight minus clientHeight); if reading through contentWindow throws, contentDocument
	 * is used instead.
	 */
	private native int getScrollHeight(Element element) /*-{
		try {
			return element.contentWindow.document.body.scrollHeight +
				(element.offsetHeight - element.clientHeight);
		} catch (e) {
			return element.contentDocument.body.scrollHeight +
				(element.offsetHeight - element.clientHeight);
		}
		return 400;
	}-*/;
	
	public HandlerRegistration addResizeHandler(ResizeHandler handler) {
		return addHandler(handler, ResizeEvent.getType());
	}
	
}
