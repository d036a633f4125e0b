/*
 * Exposes the same user-manager operations as UserManagerFacade as a java.rmi.Remote interface, so
 * they can be invoked on an object in another JVM. Every method adds RemoteException, which RMI
 * requires of remote methods, so callers must handle transport failures alongside the domain
 * exceptions. Arguments and results such as Envelope, User, Group and InetAddress are marshalled
 * by value unless they are themselves Remote, so they must be serializable and server-side changes
 * to them do not reach the caller's objects. Many list results use the raw List type, leaving
 * element types unchecked at compile time.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.rmi;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface UserManagerFacadeRMI extends Remote {

    /**
     * The only field here; as an interface field it is static and final regardless of the explicit
     * modifiers, and no method shown reads it.
     */
    public static final String RegistryName = "UserManagerFacade";

    // Session
    Envelope login(String username, String password, InetAddress inetAddress) throws SessionException, RemoteException;

    Envelope loginWithLocation(String username, String password, InetAddress inetAddress, int locationid) throws SessionException, RemoteException;

    /**
     * The SessionInfo argument is sent across the wire, so whatever the server needs from the
     * parent session must be inside that serialized object.
     */
    Envelope loginWithParentSession(InetAddress inetAddress, SessionInfo parentSession) throws SessionException, RemoteException;

    Envelope createPrefetchSession(InetAddress inetAddress, String site) throws SessionException, RemoteException;

    void logout(Envelope envelope) throws SessionException, RemoteException;

    Envelope recreateSession(Envelope envelope) throws SessionException, RemoteException;

    void checkSession(String sessionId) throws SessionException, RemoteException;

    Envelope loginService(String service) throws SessionException, RemoteException;

    Envelope loginServiceForLicenceExtension() throws SessionException, RemoteException;

    /**
     * The second argument is named sessionId here and viewerId in UserManagerFacade; Java binds by
     * position, so both names refer to the same string.
     */
    void updateViewerId(Envelope envelope, String sessionId) throws SessionException, RemoteException;

    Envelope loginWebservice(String username, InetAddress inetAddress) throws SessionException, RemoteException;

    void updateLastSeen(String sessionId) throws SessionException, RemoteException;

    /**
     * Raw List: the local interface types this as List<SessionInfo>, so an adapter between the two
     * performs an unchecked conversion.
     */
    List getMySessions(Envelope envelope) throws SessionException, RemoteException;

    List getUserSessions(Envelope envelope, User user) throws SessionException, InsufficientRightsException, RemoteException;

    void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException, RemoteException;

    // User and Group getters
    User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException, RemoteException;

    Group getGroupByGroupId(Envelope envelope, String groupPk) throws SessionException, NotFoundException, RemoteException;

    // All users without statics
    List getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    List getDeviceUsers(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    // All users with statics
    List getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    List getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    List getUsersInGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, RemoteException;

    // LoginInfo
    List getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    LoginInfo getLoginInfo(Envelope envelope, User loginUser) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Unlike most list results here this one is generically typed, so no unchecked conversion is
     * needed for LoginInfo elements.
     */
    List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, User loginUser) throws SessionException, InsufficientRightsException, RemoteException;

    List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, User loginUser, int count) throws SessionException, InsufficientRightsException, RemoteException;

    // User modifiers
    void addUser(Envelope envelope, UserEditData userEditData, String password) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, RemoteException;

    void editUser(Envelope envelope, UserEditData userEditData) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException, RemoteException;

    void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords, RemoteException;

    void changeUserPassword(Envelope envelope, User user, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    void deleteUser(Envelope envelope, User user) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    // Group modifiers
    void addGroup(Envelope envelope, GroupEditData groupEditData) throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException, RemoteException;

    void editGroup(Envelope envelope, GroupEditData groupEditData) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException, RemoteException;

    boolean deleteGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    /**
     * No Envelope and no SessionException: the only failure declared is transport-level, so
     * lookups by user id work without a session.
     */
    List getLocationsForUser(String userId) throws RemoteException;

    List getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException, RemoteException;

    boolean isLocationNeededForUser(String userId) throws RemoteException;

    boolean isLocationNeededForAnyUser() throws RemoteException;

    // Rights
    Right findRight(Envelope envelope, String rightName) throws SessionException, NotFoundException, RemoteException;

    RightDescription getRightInfo(Envelope envelope, Right right, String locale) throws SessionException, NotFoundException, RemoteException;

    /**
     * Raw List; the local interface declares List<Right> for this call.
     */
    List getPacsRights(Envelope envelope) throws SessionException, RemoteException;

    List getExtraRights(Envelope envelope, String locale, Right.RightType type) throws SessionException, RemoteException;

    /**
     * Declares no InsufficientRightsException, so a permission refusal cannot reach callers as
     * that checked type.
     */
    void addMaxUsageRight(Envelope envelope, String locale, int ugdLimit, String license_owner, String ugd_comment, Right.RightType ugd) throws SessionException, RemoteException;

    /**
     * Returns a primitive int, so no serialization of a result object is involved; only
     * RemoteException can be thrown.
     */
    int getNumOfUsageForRight(String right_name) throws RemoteException;

    /**
     * Declared outside the grouped sections above; RMI dispatches by method name and signature,
     * not by position in the interface.
     */
    UserInfo getUserInfo(Envelope envelope, User user) throws SessionException, InsufficientRightsException, RemoteException;

    String getSystemUserid() throws RemoteException;

    Envelope loginWithKeyIntoAddress(String key, String address) throws SessionException, RemoteException;

    SessionInfo getSessionInfo(String sessionId) throws RemoteException;

    /**
     * Its throws clause lists the same exceptions as addUser in a different order, which has no
     * effect on callers; it takes UserInfo rather than UserEditData.
     */
    void addUserWithEncodedPw(Envelope envelope, UserInfo userInfo, String userPassword) throws RemoteException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, SessionException, LicenseException;

    /**
     * Same signature shape as changeUserPassword; only the method name tells the implementation
     * which kind of password value it receives.
     */
    void changeUserEncodedPw(Envelope envelope, User user, String newPassword) throws RemoteException, InsufficientRightsException, NotFoundException, SessionException;

    String getUserEncodedPw(Envelope envelope, String userId) throws RemoteException, InsufficientRightsException, SessionException;

    /**
     * As in the local interface, only EPException and RemoteException are declared, so callers
     * cannot catch the finer usermanager exceptions here by type.
     */
    UserEditData getUserEditData(Envelope envelope, String userId) throws RemoteException, EPException;

    GroupEditData getGroupEditData(Envelope envelope, String groupId) throws RemoteException, EPException;
}
