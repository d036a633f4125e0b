/*
 * Shows one server's jobs under a fixed header that holds the server name, an activity ticker, the
 * job total and a queue legend. The body is a container holding a filters bar, a column header and
 * a scrolling job table. Collapsing removes that container so that only the header stays, and the
 * parent TasksView is asked to re-stack its children. Loading starts in start(): a wait panel
 * covers the body, the TASKS toolbar is fetched, and a timer then fetches jobs for m_serverID,
 * retrying every five seconds on failure. A null server id stands for the local server.
 */
package com.calretro.pacs.evo.client.pages.tasks;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.SaveLoadList;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.tasks.ctrl.FiltersPanel;
import com.calretro.pacs.evo.client.pages.tasks.ctrl.JobTable;
import com.calretro.pacs.evo.client.pages.tasks.resources.Resources;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.nyui.client.ticker.ActivityTicker;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.List;

public class TasksViewPerServer extends LayoutPanel implements SaveLoadList {

	/**
	 * Pixel height of the header strip; TasksView also uses it as the full height of a collapsed
	 * panel, so changing it affects both layouts.
	 */
	public static final int HEADER_HEIGHT = 34;
	
	private final FlowPanel header = new FlowPanel();
	private final FlowPanel jobCountBase = new FlowPanel();
	private final LayoutPanel tableContainer = new LayoutPanel();
	private final ScrollPanel jobList = new ScrollPanel();
	private final WaitPanel waitPanel = new WaitPanel();
	/**
	 * Created in start() once the toolbar arrives; its job callback reschedules it after each
	 * failed fetch.
	 */
	private Timer retryTimer;
	private JobTable jobTable;
	private FiltersPanel filters;
	private ListElem lastList;
	private QueueLegend queueLegend;

	private final ActivityTicker activityTicker = new ActivityTicker();

	private App m_app;

	private Label m_jobnum = null;
	/**
	 * Null means the local server; it is passed to JobTable and to every getJobs request.
	 */
	private String m_serverID;
	private boolean m_collapsible;
	private boolean m_collapsed;
	private TasksView m_fatherView;

