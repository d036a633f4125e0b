package mellevex.taskd;

import java.util.Hashtable;
import java.util.Properties;

/**
 * What the task daemon keeps of a job while it has tasks: its job information and relative
 * priority, which its tasks take over (TaskObject.copyFromJobObj), and its subjobs. A temporary
 * object holds only a priority set before any task of the job was seen; the first task fills in
 * the job information. A job without tasks for OLD_MILLIS is old and dropped from the table.
 */
public class JobIDTableObject
{
    /** How long a job without tasks is kept. */
    static final long OLD_MILLIS = 10L * 60 * 1000;

    private Properties m_jobInfo;
    private int m_relPriority;
    private boolean m_temporary;
    private int m_taskCount = 0;
    private long m_lastChange = System.currentTimeMillis();
    private final Hashtable<String, SubjobIDTableObject> m_subjobIDTable = new Hashtable<String, SubjobIDTableObject>();

    /** The job as its first task gives it. */
    public JobIDTableObject(Properties jobInfo, int relPriority)
    {
        m_jobInfo = jobInfo;
        m_relPriority = relPriority;
        m_temporary = false;
        m_taskCount = 1;
    }

    /** A temporary job that only carries a priority set ahead of its tasks. */
    public JobIDTableObject(int relPriority)
    {
        m_relPriority = relPriority;
        m_temporary = true;
    }

    public synchronized boolean isTemporary()
    {
        return m_temporary;
    }

    public synchronized void setTemporary(boolean temporary)
    {
        m_temporary = temporary;
    }

    public synchronized Properties getJobInfo()
    {
        return m_jobInfo;
    }

    public synchronized void setJobInfo(Properties jobInfo)
    {
        m_jobInfo = jobInfo;
    }

    public synchronized int getRelPriority()
    {
        return m_relPriority;
    }

    public synchronized void setRelPriority(int relPriority)
    {
        m_relPriority = relPriority;
        m_lastChange = System.currentTimeMillis();
    }

    /** One more task of the job is known. */
    public synchronized void countTask()
    {
        m_taskCount++;
        m_lastChange = System.currentTimeMillis();
    }

    /** A task of the job is over. */
    public synchronized void taskOver()
    {
        if (m_taskCount > 0)
            m_taskCount--;
        m_lastChange = System.currentTimeMillis();
    }

    /** True when the job has had no task for OLD_MILLIS. */
    public synchronized boolean isOld()
    {
        return m_taskCount <= 0 && System.currentTimeMillis() - m_lastChange > OLD_MILLIS;
    }

    public SubjobIDTableObject getSubjobObj(String subjobID)
    {
        return subjobID == null ? null : m_subjobIDTable.get(subjobID);
    }

    /**
     * Records the subjob of the task, with the task's name for it and the job's priority while the
     * subjob has none of its own.
     */
    public void createNewSubjobObj(TaskObject taskObj)
    {
        if (taskObj.getSubjobID() != null)
            m_subjobIDTable.put(taskObj.getSubjobID(), new SubjobIDTableObject(taskObj.getSubjobName(), Integer.MAX_VALUE));
    }

    public Hashtable<String, SubjobIDTableObject> getSubjobIDTable()
    {
        return m_subjobIDTable;
    }
}
