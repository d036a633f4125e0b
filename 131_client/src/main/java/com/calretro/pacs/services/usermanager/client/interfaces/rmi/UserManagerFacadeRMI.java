/*
 * Declares the remote contract of a user-manager service. It covers logging in and out, resolving
 * and checking sessions, querying and editing users, groups, locations and rights, exporting and
 * importing them as XML data, and confirming pending contact and password changes. The login calls
 * take servlet request and response objects and hand back an Envelope, which many later calls take
 * as their first argument. Other calls turn a request, an Envelope or shared session info into a
 * Session object. Because the interface extends Remote, every method declares RemoteException
 * beside its own checked exceptions, so each caller must handle a failed remote call as well as
 * the business errors.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.rmi;

import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.MultilevelConfirmData;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.VerifyConfirmCodeParam;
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
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserExportResult;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserGroupConversionConfig;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserImportResult;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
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
import com.calretro.pacs.modules.gwt.exception.usermanager.ContactExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.EmailExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.IMRedirectedException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidPasswordException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.PhoneExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.GetLocationsResult;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface UserManagerFacadeRMI extends Remote {

    /**
     * String constant, implicitly static and final as any interface field is, so both sides of the
     * remote link can read it without an instance; changing its value changes the name every user
     * of the constant sees.
     */
    public static final String RegistryName = "UserManagerFacade";

    /**
     * Takes no parameters, so its answer can depend only on server-side state, and like every
     * method here it can fail with RemoteException before any answer arrives.
     */
    boolean isTesting() throws RemoteException;

    // ******************************************************************************
    //   LOGIN-LOGOUT METHODS
    // ******************************************************************************

    Envelope login(HttpServletRequest request, HttpServletResponse response, String username, String password, boolean xClientLogin) throws SessionException, RemoteException;

    /**
     * Same inputs as login above, minus the boolean flag, but the result is a plain String rather
     * than an Envelope, which matches the String-taking calls such as checkSession,
     * getSharedRmiSessionInfo and updateLastSeen instead of the Envelope-taking ones.
     */
    String loginForSessionId(HttpServletRequest request, HttpServletResponse response, String username, String password) throws SessionException, RemoteException;

    /**
     * Location-aware variant of login whose int parameter identifies a location;
     * getLocationsForUser and isLocationNeededForUser below take the same username and need no
     * Envelope, so a caller can query them before making this call.
     */
    Envelope loginWithLocation(HttpServletRequest request, HttpServletResponse response, String username, String password, int locationID, boolean convertWorkStationInLogger) throws SessionException, RemoteException;

    /**
     * Needs only a user id besides the servlet objects, with no password, and returns a Session
     * directly rather than an Envelope.
     */
    Session createPrefetchSession(HttpServletRequest request, HttpServletResponse response, String userId) throws SessionException, RemoteException;

    void logout(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException;

    /**
     * Void and keyed by the request, so the session to rebuild is identified from the HTTP
     * objects; a refusal can only come back as SessionException.
     */
    void recreateMySession(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException;

    /**
     * Keyed by a user id instead of the request, unlike recreateMySession, so the caller names the
     * user whose session is rebuilt.
     */
    void recreateUserSession(String userId) throws SessionException, RemoteException;

    /**
     * Returns nothing, so a rejected session can only be reported by throwing SessionException,
     * and a normal return is the caller's sign of success.
     */
    void checkSession(String sessionId) throws SessionException, RemoteException;

    /**
     * Takes no arguments, so the Envelope it returns is produced without any credentials from the
     * caller.
     */
    Envelope loginServiceForLicenceExtension() throws SessionException, RemoteException;

    /**
     * Takes the Envelope itself rather than a request, so a caller already holding an Envelope
     * from a login call can attach a viewer id to it.
     */
    void updateViewerId(Envelope session, String viewerId) throws SessionException, RemoteException;

    /**
     * Takes a user id and an InetAddress but no password, the same parameter shape as
     * loginWebservice below; both return an Envelope.
     */
    Envelope loginWithKeyIntoAddress(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress ip) throws SessionException, RemoteException;

    Envelope loginWebservice(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress ip) throws SessionException, RemoteException;

    /**
     * Turns an Envelope back into a Session; SessionException is the declared signal that the
     * Envelope is not accepted.
     */
    Session sessionSignatureCheck(Envelope e) throws SessionException, RemoteException;

    // ******* MULTI-LEVEL AUTHENTICATION
    public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) throws RemoteException;
    public boolean isMultilevelAuthSet() throws RemoteException;
    public Set<LoginAuthType> getEnabledMultilevelAuthTypes() throws RemoteException;
    /**
     * Unlike the plain login calls it takes the request but not the response, and it returns
     * ClientStuff instead of an Envelope.
     */
    ClientStuff multilevelLogin(HttpServletRequest request, String userId, LoginParam curParam) throws SessionException, RemoteException;
    /**
     * Returns one count for a single LoginAuthType, so asking once for each member of the set from
     * getEnabledMultilevelAuthTypes gives a per-type breakdown.
     */
    int countUsersCannotLogin(LoginAuthType type) throws RemoteException;

    // ******* LOGIN-WITH-KEY METHODS
    byte[] loginServiceRequest(LoginWithKeyModule module) throws SessionException, RemoteException;
    /**
     * Both key-login calls take a LoginWithKeyModule, and the byte array returned by
     * loginServiceRequest has the same type as the encodedId parameter here.
     */
    Envelope loginServiceVerify(LoginWithKeyModule module, byte[] encodedId, String userId) throws SessionException, RemoteException;

    /**
     * Void with SessionException, so a refused GUI login is reported only by throwing, never
     * through a return value.
     */
    void checkGuiLoginPermitted(HttpServletRequest request, String userId) throws SessionException, RemoteException;
    /**
     * Declares no SessionException or NotFoundException, so for an unknown id the answer can only
     * be false, an unchecked exception or a RemoteException.
     */
    boolean isWebserviceUser(String userId) throws RemoteException;
    /**
     * Takes the SharedRmiSessionInfo type that getSharedRmiSessionInfo returns, plus a message
     * string, and yields a Session; the order of names in a throws clause has no effect on
     * callers.
     */
    Session wrapRmiSession(SharedRmiSessionInfo si, String msg) throws RemoteException, SessionException;

    // ******************************************************************************
    //   SHARED RMI SESSION PROTOCOL
    // ******************************************************************************

    SharedRmiSessionInfo getSharedRmiSessionInfo(String sessionId, boolean touch) throws RemoteException;
    /**
     * Declares SessionException, while getSharedRmiSessionInfo above does not, so only this call
     * of the pair reports an unknown session as that checked exception.
     */
    void updateLastSeen(String sessionId) throws SessionException, RemoteException;

    // ******************************************************************************
    //   SESSIONS
    // ******************************************************************************

    List<SessionInfo> getMySessions(Envelope sessionId) throws SessionException, RemoteException;
    /**
     * Declares InsufficientRightsException, which getMySessions does not, because it takes a
     * second user id besides the caller's Envelope.
     */
    List<SessionInfo> getUserSessions(Envelope sessionId, String userId) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * Void: success is a normal return, while refusal comes back as SessionException or
     * InsufficientRightsException.
     */
    void logoutSession(Envelope sessionId, String idToLogOut) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * The only request/response variant that declares IMRedirectedException; the NoSessParCheck
     * variant drops it, and the NoEx variant also drops SessionException, so failure there can
     * surface only through its return value or an unchecked exception.
     */
    Session getSessitaSession(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException, IMRedirectedException;

    Session getSessitaSessionNoSessParCheck(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException;

    /**
     * Void and declares IMRedirectedException, so a redirect reaches the caller only as that
     * exception.
     */
    void checkSessionIdParamsAndRedirect(HttpServletRequest request, HttpServletResponse response) throws IMRedirectedException, RemoteException;

    Session getSessitaSessionNoEx(HttpServletRequest request, HttpServletResponse response) throws RemoteException;

    /**
     * Overload that adds a SessionIdSource; it declares SessionException but not
     * IMRedirectedException, so unlike the two-argument overload it cannot report a redirect as a
     * checked exception.
     */
    Session getSessitaSession(HttpServletRequest request,
                              HttpServletResponse response,
                              SessionIdSource idSource) throws SessionException, RemoteException;

    /**
     * Returns the id as a String and declares no SessionException, while getEnvelopeManagerSession
     * next declares it for the Session result.
     */
    String getEnvelopeManagerSessionId(HttpServletRequest request,
                                       HttpServletResponse response) throws RemoteException;

    Session getEnvelopeManagerSession(HttpServletRequest request,
                                      HttpServletResponse response) throws SessionException, RemoteException;

    /**
     * Takes an existing Session together with a user id and returns another Session.
     */
    Session getSessionForLogging(Session s, String userId) throws SessionException, RemoteException;

    /**
     * Takes the request and response along with the Envelope, so unlike sessionSignatureCheck it
     * receives the HTTP context together with the Envelope.
     */
    Session checkEnvelope(HttpServletRequest request,
                          HttpServletResponse response,
                          Envelope envelope) throws SessionException, RemoteException;

    /**
     * First of two overloads; the second takes request, response and SessionInfo and alone
     * declares UnknownHostException, the checked exception java.net throws when a host name cannot
     * be resolved.
     */
    Session checkForRmiSubstitute(Envelope e) throws SessionException, RemoteException;

    Session checkForRmiSubstitute(HttpServletRequest request,
                                  HttpServletResponse response,
                                  SessionInfo sessionId) throws SessionException, UnknownHostException, RemoteException;

    /**
     * Both of these String-keyed queries declare only RemoteException and take no Envelope.
     */
    boolean isSessionRemote(String sessionId) throws RemoteException;

    String getDeviceForSession(String sessionId) throws RemoteException;

    // ******************************************************************************
    //   WEBSERVICE
    // ******************************************************************************

    Envelope lookupWebserviceSession(HttpServletRequest request,
                                     HttpServletResponse response,
                                     String wsUserId) throws SessionException, RemoteException;

    // ******************************************************************************
    //   USERS AND GROUPS
    // ******************************************************************************

    boolean isStaticUser(String userId) throws RemoteException;
    /**
     * Both single lookups declare NotFoundException next to SessionException, so an unknown id and
     * a rejected Envelope arrive as different checked exceptions.
     */
    User getUserByUserId(Envelope sessionId, String userId) throws SessionException, NotFoundException, RemoteException;
    Group getGroupByGroupId(Envelope sessionId, String groupId) throws SessionException, NotFoundException, RemoteException;
    /**
     * Unlike getUserByUserId, the bulk listings declare InsufficientRightsException instead of
     * NotFoundException.
     */
    List<User> getAllUsers(Envelope sessionId) throws SessionException, InsufficientRightsException, RemoteException;
    Set<String> getAllUserIds(Envelope sessionId) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * The includeInactive flag also appears on getAllBaseUsers and getBaseUsersInGroup, so all
     * three can be asked for the same population of users.
     */
    BaseUser getBaseUser(Envelope sessionId, String userId, boolean includeInactive) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;
    List<BaseUser> getAllBaseUsers(Envelope sessionId, boolean includeInactive) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * Pairs with getAllUsers; the difference is carried only by the name, since both take just the
     * Envelope and declare the same exceptions.
     */
    List<User> getAllUsersWithStatics(Envelope sessionId) throws SessionException, InsufficientRightsException, RemoteException;
    List<Group> getAllGroups(Envelope sessionId) throws SessionException, InsufficientRightsException, RemoteException;
    Set<String> getAllGroupIds(Envelope sessionId) throws SessionException, InsufficientRightsException, RemoteException;
    List<User> getUsersInGroup(Envelope sessionId, String groupId) throws SessionException, InsufficientRightsException, RemoteException;
    List<BaseUser> getBaseUsersInGroup(Envelope sessionId, String groupId, boolean includeInactive) throws SessionException, InsufficientRightsException, RemoteException;
    List<BaseUser> getLoggedInUsers(Envelope sessionId) throws SessionException, InsufficientRightsException, RemoteException;
    LoginInfo getLoginInfo(Envelope sessionId, String userId) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Returns a list where getLoginInfo returns one LoginInfo, and takes an extra int, limitDays.
     */
    List<LoginInfo> getLoginInfoForDashlet(Envelope sessionId, String userId, int limitDays) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Declares SQLException across the remote boundary, so a database failure can reach the caller
     * as a checked exception. It takes the password as a plain String, while editUser takes
     * credentialsHash and addUserWithEncodedPw takes base64EncodedPw, so the entry points differ
     * in the form the secret arrives in.
     */
    void addUser(Envelope sessionId, UserEditData userData, String password, boolean credentialsWereMirrored)
            throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException, RemoteException;
    void editUser(Envelope sessionId, UserEditData userData, String credentialsHash, boolean isLdapUser)
            throws SessionException, SQLException, UserlandException, RemoteException;

    /**
     * Takes the old password and declares NotMatchingPasswords; changeUserPassword next takes no
     * old password and declares InsufficientRightsException instead.
     */
    void changeMyPassword(Envelope sessionId, String oldPw, String newPw)
            throws SessionException, NotFoundException, NotMatchingPasswords, InvalidPasswordException, SQLException, RemoteException;
    void changeUserPassword(Envelope sessionId, String userId, String newPw)
            throws SessionException, InsufficientRightsException, NotFoundException, InvalidPasswordException, SQLException, RemoteException;

    /**
     * deleteUser and deleteUserLocal share the same parameters and exceptions, so only the chosen
     * method name selects between them.
     */
    void deleteUser(Envelope sessionId, String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;
    void deleteUserLocal(Envelope sessionId, String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    //  name completion for user/group autocomplete
    UserGroupName getUserGroupNameById(Envelope sessionId, String identifier) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * These matching lookups take a prefix, an int limit and, on most of them, an exclude list of
     * the result type. The boolean flags select which kinds of users are included.
     */
    List<UserGroupName> getMatchingUserNames(Envelope sessionId, String prefix, int limit, List<UserGroupName> exclude, boolean incBasicUsers, boolean incStaticUsers) throws SessionException, InsufficientRightsException, RemoteException;
    List<UserGroupName> getMatchingVisibleUserNames(Envelope sessionId, String prefix, String groupId, int limit, List<UserGroupName> exclude, boolean incStaticUsers) throws SessionException, InsufficientRightsException, RemoteException;
    List<UserGroupName> getMatchingDeviceUserNames(Envelope sessionId, String prefix, int limit) throws SessionException, InsufficientRightsException, RemoteException;
    List<BaseUser> getMatchingBaseUsers(Envelope sessionId, String prefix, int limit, List<BaseUser> exclude, boolean incStaticUsers) throws SessionException, InsufficientRightsException, RemoteException;
    List<String> getMatchingGroups(Envelope sessionId, String prefix, int limit, List<String> exclude) throws SessionException, InsufficientRightsException, RemoteException;
    List<GroupMemberUser> getMatchingGroupMembers(Envelope sessionId, String prefix, String groupId, boolean incRadiologistUsers, int limit, List<GroupMemberUser> exclude) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * Overload of the previous method that takes a String array of group ids and works on BaseUser
     * rather than GroupMemberUser; with five parameters against six, the compiler picks between
     * them by arity.
     */
    List<BaseUser> getMatchingGroupMembers(Envelope sessionId, String prefix, String[] groupId, int limit, List<BaseUser> exclude) throws SessionException, InsufficientRightsException, RemoteException;
    List<BaseUser> getMatchingRadiologists(Envelope sessionId, String prefix, int limit, List<BaseUser> exclude) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Takes an Envelope yet declares NotFoundException without SessionException.
     */
    String getResolvedAuthAgent(Envelope sessionId, String groupId) throws NotFoundException, RemoteException;

    // ******************************************************************************
    //   USER LOCK
    // ******************************************************************************

    void initUserAccountType(Envelope sessionId) throws SessionException, UserlandException, RemoteException;
    /**
     * Along with unlockUsers and negateUserLock, this is void and takes an array of ids, so one
     * call can cover several users.
     */
    void lockUsers(Envelope sessionId, String[] userIds) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * Unlike lockUsers, this takes a Session rather than an Envelope, handles a single id, returns
     * an int and declares only RemoteException.
     */
    int lockUserLocal(Session s, String userId) throws RemoteException;
    void unlockUsers(Envelope sessionId, String[] userIds) throws SessionException, InsufficientRightsException, RemoteException;
    void negateUserLock(Envelope sessionId, String[] userIds) throws SessionException, InsufficientRightsException, RemoteException;

    // ******************************************************************************
    //   WEBVIEWER SETTINGS
    // ******************************************************************************
    public EnumSet<?> getUserDbWebviewerSettingKeys() throws RemoteException;
    /**
     * The wildcards in EnumSet<?> and EnumMap<?, String> hide the enum type from callers, so keys
     * can be read only as Enum values without a cast.
     */
    public EnumMap<?, String> loadUserDbWebviewerSettings(String userId) throws RemoteException;
    public void deleteUserDbWebviewerSettings(String userId) throws RemoteException;

    /**
     * getGroupEditData returns the GroupEditData type that addGroup and editGroup accept.
     */
    GroupEditData getGroupEditData(Envelope sessionId, String groupId) throws SessionException, UserlandException, RemoteException;
    void addGroup(Envelope sessionId, GroupEditData groupData) throws SessionException, InvalidCharacterException, UserlandException, RemoteException;
    void editGroup(Envelope sessionId, GroupEditData groupData) throws SessionException, UserlandException, RemoteException;
    /**
     * Returns a boolean where deleteUser is void; deleteGroupLocal next has the same signature.
     */
    boolean deleteGroup(Envelope sessionId, String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;
    boolean deleteGroupLocal(Envelope sessionId, String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;
    /**
     * Takes one GroupMembersData value rather than separate ids, and declares UserRightException
     * and SQLException beside the lookup and rights failures.
     */
    void editGroupMembers(Envelope sessionId, GroupMembersData membersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, SQLException, RemoteException;

    /**
     * Keyed by username with no Envelope and declaring only RemoteException, so these location
     * queries need no session, whereas getAllLocations requires an Envelope.
     */
    List<Location> getLocationsForUser(String username) throws RemoteException;
    List<Location> getAllLocations(Envelope sessionId) throws SessionException, InsufficientRightsException, RemoteException;
    boolean isLocationNeededForUser(String username) throws RemoteException;
    boolean isLocationNeededForAnyUser() throws RemoteException;

    // ******************************************************************************
    //   USER RIGHTS
    // ******************************************************************************

    Right findRight(Envelope sessionId, String rightName) throws SessionException, NotFoundException, RemoteException;
    /**
     * Takes a Right, the type findRight returns, plus an item id, and yields its RightDescription.
     */
    RightDescription getRightInfo(Envelope sessionId, Right right, String itemId) throws SessionException, NotFoundException, RemoteException;
           List<Right> getPacsRights(Envelope sessionId, boolean staticUserIncluded) throws SessionException, RemoteException;
           /**
            * Overloaded by getExtraRights further down, which drops the Envelope and
            * SessionException; addMaxUsageRight next has the same kind of session-less twin.
            */
           List<RightDescription> getExtraRights(Envelope sessionId, String userName, Right.RightType intent) throws SessionException, RemoteException;
           void addMaxUsageRight(Envelope sessionId, String userID, int iListCount, String rightId, String sRightDescr, Right.RightType rtRightName) throws SessionException, RemoteException;

    /**
     * NotFoundException comes last in the throws clause, but like all the others it is a separate
     * checked case the caller must handle.
     */
    UserInfo getUserInfo(Envelope sessionId, String userName) throws SessionException, InsufficientRightsException, RemoteException, NotFoundException;

    /**
     * Takes only a user id and no Envelope, and returns one SessionInfo where getUserSessions
     * returns a list.
     */
    SessionInfo getSessionInfo(String userId) throws RemoteException;

    // ******************************************************************************
    //   USER EDIT
    // ******************************************************************************

    void addUserWithEncodedPw(Envelope sessionId, UserEditData userData,
                        String base64EncodedPw, boolean credentialsWereMirrored)
            throws RemoteException, SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException;

    /**
     * The String returned by getUserEncodedPw has the same type as pwEncoded here.
     */
    void changeUserEncodedPw(Envelope sessionId, String userId, String pwEncoded)
            throws RemoteException, SQLException, InsufficientRightsException, NotFoundException, SessionException;

    String getUserEncodedPw(Envelope sessionId, String userId) throws RemoteException, InsufficientRightsException, SessionException;

    /**
     * Takes an Envelope, whereas createUserEditData next takes a Session and a UserInfo.
     */
    UserEditData getUserEditData(Envelope sessionId, String userId) throws RemoteException, SessionException, UserlandException;

    UserEditData createUserEditData(Session userSession, UserInfo userInfo) throws UserlandException, RemoteException;

    /**
     * Right... is a varargs array: a call with no rights sends an empty array, and a caller can
     * also pass a Right[] directly; getUsersHavingRights works the same way.
     */
    Set<String> getUserIdsHavingRights(Envelope sessionId, Right... rights) throws RemoteException, UserlandException, SessionException;
    Set<User> getUsersHavingRights(Envelope sessionId, Right... rights) throws RemoteException, UserlandException, SessionException;
    boolean hasUserWithMultipleSessionRight(Envelope sessionId) throws RemoteException, UserlandException, SessionException;

    /**
     * Session-less counterpart of findRight: it takes only the name.
     */
    Right getRight(String rightName) throws NotFoundException, RemoteException;
    List<RightDescription> getExtraRights(String userName, Right.RightType intent) throws RemoteException;
    /**
     * Returns right names as a Set<String>, so duplicates cannot appear in the result.
     */
    Set<String> getAllRights(Envelope sessionId, boolean calledFromUI) throws SessionException, RemoteException;
    void addMaxUsageRight(String userID, int iListCount, String rightId, String sRightDescr, Right.RightType rtRightName) throws RemoteException;

    // ******************************************************************************
    //   IMPORT-EXPORT
    // ******************************************************************************

    UserXmlData getUserXmlData(Envelope sessionId, String userId) throws RemoteException, ExportImportException;
    /**
     * Accepts the UserXmlData type that getUserXmlData returns; the group pair getGroupXmlData and
     * saveGroupXmlData follows the same pattern, and both saves return a UserImportResult.
     */
    UserImportResult saveUserXmlData(Envelope sessionId, UserXmlData data, boolean overwrite, boolean webServiceRequest, UserGroupConversionConfig conversionConfig) throws RemoteException, AlreadyExistsException, ExportImportException, ExportImportException;

    GroupXmlData getGroupXmlData(Envelope sessionId, String groupId) throws RemoteException, ExportImportException;
    /**
     * Declares only RemoteException, unlike getUsersXmlDataInGroup next, which also declares
     * ExportImportException.
     */
    UserExportResult getAllUsersGroupsXmlData(Envelope sessionId, boolean includeUsers, boolean includeGroups) throws RemoteException;
    UserExportResult getUsersXmlDataInGroup(Envelope sessionId, String groupId) throws RemoteException, ExportImportException;

    UserImportResult saveGroupXmlData(Envelope sessionId, GroupXmlData data, boolean overwrite, UserGroupConversionConfig conversionConfig) throws RemoteException, AlreadyExistsException, ExportImportException;

    void fixSpacesInUserIdGroupId(Envelope sessionId) throws SessionException, RemoteException;
    void saveLocation(Envelope sessionId, Location location, boolean adminPrivilege) throws RemoteException, AlreadyExistsException, ExportImportException;
    /**
     * Takes a Set<Integer>, so repeated location ids collapse before the call is made.
     */
    GetLocationsResult getLocationByIds(Set<Integer> locIds) throws RemoteException;

    int getNumOfUsageForRight(String rightId) throws SQLException, RemoteException;

    /**
     * Takes no Envelope, and declares SQLException and NotFoundException.
     */
    void checkInitUserEffectiveRights() throws RemoteException, SQLException, NotFoundException;
    void initGroups(Envelope session) throws AlreadyExistsException, UserRightException, SessionException, InsufficientRightsException, RemoteException;
    /**
     * Takes no arguments and returns nothing, as does handleOldSessions, so a caller learns only
     * whether the remote call threw.
     */
    void handleTimeouts() throws RemoteException;
    void removeUserWorkstation(Envelope session, String workstationId) throws InsufficientRightsException, SessionException, RemoteException;
    Set<String> getUserIdsInGroup(String groupName) throws RemoteException;
    List<Right> getUserEffectiveRights(Envelope session, String userID) throws InsufficientRightsException, SessionException, RemoteException;

    List<String> save7UserData(Envelope sessionId, UserInfo userData, String db, String password, boolean overwrite, boolean passwordIncluded) throws RemoteException, ExportImportException;
    /**
     * Takes two path strings, returns an int and declares StopProliferationException.
     */
    int importFromMixedMode(String mixedModePath, String avignacPath) throws RemoteException, StopProliferationException;
    void handleOldSessions() throws RemoteException;

    /**
     * Takes a TreeMap, so the plugins arrive ordered by their String keys.
     */
    public void handlePluginRights(TreeMap<String, Plugin> plugins) throws RemoteException;

    /**
     * Returns boolean and declares only RemoteException, so a wrong password cannot come back as a
     * checked exception.
     */
    public boolean checkPassword(String pw, String userId) throws RemoteException;

    /**
     * There are two sendBroadcastToAdmins overloads: this one takes a Session and declares only
     * RemoteException, while the one taking an Envelope also declares SessionException.
     */
    void sendBroadcastToAdmins(Session s, String cat, String subject, boolean nonText) throws RemoteException;
    void sendBroadcastToSupport(Session s, String cat, String subject, boolean nonText) throws RemoteException;
    void sendBroadcastToAdmins(Envelope s, String category, String message, boolean html) throws RemoteException, SessionException;

    ViewerProfileBackupPageData getViewerProfileBackupData(Envelope env, String sessionUserId) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * Writes into an OutputStream supplied by the caller instead of returning the data.
     */
    void writeBackupListXml(Envelope env, String userId, OutputStream out) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Returns a String, while deleteCustomBackup and restoreBackup return booleans; all three take
     * an Envelope and a user id.
     */
    String saveBackupAsCustom(Envelope session, String userID, String tag, String backupFileName) throws SessionException, InsufficientRightsException, RemoteException;
    boolean deleteCustomBackup(Envelope session, String userID, String backupFileNameToDelete) throws SessionException, InsufficientRightsException, RemoteException;
    boolean restoreBackup(Envelope env, String someUserId, String backupName) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Updates with an Envelope and reads back through isStudyCleanupWarningAcknowledged, which
     * needs only the user id.
     */
    void updateStudyCleanupAck(Envelope sessionId, String userId, boolean acknowledgeStatus) throws SessionException, InsufficientRightsException, RemoteException;
    boolean isStudyCleanupWarningAcknowledged(String userId) throws RemoteException;

    // ******* PENDING CONTACT AND PASSWORD CHANGES
     boolean initPendingContacts(Envelope session, SettingPendingContacts pendingContacts) throws SessionException, NotFoundException, IOException, RemoteException;
     /**
      * Both init calls return a boolean; the password one also declares NoSuchAlgorithmException
      * and InvalidKeySpecException, the java.security checked exceptions for an unavailable
      * algorithm and an unusable key specification.
      */
     boolean initPendingPassword(Envelope session, SettingPendingPassword pendingPw) throws SessionException, NotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NotMatchingPasswords, InvalidPasswordException, RemoteException;
     /**
      * The OpToConfirmEnum parameter, shared with getMfaConfirmTargetPageData, sendConfirmCode and
      * cancelPendingChanges, selects which pending change a call concerns.
      */
     boolean hasPendingChanges(Envelope session, OpToConfirmEnum op) throws IOException, SessionException, RemoteException;
     MultilevelConfirmData getMfaConfirmTargetPageData(Envelope session, OpToConfirmEnum opToConfirm) throws SessionException, IOException, UserlandException, RemoteException;
     /**
      * Declares InterruptedException, which Java raises when a waiting thread is interrupted, so a
      * caller must handle or propagate it; the result is again a list of LoginConfirmationTarget.
      */
     List<LoginConfirmationTarget> sendConfirmCode(Envelope session, OpToConfirmEnum opToConfirm, String verifyType, LoginConfirmationTarget target) throws SessionException, IOException, NotFoundException, InterruptedException, UserlandException, RemoteException;
     /**
      * Returns a boolean for the VerifyConfirmCodeParam supplied.
      */
     boolean checkConfirmCode(Envelope session, VerifyConfirmCodeParam verify) throws SessionException, IOException, SQLException, UserlandException, RemoteException;
     /**
      * Pending contacts and passwords are applied by separate calls: this one takes a UserInfo and
      * declares the contact exceptions, while applyPendingPwChange takes only the Envelope.
      */
     void applyPendingContactChanges(Envelope session, UserInfo user) throws SessionException, IOException, NotFoundException, UserRightException, ContactExistsException, SQLException, RemoteException, ContactException;
     void applyPendingPwChange(Envelope session) throws SessionException, IOException, NotFoundException, NotMatchingPasswords, SQLException, RemoteException;
     void cancelPendingChanges(Envelope session, OpToConfirmEnum whichThing) throws SessionException, IOException, RemoteException;

    /**
     * Void; a duplicate is reported only through EmailExistsException or PhoneExistsException, and
     * checkPhoneOnly is a boolean flag.
     */
    void checkForDuplicateContacts(Envelope session, UserInfo user, boolean checkPhoneOnly) throws EmailExistsException, PhoneExistsException, SQLException, SessionException, InsufficientRightsException, RemoteException;
    boolean dupContacts(Envelope session) throws SessionException, InsufficientRightsException, RemoteException;
    /**
     * Returns the CSV as one String rather than writing to a stream.
     */
    String getDupContactsCsv(Envelope session) throws SessionException, InsufficientRightsException, IOException, RemoteException;

    /**
     * Takes no arguments and no Envelope, and declares EPException.
     */
    public infoAboutUsers getInfoAboutUsers() throws EPException, RemoteException;

    /**
     * Void; besides SessionException it declares the same java.security exceptions as
     * initPendingPassword.
     */
    void addSupportPW(Envelope session, String support) throws SessionException, NoSuchAlgorithmException, InvalidKeySpecException, RemoteException;

}
