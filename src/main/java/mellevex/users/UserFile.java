/*
 * Addresses a file by a relative path under a UserDir and turns it into an absolute Path, String
 * or File only once that directory resolves. check() resolves the full path lazily and caches it,
 * and every accessor goes through it, returning null or false while the directory is unavailable.
 * prepareForWrite and mkdirs switch the directory to create-on-demand mode before resolving. The
 * resolve methods return new UserFile objects that share the same UserDir, and proliferate sends
 * the file out as a USER repository resource.
 */
package mellevex.users;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.reader.ConfigFile;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.http.rmi.RMISubstitute;
import mellevex.repohandler.Repository;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;

public class UserFile implements ConfigFile {
    
    UserDir userDir;
    Path relativePath;
    /**
     * Absolute path, null until check() succeeds; pathName and pathFile are derived from it once
     * and then kept.
     */
    Path fullPath;
    String pathName;
    File pathFile;
    
    UserFile(UserDir userDir, Path relativePath) {
        this.userDir = userDir;
        String strPath = relativePath.toString();
        // An empty path would resolve to the user directory itself, so it is logged and rejected.
        if (strPath.isEmpty()) {
            error("UserFile('"  + relativePath + "')", "Empty relative paths are not supported");
            throw new InvalidPathException(strPath, "Empty relative paths are not supported");
        } else { 
            this.relativePath =relativePath;
            this.fullPath = null;
            this.pathName = null;
            this.pathFile = null;
        }
    }
    
    public UserDir getUserDir() {
        return userDir;
    }
    
    public Path getRelativePath() {
        return relativePath;
    }
    
    boolean check() {
        // Only a successful resolution is cached. While the directory is unavailable, each call
        // retries, for example after prepareForWrite has turned on create-on-demand.
        if (fullPath == null) {
            Path p = userDir.getPath();
            if (p != null) {
                fullPath = p.resolve(relativePath);
            }
        }
        return fullPath != null;
    }
    
    public Path toPath() {
        return check() ? fullPath : null;
    }
    
    public String toString() {
        if (!check()) {
            return null;
        }
        if (pathName == null) {
            pathName = fullPath.toString();
        }
        return pathName;
    }
    
    public File toFile() {
        if (!check()) {
            return null;
        }
        if (pathFile == null) {
            pathFile = fullPath.toFile();
        }
        return pathFile;
    }

    @Override
    public boolean exists() {
        if (!check()) {
            return false;
        }
        return Files.exists(fullPath);
    }

