/*
 * Exposes user-manager operations through the UserManagerFacadeRMI interface by handing every call
 * to the one UserManagerFacade supplied at construction. The operations cover login and sessions,
 * users, groups, locations, rights, XML import and export, viewer profile backups, and
 * confirmation of pending contact or password changes. Each method passes its arguments, in the
 * same order, to the facade method of the same name and returns that method's result as is. The
 * class adds no checks, caching or conversion of its own, and exceptions thrown by the facade
 * reach the caller unchanged. The only state is the facade reference, which every method reads.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.rmi;

import com.calretro.pacs.preferences.PreferenceEnum;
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
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The class holds no logic, so behaviour, permission checks and the meaning of every argument are
 * decided in the facade. Each throws clause here must cover every checked exception that its
 * facade counterpart declares, or the class no longer compiles.
 */
public class UserManagerFacadeRMIServer implements UserManagerFacadeRMI {

    /**
     * Target of every call. It is assigned only in the constructor and never replaced in this
     * class, so all callers of one instance share the same facade and whatever state that facade
     * keeps.
     */
    private UserManagerFacade facade;

    /**
     * Stores the reference without a null check. A null facade is accepted here and shows up only
     * later, as a NullPointerException on the first forwarded call.
     */
    public UserManagerFacadeRMIServer(UserManagerFacade facade) {
        this.facade = facade;
    }

    /**
     * Any exception from the facade call passes through untouched, since there is no try block
     * anywhere in this class.
     */
    public boolean isTesting() throws RemoteException
    {
        return facade.isTesting();
    }

    /**
     * All four arguments go through in the same order. Because username and password are both
     * String, swapping them here would still compile, so the order must match the facade's
     * parameter list. The Envelope the facade builds is returned unchanged.
     */
    public Envelope login(com.calretro.pacs.modules.gwt.descriptors.usermanager.UserRequestData request, String username,
            String password, boolean isWithoutLicense) throws SessionException, RemoteException {
        return facade.login(request, username, password, isWithoutLicense);
    }

    /**
     * Takes the same credentials as login but no license flag, so no default for licensing is
     * chosen at this layer.
     */
    public Envelope loginForSessionId(com.calretro.pacs.modules.gwt.descriptors.usermanager.UserRequestData request,
            String username, String password) throws SessionException, RemoteException {
        return facade.loginForSessionId(request, username, password);
    }

    /**
     * locationId is a primitive int, so no null can reach the facade through this parameter. Which
     * ids are valid is decided by the facade.
     */
    public Envelope loginWithLocation(com.calretro.pacs.modules.gwt.descriptors.usermanager.UserRequestData request,
            String username, String password, int locationId, boolean isWithoutLicense) throws SessionException, RemoteException {
        return facade.loginWithLocation(request, username, password, locationId, isWithoutLicense);
    }

    /**
     * Takes both the request data and an Envelope. The returned code string is not inspected or
     * altered here.
     */
    public String getMultilevelAuthCode(UserRequestData request, Envelope envelope) throws SessionException, RemoteException {
        return facade.getMultilevelAuthCode(request, envelope);
    }

    /**
     * Returns a Session rather than the Envelope that the login methods return. viewerId is
     * forwarded as given, with no check for null or empty.
     */
    public Session createPrefetchSession(UserRequestData request, String viewerId) throws SessionException, RemoteException {
        return facade.createPrefetchSession(request, viewerId);
    }

    /**
     * The method is void, so a caller observes only a normal return or the SessionException or
     * unchecked exception raised by the facade.
     */
    public void logout(UserRequestData request) throws SessionException, RemoteException {
        facade.logout(request);
    }

    /**
     * Takes only the caller's request data, whereas recreateUserSession below names the affected
     * user by id.
     */
    public void recreateMySession(UserRequestData request) throws SessionException, RemoteException {
        facade.recreateMySession(request);
    }

    /**
     * Takes only a user id, with no Envelope or request data, so any check on who may make this
     * call belongs to the facade.
     */
    public void recreateUserSession(String userId) throws SessionException, RemoteException {
        facade.recreateUserSession(userId);
    }

    /**
     * The method is void, so the only outcome a caller can see is a normal return or an exception
     * from the facade.
     */
    public void checkSession(String hash) throws SessionException, RemoteException {
        facade.checkSession(hash);
    }

    /**
     * Takes no arguments, so every input the facade uses here comes from the facade's own state.
     */
    public Envelope loginServiceForLicenceExtension() throws SessionException, RemoteException {
        return facade.loginServiceForLicenceExtension();
    }

    /**
     * env and id reach the facade in this order. Both are references and are passed without a null
     * check.
     */
    public void updateViewerId(Envelope env, String id) throws SessionException, RemoteException {
        facade.updateViewerId(env, id);
    }

    /**
     * The fully qualified java.net.InetAddress is the same type as the imported InetAddress used
     * below. The address object is handed on without being resolved or validated.
     */
    public Envelope loginWebservice(UserRequestData request, String userId, java.net.InetAddress clientIp) throws
            SessionException, RemoteException {
        return facade.loginWebservice(request, userId, clientIp);
    }

