package com.calretro.pacs.services.hermes.service;

import com.calretro.pacs.toolbox.LoginServiceToolbox;

import java.io.IOException;
import java.security.GeneralSecurityException;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.config.ModuleConfig;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesPriority;
import com.calretro.pacs.services.hermes.client.descriptors.HermesRequestType;
import com.calretro.pacs.services.hermes.client.descriptors.HermesStats;
import com.calretro.pacs.services.hermes.client.descriptors.HermesThreadState;
import com.calretro.pacs.services.hermes.client.descriptors.HermesThreadStateChangeEntry;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;
import com.calretro.pacs.services.hermes.service.runners.GetLockStateRunner;
import com.calretro.pacs.services.hermes.service.runners.GetMediaProgressRunner;
import com.calretro.pacs.services.hermes.service.runners.GetPriorDetailsRunner;
import com.calretro.pacs.services.hermes.service.runners.GetPriorsRunner;
import com.calretro.pacs.services.hermes.service.runners.GetWebViewerUrlRunner;
import com.calretro.pacs.services.hermes.service.runners.GetWorklistTotalRunner;
import com.calretro.pacs.services.hermes.service.runners.HardRefreshTechViewRunner;
import com.calretro.pacs.services.hermes.service.runners.RefreshTechViewRunner;
import com.calretro.pacs.services.hermes.service.runners.RefreshWorklistRunner;
import com.calretro.pacs.services.hermes.service.runners.UpdateWorklistObjectsRunner;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hermes is a light weight, pool based thread call system.
 * Can take requests from various sources, and process them as quickly as possible.
 * These tickets are stored either in unprocessedQueue or processedQueue.
 */
public class Hermes implements HermesFacade  {

    // instance
    private static Hermes instance;
    // task-callback map
    private Map<HermesRequestType, HermesRunner> runnerMap = new EnumMap<>(HermesRequestType.class);
    // queue that holds answer and request detail pairs to be run via run() by threads
    private final UnprocessedQueue unprocessedQueue = new UnprocessedQueue();
    // queue that holds pairs of the same processed by run() until getResults() is called by client
    private final BlockingQueue<SimpleEntry<String,HermesAnswer>> processedQueue = new LinkedBlockingQueue();
    // queue used for watchdog timer to test if hermes threads are blocked
    private final BlockingQueue<String> pingQueue = new LinkedBlockingQueue<>();
    // worker threads taking requests from the unprocessed queue
    private List<Thread> workers = new ArrayList<>();


    /**
     * Also sets how many SHUTDOWN requests stop() queues, so it must keep matching the number of
     * workers started.
     */
    private int NUMBER_OF_WORKERS = 15;
    /**
     * Used by ping() as the longest wait, in seconds, for a worker to answer before the watchdog
     * reports failure.
     */
    private int pingTimeoutSec = 60;
    // switches on debug mode, several consequences...
    private static boolean isDebug = false;
    /**
     * Starts at the worker count because every worker is idle at startup; the constructor resets
     * it when the config changes the count.
     */
    private Integer idleThreads = NUMBER_OF_WORKERS;

    /**
     * Kept sorted so cleanUpOldLog() and getMonitorEntries() can cut it by time with headSet and
     * tailSet, using a dummy entry as the bound.
     */
    private SortedSet<HermesThreadStateChangeEntry> log = Collections.synchronizedSortedSet(new TreeSet<HermesThreadStateChangeEntry>());
    private Map<HermesRequestType, MovingWindowAverage> averages = new HashMap<>();
    private Runtime runtime = Runtime.getRuntime();
    /**
     * Once setError() clears this flag, ping() returns false without queueing anything.
     */
    private boolean noError = true;

    // coming from eventDispatcher
    private UUID eventRecId;
    /**
     * Stays null until the register timer succeeds; stop() unregisters through it when set.
     */
    private EventDispatcherFacade eventDispatcher;
    private Session session;
    // logs stats and prunes the thread log, each 5 minutes
    private Timer cleanUpTimer;
    // retries registration at the event dispatcher until it succeeds
    private Timer registerTimer;



