/*
 * Monitors Hermes threads by polling the monitor RPC service from a GWT Timer and drawing the
 * results. The constructor lays out a 48px header with an activity ticker, a 200px left column
 * with four StatWidgets and a RunnerLegend, and a scrolling table area, then init shows a
 * WaitPanel and starts the timer. On its first run the timer swaps the wait panel for base; every
 * run polls with lastDate, adds one ThreadActivity row per new thread name, updates the stats and
 * legend averages, and reschedules itself 1 second after success or 2 seconds after failure.
 */
package com.calretro.pacs.evo.client.pages.hermes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.pages.hermes.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.client.ticker.ActivityTicker;
import com.calretro.pacs.services.hermes.client.descriptors.HermesStats;
import com.calretro.pacs.services.hermes.client.descriptors.HermesThreadStateChangeEntry;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HermesView extends LayoutPanel implements HermesPresenter.HermesDisplay
{
  private FlowPanel header = new FlowPanel();
  private ScrollPanel tableContainer = new ScrollPanel();

  /**
   * Covers the content area until the timer's first run replaces it with base.
   */
  private WaitPanel waitPanel = new WaitPanel();

  /**
   * Rescheduled only from the poll callbacks, so at most one poll is in flight at a time.
   */
  private Timer retryTimer;

  private FlowPanel base = new FlowPanel();
  private FlowPanel statContainer = new FlowPanel();
  private FlowPanel leftStats = new FlowPanel();

  private StatWidget idleThreads = new StatWidget("Idle Threads");
  private StatWidget inQueue = new StatWidget("Unprocessed requests");
  private StatWidget inProcessedQueue = new StatWidget("Processed requests");
  private StatWidget logCount = new StatWidget("Log count");

  private RunnerLegend legend = new RunnerLegend();

  /**
   * Null until a debug poll returns a non-empty log; after that it is passed to each poll as the
   * starting point.
   */
  private Date lastDate;

  /**
   * Keyed by thread name, so each thread gets exactly one row in base.
   */
  private Map<String, ThreadActivity> threadMap = new HashMap<>();

  private ActivityTicker activityTicker = new ActivityTicker();

  @SuppressWarnings("unused")
  private App app;

  public HermesView(App app)
  {
    // Injected before any style names are set, so the styles apply from the start.
    Resources.INSTANCE.cssCommon().ensureInjected();
    this.app = app;

    setStyleName("Content");

    header.setStyleName("ThreadMonitorHeader");
    tableContainer.setStyleName("ctrlpage-tablecontainer");

    base.setStyleName("Base");
    leftStats.setStyleName("LeftStats");

    statContainer.setStyleName("Stats");
    statContainer.add(idleThreads);
    statContainer.add(inQueue);
    statContainer.add(inProcessedQueue);
    statContainer.add(logCount);

    //create header
    header.add(new Label("Hermes Thread monitor"));
    header.add(activityTicker);

    //add legend and stats at left
    leftStats.add(statContainer);
    leftStats.add(legend);

    add(header);
    add(tableContainer);
    add(leftStats);

    // The header is 48px tall; the table and the left column both start at 48px so they sit
    // beneath it, and the table starts 200px from the left, which is the left column's width.
    setWidgetTopHeight(header, 0, Style.Unit.PX, 48, Style.Unit.PX);
    setWidgetLeftRight(header, 0, Style.Unit.PX, 0, Style.Unit.PX);
    setWidgetTopBottom(tableContainer, 48, Style.Unit.PX, 0, Style.Unit.PX);
    setWidgetLeftRight(tableContainer, 200, Style.Unit.PX, 0, Style.Unit.PX);
    setWidgetTopBottom(leftStats, 48, Style.Unit.PX, 0, Style.Unit.PX);
    setWidgetLeftWidth(leftStats, 0, Style.Unit.PX, 200, Style.Unit.PX);

    init();
  }

  public void init()
  {
    // Empties the table area; base is added back only by the timer's first run.
    tableContainer.clear();

    add(waitPanel);
    // Starts below the top edge so the header stays visible above the wait panel.
    setWidgetTopBottom(waitPanel, 3.5, Style.Unit.EM, 0, Style.Unit.PX);
    setWidgetLeftRight(waitPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);

    retryTimer = new Timer()
    {
      @Override
      public void run()
      {
        // True only on the first run after init, so the swap from wait panel to base happens once.
        if (waitPanel.isAttached())
        {
          remove(waitPanel);
          tableContainer.add(base);
        }
        // The ticker is advanced here and again in onSuccess, so it moves once per request and
        // once per response.
        tick();
        RPC.HERMESMONITOR_SERVICE.poll(lastDate, new AsyncCallback<HermesStats>()
        {
          @Override
          public void onSuccess(HermesStats result)
          {
            tick();

            if (result.isDebug())
            {
              if (result.getLogEntries() != null)
              {
                for (HermesThreadStateChangeEntry entry : result.getLogEntries())
                {
                  ThreadActivity thread;
                  // The first entry for a name creates the row, stores it in threadMap and appends
                  // it to base; later entries for that name update the same row.
                  if ((thread = threadMap.get(entry.getThreadName())) == null)
                  {
                    thread = new ThreadActivity(entry.getThreadName(), legend);
                    threadMap.put(entry.getThreadName(), thread);
                    base.add(thread);
                  }

                  // Entries are applied in the order the list holds them, so each row's history
                  // follows that order.
                  thread.setState(entry.getState(), entry.getType(), entry.getDescription(), entry.getMillisSinceLast());
                }

                // Only a non-empty list moves lastDate; its last element is taken as the newest,
                // so an entry stamped T makes the next poll pass T.
                if (!result.getLogEntries().isEmpty())
                {
                  //save the last sent log entry time stamp for later retrieval
                  lastDate = result.getLogEntries().get(result.getLogEntries().size() - 1).getTimeStamp();
                }
              }

            }
            else
            {
              // The notice is added only while base is empty, so repeated non-debug polls do not
              // stack labels, and none appears if rows already exist.
              if (base.getWidgetCount() == 0)
              {
                base.add(new Label("Thread details are only available when Hermes is running in debug mode"));
              }
            }

            // Concatenating with "" turns each count into the text the widget expects.
            idleThreads.setValue(result.getIdleThreads() + "");
            inQueue.setValue(result.getTotalInQueue() + "");
            inProcessedQueue.setValue(result.getTotalInProcessedQueue() + "");
            logCount.setValue(result.getLogCount() + "");
            legend.setAverages(result.getAverages());

            // Scheduled after all processing, so the next poll starts 1 second after this response
            // is handled.
            retryTimer.schedule(1000);
          }

          @Override
          public void onFailure(Throwable caught)
          {
            activityTicker.error();
            // Marks the ticker as failed and waits 2 seconds instead of 1 before the next attempt.
            retryTimer.schedule(2000);
          }
        });
      }
    };
    // The first poll runs 5 ms after init.
    retryTimer.schedule(5);
  }

  /**
   * Called by the timer twice per cycle, before the request and when a successful response
   * arrives.
   */
  public void tick()
  {
    activityTicker.tick();
  }
}
