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

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface UserManagerFacadeRMI extends Remote {
    public static final String RegistryName = "UserManagerFacade";

    /**
     * This function makes a login with a user's credentials which are parameters of this
     * function. If all user information is correct a connection SessionId is created and
     * returned to a client.
     *
     * @param username  user's name which is on the Pacs server
     * @param password  user's password which have to match with user name
     * @param ipAddress user's IP address
     * @return if the login is successful Envelope otherwise null
     */
    public Envelope login(String username, String password, InetAddress ipAddress)
            throws SessionException, RemoteException;

    /**
     * This function makes a login with a user's credentials which are parameters of this
     * function. If all user information is correct a connection SessionId is created and
     * returned to a client.
     *
     * @param username   user's name which is on the Pacs server
     * @param password   user's password which have to match with user name
     * @param ipAddress  user's IP address
     * @param locationNo number of the location which user have to log in
     * @return if the login is successful Envelope otherwise null
     */
    public Envelope loginWithLocation(String username, String password, InetAddress ipAddress, int locationNo)
            throws SessionException, RemoteException;

    /**
     * This function make a log out. Uses the user credential object which is stored in the
     * passed Envelope. If SessionId in this object is valid, the log out is successfully done.
     *
     * @param envelope is the user credential object. It hold the SessionId
     */
    public void logout(Envelope envelope) throws SessionException, RemoteException;

    /**
     * It creates a prefetch Session for a user with specified IP address.
     *
     * @param ipAddress user's IP address
     * @param user      user's name
     * @return it returns the Envelope object which is created during this process
     */
    public Envelope createPrefetchSession(InetAddress ipAddress, String user) throws SessionException, RemoteException;

    /**
     * It recreates a completely new session for a previously validated user. If SessionId in the
     * passed Envelope is valid the method completely regenerates the session.
     *
     * @param envelope is the user credential object. It hold the SessionId
     * @return it returns a new session with a new sessionId (it copies the information into the newSession)
     */
    public Envelope recreateSession(Envelope envelope) throws SessionException, RemoteException;

    /**
     * It updates and checks whether the passed SessionId is valid. If it is valid the
     * method updates the lastTimeSeen field.
     *
     * @param sessionid is the sessionId information held by the Envelope object.
     */
    public void checkSession(String sessionid) throws SessionException, RemoteException;

    /**
     * It logs in each service like PrefetchManager, AutoRouter, Copier, Setting Service
     * and returns the Envelope which includes user credentials of this service.
     *
     * @param serviceName is the service name which is a user in the service
     * @return it returns all information of service about Session, UserInfo
     */
    public Envelope loginService(String serviceName) throws SessionException, RemoteException;

    /**
     * It is a special login for LicenseExtender Service. The method logs in this service with
     * a user credential and then based on connection SessionId it checks the number of sessions of this
     * service is >=1 or <1
     */
    public Envelope loginServiceForLicenceExtension() throws SessionException, RemoteException;

    /**
     * It updates viewerId parameter of the object. That field is the name of the viewer
     * kind (Technologist, InternalViewer etc).
     *
     * @param envelope  is the user credential object. It hold the SessionId
     * @param viewerId  is the name of the viewer kind.
     */
    public void updateViewerId(Envelope envelope, String viewerId) throws SessionException, RemoteException;

    /**
     * It logs in a webservice user. It is a different kind of log in.
     *
     * @param userName  is the name of webservice user
     * @param ipAddress is IP address of the specific connection
     */
    public Envelope loginWebservice(String userName, InetAddress ipAddress) throws SessionException, RemoteException;

    /**
     * Sends heart-beating for a specific session. It updates the LastTimeSeen field if the SessionId
     * is valid.
     *
     * @param sessionId is one of the identifications of user.
     */
    public void updateLastSeen(String sessionId) throws SessionException, RemoteException;

    /**
     * Return list of sessions of User who sent the request
     *
     * @param env is the user credential object. It hold the SessionId
     */
    public java.util.List getMySessions(Envelope env) throws SessionException, RemoteException;

    /**
     * Returns all sessions of specific user (dependent upon the rights of the user for that
     * specific method)
     *
     * @param env  is the user credential object. It hold the SessionId
     * @param user is the user object of the user which have sessions.
     * @return it returns the sessions of specific user.
     */
    public java.util.List getUserSessions(Envelope env, User user)
            throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * It makes a log out for specific user and its specific Session.
     *
     * @param env     is the user credential object. It hold the SessionId
     * @param session is the session Id which have to be log out.
     */
    public void logoutSession(Envelope env, String session)
            throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * It returns a specific user according to its id.
     *
     * @param userId -- id- NOT username -- of user
     * @param env    is the user credential object. It hold the SessionId
     * @return returns user
     */
    public User getUserByUserId(Envelope env, String userId)
            throws SessionException, NotFoundException, RemoteException;

    /**
     * Get the group with the specified id
     *
     * @param env is the user credential object. It hold the SessionId
     * @param gid is the id of the group
     * @return it returns the group with that id.
     */
    public Group getGroupByGroupId(Envelope env, String gid)
            throws SessionException, NotFoundException, RemoteException;
    /**
     * It returns all users in the specified database as a List object. The database name is
     * one of the user's field.
     *
     * @param env is the user credential object. It hold the SessionId
     */
    public java.util.List getAllUsers(Envelope env)
            throws SessionException, InsufficientRightsException, RemoteException;
    /** 
     * It returns all users in the specified database as a List object. The database name is
     * one of the user's field. UserInfo objects of User have UseridStats objects.
     * 
     * @param env is the user credential object. It hold the SessionId
     */
    public java.util.List getAllUsersWithStatics(Envelope env) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * It returns all groups in the specified database as a List object. The database name is
     * one of the group's field.
     *
     * @param env is the user credential object. It hold the SessionId
     */
    public java.util.List getAllGroups(Envelope env)
            throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * It returns all users in the specified group. It checks the group name in the user's group
     * list.
     *
     * @param env   is the user credential object. It hold the SessionId
     * @param group is the group object. Keeps the user information
     */
    public java.util.List getUsersInGroup(Envelope env, Group group)
            throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * It returns the users who are currently logged in.
     *
     * @param env is the user credential object. It hold the SessionId
     */
    public java.util.List getLoggedInUsers(Envelope env)
            throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * It returns the all login information in the login field of user. This field keeps
     * the other fields like sessionId, ipAddress, etc.
     *
     * @param env  is the user credential object. It hold the SessionId
     * @param user is the user object of the user which have sessions.
     */
    public LoginInfo getLoginInfo(Envelope env, User user)
            throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * It add a new user to the system. Add operation is done if a license is exist and right
     * of current login user is valid.
     *
     * @param env      is the user credential object. It hold the SessionId
     * @param userInfo is the UserInfo object which have all information of the new user
     * @param ps       is the login password of the new user
     */
    public void addUser(Envelope env, UserInfo userInfo, String ps)
            throws SessionException, LicenseException, InsufficientRightsException,
            AlreadyExistsException, NotFoundException, UserRightException, RemoteException;

    /**
     * It edits an existing user of the system. Edit operation is done if right
     * of current login user is valid.
     *
     * @param env      is the user credential object. It hold the SessionId
     * @param user     is the user which is edited
     * @param userInfo is the UserInfo object which have all new information of the user
     */
    public void editUser(Envelope env, User user, UserInfo userInfo)
            throws SessionException, InsufficientRightsException, NotFoundException,
            UserRightException, RemoteException;

    /**
     * User self service. The user can edit just own password information.
     *
     * @param env             is the user credential object. It hold the SessionId
     * @param currentPassword is the current password of user
     * @param newPassword     is the new password of user
     */
    public void changeMyPassword(Envelope env, String currentPassword, String newPassword)
            throws SessionException, NotFoundException, NotMatchingPasswords, RemoteException;

    /**
     * Local system administrator password change of specified user
     *
     * @param env         is the user credential object. It hold the SessionId
     * @param newPassword is the new password of user
     * @param user        is the user object for which the password will be changed.
     */
    public void changeUserPassword(Envelope env, User user, String newPassword)
            throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    /**
     * It delete the user from the user database.
     *
     * @param env  is the user credential object. It hold the SessionId
     * @param user is the user object which will be deleted.
     */
    public void deleteUser(Envelope env, User user)
            throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    /**
     * It add a new group to the system. Add operation is done if a license is exist and right
     * of group list is valid.
     *
     * @param env   is the user credential object. It hold the SessionId
     * @param group is the group object. Keeps the user information
     */
    public void addGroup(Envelope env, Group group)
            throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException, RemoteException;

    /**
     * It edit an existing group to the system. Edit operation is done if a license is exist and right
     * of group list is valid.
     *
     * @param env   is the user credential object. It hold the SessionId
     * @param group is the group object. Keeps the user information
     */
    public void editGroup(Envelope env, Group group)
            throws SessionException, InsufficientRightsException, NotFoundException, UserRightException, RemoteException;

    /**
     * It delete a specific group from the system
     *
     * @param env   is the user credential object. It hold the SessionId
     * @param group is the group object. Keeps the user information
     * @return returns bool information whether delete operation is success.
     */
    public boolean deleteGroup(Envelope env, Group group)
            throws SessionException, InsufficientRightsException, NotFoundException, RemoteException;

    /**
     * It returns the location numbers of a specific user in the user database.
     *
     * @param userId is the user id of a specific user
     * @return returns the location numbers of a specific user in the user database.
     */
    public java.util.List getLocationsForUser(String userId) throws RemoteException;

    /**
     * Returns all the locations number of the system for that specific database.
     *
     * @param env is the user credential object. It hold the SessionId
     */
    public java.util.List getAllLocations(Envelope env)
            throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * Checks whether logging with the user needs any location. In some situations we want
     * the user to choose a location while logging in the system. The information is held in the
     * Location field of user which have type BcList.
     *
     * @return returns the result.
     */
    public boolean isLocationNeededForUser(String userId) throws RemoteException;

    /**
     * It checks whether at least one user which needs location while logging in exists.
     *
     * @return returns true as long as there is at least one person who needs to choose an
     *         location while logging in the system.
     */
    public boolean isLocationNeededForAnyUser() throws RemoteException;

    /**
     * Return specific right according to the right identifier for a specific user.
     *
     * @param env is the user credential object. It hold the SessionId
     * @param id  is the identifier of the right which is needed
     * @return returns the right object according to its id.
     */
    public Right findRight(Envelope env, String id) throws SessionException, NotFoundException, RemoteException;

    /**
     * It returns information of a specific right. Rights is in the database system
     * with their description. This method gives the description information of a specific right.
     *
     * @param env    is the user credential object. It hold the SessionId
     * @param right  is the right which description is needed
     * @param locale is the locale of the description
     * @return returns the description of the right, like rightId, description, catId, usageId
     */
    public RightDescription getRightInfo(Envelope env, Right right, String locale)
            throws SessionException, NotFoundException, RemoteException;

    /**
     * Returns all standard pacs rights. These rights are in the table database table. The information
     * is returned as a List object.
     *
     * @param env is the user credential object. It hold the SessionId
     * @return List of right description information
     */
    public java.util.List getPacsRights(Envelope env) throws SessionException, RemoteException;

    /**
     * Returns all extra rights for a specific user. It looks up the database table and returns all rights
     * as a List.
     *
     * @param env    is the user credential object. It hold the SessionId
     * @param rid    is the right id string which is needed for looking up
     * @return return all extra right as a List.
     */
    public java.util.List getExtraRights(Envelope env, String rid) throws SessionException, RemoteException;

    /**
     * Associates specific rights and owner for those rights
     * This method can be invoked by just system administrator
     */
    public void addMaxUsageRight(Envelope env, String rightId, int usage_id, String ownerId, String type) throws SessionException, RemoteException;

    /**
     * Gets the number of usage for a specific Right
     *
     * @param type -- right type
     * @return int
     */
    public int getNumOfUsageForRight(String type) throws RemoteException;

    /**
     * Helper function that returns user info for the passed user
     *
     * @param env  -- current user/session on the server.
     * @param user -- who to get the user info for ...
     * @return UserInfo Class Instance
     */
    public UserInfo getUserInfo(Envelope env, User user) throws SessionException, InsufficientRightsException, RemoteException;

    /**
     * return systemuser id
     */
    public String getSystemUserid() throws RemoteException;
}
