package mellevex.dotcom.multihub;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.call.datacollector.MultiHubStudyDataCollector;
import com.calretro.rmisubstitute.param.multihub.MHStudyData;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.meta.Meta;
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
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Cleanup working files of the multihub cleanup tool (option MH_CLEANUP_CWL)
 */
public class MHCleanupCWLTask extends IMScript implements Collapsible {

  /**
   * Priority id passed to createChildTask; the same string is the option name this task runs
   * under.
   */
  static final String TASK_PRIORITY_ID = "MH_CLEANUP_CWL";
  static Logger logger = LogManager.getLogger(MHCleanupCWLTask.class);

  public enum Option implements TaskOption {
    // study
    STUDY("s", true),
    // overall status
    STATUS("r", true);

    String optChar;
    boolean argument;

    Option(String optChar, boolean argument) {
      this.optChar = optChar;
      this.argument = argument;
    }
    public String getOpt() {
      return this.optChar;
    }
    public boolean hasArg() {
      return this.argument;
    }
  }

  /**
   * Schedules this task as a child task
   * @param study the study to cleanup and release
   * @param status the overall status of the multihub cleanup operation
   * @return true if created
   */
  public static boolean createTask(IMScriptContext context, String study, String status) {
    // Study is required when the task is parsed, while status is optional and left out when null,
    // so runCommand then treats it as OK.
    logger.debug("Schedule task for " + study);

    StringBuilder sbCmd = new StringBuilder(256);
    sbCmd.append(MHCleanupCWLTask.class.getCanonicalName());

    TaskOption.appendTo(sbCmd, Option.STUDY, study);
    if (status != null) {
      TaskOption.appendTo(sbCmd, Option.STATUS, status);
    }

    return context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
  }

