package com.calretro.pacs.services.usermanager.client.interfaces;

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
import com.calretro.pacs.services.usermanager.client.UserManagerCaller;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface UserManagerFacade
{
  /**
   * The Constant Caller.
   */
  public static final UserManagerCaller Caller = new UserManagerCaller();

  /**
   * Checks if this is a testing environment.
   *
   * @return true, if testing
   */
  boolean isTesting();

  /**
   * It returns Envelope only as a return value. See the other {@link UserManagerFacade#loginForSessionId} wrapper as well.
   *
   * @param httpServletRequest the http servlet request
   * @param response the response
   * @param userId the user id
   * @param encodedPassword the encoded password
   * @return
   *    Sessit Session wrapped into an Envelope
   * @throws SessionException
   *    throws it if login fails.
   */
  Envelope login(HttpServletRequest httpServletRequest, HttpServletResponse response, String userId, String encodedPassword) throws SessionException;

  /**
   * Same as {@link UserManagerFacade#login}, with just a String (sessionId) as a return value instead of an Envelope (which contains sessionId inside)
   *
   * @param request the request
   * @param response the response
   * @param userId the user id
   * @param encodedPwd the encoded pwd
   * @return sessionId
   * @throws SessionException
   *    throws it if login fails.
   */
  String loginForSessionId(HttpServletRequest request, HttpServletResponse response, String userId, String encodedPwd) throws SessionException;

  /**
   * Login which records the location as well.
   *
   * Overloaded version of {@link UserManagerFacade#login}
   *
   * @param request the request
   * @param response the response
   * @param userId the user id
   * @param encodedPassword the encoded password
   * @param locationId the location id
   * @return session
   * @throws SessionException
   *    throws it if login fails.
   */
  Envelope loginWithLocation(HttpServletRequest request, HttpServletResponse response, String userId, String encodedPassword, int locationId) throws SessionException;

  /**
   * Create a session, but not a real one, a prefetch session, which
   * can be used to get the data needed before we redirect.
   *
   * @see UserManagerFacade#loginWithKeyIntoAddress
   *
   * @param request the request
   * @param response the response
   * @param userId the user id
   * @return sessit session (prefetch)
   */
  Session createPrefetchSession(HttpServletRequest request, HttpServletResponse response, String userId) throws SessionException;

  /**
   * Invalidate session.
   *
   * @param request the request
   * @param response the response
   * @throws SessionException
   *    throws it if session is invalid.
   */
  void logout(HttpServletRequest request, HttpServletResponse response) throws SessionException;

  /**
   * Recreates the session of the requesting user.
   *
   * @param request the request
   * @param response the response
   */
  void recreateMySession(HttpServletRequest request, HttpServletResponse response) throws SessionException;

  /**
   * Recreates the sessions of the given user.
   *
   * @param userId the user id
   */
  void recreateUserSession(String userId) throws SessionException;

  /**
   * Check sessit session
   * @param sessionId the sessionId to check
   * @throws SessionException if the session is invalid
   */
  void checkSession(String sessionId) throws SessionException;

  /**
   * Login the given user as a service.
   *
   * @param userId the user id
   * @return the envelope
   */
  Envelope loginService(String userId) throws SessionException;

  /**
   * Service login used when extending the license.
   *
   * @return the envelope
   */
  Envelope loginServiceForLicenceExtension() throws SessionException;

  /**
   * Update viewer id in the UserManager session.
   *
   * @param envelope the envelope
   * @param viewerId the new viewer id
   * @throws SessionException
   *    Throws if no session exists
   */
  void updateViewerId(Envelope envelope, String viewerId) throws SessionException;

  /**
   * Login by username, and IP.
   *
   * @param request the request
   * @param response the response
   * @param userId the user id
   * @param host the host
   * @return the envelope
   * @throws SessionException on error.
   */
  Envelope loginWebservice(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress host) throws SessionException;


  /**
   * Exchanges the given key for a session on the given host.
   */
  Envelope loginWithKeyIntoAddress(HttpServletResponse response, String key, InetAddress remoteSubstituteHost) throws SessionException;


  /**
   * Collect available two factor targets for login confirmation from the available authenticators.
   *
   * @param userId the user id to check the available auth targets for
   */
  List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId);

  /**
   * @return true if the multilevel login priority is set
   */
  boolean isMultilevelAuthSet();

  /**
   * Multilevel login.
   *
   * @param request the request
   * @param userId the user id
   * @param loginRequest
   *          - the login request sent by client, that contains the auth level
   *          data
   * @return the client data
   * @throws SessionException if login fails
   */
  ClientStuff multilevelLogin(HttpServletRequest request, String userId, LoginParam loginRequest) throws SessionException;

  /**
   * Counts the users who cannot log in.
   *
   * @param loginParam the login auth type
   * @return the int
   */
  int countUsersCannotLogin(LoginAuthType loginParam);

  /**
   * Update single session's last seen date to "now()"
   *
   * @param sessionId the session id
   */
  void updateLastSeen(String sessionId) throws SessionException;

  /**
   * To return the sessions currently open by the user identified by the envelope itself.
   *
   * @param envelope the envelope
   * @return the sessions
   */
  List<SessionInfo> getMySessions(Envelope envelope) throws SessionException;

  /**
   * get Currently available MDPAC subsessions for any user identified by userId
   *
   * @param envelope
   *    Authorized envelope of the administrator who checks ...
   * @param userId the user id
   * @return the sessions
   */
  List<SessionInfo> getUserSessions(Envelope envelope, String userId) throws SessionException, InsufficientRightsException;


  /**
   * Admin deletes given sessionId.
   *
   * @param envelope the admin envelope
   * @param sessionId - the sessionId that has to be disabled
   */
  void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException;

  /**
   * Return existing Session Sit session.
   *
   * @param httpServletRequest the http servlet request
   * @param response the response
   * @return the sessit session
   * @throws SessionException
   *    If no pacs cookie exists in httpServletRequest
   * @throws IMRedirectedException
   *    redirect
   */
  Session getSessitaSession(HttpServletRequest httpServletRequest, HttpServletResponse response) throws SessionException, IMRedirectedException;

  /**
   * Returns session by sessionId given by cookie.
   * No session-part checking is done.
   *
   * @param httpServletRequest the http servlet request
   * @param response the response
   * @return the sessit session
   * @throws SessionException
   *    If no pacs cookie exists in httpServletRequest
   */
  Session getSessitaSessionNoSessParCheck(HttpServletRequest httpServletRequest, HttpServletResponse response) throws SessionException;

  /**
   * Returns the first session which can be retrieved.
   *
   * @param request the request
   * @param response the response
   * @return any kind of session, maybe empty
   */
  Session getSessitaSessionNoEx(HttpServletRequest request, HttpServletResponse response);


  /**
   * Get the sessit session which is associated with the request.
   *
   * @param httpServletRequest the http servlet request
   * @param response the response
   * @param fromAnotherIp the source
   * @return the sessit session
   * @throws SessionException
   *    When session don't exist or problem is on the another side
   */
  Session getSessitaSession(HttpServletRequest httpServletRequest, HttpServletResponse response, SessionIdSource fromAnotherIp) throws SessionException;

  /**
   * Get session id for the current session
   *
   * @param request the request
   * @return the session id
   */
  String getEnvelopeManagerSessionId(HttpServletRequest request);

  /**
   * Get sessit session from Envelope.
   *
   * @param request - to getting cookie for the sessionId
   * @return the sessit session
   */
  Session getEnvelopeManagerSession(HttpServletRequest request, HttpServletResponse response) throws SessionException;

  /**
   * Check Envelope for sessionId. Try to create sessit session from id.
   *
   * @param req the HttpServletRequest
   * @param response HttpServletResponse
   * @param envelope the envelope
   * @return the sessit session
   * @throws SessionException when session retrieval failed
   */
  Session checkEnvelope(HttpServletRequest req, HttpServletResponse response, Envelope envelope) throws SessionException;

  /**
   * Check for rmi substitute.
   *
   * @param envelope to produce sessionId for finding the original session
   * @return substitute session, if possible, if not, session for me
   */
  Session checkForRmiSubstitute(Envelope envelope) throws SessionException;

  /**
   * Extension for {@link UserManagerFacade#checkForRmiSubstitute(Envelope)}, Try to create Sessit Session object.
   *
   * @param request the request
   * @param response the response
   * @param sessionInfo the session info for lookup
   * @return
   *   sessit session
   */
  Session checkForRmiSubstitute(HttpServletRequest request, HttpServletResponse response, SessionInfo sessionInfo) throws SessionException, UnknownHostException;

  /**
   * Is session.
   * Exists, and has an address which is not local.
   *
   * @param sessionId to check
   * @return true, if is session remote
   */
  boolean isSessionRemote(String sessionId);

  /**
   * Returns the device the session belongs to.
   *
   * @param sessionId to check
   * @return the device, or null if the session has none
   */
  String getDeviceForSession(String sessionId);

  /**
   * Look up web service session objects
   *
   * @param req - the http servlet request
   * @param response - the httpResponse
   * @param sessionId to find
   * @return envelope object
   * @throws SessionException
   *    throws it if session could not be found.
   */
  Envelope lookupWebserviceSession(HttpServletRequest req, HttpServletResponse response, String sessionId) throws SessionException;

  /**
   * Check if this sessionId allows my action.
   *
   * @param envelope - Envelope for given sessionId
   * @return session object for given sessionId
   */
  Session sessionSignatureCheck(Envelope envelope) throws SessionException;

  /**
   * Gets the user from sessit server by userId.
   *
   * @param envelope the envelope
   * @param userId the user id to look up
   * @return the user found
   * @throws NotFoundException the not found exception If the userId is not found in the server
   */
  User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException;

  /**
   * Gets the group by group id.
   *
   * @param envelope the envelope
   * @param groupId the group id to search for
   * @return the group
   * @throws NotFoundException the not found exception On groupId not found in the server
   */
  Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException;

  /**
   * Get users list without fetching users' rights.
   *
   * @param envelope the envelope
   * @return a lits of the users
   * @throws SessionException the session exception
   * @throws InsufficientRightsException
   *    If Envelope has no "can see userlist" rights, then throw
   */
  List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException;

  /**
   * Get BaseUser by user id.
   *
   * @param envelope the envelope
   * @param userId the user id
   * @return the base user
   * @throws SessionException the session exception
   * @throws InsufficientRightsException
   *    if the envelope owner has no authorisation to perform this action at all.
   * @throws NotFoundException
   *    If userId not found.
   */
  BaseUser getBaseUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException;

  /**
   * Get the userIds of all users the requesting user can see.
   *
   * @param envelope the current envelope
   * @return the all user ids
   * @throws SessionException the session exception
   * @throws InsufficientRightsException
   *    If Envelope has no "can see userlist" rights, then throw
   */
  Set<String> getAllUserIds(Envelope envelope) throws SessionException, InsufficientRightsException;

  /**
   * Get user list including deviceId.
   *
   * @param envelope the envelope
   * @return the all users
   * @throws SessionException the session exception
   * @throws InsufficientRightsException the insufficient rights exception
   */
  List<BaseUser> getAllBaseUsers(Envelope envelope) throws SessionException, InsufficientRightsException;

  /**
   * Like {@link UserManagerFacade#getAllBaseUsers} but only device users.
   *
   * @param envelope the envelope
   * @return the device users
   * @throws SessionException the session exception
   * @throws InsufficientRightsException
   *    If Envelope has no "can see userlist" rights, then throw
   */
  List<BaseUser> getDeviceUsers(Envelope envelope) throws SessionException, InsufficientRightsException;

  /**
   * Get the complete user list with all rights.
   *
   * @param envelope the envelope
   * @return the all users with statics
   * @throws SessionException the session exception
   * @throws InsufficientRightsException
   *    If Envelope has no "can see userlist" rights, then throw
   */
  List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException;

  /**
   * Get all groups a user can see.
   *
   * @param envelope the envelope
   * @return the all groups
   * @throws SessionException the session exception
   * @throws InsufficientRightsException
   *    If Envelope has no "can see userlist" rights, then, throw
   */
  List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException;

  /**
   * Get all user group as id the requestors authorisation allows him to see.
   *
   * @param envelope the envelope
   * @return the all group ids
   * @throws SessionException the session exception
   * @throws InsufficientRightsException
   *    If Envelope has no "can see userlist" rights, then, throw
   */
  Set<String> getAllGroupIds(Envelope envelope) throws SessionException, InsufficientRightsException;

  /**
   * Get all users from a given userGroup.
   *
   * @param envelope the envelope
   * @param groupId the group id to lookup
   * @return list of the user in the given group.
   * @throws InsufficientRightsException
   *    If Envelope has no "can see userlist" rights, then, throw
   */
  List<User> getUsersInGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException;


  /**
   * Gets the currently logged in users.
   */
  List<BaseUser> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException;

  /**
   * Gets the LoginInfo entity for a given username.
   *
   * @param envelope the envelope
   * @param username the username to getting LoginInfo to
   * @return LoginInfo entity for a given username.
   * @throws SessionException the session exception
   * @throws InsufficientRightsException
   *    If Envelope has no "can see userlist" rights, then, throw
   */
  LoginInfo getLoginInfo(Envelope envelope, String username) throws SessionException, InsufficientRightsException;


  /**
   * Return last times logins to show them in a table in Dashlet.
   *
   * @param username the username
   * @param pageSize the page size
   * @return a list of LoginInfo entities
   * @throws SessionException the session exception
   * @throws InsufficientRightsException
   *    If Envelope has no "can see userlist" rights, then, throw
   */
  List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, String username, int pageSize) throws SessionException, InsufficientRightsException;

  /**
   * Faster version of getUserEditData.
   *
   * @param envelope the envelope
   * @param userId the user id
   * @return info about the logged in user
   * @throws SessionException the session exception
   * @throws InsufficientRightsException
   *    If Envelope has no "can see userlist" rights, then, throw
   */
  UserInfo getUserInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException;

  /**
   * Transform UserInfo to UserEditData
   *
   * @param session the session
   * @param userInfo the user info
   * @return user data object, which can be used to manage the users
   * @throws OwnXMLParseException
   *       If UserInfo can not be perse to UserEditData
   */
  UserEditData createUserEditData(Session session, UserInfo userInfo) throws OwnXMLParseException;

  /**
   * generate user edit data object from BaseUser object
   *
   * @param envelope the envelope
   * @param userId the user id of object to edit
   * @return a data object which collects all data to edit a user
   * @throws SessionException the session exception
   * @throws NotFoundException
   *    If user with userId not exists, throw.
   * @throws InsufficientRightsException
   *    If Envelope has no "can see userlist" rights, then, throw
   */
  UserEditData getUserEditData(Envelope envelope, String userId) throws SessionException, NotFoundException, InsufficientRightsException;

  /**
   * Create a new user, based on the given edit data object
   *
   * @param envelope the envelope
   * @param userEditData - the data of the user user to add
   * @param password the password
   * @throws SessionException the session exception
   */
  void addUser(Envelope envelope, UserEditData userEditData, String password) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException;


  /**
   * Create a new user with pre encoded password.
   *
   * @param envelope the envelope
   * @param userEditData - the data of the user user to add
   * @param userEncodedPw the user encoded pw
   */
  void addUserWithEncodedPw(Envelope envelope, UserEditData userEditData, String userEncodedPw) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException;


  /**
   * Update an existing user, based on the given edit data object
   *
   * @param envelope the envelope
   * @param userEditData - the data of the user user to change
   * @throws SessionException the session exception
   * @throws NotFoundException if user with the userId of the userEditData does not exist
   */
  void editUser(Envelope envelope, UserEditData userEditData) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException;

  /**
   * Change current logged user's password.
   *
   * @param envelope the envelope
   * @param oldPassword the old password
   * @param newPassword the new password
   * @throws SessionException the session exception
   * @throws NotFoundException if no user with the userId exists
   * @throws NotMatchingPasswords if the passwords do not match
   */
  void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords;

  /**
   * Change the password of the user given by "userId", to "newPassword".
   *
   * @param envelope the envelope
   * @param userId the user id
   * @param newPassword - the new password
   * @throws SessionException the session exception
   * @throws InsufficientRightsException if the current user isn't an admin
   * @throws NotFoundException if no user with the userId exists
   */
  void changeUserPassword(Envelope envelope, String userId, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException;

  /**
   * Change user password with an already encoded string.
   *
   * @param envelope the envelope
   * @param userId the user id
   * @param newEncodedPassword the new encoded user password
   * @throws SessionException the session exception
   * @throws InsufficientRightsException the insufficient rights exception
   * @throws NotFoundException the not found exception
   */
  void changeUserEncodedPw(Envelope envelope, String userId, String newEncodedPassword) throws SessionException, InsufficientRightsException, NotFoundException;

  /**
   * Delete a User with the given userName.
   *
   * @param envelope the envelope
   * @param userId - the username of user to delete
   * @throws SessionException the session exception
   * @throws InsufficientRightsException if the current user isn't an admin
   * @throws NotFoundException
   *    throws it if user not found by given userId.
   */
  void deleteUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException;

  /**
   * Get the encoded user password to transfer the user
   * to another site.
   *
   * @param envelope the envelope
   * @param userId the user id
   * @return the user encoded password
   * @throws SessionException the session exception
   * @throws InsufficientRightsException
   *    If the logged-in user is not the system user
   */
  String getUserEncodedPw(Envelope envelope, String userId) throws SessionException, InsufficientRightsException;

  /**
   * Adds a user-group.
   *
   * @param envelope the envelope
   * @param group the group to add
   * @throws SessionException the session exception
   * @throws InsufficientRightsException the insufficient rights exception
   */
  void addGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException;

  /**
   * Edits the given group.
   *
   * @param envelope the envelope
   * @param group the group to edit
   * @throws SessionException the session exception
   * @throws InsufficientRightsException the insufficient rights exception
   * @throws NotFoundException if the group does not exists in the DB
   */
  void editGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException;

  /**
   * Delete a user-group by its name.
   *
   * @param envelope the envelope
   * @param groupId - the name of the group
   * @return true - if delete was successful
   * @throws SessionException the session exception
   * @throws InsufficientRightsException the insufficient rights exception
   * @throws NotFoundException if no group with the given groupId exists in the DB
   */
  boolean deleteGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException;

  /**
   * Gets groups data.
   *
   * @param envelope the envelope
   * @param groupId the group id
   * @return the groups data
   * @throws SessionException the session exception
   * @throws InsufficientRightsException the insufficient rights exception
   * @throws NotFoundException the not found exception If groupId does not exists in the UMS DB
   */
  GroupMembersData getGroupMembersData(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException;

  /**
   * Edits group membership data.
   *
   * @param envelope the envelope
   * @param groupMembersData - the data about group-user-membership
   * @throws SessionException the session exception
   * @throws NotFoundException if a given group, or user does not exist
   * @throws InsufficientRightsException the insufficient rights exception
   */
  void editGroupMembers(Envelope envelope, GroupMembersData groupMembersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException;

  /**
   * For the given rights, return the ids of the users
   * who have the given rights.
   *
   * @param envelope the envelope
   * @param rights the right to refer
   * @return the users with given rights
   * @throws UserlandException - if no rights given to search for
   * @throws SessionException - if the envelope is invalid
   */
  Set<String> getUserIdsHavingRights(Envelope envelope, Right... rights) throws UserlandException, SessionException;

  /**
   * For the given right array,
   * get users who have the given rights.
   *
   * @param envelope the envelope
   * @param rights the rights to refer
   * @return the users by rights
   */
  Set<User> getUsersHavingRights(Envelope envelope, Right... rights) throws UserlandException, SessionException;


  /**
   * Does some users has the multiple session rights set.
   *
   * @param envelope the envelope
   * @return true - if some of the users has the right
   */
  boolean hasUserWithMultipleSessionRight(Envelope envelope) throws UserlandException, SessionException;

  /**
   * Gets the locations for user.
   *
   * @param userId the user id
   * @return the locations for user
   */
  List<Location> getLocationsForUser(String userId);


  /**
   * Gets all locations.
   *
   * @return the all locations
   */
  List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException;

  /**
   * Is location needed for user.
   *
   * @param userId the user id
   * @return true if location is needed for the user to log in
   */
  boolean isLocationNeededForUser(String userId);

  /**
   * Is location needed for any user.
   *
   * @return true if location is needed for any user to log in
   */
  boolean isLocationNeededForAnyUser();

  /**
   * Retrieve a right from the UserManager by the given id.
   *
   * @param envelope the envelope
   * @param rightId the right id to look up
   * @return the found right from UM
   * @throws NotFoundException if no right was found with the given id
   */
  Right findRight(Envelope envelope, String rightId) throws SessionException, NotFoundException;

  /**
   * Gets the right definition data.
   *
   * @param envelope the envelope
   * @param userRight the user right to look up
   * @param userId the user id
   * @return the right description
   * @throws NotFoundException the not found exception
   */
  RightDescription getRightInfo(Envelope envelope, Right userRight, String userId) throws SessionException, NotFoundException;

  /**
   * Return the rights defined internally for PACS.
   *
   * @param envelope the envelope
   * @param userDefinedRights the user defined rights
   * @return the pacs rights
   * @throws SessionException the session exception
   */
  List<Right> getPacsRights(Envelope envelope, boolean userDefinedRights) throws SessionException;

  /**
   * Gets the right definition data.
   *
   * @param envelope the envelope
   * @param userId the user id
   * @param userDefinedRight the user defined rights
   * @return the right descriptions
   * @throws SessionException the session exception
   */
  List<RightDescription> getExtraRights(Envelope envelope, String userId, Right.RightType userDefinedRight) throws SessionException;

  /**
   * Return with all rights the requesting user can see.
   *
   * @param envelope the envelope
   * @param showUserIds the show user ids
   * @return the all rights
   */
  Set<String> getAllRights(Envelope envelope, boolean showUserIds) throws SessionException;

  /**
   * Add max usage to the UserManager.
   *
   * @param envelope the envelope
   * @param rightName the right name
   * @param maxUsage the max usage to define
   * @param userId the user id
   * @param rightDescription the right description
   * @param userDefinedRight the user defined rights
   * @throws SessionException the session exception
   */
  void addMaxUsageRight(Envelope envelope, String rightName, int maxUsage, String userId, String rightDescription, Right.RightType userDefinedRight) throws SessionException;

  /**
   * Gets the system user id.
   *
   * @return the system user id
   */
  String getSystemUserid();

  /**
   * Gets the session info.
   *
   * @param sessionId the session id
   * @return the session info
   */
  SessionInfo getSessionInfo(String sessionId);

  /**
   * Gets the right by id.
   *
   * @param rightId the right id to find
   * @return the found right
   * @throws NotFoundException the not found exception
   */
  Right getRight(String rightId) throws NotFoundException;

  /**
   * Gets the right definition data.
   *
   * @param userId the user id
   * @param definedRight the defined right
   * @return the right descriptions
   */
  List<RightDescription> getExtraRights(String userId, Right.RightType definedRight);

  /**
   * Adds the max usage right.
   *
   * @param rightName the right name
   * @param maxUsage the max usage
   * @param userId the user id
   * @param rightDescription the right description
   * @param definedRight the defined right
   */
  void addMaxUsageRight(String rightName, int maxUsage, String userId, String rightDescription, Right.RightType definedRight);

  /**
   * Gets an already fully loaded object.
   *
   * @param envelope the envelope
   * @param userId the user id
   * @return the user xml data
   * @throws ExportImportException
   *     throws it when an error occurred.
   */
  UserXmlData getUserXmlData(Envelope envelope, String userId) throws ExportImportException;

  /**
   * Gets the users in group fully loaded.
   *
   * @param envelope the envelope
   * @param groupId the group id
   * @return the users xml data in group
   * @throws ExportImportException the export import exception
   */
  Set<UserXmlData> getUsersXmlDataInGroup(Envelope envelope, String groupId) throws ExportImportException;

  /**
   * Gets the all users fully loaded.
   *
   * @param envelope the envelope
   * @param noPwUpdate the no pw update
   * @param includeDisabled the include disabled
   * @return the all users xml data
   * @throws ExportImportException the export import exception
   */
  Set<UserXmlData> getAllUsersXmlData(Envelope envelope, boolean noPwUpdate, boolean includeDisabled) throws ExportImportException;

  /**
   * Saves the user xml data.
   *
   * @param envelope the envelope
   * @param userXmlData the user bean
   * @param includeDisabled the include disabled flag
   * @throws AlreadyExistsException the already exists exception
   * @throws ExportImportException the export import exception
   */
  void saveUserXmlData(Envelope envelope, UserXmlData userXmlData, boolean includeDisabled) throws AlreadyExistsException, ExportImportException;


  /**
   * Gets the group xml data.
   *
   * @param envelope the envelope
   * @param groupId the group id
   * @return the group xml data
   * @throws ExportImportException the export import exception
   */
  GroupXmlData getGroupXmlData(Envelope envelope, String groupId) throws ExportImportException;

  /**
   * All groups.
   *
   * @param envelope the envelope
   * @return the all groups xml data
   * @throws ExportImportException the export import exception
   */
  Set<GroupXmlData> getAllGroupsXmlData(Envelope envelope) throws ExportImportException;

  /**
   * Saves the group xml data.
   *
   * @param envelope the envelope
   * @param groupXmlData the group bean
   * @param includeDisabled the include disabled flag
   * @throws AlreadyExistsException the already exists exception
   * @throws ExportImportException the export import exception
   */
  void saveGroupXmlData(Envelope envelope, GroupXmlData groupXmlData, boolean includeDisabled) throws AlreadyExistsException, ExportImportException;

  /**
   * Saves locaton from admin client.
   *
   * @param envelope the envelope
   * @param location the location
   * @param isNew whether the location is new
   * @throws AlreadyExistsException the already exists exception
   * @throws ExportImportException the export import exception
   */
  void saveLocation(Envelope envelope, Location location, boolean isNew) throws AlreadyExistsException, ExportImportException;

  /**
   * Gets the location by ids.
   *
   * @param locationIds the location ids
   * @return the location by ids
   * @throws NotFoundException the not found exception
   */
  Set<Location> getLocationByIds(Set<Integer> locationIds) throws NotFoundException;

  /**
   * Gets the num of usage for right.
   *
   * @param rightName the right name
   * @return the num of usage for right
   * @throws SQLException the SQL exception
   */
  int getNumOfUsageForRight(String rightName) throws SQLException;

  /**
   * Checks the 7.8 upgrade.
   */
  void check78Upgrade();

  /**
   * Checks for init effective rights. And init.
   *
   * @throws SQLException
   */
  void checkInitUserEffectiveRights() throws SQLException;

  /**
   * Handle user session timeouts.
   */
  void handleTimeouts();

    /**
     * Admin deletes given Workstation.
     *
     * @param session - admin sitta session
     * @param sessitaWorkstationId session id
     * @throws InsufficientRightsException
     */
    void removeUserWorkstation(Session session, String sessitaWorkstationId) throws InsufficientRightsException;
}
