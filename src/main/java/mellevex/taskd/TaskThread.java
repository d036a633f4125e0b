/*
 * Runs a chain of tasks on one thread. runInner executes the current TaskObject as a Java script
 * class or a shell script, passes its result to Taskd.getNewObjectForTask and continues with
 * whatever task comes back, until null. Consecutive tasks with the same batch ID share one
 * batch-open step before the first and one batch-close step after the last. run wraps this in an
 * idle phase: an interrupt during the 30 s sleep restarts runInner, while an uninterrupted sleep
 * removes the thread from Taskd under its name and ends it.
 */
package mellevex.taskd;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.store.EPThread;

import mellevex.util.DrWatson;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

public class TaskThread implements Runnable {
	public EPThread m_thread;
	private TaskObject m_taskObj;
	private String m_oldBatchID;
	private String m_name;

	public TaskThread(TaskObject taskObj) {
		m_taskObj = taskObj;
		m_oldBatchID = null;
		m_name = "uninited";
		m_thread = null;
	}
	
	/**
	 * Clears m_oldBatchID so the next task opens its batch again, while the name and the EPThread
	 * stay as they are.
	 */
	public void reinit(TaskObject taskObj) {
		m_taskObj = taskObj;
		m_oldBatchID = null;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * m_thread is null after construction, so it must be assigned before this is called.
	 */
	public void setName(String mName) {
		m_name = mName;
		m_thread.setName(mName);
	}


	public TaskObject getTaskObj() {
		return m_taskObj;
	}

	public void setTaskObj(TaskObject mTaskObj) {
		m_taskObj = mTaskObj;
	}
	
	public void run() {
		boolean over = false;
		
		while(!over) {
		
		runInner();
		
			// An interrupt skips setting over, so runInner runs again on whatever m_taskObj holds
			// at that point.
			try {
				Helper.DEBUG("Thread " + Thread.currentThread().getName() + " goes to sleep");
				Thread.sleep(30000);
				over = true;
			} catch (InterruptedException e) {
				Helper.DEBUG("Thread " + Thread.currentThread().getName() + " goes to work again");
			}
		}
		
		Taskd.removeThread(getName());
		Helper.DEBUG("Thread " + Thread.currentThread().getName() + " goes to die");
	
	}
	
	public void runInner() {
		Helper.DEBUG("TaskThread.run", "Object ID: " + m_taskObj.getTaskID());
		try{
		
		while (m_taskObj != null) {
			// Each pass first takes the task out of the duplicate handler and lists it under
			// Queue.RUNNING before running it.
			Taskd.getDuplicateHandler().removeTaskObject(m_taskObj);
			
			Taskd.getInfoCollector().addTask(m_taskObj, Queue.RUNNING);
			
			// This returns without asking Taskd for a next task, and run then goes on to its
			// sleep.
			if (m_taskObj.getTaskScriptClassName() == null) {
				Helper.ERRORLOG("TaskThread.run", "ERROR: getScriptClassName() == null");
				return;
			}
			else {
				Helper.DEBUG("NewTaskd, MAINLOG Thread " + Thread.currentThread().getName(),
						"Runs script, filename: " + m_taskObj.getActFileName());
				
				Helper.DEBUG("NewTaskd, THREAD NAME: " + getName());
				
				int result = -1;
				int retrySec = 0;
				
				String batchID = m_taskObj.getBatchID();
				// True only when both IDs are non-null and equal: a previous 'B1' followed by a
				// current 'B1' skips batchOpen, while a null on either side forces a fresh open.
				boolean sameBatch = (batchID != null) && (m_oldBatchID != null) && batchID.equals(m_oldBatchID);
				int batchOpenResult = 0;
				
				IMScript script = null;
				
				if (TaskType.JavaClass.equals(m_taskObj.getTaskType())) {
					Helper.DEBUG("NewTaskd", "Java task");
					
					try {
						script = Taskd.getScript(m_taskObj.getTaskScriptClassName());
						
							if (!sameBatch && batchID != null) {
								Helper.DEBUG("NewTaskd", "BATCHLOG Batch open runs for:" + m_taskObj.getActFileName());
								try {
									batchOpenResult = script.batchOpen(m_taskObj.getScriptArguments(),					
											m_taskObj.getTaskRetry());
									Helper.DEBUG("NewTaskd", "MAINLOG batchOpen ended for: " + m_taskObj.getActFileName()
											+ "result: " + batchOpenResult);
								}
								catch(Throwable th) {
									batchOpenResult = -1;
									Helper.ERRORLOG("NewTaskd - batchopen.run", "UNHANDLED EXCEPTION: " + Helper.toString(th));
								}
							}
						
						Helper.DEBUG("NewTaskd, MAINLOG" + " Thread " + Thread.currentThread().getName(), 
								" JAVA run starts for " + m_taskObj.getActFileName());

						// A nonzero batchOpen result is taken as the task result, and script.run
						// is skipped.
						if (batchOpenResult != 0) {
							result = batchOpenResult;
							Helper.DEBUG("NewTaskd", "Run will not run, because of batchopen result");
						}
						else {
							try {
								result = script.run(m_taskObj.getScriptArguments(), 
										m_taskObj.getTaskRetry(), m_taskObj.getJobID(), m_taskObj.getSubjobID(), m_taskObj.getJobInfo());
							}
							catch(Throwable th) {
								Helper.ERRORLOG("NewTaskd - IMScript.run", "UNHANDLED EXCEPTION: " + Helper.toString(th));
								result = -1;
							}
						}
						
						retrySec = 0;

						Helper.DEBUG("NewTaskd, MAINLOG Thread " + Thread.currentThread().getName(), 
								" JAVA run ends for " + m_taskObj.getActFileName() + ", Result: " + result);
						
						try {
							DrWatson watsonMessage = script.getWatsonMessage(
									m_taskObj.getScriptArguments(), m_taskObj.getTaskRetry(), result);
							
							if (watsonMessage != null)
								watsonMessage.CheckAndSend();
						}
						catch(Throwable th) {
							Helper.ERRORLOG("NewTaskd - thread.run", "DRWATSON PROBLEM: " + Helper.toString(th));
						}
						
						// A result of 0 triggers cleanup. A positive result asks the script for a
						// retry delay, and a negative delay turns the result into -1. Negative
						// results skip both steps.
						if (result == 0) {
			            	try {
			            		script.cleanup(m_taskObj.getScriptArguments());
			            	}
			            	catch(Throwable th) {
			            		Helper.ERRORLOG("NewTaskd - thread.run", "UNHANDLED CLEANUP EXCEPTION: " + Helper.toString(th));
			            	}
						}
						else if (result > 0) {
							try {
								retrySec = script.getRetrySec(m_taskObj.getTaskRetry()); 
				            	if (retrySec < 0) result = -1;
							}
							catch(Throwable th) {
								Helper.ERRORLOG("NewTaskd - thread.run", "UNHANDLED GETRETRYSEC EXCEPTION: " + Helper.toString(th));
							}
						}
					}
					catch(Throwable th) {
						Helper.ERRORLOG("NewTaskd - Thread.run", "COULDN'T GET SCRIPT EXCEPTION: " + Helper.toString(th));
					}
				}
				else 
				if (TaskType.ShellScript.equals(m_taskObj.getTaskType())) {
					// Shell tasks call one script with different flags: -O opens the batch, -R
					// runs, -C cleans up and -L closes.
					if (!sameBatch && batchID != null) {
						Helper.DEBUG("NewTaskd", 
								"BATCHLOG batchOpen runs for: " + m_taskObj.getActFileName());
						
						try {
							RunCommandResult commandResult =  m_taskObj.runShellscript("-O");
							batchOpenResult = commandResult.getExitCode();
							Helper.DEBUG("NewTaskd", "MAINLOG batchOpen result: " + batchOpenResult);
						}
						catch(Throwable th) {
							batchOpenResult = -1;
							Helper.ERRORLOG("NewTaskd - Thread.run", "BATCHOPEN EXCEPTION: " + Helper.toString(th));
						}
					}

					
					if (batchOpenResult != 0) {
						result = batchOpenResult;
						Helper.DEBUG("NewTaskd", "Run will not run, because of batchopen result");
					}
					else {
						try {
							RunCommandResult commandResult =  m_taskObj.runShellscript("-R");
							
							
							// A null command result leaves result at -1.
							if (commandResult != null) {
								result = commandResult.getExitCode();
								
								Helper.DEBUG("NewTaskd", "MAINLOG .sh task runs, result: " + result);
							}
							else {
								Helper.ERRORLOG("NewTaskd", 
										"MAINLOG .sh task runs, result is null! task name: " + m_taskObj.getActFileName());
							}
						}
						catch(Throwable th) {
							Helper.ERRORLOG("NewTaskd - Shellscript.run", 
									"EXCEPTION: " + Helper.toString(th));
						}
					}
					
					// Values above 255 are divided by 256, so 512 becomes 2, and anything still
					// above 124 becomes -1. The remaining codes map to delays: 112 gives 172800 s,
					// 95 gives 18000 s, 70 gives 20 s and 5 gives 300 s, while zero and negative
					// codes keep a delay of 0.
					if (result > 255) result /= 256;
					
					if (result > 124) result = -1;
		            
		            //the exit code selects the retry delay: days, hours, 2-second steps or minutes
		            if (result > 110) retrySec = (result - 110) * 86400;
		            else if (result > 90) retrySec = (result - 90) * 3600;
		            else if (result > 60) retrySec = (result - 60) * 2;
		            else if (result > 0) retrySec = result * 60;

		            if (result == 0) {
		            	try {
		            		m_taskObj.runShellscript("-C");
		            	}
		            	catch(Throwable th) {
		            		Helper.ERRORLOG("NewTaskd - Thread.run", 
		            				"SHELLSCRIPT CLEANUP EXCEPTION: " + Helper.toString(th));
		            	}
					}
				}
				
				TaskObject oldTaskObj = m_taskObj;
				
				// A batch is only remembered if its open succeeded or was skipped as the same
				// batch. After a failed open, m_oldBatchID is null, so no batchClose follows.
				if (batchOpenResult == 0) {
					m_oldBatchID = batchID;
				}
				else {
					m_oldBatchID = null;
				}
				
				// Passes the finished task with its result and retry delay to Taskd, which returns
				// the next task for this thread, or null, which ends the loop.
				m_taskObj = Taskd.getNewObjectForTask(m_taskObj, result, retrySec);
				
				if (m_taskObj == null) {
					Helper.DEBUG("NewTaskd, MAINLOG Thread " + Thread.currentThread().getName(), 
							"No new object");
				}
				else {
					Helper.DEBUG("NewTaskd, MAINLOG Thread " + Thread.currentThread().getName(), 
							"Got new object: " + m_taskObj.getActFileName());
				}
				
				if (m_taskObj == null) { 
					sameBatch = false;
				}
				else {
					// Recomputed against the next task, so the close step below runs only when the
					// batch changes or no task follows.
					batchID = m_taskObj.getBatchID();
					sameBatch = (batchID != null) && (m_oldBatchID != null) && batchID.equals(m_oldBatchID);
				}
				
				//call batch close if the next task is not in the same batch
				if (!sameBatch && (m_oldBatchID != null)) {
					// The close uses the old task's arguments and, for Java tasks, the same script
					// instance that ran it.
					if (TaskType.JavaClass.equals(oldTaskObj.getTaskType()) && (script != null)) {
						try {
							Helper.DEBUG("NewTaskd", 
									"BATCHLOG batchClose runs for: " + oldTaskObj.getActFileName());
							
							script.batchClose(oldTaskObj.getScriptArguments(), oldTaskObj.getTaskRetry());
							
							Helper.DEBUG("NewTaskd", "MAINLOG batchClose ended");
						}
						catch(Throwable th) {
							Helper.ERRORLOG("NewTaskd - Thread.run", "JAVA BATCHCLOSE EXCEPTION: " + Helper.toString(th));
						}
					}
					else
					if (TaskType.ShellScript.equals(oldTaskObj.getTaskType())) {
					
						Helper.DEBUG("NewTaskd", 
								"BATCHLOG batchClose runs for: " + oldTaskObj.getActFileName());
						
						try {
							oldTaskObj.runShellscript("-L");
							Helper.DEBUG("NewTaskd", "MAINLOG batchClose ended");
						}
						catch(Throwable th) {
							Helper.ERRORLOG("NewTaskd - Thread.run", "SHELLSCRIPT BATCHCLOSE EXCEPTION: " + Helper.toString(th));
						}
					}
				}
			}
		}
		
		}
		catch(Throwable th) {
			// Any other throwable ends runInner after logging, and run still goes on to its sleep.
			Helper.ERRORLOG("TaskThread.run", "EXCEPTION: " + Helper.toString(th));
		}
		
		return;
	}
}
