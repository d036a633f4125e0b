package mellevex.taskd;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;

import mellevex.util.Helper;

import java.util.Hashtable;

/**
 * This is to handle duplication of jobs.
 */
public class DuplicateHandler
{
	/*
	 * Tracked tasks by duplicate ID
	 */
	private Hashtable<String, TaskObject> tasks = new Hashtable<String, TaskObject>();

	/*
	 * Return value for collapsing
	 */
	public static final int DUPL_DONTADD = 0;

	/*
	 * Return value for collapsing
	 */
	public static final int DUPL_ADD = 1;

	/*
	 * Return value for collapsing
	 */
	public static final int DUPL_ADDNEWCONTENT = 2;

	/*
	 * Mutex on duplicate handling
	 */
	public final static String m_duplicatemap = "duplicatemap";

	/**
	 * Generate duplicate ID
	 * 
	 * @param task
	 *            task for which duplicate must be computed
	 * @return duplicate ID if one can be computed, otherwise empty string
	 */
	private String getDuplicateId(TaskObject task)
	{
		// Any failure while computing the ID, including a null task, is treated as "no duplicate
		// ID", so the caller adds the task without collapsing.
		try
		{
			synchronized (m_duplicatemap)
			{
				// The ID is computed under the same mutex that guards the table, so an ID is never
				// computed while another thread reads or replaces the table entry.
				task.createDuplicateID(); // calculates duplicate string
				if (null == task.getDuplicate())
					return "";
				else
					return task.getDuplicate().getDuplicateID();
			}
		}
		catch (Throwable t)
		{
			return "";
		}
	}

