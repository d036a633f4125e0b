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

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class StudyRepositoryWrapper {

    /**
     * Outcome of resolveAll. On full success only path is set. Otherwise path is null, and mount
     * and deadcount describe the record whose folder could not be merged, so the caller can look
     * for that record's study or study_deadN folder on that mount.
     */
    static class ResolveResult {
        String path;
        String mount;
        int deadcount;

        ResolveResult() {
        }

        ResolveResult(String path, String mount, int deadcount) {
            this.path = path;
            this.mount = mount;
            this.deadcount = deadcount;
        }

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
     * Shared by all calls for the location table, whose records tie a repository id, a resource
     * and a deadcount to a mount number; queried by filters in multiple-location mode and fetched
     * by full key in setActualMount.
     */
    static RepoLocationEntityManager locationEntityManager = new RepoLocationEntityManager();
    /**
     * Shared manager for the mount table, which maps a repository id and a mount number to a mount
     * name; setActualMount adds rows to it and updateMountName replaces them.
     */
    static DVCLEntityManager<RepoMountEntityEnum> mountEntityManager = RepoMountEntityEnum.getManager();

    /**
     * Defaults shouldLock to true, so the study's resource lock is held for the duration of the
     * call.
     */
    public static String createDirectory(Repository repository, String study, boolean mustBeNew) {
        return createDirectory(repository, study, mustBeNew, true);
    }

    /**
     * Returns the folder path for the study, creating the folder and its table record when they
     * are missing, or null when the study cannot be placed. With mustBeNew false a cached path
     * wins; with mustBeNew true the cache is skipped and the flag is handed on to
     * createAndSetNewPath. The multiple-location branch trusts the location table and repairs it
     * when the disk disagrees, while the single branch uses getActualMount. Every exit inside the
     * try releases the lock when shouldLock is set, including the catch-all that turns any
     * exception into null.
     */
    public static String createDirectory(Repository repository, String study, boolean mustBeNew, boolean shouldLock) {
        Helper.DEBUG("BUU calling createDirectory \"" + repository + "\", \"" + study + "\", \"" + mustBeNew + "\"");
        // Only these three repositories have table records; any other repository is answered
        // entirely by RepositoryHandler, and shouldLock plays no part there.
        if (!Repository.DICOM.equals(repository) && !Repository.PROCESSED.equals(repository) && !Repository.CACHE.equals(repository)) {
            Helper.INFOLOG("createDirectory called with repository " + repository + " and study " + study + ", fallback to RepositoryHandler");
            return RepositoryHandler.createDirectory(repository, study, mustBeNew);
        }
        // A cache lookup outside the mutex lets repeated calls for an already known study return
        // without contending on the per-study monitor.
        if (!mustBeNew) {
            String res = repository.cache.getLocation(study);
            if (res != null) {
                Helper.DEBUG("Giving back from cache (0) :" + res);
                return res;
            }
        }
        // The mutex orders threads of this process working on the same study; the resource lock
        // taken further down is a separate mechanism handled by RepositoryHandler.
        synchronized (repository.getMutexFor(study)) {
            // Checked again inside the mutex because another thread may have stored the path while
            // this one waited; without it the study could be resolved and written twice.
            if (!mustBeNew) {
                String res = repository.cache.getLocation(study);
                if (res != null) {
                    Helper.DEBUG("Giving back from cache (1) :" + res);
                    return res;
                }
            }
            if (Repository.DICOM.equals(repository)) {
                // Reads the Replica property of the own record with default no; only the exact
                // string yes blocks folder creation in the DICOM repository, and the call then
                // returns null before any lock is taken.
                boolean isReplica = "yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Replica", "no"));
                if (isReplica) {
                    Helper.ERRORLOG("createDirectory for DATA repo on Replica server is NOT possible, ignored. Study:" + study);
                    return null;
                }
            }
            // A failed lock returns null at once, with nothing held that would need releasing.
            // Because of short-circuit evaluation no lock is attempted when shouldLock is false.
            if (shouldLock && !RepositoryHandler.lockResourceStatic(repository, study)) {
                Helper.ERRORLOG("Couldn't lock resource (createDirectory), repository: " + repository.getLocation() + " , study: " + study);
                return null;
            }
            try {
                // Multiple-location repositories keep one record per deadcount, so a study can be
                // split across folders named study and study_deadN on different mounts.
                if (repository.isMultiplelocation()) {
                    Helper.DEBUG("Multiplelocation");
                    Map<RepoLocationEntityEnum, DVCLEntityFilter> filterMap = new HashMap<RepoLocationEntityEnum, DVCLEntityFilter>();
                    filterMap.put(RepoLocationEntityEnum.repository, new DVCLEntityFilter("" + repository.getID()));
                    filterMap.put(RepoLocationEntityEnum.resource, new DVCLEntityFilter(study));
                    // Collects every record for this repository id and study, of all deadcounts,
                    // with the list requested on the deadcount field; resolveAll depends on that
                    // order, folding each later entry into the one before it.
                    List<DVCLEntity<RepoLocationEntityEnum>> found = locationEntityManager.getEntitiesByFilters(RepoLocationEntityEnum.deadcount, Boolean.TRUE, filterMap);
                    // With no record the study is placed under its plain name, deadcount 0, and
                    // its mount is written to the table; mustBeNew is passed on here and in the
                    // single-mode equivalent, while the repair paths pass false.
                    if (found == null || found.isEmpty()) {
                        // no such record, create and get new path and set database to that
                        String res = createAndSetNewPath(repository, study, 0, mustBeNew);
                        if (shouldLock) {
                            RepositoryHandler.unlockResourceStatic(repository, study);
                        }
                        return res;
                    } else if (found.size() == 1) {
                        DVCLEntity<RepoLocationEntityEnum> rec = found.get(0);
                        String actMountNum = rec.getValue(RepoLocationEntityEnum.mountNum);
                        Helper.DEBUG("found mount number:" + actMountNum);
                        Integer deadcou = rec.getIntObjValue(RepoLocationEntityEnum.deadcount);
                        // A lone record should be the deadcount 0 one. A null or nonzero deadcount
                        // means the plain folder has no record, so the stray record is deleted and
                        // the study is placed again under deadcount 0 with mustBeNew false.
                        if (deadcou == null || deadcou != 0) {
                            Helper.ERRORLOG("Deadcount is nonzero for a single database record:" + deadcou + " for repo:" + repository.toString() + " study:" + study + " and mount:" + actMountNum + " . Deleting it and getting/creating new folder.");
                            rec.setDeleted();
                            rec.commit();
                            String res = createAndSetNewPath(repository, study, 0, false);
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return res;
                        }
                        // A mount number with no row in the mount table gives a null name; the
                        // study is placed again, which records a mount number for wherever
                        // RepositoryHandler puts it.
                        String actualMount = getMountNameFromNum(repository, actMountNum);
                        if (actualMount == null) {
                            Helper.INFOLOG("StudyRepositoryWrapper - couldn't get mount name for repo:" + repository.toString() + " study:" + study + " and mountnum:" + actMountNum + "creating it");
                            String res = createAndSetNewPath(repository, study, 0, false);
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return res;
                        } else {
                            // getting folder info via database AND via repohandler
                            ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount, false);
                            String repoPath = locres.m_location;
                            Helper.DEBUG("repo path is:" + repoPath);
                            // The table names a mount but the folder is not returned there. The
                            // status bits decide the case: MISSINGFOLDER means the mount answered
                            // without the folder, and any other status is handled as the mount
                            // being out of reach.
                            if (repoPath == null) {
                                Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't find getLocationOnMount for repo:" + repository.toString() + " study:" + study + " and mount:" + actualMount + " while database thinks it is there.");
                                // Placing the study again under deadcount 0 reuses the existing
                                // record, which setActualMount updates to the new mount number or
                                // leaves alone when the mount is the same.
                                if (ResourceStatus.MISSINGFOLDER.isSetIn(locres.m_status)) {
                                    // the mount is reachable, but folder is not there
                                    // the folder is deleted by someone, creating new folder below, and storing in table
                                    String res = createAndSetNewPath(repository, study, 0, false);
                                    Helper.INFOLOG("StudyRepositoryWrapper - seems mount is NOT dead, so we got/created folder:" + res + " for study:" + study);
                                    if (shouldLock) {
                                        RepositoryHandler.unlockResourceStatic(repository, study);
                                    }
                                    return res;
                                } else {
                                    // here, the mount is unavailable probably
                                    // increasing deadcount, and creating it on that mount
                                    int deadCount = 1;

                                    // Deadcount 1 makes the resource study_dead1, created with the
                                    // dead flag set, and adds a second record beside the deadcount
                                    // 0 one; a later call then sees two records and tries to merge
                                    // them through resolveAll. Example: study S whose mount m1 is
                                    // unreachable gets a new folder S_dead1 and the records (S, 0,
                                    // m1) and (S, 1, new mount).
                                    String res = createAndSetNewPath(repository, study, deadCount, false);
                                    if (shouldLock) {
                                        RepositoryHandler.unlockResourceStatic(repository, study);
                                    }
                                    return res;
                                }
                            } else {
                                if (shouldLock) {
                                    RepositoryHandler.unlockResourceStatic(repository, study);
                                }
                                return repoPath;
                            }
                        }
                    } else {
                        // more than one records for the study, try resolving
                        ResolveResult resolved = resolveAll(repository, study, found);
                        // resolveAll has moved every later folder's files into the first record's
                        // folder and deleted each merged record; that first folder's path is
                        // returned.
                        if (resolved.getPath() != null) {
                            // fully resolved, successfully
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return resolved.getPath();
                        } else {
                            Helper.INFOLOG("StudyRepositoryWrapper - couldn't resolve mounts for repo:" + repository.toString() + " study:" + study + ". Last mount is: " + resolved.getMount() + ", deadcount is: " + resolved.getDeadcount());
                            // here, maybe the mount is deleted,
                            // there are already dead* folders here,
                            // so we don't need to delete or overwrite them
                            // trying to create it on the current mount
                            String resource = toResource(study, resolved.getDeadcount());
                            // Merging stopped at some record; its own resource name, study_deadN
                            // when its deadcount N is above 0, is looked up on its mount, with the
                            // dead flag following N.
                            ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, resource, resolved.getMount(), resolved.getDeadcount() > 0);
                            String repoPath = locres.m_location;
                            Helper.DEBUG("Last mount's repo path is:" + repoPath);
                            if (repoPath == null) {
                                Helper.INFOLOG("StudyRepositoryWrapper (resolve) - RepositoryHandler couldn't find getLocationOnMount for repo:" + repository.toString() + " study:" + study + " and mount:" + resolved.getMount() + " while database thinks it is there.");
                                // Folder gone but mount reachable: the study is placed again under
                                // the same deadcount, so the existing record for that deadcount is
                                // reused rather than a new one added.
                                if (ResourceStatus.MISSINGFOLDER.isSetIn(locres.m_status)) {
                                    // the mount is reachable, but folder is not there
                                    // the folder is deleted by someone, creating new folder there below, and storing in table (possibly overwriting resolved info)
                                    String res = createAndSetNewPath(repository, study, resolved.getDeadcount(), false);
                                    Helper.INFOLOG("StudyRepositoryWrapper (resolve) - seems mount is NOT dead, so we got/created folder:" + res + " for study:" + study);
                                    if (shouldLock) {
                                        RepositoryHandler.unlockResourceStatic(repository, study);
                                    }
                                    return res;
                                } else {
                                    // here we increase deadcount, and write it to the table
                                    String res = createAndSetNewPath(repository, study, resolved.getDeadcount() + 1, false);
                                    if (shouldLock) {
                                        RepositoryHandler.unlockResourceStatic(repository, study);
                                    }
                                    return res;
                                }
                            } else {
                                if (shouldLock) {
                                    RepositoryHandler.unlockResourceStatic(repository, study);
                                }
                                return repoPath;
                            }
                        }

                    }

                } else {
                    // single
                    String actualMount = getActualMount(repository, study);
                    // Single-location mode: getActualMount reads the first record for the study
                    // regardless of deadcount, and no dead folders or merging are used here.
                    Helper.DEBUG("actual mount is:" + actualMount);
                    if (actualMount != null) {
                        // mustBeNew only produces an error log in this case; the existing path is
                        // still returned.
                        if (mustBeNew) {
                            Helper.ERRORLOG("StudyRepositoryWrapper - Path already exists for 'mustbenew' study, repo:" + repository.toString() + " study:" + study);
                        }
                        ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount, false);
                        String repoPath = locres.m_location;
                        Helper.DEBUG("repo path is:" + repoPath);
                        // The recorded mount no longer has the folder; the study is placed again
                        // with deadcount 0 and mustBeNew false, and the record follows wherever
                        // RepositoryHandler puts it.
                        if (repoPath == null) {
                            Helper.INFOLOG("Path no longer exists in the repo for this mount:" + actualMount + ", repo:" + repository.toString() + " study:" + study);
                            String res = createAndSetNewPath(repository, study, 0, false);
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return res;
                        } else {
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return repoPath;
                        }
                    } else {
                        // No record for the study: create it, passing mustBeNew through.
                        String res = createAndSetNewPath(repository, study, 0, mustBeNew);
                        if (shouldLock) {
                            RepositoryHandler.unlockResourceStatic(repository, study);
                        }
                        return res;
                    }
                }
            } catch (Exception e) {
                // Any exception raised inside the try is logged and turned into null after the
                // lock is released.
                Helper.defaultCatch(e);
                if (shouldLock) {
                    RepositoryHandler.unlockResourceStatic(repository, study);
                }
                return null;
            }

        }
    }

    /**
     * Lookup with no supposed mount and with the lock taken.
     */
    public static String getLocation(Repository repository, String study) throws IMMultipleMountException {
        return getLocation(repository, study, null, true);
    }

    /**
     * Lookup with no supposed mount; the caller chooses whether the resource lock is taken.
     */
    public static String getLocation(Repository repository, String study, boolean shouldLock) throws IMMultipleMountException {
        return getLocation(repository, study, null, shouldLock);
    }

    /**
     * Lookup that first checks supposedMount for the folder, with the lock taken.
     */
    public static String getLocation(Repository repository, String study, String supposedMount) throws IMMultipleMountException {
        return getLocation(repository, study, supposedMount, true);
    }

    // NO LOCK, SIMPLE GET
    public static String getLocationSimpleNolock(Repository repository, String study) {
        // Uses the in-memory cache by default.
        return getLocationSimpleNolock(repository, study, true);
    }

    /**
     * Read-only lookup: it never takes the resource lock and never writes the location table, so a
     * study unknown to the table gives null rather than a new record. With javaCache true the
     * cache is checked before and after entering the per-study mutex; with false both cache and
     * mutex are skipped.
     */
    public static String getLocationSimpleNolock(Repository repository, String study, boolean javaCache) {
        Helper.DEBUG("calling getLocationSimpleNolock BUU repo:" + repository + " , study:" + study);
        if (!Repository.DICOM.equals(repository) && !Repository.PROCESSED.equals(repository) && !Repository.CACHE.equals(repository)) {
            Helper.INFOLOG("getLocation called with repository " + repository + " and study " + study + ", fallback to RepositoryHandler");
            // For other repositories RepositoryHandler is asked with the DontTouch and DontLock
            // bits, in line with the no-lock contract of this method.
            return RepositoryHandler.getLocation(repository, study, new RepositoryHandlerBase.GetLocationBits().setDontTouch().setDontLock());
        }
        if (javaCache) {
            String res = repository.cache.getLocation(study);
            if (res != null) {
                return res;
            }
            synchronized (repository.getMutexFor(study)) {
                String res1 = repository.cache.getLocation(study);
                if (res1 != null) {
                    return res1;
                }
                return getLocationSimpleNolockInner(repository, study);
            }
        }
        return getLocationSimpleNolockInner(repository, study);

    }

    /**
     * Finds the mount from the table and confirms the folder there. In multiple-location mode only
     * exactly one record counts; none, or several awaiting a merge, give null. Any exception is
     * logged and also gives null.
     */
    private static String getLocationSimpleNolockInner(Repository repository, String study) {
        try {
            String actualMount = null;
            if (repository.isMultiplelocation()) {
                // multiple
                Helper.DEBUG("Multiplelocation");
                Map<RepoLocationEntityEnum, DVCLEntityFilter> filterMap = new HashMap<RepoLocationEntityEnum, DVCLEntityFilter>();
                filterMap.put(RepoLocationEntityEnum.repository, new DVCLEntityFilter("" + repository.getID()));
                filterMap.put(RepoLocationEntityEnum.resource, new DVCLEntityFilter(study));
                List<DVCLEntity<RepoLocationEntityEnum>> found = locationEntityManager.getEntitiesByFilters(RepoLocationEntityEnum.deadcount, Boolean.TRUE, filterMap);
                if (found.size() == 1) {
                    DVCLEntity<RepoLocationEntityEnum> rec = found.get(0);
                    String actMountNum = rec.getValue(RepoLocationEntityEnum.mountNum);
                    Helper.DEBUG("found mount number:" + actMountNum);
                    actualMount = getMountNameFromNum(repository, actMountNum);
                }

            } else {
                // single
                actualMount = getActualMount(repository, study);
            }
            if (actualMount == null) {
                return null;
            }
            Helper.DEBUG("actual mount is:" + actualMount);

            // The result is the folder on the recorded mount, or null when RepositoryHandler does
            // not find it there; no wider search is made.
            ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount, false);
            return locres.m_location;
        } catch (Exception e) {
            Helper.defaultCatch(e);
            return null;
        }
    }


    /**
     * Returns the folder path for the study, recording in the table the mount where it is found.
     * supposedMount, when given, is probed first, and a folder found there takes priority over the
     * table except in godmode, where the table's answer is returned as is. Several records that
     * cannot be merged, several records in the DICOM repository on a replica, and table or lock
     * errors are all reported as IMMultipleMountException; every exit releases the lock when
     * shouldLock is set.
     */
    public static String getLocation(Repository repository, String study, String supposedMount, boolean shouldLock) throws IMMultipleMountException {
        Helper.DEBUG("calling getLocation repo:" + repository + " , study:" + study + " , supposed mount:" + supposedMount);
        if (!Repository.DICOM.equals(repository) && !Repository.PROCESSED.equals(repository) && !Repository.CACHE.equals(repository)) {
            Helper.INFOLOG("getLocation called with repository " + repository + " and study " + study + ", fallback to RepositoryHandler");
            // Other repositories go to RepositoryHandler.getLocation with its defaults; shouldLock
            // and supposedMount play no part.
            return RepositoryHandler.getLocation(repository, study);
        }
        // Unlike createDirectory, the cache is consulted unconditionally, before and again after
        // entering the per-study mutex.
        String res = repository.cache.getLocation(study);
        if (res != null) {
            return res;
        }
        synchronized (repository.getMutexFor(study)) {
            String res1 = repository.cache.getLocation(study);
            if (res1 != null) {
                return res1;
            }
            // A failed lock gives null rather than an exception.
            if (shouldLock && !RepositoryHandler.lockResourceStatic(repository, study)) {
                Helper.ERRORLOG("Couldn't lock resource (getlocation), repository: " + repository.getLocation() + " , study: " + study);
                return null;
            }
            try {
                String knownPath = null;
                // knownPath is non-null only when the folder really exists on supposedMount; it is
                // weighed against the table below.
                if (supposedMount != null) {
                    ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, supposedMount, false);
                    knownPath = locres.m_location;
                    Helper.DEBUG("Known path (got from paremeter supposedMount):" + knownPath);
                }
                if (repository.isMultiplelocation()) {
                    // multiple
                    Helper.DEBUG("Multiplelocation");
                    Map<RepoLocationEntityEnum, DVCLEntityFilter> filterMap = new HashMap<RepoLocationEntityEnum, DVCLEntityFilter>();
                    filterMap.put(RepoLocationEntityEnum.repository, new DVCLEntityFilter("" + repository.getID()));
                    filterMap.put(RepoLocationEntityEnum.resource, new DVCLEntityFilter(study));
                    List<DVCLEntity<RepoLocationEntityEnum>> found = locationEntityManager.getEntitiesByFilters(RepoLocationEntityEnum.deadcount, Boolean.TRUE, filterMap);
                    // Neither source knows the study: RepositoryHandler searches for it and
                    // getAndSetNewPath records its mount with deadcount 0, or deletes the
                    // deadcount 0 record and returns null when nothing is found.
                    if (knownPath == null && (found == null || found.isEmpty())) {
                        // neither the table nor the supposed mount knows it ==> ask repohandler for the path and store it in the table
                        Helper.DEBUG("StudyRepositoryWrapper - getActualPath is null or empty for repo:" + repository.toString() + " study:" + study);
                        String res2 = getAndSetNewPath(repository, study);
                        Helper.DEBUG("NOT godmode, returning: " + res2);
                        if (shouldLock) {
                            RepositoryHandler.unlockResourceStatic(repository, study);
                        }
                        return res2;
                    }
                    // From here on at least one of the table and knownPath has an answer, so with
                    // an empty table the folder was found on supposedMount.
                    if (found == null || found.isEmpty()) {
                        // table doesn't know of it, but the supposed mount has it
                        if (repository.isGodmode()) {
                            // In godmode a study missing from the table is reported as null even
                            // when supposedMount has its folder, and the table is not written.
                            Helper.INFOLOG("StudyRepositoryWrapper getLocation, (godmode) database doesn't know about the resource, repo:" + repository.toString() + " study:" + study + " we return null");
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return null;

                        }
                        if (knownPath != null) {
                            // here the resource was a move target

                            Helper.DEBUG("setting known path into db");
                            // The folder on supposedMount becomes the recorded location with
                            // deadcount 0; setActualMount still skips the write when
                            // RepositoryHandler reports the study dirty.
                            setActualMount(repository, study, supposedMount, 0);
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return knownPath;
                        }

                        Helper.INFOLOG("StudyRepositoryWrapper getLocation, database doesn't know about the resource, repo:" + repository.toString() + " study:" + study);
                        String res2 = getAndSetNewPath(repository, study);
                        if (shouldLock) {
                            RepositoryHandler.unlockResourceStatic(repository, study);
                        }
                        Helper.INFOLOG("StudyRepositoryWrapper getLocation, path found in repository:" + res2 + " repo:" + repository.toString() + " study:" + study);
                        return res2;
                    }
                    if (found.size() == 1) {
                        DVCLEntity<RepoLocationEntityEnum> rec = found.get(0);
                        String actMountNum = rec.getValue(RepoLocationEntityEnum.mountNum);
                        Helper.DEBUG("found mount number:" + actMountNum);
                        String actualMount = getMountNameFromNum(repository, actMountNum);
                        // Godmode returns whatever getLocationOnMount reports for the recorded
                        // mount name, null included, without using knownPath or repairing the
                        // table.
                        if (repository.isGodmode()) {
                            ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount, false);
                            String repoPath = locres == null ? null : locres.m_location;
                            Helper.DEBUG("StudyRepositoryWrapper getLocation, (godmode) we return database info no matter what supposed mount is, repo:" + repository.toString() + " study:" + study + " returning:" + repoPath);
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return repoPath; // on actual mount if we found one or null
                        }

                        // NON-GODMODE below
                        if (actualMount != null) {
                            // A folder found on supposedMount overrides the table: when the
                            // recorded mount differs the record is moved to supposedMount, and
                            // knownPath is returned either way.
                            if (knownPath != null) {
                                if (!actualMount.equals(supposedMount)) {
                                    Helper.DEBUG("setting real path into db, instead of actual mount:" + actualMount);
                                    setActualMount(repository, study, supposedMount, 0);
                                } else {
                                    Helper.DEBUG("giving back known path normally:" + knownPath);
                                }
                                if (shouldLock) {
                                    RepositoryHandler.unlockResourceStatic(repository, study);
                                }
                                return knownPath;
                            }

                            ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount, false);
                            String repoPath = locres.m_location;
                            Helper.DEBUG("repo path is:" + repoPath);
                            // The recorded mount lacks the folder, so RepositoryHandler searches
                            // for the study itself, with the DontLock bit leaving the locking to
                            // this method's shouldLock handling.
                            if (repoPath == null) {
                                Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't find getLocation for repo:" + repository.toString() + " study:" + study + " and mount:" + actualMount + " while database thinks it is there.");
                                String newPath = RepositoryHandler.getLocation(repository, study, new RepositoryHandlerBase.GetLocationBits().setDontLock());
                                if (newPath == null) {
                                    if (shouldLock) {
                                        RepositoryHandler.unlockResourceStatic(repository, study);
                                    }
                                    return null;
                                }
                                // found new location for following stuff
                                Helper.ERRORLOG("StudyRepositoryWrapper - RepositoryHandler found a new location for repo:" + repository.toString() + " study:" + study + " path is:" + newPath + ", while database knows the old mount:" + actualMount);
                                // The stale record is deleted rather than rewritten, so the table
                                // holds no record for the study until a later lookup finds it
                                // empty and records the mount through getAndSetNewPath.
                                rec.setDeleted();
                                rec.commit();
                                if (shouldLock) {
                                    RepositoryHandler.unlockResourceStatic(repository, study);
                                }
                                return newPath;
                            } else {
                                if (shouldLock) {
                                    RepositoryHandler.unlockResourceStatic(repository, study);
                                }
                                return repoPath;
                            }
                        }
                        // The record's mount number has no name in the mount table; the study is
                        // searched for and recorded afresh.
                        Helper.INFOLOG("StudyRepositoryWrapper - couldn't get mount name for repo:" + repository.toString() + " study:" + study + " and mountnum:" + actMountNum + ", creating");
                        String res2 = getAndSetNewPath(repository, study);
                        if (shouldLock) {
                            RepositoryHandler.unlockResourceStatic(repository, study);
                        }
                        return res2;

                    } else {
                        // found more than one record for the resource!
                        boolean isReplica = "yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Replica", "no"));
                        // On a replica the DICOM repository is never merged; the caller gets
                        // IMMultipleMountException without a path.
                        if (isReplica && (Repository.DICOM.equals(repository))) {
                            Helper.INFOLOG("not trying to resolve for DATA repo on Replica server, it is NOT possible. Study:" + study);
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            throw new IMMultipleMountException(null);
                        }

                        // Several records: the later folders are merged into the first one, and on
                        // success the first folder's path is returned.
                        ResolveResult resolved = resolveAll(repository, study, found);
                        if (resolved.getPath() != null) {
                            // fully resolved successfully

                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return resolved.getPath();
                        }
                        // couldn't resolve fully, return the last location
                        Helper.INFOLOG("StudyRepositoryWrapper - couldn't resolve mounts for repo:" + repository.toString() + " study:" + study);
                        // Partial merge: the path of the record that could not be merged is
                        // computed and carried inside the exception, so callers catching
                        // IMMultipleMountException can still reach that folder; it is null when
                        // that mount does not return it.
                        String resource = toResource(study, resolved.getDeadcount());
                        ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, resource, resolved.getMount(), resolved.getDeadcount() > 0);
                        String repoPath = locres.m_location;
                        Helper.DEBUG("Giving back the last path: " + repoPath);
                        if (shouldLock) {
                            RepositoryHandler.unlockResourceStatic(repository, study);
                        }
                        throw new IMMultipleMountException(repoPath);
                    }


                } else {
                    // single
                    String actualMount = getActualMount(repository, study);
                    // Single-location mode has no dead records; the first record for the study, if
                    // any, names the mount.
                    Helper.DEBUG("actual mount is:" + actualMount);
                    if (actualMount != null) {
                        // Godmode returns what the recorded mount holds, null included, ignoring
                        // supposedMount.
                        if (repository.isGodmode()) {
                            ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount, false);
                            String repoPath = locres == null ? null : locres.m_location;
                            Helper.DEBUG("StudyRepositoryWrapper getLocation, (godmode) we return database info no matter what supposed mount is, repo:" + repository.toString() + " study:" + study + " returning:" + repoPath);
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return repoPath; // of the actual mount if we found one or null
                        }

                        // NON-GODMODE below
                        if (knownPath != null) {
                            // Outside godmode an actual folder on supposedMount is trusted over
                            // the table, and the record is rewritten when the mounts differ.
                            if (!actualMount.equals(supposedMount)) {
                                Helper.DEBUG("setting real path into db (single), instead of actual mount:" + actualMount);
                                setActualMount(repository, study, supposedMount, 0);
                            }
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return knownPath;
                        } else {
                            // single:
                            ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, actualMount, false);
                            String repoPath = locres.m_location;
                            Helper.DEBUG("repo path is:" + repoPath);
                            // The recorded mount lacks the folder: getAndSetNewPath searches all
                            // locations and records the mount it finds, or deletes the record and
                            // returns null.
                            if (repoPath == null) {
                                // here the actual mount! is not null, but we cant find there
                                Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't find getLocation for repo:" + repository.toString() + " study:" + study + " and mount:" + actualMount + " while database thinks it is there.");
                                String res2 = getAndSetNewPath(repository, study);
                                if (shouldLock) {
                                    RepositoryHandler.unlockResourceStatic(repository, study);
                                }
                                return res2;

                            } else {
                                if (shouldLock) {
                                    RepositoryHandler.unlockResourceStatic(repository, study);
                                }
                                return repoPath;
                            }
                        }


                    } else {
                        Helper.DEBUG("StudyRepositoryWrapper - getActualMount is null or empty for repo:" + repository.toString() + " study:" + study);
                        // Godmode with no record asks RepositoryHandler with the DirtyOnly bit
                        // that getAndSetNewPath sets in godmode, and records what it finds without
                        // checking the dirty flag.
                        if (repository.isGodmode()) {
                            String res2 = getAndSetNewPath(repository, study);
                            Helper.DEBUG("godmode, returning " + res2);
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return res2;
                        }
                        // not godmode
                        if (knownPath != null) {

                            // The folder on supposedMount becomes the record, unless
                            // RepositoryHandler reports the study dirty.
                            Helper.DEBUG("setting known path into db");
                            setActualMount(repository, study, supposedMount, 0);
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return knownPath;
                        } else {
                            // not knowing the mount, calling getPath with dontlock option, and setting database accordingly
                            String res2 = getAndSetNewPath(repository, study);
                            if (shouldLock) {
                                RepositoryHandler.unlockResourceStatic(repository, study);
                            }
                            return res2;
                        }
                    }
                }
            } catch (SQLException | IMDBLockException e) {
                // Table and lock failures release the lock and surface as IMMultipleMountException
                // with a null path and a second argument of true, the same exception type used for
                // unmerged records.
                Helper.defaultCatch(e);
                if (shouldLock) {
                    RepositoryHandler.unlockResourceStatic(repository, study);
                }
                throw new IMMultipleMountException(null, true);
            }
        }
    }


    /**
     * Deletes the study's folder and its deadcount 0 record, returning true on success. Unlike the
     * lookups it always takes the resource lock, uses no cache and no mutex, and refuses to delete
     * when several records exist, throwing IMMultipleMountException instead. Godmode never deletes
     * a study the table does not know. Table and lock errors release the lock and become
     * IMMultipleMountException.
     */
    public static boolean removeResource(Repository repository, String study) throws IMMultipleMountException {
        Helper.DEBUG("calling removeResource \"" + repository + "\", \"" + study + "\"");
        if (!Repository.DICOM.equals(repository) && !Repository.PROCESSED.equals(repository) && !Repository.CACHE.equals(repository)) {
            Helper.INFOLOG("removeResource called with repository " + repository + " and study " + study + ", fallback to RepositoryHandler");
            // RepositoryHandler.removeResource reports success as 0; any other status maps to
            // false.
            return RepositoryHandler.removeResource(repository, study) == 0;
        }
        // There is no shouldLock parameter here; failing to lock returns false without touching
        // anything.
        if (!RepositoryHandler.lockResourceStatic(repository, study)) {
            Helper.ERRORLOG("Couldn't lock resource (getlocation), repository: " + repository.getLocation() + " , study: " + study);
            return false;
        }
        try {
            if (repository.isMultiplelocation()) {
                // multiple
                Helper.DEBUG("Multiplelocation");
                Map<RepoLocationEntityEnum, DVCLEntityFilter> filterMap = new HashMap<RepoLocationEntityEnum, DVCLEntityFilter>();
                filterMap.put(RepoLocationEntityEnum.repository, new DVCLEntityFilter("" + repository.getID()));
                filterMap.put(RepoLocationEntityEnum.resource, new DVCLEntityFilter(study));
                List<DVCLEntity<RepoLocationEntityEnum>> found = locationEntityManager.getEntitiesByFilters(RepoLocationEntityEnum.deadcount, Boolean.TRUE, filterMap);
                // No record: outside godmode the folder is searched for, its mount recorded
                // through getAndSetNewPath, and the folder removed from that mount alone.
                if (found == null || found.isEmpty()) {
                    // nothing found in the table, asking repohandler for mount and deleting there

                    Helper.DEBUG("StudyRepositoryWrapper - getActualPath is null or empty for repo:" + repository.toString() + " study:" + study);
                    if (repository.isGodmode()) {
                        Helper.INFOLOG("StudyRepositoryWrapper - godmode, no delete, repo:" + repository.toString() + " study:" + study);
                        RepositoryHandler.unlockResourceStatic(repository, study);
                        return false;
                    }
                    boolean succ = false;
                    String res = getAndSetNewPath(repository, study);
                    if (res != null) {
                        // we need to get mount from the path
                        String newMount = getMountFromPath(repository, res);
                        // getMountFromPath turns the found path back into a mount name; for a
                        // defaultSingle repository that name is the empty string.
                        succ = RepositoryHandler.removeResourceOnMount(repository, study, newMount, false, false) == 0;
                        if (succ) {
                            Helper.INFOLOG("StudyRepositoryWrapper - found new mount and deleted, repo:" + repository.toString() + " study:" + study + " and mount:" + newMount);
                        } else {
                            Helper.INFOLOG("StudyRepositoryWrapper - found new mount but couldn't delete, repo:" + repository.toString() + " study:" + study + " and mount:" + newMount);
                        }
                    } else {
                        Helper.INFOLOG("StudyRepositoryWrapper - couldn't find new mount, no delete, repo:" + repository.toString() + " study:" + study);
                    }
                    RepositoryHandler.unlockResourceStatic(repository, study);
                    return succ;
                }
                if (found.size() == 1) {
                    DVCLEntity<RepoLocationEntityEnum> rec = found.get(0);
                    String actMountNum = rec.getValue(RepoLocationEntityEnum.mountNum);
                    Helper.DEBUG("found mount number:" + actMountNum);
                    String actualMount = getMountNameFromNum(repository, actMountNum);
                    Integer deadcou = rec.getIntObjValue(RepoLocationEntityEnum.deadcount);
                    // A lone record with a null or nonzero deadcount is deleted first, but its
                    // mount is still used for the removal below.
                    if (deadcou == null || deadcou != 0) {
                        Helper.ERRORLOG("Deadcount is nonzero for a single database record:" + deadcou + " for repo:" + repository.toString() + " study:" + study + " and mount:" + actMountNum + " . Deleting it and going on with the removeresource.");
                        rec.setDeleted();
                        rec.commit();
                    }
                    if (actualMount != null) {
                        // Removal on the recorded mount; on success setActualMount with a null
                        // mount deletes the deadcount 0 record.
                        if (RepositoryHandler.removeResourceOnMount(repository, study, actualMount, false, false) == 0) {
                            Helper.DEBUG("StudyRepositoryWrapper - RepositoryHandler deleted study normally, repo:" + repository.toString() + " study:" + study + " mount:" + actualMount);
                            // set path to null
                            setActualMount(repository, study, null, 0);
                            RepositoryHandler.unlockResourceStatic(repository, study);
                            return true;
                        } else {
                            Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't delete study in repo:" + repository.toString() + " study:" + study + " and mount:" + actualMount + " while database thinks it is there. Trying to delete from any mount.");
                            // The recorded mount failed, so RepositoryHandler tries every mount;
                            // success still clears the record.
                            if (RepositoryHandler.removeResource(repository, study, false, false) == 0) {
                                Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler deleted study on another mount, repo:" + repository.toString() + " study:" + study);
                                // set path to null
                                setActualMount(repository, study, null, 0);
                                RepositoryHandler.unlockResourceStatic(repository, study);
                                return true;
                            } else {
                                Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't delete study on any mount, repo:" + repository.toString() + " study:" + study);
                                RepositoryHandler.unlockResourceStatic(repository, study);
                                return false;
                            }
                        }
                    } else {
                        Helper.INFOLOG("StudyRepositoryWrapper - couldn't get mount name for repo:" + repository.toString() + " study:" + study + " and mountnum:" + actMountNum + ", trying to remove on any mount");
                        // The record's mount number has no name: remove from any mount and clear
                        // the record on success.
                        if (RepositoryHandler.removeResource(repository, study, false, false) == 0) {
                            Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler deleted study on another mount, repo:" + repository.toString() + " study:" + study);
                            // set path to null
                            setActualMount(repository, study, null, 0);
                            RepositoryHandler.unlockResourceStatic(repository, study);
                            return true;
                        } else {
                            Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't delete study on any mount, repo:" + repository.toString() + " study:" + study);
                            RepositoryHandler.unlockResourceStatic(repository, study);
                            return false;
                        }
                    }

                } else {
                    // more than one record for the resource, not deleting
                    Helper.ERRORLOG("StudyRepositoryWrapper - trying to delete study on multiple mounts, will NOT do it. repo:" + repository.toString() + " study:" + study);
                    // Several records mean the study is split across folders; nothing is deleted,
                    // and the lock is released before the exception is thrown.
                    RepositoryHandler.unlockResourceStatic(repository, study);
                    throw new IMMultipleMountException("");
                }


            } else {
                // single
                String actualMount = getActualMount(repository, study);
                // Single-location mode follows the same order: recorded mount first, then any
                // mount, clearing the record on success.
                Helper.DEBUG("actual mount is:" + actualMount);
                if (actualMount != null) {
                    if (RepositoryHandler.removeResourceOnMount(repository, study, actualMount, false, false) == 0) {
                        Helper.DEBUG("StudyRepositoryWrapper - RepositoryHandler deleted study normally (single), repo:" + repository.toString() + " study:" + study + " mount:" + actualMount);
                        // set path to null
                        setActualMount(repository, study, null, 0);
                        RepositoryHandler.unlockResourceStatic(repository, study);
                        return true;
                    } else {
                        Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't delete study in repo:" + repository.toString() + " study:" + study + " and mount:" + actualMount + " while database thinks it is there. Trying to delete from any mount.");
                        if (RepositoryHandler.removeResource(repository, study, false, false) == 0) {
                            Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler deleted study on another mount, repo:" + repository.toString() + " study:" + study);
                            // set path to null
                            setActualMount(repository, study, null, 0);
                            RepositoryHandler.unlockResourceStatic(repository, study);
                            return true;
                        } else {
                            Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't delete study on any mount, repo:" + repository.toString() + " study:" + study);
                            RepositoryHandler.unlockResourceStatic(repository, study);
                            return false;
                        }
                    }
                } else {
                    Helper.INFOLOG("StudyRepositoryWrapper - couldn't get mount name for repo:" + repository.toString() + " study:" + study + " , trying to remove on any mount");
                    // With no record, godmode refuses to delete; outside godmode the study is
                    // removed from any mount, and there is no record to clear.
                    if (repository.isGodmode()) {
                        Helper.INFOLOG("StudyRepositoryWrapper - godmode, no delete, repo:" + repository.toString() + " study:" + study);
                        RepositoryHandler.unlockResourceStatic(repository, study);
                        return false;
                    } else {
                        if (RepositoryHandler.removeResource(repository, study, false, false) == 0) {
                            Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler deleted study on another mount, repo:" + repository.toString() + " study:" + study);
                            RepositoryHandler.unlockResourceStatic(repository, study);
                            return true;
                        } else {
                            Helper.INFOLOG("StudyRepositoryWrapper - RepositoryHandler couldn't delete study on any mount, repo:" + repository.toString() + " study:" + study);
                            RepositoryHandler.unlockResourceStatic(repository, study);
                            return false;
                        }
                    }
                }
            }
        } catch (SQLException | IMDBLockException e) {
            // The lock is released before the failure is rethrown as IMMultipleMountException.
            Helper.defaultCatch(e);
            RepositoryHandler.unlockResourceStatic(repository, study);
            throw new IMMultipleMountException(null, true);
        }
    }

    /**
     * Records newmount for the study at this deadcount, or deletes the record when newmount is
     * null; outside godmode the dirty flag is read from RepositoryHandler and never set.
     */
    public static void setActualMount(Repository repository, String study, String newmount, int deadCount) throws SQLException, IMDBLockException {
        setActualMount(repository, study, newmount, deadCount, false, false, false, null);
    }

    /**
     * As above, with oldMount as a godmode guard: the record changes only while it still points at
     * oldMount's number.
     */
    public static void setActualMount(Repository repository, String study, String newmount, int deadCount, String oldMount) throws SQLException, IMDBLockException {
        setActualMount(repository, study, newmount, deadCount, false, false, false, oldMount);
    }

    /**
     * The caller states the dirty flag; when true it is pushed to RepositoryHandler, and outside
     * godmode the record is then deleted instead of written.
     */
    public static void setActualMount(Repository repository, String study, String newmount, int deadCount, boolean isDirty) throws SQLException, IMDBLockException {
        setActualMount(repository, study, newmount, deadCount, isDirty, true, false, null);
    }

    /**
     * The caller controls both the dirty state and whether it is pushed to RepositoryHandler;
     * returns the final dirty state.
     */
    public static boolean setActualMount(Repository repository, String study, String newmount, int deadCount, boolean isDirty, boolean setDirty) throws SQLException, IMDBLockException {
        return setActualMount(repository, study, newmount, deadCount, isDirty, setDirty, false, null);
    }

    /**
     * Central writer of the location table. It first settles the dirty state, then turns newmount
     * into a mount number, creating a mount-table row when needed, and finally deletes, updates or
     * creates the record keyed by repository id, study and deadCount. Outside godmode a dirty
     * study is never recorded. Returns the dirty state as finally known, which checkMultiple can
     * switch to true.
     */
    public static boolean setActualMount(Repository repository, String study, String newmount, int deadCount, boolean isDirty, boolean setDirty, boolean checkMultiple, String oldMount) throws SQLException, IMDBLockException {
        Helper.DEBUG("calling setActualMount \"" + repository + "\", \"" + study + "\", \"" + newmount + "\", \"" + deadCount + "\", \"" + isDirty + "\"");
        // isDirty true with setDirty false only trusts the caller's flag; with isDirty false,
        // outside godmode the flag is replaced by RepositoryHandler's current value.
        if (isDirty) {
            if (setDirty) {
                RepositoryHandler.setDirtyStatic(repository, study, true);
                Helper.DEBUG("set dirty in repohandler");
            }

        } else {
            // dirty state is not checked in godmode
            if (!repository.isGodmode()) {
                isDirty = RepositoryHandler.isDirtyStatic(repository, study);
                Helper.DEBUG("isDirty got from repohandler:" + isDirty);
            }
        }
        // newNum stays -1 only when the delete branch below is taken: the lookup condition here is
        // exactly the negation of the delete condition, so the set branch always receives the
        // value read or created in the mount table.
        String newNum = "-1";
        if (newmount != null && (repository.isGodmode() || !isDirty)) {
            List<DVCLEntity<RepoMountEntityEnum>> found = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountname, newmount);
            // The mount name is not yet in the mount table, so a new row must get a number no
            // other row of this repository has; both try resources close when the block ends, and
            // the global lock is built with a 30000 timeout value.
            if (found == null || found.isEmpty()) {
                //we will create a mount, but in lock
                try(RegistrationDBConnector rdbc = RegistrationDBConnector.instance();
                    LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "setActualMount_", "StudyRepositoryWrapper", 30000);) {
                    // trying to find again, now in lock
                    found = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountname, newmount);
                    // Checked again under the global lock, since another caller may have created
                    // the row between the first lookup and acquiring the lock; without it two rows
                    // could share one name.
                    if (found == null || found.isEmpty()) {
                        //creating mount record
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
                        mountRec.setValue(RepoMountEntityEnum.repository, Integer.valueOf(repository.getID()));
                        mountRec.setValue(RepoMountEntityEnum.mountname, newmount);
                        mountRec.setValue(RepoMountEntityEnum.mountnumber, newNum);
                        // The new row is committed inside the locked block, so the next holder's
                        // second lookup finds it.
                        mountRec.commit(false);
                    } else {
                        // Duplicate names are logged and the first row's number is used.
                        if (found.size() > 1) {
                            Helper.ERRORLOG("(in lock) setActualMount found multiple mount nums, repo: " + repository.getID() + " , mount name: " + newmount);

                        }
                        DVCLEntity<RepoMountEntityEnum> rec = found.get(0);
                        newNum = rec.getValue(RepoMountEntityEnum.mountnumber);
                        Helper.DEBUG("(in lock) Found mount num: " + newNum);
                    }


                }  catch (IMException |TimeoutException e) {
                    // Lock or connection failures while creating the mount row are rethrown as
                    // IMDBLockException, which the callers catch alongside SQLException.
                    Helper.ERRORLOG(e.getMessage());
                    throw new IMDBLockException(e.getMessage());
                }

            } else {
                if (found.size() > 1) {
                    Helper.ERRORLOG("setActualMount found multiple mount nums, repo: " + repository.getID() + " , mount name: " + newmount);
                }
                DVCLEntity<RepoMountEntityEnum> rec = found.get(0);
                newNum = rec.getValue(RepoMountEntityEnum.mountnumber);
                Helper.DEBUG("Found mount num: " + newNum);
            }
        }

        // The record is fetched by its full key, so only the row for this exact deadcount is
        // deleted, changed or created.
        DVCLEntity<RepoLocationEntityEnum> actRec = locationEntityManager.getEntity("" + repository.getID(), study, "" + deadCount);
        // Delete when there is no mount to record, or outside godmode when the study is dirty.
        if (newmount == null || (!repository.isGodmode() && isDirty)) {
            // delete
            if (actRec != null) {
                // Godmode with oldMount deletes only when the record still points at oldMount's
                // number; an unknown oldMount or a different number leaves the record as it is.
                if (repository.isGodmode() && oldMount != null) {
                    // checking oldMount
                    Helper.DEBUG("(deleting) Godmode and oldmount is:" + oldMount);
                    List<DVCLEntity<RepoMountEntityEnum>> oldRM = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountname, oldMount);
                    if (oldRM == null || oldRM.isEmpty()) {
                        // will not change mount
                        Helper.INFOLOG("Godmode wrapper ignores deleting, repository: " + repository + " , study: " + study + " because could not find this mount in DB: " + oldMount);
                    } else {
                        DVCLEntity<RepoMountEntityEnum> rec = oldRM.get(0);
                        String oldNum = rec.getValue(RepoMountEntityEnum.mountnumber);
                        String myOldnum = actRec.getValue(RepoLocationEntityEnum.mountNum);
                        Helper.DEBUG("(deleting) Found OLD mount num in delete request: " + oldNum + " and mount num in DB: " + myOldnum);
                        if (!oldNum.equals(myOldnum)) {
                            // will not change mount
                            Helper.INFOLOG("Godmode wrapper ignores deleting, repository: " + repository + " , study: " + study + " because OLD mount num in move request: " + oldNum + " doesn't match ount num in DB: " + myOldnum);
                        } else {
                            Helper.DEBUG("godmode deleting, because newmount is null");
                            actRec.setDeleted();
                            actRec.commit();
                        }
                    }

                } else {
                    // NON GODMODE, or oldMount wasn't given
                    Helper.DEBUG("deleting, because newmount is null (or dirty)");
                    actRec.setDeleted();
                    actRec.commit();
                }
            }

        } else {
            // set
            if (actRec != null) {
                Helper.DEBUG("changing");
                // The same number means the record already points at newmount, so nothing is
                // written.
                if (newNum.equals(actRec.getValue(RepoLocationEntityEnum.mountNum))) {
                    Helper.DEBUG("not really changing, new mount num is the same as old");
                    // dont do anything
                } else {
                    // checkMultiple, used by setMountBackdoor, first checks whether the study's
                    // folder already exists on the mount being recorded.
                    if (checkMultiple) {
                        String newMountName = getMountNameFromNum(repository, newNum);
                        // A number with no name in the mount table leaves the record unchanged.
                        if (newMountName != null) {
                            ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, study, newMountName, false);
                            String repoPath = locres.m_location;
                            if (repoPath != null) {
                                // there's a folder, so we declare it dirty and (in case of not-godmode) delete it from the table to keep the database consistent
                                isDirty = true;
                                // A folder on the new mount while the record names another mount
                                // means two copies; the study is marked dirty in
                                // RepositoryHandler, returned as dirty, and outside godmode its
                                // record is removed.
                                RepositoryHandler.setDirtyStatic(repository, study, true);
                                if (repository.isGodmode()) {
                                    Helper.DEBUG("(godmode) set dirty in repohandler (checkMultiple), NOT deleting from table, keeping the original");
                                } else {
                                    Helper.DEBUG("set dirty in repohandler (checkMultiple), also deleting from table");
                                    actRec.setDeleted();
                                    actRec.commit();
                                }
                            } else {
                                Helper.DEBUG("really changing in checkMultiple, because in fact it's not on the table's known mount");
                                // No folder on the new mount: the record is moved to it.
                                actRec.setValue(RepoLocationEntityEnum.mountNum, newNum);
                                actRec.commit();
                            }
                        }
                    } else {
                        // A godmode move with oldMount applies only when the record still has
                        // oldMount's number; otherwise the request is logged and ignored.
                        if (repository.isGodmode() && oldMount != null) {
                            // checking oldMount
                            Helper.DEBUG("Godmode and oldmount is:" + oldMount);
                            List<DVCLEntity<RepoMountEntityEnum>> oldRM = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountname, oldMount);
                            if (oldRM == null || oldRM.isEmpty()) {
                                // will not change mount
                                Helper.INFOLOG("Godmode wrapper ignores moving, repository: " + repository + " , study: " + study + " , to: " + newmount + " because could not find this mount in DB: " + oldMount);
                            } else {
                                DVCLEntity<RepoMountEntityEnum> rec = oldRM.get(0);
                                String oldNum = rec.getValue(RepoMountEntityEnum.mountnumber);
                                String myOldnum = actRec.getValue(RepoLocationEntityEnum.mountNum);
                                Helper.DEBUG("Found OLD mount num in move request: " + oldNum + " and mount num in DB: " + myOldnum);
                                if (!oldNum.equals(myOldnum)) {
                                    // will not change mount
                                    Helper.INFOLOG("Godmode wrapper ignores moving, repository: " + repository + " , study: " + study + " , to: " + newmount + " because OLD mount num in move request: " + oldNum + " doesn't match ount num in DB: " + myOldnum);
                                } else {
                                    Helper.DEBUG("godmode really changing");
                                    actRec.setValue(RepoLocationEntityEnum.mountNum, newNum);
                                    actRec.commit();
                                }
                            }

                        } else {
                            Helper.DEBUG("really changing");
                            actRec.setValue(RepoLocationEntityEnum.mountNum, newNum);
                            actRec.commit();
                        }

                    }
                }
            } else {
                Helper.DEBUG("creating");
                // No record yet: a new one is created with the full key and the mount number.
                actRec = locationEntityManager.createNewEntity();
                actRec.setValue(RepoLocationEntityEnum.repository, Integer.valueOf(repository.getID()));
                actRec.setValue(RepoLocationEntityEnum.resource, study);
                actRec.setValue(RepoLocationEntityEnum.deadcount, Integer.valueOf(deadCount));
                actRec.setValue(RepoLocationEntityEnum.mountNum, newNum);
                actRec.commit(true);
            }
        }
        return isDirty;
    }

    /**
     * Creates or fetches the folder for the study under its deadcount name and records its mount.
     * Returns null without touching the table when RepositoryHandler gives no path. Example: study
     * S with deadCount 2 becomes resource S_dead2, created with the dead flag set, and the record
     * (repository id, S, 2) is written.
     */
    private static String createAndSetNewPath(Repository repository, String study, int deadCount, boolean mustBeNew) throws SQLException, IMDBLockException {
        String resource = toResource(study, deadCount);

        // mustBeNew and the dead flag go to RepositoryHandler, which also reports the status bits
        // used below.
        ResourceLocationResult locRes = RepositoryHandler.createDirectoryWithStat(repository, resource, mustBeNew, (deadCount > 0), false);
        String newPath = locRes.m_location;
        Helper.DEBUG("new path is:" + newPath);

        if (newPath == null) {
            Helper.ERRORLOG("StudyRepositoryWrapper - couldn't create directory for repo:" + repository.toString() + " study:" + resource);
            return null;
        }
        boolean isDirty = false;
        // Outside godmode a DIRTY status turns the write into a delete: setActualMount receives
        // isDirty true with setDirty false, so RepositoryHandler's flag is left as it is, and the
        // path is still returned.
        if (!repository.isGodmode() && ResourceStatus.DIRTY.isSetIn(locRes.m_status)) {
            Helper.DEBUG("StudyRepositoryWrapper - will not create database entry for repo:" + repository.toString() + " study:" + resource + " , because it's dirty");
            // not setting mount in database, but returning path
            isDirty = true;
        }
        // The mount is taken from the returned path's first segment under the repository location;
        // the record is keyed by the plain study and the deadcount, not by the _deadN resource
        // name.
        String newMount = getMountFromPath(repository, newPath);
        setActualMount(repository, study, newMount, deadCount, isDirty, false);
        return newPath;
    }

    /**
     * Asks RepositoryHandler to find the study and records the result with deadcount 0; a miss
     * deletes the deadcount 0 record and returns null.
     */
    private static String getAndSetNewPath(Repository repository, String study) throws SQLException, IMDBLockException {
        // DontLock leaves the locking to the caller; the DirtyOnly bit is set only in godmode.
        String newPath = RepositoryHandler.getLocation(repository, study, new RepositoryHandlerBase.GetLocationBits().setDontLock().setDirtyOnly(repository.isGodmode()));
        Helper.DEBUG("new path is:" + newPath);
        if (newPath == null) {
            setActualMount(repository, study, null, 0);
            return null;
        }
        String newMount = getMountFromPath(repository, newPath);
        setActualMount(repository, study, newMount, 0);

        return newPath;

    }

    /**
     * Single-location helper: looks the study up by repository id and resource alone, so records
     * of any deadcount match; the first one's mount number is turned into a name, and several
     * matches are only logged.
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
        } else {
            Helper.DEBUG("no mount number found");
            return null;
        }
    }

    /**
     * Merges one pair: moves every file from lastRec's folder into prevRec's, then deletes lastRec
     * and its folder, returning prevRec's path; any lookup, lock, move or commit failure returns
     * null. Each record resolves to study or study_deadN, and both folders must be reachable
     * before anything moves.
     */
    private static String ResolveOne(Repository repository, String study, DVCLEntity<RepoLocationEntityEnum> lastRec, DVCLEntity<RepoLocationEntityEnum> prevRec) {

        String lastmountNum = lastRec.getValue(RepoLocationEntityEnum.mountNum);
        // A missing deadcount reads as 0, meaning the plain study folder.
        int lastDeadcount = lastRec.getIntValue(RepoLocationEntityEnum.deadcount, 0);

        String prevmountNum = prevRec.getValue(RepoLocationEntityEnum.mountNum);
        int prevDeadcount = prevRec.getIntValue(RepoLocationEntityEnum.deadcount, 0);


        String lastmountName;
        String prevmountName;

        // A table error on either mount number counts as an unmerged pair rather than propagating.
        try {
            lastmountName = getMountNameFromNum(repository, lastmountNum);
            prevmountName = getMountNameFromNum(repository, prevmountNum);
        } catch (SQLException e) {
            return null;
        }
        if (lastmountName == null || prevmountName == null) {
            return null;
        }

        Helper.DEBUG("Resolver trying to resolve,  repository: " + repository.getID() + " study: " + study + " from mount: " + lastmountName + " to mount: " + prevmountName);

        // getting last record
        String lastResource = toResource(study, lastDeadcount);
        ResourceLocationResult locres = RepositoryHandler.getLocationOnMount(repository, lastResource, lastmountName, lastDeadcount > 0);
        String lastPath = locres.m_location;
        if (lastPath == null) {
            Helper.INFOLOG("Cannot reach resource: " + lastResource + " in repository: " + repository.getID() + " and mount: " + lastmountName);
            return null;
        }

        // getting previous record
        String prevResource = toResource(study, prevDeadcount);
        ResourceLocationResult prevLocres = RepositoryHandler.getLocationOnMount(repository, prevResource, prevmountName, prevDeadcount > 0);
        String prevPath = prevLocres.m_location;
        if (prevPath == null) {
            Helper.INFOLOG("Cannot reach resource: " + prevResource + " in repository: " + repository.getID() + " and mount: " + prevmountName);
            return null;
        }

        // Only _deadN resources are locked here; a deadcount 0 resource is the study name itself,
        // which the calling methods lock when shouldLock is set.
        if (lastDeadcount > 0 && !RepositoryHandler.lockResourceStatic(repository, lastResource)) {
            Helper.ERRORLOG("Couldn't lock resource (createDirectory), repository: " + repository.getLocation() + " , study: " + lastResource);
            return null;
        }
        if (prevDeadcount > 0 && !RepositoryHandler.lockResourceStatic(repository, prevResource)) {
            Helper.ERRORLOG("Couldn't lock resource (createDirectory), repository: " + repository.getLocation() + " , study: " + prevResource);
            return null;
        }

        boolean succ;
        try {
            // Helper.renameAllFiles moves the contents of lastPath into prevPath; false or an
            // IOException leaves both records in place and the result null.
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
        if (succ) {
            // DELETING last record,
            Helper.INFOLOG("Resolver successfully moved all files from: " + lastPath + " to: " + prevPath);
            // The record is deleted in the table before its folder is removed; a failed folder
            // removal is only logged, while a failed commit leaves ret null so resolveAll stops.
            lastRec.setDeleted();
            try {
                lastRec.commit();
                // Removal goes by resource name, leaving the choice of mount to RepositoryHandler;
                // ResourceStatus.OK's value is the success code it is compared with.
                int rem = RepositoryHandler.removeResource(repository, lastResource, false, false);
                if (rem == ResourceStatus.OK.getValue()) {
                    Helper.INFOLOG("Resolver successfully deleted the folder " + lastPath);
                } else {
                    Helper.ERRORLOG("Resolver couldn't delete the folder " + lastPath);
                }
                ret = prevPath;
            } catch (SQLException e) {
                Helper.defaultCatch(e);
            }
        }
        // Locks taken above are released whether the merge succeeded or not.
        if (lastDeadcount > 0) {
            RepositoryHandler.unlockResourceStatic(repository, lastResource);
        }
        if (prevDeadcount > 0) {
            RepositoryHandler.unlockResourceStatic(repository, prevResource);
        }

        return ret;
    }

    /**
     * Folds the records together from the end of the list: the last entry into the one before,
     * then that into its predecessor, down to index 0, so all files end in the first record's
     * folder. Example with three records: 2 into 1, then 1 into 0, returning record 0's path. The
     * first failing pair stops the loop, and the returned mount and deadcount belong to that
     * pair's later record, whose folder still holds its files.
     */
    private static ResolveResult resolveAll(Repository repository, String study, List<DVCLEntity<RepoLocationEntityEnum>> found) throws SQLException {
        boolean succ = true;
        String resolvedPath = null;
        int last;
        for (last = found.size() - 1; last >= 1; --last) {
            DVCLEntity<RepoLocationEntityEnum> lastRec = found.get(last);
            DVCLEntity<RepoLocationEntityEnum> prevRec = found.get(last - 1);
            resolvedPath = ResolveOne(repository, study, lastRec, prevRec);
            if (resolvedPath == null) {
                succ = false;
                break;
            }
        }
        if (succ) {
            return new ResolveResult(resolvedPath, null, 0);
        }
        // last is not decremented after break, so it still indexes the record that failed to
        // merge.
        DVCLEntity<RepoLocationEntityEnum> lastRec = found.get(last); // the record that couldn't be resolved
        String mountNum = lastRec.getValue(RepoLocationEntityEnum.mountNum);
        return new ResolveResult(null, getMountNameFromNum(repository, mountNum), lastRec.getIntValue(RepoLocationEntityEnum.deadcount, 0));
    }

    /**
     * Maps a mount number to its name within one repository; several rows are logged and the first
     * is used, and none gives null.
     */
    private static String getMountNameFromNum(Repository repository, String mountNum) throws SQLException {
        List<DVCLEntity<RepoMountEntityEnum>> found2 = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountnumber, mountNum);
        if (found2 != null && !found2.isEmpty()) {
            if (found2.size() > 1) {
                Helper.ERRORLOG("getMountNameFromNum found multiple mount names, repo: " + repository.getID() + " , mountnum: " + mountNum);
            }
            DVCLEntity<RepoMountEntityEnum> rec2 = found2.get(0);
            String mountName = rec2.getValue(RepoMountEntityEnum.mountname);
            Helper.DEBUG("found mount name:" + mountName);
            return mountName;
        } else {
            Helper.ERRORLOG("no mount name found for mount num:" + mountNum);
            return null;
        }
    }

    /**
     * Renames a mount while keeping its number, so location records pointing at that number follow
     * the new name without being touched. The old row is deleted and a new one created with the
     * same repository and number. Several rows with the old name return false and change nothing;
     * no row at all returns true.
     */
    public static boolean updateMountName(Repository repository, String oldName, String newName) throws SQLException {
        Helper.DEBUG("updateMountName called with repo: " + repository.getID() + " ,oldName: " + oldName + " ,newName: " + newName);
        List<DVCLEntity<RepoMountEntityEnum>> found = mountEntityManager.getEntitiesByFields(RepoMountEntityEnum.repository, repository.getID(), RepoMountEntityEnum.mountname, oldName);
        if (found != null && !found.isEmpty()) {
            if (found.size() > 1) {
                Helper.ERRORLOG("updateMountName found multiple mount nums, repo: " + repository.getID() + " , mount name: " + oldName);
                System.out.println("PROBLEM: found multiple mount nums, repo: '" + repository.getID() + "' , mount name: '" + oldName + "'");
                return false;

            }
            DVCLEntity<RepoMountEntityEnum> rec = found.get(0);
            Integer num = rec.getIntObjValue(RepoMountEntityEnum.mountnumber);
            // A null number leaves the row in place and returns false.
            if (num == null) {
                Helper.ERRORLOG("num is null! repo: " + repository.getID() + " , mount name: " + oldName);
                return false;
            }
            // The old row is committed as deleted before the replacement is written.
            rec.setDeleted();
            rec.commit();
            // creating new mount with newname
            DVCLEntity<RepoMountEntityEnum> newRec = mountEntityManager.createNewEntity();
            newRec.setValue(RepoMountEntityEnum.repository, Integer.valueOf(repository.getID()));
            newRec.setValue(RepoMountEntityEnum.mountname, newName);
            newRec.setValue(RepoMountEntityEnum.mountnumber, num);
            newRec.commit(true);
            return true;
        } else {
            // there was no reference
            System.out.println("INFO: there was no reference in the database for this mount, repo: '" + repository.getID() + "' , mount name: '" + oldName + "'");
            return true;
        }
    }

    /**
     * @return the relative path (folder/study or mountname/folder/study) or null if doesn't start correctly
     */
    public static String getRelativePath(Repository repository, String path) {
        // Example: with location /data/repo, the path /data/repo/m1/f/S gives m1/f/S; the
        // canonical path is tried second, so a path given in either form is accepted.
        if (path.startsWith(repository.getLocation() + "/")) {
            return path.substring(repository.getLocation().length() + 1);
        } else if (path.startsWith(repository.getCanonicalPath() + "/")) {
            return path.substring(repository.getCanonicalPath().length() + 1);
        } else {
            return null;
        }
    }

    /**
     * @return the mountname from a path like this (and in case of defaultSingle, an empty string)
     * <repolocation>/folder/study or <repolocation>/mountname/folder/study
     */
    public static String getMountFromPath(Repository repository, String path) {
        Helper.DEBUG("getMountFromPath called BUU2, repo:" + repository.getLocation() + " path:" + path);
        // A defaultSingle repository has no mount folder level, so every path maps to the empty
        // mount name.
        if (repository.isDefaultSingle()) {
            Helper.DEBUG("defaultsingle, the empty mount found");
            return "";
        }
        String p1;
        // The location prefix is tried before the canonical path, and the trailing slash keeps
        // /data/repo2 from matching /data/repo.
        if (path.startsWith(repository.getLocation() + "/")) {
            p1 = path.substring(repository.getLocation().length() + 1);
        } else if (path.startsWith(repository.getCanonicalPath() + "/")) {
            Helper.DEBUG("canonical path used:" + path);
            p1 = path.substring(repository.getCanonicalPath().length() + 1);
        } else {
            Helper.ERRORLOG("StudyRepositoryWrapper - Incorrect path for the repo (0):" + repository.toString() + " path:" + path);
            return null;
        }
        // The mount is the first segment after the prefix. Example: /data/repo/m1/f/S gives m1,
        // while /data/repo/S has no further slash and gives null.
        int i = p1.indexOf('/');
        if (i == -1) {
            Helper.ERRORLOG("StudyRepositoryWrapper - Incorrect path for the repo (1):" + repository.toString() + " path:" + path);
            return null;
        } else {
            return p1.substring(0, i);
        }
    }

    /**
     * Records newmount with deadcount 0, pushes isDirty to RepositoryHandler when it is true, and
     * turns on checkMultiple, so a folder already on the new mount while the record names another
     * mount makes the study dirty instead of moving the record. Returns the final dirty state.
     */
    public static boolean setMountBackdoor(Repository repository, String study, String newmount, boolean isDirty) throws Exception {
        return setActualMount(repository, study, newmount, 0, isDirty, true, true, null);

    }

    /**
     * Deadcount 0 is the plain study name, and N above 0 appends _deadN. Example: S with 3 gives
     * S_dead3.
     */
    private static String toResource(String study, int deadCount) {
        if (deadCount == 0) {
            return study;
        }
        return study + "_dead" + deadCount;
    }

}
