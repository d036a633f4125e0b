/*
 * HTML panel that, when resized, passes its offset width and height to the viewer's canvas and
 * then resizes the help display.
 */
package com.calretro.epvweb.client;

import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.RequiresResize;

public class ERWebGLPanel extends HTMLPanel implements RequiresResize
{
	EPVWebViewer parentApp;
	
	public ERWebGLPanel(String html, EPVWebViewer app) {
		super(html);
		parentApp = app;
	}
	
	@Override
	public void onResize() {
		int w = this.getOffsetWidth();
		int h = this.getOffsetHeight();
		parentApp.resizeCanvas(w, h);
		EPVWebViewer.help.ResizeHelp();
	}
}
