/*
 * Remote contract for the user manager. The login methods return an Envelope, which most other
 * methods then take as their first argument to identify the calling session. The methods fall into
 * session handling, lookups, user and group changes, locations and right queries. Each method
 * reports failure through the checked exceptions its signature declares, and a single
 * UserManagerCaller instance is exposed as Caller.
 */
package com.calretro.pacs.services.usermanager.client.interfaces;

import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
import com.calretro.pacs.services.usermanager.client.UserManagerCaller;
import com.calretro.pacs.services.usermanager.client.descriptors.Envelope;
import com.calretro.pacs.services.usermanager.client.descriptors.Group;
import com.calretro.pacs.services.usermanager.client.descriptors.Location;
import com.calretro.pacs.services.usermanager.client.descriptors.LoginInfo;
import com.calretro.pacs.services.usermanager.client.descriptors.Right;
import com.calretro.pacs.services.usermanager.client.descriptors.RightDescription;
import com.calretro.pacs.services.usermanager.client.descriptors.SessionInfo;
import com.calretro.pacs.services.usermanager.client.descriptors.User;
import com.calretro.pacs.services.usermanager.client.descriptors.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;

import java.net.InetAddress;
import java.util.List;

/*
 * UserManager allows to perform the following operations on a remote machine:
 * - login / logout / recreate a session
 * - getters
 * - list some rights for Web stuff
 * */
public interface UserManagerFacade {
    /**
     * An instance of {@link UserManagerFacade}. Should be used by a client
     */
    public static final UserManagerCaller Caller = new UserManagerCaller();
    
    //<editor-fold defaultstate="collapsed" desc="Login/logout">

    public Envelope login(String username, String password, InetAddress ipAddresses) throws SessionException;

    /**
     * Takes the same inputs as login plus the int numOfloggedUser, and like login it returns an
     * Envelope or throws SessionException.
     */
    public Envelope loginWithLocation(String username, String password, InetAddress ipAddresses, int numOfloggedUser) throws SessionException;
    
    /**
     * Unlike the login methods, it takes no username or password, only a client address and a
     * viewer ID.
     */
    public Envelope createPrefetchSession(InetAddress clientAddress, String viewerId)
        throws SessionException;
    
    /**
     * Returns nothing, so the only failure a caller can see is a SessionException.
     */
    public void logout(Envelope envelope) throws SessionException;

    /**
     * Takes an Envelope and returns an Envelope, so the caller gets back an Envelope it can keep
     * using.
     */
    public Envelope recreateSession(Envelope envelope) throws SessionException;

    /**
     * Works on a bare session ID rather than an Envelope and returns nothing, so a thrown
     * SessionException is its only negative result.
     */
    public void checkSession(String sessionId) throws SessionException;
    
    /**
     * Needs only a module name, with no user credentials and no client address.
     */
    public Envelope loginService(String moduleName) throws SessionException;
    
    /**
     * Takes no arguments at all and returns an Envelope like the other login methods.
     */
    public Envelope loginServiceForLicenceExtension() throws SessionException;
    
    /**
     * Takes the Envelope of the session to change and the new viewer ID, and returns nothing.
     */
    public void updateViewerId(Envelope envelope,  String viewerId) throws SessionException;
    //</editor-fold>
    
    public Envelope loginWebservice(String userId, InetAddress clientAddress) throws SessionException;

    /**
     * Like checkSession, it is keyed by a plain session ID instead of an Envelope.
     */
    public void updateLastSeen(String sessionId) throws SessionException;

    //<editor-fold defaultstate="collapsed" desc="Sessions">
    public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException;

    /**
     * Unlike getMySessions, it names another user as owner, so it also declares
     * InsufficientRightsException.
     */
    public List<SessionInfo> getUserSessions(Envelope envelope, User owner) throws SessionException, InsufficientRightsException;

    /**
     * The Envelope identifies the caller and the string names the session to end, which need not
     * be the caller's own.
     */
    public void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Getters">
    public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException;

    /**
     * Looks a group up by its ID string and declares NotFoundException for the lookup.
     */
    public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException;

    public List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException;

    public List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException;

    public List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException;

    /**
     * Takes the group as an object, not as an ID string.
     */
    public List<User> getUsersInGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException;
    
    public List<User> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException;

    public LoginInfo getLoginInfo(Envelope envelope, User user) throws SessionException, InsufficientRightsException;

    public UserInfo getUserInfo(Envelope envelope, User user) throws SessionException, InsufficientRightsException;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="User modification">
    public void addUser(Envelope envelope, UserInfo user, String password) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException;

    /**
     * Takes both an existing User and a UserInfo, and may fail for lack of rights, a missing user
     * or a UserRightException.
     */
    public void editUser(Envelope envelope, User orig, UserInfo user) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException;

    /**
     * Requires the old password and declares NotMatchingPasswords. changeUserPassword takes only
     * the new password but declares InsufficientRightsException instead.
     */
    public void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords;

    public void changeUserPassword(Envelope envelope, User user, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException;

    public void deleteUser(Envelope envelope, User user) throws SessionException, InsufficientRightsException, NotFoundException;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Group modification">
    public void addGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException;

    public void editGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException;

    /**
     * Unlike addGroup and editGroup, it returns a boolean result.
     */
    public boolean deleteGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Locations">
    public List<Location> getLocationsForUser(String userId);

    /**
     * Unlike getLocationsForUser, it takes an Envelope and declares SessionException and
     * InsufficientRightsException.
     */
    public List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException;

    /**
     * Takes a user ID with no Envelope and declares no checked exception.
     */
    public boolean isLocationNeededForUser(String userId);
    
    /**
     * Takes no arguments and declares no checked exception.
     */
    public boolean isLocationNeededForAnyUser();
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="For Web site">
    public Right findRight(Envelope envelope, String rightId) throws SessionException, NotFoundException;

    /**
     * Takes a language string together with the Right, as getExtraRights does for its list.
     */
    public RightDescription getRightInfo(Envelope envelope, Right right, String language) throws SessionException, NotFoundException;

    /**
     * Declares only SessionException, with no rights failure, unlike the list getters above.
     */
    public List<Right> getPacsRights(Envelope envelope) throws SessionException;

    public List<RightDescription> getExtraRights(Envelope envelope, String language) throws SessionException;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="For Web site usage">
    public void addMaxUsageRight(Envelope envelope, String rightId, int maxUsage, String userId, String groupId) throws SessionException;

    /**
     * Takes no Envelope and declares no checked exception, and returns an int for the given right
     * ID.
     */
    public int getNumOfUsageForRight(String rightId);

    /**
     * Takes no arguments and returns a user ID as a String.
     */
    public String getSystemUserid();
    //</editor-fold>
}
