/*
 * Schedules the first step of building a media set and, when run by the task daemon, sorts the
 * media's studies and spawns one child task per unit of work. startTask commits a SCHEDULED
 * progress item and queues this class with that item's id and the media id as options. performStep
 * later reads the media's content rows through getStudyInfo and splits the studies into three
 * groups. Studies absent from the study table get a find task, and studies with no owner hub get a
 * prepare task. Studies owned by a hub have their content rows tagged with that hub before one
 * fetch task per hub starts; a viewer task is added when the media asks for one.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSPendingException;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;

/**
 * Starts Media Creation Process.
 * Options:
 *  -m mediaId - Media ID
 */
public class InitMedia extends TaskBase {
  public static final String SOURCE_WORKLIST = "==WORKLIST==";   
  public static final String SOURCE_ARCHIVES = "==ARCHIVES==";   
  
  /**
   * One content row of a media: existing is true when the natural left join found a matching study
   * row, and hub is the owner hub, or an empty string when that column was null.
   */
  static class StudyInfo {
    String study;
    String hub;
    boolean existing;    
    StudyInfo(String study, boolean existing, String hub) {
      this.study=study;
      this.existing=existing;
      this.hub=hub;
    }
  }

  /**
   * Priority name passed to createChildTask when this step is queued.
   */
  final static String TASK_PRIORITY_ID = "MCS_INIT";
  
  /**
   * Starts MCS Init subtask.
   * @param session the session to use.
   * @param context context for spawning subtasks.
   * @param mediaId Media ID.
   * @throws MCSException if task cannot be created.
   */
  public static void startTask(Session session, IMScriptContext context, String mediaId) throws MCSException {
    try {
      // The progress item is committed first because its record id is what the queued task
      // receives as its step option.
      LDSProgressItem lpi = new LDSProgressItem(session);
      lpi.setMediaId(mediaId);
      lpi.setStep(Step.INIT);
      lpi.setStepId("init");
      lpi.setStatus(Status.SCHEDULED);
      lpi.setMaxScore(2);
      lpi.commit();
      
      String piId = lpi.getRecordId();     
      
      StringBuilder sbCmd = new StringBuilder(256);
      sbCmd.append(InitMedia.class.getCanonicalName());
      TaskOption.appendTo(sbCmd,MCSOption.MCSSTEP,piId);
      TaskOption.appendTo(sbCmd,MCSOption.MEDIA,mediaId);
      LogManager.getLogger(InitMedia.class).debug("Schedule "+sbCmd.toString());
            
      context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
    }
    catch (MCSException mcsEx) {
      // MCSException failures pass through as they are; any other failure, including one from
      // commit or createChildTask, is wrapped below.
      throw mcsEx;
    }
    catch (Throwable th) {
      throw new MCSException("Creating InitMedia task failed", th);
    }
  }

  /**
   * Creates Init Media task. This is a place holder to be instantiated by
   * task daemon. Use startTask method to start the task.
   */
  public InitMedia() {
    super(Step.INIT);
  }

  @Override
  void addOptions() {
  }
  
  @Override
  void setChildIDs(IMScriptContext context) {
    // Registers four child names with ids 1 to 4 on the context, matching the prepare, hub fetch,
    // viewer and find tasks that performStep may spawn.
    context.setChildID("MCS_PREPARE_STUDY",1);
    context.setChildID("MCS_GET_FROM_HUB",2);
    context.setChildID("MCS_VIEWER_FILES",3);
    context.setChildID("MCS_FIND_STUDY",4);
  }
  
