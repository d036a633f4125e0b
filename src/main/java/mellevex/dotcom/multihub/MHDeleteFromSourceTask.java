package mellevex.dotcom.multihub;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.multihub.DeleteFromSourceCall;

import mellevex.dcprocessing.StudyRemover;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.MultihubDeleteMode;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.TaskOption;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deletes study from source hub after settling at target hub (option MH_DELETE_FROM_SOURCE)
 *
 * This task deletes the study from the source hub once it has been moved
 * to the target hub.
 */
public class MHDeleteFromSourceTask extends IMNetScript implements Collapsible {
  
  /**
   * Priority id under which createTask queues this task.
   */
  static final String TASK_PRIORITY_ID = "MH_DELETE_FROM_SOURCE";
  static Logger logger = LogManager.getLogger(MHDeleteFromSourceTask.class);

  public enum Option implements TaskOption {
    // study
    STUDY("s", true),
    // source hub
    SOURCE("h", true);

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
   * @param study the study that should be deleted from source hub
   * @param source the source hub
   */
  public static void createTask(IMScriptContext context, String study, String source) {
    logger.debug("Schedule task for " + study + ", " + source);
    
    StringBuilder sbCmd = new StringBuilder(256);
    sbCmd.append(MHDeleteFromSourceTask.class.getCanonicalName());
    
    TaskOption.appendTo(sbCmd, Option.STUDY, study);
    TaskOption.appendTo(sbCmd, Option.SOURCE, source);

    context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
  }

  protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);

  /** derived classes override to parse specific optional arguments */
  @Override
  protected boolean parseArguments(String [] argv, Properties args) {
    return TaskOption.parseArguments(Option.class, cmdOptionsString, argv, args);
  }

  /** derived classes override */
  @Override
  protected String getPeer(Properties args) {
    // The source hub is the peer this network task talks to, so it also forms the per-hub resource
    // name.
    return args.getProperty(Option.SOURCE.name());
  }

  /** derived classes override */
  @Override
  protected String getDisplayName(Properties args) {
    return "Delete study from source hub after settling at target hub";
  }

  /** derived classes override */
  @Override
  protected List<String> getResources(Properties args) {
    ArrayList<String> resources = new ArrayList<String>();
    resources.add("System.MULTIHUB.DeleteFromSource");
    // Locks are per source hub, so deletes on different hubs can run side by side.
    resources.add("System.NET." + getPeer(args));
    return resources;
  }

  /** derived classes override */
  @Override
  protected String toPrintString(Properties args) {
    String study = args.getProperty(Option.STUDY.name());
    return "Delete " + study + " from " + getPeer(args) + " after settling at target hub";
  }
    
  /** derived classes override */
  @Override
  public TaskDuplicate getDuplicateID(Properties args) {
    String study = args.getProperty(Option.STUDY.toString());
    String source = args.getProperty(Option.SOURCE.toString());
    
    // Duplicate key covers both source and study, so one study can be deleted from several sources
    // at once.
    return new TaskDuplicate("mhdelete_" + source + "_" + study, 0);
  }

  /** task runner */
  @Override
  protected int runCommand(Properties args, int retry, IMScriptContext context) {
    
    // -------------------------------------------  check mandatory parameter
    String study = args.getProperty(Option.STUDY.toString());
    if (study == null) {
      logger.error("Missing mandatory option " + Option.STUDY.toString() + " study");
      return 0;
    }
    
    String source = args.getProperty(Option.SOURCE.toString());
    if (source == null) {
      logger.error("Missing mandatory option " + Option.SOURCE.toString() + " source");
      return 0;
    }

    // -------------------------------------------  prepare child ids, will be re-used
    context.setChildID("MH_STORE_OBJECTS", 1);
    
    // -------------------------------------------  call source and remove the objects
    logger.debug("Calling source " + source + " to remove settled objects for study " + study);

    // -------------------------------------------  get all object names
    String studyLocation;

    try {
      // Several mounts for one study cannot be resolved here, so the task retries.
      studyLocation = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
    }
    catch (IMMultipleMountException e) {
      logger.error("Repository error for " + study + ": " + e.getMessage());
      return 1;
    }

    // lets die if study has disappeared in the meantime
    if (studyLocation == null) {
      logger.error("Study directory does not exist");
      return 0;
    }

    // does the study exist with a proper meta directory
    Meta meta = Meta.getMeta(study, false);
    
    if (!meta.exists()) {
      logger.error("Meta directory does not exist");
      return 0;
    }
    
    Path studyDir = Paths.get(studyLocation);
    Path infoFile = Paths.get(meta.getLocation()).resolve("multihub.info");
    MHInfo info = new MHInfo(infoFile);


    // finish it off by calling into the source hub object
    try {
      info.load();

      // ---------------------------------- gather the objects to remove from the source hub
      LinkedList<String> allObjects = new LinkedList<String>(info.getObjects());

      // ---------------------------------- add the regular files of the study directory
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(studyDir)) {
        for (Path path : ds) {
          // Skips subdirectories and symbolic links so only plain object files are listed.
          if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
            continue;
          }

          allObjects.add(path.getFileName().toString());
        }
      }

