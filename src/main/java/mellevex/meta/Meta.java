/*
 * Finds, creates and deletes the on-disk metadata location of a study through native calls, with a
 * shared MetaCache keyed by study in front of them. getMeta and createMeta both reject a null or
 * empty study, try the cache, then fall back to getLocationNative (only the create flag and temp
 * handling differ), and cache any result whose status exists. delete and deleteTemp call the
 * native side and then drop the cache entry so the next lookup goes native again. A null
 * connection is passed to native code as handle 0.
 */
package mellevex.meta;

import com.calretro.pacs.store.NativeConnection;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

public class Meta {
    /**
     * Implemented in the library loaded by the static block below; callers treat a null return as
     * ERROR.
     */
    protected static native Meta getLocationNative(long nativeConnection, String study, boolean create, boolean useTempMeta, boolean handleLegacy);

    protected static native boolean deleteLocationNative(long nativeConnection, String study);

    protected static native boolean deleteTempNative(long nativeConnection, String study);

    static {
        // Must run before any native method is called; the library path is built from the
        // UTILS_HOME environment value.
        System.load(IMEnvBase.getEnv("UTILS_HOME") + "/lib/libMetaNative.so");
    }

    /**
     * Holds up to 200 studies for 60000 ms each; MetaCache.get also returns null when the cached
     * location no longer exists on disk.
     */
    final static MetaCache CACHE = new MetaCache(200, 60000);

    private Status status;
    private String location;

    public Meta(Status status, String location) {
        this.status = status;
        this.location = location;
    }

    public Status getStatus() {
        return status;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Only OK_TEMP has the temp flag, so this matches status.isTemp().
     */
    public boolean isTemp() {
        return status == Status.OK_TEMP;
    }

    public boolean exists() {
        return status.exists();
    }

    /**
     * Element 0 is the getStackTrace frame itself, so output starts at element 1, the method that
     * logged; appending stops after the first servlet or Catalina frame, e.g. "
     * [Meta.getMeta(...),Caller.run(...),...]". Fewer than two frames gives "".
     */
    private static String stackTrace(StackTraceElement[] stack) {
        if (stack == null || stack.length < 2) {
            return "";
        }

        StringBuilder sb = new StringBuilder(256);
        sb.append(" [");
        sb.append(stack[1].toString());

        for (int i = 2; i < stack.length; ++i) {
            sb.append(",").append(stack[i].toString());

            if (stack[i].getClassName().equals("javax.servlet.http.HttpServlet") || stack[i].getClassName().startsWith("org.apache.catalina")) {
                break;
            }
        }

        sb.append("]");
        return sb.toString();
    }

    @Deprecated
    public static Meta getMeta(final String study, final boolean useTempMeta) {
        return getMeta(null, study, useTempMeta);
    }

    public static Meta getMeta(NativeConnection conn, final String study, final boolean useTempMeta) {
        return getMeta(conn, study, useTempMeta, true);
    }

    /**
     * An empty or null study logs the caller chain and returns ERROR with a null location instead
     * of calling native code.
     */
    public static Meta getMeta(NativeConnection conn, final String study, final boolean useTempMeta, boolean handleLegacy) {
        if (study == null || study.length() == 0) {
            Helper.ERRORLOG("Meta.getLocation was called with " + (study == null ? "null" : "empty") + " parameter from " + stackTrace(Thread.currentThread().getStackTrace()));
            return new Meta(Status.ERROR, null);
        }

        Meta meta = CACHE.get(study);

        // A cached temp entry is served only when the caller accepts temp metadata; otherwise the
        // native lookup decides again.
        if (meta != null && (useTempMeta || meta.getStatus() != Status.OK_TEMP)) {
            return meta;
        }

        final Meta result = getLocationNative(conn == null ? 0 : conn.getNative(), study, false, useTempMeta, handleLegacy);
        if (result == null) {
            return new Meta(Status.ERROR, null);
        }

        if (result.getStatus().exists()) {
            // The cached copy keeps only OK or OK_TEMP, so OK_NEW and OK_COPIED are cached as OK;
            // MISSING is not cached because it does not exist, while the caller still gets the
            // unmodified native result.
            CACHE.put(study, new Meta(result.getStatus().isTemp() ? Status.OK_TEMP : Status.OK, result.getLocation()));
        }

        return result;
    }

    @Deprecated
    public static Meta createMeta(final String study) {
        return createMeta(null, study);
    }

    public static Meta createMeta(NativeConnection conn, final String study) {
        return createMeta(conn, study, true);
    }

    /**
     * Same flow as getMeta but with create set and temp metadata never requested, so any cached
     * temp entry is bypassed.
     */
    public static Meta createMeta(NativeConnection conn, final String study, boolean handleLegacy) {
        if (study == null || study.length() == 0) {
            Helper.ERRORLOG("Meta.createLocation was called with " + (study == null ? "null" : "empty") + " parameter from " + stackTrace(Thread.currentThread().getStackTrace()));
            return new Meta(Status.ERROR, null);
        }
        Meta meta = CACHE.get(study);
        if (meta != null && meta.getStatus() != Status.OK_TEMP) {
            return meta;
        }

        final Meta result = getLocationNative(conn == null ? 0 : conn.getNative(), study, true, false, handleLegacy);
        if (result == null) {
            return new Meta(Status.ERROR, null);
        }
        if (result.getStatus().exists()) {
            CACHE.put(study, new Meta(result.getStatus().isTemp() ? Status.OK_TEMP : Status.OK, result.getLocation()));
        }

        return result;
    }

    @Deprecated
    public static void delete(final String study) {
        delete(null, study);
    }

    /**
     * The cache entry is dropped whatever the native delete returns.
     */
    public static void delete(NativeConnection conn, final String study) {
        Helper.DEBUG("Meta", "Deleting meta for " + study);
        deleteLocationNative(conn == null ? 0 : conn.getNative(), study);
        Helper.DEBUG("Meta", "Meta deleted for " + study);

        CACHE.invalidate(study);
    }

    @Deprecated
    public static void deleteTemp(final String study) {
        deleteTemp(null, study);
    }

    /**
     * Invalidates the whole cache entry for the study, not just a temp one.
     */
    public static void deleteTemp(NativeConnection conn, final String study) {
        Helper.DEBUG("Meta", "Deleting tempMeta for " + study);
        deleteTempNative(conn == null ? 0 : conn.getNative(), study);
        Helper.DEBUG("Meta", "TempMeta deleted for " + study);

        CACHE.invalidate(study);
    }
}
