/*
 * Tells this hub's parent, as returned by DotcomConfig.selfParent, that settling a multihub study
 * has finished, optionally with a status. createTask queues the task under MH_NOTIFY_CWL.
 * runCommand sends a NotifyCWLCall through RMISubstitute to that parent. rmiNotifyCWL turns such a
 * notification into a queued MHCleanupCWLTask with the same study and status.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHNotifyCWLTask extends IMNetScript implements Collapsible {
  
  final static String TASK_PRIORITY_ID = "MH_NOTIFY_CWL";

  public enum Option implements TaskOption {
    STUDY("s", true),

    STATUS("r", true);

    String optChar;
    boolean argument;
    Option(String optChar, boolean argument) {
      this.optChar = optChar;
      this.argument = argument;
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

  static Logger logger = LogManager.getLogger(MHNotifyCWLTask.class); 

  /**
   * The status flag is left out when status is null, so runCommand then reads a null status and
   * passes it on as it is.
   */
  public static boolean createTask(IMScriptContext context, String study, MHStatus status) {
    logger.debug("Schedule task for " + study + "; status: " + status);
    StringBuilder sbCmd = new StringBuilder(256);
    sbCmd.append(MHNotifyCWLTask.class.getCanonicalName());
    TaskOption.appendTo(sbCmd, Option.STUDY, study);
    if (status != null)
      TaskOption.appendTo(sbCmd, Option.STATUS, status.toString());
    return context.createBrotherTask(TASK_PRIORITY_ID, sbCmd.toString());
  }

  protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);
  @Override
  protected boolean parseArguments(String args[], java.util.Properties props) {
    return TaskOption.parseArguments(Option.class, cmdOptionsString, args, props);
  }  

  @Override
  protected String getPeer(java.util.Properties props) {
    try {
      return DotcomConfig.selfParent();
    } catch (IMException e) {
      return null;
    }
  }

  @Override
  protected String getDisplayName(java.util.Properties props) {
    return "Call CWL to finish settling a multihub study";
  }

  @Override
  protected java.util.List<String> getResources(java.util.Properties props) {
    java.util.ArrayList<String> resources = new java.util.ArrayList<>();
    resources.add("System.MULTIHUB.NotifyCWL");
    String peer = getPeer(props);
    if (peer != null)
      resources.add("System.NET." + peer);
    return resources;
  }

  @Override
  protected String toPrintString(java.util.Properties props) {
    String study = props.getProperty(Option.STUDY.name());
    return "Call " + getPeer(props) + " to finish settling " + study;
  }

  @Override
  public TaskDuplicate getDuplicateID(java.util.Properties props) {
    String study = props.getProperty(Option.STUDY.toString());
    return new TaskDuplicate("mhnotifycwl_" + study, 0);
  }

  @Override
  protected int runCommand(java.util.Properties props, int runCount, IMScriptContext context) {
    // A missing study ends the task with 0, the same code as success.
    String study = props.getProperty(Option.STUDY.toString());
    if (study == null) {
      logger.error("Missing mandatory option " + Option.STUDY.toString() + " study");
      return 0;
    }
    String status = props.getProperty(Option.STATUS.toString());
    context.setChildID("MH_CLEANUP_CWL", 1);
    
    logger.info("Notify CWL about the multihub correction has completed for study " + study);
    
    try {
      // Any reply other than Boolean.FALSE counts as done. A FALSE reply is logged but still
      // returns 0, and only an exception during the call returns 1.
      Boolean result = RMISubstitute.invoke(getTaskdSession(), new NotifyCWLCall(context.toRmiSC(), study, status));
      if (result != Boolean.FALSE)
        return 0;

      logger.error("Notifying CWL about settling study " + study + " failed");
      return 0;
    } catch (Exception e) {
      logger.catching(e);
      return 1;
    }
  }

  /**
   * Queues an MHCleanupCWLTask for the study and status and returns whether that scheduling
   * succeeded; the status may be null if none was sent.
   */
  public static Boolean rmiNotifyCWL(IMScriptContext context, String study, String status) {
    boolean sucess = MHCleanupCWLTask.createTask(context, study, status);
    return sucess;
  }
}
