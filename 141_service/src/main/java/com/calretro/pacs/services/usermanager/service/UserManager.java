/*
 * Server-side management of users, groups, sessions, locations and rights, implemented as the
 * UserManagerFacade. The constructor wires entity managers into LocationToolbox, UserToolbox and
 * SessionToolbox in dependency order, then init migrates XML settings, registers plugin usage
 * limits and seeds or repairs groups. Most login entry points first call licensing.checkLicense,
 * turning a LicenseException into a SERVER SessionException, then delegate to SessionToolbox and
 * report success or failure to the event dispatcher. Envelope-taking operations resolve the
 * caller's Session through LocalSessionValidator, many then check its rights, delegate to a
 * toolbox and, for changes, send a ModifyEntityEvent, or an INSUFFICIENT_RIGHT ExceptionEvent
 * wrapping that same event when the check fails.
 */
package com.calretro.pacs.services.usermanager.service;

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
import com.calretro.pacs.services.usermanager.service.entities.PluginSettingsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.internal.LocationToolbox;
import com.calretro.pacs.services.usermanager.service.internal.RightRegistrar;
import com.calretro.pacs.services.usermanager.service.internal.SessionToolbox;
import com.calretro.pacs.services.usermanager.service.internal.UserToolbox;
import com.calretro.pacs.viewer.xml.migrate.XMLMigrate;

import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.PluginToolbox;
import mellevex.util.Helper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

public class UserManager implements UserManagerFacade {
	/**
	 * Fixed id handed out by getSystemUserid.
	 */
	private static final String SYSTEM_USERID = "#SYSTEM#";
	/**
	 * Passed to every LocalSessionValidator.sessionSignatureCheck call and to SessionToolbox, so
	 * envelope checks here and session creation there use the same keys.
	 */
	private KeyManager keyManager;
	/**
	 * Shared with the toolboxes, and also read directly by getLocationsForUser for usage counts
	 * and by getUserEncodedPw for the stored password.
	 */
	private AccessEntityManager accessEntityManager;
	/**
	 * Kept as a field so init can persist missing Everyone memberships directly, bypassing
	 * UserToolbox.
	 */
	private UserGroupEntityManager userGroupEntityManager;

	private UserToolbox userToolbox;
	private SessionToolbox sessionToolbox;
	private LocationToolbox locationToolbox;
	/**
	 * Registry of right descriptions: init and addMaxUsageRight add extra rights to it, and
	 * findRight, getRightInfo, getPacsRights and getExtraRights read from it; UserToolbox receives
	 * the same instance.
	 */
	private RightRegistrar rightRegistrar;

	/**
	 * Both facades are looked up once from the Connector singleton in the constructor and reused
	 * for every call.
	 */
	private LicensingFacade licensing;
	private EventDispatcherFacade eventDispatcher;

	/**
	 * Builds a fresh instance of every entity manager and hands them to the full constructor, so
	 * all toolboxes share these single instances.
	 */
	public UserManager(KeyManager keyManager) {
		this(keyManager, new AccessEntityManager(), new UserGroupEntityManager(), new GroupEntityManager(), new GroupRightsEntityManager(), new UserRightsEntityManager(), new PluginSettingsEntityManager(), new GroupVisibleGroupsEntityManager(), new UserLocationEntityManager(), new SessionEntityManager(), new LocationEntityManager());
	}