	@SuppressWarnings("synthetic-access")
	public TasksViewPerServer(App app,final String serverID, boolean collapsible, TasksView father) {
		m_app = app;
		m_serverID = serverID;
		m_collapsible = collapsible;
		m_fatherView = father;
		m_collapsed = false;
		
		Resources.INSTANCE.cssCommon().ensureInjected();
		com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssTopBar().ensureInjected();
		com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssList().ensureInjected();
		com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssWhoomPopup().ensureInjected();

		header.setStyleName("header");
		tableContainer.setStyleName("JobListBase");
		jobList.setStyleName("JobList");
		jobCountBase.setStyleName("JobCount");
		
		header.add(new Label("Job list, Server: "+(m_serverID == null ? "This Server" : m_serverID)));

		header.add(activityTicker);

		m_jobnum = new Label("");

		jobCountBase.add(m_jobnum);
		jobCountBase.add(new Label("Jobs total"));
		header.add(jobCountBase);

		
		header.add(queueLegend = new QueueLegend());

		// Only collapsible panels react to header clicks, and TasksView creates the local panel
		// with collapsible false, so that panel cannot be toggled from its header.
		if (m_collapsible) {
			
			Debug.console("Domhandler added");
			header.addStyleName("Collapsible");
			
			header.addDomHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					toggleCollapse();
					
				}
			}, ClickEvent.getType());

		}
		
		add(header);
		setWidgetTopHeight(header, 0, Unit.PX, HEADER_HEIGHT, Unit.PX);
		setWidgetLeftRight(header, 0, Unit.PX, 0, Unit.PX);

		// The body is attached first; the filters, column header and list are then stacked at 0-44
		// px, 44-74 px and 74 px to the bottom.
		addTable();

		jobTable = new JobTable(activityTicker, null, this, m_serverID);
		filters = new FiltersPanel(this);

		JobtableHeader tableHeader = new JobtableHeader(jobTable, this);

		tableContainer.add(filters);
		tableContainer.add(tableHeader);
		tableContainer.add(jobList);

		
		tableContainer.setWidgetTopHeight(filters, 0, Unit.PX, 44, Unit.PX);
		tableContainer.setWidgetLeftRight(filters, 0, Unit.PX, 0, Unit.PX);
		
		tableContainer.setWidgetTopHeight(tableHeader, 44, Unit.PX, 30, Unit.PX);
		tableContainer.setWidgetLeftRight(tableHeader, 0, Unit.PX, 0, Unit.PX);
		
		tableContainer.setWidgetTopBottom(jobList, 74, Unit.PX, 0, Unit.PX);
		tableContainer.setWidgetLeftRight(jobList, 0, Unit.PX, 0, Unit.PX);
		
	}
	
	private void addTable() {
		// Puts the body directly under the header; toggleCollapse calls this again to restore the
		// body after removing it.
		add(tableContainer);
		setWidgetTopBottom(tableContainer, HEADER_HEIGHT, Unit.PX, 0, Unit.PX);
		setWidgetLeftRight(tableContainer, 0, Unit.PX, 0, Unit.PX);
	}
	
	public App getApp() {
		return m_app;
	}
	
	private void toggleCollapse() {
		if (m_collapsed) {
			// The flag changes before recalcChildrenPos, so the parent already counts this panel
			// as open when it divides the height.
			m_collapsed = false;
			
			Debug.console("devuser: Collapse Off BUUU-UJ-3");
			
			addTable();
			setWidgetTopBottom(tableContainer, HEADER_HEIGHT, Unit.PX, 0, Unit.PX);
			setWidgetLeftRight(tableContainer, 0, Unit.PX, 0, Unit.PX);
			m_fatherView.recalcChildrenPos();
		}
		else {
			m_collapsed = true;
			Debug.console("devuser: Collapse On BUUU-UJ-3");
			// Removing the body leaves only the header, which the parent then sizes to
			// HEADER_HEIGHT.
			remove(tableContainer);
			m_fatherView.recalcChildrenPos();
		}

	}

	public void setJobNum(String jobnum) {
		m_jobnum.setText(jobnum);
	}

	public void updateTotalPerQueue(Job totals){
		queueLegend.setTotalPerQueue(totals);
	}

	public void initFilters(List<FilterElem> filterList){
		filters.initFilters(filterList);
	}
	
	public List<FilterElem> getFilterList(){
		return filters.getFilters();
	}
	
	public FilterPanel getFilterPanel() {
		return filters.getFilterPanel();
	}

	@SuppressWarnings("synthetic-access")
	public void start() {
		// Clears any earlier table before the wait panel goes up, so a restart does not show the
		// previous jobs.
		jobList.clear();
		add(waitPanel);
		setWidgetTopBottom(waitPanel, 3.5, Unit.EM, 0, Unit.PX);
		setWidgetLeftRight(waitPanel, 0, Unit.PX, 0, Unit.PX);
		
		// Filters are read once here and the timer reuses this list on every retry, so later
		// filter edits take effect only when start() runs again.
		final List<FilterElem> filterList = filters.getFilters();
		
		RPC.LIST_SERVICE.getListToolbar(ListType.TASKS, new AsyncCallback<ToolBar>() {
			@Override
			public void onSuccess(final ToolBar toolbar) {

				retryTimer = new Timer() {
					
					@Override
					public void run() {
						// Sends the table's current count together with the captured filters and
						// server id.
						RPC.TASKMONITOR_SERVICE.getJobs(jobTable.getCurrentCount(), filterList, m_serverID, new AsyncCallback<JobInfo>() {
							@Override
							public void onSuccess(JobInfo result) {
								jobTable.setToolbar(toolbar);
								jobTable.setJobs(result, null,filterList);
								remove(waitPanel);
								jobList.setWidget(jobTable);
								// The table is placed in the scroll panel only after a successful
								// fetch; for example, 500 jobs with more available shows 500+.
								setJobNum(result.getCountAll() + (result.isThereMoreTotal() ? "+" : ""));
							}
							
							@Override
							public void onFailure(Throwable caught) {
								activityTicker.error();
								// Repeats the same request every 5 seconds until one succeeds, and
								// the wait panel stays up meanwhile.
								retryTimer.schedule(5000);
							}
						});
					}
				};
				// The first job fetch runs from the timer after 5 ms rather than inline in this
				// callback.
				retryTimer.schedule(5);
			}

			@Override
			public void onFailure(Throwable caught) {
				// If the toolbar request fails, no timer is created, so no jobs are fetched and
				// the wait panel remains.
				NotificationManager.exception(caught);
			}
		});
	}

	public void tick() {
		activityTicker.tick();
	}
	
	@Override
	public ListElem getListElem() {
		// Describes this list for saving, using the current session user's id and the live
		// filters.
		return new ListElem(ListType.TASKS,
				null,
				App.getInstance().getSession().getUser().getUserId(),
				filters.getFilters(),
				"",
				null,
				"",
				true,
				null,
				null,
				null);
	}

	public void setLastList(ListElem lastList) {
		this.lastList = lastList;
	}

	@Override
	public ListElem getLastList() {
		return lastList;
	}

	@Override
	public void refreshList(ListElem list, boolean changeLayout) {
		// A null list is ignored; otherwise it becomes the last list and its filters replace the
		// current ones without reloading jobs.
		if (list != null) {
			setLastList(list);
			filters.initFilters(list.getFilters());
		}

	}

	/**
	 * @return the server ID, or null for this server
	 */
	public String getServerID() {
		return m_serverID;
	}

	/**
	 * @param serverID the server ID to set
	 */
	public void setServerID(String serverID) {
		this.m_serverID = serverID;
	}

	public boolean isCollapsed() {
		return m_collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		// Sets only the flag: unlike toggleCollapse, it neither adds nor removes the body and does
		// not trigger a parent re-layout.
		this.m_collapsed = collapsed;
	}

	public boolean isCollapsible() {
		return m_collapsible;
	}

	public void setCollapsible(boolean collapsible) {
		this.m_collapsible = collapsible;
	}

}
