package com.calretro.pacs.wormhole;

import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.PermanentDeleteOper;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.wormhole.migrate.StudyImporter;
import com.calretro.pacs.wormhole.mounts.RemoteMountPoint;
import com.calretro.pacs.wormhole.mounts.ValidatorParam;

import java.util.List;

/**
 * Operations the site and registration servers use to keep registration data in step with objects
 * and studies held on origin devices.
 */
public interface Wormhole {

	
    /**
     * This method performs two validations:
     * 1. checks whether the local mount points are already specified to
     * map to some other mount point(s) at the specified device. If so the
     * the given local mount point will not be validated and will be only added
     * to the mount point map. 
     * 2. checks for each given local mount point whether it can be successfully accessed.
     * If not the mount point will not be validated.
     * Any mount point which was validated (i.e. can be accessed locally) will be added
     * to the mount point map.
     * 
     * @param deviceId, the id of the origin device
     * @param localMountPoints
     * @return the list of local mount points used at the registration server
     */
	List<String> validateMountPoints(String deviceId, List<ValidatorParam> localMountPoints);


	/**
	 * Stores a (DICOM) object received to the local server registration.
     *
     * @param origin the object's origin device
     * @param remoteMountPoint the corresponding mount triad
     * @param sourceDirtyFlag indicates whether the origin location is dirty
     * @param study the study UID
     * @param objName the path relative to the study dir.
     * @return true, if storing the object succeeded; false, otherwise.
	 */
    Boolean storeDicomObject(OriginDevice origin, RemoteMountPoint remoteMountPoint, 
            boolean sourceDirtyFlag, String study, String objName);
	
	/**
     * Callback called by the repository handler after the actual location on a 
     * mount has been obtained. This method is only to be called by the repository handler 
     * to inform the origin server about the correct location of the resource.
     * 
     * @param origin the origin device
     * @param repo the path to the repository 
     * @param localMount the site-local mount, identifying where the study actually is
     * @param study the study UID
     * @param dirtyFlag indicates whether the origin location is dirty
     * @param oldMount (optional) the old mount triad where the study used to be.
     * @return true, if the information could be applied at the origin.
     */
    boolean repohandlerCallback(OriginDevice origin, String repo, RemoteMountPoint localMount, 
            String study, boolean dirtyFlag, RemoteMountPoint oldMount);


	/**
     * Does the cleanup from a study delete. This method is only to be called by the 
     * registration server.
     * 
     * - Sets the 'ProcessMode' flag to 'Deleted' and the 'Stagestate' to an empty string;
     * - Sets the flag 'deleted' for the study in the ENTITIES DB;
     * - Adds the study id to the nuked-studies registry;
     * - Adds the study to the local resend-list.
     * 
     * @param origin the origin device
     * @param study the study UID
     * @param folder supposed to be the folder name, but makes no sense to use it. Consider to be removed.
     * @param obsMode the permanent delete type
     * @param invalidationDate
     * @param invalidationTime
     */
    boolean deleteStudy(OriginDevice origin, String study, String folder, 
            PermanentDeleteOper obsMode, String invalidationDate, String invalidationTime);
	
    /**
	 * Does the cleanup for both a single object delete and object version replace.
	 * 
	 *  - soft-deletes the object in the ENTITIES DB and deletes the report belonging to the object
	 *  - adjusts the file refs of the study
	 *  - removes the derived files for the object
     * 
	 * @param device the origin device
	 * @param study the study UID
	 * @param object the path to the object (relative to the study)
	 * 
     * @return true, if cleanup succeeded; otherwise false.
	 */
	boolean cleanupObject(Session session, OriginDevice device, String study, String object);

	/**
     * Does the cleanup of a study's 'dark records'. This includes removal of study, object 
     * and report entries, with all resulting record cascades applied. Also, all file related 
     * resources for the study path are removed. Finally, the study is also removed 
     * from the resend list.
     * 
     * @param origin the origin device
     * @param study the study UID
     */
	boolean cleanupStudy(OriginDevice origin, String study);

	/**
	 * Returns a new StudyImporter for the given id; the second argument is passed on as its send
	 * quota.
	 */
	StudyImporter getStudyImporter(String id, int capacity) throws WormholeException;

	/**
	 * Marks the study as moving away from the device, so that later delete and cleanup calls for
	 * that device skip it.
	 */
	boolean studyMoving(OriginDevice device, String study);


	
	/**
	 * Each call returns a new WormholeImpl; no instance is shared.
	 */
	static Wormhole getWormhole() {
		return new WormholeImpl();
	}
}
