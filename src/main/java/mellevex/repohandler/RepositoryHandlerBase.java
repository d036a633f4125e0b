/*
 * Binds repository operations to a native library that is loaded once, when the class initializes.
 * Most operations have three layers: a public method that supplies repositoryPath, a protected
 * wrapper that appends the database handle from getNativeDB, and the native method that does the
 * work. Creating, locating, removing, status checks, unAge and mount paths are left abstract for
 * subclasses, with overloads that fill in default flags. GetLocationBits bundles the flags a
 * location lookup needs. throwError logs a failure with a trimmed call stack, then throws.
 */
package mellevex.repohandler;

import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.nio.file.Paths;

abstract class RepositoryHandlerBase {
    static {
        // System.load needs an absolute file path, so REPOSITORYHANDLER_HOME must name the
        // directory holding lib/RepositoryHandler.so. If loading fails, the class fails to
        // initialize, and neither it nor any subclass can be used afterwards.
        System.load(IMEnvBase.getEnv("REPOSITORYHANDLER_HOME") + "/lib/RepositoryHandler.so");
    }

    /**
     * Passed as the repository argument to every native call made through the instance methods.
     */
    final String repositoryPath;
    private final int status = 0;

    RepositoryHandlerBase(String repositoryPath) {
        this.repositoryPath = repositoryPath;
    }

    abstract public String createDirectory(String dir, boolean mustBeNew, boolean shouldLock, boolean shouldCallback);
    /**
     * Convenience overload with lock and callback both on; the createDirectoryWithStat overload
     * below does the same.
     */
    public String createDirectory(String dir, boolean mustBeNew) { return createDirectory(dir, mustBeNew, true, true); }

    abstract public ResourceLocationResult createDirectoryWithStat(String dir, boolean mustBeNew, boolean shouldLock, boolean shouldCallback);
    public ResourceLocationResult createDirectoryWithStat(String dir, boolean mustBeNew) { return createDirectoryWithStat(dir, mustBeNew, true, true); }

    abstract public String createLocation(String fileName, boolean mustBeNew);
    abstract public ResourceLocationResult createLocationWithStat(String fileName, boolean mustBeNew);

    /**
     * Package-private; the public one-argument form below supplies default bits.
     */
    abstract String getLocation(String resource, GetLocationBits glb);
    /**
     * new GetLocationBits() means touch and lock on, callback and dirty-only off.
     */
    public String getLocation(String resource) { return getLocation(resource, new GetLocationBits()); }
    abstract ResourceLocationResult getLocationWithStat(String resource, GetLocationBits glb);
    ResourceLocationResult getLocationWithStat(String resource) { return getLocationWithStat(resource, new GetLocationBits()); }

    abstract public int checkResourceStatus(String resource);

    abstract public int removeResource(String resource, boolean shouldLock, boolean shouldCallback);
    public int removeResource(String resource) {return removeResource(resource, true, true); }

    abstract public String unAge(String resource);
    abstract public String getMountPath(String resource);

    /**
     * Plain pass-throughs: each adds repositoryPath and leaves it to the protected wrapper to
     * attach the database handle.
     */
    public int getRepositoryStatus() { return getRepositoryStatusNative(repositoryPath); }
    public String[] listFiles(boolean sort) { return listFilesNative(repositoryPath, sort); }
    public String[] listDirs(boolean sort) { return listDirsNative(repositoryPath, sort); }
    /**
     * The no-argument forms go straight to the native wrappers with sort false, matching
     * listFiles(false) and listDirs(false).
     */
    public String[] listFiles() { return listFilesNative(repositoryPath, false); }
    public String[] listDirs() { return listDirsNative(repositoryPath, false); }

    public long[] getTimeProperties(String resource) { return getTimePropertiesNative(repositoryPath, resource); }

    /**
     * A null props array is ignored rather than handed to native code.
     */
    public void setTimeProperties(String resource, long[] props) {
        if (props != null) {
            setTimePropertiesNative(repositoryPath, resource, props);
        }
    }

    /**
     * The native boolean is returned unaltered; callers decide what a false lock or unlock means.
     */
    public boolean lockResource(String resource) { return lockResourceNative(repositoryPath, resource); }
    public boolean unlockResource(String resource) { return unlockResourceNative(repositoryPath, resource);  }
    public boolean isDirty(String resource) { return isDirtyNative(repositoryPath, resource); }
    public void setDirty(String resource, boolean dirty) { setDirtyNative(repositoryPath, resource, dirty); }

    /**
     * When true, throwError appends the call stack to the logged message.
     */
    private static final boolean ADD_REPOSITORY_AND_STACK_TO_THROWING = true;