    @Override
    public Envelope loginWithKeyIntoAddress(UserRequestData request, String userId, InetAddress clientIp)
            throws SessionException, RemoteException {
        return facade.loginWithKeyIntoAddress(request, userId, clientIp);
    }

    /**
     * Declares no checked exceptions at all. This compiles only because the facade method declares
     * none, so adding one there forces a change to this signature and to the interface.
     */
    public java.util.List<com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget>
        collectAvailableConfirmTargetList(String userId) {
        return facade.collectAvailableConfirmTargetList(userId);
    }

    public boolean isMultilevelAuthSet() throws RemoteException {
        return facade.isMultilevelAuthSet();
    }

    /**
     * The Set comes back exactly as the facade returns it, with no copy or wrapper added here.
     */
    @Override
    public Set<LoginAuthType> getEnabledMultilevelAuthTypes() throws RemoteException {
        return facade.getEnabledMultilevelAuthTypes();
    }

    /**
     * senderName and param follow request in the same order. The result is a ClientStuff object,
     * not an Envelope, and is returned unchanged.
     */
    public ClientStuff multilevelLogin(UserRequestData request, String senderName, LoginParam param) throws
            SessionException, RemoteException
    {
        return facade.multilevelLogin(request, senderName, param);
    }

    /**
     * The count is returned as the facade computes it. This layer applies no bound, so zero or any
     * other int passes through.
     */
    public int countUsersCannotLogin(LoginAuthType authType) throws RemoteException
    {
        return facade.countUsersCannotLogin(authType);
    }

    /**
     * Returns the facade's byte array reference directly. No copy is made here.
     */
    public byte[] loginServiceRequest(LoginWithKeyModule selection) throws SessionException, RemoteException {
        return facade.loginServiceRequest(selection);
    }

    /**
     * The code array and onBehalfOf are passed without length or null checks, so any validation of
     * them happens in the facade.
     */
    @Override
    public Envelope loginServiceVerify(LoginWithKeyModule selection, byte[] code, String onBehalfOf)
            throws SessionException, RemoteException {
        return facade.loginServiceVerify(selection, code, onBehalfOf);
    }

    /**
     * The method is void, so a caller learns the outcome only from a normal return or a thrown
     * SessionException.
     */
    public void checkGuiLoginPermitted(UserRequestData request, String userId) throws SessionException, RemoteException {
        facade.checkGuiLoginPermitted(request, userId);
    }

    public boolean isWebserviceUser(String id) throws RemoteException {
        return facade.isWebserviceUser(id);
    }

    /**
     * Returns the facade's EnumSet of preference keys as is.
     */
    public EnumSet<PreferenceEnum> getUserDbWebviewerSettingKeys() throws RemoteException {
        return facade.getUserDbWebviewerSettingKeys();
    }

    /**
     * The EnumMap is returned as the facade built it. Keys missing from it stay missing, because
     * this method adds no defaults.
     */
    public EnumMap<PreferenceEnum, String> loadUserDbWebviewerSettings(String userId) throws RemoteException {
        return facade.loadUserDbWebviewerSettings(userId);
    }

    /**
     * No Envelope is required. The userId alone reaches the facade.
     */
    public void deleteUserDbWebviewerSettings(String userId) throws RemoteException {
        facade.deleteUserDbWebviewerSettings(userId);
    }

    /**
     * ip is a String here, unlike the InetAddress taken by loginWebservice, so no address parsing
     * happens at this layer. The Session the facade builds from s and ip is returned unchanged.
     */
    public Session wrapRmiSession(com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo s, String ip)
            throws RemoteException, SessionException{
        return facade.wrapRmiSession(s, ip);
    }

    /**
     * Declares only RemoteException, so the facade method cannot declare SessionException or any
     * other checked exception without this signature changing too. localOnly is forwarded as
     * given.
     */
    public com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo getSharedRmiSessionInfo(String sessionId,
            boolean localOnly) throws RemoteException {
        return facade.getSharedRmiSessionInfo(sessionId, localOnly);
    }

    /**
     * Takes a bare session id rather than an Envelope. A SessionException from the facade reaches
     * the caller unchanged.
     */
    public void updateLastSeen(String sessionId) throws SessionException, RemoteException {
        facade.updateLastSeen(sessionId);
    }

    /**
     * Needs only the caller's Envelope, whereas getUserSessions below adds a target userId and
     * also declares InsufficientRightsException.
     */
    public java.util.List<SessionInfo> getMySessions(Envelope env) throws SessionException, RemoteException {
        return facade.getMySessions(env);
    }

