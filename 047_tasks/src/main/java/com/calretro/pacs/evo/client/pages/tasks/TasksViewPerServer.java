/*
 * Shows the job list of one server as a GWT layout panel. A fixed-height header holds the server
 * label, activity ticker, job count and per-queue legend. Below it, a container stacks a filters
 * bar, a table header and a scrolling job table. start() shows a wait panel, fetches the task-list
 * toolbar, then requests jobs for the current filters, retrying every five seconds on failure, and
 * fills the table and count on success. As a SaveLoadList it exposes the current filters as a
 * ListElem and applies filters from a loaded list.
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
import com.google.gwt.dom.client.Style;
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
     * Pixel height of the header strip. The table container is placed at this offset both at
     * construction and on expand, so changing it moves both.
     */
    public static final int HEADER_HEIGHT = 34;

    private JobTable jobTable;

    private final FlowPanel header = new FlowPanel();
    private final FlowPanel jobCountBase = new FlowPanel();

    private final LayoutPanel tableContainer = new LayoutPanel();
    private final ScrollPanel jobList = new ScrollPanel();
    private final WaitPanel waitPanel = new WaitPanel();
    /**
     * Created anew by each successful toolbar fetch in start(), then rescheduled by its own
     * failure handler, so one timer instance drives all retries of that start() call.
     */
    private Timer retryTimer;
    private FiltersPanel filters;
    /**
     * Set only by refreshList with a non-null list, and returned through getLastList.
     */
    private ListElem lastList;
    protected String lastListFQN;
    private QueueLegend queueLegend;


    private final ActivityTicker activityTicker = new ActivityTicker();
    private App m_app;
    private Label m_jobnum = null;
    private String m_serverID = null;
    private boolean m_collapsible;
    /**
     * True while tableContainer is detached from this panel; toggleCollapse is the only method
     * that also changes the layout to match.
     */
    private boolean m_collapsed;
    private TasksView m_fatherView;


    /**
     * A null serverID is shown as "This Server" in the header and is passed unchanged to JobTable
     * and to the getJobs request.
     */
    public TasksViewPerServer(App app, String serverID, boolean collapsible, TasksView father) {
        m_app = app;
        m_serverID = serverID;
        m_collapsible = collapsible;
        m_fatherView = father;
        m_collapsed = false;

        // Injects the stylesheets so the CSS class names set below, such as "header" and
        // "JobList", take effect.
        Resources.INSTANCE.cssCommon().ensureInjected();
        com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssTopBar().ensureInjected();
        com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssList().ensureInjected();
        com.calretro.pacs.evo.shared.resources.Resources.INSTANCE.cssWhoomPopup().ensureInjected();

        header.setStyleName("header");

        tableContainer.setStyleName("JobListBase");
        jobList.setStyleName("JobList");

        jobCountBase.setStyleName("JobCount");
		header.add(new Label("Job list, Server: " + (m_serverID == null?"This Server":m_serverID)));
        header.add(activityTicker);

        m_jobnum = new Label("");
        jobCountBase.add(m_jobnum);
        jobCountBase.add(new Label("Jobs total"));

        header.add(jobCountBase);
        header.add(queueLegend = new QueueLegend());

        // Only collapsible panels get the handler; it sits on the whole header, so a click on the
        // ticker or legend also toggles.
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

        setWidgetTopHeight(header, 0, Style.Unit.PX, HEADER_HEIGHT, Style.Unit.PX);
        setWidgetLeftRight(header, 0, Style.Unit.PX, 0, Style.Unit.PX);

        // Places tableContainer under the header before its children are created; the same method
        // re-attaches it on expand.
        addTable();
        jobTable = new JobTable(activityTicker, null, this, m_serverID);

        filters = new FiltersPanel(this);
        JobtableHeader tableHeader = new JobtableHeader(jobTable, this);


        tableContainer.add(filters);
        tableContainer.add(tableHeader);
        tableContainer.add(jobList);

        // Vertical stack inside the container: filters 0–44px, table header 44–74px, job list from
        // 74px to the bottom. The three offsets depend on each other, so resizing one band means
        // shifting the ones below it.
        tableContainer.setWidgetTopHeight(filters, 0, Style.Unit.PX, 44, Style.Unit.PX);
        tableContainer.setWidgetLeftRight(filters, 0, Style.Unit.PX, 0, Style.Unit.PX);

        tableContainer.setWidgetTopHeight(tableHeader, 44, Style.Unit.PX, 30, Style.Unit.PX);
        tableContainer.setWidgetLeftRight(tableHeader, 0, Style.Unit.PX, 0, Style.Unit.PX);

        tableContainer.setWidgetTopBottom(jobList, 74, Style.Unit.PX, 0, Style.Unit.PX);
        tableContainer.setWidgetLeftRight(jobList, 0, Style.Unit.PX, 0, Style.Unit.PX);
    }

    /**
     * Adds the container and stretches it from HEADER_HEIGHT down to the bottom and across the
     * full width.
     */
    private void addTable() {
        add(tableContainer);

        setWidgetTopBottom(tableContainer, HEADER_HEIGHT, Style.Unit.PX, 0, Style.Unit.PX);
        setWidgetLeftRight(tableContainer, 0, Style.Unit.PX, 0, Style.Unit.PX);

    }


    public App getApp() {
        return m_app;
    }


    /**
     * Collapsing removes the container outright rather than hiding it. After either change the
     * parent view is told to reposition its children, since this panel's content height has
     * changed.
     */
    private void toggleCollapse() {
        if (m_collapsed) {
            m_collapsed = false;
            Debug.console("devuser: Collapse Off BUUU-UJ-3");
            addTable();
            setWidgetTopBottom(tableContainer, HEADER_HEIGHT, Style.Unit.PX, 0, Style.Unit.PX);
            setWidgetLeftRight(tableContainer, 0, Style.Unit.PX, 0, Style.Unit.PX);
            m_fatherView.recalcChildrenPos();
        } else {
            m_collapsed = true;
            Debug.console("devuser: Collapse On BUUU-UJ-3");
            remove(tableContainer);
            m_fatherView.recalcChildrenPos();
        }
    }


    public void setJobNum(String jobnum) {
        m_jobnum.setText(jobnum);
    }

    /**
     * Forwards the per-queue totals to the legend in the header.
     */
    public void updateTotalPerQueue(Job totals) {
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

    /**
     * Clears the previous table and covers the area from 3.5em down with the wait panel. The
     * filters are read once here, so every retry of this call uses the same filter list even if
     * the user edits filters meanwhile.
     */
    public void start() {
        jobList.clear();
        add(waitPanel);
        setWidgetTopBottom(waitPanel, 3.5, Style.Unit.EM, 0, Style.Unit.PX);
        setWidgetLeftRight(waitPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);

        final List<FilterElem> filterList = filters.getFilters();

        // Jobs are requested only after the toolbar arrives, because the table needs it before it
        // gets the jobs. If this call fails, the error is reported, no retry is made and the wait
        // panel stays up.
        RPC.LIST_SERVICE.getListToolbar(ListType.TASKS, new AsyncCallback<ToolBar>() {
            @Override
            public void onSuccess(final ToolBar toolbar) {

                retryTimer = new Timer() {
                    @Override
                    public void run() {
                        // Sends the table's current count along with the filters and server ID.
                        RPC.TASKMONITOR_SERVICE.getJobs(jobTable.getCurrentCount(), filterList, m_serverID, new AsyncCallback<JobInfo>() {
                            @Override
                            public void onSuccess(JobInfo result) {
                                jobTable.setToolbar(toolbar);
                                jobTable.setJobs(result, null, filterList);

                                remove(waitPanel);
                                jobList.setWidget(jobTable);
                                // The "+" marks a partial total: 120 jobs counted with more
                                // remaining shows as "120+".
                                setJobNum(result.getCountAll() + (result.isThereMoreTotal() ? "+" : ""));
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                                activityTicker.error();
                                // Marks an error on the ticker and tries the same request again
                                // after 5000 ms, with no limit on attempts.
                                retryTimer.schedule(5000);
                            }
                        });
                    }
                };

                // The first request runs after 5 ms instead of inline, so it happens outside the
                // toolbar callback.
                retryTimer.schedule(5);
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    public void tick() {
        activityTicker.tick();
    }

    @Override
    public ListElem getListElem() {
        // Describes the current view as a TASKS list owned by the logged-in user, carrying the
        // live filters; the other fields get fixed empty or null values and true.
        return new ListElem(ListType.TASKS, null, App.getInstance().getSession().getUser().getUserId(),
                filters.getFilters(), "",  null, "", true, null, null, null);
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
        if (list != null) {
            setLastList(list);
            filters.initFilters(list.getFilters());
        }
    }

    public String getServerID() {
        return m_serverID;
    }

    public void setServerID(String serverID) {
        this.m_serverID = serverID;
    }

    public boolean isCollapsed() {
        return m_collapsed;
    }

    /**
     * Changes only the flag; the table container is attached or removed by toggleCollapse.
     */
    public void setCollapsed(boolean collapsed) {
        this.m_collapsed = collapsed;
    }

    public boolean isCollapsible() {
        return m_collapsible;
    }

    public void setCollapsible(boolean collapsible) {
        this.m_collapsible = collapsible;
    }

    @Override
    public void setLastLoadedListName(String fqName) {
        lastListFQN = fqName;
    }

    @Override
    public String getLastLoadedListName() {
        return lastListFQN;
    }

}
