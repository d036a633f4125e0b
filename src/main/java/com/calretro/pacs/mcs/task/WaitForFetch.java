/*
 * Waits, for one media and one study, until the fetch of that study's objects has finished, then
 * schedules PrepareStudy and records completion in a marker file in the media directory.
 * createProgressItem inserts the PENDING WAIT_FOR_FETCH row, and startTask moves it to SCHEDULED
 * and queues a delayed child task that carries the progress item id, media id and study.
 * performStep runs in that task and throws MCSPendingException until isReady finds no unfinished
 * FETCH_OBJECT row and an empty flag. The marker file is checked again while a lock keyed by media
 * id is held, so concurrent runs in this process schedule PrepareStudy only once.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.entities.TableEnum;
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
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.TaskOption;
import mellevex.util.LockMgr;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;

/**
 * Waits for remote objects to be fetched and schedules PrepareStudy
 */
public class WaitForFetch extends TaskBase implements Collapsible {
  static final String TASK_PRIORITY_ID = "MCS_WAITFETCH";

  static EnumSet<Step> DEPENDENCIES = EnumSet.of(Step.FETCH_OBJECT);

  static final LockMgr LOCK_MANAGER = new LockMgr();

  /**
   * Vendor SQL error code compared in createProgressItem. An insert that fails with this code is
   * ignored, so creating the item twice for the same media and study does not raise an error.
   */
  public static final int ER_DUP_ENTRY = 1062;

  /**
   * Inserts the row with step id set to the study and flag 'D'. Because isReady returns true only
   * for a null or empty flag, this 'D' keeps the task pending until the flag is cleared.
   */
  public static void createProgressItem(Session session, String mediaId, String study) throws MCSException {
    try {
      LDSProgressItem lpi = new LDSProgressItem(session);
      lpi.setMediaId(mediaId);
      lpi.setStep(Step.WAIT_FOR_FETCH);
      lpi.setStepId(study);
      lpi.setStatus(Status.PENDING);
      lpi.setFlag('D');
      lpi.setMaxScore(1);
      lpi.setActualScore(0);
      lpi.commit();
      LogManager.getLogger(WaitForFetch.class).debug("Progress Item inserted: "+lpi.getRecordId());
    } catch (SQLException sqlEx) {
      if (ER_DUP_ENTRY != sqlEx.getErrorCode()) {
        throw new MCSException(sqlEx);
      }
    } catch (Exception e) {
      throw new MCSException(e);
    }
  }

