/*
 * Tells a target hub that late objects exist for a multihub study. createTask queues the task
 * under MH_NOTIFY_TARGET with the study and the target hub. runCommand sends a NotifyTargetCall
 * carrying the study, the hub and this hub's own ID from DotcomConfig.selfId. rmiNotifyTarget
 * turns such a notification into a queued MHStoreObjectsTask for the study and the given source.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHNotifyTargetTask extends IMNetScript implements Collapsible {
  final static String TASK_PRIORITY_ID = "MH_NOTIFY_TARGET";

  public enum Option implements TaskOption {
    STUDY("s", true),
    HUB("h", true);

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

  static Logger logger = LogManager.getLogger(MHNotifyTargetTask.class); 

  /**
   * Both options are always appended, because runCommand rejects a task without either of them.
   */
  public static boolean createTask(IMScriptContext context, String study, String hub) {
    logger.debug("Schedule task for " + study + "; " + hub);
    StringBuilder sbCmd = new StringBuilder(256);
    sbCmd.append(MHNotifyTargetTask.class.getCanonicalName());
    TaskOption.appendTo(sbCmd, Option.STUDY, study);
    TaskOption.appendTo(sbCmd, Option.HUB, hub);
    return context.createBrotherTask(TASK_PRIORITY_ID, sbCmd.toString());
  }

  protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);
  @Override
  protected boolean parseArguments(String args[], java.util.Properties props) {
    return TaskOption.parseArguments(Option.class, cmdOptionsString, args, props);
  }  

  @Override
  protected String getPeer(java.util.Properties props) {
    return props.getProperty(Option.HUB.name());
  }

  @Override
  protected String getDisplayName(java.util.Properties props) {
    return "Notify target hub about late objects";
  }

  @Override
  protected java.util.List<String> getResources(java.util.Properties props) {
    java.util.ArrayList<String> resources = new java.util.ArrayList<>();
    resources.add("System.MULTIHUB.NotifyTarget");
    resources.add("System.NET." + getPeer(props));
    return resources;
  }

  @Override
  protected String toPrintString(java.util.Properties props) {
    String study = props.getProperty(Option.STUDY.name());
    return "Notify " + getPeer(props) + " about late objects for " + study;
  }

  @Override
  public TaskDuplicate getDuplicateID(java.util.Properties props) {
    String study = props.getProperty(Option.STUDY.toString());
    String target = props.getProperty(Option.HUB.toString());
    return new TaskDuplicate("mhnotifytarget_" + target + "_" + study, 0);
  }

  @Override
  protected int runCommand(java.util.Properties props, int runCount, IMScriptContext context) {
    // Missing options end the task with 0, like success; only an exception during the call returns
    // 1.
    String study = props.getProperty(Option.STUDY.toString());
    if (study == null) {
      logger.error("Missing mandatory option " + Option.STUDY.toString() + " study");
      return 0;
    }
    String hub = props.getProperty(Option.HUB.toString());
    if (hub == null) {
      logger.error("Missing mandatory option " + Option.HUB.toString() + " hub");
      return 0;
    }

    context.setChildID("MH_STORE_OBJECTS", 1);
    
    logger.info("Notify target hub " + hub + " about late object for study " + study);
    
    try {
      // Any reply but Boolean.FALSE is treated as done, and a FALSE reply is only logged, so both
      // still return 0.
      Boolean result = RMISubstitute.invoke(getTaskdSession(), new NotifyTargetCall(context.toRmiSC(), study, hub, DotcomConfig.selfId()));
      if (result != Boolean.FALSE)
        return 0;

      logger.error("Starting to settle study " + study + " at hub " + hub + " failed");
      return 0;
    } catch (Exception e) {
      logger.catching(e);
      return 1;
    }
  }

  /**
   * Queues an MHStoreObjectsTask for the study and the given source and returns whether that
   * scheduling succeeded.
   */
  public static Boolean rmiNotifyTarget(IMScriptContext context, String study, String source) {
    boolean sucess = MHStoreObjectsTask.createTask(context, study, source);
    return sucess;
  }
}
