/*
 * Maps user IDs to their directories in the USER repository through StudyRepositoryWrapper. The
 * static entry points all delegate to the single shared instance UD_MANAGER, whose package-private
 * methods do the work. getDir turns a failed lookup into null, and createDir and checkAndCreateDir
 * differ only in whether an existing directory is accepted. A null ID raises NullPointerException
 * after a debug message, and debug text is built only when debug logging is enabled.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.exception.UserDirNotFoundException;

import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UserDirsManager {

    static final UserDirsManager UD_MANAGER = new UserDirsManager();

    /**
     * Returns at once unless debug logging is on. With printStackTrace set, it appends the caller
     * frames as class.method [file:line], separated by literal "<LF>" markers.
     */
    static void debug(String s, boolean printStackTrace) {
        if (!Syslog.debugLogEnabled())
            return;
        StringBuilder sb = new StringBuilder(1024);
        if (printStackTrace) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            sb.append(s);
            if (stack != null) {
                sb.append("<LF>");
                // Starting at index 2 skips the frames of getStackTrace and of debug itself. The
                // loop stops after the first frame whose file name contains "jsp.java".
                for (int i = 2; i < stack.length; i += 1) {
                    StackTraceElement ste = stack[i];
                    sb
                            .append(ste.getClassName()).append(".")
                            .append(ste.getMethodName()).append(" [")
                            .append(ste.getFileName()).append(":")
                            .append(ste.getLineNumber()).append("]<LF>");
                    if (ste.getFileName() != null && ste.getFileName().indexOf("jsp.java") != -1)
                        break;
                }
                sb.append("<LF>");
            }
        }
        Helper.DEBUG("UDM", sb.toString());
    }

    /**
     * Only UserDirNotFoundException becomes null, so a null userID still throws
     * NullPointerException from get.
     */
    public static Path getDir(String userID) {
        try {
            return UD_MANAGER.get(userID);
        } catch (UserDirNotFoundException e) {
            return null;
        }
    }

    public static Path createDir(String userID) {
        return UD_MANAGER.create(userID, false);
    }

    /**
     * Passes ignoreExistent=true, so an already existing directory is accepted instead of being
     * treated as an error by createDirectory.
     */
    public static Path checkAndCreateDir(String userID) {
        return UD_MANAGER.create(userID, true);
    }

    public static boolean existsDir(String userID) {
        return UD_MANAGER.exists(userID);
    }

    public static boolean deleteDir(String userID) {
        return UD_MANAGER.delete(userID);
    }

    UserDirsManager() {
    }

    Path get(String userID)  throws UserDirNotFoundException
    {
        if (userID == null)
        {
            debug("get( null ) throws NullPointerException", false);
            throw new NullPointerException("User ID is null");
        }
        try
        {
            String location = StudyRepositoryWrapper.getLocation(Repository.USER, userID );
            if ( location == null )
            {
                debug("get ('" + userID + "') throws UserDirNotFoundException (no location)", false);
                throw new UserDirNotFoundException( userID, "User '" + userID + "' was not found in the repository");
            }
            Path result = Paths.get( location );
            return result;
        }
        catch ( UserDirNotFoundException e )
        {
            // Rethrown as is, so the catch-all below does not wrap it a second time.
            throw e;
        }
        catch (Throwable ee)
        {
            // Any other throwable, errors included, is logged through defaultCatch and rewrapped
            // as not-found with the original cause attached.
            debug("get ('" + userID + "') throws UserDirNotFoundException (exception)", false);
            Helper.defaultCatch(ee);
            throw new UserDirNotFoundException( userID, "User '" + userID + "' was not found in the repository", ee );
        }
    }

    Path create( String userID, boolean ignoreExistent )
    {
        if ( userID == null )
        {
            debug("create( null, " + ignoreExistent + " ) throws NullPointerException", true);
            throw new NullPointerException( "UserID is null" );
        }
        // ignoreExistent is passed inverted. A null location from the wrapper makes create return
        // null rather than throw.
        String location = StudyRepositoryWrapper.createDirectory( Repository.USER, userID, !ignoreExistent );
        if ( location == null )
        {
            debug("create ('" + userID + "', " + ignoreExistent + ") returns null", true);
            return null;
        }
        Path result = Paths.get( location );
        Helper.DEBUG("UserDirsManager.create ('" + userID + "', " + ignoreExistent + ") returns '" + result + "'");
        return result;
    }

    /**
     * A multiple-mount error is logged and counted as existing. Otherwise the result is true only
     * when the resolved location is an existing directory.
     */
    boolean exists( String accession )
    {
        if ( accession == null )
        {
            debug("exists( null ) throws NullPointerException", false);
            throw new NullPointerException("UserID is null");
        }
        String location;
        try {
            location = StudyRepositoryWrapper.getLocation( Repository.USER, accession );
        } catch (IMMultipleMountException e) {
            Helper.ERRORLOG(e.getMessage());
            return true;
        }
        if (location == null)
        {
            Helper.DEBUG("UserDirsManager.exists ('" + accession + "') returns false (no location)");
            return false;
        }
        boolean  result = Files.isDirectory(Paths.get(location));
        return result;
    }

    /**
     * A user with no location counts as deleted (true). A multiple-mount error gives false, and
     * otherwise the result is whatever removeResource reports.
     */
    boolean delete( String  accession )
    {
        if ( accession == null )
        {
            debug("delete( null ) throws NullPointerException", true);
            throw new NullPointerException( "UserID is null" );
        }
        boolean result;
        try {
            String location = StudyRepositoryWrapper.getLocation( Repository.USER, accession );
            if ( location != null )
            {
                Helper.DEBUG("UserDirsManager.delete( '" + accession + "' ) : deleting");
                result = StudyRepositoryWrapper.removeResource( Repository.USER, accession );
            }
            else
            {
                Helper.DEBUG("UserDirsManager.delete( '" + accession + "' ) : didn't exist");
                result = true;
            }
            return result;
        } catch (IMMultipleMountException e) {
            Helper.defaultCatch(e);
            return false;
        }

    }

}
