/*
 * Declares the client-side contract for sessions, user and group administration, locations and
 * rights, plus one shared UserManagerCaller in the Caller constant. Login-style methods return an
 * Envelope, and most other methods take that Envelope as their first argument, so a caller must
 * obtain one before it can list, edit or delete anything and hands it back to logout. Failures
 * come back as checked exceptions: SessionException for session problems,
 * InsufficientRightsException and UserRightException for permission checks, NotFoundException and
 * AlreadyExistsException for lookups and creation.
 */
package com.calretro.pacs.services.usermanager.client.interfaces;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
import com.calretro.pacs.services.usermanager.client.UserManagerCaller;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;

import java.net.InetAddress;
import java.util.List;

public interface UserManagerFacade
{
	/**
	 * Interface fields are implicitly public, static and final, so this is one UserManagerCaller
	 * built when the interface is first initialised and shared by every class that reads
	 * UserManagerFacade.Caller.
	 */
	UserManagerCaller Caller = new UserManagerCaller();

	/**
	 * The returned Envelope is what later calls take as their first argument; SessionException is
	 * the only checked failure a bad login can raise.
	 */
	Envelope login(String username, String password, InetAddress inetAddress) throws SessionException;

	Envelope loginWithLocation(String username, String password, InetAddress inetAddress, int locationId) throws SessionException;

	/**
	 * Takes no username or password; the new session is derived from an existing SessionInfo, the
	 * type that getSessionInfo and getMySessions return.
	 */
	Envelope loginWithParentSession(InetAddress inetAddress, SessionInfo parentJavaSession) throws SessionException;

	Envelope createPrefetchSession(InetAddress inetAddress, String site) throws SessionException;

	void logout(Envelope envelope) throws SessionException;

	Envelope recreateSession(Envelope envelope) throws SessionException;

	/**
	 * Returns nothing, so the check's outcome reaches the caller only through whether
	 * SessionException is thrown.
	 */
	void checkSession(String sessionId) throws SessionException;

	/**
	 * Unlike checkSession this declares no checked exception, so an unknown id cannot be signalled
	 * to callers as SessionException.
	 */
	SessionInfo getSessionInfo(String sessionId);

	/**
	 * Like loginWebservice and loginWithKeyIntoAddress, this takes no password: the identity comes
	 * from the argument alone.
	 */
	Envelope loginService(String serviceClassName) throws SessionException;

	Envelope loginServiceForLicenceExtension() throws SessionException;

	void updateViewerId(Envelope envelope, String viewerId) throws SessionException;

	Envelope loginWebservice(String username, InetAddress inetAddress) throws SessionException;

	Envelope loginWithKeyIntoAddress(String key, String address) throws SessionException;

	void updateLastSeen(String sessionId) throws SessionException;

	List<SessionInfo> getMySessions(Envelope envelope) throws SessionException;

	List<SessionInfo> getUserSessions(Envelope envelope, User user) throws SessionException, InsufficientRightsException;

	void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException;

	User getUserByUserId(Envelope envelope, String userPk) throws SessionException, NotFoundException;

	Group getGroupByGroupId(Envelope envelope, String groupPk) throws SessionException, NotFoundException;

	List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException;

	List<User> getDeviceUsers(Envelope envelope) throws SessionException, InsufficientRightsException;

	List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException;

	List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException;

	List<User> getUsersInGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException;

	List<User> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException;

	LoginInfo getLoginInfo(Envelope envelope, User user) throws SessionException, InsufficientRightsException;

	List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, User user) throws SessionException, InsufficientRightsException;

	/**
	 * Same call as the two-argument overload with an extra int passed through to the
	 * implementation; the shown code puts no range on it.
	 */
	List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, User user, int max) throws SessionException, InsufficientRightsException;

	UserInfo getUserInfo(Envelope envelope, User user) throws SessionException, InsufficientRightsException;

	/**
	 * Declares only the broad EPException, unlike the specific exceptions used by addUser and
	 * editUser, so callers must catch EPException here.
	 */
	UserEditData getUserEditData(Envelope envelope, String userId) throws EPException;

	/**
	 * addUser and addUserWithEncodedPw are the only methods that declare LicenseException, so
	 * adding a user is the one place licensing can refuse an operation.
	 */
	void addUser(Envelope envelope, UserEditData newData, String password)
			throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException;

	void addUserWithEncodedPw(Envelope envelope, UserInfo newData, String password)
			throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException;

	void editUser(Envelope envelope, UserEditData editData) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException;

	/**
	 * Takes no User and acts on the account behind the Envelope; it is the only method declaring
	 * NotMatchingPasswords and, unlike changeUserPassword, declares no
	 * InsufficientRightsException.
	 */
	void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords;

	void changeUserPassword(Envelope envelope, User user, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException;

	void changeUserEncodedPw(Envelope envelope, User user, String newEncodedPassword) throws SessionException, InsufficientRightsException, NotFoundException;

	void deleteUser(Envelope envelope, User user) throws SessionException, InsufficientRightsException, NotFoundException;

	String getUserEncodedPw(Envelope envelope, String userId) throws SessionException, InsufficientRightsException;

	GroupEditData getGroupEditData(Envelope envelope, String groupId) throws EPException;

	void addGroup(Envelope envelope, GroupEditData newData) throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException;

	void editGroup(Envelope envelope, GroupEditData editData) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException;

	/**
	 * The only modifier that returns a value; callers must check the boolean as well as catching
	 * the declared exceptions.
	 */
	boolean deleteGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException;

	/**
	 * This and the two isLocationNeeded methods take no Envelope and declare no checked exception,
	 * so they can be called before any login, for example to decide whether to call
	 * loginWithLocation.
	 */
	List<Location> getLocationsForUser(String userId);

	List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException;

	boolean isLocationNeededForUser(String userId);

	boolean isLocationNeededForAnyUser();

	Right findRight(Envelope envelope, String rightName) throws SessionException, NotFoundException;

	RightDescription getRightInfo(Envelope envelope, Right right, String locale) throws SessionException, NotFoundException;

	List<Right> getPacsRights(Envelope envelope) throws SessionException;

	List<RightDescription> getExtraRights(Envelope envelope, String locale, Right.RightType type) throws SessionException;

	void addMaxUsageRight(Envelope envelope, String locale, int ugdLimit, String license_owner, String ugd_comment, Right.RightType ugd) throws SessionException;

	/**
	 * Takes a right name rather than a Right and needs no Envelope, unlike findRight and
	 * getRightInfo.
	 */
	int getNumOfUsageForRight(String right_name);

	String getSystemUserid();
}
