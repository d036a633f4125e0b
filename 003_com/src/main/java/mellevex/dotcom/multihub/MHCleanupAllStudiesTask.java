/*
 * Finds every study held at more than one hub and queues target selection for each, working only
 * on the topmost database-only server. createTask queues this script as a brother task under the
 * "MH_CLEANUP_ALL" priority ID, making a new context when none is given. runCommand checks the
 * device, then either raises the running job's relative priority to 1000 or builds a new context
 * with that priority and logs a start event. It then queries the study table and calls
 * MHSelectTargetTask.createTask once for each matching study UID.
 */
package mellevex.dotcom.multihub;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.imsession.IMEnv;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.Taskd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHCleanupAllStudiesTask extends IMScript implements Collapsible {
	
	/**
	 * Priority ID under which createTask queues this script.
	 */
	static final String TASK_PRIORITY_ID = "MH_CLEANUP_ALL";
	
	static Logger logger = LogManager.getLogger(MHCleanupAllStudiesTask.class);
	protected String cmdOptionsString;

	/**
	 * The command string is only the canonical class name, because the script takes no options.
	 */
	public static void createTask(IMScriptContext parentCtx) {
		logger.debug("Schedule task");
		IMScriptContext ctx = parentCtx;
		if (ctx==null) {
			ctx = new IMScriptContext();
		}
		
		StringBuilder sbCmd = new StringBuilder(256);
		sbCmd.append(MHCleanupAllStudiesTask.class.getCanonicalName());
		ctx.createBrotherTask(TASK_PRIORITY_ID, sbCmd.toString());
	}
	
	@Override
	protected boolean parseArguments(String[] argv, Properties args) {
		return true;
	}
	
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
	protected int runCommand(Properties args, int retry, IMScriptContext parentCtx) {
		
		try {
			DotcomDevice selfDevice = DotcomConfig.selfDevice();
			// Work is refused unless the device is database-only and has no parent device.
			if (!selfDevice.isDbOnly()) {
				logger.error("Current device is not a CWL server");
				return 0;
			}
			if (selfDevice.getParent()!=null) {
				logger.error("Current device is not the topmost CWL server");
				return 0;
			}
			IMScriptContext context;
			// A taskd job keeps its own context with its priority raised; without a job ID a new
			// context is created, and only that command-line path sends the MULTIHUB_CLEANUP_ALL
			// log event.
			if (parentCtx!=null && parentCtx.getJobId()!=null) {
				logger.debug("Set relative priority to taskd job " + parentCtx.getJobId());
				Taskd.changeRelPriority(parentCtx.getJobId(), 
						1000,
						null, null);
				context = parentCtx;
			} else {
				logger.debug("No task context/job ID - started from command line; create a new context with a relative priority");
				context = new IMScriptContext(1000);
				
				Session session = this.getTaskdSession();
				LogToFileEvent event = new LogToFileEvent("MultiHub", EventType.MULTIHUB_CLEANUP_ALL, session.getUser().getUserId(), session.getSessionId());
				event.setInformation("Start cleaning up studies residing at multiple hubs");
				LogToolbox.sendEvent(event);
			}	
			
			// Set before the loop so that every MHSelectTargetTask queued below gets child ID 1.
			context.setChildID("MH_SELECT_TARGET", 1);
			String tblStudy = TableEnum.STUDYTBL.getTableSQLName();
			String fldNSRC = IMBaseFieldManagerImpl.staticGetDbName("NSRC");
			String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName("SYUI");
			String fldDRVD = IMBaseFieldManagerImpl.staticGetDbName("DRVD");
			// Selects a study only if NSRC is above 1 and DRVD is not 'shortcut': NSRC 2 with DRVD
			// 'original' is picked, while NSRC 1 is skipped.
			String query = "select " + fldSYUI + " from " + tblStudy + " where " + fldNSRC + ">1 AND " + fldDRVD + " != 'shortcut'";
			logger.debug("Query: " + query);
			// Both resources are closed on exit; if an error occurs mid-loop, the tasks already
			// queued stay queued and the method returns 1.
			try (PreparedStatement ps = IMEnv.getDB().prepareStatement(query); ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String study = rs.getString(fldSYUI);
					logger.debug("multi-hub study found: " + study);
					MHSelectTargetTask.createTask(context, study);
				}
			}
			
		} catch (Exception e) {
			logger.catching(e);
			return 1;
		}
		
		return 0;
	}
}
