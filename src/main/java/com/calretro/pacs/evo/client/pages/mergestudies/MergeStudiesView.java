/*
 * Scrollable page that shows a MergeStudyWidget for the given access keys. The widget sits inside
 * a NotificationWidgetWrapper with its bottom bar shown, its title hidden and its back URL set.
 */
package com.calretro.pacs.evo.client.pages.mergestudies;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.MergeStudyWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationWidgetWrapper;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.List;

public class MergeStudiesView extends ScrollPanel implements MergeStudiesPresenter.MergeStudiesDisplay {

	private App app;
	public MergeStudiesView(App app) {
		this.app = app;
	}
	
	/**
	 * Each call builds a fresh wrapper and widget and replaces the panel's current content.
	 */
	@Override
	public void init(List<String> accessKeys, String backUrl) {
		NotificationWidgetWrapper nww = new NotificationWidgetWrapper();
		nww.setBottomBarVisibility(true);
		nww.setTitleVisibility(false);
		nww.setBackURL(backUrl);
		nww.setWidget(new MergeStudyWidget(accessKeys));
		setWidget(nww);
	}

}