    // TODO better exception
    protected void throwError(String method, String message) {
        // Builds a log line of the form ClassName[repoName].method: message, logs it under
        // "repohandler" and always throws, so callers can treat the call as never returning. For
        // example, a RepositoryHandler on /data/repo calling throwError("getLocation", "Called
        // with null parameter.") logs "RepositoryHandler[repo].getLocation: Called with null
        // parameter." followed by the stack. Only the message goes into the RuntimeException; the
        // repository name and stack appear only in the log.
        final StringBuilder logMsg = new StringBuilder(256);
        String repoName = "<null>";
        // Paths.get throws on a null path, and getFileName returns null for a root path. Either
        // way the exception is swallowed and repoName stays "<null>".
        try { repoName = Paths.get(repositoryPath).getFileName().toString(); }
        catch (Throwable e) {}
        logMsg.append(this.getClass().getSimpleName()).append("[").append(repoName).append("].").append(method).append(": ").append(message);
        // Frames 0 and 1 are normally Thread.getStackTrace and throwError itself, so the listing
        // starts at index 2, the method that reported the error.
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (ADD_REPOSITORY_AND_STACK_TO_THROWING) {
            if (stack != null && stack.length > 2) {
                logMsg.append(" [");
                logMsg.append(stack[2].toString());
                // Walks outward through the callers and stops after the first
                // javax.servlet.http.HttpServlet or org.apache.catalina frame. That frame is still
                // appended before the loop breaks.
                for (int i = 3; i < stack.length; i++) {
                    logMsg.append(",").append(stack[i].toString());
                    if (stack[i].getClassName().equals("javax.servlet.http.HttpServlet")
                            || stack[i].getClassName().startsWith("org.apache.catalina"))
                        break;
                }
                logMsg.append("]");
            }
        }
        Helper.ERRORLOG("repohandler", logMsg.toString());
        throw new RuntimeException(message);
    }

    /**
     * Fetched afresh on every wrapped native call from EPDBConnector.tl_instance(). Native code
     * receives this raw long, not a Java object.
     */
    private long getNativeDB() {
        return EPDBConnector.tl_instance().getNativeDB().getNative();
    }

    /** Create directory
     * @param repository path of repository
     * @param dir relative path of the resource in repository
     * @param mustBeNew the resource has to be a new one
     * @param shouldLock if the resource should be locked after creation
     */
    protected ResourceLocationResult createDirectoryNative(String repository, String dir, boolean mustBeNew, boolean shouldLock, boolean shouldCallback) {
        // Pattern repeated by the wrappers below: the same arguments, with the database handle as
        // the last parameter.
        return createDirectoryNative(repository, dir, mustBeNew, shouldLock, shouldCallback, getNativeDB()); }
    protected native ResourceLocationResult createDirectoryNative(String repository, String dir, boolean mustBeNew, boolean shouldLock, boolean shouldCallback, long nativeDB);

    /** Create new resource location in repository
     * @param repository path of repository
     * @param fileName relative path of the resource in repository
     * @param mustBeNew the resource has to be a new one
     */
    protected ResourceLocationResult createLocationNative(String repository, String fileName, boolean mustBeNew) { return createLocationNative(repository, fileName, mustBeNew, getNativeDB()); }
    protected native ResourceLocationResult createLocationNative(String repository, String fileName, boolean mustBeNew, long nativeDB);

    /** Caller object for getLocation*
     * Describes the parameters to be used in the call.
     */
    public static class GetLocationBits {
        /**
         * Each setter returns this, so flags can be chained, e.g. new
         * GetLocationBits().setDontLock().setDirtyOnly(). The fields are public as well, so
         * callers may also assign them directly.
         */
        public boolean m_doTouch = true;
        public GetLocationBits setDontTouch() { return setDoTouch(false); }
        public GetLocationBits setDoTouch(boolean val) { m_doTouch = val; return this; }

        public boolean m_shouldLock = true;
        public GetLocationBits setDontLock() { return setShouldLock(false); }
        public GetLocationBits setShouldLock(boolean val) {
            m_shouldLock = val;
            return this;
        }

        public boolean m_shouldCallback = false;
        /**
         * Sets m_shouldCallback to true.
         */
        public GetLocationBits setDonCallback() { return setShouldCallback(true); }
        public GetLocationBits setShouldCallback(boolean val) {
            m_shouldCallback = val;
            return this;
        }

        public boolean m_dirtyOnly = false;
        public GetLocationBits setDirtyOnly() { return setDirtyOnly(true); }
        public GetLocationBits setDirtyOnly(boolean val) {
            m_dirtyOnly = val;
            return this;
        }

        @Override
        public String toString() {
            return "GetLocationBits(doTouch="+m_doTouch+", shouldLock="+m_shouldLock+", shouldCallback="+m_shouldCallback+", m_dirtyOnly="+m_dirtyOnly+")";
        }
    }

    /**
     * Get location of resource identified by glb parameters
     * @param repository path of the repository
     * @param resource relative path of the resource in repository
     * @param glb contains the description of the caller
     */
    protected ResourceLocationResult getLocationNative(String repository, String resource, GetLocationBits glb) {
        // Unpacks the four flags in field order. glb must not be null, since its fields are read
        // directly.
        return getLocationNative(repository, resource, glb.m_doTouch, glb.m_shouldLock, glb.m_shouldCallback, glb.m_dirtyOnly, getNativeDB()); }
    protected native ResourceLocationResult getLocationNative(String repository, String resource, boolean doTouch, boolean shouldLock, boolean shouldCallback, boolean dirtyOnly, long nativeDB);

