/*
 * Client side of the activity manager, which sends each activity add or remove to the TaskdFacade
 * fetched from the Connector singleton. The three query methods log a debug trace and then throw
 * RuntimeException, so they work only inside taskd. setProcMode ignores its arguments and
 * getProcMode returns -1.
 */
package com.calretro.pacs.store;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.util.Helper;

/**
 *  Client side ActiveStudyMgr
 *
 */
public class ActiveStudyMgrRMI implements ActiveStudyMgrIface
{

   /**
    *  Adds activity task through taskd
    */
   public void addActivity( String studyUid, ActiveStudyMgr.Activity task ) throws java.lang.InterruptedException
   {
      // The facade is looked up on every call, not cached, so each call uses whatever the
      // Connector hands out at that moment.
      TaskdFacade taskd = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);

      taskd.addActivity( studyUid, task );
   }

   /**
    *  Removes activity task through taskd
    *  Should be called as part of cleanup procedures
    */
   public void removeActivity( String studyUid, ActiveStudyMgr.Activity task ) throws java.lang.InterruptedException
   {
      TaskdFacade taskd = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
      taskd.removeActivity( studyUid, task );
   }


   public ActiveStudyMgr.StudyActivityInfo getActivityInfo(String studyUid)
   {
      Helper.debugTrace();
      // The exception is unchecked, so callers that reach this from outside taskd fail at run time
      // rather than at compile time.
      throw new RuntimeException("This call (getActivityInfo) should never be called from outside of taskd.");
   }
		
   public int otherLocalActivity( String study )
   {
      Helper.debugTrace();
      throw new RuntimeException("This call (otherLocalActivity) should never be called from outside of taskd.");
   }

   public int otherGlobalActivity( String study, com.calretro.pacs.store.RegistrationDBConnector conn ) throws mellevex.exception.IMException
   {
      Helper.debugTrace();
      throw new RuntimeException("This call (otherGlobalActivity) should never be called from outside of taskd.");
   }

   public void setProcMode( String study, int procmode, RegistrationDBConnector conn ) throws IMException
   {
   }

   public int getProcMode( String study, RegistrationDBConnector conn ) throws IMException
   {
      // Every study and connector gets the same -1 here.
      return -1;
   }
}