  public static void startTask(Session session, IMScriptContext context, String mediaId, String study) throws MCSException {
    try {
      // Moves the row from PENDING to SCHEDULED and returns its id, which the child task receives
      // as the MCSSTEP option.
      String piId = LDSProgressItem.updateRecord(Step.WAIT_FOR_FETCH, mediaId, study, "", Status.PENDING, Status.SCHEDULED);
      LogManager.getLogger(WaitForFetch.class).debug("WaitForFetch.startTask Progress Item ID: "+piId);
      StringBuilder sbCmd = new StringBuilder(256);
      sbCmd.append(WaitForFetch.class.getCanonicalName());
      TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
      TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
      TaskOption.appendTo(sbCmd, MCSOption.STUDY, study);
      // The child is a Java class task with a delayed start. Because the class is Collapsible,
      // duplicate queued runs can be merged through getDuplicateID.
      context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString(),
                              TaskType.JavaClass, new TimeType(TimeType.TimeMode.delay),
                              TaskCollapseType.Post);
    } catch (MCSException mcsEx) {
      // MCSException passes through unwrapped. Every other Throwable is wrapped with a fixed
      // message.
      throw mcsEx;
    } catch (Throwable th) {
      throw new MCSException("Creating WaitForFetch task failed", th);
    }
  }

  public WaitForFetch() {
    super(Step.WAIT_FOR_FETCH);
  }

  @Override
  void addOptions() {
    // STUDY is registered because performStep reads it from the task arguments.
    options.add(MCSOption.STUDY);
  }

  @Override
  void setChildIDs(IMScriptContext context) {
    // Child id 1 is mapped to the priority id of the PrepareStudy task that performStep starts.
    context.setChildID("MCS_PREPARE_STUDY", 1);
  }

  @Override
  int performStep(TaskAttributes attr) throws MCSPendingException {
    try {
      String mediaId = attr.getMediaId();
      Media media = attr.getMedia();
      String study = attr.getArg(MCSOption.STUDY.name());
      logger.debug("Checking if the entire study get fetched for "+study);
      // For study "1.2.3" the marker file is "fetch.1.2.3.done" in the media directory.
      Path donePath = media.getMediaDir().resolve("fetch."+study+".done");
      if (Files.isRegularFile(donePath)) {
        logger.debug("Prepare done file "+donePath+" already exists");
        return 0;
      }
      if (! isReady(media, study)) {
        throw new MCSPendingException();
      }
      logger.trace("Study fetch done "+donePath+" LOCK");
      LOCK_MANAGER.lock(mediaId);
      try {
        // Checked again under the lock because another run may have created the marker between the
        // first check and acquiring the lock.
        if (Files.isRegularFile(donePath)) {
          logger.debug("Study fetch done "+donePath+" already exists - inner");
          return 0;
        }
        logger.debug("All objects are fetched for "+study);
        logger.info("Call PrepareStudy for "+study);
        PrepareStudy.startTask(attr.getSession(), attr.getContext(), mediaId, study);
        // The marker is created only after PrepareStudy was scheduled. Any failure to create it is
        // swallowed, and the step still returns 0.
        try { Files.createFile(donePath); } catch (Throwable ignored) {}
      } finally {
        // Released in finally so that the early return above and any exception both free the lock
        // for this media id.
        LOCK_MANAGER.release(mediaId);
        logger.trace("Study fetch done "+donePath+" RELEASE");
      }
      return 0;
    } catch (MCSPendingException mcspEx) {
      throw mcspEx;
    } catch (Throwable th) {
      logger.catching(th);
      return 1;
    }
  }

  /**
   * Readiness needs two conditions. No FETCH_OBJECT row for this media and study may be in a state
   * other than DONE, and this study's WAIT_FOR_FETCH row must have a null or empty flag.
   */
  boolean isReady(Media media, String study) throws MCSException {
    StringBuilder sb = new StringBuilder(256);
    sb.append("SELECT MCSPROGID, STEPNAME from ").append(TableEnum.MCSPROGRESSTBL.getTableSQLName())
      .append(" WHERE STEPNAME IN ('").append(Step.FETCH_OBJECT.toString())
      .append("') AND MCSMEDIAID=? AND PSTATUS<>? AND STEPID=?");
    try (SmartPreparedStatement pst = EPDBConnector.getCachedSpsWithParams(sb.toString(),
                                                                           new Object[] { media.getMediaId(), Status.DONE.name(), study })) {
      logger.trace(pst.toString());
      try (ResultSet rs = pst.executeQuery()) {
        if (rs.next()) {
          // If there is result in this query, it means there are still items
          // to be fetched.
          logger.debug("First incomplete dependency: "+rs.getString(1) + " / " + rs.getString(2));
          return false;
        }
      }
    } catch (SQLException sqlEx) {
      throw new MCSException("Checking WaitForFetch dependencies for "+media.getMediaId()+" failed", sqlEx);
    }
    // The builder is cleared and reused for the flag query.
    sb.setLength(0);
    sb.append("SELECT FLAG from ").append(TableEnum.MCSPROGRESSTBL.getTableSQLName())
      .append(" WHERE STEPNAME IN ('").append(Step.WAIT_FOR_FETCH.toString())
      .append("') AND MCSMEDIAID=? AND STEPID=?");
    try (SmartPreparedStatement pst = EPDBConnector.getCachedSpsWithParams(sb.toString(),
                                                                           new Object[] { media.getMediaId(), study })) {
      logger.trace(pst.toString());
      try (ResultSet rs = pst.executeQuery()) {
        rs.next();
        String flag = rs.getString("FLAG");
        logger.debug("WaitForFetch flag for '"+study+"': '"+flag+"'");
        // A flag of 'D', as set by createProgressItem, yields false.
        return flag == null || flag.isEmpty();
      }
    } catch (SQLException sqlEx) {
      throw new MCSException("Checking WaitForFetch flag for "+media.getMediaId()+" failed", sqlEx);
    }
  }

  @Override
  public TaskDuplicate getDuplicateID(Properties args) {
    // The study is appended to the media id before secureMediaId, so duplicates are detected per
    // media and study.
    return new TaskDuplicate("WaitForFetch."+secureMediaId(getMediaId(args)+args.getProperty(MCSOption.STUDY.name())), 0);
  }

  @Override
  protected String getDisplayName(Properties args) {
    return "Waits for DICOM objects get fetched from archive";
  }

  @Override
  protected List<String> getResources(Properties args) {
    List<String> resources = new ArrayList<>();
    // The resource is keyed by media only, so WaitForFetch tasks for different studies of one
    // media share it.
    resources.add("System.MCS.WaitForFetch."+secureMediaId(getMediaId(args)));
    return resources;
  }
}
