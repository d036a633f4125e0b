/*
 * Adapts a local TaskdFacade to the TaskdFacadeRMI remote interface by forwarding every call with
 * its arguments unchanged and returning the facade's result as is. It holds no state other than
 * the facade given at construction. It adds no retry, logging or exception translation, so
 * whatever the facade throws goes back through the RMI runtime to the remote caller. An instance
 * must be exported and bound under TaskdFacadeRMI.RegistryName for TaskdFacadeRMIClient, which
 * looks up that name, to reach it.
 */
package com.calretro.pacs.common.interfaces.rmi;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.ActiveStudyMgr;

import mellevex.exception.IMException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TaskdFacadeRMIServer implements TaskdFacadeRMI
{
    /**
     * This is the single delegate for every method; it is set once in the constructor and not
     * checked there, so a null facade only fails with NullPointerException on the first remote
     * call.
     */
    private TaskdFacade facade;

    public TaskdFacadeRMIServer(TaskdFacade facade)
    {
        this.facade = facade;
    }

    public String addTask(String studyUid, String patientId, TaskType dbType, TimeType tType,
                          TaskCollapseType cType, String subType, String args, String sourceName, String destName, int chunkSize) throws RemoteException
    {
        // Parameters keep the interface's names and order, so the facade receives the TaskType,
        // TimeType and TaskCollapseType in the positions the client sent them.
        return facade.addTask(studyUid, patientId, dbType, tType, cType, subType, args, sourceName, destName, chunkSize);
    }

    public JobInfo getJobs() throws RemoteException
    {
        return facade.getJobs();
    }

    public Job getTotalCount() throws RemoteException
    {
        return facade.getTotalCount();
    }

    public Date getCurrentTime() throws RemoteException
    {
        return facade.getCurrentTime();
    }

    public NewObjectsResult getNewObjectsForStudy(String studyUid, Date startingFrom) throws RemoteException
    {
        return facade.getNewObjectsForStudy(studyUid, startingFrom);
    }

    public boolean deleteJob(String jobID) throws RemoteException
    {
        return facade.deleteJob(jobID);
    }

    public boolean deleteSubJob(String jobID, String subJobID) throws RemoteException
    {
        return facade.deleteSubJob(jobID, subJobID);
    }

    public boolean suspend(String jobID, String subJobID) throws RemoteException
    {
        return facade.suspend(jobID, subJobID);
    }

    public boolean schedule(String jobID, String subJobID) throws RemoteException
    {
        return facade.schedule(jobID, subJobID);
    }

    public boolean changeRelPri(String jobID, String subJobID, int chunkSize) throws RemoteException
    {
        return facade.changeRelPri(jobID, subJobID, chunkSize);
    }

    public boolean refreshLicense() throws RemoteException
    {
        return facade.refreshLicense();
    }

    /**
     * IMException is declared alongside RemoteException so a failure from the facade passes back
     * to the remote caller rather than being wrapped.
     */
    public int deleteTasksForStudy(String studyUid) throws IMException, RemoteException
    {
        return facade.deleteTasksForStudy(studyUid);
    }

    public int liveTasksByStudy(String studyUid, List<String> tTypes) throws RemoteException
    {
        return facade.liveTasksByStudy(studyUid, tTypes);
    }

    public Map<String, Integer> liveTasksByStudies(List<String> studyUids, List<String> tTypes) throws RemoteException
    {
        return facade.liveTasksByStudies(studyUids, tTypes);
    }

    /**
     * The remote caller sees success as soon as the facade returns.
     */
    public void addActivity(String studyUid, ActiveStudyMgr.Activity intType) throws RemoteException
    {
        facade.addActivity(studyUid, intType);
    }

    public void removeActivity(String studyUid, ActiveStudyMgr.Activity intType) throws RemoteException
    {
        facade.removeActivity(studyUid, intType);
    }

    public int runTask(String id, String[] tasks) throws RemoteException
    {
        return facade.runTask(id, tasks);
    }
}
