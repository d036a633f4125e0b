/*
 * Declares calls to add or remove an activity for a study, read its activity info, and ask whether
 * it might need reheat.
 */
package com.calretro.pacs.store;

public interface ActiveStudyMgrIface {
    void addActivity(String study, ActiveStudyMgr.Activity task) throws InterruptedException;
    void removeActivity(String study, ActiveStudyMgr.Activity task) throws InterruptedException;
    ActiveStudyMgr.StudyActivityInfo getActivityInfo(String study);
    boolean mightNeedReheat(String study);
}
