/*
 * Implements the local TaskdFacade by forwarding each call to a TaskdFacadeRMI stub looked up
 * under TaskdFacadeRMI.RegistryName at the given host and port. Every method follows the same
 * pattern: it calls the stub, and on RemoteException it invalidates the stub and tries exactly
 * once more. A second RemoteException invalidates the stub again and is rethrown as a
 * ConnectorException, which must be unchecked because no method declares it. Stub handling and the
 * host, port and registryName fields come from RMIClientBase. Only RemoteException is caught, so
 * any other exception from the remote side reaches the caller unchanged.
 */
package com.calretro.pacs.common.interfaces.rmi;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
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

/**
 * The type argument tells the base class which remote interface getStub returns.
 */
public class TaskdFacadeRMIClient extends RMIClientBase<TaskdFacadeRMI> implements TaskdFacade
{
    /**
     * The lookup name is always TaskdFacadeRMI.RegistryName; only host and port vary between
     * instances.
     */
    public TaskdFacadeRMIClient(String host, int port)
    {
        super(host, port, TaskdFacadeRMI.RegistryName);
    }

    /**
     * Arguments are positional: this method's tType, cType and collType fill the interface's
     * dbType, tType and cType slots. The names differ, but the order TaskType, TimeType,
     * TaskCollapseType must be kept.
     */
    public String addTask(String studyUid, String patientId, TaskType tType,
                          TimeType cType, TaskCollapseType collType, String subType, String args,
                          String sourceName, String destName, int chunkSize)
    {
        try
        {
            return getStub().addTask(studyUid, patientId, tType, cType, collType, subType, args,
                    sourceName, destName, chunkSize);
        }
        catch (RemoteException e)
        {
            // The first failure is not reported to the caller; dropping the stub lets the
            // following getStub call supply a new one instead of reusing the one that just failed.
            invalidateStub();
            try
            {
                // This is the only retry, and it sends the same arguments unchanged.
                return getStub().addTask(studyUid, patientId, tType, cType, collType, subType, args,
                        sourceName, destName, chunkSize);
            }
            catch (RemoteException e1)
            {
                // Invalidating again before throwing means the next call on any method of this
                // client also starts from a new getStub.
                invalidateStub();
                // The message names the method, host, port and registry name, and e1 becomes the
                // cause; the first exception e is discarded.
                throw new ConnectorException("RMI call (TaskdFacadeRMI.addTask()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * Two consecutive RemoteExceptions end in a ConnectorException, so a failure never surfaces
     * here as a null return.
     */
    public JobInfo getJobs()
    {
        try
        {
            return getStub().getJobs();
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().getJobs();
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.getJobs()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * Trace: the first call throws, the stub is invalidated, and the second call returns a Job.
     * The caller receives that Job and never learns that an attempt failed.
     */
    public Job getTotalCount()
    {
        try
        {
            return getStub().getTotalCount();
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().getTotalCount();
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.getTotalCount()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * The Date returned is whatever the remote facade produced on the attempt that succeeded.
     */
    public Date getCurrentTime()
    {
        try
        {
            return getStub().getCurrentTime();
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().getCurrentTime();
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.getCurrentTime()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * Both arguments are forwarded unchanged on each attempt; this client does not check them, so
     * null handling is left to the remote side.
     */
    public NewObjectsResult getNewObjectsForStudy(String studyUid, Date startingFrom)
    {
        try
        {
            return getStub().getNewObjectsForStudy(studyUid, startingFrom);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().getNewObjectsForStudy(studyUid, startingFrom);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.getNewObjectsForStudy()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * The remote boolean is returned as is. Being unable to reach the remote object twice in a row
     * shows up as a ConnectorException, not as false.
     */
    public boolean deleteJob(String jobID)
    {
        try
        {
            return getStub().deleteJob(jobID);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().deleteJob(jobID);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.deleteJob()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * Both IDs go to the remote deleteSubJob in the same order on both attempts.
     */
    public boolean deleteSubJob(String jobID, String subJobID)
    {
        try
        {
            return getStub().deleteSubJob(jobID, subJobID);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().deleteSubJob(jobID, subJobID);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.deleteSubJob()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * Trace: the first call throws RemoteException, the stub is invalidated, and the retry returns
     * true, so the caller gets true. If the retry also throws, the caller gets a
     * ConnectorException naming suspend.
     */
    public boolean suspend(String jobID, String subJobID)
    {
        try
        {
            return getStub().suspend(jobID, subJobID);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().suspend(jobID, subJobID);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.suspend()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * Same flow as suspend; only the method name in the ConnectorException message differs.
     */
    public boolean schedule(String jobID, String subJobID)
    {
        try
        {
            return getStub().schedule(jobID, subJobID);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().schedule(jobID, subJobID);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.schedule()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * chunkSize is sent unchanged to the remote changeRelPri on both attempts, together with the
     * job and sub-job IDs.
     */
    public boolean changeRelPri(String jobID, String subJobID, int chunkSize)
    {
        try
        {
            return getStub().changeRelPri(jobID, subJobID, chunkSize);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().changeRelPri(jobID, subJobID, chunkSize);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.changeRelPri()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * Takes no arguments, so the retry sends nothing beyond the method call itself.
     */
    public boolean refreshLicense()
    {
        try
        {
            return getStub().refreshLicense();
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().refreshLicense();
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.refreshLicense()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * An IMException thrown by the remote facade is not a RemoteException, so it skips the retry
     * and reaches the caller from the first attempt. Only transport failures are retried.
     */
    public int deleteTasksForStudy(String studyUid) throws IMException
    {
        try
        {
            return getStub().deleteTasksForStudy(studyUid);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().deleteTasksForStudy(studyUid);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.deleteTasksForStudy()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * The same tTypes list is sent on each attempt; the result is the remote int.
     */
    public int liveTasksByStudy(String studyUid, List<String> tTypes)
    {
        try
        {
            return getStub().liveTasksByStudy(studyUid, tTypes);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().liveTasksByStudy(studyUid, tTypes);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.liveTasksByStudy()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * Returns the map built remotely, keyed as the remote facade chose; both lists are sent whole
     * on each attempt.
     */
    public Map<String, Integer> liveTasksByStudies(List<String> studyUids, List<String> tTypes)
    {
        try
        {
            return getStub().liveTasksByStudies(studyUids, tTypes);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().liveTasksByStudies(studyUids, tTypes);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.liveTasksByStudies()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * A void call: success is signalled only by returning without an exception.
     */
    public void addActivity(String studyUid, ActiveStudyMgr.Activity intType)
    {
        try
        {
            getStub().addActivity(studyUid, intType);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                getStub().addActivity(studyUid, intType);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.addActivity()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * Mirrors addActivity with the same study UID and activity type, and follows the same retry
     * and failure path.
     */
    public void removeActivity(String studyUid, ActiveStudyMgr.Activity intType)
    {
        try
        {
            getStub().removeActivity(studyUid, intType);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                getStub().removeActivity(studyUid, intType);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.removeActivity()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }

    /**
     * The tasks array is sent in full on each attempt, and the int result is whatever the remote
     * facade returns.
     */
    public int runTask(String id, String[] tasks)
    {
        try
        {
            return getStub().runTask(id, tasks);
        }
        catch (RemoteException e)
        {
            invalidateStub();
            try
            {
                return getStub().runTask(id, tasks);
            }
            catch (RemoteException e1)
            {
                invalidateStub();
                throw new ConnectorException("RMI call (TaskdFacadeRMI.runTask()) failed on remote object which is located in RMI registry (" +
                        host + ":" + port + ") under name (" + registryName + ")", e1);
            }
        }
    }
}
