/*
 * Defines the remote interface of the task facade exposed over Java RMI. Every method declares
 * RemoteException, so callers must handle transport failure separately from the method's own
 * result. TaskdFacadeRMIClient calls a stub of this interface on behalf of the local TaskdFacade,
 * and TaskdFacadeRMIServer implements it by delegating to a local TaskdFacade. A call therefore
 * passes from client to stub to server to facade. Under RMI, non-remote arguments and results must
 * be serializable to cross the connection.
 */
package com.calretro.pacs.common.interfaces.rmi;

import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.JobInfo;
import com.calretro.pacs.modules.gwt.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.ActiveStudyMgr;

import mellevex.exception.IMException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TaskdFacadeRMI extends Remote
{
    /**
     * The client hands this name to its base class as the registry lookup key, so a remote object
     * must be bound under exactly this name for client calls to reach it.
     */
    public static final String RegistryName = "TaskdFacade";

    String addTask(String studyUid, String patientId, TaskType dbType, TimeType tType,
                          TaskCollapseType cType, String subType, String args, String sourceName, String destName, int chunkSize) throws RemoteException;

    JobInfo getJobs() throws RemoteException;

    Job getTotalCount() throws RemoteException;

    Date getCurrentTime() throws RemoteException;

    NewObjectsResult getNewObjectsForStudy(String studyUid, Date startingFrom) throws RemoteException;

    boolean deleteJob(String jobID) throws RemoteException;

    boolean deleteSubJob(String JobID, String subJobID) throws RemoteException;

    boolean suspend(String JobID, String subJobID) throws RemoteException;

    boolean schedule(String JobID, String subJobID) throws RemoteException;

    boolean changeRelPri(String JobID, String subJobID, int chunkSize) throws RemoteException;

    boolean refreshLicense() throws RemoteException;

    /**
     * This is the only method that declares IMException besides RemoteException, which keeps an
     * application failure here distinct from a transport failure.
     */
    int deleteTasksForStudy(String studyUid) throws IMException, RemoteException;

    int liveTasksByStudy(String studyUid, List<String> tTypes) throws RemoteException;

    Map<String, Integer> liveTasksByStudies(List<String> studyUids, List<String> tTypes) throws RemoteException;

    // Methods for adding and removing study interactions to ActiveStudyMgr
    void addActivity(String studyUid, ActiveStudyMgr.Activity intType) throws RemoteException;

    void removeActivity(String studyUid, ActiveStudyMgr.Activity intType) throws RemoteException;

    int runTask(String id, String[] tasks) throws RemoteException;
}