  /**
   * Returns one StudyInfo per distinct row of content study, matched study and owner hub for the
   * media, in result set order; the list is empty when the media has no content rows, and an
   * SQLException becomes an MCSException.
   */
  List<StudyInfo> getStudyInfo(String mediaId) throws MCSException {    
    StringBuilder sb = new StringBuilder(256);
    sb.append("select distinct ")
      .append(TableEnum.MCSCONTENTTBL.getTableSQLName())
      .append(".STYIUID,")
      .append(TableEnum.STUDYTBL.getTableSQLName())
      .append(".STYIUID, OWNERHUB")
      .append(" from ")
      .append(TableEnum.MCSCONTENTTBL.getTableSQLName())
      .append(" natural left join ")
      .append(TableEnum.STUDYTBL.getTableSQLName())
      .append(" WHERE MCSMEDIAID=?");
    
    List<StudyInfo> result = new LinkedList<>();
    try (SmartPreparedStatement pst = EPDBConnector.getCachedSpsWithParams(sb.toString(), new Object[]{mediaId}))
    {
      logger.debug(pst.toString());
      try (ResultSet rs = pst.executeQuery()) {
        while (rs.next()) {
          String study=rs.getString(1);
          // The second column is the study table's key, which the left join leaves null when the
          // study is not stored here.
          boolean exists=(rs.getString(2)!=null);          
          String hub=rs.getString(3);
          
          if (hub==null) {
            hub="";
          }
          result.add(new StudyInfo(study, exists, hub));
        }
      }
    }
    catch (SQLException sqlEx) {
      throw new MCSException("Getting study information for media studies failed",sqlEx);
    }
   
    return result;
  }

  @Override
  int performStep(TaskAttributes attr) throws MCSPendingException {
    final String mediaId = attr.getMediaId();
    final Session session = attr.getSession();
    final IMScriptContext context = attr.getContext();
    
    try {
      // Each hub's list keeps row order, but HashMap key order is unspecified, so the order in
      // which hubs are started can vary between runs.
      final Map<String, List<String>> hubStudies = new HashMap<>();
      final Set<String> missingStudies = new HashSet<>();
      final Set<String> localStudies = new HashSet<>();  
    
      for (StudyInfo info : getStudyInfo(mediaId)) {
        // A study missing locally goes to find whatever its hub; otherwise an empty hub means
        // local. Example: rows (A, found, ""), (B, found, H1), (C, not found, H1) put A in
        // localStudies, B under H1 and C in missingStudies.
        if (!info.existing) {
          missingStudies.add(info.study);
        }
        else if (info.hub==null || info.hub.isEmpty()) {
          localStudies.add(info.study);
        }
        else {
          hubStudies.computeIfAbsent(info.hub, k->new LinkedList<>()).add(info.study);
        }
      }

      if (!hubStudies.isEmpty()) {
        // One fixup progress item is created per media, and only when at least one hub study
        // exists.
        WaitForFixup.createProgressItem(session, mediaId);
        
        try (SmartPreparedStatement pstRemote = EPDBConnector.getCachedSps(
                "UPDATE "+TableEnum.MCSCONTENTTBL.getTableSQLName()+" SET SOURCE=? WHERE MCSMEDIAID=? AND STYIUID=?"))
        {
          // The media id is bound once; hub and study are rebound per row, and all of a hub's rows
          // are updated before that hub's fetch task starts.
          pstRemote.setStringArg(2, mediaId);
          for (String hub : hubStudies.keySet()) {
            pstRemote.setStringArg(1, hub);          
            for (String study : hubStudies.get(hub)) {            
              pstRemote.setStringArg(3,study);
              pstRemote.executeUpdate();
            }
            GetFromHub.startTask(session, context, mediaId, hub);
          }
        }
      }
      
      // If a later start fails, tasks already started stay scheduled and the catch below reports
      // 1.
      for (String study : localStudies) {
          PrepareStudy.startTask(session, context, mediaId, study);        
      }      
      
      for (String study : missingStudies) {
          logger.debug("MCSInit: Start Find for "+study);
          FindStudy.startTask(session, context, mediaId, study);
      }
      
      if (attr.getMedia().isAddViewer()) {
          logger.debug("MCSInit: Add viewer");
          PrepareViewerFiles.startTask(session, context, mediaId);
      } 
      return 0; 
    }
    catch (Throwable th) {
      logger.error("MCS Init error:");
      logger.catching(th);
      return 1; 
    }
  }

  protected String getDisplayName(Properties args) {
    return "Initializes DICOM media creation";
  }

  /**
   * A single resource name for this task, independent of args.
   */
  protected List<String> getResources(Properties args) {
    ArrayList<String> resources = new ArrayList<>();
    resources.add("System.MCS.InitMedia");
    return resources;
  }

}
