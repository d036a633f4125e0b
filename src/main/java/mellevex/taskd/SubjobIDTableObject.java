package mellevex.taskd;

/**
 * What the task daemon keeps of a subjob: its name and relative priority, which the subjob's
 * tasks take over (TaskObject.copyFromSubjobObj). Integer.MAX_VALUE stands for no priority of
 * its own.
 */
public class SubjobIDTableObject
{
    private String m_subjobName;
    private int m_relPriority;

    public SubjobIDTableObject(String subjobName, int relPriority)
    {
        m_subjobName = subjobName;
        m_relPriority = relPriority;
    }

    public String getSubjobName()
    {
        return m_subjobName;
    }

    public synchronized int getRelPriority()
    {
        return m_relPriority;
    }

    public synchronized void setRelPriority(int relPriority)
    {
        m_relPriority = relPriority;
    }
}