    @Override
    public boolean prepareForWrite() {
        // On-demand mode must be set before check() so that getPath can create the user directory.
        // Only the parent directories are created here, not the file itself.
        userDir.setOnDemand(true);
        if (!check()) {
            return false;
        }
        Path parent = fullPath.getParent();
        // A path with no parent needs no directories, so it counts as ready.
        if (null == parent) {
            return true;
        }
        try {
            // createDirectories returns the path on success, so a normal return gives true; an
            // IOException gives false.
            return null != Files.createDirectories(parent);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean mkdirs() {
        userDir.setOnDemand(true);
        if (!check()) {
            return false;
        }
        try {
            // Unlike prepareForWrite, this creates fullPath itself as a directory.
            return null != Files.createDirectories(this.fullPath);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Null, absolute and empty paths are rejected, so the result stays relative under the same
     * user directory. For example, a/b resolved with c gives a/b/c.
     */
    public UserFile resolve(Path path) {
        if (path == null) {
            error("resolve(null)", "Path is null");
            throw new NullPointerException("Path is null");
        } else if (path.isAbsolute()) {
            error("resolve('" + path + "')", "Absolute paths are not supported");
            throw new InvalidPathException(path.toString(), "Absolute paths are not supported");
        } else if (path.toString().isEmpty()) {
            error("resolve('" + path + "')", "Empty paths are not supported");
            throw new InvalidPathException(path.toString(), "Empty paths are not supported");
        }
        return new UserFile(userDir, relativePath.resolve(path));
    }

    public UserFile resolve(String path) {
        if (path == null) {
            error("resolve(null)", "Path is null");
            throw new NullPointerException("Path is null");
        }
        return resolve(Paths.get(path));
    }

    public UserFile resolveSibling(Path path) {
        if (path == null) {
            error("resolveSibling(null)", "Path is null");
            throw new NullPointerException("Path is null");
        } else if (path.isAbsolute()) {
            error("resolveSibling('" + path + "')", "Absolute paths are not supported");
            throw new InvalidPathException(path.toString(), "Absolute paths are not supported");
        } else if (path.toString().isEmpty()) {
            error("resolveSibling('" + path + "')", "Empty paths are not supported");
            throw new InvalidPathException(path.toString(), "Empty paths are not supported");
        } else if (relativePath == null) {
            error("resolveSibling('" + path + "')", "Resolve sibling was called for base directory");
            throw new NullPointerException("Resolve sibling was called for base directory");
        }
        // For example, a/b with sibling c gives a/c under the same user directory.
        return new UserFile(userDir, relativePath.resolveSibling(path));
    }
    
    @Override
    public UserFile resolveSibling(String path) {
        if (path == null) {
            error("resolveSibling(null)", "Path is null");
            throw new NullPointerException("Path is null");
        }
        return resolveSibling(Paths.get(path));
    }

    @Override
    public boolean proliferate(Session session, ProliferateFileResource.ProliferateMode mode) {
        FileResource.RepositoryFileResource resource = new FileResource.RepositoryFileResource(
                Repository.USER.getEnvName(), 
                userDir.getUserId(), 
                relativePath == null ? null : relativePath.toString());
        ProliferateFileResource proliferator = new ProliferateFileResource(resource, RmiPeerType.PCB, mode);
        proliferator.proliferateOnly(RMISubstitute.createContext(session));
        return true;
    }
    
    /**
     * Results are combined with AND, skipping null entries. A null or empty collection gives true.
     */
    static public boolean proliferate(Session session, Collection<UserFile> pathInfos, ProliferateFileResource.ProliferateMode mode) {
        boolean result = true;
        if(pathInfos != null) {
            for(UserFile pi : pathInfos) {
                if (pi != null) {
                    result &= pi.proliferate(session, mode);
                }
            }
        }
        return result;
    }

    /**
     * Produces user/path text with placeholders for missing parts, for example "u1/cfg/view.xml"
     * or "<null user>/cfg/view.xml".
     */
    public String getInfo() {
        StringBuilder sb = new StringBuilder(256);
        if (userDir != null && userDir.getUserId() != null) {
            sb.append(userDir.getUserId());
        } else {
            sb.append("<null user>");
        }
        sb.append("/");
        if (relativePath == null) {
            sb.append("<null path>");
        } else {
            sb.append(relativePath.toString());
        }
        return sb.toString();
    }
    
    @Override
    public String getShortName() {
        // Returns the last element of the relative path, so cfg/view.xml gives view.xml.
        if (relativePath == null) {
            return null;
        }
        return relativePath.getFileName().toString();
    }

    @Override
    public File getParent() {
        // Returns the parent directory of the resolved full path, or null while the user directory
        // cannot be resolved.
        if (check() && fullPath != null) {
            return fullPath.getParent().toFile();
        } else {
            return null;
        }
    }
    
    /**
     * Logs the message with the user id and the current thread's stack trace; it is called before
     * each exception is thrown.
     */
    private void error(String method, String msg) {
        Helper.ERRORLOG("UserFile<" + userDir.getUserId() + ">." + method + ": " + msg + "; Stack: " + Helper.toString(Thread.currentThread().getStackTrace()));
    }
    
    /**
     * Builds the same resource that proliferate sends, without sending it.
     */
    public FileResource.RepositoryFileResource toResource() {
        return new FileResource.RepositoryFileResource(Repository.USER.getEnvName(), userDir.getUserId(), relativePath == null ? null : relativePath.toString());
    }
}
