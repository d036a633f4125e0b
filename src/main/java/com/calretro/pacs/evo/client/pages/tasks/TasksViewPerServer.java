/*
 * Builds one server's job-list panel: a fixed header with a title, activity ticker, job count and
 * queue legend, above a container that holds the filter panel, the table header and a scrolling
 * job table. start() shows a wait panel and fetches the TASKS toolbar, then asks the task monitor
 * for jobs using the current filters, retrying every 5 seconds on failure and swapping the filled
 * JobTable in on success. FiltersPanel calls start() whenever filters are initialised or modified,
 * so any filter change reloads the list. When the panel is collapsible, clicking the header
 * removes or re-adds the table container. Saved lists feed filters in through refreshList, and
 * getListElem turns the current filters back into a list descriptor.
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

public class TasksViewPerServer extends LayoutPanel implements SaveLoadList  {
	
	/**
	 * Used for the header height, for the top offset of the table container, and as the whole
	 * panel's height while collapsed.
	 */
	public static final int HEADER_HEIGHT = 34;
	private JobTable jobTable;
	private final FlowPanel header = new FlowPanel();
	private final FlowPanel jobCountBase = new FlowPanel();
	private final LayoutPanel tableContainer = new LayoutPanel();
	private final ScrollPanel jobList = new ScrollPanel();
	private final WaitPanel waitPanel = new WaitPanel();
	/**
	 * Replaced on each successful toolbar fetch; its run() issues the job request and reschedules
	 * this same timer when that request fails.
	 */
	private Timer retryTimer;
	private FiltersPanel filters;
	private ListElem lastList;
	protected String lastListFQN;
	private QueueLegend queueLegend;

	private final ActivityTicker activityTicker = new ActivityTicker();
	
	private App m_app;
	
	/**
	 * Shows the job total as sent by start(), e.g. "250" or "250+" when the server reports more
	 * jobs.
	 */
	private Label m_jobnum = null;
	private String m_serverID;
	private boolean m_collapsible;
	/**
	 * True while tableContainer is detached and only the header is visible.
	 */
	private boolean m_collapsed;
	
	public TasksViewPerServer(final App app,final  String serverID, boolean collapsible) {
		m_app = app;
		m_serverID = serverID;
		m_collapsible = collapsible;
		m_collapsed = false;

		Resources.INSTANCE.cssCommon().ensureInjected();
		com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssTopBar().ensureInjected();
		com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssList().ensureInjected();
		com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssWhoomPopup().ensureInjected();

		header.setStyleName("header");
		tableContainer.setStyleName("JobListBase");
		jobList.setStyleName("JobList");
		jobCountBase.setStyleName("JobCount");
		
		// A null serverID is shown as "This Server"; the same null is passed on to JobTable and
		// getJobs.
		header.add(new Label("Job list, Server: " + (m_serverID == null? "This Server" : m_serverID)));
		header.add(activityTicker);
		
		m_jobnum = new Label("");
		jobCountBase.add(m_jobnum);
		jobCountBase.add(new Label("Jobs total"));
		
		header.add(jobCountBase);
		header.add(queueLegend = new QueueLegend());
		
	  if (m_collapsible) {  
		  Debug.console("Domhandler added");
	    header.addStyleName("Collapsible"); //for Hand cursor
	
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
		
    // Attaches the table container below the header before its children exist; they are added to
    // it further down.
    addTable();

		jobTable = new JobTable(activityTicker, null, this, m_serverID);
		
		// Created after jobTable, so any start() triggered through the filters finds jobTable
		// already set.
		filters = new FiltersPanel(this);
		JobtableHeader tableHeader = new JobtableHeader(jobTable, this);
		
		tableContainer.add(filters);
		tableContainer.add(tableHeader);
		tableContainer.add(jobList);
		
		// Filters take 0–44px and the table header 44–74px (44 + 30), so the scrolling list starts
		// at 74px and runs to the bottom.
		tableContainer.setWidgetTopHeight(filters, 0, Unit.PX, 44, Unit.PX);
		tableContainer.setWidgetLeftRight(filters, 0, Unit.PX, 0, Unit.PX);
		
		tableContainer.setWidgetTopHeight(tableHeader, 44, Unit.PX, 30, Unit.PX);
		tableContainer.setWidgetLeftRight(tableHeader, 0, Unit.PX, 0, Unit.PX);
		
		tableContainer.setWidgetTopBottom(jobList, 74, Unit.PX, 0, Unit.PX);
		tableContainer.setWidgetLeftRight(jobList, 0, Unit.PX, 0, Unit.PX);
	}

	/**
	 * Also used by toggleCollapse to re-attach the container after remove() has detached it.
	 */
	private void addTable() {
		add(tableContainer);
		setWidgetTopBottom(tableContainer, HEADER_HEIGHT, Unit.PX, 0, Unit.PX);
		setWidgetLeftRight(tableContainer, 0, Unit.PX, 0, Unit.PX);
	}

	public App getApp() 
	{
		return m_app;
	}

	/**
	 * Expanded: detaches the table and shrinks the panel to "34px". Collapsed: re-attaches the
	 * table and restores TasksView.VIEWHEIGHT.
	 */
	private void toggleCollapse() {
		if (m_collapsed) {
	    m_collapsed = false;
	    Debug.console("devuser: Collapse Off BUUU-UJ-3");
	   	addTable();
	   	setHeight(TasksView.VIEWHEIGHT);
	   	setWidgetTopBottom(tableContainer, HEADER_HEIGHT, Unit.PX, 0, Unit.PX);
	   	setWidgetLeftRight(tableContainer, 0, Unit.PX, 0, Unit.PX);

		} else {
			m_collapsed = true;
			Debug.console("devuser: Collapse On BUUU-UJ-3");
			remove(tableContainer);
		  setHeight(String.valueOf(HEADER_HEIGHT) + "px");
	  }
	}
	
	public void setJobNum(String jobnum) {
		m_jobnum.setText(jobnum);
	}
	
	public void updateTotalPerQueue(Job totals) 
	{
		queueLegend.setTotalPerQueue(totals);
	}
	
	public void initFilters(List<FilterElem> filterList) {
		filters.initFilters(filterList);
	}
	
	public List<FilterElem> getFilterList() {
		return filters.getFilters();
	}

	public FilterPanel getFilterPanel() {
		return filters.getFilterPanel();
	}
	
	public void start() {
		jobList.clear();
		add(waitPanel);
		setWidgetTopBottom(waitPanel, 3.5, Unit.EM, 0, Unit.PX);
		setWidgetLeftRight(waitPanel, 0, Unit.PX, 0, Unit.PX);
		
		// Captured once, so every retry of this load sends the filters as they were when start()
		// was called.
		final List<FilterElem> filterList = filters.getFilters();
		
		RPC.LIST_SERVICE.getListToolbar(ListType.TASKS, new AsyncCallback<ToolBar>() {
			
			@Override
			public void onSuccess(final ToolBar toolbar) 
			{
				// Built only after the toolbar arrives, so each job response can install that
				// toolbar before showing the jobs.
				retryTimer = new Timer() {
					@Override
					public void run() {
						// Passes the table's current count along with the captured filters and
						// this view's server id.
						RPC.TASKMONITOR_SERVICE.getJobs(jobTable.getCurrentCount(), filterList, m_serverID, new AsyncCallback<JobInfo>() {
							@Override
							public void onSuccess(JobInfo result) {
								jobTable.setToolbar(toolbar);
								jobTable.setJobs(result, null, filterList);
								remove(waitPanel);
								jobList.setWidget(jobTable);
								// E.g. countAll 250 with isThereMoreTotal true gives "250+".
								setJobNum(result.getCountAll() + (result.isThereMoreTotal()?"+":""));
							}
							
							@Override
							public void onFailure(Throwable caught) {
								activityTicker.error();
								// Keeps retrying every 5000ms until a request succeeds, with the
								// ticker showing the error meanwhile.
								retryTimer.schedule(5000);
								
							}
						});
					}
				};
				
				// A 5ms delay runs the first request almost at once, but asynchronously.
				retryTimer.schedule(5);
			}
			
			@Override
			public void onFailure(Throwable caught) 
			{
				// No retry on this path, so the wait panel stays in place.
				NotificationManager.exception(caught);
			}
		});	
		
	}
	
	public void tick() {
		activityTicker.tick();
	}

	@Override
	public ListElem getListElem() 
	{
		// Describes the current TASKS view for saving: the session user's id and the live filter
		// list, with the remaining fields left empty, null or true.
		return new ListElem(	ListType.TASKS,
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
		// A null list is ignored. Otherwise the list is stored and its filters applied, and
		// initFilters then reloads the jobs.
		if (null != list)
		{
			setLastList(list);
			filters.initFilters(list.getFilters());
		}
	}

	public String getServerID() {
		return m_serverID;
	}

	public void setServerID(String m_serverID) {
		this.m_serverID = m_serverID;
	}

	public boolean isCollapsed() 
	{
		return m_collapsed;
	}

	/**
	 * Changes only the flag and leaves the layout untouched; toggleCollapse reads this flag on the
	 * next header click.
	 */
	public void setCollapsed(boolean collapsed) 
	{
		this.m_collapsed = collapsed;
	}

	public boolean isCollapsible() 
	{
		return m_collapsible;
	}

	public void setCollapsible(boolean collapsible) 
	{
		this.m_collapsible = collapsible;
	}

	@Override
	public void setLastLoadedListName(String fqName) 
	{
		lastListFQN = fqName;
	}

	@Override
	public String getLastLoadedListName() 
	{
		return lastListFQN;
	}

}
