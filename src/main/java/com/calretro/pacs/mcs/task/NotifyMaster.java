/*
 * Reports to a media's master device that work on a remote site is done, and handles that report
 * on the receiving side. startTask commits a progress item keyed by the master name and queues
 * this class with the master as its device option. performStep takes the master from the media
 * record, returns without calling while that peer is down, and sends an OK or ERROR
 * NotifyMasterCall carrying this server's id. rmiNotifyMaster is the receiving handler: OK starts
 * a download from the reporting hub, and anything else fails the media.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSPendingException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.mcs.NotifyMasterCall;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.rmi.RMISubstitute;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 * Media Creator Subtask: Notifies master device at remote site that media is ready to use.
 */
public class NotifyMaster extends TaskBase {
  
  /**
   * Priority name passed to createChildTask when this step is queued.
   */
  final static String TASK_PRIORITY_ID = "MCS_NOTIFY_MASTER";
  
  /**
   * Starts NotifyMaster subtask.
   * @param session the session to use.
   * @param context context for spawning subtasks.
   * @param mediaId Media ID.
   * @param master Master device name.
   * @throws MCSException if task cannot be created.
   */
  public static void startTask(Session session, IMScriptContext context, String mediaId, String master) throws MCSException {
    try {
      // The item uses max score 1 and the master name as step id; committing first yields the
      // record id passed as the step option.
      LDSProgressItem lpi = new LDSProgressItem(session);
      lpi.setMediaId(mediaId);
      lpi.setStep(Step.NOTIFY_MASTER);
      lpi.setStepId(master);
      lpi.setStatus(Status.SCHEDULED);
      lpi.setMaxScore(1);
      lpi.commit();
      
      String piId = lpi.getRecordId();
      
      StringBuilder sbCmd = new StringBuilder(256);
      sbCmd.append(NotifyMaster.class.getCanonicalName());
      TaskOption.appendTo(sbCmd,MCSOption.MCSSTEP,piId);
      TaskOption.appendTo(sbCmd,MCSOption.MEDIA,mediaId);
      TaskOption.appendTo(sbCmd,MCSOption.DEVICE,master);
      context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
    }
    catch (MCSException mcsEx) {
      throw mcsEx;
    }
    catch (Throwable th) {
      throw new MCSException("Creating NotifyMaster task failed", th);
    }
  }

  /**
   * Creates NotifyMaster task. This is a place holder to be instantiated by
   * task daemon. Use startTask method to start the task.
   */
  public NotifyMaster() {
    super(Step.NOTIFY_MASTER);
  }

  @Override
  void addOptions() {
    // Registers DEVICE so the master name given by startTask is among this task's options.
    options.add(MCSOption.DEVICE);
  }
  
  @Override
  void setChildIDs(IMScriptContext context) {
  }
  
  @Override
  boolean skipByStatus(TaskAttributes attr) {
    return false;
  }  
  
  @Override
  int performStep(TaskAttributes attr) throws MCSPendingException {
    try {
      String mediaId=attr.getMediaId();
      Media media = attr.getMedia();
      String master=media.getMaster();
      logger.debug("Notify Master "+master+" is running for "+mediaId);
      
      // The master comes from the media record rather than the device option; an unknown device
      // returns -1, while a down peer returns 1, the same as a thrown error.
      if (null==master || null==DotcomConfig.getConfig().getDevice(master)) {
        logger.error("Invalid master: "+master);
        return -1;
      }
            
      if (IMNetScript.isPeerDown(master)) {
        logger.debug("Master "+master+" is down");
        return 1;
      }

      NotifyMasterCall.Result result;      
      // Only the ERROR status is reported as ERROR; every other media status is sent as OK.
      if (Status.ERROR==media.getStatus()) {
        result=NotifyMasterCall.Result.ERROR;        
      }
      else {
        result=NotifyMasterCall.Result.OK;
      }
      RMISubstitute.invoke(attr.getSession(), new NotifyMasterCall(mediaId, master, DotcomConfig.selfId(), result));      
      return 0;
    }
    catch (Throwable th) {
      logger.catching(th);
      return 1;
    }
  }
  
  /**
   * Handler invoked with the receiving side's RMIContext, where hub is the sender; it returns TRUE
   * when handled, and exceptions are logged and then rethrown to the caller.
   */
  public static Boolean rmiNotifyMaster(RMIContext context, String mediaId, String hub, NotifyMasterCall.Result result) throws Exception {
    Logger logger = LogManager.getLogger(NotifyMaster.class);
    // mcsid tags this thread's log lines with the media id and is removed in finally, even on
    // error.
    ThreadContext.put("mcsid", mediaId);
    try {
      if (result==NotifyMasterCall.Result.OK) {
        logger.info("Preparing objects at " + hub + " for media " + mediaId + " completed");          
        // A new IMScriptContext is built here because this handler is given no task context.
        DownloadFromHub.startTask(context.getSession(), new IMScriptContext(), mediaId, hub);
      }
      else { // error
        logger.info("Preparing objects at " + hub + " for media " + mediaId + " failed");
        Session session=context.getSession();
        Media.get(session, mediaId).fail(session, logger);
      }
    }
    catch (Exception ex) {
      logger.error("Processing notification from "+hub+" for "+mediaId+" error:");
      logger.catching(ex);
      throw ex;
    }
    finally {
      ThreadContext.remove("mcsid");
    }
    return Boolean.TRUE;
  }
  
  protected String getDisplayName(Properties args) {
    return "Notifies master about preparing remote studies for DICOM media is completed";
  }
  
  @Override
  protected String getProperty(String property, Properties args) {
    // For 1PPE the master from the DEVICE option is used when present; otherwise the base value
    // applies.
    if("1PPE".equals(property)) {
      String master=args.getProperty(MCSOption.DEVICE.name());
      if (master!=null) {
        return master;
      }
    }
    return super.getProperty(property, args);
  }

  protected List<String> getResources(Properties args) {
    // Both resource names embed the master, so tasks aimed at the same master share these
    // resources.
    String master=args.getProperty(MCSOption.DEVICE.name());
    ArrayList<String> resources = new ArrayList<>();
    resources.add("System.MCS.NET.QUICK."+master);
    resources.add("System.NET."+master);
    return resources;
  }
}
