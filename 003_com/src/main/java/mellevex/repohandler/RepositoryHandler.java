/*
 * Resolves, creates and removes resource locations in one repository through the native operations
 * inherited from RepositoryHandlerBase, and keeps found locations in the Repository object's own
 * cache. Location lookups and non-forced creations read repository.cache first and store any
 * non-null native result under the caller's name. Removal invalidates that key and unAge
 * overwrites it. Because the cache lives on the Repository, the static helpers, which build a
 * fresh handler for every call, still share cached locations with each other and with any other
 * handler on the same Repository. Status and mount path queries go straight to the native side.
 */
package mellevex.repohandler;

/**
 * Wrapper object for the native library which exposes file/directory
 * operations and lookups over repositories, caching locations in the
 * cache of the handled repository.
 */
public class RepositoryHandler extends RepositoryHandlerBase {
    /**
     * Debug switch.
     */
    private final static boolean DEBUG = false;

///// INSTANCE

    private final Repository repository;

///// CONSTRUCTOR

    /**
     * Constructs a RepositoryHandler instance.
     *
     * @param repository Repository the repository handled.
     */
    public RepositoryHandler(Repository repository) {
        // The base constructor gets repository.location, and the Repository itself is kept because
        // every cache read and write below goes through it.
        super(repository.location);

        this.repository = repository;
    }

///// PUBLIC INSTANCE INTERFACE

    /** {@inheritDoc} */
    @Override
    public String createDirectory(String dir, boolean mustBeNew) {
        // Every public method starts with this guard, handing throwError the method name and
        // whether the argument was null or empty.
        if (dir == null || dir.length() == 0)
            throwError("createDirectory", "Called with " + (dir == null ? "null" : "empty") + " parameter.");

        // try cache first
        if (!mustBeNew) {
            // With mustBeNew false a known location is returned as is: a second
            // createDirectory("logs", false) on the same Repository gets the cached string without
            // a native call.
            String location = repository.cache.get(dir);
            if (location != null) {
                return location;
            } else {
                // Only a non-null native result is cached, so a failed creation is tried natively
                // again on the next call instead of being remembered.
                location = createDirectoryNative(repositoryPath, dir, mustBeNew);
                if (location != null) {
                    repository.cache.put(dir, location);
                }
                return location;
            }
        }

        // When mustBeNew is true the cache is neither read nor updated, so the caller always gets
        // a fresh native result; any cached entry for the same name stays as it was.
        return createDirectoryNative(repositoryPath, dir, mustBeNew);
    }

    /** {@inheritDoc} */
    @Override
    public String createLocation(String fileName, boolean mustBeNew) {
        if (fileName == null || fileName.length() == 0)
            throwError("createLocation", "Called with " + (fileName == null ? "null" : "empty") + " parameter.");

        // try cache first
        if (!mustBeNew) {
            // Keys are the bare names, the same as in createDirectory, so a directory and a file
            // with the same name share one entry in repository.cache.
            String location = repository.cache.get(fileName);
            if (location != null) {
                return location;
            } else {
                location = createLocationNative(repositoryPath, fileName, mustBeNew);
                if (location != null) {
                    repository.cache.put(fileName, location);
                }
                return location;
            }
        }

        return createLocationNative(repositoryPath, fileName, mustBeNew);
    }

    /** {@inheritDoc} */
    @Override
    public String getLocation(String resource) {
        if (resource == null || resource.length() == 0)
            throwError("getLocation", "Called with " + (resource == null ? "null" : "empty") + " parameter.");

        // try cache first
        String location = repository.cache.get(resource);
        if (location != null) {
            return location;
        }

        // try RepositoryHandler next
        location = getLocationNative(repositoryPath, resource);
        // A null from the native lookup is returned but not cached, so a missing resource is
        // looked up natively again each time.
        if (location != null) {
            repository.cache.put(resource, location);
        }

        return location;
    }

    /** {@inheritDoc} */
    @Override
    public int checkResourceStatus(String resource) {
        if (resource == null || resource.length() == 0)
            throwError("checkResourceStatus", "Called with " + (resource == null ? "null" : "empty") + " parameter.");

        // Status is never cached; every call asks the native side.
        return checkResourceStatusNative(repositoryPath, resource);
    }

