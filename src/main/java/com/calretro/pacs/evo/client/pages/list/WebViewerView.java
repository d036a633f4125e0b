/*
 * Wraps a WebViewer in a resizable panel and forwards each display call for studies, access keys,
 * loading and fullscreen straight to that viewer.
 */
package com.calretro.pacs.evo.client.pages.list;

import com.calretro.epvweb.client.EPVWebViewer;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.viewer.WebViewer;
import com.calretro.pacs.evo.client.pages.login.WebViewerPresenter;
import com.google.gwt.user.client.ui.ResizeLayoutPanel;

import java.util.List;
import java.util.Map;

public class WebViewerView extends ResizeLayoutPanel implements WebViewerPresenter.WebViewerDisplay {

	private WebViewer viewer;
	
	public WebViewerView(App app) {
		super();
		// The zoom level is reset before the viewer is created, so a new view starts at the reset
		// zoom.
		EPVWebViewer.resetZoomLevel();
		viewer = new WebViewer(app);
		// The viewer is initialised before its panel is fetched and set as this panel's widget.
		viewer.initViewer();
		setWidget(viewer.getViewerPanel());
	}
	
	@Override
	public void setStudies(List<String> studies) {
		viewer.setStudies(studies);
	}

	@Override
	public void loadStudies() {
		viewer.loadStudies();
	}

	@Override
	public void switchFullscreen() {
		viewer.toggleFullScreen();
	}
	
	@Override
	public void setAccessKeys(Map<String, String> accessKeys) {
		viewer.setAccessKeys(accessKeys);
	}
}
