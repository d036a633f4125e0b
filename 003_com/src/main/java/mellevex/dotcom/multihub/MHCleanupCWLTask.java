/*
 * Finishes or continues the multihub cleanup of one study, using the working file
 * .info/multihub.info in its DICOM directory. With a status other than OK, or with fewer than two
 * source hubs, checkAndClear deletes that file, logs the end or error event and, for move
 * operations, messages the recorded user. Otherwise it collects per-hub study data and, holding
 * the study lock, compares the reporting hubs with the sources and target in the file. No new hubs
 * means retry; new hubs lead to a save and an MHSettleStudyOnHubTask toward the recorded target,
 * and a missing file queues MHSelectTargetTask instead.
 */
package mellevex.dotcom.multihub;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.call.datacollector.MultiHubStudyDataCollector;
import com.calretro.rmisubstitute.param.multihub.MHStudyData;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.TaskOption;
import mellevex.util.LockedResource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHCleanupCWLTask extends IMScript implements Collapsible {

	static final String TASK_PRIORITY_ID = "MH_CLEANUP_CWL";
	
	static Logger logger = LogManager.getLogger(MHCleanupCWLTask.class);
	
	/**
	 * STUDY ("s") and STATUS ("r") both take an argument; their names are the keys read back from
	 * the parsed Properties.
	 */
	public enum Option implements TaskOption {
		STUDY    ("s", true),
		STATUS   ("r", true),
		;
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
	
	/**
	 * STATUS is left out when finalStatus is null, so runCommand falls back to OK; the result of
	 * createBrotherTask is returned.
	 */
	public static boolean createTask(IMScriptContext context, String study, String finalStatus) {
		logger.debug("Schedule task for " + study);
		StringBuilder sbCmd = new StringBuilder(256);
		sbCmd.append(MHCleanupCWLTask.class.getCanonicalName());
		TaskOption.appendTo(sbCmd, Option.STUDY, study);
		if (finalStatus!=null) {
			TaskOption.appendTo(sbCmd, Option.STATUS, finalStatus);
		}
		return context.createBrotherTask(TASK_PRIORITY_ID, sbCmd.toString());
	}
	
	/**
	 * Built from the Option enum and handed to TaskOption.parseArguments.
	 */
	protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);
	
 	@Override
	protected boolean parseArguments(String[] argv, Properties args) {
		return TaskOption.parseArguments(Option.class, cmdOptionsString, argv, args);
	}	
	
	@Override
	protected String getDisplayName(Properties args) {
		return "Cleanup working files of the multihub cleanup tool";
	}
	
	@Override
	protected List<String> getResources(Properties args) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add("System.MULTIHUB.CleanupCWL");
		resources.add("System.NET");
		return resources;
	}
	
	@Override
	protected String toPrintString(Properties args) {
		String study = args.getProperty(Option.STUDY.name());
		return "Cleanup working files of the multihub cleanup tool for " + study;
	}
	
	@Override
	public TaskDuplicate getDuplicateID(Properties args) {
		// One duplicate ID per study, so study "1.2.3" gets "mhcleanupcwl_1.2.3".
		String study = args.getProperty(Option.STUDY.toString());
		return new TaskDuplicate("mhcleanupcwl_" + study, 0);
	}
	
	@Override
	protected int runCommand(Properties args, int retry, IMScriptContext context) {
		
		// A missing study or study directory returns 0, not the retry value 1.
		String study = args.getProperty(Option.STUDY.toString());
		if (study==null) {
			logger.error("Missing mandatory option " + Option.STUDY.toString() + " study");
			return 0;
		}
		// MHStatus.OK is passed as the fallback when no STATUS option was given.
		MHStatus status = MHStatus.fromString(args.getProperty(Option.STATUS.toString()), MHStatus.OK);
		
		String studyLocation = RepositoryHandler.getLocation(Repository.DICOM, study);
		if (studyLocation==null) {
			logger.error("Study directory could not be found for " + study);
			return 0;
		}
		
		//set priorities
		context.setChildID("MH_SELECT_TARGET", 1);
		// Child priorities for the two task kinds this run may queue.
		context.setChildID("MH_SETTLE_ON_HUB", 2);
		
		Path studyDir = Paths.get(studyLocation);
		// For studyDir /x/s1 this resolves to /x/s1/.info/multihub.info.
		Path infoFile = studyDir.resolve(".info").resolve("multihub.info");

		
		try {
			
			Session session = this.getTaskdSession();
			
			// A non-OK final status skips the hub check and goes straight to clearing.
			if (status!=MHStatus.OK) {
				logger.info("Moving/cleaning up " + study + " failed " + status);
				return checkAndClear(session, study, status, infoFile);
			}
			
			int numSources = MHUtils.getStudyInfo(study).getNumSrc();

			// With 0 or 1 source hubs the status is still OK, so checkAndClear also requires the
			// database owner to equal the recorded target.
			if (numSources<2) {
				logger.info("The number of source HUBs for " + study +  " is " + numSources);
				return checkAndClear(session, study, status, infoFile);
			}
			
			MultiHubStudyDataCollector mhDataCollector = new MultiHubStudyDataCollector(study);
			logger.debug("Collect study data from HUBs for " + study);
			HashMap<String, MHStudyData> mhData = mhDataCollector.run(RMISubstitute.createContext(session));
	
			// A sorted copy, so removing recorded hubs leaves the collector's map untouched.
			Collection<String> sources = new TreeSet<String>(mhData.keySet());
			
			MHInfo info = new MHInfo(infoFile);

			// The lock covers the existence check, load, save and scheduling, so they see one
			// consistent file.
			try (LockedResource lock = MHUtils.lockResource(study)) {

				if (!Files.exists(infoFile)) {
					logger.debug("No multihub.info found for " + study + " schedule MHSelectTarget for safety");
					MHSelectTargetTask.createTask(context, study);
					return 0;
				}

				info.load();
				// Hubs {A,B,C} with recorded sources {A} and target B leave {C} as a new source.
				sources.removeAll(info.getSources());
				sources.remove(info.getTarget());
				
				if (sources.isEmpty()) {
					// Returning 1 is logged as a retry.
					logger.debug("Num of sources is greater than 1, but there are no new source hubs for " + study + "; retry");
					return 1;
				}
				for (String src : sources) {
					logger.info("New source hub " + src + " was found for study " + study + "; continue multihub cleanup");
					sources.add(src);
				}
				info.save();

				MHSettleStudyOnHubTask.createTask(context, study, info.getTarget());
			}
		} catch (Throwable th) {
			logger.catching(th);
			return 1;
		}
		return 0;
	}
	
	/**
	 * Reads the study's OHUB value; returns null when no row matches or any error occurs, and
	 * resolves the table from the STUDYTBL environment value.
	 */
	String getDBOwner(String study) {
		String tblStudy = IMEnvBase.getEnv("STUDYTBL");
		String fldOHUB = IMBaseFieldManagerImpl.staticGetDbName("OHUB");
		String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName("SYUI");
		String query = "select " + fldOHUB + " from " + tblStudy + " where " + fldSYUI + "=?";
		try {
			try (PreparedStatement ps = IMEnv.getDB().prepareStatement(query)) {
				ps.setString(1, study);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						return rs.getString(fldOHUB);
					}
				}
			}
		} catch (Throwable th) {
			//ignore exceptions
		}
		return null;
	}

	/**
	 * Returns 0 at once, without events or messages, if the file is already gone; returns 1 and
	 * keeps the file when OK but the owner differs; otherwise deletes the file, logs, messages and
	 * returns 0.
	 */
	int checkAndClear(Session session, String study, MHStatus status, Path infoFile) throws IMException, IOException {
		logger.info("Check and clear the multihub cleanup flag for " + study);
		//log the final status
		MHOper oper = MHOper.CLEANUP;
		String user=null;
		String target = null;
		if (!Files.exists(infoFile)) {
			logger.debug("MHInfo file " + infoFile + " no longer exists");
			return 0;
		}
		else {
			// Load failures are swallowed, leaving user and target null and oper at CLEANUP.
			try {
				MHInfo info = new MHInfo(infoFile);
				info.load();
				user = info.getUser();
				target = info.getTarget();
				oper = info.getOper(MHOper.CLEANUP);
			} catch (Throwable th) {
				//ignore exceptions
			}
			
			// Only a successful run must end with the database owner equal to the recorded target.
			if (status==MHStatus.OK) {
				String dbOwner = getDBOwner(study);
				if (!target.equals(dbOwner)) {
					logger.info("Target expected to be the study owner for " + study + ": '" + target + "' vs '" + dbOwner + "'; retry");
					return 1;
				}
			}
			logger.info("Clearing the multihub cleanup flag for " + study);
			Files.deleteIfExists(infoFile);
		}
		// Event logging failures are ignored, so the deletion above stands either way.
		try {
			if (status==MHStatus.OK) {
				MHUtils.logEndStudy(session, LogToolbox.loadStudyLogInfo(session, study), user, oper);
			} else {
				MHUtils.logErrorStudy(session, LogToolbox.loadStudyLogInfo(session, study), user, oper, status);
			}
		} catch (Throwable t) {
			//ignore exceptions logging events
		}
		
		// Completion or error messages go only to a known user and only for MOVE or MOVE_CLEANUP.
		if (user!=null && (oper==MHOper.MOVE || oper==MHOper.MOVE_CLEANUP)) {
			if (status==MHStatus.OK) {
				MHUtils.sendCompletedMessage(session, user, study, target);
			} else {
				MHUtils.sendErrorMessage(session, user, study, target, status);
			}
		}
		
		return 0;
	}
	
}
