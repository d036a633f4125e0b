/*
 * Declares the remote contract through which callers reach the user-manager service over Java RMI:
 * login and session handling, user and group lookup and editing, rights, locations, XML export and
 * import, viewer-profile backups and confirmed changes to contacts and passwords. Several login
 * variants return an Envelope, and most later calls take that Envelope back as their first
 * argument, so a caller normally logs in first and then passes the same Envelope on, with
 * SessionException declared beside it. A smaller set of calls takes a Session, a session id string
 * or a bare user id instead, and some take no caller identity at all. Every method declares
 * RemoteException, so each call can fail in transport as well as in the service.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.rmi;

import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.MultilevelConfirmData;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingContacts;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingPassword;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.infoAboutUsers;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserImportResult;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserRequestData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.ViewerProfileBackupPageData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.InvalidCharacterException;
import com.calretro.pacs.modules.gwt.exception.StopProliferationException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ContactException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidPasswordException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.GetLocationsResult;
import com.calretro.pacs.services.usermanager.client.Session;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Extending java.rmi.Remote makes this a remote interface: a stub implementing it forwards each
 * call over the network, so arguments and results that are not themselves remote objects travel as
 * serialized copies, and each method must declare RemoteException, which every one here does.
 */
public interface UserManagerFacadeRMI extends Remote {
    /**
     * Interface fields are implicitly public, static and final, so this is one constant shared by
     * all implementations and callers rather than per-instance state.
     */
    String RegistryName = "UserManagerFacade";

    /**
     * Needs no Envelope or session, so any holder of the stub can call it.
     */
    public boolean isTesting() throws RemoteException;

    /**
     * Returns the Envelope that most later calls expect; SessionException is the only checked
     * service exception declared, so any non-transport failure of the login has to arrive as that
     * type.
     */
    public Envelope login(UserRequestData requestData, String userId, String password, boolean force) throws SessionException, RemoteException;

    /**
     * Same credentials as login but without the force flag; it still yields an Envelope.
     */
    public Envelope loginForSessionId(UserRequestData requestData, String userId, String password) throws SessionException, RemoteException;

    /**
     * The location is chosen by its numeric id, the same int key type that getLocationByIds
     * accepts as a Set of Integer.
     */
    public Envelope loginWithLocation(UserRequestData requestData, String userId, String password, int locationId, boolean force) throws SessionException, RemoteException;

    /**
     * Needs both the request data and an already issued Envelope, and hands the code back as a
     * String.
     */
    public String getMultilevelAuthCode(UserRequestData requestData, Envelope envelope) throws SessionException, RemoteException;

    /**
     * Builds a Session from a user id alone, with no password argument, and returns a Session
     * rather than an Envelope.
     */
    public Session createPrefetchSession(UserRequestData requestData, String userId) throws SessionException, RemoteException;

    /**
     * Identifies the session to end only through the request data, not through an Envelope.
     */
    public void logout(UserRequestData requestData) throws SessionException, RemoteException;

    public void recreateMySession(UserRequestData requestData) throws SessionException, RemoteException;

    /**
     * Takes just a user id, with neither request data nor Envelope.
     */
    public void recreateUserSession(String userId) throws SessionException, RemoteException;

    /**
     * Returns void, so the caller learns the result only by a normal return versus a thrown
     * SessionException.
     */
    public void checkSession(String sessionId) throws SessionException, RemoteException;

    /**
     * Takes no arguments at all and still returns an Envelope.
     */
    public Envelope loginServiceForLicenceExtension() throws SessionException, RemoteException;

    public void updateViewerId(Envelope envelope, String viewerId) throws SessionException, RemoteException;

    /**
     * InetAddress is serializable, so the address crosses RMI as a copy.
     */
    public Envelope loginWithKeyIntoAddress(UserRequestData requestData, String key, InetAddress address) throws SessionException, RemoteException;

    /**
     * Takes a user id and address but no password or key.
     */
    public Envelope loginWebservice(UserRequestData requestData, String userId, InetAddress address) throws SessionException, RemoteException;

    /**
     * Turns an Envelope into a Session, failing with SessionException.
     */
    public Session sessionSignatureCheck(Envelope envelope) throws SessionException, RemoteException;

