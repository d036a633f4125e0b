/*
 * Schedules and runs a task that, on the topmost database-only device, picks the hub that a study
 * held by several hubs should settle on, or moves a study to a named hub, and records the choice
 * in a multihub.info file in the study's meta directory. runCommand checks the device, locks the
 * study and hands the work to a TargetSelector, which weighs the study's sources, owner and
 * MHScore data to choose a target and a source list. When the file is written, an
 * MHSettleStudyOnHubTask child is scheduled for the chosen hub. If selection fails after the file
 * was written, closing the selector removes it. An info file that already exists makes later runs
 * for the study stop without work.
 */
package mellevex.dotcom.multihub;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.TaskOption;
import mellevex.util.LockedResource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHSelectTargetTask extends IMScript implements Collapsible {

	static final String TASK_PRIORITY_ID = "MH_SELECT_TARGET";

	static Logger logger = LogManager.getLogger(MHSelectTargetTask.class);

	/**
	 * Options are s (study), t (target hub) and u (user), and each takes an argument; runCommand
	 * requires only the study.
	 */
	public enum Option implements TaskOption {
		STUDY("s", true), TARGET("t", true), USER("u", true);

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
	 * Schedules a run with only the study, so the selector has to work out the target itself in
	 * CLEANUP mode.
	 */
	public static void createTask(IMScriptContext context, String study) {
		logger.debug("Schedule task for " + study);

		StringBuilder sbCmd = new StringBuilder(256);

		sbCmd.append(MHSelectTargetTask.class.getCanonicalName());
		TaskOption.appendTo(sbCmd, Option.STUDY, study);

		context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString(), TaskType.JavaClass,
				new TimeType(TimeType.TimeMode.delay), TaskCollapseType.Post);
	}

	/**
	 * Schedules a run that names the target hub and user; a non-null target makes the selector
	 * start in MOVE mode.
	 */
	public static void createTask(IMScriptContext context, String study, String target, String user) {
		logger.debug("Schedule task for moving " + study + " to " + target + " by " + user);

		StringBuilder sbCmd = new StringBuilder(256);

		sbCmd.append(MHSelectTargetTask.class.getCanonicalName());
		TaskOption.appendTo(sbCmd, Option.STUDY, study);
		TaskOption.appendTo(sbCmd, Option.TARGET, target);
		TaskOption.appendTo(sbCmd, Option.USER, user);

		context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString(), TaskType.JavaClass,
				new TimeType(TimeType.TimeMode.delay), TaskCollapseType.Post);
	}

	/**
	 * Built once from the Option constants and handed back to TaskOption.parseArguments so parsing
	 * matches the declared options.
	 */
	protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);

	protected boolean parseArguments(String[] argv, Properties args) {
		return TaskOption.parseArguments(Option.class, cmdOptionsString, argv, args);
	}

	@Override
	public TaskDuplicate getDuplicateID(Properties args) {
		// Option does not override toString, so the property key is the constant name, e.g.
		// "STUDY".
		String study = args.getProperty(Option.STUDY.toString());
		String target = args.getProperty(Option.TARGET.toString());
		// Study "S1" with a target gives ("mhselecttarget_S1", 1), and without a target
		// ("mhselecttarget_S1", 0), so both modes share the study key but differ in the number.
		return new TaskDuplicate("mhselecttarget_" + study, target == null ? 0 : 1);
	}

	@Override
	protected String getDisplayName(Properties args) {
		String target = args.getProperty(Option.TARGET.toString());
		return target == null ? "Select target hub for a for multihub study" : "Move study to another hub";
	}

	@Override
	protected List<String> getResources(Properties args) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add("System.MULTIHUB.SelectTarget");
		resources.add("System.NET");
		return resources;
	}

	@Override
	protected String toPrintString(Properties args) {
		String study = args.getProperty(Option.STUDY.toString());
		String target = args.getProperty(Option.TARGET.toString());
		return target == null ? "Select target hub for " + study : ("Move " + study + " to " + target);
	}

	@Override
	protected int runCommand(Properties args, int retry, IMScriptContext context) {
		// Returns 1 for a RETRY result or any exception, and 0 in every other case, including a
		// missing study and a device of the wrong kind.
		String study = args.getProperty(Option.STUDY.toString());
		if (study == null) {
			logger.error("Missing mandatory option " + Option.STUDY.toString() + " study");
			return 0;
		}

		String target = args.getProperty(Option.TARGET.toString());
		String user = args.getProperty(Option.USER.toString());

		try {
			DotcomDevice selfDevice = DotcomConfig.selfDevice();
			// Only a device that is database-only and has no parent may run this; an IMException
			// while reading the device config returns 1 instead.
			if (!selfDevice.isDbOnly()) {
				logger.error("Current device is not a CWL server");
				return 0;
			} else if (selfDevice.getParent() != null) {
				logger.error("Current device is not the topmost CWL server");
				return 0;
			}
		} catch (IMException imEx) {
			logger.catching(imEx);
			return 1;
		}

		// Without a job ID a fresh context is made so that the settle child task below still has a
		// context to be created in.
		if (context == null || context.getJobId() == null) {
			logger.debug("No task context/job ID - create a new context with a relative priority");
			context = new IMScriptContext(1000);
		}

		// Registers the settle task's priority ID on the context before
		// MHSettleStudyOnHubTask.createTask can be called in the OK case.
		context.setChildID(MHSettleStudyOnHubTask.TASK_PRIORITY_ID, 1);

		logger.debug("Finding target HUB for study " + study + " residing at multiple HUBs");

		/**
		 * Will create the "<<study_meta_root>>/<<study_meta_path>>/multihub.info" file.
		 * Lock the study to make sure we are the only one creating the file.
		 */
		Path p = null;
		// closing the selector deletes the info file if it was not completed
		try (LockedResource lock = MHUtils.lockResource(study);
				TargetSelector ts = new TargetSelector(getTaskdSession(), study)) {
			// Giving the selector a target turns the run into a move instead of letting MHScore
			// choose.
			if (target != null)
				ts.setTarget(target, user);
			Result result = ts.selectTargetHUB();
			// Resources close in reverse order, so the selector's close, which may delete an
			// unfinished info file, runs while the study lock is still held.
			p = ts.infoFile;
			switch (result) {
			case RETRY:
				return 1;
			case NOT_NEEDED:
				return 0;
			case OK:
				// success
				logger.debug("Check" + ts.infoFile + ": " + Files.isRegularFile(ts.infoFile));
				// In CLEANUP mode the target handed on here is the one MHScore chose inside
				// selectTargetHUB.
				MHSettleStudyOnHubTask.createTask(context, study, ts.getTarget());
				return 0;
			}
		} catch (Exception e) {
			logger.catching(e);
			return 1;
		}
		logger.debug("Check2 " + p + ": " + Files.isRegularFile(p));
		return 0;
	}

	enum Result {
		OK, RETRY, NOT_NEEDED
	}

	/**
	 * Holds one study's directory, info file path and log info; the success and infoFileCreated
	 * flags let close() remove a file written by a run that did not reach the end of
	 * selectTargetHUB.
	 */
	static class TargetSelector implements AutoCloseable {
		Session session;
		String study;
		String target;
		String user;
		private boolean success;
		private boolean infoFileCreated;

		// store the directory of the study and the info file once at the beginning
		Path studyDir;
		Path infoFile;

		StudyLogInfo logInfo;

		/**
		 * studyDir stays null when the study has no DICOM location and infoFile stays null when
		 * its meta does not exist; selectTargetHUB returns NOT_NEEDED for either.
		 */
		public TargetSelector(Session session, String study) throws IMMultipleMountException {
			this.success = false;
			this.infoFileCreated = false;
			this.session = session;
			this.study = study;
			this.target = null;

			String studyLocation = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
			if (studyLocation != null)
				// null if study is nowhere (missing)
				this.studyDir = Paths.get(studyLocation);

			Meta meta = Meta.getMeta(study, false);
			if (meta.exists()) {
				// missing if study is totally missing (also dicom files)
				this.infoFile = Paths.get(meta.getLocation()).resolve("multihub.info");
			}

			logInfo = LogToolbox.loadStudyLogInfo(session, study);
		}

		void setTarget(String target, String user) {
			this.target = target;
			this.user = user;
		}

		String getTarget() {
			return target;
		}

		Result selectTargetHUB() throws Exception {
			// the info file created here tells which is the target HUB

			Collection<String> sourceHubs = null;
			// The starting operation depends only on whether setTarget supplied a target; the MOVE
			// branch below may widen it to MOVE_CLEANUP.
			MHOper oper = this.target == null ? MHOper.CLEANUP : MHOper.MOVE;

			MHUtils.StudyInfo studyInfo = MHUtils.getStudyInfo(study);
			if (studyInfo.isShortcut()) {
				logger.debug("Study is a shortcut - multihub cleanup not needed");
				return Result.NOT_NEEDED;
			}

			if (studyDir == null) {
				// StudyRepositoryWrapper.getLocation returned null: the study is nowhere
				logger.debug("Study directory does not exist - multihub cleanup not needed");
				return Result.NOT_NEEDED;
			}

			// missing if study is totally missing (also dicom files)
			if (infoFile == null) {
				logger.debug("Meta directory does not exist - error");
				return Result.NOT_NEEDED;
			}

			// An existing file means an earlier run already chose a target, so this run returns
			// NOT_NEEDED in both modes and leaves that file untouched.
			if (Files.exists(infoFile)) {
				// we have already started cleaning up
				if (MHOper.MOVE == oper) {
					MHInfo info = new MHInfo(infoFile);
					info.load();
					if (!this.target.equals(info.getTarget())) {
					}
				}

				logger.debug("targetHub file already exists - multihub cleanup already in progress");
				return Result.NOT_NEEDED;
			}

			// With 3 sources a move to "hubB" becomes MOVE_CLEANUP; with 1 source owned by "hubA"
			// it keeps MOVE with sources ["hubA"], while a target of "hubA" itself returns
			// NOT_NEEDED.
			if (MHOper.MOVE == oper) {
				if (studyInfo.getNumSrc() > 1) {
					logger.debug("Number of sources is " + studyInfo.getNumSrc()
							+ " - turn move into multihub cleanup to " + this.target);
					oper = MHOper.MOVE_CLEANUP;
				} else {
					if (studyInfo.getOwner() == null) {
						logger.debug("Owner hub is unset for " + study);
						return Result.NOT_NEEDED;
					}

					if (this.target.equals(studyInfo.getOwner())) {
						// already on that hub, no further action needed
						return Result.NOT_NEEDED;
					}

					sourceHubs = new LinkedList<String>();
					sourceHubs.add(studyInfo.getOwner());
				}
			}

			// Operations whose isCleanup() is true need at least two sources; with fewer there is
			// nothing to merge and NOT_NEEDED is returned before any scores are collected.
			if (oper.isCleanup()) {
				if (studyInfo.getNumSrc() < 2) {
					logger.debug("Number of sources is " + studyInfo.getNumSrc() + " - multihub cleanup not needed");
					return Result.NOT_NEEDED;
				}

				MHScore mhScores = new MHScore(study);
				mhScores.collectMultihubData(session);
				// Without a target MHScore picks one and supplies its own source list; with a
				// target every hub except the target becomes a source, e.g. hubs [A, B, C] and
				// target B give [A, C].
				if (this.target == null) {
					this.target = mhScores.selectTargetHub(session);
					if (this.target == null) {
						// no target selected -> this study/task will be retried later
						return Result.RETRY;
					}
					sourceHubs = mhScores.getSourceHubs();
				} else {
					sourceHubs = mhScores.getAllHubs();
					sourceHubs.remove(this.target);
				}
			}

			// The file records target, sources, operation and the optional user, and is the data
			// MHSettleStudyOnHubTask later loads and checks against its HUB option.
			logger.debug("Creating " + infoFile);
			MHInfo info = new MHInfo(infoFile);
			info.setTarget(this.target);
			info.setSources(sourceHubs);
			info.setOper(oper);
			if (user != null)
				info.setUser(user);
			info.save();
			infoFileCreated = true;
			// If this logging call throws, success stays false while infoFileCreated is true, so
			// close() deletes the file that was just saved.
			MHUtils.logStartStudy(getTaskdSession(), logInfo, target, sourceHubs, user, oper);

			success = true;

			logger.debug("Success");
			return Result.OK;
		}

		/**
		 * Check if multihub is currently required for this study.
		 * 
		 * @return true, if a multihub task is needed
		 */
		boolean needMultihubCleanup() throws SQLException {
			// Runs the same checks as selectTargetHUB but as a yes/no answer; unlike it, a null
			// infoFile does not stop it from returning true.
			MHUtils.StudyInfo studyInfo = MHUtils.getStudyInfo(study);

			if (studyInfo.getNumSrc() < 2) {
				logger.debug("Number of sources is " + studyInfo.getNumSrc() + " - multihub cleanup not needed");
				return false;
			}

			if (studyInfo.isShortcut()) {
				logger.debug("Study is a shortcut - multihub cleanup not needed");
				return false;
			}

			if (studyDir == null) {
				// StudyRepositoryWrapper.getLocation returned null: the study is nowhere
				logger.debug("Study directory does not exist - multihub cleanup not needed");
				return false;
			}

			if (infoFile != null && Files.exists(infoFile)) {
				logger.debug("targetHub file already exists - multihub cleanup already in progress");
				return false;
			}

			return true;
		}

		@Override
		public void close() throws Exception {
			logger.debug("Closing targetSelector; does file exist: "
					+ ((infoFile != null && Files.exists(infoFile)) + ""));
			// Deletes only a file this instance wrote itself, so a file left by an earlier run,
			// which sends selectTargetHUB down the NOT_NEEDED path, survives the close.
			if (!success && infoFileCreated) {
				logger.debug("Deleting " + infoFile);
				Files.deleteIfExists(infoFile);
			}
			logger.debug("TargetSelector closed; does file exist: "
					+ ((infoFile != null && Files.exists(infoFile)) + ""));
		}

	}
}
