/*
 * Shows one server's task jobs as a list of JobLine rows and keeps it current by polling. setJobs
 * draws the first page, adds a "more" button and starts a one-shot timer. The timer calls
 * getUpdates, which fetches up to m_currentCount jobs over RPC and reschedules itself from the
 * callback. doUpdate merges the result into the rows by job id. lineMap, base and the timer are
 * shared by all of these paths, and removeFromParent stops the polling.
 */
package com.calretro.pacs.evo.client.pages.tasks.ctrl;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.ListOper;
import com.calretro.pacs.evo.client.list.gui.whoom.WhoomPopup;
import com.calretro.pacs.evo.client.pages.tasks.TasksViewPerServer;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.ticker.ActivityTicker;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobTable extends Composite
{
    private Job currentHead;
    /**
     * Polling delay in milliseconds; a failed fetch waits twice this, 2000 ms.
     */
    private final int TIMERINT = 1000;
    private static final int PAGESIZE = 20;
    /**
     * Number of jobs asked for on each poll; it grows by PAGESIZE per "more" click, so 20, 40, 60
     * and so on.
     */
    private int m_currentCount = PAGESIZE;

    private FlowPanel base;
    /**
     * Rows keyed by JobLine.getID(); doUpdate looks them up by Job.getJobId(), so the two ids must
     * match for a row to be refreshed instead of drawn again.
     */
    private Map<String, JobLine> lineMap;
    private ActivityTicker activityTicker;
    private Job parentJob;
    private JobTable m_parentTable;
    protected Button m_moreBtn = null;
    private TasksViewPerServer m_listPage = null;
    private List<FilterElem> m_filters = new ArrayList<FilterElem>();
    private WhoomPopup m_whoomPopup = null;
    private String m_serverID;

    public JobTable(ActivityTicker ticker, JobTable parentTable, TasksViewPerServer listPage, String serverID)
    {
        super();
        activityTicker = ticker;
        m_parentTable = parentTable;
        m_listPage = listPage;
        m_serverID = serverID;

        base = new FlowPanel();
        lineMap = new HashMap<String, JobLine>();

        // GWT timers fire once per schedule, so each path through getUpdates schedules the next
        // run itself.
        timer = new Timer()
        {
            @Override
            public void run()
            {
                getUpdates();
            }
        };

        initWidget(base);
    }

    public WhoomPopup getWhoomPopup()
    {
        return m_whoomPopup;
    }

    public int getCurrentCount()
    {
        return m_currentCount;
    }

    public JobTable getParentTable()
    {
        return m_parentTable;
    }

    private Timer timer;

    public void setJobs(JobInfo result, Job parentJob, List<FilterElem> filters)
    {
        // Polling starts only when a ticker was given, because the RPC callbacks report to it.
        if (activityTicker != null)
        {
            timer.schedule(TIMERINT);
        }
        this.parentJob = parentJob;
        m_filters = filters;
        base.clear();

        for (Job job : result.getJobs())
        {
            if (currentHead == null)
            {
                currentHead = job;
            }
            final JobLine row = new JobLine(job, parentJob, this);
            add(row);
        }

        m_moreBtn = new Button(Messages.INSTANCE.EPSERV_BASEPANEL_MORE());
        m_moreBtn.getElement().getStyle().setOutlineStyle(Style.OutlineStyle.NONE);
        m_moreBtn.setStyleName("MoreButton");
        m_moreBtn.addClickHandler(new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {
                // Raising the count and polling at once shows the next 20 jobs without waiting for
                // the timer.
                m_currentCount += PAGESIZE;
                getUpdates();
            }
        });
        if (result.isThereMore())
        {
            base.add(m_moreBtn);
        }

        if(m_listPage != null)
            m_listPage.updateTotalPerQueue(result.getTotalPerQueue());
    }

    private void getUpdates()
    {
        // While the page is collapsed no request is sent, but the timer keeps running so fetching
        // resumes when it is expanded.
        if (m_listPage.isCollapsed())
        {
            timer.schedule(TIMERINT);
        }
        else
        {
            RPC.TASKMONITOR_SERVICE.getJobs(m_currentCount, m_filters, getServerID(), new AsyncCallback<JobInfo>()
            {
                @Override
                public void onSuccess(JobInfo result)
                {
                    doUpdate(result, parentJob);
                    activityTicker.tick();
                    timer.schedule(TIMERINT);
                }

                @Override
                public void onFailure(Throwable caught)
                {
                    activityTicker.error();
                    // Backing off to twice the interval after an error keeps a failing server from
                    // being asked every second.
                    timer.schedule(TIMERINT * 2);
                }
            });
        }
    }

    public void doUpdate(JobInfo jobInfo, Job parentJob)
    {
        for (Job updatedJob : jobInfo.getJobs())
        {
            JobLine jl = lineMap.get(updatedJob.getJobId());

            if (jl != null) // this job is already in the list
            {
                // Known jobs are updated in place and marked to survive, and the sweep below then
                // retires the rows that were not marked.
                jl.doUpdate(updatedJob);
                jl.shouldNotDie();
            }
            else
            // this is a new line, draw it.
            {
                final JobLine row = new JobLine(updatedJob, parentJob, this);
                add(row);
            }
        }

        // This sweep runs after the merge so that only rows missing from this result are told to
        // die.
        for (JobLine jl : lineMap.values())
        {
            if (jl.shouldItDie())
            {
                jl.die();
            }
        }
        if (m_moreBtn != null)
        {
            if (!jobInfo.isThereMore())
            {
                base.remove(m_moreBtn);
            }
            else
            {
                // Adding a widget that is already in a GWT panel first detaches it, so this moves
                // the button below any rows added above.
                base.add(m_moreBtn);
            }
        }

        if (m_listPage != null)
        {
            // add an open ended symbol to indicate it might not be the actual result
            m_listPage.setJobNum(jobInfo.getCountAll() + (jobInfo.isThereMoreTotal() ? "+" : ""));
            // Update the queue display from elsewhere in the page
            m_listPage.updateTotalPerQueue(jobInfo.getTotalPerQueue());
        }
    }

    /**
     * Rows must go through here so that the panel, the id map and the row's back reference all
     * stay in step.
     */
    public void add(JobLine jobLine)
    {
        base.add(jobLine);
        lineMap.put(jobLine.getID(), jobLine);
        jobLine.setParentTable(this);
    }

    public void remove(JobLine jobLine)
    {
        lineMap.remove(jobLine.getID());
        base.remove(jobLine);
    }

    public void setButtonsEnabled(String jobid, boolean enabled)
    {
        final JobLine line = lineMap.get(jobid);
        if (line != null)
        {
            line.setButtonsEnabled(enabled, null, false);
        }
    }

    public Collection<JobLine> getJoblines()
    {
        return lineMap.values();
    }

    @Override
    public void removeFromParent()
    {
        // The timer is cancelled only while the table is still attached, which stops polling for a
        // table that has left the page.
        if (this.getParent() != null)
        {
            timer.cancel();
        }
        super.removeFromParent();
    }

    public void setToolbar(ToolBar toolbar)
    {
        // The popup is built from the operations that the toolbar and the page's app allow for the
        // TASKS list type, so m_listPage must be set first.
        m_whoomPopup = new WhoomPopup(ListOper.getOperByType(m_listPage.getApp(), toolbar, ListType.TASKS, null));
    }

    public String getServerID()
    {
        return m_serverID;
    }
}
