/*
 * Exposes the same operations as the cached handlers but forwards each call straight to the native
 * methods of RepositoryHandlerBase after a null-or-empty argument check. No location is ever
 * stored or invalidated, so every lookup reaches the native side. removeResource and unAge here
 * also leave any entries cached by the other handlers for the same resource as they are.
 */
package mellevex.repohandler;

/**
 * Wrapper object for the native library (raw access without caching locations)
 *
 */
public class RepositoryHandlerRaw extends RepositoryHandlerBase {
///// CONSTRUCTOR

    /**
     * Constructs a RepositoryHandlerRaw instance.
     *
     * @param repositoryPath the path of the repository.
     */
    public RepositoryHandlerRaw(String repositoryPath) {
        // Java requires the super call first, so the path reaches the base constructor before it
        // is checked below.
        super(repositoryPath);

        // Only this handler checks the repository path itself.
        if (repositoryPath == null || repositoryPath.length() == 0)
            throwError("<constructor>", "Called with " + (repositoryPath == null ? "null" : "empty") + " repository.");
    }

///// PUBLIC INSTANCE INTERFACE

    /** {@inheritDoc} */
    @Override
    public String createDirectory(String dir, boolean mustBeNew) {
        if (dir == null || dir.length() == 0)
            throwError("createDirectory", "Called with " + (dir == null ? "null" : "empty") + " parameter.");

        // mustBeNew is passed through unchanged; with no cache, true and false differ only in what
        // the native call does with them.
        return createDirectoryNative(repositoryPath, dir, mustBeNew);
    }

    /** {@inheritDoc} */
    @Override
    public String createLocation(String fileName, boolean mustBeNew) {
        if (fileName == null || fileName.length() == 0)
            throwError("createLocation", "Called with " + (fileName == null ? "null" : "empty") + " parameter.");

        return createLocationNative(repositoryPath, fileName, mustBeNew);
    }

    /** {@inheritDoc} */
    @Override
    public String getLocation(String resource) {
        if (resource == null || resource.length() == 0)
            throwError("getLocation", "Called with " + (resource == null ? "null" : "empty") + " parameter.");

        // A null from the native lookup goes back to the caller unchanged, and the next call asks
        // the native side again.
        return getLocationNative(repositoryPath, resource);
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

        // Nothing is invalidated here, so a location cached elsewhere for this resource can
        // outlive its removal.
        return removeResourceNative(repositoryPath, resource);
    }

    /** {@inheritDoc} */
    @Override
    public String unAge(String resource) {
        if (resource == null || resource.length() == 0)
            throwError("unAge", "Called with " + (resource == null ? "null" : "empty") + " parameter.");

        // The new location is returned but not recorded anywhere, so cached handlers may still
        // hold the old one.
        return unAgeNative(repositoryPath, resource);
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
