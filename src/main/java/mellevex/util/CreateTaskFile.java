/*
 * Submits a task to the task daemon through the TaskdFacade from the Connector. When that throws a
 * ConnectorException, it falls back to a native routine from jnicreatetaskfile.so that writes the
 * task to the file system. The shorter createTask overloads pass null for each missing argument
 * and 0 for the relative priority into the ten-argument version. Both full versions return 0 when
 * the facade accepts the task, the native result after a fallback, and -1 when the fallback
 * throws.
 */
package mellevex.util;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.config.RoleType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.Taskd;

/**
 * put task for execution
 *
 */
public class CreateTaskFile
{
    /**
     * Runs once when the class is first used. A load failure is only logged, so the class still
     * initialises, but its native methods cannot be linked.
     */
    static
    {
        // loading jnicreatetaskfile.so  JNI library
        try
        {
            System.load(IMEnvBase.getEnv("TASKD_HOME") + "/lib/jnicreatetaskfile.so");
        }
        catch(Throwable t)
        {
            Helper.ERRORLOG("CreateTaskFile", Helper.throwable2String(t));
        }
    }

    /**
     * Each overload adds one argument and passes null for the rest, ending in the ten-argument
     * form.
     */
    public static int createTask(String priorityType, String command)
    {
        return createTask(priorityType, command, null, null, null, null, null, null, null, 0);
    }

    public static int createTask(String priorityType, String command, TaskType type)
    {
        return createTask(priorityType, command, type, null, null, null, null, null, null, 0);
    }

    public static int createTask(String priorityType, String command, TaskType type, TimeType timeType)
    {
        return createTask(priorityType, command, type, timeType, null, null, null, null, null, 0);
    }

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

    /**
     * Only a ConnectorException triggers the fallback; any other exception from the facade call
     * propagates to the caller.
     */
    public static int createTask(String priorityType, String command, TaskType type, TimeType timeType, TaskCollapseType collType, String deltaType, String jobID, String subjobID, String jobInfo, int relPriority)
    {
        try
        {
			((TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller)).addTask(priorityType, command, type, timeType, collType, deltaType, jobID, subjobID, jobInfo,
				relPriority);
            return 0;
        }
        catch (ConnectorException e)
        {
            Helper.ERRORLOG("createTask() on TaskdFacade failed [" + command + "] : " + e.toString());
            Helper.ERRORLOG("createTask() falling back: adding task [" + command + "] using filesystem");
            try
            {
                // Before the fallback, nulls are replaced by defaults: JavaClass, normal time mode
                // and Normal collapse. The facade path receives the nulls unchanged.
                if (type==null)
                    type = TaskType.JavaClass;
                if (timeType==null)
                    timeType = new TimeType(TimeType.TimeMode.normal);
                if (collType==null)
                    collType = TaskCollapseType.Normal;
				// The old-format class name depends on the type, the time type and whether the
				// collapse type is Post.
				String name = Taskd.getClassnameOldFormat(type,timeType,TaskCollapseType.Post.equals(collType));
                Helper.DEBUG("originalCreateTaskFileNative runs, command:" + command + " ,name:" + name);

                // Whatever the native routine returns is passed back as the result.
                return originalCreateTaskFileNative(priorityType, command, name, deltaType, jobID, subjobID, jobInfo, relPriority);

            }
            catch(Exception e1){
                // Covers failures while building the class name or calling the native routine.
                Helper.ERRORLOG("createTask() on file system failed [" + command + "] : " + e1.toString());
                return -1;
            }
        }
    }

    /**
     * Works like the ten-argument form, but the facade is looked up for the given role and machine
     * IDs; the fallback ignores both.
     */
    public static int createTask(RoleType role,String[] machineId, String priorityType, String command, TaskType type, TimeType timeType, TaskCollapseType collType, String deltaType, String jobID, String subjobID, String jobInfo, int relPriority)
    {
        try
        {
			((TaskdFacade)Connector.getInstance().get(role, machineId, TaskdFacade.Caller)).addTask(priorityType, command, type, timeType, collType, deltaType, jobID, subjobID, jobInfo,
				relPriority);
            return 0;
        }
        catch (ConnectorException e)
        {
            Helper.ERRORLOG("createTask() on TaskdFacade failed [" + command + "] : " + e.toString());
            Helper.ERRORLOG("createTask() falling back: adding task [" + command + "] using filesystem");
            try
            {
                if (type==null)
                    type = TaskType.JavaClass;
                if (timeType==null)
                    timeType = new TimeType(TimeType.TimeMode.normal);
                if (collType==null)
                    collType = TaskCollapseType.Normal;
                String name = Taskd.getClassnameOldFormat(type,timeType,TaskCollapseType.Post.equals(collType));
                Helper.DEBUG("originalCreateTaskFileNative runs, command:" + command + " ,name:" + name);

                return originalCreateTaskFileNative(priorityType, command, name, deltaType, jobID, subjobID, jobInfo, relPriority);

            }
            catch(Exception e1){
                Helper.ERRORLOG("createTask() on file system failed [" + command + "] : " + e1.toString());
                return -1;
            }
        }
    }

	/**
	 * Implemented in the native library; it takes the old-format class name in place of the typed
	 * task settings.
	 */
	public static native int originalCreateTaskFileNative(
			String priorityType,
			String command,
			String className,
			String deltaType,
			String jobID,
			String subJobID,
			String jobInfo,
			int relPriority
	);



	/**
	 * Native routine that returns a job ID string.
	 */
	public static native String generateJobIDNative();

	/**
	 * Native routine with the same arguments as originalCreateTaskFileNative, returning a name
	 * string.
	 */
	public static native String getTaskName(
		String priorityType,
		String command,
		String className,
		String deltaType,
		String jobID,
		String subJobID,
		String jobInfo,
		int relPriority
	);

	/**
	 * Native routine with the same arguments, returning a content string.
	 */
	public static native String getTaskContent(
		String priorityType,
		String command,
		String className,
		String deltaType,
		String jobID,
		String subJobID,
		String jobInfo,
		int relPriority
	);

}
