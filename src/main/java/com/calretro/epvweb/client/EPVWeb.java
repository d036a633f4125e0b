package com.calretro.epvweb.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.ui.RootLayoutPanel;

/*
 * EPVWeb wraps the main EPVWebViewer module into an Entry Point associated with the RootLayoutPanel
 * appearance. 
 */

public class EPVWeb implements EntryPoint {
	
	/**
	 * One viewer instance is shared for the life of the module.
	 */
	static EPVWebViewer epvweb = new EPVWebViewer();
	
	@Override
	public void onModuleLoad() {
		// When the page body's tag attribute is "epserv", the viewer is not built or attached to
		// the root layout panel.
		if (Document.get().getBody().getAttribute("tag")!="epserv"){
			RootLayoutPanel.get().setStyleName("body");
			epvweb.onModuleLoad();
			epvweb.AddToLayoutPanel(RootLayoutPanel.get());
		}
	}
	
}
