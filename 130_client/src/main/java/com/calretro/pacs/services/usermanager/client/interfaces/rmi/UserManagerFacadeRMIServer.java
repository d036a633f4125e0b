/*
 * Exposes a UserManagerFacade over Java RMI. Each method of UserManagerFacadeRMI calls the
 * same-named facade method with the same arguments in the same order and returns its result
 * unchanged. The class adds no session checks, rights checks, caching or conversion of its own, so
 * such rules apply only as far as the facade enforces them. Checked exceptions from the facade,
 * such as SessionException or InsufficientRightsException, pass straight to the RMI caller. Under
 * RMI, arguments and results are serialized across the network, so changes a client makes to a
 * returned object do not reach the server's copy.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.rmi;

import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
import com.calretro.pacs.services.usermanager.client.descriptors.Envelope;
import com.calretro.pacs.services.usermanager.client.descriptors.Group;
import com.calretro.pacs.services.usermanager.client.descriptors.LoginInfo;
import com.calretro.pacs.services.usermanager.client.descriptors.Right;
import com.calretro.pacs.services.usermanager.client.descriptors.RightDescription;
import com.calretro.pacs.services.usermanager.client.descriptors.User;
import com.calretro.pacs.services.usermanager.client.descriptors.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.List;

public class UserManagerFacadeRMIServer implements UserManagerFacadeRMI {

    /**
     * This is the only delegate for every call and is not reassigned in this class, so a null
     * facade makes each remote method fail with NullPointerException.
     */
    private UserManagerFacade facade;

    /**
     * Constructing this object does not export it, so it has to be exported to RMI before clients
     * can reach it.
     */
    public UserManagerFacadeRMIServer(UserManagerFacade facade) {
        this.facade = facade;
    }

    /**
     * Local names differ from the interface (login for username, addr for ipAddress), but only
     * position matters, and the values go to the facade in the interface's order.
     */
    @Override
    public Envelope login(String login, String password, InetAddress addr)
            throws SessionException, RemoteException {
        return facade.login(login, password, addr);
    }

    /**
     * loc is the location number and gets no range check here, so any int, including zero or
     * negative values, reaches the facade.
     */
    @Override
    public Envelope loginWithLocation(String login, String password, InetAddress addr, int loc)
            throws SessionException, RemoteException {
        return facade.loginWithLocation(login, password, addr, loc);
    }

    /**
     * Nothing is returned, so an invalid session shows up only as a SessionException from the
     * facade.
     */
    @Override
    public void logout(Envelope env) throws SessionException, RemoteException {
        facade.logout(env);
    }

    /**
     * The address comes first and the user name second, matching both the interface and the facade
     * call.
     */
    @Override
    public Envelope createPrefetchSession(InetAddress ipAddr, String userID)
            throws SessionException, RemoteException {
        return facade.createPrefetchSession(ipAddr, userID);
    }

    /**
     * Returns whatever Envelope the facade builds, and this method does not change the caller's
     * Envelope.
     */
    @Override
    public Envelope recreateSession(Envelope env)
            throws SessionException, RemoteException {
        return facade.recreateSession(env);
    }

    /**
     * Takes a bare session id string rather than an Envelope, as updateLastSeen does.
     */
    @Override
    public void checkSession(String sessionId) throws SessionException, RemoteException {
        facade.checkSession(sessionId);
    }

    @Override
    public Envelope loginService(String serviceName) throws SessionException, RemoteException {
        return facade.loginService(serviceName);
    }

    /**
     * Takes no arguments at all, so which account logs in is decided entirely by the facade.
     */
    @Override
    public Envelope loginServiceForLicenceExtension()
            throws SessionException, RemoteException {
        return facade.loginServiceForLicenceExtension();
    }

    @Override
    public void updateViewerId(Envelope env, String viewerId) throws SessionException, RemoteException {
        facade.updateViewerId(env, viewerId);
    }

    /**
     * Unlike login, no password is passed, only the user name and address.
     */
    @Override
    public Envelope loginWebservice(String userName, InetAddress ipAddr)
            throws SessionException, RemoteException {
        return facade.loginWebservice(userName, ipAddr);
    }

    @Override
    public void updateLastSeen(String session) throws SessionException, RemoteException {
        facade.updateLastSeen(session);
    }

    /**
     * The raw List is returned as the facade built it. Its element type is not checked by the
     * compiler here, and it must be serializable for RMI to send it.
     */
    @Override
    public List getMySessions(Envelope env) throws SessionException, RemoteException {
        return facade.getMySessions(env);
    }

    @Override
    public List getUserSessions(Envelope env, User user)
            throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getUserSessions(env, user);
    }

    /**
     * session is a session id string, not an Envelope, and is distinct from the caller's own
     * session carried in env.
     */
    @Override
    public void logoutSession(Envelope env, String session)
            throws SessionException, InsufficientRightsException, RemoteException {
        facade.logoutSession(env, session);
    }

    @Override
    public User getUserByUserId(Envelope env, String userId)
            throws SessionException, NotFoundException, RemoteException {
        return facade.getUserByUserId(env, userId);
    }

    @Override
    public Group getGroupByGroupId(Envelope env, String gid)
            throws SessionException, NotFoundException, RemoteException {
        return facade.getGroupByGroupId(env, gid);
    }

    @Override
    public List getAllUsers(Envelope env)
            throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getAllUsers(env);
    }

    /**
     * Same signature and exceptions as getAllUsers, and the difference in the returned data comes
     * only from the facade method called.
     */
    @Override
    public List getAllUsersWithStatics(Envelope env) throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getAllUsersWithStatics(env);
    }

    @Override
    public List getAllGroups(Envelope env)
            throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getAllGroups(env);
    }

    @Override
    public List getUsersInGroup(Envelope env, Group group)
            throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getUsersInGroup(env, group);
    }

    @Override
    public List getLoggedInUsers(Envelope env)
            throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getLoggedInUsers(env);
    }

    @Override
    public LoginInfo getLoginInfo(Envelope env, User user)
            throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getLoginInfo(env, user);
    }

    /**
     * ps is the new user's password, passed on as a plain String. This method has the widest
     * throws clause here, so seven checked exception types can reach the caller.
     */
    @Override
    public void addUser(Envelope env, UserInfo info, String ps)
            throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, RemoteException {
        facade.addUser(env, info, ps);
    }

    @Override
    public void editUser(Envelope env, User user, UserInfo info)
            throws SessionException, InsufficientRightsException, NotFoundException, UserRightException, RemoteException {
        facade.editUser(env, user, info);
    }

    /**
     * The check that currentPassword is correct happens in the facade, and a mismatch arrives as
     * NotMatchingPasswords.
     */
    @Override
    public void changeMyPassword(Envelope env, String currentPassword, String newPassword)
            throws SessionException, NotFoundException, NotMatchingPasswords, RemoteException {
        facade.changeMyPassword(env, currentPassword, newPassword);
    }

    @Override
    public void changeUserPassword(Envelope env, User user, String newPassword)
            throws SessionException, InsufficientRightsException, NotFoundException, RemoteException {
        facade.changeUserPassword(env, user, newPassword);
    }

    @Override
    public void deleteUser(Envelope env, User user)
            throws SessionException, InsufficientRightsException, NotFoundException, RemoteException {
        facade.deleteUser(env, user);
    }

    @Override
    public void addGroup(Envelope env, Group g)
            throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException, RemoteException {
        facade.addGroup(env, g);
    }

    @Override
    public void editGroup(Envelope env, Group g)
            throws SessionException, InsufficientRightsException, NotFoundException, UserRightException, RemoteException {
        facade.editGroup(env, g);
    }

    /**
     * The boolean result comes straight from the facade, and failures can also arrive as
     * exceptions instead of false.
     */
    @Override
    public boolean deleteGroup(Envelope env, Group g)
            throws SessionException, InsufficientRightsException, NotFoundException, RemoteException {
        return facade.deleteGroup(env, g);
    }

    /**
     * This method has no Envelope parameter, so no session is passed to the facade, and the same
     * holds for isLocationNeededForUser, isLocationNeededForAnyUser, getNumOfUsageForRight and
     * getSystemUserid.
     */
    @Override
    public List getLocationsForUser(String userId) throws RemoteException {
        return facade.getLocationsForUser(userId);
    }

    @Override
    public List getAllLocations(Envelope env)
            throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getAllLocations(env);
    }

    @Override
    public boolean isLocationNeededForUser(String userId) throws RemoteException {
        return facade.isLocationNeededForUser(userId);
    }

    @Override
    public boolean isLocationNeededForAnyUser() throws RemoteException {
        return facade.isLocationNeededForAnyUser();
    }

    @Override
    public Right findRight(Envelope env, String id) throws SessionException, NotFoundException, RemoteException {
        return facade.findRight(env, id);
    }

    @Override
    public RightDescription getRightInfo(Envelope env, Right r, String locale)
            throws SessionException, NotFoundException, RemoteException {
        return facade.getRightInfo(env, r, locale);
    }

    @Override
    public List getPacsRights(Envelope env) throws SessionException, RemoteException {
        return facade.getPacsRights(env);
    }

    @Override
    public List getExtraRights(Envelope env, String rid) throws SessionException, RemoteException {
        return facade.getExtraRights(env, rid);
    }

    /**
     * The local id corresponds to usage_id in the interface and keeps its position in the facade
     * call.
     */
    @Override
    public void addMaxUsageRight(Envelope env, String rightId, int id, String ownerId, String type) throws SessionException, RemoteException {
        facade.addMaxUsageRight(env, rightId, id, ownerId, type);
    }

    @Override
    public int getNumOfUsageForRight(String type) throws RemoteException {
        return facade.getNumOfUsageForRight(type);
    }

    @Override
    public UserInfo getUserInfo(Envelope env, User user) throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getUserInfo(env, user);
    }

    /**
     * It omits RemoteException from its throws clause, which an override may do. It compiles only
     * if the facade's getSystemUserid declares no checked exception.
     */
    @Override
    public String getSystemUserid() {
        return facade.getSystemUserid();
    }
}
