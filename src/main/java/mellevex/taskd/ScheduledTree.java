package mellevex.taskd;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * The waiting tasks that need the same resources, most urgent first (TaskObject.compareByPriority).
 * Each tree has its own id, so Taskd's ordering of the trees by their heads tells two trees apart
 * even when their heads compare equal.
 */
public class ScheduledTree
{
    private static long s_lastId = 0;

    private static final Comparator<TaskObject> BY_PRIORITY = new Comparator<TaskObject>()
    {
        public int compare(TaskObject arg0, TaskObject arg1)
        {
            return arg0.compareByPriority(arg1);
        }
    };

    public final long m_id;
    public final TreeSet<TaskObject> m_tree = new TreeSet<TaskObject>(BY_PRIORITY);

    public ScheduledTree()
    {
        synchronized (ScheduledTree.class)
        {
            m_id = ++s_lastId;
        }
    }
}
