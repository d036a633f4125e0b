package mellevex.repohandler;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.DVCLEntityFilter;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.services.settings.service.entities.RepoLocationEntityEnum;
import com.calretro.pacs.services.settings.service.entities.RepoMountEntityEnum;
import com.calretro.pacs.services.settings.service.entitymanagers.RepoLocationEntityManager;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.exception.IMDBLockException;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.LockSimpleGlobal;
import mellevex.util.Syslog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * This class is a wrapper between RepositoryHandler and database. This class should be always asked instead of
 * RepositoryHandler to find folder location of a resource (study) - repositories other than DICOM, PROCESSED and CACHE
 * are simply passed on to RepositoryHandler. Job of this class is to always check the database for the resource and if such a
 * study exists, get the name (number) of the mount point for the study from the database, then get the location
 * from RepositoryHandler for that given mount point (using getLocationOnMount()), to eliminate the case of physically
 * moving the study to another mount point.
 * If mount (unique physical part of the path of the study) not found in the database, it will be inserted.
 * If physical search in RepositoryHandler returns null even if database thought study WAS there, log it and
 * try to get or create the folder with RepositoryHandler (and change database accordingly).
 * 
 * The methods have the same names as RepositoryHandler's ones, references to them should change at the user's place
 * 
 * If the resource was dirty, we only change the database in case of GODMODE REPO.
 */
public class StudyRepositoryWrapper {

  /**
   * Result of resolveAll: a non-null path means all records were merged into one; otherwise mount
   * and deadcount describe the record that could not be merged, and mount is null when that
   * record's mount has no name.
   */
  static class ResolveResult {

    ResolveResult() {
    }

    ResolveResult (String pth, String mnt, int dead) {
      path = pth;
      mount = mnt;
      deadcount = dead;
    }
    String path;
    String mount;
    int deadcount;
    public String getPath() {
      return path;
    }
    public void setPath(String path) {
      this.path = path;
    }
    public String getMount() {
      return mount;
    }
    public void setMount(String mount) {
      this.mount = mount;
    }
    public int getDeadcount() {
      return deadcount;
    }
    public void setDeadcount(int deadcount) {
      this.deadcount = deadcount;
    }
    
  }
  
  /**
   * Shared by all callers without synchronization of its own; callers order access through the
   * per-study mutex and the resource locks.
   */
  static RepoLocationEntityManager locationEntityManager = new RepoLocationEntityManager();
  static DVCLEntityManager<RepoMountEntityEnum> mountEntityManager = RepoMountEntityEnum.getManager();

  /**
   * creates a directory for a given study, or simply asks for it's location if it is already there.
   *
   * @param repository repository type
   * @param study name of the study
   * @return full path of the resource
   */
  public static String createDirectory(Repository repository, String study, boolean mustBeNew) {
    return createDirectory(repository, study, mustBeNew, /*shouldlock = */true, null);
  }

  /**
   * creates a directory for a given study, or simply asks for it's location if it is already there.
   *
   * @param repository repository type
   * @param study name of the study
   * @param shouldLock whether the resource should be locked during the operation
   * @param preStat - if exists, set the value for prerun status
   * @return full path of the resource
   */
  public static String createDirectory(Repository repository, String study, boolean mustBeNew, boolean shouldLock,  PrerunStatus preStat) {

    ResourceLocationResult res = createDirectoryWithStat(repository, study, mustBeNew, shouldLock, preStat);
    return res.m_location;
  }


  /**
   * Creates a directory for a given study, or simply asks for it's location if it is already there.
   * Also sets the prerun status, if that is asked for.
   *
   * @param repository repository type
   * @param study name of the study
   * @param shouldLock whether the resource should be locked during the operation
   * @param preStat - if exists, set the value for prerun status
   * @return full path of the resource
   */
  public static ResourceLocationResult createDirectoryWithStat(Repository repository, String study, boolean mustBeNew, boolean shouldLock, PrerunStatus preStat) {

    // Repositories other than DICOM, PROCESSED and CACHE are not tracked in the database and go
    // straight to RepositoryHandler.
    Helper.DEBUG("BUU2 calling createDirectory \"" + repository + "\", \"" + study + "\", \"" + mustBeNew + "\"");

    // Reset first, so every early return below leaves 0 unless a branch sets another value.
    if (preStat != null) {
      preStat.setIntVal(0);
    }
    // repos not configured here just call the normal function of RepositoryHandler
    if (!Repository.DICOM.equals(repository) && !Repository.PROCESSED.equals(repository) && !Repository.CACHE.equals(repository)) {
      Helper.DEBUG("createDirectory called with repository " + repository + " and study " + study + ", fallback to RepositoryHandler");
      ResourceLocationResult rlr = RepositoryHandler.createDirectoryWithStat(repository, study, mustBeNew);
      if (preStat != null) {
        preStat.setIntVal(rlr.m_preStatus);
      }
      return rlr;
    }

    // Check javacache first
    if (!mustBeNew) {
      // Reading the cache before taking the mutex keeps the common cached case free of locking;
      // the check is repeated inside the mutex.
      String res = repository.cache.getLocation(study);
      if (res != null) {
        Helper.DEBUG("Giving back from cache (0) :" + res);
        if (preStat != null) {
          preStat.setIntVal(1);
        }
        return new ResourceLocationResult(res, ResourceStatus.OK.getValue(), 1);
      }
    }
    
    // The in-process mutex serializes threads of this JVM on one study; the resource lock taken
    // below also covers other processes.
    synchronized (repository.getMutexFor(study)) { 
      // we lock on resource/study 
      if (!mustBeNew) {
        // check the cache again, another thread holding the mutex may have put the location there meanwhile
        String res = repository.cache.getLocation(study);
        if (res != null) {
          Helper.DEBUG("Giving back from cache (1) :" + res);
          if (preStat != null) {
            preStat.setIntVal(1);
          }
          return new ResourceLocationResult(res, ResourceStatus.OK.getValue(), 1);
        }
      }
      
      // if we are Replica and calling on the DICOM repository, just return an error code, and don't even try anything
      if (Repository.DICOM.equals(repository)) {
        boolean isReplica = ("yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Replica", "no")));
        if (isReplica) {
          Helper.ERRORLOG("createDirectory for DATA repo on Replica server is NOT possible, ignored. Study:" + study);
          return new ResourceLocationResult(null, ResourceStatus.MISSING.getValue(), 0);
        }
      }
  
      // Check the resource's lock
      if (shouldLock && !RepositoryHandler.lockResourceStatic(repository, study)) {
        Helper.ERRORLOG("Couldn't lock resource (createDirectory), repository: " + repository.getLocation() + " , study: " + study);
        return new ResourceLocationResult(null, ResourceStatus.NOLOCK.getValue(), 0);
      }
      
      String actualMount;
  