    public java.util.List<SessionInfo> getUserSessions(Envelope env,
            String userId) throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getUserSessions(env, userId);
    }

    /**
     * The acting Envelope comes first and the target sessionId second. InsufficientRightsException
     * from the facade reaches the caller unchanged.
     */
    public void logoutSession(
            Envelope env,
            String sessionId) throws SessionException, InsufficientRightsException, RemoteException {
        facade.logoutSession(env, sessionId);
    }

    /**
     * Unlike getSessitaSession below, this variant declares no SessionException, so its callers do
     * not have to catch one. The facade's result is returned as is.
     */
    public Session getSessitaSessionNoEx(UserRequestData request) throws RemoteException {
        return facade.getSessitaSessionNoEx(request);
    }

    public Session getSessitaSession(UserRequestData userData) throws SessionException, RemoteException {
        return facade.getSessitaSession(userData);
    }

    /**
     * Same parameter type as getSessitaSession, but the call goes to a different facade method.
     */
    public Session getEnvelopeManagerSession(UserRequestData userData) throws SessionException, RemoteException {
        return facade.getEnvelopeManagerSession(userData);
    }

    /**
     * The executor session and the looked-up sessionId are separate arguments and are kept in this
     * order.
     */
    public Session getSessionForLogging(Session executorSession, String sessionId) throws SessionException, RemoteException {
        return facade.getSessionForLogging(executorSession, sessionId);
    }

    /**
     * Returns the Session the facade derives from the request and the Envelope.
     */
    public Session checkEnvelope(UserRequestData request, Envelope e) throws SessionException, RemoteException {
        return facade.checkEnvelope(request, e);
    }

    /**
     * Overload of checkForRmiSubstitute chosen by the argument's static type: Envelope here,
     * UserRequestData below. A bare null argument is ambiguous between the two and does not
     * compile unless it is cast.
     */
    public Session checkForRmiSubstitute(Envelope e) throws SessionException, RemoteException {
        return facade.checkForRmiSubstitute(e);
    }

    public Session checkForRmiSubstitute(UserRequestData request) throws SessionException, RemoteException {
        return facade.checkForRmiSubstitute(request);
    }

    /**
     * Both this method and getDeviceForSession take only a session id and declare no
     * SessionException.
     */
    public boolean isSessionRemote(String sessionId) throws RemoteException {
        return facade.isSessionRemote(sessionId);
    }

    public String getDeviceForSession(String sessionId) throws RemoteException {
        return facade.getDeviceForSession(sessionId);
    }

    /**
     * request comes before sessionId, matching the facade's order. The Envelope found by the
     * facade is returned unchanged.
     */
    public Envelope lookupWebserviceSession(UserRequestData request, String sessionId) throws SessionException, RemoteException {
        return facade.lookupWebserviceSession(request, sessionId);
    }

    public Session sessionSignatureCheck(Envelope envelope) throws SessionException, RemoteException {
        return facade.sessionSignatureCheck(envelope);
    }

    /**
     * Takes a user id only, with no Envelope, and returns the facade's boolean directly.
     */
    public boolean isStaticUser(String userId) throws RemoteException
    {
        return facade.isStaticUser(userId);
    }

    @Override
    public Session getSessionById(String sessionId) throws SessionException, RemoteException {

        return facade.getSessionById(sessionId);
    }


    /**
     * NotFoundException from the facade propagates unchanged. The same holds for getGroupByGroupId
     * below.
     */
    public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException, RemoteException    {
        return facade.getUserByUserId(envelope, userId);
    }

    public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException, RemoteException    {
        return facade.getGroupByGroupId(envelope, groupId);
    }

    /**
     * Returns the facade's list as is. getAllUsersWithStatics further down goes to a separate
     * facade method with the same parameter.
     */
    public java.util.List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getAllUsers(envelope);
    }

    /**
     * Returns a Set of ids, not User objects, again exactly as the facade supplies it.
     */
    public java.util.Set<String> getAllUserIds(
            Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getAllUserIds(envelope);
    }

    /**
     * The convertDisplayName flag is forwarded untouched. How it changes the returned BaseUser is
     * up to the facade.
     */
    public com.calretro.pacs.modules.gwt.datastructure.BaseUser getBaseUser(Envelope env,
            String userId, boolean convertDisplayName) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException {
        return facade.getBaseUser(env, userId, convertDisplayName);
    }

    /**
     * Same flag as getBaseUser, applied by the facade to the whole list.
     */
    public java.util.List<com.calretro.pacs.modules.gwt.datastructure.BaseUser> getAllBaseUsers(Envelope env,
            boolean convertDisplayName) throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getAllBaseUsers(env, convertDisplayName);
    }

    public java.util.List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getAllUsersWithStatics(envelope);
    }

    public java.util.List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getAllGroups(envelope);
    }

    public java.util.Set<String> getAllGroupIds(
            Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getAllGroupIds(envelope);
    }

    /**
     * groupId follows the Envelope. The result list is returned unchanged.
     */
    public java.util.List<User> getUsersInGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getUsersInGroup(envelope, groupId);
    }

    /**
     * fillUserDisplayName is the third argument here, after groupId, matching the facade's order.
     */
    public java.util.List<com.calretro.pacs.modules.gwt.datastructure.BaseUser> getBaseUsersInGroup(Envelope env,
            String groupId, boolean fillUserDisplayName) throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getBaseUsersInGroup(env, groupId, fillUserDisplayName);
    }

    public java.util.List<com.calretro.pacs.modules.gwt.datastructure.BaseUser> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getLoggedInUsers(envelope);
    }

    /**
     * Returns a Map from String to LoginInfo exactly as the facade builds it.
     */
    public java.util.Map<String, com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo> getLoggedInUserLoginInfo(Envelope env) throws
            SessionException, InsufficientRightsException, RemoteException    {
        return facade.getLoggedInUserLoginInfo(env);
    }

    public com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo getLoginInfo(Envelope envelope, String userId)
        throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getLoginInfo(envelope, userId);
    }

    /**
     * str and timeout are forwarded as given. This layer does not reject a zero or negative
     * timeout.
     */
    public java.util.List<com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo> getLoginInfoForDashlet(
            Envelope envelope,
            String str,
            int timeout) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getLoginInfoForDashlet(envelope, str, timeout);
    }

    /**
     * password travels as a plain String next to userEditData, with ignoreMfaValidation last. The
     * broad throws clause covers license, character, SQL and userland exceptions the facade may
     * declare.
     */
    public void addUser(
            Envelope envelope,
            UserEditData userEditData,
            String password,
            boolean ignoreMfaValidation) throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException, RemoteException    {
        facade.addUser(envelope, userEditData, password, ignoreMfaValidation);
    }

    /**
     * Declares neither LicenseException nor InvalidCharacterException, unlike addUser, so the
     * facade's editUser cannot declare them either.
     */
    public void editUser(
    		Envelope envelope,
            UserEditData newUserEditData,
            String password,
            boolean ignoreMfaValidation) throws SessionException, SQLException, UserlandException, RemoteException    {
        facade.editUser(envelope, newUserEditData, password, ignoreMfaValidation);
    }

    /**
     * oldPassword comes before newPassword. Both are Strings, so a swapped call would compile, and
     * the order must track the facade.
     */
    public void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords, InvalidPasswordException, SQLException, RemoteException    {
        facade.changeMyPassword(envelope, oldPassword, newPassword);
    }

    /**
     * The target userId comes before the new password. No check is made here on either value.
     */
    public void changeUserPassword(
            Envelope envelope,
            String userId,
            String password) throws SessionException, InsufficientRightsException, NotFoundException, InvalidPasswordException, SQLException, RemoteException    {
        facade.changeUserPassword(envelope, userId, password);
    }

    /**
     * deleteUserLocal below has the same parameters but calls a separate facade method.
     */
    public void deleteUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException    {
        facade.deleteUser(envelope, userId);
    }

    public void deleteUserLocal(
            Envelope envelope,
            String userId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException    {
        facade.deleteUserLocal(envelope, userId);
    }

    public UserGroupName getUserGroupNameById(Envelope envelope, String id) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getUserGroupNameById(envelope, id);
    }

    /**
     * The two trailing booleans, addGroups then contains, could be swapped without a compile
     * error, so keep them aligned with the facade. limit and the exceptions list are forwarded
     * unvalidated.
     */
    public java.util.List<com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName> getMatchingUserNames(Envelope envelope,
            String substring,
            int limit,
            java.util.List<com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName> exceptions,
            boolean addGroups,
            boolean contains) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getMatchingUserNames(envelope, substring, limit, exceptions, addGroups, contains);
    }

    /**
     * senderUserId and substring are adjacent Strings, so their order here must match the
     * facade's.
     */
    public java.util.List<com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName> getMatchingVisibleUserNames(Envelope envelope,
            String senderUserId,
            String substring,
            int limit,
            java.util.List<com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName> exceptions,
            boolean contains) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getMatchingVisibleUserNames(envelope, senderUserId, substring, limit, exceptions, contains);
    }

    public java.util.List<com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName> getMatchingDeviceUserNames(Envelope envelope,
            String substring,
            int limit) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getMatchingDeviceUserNames(envelope, substring, limit);
    }

    /**
     * needUserNameDisplay is the last argument. The exceptions list is passed as the same
     * reference.
     */
    public java.util.List<com.calretro.pacs.modules.gwt.datastructure.BaseUser> getMatchingBaseUsers(Envelope env, String substring,
            int limit,
            java.util.List<com.calretro.pacs.modules.gwt.datastructure.BaseUser> exceptions,
            boolean needUserNameDisplay) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getMatchingBaseUsers(env, substring, limit, exceptions, needUserNameDisplay);
    }

    public java.util.List<String> getMatchingGroups(Envelope env, String substring, int limit,
            java.util.List<String> exceptions) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getMatchingGroups(env, substring, limit, exceptions);
    }

    /**
     * Overload of getMatchingGroupMembers chosen by the third argument: a single String groupId
     * here, a String[] in the next method. The next method returns BaseUser items rather than
     * GroupMemberUser items.
     */
    public java.util.List<com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser> getMatchingGroupMembers(Envelope env, String substring,
            String groupId,
            boolean member,
            int limit,
            java.util.List<com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser> ignoreList) throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getMatchingGroupMembers(env, substring, groupId, member, limit, ignoreList);
    }

    /**
     * The groupIds array is forwarded as the same reference. An empty array reaches the facade
     * with length 0.
     */
    public java.util.List<com.calretro.pacs.modules.gwt.datastructure.BaseUser> getMatchingGroupMembers(Envelope env, String filterStr,
            String[] groupIds,
            int maxRows,
            java.util.List<com.calretro.pacs.modules.gwt.datastructure.BaseUser> ignoreList) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getMatchingGroupMembers(env, filterStr, groupIds, maxRows, ignoreList);
    }

    public java.util.List<com.calretro.pacs.modules.gwt.datastructure.BaseUser> getMatchingRadiologists(Envelope env, String filterStr,
            int maxRows,
            java.util.List<com.calretro.pacs.modules.gwt.datastructure.BaseUser> ignoreList) throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getMatchingRadiologists(env, filterStr, maxRows, ignoreList);
    }

    /**
     * Declares NotFoundException but not SessionException, so the facade method must not declare
     * SessionException either.
     */
    public String getResolvedAuthAgent(Envelope env, String userId) throws NotFoundException, RemoteException {
        return facade.getResolvedAuthAgent(env, userId);
    }

    public void initUserAccountType(Envelope envelope) throws SessionException, UserlandException, RemoteException    {
        facade.initUserAccountType(envelope);
    }

    /**
     * The userIds array goes on as one reference. Duplicates or an empty array are left for the
     * facade to handle, and the same holds for unlockUsers and negateUserLock.
     */
    public void lockUsers(
            Envelope envelope,
            String[] userIds) throws SessionException, InsufficientRightsException, RemoteException    {
        facade.lockUsers(envelope, userIds);
    }

    /**
     * Takes a Session rather than an Envelope and returns the facade's int unchanged.
     */
    public int lockUserLocal(
    		Session session,
    		String userId) throws RemoteException {
        return facade.lockUserLocal(session, userId);
    }

    public void unlockUsers(
            Envelope envelope,
            String[] userIds) throws SessionException, InsufficientRightsException, RemoteException    {
        facade.unlockUsers(envelope, userIds);
    }

    public void negateUserLock(
            Envelope envelope,
            String[] userIds) throws SessionException, InsufficientRightsException, RemoteException    {
        facade.negateUserLock(envelope, userIds);
    }

    /**
     * Returns the GroupEditData the facade assembles for groupId.
     */
    public GroupEditData getGroupEditData(
            Envelope envelope,
            String groupId) throws SessionException, UserlandException, RemoteException    {
        return facade.getGroupEditData(envelope, groupId);
    }

    /**
     * The GroupEditData object is forwarded as is. Validation that could raise
     * InvalidCharacterException happens in the facade.
     */
    public void addGroup(
    		Envelope envelope,
            GroupEditData newGroupEditData) throws SessionException, InvalidCharacterException, UserlandException, RemoteException    {
        facade.addGroup(envelope, newGroupEditData);
    }

    public void editGroup(
    		Envelope envelope,
            GroupEditData newGroupEditData) throws SessionException, UserlandException, RemoteException    {
        facade.editGroup(envelope, newGroupEditData);
    }

    /**
     * The boolean result of the facade's delete is returned unchanged. deleteGroupLocal below does
     * the same with its own facade method.
     */
    public boolean deleteGroup(
            Envelope envelope,
            String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException    {
        return facade.deleteGroup(envelope, groupId);
    }

    public boolean deleteGroupLocal(
    		Envelope envelope,
            String groupId) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException    {
        return facade.deleteGroupLocal(envelope, groupId);
    }

    /**
     * The facade's call result is discarded because the method is void. Its declared exceptions,
     * including SQLException, propagate unchanged.
     */
    public void editGroupMembers(
    		Envelope envelope,
            GroupMembersData groupMembersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, SQLException, RemoteException    {
         facade.editGroupMembers(envelope, groupMembersData);
    }

    /**
     * Takes a user id directly and no Envelope, unlike getAllLocations below.
     */
    public java.util.List<Location> getLocationsForUser(String userId) throws RemoteException {
        return facade.getLocationsForUser(userId);
    }

    public java.util.List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException    {
        return facade.getAllLocations(envelope);
    }

    public boolean isLocationNeededForUser(String userId) throws RemoteException {
        return facade.isLocationNeededForUser(userId);
    }

    public boolean isLocationNeededForAnyUser() throws RemoteException {
        return facade.isLocationNeededForAnyUser();
    }

    /**
     * rightKey is forwarded unchanged. NotFoundException from the facade reaches the caller as is.
     */
    public Right findRight(
            Envelope envelope,
            String rightKey) throws SessionException, NotFoundException, RemoteException    {
        return facade.findRight(envelope, rightKey);
    }

    /**
     * The Right object and the localization string go to the facade in this order.
     */
    public RightDescription getRightInfo(
            Envelope envelope,
            Right right,
            String localization) throws SessionException, NotFoundException, RemoteException    {
        return facade.getRightInfo(envelope, right, localization);
    }

    public java.util.List<Right> getPacsRights(Envelope envelope, boolean group) throws SessionException, RemoteException    {
        return facade.getPacsRights(envelope, group);
    }

    /**
     * This overload needs an Envelope. The overload further down, taking only localization and
     * type, calls the facade's Envelope-free variant.
     */
    public java.util.List<RightDescription> getExtraRights(
            Envelope envelope,
            String localization,
            Right.RightType type) throws SessionException, RemoteException    {
        return facade.getExtraRights(envelope, localization, type);
    }

    /**
     * maxUsage is a primitive int forwarded as given. displayName and description are adjacent
     * Strings, so their order must match the facade's.
     */
    public void addMaxUsageRight(
            Envelope envelope,
            String rightId,
            int maxUsage,
            String displayName,
            String description,
            Right.RightType type) throws SessionException, RemoteException    {
         facade.addMaxUsageRight(envelope, rightId, maxUsage, displayName, description, type);
    }

    /**
     * The fully qualified return type is the same UserInfo as the imported one.
     */
    public com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo getUserInfo(Envelope envelope, String userId) throws SessionException,
                                                           InsufficientRightsException, RemoteException, NotFoundException    {
        return facade.getUserInfo(envelope, userId);
    }

    public SessionInfo getSessionInfo(String sessionId) throws RemoteException {
        return facade.getSessionInfo(sessionId);
    }

	/**
	 * encodedPw takes the slot where addUser has a plain password. This layer does not encode,
	 * decode or check it.
	 */
	@Override
	public void addUserWithEncodedPw(Envelope envelope, UserEditData ued, String encodedPw, boolean ignoreMfaValidation) throws RemoteException,
			SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException {
		facade.addUserWithEncodedPw(envelope, ued, encodedPw, ignoreMfaValidation);
	}

	@Override
	public void changeUserEncodedPw(Envelope envelope, String userId, String encodedPw) throws RemoteException, SQLException,
			InsufficientRightsException, NotFoundException, SessionException {
		facade.changeUserEncodedPw(envelope, userId, encodedPw);
	}

	/**
	 * Returns the facade's encoded string untouched.
	 */
	@Override
	public String getUserEncodedPw(Envelope envelope, String userId) throws RemoteException, InsufficientRightsException, SessionException {
		return facade.getUserEncodedPw(envelope, userId);
	}

	/**
	 * Takes a Session rather than an Envelope and declares no SessionException.
	 */
	@Override
    public com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData
        createUserEditData(Session session, UserInfo userInfo) throws RemoteException, UserlandException
    {
        return facade.createUserEditData(session, userInfo);
    }

	@Override
	public com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData getUserEditData(
			Envelope envelope, String userId) throws RemoteException, SessionException, UserlandException {
		return facade.getUserEditData(envelope, userId);
	}

	/**
	 * rights arrives as an array and is passed on as that same array, not wrapped in another. A
	 * call with no rights gives the facade an array of length 0.
	 */
	@Override
	public java.util.Set<String> getUserIdsHavingRights(Envelope env, Right ... rights) throws RemoteException,
			UserlandException, SessionException {
		return facade.getUserIdsHavingRights(env, rights);
	}

	/**
	 * Same varargs handling as getUserIdsHavingRights, but returns a Set of User objects.
	 */
	@Override
	public java.util.Set<User> getUsersHavingRights(Envelope env, Right ... rights) throws RemoteException,
			UserlandException, SessionException {
		return facade.getUsersHavingRights(env, rights);
	}

	@Override
	public boolean hasUserWithMultipleSessionRight(Envelope env) throws RemoteException, UserlandException, SessionException {
		return facade.hasUserWithMultipleSessionRight(env);
	}

	/**
	 * Needs no Envelope. NotFoundException from the facade propagates.
	 */
	@Override
	public Right getRight(String rightName) throws NotFoundException, RemoteException {

		return facade.getRight(rightName);
	}

	@Override
	public List<RightDescription> getExtraRights(String localization, Right.RightType type) throws RemoteException {
		return facade.getExtraRights(localization, type);
	}

	@Override
	public Set<String> getAllRights(Envelope env, boolean group) throws SessionException, RemoteException {
		return facade.getAllRights(env, group);
	}

	/**
	 * Envelope-free counterpart of the addMaxUsageRight above, with the same argument order after
	 * the Envelope is dropped.
	 */
	@Override
	public void addMaxUsageRight(String rightId, int maxUsage, String displayName, String description, Right.RightType type) throws RemoteException {
		facade.addMaxUsageRight(rightId, maxUsage, displayName, description, type);
	}

	@Override
	public com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData getUserXmlData(
			Envelope env, String userId) throws RemoteException, ExportImportException {
		return facade.getUserXmlData(env, userId);
	}

    /**
     * update and ignoreMfaValidation are adjacent booleans and must stay in this order to match
     * the facade.
     */
    @Override
    public UserImportResult saveUserXmlData(Envelope env, UserXmlData userXmlData, boolean update, boolean ignoreMfaValidation)
            throws RemoteException, AlreadyExistsException, ExportImportException
    {
        return facade.saveUserXmlData(env, userXmlData, update, ignoreMfaValidation);
    }

	@Override
	public Set<GroupXmlData> getAllGroupsXmlData(Envelope env)
			throws RemoteException, ExportImportException {
		return facade.getAllGroupsXmlData(env);
	}

	@Override
	public GroupXmlData getGroupXmlData(Envelope env, String groupId)
			throws RemoteException, ExportImportException {
		return facade.getGroupXmlData(env, groupId);
	}

	/**
	 * includeSystemUser and includeSupportUser are adjacent booleans, so a transposed call would
	 * compile silently.
	 */
	@Override
	public Set<UserXmlData> getAllUsersXmlData(Envelope env, boolean includeSystemUser, boolean includeSupportUser)
			throws RemoteException, ExportImportException {
		return facade.getAllUsersXmlData(env, includeSystemUser, includeSupportUser);
	}

	@Override
	public Set<UserXmlData> getUsersXmlDataInGroup(Envelope env, String groupId)
			throws RemoteException, ExportImportException {
		return facade.getUsersXmlDataInGroup(env, groupId);
	}
	/**
	 * update is forwarded as given. The facade's UserImportResult is returned unchanged.
	 */
	@Override
	public UserImportResult saveGroupXmlData(Envelope env, GroupXmlData groupXmlData, boolean update)
			throws RemoteException, AlreadyExistsException, ExportImportException {
		return facade.saveGroupXmlData(env, groupXmlData, update);
	}

    @Override
    public void fixSpacesInUserIdGroupId(Envelope env) throws SessionException, RemoteException {
        facade.fixSpacesInUserIdGroupId(env);
    }

	/**
	 * The location object and the update flag go through unchanged.
	 */
	@Override
	public void saveLocation(Envelope env, Location location, boolean update) throws RemoteException, AlreadyExistsException, ExportImportException	{
		facade.saveLocation(env, location, update);
	}

	/**
	 * The Set of Integer ids is passed as the same reference, whether it is empty or not.
	 */
	@Override
	public GetLocationsResult getLocationByIds(Set<Integer> locationIds) throws RemoteException {
		return facade.getLocationByIds(locationIds);
	}

    /**
     * The usage count and any SQLException come straight from the facade.
     */
    @Override
    public int getNumOfUsageForRight(String rightId) throws SQLException, RemoteException
    {
        return facade.getNumOfUsageForRight(rightId);
    }

    @Override
    public void checkInitUserEffectiveRights() throws RemoteException, SQLException, NotFoundException
    {
        facade.checkInitUserEffectiveRights();
    }

    /**
     * All the listed checked exceptions, including AlreadyExistsException and UserRightException,
     * come from the facade call.
     */
    @Override
    public void initGroups(Envelope envelope) throws AlreadyExistsException, UserRightException,
        SessionException, InsufficientRightsException, RemoteException {
        facade.initGroups(envelope);
    }

    /**
     * Takes no arguments, like handleOldSessions further down.
     */
    @Override
    public void handleTimeouts() throws RemoteException {
        facade.handleTimeouts();
    }

    @Override
    public void removeUserWorkstation(Envelope env, String userId) throws InsufficientRightsException, SessionException, RemoteException
    {
    	facade.removeUserWorkstation(env, userId);
    }

    /**
     * Takes only groupId, with no Envelope, and returns the Set of ids as is.
     */
    @Override
	public Set<String> getUserIdsInGroup(String groupId) throws RemoteException {
		return facade.getUserIdsInGroup(groupId);
	}

	@Override
	public List<Right> getUserEffectiveRights(Envelope env, String userId)
			throws InsufficientRightsException, SessionException, RemoteException {
		return facade.getUserEffectiveRights(env, userId);
	}

    /**
     * The arguments reach the facade in exactly this order. encodedPw and primaryGroupId are both
     * Strings, and doUpdate and ignoreMfaValidation are both booleans, so a transposition would
     * compile. The List result is returned unchanged.
     */
    @Override
    public List<String> save7UserData(
            Envelope systemEnvelope, UserInfo userInfo, String encodedPw, String primaryGroupId, boolean doUpdate, boolean ignoreMfaValidation)
    		throws RemoteException, ExportImportException
    {
        return facade.save7UserData(systemEnvelope, userInfo, encodedPw, primaryGroupId, doUpdate, ignoreMfaValidation);
    }

	/**
	 * filename and device are adjacent Strings. The int result and any StopProliferationException
	 * come straight from the facade.
	 */
	@Override
	public int importFromMixedMode(String filename, String device) throws RemoteException, StopProliferationException {
		return facade.importFromMixedMode(filename, device);
	}

	@Override
	public void handleOldSessions() throws RemoteException {
		facade.handleOldSessions();
	}

	/**
	 * The TreeMap of installed plugins is passed as the same reference.
	 */
	@Override
	public void handlePluginRights(TreeMap<String, Plugin> installedPlugins) throws RemoteException {
		facade.handlePluginRights(installedPlugins);
	}

	/**
	 * Takes a raw user id and password with no Envelope, and returns the facade's boolean.
	 */
	@Override
	public boolean checkPassword(String userId, String password) throws RemoteException {
		return facade.checkPassword(userId, password);
	}

	/**
	 * Overloaded with the Envelope version further down, which also declares SessionException. A
	 * null first argument is ambiguous between the two without a cast.
	 */
	@Override
	public void sendBroadcastToAdmins(Session session, String sender, String message, boolean important) throws RemoteException {
		facade.sendBroadcastToAdmins(session, sender, message, important);
	}

	@Override
	public void sendBroadcastToSupport(Session session, String sender, String message, boolean important) throws RemoteException {
		facade.sendBroadcastToSupport(session, sender, message, important);
	}

	@Override
	public void sendBroadcastToAdmins(Envelope env, String sender, String message, boolean important) throws RemoteException, SessionException {
		facade.sendBroadcastToAdmins(env, sender, message, important);
	}

	@Override
	public ViewerProfileBackupPageData getViewerProfileBackupData(Envelope envelope, String userId)
			throws SessionException, InsufficientRightsException, RemoteException {
		return facade.getViewerProfileBackupData(envelope, userId);
	}

	@Override
	public String getBackupListXml(Envelope envelope, String userId, boolean addXmlHeader)
			throws InsufficientRightsException, SessionException, RemoteException {
		return facade.getBackupListXml(envelope, userId, addXmlHeader);
	}

	@Override
	public String saveBackupAsCustom(Envelope envelope, String userId, String backupId, String description)
			throws InsufficientRightsException, SessionException, RemoteException {
		return facade.saveBackupAsCustom(envelope, userId, backupId, description);
	}

	@Override
	public boolean deleteCustomBackup(Envelope envelope, String userId, String backupId)
			throws InsufficientRightsException, SessionException, RemoteException {
		return facade.deleteCustomBackup(envelope, userId, backupId);
	}

	@Override
	public boolean restoreBackup(Envelope envelope, String userId, String backupId)
			throws InsufficientRightsException, SessionException, RemoteException {
		return facade.restoreBackup(envelope, userId, backupId);
	}

	/**
	 * Declares no checked exceptions beyond SessionException and InsufficientRightsException, not
	 * even RemoteException, which limits what the facade method may declare.
	 */
	@Override
	public void updateStudyCleanupAck(Envelope envelope, String userId, boolean acked) throws SessionException, InsufficientRightsException {
		facade.updateStudyCleanupAck(envelope, userId, acked);
	}

	/**
	 * Declares no checked exceptions, so the facade method can declare none either.
	 */
	@Override
	public boolean isStudyCleanupWarningAcknowledged(String userId) {
		return facade.isStudyCleanupWarningAcknowledged(userId);
	}

    @Override
    public boolean initPendingContacts(Envelope envelope, SettingPendingContacts pendingContacts)
            throws SessionException, NotFoundException, IOException, RemoteException
    {
        return facade.initPendingContacts(envelope, pendingContacts);
    }

    /**
     * The long throws clause, including NoSuchAlgorithmException and InvalidKeySpecException, must
     * cover everything the facade's initPendingPassword declares.
     */
    @Override
    public boolean initPendingPassword(Envelope envelope, SettingPendingPassword pendingPasswordWrapper)
            throws SessionException, NotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException,
            NotMatchingPasswords, InvalidPasswordException, SQLException, RemoteException
    {
        return facade.initPendingPassword(envelope, pendingPasswordWrapper);
    }

	@Override
	public boolean hasPendingChanges(Envelope envelope, OpToConfirmEnum operation) throws IOException, SessionException, RemoteException {
		return facade.hasPendingChanges(envelope, operation);
	}

	@Override
	public MultilevelConfirmData getMfaConfirmTargetPageData(Envelope envelope, OpToConfirmEnum operation)
			throws SessionException, IOException, UserlandException, RemoteException {
		return facade.getMfaConfirmTargetPageData(envelope, operation);
	}

	/**
	 * operation, senderName and selectedTarget follow the Envelope in the facade's order.
	 * InterruptedException from the facade propagates here as a checked exception.
	 */
	@Override
	public void sendConfirmCode(Envelope envelope, OpToConfirmEnum operation, String senderName, LoginConfirmationTarget selectedTarget)
			throws SessionException, IOException, NotFoundException, InterruptedException, UserlandException, RemoteException {
		facade.sendConfirmCode(envelope, operation, senderName, selectedTarget);
	}

	/**
	 * The code string is forwarded as given, and the facade's boolean verdict is returned
	 * unchanged.
	 */
	@Override
	public boolean checkConfirmCode(Envelope envelope, OpToConfirmEnum operation, String code)
			throws SessionException, IOException, SQLException, UserlandException, RemoteException {
		return facade.checkConfirmCode(envelope, operation, code);
	}

	@Override
	public void applyPendingContactChanges(Envelope envelope, UserInfo userInfo)
			throws SessionException, IOException, NotFoundException, UserRightException, ContactException, SQLException, RemoteException {
		facade.applyPendingContactChanges(envelope, userInfo);
	}

	@Override
	public void applyPendingPwChange(Envelope envelope)
			throws SessionException, IOException, NotFoundException, NotMatchingPasswords, SQLException, RemoteException {
		facade.applyPendingPwChange(envelope);
	}

	/**
	 * operation selects what the facade cancels. Nothing is reset at this layer.
	 */
	@Override
	public void cancelPendingChanges(Envelope envelope, OpToConfirmEnum operation)
			throws SessionException, IOException, RemoteException {
		facade.cancelPendingChanges(envelope, operation);
	}

	@Override
	public boolean dupContacts(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException {
		return facade.dupContacts(envelope);
	}

	/**
	 * Returns the CSV text exactly as the facade builds it.
	 */
	@Override
	public String getDupContactsCsv(Envelope envelope) throws SessionException, InsufficientRightsException, IOException, RemoteException {
		return facade.getDupContactsCsv(envelope);
	}

    /**
     * Takes no Envelope. EPException from the facade reaches the caller unchanged.
     */
    @Override
    public infoAboutUsers getInfoAboutUsers() throws EPException, RemoteException
    {
        return facade.getInfoAboutUsers();
    }
}
