/*
 * Runs as a worker loop that takes a list of requests from Hermes through getNextProcessable, runs
 * the first one through the runner registered for its type, copies that result onto the others and
 * hands the list to addToProcessed. The type of the first entry also marks system requests:
 * shutdown ends the loop and ping is answered through pingDone. Around each run it reports busy
 * and idle to updateThreadStates, state changes to monitor in debug mode, and the run time to
 * updateAverages. An OutOfMemoryError makes Hermes fail later pings and calls stop, which queues
 * shutdown requests for the workers.
 */
package com.calretro.pacs.services.hermes.service;

import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesRequestType;
import com.calretro.pacs.services.hermes.client.descriptors.HermesThreadState;

import java.util.Date;
import java.util.List;

/**
 * worker thread taking requests from Hermes and running them
 */
public class HermesThread implements Runnable {

    private Hermes hermes;
    private int threadID;
    /**
     * Starts at construction, so the first getMillisSince measures from when this object was
     * created and each later call measures from the previous call.
     */
    private long prevMillis = System.currentTimeMillis();

    /**
     * constructor of worker thread
     * @param hermes parameter is instance of the main thread
     * @param threadID identifies worker thread
     */
    public HermesThread(Hermes hermes, int threadID) {
        this.hermes = hermes;
        this.threadID = threadID;
    }

    /**
     * Returns the milliseconds elapsed since the previous call.
     */
    public long getMillisSince() {
        long currentMillis = System.currentTimeMillis();
        long result = currentMillis - prevMillis;
        prevMillis = currentMillis;
        return result;
    }


    /**
     * Takes request lists from Hermes until a shutdown request arrives.
     * The first request of a list is run, the others get a copy of its result.
     */
    @Override
    public void run() {
        Hermes.log("Runs");
        while (true) {
            List<SessionedAnswer> sessionedAnswerList = null;

            // waits until a non-empty list of requests is available
            while (sessionedAnswerList == null || sessionedAnswerList.isEmpty()) {
                // getNextProcessable returns null when interrupted, so the loop just waits again;
                // empty lists are skipped the same way.
                sessionedAnswerList = hermes.getNextProcessable();
            }

            SessionedAnswer sessionedAnswer = sessionedAnswerList.get(0);
            if (HermesRequestType.SHUTDOWN.equals(sessionedAnswer.getAnswer().getMessage().getHermesType())) {
                Hermes.log("Shutdown command received, dies");
                return;
            } else if (HermesRequestType.PING.equals(sessionedAnswer.getAnswer().getMessage().getHermesType())) {
                // The ping entry is never passed to addToProcessed, so it produces no result for
                // getResults; ping() in Hermes only waits for the signal from pingDone.
                hermes.pingDone();
            } else {
                HermesRunner runner = hermes.getRunner(sessionedAnswer.getAnswer().getMessage().getHermesType());

                if (runner == null) {
                    // This list is not added to processed either, so these requests get no answer
                    // from getResults.
                    Hermes.log("ERROR: No runner for task type "+sessionedAnswer.getAnswer().getMessage().getHermesType().toString());
                } else {
                    try {
                        // Taken before the run, this is the idle gap since the previous task; the
                        // call after the run gives the run time, e.g. calls at 1000 and 1250 ms
                        // give 250 ms for updateAverages.
                        long millisSince = getMillisSince();
                        if (Hermes.isDebug()) {
                            hermes.monitor("HermesWorker-" + threadID,new Date(), HermesThreadState.BUSY, millisSince, sessionedAnswer.getAnswer().getMessage().getHermesType(), sessionedAnswer.getAnswer().getRequestUID() + "__" + sessionedAnswer.getAnswer().getMessage().toString());
                        }

                        // BUSY lowers the idle count in Hermes and the later IDLE raises it again;
                        // the error path also reports IDLE, so the count is restored after a
                        // failure.
                        hermes.updateThreadStates(HermesThreadState.BUSY);
                        sessionedAnswer = runner.run(sessionedAnswer);
                        millisSince = getMillisSince();
                        if (Hermes.isDebug()) {
                            hermes.monitor("HermesWorker-" + threadID,new Date(), HermesThreadState.IDLE, millisSince, sessionedAnswer.getAnswer().getMessage().getHermesType(),"");
                        }

                        hermes.updateThreadStates(HermesThreadState.IDLE);

                        hermes.updateAverages(sessionedAnswer.getAnswer().getMessage().getHermesType(), millisSince);

                    } catch (Throwable e) {
                        Hermes.log("Error while running task " + sessionedAnswer.getAnswer().getMessage().toString());
                        // This thread returns without adding the list to processed, so these
                        // requests get no answer.
                        if (e instanceof OutOfMemoryError) {
                            Hermes.log("Out of memory error occured, trying to shut down gracefully...bye");
                            hermes.setError();
                            hermes.stop();
                            return;
                        } else {
                            long millisSince = getMillisSince();
                            if (Hermes.isDebug()) {
                                hermes.monitor("HermesWorker-" + threadID, new Date(), HermesThreadState.ERROR, millisSince, sessionedAnswer.getAnswer().getMessage().getHermesType(),"");
                            }

                            hermes.updateThreadStates(HermesThreadState.IDLE);

                            hermes.updateAverages(sessionedAnswer.getAnswer().getMessage().getHermesType(), millisSince);
                            e.printStackTrace();
                            // The failed answer still goes through the copy loop and
                            // addToProcessed, so every request in the list is reported with
                            // success false.
                            sessionedAnswer.getAnswer().setSuccess(false);
                        }
                    }

                    // the remaining requests of the list share the result of the first one
                    for (int i = 1; i < sessionedAnswerList.size(); i++) {
                        SessionedAnswer anotherAnswer = sessionedAnswerList.get(i);
                        // With a single-entry list this loop does nothing; otherwise each
                        // duplicate request gets the first answer's result.
                        anotherAnswer.getAnswer().cloneResult(sessionedAnswer.getAnswer());
                    }

                    // runner.run may return a different object, so it replaces the first entry
                    // before the list is handed over.
                    sessionedAnswerList.set(0, sessionedAnswer);
                    hermes.addToProcessed(sessionedAnswerList);
                }
            }
        }
    }



}
