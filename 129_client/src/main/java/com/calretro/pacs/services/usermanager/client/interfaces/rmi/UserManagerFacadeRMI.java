/*
 * Declares the remote contract of a user-manager facade. It covers login and session handling,
 * lookups and edits of users, groups, locations and rights, XML export and import of those
 * records, and a few maintenance calls. Several login methods return an Envelope, and many of the
 * other methods take an Envelope as their first argument, so a caller normally gets one from a
 * login call and passes it back on later calls. Each method lists the checked exceptions its
 * caller has to handle, which is the main way it reports session, rights, lookup and import
 * failures.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.rmi;

import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginParam;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.IMRedirectedException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends java.rmi.Remote, and every method here declares RemoteException as RMI requires, so any
 * call can fail with a transport or remote-side error that the caller must handle.
 */
public interface UserManagerFacadeRMI extends Remote {
    /**
     * Fields in an interface are implicitly static and final, so this is a compile-time String
     * constant shared by every class that refers to the interface.
     */
    public static final String RegistryName="UserManagerFacade";
    public boolean isTesting() throws RemoteException;
    /**
     * Takes username and password together with the servlet request and response, and returns an
     * Envelope that can be passed to the Envelope-taking methods below.
     */
    public Envelope login(HttpServletRequest request, HttpServletResponse response, String username, String password) throws SessionException, RemoteException;
    /**
     * Takes the same arguments as login but returns a plain String instead of an Envelope.
     */
    public String loginForSessionId(HttpServletRequest request, HttpServletResponse response, String username, String password) throws SessionException, RemoteException;
    /**
     * Adds an int locationId to the login credentials; login and loginForSessionId take no
     * location.
     */
    public Envelope loginWithLocation(HttpServletRequest request, HttpServletResponse response, String username, String password, int locationId) throws SessionException, RemoteException;
    /**
     * Returns a Session rather than an Envelope and takes a viewerPrefetchId instead of
     * credentials.
     */
    public Session createPrefetchSession(HttpServletRequest request, HttpServletResponse response, String viewerPrefetchId) throws SessionException, RemoteException;
    /**
     * Neither this method nor recreateMySession takes a session id or an Envelope, so any session
     * they act on has to be identified from the request and response pair.
     */
    public void logout(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException;
    public void recreateMySession(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException;
    /**
     * Identified only by username, with no Envelope for the calling session.
     */
    public void recreateUserSession(String username) throws SessionException, RemoteException;
    /**
     * Returns nothing, so an invalid session can only be signalled through SessionException.
     */
    public void checkSession(String sessionId) throws SessionException, RemoteException;
    /**
     * Returns an Envelope for a service username without taking any password argument.
     */
    public Envelope loginService(String serviceUsername) throws SessionException, RemoteException;
    public Envelope loginServiceForLicenceExtension() throws SessionException, RemoteException;
    /**
     * Takes an existing Envelope and a viewer session id and returns nothing.
     */
    public void updateViewerId(Envelope envelope, String viewerSessionId) throws SessionException, RemoteException;
    /**
     * Receives only the response, not the request, with the client InetAddress passed in
     * explicitly beside the key.
     */
    public Envelope loginWithKeyIntoAddress(HttpServletResponse response, String key, InetAddress address) throws SessionException, RemoteException;
    /**
     * Takes both the servlet pair and an explicit client InetAddress, unlike login, which takes no
     * address.
     */
    public Envelope loginWebservice(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress clientAddress) throws SessionException, RemoteException;
    /**
     * Turns an Envelope into a Session and reports a failed check through SessionException.
     */
    public Session sessionSignatureCheck(Envelope envelope) throws SessionException, RemoteException;

    /**
     * Declares only RemoteException, so an unknown username cannot be reported through a checked
     * exception here.
     */
    public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String username) throws RemoteException;
    public boolean isMultilevelAuthSet() throws RemoteException;
    /**
     * Works from a String sessionId plus a LoginParam rather than from an Envelope, and returns a
     * ClientStuff.
     */
    public ClientStuff multilevelLogin(HttpServletRequest request, String sessionId, LoginParam loginParam) throws SessionException, RemoteException;
    public int countUsersCannotLogin(LoginAuthType loginAuthType) throws RemoteException;
    public void updateLastSeen(String sessionId) throws SessionException, RemoteException;
    /**
     * Needs only the caller's Envelope, while getUserSessions also declares
     * InsufficientRightsException because it reads another user's sessions.
     */
    public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException, RemoteException;
    public List<SessionInfo> getUserSessions(Envelope envelope, String username) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * Terminates the session named by SessionId and can refuse with InsufficientRightsException.
     */
    public void logoutSession(Envelope envelope, String SessionId) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * This overload is the only one of the four getSessitaSession variants that can throw
     * IMRedirectedException.
     */
    public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException, IMRedirectedException;
    /**
     * Declares SessionException but not IMRedirectedException, unlike the two-argument
     * getSessitaSession.
     */
    public Session getSessitaSessionNoSessParCheck(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException;
    /**
     * Declares no SessionException, so session problems have to come back through the returned
     * Session or a RemoteException.
     */
    public Session getSessitaSessionNoEx(HttpServletRequest request, HttpServletResponse response) throws RemoteException;
    /**
     * This overload adds a SessionIdSource argument and declares SessionException but not
     * IMRedirectedException.
     */
    public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response, SessionIdSource sessionIdSource) throws SessionException, RemoteException;
    public String getEnvelopeManagerSessionId(HttpServletRequest request) throws RemoteException;
    /**
     * Returns a Session, while getEnvelopeManagerSessionId returns only the id string from the
     * request.
     */
    public Session getEnvelopeManagerSession(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException;
    public Session checkEnvelope(HttpServletRequest request, HttpServletResponse response, Envelope envelope) throws SessionException, RemoteException;
    /**
     * The second overload works from a SessionInfo plus the servlet pair instead of an Envelope,
     * and can throw UnknownHostException.
     */
    public Session checkForRmiSubstitute(Envelope envelope) throws SessionException, RemoteException;
    public Session checkForRmiSubstitute(HttpServletRequest request, HttpServletResponse response, SessionInfo sessionInfo) throws SessionException, UnknownHostException, RemoteException;
    public boolean isSessionRemote(String sessionId) throws RemoteException;
    public String getDeviceForSession(String sessionId) throws RemoteException;
    /**
     * Takes a raw session id and returns an Envelope built for it.
     */
    public Envelope lookupWebserviceSession(HttpServletRequest request, HttpServletResponse response, String sessionId) throws SessionException, RemoteException;
    /**
     * A missing user is reported through NotFoundException; no rights check is declared, unlike
     * getAllUsers.
     */
    public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException, RemoteException;
    public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException, RemoteException;
    public List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * The returned Set is raw, so its element type is not fixed by this signature and callers must
     * cast the elements; getAllGroupIds has the same raw type.
     */
    public Set getAllUserIds(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * Returns a single BaseUser and can fail for missing rights or for an unknown userId.
     */
    public BaseUser getBaseUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;
    public List<BaseUser> getAllBaseUsers(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;
    public List<BaseUser> getDeviceUsers(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;
    public List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;
    public List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;
    public Set getAllGroupIds(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;
    public List<User> getUsersInGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, RemoteException;
    public List<BaseUser> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;
    public LoginInfo getLoginInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * lastNLogins limits how many LoginInfo entries the list is meant to hold for the given user.
     */
    public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, String userId, int lastNLogins) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * The only edit method that also declares LicenseException; the plain password is passed
     * beside the UserEditData.
     */
    public void addUser(Envelope envelope, UserEditData userEditData, String password) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, RemoteException;
    public void editUser(Envelope envelope, UserEditData userEditData) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException, RemoteException;
    /**
     * Needs the old password and reports a mismatch through NotMatchingPasswords; unlike
     * changeUserPassword it declares no InsufficientRightsException.
     */
    public void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords, RemoteException;
    public void changeUserPassword(Envelope envelope, String userId, String password) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;
    /**
     * Returns void, while deleteGroup returns a boolean result.
     */
    public void deleteUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;
    public void addGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException, RemoteException;
    public void editGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException, RemoteException;
    public boolean deleteGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;
    /**
     * GroupMembersData read here is the type that editGroupMembers accepts back.
     */
    public GroupMembersData getGroupMembersData(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;
    public void editGroupMembers(Envelope envelope, GroupMembersData groupMembersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, RemoteException;
    /**
     * Takes no Envelope, so no caller session is passed; the same holds for the two
     * location-needed checks.
     */
    public List<Location> getLocationsForUser(String userId) throws RemoteException;
    public List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;
    public boolean isLocationNeededForUser(String userId) throws RemoteException;
    public boolean isLocationNeededForAnyUser() throws RemoteException;
    /**
     * Looks a Right up by name and reports an unknown name through NotFoundException.
     */
    public Right findRight(Envelope envelope, String rightName) throws SessionException, NotFoundException, RemoteException;
    public RightDescription getRightInfo(Envelope envelope, Right right, String language) throws SessionException, NotFoundException, RemoteException;
    /**
     * incHidden chooses whether hidden rights are included in the returned list.
     */
    public List<Right> getPacsRights(Envelope envelope, boolean incHidden) throws SessionException, RemoteException;
    /**
     * Has an overload without an Envelope that declares only RemoteException; addMaxUsageRight has
     * the same pairing.
     */
    public List<RightDescription> getExtraRights(Envelope envelope, String userId, Right.RightType type) throws SessionException, RemoteException;
    /**
     * Records a right with an int maxUsage limit for the given user, tagged with a RightType.
     */
    public void addMaxUsageRight(Envelope envelope, String userId, int maxUsage, String rightId, String description, Right.RightType type) throws SessionException, RemoteException;
    public UserInfo getUserInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * Takes no arguments and returns a single user id string.
     */
    public String getSystemUserid() throws RemoteException;
    public SessionInfo getSessionInfo(String sessionId) throws RemoteException;
    /**
     * Takes an already encoded password, unlike addUser, which takes the plain one.
     */
    public void addUserWithEncodedPw(Envelope envelope, UserEditData userEditData, String passwordEncrypted) throws RemoteException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, SessionException, LicenseException;
    public void changeUserEncodedPw(Envelope envelope, String userId, String passwordEncrypted) throws RemoteException, InsufficientRightsException, NotFoundException, SessionException;
    /**
     * Returns the stored encoded password string for userId.
     */
    public String getUserEncodedPw(Envelope envelope, String userId) throws RemoteException, InsufficientRightsException, SessionException;
    public UserEditData getUserEditData(Envelope envelope, String userId) throws RemoteException, SessionException, NotFoundException, InsufficientRightsException;
    /**
     * Takes a Session rather than an Envelope and can fail with OwnXMLParseException while
     * building the UserEditData.
     */
    public UserEditData createUserEditData(Session session, UserInfo userInfoExternalId) throws OwnXMLParseException, RemoteException;
    /**
     * Right... is varargs, so callers may pass any number of rights, none, or an existing array.
     */
    public Set<String> getUserIdsHavingRights(Envelope envelope, Right... rights) throws RemoteException, UserlandException, SessionException;
    public Set<User> getUsersHavingRights(Envelope envelope, Right... rights) throws RemoteException, UserlandException, SessionException;
    public boolean hasUserWithMultipleSessionRight(Envelope envelope) throws RemoteException, UserlandException, SessionException;
    /**
     * Resolves a right by id without an Envelope and reports an unknown id through
     * NotFoundException.
     */
    public Right getRight(String rightId) throws NotFoundException, RemoteException;
    public List<RightDescription> getExtraRights(String userId, Right.RightType type) throws RemoteException;
    /**
     * Returns right ids as strings; includeHidden chooses whether hidden rights are included.
     */
    public Set<String> getAllRights(Envelope envelope, boolean includeHidden) throws SessionException, RemoteException;
    public void addMaxUsageRight(String userId, int maxUsage, String rightId, String description, Right.RightType type) throws RemoteException;
    public UserXmlData getUserXmlData(Envelope envelope, String userId) throws RemoteException, ExportImportException;
    /**
     * The boolean importOverovrite chooses whether an import may replace existing data;
     * AlreadyExistsException covers the case where it does not.
     */
    public void saveUserXmlData(Envelope envelope, UserXmlData userXmlData, boolean importOverovrite) throws RemoteException, AlreadyExistsException, ExportImportException, ExportImportException;
    public Set<GroupXmlData> getAllGroupsXmlData(Envelope envelope) throws RemoteException, ExportImportException;
    public GroupXmlData getGroupXmlData(Envelope envelope, String groupId) throws RemoteException, ExportImportException;
    /**
     * Two flags, onlyActive and onlyNonHidden, narrow the exported users.
     */
    public Set<UserXmlData> getAllUsersXmlData(Envelope envelope, boolean onlyActive, boolean onlyNonHidden) throws RemoteException, ExportImportException;
    public Set<UserXmlData> getUsersXmlDataInGroup(Envelope envelope, String groupId) throws RemoteException, ExportImportException;
    /**
     * Takes importOverwrite in the same way as saveUserXmlData, here for a group.
     */
    public void saveGroupXmlData(Envelope envelope, GroupXmlData groupXmlData, boolean importOverwrite) throws RemoteException, AlreadyExistsException, ExportImportException;
    /**
     * Saves a single Location under the same overwrite flag and exception pair as the other save
     * methods.
     */
    public void saveLocation(Envelope envelope, Location location, boolean importOverwrite) throws RemoteException, AlreadyExistsException, ExportImportException;
    /**
     * An id with no matching location is reported through NotFoundException.
     */
    public Set<Location> getLocationByIds(Set<Integer> locationIds) throws RemoteException, NotFoundException;
    /**
     * Declares SQLException, so database errors reach the remote caller directly.
     */
    public int getNumOfUsageForRight(String rightId) throws SQLException, RemoteException;
    public void check78Upgrade() throws RemoteException;
    /**
     * Also declares SQLException and takes no arguments.
     */
    public void checkInitUserEffectiveRights() throws RemoteException, SQLException;
    /**
     * Takes no arguments and returns nothing.
     */
    public void handleTimeouts() throws RemoteException;
    /**
     * Takes a Session rather than an Envelope and can refuse with InsufficientRightsException.
     */
    public void removeUserWorkstation(Session session, String userId) throws InsufficientRightsException, RemoteException;
}
