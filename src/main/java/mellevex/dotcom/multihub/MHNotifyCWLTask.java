/*
 * Schedules and runs a network task that sends NotifyCWLCall through RMISubstitute for one study,
 * with an optional status, to this hub's parent. createTask writes the class name and options into
 * a child task command line. parseArguments turns that command line back into Properties keyed by
 * Option name, and the other callbacks read their values from there. rmiNotifyCWL schedules the
 * follow-up MHCleanupCWLTask.
 */
package mellevex.dotcom.multihub;

import com.calretro.rmisubstitute.call.multihub.NotifyCWLCall;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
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

public class MHNotifyCWLTask extends IMNetScript implements Collapsible {
    static final String TASK_PRIORITY_ID = "MH_NOTIFY_CWL";

    public enum Option implements TaskOption {
        STUDY("s",true),
        STATUS("r", true);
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
    
    public static boolean createTask(IMScriptContext context, String study, MHStatus status) {
	logger.debug("Schedule task for "+study+"; status: "+status);
	StringBuilder sbCmd = new StringBuilder(256);
	sbCmd.append(MHNotifyCWLTask.class.getCanonicalName());
	TaskOption.appendTo(sbCmd, Option.STUDY, study);
	// Status is optional. When it is null it is left out of the command, so runCommand reads null
	// for it and passes null on to the call.
	if (status!=null) {
	    TaskOption.appendTo(sbCmd, Option.STATUS, status.toString());
	}
	return context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
    }

    static Logger logger = LogManager.getLogger(MHNotifyCWLTask.class);
    /**
     * Built from every Option constant, and parseArguments uses it to know which letters take a
     * value (here both do).
     */
    protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);
    @Override
    protected boolean parseArguments(String[] argv, Properties args) {
	return TaskOption.parseArguments(Option.class, cmdOptionsString, argv, args);
    }

    @Override
    protected String getPeer(Properties args) {
	// Try to call parent - but this may fail
	try {
	    return DotcomConfig.selfParent();
	} catch (IMException e) {
	    // do not fail the task
	    return null;
	}
    }

    @Override
    protected String getDisplayName(Properties args) {
	return "Call CWL to finish settling a multihub study";
    }

    @Override
    protected List<String> getResources(Properties args) {
	ArrayList<String> resources = new ArrayList<String>();
	resources.add("System.MULTIHUB.NotifyCWL");
	String peer = getPeer(args);
	// With no parent known, only the MULTIHUB resource is claimed.
	if (peer!=null) {
	    resources.add("System.NET." + peer);
	}
	return resources;
    }

    @Override
    protected String toPrintString(Properties args) {
	String study = args.getProperty(Option.STUDY.name());
	return "Call "+getPeer(args)+" to finish settling "+study;
    }

    @Override
    public TaskDuplicate getDuplicateID(Properties args) {
	// The key holds only the study, so tasks for one study with different statuses share an ID.
	// For example, study 1.2.3 gives mhnotifycwl_1.2.3.
	String study = args.getProperty(Option.STUDY.toString());
	return new TaskDuplicate("mhnotifycwl_"+study, 0);
    }

    @Override
    protected int runCommand(Properties args, int retry, IMScriptContext context) {
	String study = args.getProperty(Option.STUDY.toString());
	// A missing study returns 0, the same code as success, while exceptions return 1.
	if (study==null) {
	    logger.error("Missing mandatory option "+Option.STUDY.toString()+" study");
	    return 0;
	}
	String status = args.getProperty(Option.STATUS.toString());
	
	// the follow-up cleanup task becomes a child of this one
	context.setChildID("MH_CLEANUP_CWL", 1);
	logger.info("Notify CWL about the multihub correction has completed for study "+study);
	try {
	    Boolean resultBoolean = RMISubstitute.invoke(getTaskdSession(), new NotifyCWLCall(context.toRmiSC(), study, status));
	    // A false result is only logged: this branch and the normal end both return 0.
	    if (resultBoolean==Boolean.FALSE) {
		logger.error("Notifying CWL about settling study "+study+" failed");
		return 0;
	    }
	} catch (Exception e) {
	    logger.catching(e);
	    return 1;
	}
	return 0;
    }
    /**
     * Creates the cleanup task that arranges the notification of the CWL
     * @param context the context
     * @param study the study
     * @param status the status
     * @return success flag
     */
    public static Boolean rmiNotifyCWL(IMScriptContext context, String study, String status) {
	// Returns the boxed creation flag of the cleanup task and passes the status string on
	// unchanged.
	return MHCleanupCWLTask.createTask(context,study,status);
    }

}
