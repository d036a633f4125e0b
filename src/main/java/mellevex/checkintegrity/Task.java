package mellevex.checkintegrity;

import mellevex.dotcom.DotcomConfig;
import mellevex.taskd.Queue;
import mellevex.taskd.TaskToolbox;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.Serializable;

/**
 * This class represents a PACS-style task in the persistent task queue.
 */
public class Task extends CIObject implements Comparable<Task>, Serializable
{
    private static final long serialVersionUID = -5152829475336117815L;

    /** Name of the script */
    final String m_scriptName;
    
    /** Name of the queue if it is not a known queue, null otherwise */
    final String m_unrecognizedQueue;
    
    /* The queue, null if unknown */
    final Queue m_queue;

    /* Name of the task */
    final String m_taskName;
   
    /* Command string */
    final String m_command;

    /* Device */
    final String m_device;

        
    
    /**
     * Public constructor.
     *
     * @param scriptName     Script responsible for the task
     * @param queueName      Name of the queue 
     * @param taskName       Name of the task 
     * @param command        Command string
     * @param device         Device
     */
    public Task(String scriptName, String queueName, String taskName, String command,
                String device)
    {
        m_taskName = taskName;
        m_command = command;
        m_device = device;
        // An unknown queue name leaves m_queue null and keeps the raw name in m_unrecognizedQueue;
        // exactly one of the two is set.
        Queue queue = null;
        for (Queue q : Queue.values()) {
            if (q.getName().equals(queueName)) {
                queue = q;
                break;
            }
        }
        m_queue = queue;
        m_scriptName = scriptName;
        m_unrecognizedQueue = (m_queue == null) ? queueName : null;
    }
    

    /**
     * Remove the task.
     *
     * @return true if remove was successful
     * @throws IOException
     */
    public boolean remove() throws IOException
    {
        // Only tasks on this server can be changed; tasks for any other device return false
        // without trying.
        if (!m_device.equals(DotcomConfig.selfId())) {
            DEBUG("Task resides on a remote server (" + m_device
                  + "). Removing tasks from remote servers is not yet implemented.");
            return false;
        }

        boolean result = false;
        try {
            result = TaskToolbox.deleteVMIndependent(m_taskName);
            DEBUG("Removing task returned " + result);
        } catch (Throwable th) {
            DEBUG("Removing task [" + m_taskName + "] failed " + Helper.throwable2String(th));
        }
        return result;
    }

                
    /**
     * (Re-)schedule this task.
     *
     * @return true if (re-)scheduling was successful
     * @throws IOException
     */
    public boolean reschedule()
            throws IOException
    {
        if (!m_device.equals(DotcomConfig.selfId())) {
            DEBUG("Task resides on a remote server (" + m_device
                  + "). Rescheduling tasks on remote servers is not yet implemented.");
            return false;
        }

        boolean result = false;
        try {
            result = TaskToolbox.scheduleVMIndependent(m_taskName);
            DEBUG("(Re)scheduling task returned " + result);
        } catch (Throwable th) {
            DEBUG("(Re)scheduling task [" + m_taskName + "] failed " + Helper.throwable2String(th));
        }
        return result;
    }

   
    /**
     * Compare this Task to another Task. 
     *
     * @param task Task to compare with
     */
    @Override
    public int compareTo(Task task)
    {
        // Ordered by device first, then task name; device and task name must not be null.
        if (!m_device.equals(task.m_device))
            return (m_device.compareTo(task.m_device));
        else
            return (m_taskName.compareTo(task.m_taskName));
    }
}