	/**
	 * Construction order matters: rightRegistrar and locationToolbox must exist before
	 * UserToolbox, and userToolbox and locationToolbox before SessionToolbox, because each is
	 * passed into the next constructor.
	 */
	public UserManager(KeyManager keyManager, AccessEntityManager accessEntityManager, UserGroupEntityManager userGroupEntityManager, GroupEntityManager groupEntityManager, GroupRightsEntityManager groupRightsEntityManager, UserRightsEntityManager userRightsEntityManager, PluginSettingsEntityManager pluginSettingsEntityManager, GroupVisibleGroupsEntityManager groupVisibleGroupsEntityManager, UserLocationEntityManager userLocationEntityManager, SessionEntityManager sessionEntityManager, LocationEntityManager locationEntityManager) {
		this.keyManager = keyManager;
		this.accessEntityManager = accessEntityManager;
		this.userGroupEntityManager = userGroupEntityManager;
		rightRegistrar = new RightRegistrar();
		locationToolbox = new LocationToolbox(locationEntityManager, accessEntityManager, groupEntityManager, userLocationEntityManager);
		userToolbox = new UserToolbox(accessEntityManager, groupEntityManager, groupRightsEntityManager, userGroupEntityManager, userRightsEntityManager, pluginSettingsEntityManager, groupVisibleGroupsEntityManager, userLocationEntityManager, locationToolbox, rightRegistrar);
		sessionToolbox = new SessionToolbox(keyManager, accessEntityManager, groupEntityManager, sessionEntityManager, userToolbox, locationToolbox);
		// Facade lookups happen before init, although init itself uses only the toolboxes and the
		// registrar.
		licensing = (LicensingFacade) Connector.getInstance().get(LicensingFacade.Caller);
		eventDispatcher = (EventDispatcherFacade) Connector.getInstance().get(EventDispatcherFacade.Caller);
		// Runs last because it needs every toolbox and the right registrar already built.
		init();
	}

