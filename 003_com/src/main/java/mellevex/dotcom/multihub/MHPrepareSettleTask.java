/*
 * Runs the prepare step of settling a multihub study, in two roles. On the asking hub, runCommand
 * holds the study lock and asks a source hub through PrepareMoveCall to prepare the study. It
 * records the returned late-object directories, stored flags and shortcuts in the study's
 * multihub.info, then queues an MHStoreObjectsTask. On the source side, rmiPrepareSource builds
 * that answer: it system-locks an owned study, recursively prepares child devices, collects
 * shortcut studies from the database, creates a late-object directory under TMP and saves its own
 * info file. Any failure there runs cancelPrepare, which undoes these steps.
 */
package mellevex.dotcom.multihub;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.multihub.CancelPrepareCall;
import com.calretro.rmisubstitute.call.multihub.PrepareMoveCall;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.LockedResource;
import mellevex.util.StoreState;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHPrepareSettleTask extends IMNetScript {
  final static String TASK_PRIORITY_ID = "MH_PREPARE_SETTLE";
  
  public enum Option implements TaskOption {
    STUDY("s", true),
    TARGET("t", true),
    SOURCE("h", true);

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

  static Logger logger = LogManager.getLogger(MHPrepareSettleTask.class); 

  /**
   * Queues the task under MH_PREPARE_SETTLE with the study and the source hub to be asked.
   */
  public static boolean createTask(IMScriptContext context, String study, String sourceHub) {
    logger.debug("Schedule task for " + study + "; " + sourceHub);
    StringBuilder sbCmd = new StringBuilder(256);
    sbCmd.append(MHPrepareSettleTask.class.getCanonicalName());
    TaskOption.appendTo(sbCmd, Option.STUDY, study);
    TaskOption.appendTo(sbCmd, Option.SOURCE, sourceHub);
    return context.createBrotherTask(TASK_PRIORITY_ID, sbCmd.toString());
  }

  protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);
  @Override
  protected boolean parseArguments(String args[], java.util.Properties props) {
    return TaskOption.parseArguments(Option.class, cmdOptionsString, args, props);
  }  

  @Override
  protected String getPeer(java.util.Properties props) {
    return props.getProperty(Option.SOURCE.name());
  }

  @Override
  protected String getDisplayName(java.util.Properties props) {
    return "Call source hub to prepare a multihub study for moving to a target hub";
  }

  @Override
  protected java.util.List<String> getResources(java.util.Properties props) {
    java.util.ArrayList<String> resources = new java.util.ArrayList<>();
    resources.add("System.MULTIHUB.PrepareSettle");
    resources.add("System.NET." + getPeer(props));
    return resources;
  }

  @Override
  protected String toPrintString(java.util.Properties props) {
    String study = props.getProperty(Option.STUDY.name());
    return "Call " + getPeer(props) + " to prepare " + study + " for moving to a target hub";
  }

  @Override
  protected int runCommand(java.util.Properties props, int runCount, IMScriptContext context) {
    String study = props.getProperty(Option.STUDY.toString());
    if (study == null) {
      logger.error("Missing mandatory option " + Option.STUDY.toString() + " study");
      return 0;
    }
    String sourceHub = props.getProperty(Option.SOURCE.toString());
    if (sourceHub == null) {
      logger.error("Missing mandatory option " + Option.SOURCE.toString() + " source hubs");
      return 0;
    }
    // Unlike MHInitSettleTask, the study directory is never created here; without it the task ends
    // with 0.
    String studyLocation = RepositoryHandler.getLocation(Repository.DICOM, study);
    if (studyLocation == null) {
      logger.error("Study directory does not exist - study " + study + " cannot be settled");
      return 0;
    }
    context.setChildID("MH_STORE_OBJECTS", 1);
    
    Path infoPath = Paths.get(studyLocation).resolve(".info").resolve("multihub.info"); 
    MHInfo infoFile = new MHInfo(infoPath);
    // The lock must actually be held before the info file is touched; otherwise 1 is returned,
    // which the log labels a retry.
    try (LockedResource lock = MHUtils.lockResource(study, 50L)) {
      if (!lock.isLocked()) {
        logger.debug("Could not get lock for " + study + " (" + sourceHub + "); retry");
        return 1;
      }
      // A load failure here, such as a missing info file, falls to the outer catch and returns 1.
      infoFile.load();
      Session session = getTaskdSession();
      
      // selfId is passed as the target, so the source prepares the study for moving to this hub;
      // an unsuccessful result returns 1 and is logged as a retry.
      PrepareMoveCall.Result result = RMISubstitute.invoke(session, new PrepareMoveCall(study, DotcomConfig.selfId(), sourceHub));
      if (!result.isSuccess()) {
        logger.debug("Preparing move at " + sourceHub + " for " + study + " failed; retry");
        return 1;
      }
      
      // Each reported device gets its late-object directory recorded, and devices not flagged as
      // hubs are marked stored right away.
      for(PrepareMoveCall.DeviceInfo di : result.getDevices()) {
        infoFile.addLateDir(di.getDevice(), di.getLateObjectDir());
        if (!di.isHub())
          infoFile.setStored(di.getDevice(), true);
      }

      // Shortcuts map a study UID to its folder and are recorded against the source hub that
      // reported them.
      for(Map.Entry<String, String> shortcut : result.getShortcuts().entrySet())
        infoFile.addShortcut(shortcut.getKey(), sourceHub, shortcut.getValue());

      infoFile.save();
    } catch (Exception e) {
      logger.catching(e);
      return 1;
    }
    
    // Queued only after the lock is released; the scheduling result is ignored and the task
    // returns 0.
    MHStoreObjectsTask.createTask(context, study, sourceHub);
    return 0;
  }

  /**
   * The result starts unsuccessful, so every early return and every exception reaches the finally
   * block with success false and triggers cancelPrepare.
   */
  static public PrepareMoveCall.Result rmiPrepareSource(Session session, String study, String target) throws IMException, IOException, ReflectiveOperationException, RMIException, SQLException {
    logger.debug("Invoked for " + study + " from " + target);
    PrepareMoveCall.Result result = new PrepareMoveCall.Result();
    String studyLocation = RepositoryHandler.getLocation(Repository.DICOM, study);
    if (studyLocation == null) {
      logger.error("Study directory does not exist - study " + study);
      return result;
    }
    Path studyDir = Paths.get(studyLocation);
    
    Path oldMhInfo = studyDir.resolve(studyDir).resolve("multihub.info");
    if (Files.exists(oldMhInfo)) {
    }
    
    // For study S the work directory is TMP/multihub.S and the late-object directory is
    // TMP/multihub.S/late; only the relative part, multihub.S/late, is reported to the caller.
    Path tempDir = Paths.get(IMEnvBase.getEnv("TMP"));
    Path workDirName = Paths.get("multihub." + study);
    Path relativeLateObjectDir = workDirName.resolve("late");
    Path mhWorkDir = tempDir.resolve(workDirName);
    Path lateObjectDir = tempDir.resolve(relativeLateObjectDir);

    // This info file sits in the work directory and records the target, then the lock ID and
    // prepared children, so that a cancel can undo them.
    MHInfo info = new MHInfo(mhWorkDir.resolve("multihub.info"));
    info.setTarget(target);
    
    try {
      StoreState storeState = new StoreState(study);
      storeState.load();
      // A system lock is taken only when StoreState says this hub owns the study; failing to get
      // one aborts the prepare.
      if (storeState.isStudyOwner()) {
        String lockId = MHUtils.systemLockStudy(study);
        if (lockId == null) {
          logger.debug("Creating system lock for " + study + " failed");
          return result;
        }
        logger.debug("Lock ID: " + lockId);
        info.setLockId(lockId);
      }

      // Dotcom devices that are children of this device are prepared by RMI with the same target.
      // One failed child aborts the whole prepare. A child is recorded in the info only after it
      // succeeds, so cancel calls reach only prepared children, and their device entries are
      // merged into this result.
      for (String dev : storeState.getDotcomDevices()) {
        if (DotcomConfig.selfDevice().isChild(dev)) {
          PrepareMoveCall.Result childResult = RMISubstitute.invoke(session, new PrepareMoveCall(study, target, dev));
          if (!childResult.isSuccess()) {
            logger.error("Preparing study " + study + " for move at child " + dev + " failed");
            return result;
          }
          info.addChild(dev);
          for(PrepareMoveCall.DeviceInfo devInfo : childResult.getDevices())
            result.addDevice(devInfo);
        }
      }
      
      // Finds the other studies whose SRCSTUDY is this study, leaving out the study itself, and
      // reports each STYIUID with its FOLDER as a shortcut.
      try (PreparedStatement stmtShortcuts = IMEnv.getDB().prepareStatement("select STYIUID, FOLDER from " + IMEnvBase.getEnv("STUDYTBL") + " where SRCSTUDY=? AND STYIUID!=SRCSTUDY")) {
        stmtShortcuts.setString(1, study);
        try (ResultSet rsShortcuts = stmtShortcuts.executeQuery()) {
          while (rsShortcuts.next()) 
            result.addShortcut(rsShortcuts.getString("STYIUID"), rsShortcuts.getString("FOLDER"));
        }
      }
      // A FileAlreadyExistsException from createDirectories is ignored, and the prepare continues.
      try {
        Files.createDirectories(lateObjectDir);
      } catch (FileAlreadyExistsException e) {
      }  
      // This hub adds itself last, with its own ID, the relative late path and
      // DotcomConfig.isParentDbOnly() as the third field.
      result.addDevice(new PrepareMoveCall.DeviceInfo(DotcomConfig.selfId(), relativeLateObjectDir.toString(), DotcomConfig.isParentDbOnly()));      
      
      // The info is saved before success is set, so a failed save still leads to cancelPrepare.
      info.save();      
      result.setSuccess(true);
      
      // Guarded so that the stream joining runs only with debug enabled; the output looks like
      // true|{D1:multihub.S/late:false}|{U2=F2}.
      if (logger.isDebugEnabled())
        logger.debug("Result: " + result.isSuccess() + "|" + result.getDevices().stream().map(k -> k.getDevice() + ":" + k.getLateObjectDir() + ":" + k.isHub()).collect(Collectors.joining(", ", "{", "}"))
          + "|" + result.getShortcuts().keySet().stream().map(key -> key + "=" + result.getShortcuts().get(key)).collect(Collectors.joining(", ", "{", "}")));
      
      return result;
    } finally {
      if (!result.isSuccess()) {
        cancelPrepare(session, study, info);
      }
    }
  }

  /**
   * Rollback: deletes the study's info file found by MHUtils.getInfoFile, sends a
   * CancelPrepareCall to each recorded child, and releases the system lock if one was recorded.
   * Any exception silently stops the remaining steps.
   */
  static void cancelPrepare(Session session, String study, MHInfo info) {
    logger.info("Cancel preparing  " + study + " for move");
    try {
      Path infoFile = MHUtils.getInfoFile(study);
      Files.deleteIfExists(infoFile);
      for(String child : info.getChildren()) {
        // Each child cancel runs on its own thread that is never joined, so this method returns
        // before the children are cancelled, and their failures are dropped.
        new Thread() {
          public void run() {
            try {
              RMISubstitute.invoke(session, new CancelPrepareCall(study, child));
            } catch (Exception e) {
              
            }
          }
        }.start();
      }
      if (info.getLockId() != null)
        MHUtils.systemUnlockStudy(study, info.getLockId());
    } catch (Exception e) {
    }
  }

  /**
   * Rebuilds the info from MHUtils.getInfoFile(study) before cancelling; if loading fails, nothing
   * is cancelled and the error is swallowed.
   */
  static public void rmiCancelPrepare(Session session, String study) {
    Path infoFile = MHUtils.getInfoFile(study);
    MHInfo info = new MHInfo(infoFile);
    try {
      info.load();
      cancelPrepare(session, study, info);
    } catch (Exception e) {
    }
  }
}
