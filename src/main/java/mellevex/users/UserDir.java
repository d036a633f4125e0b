/*
 * Represents one user's directory, resolved lazily through UserDirsManager. User ids starting with
 * # count as groups and those starting with @ as system entries. getPath resolves and caches the
 * path, create turns on create-on-demand before resolving, and delete clears the cache before
 * removing the directory. A fake instance never resolves a path, and UserFile objects made here
 * address files below this directory.
 */
package mellevex.users;

import com.calretro.pacs.toolbox.UserDirsManager;

import java.nio.file.Path;
import java.nio.file.Paths;

public class UserDir {
    String user;
    Path path;
    boolean fake;
    boolean createOnDemand;
    
    public UserDir(String user, boolean fake) {
        this.user = user;
        this.path = null;
        this.createOnDemand = false;
        this.fake = fake;
    }
    
    public UserDir(String user) {
        this.user = user;
        this.path = null;
        this.createOnDemand = false;
        this.fake = false;
    }
    
    public boolean isGroup() {
        return user != null && user.startsWith("#");
    }

    public boolean isSystem() {
        return user != null && user.startsWith("@");
    }
    
    public void setOnDemand(boolean onDemand) {
        this.createOnDemand = onDemand;
    }
    
    public String getUserId() {
        return user;
    }
    
    public Path getPath() {
        // Fake instances return null without consulting UserDirsManager.
        if (fake) {
            return null;
        }
        // The lookup runs only while no path is cached. A null result is therefore retried on
        // later calls, and a null or empty user id always yields null.
        if (path == null && user != null && !user.isEmpty()) {
            if (createOnDemand) {
                path = UserDirsManager.checkAndCreateDir(user);
            } else {
                path = UserDirsManager.getDir(user);
            }
        }
        return path;
    }
    
    public boolean create() {
        // On-demand mode stays on after this call, so later lookups also go through
        // checkAndCreateDir. If a path is already cached, it is returned unchanged.
        this.createOnDemand = true;
        return getPath() != null;
    }
    
    public boolean exists() {
        return getPath() != null;
    }
    
    public boolean delete() {
        // Clearing the cache first makes a later getPath look the directory up again.
        path = null;
        return UserDirsManager.deleteDir(user);
    }

    public UserFile getUserFile(Path relativePath) {
        return new UserFile(this, relativePath);
    }

    public UserFile getUserFile(String relativePath) {
        return new UserFile(this, Paths.get(relativePath));
    }
}
