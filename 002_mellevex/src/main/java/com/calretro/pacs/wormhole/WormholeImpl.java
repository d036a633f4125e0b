/*
 * Carries out the registration-side actions a wormhole origin device requests: storing a received
 * DICOM object through the registration server, recording which mount holds a repository resource,
 * marking a study deleted, and removing an object's or a whole study's database rows and files. A
 * per-device flag file named moving.from.<deviceId> in the study's meta location links these
 * operations. studyMoving creates it, and deleteStudy, cleanupObject and cleanupStudy check it
 * through isStudyMoving and return true early while it exists. Only cleanupStudy clears the flag,
 * so one study move suppresses deletes and object cleanups until the next study cleanup.
 */
package com.calretro.pacs.wormhole;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.DVCLEntityFilter;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.entities.worklist.ObjectEntityEnum;
import com.calretro.pacs.entities.worklist.ObjectEntityManager;
import com.calretro.pacs.entities.worklist.ReportEntityEnum;
import com.calretro.pacs.entities.worklist.StudyEntityEnum;
import com.calretro.pacs.intracom.cmds.StartStorescpReg;
import com.calretro.pacs.intracom.generated.ICRegMode;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.PermanentDeleteOper;
import com.calretro.pacs.nukedstudies.MetaNotFoundException;
import com.calretro.pacs.nukedstudies.NukedStudiesToolbox;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.wormhole.migrate.StudyImporter;
import com.calretro.pacs.wormhole.mounts.MountPointMapValidator;
import com.calretro.pacs.wormhole.mounts.RemoteMountPoint;
import com.calretro.pacs.wormhole.mounts.ValidatorParam;

