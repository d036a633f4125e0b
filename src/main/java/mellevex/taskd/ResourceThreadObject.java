package mellevex.taskd;

/**
 * The running-thread count of one resource (by its long, dotted name) against its limit;
 * ResourceManager.THREADNUM_UNDEFINED (-1) is no limit.
 */
public class ResourceThreadObject
{
    private String m_name;
    private int m_maxThreadNum;
    private int m_actThreadNum = 0;

    public ResourceThreadObject(String name, int maxThreadNum)
    {
        m_name = name;
        m_maxThreadNum = maxThreadNum;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public synchronized int getMaxThreadNum()
    {
        return m_maxThreadNum;
    }

    public synchronized void setMaxThreadNum(int maxThreadNum)
    {
        m_maxThreadNum = maxThreadNum;
    }

    public synchronized int getActThreadNum()
    {
        return m_actThreadNum;
    }

    /** A task using the resource starts. */
    public synchronized void countThread()
    {
        m_actThreadNum++;
    }

    /** A task using the resource is over. */
    public synchronized void threadOver()
    {
        if (m_actThreadNum > 0)
            m_actThreadNum--;
    }
}
