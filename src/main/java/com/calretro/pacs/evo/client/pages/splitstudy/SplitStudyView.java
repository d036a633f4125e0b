/*
 * Scroll panel implementing the split-study display: init puts a SplitStudyWidget for the given
 * uid inside a notification wrapper with the bottom bar shown, the title hidden and the back URL
 * set.
 */
package com.calretro.pacs.evo.client.pages.splitstudy;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.SplitStudyWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationWidgetWrapper;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.ArrayList;
import java.util.List;

public class SplitStudyView extends ScrollPanel implements SplitStudyPresenter.SplitStudyDisplay {

	private App app;

	public SplitStudyView(App app) {
		this.app = app;
	}

	@Override
	public void init(String uid, String backAnchorURL) {

		// The widget takes a list, so the single uid goes into a one-element list.
		List<String> uids = new ArrayList<String>();
		uids.add(uid);
		NotificationWidgetWrapper nww = new NotificationWidgetWrapper();
		nww.setBottomBarVisibility(true);
		nww.setTitleVisibility(false);
		nww.setBackURL(backAnchorURL);

		nww.setWidget(new SplitStudyWidget(app, uids));
		setWidget( nww );
	}

}
