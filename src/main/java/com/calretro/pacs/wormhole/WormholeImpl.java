/*
 * Carries out wormhole operations on the registration side. It delegates mount validation and
 * study import, and stores incoming DICOM objects by recording the study's mount and then running
 * a registration command. It also sets a resource's actual repository mount for the repository
 * handler, and cleans up deleted studies and objects in the databases and on disk. The delete and
 * cleanup paths share a flag file "moving.from.<device id>" in the study's meta location.
 * studyMoving creates it, and isStudyMoving makes deleteStudy, cleanupObject and cleanupStudy skip
 * their work while reporting success. Most methods catch their failures, log them and return
 * false.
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
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds no state, so each instance from Wormhole.getWormhole behaves the same.
 */
class WormholeImpl implements Wormhole {

	protected WormholeImpl() {}

	@Override
	public List<String> validateMountPoints(String deviceId, List<ValidatorParam> localMountPoints) {
		return new MountPointMapValidator().validate(deviceId, localMountPoints);
	}

	@Override
	public Boolean storeDicomObject(OriginDevice device, RemoteMountPoint mountPoint, boolean isDirty, String study, String objName) {
		try {
			Helper.DEBUG("wormhole.storeDicomObject", "Set mount for " + study + " to " + mountPoint.getLocal() + " (" + isDirty + ")");
			// The mount is recorded before the registration command is built with the same local
			// mount. The returned dirty state is only logged.
			boolean isLocationDirty = StudyRepositoryWrapper.setMountBackdoor(Repository.DICOM, study, mountPoint.getLocal(), isDirty);
			Helper.DEBUG("wormhole.storeDicomObject", "Location for " + study + " is dirty: " + isLocationDirty);
			StartStorescpReg storeDicom = new StartStorescpReg();
			storeDicom.setReindexMode(ICRegMode.FULL);
			storeDicom.setFile(objName);
			storeDicom.setStudy(study);
			storeDicom.setMount(mountPoint.getLocal());
			storeDicom.setSenderDevice(device.getId());
			storeDicom.setWormhole(true);
			// A null Boolean here would throw on unboxing at the check below, and the catch turns
			// that into FALSE.
			Boolean result = storeDicom.runAt(Role.Registration);
			if (!result) {
				Helper.ERRORLOG("wormhole.storeDicomObject", "Storing " + mountPoint.getLocal() + "/" + study + "/" + objName + " failed at the registration server");
			}
			return result;
		} catch (Exception e) {
			Helper.ERRORLOG("wormhole.storeDicomObject", "Exception caught while storing " + mountPoint.getLocal() + "/" + study + "/" + objName + ": " + Helper.throwable2String(e));
			return Boolean.FALSE;
		}
	}
	
	@Override
    public boolean repohandlerCallback(OriginDevice device, String repoPath, RemoteMountPoint mount, String resource, boolean isDirty, RemoteMountPoint oldMount) {
		Helper.DEBUG( "repohandlerCallback called, device:" + device.getId() + " ,repoPath:" + repoPath + " ,localMount:"
				+ (mount == null ? "null" : mount.getLocal()) + " ,resource:" + resource + " ,dirty:" + isDirty);
	
		if (repoPath == null) {
			Helper.ERRORLOG("repoPath is null!");
			return false;
		}
		
		if (resource == null) {
			Helper.ERRORLOG("resource is null!");
			return false;
		}
		// A path that matches no Repository gives null and ends the call with false.
		Repository repo = Repository.forPath(repoPath);
		if (repo==null) {
			Helper.ERRORLOG("repo not identified, repoPath:" + repoPath );
			return false;
		}
	
    	try {
    		// The old mount's local path goes to setActualMount in both branches; it is null when
    		// no old mount was given.
    		String oldLocalMount = null;
    		if (oldMount != null) {
    			oldLocalMount = oldMount.getLocal(); 
    		}
    		
    		// With no mount, the actual mount is cleared without checking anything. This call
    		// differs from the known-mount call only in the null mount and the false
    		// second-to-last flag.
    		if (mount == null) {
	    		// no mount known - clear the actual mount
    			StudyRepositoryWrapper.setActualMount(repo, resource, null, 0, isDirty, true, false, oldLocalMount);
    			return true;
    		} else {
    			// mount known - checks whether the study is there
	    		String localMount = mount.getLocal();
	    		if (localMount == null) {
	    			Helper.ERRORLOG("local mount is null");
	    			return false;
	    		}
	    		// The mount is recorded only if the resource is found on it. Otherwise the stored
	    		// mount is left unchanged and false is returned.
	    		if (RepositoryHandler.getLocationOnMount(repo, resource, localMount, false) != null) {
	        		// The study is on "mount". Set to repository current mount.
	    			StudyRepositoryWrapper.setActualMount(repo, resource, localMount, 0, isDirty, true, true, oldLocalMount);
	    			return true;
	    		} 
				Helper.ERRORLOG( "The study is NOT on the mount, repo:" + repoPath + " , study:" + resource + " , mount:"
						+ localMount);
				return false;

    		} 
    	} catch (SQLException | IMDBLockException e) {
    			Helper.defaultCatch(e);
		}
    	return false;
	}

