/*
 * Declares task storage operations: listing, checking, reading, moving and deleting tasks by queue
 * and name; adding a task to a queue from its separate fields; changing content under a name; and
 * deleting or moving by job, subjob and task IDs together with lists of info strings.
 */
package mellevex.taskd;

import java.util.List;

public interface Storage
{

	/**
	 * Gets all task names in a queue.
	 */
	public String[] getTaskNamesFromQueue(Queue queue);
	public boolean isTaskExists(Queue queue, String taskName);
	public boolean moveTask(Queue sourceQueue, String sourceName, Queue destQueue, String destName);
	public boolean deleteTask(Queue sourceQueue, String sourceName);
	public String readTask(Queue sourceQueue, String sourceName);
	public boolean addTask(Queue destQueue, String jobID, String subjobID, String taskID, String taskType, String taskScriptClassName,
			String actFileName, String scriptArguments, String batchID, String jobInfo, String dataDir, String TaskExtraInfo, int taskRetry, int relPriority);
	public boolean modifyContent(String destName, String content);
	public boolean delete(String jobID, String subjobID, String taskID, List<String> infoStrings);
	public boolean move(String jobID, String subjobID, String taskID, List<String> infoStrings, String[] jobIDStrings, Queue queue);
}
