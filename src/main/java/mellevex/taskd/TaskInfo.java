/*
 * RMI remote interface for controlling tasks from another process, offering priority changes,
 * suspend, schedule and delete. Each operation is addressed either by a task name or by job,
 * subjob and task IDs, and every method declares an exception that remote callers must handle.
 */
package mellevex.taskd;

import com.calretro.pacs.services.usermanager.client.Session;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

public interface TaskInfo extends Remote{

		/**
		 * Result codes returned by writeInfo.
		 */
		public final static int TASKINFO_SUCCESS = 0;
		public final static int TASKINFO_INCOMPLETE = 1;
		public final static int TASKINFO_FAILED = 2;
		
		@Deprecated
		public int writeInfo(Session session, String[] tasks, String act_table, Properties filters, String dico_group) throws RemoteException;
		
		public boolean changeRelPriority(String jobID, int relPri, String subjobID, String taskID) throws Throwable;
		public boolean suspend(String jobID, String subjobID, String taskID) throws Throwable;
		public boolean schedule(String taskName) throws Throwable;
		public boolean schedule(String jobID, String subjobID, String taskID) throws Throwable;
		public boolean delete(String taskName) throws Throwable;
		public boolean delete(String jobID, String subjobID, String taskID) throws Throwable;

}