      // The source answers with the devices still holding late objects; each gets a store task to
      // bring them here.
      DeleteFromSourceCall.Result result = RMISubstitute.invoke(getTaskdSession(), new DeleteFromSourceCall(study, source, allObjects));

      for (String lateObjectDevice : result.getLateObjectDevices()) {
        MHStoreObjectsTask.createTask(context, study, lateObjectDevice);
      }
      
    }
    catch (Throwable th) {
      logger.catching(th);

      return 1;
    }

    return 0;
  }

  /**
   * All the deletion logic
   */
  static class Remover {
    Session session;
    String study;
    Path studyDir;
    Path lateObjectDir;
    boolean hasLateObjects;

    List<String> remoteObjectList;
    Set<String> remoteObjects;

    MHInfo info;
    StudyLogInfo studyLogInfo;


    Remover(Session session, String study, List<String> remoteObjectList) {
      this.session = session;
      this.study = study;
      this.remoteObjectList = remoteObjectList;
      // Set copy for fast lookup; the list is kept to pass on unchanged to child hubs.
      this.remoteObjects = new HashSet<>(remoteObjectList);
      this.hasLateObjects = false;

      // load log information
      studyLogInfo = LogToolbox.loadStudyLogInfo(session, study);
    }

    /**
     * Check the objects in the study dir and keep or move to late objects based on what target got
     * @throws IOException some io problem
     */
    void checkStudyDir() throws IOException {
      // Expects info to be loaded and lateObjectDir set first, as deleteStudy does.
      MHUtils.logMoveStudy(session, studyLogInfo, info.getTarget());

      // iterate over all files
      //  - if object exists on target then leave it
      //  - if object does not exist on target then move to late objects

      List<Path> lateObjects = new LinkedList<>();

      // ---------------------------------- scan the study directory
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(studyDir)) {
        for (Path path : ds) {
          String fname = path.getFileName().toString();

          // this filters out the subdirectories and specials files
          if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
            logger.debug(fname + " is not a regular file; skipping");
            continue;
          }

          if (remoteObjects.contains(fname)) {
            logger.debug(fname + " already resides at target; skipping");
            MHUtils.logMoveObject(session, studyLogInfo, info.getTarget(), fname, false);
          } else {
            logger.debug("Late object " + fname + " found in study directory");

            lateObjects.add(path);
          }
        }
      }

      if (lateObjects.isEmpty()) {
        return;
      }

      for (Path lateObject : lateObjects) {
        // Files not held by the target are moved aside so the study removal below does not destroy
        // them.
        Path target = lateObjectDir.resolve(lateObject.getFileName());

        // make sure the object is not already in there
        if (Files.exists(target)) {
          // A file already in the late object directory is left where both copies are.
          continue;
        }

        Helper.renameTo(lateObject, target, false);
      }
    }

    /**
     * Check the objects in the late object dir and delete or keep based on what target got
     * @throws IOException some io problem
     */
    void checkLateObjectDir() throws IOException {
      List<Path> deleteObjects = new LinkedList<>();

      // Reset on each scan so the flag reflects only this pass of the directory.
      hasLateObjects = false;

      // ---------------------------------- scan the late object directory
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(lateObjectDir)) {
        for (Path path : ds) {
          String fname = path.getFileName().toString();

          // this filters out the subdirectories and specials files
          if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
            logger.debug(fname + " is not a regular file; skipping");
            continue;
          }

          // filter out hidden files
          if (Files.isHidden(path)) {
            logger.debug(fname + " is a hidden file; skipping");
            continue;
          }

          if (remoteObjects.contains(fname)) {
            logger.debug(fname + " already resides at target; deleting");
            MHUtils.logMoveObject(session, studyLogInfo, info.getTarget(), fname, true);
            // Deleted after the scan, not during it, so the open directory stream is not changed
            // while it is read.
            deleteObjects.add(path);
          }
          else {
            logger.debug("New late object " + fname + " found in study directory");
            // Any file the target lacks marks the study as still having late objects for the
            // caller to request.
            hasLateObjects = true;
          }
        }
      }

      if (deleteObjects.isEmpty()) {
        return;
      }

      for (Path path : deleteObjects) {
        Files.deleteIfExists(path);
      }
    }

    /** Function to remove study */
    void nukeStudy() throws IMException {
      logger.info("Remove study without propagating delete to archives");

      // The nuke mode removes the study without passing the delete to archives.
      if(!StudyRemover.nukeStudy(session, null, study, null, session.getUser().getUserId(), false)) {
        logger.error("Removing (nuking) the study failed");
        throw new IMException("Removing (nuking) the study failed");
      }
    }

    /** Function to obsolete study */
    void obsoleteStudy() throws IMException {
      logger.info("Remove study and propagating delete to archives");

      if(!StudyRemover.obsoleteStudy(session, null, study, null, session.getUser().getUserId(), false)) {
        logger.error("Removing study failed");
        throw new IMException("Removing (obsoleting) the study failed");
      }
    }

    /** remove shortcuts **/
    void removeShortcuts() throws SQLException {
      try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
              "select STYIUID, FOLDER from " + IMEnvBase.getEnv("STUDYTBL") + " where SRCSTUDY=? AND SRCSTUDY != STYIUID",
              study);
           ResultSet rs = sps.executeQuery()
      ) {
        while(rs.next()) {
          String shortcut = rs.getString("STYIUID");
          String folder = rs.getString("FOLDER");

          StudyRemover.removeStudy(session, null, shortcut, folder, session.getUser().getUserId(), true);
        }
      }
    }

    /**
     * Function that deletes a full study after checking the study and late object directories
     */
    void deleteWholeStudy() throws IOException, SQLException, IMException {
      logger.debug("Delete whole study " + study);

      // Order matters: late files must move out of the study directory before the study is
      // removed.
      checkStudyDir();
      checkLateObjectDir();

      // log about the delete after checking what has been deleted
      MHUtils.logDelete(session, studyLogInfo, study);

      // A config read error keeps the factory default, which goes to the obsolete branch unless it
      // is NUKE.
      MultihubDeleteMode deleteMode = MultihubDeleteMode.FACTORY_DEFAULT;

      try {
        deleteMode = DotcomConfig.getConfig().getMultihubDeleteMode();
      }
      catch (IMException ignore) {
      }

      if (deleteMode == MultihubDeleteMode.NUKE) {
        nukeStudy();
      }
      else {
        obsoleteStudy();
      }

      removeShortcuts();
    }

    /**
     * Function that checks if the study has been deleted and whether we have more
     * late objects to send back to the main hub
     */
    DeleteFromSourceCall.Result deleteStudy() throws ClassNotFoundException, IOException, RMIException, IMException, SQLException {
      DeleteFromSourceCall.Result result = new DeleteFromSourceCall.Result();

      lateObjectDir =  MHUtils.getLateObjectDir(study);
      info = new MHInfo(MHUtils.getInfoFile(study));
      info.load();

      // touch the timestamp
      info.touch();

      // update log info
      if (info.getTarget() != null) {
        studyLogInfo.setMovetarget(info.getTarget());
      }

      // pass the objects further down to all children
      for (String child : info.getChildren()) {
        // Children get the same target object list, and their late object devices are merged into
        // this result.
        DeleteFromSourceCall.Result childResult = RMISubstitute.invoke(session, new DeleteFromSourceCall(study, child, remoteObjectList));

        for (String lateObjectDevice : childResult.getLateObjectDevices()) {
          result.addLateObjectDevice(lateObjectDevice);
        }
      }

      StoreState storestate = new StoreState(study);
      // if loading is true check whether it's deleted
      boolean isDeleted = true;

      if (storestate.load()) {
        isDeleted = "Deleted".equals(storestate.getAttribute("ProcessMode", "Process"));
      }

      // delete the whole study only if it is not marked as deleted and only the parent db is used
      if (!isDeleted && DotcomConfig.isParentDbOnly()) {
        // When the study location is gone the whole delete is skipped and the result holds only
        // the children's devices.
        String studyLocation = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);

        if (studyLocation != null) {
          studyDir = Paths.get(studyLocation);

          deleteWholeStudy();

          // if we have late objects we request the main hub for re-insertion
          if (hasLateObjects) {
            // This hub reports its own id so the caller schedules a store task to take back its
            // late objects.
            result.addLateObjectDevice(DotcomConfig.selfId());
          }
        }

        // all done
        return result;
      }

      // just the late objects
      logger.debug("Delete Late objects only " + study);

      checkLateObjectDir();

      // if we have late objects we request the main hub for re-insertion
      if (hasLateObjects) {
        result.addLateObjectDevice(DotcomConfig.selfId());
      }

      return result;
    }
  }

  /**
   * This method is responsible for deleting the study from source hub after it has settled to the target hub
   * 
   * @param session the user session from the caller
   * @param study the study to delete
   * @param remoteObjects the objects already residing at the target
   */
  public static DeleteFromSourceCall.Result rmiDeleteFromSource (Session session, String study, List<String> remoteObjects) throws IMException, ClassNotFoundException, IOException, RMIException, SQLException {
    // A new Remover per call, so no state carries over between calls.
    Remover remover = new Remover(session, study, remoteObjects);
    return remover.deleteStudy();
  }
}
