/*
 * Waits until every preparation step of a media is finished, including the per-study fetch waits,
 * then schedules the next stage once. That stage is NotifyMaster when the media has a master and
 * MkDicomDir otherwise. startTask moves the existing WAIT_FOR_PREPARE row with step id "content"
 * from PENDING to SCHEDULED and queues a delayed child task. performStep throws
 * MCSPendingException until the inherited isReady accepts DEPENDENCIES. It then re-checks
 * "prepare.done" under a lock keyed by media id before scheduling, so concurrent runs in this
 * process schedule only once.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSPendingException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.TaskOption;
import mellevex.util.LockMgr;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;

/**
 * Waits for all objects to be prepared and schedules NotifyMaster or MkDicomDir task
 */
public class WaitForPrepare extends TaskBase implements Collapsible {
  static final String TASK_PRIORITY_ID = "MCS_WAITPREPARE";
  public static final String STEP_ID = "content";

  /**
   * WAIT_FOR_FETCH is included, so this wait also covers the per-study WaitForFetch steps.
   */
  static EnumSet<Step> DEPENDENCIES =
    EnumSet.of(Step.CONVERT_PS, Step.GENERATE_BLUE_LINE, Step.GENERATE_REPORT_PDF, Step.INIT,
               Step.PREPARE_OBJECT, Step.PREPARE_STUDY,Step.FIND_STUDY, Step.FETCH_STUDY,
               Step.WAIT_FOR_FETCH);

  static final LockMgr LOCK_MANAGER = new LockMgr();

  public static void startTask(Session session, IMScriptContext context, String mediaId) throws MCSException {
    try {
      // Moves the row from PENDING to SCHEDULED and returns its id, which the child receives as
      // MCSSTEP.
      String piId = LDSProgressItem.updateRecord(Step.WAIT_FOR_PREPARE, mediaId, STEP_ID, "", Status.PENDING, Status.SCHEDULED);
      StringBuilder sbCmd = new StringBuilder(256);
      sbCmd.append(WaitForPrepare.class.getCanonicalName());
      TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
      TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
      context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString(),
                              TaskType.JavaClass, new TimeType(TimeType.TimeMode.delay),
                              TaskCollapseType.Post);
    } catch (MCSException mcsEx) {
      throw mcsEx;
    } catch (Throwable th) {
      throw new MCSException("Creating WaitForPrepare task failed", th);
    }
  }

  public WaitForPrepare() {
    super(Step.WAIT_FOR_PREPARE);
  }

  @Override
  void addOptions() {
  }

  @Override
  void setChildIDs(IMScriptContext context) {
    // The two child ids match the two branches in performStep: 1 for NotifyMaster and 2 for
    // MkDicomDir.
    context.setChildID("MCS_NOTIFY_MASTER", 1);
    context.setChildID("MCS_DICOMDIR", 2);
  }

  @Override
  int performStep(TaskAttributes attr) throws MCSPendingException {
    try {
      String mediaId = attr.getMediaId();
      Media media = attr.getMedia();
      logger.debug("Checking if everything is prepared");
      Path donePath = media.getMediaDir().resolve("prepare.done");
      if (Files.isRegularFile(donePath)) {
        logger.debug("Prepare done file "+donePath+" already exists");
        return 0;
      }
      if (! isReady(media, DEPENDENCIES)) {
        throw new MCSPendingException();
      }
      logger.trace("Prepare done "+donePath+" LOCK");
      LOCK_MANAGER.lock(mediaId);
      try {
        // Checked again under the lock, since another run may have created the marker after the
        // first check.
        if (Files.isRegularFile(donePath)) {
          logger.debug("Prepare done "+donePath+" already exists - inner");
          return 0;
        }
        logger.debug("All objects prepared");
        // A media with a master is handed to NotifyMaster instead of building its DICOMDIR here.
        if (media.getMaster() != null) {
          logger.info("Call notify master "+media.getMaster());
          NotifyMaster.startTask(attr.getSession(), attr.getContext(), mediaId, media.getMaster());
        } else {
          logger.info("Call MkDicomDir");
          MkDicomDir.startTask(attr.getSession(), attr.getContext(), mediaId);
        }
        // The marker is written only after the next task was scheduled. A failure to create it is
        // swallowed.
        try { Files.createFile(donePath); } catch (Throwable ignored) {}
      } finally {
        LOCK_MANAGER.release(mediaId);
        logger.trace("Prepare done "+donePath+" RELEASE");
      }
      // Runs after the lock is released and only on the path that scheduled a task. The early
      // returns for an existing marker skip it.
      if (media.getMaster() != null) {
        media.moveLog(logger);
      }
      return 0;
    } catch (MCSPendingException mcspEx) {
      throw mcspEx;
    } catch (Throwable th) {
      logger.catching(th);
      return 1;
    }

  }

  @Override
  public TaskDuplicate getDuplicateID(Properties args) {
    // Keyed by media id only, so one prepare wait per media is treated as a duplicate.
    return new TaskDuplicate("WaitForPrepare."+secureMediaId(getMediaId(args)), 0);
  }

  @Override
  protected String getDisplayName(Properties args) {
    return "Waits for all DICOM objects to be added to the DICOM media get prepared";
  }

  @Override
  protected List<String> getResources(Properties args) {
    List<String> resources = new ArrayList<>();
    resources.add("System.MCS.WaitForPrepare."+secureMediaId(getMediaId(args)));
    return resources;
  }
}
