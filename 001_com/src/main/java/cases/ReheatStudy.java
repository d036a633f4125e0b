/*
 * Runs a task that rebuilds the image cache of one study. It turns command-line options into
 * properties and may first delete cached files, either all of them or only some. It then does one
 * of three things. If the study is below the COLD state and its object counts disagree, it spawns
 * a reindex task. If no image objects come back, it schedules a delayed prep task. Otherwise it
 * creates one reheat job per returned image, offers each job to the registration role, and falls
 * back to a local child task when that role does not take it.
 */
package cases;

import com.calretro.pacs.intracom.cmds.ReheatImg;
import com.calretro.pacs.modules.gwt.descriptors.action.ReheatDeleteMode;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyReheatEvent;
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.ResourceTimePreserver;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.Taskd;
import mellevex.types.enumeration.IMTypeps;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class ReheatStudy extends IMScript implements Collapsible {

  /**
   * Static logger shared by all instances; its facility comes from the LOG_FACILITY environment
   * value, and here it only reports a missing study.
   */
  private static Syslog m_genLogger = new Syslog("prepstudy", 0, IMEnvBase.getEnv("LOG_FACILITY"));

  @Override
  public TaskDuplicate getDuplicateID(Properties args) {
    // A missing study still yields an ID, because string concatenation turns null into "null".
    String study = args.getProperty("study");
    return new TaskDuplicate("reheatstudy_" + study, 0);
  }

  @Override
  protected boolean parseArguments(String[] argv, Properties prpArgs) {
    if (argv == null)
      return false;
    boolean bReturn = true;
    try {
      // In "s:pd:uU:", options s, d and U take a value, while p and u are flags; for example "-s X
      // -p -d BASIC" sets study=X, preserveTimes=true and deleteMode=BASIC.
      GetOpt go = new GetOpt(argv, "s:pd:uU:");
      String opt = null;
      while (null != (opt = go.getNextOption())) {
        if ("s".equals(opt)) {
          prpArgs.setProperty("study", go.getArgument());
        } else if ("p".equals(opt)) {
          prpArgs.setProperty("preserveTimes", "true");
        } else if ("d".equals(opt)) {
          prpArgs.setProperty("deleteMode", go.getArgument());
        } else if ("u".equals(opt)) {
          prpArgs.setProperty("updateMode", "true");
        } else if ("U".equals(opt)) {
          prpArgs.setProperty("user", go.getArgument());
        } else {
          // An unknown option marks the parse as failed, but the loop keeps reading the remaining
          // options.
          bReturn = false;
        }
      }
      if (0 != go.getError()) {
        bReturn = false;
      }
    } catch(Throwable th) {
      // Any throwable from option parsing is reported as a failed parse rather than propagated.
      bReturn = false;
    }
    return bReturn;
  }

  @Override
  protected int runCommand(Properties prpArgs, int retry,
      IMScriptContext context) {
    int returnCode = 0;
    Helper.DEBUG("ReheatStudy started");

    String parStudy = prpArgs.getProperty("study");
    // Only the exact string "true" enables time preservation.
    boolean preserveTimes = "true".equals(prpArgs.getProperty("preserveTimes"));
    if (parStudy == null) {
      m_genLogger.syslog(3, "Missing arguments: [study]");
      // Exits before any cache or database work is done.
      return -3;
    }

    ReheatDeleteMode dm = ReheatDeleteMode.NONE;
    String dmStr = prpArgs.getProperty("deleteMode");
    // An unparseable mode is logged and leaves the mode at NONE, so nothing is deleted and the
    // reheat still proceeds.
    if (null != dmStr)
      try {
        dm = ReheatDeleteMode.valueOf(dmStr);
      } catch (IllegalArgumentException iae) {
        Helper.ERRORLOG("Invalid DeleteMode parameter received: " + dmStr);
      }
    if (dm != ReheatDeleteMode.NONE) {
      // Java allows a null resource in try-with-resources; close is then skipped, and the location
      // comes from the repository wrapper instead of the preserver.
      try (ResourceTimePreserver rtp = preserveTimes
          ? new ResourceTimePreserver(Repository.CACHE, parStudy) : null) {
        String dirCache = (rtp == null)
            ? StudyRepositoryWrapper.getLocation(Repository.CACHE, parStudy) : rtp.getLocation();
        // A null location means there is nothing to delete.
        if (null != dirCache) {
          Helper.DEBUG("dirCache exist: " + dirCache);
          Helper.DEBUG("deleteMode: " + dm.name());
          if (dm == ReheatDeleteMode.FULL)
            Helper.removeDirectoryRecursively(dirCache, true);
          else if (dm == ReheatDeleteMode.BASIC) {
            try {
              // BASIC removes only files ending in ".erblb" or named exactly "herpa-OBJECT.bin"
              // anywhere under the cache directory, and leaves the directories in place.
              Files.walk(Paths.get(dirCache))
                  .filter(p -> p.getFileName().toString().endsWith(".erblb")
                      || p.getFileName().toString().equals("herpa-OBJECT.bin"))
                  .map(Path::toFile).forEach(f -> {
                    f.delete();
                    Helper.DEBUG("deleted " + f.getAbsolutePath());
                  });
            } catch (IOException e) {
              Helper.defaultCatch(e);
            }
          } else {
            Helper.ERRORLOG("unhandled DeleteMode " + dm);
          }
        }
      } catch (IMMultipleMountException e) {
        // A mount failure is only logged, and the run continues with the database step.
        Helper.defaultCatch(e);
      }
    }

    // The connector is closed when this block ends, including on early returns.
    try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
      rdbc.oDB().touchObjCache(parStudy);

      // below COLD: reindex if the study has no objects or the STUDY and OBJECT
      // tables disagree on the object count
      if (rdbc.sDB().getPreparingStatus(parStudy).getDbValue() < IMTypeps.PsValue.COLD.getDbValue()) {
        int numObjectsInStudyDB = 0, numObjectsInObjectDB = 0;
        numObjectsInStudyDB = rdbc.sDB().getNumberOfObjects(parStudy);
        // The object table is counted only when the study table reports objects; otherwise its
        // count stays 0.
        if (numObjectsInStudyDB > 0)
          numObjectsInObjectDB = rdbc.oDB().countObjects(parStudy);
        // For example, sdb 5 and odb 4 trigger a reindex, and sdb 0 always triggers one.
        if ((numObjectsInStudyDB < 1) || (numObjectsInStudyDB != numObjectsInObjectDB)) {
          Helper.INFOLOG("ReheatStudy spawning ReindexStudy for frozen study (sdb:"
              + numObjectsInStudyDB + " odb:" + numObjectsInObjectDB + ") " + parStudy);
          String cmd = "cases.ReindexStudy -s \"" + parStudy + "\"";
          context.createChildTask("STORESCPREG", cmd);
          // Returns 0 without reheating; the reindex child is left to handle the study.
          return returnCode;
        }
      }

      boolean updateMode = "true".equals(prpArgs.getProperty("updateMode"));
      // Passes null in update mode and a new empty TreeSet otherwise; an empty result list selects
      // the prep-only branch.
      List<ObjectDB.ImgObjInfo> imgObjects = ActiveStudyMgr.objectsMissingFromBlob(parStudy, rdbc,
          updateMode ? null : new TreeSet<String>());
      // This runs before the branch below, so it happens whether or not any images are returned.
      ActiveStudyMgr.signalManualCooking(parStudy, rdbc);

      if (imgObjects.isEmpty()) {
        Helper.DEBUG("ReheatStudy spawning PrepStudy (no images to reheat)");
        // Records the PREPSTUDY activity before the child task is created, and forwards -p when
        // times are preserved.
        Taskd.activeStudies.addActivity(parStudy, ActiveStudyMgr.Activity.PREPSTUDY);
        String cmd = "cases.PrepStudy -s \"" + parStudy + "\""+ (preserveTimes?" -p":"");
        context.createChildTask(
            "PREPSTUDY", cmd, TaskType.JavaClass, new TimeType(TimeType.TimeMode.future, 2),
            TaskCollapseType.Post);

        Helper.INFOLOG("ReheatStudy no images to reheat");
        return 0;
      } else {

        // An explicit -U user takes precedence over the user of the task session.
        String executorUserId = prpArgs.getProperty("user", getTaskdSession().getUser().getUserId());
        StudyLogInfo studyLogInfo = LogToolbox.loadStudyLogInfo(getTaskdSession(), parStudy);
        // A single reheat log event is sent per run, not one per image.
        LogToolbox
            .sendEvent(StudyReheatEvent.createStudyReheatLog("ReheatStudy", executorUserId,
                getTaskdSession().getSessionId(), studyLogInfo));

        for (ObjectDB.ImgObjInfo ioi : imgObjects) {
          // The tag is the acquisition date followed directly by the acquisition time, with no
          // separator.
          String tag = ioi.pbacqdate + ioi.pbacqtime;
          ReheatImg rimg = new ReheatImg(parStudy, ioi.fname, tag, -1, preserveTimes,
              context.getRelativePriority(), executorUserId, studyLogInfo.getModality(),
              studyLogInfo.getPatientName());
          rimg.setJobid(context.getJobId());
          rimg.setSubjobid(context.getSubJobID());
          rimg.setJobInfo(context.getJobInfo());
          // not handled by the registration role: reheat the image locally
          if (!((Boolean) rimg.runAt(Role.Registration, false))) {
            Taskd.activeStudies.addActivity(parStudy, ActiveStudyMgr.Activity.REHEATIMAGE);
            Helper.DEBUG("ReheatStudy spawning local ReheatImages for " + parStudy + "/" + ioi.fname);
            // The local command repeats the job's values as ReheatImage options: -s study, -f
            // file, -t tag, -p, -U user, -m modality and -n patient name.
            String cmd = "cases.ReheatImage -s \"" + parStudy + "\" -f \"" + ioi.fname + "\" -t \""
                + tag + "\"" + (preserveTimes?" -p":"") + " -U \"" + executorUserId+"\" -m \""+
                studyLogInfo.getModality()+"\" -n \""+studyLogInfo.getPatientName()+"\"";
            context.createChildTask("REHEAT", cmd, TaskType.JavaClass);
          }
        }
      }
    } catch (Exception e) {
      // Any failure sets return code 1, but child tasks spawned before the failure still exist.
      Helper.defaultCatch(e);
      returnCode = 1;
    }
    // Returns 0 once the image jobs are dispatched, whether they run remotely or locally.
    return returnCode;
  }

  @Override
  protected String getDisplayName(Properties args) {
    return "Recreates image cache for study";
  }

  @Override
  protected String toPrintString(Properties args) {
    String study = args.getProperty("study", "UNKNOWN_STUDY");
    return "Reheating study " + study;
  }

  @Override
  protected String getProperty(String property, Properties args) {
    // The "1PST" key resolves to the study; every other key goes to the superclass.
    if ("1PST".equals(property)) {
      return args.getProperty("study", "Unknown study");
    }
    return super.getProperty(property, args);
  }

  @Override
  protected List<String> getResources(Properties args) {
    ArrayList<String> resources = new ArrayList<>();
    // The task declares a single resource, "System.DB".
    resources.add("System.DB");
    return resources;
  }

  @Override
  public String[] getCollapsedArguments(String[] argRemains, String[] argDies) {
    // If either argument set is null, the other one is returned unchanged.
    if (argRemains == null) {
      return argDies;
    }
    if (argDies == null) {
      return argRemains;
    }
    // The loop stops before the last element, so "-r" counts only when a value follows it;
    // ["-s","X","-r"] has no match.
    for (int iFnameR = 0; iFnameR < (argRemains.length - 1); iFnameR++) {
      if ("-r".equals(argRemains[iFnameR])) {
        Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argRemains));
        return argRemains;
      }
    }
    // The surviving task's arguments take precedence; the dying task's arguments win only when
    // they alone contain "-r".
    for (int iFnameD = 0; iFnameD < (argDies.length - 1); iFnameD++) {
      if ("-r".equals(argDies[iFnameD])) {
        Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argDies));
        return argDies;
      }
    }
    // When neither set contains "-r", the surviving task's arguments are kept.
    Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argRemains));
    return argRemains;

  }
}
