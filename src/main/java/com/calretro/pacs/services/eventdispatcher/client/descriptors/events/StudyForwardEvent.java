/*
 * Records how forwarding a study turned out. Both factories use the STUDY_FORWARD type at study
 * level and differ in priority (INFO or ERROR) and wording. The message joins the user id, partial
 * and modality text from helper methods, the patient display name and optional extra text.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

/**
 * Encapsulates information about the forwarding of a study
 */
public class StudyForwardEvent extends LoggedStudyEvent {
   private static final long serialVersionUID = 1L;

   public StudyForwardEvent() {}
   
   /**
    * Private, so outside code builds instances only through the two factories or the no-argument
    * constructor.
    */
   private StudyForwardEvent(String ident, EventType eventtype,
         LogPriorities priority, LEVEL level, String userid,
         String sessionid, StudyLogInfo info) {
      super(ident, eventtype, priority, level, userid, sessionid, info);
   }
   
   
   public static StudyForwardEvent createForwardOkEvent(String ident, String userid,
         String sessionid, StudyLogInfo info, String addtoInfo){
      StudyForwardEvent result = new StudyForwardEvent(ident, EventType.STUDY_FORWARD, LogPriorities.INFO, LEVEL.STUDY, userid, sessionid, info);
      // A null addtoInfo adds nothing. info must not be null, because getPartial,
      // getDisplayPatientName and getModality are called on it.
      result.setInformation(userid+getPartialMessage(info.getPartial()) +" forwarded " + info.getDisplayPatientName() +
            getModalityMessage(info.getModality())+(addtoInfo == null ? "":addtoInfo));
      return result;
   }
   
   public static StudyForwardEvent createForwardErrorEvent(String ident, String userid,
         String sessionid, StudyLogInfo info,String error, String addtoInfo){
      StudyForwardEvent result = new StudyForwardEvent(ident, EventType.STUDY_FORWARD, LogPriorities.ERROR, LEVEL.STUDY, userid, sessionid, info);
      // The error text comes last, after " ERROR:". A null error prints as "null", while a null
      // addtoInfo is dropped.
      result.setInformation(userid+getPartialMessage(info.getPartial()) + " tried to forward " + info.getDisplayPatientName() +
            getModalityMessage(info.getModality())+(addtoInfo == null ? "":addtoInfo)+ " ERROR:" + error);
      return result;
   }
   
}
