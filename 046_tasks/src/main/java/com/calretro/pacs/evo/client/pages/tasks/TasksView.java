/*
 * Builds the tasks page as a vertical stack of per-server job panels: one for the local server,
 * then one for each host id the general service reports. The host list arrives asynchronously, so
 * m_children is empty until the success callback fills it, and initFilters, setLastList or
 * closeFilterPanels called before then reach no child. Children call recalcChildrenPos when they
 * collapse or expand, which replaces the percentage layout set at creation with pixel positions.
 */
package com.calretro.pacs.evo.client.pages.tasks;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.LayoutPanel;

import java.util.ArrayList;
import java.util.List;

public class TasksView extends LayoutPanel {

	private final LayoutPanel m_basePanel = new LayoutPanel();
	private List<TasksViewPerServer> m_children;
	/**
	 * Lets the anonymous RPC callback pass this view as the children's parent, since this inside
	 * the callback is the callback itself.
	 */
	private TasksView m_thisView = this;
	
	@SuppressWarnings("synthetic-access")
	public TasksView(final App app) {
		m_children = new ArrayList<TasksViewPerServer>();
		
		setStyleName("page");
		add(m_basePanel);

		RPC.GENERAL_SERVICE.getHostidsWithTaskd(new AsyncCallback<List<String>>() {

			@Override
			public void onSuccess(List<String> res) {
				int servernum = 1;
				if (res != null) {
					servernum = res.size() + 1;
				}

				// The division is done in int and then widened, so with two remote hosts servernum
				// is 3 and each panel gets 33 percent rather than 33.33.
				double percentPerServer = 100/servernum;
				
				// The local panel comes first, with a null server id and no collapse toggle, and
				// it is added even when the host list is null or empty.
				TasksViewPerServer myself = new TasksViewPerServer(app, null, false, m_thisView);
				m_basePanel.add(myself);
				m_basePanel.setWidgetTopHeight(myself, 0, Unit.PCT, percentPerServer, Unit.PCT);
				m_children.add(myself);
				
				if (res == null || res.size() == 0) {
					Debug.console("devuser: BUU no reg servers on the farm");
					return;
				}
				
				for (int i = 0; i < res.size(); i++) {
					Debug.console("devuser: BUU-UJ reg server id:"+res.get(i));
					TasksViewPerServer other = new TasksViewPerServer(app, res.get(i), true, m_thisView);
					m_basePanel.add(other);
					// Remote panel i sits below the local one, so with 33 percent each the second
					// remote host (i = 1) starts at 66 percent.
					m_basePanel.setWidgetTopHeight(other, (i+1)*percentPerServer, Unit.PCT, percentPerServer, Unit.PCT);
					m_children.add(other);
				}

			}

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});
	}
	
	// Collapsed children keep only their header; open children share the remaining height.
	public void recalcChildrenPos() {
		int num = m_children.size();
		int collapsedNum = 0;
		
		for (int i = 0; i < m_children.size(); i++) {
			if (m_children.get(i).isCollapsed()) {
				collapsedNum++;
			}
		}
		
		Debug.console("devuser: num:"+num+" collapsednum:"+collapsedNum);
		int fullHeight = m_basePanel.getOffsetHeight();
		Debug.console("devuser: height"+fullHeight);
		int openNum = num - collapsedNum;
		// Example: a 600 px panel with three children, one of them collapsed, gives each open
		// child (600 - 3 * 34... no, 600 - 1 * 34) / 2 = 283 px.
		int heightForOpen = (fullHeight - collapsedNum * TasksViewPerServer.HEADER_HEIGHT) / openNum;
		Debug.console("devuser: heightForOpen: "+heightForOpen);
		
		int actualTop = 0;
		
		// Children are stacked in list order, so the local panel stays on top and each top is the
		// sum of the heights placed before it.
		for (int i = 0; i < m_children.size(); i++) {
			if (m_children.get(i).isCollapsed()) {
				m_basePanel.setWidgetTopHeight(m_children.get(i), actualTop, Unit.PX, TasksViewPerServer.HEADER_HEIGHT, Unit.PX);
				actualTop += TasksViewPerServer.HEADER_HEIGHT;
			}
			else {
				m_basePanel.setWidgetTopHeight(m_children.get(i), actualTop, Unit.PX, heightForOpen, Unit.PX);
				actualTop += heightForOpen;
			}
		}
		
	}

	public void initFilters(List<FilterElem> filterList) {
		for (int i = 0; i < m_children.size();i++) {
			m_children.get(i).initFilters(filterList);
		}
	}
	
	public void setLastList(ListElem lastList) {
		for (int i = 0; i < m_children.size();i++) {
			m_children.get(i).setLastList(lastList);
		}
	}
	
	public void closeFilterPanels() {
		for (int i = 0; i < m_children.size();i++) {
			FilterPanel filter = m_children.get(i).getFilterPanel();
			// A child whose filters have no filter panel is skipped.
			if (filter != null) {
				filter.closePopups();
			}
		}
	}
}
