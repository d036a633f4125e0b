/*
 * Manages users, groups, sessions, locations and rights, and each public call first checks the
 * caller's envelope through LocalSessionValidator and, where needed, the session's PacsRight set.
 * After that check the work goes to one of three toolboxes. UserToolbox handles users and groups,
 * SessionToolbox handles logins and sessions, and LocationToolbox handles locations, and all three
 * are built over the same entity managers. Mutating calls build their dispatcher events before the
 * permission check, so a refusal can be reported as an INSUFFICIENT_RIGHT ExceptionEvent. On
 * success they run the change, call the proliferate helpers, and only then send the events.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.common.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.common.descriptors.usermanager.AccessList;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.MaxUsageRight;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ExceptionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LocationEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyEntityEvent;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.settings.service.toolbox.MessagingToolbox;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.services.usermanager.client.KeyManager;
import com.calretro.pacs.services.usermanager.client.LocalSessionValidator;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupVisibleGroupsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.LocationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.internal.DiffResult;
import com.calretro.pacs.services.usermanager.service.internal.DiffUtils;
import com.calretro.pacs.services.usermanager.service.internal.LocationToolbox;
import com.calretro.pacs.services.usermanager.service.internal.RightRegistrar;
import com.calretro.pacs.services.usermanager.service.internal.SessionToolbox;
import com.calretro.pacs.services.usermanager.service.internal.UserToolbox;
import com.calretro.pacs.viewer.xml.migrate.XMLMigrate;

import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.PluginToolbox;
import mellevex.types.string.IMTypePANM;
import mellevex.util.Helper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

public class UserManager implements UserManagerFacade {

    /**
     * Fixed user id that getSystemUserid hands out; nothing in this class stores or checks it.
     */
    private static final String SYSTEM_USERID = "#SYSTEM#";

    // dependency
    private KeyManager keyManager;
    /**
     * Used directly in two places, to read stored location usage and to read a user's stored
     * password, besides being shared with the toolboxes.
     */
    private AccessEntityManager accessEntityManager;
    /**
     * Used directly only by init, to add the missing Everyone membership rows.
     */
    private UserGroupEntityManager userGroupEntityManager;

    // own
    private UserToolbox userToolbox;
    /**
     * Owns login, logout and session lookup, and its handleTimeouts is driven by the timer that
     * init starts.
     */
    private SessionToolbox sessionToolbox;
    /**
     * Built first because both userToolbox and sessionToolbox take it as a dependency.
     */
    private LocationToolbox locationToolbox;
    /**
     * Registry of built-in and extra rights, filled with plugin limits during init and by
     * addMaxUsageRight.
     */
    private RightRegistrar rightRegistrar;

    // external interfaces
    private LicensingFacade licensing;
    /**
     * Receives every login, logoff and entity-change event this class produces.
     */
    private EventDispatcherFacade eventDispatcher;

    /**
     * Default wiring gives each entity manager a fresh instance and passes them all to the full
     * constructor.
     */
    public UserManager(KeyManager keyManager) {
        this(keyManager, 
                new AccessEntityManager(),
                new UserGroupEntityManager(),
                new GroupEntityManager(),
                new GroupRightsEntityManager(),
                new UserRightsEntityManager(),
                new GroupVisibleGroupsEntityManager(),
                new UserLocationEntityManager(),
                new SessionEntityManager(),
                new LocationEntityManager());
    }
    
    /**
     * Lets callers inject entity managers, for example in tests. The toolboxes receive the same
     * instances, so they all read and write the same stores.
     */
    public UserManager(
            KeyManager keyManager, 
            AccessEntityManager accessEntityManager,
            UserGroupEntityManager userGroupEntityManager, 
            GroupEntityManager groupEntityManager,
            GroupRightsEntityManager groupRightsEntityManager,
            UserRightsEntityManager userRightsEntityManager,
            GroupVisibleGroupsEntityManager groupVisibleGroupsEntityManager,
            UserLocationEntityManager userLocationEntityManager,
            SessionEntityManager sessionEntityManager,
            LocationEntityManager locationEntityManager
            ){
        
        // These fields must be assigned before init runs at the end of the constructor, because
        // init uses them.
        this.keyManager = keyManager;
        this.accessEntityManager = accessEntityManager;
        this.userGroupEntityManager = userGroupEntityManager;

        // Created before userToolbox, which receives it, and before init adds plugin rights to it.
        rightRegistrar = new RightRegistrar();
        locationToolbox = new LocationToolbox(
                locationEntityManager, 
                accessEntityManager, 
                groupEntityManager, 
                userLocationEntityManager);
        
        userToolbox = new UserToolbox(
                accessEntityManager, 
                groupEntityManager, 
                groupRightsEntityManager, 
                userGroupEntityManager, 
                userRightsEntityManager, 
                groupVisibleGroupsEntityManager, 
                userLocationEntityManager, 
                locationToolbox, 
                rightRegistrar);
        
        // Built last among the toolboxes because it depends on both userToolbox and
        // locationToolbox.
        sessionToolbox = new SessionToolbox(
                keyManager, 
                accessEntityManager, 
                groupEntityManager, 
                sessionEntityManager,
                userToolbox, 
                locationToolbox);
        
        // external
        licensing = (LicensingFacade) Connector.getInstance().get(LicensingFacade.Caller);
        // Both facades are looked up from the Connector registry before init, so the login methods
        // can use them at once.
        eventDispatcher = (EventDispatcherFacade) Connector.getInstance().get(EventDispatcherFacade.Caller);

        // init the required users and groups
        init();
    }

    /**
     * Runs once from the constructor and prepares stored settings, plugin rights and default
     * groups. Any exception is caught and printed, so building the object never fails here even if
     * setup stops partway.
     */
    private void init() {
        try {
            System.out.println();
            System.out.println("Checking xml settings...");
            // XML settings migration runs first, before any user or group data is read.
            XMLMigrate.startMigrate();
            System.out.println("Checking xml settings finished");            
            
            
            System.out.println();
            System.out.println("Drop PluginPerUser table if exists.");
            boolean dropped = PluginToolbox.dropPluginPerUser();
            if (dropped) {
                System.out.println("Finished");
            }

            System.out.println();
            System.out.println("Checking plugins...");

            // A null plugin list skips the loop entirely rather than failing.
            String[] plugins = PluginToolbox.getAllPlugins();
            if (plugins != null) {
                for (String pluginName : plugins) {
                    System.out.print(" - " + pluginName + "... ");
                    // A name without a plugin descriptor is reported and skipped, so one bad
                    // plugin does not stop the rest.
                    Plugin plugin = PluginToolbox.getPluginByName(pluginName);
                    if (plugin == null) {
                        System.out.println(" failed, because no plx file found!");
                        continue;
                    }
                    System.out.print("limit: " + plugin.getMaxUser() + " ...");
                    // Only plugins that declare a user limit become MaxUsageRight extra rights,
                    // and one without a limit adds nothing to the registrar.
                    if (plugin.getMaxUser() == null) {
                        System.out.println(" skip");
                        continue;
                    }

                    // The plugin's short name becomes the right id, and its display name is used
                    // as both the display name and the description.
                    rightRegistrar.addExtraRight(new RightDescription(new MaxUsageRight(plugin.getShortName(), Right.RightType.PLUGIN, plugin.getMaxUser()), false, plugin.getName(), plugin.getName()));
                    System.out.println(" done");
                }
            }
            System.out.println("Finished");
            

            System.out.println("Checking groups...");
            // groups
            List<Group> groups = userToolbox.getAllGroups();
            // A non-empty group list means the store was set up before, so this branch repairs
            // existing data and returns. Only an empty store falls through to creating the default
            // groups.
            if (groups.size() != 0) {
                
                
                System.out.println("Checking v7-v8 upgrade...");
                
                // check78Upgrade runs only on an existing store, before the Everyone checks below.
                userToolbox.check78Upgrade();
                
                System.out.println("Finished");
                
                
                // check if the Everyone group exists
                boolean found = false;
                // Group ids are compared exactly, so a group named "everyone" in another case does
                // not count as Everyone.
                for (Group g : groups) {
                    if ("Everyone".equals(g.getId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    System.out.print("Everyone group not found, creating... ");
                    // A re-created Everyone group gets the same settings as the default one made
                    // below: multiple sessions allowed and the dashboard start page.
                    Group group = new Group("Everyone");
                    group.getAccessList().allow(PacsRight.AllowMultipleSessions);
                    group.setDefaultStartPage(EPMenuContent.DASHBOARD.toString());
                    userToolbox.addGroup(group);
                    System.out.println("Finished");
                }

                // users
                for (User user : userToolbox.getAllUsers()) {
                    // members
                    found = false;
                    // Each stored user must belong to Everyone, and a missing membership is
                    // written straight through userGroupEntityManager as a UserGroupEntity row.
                    for (Group g : user.getGroups()) {
                        if ("Everyone".equals(g.getId())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        System.out.print("Everyone group not found for " + user.getUserId() + ", adding... ");
                        UserGroupEntity uge = new UserGroupEntity();
                        uge.setUserId(user.getUserId());
                        uge.setGroupId("Everyone");
                        userGroupEntityManager.persist(uge);
                        
                        System.out.println("Finished");
                    }
                }
                
                
                
                // timeout watcher
                System.out.print("Starting timeout timer... ");
                // The timer thread calls sessionToolbox.handleTimeouts first after 60 * 1000 =
                // 60000 ms and then every 60000 ms. It is started only on this branch, so a call
                // that creates the default groups does not start it.
                Timer timeoutTimer = new Timer();
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sessionToolbox.handleTimeouts();
                    }
                }, 60 * 1000, 60 * 1000);

                System.out.println("ok");

                System.out.println("ok");
                return;
            }

            // Fresh store: six default groups are built into the empty list returned by
            // getAllGroups and then saved.
            System.out.println("Creating default groups:");
            Group group;
            AccessList access;

            // Admin receives the fourteen rights listed below. Physician, Radiologist and
            // Technologist start with empty access lists, and Transcriptionist gets only
            // Transcribe.
            group = new Group("Admin");
            access = group.getAccessList();
            access.allow(PacsRight.Admin);
            access.allow(PacsRight.Archive);
            access.allow(PacsRight.Billing);
            access.allow(PacsRight.Correction);
            access.allow(PacsRight.Delete);
            access.allow(PacsRight.Edit);
            access.allow(PacsRight.ForwardExport);
            access.allow(PacsRight.Open);
            access.allow(PacsRight.Report);
            access.allow(PacsRight.Transcribe);
            access.allow(PacsRight.DicomPrint);
            access.allow(PacsRight.Scheduling);
            access.allow(PacsRight.ViewModify);
            access.allow(PacsRight.SeeLog);
            groups.add(group);

            groups.add(new Group("Physician"));
            groups.add(new Group("Radiologist"));
            groups.add(new Group("Technologist"));

            group = new Group("Transcriptionist");
            access = group.getAccessList();
            access.allow(PacsRight.Transcribe);
            groups.add(group);

            group = new Group("Everyone");
            access = group.getAccessList();
            access.allow(PacsRight.AllowMultipleSessions);
            groups.add(group);

            // Every default group gets the dashboard start page before it is saved through
            // userToolbox.addGroup.
            for (Group g : groups) {
                g.setDefaultStartPage(EPMenuContent.DASHBOARD.toString());
                userToolbox.addGroup(g);
                System.out.println(" - " + g.getId());
            }
            System.out.println("Finished");
        } catch (Exception e) {
            System.out.println(" failed, because:");
            e.printStackTrace();
        }
    }

    /**
     * Password login without a location; the session is tied to Location.NOT_PROVIDED and that id
     * goes into the login events.
     */
    @Override
    public Envelope login(String username, String password, InetAddress clientIp) throws SessionException {
        try {
            // The license is checked outside the event try block, so a license failure becomes a
            // SERVER SessionException and sends no LOGIN_FAILURE event.
            licensing.checkLicense();
        } catch (LicenseException e1) {
            throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
        }

        try {
            Envelope env = sessionToolbox.login(username, password, clientIp, Location.NOT_PROVIDED);
            eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_SUCCESS, username, Location.NOT_PROVIDED.getId()));
            return env;
        } catch (SessionException e) {
            eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_FAILURE, username, Location.NOT_PROVIDED.getId()));
            throw e;
        }
    }

    /**
     * Password login at a chosen location. The location id must be one of the user's allowed
     * locations or the id of Location.NO_LOCATION, otherwise a LOCATION_NOTFOUND SessionException
     * is thrown.
     */
    public Envelope loginWithLocation(String username, final String password, final InetAddress clientIp, final int locationId) throws SessionException {
        try {
            licensing.checkLicense();
        } catch (LicenseException e1) {
            throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
        }

        try {
            List<Location> locations = locationToolbox.getLocationsForUser(username);
            // NO_LOCATION is appended so a user can always pick "no location". For example,
            // allowed ids [4, 9] plus NO_LOCATION's id accept any of those three ids and reject 7.
            locations.add(Location.NO_LOCATION);
            Optional<Location> optLoc = locations.stream().filter(l -> l.getId() == locationId).findFirst();
            Location loc = optLoc.orElseThrow(() -> new SessionException(SessionException.Type.LOCATION_NOTFOUND, "User can't sign in from given location"));
            Envelope env = sessionToolbox.login(username, password, clientIp, loc);
            eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_SUCCESS, username, loc.getId()));
            return env;
        } catch (SessionException e) {
            // Failure events carry the requested locationId, even when no matching location was
            // found.
            eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_FAILURE, username, locationId));
            throw e;
        }
    }

    /**
     * Login that reuses the user and location ids from a SessionInfo passed in by the peer, with
     * the same license check and event pattern as the password logins.
     */
    public Envelope loginWithRemoteSession(InetAddress peerIp, SessionInfo sessionInfo) throws SessionException {
        try {
            licensing.checkLicense();
        } catch (LicenseException e1) {
            throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
        }
        
        try {
            Envelope env = sessionToolbox.login(sessionInfo, peerIp);
            eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_SUCCESS, sessionInfo.getUserId(), sessionInfo.getLocationId()));
            return env;
        } catch (SessionException e) {
            eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_FAILURE, sessionInfo.getUserId(), sessionInfo.getLocationId()));
            throw e;
        }
    }
    
    /**
     * Prefetch sessions go through the license check but send no login events.
     */
    public Envelope createPrefetchSession(InetAddress viewerIp, String viewerId) throws SessionException {
        try {
            licensing.checkLicense();
        } catch (LicenseException e1) {
            throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
        }
        
        return sessionToolbox.createPrefetchSession(viewerIp, viewerId);
    }

    @Override
    public void logout(Envelope envelope) throws SessionException {
        // The user id and location are read from the validated session before
        // sessionToolbox.logout, so the LOGOFF event can be built afterwards.
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        String username = session.getUser().getUserId();
        Location loc = session.getLocation();

        sessionToolbox.logout(session);
        eventDispatcher.sendEvent(new LocationEvent(EventType.LOGOFF, username, loc.getId()));
    }

    /**
     * Validates the envelope and asks sessionToolbox for a fresh envelope for the same session.
     */
    public Envelope recreateSession(Envelope envelope) throws SessionException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        return sessionToolbox.recreateSession(session);
    }

    /**
     * These session-id based calls take no envelope and do no rights check; they hand straight to
     * sessionToolbox.
     */
    public Envelope updateClientIP(Session session, InetAddress clientIP) throws SessionException {
        return sessionToolbox.updateClientIP(session, clientIP);
    }

    public void checkSession(String sessionId) throws SessionException {
        sessionToolbox.checkSession(sessionId);
    }
    
    @Override
    public Envelope loginService(String name) throws SessionException {
        try {
            licensing.checkLicense();
        } catch (LicenseException e1) {
            throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
        }
        return sessionToolbox.loginWithKey(name);
    }
    
    /**
     * Same key login under the fixed name "TabBean", but without the license check, unlike
     * loginService.
     */
    public Envelope loginServiceForLicenceExtension() throws SessionException {
        return sessionToolbox.loginWithKey("TabBean");
    }

    public void updateViewerId(Envelope envelope, String viewerId) throws SessionException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        sessionToolbox.updateViewerId(session.getSessionId(), viewerId);
    }

    /**
     * Key login bound to the given client address, with the license checked first.
     */
    public Envelope loginWebservice(String name, InetAddress clientIp) throws SessionException {
        try {
            licensing.checkLicense();
        } catch (LicenseException e1) {
            throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
        }
        
        return sessionToolbox.loginWithKeyIntoAddress(name, clientIp);
    }

    /**
     * The address string is resolved with InetAddress.getByName, which may do a name lookup. An
     * unresolvable address or a failed login returns null instead of throwing, but a license
     * failure still throws.
     */
    public Envelope loginWithKeyIntoAddress(String name, String address) throws SessionException {
        try {
            licensing.checkLicense();
        } catch (LicenseException e1) {
            throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
        }
        
        InetAddress clientIp;
        try {
            clientIp = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
        
        try {
            return sessionToolbox.loginWithKeyIntoAddress(name, clientIp);
        } catch (SessionException e) {
            return null;
        }
    }

    public void updateLastSeen(String sessionId) throws SessionException {
        sessionToolbox.updateLastSeen(sessionId);
    }

    /**
     * Lists the caller's own sessions; any valid envelope may ask.
     */
    public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        return sessionToolbox.getUserSessions(session.getUser());
    }

    /**
     * Callers may list their own sessions without any right, but listing another user's sessions
     * needs Admin.
     */
    public List<SessionInfo> getUserSessions(Envelope envelope, User user) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        if (!user.getUserId().equals(session.getUser().getUserId()) && !session.getRights().hasRight(PacsRight.Admin)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin right");
        }

        return sessionToolbox.getUserSessions(user);
    }

    /**
     * Session info for the target id is looked up first so its owner can be compared. Owners may
     * end their own sessions, and ending anyone else's needs Admin.
     */
    public void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        SessionInfo si = sessionToolbox.getSessionInfo(sessionId);
        if (!si.getUserId().equals(session.getUser().getUserId()) && !session.getRights().hasRight(PacsRight.Admin)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin right");
        }

        sessionToolbox.logoutSession(sessionId);
    }

    @Override
    public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException {
        // Only the envelope is validated here, so any logged-in caller may read any user or group
        // by id.
        LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        return userToolbox.getUserByUserId(userId);
    }

    @Override
    public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException {
        LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        return userToolbox.getGroupByGroupId(groupId);
    }

    @Override
    public List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        // Reading all users requires one of Admin, Support or SupportRightForSupportUser; the same
        // three-right gate guards the other read-only admin lists below.
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
        }

        return userToolbox.getAllUsers();
    }

    public List<User> getDeviceUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
        }

        return userToolbox.getDeviceUsers();
    }

    public List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
        }

        List<User> users = userToolbox.getAllUsers();

        Group grSystem = new Group("system");

        List<String> visibleGroupIdsForMessaging = userToolbox.getAllGroupIds();

        // The synthetic user belongs only to a new "system" group that is also its primary group,
        // has an empty access list, and can see every group id for messaging. It is only appended
        // to the returned list and is not saved.
        User userSystem = new User("@system", "System User", new ArrayList<>(), new AccessList(), Arrays.asList(grSystem), grSystem, visibleGroupIdsForMessaging);
        users.add(userSystem);

        return users;
    }

    @Override
    public List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
        }

        return userToolbox.getAllGroups();
    }

    @Override
    public List<User> getUsersInGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        boolean okToCall = false;
        for (Group userGroup : session.getUser().getGroups()) {
            // The loop keeps OR-ing without breaking, so okToCall ends true if any of the caller's
            // groups matches.
            okToCall |= group.equals(userGroup);
        }
        okToCall |= session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support);

        if (!okToCall) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right, or not a member of (" + group.getId() + ")");
        }

        return userToolbox.getUsersInGroup(group);
    }

    public List<User> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
        }

        return sessionToolbox.getLoggedInUsers();
    }

    /**
     * Login details for one user, behind the same Admin, Support or SupportRightForSupportUser
     * gate.
     */
    public LoginInfo getLoginInfo(Envelope envelope, User user) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
        }

        return sessionToolbox.getLoginInfo(user);
    }

    public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, User user) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
        }

        return sessionToolbox.getLoginInfoForDashlet(user);
    }

    /**
     * Same as the two-argument version but passes a timeout value on to sessionToolbox.
     */
    public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, User user, int timeout) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
        }

        return sessionToolbox.getLoginInfoForDashlet(user, timeout);
    }

    @Override
    public UserInfo getUserInfo(Envelope envelope, User user) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        if (!session.getUser().equals(user) && !session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
        }
        
        return userToolbox.getUserInfo(user);
    }

    /**
     * Combines the user's info with their preferences. Because it goes through getUserInfo, the
     * same self-or-admin rule applies here.
     */
    public UserEditData getUserEditData(Envelope envelope, String userId) throws SessionException, NotFoundException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        User user = getUserByUserId(envelope, userId);
        UserEditData result = new UserEditData();
        result.setUserInfo(getUserInfo(envelope, user));
        result.setUserPreferences(SettingsToolbox.createUserEditPreferences(session, userId));
        return result;
    }

    /**
     * Creates a user with a plain password. The license's user limit is checked against the
     * current count before the caller's rights, so over the limit a LicenseException is thrown
     * even for an admin.
     */
    public void addUser(Envelope envelope, UserEditData userEditData, String password) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException {
        
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        // Runs before anything is built or written, so exceeding the user limit changes nothing.
        licensing.validateUserCreation(userToolbox.getUserCount());
        
        // eventdis
        String executorUserId = session.getUser().getUserId();
        // effective rights come from the groups only
        userEditData.getUserInfo().setEffectiveRights(
                userToolbox.getEffectiveRightFromGroups(
                    userEditData.getUserInfo().getGroups(),
                    null));
        // Events are built from the user info after its effective rights are set and before the
        // permission check. Their first entry serves as the cause in the refusal event.
        List<Event> events = UserEventFactory.createAddUserEvents(executorUserId, userEditData.getUserInfo());
        
        // permission
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + executorUserId + ") does not have admin or support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, events.get(0)));
            throw ex;
        }

        // work
        userToolbox.addUser(userEditData.getUserInfo(), password);
        // Preferences are saved under the new user id after the user itself exists.
        SettingsToolbox.saveUserEditPreferences(userEditData.getUserInfo().getUserId(), userEditData.getUserPreferences());

        // Proliferation runs before the events go out, and its exceptions are swallowed by
        // proliferateUser, so a failure there does not undo the add.
        proliferateUser(session, userEditData.getUserInfo().getUserId());

        // eventdisp
        for (int i = 0; i < events.size(); i++) {
            eventDispatcher.sendEvent(events.get(i));
        }
    }

    @Override
    public void editUser(Envelope envelope, UserEditData newUserEditData) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        
        // eventdis
        String executorUserId = session.getUser().getUserId();
        
        // Loads the stored user by the id in the new data, which throws NotFoundException if no
        // such user exists.
        User userToEdit = getUserByUserId(session.getEnvelope(), newUserEditData.getUserInfo().getUserId());
        
        // event
        UserEditData oldUserEditData = new UserEditData();
        // The stored state is captured before any change so createEditUserEvents can compare old
        // and new.
        UserInfo oldUserInfo = userToolbox.getUserInfo(userToEdit);
        oldUserEditData.setUserInfo(oldUserInfo);
        oldUserEditData.setUserPreferences(SettingsToolbox.createUserEditPreferences(session, newUserEditData.getUserInfo().getUserId()));
        
        UserInfo newUserInfo = newUserEditData.getUserInfo();
        // calculate and set the effective rights
        newUserInfo.setEffectiveRights(
                userToolbox.getEffectiveRightFromGroups(
                        newUserInfo.getGroups(),
                        newUserInfo.getForcedRights()));
        List<Event> events = UserEventFactory.createEditUserEvents(userToolbox, executorUserId, oldUserEditData, newUserEditData);
        
        // permission
        boolean hasAdminOrSuppRight = session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support);
        if (!session.getUser().equals(userToEdit) && !hasAdminOrSuppRight) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + executorUserId + ") does not have admin or support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, events.get(0)));
            throw ex;
        }

        // work
        if (!userToEdit.getUserId().equals(newUserInfo.getUserId())) {
            throw new NotFoundException(
                    "User's id (" + userToEdit.getUserId() + ") and UserInfo's id (" + newUserInfo.getUserId() + ") doesn't match!");
        }
        userToolbox.editUser(newUserInfo, hasAdminOrSuppRight);
        // A null preferences object keeps the stored preferences; only a non-null one is saved.
        if (newUserEditData.getUserPreferences() != null) {
            SettingsToolbox.saveUserEditPreferences(newUserEditData.getUserInfo().getUserId(), newUserEditData.getUserPreferences());
        }

        proliferateUser(session, userToEdit.getUserId());

        // eventdisp
        for (int i = 0; i < events.size(); i++) {
            eventDispatcher.sendEvent(events.get(i));
        }
    }

    /**
     * Changing one's own password needs only a valid session. userToolbox.changePassword takes the
     * old password and may throw NotMatchingPasswords. The events name the same user as both
     * executor and target.
     */
    public void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        userToolbox.changePassword(session.getUser(), oldPassword, newPassword);

        // eventdisp
        String username = session.getUser().getUserId();
        List<Event> events = UserEventFactory.createChangeUserPasswordEvents(username, username);
        for (int i = 0; i < events.size(); i++) {
            eventDispatcher.sendEvent(events.get(i));
        }
    }

    /**
     * Overwrites another user's password without the old one. This needs Admin or Support;
     * SupportRightForSupportUser is not enough here.
     */
    public void changeUserPassword(Envelope envelope, User userToEdit, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        // eventdis
        String executorUserId = session.getUser().getUserId();
        List<Event> events = UserEventFactory.createChangeUserPasswordEvents(executorUserId, userToEdit.getUserId());
        
        // permission
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + executorUserId + ") does not have admin or support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, events.get(0)));
            throw ex;
        }
        
        // work
        userToolbox.rewritePassword(userToEdit, newPassword);

        // eventdisp
        for (int i = 0; i < events.size(); i++) {
            eventDispatcher.sendEvent(events.get(i));
        }
    }

    /**
     * Deletes a user in a fixed order: account, their sessions, messaging cleanup, proliferation,
     * then their user directory. The events go out only after all of these.
     */
    public void deleteUser(Envelope envelope, User user) throws SessionException, InsufficientRightsException, NotFoundException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        
        // eventdis
        String executorUserId = session.getUser().getUserId();
        List<Event> events = UserEventFactory.createDeleteUserEvents(executorUserId, user.getUserId());
        
        // permission
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + executorUserId + ") does not have admin or support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, events.get(0)));
            throw ex;
        }

        //delete work
        userToolbox.deleteUser(user);

        sessionToolbox.deleteUserSessions(user);

        // Messaging cleanup receives both the id and the full name from the passed-in User object.
        MessagingToolbox.cleanupAfterUser(user.getUserId(), user.getFullName());

        proliferateUser(session, user.getUserId());

        // Errors while removing the user directory are handled by Helper.defaultCatch, so the
        // delete still completes and its events are sent.
        try {
            MelviLorToolbox.removeUserDir(session, user.getUserId());
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }

        // eventdisp
        for (int i = 0; i < events.size(); i++) {
            eventDispatcher.sendEvent(events.get(i));
        }
    }

    /**
     * Pairs a group with its viewer version, which is stored under the group id with a leading
     * '#'. For example, group "Radiologist" uses the key "#Radiologist".
     */
    public GroupEditData getGroupEditData(Envelope envelope, String groupId) throws SessionException, NotFoundException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        GroupEditData groupEditData = new GroupEditData();
        groupEditData.setGroupInfo(getGroupByGroupId(envelope, groupId));
        groupEditData.setViewerVersion(SettingsToolbox.getViewerVersion(session, "#" + groupId, true));
        return groupEditData;
    }

    @Override
    public void addGroup(Envelope envelope, GroupEditData newGroupEditData) throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        
        // eventdis
        String executorUserId = session.getUser().getUserId();
        Group newGroup = newGroupEditData.getGroupInfo();
        List<Event> events = UserEventFactory.createAddGroupEvents(executorUserId, newGroup);
        
        // permission
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + executorUserId + ") does not have admin or support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, events.get(0)));
            throw ex;
        }

        // work
        userToolbox.addGroup(newGroup);
        SettingsToolbox.setViewerVersion("#" + newGroupEditData.getGroupInfo().getId(), newGroupEditData.getViewerVersion());

        proliferateGroup(session, newGroup.getId(), true);

        // eventdisp
        for (int i = 0; i < events.size(); i++) {
            eventDispatcher.sendEvent(events.get(i));
        }
    }

    @Override
    public void editGroup(Envelope envelope, GroupEditData newGroupEditData) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        // eventdis
        String executorUserId = session.getUser().getUserId();
        GroupEditData oldGroupEditData = getGroupEditData(envelope, newGroupEditData.getGroupInfo().getId());
        List<Event> events = UserEventFactory.createEditGroupEvents(userToolbox, executorUserId, oldGroupEditData, newGroupEditData);
        
        // permission
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + executorUserId + ") does not have admin or support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, events.get(0)));
            throw ex;
        }
        
        // work
        userToolbox.editGroup(newGroupEditData.getGroupInfo());
        SettingsToolbox.setViewerVersion("#" + newGroupEditData.getGroupInfo().getId(), newGroupEditData.getViewerVersion());

        // Edits proliferate with isNew false, unlike addGroup.
        proliferateGroup(session, newGroupEditData.getGroupInfo().getId(), false);

        // eventdisp
        for (int i = 0; i < events.size(); i++) {
            eventDispatcher.sendEvent(events.get(i));
        }
    }

    /**
     * Returns whether userToolbox deleted the group. Proliferation, events and messaging cleanup
     * happen only when it did, so a false result sends no events.
     */
    public boolean deleteGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        // eventdis
        String executorUserId = session.getUser().getUserId();
        List<Event> events = UserEventFactory.createDeleteGroupEvents(executorUserId, group.getId());
        
        // permission
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + executorUserId + ") does not have admin or support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, events.get(0)));
            throw ex;
        }

        // work
        String groupId = group.getId();
        boolean success = userToolbox.deleteGroup(group);
        if (success) {
            proliferateGroup(session, groupId, false);

            // eventdisp
            for (int i = 0; i < events.size(); i++) {
                eventDispatcher.sendEvent(events.get(i));
            }

            MessagingToolbox.cleanupAfterGroup(group.getId());
        }

        return success;
    }

    /**
     * Builds the member list for the membership editor. getUsersInGroup applies its
     * member-or-admin rule, so non-members without Admin or Support get
     * InsufficientRightsException.
     */
    public GroupMembersData getGroupMembersData(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        GroupMembersData groupMembersData = new GroupMembersData();
        groupMembersData.setGroupId(groupId);

        List<User> userList = getUsersInGroup(envelope, getGroupByGroupId(envelope, groupId));

        List<GroupMemberUser> memberList = new ArrayList<GroupMemberUser>();
        for (User u : userList) {
            // Each member's full name is formatted for display with the caller's session, and its
            // primary group id is recorded next to it.
            memberList.add(new GroupMemberUser(u.getUserId(), IMTypePANM.displayListText(session, u.getFullName()), u.getPrimaryGroup().getId()));
        }
        groupMembersData.setMembers(memberList);
        return groupMembersData;
    }

    /**
     * Applies a new member list for a group by comparing user-id sets with the current members.
     * Changes are made per user through editUser.
     */
    public void editGroupMembers(Envelope envelope, GroupMembersData newGroupMembersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException {
        String groupId = newGroupMembersData.getGroupId();

        // Loading the current members also validates the envelope and the caller's access before
        // any diff is made.
        GroupMembersData oldGroupMembersData = getGroupMembersData(envelope, groupId);
        List<GroupMemberUser> oldMembers = oldGroupMembersData.getMembers();
        List<GroupMemberUser> newMembers = newGroupMembersData.getMembers();

        // collect the users whose primary group should become this group
        Set<String> primaryGroupchanged = new HashSet<>();
        // A non-null new group id on a submitted member marks that user to get this group as
        // primary group.
        for (GroupMemberUser member : newMembers) {
            if (member.getNewGroupId() != null) {
                primaryGroupchanged.add(member.getUserId());
            }
        }

        Set<String> oldMemberSet = oldMembers.stream().map(g -> g.getUserId()).collect(Collectors.toSet());
        Set<String> newMemberSet = newMembers.stream().map(g -> g.getUserId()).collect(Collectors.toSet());

        // calculate diff
        DiffResult<String> diffResult = DiffUtils.Diff(oldMemberSet, newMemberSet);

        // Collects refusals without stopping the loop, so other changes are still applied and the
        // exception comes only at the end.
        StringBuilder errors = new StringBuilder();

        // only act if something changed
        if (diffResult.getRemoved().size() > 0 || diffResult.getAdded().size() > 0 || primaryGroupchanged.size() > 0) {

            Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
            
            // eventdis
            String executorUserId = session.getUser().getUserId();
            
            // permission
            if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
                // On refusal, events are built from the diff only to supply the cause for the
                // INSUFFICIENT_RIGHT event.
                List<Event> exceptedEvents = UserEventFactory.createEditGroupMembersEvents(executorUserId, groupId, diffResult, primaryGroupchanged);
                InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + executorUserId + ") does not have admin or support right");
                eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, exceptedEvents.get(0)));
                throw ex;
            }
            
            // work
            List<Event> events = new ArrayList<Event>();
            
            Group group = getGroupByGroupId(envelope, groupId);
            Set<String> reallyRemoved = new HashSet<>();
            for (String userId : diffResult.getRemoved()) {
                User user = getUserByUserId(envelope, userId);
                UserInfo userInfo = getUserInfo(envelope, user);
                // A user can't be removed from their primary group. They are skipped with an error
                // line and stay a member.
                if (userInfo.getPrimaryGroup().getId().equals(groupId)) {
                    errors.append("You cannot remove user " + userId + " from its Primary Group!\n");
                    continue;
                }
                // eventdis
                events.addAll(UserEventFactory.createUserGroupMemberEvents(executorUserId, userInfo, group.getId(), null, null));
                // The group is removed from the user's group list and the full UserInfo is written
                // back with admin rights set to true.
                userInfo.getGroups().remove(group);
                userToolbox.editUser(userInfo, true);
                proliferateUser(session, userId);
                reallyRemoved.add(userId);
            }
            // Added users get the group, and become its primary members if flagged, in one
            // editUser call.
            for (String userId : diffResult.getAdded()) {
                User user = getUserByUserId(envelope, userId);
                UserInfo userInfo = getUserInfo(envelope, user);
                // eventdis
                events.addAll(UserEventFactory.createUserGroupMemberEvents(executorUserId, userInfo, null, group.getId(), null));
                userInfo.getGroups().add(group);
                if (primaryGroupchanged.contains(userId)) {
                    userInfo.setPrimaryGroup(group);
                }
                userToolbox.editUser(userInfo, true);
                proliferateUser(session, userId);
            }
            // Flagged users who were already members only have their primary group changed; users
            // in the added set were handled in the loop above.
            for (String userId : primaryGroupchanged) {
                if (!diffResult.getAdded().contains(userId)) {
                    User user = getUserByUserId(envelope, userId);
                    UserInfo userInfo = getUserInfo(envelope, user);
                    // eventdis
                    events.addAll(UserEventFactory.createUserGroupMemberEvents(executorUserId, userInfo, null, null, group.getId()));
                    userInfo.setPrimaryGroup(group);
                    userToolbox.editUser(userInfo, true);
                    proliferateUser(session, userId);
                }
            }

            // The removed set is replaced by only the users actually removed, which leaves out
            // those refused as primary members.
            diffResult.getRemoved().clear();
            diffResult.getRemoved().addAll(reallyRemoved);

            // eventdisp
            for (int i = 0; i < events.size(); i++) {
                eventDispatcher.sendEvent(events.get(i));
            }
        }

        // finish
        if (errors.length() > 0) {
            throw new UserRightException(errors.toString());
        }
    }

    /**
     * Returns the user's allowed locations, most used first, with NO_LOCATION appended last. No
     * envelope is checked.
     */
    public List<Location> getLocationsForUser(String userId) {

        // count how often the user used each location, for sorting
        final Map<Integer, Integer> locationUsageCount = new HashMap<Integer, Integer>();
        AccessEntity entity = accessEntityManager.getAccessByUserId(userId);
        if (null != entity) {
            // The stored list of used location ids is tallied per id. For example, [3, 5, 3] gives
            // {3: 2, 5: 1}.
            for (int locId : entity.getMostUsedLocationIds()) {
                Integer count = locationUsageCount.get(locId);
                if (null == count) {
                    count = 1;
                } else {
                    count++;
                }
                locationUsageCount.put(locId, count);
            }
        }

        // start the work - get all locations
        List<Location> location = locationToolbox.getLocationsForUser(userId);
        // and sort, most used first
        Collections.sort(location, new Comparator<Location>() {
            @Override
            public int compare(Location loc0, Location loc1) {
                int count0 = locationUsageCount.containsKey(loc0.getId()) ? locationUsageCount.get(loc0.getId()) : 0;
                int count1 = locationUsageCount.containsKey(loc1.getId()) ? locationUsageCount.get(loc1.getId()) : 0;
                if (count0 < count1) {
                    return 1;
                } else if (count0 > count1) {
                    return -1;
                }
                return 0;
            }
        });

        // Added after sorting so NO_LOCATION is always the last choice.
        location.add(Location.NO_LOCATION);
        return location;
    }

    @Override
    public List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
        }

        return locationToolbox.getAllLocations();
    }

    /**
     * An unknown user is treated as not needing a location, so the method returns false rather
     * than throwing.
     */
    public boolean isLocationNeededForUser(String userId) {
        try {
            return locationToolbox.isLocationNeededForUser(userId);
        } catch (NotFoundException e) {
            return false;
        }
    }

    public boolean isLocationNeededForAnyUser() {
        return locationToolbox.isLocationNeededForAnyUser();
    }

    @Override
    public Right findRight(Envelope envelope, String rightId) throws SessionException, NotFoundException {
        LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        return rightRegistrar.getRight(rightId);
    }

    public RightDescription getRightInfo(Envelope envelope, Right right, String localization) throws SessionException, NotFoundException {
        LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        return rightRegistrar.getDescription(right, localization);
    }

    public List<Right> getPacsRights(Envelope envelope, boolean group) throws SessionException {
        LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        return rightRegistrar.getPublicPacsRights(group);
    }

    public List<RightDescription> getExtraRights(Envelope envelope, String localization, Right.RightType type) throws SessionException {
        LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        return rightRegistrar.getExtraRights(localization, type);
    }

    /**
     * Registers an extra MaxUsageRight with the given usage limit. Like the plugin rights from
     * init, it is added with false as its second flag.
     */
    public void addMaxUsageRight(Envelope envelope, String rightId, int maxUsage, String displayName, String description, Right.RightType type) throws SessionException {
        LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        rightRegistrar.addExtraRight(new RightDescription(new MaxUsageRight(rightId, type, maxUsage), false, displayName, description));
    }

    /**
     * Session-free helpers below delegate directly and do no envelope check.
     */
    public int getNumOfUsageForRight(String rightId) {
        return userToolbox.getNumOfUsageForRight(rightId);
    }

    public String getSystemUserid() {
        return SYSTEM_USERID;
    }

    public SessionInfo getSessionInfo(String sessionId) {
        return sessionToolbox.getSessionInfo(sessionId);
    }

    @Override
    public void addUserWithEncodedPw(Envelope envelope, UserInfo userInfo, String encodedPw) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        licensing.validateUserCreation(userToolbox.getUserCount());
        
        // eventdis
        String userId = session.getUser().getUserId();
        // The same event object is used as the refusal cause and, on success, as the event that is
        // sent.
        Event event = new ModifyEntityEvent(EventType.ADD_USER, userId, userInfo.getUserId());
        
        // permission
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + userId + ") does not have admin or support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
            throw ex;
        }
        
        // work
        userToolbox.addUserWithEncodedPw(userInfo, encodedPw);

        proliferateUser(session, userInfo.getUserId());

        // eventdisp
        eventDispatcher.sendEvent(event);
    }

    @Override
    public void changeUserEncodedPw(Envelope envelope, User userToEdit, String encodedPw) throws SessionException, InsufficientRightsException, NotFoundException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

        // eventdis
        String userId = session.getUser().getUserId();
        Event event = new ModifyEntityEvent(EventType.CHANGE_USER_PW, userId, userToEdit.getUserId());
        
        // permission
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + userId + ") does not have admin or support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
            throw ex;
        }
        
        // work
        userToolbox.rewriteEncodedPassword(userToEdit, encodedPw);

        // eventdisp
        eventDispatcher.sendEvent(event);
    }

    @Override
    public String getUserEncodedPw(Envelope envelope, String userId) throws InsufficientRightsException, SessionException {
        Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
        }

        AccessEntity ae = accessEntityManager.getAccessByUserId(userId);
        if (ae != null) {
            return ae.getPassword();
        }
        return null;
    }

    /**
     * Wraps MelviLorToolbox.proliferateUser and passes any exception to Helper.defaultCatch, so
     * callers carry on and still send their events.
     */
    private void proliferateUser(Session session, String userId) {
        try {
            MelviLorToolbox.proliferateUser(session, userId);
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
    }

    /**
     * Same wrapping for groups. isNew is true only from addGroup, while edits and deletes pass
     * false.
     */
    private void proliferateGroup(Session session, String groupId, boolean isNew) {
        try {
            MelviLorToolbox.proliferateGroup(session, groupId, isNew);
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
    }

}