	/**
	 * Check if the job need to run based on duplicate detection
	 * 
	 * @param task
	 *            task to check
	 * @param needNewID
	 *            if false, duplicate ID is not recalculated
	 * @return DUPL_DONTADD if the task must not be added, DUPL_ADD if it must be added, DUPL_ADDNEWCONTENT if it must be added with
	 *         collapsed arguments
	 * @throws ClassNotFoundException
	 *             must not happen
	 * @throws InstantiationException
	 *             must not happen
	 * @throws IllegalAccessException
	 *             must not happen
	 */
	public int checkTaskObject(TaskObject task, boolean needNewID) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException
	{
		Helper.DEBUG("checkTaskObject runs");

		// generate a duplicate ID
		TaskObject existingTask;
		String duplicateId;
		// When needNewID is false, the ID stored in the task is reused and the task is not put
		// into the table, even if no entry exists for it.
		if (needNewID)
		{
			duplicateId = getDuplicateId(task);
		}
		else
		{
			// use the duplicate ID encoded in the task
			if (null == task.getDuplicate())
				duplicateId = "";
			else
				duplicateId = task.getDuplicate().getDuplicateID();
		}

		// no duplication
		if (duplicateId == null || duplicateId.equals(""))
			return DUPL_ADD;

		// The lock is released after the lookup, so the entry can change before the queue removal
		// below; the else branch looks it up again for that reason.
		synchronized (m_duplicatemap)
		{
			existingTask = tasks.get(duplicateId);
		}
		// A task that matches its own entry, for example one checked again after being re-read, is
		// never collapsed with itself.
		if (existingTask == null || existingTask.getTaskID().equals(task.getTaskID()))
		{
			Helper.DEBUG("Collapse: NO existing task found, NO collapse, actual task is:" + task.getActFileName());
			if (needNewID)
			{
				synchronized (m_duplicatemap)
				{
					tasks.put(duplicateId, task);
				}
			}
			return DUPL_ADD;
		}

		Helper.DEBUG("Collapse: existing task found with same duplicate id, task id is:" + existingTask.getTaskID() + " , task name is:"
				+ existingTask.getActFileName());

		// we have a collision, check task priorities; on equal priority the existing task remains.
		if (task.isPostCollapse() || task.getDuplicate().getPriority() > existingTask.getDuplicate().getPriority())
		{
			Helper.DEBUG("collapse: priority " + task.getDuplicate().getPriority() + "higher than " + existingTask.getDuplicate().getPriority()
					+ " OR new task is postcollapse.");

			/*
			 * Delete older duplicate. We do this in a SYNCRONIZED way to be thread safe.
			 */
			synchronized (Taskd.m_retryTree)
			{
				// All three queue trees and the post-collapse lock are held while the existing
				// task is taken out of a queue, so it cannot move between queues halfway through.
				// Other code that takes these locks should use the same order to avoid deadlock.
				synchronized (Taskd.m_delayTree)
				{
					synchronized (Taskd.m_futureTree)
					{
						// This locks a string literal, and every literal with the same text in the
						// JVM is the same object. Any other code that synchronizes on
						// "m_postCollapse" shares this lock.
						synchronized ("m_postCollapse")
						{
							// This default is overwritten on every path that reaches the file
							// deletion below.
							Queue removedFromQueue = Queue.SCHEDULED;
							// try to remove the existing task from any queue
							if (Taskd.deleteFromScheduled(existingTask))
							{
								removedFromQueue = Queue.SCHEDULED;
							}
							else if (Taskd.m_delayTree.remove(existingTask))
							{
								removedFromQueue = Queue.DELAY;
							}
							else if (Taskd.m_futureTree.remove(existingTask))
							{
								removedFromQueue = Queue.FUTURE;
							}
							else if (Taskd.m_retryTree.remove(existingTask))
							{
								removedFromQueue = Queue.RETRY;
							}
							else
							{
								// The existing task is in no queue, so it is either running,
								// already finished, or not queued yet.
								Helper.DEBUG("collapse: existing task could not be removed from any Q: " + existingTask.getActFileName());
								TaskObject stillExists;
								synchronized (m_duplicatemap)
								{
									stillExists = tasks.get(duplicateId);
								}
								// The table entry has already been removed, which means the other
								// task ran or is running. Its arguments can no longer take this
								// task's arguments, so this task is added normally.
								if (stillExists == null)
								{
									Helper
											.DEBUG("we don't collapse as other task now actually running or already ran - we canot collapse the arguments, so no collapse, other task is : "
													+ existingTask.getActFileName());
									return DUPL_ADD;
								}
								if (!stillExists.getTaskID().equals(existingTask.getTaskID()))
								{
									// the duplicate task in the hashtable has changed
									Helper.DEBUG("collapse: duplicate task changed from " + existingTask.getTaskID() + " to " + stillExists.getTaskID()
											+ " collapsing goes on");
									// Another thread put a newer task under the same ID, so
									// arguments are merged into that task instead.
									existingTask = stillExists;
								}

								Helper.TASKDINFOLOG("collapse: existing task could not be removed from any Q (in process of being born), so it remains: "
										+ existingTask.getActFileName() + " BUT we don't create ourselves, pre-collapsing");
								// Here the existing task survives and takes this task's arguments,
								// even though this task won on priority.
								if (setCollapsedArguments(existingTask, task))
								{
									String newcont = existingTask.generateContent();
									if (!Taskd.getStorage().modifyContent(existingTask.getActFileName(), newcont))
									{
										Helper.DEBUG("collapse: could not modify content, other task is : " + existingTask.getActFileName());
										// The stored content could not be rewritten, so the flag
										// records that the in-memory content differs from the
										// stored record.
										existingTask.setModifiedContent(true);
									}
								}
								return DUPL_DONTADD;
							}

							// the new task replaces the removed one in the tracking table
							synchronized (m_duplicatemap)
							{
								// The table entry is replaced before the old task's file and job
								// record are deleted, so a lookup never finds the task being
								// removed.
								tasks.put(duplicateId, task);
							}

							Helper.TASKDINFOLOG("collapse: existing task removed:" + existingTask.getActFileName() + " from queue: " + removedFromQueue
									+ ", command: " + existingTask.getTaskCommand());
							Taskd.deleteFromJobTable(existingTask);
							existingTask.deleteFile(removedFromQueue);
							// Cleanup runs after the file deletion, and only if the task's
							// Collapsible script allows it.
							cleanupIfNeeded(existingTask);
							// In this branch the new task survives and takes the removed task's
							// arguments, the opposite of the pre-collapse branch above.
							if (setCollapsedArguments(task, existingTask))
							{
								return DUPL_ADDNEWCONTENT; // arguments were modified
							}
							else
							{
								return DUPL_ADD; // arguments were not modified
							}
						} // syncronized m_postCOllapse
					}
				}
			}
		}
		else
		{
			// Priority of existing is higher, however we will merge the arguments.
			if (setCollapsedArguments(existingTask, task))
			{
				String newcont = existingTask.generateContent();
				// Unlike the pre-collapse branch, a failed content rewrite is neither checked nor
				// flagged here.
				Taskd.getStorage().modifyContent(existingTask.getActFileName(), newcont);
			}
			return DUPL_DONTADD;
		}
	}