	@Override
	public boolean deleteStudy(OriginDevice device, String study, String folder, PermanentDeleteOper obsMode, String invalidationDate, String invalidationTime) {
		// try-with-resources closes the connector on every path, including the early return for a
		// moving study.
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {

			// clear is false, so the moving flag stays in place and nothing is deleted.
			if (isStudyMoving(rdbc, device, study, false)) {
				// study is moving, do not delete and return success
				return true;
			}

			try {
				// Each of the three modes writes its own nuke flag. Any other value, null
				// included, writes none, but the store-state and entity updates below still run.
				if(obsMode==PermanentDeleteOper.INVALIDATE){
					NukedStudiesToolbox.createInvalidatedNukeFlagFile(null, study, "@system", invalidationDate, invalidationTime);
					
					// flag the study for resending
					Meta meta = Meta.getMeta(rdbc.nativeDB(), study, true);
					if(meta.exists()){
						// createNewFile returning false, when the resend file already exists, is
						// ignored.
						new File(meta.getLocation()+"/resend").createNewFile();
					}
					
				}else if(obsMode==PermanentDeleteOper.NUKE){
					NukedStudiesToolbox.createDeletedNukeFlagFile(study, "@system", true);
				}else if(obsMode==PermanentDeleteOper.OBSOLETE){
					NukedStudiesToolbox.createDeletedNukeFlagFile(study, "@system", false);
				}
			} catch (MetaNotFoundException mnfe) {
				Helper.DEBUG("wormhole.deleteStudy", "meta not found for '" + study + "' - probably already gone");
			}

			// Option/value pairs: processmode becomes "Deleted" and stagestate becomes the empty
			// string.
			Vector<String> modStorestate = new Vector<String>();
			modStorestate.add("--processmode");
			modStorestate.add("Deleted");
			modStorestate.add("--stagestate");
			modStorestate.add("");
			StoreState storestate = new StoreState(study);
			// The store state is modified only if it loads, and a failed modify does not change
			// the result.
			if (storestate.load()) {
				storestate.setMode(1);
				if (!storestate.modify(rdbc.nativeDB(), modStorestate)) {
					//FIXME : error handling
				}
			}

			DVCLEntityManager<StudyEntityEnum> entityManager = StudyEntityEnum.getManager();
			
			DVCLEntity<StudyEntityEnum> entry = entityManager.getEntity(study);
			// A missing study entry counts as already deleted and still leads to success.
			if (entry == null) {
				Helper.DEBUG("wormhole.deleteStudy", "study not found: '" + study + "' - probably already gone");
				// study not found, do nothing and return success
			} else {
				entry.setValue(StudyEntityEnum.DELETED,"yes");
				entry.commit(false);
			}

			// Runs whether or not the entry existed, dropping the "database" reference on STUDYDB
			// for this study.
			ReferenceCounter.removeReference( "STUDYDB", study, "database");
			return true;
		} catch (Exception e) {
			// Any exception, including from opening or closing the connector, gives false.
			Helper.defaultCatch(e);
		}
		return false;

	}

