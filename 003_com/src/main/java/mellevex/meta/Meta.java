/*
 * Resolves where a study's meta data lives through a native library, which is loaded once when the
 * class initialises, and keeps recent results in a shared static cache. The getMeta and createMeta
 * methods check that cache first, then call getLocationNative and cache any result whose status
 * exists. The delete methods call native deletion and then drop the study from the cache. A null
 * connection is passed to native code as pointer 0. Each Meta instance is a fixed pair of status
 * and location.
 */
package mellevex.meta;

import com.calretro.pacs.store.NativeConnection;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

/**
 * Meta file handling in java
 */
public class Meta {
    
    static {
        // If the library cannot be loaded, System.load throws and class initialisation fails, so
        // no method here becomes usable.
        System.load(IMEnvBase.getEnv("UTILS_HOME") + "/lib/libMetaNative.so");
    }
    
    /**
     * May return null; every caller turns that into an ERROR Meta with a null location.
     */
    protected native static Meta getLocationNative(long nativePtr, String study, boolean mustCreate, boolean useTempMeta);
    protected native static boolean deleteLocationNative(long nativePtr, String study);
    protected native static boolean deleteTempNative(long nativePtr, String study);
    
    /**
     * cache of meta locations by study
     */
    static final MetaCache CACHE = new MetaCache(200, 60000);
    /**
     * Starts at element 1, skipping the frame Thread.getStackTrace usually reports for itself, and
     * stops after the first servlet or Catalina frame. A stack shorter than 2 yields "".
     */
    private static String stackTrace(StackTraceElement[] stack) {
        if (stack != null && stack.length >= 2) {
            StringBuilder sb = new StringBuilder(256);
            sb.append(" [");
            sb.append(stack[1].toString());
            for (int i = 2; i < stack.length; i++) {
                sb.append(",").append(stack[i].toString());
                if (stack[i].getClassName().equals("javax.servlet.http.HttpServlet")
                        || stack[i].getClassName().startsWith("org.apache.catalina")) {
                    break;
                }
            }
            sb.append("]");
            return sb.toString();
        }
        return "";
    }
    
        @Deprecated
        public static Meta getMeta(String study, boolean useTempMeta) {
            return getMeta(null, study, useTempMeta);
        }
        public static Meta getMeta(NativeConnection conn, String study, boolean useTempMeta) {		
            if (study == null || study.length() == 0) {
                Helper.ERRORLOG("Meta.getLocation was called with "
                                + (study == null ? "null" : "empty")
                                + " parameter from "
				+ stackTrace(Thread.currentThread().getStackTrace()));
                return new Meta(Status.ERROR, null);
            }
        
            Meta meta = CACHE.get(study);
            if (meta != null) {
                // An OK_TEMP entry is reused only when the caller accepts temp meta. For example,
                // getMeta(conn, s, false) with a cached OK_TEMP entry goes to native lookup
                // instead.
                if (useTempMeta || meta.getStatus() != Status.OK_TEMP) {
                // we assume here that het meta in the cache exists, so no need to check for existence
                    return meta;
                }
            }
            // mustCreate is false, so this only looks the location up.
            Meta result = getLocationNative((conn==null?0L:conn.getNative()), study, false, useTempMeta);
            if (result == null) {
                return new Meta(Status.ERROR, null);
            }
            if (result.getStatus().exists()) {
                // The cache holds a new Meta reduced to OK or OK_TEMP, while the caller gets the
                // native object itself. Statuses whose exists() is false are never cached.
                CACHE.put(study, new Meta(
                                            result.getStatus().isTemp() ? Status.OK_TEMP : Status.OK,
                                            result.getLocation()));
            }
            return result;
        }
    
        @Deprecated
        public static Meta createMeta(String study) {
            return createMeta(null, study);
        }
        public static Meta createMeta(NativeConnection conn, String study) {		
            if (study == null || study.length() == 0) {
                Helper.ERRORLOG("Meta.createLocation was called with "
                            + (study == null ? "null" : "empty")
                            + " parameter from "
                            + stackTrace(Thread.currentThread().getStackTrace()));
                return new Meta(Status.ERROR, null);
            }
            Meta meta = CACHE.get(study);
            if (meta != null) {
                // Any cached entry that is not temp is returned. A temp entry falls through to
                // native creation with temp meta disabled.
                if (meta.getStatus() != Status.OK_TEMP) {
                    // return the cached location as is
                    return meta;
                }
            }
        
            Meta result = getLocationNative((conn==null?0L:conn.getNative()), study, true, false);
            if (result == null) {
                return new Meta(Status.ERROR, null);
            }
            if (result.getStatus().exists()) {
                CACHE.put(study, new Meta(
                                            result.getStatus().isTemp() ? Status.OK_TEMP : Status.OK,
                                            result.getLocation()));
            }
            return result;
        }
    
        @Deprecated
        public static void delete(String study) {delete(null, study);}
        public static void delete(NativeConnection conn, String study)
        {
            Helper.DEBUG("Meta", "Deleting meta for " + study);
            deleteLocationNative((conn==null?0L:conn.getNative()), study);
            Helper.DEBUG("Meta", "Meta deleted for " + study);
        
            // Invalidated after the native call, so the next lookup queries native code again.
            CACHE.invalidate(study);
        }
        
        @Deprecated
        public static void deleteTemp(String study) {deleteTemp(null, study);}
        public static void deleteTemp(NativeConnection conn, String study) {
            Helper.DEBUG("Meta", "Deleting tempMeta for " + study);
            deleteTempNative((conn==null?0L:conn.getNative()), study);
            Helper.DEBUG("Meta", "TempMeta deleted for " + study);
            
            // Drops the study's whole cache entry, even a non-temp one, so the next lookup goes
            // back to native code.
            CACHE.invalidate(study);
        }
    
    
    private Status status;
    private String location;
    
    public Meta(Status status, String location)
    {
        this.status = status;
        this.location = location;
    }

    public Status getStatus()
    {
        return status;
    }
    
    public String getLocation()
    {
        return location;
    }
    
    /**
     * True only for OK_TEMP; statuses whose isTemp() is true but differ from OK_TEMP give false
     * here.
     */
    public boolean isTemp()
    {
        return this.status == Status.OK_TEMP;
    }
    
    public boolean exists()
    {
        return this.status.exists();
    }
}
