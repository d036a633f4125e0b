/*
 * Exposes a user-manager facade through the UserManagerFacadeRMI interface by forwarding each
 * call, one to one, to the UserManagerFacade given at construction. Each method passes its
 * arguments through in the same order and returns the facade's result unchanged. It adds no
 * checks, caching, conversion or logging, so session validation, rights checks and password
 * handling all happen inside the facade. Checked exceptions thrown by the facade reach the caller
 * as they are. The only state is the facade reference, so behaviour under concurrent calls is
 * whatever the facade provides.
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
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.List;

public class UserManagerFacadeRMIServer implements UserManagerFacadeRMI
{
    /**
     * Set once in the constructor and not reassigned anywhere in this class; every method below
     * dereferences it.
     */
    private com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade facade;

    /**
     * The argument is stored without a null check, so a null facade shows up only as a
     * NullPointerException on the first forwarded call, not here.
     */
    public UserManagerFacadeRMIServer(UserManagerFacade facade)
    {
        this.facade = facade;
    }

    /**
     * Most later methods take an Envelope argument, which callers get from one of the login
     * methods in this class; the returned Envelope is the facade's own object, handed back as is.
     */
    @Override
    public Envelope login(String userId, String password, InetAddress clientIp) throws SessionException, RemoteException
    {
        return facade.login(userId, password, clientIp);
    }

    @Override
    public Envelope loginWithLocation(String userId, String password, InetAddress clientIp, int locationId) throws SessionException, RemoteException
    {
        return facade.loginWithLocation(userId, password, clientIp, locationId);
    }


    /**
     * This variant takes an existing SessionInfo instead of a user id and password; the adapter
     * does not inspect it and hands it to the facade untouched.
     */
    @Override
    public Envelope loginWithParentSession(InetAddress clientIp, SessionInfo sessionInfo) throws SessionException, RemoteException
    {
        return facade.loginWithParentSession(clientIp,sessionInfo);
    }

    @Override
    public Envelope createPrefetchSession(InetAddress clientIp, String userId) throws SessionException, RemoteException
    {
        return facade.createPrefetchSession(clientIp,userId);
    }

    /**
     * logout and recreateSession take a whole Envelope, while checkSession and updateLastSeen take
     * only a session id string. The adapter derives neither form from the other, so callers must
     * supply the form each method declares.
     */
    @Override
    public void logout(Envelope envelope) throws SessionException, RemoteException
    {
        facade.logout(envelope);
    }

    @Override
    public Envelope recreateSession(Envelope sessionEnvelope) throws SessionException, RemoteException
    {
        return facade.recreateSession(sessionEnvelope);
    }

    @Override
    public void checkSession(String sessionId) throws SessionException, RemoteException
    {
        facade.checkSession(sessionId);
    }

    /**
     * The service logins forward no user credentials: only a service name, or nothing at all in
     * the licence-extension variant.
     */
    @Override
    public Envelope loginService(String serviceName) throws SessionException, RemoteException
    {
        return facade.loginService(serviceName);
    }

    @Override
    public Envelope loginServiceForLicenceExtension()  throws SessionException, RemoteException
    {
        return facade.loginServiceForLicenceExtension();
    }

    @Override
    public void updateViewerId(Envelope envelope, String viewerId)  throws SessionException, RemoteException
    {
        facade.updateViewerId(envelope, viewerId);
    }

    @Override
    public Envelope loginWebservice(String userId, InetAddress clientInfo)  throws SessionException, RemoteException
    {
        return facade.loginWebservice(userId, clientInfo);
    }

    @Override
    public void updateLastSeen(String sessionId)  throws SessionException, RemoteException
    {
        facade.updateLastSeen(sessionId);
    }

    /**
     * List results here and below are raw types, so the element type is set only by the facade and
     * callers cast the elements themselves. The adapter returns the facade's list reference
     * directly and does not filter it.
     */
    @Override
    public List getMySessions(Envelope myEnvelope)  throws SessionException, RemoteException
    {
        return facade.getMySessions(myEnvelope);
    }

    @Override
    public List getUserSessions(Envelope myEnvelope, User user) throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getUserSessions(myEnvelope,user);
    }

    @Override
    public void logoutSession(Envelope myEnvelope, String sessionId)  throws SessionException, InsufficientRightsException, RemoteException
    {
        facade.logoutSession(myEnvelope,sessionId);
    }

    @Override
    public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException, RemoteException
    {
        return facade.getUserByUserId(envelope,userId);
    }

    @Override
    public Group getGroupByGroupId(Envelope myEnvelope, String groupId) throws SessionException, NotFoundException, RemoteException
    {
        return facade.getGroupByGroupId(myEnvelope, groupId);
    }

    /**
     * Listing methods declare InsufficientRightsException but perform no rights check here, so any
     * refusal comes from the facade.
     */
    @Override
    public List getAllUsers(Envelope myEnvelope)  throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getAllUsers(myEnvelope);
    }

    @Override
    public List getDeviceUsers(Envelope myEnvelope) throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getDeviceUsers(myEnvelope);
    }

    @Override
    public List getAllUsersWithStatics(Envelope myEnvelope) throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getAllUsersWithStatics(myEnvelope);
    }

    @Override
    public List getAllGroups(Envelope myEnvelope)  throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getAllGroups(myEnvelope);
    }

    @Override
    public List getUsersInGroup(Envelope myEnvelope, Group group)  throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getUsersInGroup(myEnvelope, group);
    }

    @Override
    public List getLoggedInUsers(Envelope myEnvelope) throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getLoggedInUsers(myEnvelope);
    }

    @Override
    public LoginInfo getLoginInfo(Envelope myEnvelope, User user) throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getLoginInfo(myEnvelope,user);
    }

    /**
     * Two overloads exist. This one forwards without a timeout, and the next passes its int
     * timeout through untouched. Each calls the facade overload with the same parameter list, so
     * any default timeout is decided in the facade.
     */
    @Override
    public List<LoginInfo> getLoginInfoForDashlet(Envelope myEnvelope, User user) throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getLoginInfoForDashlet(myEnvelope, user);
    }

    @Override
    public List<LoginInfo> getLoginInfoForDashlet(Envelope myEnvelope, User user, int timeout) throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getLoginInfoForDashlet(myEnvelope,user,timeout);
    }

    /**
     * The password arrives as given and reaches the facade unchanged, with no encoding here.
     * addUserWithEncodedPw further down is the variant that takes an already encoded value
     * together with a UserInfo instead of UserEditData.
     */
    @Override
    public void addUser(Envelope myEnvelope, UserEditData ued, String pw) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, RemoteException
    {
        facade.addUser(myEnvelope, ued, pw);
    }

    @Override
    public void editUser(Envelope myEnvelope, UserEditData ued) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException, RemoteException
    {
        facade.editUser(myEnvelope, ued);
    }

    /**
     * changeMyPassword needs the old password and can throw NotMatchingPasswords.
     * changeUserPassword below sets another user's password without the old one and declares
     * InsufficientRightsException instead.
     */
    @Override
    public void changeMyPassword(Envelope myEnvelope, String oldPw, String newPw) throws SessionException, NotFoundException, NotMatchingPasswords, RemoteException
    {
        facade.changeMyPassword(myEnvelope, oldPw, newPw);
    }

    @Override
    public void changeUserPassword(Envelope myEnvelope, User userToEdit, String pw) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException
    {
        facade.changeUserPassword(myEnvelope,userToEdit,pw);
    }

    @Override
    public void deleteUser(Envelope myEnvelope, User user) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException
    {
        facade.deleteUser(myEnvelope, user);
    }

    @Override
    public void addGroup(Envelope myEnvelope, GroupEditData ged) throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException, RemoteException
    {
        facade.addGroup(myEnvelope, ged);
    }

    @Override
    public void editGroup(Envelope myEnvelope, GroupEditData ged) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException, RemoteException
    {
        facade.editGroup(myEnvelope, ged);
    }

    /**
     * Unlike the other mutators, deleteGroup returns a boolean, which is the facade's answer
     * passed back unchanged.
     */
    @Override
    public boolean deleteGroup(Envelope myEnvelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException, RemoteException
    {
        return facade.deleteGroup(myEnvelope, group);
    }

    /**
     * These location queries, like getNumOfUsageForRight and getSessionInfo further down, take no
     * Envelope and declare no SessionException. The adapter forwards them with no session argument
     * at all.
     */
    @Override
    public List getLocationsForUser(String userId) throws RemoteException
    {
        return facade.getLocationsForUser(userId);
    }

    @Override
    public List getAllLocations(Envelope myEnvelope) throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getAllLocations(myEnvelope);
    }

    @Override
    public boolean isLocationNeededForUser(String userId) throws RemoteException
    {
        return facade.isLocationNeededForUser(userId);
    }

    @Override
    public boolean isLocationNeededForAnyUser() throws RemoteException
    {
        return facade.isLocationNeededForAnyUser();
    }

    @Override
    public Right findRight(Envelope myEnvelope, String textId) throws SessionException, NotFoundException, RemoteException
    {
        return facade.findRight(myEnvelope, textId);
    }

    @Override
    public RightDescription getRightInfo(Envelope myEnvelope, Right right, String language) throws SessionException, NotFoundException, RemoteException
    {
        return facade.getRightInfo(myEnvelope, right, language);
    }

    @Override
    public List getPacsRights(Envelope myEnvelope) throws SessionException, RemoteException
    {
        return facade.getPacsRights(myEnvelope);
    }

    /**
     * The rightType value and the text id are forwarded as received; neither this method nor
     * addMaxUsageRight below validates them or the maxUsage count.
     */
    @Override
    public List getExtraRights(Envelope myEnvelope, String rightTextId, Right.RightType rightType) throws SessionException, RemoteException
    {
        return facade.getExtraRights(myEnvelope, rightTextId, rightType);
    }

    @Override
    public void addMaxUsageRight(Envelope myEnvelope, String rightTextId, int maxUsage, String rightDescription, String rightCategory, Right.RightType rightType) throws SessionException, RemoteException
    {
        facade.addMaxUsageRight(myEnvelope,rightTextId,maxUsage,rightDescription,rightCategory,rightType);
    }

    @Override
    public int getNumOfUsageForRight(String rightTextId) throws RemoteException
    {
        return facade.getNumOfUsageForRight(rightTextId);
    }

    @Override
    public UserInfo getUserInfo(Envelope envelope, User user) throws SessionException, InsufficientRightsException, RemoteException
    {
        return facade.getUserInfo(envelope,user);
    }

    /**
     * The only method here that declares no checked exception, not even RemoteException; any
     * runtime exception from the facade still propagates.
     */
    @Override
    public String getSystemUserid()
    {
        return facade.getSystemUserid();
    }

    @Override
    public Envelope loginWithKeyIntoAddress(String user, String pwd) throws SessionException, RemoteException
    {
        return facade.loginWithKeyIntoAddress(user, pwd);
    }

    @Override
    public SessionInfo getSessionInfo(String sessionId) throws RemoteException
    {
        return facade.getSessionInfo(sessionId);
    }

    /**
     * The encoded password is forwarded as an opaque string and its format is not checked here, so
     * whatever encoding the facade expects must already be applied by the caller.
     */
    @Override
    public void addUserWithEncodedPw(Envelope myEnvelope, UserInfo ui, String encodedPw) throws RemoteException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, SessionException,LicenseException
    {
        facade.addUserWithEncodedPw(myEnvelope,ui,encodedPw);
    }

    @Override
    public void changeUserEncodedPw(Envelope myEnvelope, User userToEdit, String encodedPw) throws RemoteException, InsufficientRightsException, NotFoundException, SessionException
    {
        facade.changeUserEncodedPw(myEnvelope,userToEdit,encodedPw);
    }

    /**
     * Returns the stored encoded password exactly as the facade supplies it. The declared
     * InsufficientRightsException can only come from the facade, since this method adds no rights
     * check of its own.
     */
    @Override
    public String getUserEncodedPw(Envelope envelope, String userId) throws RemoteException, InsufficientRightsException, SessionException
    {
        return facade.getUserEncodedPw(envelope,userId);
    }

    /**
     * These two edit-data lookups declare EPException rather than the separate session and
     * not-found exceptions listed on the other methods, so callers see only EPException in the
     * signature.
     */
    @Override
    public UserEditData getUserEditData(Envelope myEnvelope, String userId) throws RemoteException, EPException
    {
        return facade.getUserEditData( myEnvelope, userId );
    }

    @Override
    public GroupEditData getGroupEditData(Envelope myEnvelope, String groupId) throws RemoteException, EPException
    {
        return facade.getGroupEditData( myEnvelope, groupId );
    }
}