    /**
     * Get location of resource on a specified mount
     * @param repository path of the repository
     * @param resource relative path of the resource in repository
     * @param shouldLock obtain lock on the resource
     */
    protected ResourceLocationResult getLocationOnMountNative(String repository, String resource, String mountName, boolean shouldLock) {
        // In the native signature nativeDB comes before doTouch, unlike the other wrappers. This
        // four-argument form always passes doTouch as true.
        return getLocationOnMountNative(repository, resource, mountName, shouldLock, getNativeDB(), true); }
    protected ResourceLocationResult getLocationOnMountNative(String repository, String resource, String mountName, boolean shouldLock, boolean doTouch) {
        return getLocationOnMountNative(repository, resource, mountName, shouldLock, getNativeDB(), doTouch); }
    protected native ResourceLocationResult getLocationOnMountNative(String repository, String resource, String mountName, boolean shouldLock, long nativeDB, boolean doTouch);

    /**
     * Get information about the specified repository
     */
    public int getRepositoryStatusNative(String repository) {
        // A public instance wrapper over a static native method; its only job is to supply the
        // database handle.
        return getRepositoryStatusNative(repository, getNativeDB()); }
    public static native int getRepositoryStatusNative(String repository, long nativeDB);

    /**
     * Check availability and integrity of resource
     * @param repository the path of the repository containing 'resource'
     * @param resource
     */
    protected int checkResourceStatusNative(String repository, String resource) {
        return checkResourceStatusNative(repository, resource, getNativeDB()); }
    protected native int checkResourceStatusNative(String repository, String resource, long nativeDB);

    /**
     * Remove specified resource from repository
     * @param repository the path of the repository containing 'resource'
     * @param resource
     * @param shouldLock if resource should be locked firstly
     * @param shouldCallback
     */
    protected int removeResourceNative(String repository, String resource, boolean shouldLock, boolean shouldCallback) {
        return removeResourceNative(repository, resource, shouldLock, shouldCallback, getNativeDB()); }
    protected native int removeResourceNative(String repository, String resource, boolean shouldLock, boolean shouldCallback, long nativeDB);

    /**
     * Remove specified resource from repository on the specified mount
     */
    protected int removeResourceOnMountNative(String repository, String resource, String mountName, boolean shouldLock, boolean shouldCallback) {
        // RepositoryHandler.removeResourceOnMount calls this directly, after its own null/empty
        // check.
        return removeResourceOnMountNative(repository, resource, mountName, shouldLock, shouldCallback, getNativeDB()); }
    protected native int removeResourceOnMountNative(String repository, String resource, String mountName, boolean shouldLock, boolean shouldCallback, long nativeDB);


    protected String[] listFilesNative(String repository, boolean sort) { return listFilesNative(repository, sort, getNativeDB()); }
    protected native String[] listFilesNative(String repository, boolean sort, long nativeDB);
    protected String[] listDirsNative(String repository, boolean sort) { return listDirsNative(repository, sort, getNativeDB()); }
    protected native String[] listDirsNative(String repository, boolean sort, long nativeDB);

    /**
     * The time properties pass through as a long array in both directions, with no checks on the
     * Java side.
     */
    protected long[] getTimePropertiesNative(String repository, String resource) { return getTimePropertiesNative(repository, resource, getNativeDB()); }
    protected native long[] getTimePropertiesNative(String repository, String resource, long nativeDB);

    protected void setTimePropertiesNative(String repository, String resource, long[] props) { setTimePropertiesNative(repository, resource, props, getNativeDB()); }
    protected native void setTimePropertiesNative(String repository, String resource, long[] props, long nativeDB);

    protected boolean lockResourceNative(String repository, String resource) { return lockResourceNative(repository, resource, getNativeDB()); }
    protected native boolean lockResourceNative(String repository, String resource, long nativeDB);

    protected boolean unlockResourceNative(String repository, String resource) { return unlockResourceNative(repository, resource, getNativeDB()); }
    protected native boolean unlockResourceNative(String repository, String resource, long nativeDB);

    protected String unAgeNative(String repository, String resource) { return unAgeNative(repository, resource, getNativeDB()); }
    protected native String unAgeNative(String repository, String resource, long nativeDB);

    protected String getMountPathNative(String repository, String resource) { return getMountPathNative(repository, resource, getNativeDB()); }
    protected native String getMountPathNative(String repository, String resource, long nativeDB);

    /**
     * Static and takes neither a repository nor a database handle; normalizeFileName exposes it
     * publicly.
     */
    protected static native String normalizeFileNameNative(String fname);
    public static String normalizeFileName(String fname) { return normalizeFileNameNative(fname); }

    /**
     * The dirty flag is read and written per repository path and resource, each with the current
     * database handle.
     */
    protected boolean isDirtyNative(String repository, String resource) { return isDirtyNative(repository, resource, getNativeDB());}
    protected native boolean isDirtyNative(String repository, String resource, long nativeDB);
    protected void setDirtyNative(String repository, String resource, boolean dirty) { setDirtyNative(repository, resource, dirty, getNativeDB()); }
    protected native void setDirtyNative(String repository, String resource, boolean dirty, long nativeDB);



}