	/**
	 * Startup checks in a fixed order: XML migration, plugin limit registration, then group
	 * seeding on an empty database or upgrade and repair on an existing one; progress is written
	 * to standard output.
	 */
	private void init() {
		try {
			System.out.println();
			System.out.println("Checking xml settings...");
			// Migration runs before any plugin or group is read.
			XMLMigrate.startMigrate();
			System.out.println("Checking xml settings finished");
			
			System.out.println();
			System.out.println("Checking plugins...");
			String[] allPlugins = PluginToolbox.getAllPlugins();
			
			// A null plugin list skips registration entirely.
			if (allPlugins!=null)
			{
				for(String plugName : allPlugins) {
					System.out.print(" - " + plugName + "... ");
					Plugin plugin = PluginToolbox.getPluginByName(plugName);
	
					// A name without a plugin descriptor is reported and skipped; the loop
					// continues with the next name.
					if (plugin == null) {
						System.out.println(" failed, because no plx file found!");
					}
					else {
						System.out.print("limit: " + plugin.getMaxUser() + " ...");
	
						// Only plugins that declare a max user value become rights; a null limit
						// means no right is registered.
						if (plugin.getMaxUser() == null) {
							System.out.println(" skip");
						} else {
							// Registers a MaxUsageRight keyed by the plugin's short name, of type
							// PLUGIN, with the plugin's full name used as both display name and
							// description.
							rightRegistrar.addExtraRight(new RightDescription(
								new MaxUsageRight(plugin.getShortName(), Right.RightType.PLUGIN, plugin.getMaxUser()),
									false, 
									plugin.getName(),
									plugin.getName()
									)
								);
							System.out.println(" done");
						}
					}
				}
			}
			System.out.println("Finished");

			System.out.println("Checking groups...");
			// The returned list must be mutable, because default groups are added to it below.
			List<Group> groups = userToolbox.getAllGroups();

			// No groups at all is treated as a first start, so defaults are created instead of
			// running the upgrade checks.
			if (groups.size() == 0) {
				System.out.println("Creating default groups:");
				Group group;
				// Admin gets fourteen rights, among them Admin, Delete and SeeLog.
				group = new Group("Admin");
				AccessList access = group.getAccessList();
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

				// Physician, Radiologist and Technologist are created with an empty access list.
				groups.add(new Group("Physician"));
				groups.add(new Group("Radiologist"));
				groups.add(new Group("Technologist"));
				
				group = new Group("Transcriptionist");
				access = group.getAccessList();
				access.allow(PacsRight.Transcribe);
				groups.add(group);

				// Every seeded user should get AllowMultipleSessions through this group.
				group = new Group("Everyone");
				access = group.getAccessList();
				access.allow(PacsRight.AllowMultipleSessions);
				groups.add(group);

				// Each seeded group gets the dashboard as start page before being persisted
				// through UserToolbox, and its id is printed.
				for (Group g:groups) {
					g.setDefaultStartPage(EPMenuContent.DASHBOARD.toString());
					userToolbox.addGroup(g);
					System.out.println(" - " + g.getId());
				}

				System.out.println("Finished");
			}
			else {
				// Existing installations run the v7-v8 check before the Everyone repairs.
				System.out.println("Checking v7-v8 upgrade...");
				userToolbox.check78Upgrade();
				System.out.println("Finished");

				// Looks for the Everyone group by exact id; if it is missing it is recreated with
				// the same right and start page used at first start.
				boolean found = false;
				for (Group g:groups) {
					if("Everyone".equals(g.getId())){
						found = true;
						break;
					}
				}
				if(false == found) {
					System.out.print("Everyone group not found, creating... ");
					Group group = new Group("Everyone");
					group.getAccessList().allow(PacsRight.AllowMultipleSessions);
					group.setDefaultStartPage(EPMenuContent.DASHBOARD.toString());
					userToolbox.addGroup(group);
					System.out.println("Finished");
				}

				// Every user lacking Everyone membership gets a UserGroupEntity persisted
				// directly; a user already in the group is left untouched, so repeated starts add
				// no duplicates.
				for (User user : userToolbox.getAllUsers()) {
					found = false;
					for (Group g:user.getGroups()) {
						if("Everyone".equals(g.getId())){
							found = true;
							break;
						}
					}
					if(false == found) {
						System.out.print("Everyone group not found for " + user.getUserId() + ", adding... ");
						UserGroupEntity uge = new UserGroupEntity();
						uge.setUserId(user.getUserId());
						uge.setGroupId("Everyone");
						userGroupEntityManager.persist(uge);
						System.out.println("Finished");
					}
				}

				System.out.print("Starting timeout timer... ");
				// new Timer() starts a non-daemon background thread that calls handleTimeouts
				// every 60 seconds, the first call 60 seconds after scheduling.
				Timer timeoutTimer = new Timer();
				timeoutTimer.schedule(new TimerTask() {

					public void run() {
						sessionToolbox.handleTimeouts();
					}
				}, 60 * 1000, 60 * 1000);
				System.out.println("ok");

				System.out.println("ok");
			}

		} catch (Exception e) {
			// Any exception aborts the remaining steps, prints the stack trace and lets the
			// constructor finish normally.
			System.out.println(" failed, because:");
			e.printStackTrace();
		}
	}

