/*
 * Polling callback that runs only while the app is on a ListPlace of type WORKLIST and this
 * callback's panel is the active worklist tab. Polling also stops when the panel has polling
 * disabled. Delivery of results checks only the place and tab conditions, not that flag.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.list.gui.tab.WorklistPanel;
import com.calretro.pacs.evo.client.piros.PirosCallback;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;

public abstract class BaseWorklistCallback extends PirosCallback {
	protected BasePanel basePanel;
	protected App app;

	public BaseWorklistCallback(App app, BasePanel basePanel, int repeat) {
		super(repeat);
		this.basePanel = basePanel;
		this.app = app;
	}

	@Override
	public boolean shouldPoll() {
		boolean should = super.shouldPoll();
		// Each check is ANDed onto the base decision, so any false condition stops this poll.
		return should && whereConditions() && !basePanel.isPollingDisabled();
	}
	
	private boolean whereConditions() {
		// Both conditions must hold; a worklist shown in another tab leaves tabCondition false.
		boolean navCondition = app.getWhere() instanceof ListPlace && ListType.WORKLIST.equals(((ListPlace)app.getWhere()).getType());
		boolean tabCondition = WorklistPanel.getActBasePanel() != null && WorklistPanel.getActBasePanel().equals(basePanel);
		return navCondition && tabCondition;
	}

	@Override
	public boolean shouldCallback() {
		return super.shouldCallback() && whereConditions();
	}
}
