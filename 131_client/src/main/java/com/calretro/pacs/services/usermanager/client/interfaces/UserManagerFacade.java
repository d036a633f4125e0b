/*
 * Declares the single entry point through which servlet and service code reaches the user manager.
 * It covers web, web-service and challenge-based login, multilevel authentication, session lookup
 * and checking, users, groups, rights and locations, XML export and import, viewer-profile
 * backups, pending contact and password changes confirmed by codes, and duplicate-contact checks.
 * Many operations take an Envelope as their first argument and declare SessionException next to
 * domain exceptions, while a smaller set works from a bare id or from servlet request and response
 * objects. One UserManagerCaller instance is held in a constant field shared by every user of the
 * interface.
 */
package com.calretro.pacs.services.usermanager.client.interfaces;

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
import com.calretro.pacs.services.usermanager.client.UserManagerCaller;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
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

/**
 * Only method signatures are declared here, each implicitly public and abstract, so behaviour,
 * persistence and threading are decided by the implementing class. The Envelope is usually the
 * first argument. checkEnvelope is an exception and takes it third. Several methods, such as
 * getSessionInfo, getRight and handleTimeouts, take no Envelope at all.
 */
public interface UserManagerFacade {

	/**
	 * A field in an interface is implicitly public, static and final. This UserManagerCaller is
	 * therefore built once, when the interface is initialised, and the same instance is seen by
	 * every class that refers to UserManagerFacade.Caller. The reference can never be reassigned.
	 */
	static final UserManagerCaller Caller = new UserManagerCaller();

	// -------------------------------------------------------
	// - Login -----------------------------------------------
	// -------------------------------------------------------

	public boolean isTesting();
	
	/** General login method for servlets using a web session. */
	public Envelope login(final HttpServletRequest request, final HttpServletResponse response,
			final String userName, final String password, boolean forceSSO)
			throws SessionException;

	/**
	 * Takes the same request, response, user name and password as login, but has no forceSSO flag.
	 * It hands back a String session id instead of an Envelope.
	 */
	public String loginForSessionId(final HttpServletRequest request, final HttpServletResponse response,
			final String userName, final String password)
			throws SessionException;

	/**
	 * Adds an int locationId and a retry flag to the login inputs. The location is an int here,
	 * but createPrefetchSession takes it as a String, so a caller holding one form must convert it
	 * before calling the other.
	 */
	public Envelope loginWithLocation(final HttpServletRequest request, final HttpServletResponse response,
			final String userName, final String password, final int locationId, final boolean retry)
			throws SessionException;

	/**
	 * Needs no user name or password, only the servlet objects and a String location id, and it
	 * yields a Session rather than an Envelope.
	 */
	public Session createPrefetchSession(final HttpServletRequest request,
			final HttpServletResponse response, final String locationId)
			throws SessionException;

	/** also deletes the cookie */
	public void logout(final HttpServletRequest request,
			final HttpServletResponse response) throws SessionException;

	/** Fake login (creates automatically a new session) */
	public void recreateMySession(final HttpServletRequest request,
			final HttpServletResponse response) throws SessionException;
	/** Fake login for the given user (creates automatically a new session) */
	public void recreateUserSession(final String userName) throws SessionException;
	/**
	 * Takes a bare session id without request or response objects, so it can run where no servlet
	 * context exists. Being void, its only way to reject the id is a thrown SessionException.
	 */
	public void checkSession(String sessionId) throws SessionException;

	// -------------------------------------------------------
	// - Login - to verify licence ---------------------------
	// -------------------------------------------------------
	public Envelope loginServiceForLicenceExtension() throws SessionException;


	/**
	 * Takes an existing Envelope and a new viewer id and returns nothing. A caller sees no result,
	 * only a possible SessionException.
	 */
	public void updateViewerId(Envelope env, String viewerId) throws SessionException;

	// -------------------------------------------------------
	// - Login - via WS --------------------------------------
	// -------------------------------------------------------

	public Envelope loginWebservice(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress srcAddress)
			throws SessionException;

	/**
	 * Has exactly the same parameter list and exception as loginWebservice: request, response,
	 * user id and source InetAddress. Choosing one name over the other is what selects the
	 * implementation path.
	 */
	public Envelope loginWithKeyIntoAddress(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress srcAddress)
			throws SessionException;