      try {
        // Check if repository is multiplelocation
        if (repository.isMultiplelocation()) {
          Helper.DEBUG("Multiplelocation");
          Map<RepoLocationEntityEnum, DVCLEntityFilter> filterMap = new HashMap<RepoLocationEntityEnum, DVCLEntityFilter>();
          filterMap.put(RepoLocationEntityEnum.repository, new DVCLEntityFilter("" + repository.getID()));
          filterMap.put(RepoLocationEntityEnum.resource, new DVCLEntityFilter(study));
          // Records are sorted by deadcount, ascending, so index 0 is the undead location and the
          // last one is the newest dead location; resolveAll relies on this order.
          List<DVCLEntity<RepoLocationEntityEnum>> found = locationEntityManager.getEntitiesByFilters(RepoLocationEntityEnum.deadcount, true, filterMap);
  
          // If there is no known records
          if (found == null || found.isEmpty()) {
            // Only here, and in the non-multiplelocation branch with no record, is mustBeNew
            // passed on; every repair path below passes false so that an existing folder is
            // reused.
            String res = createAndSetNewPath(repository, study, 0, mustBeNew, preStat);
            if (shouldLock) {
              RepositoryHandler.unlockResourceStatic(repository, study);
            }
            return new ResourceLocationResult(res, ResourceStatus.OK.getValue(), 1);
          }
  
          if (found.size() == 1) { // If there is 1 record known, it should work as others, but this is the fastest
            DVCLEntity<RepoLocationEntityEnum> rec = found.get(0);
            String actMountNum = rec.getValue(RepoLocationEntityEnum.mountNum);
            Helper.DEBUG("found mount number:" + actMountNum);
            Integer deadcou = rec.getIntObjValue(RepoLocationEntityEnum.deadcount);
            // A single record is expected to have deadcount 0; a null deadcount goes to the
            // delete-and-recreate branch below.
            if (deadcou != null && deadcou == 0) { // deadcount should always exist, but just to be 100% sure
              String actualMount1 = getMountNameFromNum(repository, actMountNum);
              if (actualMount1 != null) { // normal case
                  ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount1, /*useSupposedMount = */false);
                  String repoPath = locres.m_location;
                Helper.DEBUG("repo path is:" + repoPath);
                if (repoPath == null) { // RepositoryHandler didn't find a path on given mount, very strange
                  Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't find getLocationOnMount for repo:" + repository.toString() + " study:" + study + " and mount:" + actualMount1
                          + " while database thinks it is there.");
                  // only the folder is missing: create the folder regardless of mustbeNew
                  if (ResourceStatus.MISSINGFOLDER.isSetIn(locres.m_status)) {
                    // on the same mount, try to (re)create the path in the repo and set in the db
                      String res = createAndSetNewPath(repository, study, 0, false, preStat);
                    Helper.INFOLOG("StudyRepositoryWrapper - seems mount is NOT dead, so we got/created folder:" + res + " for study:" + study);
                    if (shouldLock) {
                      RepositoryHandler.unlockResourceStatic(repository, study);
                    }
                    return new ResourceLocationResult(res, ResourceStatus.OK.getValue(), 1);
                  }
                  // mount must be dead
                  // if dead, we fall back to a new folder (on another mount). We mark bad since we don't even know whether the mount is dead
                  int deadCount = 1; // a dead resource gets a suffixed name
                    String res = createAndSetNewPath(repository, study, deadCount, false, preStat);
                    if (shouldLock) {
                      RepositoryHandler.unlockResourceStatic(repository, study);
                    }
                    return new ResourceLocationResult(res, ResourceStatus.OK.getValue(), 1);
                }
                if (shouldLock) {
                  RepositoryHandler.unlockResourceStatic(repository, study);
                }
                if (preStat != null) {
                  preStat.setIntVal(1);
                }
                return new ResourceLocationResult(repoPath, ResourceStatus.OK.getValue(), 1);
              } else { // couldn't get mount name for mountnum. So we should consider as it wasn't exisiting
                Helper.INFOLOG("StudyRepositoryWrapper - couldn't get mount name for repo:" + repository.toString() + " study:" + study + " and mountnum:" + actMountNum + "creating it");
                  String path = createAndSetNewPath(repository, study, 0, false, preStat);
                if (shouldLock) {
                  RepositoryHandler.unlockResourceStatic(repository, study);
                }
                return new ResourceLocationResult(path, ResourceStatus.OK.getValue(), 1);
              }
            } else {
              // a single record with nonzero deadcount looks wrong, let's delete it, and start normal operation
              Helper.ERRORLOG("Deadcount is nonzero for a single database record:" + deadcou + " for repo:" + repository.toString() + " study:" + study + " and mount:" + actMountNum
                      + " . Deleting it and getting/creating new folder.");
              // The bad record is committed as deleted before the new one is written, so the study
              // is never left with two records for deadcount 0.
              rec.setDeleted();
              rec.commit();
              String res = createAndSetNewPath(repository, study, 0, false, preStat);
              if (shouldLock) {
                RepositoryHandler.unlockResourceStatic(repository, study);
              }
              return new ResourceLocationResult(res, ResourceStatus.OK.getValue(), 1);
            }
          } else { // more than one records found, let's try to resolve from last to previous merging them
            // Multiple records mean the study was split across mounts; the newer dead folders are
            // merged back into the oldest one.
            ResolveResult resolved = resolveAll(repository, study, found);
            if (resolved.getPath() != null) { // we successfully resolved it, and now we have a single record, everything should be all right
              if (shouldLock) {
                RepositoryHandler.unlockResourceStatic(repository, study);
              }
              return new ResourceLocationResult(resolved.getPath(), ResourceStatus.OK.getValue(), 1);
            }
            // A null mount means the last unmerged record's mount has no name; a new folder with
            // deadcount 0 is made, and the surviving records remain.
            if (resolved.getMount() == null) {
              // the last mount was bad, that's ok, we create new folder on another mount
              Helper.INFOLOG("StudyRepositoryWrapper - couldn't get mount name for repo:" + repository.toString() + " study:" + study + "creating it");
                String res = createAndSetNewPath(repository, study, 0, false, preStat);
              if (shouldLock) {
                RepositoryHandler.unlockResourceStatic(repository, study);
              }
              return new ResourceLocationResult(res, ResourceStatus.OK.getValue(), 1);
            }
            Helper.INFOLOG("StudyRepositoryWrapper - couldn't resolve mounts for repo:" + repository.toString() + " study:" + study + ". Last mount is: " + resolved.getMount() + ", deadcount is: "
                    + resolved.getDeadcount());
            // let's check at least the last folder, whether it is consistent
            String resource = toResource(study, resolved.getDeadcount());
            // A suffixed resource is looked up with useSupposedMount true, so the lookup looks on
            // this mount only.
            ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, resource, resolved.getMount(), resolved.getDeadcount() > 0);
            String repoPath = locres.m_location;
            Helper.DEBUG("Last mount's repo path is:" + repoPath);
            if (repoPath == null) { // RepositoryHandler didn't find a path on given mount which is very strange
              Helper.INFOLOG("StudyRepositoryWrapper (resolve) - RepositoryHandler couldn't find getLocationOnMount for repo:" + repository.toString() + " study:" + study + " and mount:" + resolved.getMount()
                      + " while database thinks it is there.");
              // we go on to create a new folder for it (regardless of mustbeNew flag)
              // if only the folder is missing, let's first try to create a folder under the same deadcount
              if (ResourceStatus.MISSINGFOLDER.isSetIn(locres.m_status)) {
                  String res = createAndSetNewPath(repository, study, resolved.getDeadcount(), false, preStat);
                Helper.INFOLOG("StudyRepositoryWrapper (resolve) - seems mount is NOT dead, so we got/created folder:" + res + " for study:" + study);
                if (shouldLock) {
                  RepositoryHandler.unlockResourceStatic(repository, study);
                }
                return new ResourceLocationResult(res, ResourceStatus.OK.getValue(), 1);
              }
              // it is dead, increase the deadcount and try to create there
                String res = createAndSetNewPath(repository, study, resolved.getDeadcount() + 1, false, preStat);
              if (shouldLock) {
                RepositoryHandler.unlockResourceStatic(repository, study);
              }
              return new ResourceLocationResult(res, ResourceStatus.OK.getValue(), 1);
            } else { // if the last remaining mount is there, everything is fine (for createdir, not for getlocation),
              // the repo path is there so we can return it
              if (shouldLock) {
                RepositoryHandler.unlockResourceStatic(repository, study);
              }
              if (preStat != null) {
                preStat.setIntVal(1);
              }
              return new ResourceLocationResult(repoPath, ResourceStatus.OK.getValue(), 1);
            }
          }
        } // end of is multiplelocation
        // here the old code, when this repo is not multiple (yet)
        actualMount = getActualMount(repository, study);
        Helper.DEBUG("actual mount is:" + actualMount);
        // if we found in the database a given mount point
        if (actualMount != null) {
          // accepting and also logging this incident if the client asked for creating it way
          if (mustBeNew) {
            // as it is in the same mount point, not a big problem, in fact only logging the hint
            Helper.ERRORLOG("StudyRepositoryWrapper - Path already exists for 'mustbenew' study, repo:" + repository.toString() + " study:" + study);
          }
          ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount, /*useSupposedMount = */false);
          String repoPath = locres.m_location;
          Helper.DEBUG("repo path is:" + repoPath);
          // if the resource is physically deleted from the repository entirely, or never existed yet, create it afresh.
          // We take care of the database in this case.
          if (repoPath == null) {
            Helper.INFOLOG("Path no longer exists in the repo for this mount:" + actualMount + ", repo:" + repository.toString() + " study:" + study);
              String path = createAndSetNewPath(repository, study, 0, false, preStat);
            if (shouldLock) {
              RepositoryHandler.unlockResourceStatic(repository, study);
            }
            return new ResourceLocationResult(path, ResourceStatus.OK.getValue(), 1);
          }
          if (shouldLock) {
            RepositoryHandler.unlockResourceStatic(repository, study);
          }
          if (preStat != null) {
            preStat.setIntVal(1);
          }
          return new ResourceLocationResult(repoPath, ResourceStatus.OK.getValue(), 1);
        } else { // there's no database record for this resource yet. Let's create it then and put it in the database.
            String path = createAndSetNewPath(repository, study, 0, mustBeNew, preStat);
          if (shouldLock) {
            RepositoryHandler.unlockResourceStatic(repository, study);
          }
          return new ResourceLocationResult(path, ResourceStatus.OK.getValue(), 1);
        }
      } catch (Exception e) {
        Helper.defaultCatch(e);
        if (shouldLock) {
          RepositoryHandler.unlockResourceStatic(repository, study);
        }
        return new ResourceLocationResult(null, ResourceStatus.ERRONEOUS.getValue(), 0);
      }
    }
  }

  public static String getLocation(Repository repository, String study) throws IMMultipleMountException {
    return getLocation(repository, study, null, /*shouldlock = */true, true);
  }

  public static String getLocation(Repository repository, String study, boolean shouldLock) throws IMMultipleMountException {
    return getLocation(repository, study, null, shouldLock, true);
  }

  public static String getLocation(Repository repository, String study, boolean shouldLock, boolean doTouch) throws IMMultipleMountException {
    return getLocation(repository, study, null, shouldLock, doTouch);
  }

  public static String getLocation(Repository repository, String study, String supposedMount) throws IMMultipleMountException {
    return getLocation(repository, study, supposedMount, /*shouldlock = */true, true);
  }

  /**
   * getLocation without locking and touching. Only reads the database, the result is not put into the cache.
   * 
   * @param repository
   * @param study
   * @return
   */
  public static String getLocationSimpleNolock(Repository repository, String study) {
    return getLocationSimpleNolock(repository, study, true);
  }

  /**
   * Reads the database without the resource lock and without touching; the path found is not put
   * into the cache. With javaCache false the cache and the mutex are both bypassed.
   */
  public static String getLocationSimpleNolock(Repository repository, String study, boolean javaCache) {

    Helper.DEBUG("calling getLocationSimpleNolock BUU repo:" + repository + " , study:" + study);

    // repos not configured here just call the normal function of RepositoryHandler
    if (!Repository.DICOM.equals(repository) && !Repository.PROCESSED.equals(repository) && !Repository.CACHE.equals(repository)) {
      Helper.DEBUG("getLocation called with repository " + repository + " and study " + study + ", fallback to RepositoryHandler");
      return RepositoryHandler.getLocation(repository, study, new RepositoryHandlerBase.GetLocationBits().setDontTouch().setDontLock());
    }

    // Check javacache first
    if (javaCache) {
      String res = repository.cache.getLocation(study);
      if (res != null) {
        return res;
      }
      
      synchronized (repository.getMutexFor(study)) { 
        // we lock on resource/study 
        String cachedPath = repository.cache.getLocation(study);
        if (cachedPath != null) {
          return cachedPath;
        }
        
        // The inner lookup runs under the per-study mutex only when javaCache is set; without it,
        // concurrent callers may read while another thread writes.
        return getLocationSimpleNolockInner(repository, study);
      }
    }
    return getLocationSimpleNolockInner(repository, study);
  }
  
  /**
   * Returns null for a study on several mounts, for no record, for an unknown mount number, or for
   * any exception; it never writes to the database.
   */
  private static String getLocationSimpleNolockInner(Repository repository, String study) {
    String actualMount;
    try {
      actualMount = null;
      if (repository.isMultiplelocation()) {
        Helper.DEBUG("Multiplelocation");
        Map<RepoLocationEntityEnum, DVCLEntityFilter> filterMap = new HashMap<RepoLocationEntityEnum, DVCLEntityFilter>();
        filterMap.put(RepoLocationEntityEnum.repository, new DVCLEntityFilter("" + repository.getID()));
        filterMap.put(RepoLocationEntityEnum.resource, new DVCLEntityFilter(study));
        List<DVCLEntity<RepoLocationEntityEnum>> found = locationEntityManager.getEntitiesByFilters(RepoLocationEntityEnum.deadcount, true, filterMap);
        // getEntitiesByFilters is not checked for null here, unlike the other callers; a null list
        // ends in the catch below and returns null.
        if (found.size() == 1) {
          DVCLEntity<RepoLocationEntityEnum> rec = found.get(0);  // only a single record is used, multiple mounts give null
          String actMountNum = rec.getValue(RepoLocationEntityEnum.mountNum);
          Helper.DEBUG("found mount number:" + actMountNum);
          actualMount = getMountNameFromNum(repository, actMountNum);
        }
      } else {
        actualMount = getActualMount(repository, study);
      }

      if (actualMount != null) {
        Helper.DEBUG("actual mount is:" + actualMount);
        ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount, false);
        String repoPath = locres.m_location;
        // no caching here
        return repoPath;
      }
      return null;
    }catch(Exception e) {
      Helper.defaultCatch(e);
      return null;
    }
  }
  
  /**
   * we provide a function which throws an exception when detects multiple mounts
   * @param repository
   * @param study
   * @throws IMMultipleMountException
   */
  public static void checkMultipleMount(Repository repository, String study) throws IMMultipleMountException {

    Helper.DEBUG("calling getLocation checkMultipleMount:" + repository + " , study:" + study);

    try {
      if (repository.isMultiplelocation()) {
        Helper.DEBUG("Multiplelocation");
        Map<RepoLocationEntityEnum, DVCLEntityFilter> filterMap = new HashMap<RepoLocationEntityEnum, DVCLEntityFilter>();
        filterMap.put(RepoLocationEntityEnum.repository, new DVCLEntityFilter("" + repository.getID()));
        filterMap.put(RepoLocationEntityEnum.resource, new DVCLEntityFilter(study));
        List<DVCLEntity<RepoLocationEntityEnum>> found = locationEntityManager.getEntitiesByFilters(RepoLocationEntityEnum.deadcount, true, filterMap);
        if (found.size() > 1) {
           Helper.DEBUG("On Multiple mounts:" + repository + " , study:" + study);
          throw new IMMultipleMountException(null);
        }
      }
    }catch(SQLException e) {
      Helper.defaultCatch(e);
    }
  }
  
  /**
   * gets a path for a given study, or simply asks for it's location if it is already there.
   *
   * @param repository repository type
   * @param study name of the study
   * @param supposedMount the mount where the resource is expected, may be null
   * @param shouldLock whether the resource should be locked during the operation
   * @param doTouch whether the resource should be touched
   * @return full path of the resource
   */
  public static String getLocation(Repository repository, String study, String supposedMount, boolean shouldLock, boolean doTouch) throws IMMultipleMountException {

    ResourceLocationResult res = getLocationWithStat(repository, study, supposedMount, shouldLock, doTouch);
    return res.m_location;
  }

  
	/**
	 * getLocation function that decides what should be done if there were multiple mounts
	 * 1. most common case: actualmount matches "supposedmount" => no change in db, keep original info (mount) on db
	 * 2. supposedmount is null => the path on the mount known by the db is returned.
	 * 3. supposedmount differs from the db info => (except in godmode) the db info is replaced by the supposedmount and its path is returned.
	 * If multiple records can't be resolved, an IMMultipleMountException is thrown with the last known path.
     * 
     * We return with some status code as well
	 */
  public static ResourceLocationResult getLocationWithStat(Repository repository, String study, String supposedMount, boolean shouldLock, boolean doTouch)
          throws IMMultipleMountException {
    Helper.DEBUG("calling getLocation repo:" + repository + " , study:" + study + " , supposed mount:" + supposedMount + " , shouldlock: " + shouldLock + " , doTouch: " + doTouch);
    if (Syslog.debugLogEnabled()) {
    	Helper.debugTrace();
    }

    // repos not configured here just call the normal function of RepositoryHandler
    if (!Repository.DICOM.equals(repository) && !Repository.PROCESSED.equals(repository) && !Repository.CACHE.equals(repository)) {
      Helper.DEBUG("getLocation called with repository " + repository + " and study " + study + ", fallback to RepositoryHandler");
      return RepositoryHandler.getLocationWithStat(repository, study, new RepositoryHandlerBase.GetLocationBits().setDoTouch(doTouch).setShouldLock(shouldLock));
    }

    // Check javacache first
    String res = repository.cache.getLocation(study);
    // Cached paths are returned with no lock, no touch and no database check.
    if (res != null) {
      return new ResourceLocationResult(res, ResourceStatus.OK.getValue(), 1);
    }
    
    synchronized (repository.getMutexFor(study)) { 
      // we lock on resource/study 
      String cachedPath = repository.cache.getLocation(study);
      if (cachedPath != null) {
        return new ResourceLocationResult(cachedPath, ResourceStatus.OK.getValue(), 1);
      }

	  // Check the resource's lock
	  if (shouldLock && !RepositoryHandler.lockResourceStatic(repository, study)) {
		  Helper.ERRORLOG("Couldn't lock resource (getlocation), repository: " + repository.getLocation() + " , study: " + study);
	      // Unlike createDirectoryWithStat, NOLOCK is returned here with a count of 1.
	      return new ResourceLocationResult(null, ResourceStatus.NOLOCK.getValue(), 1);
	  }

      String actualMount;

	  try {
      // if supposed mount exists, we get the location of it, but we don't store this in the database
	      String knownPath = null;
		  // The supposed mount is only probed here; whether the database is changed to it is
		  // decided in the branches below.
		  if (supposedMount != null) {
			  ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, supposedMount, /*useSupposedMount = */false, doTouch);
			  knownPath = locres.m_location;
		      
			  Helper.DEBUG("Known path (got from paremeter supposedMount):" + knownPath);
		  } 
		  
		  // Check if repository is multiplelocation
	      if (repository.isMultiplelocation()) {
	          Helper.DEBUG("Multiplelocation");
	          Map<RepoLocationEntityEnum, DVCLEntityFilter> filterMap = new HashMap<RepoLocationEntityEnum, DVCLEntityFilter>();
	          filterMap.put(RepoLocationEntityEnum.repository, new DVCLEntityFilter("" + repository.getID()));
	          filterMap.put(RepoLocationEntityEnum.resource, new DVCLEntityFilter(study));
	          List<DVCLEntity<RepoLocationEntityEnum>> found = locationEntityManager.getEntitiesByFilters(RepoLocationEntityEnum.deadcount, true, filterMap);
	
	          // If there is no known path and no known records
	          if (knownPath == null) {
	        	  if (found == null || found.isEmpty()) {
		        	  Helper.DEBUG("StudyRepositoryWrapper - getActualPath is null or empty for repo:" + repository.toString() + " study:" + study);
		          String path = getAndSetNewPath(repository, study, doTouch);
		              Helper.DEBUG("no known path, no found in db, returning: " + path);
		            if (shouldLock) {
			            RepositoryHandler.unlockResourceStatic(repository, study);
		            }
		            return new ResourceLocationResult(path, ResourceStatus.OK.getValue(), 1);
		          }
	          }
	          
              if (found != null && !found.isEmpty()) {
	              if (found.size() == 1) { // If there is 1 record known, it should work as others, but this is the fastest
	                  DVCLEntity<RepoLocationEntityEnum> rec = found.get(0);
	                  String actMountNum = rec.getValue(RepoLocationEntityEnum.mountNum);
	                  Helper.DEBUG("found mount number:" + actMountNum);
	                  String actualMount1 = getMountNameFromNum(repository, actMountNum);
	                  if (actualMount1 == null) { // can't get mount name for mountnum, so we consider it doesn't exist
	                      Helper.INFOLOG("StudyRepositoryWrapper - couldn't get mount name for repo:" + repository.toString() + " study:" + study + " and mountnum:" + actMountNum + ", creating");
	          	          String path = getAndSetNewPath(repository, study, doTouch);
	                      if (shouldLock) {
	      	              RepositoryHandler.unlockResourceStatic(repository, study);
	                      }
	                      return new ResourceLocationResult(path, ResourceStatus.OK.getValue(), 1);
	                  }
	                  // Godmode trusts the database record over the supposed mount and never
	                  // rewrites it here; the path may be null if the folder is missing.
	                  if (repository.isGodmode()) {
	                	  ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount1, /*useSupposedMount = */false, doTouch);
	                	  String repoPath = (locres == null ? null : locres.m_location);
	                      Helper.DEBUG("StudyRepositoryWrapper getLocation, (godmode) we return database info no matter what supposed mount is, repo:" + repository.toString() + " study:" + study + " returning:" + repoPath);
	                      if (shouldLock) {
	      	              RepositoryHandler.unlockResourceStatic(repository, study);
	                      }
	                      return new ResourceLocationResult(repoPath, ResourceStatus.OK.getValue(), 1);
	                  }
	                  // if there was a supposed mount AND it is not what we have in the database, we change the database
	                  // and return it if everything is OK
	                  if (knownPath != null) {
	                	  // A supposed mount holding the folder overrides the record with
	                	  // deadcount 0 outside godmode.
	                	  if (!actualMount1.equals(supposedMount)) {
	                		  Helper.DEBUG("setting real path into db, instead of actual mount:" + actualMount1);
	                		  setActualMount(repository, study, supposedMount, /*deadCount = */0);
	                	  } else {
	                		  Helper.DEBUG("giving back known path normally:" + knownPath);
	                	  }
	                      if (shouldLock) {
	      	              RepositoryHandler.unlockResourceStatic(repository, study);
	                      }
	                      return new ResourceLocationResult(knownPath, ResourceStatus.OK.getValue(), 1);
	                  }
	                  ResourceLocationResult locres =RepositoryHandler.getLocationOnMount(repository, study, actualMount1, /*useSupposedMount = */false, doTouch);
	                  String repoPath = locres.m_location;
	                  Helper.DEBUG("repo path is:" + repoPath);
	                  // The folder is missing from the recorded mount, so every mount is searched;
	                  // a hit elsewhere deletes the stale record, and the next call records the
	                  // new mount.
	                  if (repoPath == null) { // RepositoryHandler didn't find a path on given mount which is very strange, we warn and fall back to searching any mount
	                      Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't find getLocation for repo:" + repository.toString() + " study:" + study + " and mount:" + actualMount1
	                              + " while database thinks it is there.");
	          	          String path = RepositoryHandler.getLocation(repository, study, new RepositoryHandlerBase.GetLocationBits().setDontLock().setDoTouch(doTouch));
	                      if (path == null) { // not found anywhere -> we give up
	                        // and not really changing in database due to error
	                        
	                              if (shouldLock) {
	                                RepositoryHandler.unlockResourceStatic(repository, study);
	                              }
                            // Nothing was found anywhere, so the record is left unchanged and
                            // MISSING is returned.
                            return new ResourceLocationResult(null, ResourceStatus.MISSING.getValue(), 1);
	                      }
	                        // we should also remove the record from the database with the dead mount number
	                        Helper.ERRORLOG("StudyRepositoryWrapper - RepositoryHandler found a new location for repo:" + repository.toString() + " study:" + study 
	                                + " path is:" + path + ", while database knows the old mount:" + actualMount1);
	                        rec.setDeleted();
	                        rec.commit();
	                              if (shouldLock) {
	                                RepositoryHandler.unlockResourceStatic(repository, study);
	                              }
	                      return new ResourceLocationResult(path, ResourceStatus.OK.getValue(), 1);
	                    
	                  }
	                  if (shouldLock) {
	                    RepositoryHandler.unlockResourceStatic(repository, study);
	                  }
	                  return new ResourceLocationResult(repoPath, ResourceStatus.OK.getValue(), 1);
	              } else { // more than one record found in multiplelocation repository
	            	boolean isReplica = ("yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Replica", "no")));
	            	// A replica must not move files in the DATA repository, so it reports the
	            	// conflict without trying to merge.
	            	if (isReplica && Repository.DICOM.equals(repository)) {
	            		Helper.INFOLOG("not trying to resolve for DATA repo on Replica server, it is NOT possible. Study:" + study);
     	                      if (shouldLock) {
     		                RepositoryHandler.unlockResourceStatic(repository, study);
     	                      }
     	                      throw new IMMultipleMountException(null);
	            	}
	                  ResolveResult resolved = resolveAll(repository, study, found);
	                  if (resolved.getPath() != null) { // we successfully resolved it, and now we have a single record, everything should be all right
	                      if (shouldLock) {
	                        RepositoryHandler.unlockResourceStatic(repository, study);
	                      }
	                      return new ResourceLocationResult(resolved.getPath(), ResourceStatus.OK.getValue(), 1);
	                  } 
	                  // couldn't resolve mounts, the study stays on two or more mounts
	                  Helper.INFOLOG("StudyRepositoryWrapper - couldn't resolve mounts for repo:" + repository.toString() + " study:" + study);
	                  
	                    // When the merge fails, the caller still gets the newest surviving path
	                    // inside the exception, so it can use that data.
	                    String resource = toResource(study, resolved.getDeadcount());
            	  ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, resource, resolved.getMount(), /*useSupposedMount = */resolved.getDeadcount() > 0, doTouch);
	                  String repoPath = locres.m_location;
	                  Helper.DEBUG("Giving back the last path: " + repoPath);
	                  
	                  if (shouldLock) {
	                    RepositoryHandler.unlockResourceStatic(repository, study);
	                  }
	                  
	            	  // IMMultipleMountException carrying a path means the study is still split
	            	  // across mounts.
	            	  throw new IMMultipleMountException(repoPath);
	              }
	          } else { // found is empty or null
	        	  // the database doesn't know about the resource yet, we create a record for it
	        	  
	        	  if (repository.isGodmode()) {
	            	  String path = getAndSetNewPath(repository, study, doTouch);
	                  Helper.INFOLOG("StudyRepositoryWrapper getLocation, (godmode + supposedmount) database doesn't know about the resource, repo:" + repository.toString() + " study:" + study + " , possibly dirty, we return: " + path);
                    if (shouldLock) {
			  			  RepositoryHandler.unlockResourceStatic(repository, study);
                    }
                    return new ResourceLocationResult(path, ResourceStatus.OK.getValue(), 1);
	        	  }
	        	  
	        	  // if the resource was found on the supposed mount
	        	  if (knownPath != null) {
	        		  Helper.DEBUG("setting known path into db");
	        		  setActualMount(repository, study, supposedMount, /*deadCount = */0);
	                  if (shouldLock) {
		              	RepositoryHandler.unlockResourceStatic(repository, study);
	                  }
	                  return new ResourceLocationResult(knownPath, ResourceStatus.OK.getValue(), 1);
	        	  }
	        	  
	        	  Helper.INFOLOG("StudyRepositoryWrapper getLocation, database doesn't know about the resource, repo:" + repository.toString() + " study:" + study);
	          String path = getAndSetNewPath(repository, study, doTouch);
	              if (shouldLock) {
	          	  RepositoryHandler.unlockResourceStatic(repository, study);
	              }
	              Helper.INFOLOG("StudyRepositoryWrapper getLocation, path found in repository:" + path +" repo:" + repository.toString() + " study:" + study );
	              return new ResourceLocationResult(path, ResourceStatus.OK.getValue(), 1);
	          }
	      } //end of is multiplelocation
	      // here the old code, when this repo is not multiple (yet)
          actualMount = getActualMount(repository, study);
          Helper.DEBUG("actual mount is:" + actualMount);
          // if we found in the database a given mount point
          if (actualMount != null) {
              if (repository.isGodmode()) {
            	  ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount, /*useSupposedMount = */false, doTouch);
            	  String repoPath = (locres == null ? null : locres.m_location);
                  Helper.DEBUG("StudyRepositoryWrapper getLocation, (godmode) we return database info no matter what supposed mount is, repo:" + repository.toString() + " study:" + study + " returning:" + repoPath);
                  if (shouldLock) {
      	              RepositoryHandler.unlockResourceStatic(repository, study);
                  }
                  return new ResourceLocationResult(repoPath, ResourceStatus.OK.getValue(), 1);
              }

            // if there was a supposed mount AND it is not what we have in the database, we change the database
            // and return it if everything is OK
            if (knownPath != null) {
          	  if (!actualMount.equals(supposedMount)) {
          		  Helper.DEBUG("setting real path into db (single), instead of actual mount:" + actualMount);
          		  setActualMount(repository, study, supposedMount, /*deadCount = */0);
          	  }
                if (shouldLock) {
            	  RepositoryHandler.unlockResourceStatic(repository, study);
                }
                return new ResourceLocationResult(knownPath, ResourceStatus.OK.getValue(), 1);
            }
                ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount, /*useSupposedMount = */false, doTouch);
                String repoPath = locres.m_location;
              Helper.DEBUG("repo path is:" + repoPath);
              if (repoPath == null) {
                  // RepositoryHandler didn't find a path on given mount which is very strange, we warn and look for a new path
                  Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't find getLocation for repo:" + repository.toString() + " study:" + study + " and mount:" + actualMount
                          + " while database thinks it is there.");
          	      String path = getAndSetNewPath(repository, study, doTouch);
                  if (shouldLock) {
                  	RepositoryHandler.unlockResourceStatic(repository, study);
                  }
                  return new ResourceLocationResult(path, ResourceStatus.OK.getValue(), 1);
              }
              if (shouldLock) {
                RepositoryHandler.unlockResourceStatic(repository, study);
              }
              return new ResourceLocationResult(repoPath, ResourceStatus.OK.getValue(), 1);
          } else {
        	  Helper.DEBUG("StudyRepositoryWrapper - getActualMount is null or empty for repo:" + repository.toString() + " study:" + study);
	       // if it is not in the database, we should save a path (either it is in the repository already or not even created there yet)
	           if (repository.isGodmode()) {
		      String path = getAndSetNewPath(repository, study, doTouch);
		           Helper.DEBUG("godmode, returning " + path);
                       if (shouldLock) {
		         RepositoryHandler.unlockResourceStatic(repository, study);
                       }
                       return new ResourceLocationResult(path, ResourceStatus.OK.getValue(), 1);
			   }
        	  // if the resource was found on the supposed mount
        	  if (knownPath != null) {
        		  Helper.DEBUG("setting known path into db");
        		  setActualMount(repository, study, supposedMount, /*deadCount = */0);
                  if (shouldLock) {
	              	RepositoryHandler.unlockResourceStatic(repository, study);
                  }
                  return new ResourceLocationResult(knownPath, ResourceStatus.OK.getValue(), 1);
        	  }
        	  
        	  String path = getAndSetNewPath(repository, study, doTouch);
        	  if (shouldLock) {
        		  RepositoryHandler.unlockResourceStatic(repository, study);
        	  }
              return new ResourceLocationResult(path, ResourceStatus.OK.getValue(), 1);
          }
	  } catch(SQLException |IMDBLockException e) {
          Helper.defaultCatch(e);
          if (shouldLock) {
            RepositoryHandler.unlockResourceStatic(repository, study);
          }
		  // Database and lock failures become an IMMultipleMountException flagged as worth
		  // retrying, after the lock is released.
		  throw new IMMultipleMountException(null, /*goodToTryAgain*/true);
	  }
    } // end of synchronized 
  }

  /**
   * removes a directory for a given study
   *
   * @param repository repository type
   * @param study name of the study
   * @return remove status
   */
  public static boolean removeResource(Repository repository, String study) throws IMMultipleMountException {

    Helper.DEBUG("calling removeResource \"" + repository + "\", \"" + study + "\"");

    // repos not configured here just call the normal function of RepositoryHandler
    if (!Repository.DICOM.equals(repository) && !Repository.PROCESSED.equals(repository) && !Repository.CACHE.equals(repository)) {
      Helper.DEBUG("removeResource called with repository " + repository + " and study " + study + ", fallback to RepositoryHandler");
      return (RepositoryHandler.removeResource(repository, study) == 0);
    }

    // if we are Replica and calling on the DICOM repository, just return an error code, and don't even try anything
    if (Repository.DICOM.equals(repository)) {
      boolean isReplica = ("yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Replica", "no")));
      if (isReplica) {
        Helper.ERRORLOG("removeResource for DATA repo on Replica server is NOT possible, ignored. Study:" + study);
        Helper.ERRORLOG("stacktrace for removeResource: " + Helper.getTrace());
        return false;
      }
    }

	// Check the resource's lock
	if (!RepositoryHandler.lockResourceStatic(repository, study)) {
		Helper.ERRORLOG("Couldn't lock resource (getlocation), repository: " + repository.getLocation() + " , study: " + study);
	    return false;
	}

    String actualMount;
    try {

		// Check if repository is multiplelocation
	      if (repository.isMultiplelocation()) {
	          Helper.DEBUG("Multiplelocation");
	          Map<RepoLocationEntityEnum, DVCLEntityFilter> filterMap = new HashMap<RepoLocationEntityEnum, DVCLEntityFilter>();
	          filterMap.put(RepoLocationEntityEnum.repository, new DVCLEntityFilter("" + repository.getID()));
	          filterMap.put(RepoLocationEntityEnum.resource, new DVCLEntityFilter(study));
	          List<DVCLEntity<RepoLocationEntityEnum>> found = locationEntityManager.getEntitiesByFilters(RepoLocationEntityEnum.deadcount, true, filterMap);
	
	          // If there is no known records
	          if (found == null || found.isEmpty()) {
	        	  Helper.INFOLOG("StudyRepositoryWrapper - getActualPath is null or empty for repo:" + repository.toString() + " study:" + study);
	        	  boolean bret;
		          if (repository.isGodmode()) {
		            Helper.INFOLOG("StudyRepositoryWrapper - godmode, no delete, repo:" + repository.toString() + " study:" + study);
		      	    RepositoryHandler.unlockResourceStatic(repository, study);
		            return false;
		          }
	        	  // Without a record the study is looked for on any mount; getAndSetNewPath writes
	        	  // a record for the mount it finds, and the record stays after the folder is
	        	  // removed.
	        	  String path = getAndSetNewPath(repository, study, true);
	              if (path == null) { // we couldn't even get it, don't do anything
	            	  bret = false;
	            	  Helper.INFOLOG("StudyRepositoryWrapper - couldn't find new mount, no delete, repo:" + repository.toString() + " study:" + study);
	              } else {
	                  String newMount = getMountFromPath(repository, path);
	                  bret = (RepositoryHandler.removeResourceOnMount(repository, study, newMount, /*shouldLock = */false, /*tryToFixDirty =*/ false) == 0);
	                  if (bret) {
	                	  Helper.INFOLOG("StudyRepositoryWrapper - found new mount and deleted, repo:" + repository.toString() + " study:" + study + " and mount:" + newMount);
	                  } else {
	                	  Helper.INFOLOG("StudyRepositoryWrapper - found new mount but couldn't delete, repo:" + repository.toString() + " study:" + study + " and mount:" + newMount);
	                  }
	              }
            	  RepositoryHandler.unlockResourceStatic(repository, study);
        		  return bret;
	          } // end of 0 found
	          
	          if (found.size() == 1) { // If there is 1 record found, check the mount num, and delete using the name
        		  DVCLEntity<RepoLocationEntityEnum> rec = found.get(0);
	              String actMountNum = rec.getValue(RepoLocationEntityEnum.mountNum);
	              Helper.DEBUG("found mount number:" + actMountNum);
	              String actualMount1 = getMountNameFromNum(repository, actMountNum);
	              
            Integer deadcou = rec.getIntObjValue(RepoLocationEntityEnum.deadcount);
            // A null or nonzero deadcount on a single record is logged and that record deleted,
            // but the removal goes on by mount name.
            if (deadcou == null || deadcou != 0) {
            	// a single record should have deadcount 0, the record is deleted but the operation goes on
              Helper.ERRORLOG("Deadcount is nonzero for a single database record:" + deadcou + " for repo:" + repository.toString() + " study:" + study + " and mount:" + actMountNum
                      + " . Deleting it and going on with the removeresource.");
              rec.setDeleted();
              rec.commit();
            }
	              if (actualMount1 == null) { // can't get mount name for mountnum, so we consider it doesn't exist
	                  Helper.INFOLOG("StudyRepositoryWrapper - couldn't get mount name for repo:" + repository.toString() + " study:" + study + " and mountnum:" + actMountNum + ", trying to remove on any mount");
				      boolean succ = true;

				      if (RepositoryHandler.removeResource(repository, study, /*shouldLock = */false, /*tryToFixDirty =*/ false) == 0) {
				    	  Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler deleted study on another mount, repo:" + repository.toString() + " study:" + study);
			      	      // setActualMount with a null mount deletes the location record at
			      	      // deadcount 0, now that the folder is gone.
			      	      setActualMount(repository, study, /*newMount = */null, /*deadCount = */0);
		    	    	  } else {
			    		  Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't delete study on any mount, repo:" + repository.toString() + " study:" + study);
			    		  succ = false;
			    	  }
				      
			      	  RepositoryHandler.unlockResourceStatic(repository, study);
		    		  return succ;
	              }
	              if (RepositoryHandler.removeResourceOnMount(repository, study, actualMount1, /*shouldLock = */false, /*tryToFixDirty =*/false) == 0) {
	            	  Helper.DEBUG("StudyRepositoryWrapper - RepositoryHandler deleted study normally, repo:" + repository.toString() + " study:" + study + " mount:" + actualMount1);
				      setActualMount(repository, study, /*newMount = */null, /*deadCount = */0);
			            RepositoryHandler.unlockResourceStatic(repository, study);
				      return true;
	              }
	              // delete wasn't successful but database thought it should be there
	              Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't delete study in repo:" + repository.toString() + " study:" + study + " and mount:" + actualMount1
	                          + " while database thinks it is there. ");
	              // Godmode never falls back to removing on other mounts; a failed removal on the
	              // recorded mount returns false.
	              if (repository.isGodmode()) {
	                  Helper.INFOLOG("StudyRepositoryWrapper - godmode, no delete, repo:" + repository.toString() + " study:" + study);
		      	      RepositoryHandler.unlockResourceStatic(repository, study);
		              return false;
	              }
	              Helper.INFOLOG("StudyRepositoryWrapper - repo:" + repository.toString() + " study:" + study + " and mount:" + actualMount1 + " Trying to delete from any mount.");
	              if (RepositoryHandler.removeResource(repository, study, /*shouldLock = */false, /*tryToFixDirty =*/ false) == 0) {
	            	  Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler deleted study on another mount, repo:" + repository.toString() + " study:" + study);
	            	  setActualMount(repository, study, /*newMount = */null, /*deadCount = */0);
	      	      RepositoryHandler.unlockResourceStatic(repository, study);
	              return true;
	              }
	              Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't delete study on any mount, repo:" + repository.toString() + " study:" + study);
	      	      RepositoryHandler.unlockResourceStatic(repository, study);
	              return false;
	          } else { // more than one records found in multiplelocation repository, we throw an exception and won't do anything
	              Helper.ERRORLOG("StudyRepositoryWrapper - trying to delete study on multiple mounts, will NOT do it. repo:" + repository.toString() + " study:" + study);
  	      RepositoryHandler.unlockResourceStatic(repository, study);
	              throw new IMMultipleMountException("");
	          }
	      } //end of is multiplelocation
	      // here the old code, when this repo is not multiple (yet)
          actualMount = getActualMount(repository, study);
          Helper.DEBUG("actual mount is:" + actualMount);
          // if we found in the database a given mount point try to delete it from there
          if (actualMount != null) { // physically delete the resource from that mount
            boolean bret = (RepositoryHandler.removeResourceOnMount(repository, study, actualMount, /*shouldLock = */false, /*tryToFixDirty =*/ false) == 0);
                
                if (bret) {
                  Helper.DEBUG("StudyRepositoryWrapper - RepositoryHandler deleted study normally (single), repo:" + repository.toString() + " study:" + study + " mount:" + actualMount);
              } else {
                  Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't delete study on the mount, repo:" + repository.toString() + " study:" + study);
                  RepositoryHandler.unlockResourceStatic(repository, study);
                  return false;
              }
              // the folder is not there anymore, remove the record from the database
              setActualMount(repository, study, /*newMount = */null, /*deadCount = */0);
                  RepositoryHandler.unlockResourceStatic(repository, study);
              return true;
          } else { // we could not find the mount for the resource. mount null. 
              Helper.INFOLOG("StudyRepositoryWrapper - couldn't get mount name for repo:" + repository.toString() + " study:" + study + " , trying to remove on any mount");
              if (repository.isGodmode()) {
                  Helper.INFOLOG("StudyRepositoryWrapper - godmode, no delete, repo:" + repository.toString() + " study:" + study);
			      RepositoryHandler.unlockResourceStatic(repository, study);
			      return false;
              }
	      
              Helper.INFOLOG("StudyRepositoryWrapper - " + repository.toString() + " study:" + study + " , trying to remove on any mount");
              if (RepositoryHandler.removeResource(repository, study, /*shouldLock = */false, /*tryToFixDirty =*/ false) == 0) {
            Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler deleted study on another mount, repo:" + repository.toString() + " study:" + study);
            RepositoryHandler.unlockResourceStatic(repository, study);
            return true;
          } else { // if delete wasn't successful
            Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't delete study on any mount, repo:" + repository.toString() + " study:" + study);
            RepositoryHandler.unlockResourceStatic(repository, study);
            return false;
          }
        }
    }catch(SQLException|IMDBLockException e) {
      Helper.defaultCatch(e);
      RepositoryHandler.unlockResourceStatic(repository, study);
      // Database and lock failures become a retryable IMMultipleMountException after the lock is
      // released.
      throw new IMMultipleMountException(null, /*tryAgain*/true);
    }
  }

  /**
   * sets the new mount for a given study in database, and also creates the record if needed
   *
   * @param repository repository type
   * @param study name of the study
   * @param newmount name of the new mount point
   */
  public static void setActualMount(Repository repository, String study, String newmount, int deadCount) throws SQLException, IMDBLockException {
    setActualMount(repository, study, newmount, deadCount, false, /*setDirty = */ false, /*checkMultiple = */ false, /*oldMount = */ null, /*doTouch = */true, /*createPossible = */true);
  }

  /**
   * sets the new mount for a given study in database, with the old mount of the study given
   *
   * @param repository repository type
   * @param study name of the study
   * @param newmount name of the new mount point
   */
  public static void setActualMount(Repository repository, String study, String newmount, int deadCount, String oldMount) throws SQLException, IMDBLockException {
    setActualMount(repository, study, newmount, deadCount, false, /*setDirty = */ false, /*checkMultiple = */ false, /*oldMount = */ oldMount, /*doTouch = */true, /*createPossible = */true);
  }

  /**
   * sets the new mount for a given study in database, with an optional possibility to set the dirty flag on the resource
   *
   * @param repository repository type
   * @param study name of the study
   * @param newmount name of the new mount point
   */
  public static void setActualMount(Repository repository, String study, String newmount, int deadCount, boolean isDirty) throws SQLException, IMDBLockException {
    setActualMount(repository, study, newmount, deadCount, isDirty, /*setDirty = */ true, /*checkMultiple = */ false, /*oldMount = */ null, /*doTouch = */true, /*createPossible = */true);
  }

  /**
   * sets the new mount for a given study in database, with an optional possibility to set the dirty flag on the resource
   *
   * @param repository repository type
   * @param study name of the study
   * @param newmount name of the new mount point
   */
  public static boolean setActualMount(Repository repository, String study, String newmount, int deadCount, boolean isDirty, boolean setDirty) throws SQLException, IMDBLockException {
    return setActualMount(repository, study, newmount, deadCount, isDirty, setDirty, /*checkMultiple = */ false, /*oldMount = */ null, /*doTouch = */true, /*createPossible = */true);
  }

  /**
   * sets the new mount for a given study in database, with an optional possibility to set the dirty flag on the resource
   *
   * @param repository repository type
   * @param study name of the study
   * @param newmount name of the new mount point
   * @param checkMultiple whether to check if the resource is also present on the new mount
   */
  public static boolean setActualMount(Repository repository, String study, String newmount, int deadCount, boolean isDirty, boolean setDirty, boolean checkMultiple, String oldMount)
          throws SQLException, IMDBLockException {
    return setActualMount(repository, study, newmount, deadCount, isDirty, setDirty, checkMultiple, oldMount, /*doTouch = */true, /*createPossible = */true);
  }

  /**
   * sets the new mount for a given study in database, with an optional possibility to set the dirty flag on the resource
   *
   * @param repository repository type
   * @param study name of the study
   * @param newmount name of the new mount point
   * @param checkMultiple whether to check if the resource is also present on the new mount
   * @return the dirty status of the resource
   */
  public static boolean setActualMount(Repository repository, String study, String newmount, int deadCount, boolean isDirty, boolean setDirty, boolean checkMultiple,
          String oldMount, boolean doTouch, boolean createPossible) throws SQLException, IMDBLockException {

    Helper.DEBUG("calling setActualMount \"" + repository + "\", \"" + study + "\", \"" + newmount + "\", \"" + deadCount + "\", \"" + isDirty + "\"");

    // A dirty flag passed in is written to RepositoryHandler only when setDirty asks for it; when
    // none is passed, outside godmode the current flag is read from RepositoryHandler, and godmode
    // keeps false.
    if (isDirty) {
      if (setDirty) {
        RepositoryHandler.setDirtyStatic(repository, study, true);
        Helper.DEBUG("set dirty in repohandler");
      }
    } else if (!repository.isGodmode()) { // the dirty status is asked from the repohandler
            isDirty = RepositoryHandler.isDirtyStatic(repository, study);
            Helper.DEBUG("isDirty got from repohandler:" + isDirty);
      }

      // Stays "-1" when newmount is null or the resource is dirty outside godmode; it is then not
      // used, since the same test guards the write branch below.
      String newNum="-1"; // an impossible value, stays if the mount number is not looked up
      // The mount table maps a mount name to a number per repository; location records store only
      // the number.
      if (newmount != null && (repository.isGodmode() || !isDirty)) { // godmode passes always
          List<DVCLEntity<RepoMountEntityEnum>> found = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountname, newmount);
          if (found == null || found.isEmpty()) { // If there is no known records, let's create one
            // let's obtain a lock, to make this thread and section safe
            try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance(); LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "setActualMount_", "StudyRepositoryWrapper", 30000);) {
              found = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountname, newmount);
              if (found == null || found.isEmpty()) {
                // Numbers are allocated as the highest existing one plus one per repository,
                // starting at 0: with mounts 0 and 3 present, the next one is 4.
                Integer max = mountEntityManager.getFieldMax(RepoMountEntityEnum.mountnumber, RepoMountEntityEnum.repository, repository.getID());
                if (max == null) {
                  newNum = "0";
                  Helper.DEBUG("(in lock) Nothing in the table for this repo, newNum is 0");
                } else {
                  newNum = "" + (max + 1);
                  Helper.DEBUG("(in lock) Found some mounts for this repo, but not this one. newNum is: " + newNum);
                }
                Helper.DEBUG("(in lock) creating mount record with repo: " + repository.getID() + " num: " + newNum + " name: " + newmount);
                DVCLEntity<RepoMountEntityEnum> mountRec = mountEntityManager.createNewEntity();
                mountRec.setValue(RepoMountEntityEnum.repository, repository.getID());
                mountRec.setValue(RepoMountEntityEnum.mountname, newmount);
                mountRec.setValue(RepoMountEntityEnum.mountnumber, newNum);
                mountRec.commit(false);
              } else {
                // Duplicate mount names are only logged, and the first record wins in both
                // branches.
                if (found.size() > 1) {
                  Helper.ERRORLOG("(in lock) setActualMount found multiple mount nums, repo: " + repository.getID() + " , mount name: " + newmount);
                  // we use first
                }
                DVCLEntity<RepoMountEntityEnum> rec = found.get(0);
                newNum = rec.getValue(RepoMountEntityEnum.mountnumber);
                Helper.DEBUG("(in lock) Found mount num: " + newNum);
              }
            } catch (IMException | TimeoutException x) {
              Helper.ERRORLOG(x.getMessage());
              throw new IMDBLockException(x.getMessage());
            }
          } else {
            if (found.size() > 1) {
              Helper.ERRORLOG("setActualMount found multiple mount nums, repo: " + repository.getID() + " , mount name: " + newmount);
              // we simply use first
            }
            DVCLEntity<RepoMountEntityEnum> rec = found.get(0);
            newNum = rec.getValue(RepoMountEntityEnum.mountnumber);
            Helper.DEBUG("Found mount num: " + newNum);
          }
      }

      // A location record is keyed by repository ID, study and deadcount, so each dead suffix of a
      // study has its own record.
      DVCLEntity<RepoLocationEntityEnum> actRec = locationEntityManager.getEntity("" + repository.getID(), study, "" + deadCount);
      if (newmount != null && (repository.isGodmode() || !isDirty)) { // checking again
          if (actRec != null) { //  If there's already a record, we change it if the mount is different
            Helper.DEBUG("changing OR create when it already exists");
            // Equal numbers mean the record already points to this mount, so nothing is committed.
            if (newNum.equals(actRec.getValue(RepoLocationEntityEnum.mountNum))) {
              Helper.DEBUG("not really changing/creating, new mount num is the same as old");
            } else {
              // The study is present on both mounts when the new mount also holds its folder, so
              // it is marked dirty. Outside godmode the record is then removed, leaving no record
              // that points to either mount.
              if (checkMultiple) {
                Helper.INFOLOG("checkMultiple for study: " + study);
                String newMountName = getMountNameFromNum(repository, newNum);
                if (newMountName != null) { // if the new mount also exists, check existence and delete or not...
                  // getMountNameFromNum with newNum can only return a name here, because the
                  // number was either looked up or just committed under that name.
                  ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, newMountName, /*useSupposedMount = */false, doTouch);
                  String repoPath = locres.m_location;
                  if (repoPath != null) { // the resource is on both mounts, it becomes dirty
                      isDirty = true;
                      RepositoryHandler.setDirtyStatic(repository, study, true);
                    if (repository.isGodmode()) {
                        Helper.INFOLOG("(godmode) set dirty in repohandler (checkMultiple), NOT deleting from table, keeping the original");
                    } else {
                        Helper.INFOLOG("set dirty in repohandler (checkMultiple), also deleting from table");
                      actRec.setDeleted();
                      actRec.commit();
                      }
                  } else {
                      Helper.INFOLOG("really changing in checkMultiple, because in fact it's not on the table's known mount, study: " + study);
                    actRec.setValue(RepoLocationEntityEnum.mountNum, newNum);
                    actRec.commit();
                    }
                  }
              } else if (repository.isGodmode() && oldMount != null) { // in GODMODE we check whether the old mount matches the database
                Helper.DEBUG("Godmode and oldmount is:" + oldMount);
                List<DVCLEntity<RepoMountEntityEnum>> oldRM = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountname, oldMount);
                if (oldRM == null || oldRM.isEmpty()) {
                  Helper.INFOLOG("Godmode wrapper ignores moving, repository: " + repository + " , study: " + study + " , to: " + newmount + " because could not find this mount in DB: "
                          + oldMount);
                } else {
                  DVCLEntity<RepoMountEntityEnum> rec = oldRM.get(0);
                  String oldNum = rec.getValue(RepoMountEntityEnum.mountnumber);
                  String myOldnum = actRec.getValue(RepoLocationEntityEnum.mountNum);
                  Helper.DEBUG("Found OLD mount num in move request: " + oldNum + " and mount num in DB: " + myOldnum);
                  if (oldNum.equals(myOldnum)) {
                    Helper.DEBUG("godmode really changing");
                    actRec.setValue(RepoLocationEntityEnum.mountNum, newNum);
                    actRec.commit();
                  } else {
                    Helper.INFOLOG("Godmode wrapper ignores moving, repository: " + repository + " , study: " + study + " , to: " + newmount + " because OLD mount num in move request: " + oldNum
                        + " doesn't match ount num in DB: " + myOldnum);
                  }
                }
              } else if (createPossible) { // oldmount is null
                Helper.INFOLOG("Wrapper changing in DB, in spite of oldmount is null, repository: " + repository + " , study: " + study + " , to: " + newmount);
                actRec.setValue(RepoLocationEntityEnum.mountNum, newNum);
                actRec.commit();
              } else {
                Helper.INFOLOG("Wrapper ignores changing in DB from WH (move) message, because oldmount is null, repository: " + repository + " , study: " + study + " , to: " + newmount);
              }
            }
          } else { // there is no such record in the database
            if (createPossible) {
            Helper.INFOLOG("Wrapper creation in DB, repository: " + repository + " , study: " + study + " , to: " + newmount);
            actRec = locationEntityManager.createNewEntity();
            actRec.setValue(RepoLocationEntityEnum.repository, repository.getID());
            actRec.setValue(RepoLocationEntityEnum.resource, study);
            actRec.setValue(RepoLocationEntityEnum.deadcount, deadCount);
            actRec.setValue(RepoLocationEntityEnum.mountNum, newNum);
            actRec.commit(true);
            } else {
              // we don't create a record blindly when it is not allowed
              Helper.INFOLOG("Wrapper ignores creation in DB from WH (move) message, repository: " + repository + " , study: " + study + " , to: " + newmount);
            }
          }
      } else if (actRec != null) {
          // delete because newMount is null or dirty
          if (repository.isGodmode() && oldMount != null) { // in godmode the record is deleted only if it is still on the old mount
            
            Helper.DEBUG("(deleting) Godmode and oldmount is:" + oldMount);
            
            List<DVCLEntity<RepoMountEntityEnum>> oldRM = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountname, oldMount);
            if (oldRM == null || oldRM.isEmpty()) {
              Helper.INFOLOG("Godmode wrapper ignores deleting, repository: " + repository + " , study: " + study + " because could not find this mount in DB: " + oldMount);
            } else {
              DVCLEntity<RepoMountEntityEnum> rec = oldRM.get(0);
              String oldNum = rec.getValue(RepoMountEntityEnum.mountnumber);
              String myOldnum = actRec.getValue(RepoLocationEntityEnum.mountNum);
              Helper.DEBUG("(deleting) Found OLD mount num in delete request: " + oldNum + " and mount num in DB: " + myOldnum);
              if (oldNum.equals(myOldnum)) {
                Helper.DEBUG("godmode deleting, because newmount is null");
                actRec.setDeleted();
                actRec.commit();
              } else {
                Helper.INFOLOG("Godmode wrapper ignores deleting, repository: " + repository + " , study: " + study + " because OLD mount num in move request: " + oldNum
                    + " doesn't match ount num in DB: " + myOldnum);
              }
            }
          } else {
            Helper.DEBUG("deleting, because newmount is null (or dirty)");
            actRec.setDeleted();
            actRec.commit();
          }
      }
      // Returns the dirty status that was used: either the one passed in, the one read from
      // RepositoryHandler, or true when checkMultiple found the study on two mounts.
      return isDirty;
  }

	private static String createAndSetNewPath(Repository repository, String study, int deadCount, boolean mustBeNew, PrerunStatus prerunStat) throws SQLException, IMDBLockException {

    String resource = toResource(study, deadCount);
    // The plain study name is already locked by the caller, so only a suffixed dead resource needs
    // its own lock here.
    ResourceLocationResult locRes = RepositoryHandler.createDirectoryWithStat(repository, resource, mustBeNew, /*shouldLock = */deadCount > 0, /*tryToFixDirty = */false);
    String newPath = locRes.m_location;
                    Helper.DEBUG("new path is:" + newPath);
                    // Nothing is written to the database when no folder could be created; the
                    // caller gets null with an OK status.
                    if (newPath == null) { // we couldn't even get it, we do nothing, no changing in database or anything
                      Helper.ERRORLOG("StudyRepositoryWrapper - couldn't create directory for repo:" + repository.toString() + " study:" + resource);
                      		return null;
                    }
		  if (prerunStat != null) {
			  prerunStat.setIntVal(locRes.m_preStatus);
		  }
		  boolean isDirty=false;
		  // A dirty resource gets no location record outside godmode; setActualMount deletes any
		  // existing one in that case, because isDirty is passed in.
		  if (!repository.isGodmode() && ResourceStatus.DIRTY.isSetIn(locRes.m_status)) {
			  Helper.DEBUG("StudyRepositoryWrapper - will not create database entry for repo:" + repository.toString() + " study:" + resource +
					  " , because it's dirty");
			  isDirty=true;
		  }
                    String newMount = getMountFromPath(repository, newPath);
		  // setDirty is false: the dirty flag came from RepositoryHandler's own status, so it is
		  // not written back.
		  setActualMount(repository, study, newMount, deadCount, isDirty, /*setDirty = */ false);
                    return newPath;
    }

	public static ResourceLocationResult createDirectoryWithStat(Repository repository, String dir, boolean mustBeNew) throws SQLException, IMDBLockException {
		return createDirectoryWithStat(repository, dir, mustBeNew, true, null);
	}

	private static String getAndSetNewPath(Repository repository, String study, boolean doTouch) throws SQLException, IMDBLockException {

		// Looks the study up across the mounts without a lock, because the caller already holds
		// it; in godmode only the dirty lookup is asked for.
		String path = RepositoryHandler.getLocation(repository, study, new RepositoryHandlerBase.GetLocationBits().setDontLock().setDoTouch(doTouch).setDirtyOnly(repository.isGodmode()));
      Helper.DEBUG("new path is:" + path);
      // When the study cannot be found on any mount, the stale record with deadcount 0 is dropped
      // so the database does not point to a missing folder.
      if (path == null) { // we couldn't even get it, remove the record from the database
      setActualMount(repository, study, /*newMount = */null, /*deadCount = */0);
		  return null;
        } else { // we got it, store its mount
          String newMount = getMountFromPath(repository, path);
        setActualMount(repository, study, newMount, /*deadCount = */0);
		  return path;
    }
  }

	/**
	 * Convenience form with no supposed mount, locking and touching.
	 */
	public static ResourceLocationResult getLocationWithStat(Repository repository, String resource) throws IMMultipleMountException {

		return getLocationWithStat(repository, resource, null, /*shouldLock = */true, /*doTouch = */true);
  }
  
  /**
   * Get the mount in the database
   * @param repository
   * @param study
   * @return
   * @throws SQLException
   */
  private static String getActualMount(Repository repository, String study) throws SQLException {
            Helper.DEBUG("calling getActualMount \"" + repository + "\", \"" + study + "\"");
    List<DVCLEntity<RepoLocationEntityEnum>> found = locationEntityManager.getEntitiesByFields(RepoLocationEntityEnum.repository, repository.getID(), RepoLocationEntityEnum.resource, study);
            if (found != null && !found.isEmpty()) {
              if (found.size() > 1) {
        Helper.ERRORLOG("getActualMount found multiple mounts, repo: " + repository.getID() + " , resource: " + study);
                        }
              DVCLEntity<RepoLocationEntityEnum> rec = found.get(0);
      String actmount = rec.getValue(RepoLocationEntityEnum.mountNum);
                Helper.DEBUG("found mount number:" + actmount);
      return getMountNameFromNum(repository, actmount);
                    }
                    Helper.DEBUG("no mount number found");
          return null;
  }
    
  /**
   * Function to resolve the study, when multiple mounts revealed
   * it moves the content of the last record's folder to the previous one and deletes the last record, returning the previous path.
   * 
   * @param repository
   * @param study
   * @param lastRec
   * @param prevRec
   * @return
   */
  private static String ResolveOne(Repository repository, String study, DVCLEntity<RepoLocationEntityEnum> lastRec, DVCLEntity<RepoLocationEntityEnum> prevRec) {
      String lastmountNum = lastRec.getValue(RepoLocationEntityEnum.mountNum);
      int lastDeadcount = lastRec.getIntValue(RepoLocationEntityEnum.deadcount, 0);
      String prevmountNum = prevRec.getValue(RepoLocationEntityEnum.mountNum);
      int prevDeadcount = prevRec.getIntValue(RepoLocationEntityEnum.deadcount, 0);
      
      String lastmountName;
      String prevmountName;
      try {
        lastmountName = getMountNameFromNum(repository, lastmountNum);
        prevmountName = getMountNameFromNum(repository, prevmountNum);
      } catch (SQLException e) {
        return null;
      }
      if (lastmountName != null && prevmountName != null) {
        Helper.DEBUG("Resolver trying to resolve,  repository: " + repository.getID() + " study: " + study + " from mount: " + lastmountName + " to mount: " + prevmountName);
        
        String lastResource = toResource(study, lastDeadcount);
        ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, lastResource, lastmountName, /*useSupposedMount = */ lastDeadcount > 0);
        String lastPath = locres.m_location;
        if (lastPath == null) {
          Helper.INFOLOG("Cannot reach resource: " + lastResource + " in repository: " + repository.getID() + " and mount: " + lastmountName);
          return null;
        }
        String prevResource = toResource(study, prevDeadcount);
        ResourceLocationResult prevLocres = RepositoryHandler.getLocationOnMount(repository, prevResource, prevmountName, /*useSupposedMount = */ prevDeadcount > 0);
        String prevPath = prevLocres.m_location;
        if (prevPath == null) {
          Helper.INFOLOG("Cannot reach resource: " + prevResource + " in repository: " + repository.getID() + " and mount: " + prevmountName);
          return null;
        }
        // lock the dead-suffixed resources before moving the files
        if (lastDeadcount > 0) {
          if (!RepositoryHandler.lockResourceStatic(repository, lastResource)) {
            Helper.ERRORLOG("Couldn't lock resource (createDirectory), repository: " + repository.getLocation() + " , study: " + lastResource);
            return null;
          }
        }
        // If this lock fails the lock on lastResource taken just above is still held, because this
        // return skips the unlocks at the end.
        if (prevDeadcount > 0) {
          if (!RepositoryHandler.lockResourceStatic(repository, prevResource)) {
            Helper.ERRORLOG("Couldn't lock resource (createDirectory), repository: " + repository.getLocation() + " , study: " + prevResource);
            return null;
          }
        }
        boolean succ = false;
        try {
          if (Helper.renameAllFiles(lastPath, prevPath)) {
            succ = true;
          } else {
            Helper.ERRORLOG("Resolver couldn't rename all files from: " + lastPath + " to: " + prevPath);
            succ = false;
          }
        } catch (IOException e) {
          Helper.defaultCatch(e);
          succ = false;
        }
        String ret = null;
        // The record is deleted only after every file moved; the old folder is then removed, and a
        // failed folder removal is only logged, because the database already points to prevPath.
        if (succ) {
          Helper.INFOLOG("Resolver successfully moved all files from: " + lastPath + " to: " + prevPath);
          lastRec.setDeleted();
          try {
          lastRec.commit();
            int rem = RepositoryHandler.removeResource(repository, lastResource, /*shouldLock*/ false,false);
            if (rem == ResourceStatus.OK.getValue()) { 
              Helper.INFOLOG("Resolver successfully deleted the folder " + lastPath);
          } else {
              Helper.ERRORLOG("Resolver couldn't delete the folder " + lastPath);
            }
          // The previous path is returned only when the commit succeeded; a failed commit leaves
          // ret null even though the files have moved.
          ret = prevPath;
          }catch(SQLException e) {
            Helper.defaultCatch(e);
          }
        }
        // Releases only the locks this method took, the ones on dead-suffixed names.
        if (lastDeadcount > 0) {
          RepositoryHandler.unlockResourceStatic(repository, lastResource);
        }
        if (prevDeadcount > 0) {
          RepositoryHandler.unlockResourceStatic(repository, prevResource);
        }
        return ret;
      }
      return null;
  }

  /**
   * Walks the records from the last one down to index 1, merging each into the one before it. The
   * list comes sorted by deadcount, so with three records the folders of deadcount 2 go into 1,
   * then 1 into 0. The first failed merge stops the walk.
   */
  private static ResolveResult resolveAll(Repository repository, String study, List<DVCLEntity<RepoLocationEntityEnum>> found) throws SQLException {
    boolean succ = true;
    String resolvedPath = null;
    // With exactly one record this loop does not run, so the result carries a null path and a null
    // mount; callers only pass lists of two or more.
    int last = found.size() - 1;
    for (; last >= 1; last--) {
      DVCLEntity<RepoLocationEntityEnum> lastRec = found.get(last);
      DVCLEntity<RepoLocationEntityEnum> prevRec = found.get(last - 1);
      resolvedPath = ResolveOne(repository, study, lastRec, prevRec);
      if (resolvedPath == null) {
        succ = false;
        break;
      }
    }
    // On success the path is that of the record at index 0, the only one left; on failure the
    // record at index "last" is the one that could not be merged into its predecessor.
    if (succ) {
      return new ResolveResult(resolvedPath, null, 0);
    } else {
      DVCLEntity<RepoLocationEntityEnum> lastRec = found.get(last);
      String mountNum = lastRec.getValue(RepoLocationEntityEnum.mountNum);
      // A null mount here means the last record's mount number has no name in the mount table;
      // callers read that as a dead mount and create a new folder.
      return new ResolveResult(null, getMountNameFromNum(repository, mountNum), lastRec.getIntValue(RepoLocationEntityEnum.deadcount, 0));
    }
  }

  /**
   * Returns null when the repository has no mount with this number; duplicate numbers are logged
   * and the first name is used.
   */
  private static String getMountNameFromNum(Repository repository, String mountNum) throws SQLException {
    List<DVCLEntity<RepoMountEntityEnum>> foundByNum = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountnumber, mountNum);
    if (foundByNum != null && !foundByNum.isEmpty()) {
      if (foundByNum.size() > 1) {
        Helper.ERRORLOG("getMountNameFromNum found multiple mount names, repo: " + repository.getID() + " , mountnum: " + mountNum);
        // we simply use first
      }
      DVCLEntity<RepoMountEntityEnum> mountRec = foundByNum.get(0);
      String mountName = mountRec.getValue(RepoMountEntityEnum.mountname);
      Helper.DEBUG("found mount name:" + mountName);
      return mountName;
    }
    Helper.ERRORLOG("no mount name found for mount num:" + mountNum);
    return null;
  }
  
  /**
   * renames a mount in the database, keeping its mount number
   * @param repository
   * @param oldName
   * @param newName
   * @throws SQLException
   */
  public static boolean updateMountName(Repository repository, String oldName, String newName) throws SQLException {
    Helper.DEBUG("updateMountName called with repo: " + repository.getID() + " ,oldName: " + oldName + " ,newName: " + newName);
    List<DVCLEntity<RepoMountEntityEnum>> found = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountname, oldName);
    if (found == null || found.isEmpty()) {
      // no error, means there is no such mount in the DB yet
      System.out.println("INFO: there was no reference in the database for this mount, repo: '" + repository.getID() + "' , mount name: '" + oldName + "'");
    } else {
      if (found.size() > 1) {
        Helper.ERRORLOG("updateMountName found multiple mount nums, repo: " + repository.getID() + " , mount name: " + oldName);
        System.out.println("PROBLEM: found multiple mount nums, repo: '" + repository.getID() + "' , mount name: '" + oldName + "'");
        return false;
      }
      DVCLEntity<RepoMountEntityEnum> rec = found.get(0);
      Integer num = rec.getIntObjValue(RepoMountEntityEnum.mountnumber);
      if (num==null) {
          Helper.ERRORLOG("num is null! repo: " + repository.getID() + " , mount name: " + oldName);
          return false;
      }
      
      // Done as delete then create, not in one transaction; a failure between the two commits
      // loses the mapping for this number.
      rec.setDeleted();
      rec.commit();
      DVCLEntity<RepoMountEntityEnum> newRec = mountEntityManager.createNewEntity();
      newRec.setValue(RepoMountEntityEnum.repository, repository.getID());
      newRec.setValue(RepoMountEntityEnum.mountname, newName);
      newRec.setValue(RepoMountEntityEnum.mountnumber, num);
      newRec.commit(true);
    }
    
    return true;
  }

  /**
   * takes a path and returns the relative path inside the given repository. If the path is not under
   * the repository, it returns null. If relative path returned, it never starts with a slash (/)
   *
   * @param repository the repository
   * @param path a full path, either under the location (first test) or under the canonical path (2nd test).
   *
   *
   * @return the relative path without the leading slash, or null
   */
  public static String getRelativePath(Repository repository, String path) {

    // The slash is appended so a sibling folder whose name shares the prefix, such as "/repo2",
    // does not match "/repo".
    if (path.startsWith(repository.getLocation() + '/')) {
      return path.substring(repository.getLocation().length() + 1);
    }

    if (path.startsWith(repository.getCanonicalPath() + '/')) {
      return path.substring(repository.getCanonicalPath().length() + 1);
    }

    return null;
  }

  /** 
   * takes a full path and returns the mount name, which is the first folder of the path inside the repository.
   * For a default single repository it returns the empty string. It returns null if the path is not under the repository
   * (location or canonical path) or has no folder under the mount.
   * @param repository the repository
   * @param path always a full path
   */
  public static String getMountFromPath(Repository repository, String path) {

    Helper.DEBUG("getMountFromPath called BUU2, repo:" + repository.getLocation() + " path:" + path);

    // A default single repository has one mount with the empty name, and every path maps to it
    // without any check.
    if (repository.isDefaultSingle()) {
      Helper.DEBUG("defaultsingle, the empty mount found");
      return "";
    }

    String relativePath;
    if (path.startsWith(repository.getLocation() + '/')) {
      relativePath = path.substring(repository.getLocation().length() + 1);
    } else if (path.startsWith(repository.getCanonicalPath() + '/')) {
      Helper.DEBUG("canonical path used:" + path);
      relativePath = path.substring(repository.getCanonicalPath().length() + 1);
    } else {
      Helper.ERRORLOG("StudyRepositoryWrapper - Incorrect path for the repo (0):" + repository.toString() + " path:" + path);
      return null;
    }
    // The mount is the first folder under the repository: "m1/S1" gives "m1", while a bare "m1"
    // without a slash gives null.
    int slashPos = relativePath.indexOf('/');
    if (slashPos == -1) {
      Helper.ERRORLOG("StudyRepositoryWrapper - Incorrect path for the repo (1):" + repository.toString() + " path:" + path);
      return null;
    }
    return relativePath.substring(0, slashPos);
  }

  /**
   * Backdoor to set the new mount for a given study in database, with an optional possibility to set the dirty flag on the resource
   * it is an interface for external processes to change the database. It also checks whether the resource is on the new mount too.
   *
   * @param repository repository type
   * @param study name of the study
   * @param newmount name of the new mount point
   * @param isDirty new dirty status
   */
  public static boolean setMountBackdoor(Repository repository, String study, String newmount, boolean isDirty) throws Exception {

    return setActualMount(repository, study, newmount, /*deadCount = */0, isDirty, /*setDirty = */true, /*checkMultiple = */ true, /*oldMount = */ null, /*doTouch = */false, /*createPossible = */true);
  }

  /**
   * Builds the on-disk resource name for a location record; deadCount 0 gives the study name
   * itself, any other value appends "_dead" and the count, so study "S1" with deadCount 2 becomes
   * "S1_dead2".
   */
  private static String toResource(String study, int deadCount) {
    if (deadCount == 0) {
      return study;
    } else {
      return study + "_dead" + deadCount;
    }
  }
}
