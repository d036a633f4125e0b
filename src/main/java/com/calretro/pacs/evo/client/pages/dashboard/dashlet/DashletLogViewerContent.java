/*
 * Builds the content of a log-viewer dashlet by casting the descriptor to DashletLogViewer and
 * adding an MwqPanel for the MWQ log type or a plain LogViewerPanel for any other type; later
 * resizing is handed to that panel.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletLogViewer;

/**
 * Processing client stuff related to LogViewer dashlet.
 *
 */
public class DashletLogViewerContent extends DashletContent {
	LogViewerPanel logViewerPanel;
	
	public DashletLogViewerContent(DashletBase base) {
		super(App.getInstance(), base);

		// The cast throws ClassCastException when base is not a DashletLogViewer.
		DashletLogViewer logViewerData = (DashletLogViewer)base;
		
		switch(logViewerData.getLogType()){
			case MWQ:
				logViewerPanel =new MwqPanel();
				break;
			default:
				logViewerPanel =new LogViewerPanel();
		}

		add(logViewerPanel);

	}
	
	@Override
	public void makeString() {
		s = "";
		
	}

	@Override
	public void append() {
		h = createSafeHtml(s);
		this.add(h);
	}

	@Override
	public void setSize(int width, int height) {
		// The width and height arguments are ignored; the panel sizes itself.
		logViewerPanel.resize();
		
	}

	@Override
	public boolean isConfigurable() {
		return true;
	}
}