import mellevex.dcprocessing.StudyRemover;
import mellevex.dicom.RegisterDicomFile;
import mellevex.exception.IMDBLockException;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class WormholeImpl implements Wormhole {

    protected WormholeImpl()
    {
        // intentionally empty
    }

    @Override
    public List<String> validateMountPoints(String device, List<ValidatorParam> params)
    {
        // A new validator is created on each call, and its result list is returned as is.
        return new MountPointMapValidator().validate(device, params);
    }

    @Override
    public Boolean storeDicomObject(OriginDevice device, RemoteMountPoint mountPoint, boolean isDirty, String study, String object)
    {
        try
        {
            Helper.DEBUG("wormhole.storeDicomObject", "Set mount for " + study + " to " + mountPoint.getLocal() + " (" + isDirty + ")");
            // Records the target local mount and dirty flag for the study in the DICOM repository
            // before the registration command is built; the returned dirty state is only logged
            // and does not affect the outcome.
            boolean isLocationDirty = StudyRepositoryWrapper.setMountBackdoor(Repository.DICOM, study, mountPoint.getLocal(), isDirty);
            Helper.DEBUG("wormhole.storeDicomObject", "Location for " + study + " is dirty: " + isLocationDirty);
            // The command requests a full reindex of this one object file, is flagged as coming
            // through the wormhole with the origin device id as sender, and runAt executes it at
            // the Registration role; its Boolean becomes this method's result.
            StartStorescpReg storeDicom = new StartStorescpReg();
            storeDicom.setReindexMode(ICRegMode.FULL);
            storeDicom.setFile(object);
            storeDicom.setStudy(study);
            storeDicom.setMount(mountPoint.getLocal());
            storeDicom.setSenderDevice(device.getId());
            storeDicom.setWormhole(true);
            Boolean result = storeDicom.runAt(Role.Registration);
            if (result == false)
            {
                Helper.ERRORLOG("wormhole.storeDicomObject", "Storing " + mountPoint.getLocal() + "/" + study + "/" + object + " failed at the registration server");
            }
            return result;
        }
        catch (Exception e)
        {
            // Any exception, including one from the mount update, is logged and reported as FALSE
            // rather than thrown.
            Helper.ERRORLOG("wormhole.storeDicomObject", "Exception caught while storing " + mountPoint.getLocal() + "/" + study + "/" + object + ": " + Helper.throwable2String(e));
            return Boolean.FALSE;
        }
    }

    @Override
    public boolean repohandlerCallback(OriginDevice device, String repoPath, RemoteMountPoint mount, String resource, boolean isDirty, RemoteMountPoint oldMount)
    {
        Helper.DEBUG("repohandlerCallback called, device:" + device.getId() + " ,repoPath:" + repoPath + " ,localMount:" + (mount == null? "null":mount.getLocal()) + " ,resource:" + resource + " ,dirty:" + isDirty);
        // A null path or resource, or a path that matches no Repository, is rejected with false
        // before any repository change.
        if (repoPath == null)
        {
            Helper.ERRORLOG("repoPath is null!");
            return false;
        }
        if (resource == null)
        {
            Helper.ERRORLOG("resource is null!");
            return false;
        }
        Repository repo = Repository.forPath(repoPath);
        if (repo == null)
        {
            Helper.ERRORLOG("repo not identified, repoPath:" + repoPath);
            return false;
        }
        try
        {
            String oldLocalMount = null;
            if (oldMount != null)
            {
                oldLocalMount = oldMount.getLocal();
            }
            // A null new mount is recorded for the resource without any check against the file
            // system.
            if (mount == null)
            {
            	StudyRepositoryWrapper.setActualMount(repo, resource, null, 0, isDirty, true, false, oldLocalMount, true, false);
                return true;
            }

            String localMount = mount.getLocal();
            if (localMount == null)
            {
                Helper.ERRORLOG("local mount is null");
                return false;
            }
            else if (RepositoryHandler.getLocationOnMount(repo, resource, localMount, false) != null)
            {
            	// The new mount is recorded only after getLocationOnMount finds the resource
            	// there; otherwise the call fails with false and nothing is written.
            	StudyRepositoryWrapper.setActualMount(repo, resource, localMount, 0, isDirty, true, false, oldLocalMount, true, false);
                return true;
            }
            Helper.ERRORLOG("The study is NOT on the mount, repo:" + repoPath + " , study:" + resource + " , mount:" + localMount);
            return false;
        }
        catch (SQLException|IMDBLockException e)
        {
            // Only SQL and lock errors are caught here; other runtime exceptions reach the caller.
            Helper.defaultCatch(e);
        }
        return false;
    }

    @Override
    public boolean deleteStudy(OriginDevice device, String study, String folder, PermanentDeleteOper obsMode, String invalidateDate, String invalidateTime)
    {
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
        {
            // If the meta exists but has no storestate.rec, a minimal one with ProcessMode Deleted
            // is written first; CREATE_NEW makes the write fail rather than overwrite a file
            // created meanwhile, and any failure is only logged.
            Meta m = Meta.getMeta(rdbc.nativeDB(), study, true, false);
            if (m.exists())
            {
                File storestate = new File(m.getLocation() + "/storestate.rec");
                if (!storestate.exists())
                {
                    try 
                    {
                        Files.writeString(storestate.toPath(), "Version=\"1\"\nProcessMode=\"Deleted\"\n", StandardOpenOption.CREATE_NEW);
                        Helper.DEBUG("Creating deleted storestate.rec for " + study);
                    }
                    catch (Throwable th) 
                    {
                        Helper.DEBUG("Creating deleted storestate.rec for " + study + " failed: " + th.getMessage());
                    }
                }
            }

            // The moving check comes after the storestate.rec step, so a study being moved may
            // still get that file, but no flag files, entity or reference changes are made for it.
            if (isStudyMoving(rdbc, device, study, false))
            {
                return true;
            }
            try 
            {
                // The mode picks the flag file. INVALIDATE writes an invalidated flag with the
                // given date and time and adds an empty resend file in the meta location. NUKE
                // writes a deleted flag with true and OBSOLETE with false. Any other value,
                // including null, writes none.
                if (obsMode == PermanentDeleteOper.INVALIDATE)
                {
                    NukedStudiesToolbox.createInvalidatedNukeFlagFile(null, study, "@system", invalidateDate, invalidateTime);
                    Meta meta = Meta.getMeta(rdbc.nativeDB(), study, true);
                    if (meta.exists())
                    {
                        new File(meta.getLocation() + "/resend").createNewFile();
                    }
                }
                else if (obsMode == PermanentDeleteOper.NUKE)
                {
                    NukedStudiesToolbox.createDeletedNukeFlagFile(study, "@system", true);
                }
                else if (obsMode == PermanentDeleteOper.OBSOLETE)
                {
                    NukedStudiesToolbox.createDeletedNukeFlagFile(study, "@system", false);
                }
            }
            catch (MetaNotFoundException mnfe)
            {
                // A missing meta counts as an already removed study and does not stop the
                // remaining steps.
                Helper.DEBUG("wormhole.deleteStudy", "meta not found for '" + study + "' - probably already gone");
            }

            Vector<String> modStorestate = new Vector<>();
            modStorestate.add("--processmode");
            modStorestate.add("Deleted");
            modStorestate.add("--stagestate");
            modStorestate.add("");

            StoreState storestate = new StoreState(study);
            // The store state is changed only when it loads.
            if (storestate.load())
            {
                storestate.setMode(1);
                if (!storestate.modify(rdbc.nativeDB(), modStorestate))
                {
                }
            }

            DVCLEntityManager<StudyEntityEnum> entityManager = StudyEntityEnum.getManager();
            DVCLEntity<StudyEntityEnum> entry = entityManager.getEntity(study);
            // A missing study entity is logged and skipped; otherwise it is marked DELETED="yes"
            // and committed.
            if (entry == null)
            {
                Helper.DEBUG("wormhole.deleteStudy", "study not found: '" + study + "' - probably already gone");
            }
            else
            {
                entry.setValue(StudyEntityEnum.DELETED, "yes");
                entry.commit(false);
            }

            // remove potential database reference count
            ReferenceCounter.removeReference("STUDYDB", study, "database");

            // Any exception in the steps above ends in defaultCatch and false; try-with-resources
            // closes the connector in both cases.
            return true;

        }
        catch (Exception e)
        {
            Helper.defaultCatch(e);
        }

        return false;
    }

    @Override
    public boolean cleanupObject(Session session, OriginDevice device, String study, String object)
    {
        try
        {
            Helper.DEBUG("wormhole.cleanupObject", " called for '" + study + "/" + object + "'");
            try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
            {
                // While the device's moving flag exists, the object is left in place and success
                // is reported without clearing the flag.
                if (isStudyMoving(rdbc, device, study, false))
                {
                    return true;
                }

                boolean needUpdateReport = false;

                ObjectEntityManager objectEntityManager = ObjectEntityEnum.getManager();
                DVCLEntity<ObjectEntityEnum> objectEntity = objectEntityManager.getEntity(object, study);
                if (objectEntity == null)
                {
                    Helper.DEBUG("wormhole.cleanupObject", "object not found: '" + study + "/" + object + "' - probably already gone");
                    // A missing object entity counts as success, and the reference, study-table
                    // and derived-file steps below are skipped.
                    return true; // success
                }
                else
                {
                    // SOPIUID is read before the entity is marked deleted because the report
                    // filter below needs it.
                    String sopiuid = objectEntity.getValue(ObjectEntityEnum.SOPIUID);
                    objectEntity.setDeleted();
                    objectEntity.commit();

                    DVCLEntityManager<ReportEntityEnum> reportEntityManager = ReportEntityEnum.getManager();
                    Map<ReportEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
                    filters.put(ReportEntityEnum.SRCSTUDY, new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.EQUALS, study));
                    filters.put(ReportEntityEnum.SOPIUID, new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.EQUALS, sopiuid));
                    // Report rows are deleted only when both source study and SOPIUID match, and
                    // the report table is refreshed later only if at least one row was removed.
                    needUpdateReport = 0 < reportEntityManager.deleteEntitiesByFilters(filters);
                }

                rdbc.rcDB().adjustFileRef(study);

                RegisterDicomFile.updateStudyOnObjectTable(rdbc, null, study);

                if (needUpdateReport)
                {
                    RegisterDicomFile.updateStudyOnReportTable(rdbc, session, null, study, null);
                }
            }

            // Derived files are removed after the connector is closed, and only when no earlier
            // step threw.
            StudyRemover.removeDerivedFiles(study, Arrays.asList(object));

            return true;
        }
        catch (Exception e)
        {
            Helper.defaultCatch(e);
        }

        return false;
    }

    @Override
    public boolean cleanupStudy(OriginDevice device, String study)
    {
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
        {
            // clear is true here, so the flag is consumed: the first cleanup after studyMoving is
            // skipped and deletes the flag, and the next one runs fully.
            if (isStudyMoving(rdbc, device, study, true))
            {
                return true;
            }
            rdbc.sDB().removeAllFromDB(study);
            rdbc.oDB().removeAllFromDB(study, false);
            rdbc.rDB().removeAllFromDB(study);
            // Reference counts are erased by key. For study S, the OBJECTFILE pattern is "S/%" and
            // the STORESCPREG pattern is "S@_%", each passed with '@' as an extra argument.
            rdbc.rcDB().eraseRefCount("STUDYDB", study);
            rdbc.rcDB().eraseRefCount("OBJECTFILE", study+'/'+'%', '@');
            rdbc.rcDB().eraseRefCount("STORESCPREG", study+"@"+'_'+'%', '@');
            rdbc.rcDB().eraseRefCount("STUDYDIR", study);

            // Cached and processed copies are removed before the meta and the object cache entry
            // are dropped.
            StudyRepositoryWrapper.removeResource(Repository.CACHE, study);
            StudyRepositoryWrapper.removeResource(Repository.PROCESSED, study);

            Meta.delete(rdbc.nativeDB(), study);
            rdbc.oDB().dropObjCacheEntry(study);

            return true;
        }
        catch (Exception e)
        {
            Helper.defaultCatch(e);
        }

        return false;
    }

    @Override
    public StudyImporter getStudyImporter(String version, int numStudies) throws WormholeException
    {
        // Each call creates a separate importer for the given version and study count.
        return new StudyImporter(version, numStudies);
    }

    @Override
    public boolean studyMoving(OriginDevice device, String study)
    {
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
        {
            Meta meta = Meta.createMeta(rdbc.nativeDB(), study);

            if (meta.exists())
            {
                Helper.DEBUG("studyMoving " + study + " at " + device.getId() + ": creating flag file");
                // createNewFile leaves an existing flag in place, so repeated calls for the same
                // device and study change nothing; isStudyMoving checks only whether the file
                // exists.
                new File(meta.getLocation() + "/moving.from." + device.getId()).createNewFile();
            }
            else
            {
                Helper.DEBUG("studyMoving " + study + " at " + device.getId() + ": meta does not exist");
            }
            // True is returned even when the meta is missing and no flag was made.
            return true;
        }
        catch (IOException e)
        {
            Helper.defaultCatch(e);
            // Only an IOException, such as a failed flag creation, turns into false.
            return false;
        }
    }

    /**
     * Worked case: with meta location L and device D1, the study counts as moving when
     * L/moving.from.D1 exists. With clear set, that file is deleted without checking the result,
     * and true is still returned.
     */
    boolean isStudyMoving(RegistrationDBConnector rdbc, OriginDevice device, String study, boolean clear)
    {
        Meta meta = Meta.getMeta(rdbc.nativeDB(), study, true);

        if (!meta.exists())
        {
            Helper.DEBUG("isStudyMoving " + study + " at " + device.getId() + ": Meta does not exist");
            return false;
        }
        File movingFlag = new File(meta.getLocation() + "/moving.from." + device.getId());
        if (!movingFlag.exists())
        {
            Helper.DEBUG("isStudyMoving " + study + " at " + device.getId() + ": " + movingFlag.toString() + " does not exist");
            return false;
        }
        Helper.DEBUG("isStudyMoving " + study + " at " + device.getId() + ": TRUE");
        if (clear)
        {
            Helper.DEBUG("isStudyMoving " + study + " at " + device.getId() + ": clearing flag");
            movingFlag.delete();
        }

        return true;
    }
}
