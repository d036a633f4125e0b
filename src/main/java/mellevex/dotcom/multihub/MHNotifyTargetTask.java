/*
 * Schedules and runs a network task that tells a given hub, through NotifyTargetCall, about late
 * objects for a study, and sends this hub's own ID with the request. createTask writes the study
 * and hub into a child task command line. parseArguments restores them into Properties keyed by
 * Option name, and the peer, resources, duplicate key and the call itself all read from there.
 * rmiNotifyTarget schedules MHStoreObjectsTask for a study and the source hub it is given.
 */
package mellevex.dotcom.multihub;

import com.calretro.rmisubstitute.call.multihub.NotifyTargetCall;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.rmi.RMISubstitute;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.TaskOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHNotifyTargetTask extends IMNetScript implements Collapsible {
    static final String TASK_PRIORITY_ID = "MH_NOTIFY_TARGET";

    public enum Option implements TaskOption {
        STUDY("s",true),
        HUB("h", true);
        String optChar;
        boolean argument;
        Option(String s, boolean argument) {
            this.optChar=s;
            this.argument=argument;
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
    
    public static boolean createTask(IMScriptContext context, String study, String hub) {
	logger.debug("Schedule task for "+study+"; "+hub);
	StringBuilder sbCmd = new StringBuilder(256);
	sbCmd.append(MHNotifyTargetTask.class.getCanonicalName());
	TaskOption.appendTo(sbCmd, Option.STUDY, study);
	TaskOption.appendTo(sbCmd, Option.HUB, hub);
	return context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
    }

    static Logger logger = LogManager.getLogger(MHNotifyTargetTask.class);
    protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);
    @Override
    protected boolean parseArguments(String[] argv, Properties args) {
	return TaskOption.parseArguments(Option.class, cmdOptionsString, argv, args);
    }

    @Override
    protected String getPeer(Properties args) {
	// The peer is the hub option itself, so the network resource and the log text both name that
	// hub.
	return args.getProperty(Option.HUB.name());
    }

    @Override
    protected String getDisplayName(Properties args) {
	return "Notify target hub about late objects";
    }

    @Override
    protected List<String> getResources(Properties args) {
	ArrayList<String> resources = new ArrayList<String>();
	resources.add("System.MULTIHUB.NotifyTarget");
	// The resource name follows the hub option; for example, hub H2 gives System.NET.H2.
	resources.add("System.NET." + getPeer(args));
	return resources;
    }

    @Override
    protected String toPrintString(Properties args) {
	String study = args.getProperty(Option.STUDY.name());
	return "Notify "+getPeer(args)+" about late objects for "+study;
    }

    @Override
    public TaskDuplicate getDuplicateID(Properties args) {
	String study = args.getProperty(Option.STUDY.toString());
	String target = args.getProperty(Option.HUB.toString());
	// Both hub and study are in the key, so tasks for the same study but different hubs get
	// distinct IDs. For example, hub H2 and study S1 give mhnotifytarget_H2_S1.
	return new TaskDuplicate("mhnotifytarget_"+target+"_"+study, 0);
    }

    @Override
    protected int runCommand(Properties args, int retry, IMScriptContext context) {
	String study = args.getProperty(Option.STUDY.toString());
	// Both options are mandatory. A missing one returns 0, the same code as success, while
	// exceptions return 1.
	if (study==null) {
	    logger.error("Missing mandatory option "+Option.STUDY.toString()+" study");
	    return 0;
	}
	String hub = args.getProperty(Option.HUB.toString());
	if (hub==null) {
	    logger.error("Missing mandatory option "+Option.HUB.toString()+" hub");
	    return 0;
	}
	// the follow-up store task becomes a child of this one
	context.setChildID("MH_STORE_OBJECTS", 1);
	logger.info("Notify target hub "+hub+" about late object for study "+study);
	try {
	    // DotcomConfig.selfId() tells the receiver which hub is calling, next to the study and hub
	    // taken from the parsed options.
	    Boolean resultBoolean = RMISubstitute.invoke(getTaskdSession(), new NotifyTargetCall(context.toRmiSC(), study, hub, DotcomConfig.selfId()));
	    // Failure is only logged: this branch and the normal end both return 0.
	    if (resultBoolean==Boolean.FALSE) {
		logger.error("Starting to settle study "+study+" at hub "+hub+" failed");
		return 0;
	    }
	} catch (Exception e) {
	    logger.catching(e);
	    return 1;
	}
	return 0;
    }
    /**
     * Creates the task that stores the late objects of the source hub
     * @param context the context
     * @param study the study
     * @param source the hub holding the late objects
     * @return success flag
     */
    public static Boolean rmiNotifyTarget(IMScriptContext context, String study, String source) {
	// The source argument is passed on as the hub whose late objects are stored, and the result is
	// the boxed creation flag.
	return MHStoreObjectsTask.createTask(context,study,source);
    }

}
