package mellevex.taskd;

/**
 * A job, subjob or task named by "jobID/subjobID/taskID" (TaskToolbox.decomposeIDs); null parts
 * widen the selection, "J1/null/null" naming the whole job J1.
 */
public class TaskIdentifier
{
    public final String m_jobID;
    public final String m_subjobID;
    public final String m_taskID;

    public TaskIdentifier(String jobID, String subjobID, String taskID)
    {
        m_jobID = jobID;
        m_subjobID = subjobID;
        m_taskID = taskID;
    }
}
