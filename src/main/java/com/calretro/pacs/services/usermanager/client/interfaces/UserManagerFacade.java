/*
 * Declares the contract for a user-manager service. It covers login and session handling, reading
 * and editing users and groups, rights, locations, XML import and export, viewer profile backups,
 * and pending contact or password changes confirmed by a code. Several login variants return an
 * Envelope, and many of the other methods take an Envelope as their first parameter, so the two
 * groups are linked by that type. A few methods take a Session or plain ids instead, and these
 * declare fewer checked exceptions than their Envelope counterparts. The only state the interface
 * itself holds is the constant Caller field.
 */
package com.calretro.pacs.services.usermanager.client.interfaces;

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
import com.calretro.pacs.services.usermanager.client.UserManagerCaller;

import java.io.IOException;
import java.net.InetAddress;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public interface UserManagerFacade {
	
	/**
	 * Interface fields are implicitly public static final, so this is one UserManagerCaller,
	 * created when the interface is initialized and shared by every class that reads
	 * UserManagerFacade.Caller. It belongs to no implementing object, and every implementation
	 * sees the same instance.
	 */
	UserManagerCaller Caller = new UserManagerCaller();
	
	public boolean isTesting();
	
	/**
	 * Takes the caller credentials as separate strings next to the request data, plus the boolean
	 * lic. A failed login is reported only through the declared SessionException, since the result
	 * type is a plain Envelope.
	 */
	public Envelope login(UserRequestData data, String callerId, String callerPw, boolean lic) throws SessionException;

	public Envelope loginForSessionId(UserRequestData data, String callerId, String callerPw) throws SessionException;

	/**
	 * Same parameters as login with an extra int locationId. It pairs with the location methods
	 * further down, which tell whether a user needs a location at all.
	 */
	public Envelope loginWithLocation(UserRequestData data, String callerId, String callerPw, int locationId, boolean lic) throws SessionException;
	
	/**
	 * Needs both the request data and an existing Envelope, so it can only be used after one of
	 * the Envelope-returning methods has produced that Envelope.
	 */
	public String getMultilevelAuthCode(UserRequestData data, Envelope e) throws SessionException;
	
	/**
	 * Returns a Session directly rather than an Envelope. It takes no password, only the caller
	 * id.
	 */
	public Session createPrefetchSession(UserRequestData data, String callerId) throws SessionException;
	
	public void logout(UserRequestData data) throws SessionException;
	
	public void recreateMySession(UserRequestData data) throws SessionException;
	
	/**
	 * Works on a user id with no Envelope or request data, so no caller session is passed in for
	 * this call.
	 */
	public void recreateUserSession(String userId) throws SessionException;

	/**
	 * Has no return value, so a session that fails the check can only be signalled by throwing
	 * SessionException.
	 */
	public void checkSession(String sessionId) throws SessionException;
	
	public Envelope loginServiceForLicenceExtension() throws SessionException;
	
	public void updateViewerId(Envelope e, String newViewerId) throws SessionException;
	
	/**
	 * Receives the client address twice: as a String ipAddress and as an InetAddress
	 * remoteAddress.
	 */
	public Envelope loginWebservice(UserRequestData data, String ipAddress, InetAddress remoteAddress) throws SessionException;
	
	public Envelope loginWithKeyIntoAddress(UserRequestData data, String callerId, InetAddress remoteAddress) throws SessionException;
	
	/**
	 * Declares no checked exception, so an unknown callerId has to be handled inside the
	 * implementation, for example by returning an empty list.
	 */
	public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String callerId);
	
	public boolean isMultilevelAuthSet();
	
	public Set<LoginAuthType> getEnabledMultilevelAuthTypes();
	
	/**
	 * Takes a LoginParam beyond the usual request data and caller id, and returns ClientStuff
	 * rather than an Envelope, unlike the other login variants.
	 */
	public ClientStuff multilevelLogin(UserRequestData data, String callerId, LoginParam param) throws SessionException;
	
	/**
	 * Returns a count for one LoginAuthType, so each auth type is counted by its own call.
	 */
	public int countUsersCannotLogin(LoginAuthType authType);
	
	/**
	 * Returns raw bytes for a LoginWithKeyModule. loginServiceVerify below takes the same module
	 * type plus a signature byte array and a truncatedKey, and it is the one of the pair that
	 * yields an Envelope.
	 */
	public byte[] loginServiceRequest(LoginWithKeyModule module) throws SessionException;
	
	public Envelope loginServiceVerify(LoginWithKeyModule module, byte[] signature, String truncatedKey) throws SessionException;
	
	/**
	 * Returns nothing, so a refused GUI login shows up only as a SessionException.
	 */
	public void checkGuiLoginPermitted(UserRequestData data, String callerId) throws SessionException;
	
	public boolean isWebserviceUser(String callerId);

	/** The preferences of the web viewer that are kept in the user database. */
	public EnumSet<PreferenceEnum> getUserDbWebviewerSettingKeys();

	/** The user's web viewer preferences from the user database; null when the user has none. */
	public EnumMap<PreferenceEnum, String> loadUserDbWebviewerSettings(String userId);

	/** Deletes the user's web viewer preferences from the user database. */
	public void deleteUserDbWebviewerSettings(String userId);
	
	/**
	 * Converts SharedRmiSessionInfo into a Session for the given caller. getSharedRmiSessionInfo
	 * below goes the other way, from a session id.
	 */
	public Session wrapRmiSession(SharedRmiSessionInfo shared, String callerId) throws SessionException;
	
	/**
	 * Declares no checked exception. The recreateIfNecessary flag lets the caller choose whether a
	 * missing entry may be rebuilt.
	 */
	public SharedRmiSessionInfo getSharedRmiSessionInfo(String sessionId, boolean recreateIfNecessary);

	public void updateLastSeen(String sessionId) throws SessionException;

	//session
	public List<SessionInfo> getMySessions(Envelope e) throws SessionException;
	
	/**
	 * Unlike getMySessions, this looks up another user's sessions and so also declares
	 * InsufficientRightsException.
	 */
	public List<SessionInfo> getUserSessions(Envelope e, String userToSearch) throws SessionException, InsufficientRightsException;

	/**
	 * Ends one session chosen by id. The Envelope identifies who is asking, and that caller may
	 * lack the right to do so.
	 */
	public void logoutSession(Envelope e, String sessionId) throws SessionException, InsufficientRightsException ;
	
	public Session getSessitaSessionNoEx(UserRequestData data);  //return session in NOT strict mode

	public Session getSessitaSession(UserRequestData data) throws SessionException;  //return session in strict mode!!!	

	public Session getEnvelopeManagerSession(UserRequestData data) throws SessionException;

	/**
	 * Derives a Session from an existing master Session for the given executorId, without going
	 * through an Envelope.
	 */
	public Session getSessionForLogging(Session master, String executorId) throws SessionException;

	/**
	 * Takes both request data and an Envelope and returns the Session that matches them. A
	 * mismatch or invalid session is reported through SessionException.
	 */
	public Session checkEnvelope(UserRequestData data, Envelope e) throws SessionException;
	
	/**
	 * Overloaded with the next line: the same check can start from an Envelope or from
	 * UserRequestData, and both return a Session.
	 */
	public Session checkForRmiSubstitute(Envelope e) throws SessionException;
	
	public Session checkForRmiSubstitute(UserRequestData data) throws SessionException;

	/**
	 * Both this and getDeviceForSession take a bare session id and declare no checked exception.
	 */
	public boolean isSessionRemote(String sessionToCheck);
	
	public String getDeviceForSession(String sessionToCheck);
	
	/**
	 * Returns an Envelope for a webservice caller from request data and a caller id, without a
	 * password parameter.
	 */
	public Envelope lookupWebserviceSession(UserRequestData data, String callerId) throws SessionException;
	
	public Session sessionSignatureCheck(Envelope e) throws SessionException;
	
	public boolean isStaticUser(String userId);
	
	public Session getSessionById(String sessionId) throws SessionException;
	
	/**
	 * The lookups by id declare NotFoundException next to SessionException, so an unknown id is
	 * signalled by an exception rather than a null result.
	 */
	public User getUserByUserId(Envelope e, String userId) throws SessionException, NotFoundException;
	
	public Group getGroupByGroupId(Envelope e, String groupId) throws SessionException, NotFoundException;
	
	public List<User> getAllUsers(Envelope e) throws SessionException, InsufficientRightsException;

	/**
	 * The full flag selects how much of the BaseUser is filled. The same flag appears on
	 * getAllBaseUsers.
	 */
	public BaseUser getBaseUser(Envelope e, String userId, boolean full) throws SessionException, InsufficientRightsException, NotFoundException;
	
	public Set<String> getAllUserIds(Envelope e) throws SessionException, InsufficientRightsException;

	public List<BaseUser> getAllBaseUsers(Envelope e, boolean full) throws SessionException, InsufficientRightsException;
	
	/**
	 * Counterpart of getAllUsers whose name adds the users that isStaticUser identifies.
	 */
	public List<User> getAllUsersWithStatics(Envelope e) throws SessionException, InsufficientRightsException;

	public List<Group> getAllGroups(Envelope e) throws SessionException, InsufficientRightsException;

	public Set<String> getAllGroupIds(Envelope e) throws SessionException, InsufficientRightsException;

	public List<User> getUsersInGroup(Envelope e, String groupId) throws SessionException, InsufficientRightsException;
	
	/**
	 * The includeChilds flag decides whether the members of subgroups count as members of groupId.
	 */
	public List<BaseUser> getBaseUsersInGroup(Envelope e, String groupId, boolean includeChilds) throws SessionException, InsufficientRightsException;

	public List<BaseUser> getLoggedInUsers(Envelope e) throws SessionException, InsufficientRightsException;
	
	public Map<String, LoginInfo> getLoggedInUserLoginInfo(Envelope e) throws SessionException, InsufficientRightsException;
		
	public LoginInfo getLoginInfo(Envelope e, String userId) throws SessionException, InsufficientRightsException;

	/**
	 * The int hours bounds the time span of the returned LoginInfo entries for one user.
	 */
	public List<LoginInfo> getLoginInfoForDashlet(Envelope e, String userId, int hours) throws SessionException, InsufficientRightsException;

	public UserInfo getUserInfo(Envelope e, String userId) throws SessionException, InsufficientRightsException, NotFoundException;
	
	/**
	 * Takes a Session instead of an Envelope and declares only UserlandException, so no session
	 * check is part of this method's contract.
	 */
	public UserEditData createUserEditData(Session session, UserInfo userInfo) throws UserlandException;

	public UserEditData getUserEditData(Envelope e, String userId) throws SessionException, UserlandException;
	
	/**
	 * Takes a plaintext password. addUserWithEncodedPw below takes the already encoded form, and
	 * otherwise both have the same parameters and exceptions. sendPassword is passed through as a
	 * flag.
	 */
	public void addUser(Envelope e, UserEditData userEditData, String password, boolean sendPassword) throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException;
	
	public void addUserWithEncodedPw(Envelope e, UserEditData userEditData, String encodedPassword, boolean sendPassword) throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException;
	
	/**
	 * Unlike addUser, it does not declare LicenseException or InvalidCharacterException.
	 */
	public void editUser(Envelope e, UserEditData userEditData, String password, boolean sendPassword) throws SessionException, SQLException, UserlandException;

	/**
	 * Requires the old password, which is why NotMatchingPasswords is declared. changeUserPassword
	 * below acts on another user instead and replaces that check with a rights check.
	 */
	public void changeMyPassword(Envelope e, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords, InvalidPasswordException, SQLException;

	public void changeUserPassword(Envelope e, String toChangeId, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException, InvalidPasswordException, SQLException;

	/**
	 * Takes an encoded password and, unlike changeUserPassword, does not declare
	 * InvalidPasswordException.
	 */
	public void changeUserEncodedPw(Envelope e, String toChangeId, String newEncodedPw) throws SessionException, InsufficientRightsException, NotFoundException, SQLException;

	/**
	 * Needs no session: it works only on the given password and the stored originalHash, and
	 * returns the result as a boolean.
	 */
	public boolean checkPassword(String password, String originalHash);

	public void deleteUser(Envelope e, String userId) throws SessionException, InsufficientRightsException, NotFoundException;
	
	/**
	 * Same signature as deleteUser. The two differ only in the name, which marks this one as
	 * local.
	 */
	public void deleteUserLocal(Envelope e, String userId) throws SessionException, InsufficientRightsException, NotFoundException;
	
	/**
	 * Returns a user's encoded password as a String. It is the counterpart of changeUserEncodedPw
	 * and addUserWithEncodedPw.
	 */
	public String getUserEncodedPw(Envelope e, String targetId) throws SessionException, InsufficientRightsException;

	//convenience methods
	public UserGroupName getUserGroupNameById(Envelope e, String userId) throws SessionException, InsufficientRightsException;
	
	/**
	 * The matching methods share a pattern: matchText filters, maxNum caps the size of the result,
	 * and alreadyHave passes entries the caller already holds.
	 */
	public List<UserGroupName> getMatchingUserNames(Envelope e, String matchText, int maxNum, List<UserGroupName> alreadyHave, boolean withGroup, boolean onlyActive) throws SessionException, InsufficientRightsException;

	public List<UserGroupName> getMatchingVisibleUserNames(Envelope e, String matchText, String userGroupIdToHide, int maxNum, List<UserGroupName> alreadyHave, boolean removeSelf) throws SessionException, InsufficientRightsException;
	
	public List<UserGroupName> getMatchingDeviceUserNames(Envelope e, String matchText, int maxNum) throws SessionException, InsufficientRightsException;
	
	public List<BaseUser> getMatchingBaseUsers(Envelope e, String matchText, int maxNum, List<BaseUser> alreadyHave, boolean removeSelf) throws SessionException, InsufficientRightsException;

	public List<String> getMatchingGroups(Envelope e, String matchText, int maxNum, List<String> alreadyHave) throws SessionException, InsufficientRightsException;
	
	/**
	 * Overloaded with the next line: this one searches within a single groupId and returns
	 * GroupMemberUser, while the other takes an array of group ids and returns BaseUser.
	 */
	public List<GroupMemberUser> getMatchingGroupMembers(Envelope e, String matchText, String groupId, boolean addRadRightToCheck, int maxNum, List<GroupMemberUser> alreadyHave) throws SessionException, InsufficientRightsException;

	public List<BaseUser> getMatchingGroupMembers(Envelope e, String matchText, String[] groupIds, int maxNum, List<BaseUser> alreadyHave) throws SessionException, InsufficientRightsException;

	public List<BaseUser> getMatchingRadiologists(Envelope e, String matchText, int maxNum, List<BaseUser> alreadyHave) throws SessionException, InsufficientRightsException;

	/**
	 * Takes an Envelope yet declares only NotFoundException, not SessionException.
	 */
	public String getResolvedAuthAgent(Envelope e, String userId) throws NotFoundException;

	public void initUserAccountType(Envelope e) throws SessionException, UserlandException;

	public void lockUsers(Envelope e, String[] toLock) throws SessionException, InsufficientRightsException;

	/**
	 * Locks a single user through a Session and returns an int. It declares no checked exception,
	 * unlike lockUsers, which takes an array and an Envelope.
	 */
	public int lockUserLocal(Session session, String toLock);
	
	public void unlockUsers(Envelope e, String[] toUnlock) throws SessionException, InsufficientRightsException;

	/**
	 * Takes an array of user ids like lockUsers and unlockUsers.
	 */
	public void negateUserLock(Envelope e, String[] toLock) throws SessionException, InsufficientRightsException;
	
	public GroupEditData getGroupEditData(Envelope e, String groupId) throws SessionException, UserlandException;

	public void addGroup(Envelope e, GroupEditData groupEditData) throws SessionException, InvalidCharacterException, UserlandException;

	public void editGroup(Envelope e, GroupEditData groupEditData) throws SessionException, UserlandException;

	/**
	 * Returns a boolean result, unlike deleteUser, which returns nothing. deleteGroupLocal has the
	 * same signature.
	 */
	public boolean deleteGroup(Envelope e, String toDelete) throws SessionException, InsufficientRightsException, NotFoundException;

	public boolean deleteGroupLocal(Envelope e, String toDelete) throws SessionException, InsufficientRightsException, NotFoundException;

	/**
	 * Also declares UserRightException and SQLException, which the other group editing methods do
	 * not.
	 */
	public void editGroupMembers(Envelope e, GroupMembersData membersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, SQLException;
	
	/**
	 * Varargs: callers may pass any number of Right values, including none, which arrives as an
	 * empty array. getUsersHavingRights below has the same shape and returns User objects instead
	 * of ids.
	 */
	public Set<String> getUserIdsHavingRights(Envelope e, Right ... rights) throws UserlandException, SessionException;

	public Set<User> getUsersHavingRights(Envelope e, Right ... rights) throws UserlandException, SessionException;
	
	public boolean hasUserWithMultipleSessionRight(Envelope e) throws UserlandException, SessionException;
	

	//methods for location
	public List<Location> getLocationsForUser(String userId);

	/**
	 * The only location query here that takes an Envelope, and so the only one that can fail with
	 * SessionException or InsufficientRightsException.
	 */
	public List<Location> getAllLocations(Envelope e) throws SessionException, InsufficientRightsException;

	/**
	 * Takes no Envelope. isLocationNeededForAnyUser asks the same question across all users.
	 */
	public boolean isLocationNeededForUser(String userId);

	public boolean isLocationNeededForAnyUser();

	//methods for rights
	public Right findRight(Envelope e, String rightName) throws SessionException, NotFoundException;
	
	/**
	 * Describes one Right as it applies to userId, and is found by the same kind of lookup as
	 * findRight.
	 */
	public RightDescription getRightInfo(Envelope e, Right right, String userId) throws SessionException, NotFoundException;
	
	public List<Right> getPacsRights(Envelope e, boolean includeHiddenRights) throws SessionException;

	/**
	 * The originId and RightType parameters select which extra rights are returned. The
	 * session-free overload further down takes the same two.
	 */
	public List<RightDescription> getExtraRights(Envelope e, String originId, Right.RightType type) throws SessionException;	

	public Set<String> getAllRights(Envelope e, boolean includeHidden) throws SessionException;
	
	/**
	 * Registers a right with an int usage next to its name, description and type. Its session-free
	 * overload takes the same values without the Envelope.
	 */
	public void addMaxUsageRight(Envelope e, String originId, int usage, String rightName, String description, Right.RightType rightType) throws SessionException;

	/**
	 * Takes a bare id and declares no checked exception.
	 */
	public SessionInfo getSessionInfo(String toGet);
	
	//these methods are without session check
	public Right getRight(String rightName) throws NotFoundException;
	
	public List<RightDescription> getExtraRights(String originId, Right.RightType type);	

	public void addMaxUsageRight(String originId, int usage, String rightName, String description, Right.RightType rightType);
	
	//methods for impex
	public UserXmlData getUserXmlData(Envelope e, String userId) throws ExportImportException;

	public Set<UserXmlData> getUsersXmlDataInGroup(Envelope e, String groupId) throws ExportImportException;
	
	/**
	 * The two flags decide whether system groups and inactive users are part of the exported set.
	 */
	public Set<UserXmlData> getAllUsersXmlData(Envelope e, boolean incSysGroups, boolean incInactive) throws ExportImportException;

	/**
	 * The restore flag is present only on the user saver and on save7UserData, not on
	 * saveGroupXmlData.
	 */
	public UserImportResult saveUserXmlData(Envelope e, UserXmlData toSave, boolean add, boolean restore) throws AlreadyExistsException, ExportImportException;

	public GroupXmlData getGroupXmlData(Envelope e, String groupId) throws ExportImportException;

	public Set<GroupXmlData> getAllGroupsXmlData(Envelope e) throws ExportImportException;

	public UserImportResult saveGroupXmlData(Envelope e, GroupXmlData toSave, boolean add) throws AlreadyExistsException, ExportImportException;

	/**
	 * Takes only an Envelope and no ids, so it applies to every user id and group id the
	 * implementation holds.
	 */
	public void fixSpacesInUserIdGroupId(Envelope e) throws SessionException;
	
	public void saveLocation(Envelope e, Location location, boolean add) throws AlreadyExistsException, ExportImportException;

	/**
	 * Looks up several locations at once from a set of integer ids and wraps them in a
	 * GetLocationsResult.
	 */
	public GetLocationsResult getLocationByIds(Set<Integer> toGet);
	
	/**
	 * Declares SQLException directly.
	 */
	public int getNumOfUsageForRight(String rightToCheck) throws SQLException;
	
	public void checkInitUserEffectiveRights() throws SQLException, NotFoundException;

	/**
	 * Declares AlreadyExistsException, so creating groups that are already present is reported as
	 * an exception.
	 */
	public void initGroups(Envelope e) throws AlreadyExistsException, UserRightException, SessionException, InsufficientRightsException;

	public void handleTimeouts();

	public void removeUserWorkstation(Envelope e, String idToDelete) throws InsufficientRightsException, SessionException;

	/**
	 * Takes a group id with no Envelope and declares no checked exception.
	 */
	public Set<String> getUserIdsInGroup(String rootGroup);

	/**
	 * Returns the rights that apply to one user, checked against the caller's Envelope.
	 */
	public List<Right> getUserEffectiveRights(Envelope e, String userId) throws InsufficientRightsException, SessionException;
	
	/**
	 * Takes both a devicePw and a password next to the UserInfo, plus the add and restore flags,
	 * and returns a list of strings.
	 */
	public List<String> save7UserData(Envelope e, UserInfo toSave, String devicePw, String password, 
			          boolean add, boolean restore) throws ExportImportException;

	/**
	 * Takes two file paths and returns an int. Failure is declared as StopProliferationException.
	 */
	public int importFromMixedMode(String path, String collectedLogFilePath) throws StopProliferationException;
	
	public void handleOldSessions();

	/**
	 * Receives the installed plugins in a TreeMap, so they arrive sorted by their String key.
	 */
	public void handlePluginRights(TreeMap<String, Plugin> installed);

	/**
	 * Overloaded with the next line: this form takes a Session and declares nothing, while the
	 * Envelope form declares SessionException. sendBroadcastToSupport shares the Session form.
	 */
	public void sendBroadcastToAdmins(Session s, String sender, String subject, boolean urgent);

	public void sendBroadcastToAdmins(Envelope e, String sender, String subject, boolean urgent) throws SessionException;

	public void sendBroadcastToSupport(Session s, String sender, String subject, boolean urgent);

	/**
	 * The backup methods are keyed by viewerId and backupId. Each declares SessionException and
	 * InsufficientRightsException.
	 */
	public ViewerProfileBackupPageData getViewerProfileBackupData(Envelope e, String viewerId) throws SessionException, InsufficientRightsException;
	public String getBackupListXml(Envelope e, String viewerId, boolean incRestoreButtons) throws SessionException, InsufficientRightsException;
	/**
	 * Takes a backupId plus a new name and description, and returns a String.
	 */
	public String saveBackupAsCustom(Envelope e, String backupId, String newBackupName, String newBackupDesc) throws SessionException, InsufficientRightsException;
	public boolean deleteCustomBackup(Envelope e, String viewerId, String backupId) throws SessionException, InsufficientRightsException;
	public boolean restoreBackup(Envelope e, String viewerId, String backupId) throws SessionException, InsufficientRightsException;
	
	/**
	 * The add flag decides whether the acknowledgement for fieldWithPrefix is added or removed.
	 * isStudyCleanupWarningAcknowledged reads the same key without an Envelope.
	 */
	public void updateStudyCleanupAck(Envelope e, String fieldWithPrefix,  boolean add) throws SessionException, InsufficientRightsException;

	public boolean isStudyCleanupWarningAcknowledged(String fieldWithPrefix);
	
	//methods for pending contact
	public boolean initPendingContacts(Envelope e, SettingPendingContacts settingPendingContacts) throws SessionException, NotFoundException, IOException;

	/**
	 * The password counterpart of initPendingContacts. It additionally declares the key-derivation
	 * exceptions NoSuchAlgorithmException and InvalidKeySpecException, along with the password
	 * exceptions.
	 */
	public boolean initPendingPassword(Envelope e, SettingPendingPassword pendingPw) throws SessionException, NotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NotMatchingPasswords, InvalidPasswordException, SQLException;

	public boolean hasPendingChanges(Envelope e, OpToConfirmEnum op) throws IOException, SessionException;
	
	public MultilevelConfirmData getMfaConfirmTargetPageData(Envelope e, OpToConfirmEnum op) throws SessionException, IOException, UserlandException;

	/**
	 * Sends confirmCode toward the preferred LoginConfirmationTarget, and declares
	 * InterruptedException, so the calling thread may be interrupted while it runs.
	 */
	public void sendConfirmCode(Envelope e, OpToConfirmEnum op, String confirmCode, LoginConfirmationTarget preferredTarget) throws SessionException, IOException, NotFoundException, InterruptedException, UserlandException ;

	/**
	 * Returns whether confirmCode is accepted for the given operation. The apply methods below
	 * carry out the change itself.
	 */
	public boolean checkConfirmCode(Envelope e, OpToConfirmEnum op, String confirmCode) throws SessionException, IOException, SQLException, UserlandException;

	/**
	 * Takes the UserInfo to apply. applyPendingPwChange takes only the Envelope.
	 */
	public void applyPendingContactChanges(Envelope e, UserInfo userData) throws SessionException, IOException, NotFoundException, UserRightException, ContactException, SQLException;

	public void applyPendingPwChange(Envelope e) throws SessionException, IOException, NotFoundException, NotMatchingPasswords, SQLException;
	
	/**
	 * Drops the pending change of the given kind.
	 */
	public void cancelPendingChanges(Envelope e, OpToConfirmEnum op) throws SessionException, IOException;
	
	/**
	 * Returns a boolean, while getDupContactsCsv below returns a CSV string. The CSV variant also
	 * declares IOException.
	 */
	public boolean dupContacts(Envelope e) throws SessionException, InsufficientRightsException;
	
	public String getDupContactsCsv(Envelope e) throws SessionException, InsufficientRightsException, IOException;
	
	/**
	 * Takes no Envelope and declares EPException. The returned type is named infoAboutUsers.
	 */
	public infoAboutUsers getInfoAboutUsers() throws EPException;
}