    /**
     * Declares no SessionException, so only transport failures are checked here.
     */
    public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) throws RemoteException;

    public boolean isMultilevelAuthSet() throws RemoteException;

    public Set<LoginAuthType> getEnabledMultilevelAuthTypes() throws RemoteException;

    /**
     * Returns ClientStuff instead of an Envelope, unlike the other login calls.
     */
    public ClientStuff multilevelLogin(UserRequestData requestData, String userId, LoginParam loginParam) throws SessionException, RemoteException;

    public int countUsersCannotLogin(LoginAuthType authType) throws RemoteException;

    /**
     * Returns raw bytes; loginServiceVerify takes the same LoginWithKeyModule type together with a
     * signature byte array.
     */
    public byte[] loginServiceRequest(LoginWithKeyModule module) throws SessionException, RemoteException;

    /**
     * The address here is a String, whereas loginWithKeyIntoAddress takes an InetAddress.
     */
    public Envelope loginServiceVerify(LoginWithKeyModule module, byte[] signature, String address) throws SessionException, RemoteException;

    /**
     * Void result, so permission is signalled only by whether SessionException is thrown.
     */
    public void checkGuiLoginPermitted(UserRequestData requestData, String userId) throws SessionException, RemoteException;

    public boolean isWebserviceUser(String userId) throws RemoteException;

    /**
     * The concrete EnumSet and EnumMap types are declared rather than Set and Map, so callers
     * receive enum-keyed collections; both are serializable and cross RMI by copy.
     */
    public EnumSet<PreferenceEnum> getUserDbWebviewerSettingKeys() throws RemoteException;
    public EnumMap<PreferenceEnum, String> loadUserDbWebviewerSettings(String userId) throws RemoteException;
    /**
     * Keyed by user id alone with no Envelope, so no SessionException can be reported.
     */
    public void deleteUserDbWebviewerSettings(String userId) throws RemoteException;

    /**
     * Reverses getSharedRmiSessionInfo by turning the shared info plus an address back into a
     * Session.
     */
    public Session wrapRmiSession(SharedRmiSessionInfo sessionInfo, String address) throws RemoteException, SessionException;

    /**
     * The validate flag is passed through, but no SessionException is declared, so a failed
     * validation cannot surface as that checked exception here.
     */
    public SharedRmiSessionInfo getSharedRmiSessionInfo(String sessionId, boolean validate) throws RemoteException;

    public void updateLastSeen(String sessionId) throws SessionException, RemoteException;

    /**
     * Lists the caller's own sessions; the variant for another user also declares
     * InsufficientRightsException.
     */
    public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException, RemoteException;

    public List<SessionInfo> getUserSessions(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Ends a session given by id, which may belong to another user, hence the rights exception.
     */
    public void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Differs from getSessitaSession only in its throws clause: SessionException is not declared,
     * so callers cannot catch it as a checked exception from this call.
     */
    public Session getSessitaSessionNoEx(UserRequestData requestData) throws RemoteException;

    public Session getSessitaSession(UserRequestData requestData) throws SessionException, RemoteException;

    public Session getEnvelopeManagerSession(UserRequestData requestData) throws SessionException, RemoteException;

    public Session getSessionForLogging(Session session, String userId) throws SessionException, RemoteException;

    /**
     * Checks the Envelope against the request data and returns the matching Session.
     */
    public Session checkEnvelope(UserRequestData requestData, Envelope envelope) throws SessionException, RemoteException;

    /**
     * Overloaded with the UserRequestData form; as with any Java overload, the stub method is
     * picked at compile time from the argument's static type, so a null argument needs a cast.
     */
    public Session checkForRmiSubstitute(Envelope envelope) throws SessionException, RemoteException;

    public Session checkForRmiSubstitute(UserRequestData requestData) throws SessionException, RemoteException;

    public boolean isSessionRemote(String sessionId) throws RemoteException;

    public String getDeviceForSession(String sessionId) throws RemoteException;

    /**
     * Finds a session by id and returns it wrapped as an Envelope.
     */
    public Envelope lookupWebserviceSession(UserRequestData requestData, String sessionId) throws SessionException, RemoteException;

    public boolean isStaticUser(String userId) throws RemoteException;

    /**
     * Looks up by bare session id, with no Envelope from the caller.
     */
    public Session getSessionById(String sessionId) throws SessionException, RemoteException;

    /**
     * A missing user comes back as NotFoundException rather than a null result.
     */
    public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException, RemoteException;

    public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException, RemoteException;

    public List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    public Set<String> getAllUserIds(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * withStatics is passed through; getAllUsers and getAllUsersWithStatics split the same choice
     * into two methods.
     */
    public BaseUser getBaseUser(Envelope envelope, String userId, boolean withStatics) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    public List<BaseUser> getAllBaseUsers(Envelope envelope, boolean withStatics) throws SessionException, InsufficientRightsException, RemoteException;

    public List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    public List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    public Set<String> getAllGroupIds(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * The User-list and BaseUser-list forms for a group are separate calls; only the BaseUser form
     * takes withStatics.
     */
    public List<User> getUsersInGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, RemoteException;

    public List<BaseUser> getBaseUsersInGroup(Envelope envelope, String groupId, boolean withStatics) throws SessionException, InsufficientRightsException, RemoteException;

    public List<BaseUser> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Map keyed by String, one LoginInfo per key.
     */
    public Map<String, LoginInfo> getLoggedInUserLoginInfo(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    public LoginInfo getLoginInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * The int limit bounds how many LoginInfo entries are requested.
     */
    public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, String userId, int limit) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Unlike editUser, adding a user also declares LicenseException and InvalidCharacterException.
     */
    public void addUser(Envelope envelope, UserEditData userData, String password, boolean sendNotification) throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException, RemoteException;

    public void editUser(Envelope envelope, UserEditData userData, String password, boolean sendNotification) throws SessionException, SQLException, UserlandException, RemoteException;

    /**
     * Needs the old password as well as the new one, while changeUserPassword for another user
     * needs only the new one plus sufficient rights.
     */
    public void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords, InvalidPasswordException, SQLException, RemoteException;

    public void changeUserPassword(Envelope envelope, String userId, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException, InvalidPasswordException, SQLException, RemoteException;

    /**
     * deleteUserLocal declares exactly the same exceptions.
     */
    public void deleteUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    public void deleteUserLocal(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    public UserGroupName getUserGroupNameById(Envelope envelope, String id) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * The exclude list is serialized to the server, so any change the implementation makes to it
     * never reaches the caller's list.
     */
    public List<UserGroupName> getMatchingUserNames(Envelope envelope, String pattern, int limit, List<UserGroupName> exclude, boolean includeGroups, boolean includeStatics) throws SessionException, InsufficientRightsException, RemoteException;

    public List<UserGroupName> getMatchingVisibleUserNames(Envelope envelope, String userId, String pattern, int limit, List<UserGroupName> exclude, boolean includeGroups) throws SessionException, InsufficientRightsException, RemoteException;

    public List<UserGroupName> getMatchingDeviceUserNames(Envelope envelope, String pattern, int limit) throws SessionException, InsufficientRightsException, RemoteException;

    public List<BaseUser> getMatchingBaseUsers(Envelope envelope, String pattern, int limit, List<BaseUser> exclude, boolean withStatics) throws SessionException, InsufficientRightsException, RemoteException;

    public List<String> getMatchingGroups(Envelope envelope, String pattern, int limit, List<String> exclude) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Overloaded with a form that takes several group ids and returns BaseUser rather than
     * GroupMemberUser; the argument order differs between the two.
     */
    public List<GroupMemberUser> getMatchingGroupMembers(Envelope envelope, String groupId, String pattern, boolean onlyMembers, int limit, List<GroupMemberUser> exclude) throws SessionException, InsufficientRightsException, RemoteException;

    public List<BaseUser> getMatchingGroupMembers(Envelope envelope, String pattern, String[] groupIds, int limit, List<BaseUser> exclude) throws SessionException, InsufficientRightsException, RemoteException;

    public List<BaseUser> getMatchingRadiologists(Envelope envelope, String pattern, int limit, List<BaseUser> exclude) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Takes an Envelope yet declares no SessionException, only NotFoundException.
     */
    public String getResolvedAuthAgent(Envelope envelope, String userId) throws NotFoundException, RemoteException;

    public void initUserAccountType(Envelope envelope) throws SessionException, UserlandException, RemoteException;

    /**
     * Takes an array of user ids, so one call covers several users.
     */
    public void lockUsers(Envelope envelope, String[] userIds) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Takes a Session instead of an Envelope and returns an int, with no checked service exception
     * besides RemoteException.
     */
    public int lockUserLocal(Session session, String userId) throws RemoteException;

    public void unlockUsers(Envelope envelope, String[] userIds) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Uses the same user-id array form as lockUsers and unlockUsers.
     */
    public void negateUserLock(Envelope envelope, String[] userIds) throws SessionException, InsufficientRightsException, RemoteException;

    public GroupEditData getGroupEditData(Envelope envelope, String groupId) throws SessionException, UserlandException, RemoteException;

    public void addGroup(Envelope envelope, GroupEditData groupData) throws SessionException, InvalidCharacterException, UserlandException, RemoteException;

    public void editGroup(Envelope envelope, GroupEditData groupData) throws SessionException, UserlandException, RemoteException;

    /**
     * Returns a boolean rather than void, unlike deleteUser.
     */
    public boolean deleteGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    public boolean deleteGroupLocal(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    /**
     * Group membership is changed as a whole through one GroupMembersData value.
     */
    public void editGroupMembers(Envelope envelope, GroupMembersData membersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, SQLException, RemoteException;

    /**
     * Keyed by user id only, with no Envelope or rights check declared.
     */
    public List<Location> getLocationsForUser(String userId) throws RemoteException;

    public List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    public boolean isLocationNeededForUser(String userId) throws RemoteException;

    public boolean isLocationNeededForAnyUser() throws RemoteException;

    /**
     * A right name that cannot be resolved comes back as NotFoundException.
     */
    public Right findRight(Envelope envelope, String rightName) throws SessionException, NotFoundException, RemoteException;

    public RightDescription getRightInfo(Envelope envelope, Right right, String parameter) throws SessionException, NotFoundException, RemoteException;

    public List<Right> getPacsRights(Envelope envelope, boolean includeExtra) throws SessionException, RemoteException;

    /**
     * The Envelope form of getExtraRights; an overload without an Envelope appears further down
     * with otherwise equal parameters.
     */
    public List<RightDescription> getExtraRights(Envelope envelope, String rightName, Right.RightType rightType) throws SessionException, RemoteException;

    /**
     * The Envelope form of addMaxUsageRight; the overload without an Envelope declares only
     * RemoteException.
     */
    public void addMaxUsageRight(Envelope envelope, String rightName, int maxUsage, String displayName, String description, Right.RightType rightType) throws SessionException, RemoteException;

    public UserInfo getUserInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, RemoteException, NotFoundException;

    /**
     * Looks up by bare session id and declares no SessionException.
     */
    public SessionInfo getSessionInfo(String sessionId) throws RemoteException;

    /**
     * Counterpart of addUser that takes the password already encoded, with the same checked
     * exceptions in a different order.
     */
    public void addUserWithEncodedPw(Envelope envelope, UserEditData userData, String encodedPassword, boolean sendNotification) throws RemoteException, SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException;

    public void changeUserEncodedPw(Envelope envelope, String userId, String encodedPassword) throws RemoteException, SQLException, InsufficientRightsException, NotFoundException, SessionException;

    public String getUserEncodedPw(Envelope envelope, String userId) throws RemoteException, InsufficientRightsException, SessionException;

    public UserEditData getUserEditData(Envelope envelope, String userId) throws RemoteException, SessionException, UserlandException;

    /**
     * Builds edit data from a Session and a UserInfo, not from an Envelope and user id like
     * getUserEditData.
     */
    public UserEditData createUserEditData(Session session, UserInfo userInfo) throws UserlandException, RemoteException;

    /**
     * Right... is a varargs parameter, so it is one Right array on the wire; calling with no
     * rights sends an empty array.
     */
    public Set<String> getUserIdsHavingRights(Envelope envelope, Right... rights) throws RemoteException, UserlandException, SessionException;

    public Set<User> getUsersHavingRights(Envelope envelope, Right... rights) throws RemoteException, UserlandException, SessionException;

    public boolean hasUserWithMultipleSessionRight(Envelope envelope) throws RemoteException, UserlandException, SessionException;

    /**
     * Needs no Envelope and reports an unknown name with NotFoundException.
     */
    public Right getRight(String rightName) throws NotFoundException, RemoteException;

    public List<RightDescription> getExtraRights(String rightName, Right.RightType rightType) throws RemoteException;

    public Set<String> getAllRights(Envelope envelope, boolean includeExtra) throws SessionException, RemoteException;

    public void addMaxUsageRight(String rightName, int maxUsage, String displayName, String description, Right.RightType rightType) throws RemoteException;

    public UserXmlData getUserXmlData(Envelope envelope, String userId) throws RemoteException, ExportImportException;

    /**
     * withPassword and overwrite are passed through with the data; an id that already exists can
     * come back as AlreadyExistsException.
     */
    public UserImportResult saveUserXmlData(Envelope envelope, UserXmlData userXmlData, boolean overwrite, boolean withPassword) throws RemoteException, AlreadyExistsException, ExportImportException, ExportImportException;

    public Set<GroupXmlData> getAllGroupsXmlData(Envelope envelope) throws RemoteException, ExportImportException;

    public GroupXmlData getGroupXmlData(Envelope envelope, String groupId) throws RemoteException, ExportImportException;

    /**
     * Both flags are independent booleans passed through to the export.
     */
    public Set<UserXmlData> getAllUsersXmlData(Envelope envelope, boolean withStatics, boolean withPassword) throws RemoteException, ExportImportException;

    public Set<UserXmlData> getUsersXmlDataInGroup(Envelope envelope, String groupId) throws RemoteException, ExportImportException;

    /**
     * Returns the same UserImportResult type as saveUserXmlData.
     */
    public UserImportResult saveGroupXmlData(Envelope envelope, GroupXmlData groupXmlData, boolean overwrite) throws RemoteException, AlreadyExistsException, ExportImportException;

    public void fixSpacesInUserIdGroupId(Envelope envelope) throws SessionException, RemoteException;

    /**
     * Shares the overwrite-plus-AlreadyExistsException pattern of the XML save calls.
     */
    public void saveLocation(Envelope envelope, Location location, boolean overwrite) throws RemoteException, AlreadyExistsException, ExportImportException;

    /**
     * The result comes wrapped in GetLocationsResult rather than as a plain list.
     */
    public GetLocationsResult getLocationByIds(Set<Integer> locationIds) throws RemoteException;

    /**
     * A count for one right; SQLException is declared directly.
     */
    public int getNumOfUsageForRight(String rightName) throws SQLException, RemoteException;

    /**
     * Takes no arguments and declares SQLException and NotFoundException.
     */
    public void checkInitUserEffectiveRights() throws RemoteException, SQLException, NotFoundException;

    public void initGroups(Envelope envelope) throws AlreadyExistsException, UserRightException, SessionException, InsufficientRightsException, RemoteException;

    /**
     * No arguments or result.
     */
    public void handleTimeouts() throws RemoteException;

    public void removeUserWorkstation(Envelope envelope, String userId) throws InsufficientRightsException, SessionException, RemoteException;

    /**
     * Takes a bare group id with no Envelope.
     */
    public Set<String> getUserIdsInGroup(String groupId) throws RemoteException;

    public List<Right> getUserEffectiveRights(Envelope envelope, String userId) throws InsufficientRightsException, SessionException, RemoteException;

    /**
     * Returns a list of strings, with overwrite and withPassword passed through.
     */
    public List<String> save7UserData(Envelope envelope, UserInfo userInfo, String password, String groupId, boolean overwrite, boolean withPassword) throws RemoteException, ExportImportException;

    /**
     * source and options are plain strings; the int result comes back by value.
     */
    public int importFromMixedMode(String source, String options) throws RemoteException, StopProliferationException;

    public void handleOldSessions() throws RemoteException;

    /**
     * A TreeMap keeps plugins ordered by their String key, and that order survives serialization.
     */
    public void handlePluginRights(TreeMap<String, Plugin> plugins) throws RemoteException;

    /**
     * Returns the check as a boolean instead of throwing on a mismatch.
     */
    public boolean checkPassword(String userId, String password) throws RemoteException;

    /**
     * The Session form of sendBroadcastToAdmins; the Envelope overload also declares
     * SessionException.
     */
    public void sendBroadcastToAdmins(Session session, String subject, String message, boolean urgent) throws RemoteException;

    public void sendBroadcastToSupport(Session session, String subject, String message, boolean urgent) throws RemoteException;

    public void sendBroadcastToAdmins(Envelope envelope, String subject, String message, boolean urgent) throws RemoteException, SessionException;

    public ViewerProfileBackupPageData getViewerProfileBackupData(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * The backup list comes back as one XML string; customOnly is passed through.
     */
    public String getBackupListXml(Envelope envelope, String userId, boolean customOnly) throws SessionException, InsufficientRightsException, RemoteException;

    public String saveBackupAsCustom(Envelope envelope, String userId, String backupName, String customName) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * deleteCustomBackup and restoreBackup both report the outcome as a boolean.
     */
    public boolean deleteCustomBackup(Envelope envelope, String userId, String backupName) throws SessionException, InsufficientRightsException, RemoteException;

    public boolean restoreBackup(Envelope envelope, String userId, String backupName) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Writes the acknowledgement for a user; isStudyCleanupWarningAcknowledged reads it back with
     * no Envelope.
     */
    public void updateStudyCleanupAck(Envelope envelope, String userId, boolean acknowledged) throws SessionException, InsufficientRightsException, RemoteException;

    public boolean isStudyCleanupWarningAcknowledged(String userId) throws RemoteException;

    /**
     * Records pending contact data and returns a boolean; IOException is declared along with the
     * session and lookup exceptions.
     */
    public boolean initPendingContacts(Envelope envelope, SettingPendingContacts pendingContacts) throws SessionException, NotFoundException, IOException, RemoteException;

    /**
     * The pending password form also declares the key-derivation exceptions
     * NoSuchAlgorithmException and InvalidKeySpecException from java.security.
     */
    public boolean initPendingPassword(Envelope envelope, SettingPendingPassword pendingPassword) throws SessionException, NotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NotMatchingPasswords, InvalidPasswordException, SQLException, RemoteException;

    /**
     * Pending-change calls share OpToConfirmEnum to name which kind of change they work on.
     */
    public boolean hasPendingChanges(Envelope envelope, OpToConfirmEnum operation) throws IOException, SessionException, RemoteException;

    public MultilevelConfirmData getMfaConfirmTargetPageData(Envelope envelope, OpToConfirmEnum operation) throws SessionException, IOException, UserlandException, RemoteException;

    /**
     * Takes the operation, a locale string and a LoginConfirmationTarget; InterruptedException is
     * declared as well.
     */
    public void sendConfirmCode(Envelope envelope, OpToConfirmEnum operation, String locale, LoginConfirmationTarget target) throws SessionException, IOException, NotFoundException, InterruptedException, UserlandException, RemoteException;

    /**
     * Returns whether the code matched as a boolean for the given operation.
     */
    public boolean checkConfirmCode(Envelope envelope, OpToConfirmEnum operation, String code) throws SessionException, IOException, SQLException, UserlandException, RemoteException;

    /**
     * Takes a UserInfo, unlike applyPendingPwChange, which takes only the Envelope.
     */
    public void applyPendingContactChanges(Envelope envelope, UserInfo userInfo) throws SessionException, IOException, NotFoundException, UserRightException, ContactException, SQLException, RemoteException;

    public void applyPendingPwChange(Envelope envelope) throws SessionException, IOException, NotFoundException, NotMatchingPasswords, SQLException, RemoteException;

    /**
     * Cancels by operation kind, with the same OpToConfirmEnum key as the other pending-change
     * calls.
     */
    public void cancelPendingChanges(Envelope envelope, OpToConfirmEnum operation) throws SessionException, IOException, RemoteException;

    public boolean dupContacts(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Returns CSV text as one String.
     */
    public String getDupContactsCsv(Envelope envelope) throws SessionException, InsufficientRightsException, IOException, RemoteException;

    /**
     * Declares the general EPException and takes no arguments; the result type infoAboutUsers is
     * used as it stands.
     */
    public infoAboutUsers getInfoAboutUsers() throws EPException, RemoteException;
}
