/*
 * Polls the directory named by the TASKD_RUNJAVACMDQUEUE environment variable every five seconds,
 * reads each plain file in name order, passes its trimmed text to TaskdListener.doScriptCommand
 * and then deletes it. The loop ends once Taskd.isStopped reports true. A TaskdListener thread is
 * started once, after the first polling pass, so files already queued at startup are handled
 * before that listener runs.
 */
package mellevex.taskd;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.util.Arrays;

public class TaskdRunjavacmdHandler implements Runnable {
	
	/**
	 * Stays true until the first pass has finished and the listener thread has been started.
	 */
	boolean m_first = true;
	
	@Override
	public void run()
	{
		boolean wasStopped = false;
		while (!wasStopped)
		{
			if (Taskd.isStopped())
			{
				Helper.TASKDINFOLOG("RunjavacmdHandler is stopped because of Taskd is stopping");
				wasStopped = true;
				continue;
			}
        	try 
        	{
        		String dir = IMEnvBase.getEnv("TASKD_RUNJAVACMDQUEUE");
        		// A missing variable is logged on every pass but does not end the loop, so the
        		// listener still starts and the lookup is retried after each sleep.
        		if (dir == null)
        		{
        			Helper.ERRORLOG("TASKD_RUNJAVACMDQUEUE env var not found!");
        		}
        		else
        		{
		        	
		        	String[] files = Helper.getFileNamesNotDirectories(dir);
			        
		            if (files!=null && files.length > 0) 
		            {             	
		            	Helper.DEBUG("found files BUU");
		    
		            	// sort files by name
		            	Arrays.sort(files);
		            	
		            	// Each file has its own try, so one failing command is logged and the
		            	// remaining files are still processed.
		            	for (String filename : files){
		            		try {
		            			
		            			Helper.DEBUG("found file:" + filename);
			            		String taskContent = Helper.readTextFile(dir + "/" + filename);
			            		// The file is deleted only after doScriptCommand returns; if the
			            		// content is null or the command throws, the file stays and is
			            		// read again on the next pass.
			            		if (taskContent != null)
			            		{
			            			taskContent = taskContent.trim();
				            		Helper.DEBUG("content: '" + taskContent + "'");
				            		TaskdListener.doScriptCommand(taskContent, null);
				            		Helper.DEBUG("deleting " + filename);
				            		File file = new File(dir + "/" + filename);
				            		if (file.exists()){
				            			file.delete();
				            		}			            		
			            		}
			            		
			            		
		            		}
		            		
		            		catch (Throwable th)
		            		{
		            			Helper.ERRORLOG("EXCEPTION when adding runjavacmd task: " + filename + " - " + Helper.throwable2String(th));
		            		}
		            	}
		            		
	            	}
		        	
        		}
	        }
	        catch (Throwable e) 
	        {
	        	Helper.ERRORLOG("EXCEPTION when adding runjavacmd taskS: " + Helper.throwable2String(e));
	        }
        	
        	if (m_first)
        	{
	        	(new Thread(new TaskdListener() ) ).start();
	        	m_first = false;
        	}
        	// Interrupts are swallowed; stopping is noticed only through Taskd.isStopped at the
        	// top of the loop.
        	try {Thread.sleep(5*1000);} catch (InterruptedException e) {} 
		}//while
	}
	
	

}