    /**
     * Registers each type of runner in runnerMap, applies the config,
     * starts the worker threads, the housekeeping timer and the timer that
     * registers at the event dispatcher, once per minute until it succeeds.
     */
    private Hermes() {
        // Renames the calling thread, so log lines written during construction show "HermesMain".
        Thread.currentThread().setName("HermesMain");

        // what kind of runners (update, get,...) can be run handled by the .service.runners package, sets only up the map
        registerRunner(HermesRequestType.GETPRIORS, new GetPriorsRunner());
        // registerRunner keeps the first runner for a type, so registering the same type twice
        // keeps the earlier one.
        registerRunner(HermesRequestType.GETPRIORDETAILS, new GetPriorDetailsRunner());
        registerRunner(HermesRequestType.GETLOCKSTATE, new GetLockStateRunner());
        registerRunner(HermesRequestType.REFRESHWORKLIST, new RefreshWorklistRunner());
        registerRunner(HermesRequestType.GETWORKLISTTOTAL, new GetWorklistTotalRunner());
        registerRunner(HermesRequestType.GETWEBVIEWERURL, new GetWebViewerUrlRunner());
        registerRunner(HermesRequestType.GETMEDIAPROGRESS, new GetMediaProgressRunner());
        registerRunner(HermesRequestType.UPDATEWORKLISTOBJECTS, new UpdateWorklistObjectsRunner());
        registerRunner(HermesRequestType.REFRESHTECHVIEW, new RefreshTechViewRunner());
        registerRunner(HermesRequestType.HARDREFRESHTECHVIEW, new HardRefreshTechViewRunner());

        // The log lines that follow show each applied setting.
        log("Initiating startup sequence...");
        // reading config, using connector with name HermesFacade to get module config
        ModuleConfig hermesConfig = Connector.getInstance().getModuleConfig(HermesFacade.Caller);
        log("Applying config properties from modules.xml...");

        // 1st config property: debug
        // in debug mode thread state changes are recorded in the log set
        isDebug = hermesConfig.isDebug();
        // The flag is static, so the thread-side checks through Hermes.isDebug() read this same
        // value.
        log("  [debug] Running in " + (isDebug ? "" : "non-") + "debug mode");
        // 2nd config property: ping timeout in seconds for watchdog
        if (hermesConfig.getPingTimeout() != -1) {
            // A value of -1 means the property is not set, so the default of 60 seconds stays.
            pingTimeoutSec = hermesConfig.getPingTimeout();
        }
        log("  [pingTimeout] Configured watchdog timeout: " + pingTimeoutSec + "sec");
        // 3rd config property: number of worker threads
        if (hermesConfig.getWorkerThreads() != -1) {
            // idleThreads has to be reset with it, or the idle count starts out of step with the
            // real pool size.
            NUMBER_OF_WORKERS = hermesConfig.getWorkerThreads();
            idleThreads= NUMBER_OF_WORKERS;
        }
        log("  [workerThreads] Number of worker threads configured: " + NUMBER_OF_WORKERS);

        // create worker threads
        for (int i=0; i<NUMBER_OF_WORKERS; i++) {
            // Workers start right away and block on the unprocessed queue, so scheduling needs no
            // extra start step.
            Runnable worker = new HermesThread(this, i);
            Thread thread = new Thread(worker);
            thread.setName("HermesWorker-" + i);
            workers.add(thread);
            thread.start();
        }

        // The first run is after 5 minutes, and then every 5 minutes: 1000*60*5 = 300000 ms.
        cleanUpTimer = new Timer("HouseKeeping");
        cleanUpTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cleanUp();
            }
        }, 1000*60*5, 1000*60*5); // every 5 minutes
        // fires each 1000 * 60
        registerTimer = new Timer();
        // Delay 0 makes the first try immediate; after that it retries every 60000 ms.
        registerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // retries every minute until registration at the event dispatcher succeeds
                try {
                    // Renames the timer thread so its log lines show "RegistrationTimer".
                    Thread.currentThread().setName("RegistrationTimer");
                    log("Trying to register to eventDispatcher...");
                    UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
                    Envelope env = LoginServiceToolbox.loginService(um, new HermesKeystoreParam(), null);
                    session = um.sessionSignatureCheck(env);
                    eventDispatcher = (EventDispatcherFacade) Connector.getInstance().get(EventDispatcherFacade.Caller);
                    eventRecId = eventDispatcher.regHandler(new HermesReceiver(session));
                    eventDispatcher.regEvent(EventType.ADD_CALC_FIELD, eventRecId);
                    eventDispatcher.regEvent(EventType.MODIFY_CALC_FIELD, eventRecId);
                    eventDispatcher.regEvent(EventType.DELETE_CALC_FIELD, eventRecId);

                    // Cancelling from inside the task stops later runs, so a successful
                    // registration happens only once.
                    registerTimer.cancel(); // stop retrying once registered
                    log("... registering succesful");
                } catch (ConnectorException | NullParameterException | IdNotRegistered | SessionException | GeneralSecurityException | IOException e) {
                    // Only these checked exceptions are caught, and any one of them leaves the
                    // timer running for the next minute's retry.
                    log("... registering failed, because:");
                    e.printStackTrace();
                }
            }
        }, 0,1000 * 60); // every 1 minute

        log("READY.");
    }

    /**
     * Returns the single Hermes instance, creating it on first call.
     */
    public static Hermes getHermes() {
        // The null check is not synchronized, so two threads calling this at the same moment could
        // each build an instance.
        if (instance == null) {
            instance = new Hermes();
        }
        return instance;
    }

    /**
     * Writes a timestamped message with the current thread's name to stdout.
     */
    public static void log(String msg) {
        System.out.println(LocalDateTime.now() + " Hermes (" + Thread.currentThread().getName() + "): " + msg);
    }

    /**
     * add to runnerMap, unless a runner is already registered for the type
     */
    public void registerRunner(HermesRequestType type, HermesRunner runner) {
        // The first registration for a type wins, and later calls for that type are ignored.
        if (!runnerMap.containsKey(type)) {
            log("Registering runner for " + type.toString());
            runnerMap.put(type, runner);
        }
    }

    /**
     * Adds the task, a HermesMessage, to the unprocessedQueue and returns its request UID.
     * Register-only messages are not queued.
     */
    public String scheduleMessage(Envelope envelope, HermesMessage taskToSchedule) throws SessionException {
        String uid;
        // generated if taskToSchedule does not propose one
        uid = (taskToSchedule.getProposedRequestUID() == null ? UUID.randomUUID().toString() : taskToSchedule.getProposedRequestUID());
        // Register-only messages return their UID before any session check and are never queued.
        if (taskToSchedule.isRegisterOnly()) {
            return uid;
        }
        UserManagerFacade um;
        try {
            // getting running usermanager and its session
            um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
            Session session = um.sessionSignatureCheck(envelope);
            HermesAnswer answer = new HermesAnswer(taskToSchedule);
            answer.setRequestUID(uid);

            // UnprocessedQueue hands out lists of requests; a worker runs the first one and copies
            // its result to the rest.
            unprocessedQueue.put(new SessionedAnswer(session, answer));
            if (isDebug) {
                log("Scheduling task " + answer.getMessage().getHermesType().toString() + " ( " + answer.getRequestUID() + ")");
            }

        } catch (InterruptedException e) {
            log("Error occurred while scheduling message.");
            e.printStackTrace();
            // An interrupted put returns null and not a UID, so callers must handle a null result.
            return null;
        } catch (SessionException e) {
            log("Error occurred while scheduling message.");
            e.printStackTrace();
            // Session errors are logged and then thrown again to the caller.
            throw e;
        }
        return uid;
    }

    /**
     * Returns all processed answers keyed by session id and clears the processed queue.
     */
    public List<SimpleEntry<String,HermesAnswer>> getResults() {
        List<SimpleEntry<String,HermesAnswer>> result;

        // The lock groups the copy and the clear together; an add() from a worker does not take
        // this lock, so it could fall between the two and be lost.
        synchronized (processedQueue) {
            result = new ArrayList<>(processedQueue);
            // all entries are read out, clear the queue
            processedQueue.clear();
            if (isDebug && result.size() > 0) {
                log("Returning " + result.size() + " answers, clearing processed queue");
            }
            return result;
        }
    }

    /**
     * Blocks until the next list of requests is available; returns null if interrupted.
     */
    public List<SessionedAnswer> getNextProcessable()  {
        try {
            // Blocks with no timeout; a null return is possible, and HermesThread loops again on
            // it.
            return this.unprocessedQueue.take();
        } catch (InterruptedException e) {
            log("Error occurred while waiting on next");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * basic getter, returns the runner registered for the type
     */
    public HermesRunner getRunner(HermesRequestType type) {
        return runnerMap.get(type);
    }

    /**
     * adds a list of tasks to the BlockingQueue  processed
     */
    public void addToProcessed(List<SessionedAnswer> answerList) {
        for (SessionedAnswer answer : answerList) {
            if (isDebug) {
                log("Task " + answer.getAnswer().getMessage().getHermesType().toString() + " ( " + answer.getAnswer().getRequestUID() + ") completed with " + (answer.getAnswer().isSuccess() ? "SUCCESS" : "FAILURE"));
            }
            // Entries are keyed by session id, which is how getResults() callers tell whose answer
            // each one is.
            processedQueue.add(new SimpleEntry(answer.getSession().getSessionId(), answer.getAnswer()));
        }
    }

    /**
     * Called by a worker when it has handled a ping request.
     */
    public void pingDone() {
        // The text of the token does not matter; ping() only checks that poll got something.
        pingQueue.add("PING");
    }

    /**
     * Cancels the timers, unregisters from the event dispatcher and
     * sends a shutdown request to each worker thread.
     */
    public void stop() {
        log("Initiating shutdown sequence...");
        // registerTimer.cancel() has no effect if registration already succeeded.
        registerTimer.cancel();
        cleanUpTimer.cancel();
        try {
            // Unregistering happens before workers are shut down, so no new calc-field events
            // reach the handler; without a registration there is nothing to unregister.
            if (eventDispatcher != null)
                eventDispatcher.unregHandler(eventRecId);
        } catch (ConnectorException e) {
            e.printStackTrace();
        } catch (NullParameterException e) {
            e.printStackTrace();
        }
        // One shared SHUTDOWN request per worker: each worker returns after taking one, so N
        // requests stop N workers.
        HermesMessage shutdownMessage = new HermesMessage(HermesRequestType.SHUTDOWN) {};
        HermesAnswer shutdownTask = new HermesAnswer(shutdownMessage);

        // SYSTEM priority is set so the request can be placed ahead of waiting user requests.
        shutdownTask.getMessage().setPriority(HermesPriority.SYSTEM);
        for (int i=0; i<NUMBER_OF_WORKERS; i++) {
            try {
                unprocessedQueue.put(new SessionedAnswer(null, shutdownTask));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a thread state change when running in debug mode.
     */
    public void monitor(String threadName, Date timeStamp, HermesThreadState state, long millisSinceLast, HermesRequestType hermesRequestType, String description) {
        if (isDebug) {
            log.add(new HermesThreadStateChangeEntry(threadName, timeStamp, state, millisSinceLast, hermesRequestType, description));
        }
    }

    /**
     * Keeps count of idle worker threads.
     */
    public void updateThreadStates(HermesThreadState state) {
        // Locking on an Integer that ++ and -- replace means later calls may lock a different
        // object, so this does not ensure exclusion.
        synchronized (idleThreads) {
            // counts up the number of idle threads
            if (state.equals(HermesThreadState.IDLE) || state.equals(HermesThreadState.ERROR)) {
                idleThreads++;
            // counts down
            } else {
                idleThreads--;
            }
        }
    }

    /**
     *  arguments that were given by run(),
     *  and adds this millisecond value to the time-average for this task...
     */
    public void updateAverages(HermesRequestType hermesRequestType, long millis){
        MovingWindowAverage avg;
        // The map is a plain HashMap with no lock, and several workers may call this at once.
        if ((avg = averages.get(hermesRequestType)) == null) {
            avg = new MovingWindowAverage();
            averages.put(hermesRequestType, avg);
        }
        avg.add(millis);
    }

    /**
     * Logs average runtimes, queue sizes and memory stats, then prunes old log entries.
     */
    private void cleanUp() {
        String msg = "Average runtimes: \n";
        for (Map.Entry<HermesRequestType, MovingWindowAverage> entry : averages.entrySet()) {
            msg += "[ " + entry.getKey().toString() + ": " + entry.getValue().get() + "ms ] \n";
        }
        log(msg);
        // Memory values are divided by 1024 to show kB; for example, 2097152 bytes is shown as
        // 2048kB.
        log("Number of instances in queue: unprocessed("+ unprocessedQueue.size()+") processed( "+processedQueue.size()+")\nIdle threads " + idleThreads + "/" + NUMBER_OF_WORKERS + "\nMemory stats: total(" + (runtime.totalMemory() / 1024) + "kB) free(" + (runtime.freeMemory() / 1024) + "kB) max(" + (runtime.maxMemory() / 1024) + "kB)");

        cleanUpOldLog();
    }

    /**
     * In debug mode, deletes log entries older than 3 minutes.
     */
    private void cleanUpOldLog() {
        if (isDebug) {
            // The bound is now minus 180000 ms, so headSet selects every entry that sorts before
            // it.
            SortedSet<HermesThreadStateChangeEntry> toDelete = log.headSet(new HermesThreadStateChangeEntry("", new Date(Calendar.getInstance().getTimeInMillis()-3*60*1000), HermesThreadState.IDLE, 0L, null,""));
            log("Deleting " +  toDelete.size() + " (of total " + log.size() + " ) old thread log entries");
            // Clearing the headSet view also removes those entries from the backing log.
            toDelete.clear();
        }
    }

    /**
     *   Collects and returns verbose log entries and statistics.
     *
     * @param since only log entries from this time on, or all if null
     * @return Statistics, that are used more or less to debug
     */
    public HermesStats getMonitorEntries(Date since) {
        HermesStats result = new HermesStats();
        result.setDebug(isDebug);
        if (isDebug) {
            // A null since returns the whole log; otherwise tailSet uses a dummy entry stamped
            // with since as the lower bound.
            List<HermesThreadStateChangeEntry> changes = (since == null ? new ArrayList<>(log) : new ArrayList<>(log.tailSet(new HermesThreadStateChangeEntry("", since, HermesThreadState.IDLE, 0L, null,""))));
            result.setLogEntries(changes);
        }
        result.setIdleThreads(idleThreads);
        result.setTotalInQueue(unprocessedQueue.size());
        result.setTotalInProcessedQueue(processedQueue.size());
        result.setLogCount(log.size());
        Map<HermesRequestType, Long> avgs = new HashMap<>();
        for (Map.Entry<HermesRequestType, MovingWindowAverage> entry : averages.entrySet()) {
          avgs.put(entry.getKey(), entry.getValue().get());
        }
        result.setAverages(avgs);
        return result;
    }


    /**
     * Sends a ping request to the workers and waits up to pingTimeoutSec for it to be handled.
     *
     * @return true if a worker answered in time, false otherwise or after an error was set
     */
    public boolean ping() {
        // After setError(), no ping is sent, so the watchdog sees a failure at once.
        if (noError) {
            HermesMessage pingMessage = new HermesMessage(HermesRequestType.PING) {};
            HermesAnswer pingTask = new HermesAnswer(pingMessage);

            pingTask.getMessage().setPriority(HermesPriority.SYSTEM);
            try {
                // SYSTEM priority lets the ping pass queued user work, so the check measures
                // whether workers are blocked rather than how long the backlog is.
                unprocessedQueue.put(new SessionedAnswer(null, pingTask));
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            try {
                // A null from poll means no worker answered within pingTimeoutSec.
                String response = pingQueue.poll(pingTimeoutSec, TimeUnit.SECONDS);
                return (response != null ? true : false);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Makes further pings fail.
     */
    public void setError() {
        noError = false;
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