	/**
	 * Remove task from duplicate hash table
	 * 
	 * @param task
	 *            to remove
	 */
	public void removeTaskObject(TaskObject task)
	{
		// The ID is computed again from the task's current state. If the task's arguments changed
		// since it was added, its table entry may not be found.
		String duplicateId = getDuplicateId(task);
		if (!duplicateId.equals("")) // task has a duplicate ID
		{
			synchronized (m_duplicatemap)
			{
				if (null != tasks.get(duplicateId))
					tasks.remove(duplicateId);
			}
		}
	}

	/**
	 * Add task to tracking hash table
	 * 
	 * @param task
	 *            task to add
	 */
	public void putTaskObject(TaskObject task)
	{
		// Tasks whose ID is empty, or could not be computed, are never tracked.
		String duplicateId = getDuplicateId(task);
		if (duplicateId == null || duplicateId.equals(""))
			return;
		synchronized (m_duplicatemap)
		{
			tasks.put(duplicateId, task);
		}
		return;
	}

	/**
	 * Duplicate handler allows scripts of type collapsible to change arguments when a duplicate is collapsed.
	 * <p>
	 * This method will check whether the underlying script is of type Collapsible, and in this case it will call
	 * method {@link Collapsible#getCollapsedArguments}.
	 * <p>
	 * If the script is not collapsible, or it returns null, it will not change arguments.
	 * 
	 * @param taskRemains
	 *            Taskobject to collapse into
	 * @param taskDies
	 *            TaskObject to collapse
	 * @return Whether the arguments were modified or not
	 * @throws ClassNotFoundException
	 *             must not happen
	 * @throws InstantiationException
	 *             must not happen
	 * @throws IllegalAccessException
	 *             must not happen
	 */
	public boolean setCollapsedArguments(TaskObject taskRemains, TaskObject taskDies) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException
	{
		IMScript script;
		// Only JavaClass tasks can merge arguments, and the decision is made by the type of the
		// surviving task alone.
		if (TaskType.JavaClass.equals(taskRemains.getTaskType()))
		{
			if (null == taskRemains.getTaskScriptClassName())
			{
				// no script class, so we can not choose arguments
				return false;
			}
			script = Taskd.getScript(taskRemains.getTaskScriptClassName());
			if (script instanceof Collapsible)
			{
				// The surviving task's arguments come first and the dying task's arguments second.
				String newArgs[] = ((Collapsible) script).getCollapsedArguments(taskRemains.getScriptArguments(), taskDies.getScriptArguments());
				if (newArgs != null)
				{
					// The arguments change only in memory; the caller is responsible for writing
					// the content back to storage.
					taskRemains.setScriptArguments(newArgs);
					Helper
							.DEBUG("collapse arguments were written to task: " + taskRemains.getActFileName() + " new arguments: " + Helper.toString(newArgs));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Run the cleanup of a collapsed task unless its Collapsible script declines it.
	 * 
	 * @param taskObj
	 *            collapsed task
	 */
	public void cleanupIfNeeded(TaskObject taskObj)
	{
		// Cleanup runs by default. Only a Collapsible script can decline it, and if the script
		// cannot be loaded, cleanup still runs.
		boolean clean = true;
		if (TaskType.JavaClass.equals(taskObj.getTaskType()))
		{
			IMScript script;
			try
			{
				script = Taskd.getScript(taskObj.getTaskScriptClassName());
				if (script instanceof Collapsible)
				{
					clean = ((Collapsible) script).shouldCleanupOnCollapse(taskObj.getScriptArguments());
					Helper.DEBUG("shouldCleanup returned " + clean + " for " + taskObj.getTaskScriptClassName() + " , args:"
							+ Helper.toString(taskObj.getScriptArguments()));
				}
			}
			catch (ClassNotFoundException | InstantiationException | IllegalAccessException e)
			{
				Helper.defaultCatch(e);
			}
		}
		if (clean)
		{
			taskObj.runCleanup();
		}
	}
}
