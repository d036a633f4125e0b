/*
 * Detects and collapses duplicate tasks. Each task with a non-empty duplicate ID is registered in
 * a map keyed by that ID, and checkTaskObject decides whether a new task is dropped into the
 * registered one, replaces it, or is simply added. Argument merging goes through
 * setCollapsedArguments. A replaced task is taken out of its queue, the job table and storage,
 * then cleaned up via cleanupIfNeeded. Every map access synchronizes on m_duplicatemap, and the
 * replacement path also holds the Taskd retry, delay and future tree locks in that fixed order.
 */
package mellevex.taskd;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;

import mellevex.util.Helper;

import java.util.Hashtable;

public class DuplicateHandler
{
    /**
     * Maps each duplicate ID to the task currently registered for it, so there is at most one task
     * per ID; it is only read and written inside synchronized(m_duplicatemap).
     */
    private Hashtable<String, TaskObject> tasks = new Hashtable<String, TaskObject>();/*the duplicate ID is the key */

    /**
     * Return codes of checkTaskObject. DUPL_DONTADD means the new task was merged into an existing
     * one and must not be stored. DUPL_ADD means store it as is. DUPL_ADDNEWCONTENT means store
     * it, but its arguments were changed by a merge.
     */
    public static final int DUPL_DONTADD = 0;
    public static final int DUPL_ADD = 1;
    public static final int DUPL_ADDNEWCONTENT = 2;

    /**
     * Recomputes the task's duplicate ID under the map lock and returns it. A task without a
     * duplicate descriptor, or any Throwable during computation, yields the empty string, which
     * callers treat as not deduplicated.
     */
    private String getDuplicateId(TaskObject task)
    {
    	try
    	{
			synchronized(m_duplicatemap) 
	    	{
		    	task.createDuplicateID();
		    	if(task.getDuplicate() == null)
		    	{ 
		    		return "";
		    	}
		    	return task.getDuplicate().getDuplicateID();
		    }	
		}
		catch(Throwable e)
		{
			return "";
		}
    }

    /** @return one of DUPL_DONTADD, DUPL_ADD or DUPL_ADDNEWCONTENT, telling whether and how the task is to be added */
    public int checkTaskObject(TaskObject task, boolean isCreated)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
		Helper.DEBUG("checkTaskObject runs");
        String duplicateId;
        // A freshly created task gets its duplicate ID recomputed; otherwise the ID already stored
        // on the task is reused.
        if(isCreated)
        	duplicateId = getDuplicateId(task);
        else
        	duplicateId = task.getDuplicate() == null ? "" : task.getDuplicate().getDuplicateID();
        
        if(duplicateId == null || duplicateId.equals(""))
        	return DUPL_ADD;
        
        TaskObject existingTask = null;
		// The lock is released after this lookup, so the registered entry may change before it is
		// acted on; the second lookup further down handles that case.
		synchronized(m_duplicatemap) 
    	{
	    	existingTask = tasks.get(duplicateId);
	    }	

