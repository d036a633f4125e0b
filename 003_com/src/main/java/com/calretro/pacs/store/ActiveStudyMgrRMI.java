package com.calretro.pacs.store;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.util.Helper;

/**
 * Forwards behavior to single definitive instance of ActiveStudyMgr in taskd
 */
public class ActiveStudyMgrRMI implements ActiveStudyMgrIface {

    @Override
    public void addActivity(String study, ActiveStudyMgr.Activity task) throws InterruptedException {
        TaskdFacade taskd = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
        taskd.addActivity(study, task);
    }

    @Override
    public void removeActivity(String study, ActiveStudyMgr.Activity task) throws InterruptedException {
        TaskdFacade taskd = (TaskdFacade)Connector.getInstance().get(TaskdFacade.Caller);
        taskd.removeActivity(study, task);
    }
    
    @Override
    public ActiveStudyMgr.StudyActivityInfo getActivityInfo(String study) 
    {
        Helper.debugTrace();
        // Just in case this method is ever called, throw an exception instead of returning an incorrect value.
        throw new RuntimeException("This call (getActivityInfo) should never be called from outside of taskd.");
    }
    
    @Override
    public boolean mightNeedReheat(String study) 
    {
        Helper.debugTrace();
        // Just in case this method is ever called, throw an exception instead of returning an incorrect value.
        throw new RuntimeException("This call (mightNeedReheat) should never be called from outside of taskd.");
    }
}
