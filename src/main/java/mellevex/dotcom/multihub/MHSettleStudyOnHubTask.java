/*
 * Runs the step after target selection: it loads the study's multihub.info, checks that the hub
 * this task was scheduled for matches the file's target, and asks that hub through RMISubstitute
 * to settle the study using the recorded source hubs and operation. The HUB option serves as the
 * task's peer and as part of its network resource name. rmiSettleStudy turns a source list and an
 * operation into an MHInitSettleTask, passing the list as one comma-separated string.
 */
package mellevex.dotcom.multihub;

import com.calretro.rmisubstitute.call.multihub.SettleStudyCall;

import mellevex.http.rmi.RMISubstitute;
import mellevex.meta.Meta;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHSettleStudyOnHubTask extends IMNetScript {

	static final String TASK_PRIORITY_ID = "MH_SETTLE_ON_HUB";

	static Logger logger = LogManager.getLogger(MHSettleStudyOnHubTask.class);

	public enum Option implements TaskOption {
		STUDY("s", true), HUB("h", true);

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
	 * Both options are required by runCommand; the target becomes the peer that the call is sent
	 * to.
	 */
	public static void createTask(IMScriptContext context, String study, String target) {
		logger.debug("Schedule task for " + study + ", " + target);

		StringBuilder sbCmd = new StringBuilder(256);

		sbCmd.append(MHSettleStudyOnHubTask.class.getCanonicalName());
		TaskOption.appendTo(sbCmd, Option.STUDY, study);
		TaskOption.appendTo(sbCmd, Option.HUB, target);

		context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
	}

	protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);

	protected boolean parseArguments(String[] argv, Properties args) {
		return TaskOption.parseArguments(Option.class, cmdOptionsString, argv, args);
	}

	@Override
	protected String getPeer(Properties args) {
		// Option does not override toString, so name() here and toString() in runCommand give the
		// same key, "HUB".
		return args.getProperty(Option.HUB.name());
	}

	@Override
	protected String getDisplayName(Properties args) {
		return "Call target hub to settle a multihub study";
	}

	@Override
	protected List<String> getResources(Properties args) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add("System.MULTIHUB.SettleOnHub");
		// Hub "hubA" gives the resource "System.NET.hubA", keyed per peer hub.
		resources.add("System.NET." + getPeer(args));
		return resources;
	}

	@Override
	protected String toPrintString(Properties args) {
		String study = args.getProperty(Option.STUDY.name());
		return "Call " + getPeer(args) + " to settle " + study;
	}

	@Override
	protected int runCommand(Properties args, int retry, IMScriptContext context) {

		// Missing options, a missing meta directory, an unreadable info file, a target mismatch
		// and a FALSE reply all return 0; only an exception from the remote call returns 1.
		String study = args.getProperty(Option.STUDY.toString());
		if (study == null) {
			logger.error("Missing mandatory option " + Option.STUDY.toString() + " study");
			return 0;
		}

		String target = args.getProperty(Option.HUB.toString());
		if (target == null) {
			logger.error("Missing mandatory option " + Option.HUB.toString() + " target hub");
			return 0;
		}

		// Registers the "MH_INIT_SETTLE" ID on the context before the call that hands the context
		// on through toRmiSC().
		context.setChildID("MH_INIT_SETTLE", 1);
		logger.debug("Calling target HUB " + target + " to settle study " + study);

		Meta meta = Meta.getMeta(study, false);
		if (!meta.exists()) {
			logger.error("Meta directory does not exist - study " + study + " cannot be settled");
			return 0;
		}

		// Same meta-relative path that MHSelectTargetTask writes, so this step reads the file
		// chosen there.
		Path infoFile = Paths.get(meta.getLocation()).resolve("multihub.info");
		MHInfo info = new MHInfo(infoFile);
		try {
			info.load();
		} catch (IOException e1) {
			logger.catching(e1);
			logger.error("Loading " + infoFile + " failed - study " + study + " cannot be settled");
			return 0;
		}

		// A HUB option that differs from the file's target means the file no longer matches this
		// task, so nothing is sent.
		if (!target.equals(info.getTarget())) {
			logger.error("Target mismatch (" + target + " != " + info.getTarget() + " - study " + study
					+ " cannot be settled");
			return 0;
		}

		// CLEANUP is passed as the fallback for getOper when the file gives no usable operation.
		MHOper oper = info.getOper(MHOper.CLEANUP);
		logger.info("Start settling study " + study + " at hub " + target + ":" + oper);

		try {
			Boolean result = RMISubstitute.invoke(getTaskdSession(),
					new SettleStudyCall(context.toRmiSC(), study, target, info.getSources(),
							oper.toString()));
			// Only a reply equal to Boolean.FALSE is logged as a failure; any other reply ends the
			// task with 0.
			if (result == Boolean.FALSE) {
				logger.error("Starting to settle study " + study + " at hub " + target + " failed");
				return 0;
			}
		} catch (Exception e) {
			logger.catching(e);
			return 1;
		}

		return 0;
	}

	/**
	 * Sources ["hubA", "hubB"] reach MHInitSettleTask as "hubA,hubB", and an empty list as an
	 * empty string.
	 */
	static public Boolean rmiSettleStudy(IMScriptContext context, String study, List<String> sourceHubs, String oper) {
		return MHInitSettleTask.createTask(context, study, String.join(",", sourceHubs), oper);
	}

}