        // A hit with the same task ID is the task itself, so it falls through to the no-duplicate
        // path and is re-registered if isCreated.
        if(existingTask != null && !existingTask.getTaskID().equals(task.getTaskID()))
        {
        	Helper.DEBUG("Collapse: existing task found with same duplicate id, task id is:" + existingTask.getTaskID() + 
        			" , task name is:" + existingTask.getActFileName()); 
        	
        	// Example: new priority 3 against existing 5 gives 3 <= 5, so the new task's arguments
        	// are merged into the existing one and the new task is dropped. With new priority 7 it
        	// replaces the existing task instead. A post-collapse task always takes the
        	// replacement path.
        	if(!task.isPostCollapse() && task.getDuplicate().getPriority() <= existingTask.getDuplicate().getPriority())
        	{
                if(setCollapsedArguments(existingTask, task))
                {/*cleanup preserved*/
                	String newcont = existingTask.generateContent();
                	Taskd.getStorage().modifyContent(existingTask.getActFileName(), newcont);
                }
		    	return DUPL_DONTADD;/*the new object will not be added to the system*/
        	}

        	Helper.DEBUG("collapse: priority " + task.getDuplicate().getPriority() + 
        			"higher than " + existingTask.getDuplicate().getPriority() + 
        			" OR new task is postcollapse");/* it can go on */;

	        // The queue trees are locked in the fixed order retry, delay, future, then the
	        // post-collapse literal, so the existing task cannot move between queues while it is
	        // being removed.
	        synchronized(Taskd.m_retryTree) 
	    	{ 
	        	synchronized(Taskd.m_delayTree) 
	    		{ 
	        		synchronized(Taskd.m_futureTree) 
	        		{ 
	        			synchronized("m_postCollapse") { 

	        		        // Records which queue the existing task was taken from, so deleteFile
	        		        // later removes it from the right place.
	        		        Queue queue = Queue.SCHEDULED;
	        		        
	        		        if(Taskd.deleteFromScheduled(existingTask))
	        		        {
	        		        	queue =Queue.SCHEDULED;
	        		        }	
	        		        else if (Taskd.m_delayTree.remove(existingTask)) 
	        		        {
	        		               queue = Queue.DELAY;
	        		        } 
	        		        else if (Taskd.m_futureTree.remove(existingTask)) 
	        		        {
	        		               queue = Queue.FUTURE;
	        		        } 
	        		        else if (Taskd.m_retryTree.remove(existingTask)) 
	        		        {
	        		               queue = Queue.RETRY;
	        		        }
	        		        else
	        		        {
	        		        	Helper.DEBUG("collapse: existing task could not be removed from any Q: " + existingTask.getActFileName());
	        		        	/* it can happen that the existing Task is just "in - running/ready(killed by preemption) to - running" though,
	        		        	 * i.e., it is in no queue: if it is no longer in tasks we don't collapse,
	        		        	 * otherwise the new task is collapsed into the one still registered
	        		        	 */
	        		        	TaskObject stillExists = null;
	        					synchronized(m_duplicatemap) 
	        			    	{
	        				    	stillExists = tasks.get(duplicateId);
	        				    }	
	        		        	// An empty entry means the existing task left the map after the
	        		        	// first lookup, so the new task is added without merging.
	        		        	if(stillExists == null)
	        		        	{
		        		        	Helper.DEBUG("we don't collapse as other task now actually running or already ran - we canot collapse the arguments, so no collapse, other task is : " + existingTask.getActFileName());
		        		        	return DUPL_ADD;
	        		        	}
	        		        	if(!stillExists.getTaskID().equals(existingTask.getTaskID()))
	        		        	{ 
	        		        		/*existing task got removed from tasks but added back in the meantime, the taskid is diff from what we got in the beginning, so we use the latter version as base*/
	        		        	    Helper.DEBUG("collapse: duplicate task changed from " + existingTask.getTaskID() + " to " + stillExists.getTaskID() + " collapsing goes on");
	        		        		existingTask = stillExists;
	        		        	}
	        		        	Helper.TASKDINFOLOG("collapse: existing task could not be removed from any Q (in process of being born), so it remains: " + existingTask.getActFileName() + " BUT we don't create ourselves, pre-collapsing");

	        		        	if(setCollapsedArguments(existingTask, task))
	        		            {
	        		        		String newcont = existingTask.generateContent();
	        		        		// If the stored content cannot be rewritten, the existing task
	        		        		// is marked with setModifiedContent(true) instead.
	        		        		if(!Taskd.getStorage().modifyContent(existingTask.getActFileName(), newcont))
		        		        	{
		        		        		Helper.DEBUG("collapse: could not modify content, other task is : " + existingTask.getActFileName());
		        		        		existingTask.setModifiedContent(true);
		        		        	}
	        		        	}
	        		        	return DUPL_DONTADD;
	        		        }
	    
	        		        // On the replacement path the new task takes over the map entry before
	        		        // the old one is deleted. The old task's arguments are then merged
	        		        // into the new task, and the return code tells the caller whether
	        		        // content must be regenerated.
	        		        synchronized(m_duplicatemap) 
	        		    	{
	        			    	tasks.put(duplicateId, task);						
	        			    }	

	        		        Helper.TASKDINFOLOG("collapse: existing task removed:" + existingTask.getActFileName() + " from queue: " + queue + ", command: " + existingTask.getTaskCommand());
                            Taskd.deleteFromJobTable(existingTask);
	                        existingTask.deleteFile(queue);
	                        cleanupIfNeeded(existingTask);

	                        if(setCollapsedArguments(task, existingTask))
	                        	return DUPL_ADDNEWCONTENT;
	                        else
	                        	return DUPL_ADD;
	                        	
	        			}
	        		}
	        	}
	    	}
        }
		Helper.DEBUG("Collapse: NO existing task found, NO collapse, actual task is:" + task.getActFileName()); 
		// Only freshly created tasks are registered here; a task with an already stored duplicate
		// ID gets DUPL_ADD without the map being touched.
		if(isCreated)
		{
			synchronized(m_duplicatemap) 
	    	{
		    	tasks.put(duplicateId, task);					
		    }	
		}    
      	return DUPL_ADD;/*it is not a duplicate - too bad we still put it to the hash*/
    }

    public void removeTaskObject(TaskObject task)
    {
        // The entry is removed only if it still maps to this same task ID, so a newer task
        // registered under the same duplicate ID stays.
        final String duplicateId = getDuplicateId(task);

        if(!duplicateId.equals(""))
        {
			synchronized(m_duplicatemap) 
        	{
	    		TaskObject inmapTask = tasks.get(duplicateId); //in the meantime the task hash got a new item
	    		if(inmapTask!= null && inmapTask.getTaskID().equals(task.getTaskID()))
	    			tasks.remove(duplicateId);
        	}
    	}
    }

    public void putTaskObject(TaskObject task)
    {
        // Overwrites any task already registered under the same duplicate ID; tasks with an empty
        // ID are not stored.
        final String duplicateId = getDuplicateId(task);
        if(duplicateId != null && !duplicateId.equals(""))
        {
			synchronized(m_duplicatemap) 
        	{
        		tasks.put(duplicateId, task);
        	}
        }	
    }

	/**
	 * Merges taskDies's script arguments into taskRemains through the script's Collapsible
	 * implementation. It returns true only for a JavaClass task whose script class name is set,
	 * whose script is Collapsible and which returns non-null arguments; those arguments then
	 * replace taskRemains's arguments.
	 */
	public boolean setCollapsedArguments(TaskObject taskRemains, TaskObject taskDies) throws ClassNotFoundException, InstantiationException, IllegalAccessException 
	{
		if (TaskType.JavaClass.equals(taskRemains.getTaskType()))
		{
			if (taskRemains.getTaskScriptClassName() == null)
				return false;
			
			IMScript script = Taskd.getScript(taskRemains.getTaskScriptClassName());
	
			if ((script instanceof Collapsible))
			{									
				String[] newArgs = ((Collapsible)script).getCollapsedArguments(taskRemains.getScriptArguments(),taskDies.getScriptArguments());
				if(newArgs != null)
				{
					taskRemains.setScriptArguments(newArgs);
					Helper.DEBUG("collapse arguments were written to task: " + taskRemains.getActFileName() + " new arguments: " + Helper.toString(newArgs));
					return true;
				}
			}
		}
	
		return false;
	}

	public void cleanupIfNeeded(TaskObject taskObj) 
	{
		// Cleanup runs by default. Only a Collapsible JavaClass script can veto it via
		// shouldCleanupOnCollapse, and if loading the script fails, cleanup still runs.
		boolean clean = true;
		if (TaskType.JavaClass.equals(taskObj.getTaskType()))
		{
			try 
			{
				IMScript script = Taskd.getScript(taskObj.getTaskScriptClassName());
				if ((script instanceof Collapsible))
				{									
					clean = ((Collapsible)script).shouldCleanupOnCollapse(taskObj.getScriptArguments());
					Helper.DEBUG("shouldCleanup returned " + clean + " for "  + taskObj.getTaskScriptClassName() + " , args:" + Helper.toString(taskObj.getScriptArguments()));
				}
			} 
			catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) 
			{
				Helper.defaultCatch(e);
			}
		}
		if(clean)
			taskObj.runCleanup();	
		
	}

	/**
	 * Lock object for the tasks map. Being a string literal, it is the same interned instance
	 * wherever the same literal appears.
	 */
	public static final String m_duplicatemap = "duplicatemap";

}
