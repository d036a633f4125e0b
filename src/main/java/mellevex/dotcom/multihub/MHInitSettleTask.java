/*
 * Starts settling a multihub study. It checks the options, rejects a study whose meta directory
 * holds the obsinfo.rec flag, makes sure the study and meta directories exist, records the
 * requested sources in multihub.info under a study lock, removes a leftover work directory and
 * schedules one MHPrepareSettleTask per listed source. runCommand returns 0 to end the task, as
 * its comments mark for both success and failure, and 1 to ask for a retry. createTask builds the
 * command line that parseArguments reads back.
 */
package mellevex.dotcom.multihub;

import mellevex.exception.IMMultipleMountException;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.DirectoryRemover;
import mellevex.util.LockedResource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * 
 *  MultiHub InitializeSettle
 *  Creates directory structure and prepares multihub.info for the operation, then schedules
 *  a prepare settle task for every new source.
 *
 */
public class MHInitSettleTask extends IMScript {

	final static String TASK_PRIORITY_ID = "MH_INIT_SETTLE";

	static Logger logger = LogManager.getLogger(MHInitSettleTask.class);

	/**
	 * Each constant carries its option letter and whether it takes a value; runCommand reads
	 * parsed values under the constant's name.
	 */
	public enum Option implements TaskOption {
		STUDY("s", true),
		// comma separated
		SOURCES("h", true),
		OPER("o", true);

		String optChar;
		boolean argument;

		Option(String tOptChar, boolean tArgument) {
			optChar = tOptChar;
			argument = tArgument;
		}

		@Override
		public String getOpt() {
			return optChar;
		}

		@Override
		public boolean hasArg() {
			return argument;
		}
	}

	/**
	 * Appends the class name and then the study, sources and oper options, e.g. sources "h1,h2";
	 * the result is whatever createChildTask reports.
	 */
	public static boolean createTask(IMScriptContext taskContext, String study, String sources, String oper) 
	{
		logger.debug("Schedule task for " + study + ", " + sources + ":" + oper);
		StringBuilder sbCmd = new StringBuilder(256);

		sbCmd.append(MHInitSettleTask.class.getCanonicalName());
		TaskOption.appendTo(sbCmd, Option.STUDY, study);
		TaskOption.appendTo(sbCmd, Option.SOURCES, sources);
		TaskOption.appendTo(sbCmd, Option.OPER, oper);

		return taskContext.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
	}

	protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);

	@Override
	protected boolean parseArguments(String[] argv, Properties args) {
		return TaskOption.parseArguments(Option.class, cmdOptionsString, argv, args);
	}

	@Override
	protected String getDisplayName(Properties args) {
		return "Initializes settling a multihub study";
	}

	@Override
	protected List<String> getResources(Properties args) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add("System.MULTIHUB.InitSettle");
		return resources;
	}

	@Override
	protected String toPrintString(Properties args) {
		String study = args.getProperty(Option.STUDY.name());
		return "Initializes settling " + study;
	}

	@Override
	protected int runCommand(Properties args, int retry, IMScriptContext context) {

		// For these enum constants toString equals name(), so this reads the same key as
		// toPrintString.
		String study = args.getProperty(Option.STUDY.toString());
		if (study == null) {
			logger.error("Missing mandatory option " + Option.STUDY.toString() + " study");
			return 0; // EXIT FAILED
		}
		String sources = args.getProperty(Option.SOURCES.toString());
		if (sources == null) {
			logger.error("Missing mandatory option " + Option.SOURCES.toString() + " sources");
			return 0; // EXIT FAILED
		}
		// Check nuke flag file
		Meta anyMeta = Meta.getMeta(study, true);
		// A flagged study is reported as NUKED and fails before any directory or info file is
		// touched.
		if (anyMeta.exists()) {
			Path anyMetaDir = Paths.get(anyMeta.getLocation());
			Path flag = anyMetaDir.resolve("obsinfo.rec");
			if (Files.exists(flag)) {
				logger.info("Nuked flag file exists for " + study + "; reject move");
				MHNotifyCWLTask.createTask(context, study, MHStatus.NUKED);
				return 0; // EXIT FAILED
			}
		}
		// Check study directory and create if necessary
		String loc;
		try {
			loc = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
		} catch (IMMultipleMountException e) {
			logger.error("Repository error for " + study + ": " + e.getMessage());
			// Unlike the other failures, an ambiguous mount leads to a retry.
			return 1; // EXIT_RETRY;
		}
		if (loc == null) {
			// A missing study directory is only created if the operation is not a cleanup
			MHOper oper = MHOper.fromString(args.getProperty(Option.OPER.toString()), MHOper.CLEANUP);
			if (oper == MHOper.CLEANUP) {
				logger.error("Study directory does not exist - study " + study + " cannot be settled");
				return 0;
			}
			logger.debug("Create study directory for " + study);
			loc = StudyRepositoryWrapper.createDirectory(Repository.DICOM, study, false);
			if (loc == null) {
				logger.error("Study directory could not be created - study " + study + " cannot be settled");
				return 0;
			}
		}
		// Check/create meta directory
		logger.debug("Create meta for " + study);
		Meta meta = Meta.createMeta(study);
		if (!meta.exists()) {
			logger.error("Meta directory could not be created - study " + study + " cannot be settled");
			return 0; // EXIT FAILED;
		}

		Path studyDir = Paths.get(loc);
		Path metaDir = Paths.get(meta.getLocation());
		logger.debug("Study dir " + studyDir + " exists:" + Files.exists(studyDir));
		logger.debug("Meta dir " + metaDir + " exists:" + Files.exists(metaDir));
		
		context.setChildID("MH_PREPARE_SETTLE", 1);
		List<String> newSources = new LinkedList<>();
		// Create/load multihub.info file
		Path infoPath = metaDir.resolve("multihub.info");
		MHInfo infoFile = new MHInfo(infoPath);
		try {
			// Loading, updating and saving the info file and scheduling the child tasks all happen
			// while the study lock is held, so another holder of that lock cannot interleave its
			// own read-modify-write.
			try (LockedResource lock = MHUtils.lockResource(study, 50)) {
				try {
					infoFile.load();
				} catch (FileNotFoundException fnfe) {
					// ignore and continue
				}
				// Update source info
				List<String> infoSources = infoFile.getSources();
				// Every listed source lands in newSources: unknown ones are appended, known ones
				// are reset, which clears the objects list, stored flag, late dir and shortcuts.
				// infoSources is not refreshed, so "h1,h1" queues h1 twice.
				for(String source : sources.split(",") ) {
					if (!infoSources.contains(source)) {
						infoFile.addSource(source);
						newSources.add(source);
					} else {
						logger.debug("Source " + source + " already exists in info file; might have been resent after nuke/multihub temp dir removed. Clearing info from source");
						infoFile.resetSource(source);
						newSources.add(source);
					}
				}
				if (!newSources.isEmpty())
					infoFile.save();
				// Remove the work dir of a former move/cleanup
				Path oldWorkDir = metaDir.resolve("multihub." + study);
				if (Files.exists(oldWorkDir)) {
					logger.debug("Working directory of a former move/cleanup was found for " + study + "; removing");
					DirectoryRemover deleter = new DirectoryRemover();
					deleter.remove(oldWorkDir, false);
				}
				// One prepare task per new source
				for(String source : newSources) {
					// A scheduling failure is only logged; the task still ends with 0.
					if (! MHPrepareSettleTask.createTask(context, study, source)) {
						logger.error("Scheduling MHPrepareSettleTask for " + study + "/" + source + " failed");
					}
				}
			}
		} catch (IOException e) {
			// Any IOException from locking, saving or directory removal leads to a retry.
			logger.catching(e);
			return 1;
		}
		return 0; // EXIT_NORMAL;
	}


}