	/**
	 * The license check sits outside the second try, so a license failure throws without sending a
	 * LOGIN_FAILURE event.
	 */
	@Override
	public Envelope login(String username, String password, InetAddress clientIp) throws SessionException {
		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
		}
		try {
			// Logs in with Location.NOT_PROVIDED; both the success and failure events report that
			// location's id.
			Envelope env = sessionToolbox.login(username, password, clientIp, Location.NOT_PROVIDED);
			eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_SUCCESS, username, Location.NOT_PROVIDED.getId()));
			return env;
		} catch (SessionException e) {
			eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_FAILURE, username, Location.NOT_PROVIDED.getId()));
			throw e;
		}
	}

	/**
	 * Accepts a location id only if it is among the user's locations or is Location.NO_LOCATION,
	 * then logs in there.
	 */
	public Envelope loginWithLocation(String username, String password, InetAddress clientIp, int locationId) throws SessionException {
		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
		}

		try {
			// The returned list must be mutable because NO_LOCATION is appended.
			List<Location> locations = locationToolbox.getLocationsForUser(username);
			// Appending NO_LOCATION lets a caller always sign in without a location, even when the
			// user has none assigned.
			locations.add(Location.NO_LOCATION);
			Optional<Location> optLoc = locations.stream().filter(l -> l.getId() == locationId).findFirst();
			// An unknown id raises LOCATION_NOTFOUND; it is caught below and reported like a bad
			// password.
			Location loc = optLoc.orElseThrow(() -> new SessionException(SessionException.Type.LOCATION_NOTFOUND, "User can't sign in from given location"));
			Envelope env = sessionToolbox.login(username, password, clientIp, loc);
			eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_SUCCESS, username, loc.getId()));
			return env;
		} catch (SessionException e) {
			// The failure event carries the requested locationId, since a resolved Location may
			// not exist here.
			eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_FAILURE, username, locationId));
			throw e;
		}
	}

	/**
	 * Creates a session from an existing SessionInfo instead of credentials; user and location ids
	 * for the events come from that SessionInfo.
	 */
	public Envelope loginWithParentSession(InetAddress clientIp, SessionInfo sessionInfo) throws SessionException {
		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
		}

		try {
			Envelope env = sessionToolbox.login(sessionInfo, clientIp);
			eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_SUCCESS, sessionInfo.getUserId(), sessionInfo.getLocationId()));
			return env;
		} catch (SessionException e) {
			eventDispatcher.sendEvent(new LocationEvent(EventType.LOGIN_FAILURE, sessionInfo.getUserId(), sessionInfo.getLocationId()));
			throw e;
		}
	}

	/**
	 * License-checked like the logins, but sends no login event.
	 */
	public Envelope createPrefetchSession(InetAddress viewerIp, String viewerId) throws SessionException {
		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
		}

		return sessionToolbox.createPrefetchSession(viewerIp, viewerId);
	}

	/**
	 * User id and location are read before sessionToolbox.logout so the LOGOFF event can still
	 * report them.
	 */
	@Override
	public void logout(Envelope envelope) throws SessionException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		String username = session.getUser().getUserId();
		Location loc = session.getLocation();
		sessionToolbox.logout(session);
		eventDispatcher.sendEvent(new LocationEvent(EventType.LOGOFF, username, loc.getId()));
	}

	/**
	 * Only a valid envelope is required; SessionToolbox builds the new envelope from the resolved
	 * Session.
	 */
	public Envelope recreateSession(Envelope envelope) throws SessionException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		return sessionToolbox.recreateSession(session);
	}

	/**
	 * Takes a raw session id with no envelope check; success or SessionException comes from
	 * SessionToolbox.
	 */
	public void checkSession(String sessionId) throws SessionException {
		sessionToolbox.checkSession(sessionId);
	}

	/**
	 * Key-based login for a named service after the license check.
	 */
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
	 * Logs in under the fixed key name "TabBean" without the license check that loginService
	 * performs.
	 */
	public Envelope loginServiceForLicenceExtension() throws SessionException {
		return sessionToolbox.loginWithKey("TabBean");
	}

	/**
	 * The viewer id is attached to the caller's own session id from the envelope, never to an
	 * arbitrary session.
	 */
	public void updateViewerId(Envelope envelope, String viewerId) throws SessionException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		sessionToolbox.updateViewerId(session.getSessionId(), viewerId);
	}

	/**
	 * Same as loginService but binds the key login to the given client address.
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
	 * Unlike loginWebservice, failures are not thrown after the license check: an unresolvable
	 * address or a SessionException both yield null, so callers must check for null.
	 */
	public Envelope loginWithKeyIntoAddress(String name, String address) throws SessionException {
		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
		}
		InetAddress clientIp;
		try {
			// InetAddress.getByName accepts a literal IP or a host name, which may trigger a DNS
			// lookup.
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

	/**
	 * Raw session id, no envelope check.
	 */
	public void updateLastSeen(String sessionId) throws SessionException {
		sessionToolbox.updateLastSeen(sessionId);
	}

	/**
	 * Lists sessions for the user bound to the envelope, so no right is required.
	 */
	public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		return sessionToolbox.getUserSessions(session.getUser());
	}

	/**
	 * A caller may list their own sessions by user id; anyone else's require Admin.
	 */
	public List<SessionInfo> getUserSessions(Envelope envelope, User user) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		if (!user.getUserId().equals(session.getUser().getUserId()) && !session.getRights().hasRight(PacsRight.Admin)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin right");
		}
		return sessionToolbox.getUserSessions(user);
	}

	/**
	 * Ownership is taken from the stored SessionInfo, so a user can end their own sessions without
	 * Admin.
	 */
	public void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		SessionInfo si = sessionToolbox.getSessionInfo(sessionId);
		if (!si.getUserId().equals(session.getUser().getUserId()) && !session.getRights().hasRight(PacsRight.Admin)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin right");
		}
		sessionToolbox.logoutSession(sessionId);
	}

	/**
	 * Any valid session may read any user by id; no right is checked.
	 */
	@Override
	public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException {
		LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		return userToolbox.getUserByUserId(userId);
	}

	/**
	 * As with users, any valid session may read a group.
	 */
	@Override
	public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException {
		LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		return userToolbox.getGroupByGroupId(groupId);
	}

	/**
	 * Admin, Support or SupportRightForSupportUser is required; the same three-way check guards
	 * the other listing and login-info reads.
	 */
	@Override
	public List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
		}
		return userToolbox.getAllUsers();
	}

	/**
	 * Same rights as getAllUsers; the filtering of device users is left to UserToolbox.
	 */
	public List<User> getDeviceUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
		}
		return userToolbox.getDeviceUsers();
	}

	/**
	 * Narrower than getAllUsers: SupportRightForSupportUser alone is not enough here.
	 */
	public List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
		}

		List<User> users = userToolbox.getAllUsers();

		// add the system user

		Group grSystem = new Group("system");
		// The synthetic "@system" user has an empty access list, a single "system" group as both
		// member group and primary group, and every existing group id as visible to it for
		// messaging.
		AccessList acSystem = new AccessList();
		List<String> visibleGroupIdsForMessaging = userToolbox.getAllGroupIds();
		User userSystem = new User("@system", "System User",
				new ArrayList<>(), acSystem, new ArrayList<>(),
				Arrays.asList(grSystem), grSystem, visibleGroupIdsForMessaging);
		// The list from getAllUsers must be mutable; the system user exists only in this returned
		// list and is not persisted.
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

	/**
	 * Allowed for members of the group, or for Admin or Support.
	 */
	@Override
	public List<User> getUsersInGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

		boolean okToCall = false;

		for (Group userGroup : session.getUser().getGroups()) {
			// Membership is tested with Group.equals and OR-ed over all of the caller's groups;
			// the loop never stops early, which does not change the result.
			okToCall |= (group.equals(userGroup));
		}
		okToCall |= session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support);

		if (!okToCall) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right, or not a member of (" + group.getId() + ")");
		}
		return userToolbox.getUsersInGroup(group);
	}

	/**
	 * Reads currently logged-in users from SessionToolbox after the usual admin or support check.
	 */
	public List<User> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
		}
		return sessionToolbox.getLoggedInUsers();
	}

	public LoginInfo getLoginInfo(Envelope envelope, User user) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
		}
		return sessionToolbox.getLoginInfo(user);
	}

	/**
	 * Both overloads share the rights check; the second passes its timeout through to
	 * SessionToolbox unchanged.
	 */
	public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, User user) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
		}
		return sessionToolbox.getLoginInfoForDashlet(user);
	}

	public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, User user, int timeout) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
		}
		return sessionToolbox.getLoginInfoForDashlet(user, timeout);
	}

	/**
	 * A user may read their own info, compared by User.equals; anyone else's requires Admin,
	 * Support or SupportRightForSupportUser.
	 */
	@Override
	public UserInfo getUserInfo(Envelope envelope, User user) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		if (!session.getUser().equals(user) && !session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
		}
		return userToolbox.getUserInfo(user);
	}

	/**
	 * Creates a user with a plain password after license and rights checks, then propagates it
	 * through MelviLorToolbox and sends ADD_USER.
	 */
	public void addUser(Envelope envelope, UserInfo userInfo, String password) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		// The license limit is checked against the current user count before the rights check, so
		// an unlicensed caller without rights sees a LicenseException first.
		licensing.validateUserCreation(userToolbox.getUserCount());

		String userId = session.getUser().getUserId();
		// The event is built before the rights check so the same object is either wrapped in the
		// INSUFFICIENT_RIGHT event or sent on success.
		Event event = new ModifyEntityEvent(EventType.ADD_USER, userId, userInfo.getUserId());
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + userId + ") does not have admin or support right");
			eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
			throw ex;
		}
		userToolbox.addUser(userInfo, password);
		// Propagation failures are passed to Helper.defaultCatch and do not undo the created user;
		// the ADD_USER event is still sent.
		try {
			MelviLorToolbox.proliferateUser(session, userInfo.getUserId());
		} catch (Exception e) {
			Helper.defaultCatch(e);
		}
		eventDispatcher.sendEvent(event);
	}

	/**
	 * A user may edit their own record; editing anyone else needs Admin or Support.
	 */
	@Override
	public void editUser(Envelope envelope, User userToEdit, UserInfo newInfos) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

		String userId = session.getUser().getUserId();
		Event event = new ModifyEntityEvent(EventType.EDIT_USER, userId, userToEdit.getUserId());

		// The flag is also passed to UserToolbox.editUser, so edits by the user themselves can be
		// handled differently there.
		boolean hasAdminOrSuppRight = session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support);
		if (!session.getUser().equals(userToEdit) && !hasAdminOrSuppRight) {
			InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + userId + ") does not have admin or support right");
			eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
			throw ex;
		}
		// The target user and the new info must share one user id; a mismatch throws
		// NotFoundException and sends no event.
		if (!userToEdit.getUserId().equals(newInfos.getUserId())) {
			throw new NotFoundException("User's id (" + userToEdit.getUserId() + ") and UserInfo's id (" + newInfos.getUserId() + ") doesn't match!");
		}
		userToolbox.editUser(newInfos, hasAdminOrSuppRight);
		try {
			MelviLorToolbox.proliferateUser(session, userToEdit.getUserId());
		} catch (Exception e) {
			Helper.defaultCatch(e);
		}
		eventDispatcher.sendEvent(event);
	}

	/**
	 * The caller can change only their own password, and the old one must match; the event names
	 * the caller as both actor and target.
	 */
	public void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		userToolbox.changePassword(session.getUser(), oldPassword, newPassword);
		String username = session.getUser().getUserId();
		eventDispatcher.sendEvent(new ModifyEntityEvent(EventType.CHANGE_USER_PW, username, username));
	}

	/**
	 * Sets another user's password without the old one, so Admin or Support is required.
	 */
	public void changeUserPassword(Envelope envelope, User userToEdit, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

		String userId = session.getUser().getUserId();
		Event event = new ModifyEntityEvent(EventType.CHANGE_USER_PW, userId, userToEdit.getUserId());
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + userId + ") does not have admin or support right");
			eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
			throw ex;
		}
		userToolbox.rewritePassword(userToEdit, newPassword);
		eventDispatcher.sendEvent(event);
	}

	/**
	 * Deletes a user and their traces; requires Admin or Support.
	 */
	public void deleteUser(Envelope envelope, User user) throws SessionException, InsufficientRightsException, NotFoundException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		String userId = session.getUser().getUserId();
		Event event = new ModifyEntityEvent(EventType.DELETE_USER, userId, user.getUserId());
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + userId + ") does not have admin or support right");
			eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
			throw ex;
		}
		// The user record goes first, then the user's sessions, then messaging data keyed by id
		// and full name.
		userToolbox.deleteUser(user);
		sessionToolbox.deleteUserSessions(user);
		MessagingToolbox.cleanupAfterUser(user.getUserId(), user.getFullName());

		// Both external calls share one try, so if proliferateUser throws, removeUserDir is
		// skipped; either failure is swallowed and DELETE_USER is still sent.
		try {
			MelviLorToolbox.proliferateUser(session, user.getUserId());
			MelviLorToolbox.removeUserDir(session, user.getUserId());
		} catch (Exception e) {
			Helper.defaultCatch(e);
		}
		eventDispatcher.sendEvent(event);
	}

	/**
	 * Group creation needs Admin or Support; duplicates surface as AlreadyExistsException from
	 * UserToolbox.
	 */
	@Override
	public void addGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		String userId = session.getUser().getUserId();
		Event event = new ModifyEntityEvent(EventType.ADD_GROUP, userId, group.getId());
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + userId + ") does not have admin or support right");
			eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
			throw ex;
		}
		userToolbox.addGroup(group);
		eventDispatcher.sendEvent(event);
	}

	/**
	 * Group edits need Admin or Support; a missing group surfaces as NotFoundException from
	 * UserToolbox.
	 */
	@Override
	public void editGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		String userId = session.getUser().getUserId();
		Event event = new ModifyEntityEvent(EventType.EDIT_GROUP, userId, group.getId());
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + userId + ") does not have admin or support right");
			eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
			throw ex;
		}
		userToolbox.editGroup(group);
		eventDispatcher.sendEvent(event);
	}

	/**
	 * The returned flag comes from UserToolbox.deleteGroup and is passed back to the caller.
	 */
	public boolean deleteGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		String userId = session.getUser().getUserId();
		Event event = new ModifyEntityEvent(EventType.DELETE_GROUP, userId, group.getId());
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + userId + ") does not have admin or support right");
			eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
			throw ex;
		}
		boolean success = userToolbox.deleteGroup(group);
		// Only a successful delete sends DELETE_GROUP and clears messaging data for the group; a
		// false result changes nothing else here.
		if (success) {
			eventDispatcher.sendEvent(event);
			MessagingToolbox.cleanupAfterGroup(group.getId());
		}
		return success;
	}

	/**
	 * Returns the user's locations ordered by how often each id appears in the stored most-used
	 * list, with NO_LOCATION appended last, e.g. stored ids [3,5,3] give counts {3:2, 5:1}, so
	 * locations [5,3,7] become [3,5,7,NO_LOCATION].
	 */
	public List<Location> getLocationsForUser(String userId) {
		final Map<Integer, Integer> locationUsageCount = new HashMap<>();
		AccessEntity entity = accessEntityManager.getAccessByUserId(userId);
		// With no access entity all counts stay empty, so the toolbox order is kept.
		if (null != entity) {
			// Each occurrence of an id adds one, so duplicates in the stored list raise that
			// location's rank.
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
		// The list must be mutable since it is sorted in place and extended.
		List<Location> location = this.locationToolbox.getLocationsForUser(userId);
		// order by most usage
		Collections.sort(location, new Comparator<Location>(){

			// Sorts by descending count, treating absent ids as 0; Collections.sort is stable, so
			// locations with equal counts keep the toolbox order.
			@Override
			public int compare(Location loc0, Location loc1) {
				int count0 = locationUsageCount.containsKey(loc0.getId()) ? locationUsageCount.get(loc0.getId()) : 0;
				int count1 = locationUsageCount.containsKey(loc1.getId()) ? locationUsageCount.get(loc1.getId()) : 0;
				if (count0 < count1) {
					return 1;
				}
				if (count0 > count1) {
					return -1;
				}
				return 0;
			}
			
		});
		// Always appended after sorting, so the no-location choice is last regardless of usage.
		location.add(Location.NO_LOCATION);
		return location;
	}

	/**
	 * Lists every location, not just the caller's, behind the three-way admin or support check.
	 */
	@Override
	public List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
		}
		return this.locationToolbox.getAllLocations();
	}

	/**
	 * An unknown user is reported as not needing a location instead of throwing.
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

	/**
	 * Right lookups need only a valid session; no specific right is checked.
	 */
	@Override
	public Right findRight(Envelope envelope, String rightId) throws SessionException, NotFoundException {
		LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		return rightRegistrar.getRight(rightId);
	}

	/**
	 * Fully qualified return type names the same RightDescription class imported above.
	 */
	public com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription getRightInfo(Envelope envelope, Right right, String localization) throws SessionException, NotFoundException {
		LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		return rightRegistrar.getDescription(right, localization);
	}

	public List<Right> getPacsRights(Envelope envelope) throws SessionException {
		LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		return rightRegistrar.getPublicPacsRights();
	}

	/**
	 * Returns extra rights of the given type from the registrar, including plugin limits
	 * registered in init.
	 */
	public List<RightDescription> getExtraRights(Envelope envelope, String localization, Right.RightType type) throws SessionException {
		LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		return rightRegistrar.getExtraRights(localization, type);
	}
	
	/**
	 * Registers a MaxUsageRight with the same description shape as the plugin limits in init; any
	 * valid session may add one.
	 */
	public void addMaxUsageRight(Envelope envelope, String rightId, int maxUsage, 
			String displayName, String description, Right.RightType type) throws SessionException {
		LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		rightRegistrar.addExtraRight(new RightDescription(
				new MaxUsageRight(rightId, type, maxUsage), 
				false, 
				displayName,
				description
		));
	}

	/**
	 * Count of users holding the right, computed by UserToolbox; no envelope check.
	 */
	public int getNumOfUsageForRight(String rightId) {
		return userToolbox.getNumOfUsageForRight(rightId);
	}

	public String getSystemUserid() {
		return SYSTEM_USERID;
	}

	/**
	 * Raw session id with no envelope check, unlike logoutSession which also uses this lookup.
	 */
	public SessionInfo getSessionInfo(String sessionId) {
		return sessionToolbox.getSessionInfo(sessionId);
	}

	/**
	 * Mirrors addUser step for step, but stores an already encoded password through
	 * addUserWithEncodedPw.
	 */
	@Override
	public void addUserWithEncodedPw(Envelope envelope, UserInfo userInfo, String encodedPw) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);
		licensing.validateUserCreation(userToolbox.getUserCount());

		String userId = session.getUser().getUserId();
		Event event = new ModifyEntityEvent(EventType.ADD_USER, userId, userInfo.getUserId());
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + userId + ") does not have admin or support right");
			eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
			throw ex;
		}
		userToolbox.addUserWithEncodedPw(userInfo, encodedPw);
		try {
			MelviLorToolbox.proliferateUser(session, userInfo.getUserId());
		} catch (Exception e) {
			Helper.defaultCatch(e);
		}
		eventDispatcher.sendEvent(event);
	}

	/**
	 * Mirrors changeUserPassword, but stores an already encoded password.
	 */
	@Override
	public void changeUserEncodedPw(Envelope envelope, User userToEdit, String encodedPw) throws SessionException, InsufficientRightsException, NotFoundException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

		String userId = session.getUser().getUserId();
		Event event = new ModifyEntityEvent(EventType.CHANGE_USER_PW, userId, userToEdit.getUserId());
		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + userId + ") does not have admin or support right");
			eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
			throw ex;
		}
		userToolbox.rewriteEncodedPassword(userToEdit, encodedPw);
		eventDispatcher.sendEvent(event);
	}

	/**
	 * Reads the stored password value straight from the access entity after the three-way admin or
	 * support check.
	 */
	@Override
	public String getUserEncodedPw(Envelope envelope, String userId) throws InsufficientRightsException, SessionException {
		Session session = LocalSessionValidator.sessionSignatureCheck(envelope, keyManager, this);

		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			throw new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have admin or support right");
		}

		// An unknown user id yields null rather than NotFoundException.
		AccessEntity ae = accessEntityManager.getAccessByUserId(userId);
		if (ae != null) {
			return ae.getPassword();
		}
		return null;
	}

}
