package mellevex.util;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.Taskd;

/**
 * Class CreateTaskFile implements add Task (files with task description for Task Daemon)
 */
public class CreateTaskFile {

	static
	{
        try
        {
            System.load(IMEnvBase.getEnv("TASKD_HOME") + "/lib/jnicreatetaskfile.so");
        }
        catch(Throwable th)
        {
        	Helper.ERRORLOG("CreateTaskFile", Helper.throwable2String(th));
        }
	}
	
    /**
     * Add Task using command
     * @param priorityType priority type, pass null for defaults
     * @param command command for task
     */
    public static int createTask(String priorityType, String command)
    {
        return createTask(priorityType, command, null, null, null, null, null, null, null, 0);
    }

    /**
     * Add Task using command and type
     * @param priorityType priority type, pass null for defaults
     * @param command command for task
     * @param type type of task
     */
    public static int createTask(String priorityType, String command, TaskType type)
    {
        return createTask(priorityType, command, type, null, null, null, null, null, null, 0);
    }

   /**
     * Add Task using command, type and timeType
     * @param priorityType priority type, pass null for defaults
     * @param command command for task
     * @param type type of task
     * @param timeType when task should be executed
     */
    public static int createTask(String priorityType, String command, TaskType type, TimeType timeType)
    {
        return createTask(priorityType, command, type, timeType, null, null, null, null, null, 0);
    }
 
    /**
     * Add Task using command, type, timeType and collType
     * @param priorityType priority type, pass null for defaults
     * @param command command for task
     * @param type type of task
     * @param timeType when task should be executed
     * @param collType see TaskCollapseType
     */
    public static int createTask(String priorityType, String command, TaskType type, TimeType timeType, TaskCollapseType collType)
    {
        return createTask(priorityType, command, type, timeType, collType, null, null, null, null, 0);
    }

    public static int createTask(String priorityType, String command, TaskType type, TimeType timeType, TaskCollapseType collType, String deltaType)
    {
        return createTask(priorityType, command, type, timeType, collType, deltaType, null, null, null, 0);
    }

    public static int createTask(String priorityType, String command, TaskType type, TimeType timeType, TaskCollapseType collType, String deltaType, String jobID)
    {
        return createTask(priorityType, command, type, timeType, collType, deltaType, jobID, null, null, 0);
    }
    
    public static int createTask(String priorityType, String command, TaskType type, TimeType timeType, TaskCollapseType collType, String deltaType, String jobID, String subjobID)
    {
        return createTask(priorityType, command, type, timeType, collType, deltaType, jobID, subjobID, null, 0);
    }

    public static int createTask(String priorityType, String command, TaskType type, TimeType timeType, TaskCollapseType collType, String deltaType, String jobID, String subjobID, String jobInfo)
    {
        return createTask(priorityType, command, type, timeType, collType, deltaType, jobID, subjobID, jobInfo, 0);
    }

    public static int createTask(String priorityType, String command, TaskType type, TimeType timeType, TaskCollapseType collType, String deltaType, String jobID, String subjobID, String jobInfo, int relPriority)
    {
        try
        {
            TaskdFacade tf = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
            tf.addTask(priorityType, command, type, timeType, collType, deltaType, jobID, subjobID, jobInfo, relPriority);
        }
        catch (ConnectorException ce)
        {
        	Helper.ERRORLOG("createTask() on TaskdFacade failed [" + command + "] : " + ce.toString());

        	Helper.ERRORLOG("createTask() falling back: adding task [" + command + "] using filesystem");
        	try
            {
        		if(type == null)
        			type = TaskType.JavaClass;
        		if(timeType == null)
        			timeType = new TimeType(TimeType.TimeMode.normal);
        		if(collType == null)
        			collType = TaskCollapseType.Normal;
        		String name = Taskd.getClassnameOldFormat(type, timeType, TaskCollapseType.Post.equals(collType));

        		Helper.DEBUG("originalCreateTaskFileNative runs, command:" + command + " ,name:" + name);
				return originalCreateTaskFileNative(priorityType, command, name, deltaType, jobID, subjobID, jobInfo, relPriority);
            }
            catch (Exception e)
            {
	        	Helper.ERRORLOG("createTask() on file system failed [" + command + "] : " + e.toString());
	        	return -1;
            }
        }
        return 0;
    }

    public static native int originalCreateTaskFileNative(String priorityType, 
            String command, String name, String deltaType, String jobID, 
            String subjobID, String jobInfo, int releativePriority);
    public static native String generateJobIDNative();
    public static native String getTaskName(String priorityType, 
            String command, String name, String deltaType, String jobID, 
            String subjobID, String jobInfo, int releativePriority);
    public static native String getTaskContent(String priorityType, 
            String command, String name, String deltaType, String jobID, 
            String subjobID, String jobInfo, int releativePriority);
}
