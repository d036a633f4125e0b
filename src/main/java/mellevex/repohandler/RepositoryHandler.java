/*
 * Gives callers a static entry point to the native repository operations. Each working static
 * overload logs its arguments through Helper.DEBUG, builds a fresh RepositoryHandler around the
 * given Repository and delegates to the inherited instance method, so no handler state outlives a
 * call. Shared state lives in the Repository instead: its cache and per-key mutexes reach the
 * superclass through the three overrides. Results found on a mount are written into that same
 * cache. Shorter overloads fill in default flags and forward to the longer ones.
 */
package mellevex.repohandler;

import static mellevex.util.Helper.DEBUG;

import mellevex.util.IdMutexProvider;

public class RepositoryHandler extends RepositoryHandlerCached {
    private final static boolean DEBUG = true;

    /**
     * Supplies the cache, the mutexes and the location handed to the superclass constructor.
     */
    private final Repository repository;

    /**
     * Returns the repository's own cache, so every handler built for the same Repository works on
     * the same entries.
     */
    @Override
    protected RHCache getCache() {
        return repository.cache;
    }

    /**
     * Cache keys are the resource string unchanged. getLocationOnMount relies on this by putting
     * entries under the raw resource, so a different key form here would split the two.
     */
    @Override
    protected String getCacheKey(String res) { return res; }

    /**
     * The mutex for a key is obtained from the repository rather than held by this handler, which
     * lives only for one call.
     */
    @Override
    protected IdMutexProvider.Mutex getMutex(String cacheKey) {
        return repository.getMutexFor(cacheKey);
    }

    /**
     * Cheap to construct, since all lasting state is in the repository; the static helpers below
     * build one per call.
     */
    public RepositoryHandler(Repository repository) {
        super(repository.location);
        this.repository = repository;
    }

    public ResourceLocationResult getLocationOnMount(String resource, String mountName, boolean shouldLock, boolean doTouch) {
        // throwError always throws, so the native call below only runs with a non-empty resource
        // name.
        if (resource==null||resource.length()==0)
            throwError("getLocation", "Called with "+(resource==null?"null":"empty")+" parameter.");
        final ResourceLocationResult res = getLocationOnMountNative(repositoryPath, resource, mountName, shouldLock, doTouch);
        DEBUG("result from getLocationOnMountNative: "+res);
        // Only results that carry a location are cached. For example, a native result with
        // m_location null is returned to the caller but leaves the cache unchanged, and a null
        // result comes back as null.
        if (res!=null && res.m_location!=null) {
            repository.cache.put(resource, res);
        }
        return res;
    }

    public static String createDirectory(Repository repository, String dir, boolean mustBeNew) {
        // Default overload: shouldLock and shouldCallback are both passed as true.
        return createDirectory(repository, dir, mustBeNew, true, true);
    }

    static String createDirectory(Repository repository, String dir, boolean mustBeNew, boolean shouldLock, boolean shouldCallback) {
        DEBUG("RepositoryHandler", "calling createDirectoryNative \""+repository+"\", \""+dir+"\", \""+mustBeNew+"\", \""+shouldLock+"\", \""+shouldCallback+"\"");
        // Delegates to the four-argument instance createDirectory declared abstract in
        // RepositoryHandlerBase.
        return new RepositoryHandler(repository).createDirectory(dir, mustBeNew, shouldLock, shouldCallback);
    }

    public static String createLocation(Repository repository, String fileName, boolean mustBeNew) {
        DEBUG("RepositoryHandler", "calling createLocationNative \""+repository+"\", \""+fileName+"\", \""+mustBeNew+"\"");
        return new RepositoryHandler(repository).createLocation(fileName, mustBeNew);
    }

    public static String getLocation(Repository repository, String resource) {
        // A fresh GetLocationBits means touch and lock on, callback and dirty-only off.
        return getLocation(repository, resource, new GetLocationBits());
    }

    static String getLocation(Repository repository, String resource, GetLocationBits glb) {
        DEBUG("RepositoryHandler", "calling getLocation \""+repository+"\", \""+resource+"\", "+glb);
        return new RepositoryHandler(repository).getLocation(resource, glb);
    }

    public static ResourceLocationResult getLocationWithStat(Repository repository, String resource) {
        return getLocationWithStat(repository, resource, new GetLocationBits());
    }
    public static ResourceLocationResult getLocationWithStat(Repository repository, String resource, GetLocationBits glb) {
        DEBUG("RepositoryHandler", "calling getLocationWithStat \""+repository+"\", \""+resource+"\", "+glb);
        return new RepositoryHandler(repository).getLocationWithStat(resource, glb);
    }
    public static ResourceLocationResult getLocationOnMount(Repository repository, String resource, String mountName, boolean shouldLock) {
        // doTouch defaults to true.
        return getLocationOnMount(repository, resource, mountName, shouldLock, true);
    }

    public static ResourceLocationResult getLocationOnMount(Repository repository, String resource, String mountName, boolean shouldLock, boolean doTouch) {
        DEBUG("RepositoryHandler", "calling getLocationOnMount \""+repository+"\", \""+resource+"\", \""+mountName+"\", \""+shouldLock+"\", \""+doTouch+"\"");
        return new RepositoryHandler(repository).getLocationOnMount(resource, mountName, shouldLock, doTouch);
    }

    public static int getRepositoryStatus(Repository repository) {
        DEBUG("RepositoryHandler", "calling getRepositoryStatus \""+repository+"\"");
        return new RepositoryHandler(repository).getRepositoryStatus();
    }

    public static int checkResourceStatus(Repository repository, String resource) {
        DEBUG("RepositoryHandler", "calling checkResourceStatus \""+repository+"\", \""+resource+"\"");
        return new RepositoryHandler(repository).checkResourceStatus(resource);
    }

