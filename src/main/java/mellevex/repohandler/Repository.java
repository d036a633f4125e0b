/*
 * Lists the repositories, each with an id, the environment variable naming its root, an RHCache
 * size and maximum age, and a multiple-location flag. The constructor resolves the root from the
 * environment, stores a normalized absolute path and reads authoritativeMode from the root's
 * repository.cfg. The static block runs after every constant is built and fills the lookups by
 * environment name, raw path and id, so the constructor cannot use them. Each repository also
 * hands out one mutex per resource name.
 */
package mellevex.repohandler;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IdMutexProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public enum Repository {
    /**
     * Columns are id, environment variable, cache size and cache age in milliseconds; USER keeps
     * entries 600000 ms and MEDIA 300000 ms, the others 60000 ms.
     */
    CACHE(0, "REPOSITORY_CACHE", 		200, 60000, false),
    DICOM(1, "REPOSITORY_DICOM_DATA", 	200, 60000, true),
    PROCESSED(2, "REPOSITORY_PROCESSED",200, 60000, false),
    USER(3, "REPOSITORY_USERS",		200, 600000, false),
    ATTACHMENT(4, "GENERIC_ORDER_ATTACHMENT_REPOSITORY",		200, 60000, false),
    MEDIA(5, "MCS_REPOSITORY",		200, 300000, false),
    LOCALCACHE(6, "REPOSITORY_LOCAL_CACHE", 200, 60000, false);

    private static Map<String, Repository> ENVNAME_MAP = new HashMap<String, Repository>();

    private static Map<String, Repository> PATH_MAP = new HashMap<String, Repository>();

    public static Repository forEnvName(String envName) {
        return ENVNAME_MAP.get(envName);

    }

    /**
     * Matches the raw environment value exactly, not the canonical path, so a differently written
     * path returns null.
     */
    public static Repository forPath(String path) {
        return PATH_MAP.get(path);
    }

    /**
     * Indexed by id, so each id must be unique and below the number of constants; here each id
     * equals the constant's position.
     */
    private static Repository[] ID_ARRAY = new Repository[Repository.values().length];

    /**
     * An id at or above the array length is logged and yields null.
     */
    public static Repository getById(int id) {
        if (id >= ID_ARRAY.length) {
            Helper.ERRORLOG("ID: " + id + " is too big, length: " + ID_ARRAY.length);
            return null;
        }
        return ID_ARRAY[id];
    }

    String envName;
    String location;
    int id;
    boolean multipleLocation;
    RHCache cache;

    String canonicalPath = null;

    boolean godmode;


    Repository(int id, String envName, int size, int timeout, boolean multipleLocation) {
        this.id = id;
        this.envName = envName;
        this.location = IMEnvBase.getEnv(envName);
        this.cache = new RHCache(size, timeout);
        this.multipleLocation = multipleLocation;
        try {
            // If the environment value is unset, the File constructor throws on null, the
            // exception is logged, and canonicalPath stays null.
            canonicalPath = RepositoryHandler.normalizeFileName(new File(location).getAbsolutePath());
            Helper.DEBUG("canonical path for repo " + location + " is: " + canonicalPath);
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
        String god = IMEnv.getConfigProperty(getLocation() + "/repository.cfg", "authoritativeMode", "true");
        // A missing setting defaults to "true"; any other value turns authoritative mode off.
        godmode = "true".equals(god);
    }

    private final IdMutexProvider m_imp = new IdMutexProvider();

    public IdMutexProvider.Mutex getMutexFor(String resource) {
        return m_imp.getMutex(resource);
    }

    public String getLocation() {
        return location;
    }

    public String getEnvName() {
        return envName;
    }

    public int getID() {
        return id;
    }

    public boolean isMultiplelocation() {
        return multipleLocation;
    }

    public boolean isDefaultSingle() {
        // Reads the config on every call; true when repository.cfg defines no mountPoints.
        String mountP = IMEnv.getConfigProperty(getLocation() + "/repository.cfg", "mountPoints", null);
        return mountP == null;
    }

    static
    {
        for (Repository r : Repository.values())
        {
            ENVNAME_MAP.put(r.envName, r);
            if (r.envName != null)
            {
                String path = IMEnvBase.getEnv(r.envName);
                if (path != null)
                {
                    PATH_MAP.put(path, r);
                }
            }
            // Done after the map puts so every constant is reachable by id once class
            // initialization ends.
            ID_ARRAY[r.getID()] = r;
        }
    }

    public String getCanonicalPath() {
        return canonicalPath;
    }

    public void setCanonicalPath(String canonicalPath) {
        this.canonicalPath = canonicalPath;
    }

    public boolean isGodmode() {
        return godmode;
    }

    public void setGodmode(boolean godmode) {
        this.godmode = godmode;
    }

}
