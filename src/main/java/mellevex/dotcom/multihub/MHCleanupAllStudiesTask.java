/*
 * Scheduled task that, on the topmost database-only hub, finds each study recorded with more than
 * one source and queues one target-selection child task for it. createTask schedules the task with
 * no arguments. runCommand does the work either under a taskd job or, when started from the
 * command line, with a context it creates itself. Child tasks are created through that context
 * after setChildID has been called on it.
 */
package mellevex.dotcom.multihub;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.Taskd;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("nls")
public class MHCleanupAllStudiesTask extends IMScript implements Collapsible {
	
	/**
	 * Priority id passed when scheduling; the command line holds only the class name because
	 * parseArguments needs no arguments.
	 */
	static final String TASK_PRIORITY_ID = "MH_CLEANUP_ALL";
	
	static Logger logger = LogManager.getLogger(MHCleanupAllStudiesTask.class);
	
	protected String cmdOptionsString;
	
	public static void createTask(IMScriptContext context) {
		logger.debug("Schedule task");
		if (context == null)
			context = new IMScriptContext();
		StringBuilder sbCmd = new StringBuilder(256);
		sbCmd.append(MHCleanupAllStudiesTask.class.getCanonicalName());
		context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
	}
	
	@Override
	protected boolean parseArguments(String[] argv, Properties args) {
		return true;
	}
	
	/**
	 * The duplicate id is fixed and ignores args, so every instance of this task reports the same
	 * identity.
	 */
	@Override
	public TaskDuplicate getDuplicateID(Properties args) {
		return new TaskDuplicate("mhcleanupall", 0);
	}
	
	@Override
	protected String getDisplayName(Properties args) {
		return "Start cleaning up all studies residing at multiple hubs";
	}
	
	@Override
	protected List<String> getResources(Properties args) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add("System.MULTIHUB.CleanupAll");
		resources.add("System.DB");
		return resources;
	}
	
	@Override
	protected String toPrintString(Properties args) {
		return "Start cleaning up all studies residing at multiple hubs";
	}
	
	@Override
	protected int runCommand(Properties args, int retry, IMScriptContext context) {
		try {
			DotcomDevice selfDevice = DotcomConfig.selfDevice();
			// Running on the wrong device is logged and returns 0, not the failure code 1.
			if (selfDevice.isDbOnly()== false) {
				logger.error("Current device is not a CWL server");
				return 0;
			}
			if (selfDevice.getParent() != null) {
				logger.error("Current device is not the topmost CWL server");
				return 0;
			}
	
			//If we are running under taskd..
			if (context != null && context.getJobId() != null) {
				logger.debug("Set relative priority to taskd job " + context.getJobId());
				Taskd.changeRelPriority(context.getJobId(), 1000, null, null);
			}
			else {
				//...we are testing from command line.
				logger.debug("No task context/job ID - started from command line; create a new context with a relative priority");
				context = new IMScriptContext(1000);
				Session session = getTaskdSession();
	
				LogToFileEvent event = new LogToFileEvent("MultiHub", EventType.MULTIHUB_CLEANUP_ALL, session.getUser().getUserId(),
						session.getSessionId());
				event.setInformation("Start cleaning up studies residing at multiple hubs");
				LogToolbox.sendEvent(event);
			}
	
			context.setChildID("MH_SELECT_TARGET", 1);
	
			String tblStudy = TableEnum.STUDYTBL.getTableSQLName();
			String fldNSRC = IMBaseFieldManagerImpl.staticGetDbName("NSRC");
			String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName("SYUI");
			String fldDRVD = IMBaseFieldManagerImpl.staticGetDbName("DRVD");
			// Selects studies whose NSRC is above 1 and whose DRVD is not shortcut, so a study
			// with NSRC 2 is picked and one with NSRC 1 is not.
			String query = "select " + fldSYUI + " from " + tblStudy + " where " + fldNSRC + ">1 AND " + fldDRVD + " != 'shortcut'";
	
			logger.debug("Query: " + query);
			// The statement and result set are closed at the end of the block, and each row
			// schedules one MHSelectTargetTask.
			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query); ResultSet rs = sps.executeQuery();) {
				while (rs.next()) {
					String study = rs.getString(fldSYUI);
					logger.debug("multi-hub study found: " + study);
					MHSelectTargetTask.createTask(context, study);
				}
			}
			return 0;
		} catch (Exception e) {
			logger.catching(e);
			return 1;
		}
	}
}