    /** {@inheritDoc} */
    @Override
    public int removeResource(String resource) {
        if (resource == null || resource.length() == 0)
            throwError("removeResource", "Called with " + (resource == null ? "null" : "empty") + " parameter.");

        // The entry is dropped before the native removal and whatever its outcome, so a later
        // getLocation cannot return the removed resource's old location from the cache and goes to
        // the native lookup instead.
        repository.cache.invalidate(resource);
        return removeResourceNative(repositoryPath, resource);
    }

    /** {@inheritDoc} */
    @Override
    public String unAge(String resource) {
        if (resource == null || resource.length() == 0)
            throwError("unAge", "Called with " + (resource == null ? "null" : "empty") + " parameter.");

        String newLoc = unAgeNative(repositoryPath, resource);
        if (newLoc != null) {
            // The new location replaces any cached one for the resource, so later lookups see
            // where it moved; a null result leaves the old entry in place.
            repository.cache.put(resource, newLoc);
        }
        return newLoc;
    }

    /** {@inheritDoc} */
    @Override
    public String getMountPath(String resource) {
        if (resource == null || resource.length() == 0)
            throwError("getMountPath", "Called with " + (resource == null ? "null" : "empty") + " parameter.");

        return getMountPathNative(repositoryPath, resource);
    }

///// Exposed static methods

    public static String createDirectory(Repository repository, String dir, boolean mustBeNew) { return (new RepositoryHandler(repository)).createDirectory(dir, mustBeNew); }

    public static String createLocation(Repository repository, String fileName, boolean mustBeNew) { return (new RepositoryHandler(repository)).createLocation(fileName, mustBeNew); }

    public static String getLocation(Repository repository, String resource) { return (new RepositoryHandler(repository)).getLocation(resource); }

    /**
     * getRepositoryStatus, the listings, the time properties and the locking calls are not
     * overridden here and run as RepositoryHandlerBase defines them.
     */
    public static int getRepositoryStatus(Repository repository) { return (new RepositoryHandler(repository)).getRepositoryStatus(); }

    public static int checkResourceStatus(Repository repository, String resource) { return (new RepositoryHandler(repository)).checkResourceStatus(resource); }

    public static int removeResource(Repository repository, String resource) { return (new RepositoryHandler(repository)).removeResource(resource); }

    public static String[] listFiles(Repository repository, boolean sort) { return (new RepositoryHandler(repository)).listFiles(sort); }

    public static String[] listDirs(Repository repository, boolean sort) { return (new RepositoryHandler(repository)).listDirs(sort); }

    /**
     * Without a sort flag the listings are requested unsorted.
     */
    public static String[] listFiles(Repository repository) { return listFiles(repository, false); }

    public static String[] listDirs(Repository repository) { return listDirs(repository, false); }

    public static int[] getTimeProperties(Repository repository, String resource) { return (new RepositoryHandler(repository)).getTimeProperties(resource); }

    /**
     * A null props array is ignored, so no handler is built and nothing is set.
     */
    public static void setTimeProperties(Repository repository, String resource, int[] props) { if (props != null) (new RepositoryHandler(repository)).setTimeProperties(resource, props); }

    public static boolean lockResourceStatic(Repository repository, String resource) { return (new RepositoryHandler(repository)).lockResource(resource); }

    public static boolean unlockResourceStatic(Repository repository, String resource) { return (new RepositoryHandler(repository)).unlockResource(resource); }

    public static String unAge(Repository repository, String resource) { return (new RepositoryHandler(repository)).unAge(resource); }

    public static String getMountPath(Repository repository, String resource) { return (new RepositoryHandler(repository)).getMountPath(resource); }

    /**
     * Gets a resource path relative to the repository, or null if the resource is not in the repository.
     */
    public static String getRelativePath(Repository repository, String resource) {
        try {
            RepositoryHandler rh = new RepositoryHandler(repository);
            // A null location makes the next line throw NullPointerException, which the catch
            // below turns into a null result.
            String location = rh.getLocation(resource);
            // Requiring the trailing slash rejects sibling paths: with getLocation() returning
            // "/repo", "/repo/a/b.txt" yields "a/b.txt", while "/repo2/x" and "/repo" itself give
            // null.
            if (!location.startsWith(repository.getLocation() + "/"))
                return null;
            return location.substring(repository.getLocation().length() + 1);
        } catch (Throwable e) {
            // Any Throwable, native errors included, gives null, so callers see the same result
            // for a failure and for a resource outside the repository.
            return null;
        }
    }
}

///// EOF
