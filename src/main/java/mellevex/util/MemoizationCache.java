package mellevex.util;

/**
 * Helper class to cache results, which need to be calculated in separate thread
 *
 * @param <T> The type of results being cached
 */

public abstract class MemoizationCache<T> {
    private T result = null;
    /**
     * Set to false by startCollect when a calculation begins; a later invalidation sets it again
     * so recollectDone knows to recalculate.
     */
    private boolean dirty = true;

    // an invalidation can force the blocking of a concurrent request
    private boolean needBlock = true;
    /**
     * Set by a forced invalidation while a calculation runs; that calculation's result is then
     * discarded and the calculation repeated.
     */
    private boolean stopped = false;

    private long lastCalculated = 0;

    /**
     * Non-null while a calculation runs; at most one runs at a time because startCollect returns
     * early while this is set.
     */
    private CollectorThread<T> collectorThread;
    private final long maxValidTime;
    private Exception exception;

    private static class CollectorThread<T> extends Thread {
        MemoizationCache<T> cache;

        CollectorThread(MemoizationCache<T> cache) {
            this.cache = cache;
        }

        @Override
        public void run() {
            T result = null;
            Exception exception = null;
            try {
                result = cache.calculate();
            } catch (Exception e) {
                exception = e;
            }

            cache.recollectDone(result, exception);
        }
    }

    protected boolean isStopped() {
        return stopped;
    }

    /**
     * Creates memoization cache object
     *
     * @param maxValidTime Maximum time span during which calculation isn't done again
     *                     (0 - result never expires)
     */
    protected MemoizationCache(long maxValidTime) {
        this.maxValidTime = maxValidTime;
        this.collectorThread = null;
        this.exception = null;
    }

    /**
     * Obtains result. If result is not present in cache
     * method blocks until calculations are done.
     * Should be called from calling thread.
     *
     * @return Result of calculations
     * @throws Exception If during calculations error occurs
     */
    public T getResult() throws Exception {
        synchronized (this) {
            // Starts true, so the first getResult waits until the first calculation succeeds or
            // fails while a caller is blocked.
            while (needBlock) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }

            // Expiry does not block: the stale result is returned now and the fresh one replaces
            // it later.
            if (maxValidTime > 0 &&                                         /* time of validity set*/
                    System.currentTimeMillis() - lastCalculated > maxValidTime) { /* Last calculated long ago*/
                Helper.INFOLOG(getClass().getName() + ": Result expired");
                this.dirty = true;
                startCollect();
            }

            // Once an exception is stored it is thrown until a later successful calculation clears
            // it.
            if (exception != null) {
                throw new RuntimeException("No result available in cache", exception);
            }

            return result;
        }
    }

    /**
     * Invalidates cached result and starts its recalculation.
     *
     * @param waitForCalcToFinish Should subsequent calls to getResult block until the
     *                            new result is calculated
     */
    public void invalidateResult(boolean waitForCalcToFinish) {
        synchronized (this) {
            dirty = true;
            // OR-ed in, so an unforced invalidation never clears a block that a pending forced one
            // set.
            this.needBlock |= waitForCalcToFinish;
            if (waitForCalcToFinish && collectorThread != null) {
                /* a collector thread is already running; its result started before
                this invalidation, so it is discarded and the calculation is repeated
                once the running thread finishes */
                stopped = true;
            }
            Helper.INFOLOG(getClass().getName() + ": Invalidating result. " +
                    "Forced: " + waitForCalcToFinish + "; needBlock: " + needBlock);
        }

        // Called outside the lock; startCollect takes the lock itself and does nothing if a
        // calculation is already running.
        startCollect();
    }

    /**
     * Starts recalculation of cache result
     */
    public void startCollect() {
        synchronized (this) {
            if (collectorThread != null) {
                return;
            }

            collectorThread = new CollectorThread<T>(this);
            dirty = false;
            stopped = false;
        }
        // Set on start rather than on finish, so validity is measured from when the calculation
        // began.
        lastCalculated = System.currentTimeMillis();
        collectorThread.start();
    }

    private void recollectDone(T result, Exception e) {
        boolean needRecollect = false;
        synchronized (this) {
            collectorThread = null;

            // A discarded result never updates the cache, so blocked callers keep waiting for the
            // repeated run.
            if (stopped) {
                // a forced invalidation happened during the calculation,
                // so this result is discarded and calculated again
                needRecollect = true;
            } else
                if (e == null) {
                    this.result = result; // update
                    this.exception = null;

                    Helper.INFOLOG(getClass().getName() + ": Recollecting result finished");

                    // An unforced invalidation during the run keeps this result but starts another
                    // run; callers stay blocked if they were.
                    if (dirty) {
                        // Someone has invalidated cached result during
                        // our calculation timespan. Recalculate
                        needRecollect = true;
                    } else {
                        // now we can allow blocked threads to continue
                        needBlock = false;
                        notifyAll();
                    }
                } else
                    if (needBlock) {
                    // Store exception and raise it to caller
                    this.exception = e;
                    // Failures are stored only while callers are blocked; otherwise the previous
                    // result stays available and the error is only logged.
                    needBlock = false;
                    notifyAll();
                }
        }

        if (e != null) {
            Helper.ERRORLOG(getClass().getName() + ": Recollecting result failed: " + Helper.throwable2String(e));
        }

        if (needRecollect) {
            startCollect();
        }
    }


    protected abstract T calculate() throws Exception;
}
