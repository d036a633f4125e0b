package mellevex.taskd;

/**
 * The duplicate key of a task with its priority. Tasks with the same key collapse into one; the
 * one with the higher priority is kept (see DuplicateHandler). In a task file it stands as
 * "duplicateid" followed by "&lt;key&gt; &lt;priority&gt;".
 */
public class TaskDuplicate
{
    private final String m_duplicateID;
    private final int m_priority;

    public TaskDuplicate(String duplicateID, int priority)
    {
        m_duplicateID = duplicateID;
        m_priority = priority;
    }

    public String getDuplicateID()
    {
        return m_duplicateID;
    }

    public int getPriority()
    {
        return m_priority;
    }

    /** The form read back by TaskObject: the key, a space and the priority. */
    @Override
    public String toString()
    {
        return m_duplicateID + " " + m_priority;
    }
}
