/*
 * Adapts a UserManagerFacade to the UserManagerFacadeRMI interface by passing each call to the
 * facade given at construction. Every method calls the facade method of the same name with its own
 * arguments, in the same order, and returns whatever that call returns. Results, side effects and
 * thrown exceptions are therefore all the facade's own, since nothing here catches, converts or
 * checks anything. The only state is the single facade reference, set in the constructor and read
 * by every method. The object must be constructed before use, but no other call order is required
 * here. Where names are overloaded (getSessitaSession, checkForRmiSubstitute, getExtraRights,
 * addMaxUsageRight), Java picks the matching facade overload by parameter types.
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
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserManagerFacadeRMIServer implements UserManagerFacadeRMI {

    /**
     * The delegate that receives every call. It is assigned only in the constructor, so all
     * methods of one instance reach the same facade object. Nothing checks it for null, so a null
     * here shows up as a NullPointerException on the first forwarded call, not at construction.
     */
    private UserManagerFacade facade;

    /**
     * Stores the reference without copying or validating it. Any state the facade object keeps is
     * therefore shared between this wrapper and every other holder of that same object.
     */
    public UserManagerFacadeRMIServer(UserManagerFacade facade) {
        this.facade = facade;
    }

    /**
     * The boolean comes straight from the facade with no caching, so each call asks the facade
     * again.
     */
    @Override
    public boolean isTesting() throws RemoteException {
        return this.facade.isTesting();
    }
    
    /**
     * The servlet request and response objects are handed on as the same references. Whatever the
     * facade writes to the response is written to the caller's object. A SessionException from a
     * failed login propagates unchanged because nothing here catches it.
     */
    @Override
    public Envelope login(HttpServletRequest request, HttpServletResponse response, String userId, String password) throws SessionException, RemoteException {
        return this.facade.login(request, response, userId, password);
    }

    /**
     * Takes the same four arguments as login, but the facade result here is a String rather than
     * an Envelope, and it is returned unchanged.
     */
    @Override
    public String loginForSessionId(HttpServletRequest request, HttpServletResponse response, String username, String password) throws SessionException, RemoteException {
        return this.facade.loginForSessionId(request, response, username, password);
    }

    /**
     * locationId is a primitive int, so it can never be null. There is no range check here, so
     * zero or negative ids reach the facade as given.
     */
    @Override
    public Envelope loginWithLocation(HttpServletRequest request, HttpServletResponse response, String username, String password, int locationId) throws SessionException, RemoteException {
        return this.facade.loginWithLocation(request, response, username, password, locationId);
    }

    /**
     * viewerId is forwarded untouched, and the Session returned is the facade's own object, not a
     * copy made here.
     */
    @Override
    public Session createPrefetchSession(HttpServletRequest request, HttpServletResponse response, String viewerId) throws SessionException, RemoteException {
        return this.facade.createPrefetchSession(request, response, viewerId);
    }

    /**
     * Has no return value, so success is signalled only by the absence of an exception from the
     * facade.
     */
    @Override
    public void logout(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException {
        this.facade.logout(request, response);
    }

    /**
     * Receives only the servlet objects, so the facade alone works out which session belongs to
     * the caller.
     */
    @Override
    public void recreateMySession(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException {
        this.facade.recreateMySession(request, response);
    }

    /**
     * Unlike recreateMySession, this variant takes a user id and no servlet objects. The facade
     * receives exactly that id.
     */
    @Override
    public void recreateUserSession(String userId) throws SessionException, RemoteException {
        this.facade.recreateUserSession(userId);
    }

    /**
     * Returns nothing, so a failed check can reach the caller only as an exception thrown by the
     * facade.
     */
    @Override
    public void checkSession(String userId) throws SessionException, RemoteException {
        this.facade.checkSession(userId);
    }

    /**
     * deviceId is passed through as given, and the Envelope returned comes directly from the
     * facade.
     */
    @Override
    public Envelope loginService(String deviceId) throws SessionException, RemoteException {
        return this.facade.loginService(deviceId);
    }

    /**
     * Takes no arguments at all, so everything the facade needs for this login must come from its
     * own state.
     */
    @Override
    public Envelope loginServiceForLicenceExtension() throws SessionException, RemoteException {
        return this.facade.loginServiceForLicenceExtension();
    }

    /**
     * The facade receives the same Envelope reference and hostName string this method was given.
     * Nothing is returned, so any outcome is visible only through the facade's side effects or
     * exceptions.
     */
    @Override
    public void updateViewerId(Envelope e, String hostName) throws SessionException, RemoteException {
        this.facade.updateViewerId(e, hostName);
    }

    /**
     * clientIp is an InetAddress chosen by the caller and forwarded without resolution or
     * checking.
     */
    @Override
    public Envelope loginWebservice(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress clientIp) throws SessionException, RemoteException {
        return this.facade.loginWebservice(request, response, userId, clientIp);
    }
    
    /**
     * Unlike loginWebservice, no request object is passed here, only the response, the user id and
     * the client address.
     */
    @Override
    public Envelope loginWithKeyIntoAddress(HttpServletResponse response, String userId, InetAddress clientIp) throws SessionException, RemoteException {
        return this.facade.loginWithKeyIntoAddress(response, userId, clientIp);
    }

    /**
     * This is the only method in this class that declares no checked exception. The facade method
     * it calls therefore cannot declare one either, and only unchecked exceptions can escape from
     * it.
     */
    @Override
    public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) {
        return this.facade.collectAvailableConfirmTargetList(userId);
    }
    
    /**
     * The flag is read from the facade on every call; nothing here remembers an earlier answer.
     */
    @Override
    public boolean isMultilevelAuthSet() throws RemoteException {
        return this.facade.isMultilevelAuthSet();
    }
    
    /**
     * Unlike the other login calls, no response object is passed, only the request, senderName and
     * loginParam.
     */
    @Override
    public ClientStuff multilevelLogin(HttpServletRequest request, String senderName, LoginParam loginParam) throws SessionException, RemoteException {
        return this.facade.multilevelLogin(request, senderName, loginParam);
    }

    /**
     * The count is returned exactly as the facade computes it. The LoginAuthType argument is not
     * inspected here.
     */
    @Override
    public int countUsersCannotLogin(LoginAuthType loginAuthType) throws RemoteException {
        return this.facade.countUsersCannotLogin(loginAuthType);
    }
    
    /**
     * Takes a raw session id instead of an Envelope, so the identifier reaches the facade exactly
     * as the caller spelled it.
     */
    @Override
    public void updateLastSeen(String sessionId) throws SessionException, RemoteException {
        this.facade.updateLastSeen(sessionId);
    }

    /**
     * The list is the facade's own return value. An empty result reaches the caller unchanged,
     * because nothing here wraps or copies it.
     */
    @Override
    public List<SessionInfo> getMySessions(Envelope e) throws SessionException, RemoteException {
        return this.facade.getMySessions(e);
    }

    /**
     * No rights check happens here. Any refusal, and its InsufficientRightsException, comes from
     * the facade.
     */
    @Override
    public List<SessionInfo> getUserSessions(Envelope e, String requestedUserId) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getUserSessions(e, requestedUserId);
    }

    @Override
    public void logoutSession(Envelope e, String sessionId) throws SessionException, InsufficientRightsException, RemoteException {
        this.facade.logoutSession(e, sessionId);
    }

    /**
     * Among the four getSessitaSession-style calls, only this overload declares
     * IMRedirectedException. It is therefore the only one through which that checked exception can
     * reach callers.
     */
    @Override
    public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException, IMRedirectedException {
        return this.facade.getSessitaSession(request, response);
    }

    @Override
    public Session getSessitaSessionNoSessParCheck(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException {
        return this.facade.getSessitaSessionNoSessParCheck(request, response);
    }

    
    /**
     * Declares only RemoteException. Whatever Session the facade produces, including none, goes
     * back unchanged.
     */
    @Override
    public Session getSessitaSessionNoEx(HttpServletRequest request, HttpServletResponse response) throws RemoteException {
        return this.facade.getSessitaSessionNoEx(request, response);
    }

    /**
     * Java overload resolution picks the facade method that takes a SessionIdSource. The source
     * value affects behaviour only inside the facade.
     */
    @Override
    public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response, SessionIdSource source) throws SessionException, RemoteException {
        return this.facade.getSessitaSession(request, response, source);
    }

    /**
     * Works from the request alone, without a response, and returns the facade's String as is.
     */
    @Override
    public String getEnvelopeManagerSessionId(HttpServletRequest request) throws RemoteException {
        return this.facade.getEnvelopeManagerSessionId(request);
    }

    @Override
    public Session getEnvelopeManagerSession(HttpServletRequest request, HttpServletResponse response) throws SessionException, RemoteException {
        return this.facade.getEnvelopeManagerSession(request, response);
    }

    /**
     * Adds no validation of its own around the Envelope, request and response. The Session
     * returned and any SessionException are the facade's.
     */
    @Override
    public Session checkEnvelope(HttpServletRequest request, HttpServletResponse response, Envelope e) throws SessionException, RemoteException {
        return this.facade.checkEnvelope(request, response, e);
    }

    /**
     * One of two checkForRmiSubstitute overloads. This one checks an Envelope alone, while the
     * next takes a SessionInfo together with the servlet objects.
     */
    @Override
    public Session checkForRmiSubstitute(Envelope e) throws SessionException, RemoteException {
        return this.facade.checkForRmiSubstitute(e);
    }

    /**
     * Only this overload can pass UnknownHostException through from the facade, so callers of the
     * Envelope form never see it.
     */
    @Override
    public Session checkForRmiSubstitute(HttpServletRequest request, HttpServletResponse response, SessionInfo remoteSessionInfo) throws SessionException, UnknownHostException, RemoteException {
        return this.facade.checkForRmiSubstitute(request, response, remoteSessionInfo);
    }
    
    @Override
    public boolean isSessionRemote(String sessionId) throws RemoteException {
        return this.facade.isSessionRemote(sessionId);
    }
    
    /**
     * The device string for the session id is returned exactly as the facade produces it.
     */
    @Override
    public String getDeviceForSession(String sessionId) throws RemoteException {
        return this.facade.getDeviceForSession(sessionId);
    }

    @Override
    public Envelope lookupWebserviceSession(HttpServletRequest request, HttpServletResponse response, String webserviceSessionId) throws SessionException, RemoteException {
        return this.facade.lookupWebserviceSession(request, response, webserviceSessionId);
    }

    /**
     * The Envelope is passed on as is, so the facade makes the signature decision and builds the
     * resulting Session.
     */
    @Override
    public Session sessionSignatureCheck(Envelope e) throws SessionException, RemoteException {
        return this.facade.sessionSignatureCheck(e);
    }

    /**
     * Lookups from here on take the caller's Envelope first and forward it with the id. A
     * NotFoundException for an unknown id comes from the facade.
     */
    @Override
    public User getUserByUserId(Envelope e, String userId) throws SessionException, NotFoundException, RemoteException {
        return this.facade.getUserByUserId(e, userId);
    }

    @Override
    public Group getGroupByGroupId(Envelope e, String groupId) throws SessionException, NotFoundException, RemoteException {
        return this.facade.getGroupByGroupId(e, groupId);
    }

    @Override
    public List<User> getAllUsers(Envelope e) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getAllUsers(e);
    }

    /**
     * The raw Set return type gives callers no element type, so they must cast the elements
     * themselves. The same holds for getAllGroupIds below.
     */
    @Override
    public Set getAllUserIds(Envelope e) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getAllUserIds(e);
    }

    @Override
    public BaseUser getBaseUser(Envelope e, String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException {
        return this.facade.getBaseUser(e, userId);
    }

    @Override
    public List<BaseUser> getAllBaseUsers(Envelope e) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getAllBaseUsers(e);
    }

    @Override
    public List<BaseUser> getDeviceUsers(Envelope e) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getDeviceUsers(e);
    }

    @Override
    public List<User> getAllUsersWithStatics(Envelope e) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getAllUsersWithStatics(e);
    }

    @Override
    public List<Group> getAllGroups(Envelope e) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getAllGroups(e);
    }

    @Override
    public Set getAllGroupIds(Envelope e) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getAllGroupIds(e);
    }

    /**
     * groupId is forwarded without any existence check here. An unknown id produces whatever
     * result or exception the facade gives.
     */
    @Override
    public List<User> getUsersInGroup(Envelope e, String groupId) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getUsersInGroup(e, groupId);
    }

    @Override
    public List<BaseUser> getLoggedInUsers(Envelope e) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getLoggedInUsers(e);
    }

    @Override
    public LoginInfo getLoginInfo(Envelope e, String userId) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getLoginInfo(e, userId);
    }

    /**
     * timeout is a plain int with no range check, so zero or negative values reach the facade
     * unchanged.
     */
    @Override
    public List<LoginInfo> getLoginInfoForDashlet(Envelope e, String groupId, int timeout) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getLoginInfoForDashlet(e, groupId, timeout);
    }

    /**
     * The password travels to the facade as given. addUserWithEncodedPw further down is the
     * separate entry point that takes a password argument named as encoded.
     */
    @Override
    public void addUser(Envelope e, UserEditData userEditData, String password) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, RemoteException {
        this.facade.addUser(e, userEditData, password);
    }

    @Override
    public void editUser(Envelope e, UserEditData userEditData) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException, RemoteException {
        this.facade.editUser(e, userEditData);
    }

    /**
     * Both passwords pass through unchanged. Any comparison of originalPassword, and the
     * NotMatchingPasswords outcome, happen in the facade.
     */
    @Override
    public void changeMyPassword(Envelope e, String originalPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords, RemoteException {
        this.facade.changeMyPassword(e, originalPassword, newPassword);
    }

    @Override
    public void changeUserPassword(Envelope e, String userId, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException {
        this.facade.changeUserPassword(e, userId, newPassword);
    }

    @Override
    public void deleteUser(Envelope e, String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException {
        this.facade.deleteUser(e, userId);
    }

    @Override
    public void addGroup(Envelope e, Group group) throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException, RemoteException {
        this.facade.addGroup(e, group);
    }

    @Override
    public void editGroup(Envelope e, Group group) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException, RemoteException {
        this.facade.editGroup(e, group);
    }

    /**
     * Returns the facade's boolean directly, unlike deleteUser, which returns nothing.
     */
    @Override
    public boolean deleteGroup(Envelope e, String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException {
        return this.facade.deleteGroup(e, groupId);
    }

    @Override
    public GroupMembersData getGroupMembersData(Envelope e, String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException {
        return this.facade.getGroupMembersData(e, groupId);
    }

    /**
     * The whole GroupMembersData object is handed over in one call, so it is the facade that
     * applies membership changes and raises UserRightException.
     */
    @Override
    public void editGroupMembers(Envelope e, GroupMembersData membersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, RemoteException {
        this.facade.editGroupMembers(e, membersData);
    }

    /**
     * One of the few calls here that takes no Envelope, so no session argument reaches the facade
     * for this lookup.
     */
    @Override
    public List<Location> getLocationsForUser(String userId) throws RemoteException {
        return this.facade.getLocationsForUser(userId);
    }

    @Override
    public List<Location> getAllLocations(Envelope e) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getAllLocations(e);
    }

    @Override
    public boolean isLocationNeededForUser(String userId) throws RemoteException {
        return this.facade.isLocationNeededForUser(userId);
    }

    @Override
    public boolean isLocationNeededForAnyUser() throws RemoteException {
        return this.facade.isLocationNeededForAnyUser();
    }

    @Override
    public Right findRight(Envelope e, String key) throws SessionException, NotFoundException, RemoteException {
        return this.facade.findRight(e, key);
    }

    @Override
    public RightDescription getRightInfo(Envelope e, Right right, String localeCode) throws SessionException, NotFoundException, RemoteException {
        return this.facade.getRightInfo(e, right, localeCode);
    }

    /**
     * The group flag is passed to the facade as is and not interpreted here.
     */
    @Override
    public List<Right> getPacsRights(Envelope e, boolean group) throws SessionException, RemoteException {
        return this.facade.getPacsRights(e, group);
    }

    @Override
    public List<RightDescription> getExtraRights(Envelope e, String localeCode, Right.RightType rightType) throws SessionException, RemoteException {
        return this.facade.getExtraRights(e, localeCode, rightType);
    }

    /**
     * This overload of addMaxUsageRight takes an Envelope. The later overload takes no Envelope
     * but the same five remaining arguments in the same order.
     */
    @Override
    public void addMaxUsageRight(Envelope e, String id, int maxUsage, String staticNameKey, String remark, Right.RightType rightType) throws SessionException, RemoteException {
        this.facade.addMaxUsageRight(e, id, maxUsage, staticNameKey, remark, rightType);
    }

    @Override
    public UserInfo getUserInfo(Envelope envelope, String refOwnerId) throws SessionException, InsufficientRightsException, RemoteException {
        return this.facade.getUserInfo(envelope, refOwnerId);
    }

    /**
     * Takes no arguments, so the id returned depends only on the facade.
     */
    @Override
    public String getSystemUserid() throws RemoteException {
        return this.facade.getSystemUserid();
    }

    @Override
    public SessionInfo getSessionInfo(String sessionId) throws RemoteException {
        return this.facade.getSessionInfo(sessionId);
    }

    @Override
    public void addUserWithEncodedPw(Envelope envelope, UserEditData userEditData, String encodedPassword) throws RemoteException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, SessionException, LicenseException {
        this.facade.addUserWithEncodedPw(envelope, userEditData, encodedPassword);
    }

    @Override
    public void changeUserEncodedPw(Envelope envelope, String userId, String encodedPassword) throws RemoteException, InsufficientRightsException, NotFoundException, SessionException {
        this.facade.changeUserEncodedPw(envelope, userId, encodedPassword);
    }

    @Override
    public String getUserEncodedPw(Envelope envelope, String userId) throws RemoteException, InsufficientRightsException, SessionException {
        return this.facade.getUserEncodedPw(envelope, userId);
    }

    /**
     * Takes a Session rather than an Envelope, and can pass OwnXMLParseException through from the
     * facade.
     */
    @Override
    public UserEditData createUserEditData(Session session, UserInfo userInfo) throws RemoteException, OwnXMLParseException {
        return this.facade.createUserEditData(session, userInfo);
    }

    @Override
    public UserEditData getUserEditData(Envelope envelope, String userId) throws RemoteException, SessionException, NotFoundException, InsufficientRightsException {
        return this.facade.getUserEditData(envelope, userId);
    }

    /**
     * The varargs array the caller built is handed on as the same array. Calling with no rights
     * passes a zero-length array, and calling with two passes a length-2 array. Nothing here
     * checks for duplicates or null entries.
     */
    @Override
    public Set<String> getUserIdsHavingRights(Envelope envelope, Right... rights) throws RemoteException, UserlandException, SessionException {
        return this.facade.getUserIdsHavingRights(envelope, rights);
    }

    /**
     * Same varargs handling as getUserIdsHavingRights, but the facade returns User objects instead
     * of ids.
     */
    @Override
    public Set<User> getUsersHavingRights(Envelope envelope, Right... rights) throws RemoteException, UserlandException, SessionException {
        return this.facade.getUsersHavingRights(envelope, rights);
    }

    @Override
    public boolean hasUserWithMultipleSessionRight(Envelope envelope) throws RemoteException, UserlandException, SessionException {
        return this.facade.hasUserWithMultipleSessionRight(envelope);
    }

    @Override
    public Right getRight(String rightKey) throws NotFoundException, RemoteException {
        return this.facade.getRight(rightKey);
    }

    /**
     * This overload takes no Envelope and resolves to the facade's two-argument getExtraRights.
     */
    @Override
    public List<RightDescription> getExtraRights(String localeCode, Right.RightType type) throws RemoteException {
        return this.facade.getExtraRights(localeCode, type);
    }

    @Override
    public Set<String> getAllRights(Envelope envelope, boolean isGroup) throws SessionException, RemoteException {
        return this.facade.getAllRights(envelope, isGroup);
    }

    /**
     * This overload takes no Envelope and forwards id, maxUsage, staticNameKey, remark and type in
     * that order.
     */
    @Override
    public void addMaxUsageRight(String id, int maxUsage, String staticNameKey, String remark, Right.RightType type) throws RemoteException {
        this.facade.addMaxUsageRight(id, maxUsage, staticNameKey, remark, type);
    }

    /**
     * The XML export and import methods from here on let ExportImportException from the facade
     * pass through untouched.
     */
    @Override
    public UserXmlData getUserXmlData(Envelope e, String userId) throws RemoteException, ExportImportException {
        return this.facade.getUserXmlData(e, userId);
    }

    /**
     * The update flag is passed unchanged. Whether an existing entry is replaced or
     * AlreadyExistsException is raised is decided by the facade.
     */
    @Override
    public void saveUserXmlData(Envelope e, UserXmlData userXmlData, boolean update) throws RemoteException, AlreadyExistsException, ExportImportException {
        this.facade.saveUserXmlData(e, userXmlData, update);
    }

    @Override
    public Set<GroupXmlData> getAllGroupsXmlData(Envelope e) throws RemoteException, ExportImportException {
        return this.facade.getAllGroupsXmlData(e);
    }

    @Override
    public GroupXmlData getGroupXmlData(Envelope e, String groupId) throws RemoteException, ExportImportException {
        return this.facade.getGroupXmlData(e, groupId);
    }

    /**
     * Both inclusion flags are forwarded as given, so all four combinations reach the facade
     * without filtering here.
     */
    @Override
    public Set<UserXmlData> getAllUsersXmlData(Envelope e, boolean includeSystemUser, boolean includeSupportUser) throws RemoteException, ExportImportException {
        return this.facade.getAllUsersXmlData(e, includeSystemUser, includeSupportUser);
    }

    @Override
    public Set<UserXmlData> getUsersXmlDataInGroup(Envelope e, String groupId) throws RemoteException, ExportImportException {
        return this.facade.getUsersXmlDataInGroup(e, groupId);
    }

    @Override
    public void saveGroupXmlData(Envelope e, GroupXmlData groupXmlData, boolean update) throws RemoteException, AlreadyExistsException, ExportImportException {
        this.facade.saveGroupXmlData(e, groupXmlData, update);
    }

    /**
     * The update flag works as in the other save methods. Exceptions from the facade pass through
     * unchanged.
     */
    @Override
    public void saveLocation(Envelope e, Location location, boolean update) throws RemoteException, AlreadyExistsException, ExportImportException {
        this.facade.saveLocation(e, location, update);        
    }

    /**
     * The Set of ids is given to the facade by reference. An empty set is forwarded like any
     * other.
     */
    @Override
    public Set<Location> getLocationByIds(Set<Integer> locationIds) throws RemoteException, NotFoundException {
        return this.facade.getLocationByIds(locationIds);
    }

    /**
     * Only this method and checkInitUserEffectiveRights declare SQLException. Database errors from
     * those two facade calls therefore reach the caller as SQLException rather than wrapped in
     * another type.
     */
    @Override
    public int getNumOfUsageForRight(String maxUsageRightKey) throws SQLException, RemoteException {
        return this.facade.getNumOfUsageForRight(maxUsageRightKey);
    }

    @Override
    public void check78Upgrade() throws RemoteException {
        this.facade.check78Upgrade();
    }

    @Override
    public void checkInitUserEffectiveRights() throws RemoteException, SQLException {
        this.facade.checkInitUserEffectiveRights();
    }

    /**
     * Reads the field without "this.". That is the same field, since no parameter or local
     * variable shadows it.
     */
    @Override
    public void handleTimeouts() throws RemoteException {
        facade.handleTimeouts();
    }

    /**
     * Takes a Session directly. An InsufficientRightsException from the facade passes through to
     * the caller.
     */
    @Override
    public void removeUserWorkstation(Session session, String userId) throws InsufficientRightsException, RemoteException {
        facade.removeUserWorkstation(session, userId);
    }
}
