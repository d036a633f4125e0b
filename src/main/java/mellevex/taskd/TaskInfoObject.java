package mellevex.taskd;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * Remote interface to control the actual NewTaskd task execution.
 */
public class TaskInfoObject implements TaskInfo{
	/**
	 * Holds the instance created by the latest binding attempt in main.
	 */
	static TaskInfoObject m_obj;

	public static void main(String[] args){
	        // Delay in milliseconds before the next attempt, doubled after each failure. Attempts
	        // run at i=1000, 2000, 4000 and 8000; then i becomes 16000, which exceeds 8001, so
	        // there are at most four attempts with 15 s of sleep in total.
	        int i = 1000;
	        boolean success = false;
	        Exception e = null;
		    while (!success && (i < 8001)) {
			      try {
	        	m_obj = new TaskInfoObject();
	        	// Port 0 lets the RMI runtime pick any free port for the exported object.
	        	TaskInfo stub = 
	        		(TaskInfo) UnicastRemoteObject.exportObject(
	        				m_obj, 0);
	        	
	            Registry registry = 
	            	LocateRegistry.getRegistry("127.0.0.1", 
	            			Integer.parseInt(IMEnvBase.getEnv("RMIREGISTRY_PORT")));
	            // bind fails if the name is already bound, and that failure is retried like any
	            // other.
	            registry.bind("EradTaskInfo", stub);
	            
	            success = true;
			      }
			      catch (Exception e2) {
			    	  Helper.ERRORLOG("RMI binding failed, try again i=" + i);
			    	  e = e2;
			    	  
			    	  try {
						Thread.sleep(i);
					} catch (InterruptedException e1) {
						//do nothing at all, this is a delay thing
					}
					i *= 2;
			      }
		    }
		    
		    // Only the exception from the last attempt is logged.
		    if (!success)
		    	Helper.ERRORLOG("NewTaskd remote interface (1)", "Exception: " + e.toString());
	}
	
	/**
	 * Stop the remote service.
	 */
	public static void stop() {
		try {
			Registry registry = LocateRegistry.getRegistry("127.0.0.1", Integer.parseInt(IMEnvBase.getEnv("RMIREGISTRY_PORT")));
			
            registry.unbind("EradTaskInfo");
    	}
		catch (Exception e) {
			Helper.ERRORLOG("NewTaskd remote interface stop", "Exception: " + e.toString());
		}
	}

	@Override
	/**
	 * Deprecated method, superceded by Taskd.schedule, suspend, etc...
	 */
	@Deprecated
	public int writeInfo(Session session, String[] tasks, String act_table,
			Properties filters, String dico_group) throws RemoteException {
		return TASKINFO_FAILED;
	}

	@Override
	public boolean changeRelPriority(String jobID, int relPri, String subjobID, String taskID) throws Throwable{
		return Taskd.changeRelPriority(jobID, relPri, subjobID, taskID);
	}
	
	public boolean suspend(String jobID, String subjobID, String taskID)throws Throwable{
		return Taskd.suspend(jobID, subjobID, taskID);
	}
	
	public boolean schedule(String fileName)throws Throwable{
		return Taskd.schedule(fileName);
	}
	
	public boolean schedule(String jobID, String subjobID, String taskID)throws Throwable{
		return Taskd.schedule(jobID, subjobID, taskID);
	}
	
	public boolean delete(String fileName)throws Throwable{
		return Taskd.delete(fileName);
	}
	
	public boolean delete(String jobID, String subjobID, String taskID)throws Throwable{
		return Taskd.delete(jobID, subjobID, taskID);
	}
}