	/** Returns all available confirmation targets of the user. */
	public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId);

	/** @return whether at least one multilevel auth type is enabled */
	public boolean isMultilevelAuthSet();
	/**
	 * Gives the enabled LoginAuthType values themselves, where isMultilevelAuthSet only answers
	 * whether at least one of them is enabled.
	 */
	public Set<LoginAuthType> getEnabledMultilevelAuthTypes();

	/**
	 * Receives the multilevel auth id as its own String beside the LoginParam. RequestConsts names
	 * the matching query parameter multilevelAuthId. No response object is passed, and the result
	 * is a ClientStuff rather than an Envelope.
	 */
	public ClientStuff multilevelLogin(final HttpServletRequest request,
			final String multilevelAuthId, final LoginParam loginParam)
			throws SessionException;

	/**
	 * Returns an int count for one LoginAuthType and declares no checked exception, so a failure
	 * cannot surface as SessionException here.
	 */
	public int countUsersCannotLogin(final LoginAuthType authType);

	/**
	 * For non-basic auth types: obtain a challenge.
	 */
	public byte[] loginServiceRequest(LoginWithKeyModule module)
			throws SessionException;

	/**
	 * For non-basic auth types: verify the response to the challenge.
	 */
	public Envelope loginServiceVerify(LoginWithKeyModule module, byte[] response, String clientInfo)
			throws SessionException;


	/**
	 * Returns nothing and declares SessionException. A GUI login is therefore permitted exactly
	 * when the call completes normally, and a refusal must be caught rather than tested.
	 */
	public void checkGuiLoginPermitted(HttpServletRequest request, String userName)
			throws SessionException;

	/**
	 * Looks the user up by name alone, with no Envelope, so it can be asked without holding a
	 * session.
	 */
	public boolean isWebserviceUser(String userName);

	// -------------------------------------------------------
	// - Sessions --------------------------------------------
	// -------------------------------------------------------

	public Session wrapRmiSession(SharedRmiSessionInfo sharedSession, String remoteHostName)
			throws SessionException;

	/**
	 * Takes a host and a getDetails flag and declares no exception. Compare wrapRmiSession above,
	 * which turns a SharedRmiSessionInfo and a remote host name into a Session and may throw
	 * SessionException.
	 */
	public SharedRmiSessionInfo getSharedRmiSessionInfo(String host, boolean getDetails);

	/**
	 * Takes only an id String. A rejected id is reported through SessionException.
	 */
	public void updateLastSeen(String id)
			throws SessionException;

	/**
	 * Lists the sessions belonging to the caller of the Envelope. Unlike getUserSessions, it
	 * declares no InsufficientRightsException.
	 */
	public List<SessionInfo> getMySessions(final Envelope env)
			throws SessionException;
	/**
	 * Returns the same SessionInfo list type for any user id, and adds InsufficientRightsException
	 * because the target may be someone other than the caller.
	 */
	public List<SessionInfo> getUserSessions(final Envelope env, final String userId)
		throws SessionException, InsufficientRightsException;
	/**
	 * Ends one session chosen by its String id, the same id type that checkSession, getSessionInfo
	 * and isSessionRemote take. Ending another user's session can fail with
	 * InsufficientRightsException.
	 */
	public void logoutSession(final Envelope env, final String sessionId)
		throws SessionException, InsufficientRightsException;


	// ==========================================================================
	// === Session ==============================================================
	// ==========================================================================

	public Session getSessitaSession(HttpServletRequest req, HttpServletResponse resp)
			throws SessionException, IMRedirectedException;

	/**
	 * Takes the same inputs as the two-argument getSessitaSession but omits IMRedirectedException.
	 * This variant therefore cannot report the redirect case that checkSessionIdParamsAndRedirect
	 * declares.
	 */
	public Session getSessitaSessionNoSessParCheck(HttpServletRequest req, HttpServletResponse resp)
			throws SessionException;

	/**
	 * Void, with IMRedirectedException as its only declared failure. A caller wanting the redirect
	 * path must catch it after passing the response through.
	 */
	public void checkSessionIdParamsAndRedirect(HttpServletRequest request,
			HttpServletResponse response) throws IMRedirectedException;
	/**
	 * Declares no checked exceptions, so neither SessionException nor IMRedirectedException can
	 * reach the caller from this variant.
	 */
	public Session getSessitaSessionNoEx(HttpServletRequest req, HttpServletResponse resp);


	/**
	 * Adds a SessionIdSource naming where the id is taken from. RequestConsts holds the cookie
	 * keys sessionid and sessionid_secure and the query keys sessionid and ParentSession under
	 * which session ids travel.
	 */
	public Session getSessitaSession(HttpServletRequest req, HttpServletResponse resp, SessionIdSource origin)
			throws SessionException;

	/**
	 * Returns the id as a String and declares no exception. getEnvelopeManagerSession, just below,
	 * returns the Session and may throw SessionException.
	 */
	public String getEnvelopeManagerSessionId(HttpServletRequest req, HttpServletResponse resp);

	public Session getEnvelopeManagerSession(HttpServletRequest req, HttpServletResponse resp)
			throws SessionException;

	/**
	 * Takes an existing Session together with a separate id String. The capitalised parameter
	 * SessionId is only a parameter name and is unrelated to the Session type.
	 */
	public Session getSessionForLogging(Session session, String SessionId)
			throws SessionException;

	/**
	 * Unlike most Envelope methods, this one takes the Envelope third, after the servlet request
	 * and response, and yields a Session.
	 */
	public Session checkEnvelope(HttpServletRequest request,
			HttpServletResponse response, Envelope envelope)
			throws SessionException;

	/**
	 * There are two overloads. This one works from an Envelope alone. The other takes servlet
	 * objects plus a SessionInfo, confusingly named env, and additionally declares
	 * UnknownHostException.
	 */
	public Session checkForRmiSubstitute(Envelope env)
	throws SessionException;

	public Session checkForRmiSubstitute(HttpServletRequest request,
			HttpServletResponse response, SessionInfo env)
			throws SessionException, UnknownHostException;

	/**
	 * Answers per session id without an Envelope. getDeviceForSession is its companion and returns
	 * the host name for the same kind of id.
	 */
	public boolean isSessionRemote(String sessionId);

	/** @return device (a.k.a. hostname) for the given session id */
	public String getDeviceForSession(String sessionId);

	/**
	 * Turns a String session id plus servlet objects into an Envelope, the reverse direction of
	 * methods that consume an Envelope.
	 */
	public Envelope lookupWebserviceSession(HttpServletRequest request, HttpServletResponse response, String sessionId)
	throws SessionException;

	/**
	 * Takes an Envelope and yields a Session, with SessionException as its only declared failure.
	 */
	public Session sessionSignatureCheck(Envelope env)
	throws SessionException;

	// -------------------------------------------------------
	// - Users/Groups ----------------------------------------
	// -------------------------------------------------------

	public boolean isStaticUser(String userId);
	/**
	 * An unknown id is reported as NotFoundException. getGroupByGroupId follows the same pattern
	 * for groups, and neither declares a rights exception.
	 */
	public User getUserByUserId(Envelope env, String userId)
			throws SessionException, NotFoundException;
	public Group getGroupByGroupId(Envelope env, String groupId)
			throws SessionException, NotFoundException;
	/**
	 * Compare getAllUsersWithStatics further down, which has the same signature shape.
	 * isStaticUser tells the two kinds of user apart per id.
	 */
	public List<User> getAllUsers(final Envelope env)
			throws SessionException, InsufficientRightsException;
	/**
	 * The getDetails flag also appears on getAllBaseUsers and getBaseUsersInGroup. This
	 * single-user form is the one that can also throw NotFoundException.
	 */
	public BaseUser getBaseUser(Envelope env, String userId, boolean getDetails)
			throws SessionException, InsufficientRightsException, NotFoundException;
	/**
	 * Returning a Set means each user id appears at most once. getAllGroupIds does the same for
	 * groups.
	 */
	public Set<String> getAllUserIds(final Envelope env)
		throws SessionException, InsufficientRightsException;
	public List<BaseUser> getAllBaseUsers(final Envelope env, boolean getDetails)
		throws SessionException, InsufficientRightsException;
	public List<User> getAllUsersWithStatics(final Envelope env)
		throws SessionException, InsufficientRightsException;
	public List<Group> getAllGroups(final Envelope env)
			throws SessionException, InsufficientRightsException;
	public Set<String> getAllGroupIds(final Envelope env)
		throws SessionException, InsufficientRightsException;
	/**
	 * Returns full User objects for one group id. getBaseUsersInGroup returns BaseUser objects
	 * instead, with the getDetails flag.
	 */
	public List<User> getUsersInGroup(final Envelope env, final String groupId)
			throws SessionException, InsufficientRightsException;
	public List<BaseUser> getBaseUsersInGroup(final Envelope env, final String groupId, boolean getDetails)
			throws SessionException, InsufficientRightsException;
	public List<BaseUser> getLoggedInUsers(final Envelope env)
			throws SessionException, InsufficientRightsException;
	/**
	 * Takes a single user id. The dashlet variant below instead takes a location filter string and
	 * an int cap on the number of results.
	 */
	public LoginInfo getLoginInfo(final Envelope env, final String userId) throws SessionException, InsufficientRightsException;
	public List<LoginInfo> getLoginInfoForDashlet(final Envelope env, String locationToFilter, int numOfResults) throws SessionException, InsufficientRightsException;
	public UserInfo getUserInfo(Envelope env, String userId)
			throws SessionException, InsufficientRightsException, NotFoundException;
	/**
	 * Takes a Session rather than an Envelope, builds UserEditData from a UserInfo, and can only
	 * fail with UserlandException.
	 */
	public UserEditData createUserEditData(Session ownerSession, UserInfo info)
			throws UserlandException;
	public UserEditData getUserEditData(Envelope env, String userId)
		throws SessionException, UserlandException;
	/**
	 * Declares the widest failure set of the user edits: license limits, invalid characters, SQL
	 * errors and userland errors. addUserWithEncodedPw has an identical parameter and exception
	 * list.
	 */
	public void addUser(final Envelope env, final UserEditData userEditData, final String oppositeKey, boolean containsProtocolUsers)
			throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException;
	/** Password is already encoded. */
	public void addUserWithEncodedPw(Envelope env, UserEditData data, String oppositeKey, boolean containsProtocolUsers)
			throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException;
	/**
	 * Takes the previous oppositeKey and a loggedOut flag. It declares neither LicenseException
	 * nor InvalidCharacterException, which addUser does.
	 */
	public void editUser(final Envelope env, final UserEditData userEditData, final String oldOppositeKey, final boolean loggedOut)
			throws SessionException, SQLException, UserlandException;

	/**
	 * Requires the caller's old key, hence NotMatchingPasswords. changeUserPassword acts on
	 * another user id, needs no old key, and adds InsufficientRightsException instead.
	 */
	public void changeMyPassword(Envelope env, String oldKey, String newKey)
			throws SessionException, NotFoundException, NotMatchingPasswords, InvalidPasswordException, SQLException;
	public void changeUserPassword(Envelope env, String userId, String newKey)
			throws SessionException, InsufficientRightsException, NotFoundException, InvalidPasswordException, SQLException;
	/**
	 * Takes an already encoded password. Unlike changeUserPassword, it does not declare
	 * InvalidPasswordException.
	 */
	public void changeUserEncodedPw(Envelope env, String userId,
			String newPassword) throws SessionException, InsufficientRightsException, NotFoundException,
			SQLException;
	/**
	 * Compares a plain password against an encoded one. It needs no Envelope and declares no
	 * exception.
	 */
	public boolean checkPassword(String password, String encodedPassword);

	/**
	 * There are two delete methods with the same exceptions: this one and deleteUserLocal, which
	 * per its doc removes the user locally only.
	 */
	public void deleteUser(Envelope env, String userId)
			throws SessionException, InsufficientRightsException, NotFoundException;
	/** Deletes the user locally. */
	public void deleteUserLocal(Envelope env, String userId)
		throws SessionException, InsufficientRightsException, NotFoundException;
	public String getUserEncodedPw(Envelope env, String userId)
		throws SessionException, InsufficientRightsException;

	public UserGroupName getUserGroupNameById(Envelope env, final String userId)
			throws SessionException, InsufficientRightsException;
	/**
	 * Fills and returns matches for a start name, capped by maxCount. The caller passes the list
	 * to add to, and the two flags widen the search to groups and to inactive users.
	 */
	public List<UserGroupName> getMatchingUserNames(final Envelope env, final String startName, int maxCount, List<UserGroupName> userGroupNames, boolean includeGroups, boolean inlcudeInactive)
			throws SessionException, InsufficientRightsException;
	/**
	 * Adds a locationId and an excludedUsers list to the matching inputs. It keeps the
	 * includeInactive flag but has no group option.
	 */
	public List<UserGroupName> getMatchingVisibleUserNames(final Envelope env, final String startName, String locationId, int maxCount, final List<UserGroupName> excludedUsers, boolean includeInactive)
			throws SessionException, InsufficientRightsException;
	public List<UserGroupName> getMatchingDeviceUserNames(final Envelope env, final String startName, int maxCount)
		throws SessionException, InsufficientRightsException;
	public List<BaseUser> getMatchingBaseUsers(final Envelope env, final String startName, int maxCount, final List<BaseUser> users, boolean includeInactive)
			throws SessionException, InsufficientRightsException;
	/**
	 * Works on plain String group names and reuses the caller's list in the same way as the
	 * user-matching methods.
	 */
	public List<String> getMatchingGroups(final Envelope env, final String startName, int maxCount, final List<String> groups)
			throws SessionException, InsufficientRightsException;
	/**
	 * There are two overloads. This one filters by a single group id with an inactive flag and
	 * fills a GroupMemberUser list. The one below takes several group ids and fills a BaseUser
	 * list.
	 */
	public List<GroupMemberUser> getMatchingGroupMembers(final Envelope env, final String startName, final String groupId, boolean includeInactive, int maxCount, final List<GroupMemberUser> addToThese)
		throws SessionException, InsufficientRightsException;
	/** Adds to the list */
	public List<BaseUser> getMatchingGroupMembers(final Envelope env, final String startName, final String[] groupIds, int maxCount, final List<BaseUser> users)
		throws SessionException, InsufficientRightsException;
	/** Adds to the list */
	public List<BaseUser> getMatchingRadiologists(final Envelope env,final String startName, int maxCount, final List<BaseUser> firstNames)
		throws SessionException, InsufficientRightsException;

	/**
	 * Takes an Envelope but declares only NotFoundException, not SessionException.
	 */
	public String getResolvedAuthAgent(Envelope env, String userId)
		throws NotFoundException;

	/**
	 * Takes only the Envelope and returns nothing. It can fail with SessionException or
	 * UserlandException.
	 */
	public void initUserAccountType(Envelope env)
			throws SessionException, UserlandException;

	/** Locks the users */
	public void lockUsers(final Envelope env, final String[] userIds)
			throws SessionException, InsufficientRightsException;
	/** Locks just one user in the local db. */
	public int lockUserLocal(Session session, String userId);
	/** Unlocks the users */
	public void unlockUsers(final Envelope env, final String[] userIds)
			throws SessionException, InsufficientRightsException;
	/** Switches the lock state of the users */
	public void negateUserLock(final Envelope env, final String[] userIds)
		throws SessionException, InsufficientRightsException;


	/** Gives features for webviewer from userDb */
	public EnumSet<?> getUserDbWebviewerSettingKeys();

	/** Loads webviewer features which are saved in userDb */
	public EnumMap<?, String> loadUserDbWebviewerSettings(String userId);

	/** Deletes webviewer features which are saved in userDb */
	public void deleteUserDbWebviewerSettings(String userId);


	// -------------------------------------------------------
	// - Groups ----------------------------------------------
	// -------------------------------------------------------

	public GroupEditData getGroupEditData(Envelope env, final String groupId)
		throws SessionException, UserlandException;

	public void addGroup(Envelope env, final GroupEditData groupEditData)
		throws SessionException, InvalidCharacterException, UserlandException;
	public void editGroup(Envelope env, final GroupEditData groupEditData)
		throws SessionException, UserlandException;

	/**
	 * Reports its outcome as a boolean as well as through NotFoundException and
	 * InsufficientRightsException. deleteGroupLocal mirrors it.
	 */
	public boolean deleteGroup(final Envelope env, final String groupId)
			throws SessionException, InsufficientRightsException, NotFoundException;
	/** Deletes the group locally. */
	public boolean deleteGroupLocal(final Envelope env, final String groupId)
		throws SessionException, InsufficientRightsException, NotFoundException;

	/**
	 * Takes all member changes at once in a GroupMembersData. It can fail on rights, missing
	 * entries, UserRightException or SQL errors.
	 */
	public void editGroupMembers(final Envelope env, final GroupMembersData groupMembersData)
			throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, SQLException;

	// -------------------------------------------------------
	// - Rights + max usage ----------------------------------
	// -------------------------------------------------------

	public Set<String> getUserIdsHavingRights(Envelope env, Right... right)
			throws UserlandException, SessionException;
	/**
	 * The rights parameter is varargs, so a call with no rights passes an empty array rather than
	 * null. getUserIdsHavingRights is the same query returning ids in place of User objects.
	 */
	public Set<User> getUsersHavingRights(Envelope env, Right... right)
		throws UserlandException, SessionException;

	public boolean hasUserWithMultipleSessionRight(Envelope env) throws UserlandException, SessionException;

	/**
	 * Takes a user id only and declares no exception. getAllLocations needs an Envelope and can
	 * throw rights and session exceptions.
	 */
	public List<Location> getLocationsForUser(String userId); 
	public List<Location> getAllLocations(Envelope env) throws SessionException, InsufficientRightsException;


	/**
	 * There are two checks. This one is per user id, and isLocationNeededForAnyUser covers all
	 * users. Neither takes an Envelope.
	 */
	public boolean isLocationNeededForUser(String userId);
	public boolean isLocationNeededForAnyUser();

	/**
	 * Looks a right up by its id through an Envelope. getRight further down does the same without
	 * an Envelope or SessionException.
	 */
	public Right findRight(Envelope env, final String rightId)
			throws SessionException, NotFoundException;
	public RightDescription getRightInfo(Envelope env, Right right, String language)
		throws SessionException, NotFoundException;
	public List<Right> getPacsRights(Envelope env, boolean unknownIsOk)
		throws SessionException;
	/**
	 * getExtraRights and addMaxUsageRight each appear twice, once with an Envelope that can throw
	 * SessionException and once without one that declares nothing.
	 */
	public List<RightDescription> getExtraRights(Envelope env, String rightName, Right.RightType matchType)
		throws SessionException;
	public Set<String> getAllRights(Envelope env, boolean unknownIsOk)
		throws SessionException;
	/**
	 * Assigns a maximum usage count to a right for a user id or group id of a given RightType.
	 */
	public void addMaxUsageRight(Envelope e, String rightID, int max, String userId, String groupId, Right.RightType rightType)
		throws SessionException;

	public SessionInfo getSessionInfo(final String sessionId);
	public Right getRight(final String rightId)
			throws NotFoundException;
	public List<RightDescription> getExtraRights(final String rightName, Right.RightType matchType);
	public void addMaxUsageRight(final String right, final int max,
			final String userId, final String groupId, Right.RightType rightType);

	// -------------------------------------------------------
	// - Xml -------------------------------------------------
	// -------------------------------------------------------

	public UserXmlData getUserXmlData(Envelope env, final String userId)
		throws ExportImportException;
	public UserExportResult getUsersXmlDataInGroup(Envelope env, final String groupId)
			throws ExportImportException;
	/**
	 * Declares no exceptions, unlike the other XML getters. The two flags choose whether users,
	 * groups or both go into the export.
	 */
	public UserExportResult getAllUsersGroupsXmlData(Envelope env, boolean userChecked, boolean groupChecked);
	/**
	 * overwrite controls whether an existing user may be replaced, and AlreadyExistsException is
	 * declared for a clash. saveGroupXmlData follows the same pattern without sendMail.
	 */
	public UserImportResult saveUserXmlData(final Envelope env, final UserXmlData data, final boolean overwrite, final boolean sendMail, UserGroupConversionConfig extraOptions)
		throws AlreadyExistsException, ExportImportException;
	public GroupXmlData getGroupXmlData(final Envelope env, final String groupId)
			throws ExportImportException;
	public UserImportResult saveGroupXmlData(final Envelope env, final GroupXmlData data, final boolean overwrite, UserGroupConversionConfig extraOptions)
		throws AlreadyExistsException, ExportImportException;

	// -------------------------------------------------------
	// - Other methods ---------------------------------------
	// -------------------------------------------------------

	/** Removes blanks at the start/end of user and group ids */
	public void fixSpacesInUserIdGroupId(Envelope env) throws SessionException;

	/**
	 * Uses the same overwrite flag and the same pair of exceptions as the XML save methods.
	 */
	public void saveLocation(Envelope env, final Location location, final boolean overwrite)
		throws AlreadyExistsException, ExportImportException;

	/**
	 * Takes a Set of int location ids, so duplicates collapse before the call, and returns a
	 * single GetLocationsResult.
	 */
	public GetLocationsResult getLocationByIds(Set<Integer> locationIds);

	// -------------------------------------------------------
	// - Helper methods --------------------------------------
	// -------------------------------------------------------

	public int getNumOfUsageForRight(final String rightName)
		throws SQLException;
	/**
	 * Takes no arguments and declares SQLException and NotFoundException, so it works against the
	 * store directly rather than through a session.
	 */
	public void checkInitUserEffectiveRights()
		throws SQLException, NotFoundException;
	/**
	 * Needs an Envelope and declares rights, session, duplicate and user-right failures.
	 */
	public void initGroups(final Envelope env)
		throws AlreadyExistsException, UserRightException, SessionException, InsufficientRightsException;
	public void handleTimeouts();

	/**
	 * Acts on one user id and can fail on rights or session.
	 */
	public void removeUserWorkstation(final Envelope env, final String userId)
		throws InsufficientRightsException, SessionException;

	/**
	 * Takes a group name, not an Envelope, and returns a Set of user ids with no exception
	 * declared.
	 */
	public Set<String> getUserIdsInGroup(final String groupName);

	public List<Right> getUserEffectiveRights(final Envelope e, final String userId) throws InsufficientRightsException, SessionException;

	/**
	 * Returns a list of Strings and takes the hash info, encoded password and two flags.
	 * ExportImportException is its only declared failure.
	 */
	public List<String> save7UserData(Envelope env, final UserInfo userInfo, final String hashInfo, final String encodedPassword, final boolean insertReset, final boolean convert)
		throws ExportImportException;
	/**
	 * Takes a table name and a regex source base and returns an int count.
	 * StopProliferationException is its only declared failure.
	 */
	public int importFromMixedMode(final String ldapTable, final String regexSourceBase)
		throws StopProliferationException;

	public void handleOldSessions();

	/**
	 * Receives the new plugins keyed by name in a sorted TreeMap.
	 */
	public void handlePluginRights(TreeMap<String, Plugin> newPlugins);

	/**
	 * sendBroadcastToAdmins exists in two forms, one on a Session and one on an Envelope. Only the
	 * Envelope form can throw SessionException. sendBroadcastToSupport has just the Session form.
	 */
	public void sendBroadcastToAdmins(final Session ownerSession, final String description, final String details, boolean over24);
	public void sendBroadcastToAdmins(final Envelope env, final String description, final String details, boolean over24)
		throws SessionException;
	public void sendBroadcastToSupport(final Session ownerSession, final String description, final String details, boolean over24);


	// -------------------------------------------------------
	// - Viewer profile ----------------------------------
	// -------------------------------------------------------

	public ViewerProfileBackupPageData getViewerProfileBackupData(final Envelope env, final String userId)
		throws SessionException, InsufficientRightsException;

	/**
	 * Writes into an OutputStream supplied by the caller instead of returning data.
	 */
	public void writeBackupListXml(final Envelope env, final String userId, final OutputStream outputStream)
			throws SessionException, InsufficientRightsException;

	/**
	 * A backup is identified by the user id and a date String. deleteCustomBackup and
	 * restoreBackup use the same pair and report the result as a boolean.
	 */
	public String saveBackupAsCustom(final Envelope env, final String userId, final String date, final String userDescr)
		throws SessionException, InsufficientRightsException;

	public boolean deleteCustomBackup(final Envelope env, final String userId, final String date)
		throws SessionException, InsufficientRightsException;

	public boolean restoreBackup(final Envelope env, final String userId, final String date)
		throws SessionException, InsufficientRightsException;

	// -------------------------------------------------------
	// - Study cleanup -----------------------------------
	// -------------------------------------------------------
	/** The user acknowledges or unacks the Study cleanup warning. */
	public void updateStudyCleanupAck(final Envelope env, final String userId, final boolean cleanupWarningAcknowledged)
		throws SessionException, InsufficientRightsException;

	/**
	 * Takes a user id and no Envelope, so it can be read without a session. updateStudyCleanupAck
	 * above is the one that sets the value.
	 */
	public boolean isStudyCleanupWarningAcknowledged(String userId);

	// -------------------------------------------------------
	// - Pending settings -----------------------------------
	// -------------------------------------------------------
	public boolean initPendingContacts(Envelope env, SettingPendingContacts pending)
		throws SessionException, NotFoundException, IOException;
	/**
	 * Besides the pending-contacts exceptions, it declares the java.security key-derivation
	 * exceptions and both password exceptions.
	 */
	public boolean initPendingPassword(Envelope env, SettingPendingPassword pending)
			throws SessionException, NotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NotMatchingPasswords, InvalidPasswordException;

	/** For 'this user' and an operation. */
	public boolean hasPendingChanges(Envelope env, OpToConfirmEnum op)
		throws IOException, SessionException;

	/**
	 * This group of pending-change methods is keyed by OpToConfirmEnum: hasPendingChanges, the
	 * target page data, sendConfirmCode, checkConfirmCode, then applyPendingContactChanges or
	 * applyPendingPwChange, or cancelPendingChanges.
	 */
	public MultilevelConfirmData getMfaConfirmTargetPageData(Envelope env, OpToConfirmEnum op)
			throws SessionException, IOException, UserlandException;
	/**
	 * Takes the pending key and a chosen target, returns a list of confirmation targets, and can
	 * throw InterruptedException.
	 */
	public List<LoginConfirmationTarget> sendConfirmCode(Envelope env, OpToConfirmEnum op, String pendingKey, LoginConfirmationTarget target)
			throws SessionException, IOException, NotFoundException, InterruptedException, UserlandException;

	/**
	 * Reports the code check as a boolean from a VerifyConfirmCodeParam. IO, SQL and userland
	 * failures are declared separately.
	 */
	public boolean checkConfirmCode(Envelope env, VerifyConfirmCodeParam params)
		throws SessionException, IOException, SQLException, UserlandException;

	/**
	 * Takes the UserInfo to apply. It can fail with ContactException and UserRightException, which
	 * applyPendingPwChange does not declare.
	 */
	public void applyPendingContactChanges(Envelope env, UserInfo userInfo)
		throws SessionException, IOException, NotFoundException, UserRightException, ContactException, SQLException;

	public void applyPendingPwChange(Envelope env)
		throws SessionException, IOException, NotFoundException, NotMatchingPasswords, SQLException;

	public void cancelPendingChanges(Envelope env, final OpToConfirmEnum op)
			throws SessionException, IOException;

	// -------------------------------------------------------
	// CONTACT UNIQUENESS -------------------------------------
	// -------------------------------------------------------

	public void checkForDuplicateContacts(final Envelope env, final UserInfo userInfo, boolean tryImport)
			throws EmailExistsException, PhoneExistsException, SQLException, SessionException, InsufficientRightsException;


	/**
	 * Answers with a boolean. getDupContactsCsv returns the same findings as CSV text.
	 */
	public boolean dupContacts(Envelope env) throws SessionException, InsufficientRightsException;
	/** Returns the duplicate contacts in a CSV */
	public String getDupContactsCsv(Envelope env) throws SessionException, InsufficientRightsException, IOException;

	public infoAboutUsers getInfoAboutUsers() throws EPException;

	/**
	 * Takes an Envelope and an IP address String and declares the java.security key-derivation
	 * exceptions.
	 */
	public void addSupportPW(Envelope env, String supportIpAddress)
		throws SessionException, NoSuchAlgorithmException, InvalidKeySpecException;


}
