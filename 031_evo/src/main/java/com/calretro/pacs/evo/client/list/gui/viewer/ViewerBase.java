package com.calretro.pacs.evo.client.list.gui.viewer;

import com.calretro.epvweb.client.CloseHandler;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Common contract for the viewers a host widget shows; setHost stores the host that subclasses
 * read.
 */
public abstract class ViewerBase {
	protected Widget host;
	
	public abstract void setActual(int act);
	
	public abstract void setStudy(final String study);
	
	public abstract LayoutPanel getViewerPanel();
	
	
	
	public abstract void loadFirst();
	
	public abstract void onResize();
	
	public void setHost(final Widget host) {
		this.host = host;
	}
	
	public Widget getHost() {
		return host;
	}
	
	public abstract void setCloseHandler(CloseHandler closeHandler);

	/**
	 * Each subclass defines equality from the content it shows.
	 */
	public abstract int hashCode();
	
	public abstract boolean equals(Object obj);
}
