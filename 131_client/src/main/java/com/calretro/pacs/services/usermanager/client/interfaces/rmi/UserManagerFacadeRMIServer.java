/*
 * Adapts a UserManagerFacade to the UserManagerFacadeRMI interface by forwarding each call
 * unchanged to one wrapped facade. The constructor captures that facade once. Each method then
 * passes its arguments, in the same order, to the facade method of the same name and returns that
 * method's result as is, so values, nulls and exceptions all go straight back to the caller. No
 * state besides the facade reference is kept, and nothing is cached, checked or translated here.
 * The only ordering this class needs is construction before use; any sequence that login, session
 * or pending-change operations depend on is enforced by the facade, if at all.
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
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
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

public class UserManagerFacadeRMIServer implements UserManagerFacadeRMI{
  
  /**
   * The single collaborator that every method delegates to. It is assigned only in the constructor
   * and never reassigned, so all callers of this object share the one facade instance along with
   * whatever state and synchronization it has; this class adds no locking of its own.
   */
  private UserManagerFacade facade;
  
  /**
   * Stores the given facade without a null check. A null argument is accepted here and only fails,
   * as a NullPointerException, when the first forwarded method dereferences the field.
   */
  public UserManagerFacadeRMIServer(UserManagerFacade facade){
    this.facade= facade ;
  }

  @Override
  public boolean isTesting() throws RemoteException{
    return facade.isTesting();
  }

  @Override
  public Envelope login(HttpServletRequest req, HttpServletResponse resp, String userId, String pass ,boolean passwordEncoded) throws SessionException, RemoteException{
    return facade.login(req, resp, userId, pass, passwordEncoded);
  }

  @Override
  public String loginForSessionId(HttpServletRequest req, HttpServletResponse resp, String userId, String pass) throws SessionException, RemoteException{
    return facade.loginForSessionId(req, resp, userId, pass);
  }

  @Override
  public Envelope loginWithLocation(HttpServletRequest req, HttpServletResponse resp, String userId, String pass, int locationId , boolean passwordEncoded) throws SessionException, RemoteException{
    return facade.loginWithLocation(req, resp, userId, pass, locationId, passwordEncoded);
  }

  @Override
  public Session createPrefetchSession(HttpServletRequest req, HttpServletResponse resp, String viewerId) throws SessionException, RemoteException{
    return facade.createPrefetchSession(req, resp, viewerId);
  }

  @Override
  public void logout(HttpServletRequest req, HttpServletResponse resp) throws SessionException, RemoteException{
    facade.logout(req, resp);
  }

  @Override
  public void recreateMySession(HttpServletRequest req, HttpServletResponse resp) throws SessionException, RemoteException{
    facade.recreateMySession(req, resp);
  }

  @Override
  public void recreateUserSession(String userId) throws SessionException, RemoteException{
    facade.recreateUserSession(userId);
  }

  @Override
  public void checkSession(String sessionId) throws SessionException, RemoteException{
    facade.checkSession(sessionId);
  }

  @Override
  public Envelope loginServiceForLicenceExtension() throws SessionException, RemoteException{
    return facade.loginServiceForLicenceExtension();
  }

  @Override
  public void updateViewerId(Envelope env, String viewerId) throws SessionException, RemoteException{
    facade.updateViewerId(env, viewerId);
  }

  @Override
  public Envelope loginWebservice(HttpServletRequest req, HttpServletResponse resp, String userId, InetAddress inetAddress) throws SessionException, RemoteException{
    return facade.loginWebservice(req, resp, userId, inetAddress);
  }

  @Override
  public Envelope loginWithKeyIntoAddress(HttpServletRequest req, HttpServletResponse resp, String userId, InetAddress inetAddress) throws SessionException, RemoteException{
    return facade.loginWithKeyIntoAddress(req, resp, userId, inetAddress);
  }

  @Override
  public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId){
    return facade.collectAvailableConfirmTargetList(userId);
  }

  @Override
  public boolean isMultilevelAuthSet() throws RemoteException{
    return facade.isMultilevelAuthSet();
  }

  @Override
  public Set<LoginAuthType> getEnabledMultilevelAuthTypes() throws RemoteException{
    return facade.getEnabledMultilevelAuthTypes();
  }

  @Override
  public ClientStuff multilevelLogin(HttpServletRequest req, String senderName, LoginParam loginAuthParam) throws SessionException, RemoteException{
    return facade.multilevelLogin(req, senderName, loginAuthParam);
  }

  @Override
  public int countUsersCannotLogin(LoginAuthType loginAuthType) throws RemoteException{
    return facade.countUsersCannotLogin(loginAuthType);
  }

  @Override
  public byte[] loginServiceRequest(LoginWithKeyModule lwkModule) throws SessionException, RemoteException{
    return facade.loginServiceRequest(lwkModule);
  }

  @Override
  public Envelope loginServiceVerify(LoginWithKeyModule lwkModule, byte[] signedCode, String userId) throws SessionException, RemoteException{
    return facade.loginServiceVerify(lwkModule, signedCode, userId);
  }

  @Override
  public void checkGuiLoginPermitted(HttpServletRequest req, String userId) throws SessionException, RemoteException{
    facade.checkGuiLoginPermitted(req, userId);
  }

  @Override
  public boolean isWebserviceUser(String userId) throws RemoteException{
    return facade.isWebserviceUser(userId);
  }

  @Override
  public Session wrapRmiSession(SharedRmiSessionInfo rmiSessionInfo, String addr) throws RemoteException, SessionException{
    return facade.wrapRmiSession(rmiSessionInfo, addr);
  }

  @Override
  public SharedRmiSessionInfo getSharedRmiSessionInfo(String sessionId, boolean fromRemoteSSC) throws RemoteException{
    return facade.getSharedRmiSessionInfo(sessionId, fromRemoteSSC);
  }

  @Override
  public void updateLastSeen(String sessionId) throws SessionException, RemoteException{
    facade.updateLastSeen(sessionId);
  }

  @Override
  public List<SessionInfo> getMySessions(Envelope executor) throws SessionException, RemoteException{
    return facade.getMySessions(executor);
  }

  @Override
  public List<SessionInfo> getUserSessions(Envelope executor, String userId) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getUserSessions(executor, userId);
  }

  @Override
  public void logoutSession(Envelope executor, String sessionId) throws SessionException, InsufficientRightsException, RemoteException{
    facade.logoutSession(executor, sessionId);
  }

  @Override
  public Session getSessitaSession(HttpServletRequest req, HttpServletResponse res) throws SessionException, RemoteException, IMRedirectedException{
    return facade.getSessitaSession(req, res);
  }

  @Override
  public Session getSessitaSessionNoSessParCheck(HttpServletRequest req, HttpServletResponse res) throws SessionException, RemoteException{
    return facade.getSessitaSessionNoSessParCheck(req, res);
  }

  @Override
  public void checkSessionIdParamsAndRedirect(HttpServletRequest req, HttpServletResponse resp) throws IMRedirectedException, RemoteException{
    facade.checkSessionIdParamsAndRedirect(req, resp);
  }

  @Override
  public Session getSessitaSessionNoEx(HttpServletRequest req, HttpServletResponse res) throws RemoteException{
    return facade.getSessitaSessionNoEx(req, res);
  }

  @Override
  public Session getSessitaSession(HttpServletRequest req, HttpServletResponse res, SessionIdSource allowRemoteSession) throws SessionException, RemoteException{
    return facade.getSessitaSession(req, res, allowRemoteSession);
  }

  @Override
  public String getEnvelopeManagerSessionId(HttpServletRequest req, HttpServletResponse res) throws RemoteException{
    return facade.getEnvelopeManagerSessionId(req, res);
  }

  @Override
  public Session getEnvelopeManagerSession(HttpServletRequest req, HttpServletResponse res) throws SessionException, RemoteException{
    return facade.getEnvelopeManagerSession(req, res);
  }

  @Override
  public Session getSessionForLogging(Session sess, String ip) throws SessionException, RemoteException{
    return facade.getSessionForLogging(sess, ip);
  }

  @Override
  public Session checkEnvelope(HttpServletRequest req, HttpServletResponse res, Envelope sessionContainer) throws SessionException, RemoteException{
    return facade.checkEnvelope(req, res, sessionContainer);
  }

  @Override
  public Session checkForRmiSubstitute(Envelope sessionContainer) throws SessionException, RemoteException{
    return facade.checkForRmiSubstitute(sessionContainer);
  }

  @Override
  public Session checkForRmiSubstitute(HttpServletRequest req, HttpServletResponse res, SessionInfo sessionInfo) throws SessionException, UnknownHostException, RemoteException{
    return facade.checkForRmiSubstitute(req, res, sessionInfo);
  }

  @Override
  public boolean isSessionRemote(String sessionId) throws RemoteException{
    return facade.isSessionRemote(sessionId);
  }

  @Override
  public String getDeviceForSession(String sessionId) throws RemoteException{
    return facade.getDeviceForSession(sessionId);
  }

  @Override
  public Envelope lookupWebserviceSession(HttpServletRequest req, HttpServletResponse resp, String sessionId) throws SessionException, RemoteException{
    return facade.lookupWebserviceSession(req, resp, sessionId);
  }

  @Override
  public Session sessionSignatureCheck(Envelope sessionContainer) throws SessionException, RemoteException{
    return facade.sessionSignatureCheck(sessionContainer);
  }

  @Override
  public boolean isStaticUser(String userId) throws RemoteException{
    return facade.isStaticUser(userId);
  }

  @Override
  public User getUserByUserId(Envelope executor, String userId) throws SessionException, NotFoundException, RemoteException{
    return facade.getUserByUserId(executor, userId);
  }

  @Override
  public Group getGroupByGroupId(Envelope executor, String groupId) throws SessionException, NotFoundException, RemoteException{
    return facade.getGroupByGroupId(executor, groupId);
  }

  @Override
  public List<User> getAllUsers(Envelope executor) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getAllUsers(executor);
  }

  @Override
  public Set<String> getAllUserIds(Envelope executor) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getAllUserIds(executor);
  }

  @Override
  public BaseUser getBaseUser(Envelope executor, String userId, boolean convertToNickName) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException{
    return facade.getBaseUser(executor, userId, convertToNickName);
  }

  @Override
  public List<BaseUser> getAllBaseUsers(Envelope executor, boolean convertToNickName) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getAllBaseUsers(executor, convertToNickName);
  }

  @Override
  public List<User> getAllUsersWithStatics(Envelope executor) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getAllUsersWithStatics(executor);
  }

  @Override
  public List<Group> getAllGroups(Envelope executor) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getAllGroups(executor);
  }

  @Override
  public Set<String> getAllGroupIds(Envelope executor) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getAllGroupIds(executor);
  }

  @Override
  public List<User> getUsersInGroup(Envelope executor, String groupId) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getUsersInGroup(executor, groupId);
  }

  @Override
  public List<BaseUser> getBaseUsersInGroup(Envelope executor, String groupId, boolean convertToNickName) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getBaseUsersInGroup(executor, groupId, convertToNickName);
  }

  @Override
  public List<BaseUser> getLoggedInUsers(Envelope executor) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getLoggedInUsers(executor);
  }

  @Override
  public LoginInfo getLoginInfo(Envelope executor, String userId) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getLoginInfo(executor, userId);
  }

  @Override
  public List<LoginInfo> getLoginInfoForDashlet(Envelope executor, String userId, int maxMonthDiff) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getLoginInfoForDashlet(executor, userId, maxMonthDiff);
  }

  @Override
  public void addUser(Envelope executor, UserEditData data, String encodedPw,boolean isMergedWithCreateUserWithEncodedPw) throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException, RemoteException{
     facade.addUser(executor, data, encodedPw, isMergedWithCreateUserWithEncodedPw);
  }

  @Override
  public void editUser(Envelope caller, UserEditData newInfo,String passwd,boolean isMergedWithchangeUserEncodedPw) throws SessionException, SQLException, UserlandException, RemoteException{
     facade.editUser(caller, newInfo,passwd, isMergedWithchangeUserEncodedPw);
  }

  @Override
  public void changeMyPassword(Envelope executor, String newOldPw, String newPw) throws SessionException, NotFoundException, NotMatchingPasswords, InvalidPasswordException, SQLException, RemoteException{
    facade.changeMyPassword(executor, newOldPw, newPw);
  }

  @Override
  public void changeUserPassword(Envelope executor, String userId, String pw) throws SessionException, InsufficientRightsException, NotFoundException, InvalidPasswordException, SQLException, RemoteException{
    facade.changeUserPassword(executor, userId, pw);
  }

  @Override
  public void deleteUser(Envelope executor, String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException{
    facade.deleteUser(executor, userId);
  }

  @Override
  public void deleteUserLocal(Envelope executor, String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException{
    facade.deleteUserLocal(executor, userId);
  }

  @Override
  public UserGroupName getUserGroupNameById(Envelope executor, String id) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getUserGroupNameById(executor, id);
  }

  @Override
  public List<UserGroupName> getMatchingUserNames(Envelope executor, String filter, int type, List<UserGroupName> exceptions, boolean sysGrpFilteringEnabled, boolean explValidation) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getMatchingUserNames(executor, filter, type, exceptions, sysGrpFilteringEnabled, explValidation);
  }

  @Override
  public List<UserGroupName> getMatchingVisibleUserNames(Envelope executor, String localUserId, String filter, int type, List<UserGroupName> exceptions, boolean sysGrpFilteringEnabled) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getMatchingVisibleUserNames(executor, localUserId, filter, type, exceptions, sysGrpFilteringEnabled);
  }

  @Override
  public List<UserGroupName> getMatchingDeviceUserNames(Envelope executor, String filter, int type) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getMatchingDeviceUserNames(executor, filter, type);
  }

  @Override
  public List<BaseUser> getMatchingBaseUsers(Envelope executor, String filter, int type, List<BaseUser> exceptions, boolean convertToNickName) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getMatchingBaseUsers(executor, filter, type, exceptions, convertToNickName);
  }

  @Override
  public List<String> getMatchingGroups(Envelope executor, String filter, int type, List<String> exceptions) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getMatchingGroups(executor, filter, type, exceptions);
  }

  @Override
  public List<GroupMemberUser> getMatchingGroupMembers(Envelope executor, String filter, String groupId, boolean isFilteredOutListActual, int type, List<GroupMemberUser> filteredOut) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getMatchingGroupMembers(executor, filter, groupId, isFilteredOutListActual, type, filteredOut);
  }

  @Override
  public List<BaseUser> getMatchingGroupMembers(Envelope executor, String filter, String[] groupArr, int type, List<BaseUser> exceptions) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getMatchingGroupMembers(executor, filter, groupArr, type, exceptions);
  }

  @Override
  public List<BaseUser> getMatchingRadiologists(Envelope executor, String filter, int type, List<BaseUser> exceptions) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getMatchingRadiologists(executor, filter, type, exceptions);
  }

  @Override
  public String getResolvedAuthAgent(Envelope executor, String userId) throws NotFoundException, RemoteException{
    return facade.getResolvedAuthAgent(executor, userId);
  }

  @Override
  public void initUserAccountType(Envelope executor) throws SessionException, UserlandException, RemoteException{
    facade.initUserAccountType(executor);
  }

  @Override
  public void lockUsers(Envelope executor, String[] disableUserIds) throws SessionException, InsufficientRightsException, RemoteException{
    facade.lockUsers(executor, disableUserIds);
  }

  @Override
  public int lockUserLocal(Session executor, String userId) throws RemoteException{
    return facade.lockUserLocal(executor, userId);
  }

  @Override
  public void unlockUsers(Envelope executor, String[] enableUserIds) throws SessionException, InsufficientRightsException, RemoteException{
    facade.unlockUsers(executor, enableUserIds);
  }

  @Override
  public void negateUserLock(Envelope executor, String[] enableUserIds) throws SessionException, InsufficientRightsException, RemoteException{
    facade.negateUserLock(executor, enableUserIds);
  }

  @Override
  public EnumSet<?> getUserDbWebviewerSettingKeys() throws RemoteException{
    return facade.getUserDbWebviewerSettingKeys();
  }

  @Override
  public EnumMap<?, String> loadUserDbWebviewerSettings(String userId) throws RemoteException{
    return facade.loadUserDbWebviewerSettings(userId);
  }

  @Override
  public void deleteUserDbWebviewerSettings(String userId) throws RemoteException{
    facade.deleteUserDbWebviewerSettings(userId);
  }

  @Override
  public GroupEditData getGroupEditData(Envelope executor, String groupId) throws SessionException, UserlandException, RemoteException{
    return facade.getGroupEditData(executor, groupId);
  }

  @Override
  public void addGroup(Envelope executor, GroupEditData newInfo) throws SessionException, InvalidCharacterException, UserlandException, RemoteException{
     facade.addGroup(executor, newInfo);
  }

  @Override
  public void editGroup(Envelope executor, GroupEditData newInfo) throws SessionException, UserlandException, RemoteException{
     facade.editGroup(executor, newInfo);
  }

  @Override
  public boolean deleteGroup(Envelope executor, String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException{
    return facade.deleteGroup(executor, groupId);
  }

  @Override
  public boolean deleteGroupLocal(Envelope executor, String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException{
    return facade.deleteGroupLocal(executor, groupId);
  }

  @Override
  public void editGroupMembers(Envelope executor, GroupMembersData data) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, SQLException, RemoteException{
    facade.editGroupMembers(executor, data);
  }

  @Override
  public List<Location> getLocationsForUser(String userId) throws RemoteException{
    return facade.getLocationsForUser(userId);
  }

  @Override
  public List<Location> getAllLocations(Envelope executor) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getAllLocations(executor);
  }

  @Override
  public boolean isLocationNeededForUser(String userId) throws RemoteException{
    return facade.isLocationNeededForUser(userId);
  }

  @Override
  public boolean isLocationNeededForAnyUser() throws RemoteException{
    return facade.isLocationNeededForAnyUser();
  }

  @Override
  public Right findRight(Envelope executor, String rightKey) throws SessionException, NotFoundException, RemoteException{
    return facade.findRight(executor, rightKey);
  }

  @Override
  public RightDescription getRightInfo(Envelope executor, Right right, String rightKey) throws SessionException, NotFoundException, RemoteException{
    return facade.getRightInfo(executor, right, rightKey);
  }

  @Override
  public List<Right> getPacsRights(Envelope executor, boolean group) throws SessionException, RemoteException{
    return facade.getPacsRights(executor, group);
  }

  @Override
  public List<RightDescription> getExtraRights(Envelope executor, String localization, Right.RightType type) throws SessionException, RemoteException{
    return facade.getExtraRights(executor, localization, type);
  }

  @Override
  public void addMaxUsageRight(Envelope executor, String referencedRightId, int maxUsage, String displayNameKeyword, String descriptionKeyword, Right.RightType type) throws SessionException, RemoteException{
     facade.addMaxUsageRight(executor, referencedRightId, maxUsage, displayNameKeyword, descriptionKeyword, type);
  }

  @Override
  public UserInfo getUserInfo(Envelope executor, String userId) throws SessionException, InsufficientRightsException, RemoteException, NotFoundException{
    return facade.getUserInfo(executor, userId);
  }

  @Override
  public SessionInfo getSessionInfo(String sessionId) throws RemoteException{
    return facade.getSessionInfo(sessionId);
  }

  @Override
  public void addUserWithEncodedPw(Envelope executor, UserEditData data, String encodedPw , boolean isMergedWithAdduser) throws RemoteException, SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException{
     facade.addUserWithEncodedPw(executor, data, encodedPw, isMergedWithAdduser);
  }

  @Override
  public void changeUserEncodedPw(Envelope executor, String userId, String encodedPw) throws RemoteException, SQLException, InsufficientRightsException, NotFoundException, SessionException{
    facade.changeUserEncodedPw(executor, userId, encodedPw);
  }

  @Override
  public String getUserEncodedPw(Envelope executor, String userId) throws RemoteException, InsufficientRightsException, SessionException{
    return facade.getUserEncodedPw(executor, userId);
  }

  @Override
  public UserEditData createUserEditData(Session sess, UserInfo info) throws RemoteException, UserlandException{
    return facade.createUserEditData(sess, info);
  }

  @Override
  public UserEditData getUserEditData(Envelope e, String userId) throws RemoteException, SessionException, UserlandException{
    return facade.getUserEditData(e, userId);
  }

  @Override
  public Set<String> getUserIdsHavingRights(Envelope e, Right... rightArray) throws RemoteException, UserlandException, SessionException{
    return facade.getUserIdsHavingRights(e, rightArray);
  }

  @Override
  public Set<User> getUsersHavingRights(Envelope e, Right... rightArray) throws RemoteException, UserlandException, SessionException{
    return facade.getUsersHavingRights(e, rightArray);
  }

  @Override
  public boolean hasUserWithMultipleSessionRight(Envelope e) throws RemoteException, UserlandException, SessionException{
    return facade.hasUserWithMultipleSessionRight(e);
  }

  @Override
  public Right getRight(String id) throws NotFoundException, RemoteException{
    return facade.getRight(id);
  }

  @Override
  public List<RightDescription> getExtraRights(String identifier, Right.RightType type) throws RemoteException{
    return facade.getExtraRights(identifier, type);
  }

  @Override
  public Set<String> getAllRights(Envelope executor, boolean xmlAdditionalType) throws SessionException, RemoteException{
    return facade.getAllRights(executor, xmlAdditionalType);
  }

  @Override
  public void addMaxUsageRight(String referencedRightId, int maxUsage, String displayNameKeyword, String descriptionKeyword, Right.RightType type) throws RemoteException{
     facade.addMaxUsageRight(referencedRightId, maxUsage, displayNameKeyword, descriptionKeyword, type);
  }

  @Override
  public UserXmlData getUserXmlData(Envelope executor, String userId) throws RemoteException, ExportImportException{
    return facade.getUserXmlData(executor, userId);
  }

  @Override
  public UserImportResult saveUserXmlData(Envelope executor, UserXmlData userXmlData, boolean ignoreSelfProfileLocking, boolean isMergedWithAdduser, UserGroupConversionConfig conversion) throws RemoteException, AlreadyExistsException, ExportImportException{
    return facade.saveUserXmlData(executor, userXmlData, ignoreSelfProfileLocking, isMergedWithAdduser, conversion);
  }

  @Override
  public GroupXmlData getGroupXmlData(Envelope executor, String groupId) throws RemoteException, ExportImportException{
    return facade.getGroupXmlData(executor, groupId);
  }

  @Override
  public UserExportResult getAllUsersGroupsXmlData(Envelope executor, boolean b, boolean bb) throws RemoteException{
    return facade.getAllUsersGroupsXmlData(executor, b, bb);
  }

  @Override
  public UserExportResult getUsersXmlDataInGroup(Envelope executor, String groupId) throws RemoteException, ExportImportException{
    return facade.getUsersXmlDataInGroup(executor, groupId);
  }

  @Override
  public UserImportResult saveGroupXmlData(Envelope executor, GroupXmlData groupXmlData, boolean ignoreSelfProfileLocking, UserGroupConversionConfig conversion) throws RemoteException, AlreadyExistsException, ExportImportException{
    return facade.saveGroupXmlData(executor, groupXmlData, ignoreSelfProfileLocking, conversion);
  }

  @Override
  public void fixSpacesInUserIdGroupId(Envelope executor) throws SessionException, RemoteException{
    facade.fixSpacesInUserIdGroupId(executor);
  }

  @Override
  public void saveLocation(Envelope executor, Location inputLocation, boolean systemSource) throws RemoteException, AlreadyExistsException, ExportImportException{
     facade.saveLocation(executor, inputLocation, systemSource);
  }

  @Override
  public GetLocationsResult getLocationByIds(Set<Integer> ids) throws RemoteException{
    return facade.getLocationByIds(ids);
  }

  @Override
  public int getNumOfUsageForRight(String rightId) throws SQLException, RemoteException{
    return facade.getNumOfUsageForRight(rightId);
  }

  @Override
  public void checkInitUserEffectiveRights() throws RemoteException, SQLException, NotFoundException{
     facade.checkInitUserEffectiveRights();
  }

  @Override
  public void initGroups(Envelope executor) throws AlreadyExistsException, UserRightException, SessionException, InsufficientRightsException, RemoteException{
     facade.initGroups(executor);
  }

  @Override
  public void handleTimeouts() throws RemoteException{
     facade.handleTimeouts();
  }

  @Override
  public void removeUserWorkstation(Envelope executor, String userId) throws InsufficientRightsException, SessionException, RemoteException{
     facade.removeUserWorkstation(executor, userId);
  }

  @Override
  public Set<String> getUserIdsInGroup(String groupId) throws RemoteException{
    return facade.getUserIdsInGroup(groupId);
  }

  @Override
  public List<Right> getUserEffectiveRights(Envelope executor, String userId) throws InsufficientRightsException, SessionException, RemoteException{
    return facade.getUserEffectiveRights(executor, userId);
  }

  @Override
  public List<String> save7UserData(Envelope executor, UserInfo info, String encodedPw, String groupId, boolean secretCreated, boolean ignoreSelfPw) throws RemoteException, ExportImportException{
    return facade.save7UserData(executor, info, encodedPw, groupId, secretCreated, ignoreSelfPw);
  }

  @Override
  public int importFromMixedMode(String adminId, String password) throws RemoteException, StopProliferationException{
    return facade.importFromMixedMode(adminId, password);
  }

  @Override
  public void handleOldSessions() throws RemoteException{
     facade.handleOldSessions();
  }

  @Override
  public void handlePluginRights(TreeMap<String, Plugin> manifests) throws RemoteException{
     facade.handlePluginRights(manifests);
  }

  @Override
  public boolean checkPassword(String userId, String password) throws RemoteException{
    return facade.checkPassword(userId, password);
  }

  @Override
  public void sendBroadcastToAdmins(Session executor, String message, String localizationKeyword, boolean isEmail) throws RemoteException{
     facade.sendBroadcastToAdmins(executor, message, localizationKeyword, isEmail);
  }

  @Override
  public void sendBroadcastToSupport(Session executor, String message, String localizationKeywordWithPlaceholderBraces, boolean isEmail) throws RemoteException{
     facade.sendBroadcastToSupport(executor, message, localizationKeywordWithPlaceholderBraces, isEmail);
  }

  @Override
  public void sendBroadcastToAdmins(Envelope executor, String message, String localizationKeyword, boolean isEmail) throws RemoteException, SessionException{
     facade.sendBroadcastToAdmins(executor, message, localizationKeyword, isEmail);
  }

  @Override
  public ViewerProfileBackupPageData getViewerProfileBackupData(Envelope executor, String userId) throws SessionException, InsufficientRightsException, RemoteException{
    return facade.getViewerProfileBackupData(executor, userId);
  }

  @Override
  public void writeBackupListXml(Envelope executor, String userId, OutputStream os) throws InsufficientRightsException, SessionException, RemoteException{
     facade.writeBackupListXml(executor, userId, os);
  }

  @Override
  public String saveBackupAsCustom(Envelope executor, String userId, String viewerList, String descr) throws InsufficientRightsException, SessionException, RemoteException{
    return facade.saveBackupAsCustom(executor, userId, viewerList, descr);
  }

  @Override
  public boolean deleteCustomBackup(Envelope executor, String userId, String customBackupName) throws InsufficientRightsException, SessionException, RemoteException{
    return facade.deleteCustomBackup(executor, userId, customBackupName);
  }

  @Override
  public boolean restoreBackup(Envelope executor, String userId, String backupId) throws InsufficientRightsException, SessionException, RemoteException{
    return facade.restoreBackup(executor, userId, backupId);
  }

  @Override
  public void updateStudyCleanupAck(Envelope executor, String userId, boolean ack) throws SessionException, InsufficientRightsException, RemoteException{
     facade.updateStudyCleanupAck(executor, userId, ack);
  }

  @Override
  public boolean isStudyCleanupWarningAcknowledged(String userId) throws RemoteException{
    return facade.isStudyCleanupWarningAcknowledged(userId);
  }

  @Override
  public boolean initPendingContacts(Envelope executor, SettingPendingContacts initObj) throws SessionException, NotFoundException, IOException, RemoteException{
    // Opens the pending-change methods that run through applyPendingPwChange and
    // cancelPendingChanges. Each is a separate stateless forward that records no progress between
    // calls, so any required order, such as init before checkConfirmCode before apply, can only be
    // enforced by the facade.
    return facade.initPendingContacts(executor, initObj);
  }

  @Override
  public boolean initPendingPassword(Envelope executor, SettingPendingPassword initObj) throws SessionException, NotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NotMatchingPasswords, InvalidPasswordException, RemoteException{
    // Declares the crypto exceptions NoSuchAlgorithmException and InvalidKeySpecException along
    // with the password exceptions. All of them reach the caller untouched.
    return facade.initPendingPassword(executor, initObj);
  }

  @Override
  public boolean hasPendingChanges(Envelope executor, OpToConfirmEnum operationToConfirm) throws IOException, SessionException, RemoteException{
    return facade.hasPendingChanges(executor, operationToConfirm);
  }

  @Override
  public MultilevelConfirmData getMfaConfirmTargetPageData(Envelope executor, OpToConfirmEnum operationToConfirm) throws SessionException, IOException, UserlandException, RemoteException{
    return facade.getMfaConfirmTargetPageData(executor, operationToConfirm);
  }

  @Override
  public List<LoginConfirmationTarget> sendConfirmCode(Envelope executor, OpToConfirmEnum operationToConfirm, String senderName, LoginConfirmationTarget sendParam) throws SessionException, IOException, NotFoundException, InterruptedException, UserlandException, RemoteException{
    // InterruptedException is neither caught nor translated here. A caller that catches it decides
    // how to treat the thread's interrupt status, because this wrapper does not reset it.
    return facade.sendConfirmCode(executor, operationToConfirm, senderName, sendParam);
  }

  @Override
  public boolean checkConfirmCode(Envelope executor, VerifyConfirmCodeParam param) throws SessionException, IOException, SQLException, UserlandException, RemoteException{
    // Returns the facade's boolean verdict on the confirmation code. SQLException and IOException
    // from the facade propagate unchanged.
    return facade.checkConfirmCode(executor, param);
  }

  @Override
  public void applyPendingContactChanges(Envelope executor, UserInfo parentParamObj) throws SessionException, IOException, NotFoundException, UserRightException, ContactException, SQLException, RemoteException{
     facade.applyPendingContactChanges(executor, parentParamObj);
  }

  @Override
  public void applyPendingPwChange(Envelope executor) throws SessionException, IOException, NotFoundException, NotMatchingPasswords, SQLException, RemoteException{
     // Takes only the executor Envelope. Which pending password change applies is therefore
     // determined by the facade from that envelope, since no other value is passed.
     facade.applyPendingPwChange(executor);
  }

  @Override
  public void cancelPendingChanges(Envelope executor, OpToConfirmEnum operationToConfirm) throws SessionException, IOException, RemoteException{
     // The operationToConfirm enum value selects which pending change is cancelled. It is
     // forwarded as is, so a null value reaches the facade unchecked.
     facade.cancelPendingChanges(executor, operationToConfirm);
  }

  @Override
  public void checkForDuplicateContacts(Envelope executor, UserInfo info, boolean isMergedWithApplyPendingContact) throws EmailExistsException, PhoneExistsException, SQLException, SessionException, InsufficientRightsException, RemoteException{
     // Returns nothing. Duplicates can reach the caller only as EmailExistsException or
     // PhoneExistsException raised by the facade.
     facade.checkForDuplicateContacts(executor, info, isMergedWithApplyPendingContact);
  }

  @Override
  public boolean dupContacts(Envelope executor) throws SessionException, InsufficientRightsException, RemoteException{
    // dupContacts answers with a boolean, while getDupContactsCsv below returns the facade's CSV
    // String; the two are independent forwards, so their results are not guaranteed to agree if
    // data changes between calls.
    return facade.dupContacts(executor);
  }

  @Override
  public String getDupContactsCsv(Envelope executor) throws SessionException, InsufficientRightsException, IOException, RemoteException{
    return facade.getDupContactsCsv(executor);
  }

  @Override
  public infoAboutUsers getInfoAboutUsers() throws EPException, RemoteException{
    return facade.getInfoAboutUsers();
  }

  @Override
  public void addSupportPW(Envelope executor, String supportPassword) throws SessionException, NoSuchAlgorithmException, InvalidKeySpecException, RemoteException{
     facade.addSupportPW(executor, supportPassword);
  }
  
}
