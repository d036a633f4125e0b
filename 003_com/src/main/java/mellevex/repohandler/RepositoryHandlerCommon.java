/*
 * Offers the same cached file and directory operations as the per-repository handler, but every
 * instance shares one static location cache. Each key joins the handler's repositoryPath, a fixed
 * separator and the caller's name, so entries from different repositories sit side by side in that
 * single cache. Lookups and non-forced creations read it first and store non-null native results.
 * Removal invalidates the key before the native call, and unAge overwrites it. Status and mount
 * path queries bypass the cache.
 */
package mellevex.repohandler;

/**
 * Wrapper object for the native library which exposes file/directory
 * operations and lookups over repositories, caching locations in a
 * static cache shared by all instances.
 */
public class RepositoryHandlerCommon extends RepositoryHandlerBase {
///// LOCATION CACHE

    private static RHCache LOCATION_CACHE = new RHCache(100, 60000);

    /**
     * Separates the repository path from the resource in LOCATION_CACHE keys.
     */
    private static final String LOCATION_SEPARATOR = "#@#";

///// CONSTRUCTOR

    /**
     * Constructs a RepositoryHandlerCommon instance.
     *
     * @param repositoryPath the path of the repository.
     */
    public RepositoryHandlerCommon(String repositoryPath) {
        // Only the path is handed on; the cache is static, so an instance needs no setup of its
        // own and sees entries stored by earlier instances.
        super(repositoryPath);
    }

///// PUBLIC INSTANCE INTERFACE

    /** {@inheritDoc} */
    @Override
    public String createDirectory(String dir, boolean mustBeNew) {
        if (dir == null || dir.length() == 0)
            throwError("createDirectory", "Called with " + (dir == null ? "null" : "empty") + " dir parameter");

        // try cache first
        if (!mustBeNew) {
            // Repository path "/repo" and dir "logs" give the key "/repo#@#logs", so the same dir
            // name in another repository maps to a different entry.
            String location = LOCATION_CACHE.get(repositoryPath + LOCATION_SEPARATOR + dir);
            if (location != null) {
                return location;
            } else {
                // Only non-null results are stored; with mustBeNew true the cache is skipped both
                // for reading and writing.
                location = createDirectoryNative(repositoryPath, dir, mustBeNew);
                if (location != null)
                    LOCATION_CACHE.put(repositoryPath + LOCATION_SEPARATOR + dir, location);
                return location;
            }
        }

        return createDirectoryNative(repositoryPath, dir, mustBeNew);
    }

    /** {@inheritDoc} */
    @Override
    public String createLocation(String fileName, boolean mustBeNew) {
        if (fileName == null || fileName.length() == 0)
            throwError("createLocation", "Called with " + (fileName == null ? "null" : "empty") + " parameter.");

        // try cache first
        if (!mustBeNew) {
            // The key form matches createDirectory, so a directory and a file with one name in one
            // repository share a cache entry.
            String location = LOCATION_CACHE.get(repositoryPath + LOCATION_SEPARATOR + fileName);
            if (location != null) {
                return location;
            } else {
                location = createLocationNative(repositoryPath, fileName, mustBeNew);
                if (location != null)
                    LOCATION_CACHE.put(repositoryPath + LOCATION_SEPARATOR + fileName, location);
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
        String location = LOCATION_CACHE.get(repositoryPath + LOCATION_SEPARATOR + resource);
        if (location != null) {
            return location;
        }

        // try RepositoryHandler next
        location = getLocationNative(repositoryPath, resource);
        // A null result is not cached, so a missing resource goes to the native lookup again on
        // every call.
        if (location != null)
            LOCATION_CACHE.put(repositoryPath + LOCATION_SEPARATOR + resource, location);

        return location;
    }

    /** {@inheritDoc} */
    @Override
    public int checkResourceStatus(String resource) {
        if (resource == null || resource.length() == 0)
            throwError("checkResourceStatus", "Called with " + (resource == null ? "null" : "empty") + " parameter.");

        return checkResourceStatusNative(repositoryPath, resource);
    }

    /** {@inheritDoc} */
    @Override
    public int removeResource(String resource) {
        if (resource == null || resource.length() == 0)
            throwError("removeResource", "Called with " + (resource == null ? "null" : "empty") + " parameter.");

        // Invalidation comes first and happens whatever the native removal returns, so no handler
        // of this class can later get the removed resource's old location from the shared cache.
        LOCATION_CACHE.invalidate(repositoryPath + LOCATION_SEPARATOR + resource);
        return removeResourceNative(repositoryPath, resource);
    }

    /** {@inheritDoc} */
    @Override
    public String unAge(String resource) {
        if (resource == null || resource.length() == 0)
            throwError("unAge", "Called with " + (resource == null ? "null" : "empty") + " parameter.");

        String newLoc = unAgeNative(repositoryPath, resource);
        // The new location overwrites the cached one for this repository and resource; on null the
        // previous entry stays.
        if (newLoc != null)
            LOCATION_CACHE.put(repositoryPath + LOCATION_SEPARATOR + resource, newLoc);
        return newLoc;
    }

    /** {@inheritDoc} */
    @Override
    public String getMountPath(String resource) {
        if (resource == null || resource.length() == 0)
            throwError("getMountPath", "Called with " + (resource == null ? "null" : "empty") + " parameter.");

        return getMountPathNative(repositoryPath, resource);
    }
}

///// EOF
