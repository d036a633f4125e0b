package mellevex.taskd;

/**
 * The queues of the task daemon. A queue is stored (TQQUEUE column, checkintegrity) by its name
 * in lower case.
 */
public enum Queue
{
    UNPROCESSED,
    SCHEDULED,
    RETRY,
    FAILED,
    SUSPENDED,
    DELAY,
    FUTURE,
    RUNNING;

    /** The stored name of the queue. */
    public String getName()
    {
        return name().toLowerCase();
    }

    /** The stored name, so a queue passed as a statement parameter is stored as getName gives. */
    @Override
    public String toString()
    {
        return getName();
    }
}