    static int removeResource(Repository repository, String resource, boolean shouldLock, boolean shouldCallback) {
        DEBUG("RepositoryHandler", "calling removeResource \""+repository+"\", \""+resource+"\", \""+shouldLock+"\", \""+shouldCallback+"\"");
        return new RepositoryHandler(repository).removeResource(resource, shouldLock, shouldCallback);
    }

    public static int removeResource(Repository repository, String resource) {
        // Default removal passes shouldLock and shouldCallback as true.
        return removeResource(repository, resource, true, true);
    }

    public static int removeResourceOnMount(Repository repository, String resource, String mountName, boolean shouldLock, boolean shouldCallback) {
        DEBUG("RepositoryHandler", "calling removeResourceOnMount \""+repository+"\", \""+resource+"\", \""+mountName+"\", \""+shouldLock+"\", \""+shouldCallback+"\"");
        return new RepositoryHandler(repository).removeResourceOnMount(resource, mountName, shouldLock, shouldCallback);
    }

    /**
     * Same null/empty guard as getLocationOnMount, then straight to the native call; no cache
     * entry is written or removed here.
     */
    public int removeResourceOnMount(String resource, String mountName, boolean shouldLock, boolean shouldCallback) {
        if (resource==null||resource.length()==0)
            throwError("removeResource", "Called with "+(resource==null?"null":"empty")+" parameter.");
        return removeResourceOnMountNative(repositoryPath, resource, mountName, shouldLock, shouldCallback);
    }

    public static String[] listFiles(Repository repository, boolean sort) {
        DEBUG("RepositoryHandler", "calling listFiles \""+repository+"\", \""+sort+"\"");
        return new RepositoryHandler(repository).listFiles(sort);
    }

    public static String[] listDirs(Repository repository, boolean sort) {
        DEBUG("RepositoryHandler", "calling listDirs \""+repository+"\", \""+sort+"\"");
        return new RepositoryHandler(repository).listDirs(sort);
    }

    /**
     * Unsorted by default, as are the directory listings below.
     */
    public static String[] listFiles(Repository repository) {
        return listFiles(repository, false);
    }

    public static String[] listDirs(Repository repository) {
        return listDirs(repository, false);
    }

    public static long[] getTimeProperties(Repository repository, String resource) {
        // Unlike its neighbours, writes no DEBUG trace.
        return new RepositoryHandler(repository).getTimeProperties(resource);
    }

    public static void setTimeProperties(Repository repository, String resource, long[] props) {
        // A null props array skips both the handler creation and the native call; the instance
        // setTimeProperties repeats the same check.
        if (props != null) {
            new RepositoryHandler(repository).setTimeProperties(resource, props);
        }
    }

    /**
     * Logs before and after the native call, so a call that never returns leaves only the first
     * line in the log. The boolean from lockResource is returned unchanged.
     */
    public static boolean lockResourceStatic(Repository repository, String resource) {
        DEBUG("locking repo: "+repository.getLocation()+" , resource: "+ resource);
        final boolean succ = new RepositoryHandler(repository).lockResource(resource);
        DEBUG("locking repo: "+repository.getLocation()+" , resource: "+ resource + (succ?" successful":" failed"));
        return succ;
    }

    /**
     * Mirrors lockResourceStatic, with the same before-and-after logging.
     */
    public static boolean unlockResourceStatic(Repository repository, String resource) {
        DEBUG("unlocking repo: "+repository.getLocation()+" , resource: "+ resource);
        final boolean succ = new RepositoryHandler(repository).unlockResource(resource);
        DEBUG("unlocking repo: "+repository.getLocation()+" , resource: "+ resource + (succ?" successful":" failed"));
        return succ;
    }

    public static boolean isDirtyStatic(Repository repository, String resource) {
        DEBUG("RepositoryHandler", "calling isDirtyStatic repo: "+repository+" resource: "+resource);
        return new RepositoryHandler(repository).isDirty(resource);
    }
    public static void setDirtyStatic(Repository repository, String resource, boolean dirty) {
        DEBUG("RepositoryHandler", "calling setDirtyStatic repo: "+repository+" resource: "+resource+" dirty: " + dirty);
        new RepositoryHandler(repository).setDirty(resource, dirty);
    }
    public static String unAge(Repository repository, String resource) {
        DEBUG("RepositoryHandler", "calling unAge \""+repository+"\", \""+resource+"\"");
        return new RepositoryHandler(repository).unAge(resource);
    }

    public static String getMountPath(Repository repository, String resource) {
        DEBUG("RepositoryHandler", "calling getMountPath repo: "+repository+" resource: " + resource);
        return new RepositoryHandler(repository).getMountPath(resource);
    }

    static ResourceLocationResult createDirectoryWithStat(Repository repository, String dir, boolean mustBeNew, boolean shouldLock, boolean shouldCallback) {
        // Logs repository.getCanonicalPath() rather than the repository's string form used by the
        // other helpers.
        DEBUG("RepositoryHandler", "calling createDirectoryWithStat \""+repository.getCanonicalPath()+"\", \""+dir+"\", \""+mustBeNew+"\", \""+shouldLock+"\", \""+shouldCallback+"\"");
        return new RepositoryHandler(repository).createDirectoryWithStat(dir, mustBeNew, shouldLock, shouldCallback);
    }
    static ResourceLocationResult createDirectoryWithStat(Repository repository, String dir, boolean mustBeNew) {
        // Default overload with shouldLock and shouldCallback both true.
        return createDirectoryWithStat(repository, dir, mustBeNew, true, true);
    }

}