  /**
   * Built once per instance from the Option enum, giving the option string "s" and "r" with
   * arguments.
   */
  protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);

  /** derived classes override to parse specific optional arguments */
  @Override
  protected boolean parseArguments(String [] argv, Properties args) {
    return TaskOption.parseArguments(Option.class, cmdOptionsString, argv, args);
  }

  /** derived classes override */
  @Override
  protected String getDisplayName(Properties args) {
    return "Cleanup working files of the multihub cleanup tool";
  }

  /** derived classes override */
  @Override
  protected List<String> getResources(Properties args) {
    ArrayList<String> resources = new ArrayList<String>();
    resources.add("System.MULTIHUB.CleanupCWL");
    resources.add("System.NET");
    return resources;
  }

  /** derived classes override */
  @Override
  protected String toPrintString(Properties args) {
    String study = args.getProperty(Option.STUDY.name());

    return "Cleanup working files of the multihub cleanup tool for " + study;
  }
  
  /** derived classes override */
  @Override
  public TaskDuplicate getDuplicateID(Properties args) {
    // One duplicate key per study, so a second cleanup task for the same study is treated as a
    // duplicate whatever its status.
    String study = args.getProperty(Option.STUDY.toString());
    
    return new TaskDuplicate("mhcleanupcwl_" + study, 0);
  }

  /** task runner */
  protected int runCommand(Properties args, int retry, IMScriptContext context) {
    // -------------------------------------------  check parameters
    String study = args.getProperty(Option.STUDY.toString());
    // Returning 0 ends the task without retry, because a missing study cannot be fixed by running
    // again.
    if (study == null) {
      logger.error("Missing mandatory option " + Option.STUDY.toString() + " study");
      return 0;
    }

    // Absent or unparsed status falls back to OK, so only an explicit failure status takes the
    // error path below.
    MHStatus status = MHStatus.fromString(args.getProperty(Option.STATUS.toString()), MHStatus.OK);

    // -------------------------------------------  check meta directory
    Meta meta = Meta.getMeta(study, true);
    if (!meta.exists()) {
      logger.error("Meta directory could not be found for " + study);
      return 0;
    }

    // -------------------------------------------  prepare child ids, will be re-used
    context.setChildID("MH_SELECT_TARGET", 1);
    // Child ids are fixed, so repeated runs of this task reuse the same ids for their scheduled
    // children.
    context.setChildID("MH_SETTLE_ON_HUB", 2);

    // -------------------------------------------  get info file
    Path infoFile = Paths.get(meta.getLocation()).resolve("multihub.info");

    // Every path that reaches the end returns 0 for done and 1 for retry.
    int retval;
    
    // -------------------------------------------  cleanup at end
    try {
      Session session = getTaskdSession();

      // -------------------------------------------  handle error
      if (status != MHStatus.OK) {
        // A failed operation skips hub discovery and only clears the info file, logs the error and
        // notifies the user.
        logger.info("Moving/cleaning up " + study + " failed " + status);

        // check shared flags and make sure everything is cleared
        retval = checkAndClear(session, study, status, infoFile);

        return retval;
      }

      // -------------------------------------------  handle source hub/hubs info
      int numSources = MHUtils.getStudyInfo(study).getNumSrc();
      // With fewer than two source hubs nothing new can have appeared, so the operation is
      // finished here.
      if (numSources < 2) {
        logger.info("The number of source HUBs for " + study + " is " + numSources);
        
        // check shared flags and make sure everything is cleared and log send message
        retval = checkAndClear(session, study, status, infoFile);

        return retval;
      }
 
      // -------------------------------------------  collect study data from hubs
      MultiHubStudyDataCollector mhDataCollector = new MultiHubStudyDataCollector(study);
      logger.debug("Collect study data from HUBs for " + study);

      // Keys of the result are the hubs that currently hold data for the study.
      HashMap<String,MHStudyData> mhData = mhDataCollector.run(RMISubstitute.createContext(session));

      // -------------------------------------------  extract the source hubs
      Collection<String> sources = new TreeSet<String>(mhData.keySet());

      // -------------------------------------------  read info
      MHInfo info = new MHInfo(infoFile);

      // lock the study while the info file is read and updated
      try (LockedResource lock = MHUtils.lockResource(study)) {
        // the info file may be gone in the meantime
        if (!Files.exists(infoFile)) {
          // Something removed the info file after the check above, so target selection is started
          // again rather than guessing.
          logger.debug("No multihub.info found for " + study + " schedule MHSelectTarget for safety");

          MHSelectTargetTask.createTask(context, study);

          return 0;
        }

        // Loading under the lock keeps another task from changing the known sources between the
        // read and the save.
        info.load();

        // in source but not in the list of known sources
        sources.removeAll(info.getSources());

        // the target is not a new source
        sources.remove(info.getTarget());

        // there are no new source hubs left
        if (sources.isEmpty()) {
          // Returns 1 to retry later; more than one hub holds the study, but all are already known
          // or are the target.
          logger.debug("Num of sources is greater than 1, but there are no new source hubs for " + study + "; retry");

          return 1;
        }

        for (String src : sources) {
          logger.info("New source hub " + src+ " was found for study " + study + "; continue multihub cleanup");
          // Adds each element back into the set it is iterating over; since the element is already
          // present the set does not change.
          sources.add(src);
        }

        // additional sources where found
        info.save();

        // schedule settle
        MHSettleStudyOnHubTask.createTask(context, study, info.getTarget());
      }
    }
    catch (Throwable th) {
      // Any failure, lock or remote call included, gives a retry and not a final result.
      logger.catching(th);

      return 1;
    }

    // all locks are released implicitly on exit

    return 0;
  }

  /**
   * Return the owner of the study from study db
   * @param study  the study to look up
   */
  String getDBOwner(String study) {
    // Returns the OHUB value of the first matching row, or null on no row or any error.
    String tblStudy = IMEnvBase.getEnv("STUDYTBL");

    String fldOHUB = IMBaseFieldManagerImpl.staticGetDbName("OHUB");
    String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName("SYUI");

    String query = "select " + fldOHUB + " from " + tblStudy + " where " + fldSYUI + "=?";

    try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, study);
         ResultSet rs = sps.executeQuery()
    ) {
      while (rs.next()) {
        // Returns on the first row, so the loop runs at most once.
        return rs.getString(fldOHUB);
      }
    }
    catch (Throwable ignore) {
    }

    return null;
  }

  /**
   * Check and clear the multihub cleanup flag for the study
   * @param study the study to process
   * @param status the overall status of the multihub cleanup operation
   * @param infoFile the info file to remove/check
   * @return the task status
   */
  int checkAndClear(Session session, String study, MHStatus status, Path infoFile) throws IMException, IOException {
    logger.info("Check and clear the multihub cleanup flag for " + study);

    // ------------------------ optional variables
    MHOper oper = MHOper.CLEANUP;

    // Left null when the info file cannot be read; then only the logging runs and no message is
    // sent.
    String user = null;
    String target = null;

    // A missing info file means the flag is already cleared, so the task ends as done.
    if (!Files.exists(infoFile)) {
      logger.debug("MHInfo file " + infoFile + " no longer exists");
      return 0;
    }

    try {
      MHInfo info = new MHInfo(infoFile);
      info.load();
      user = info.getUser();
      target = info.getTarget();
      // CLEANUP is the default when the file has no operation or cannot be loaded.
      oper = info.getOper(MHOper.CLEANUP);
    }
    catch (Throwable ignore) {
    }

    // ---------------------  if up to here everything is still okay then target shall be the owner
    if (status == MHStatus.OK) {
      String dbOwner = getDBOwner(study);

      // Throws if the info file had no target; that exception is caught in runCommand and gives a
      // retry.
      if (!target.equals(dbOwner)) {
        logger.info("Target expected to be the study owner for " + study + ": '" + target + "' vs '" + dbOwner + "'; retry");

        // Retrying keeps the info file until ownership in the study table matches the target.
        return 1;
      }
    }

    logger.info("Clearing the multihub cleanup flag for " + study);

    // remove the info file
    Files.deleteIfExists(infoFile);

    try {
      if (status == MHStatus.OK) {
        MHUtils.logEndStudy(session, LogToolbox.loadStudyLogInfo(session, study), user, oper);
      }
      else {
        MHUtils.logErrorStudy(session, LogToolbox.loadStudyLogInfo(session, study), user, oper, status);
      }
    }
    catch (Throwable ignore) {
    }

    // The user is only told about move operations; plain cleanup sends no message.
    if ((user != null) && ((oper == MHOper.MOVE) || (oper == MHOper.MOVE_CLEANUP))) {
      if (status == MHStatus.OK) {
        MHUtils.sendCompletedMessage(session, user, study, target);
      }
      else {
        MHUtils.sendErrorMessage(session, user, study, target, status);
      }
    }

    return 0;
  }
}
