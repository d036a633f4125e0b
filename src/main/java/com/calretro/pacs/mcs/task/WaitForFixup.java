/*
 * Waits until every fixup and hub-download step of a media is finished, then schedules MkDicomDir
 * once and records completion in "fixup.done" in the media directory. createProgressItem inserts
 * the single PENDING WAIT_FOR_FIXUP row for the media under step id "content", and startTask moves
 * it to SCHEDULED and queues a delayed child task with the progress item id and media id.
 * performStep throws MCSPendingException until the inherited isReady accepts DEPENDENCIES. It then
 * re-checks the marker file under a lock keyed by media id, so concurrent runs in this process
 * schedule MkDicomDir only once.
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
 * Waits for objects to be fixed up and schedules making DICOMDIR
 */
public class WaitForFixup extends TaskBase implements Collapsible {
  static final String TASK_PRIORITY_ID = "MCS_WAITFIXUP";
  /**
   * Fixed step id, giving one WAIT_FOR_FIXUP row per media.
   */
  public static final String STEP_ID = "content";

  /**
   * Steps passed to the inherited isReady check in performStep.
   */
  static EnumSet<Step> DEPENDENCIES =
    EnumSet.of(Step.FIXUP_OBJECT, Step.FIXUP_STUDY, Step.DOWNLOAD_FROM_HUB);

  static final LockMgr LOCK_MANAGER = new LockMgr();

  /**
   * Unlike WaitForFetch, no flag is set here, and any exception, including a duplicate insert, is
   * wrapped in MCSException.
   */
  public static void createProgressItem(Session session, String mediaId) throws MCSException {
    try {
      LDSProgressItem lpi = new LDSProgressItem(session);
      lpi.setMediaId(mediaId);
      lpi.setStep(Step.WAIT_FOR_FIXUP);
      lpi.setStepId(STEP_ID);
      lpi.setStatus(Status.PENDING);
      lpi.setMaxScore(1);
      lpi.setActualScore(0);
      lpi.commit();
    } catch (Exception e) {
      throw new MCSException(e);
    }
  }

  public static void startTask(Session session, IMScriptContext context, String mediaId) throws MCSException {
    try {
      // Moves the row from PENDING to SCHEDULED and returns its id, which the child receives as
      // MCSSTEP.
      String piId = LDSProgressItem.updateRecord(Step.WAIT_FOR_FIXUP, mediaId, STEP_ID, "", Status.PENDING, Status.SCHEDULED);
      StringBuilder sbCmd = new StringBuilder(256);
      sbCmd.append(WaitForFixup.class.getCanonicalName());
      TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
      TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
      context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString(),
                              TaskType.JavaClass, new TimeType(TimeType.TimeMode.delay),
                              TaskCollapseType.Post);
    } catch (MCSException mcsEx) {
      throw mcsEx;
    } catch (Throwable th) {
      throw new MCSException("Creating WaitForFixup task failed", th);
    }
  }

  public WaitForFixup() {
    super(Step.WAIT_FOR_FIXUP);
  }

  @Override
  void addOptions() {
  }

  @Override
  void setChildIDs(IMScriptContext context) {
    // Child id 1 is mapped to the MkDicomDir priority id used in performStep.
    context.setChildID("MCS_DICOMDIR", 1);
  }

  @Override
  int performStep(TaskAttributes attr) throws MCSPendingException {
    try {
      String mediaId = attr.getMediaId();
      Media media = attr.getMedia();
      logger.debug("Checking if everything is prepared");
      Path donePath = media.getMediaDir().resolve("fixup.done");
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
        // Checked again under the lock, since another run may have finished between the first
        // check and acquiring the lock.
        if (Files.isRegularFile(donePath)) {
          logger.debug("Prepare done "+donePath+" already exists - inner");
          return 0;
        }
        logger.debug("All objects are fixed up");
        logger.info("Call MkDicomDir");
        MkDicomDir.startTask(attr.getSession(), attr.getContext(), mediaId);
        // The marker is written after MkDicomDir was scheduled. A failure to create it is
        // swallowed.
        try { Files.createFile(donePath); } catch (Throwable ignored) {}
      } finally {
        LOCK_MANAGER.release(mediaId);
        logger.trace("Prepare done "+donePath+" RELEASE");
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
    // Keyed by media id only, because there is one fixup wait per media.
    return new TaskDuplicate("WaitForFixup."+secureMediaId(getMediaId(args)), 0);
  }

  @Override
  protected String getDisplayName(Properties args) {
    return "Waits for all DICOM objects received from hub(s) get fixed up";
  }

  @Override
  protected List<String> getResources(Properties args) {
    List<String> resources = new ArrayList<>();
    resources.add("System.MCS.WaitForFixup."+secureMediaId(getMediaId(args)));
    return resources;
  }
}
