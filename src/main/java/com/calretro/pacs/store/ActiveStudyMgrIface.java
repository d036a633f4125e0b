/*
 * Declares the calls for tracking activities on a study, reading and writing its processing mode,
 * and counting other local or global activity, all keyed by study UID; the client and server both
 * implement it.
 */
package com.calretro.pacs.store;

import mellevex.exception.IMException;

/**
 *  Mgr should be updated with active actions
 *  Implemented by both client & server
 */
public interface ActiveStudyMgrIface
{

   /**
    * Adding and removing an activity may block, so callers must handle InterruptedException.
    */
   public abstract void addActivity( String studyUid, ActiveStudyMgr.Activity task ) throws java.lang.InterruptedException;


   public abstract void setProcMode( String studyUid, int procMode, RegistrationDBConnector conn) throws IMException;
   public abstract int getProcMode( String studyUid, RegistrationDBConnector conn ) throws IMException;


   public abstract void removeActivity( String studyUid, ActiveStudyMgr.Activity task ) throws java.lang.InterruptedException;


   public abstract ActiveStudyMgr.StudyActivityInfo getActivityInfo(String studyUid);

   public abstract int otherLocalActivity( String study );

   public abstract int otherGlobalActivity( String study,  RegistrationDBConnector conn ) throws IMException;

}