	@Override
	public boolean cleanupObject(Session session, OriginDevice device, String study, String object) {
		// object is the path relative to the study dir, e.g. a file or a subdir/file
		try {
			Helper.DEBUG("wormhole.cleanupObject", " called for '" + study + "/" + object + "'");
			// The connector is closed before derived files are removed below. A moving study
			// returns from inside, so its derived files are kept as well.
			try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {

				if (isStudyMoving(rdbc, device, study, false)) {
					// study is moving, do not delete and return success
					return true;
				}

				// Becomes true only when at least one report row is actually deleted.
				boolean needUpdateReport = false;

				ObjectEntityManager objectEntityManager = ObjectEntityEnum.getManager();
				DVCLEntity<ObjectEntityEnum> objectEntity = objectEntityManager.getEntity(object, study);
				if (objectEntity == null) {
					Helper.DEBUG("wormhole.cleanupObject", "object not found: '" + study + "/" + object + "' - probably already gone");
				} else {
					// The SOP instance UID is read before the soft delete because it is the key
					// for matching the object's reports.
					String sopiuid = objectEntity.getValue(ObjectEntityEnum.SOPIUID);
					objectEntity.setDeleted();
					objectEntity.commit();

					// delete the report(s) of this object, matched by study and SOP instance UID
					DVCLEntityManager<ReportEntityEnum> reportEntityManager = ReportEntityEnum.getManager();
					Map<ReportEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
					filters.put(ReportEntityEnum.SRCSTUDY, new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.EQUALS, study));
					filters.put(ReportEntityEnum.SOPIUID, new DVCLEntityFilter(DVCLEntityFilter.FilterRelation.EQUALS, sopiuid));
					// For example, 2 deleted reports give true and the report table is refreshed;
					// 0 leaves it untouched.
					needUpdateReport = 0 < reportEntityManager.deleteEntitiesByFilters(filters);
				}

				// The refcounts and the object table are recomputed even when the object entity
				// was not found.
				rdbc.rcDB().adjustFileRef(study);
				RegisterDicomFile.updateStudyOnObjectTable(rdbc, null, study);
				if (needUpdateReport) {
					RegisterDicomFile.updateStudyOnReportTable(rdbc, session, null, study, null);
				}
			}

			StudyRemover.removeDerivedFiles(study, Arrays.asList(object));

			return true;
		} catch (Exception e) {
			Helper.defaultCatch(e);
		}
		return false;
	}

	@Override
	public boolean cleanupStudy(OriginDevice device, String study) {
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {

			// clear is true, so seeing the flag also deletes it. The next cleanupStudy call for
			// the same study and device therefore does the full cleanup.
			if (isStudyMoving(rdbc, device, study, true)) {
				// study is moving, do not delete and return success
				return true;
			}

			rdbc.sDB().removeAllFromDB(study);
			rdbc.oDB().removeAllFromDB(study);
			rdbc.rDB().removeAllFromDB(study);
			rdbc.rcDB().eraseRefCount("STUDYDB", study);
			// Both counts are erased by a pattern built from the study: study "1.2.3" gives
			// "1.2.3/%" here and "1.2.3@_%" below, with '@' passed as an extra argument.
			rdbc.rcDB().eraseRefCount("OBJECTFILE", study + "/%", '@');
			rdbc.rcDB().eraseRefCount("STORESCPREG", study + "@_%", '@');

			rdbc.rcDB().eraseRefCount( "STUDYDIR", study);

			// Only the CACHE and PROCESSED copies are removed; the DICOM repository resource is
			// not touched here.
			RepositoryHandler.removeResource(Repository.CACHE, study);
			RepositoryHandler.removeResource(Repository.PROCESSED, study);

			// Remove study from resend list
			Meta.delete(rdbc.nativeDB(), study);
			return true;
		} catch (Exception e) {
			Helper.defaultCatch(e);
		}
		return false;
	}

	@Override
	public StudyImporter getStudyImporter(String id, int sendQuota) throws WormholeException {
		// A new importer is created on each call, with the send quota passed on as its capacity.
		return new StudyImporter(id, sendQuota);
	}

	@Override
	public boolean studyMoving(OriginDevice device, String study) {
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
			// For device "A" the flag is "<meta location>/moving.from.A". It is written only when
			// the meta exists, yet the result is true either way.
			Meta meta = Meta.createMeta(rdbc.nativeDB(), study);
			if(meta.exists()){
				Helper.DEBUG("studyMoving " + study + " at " + device.getId() + ": creating flag file");
				new File(meta.getLocation()+"/moving.from." + device.getId()).createNewFile();
			}else{
					Helper.DEBUG("studyMoving " + study + " at " + device.getId() + ": meta does not exist");
			}
			
			// An existing flag makes createNewFile return false, which is ignored, so repeated
			// calls also succeed.
			return true;
		} catch (IOException e) {
			Helper.defaultCatch(e);
		}
		return false;
	}

	/**
	 * Returns true only when both the study's meta and the device's moving flag exist. With clear
	 * set, the flag is deleted as a side effect, and the delete result is ignored.
	 */
	boolean isStudyMoving(RegistrationDBConnector rdbc, OriginDevice device, String study, boolean clear) {
		Meta meta = Meta.getMeta(rdbc.nativeDB(), study, true);
		if (!meta.exists()) {
			Helper.DEBUG("isStudyMoving " + study + " at " + device.getId() + ": Meta does not exist");
			
			return false;
		}
		File movingFlag = new File(meta.getLocation() + "/moving.from." + device.getId());
		if (!movingFlag.exists()) {
			Helper.DEBUG("isStudyMoving " + study + " at " + device.getId() + ": " + movingFlag.toString() + " does not exist");
			return false;
		}
		Helper.DEBUG("isStudyMoving " + study + " at " + device.getId() + ": TRUE");
		if (clear) {
			Helper.DEBUG("isStudyMoving " + study + " at " + device.getId() + ": clearing flag");
			movingFlag.delete();
		}
		return true;
	}
}
