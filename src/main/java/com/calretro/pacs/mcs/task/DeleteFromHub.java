/*
 * Queues and runs a task that asks a hub to delete one child media record over RMISubstitute.
 * startTask writes the hub and media options, and runCommand reads them back. runCommand checks
 * that the hub is a configured device, gets the taskd session and invokes DeleteChildMediaCall
 * with the media id, this server's id and the hub. Missing arguments or an unknown hub return 0,
 * while session or call failures return 1. rmiDeleteChildMedia deletes the child through MediaTree
 * and reports TRUE even when MediaTree throws MCSMasterException.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSMasterException;
import com.calretro.pacs.mcs.creator.MediaTree;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.mcs.DeleteChildMediaCall;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.rmi.RMISubstitute;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

public class DeleteFromHub extends IMNetScript {

	static final String TASK_PRIORITY_ID = "MCS_DELETE_FROM_HUB";

	/**
	 * Command-line options for this task; both take an argument.
	 */
	public enum Option implements TaskOption {

		MEDIA("m", true),
		HUB("d", true);

		/**
		 * Single-letter option string, m for media and h-less d for hub, fed into the options
		 * string used by parseArguments.
		 */
		String optChar;
		boolean argument;

		Option(String optChar, boolean argument) {
			this.optChar = optChar;
			this.argument = argument;
		}

		public String getOpt() {
			return optChar;
		}

		public boolean hasArg() {
			return argument;
		}
	}


	public static void startTask(
		IMScriptContext context , String mediaId, String hub 
		)throws MCSException {
		try {
			StringBuilder sbCmd = new StringBuilder(256);
			sbCmd.append(DeleteFromHub.class.getCanonicalName());
			TaskOption.appendTo(sbCmd, Option.HUB, hub);
			TaskOption.appendTo(sbCmd, Option.MEDIA, mediaId);
			context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
		}catch (Throwable th) {
			throw new MCSException("Creating PrepareStudy task failed", th);
		}
	}

	protected Logger logger = LogManager.getLogger(this.getClass());

	
	protected boolean parseArguments(String[] argv, Properties args) {		
		return TaskOption.parseArguments(Option.class, TaskOption.getOptionsString(Option.class), argv, args);
	}

	
	protected int runCommand(Properties args, int retry, IMScriptContext context) {
		String mediaId = args.getProperty(Option.MEDIA.name());
		String hub = args.getProperty(Option.HUB.name());
		// A placeholder is set before validation so log lines about missing arguments still carry
		// an mcsid; the finally block removes it.
		ThreadContext.put("mcsid", "UNKNOWN");
		try {
			// Missing arguments return 0 rather than 1.
			if (mediaId == null || hub == null) {
				logger.error("Missing arguments mediaId: " + mediaId + "; hub: " + hub);
				return 0;
			}
			ThreadContext.put("mcsid", mediaId);
			// Only hubs configured as devices are contacted; any other value returns 0 without a
			// call.
			if (null == DotcomConfig.getConfig().getDevice(hub)) {
				logger.error("Unrecognized hub: " + hub);
				return 0;
			}
			Session session = null;
			try {
				session = getTaskdSession();
			}catch (Exception e) {
				logger.error("Error getting taskd session for " + Helper.toString(args));
				logger.catching(e);
				// Failing to get a session returns 1, unlike the argument checks above.
				return 1;
			}
			logger.info("Deleting child media " + mediaId + " from hub " + hub);
			// DotcomConfig.selfId() supplies this server's own id alongside the target hub.
			RMISubstitute.invoke(session, new DeleteChildMediaCall(mediaId, DotcomConfig.selfId(), hub));
		}catch (Throwable th) {
			logger.error("Deleting child media from " + hub + " error");
			logger.catching(th);
			return 1;
		}finally {
			// Runs on every path, including the early returns, so the mcsid does not stay on the
			// thread.
			ThreadContext.remove("mcsid");
		}
		return 0;
	}

	
	public static Boolean rmiDeleteChildMedia(RMIContext context, String media, String master) throws Exception {
		try {
			MediaTree.deleteChild(context.getSession(), media, master);
		}catch(MCSMasterException e) {
			// ignored; the call still reports success
		}
		return Boolean.TRUE;
	}

	
	protected String getPeer(Properties args) {
		return args.getProperty(Option.HUB.name());
	}

	
	protected String getDisplayName(Properties args) {
		return "Call a HUB to prepare remote studies for DICOM media creation";
	}

	
	protected List<String> getResources(Properties args){
		// Both resources are named after the hub, for example hub H1 gives System.MCS.NET.QUICK.H1
		// and System.NET.H1.
		String hub = getPeer(args);
		ArrayList<String> resources = new ArrayList<>();
		resources.add("System.MCS.NET.QUICK." + hub);
		resources.add("System.NET." + hub);
		return resources;
	}

}
