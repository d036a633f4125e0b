/*
 * Server-side implementation of UserManagerFacade covering sign-in, session lookup and the
 * administration of users, groups, locations and rights. It also handles XML export and import of
 * users and groups. Most public methods follow one pattern: EnvelopeToolbox.sessionSignatureCheck
 * turns the caller's Envelope into a Session, the session's PacsRight set gates the call, a static
 * toolbox does the work, proliferateUser or proliferateGroup passes the change on, and LogToolbox
 * sends an audit event. The sign-in paths check the license first and turn spaces in user ids into
 * underscores before any lookup. Instance state is the RightRegistrar and the licensing facade.
 * The static SESSION_PARAMS set is filled by the constructor and later read by the redirect logic.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.messaging.MessagingToolbox;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.messaging.GroupMemberUser;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingLoginConfirmTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupEditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.MaxUsageRight;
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
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidCharacterException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Access;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.broadcast.SystemBroadcast;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ExceptedAction;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeleteUserWorkstationEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogInOffEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGroupEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyUserEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.UserSessionChangedEvent;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.internal.DiffResult;
import com.calretro.pacs.services.usermanager.service.internal.DiffUtils;
import com.calretro.pacs.services.usermanager.service.internal.EnvelopeToolbox;
import com.calretro.pacs.services.usermanager.service.internal.LocationToolbox;
import com.calretro.pacs.services.usermanager.service.internal.MultilevelAuthToolbox;
import com.calretro.pacs.services.usermanager.service.internal.RightRegistrar;
import com.calretro.pacs.services.usermanager.service.internal.SessionToolbox;
import com.calretro.pacs.services.usermanager.service.internal.UserToolbox;
import com.calretro.pacs.services.usermanager.service.internal.XmlToolbox;
import com.calretro.pacs.services.usermanager.service.tomcat.Sessita;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.MlacExpiryConfig;
import mellevex.jsputil.SecurityRecKey;
import mellevex.users.UserDir;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.UserPreferences;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Most checks need Admin or Support. Read-only listings also accept SupportRightForSupportUser,
 * while password, delete and group changes do not. Keep this split when adding a method.
 */
public class UserManager implements UserManagerFacade {

	/**
	 * Id of the built-in system user. It is added by getAllUsersWithStatics and handled specially
	 * in edit-data and XML export and import.
	 */
	private static final String SYSTEM_USERID = "@system";
	/**
	 * Source name passed to every LogInOffEvent, rights exception and userland error raised here.
	 */
	private static final String LOG_IDENTIFICATION = "UserManager";
	/**
	 * Used with String.matches, so the whole id must consist of these characters. For example
	 * "ward.a_1" passes and "ward-a" fails.
	 */
	private static final String ID_REGEXP_VALUE = "[a-zA-Z0-9._]*";
	public static final boolean FOR_TESTING=true;

	/**
	 * Set once by the constructor and only reported through isTesting.
	 */
	private boolean testing;
	
	/**
	 * Created per UserManager instance. It serves right lookups, right descriptions and the extra
	 * max-usage rights registered at runtime.
	 */
	private RightRegistrar rightRegistrar;

	/**
	 * Fetched from the Connector at construction. Every login entry point calls checkLicense on it
	 * first, and addUser calls validateUserCreation.
	 */
	private LicensingFacade licensing;

	/**
	 * Builds a non-testing instance.
	 */
	public UserManager() throws KeyManagerException {
		this(false);
	}
	
	public UserManager(boolean testing) throws KeyManagerException {
		// SESSION_PARAMS is static, so every construction re-adds the same four names and the set
		// keeps one copy of each. These are the query parameters that
		// checkSessionIdParamsAndRedirect strips from the redirect URL.
		SESSION_PARAMS.add("sessionid");
		SESSION_PARAMS.add("ParentSession");
		SESSION_PARAMS.add("viewerKludgeByRty_sessionid");
		SESSION_PARAMS.add("authtoken");

		// A missing public key or a KeyManagerException is wrapped in ConnectorConfigException and
		// only printed. Construction goes on and the KeyManagerException in the signature is not
		// raised from here.
		try {
			try {
				if (null == KeyManager.getInstance().getPublicKey()) {
					throw new ConnectorConfigException("No public key found in KeyManager!");
				}
			} catch (KeyManagerException e) {
				throw new ConnectorConfigException("Error creating KeyManager!", e);
			}
		} catch (ConnectorConfigException ex) {
			ex.printStackTrace();
		}

		// Created after the key check, so the registrar and licensing facade are set up even if
		// that check printed an error.
		this.rightRegistrar = new RightRegistrar();
		this.licensing = (LicensingFacade) Connector.getInstance().get(LicensingFacade.Caller);
		this.testing = testing;
	}

	@Override
	public boolean isTesting() {
		return testing;
	}
	
	/**
	 * Converts spaces in the name first, so "ward a" signs in as "ward_a", then runs the shared
	 * license-checked, logged login.
	 */
	@Override
	public Envelope login(HttpServletRequest request,HttpServletResponse response, String username, String password) 
			throws SessionException {
		username = convertUserId(username);
		return loginWithEM(request, response, username, password);
	}

	/**
	 * Gives the session id instead of the Envelope. It turns away any login that would need the
	 * multilevel confirmation steps, because this path has no way to run them.
	 */
	public String loginForSessionId(HttpServletRequest request, HttpServletResponse response, 
									String username, String password)
				throws  SessionException {


		username = convertUserId(username);

		String ipAddress = EnvelopeToolbox.getIpAddress(request);
		String mlac = EnvelopeToolbox.getMLACfromCookie(request, username);

		// The MLAC value comes from the request cookie for this user. Together with the IP it
		// decides whether a second factor is needed, and in that case this path fails.
		if (MultilevelAuthToolbox.isMultilevelAuthNeeded(username, ipAddress, mlac)) {
			throw new SessionException(SessionException.Type.LOGIN_FAILED, "Failed to authenticate user");	
		}

		loginWithEM(request, response, username, password);
		// Reads the id back through EnvelopeToolbox.getSessionIdFromCookie from the request, after
		// loginWithEM has run.
		return EnvelopeToolbox.getSessionIdFromCookie(request);
	}
	
	/**
	 * Shared body of login and loginForSessionId. The license failure becomes a SERVER-type
	 * SessionException. On success a login-success event is logged with the cookie's session id
	 * and Location.NOT_PROVIDED. On SessionException a failure event is logged and the same
	 * exception is rethrown.
	 */
	private Envelope loginWithEM(HttpServletRequest request,HttpServletResponse response, String username, String password) 
			throws SessionException {
		
		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
		}
		
		String ipAddress = null;
		try {
			// The IP is read before the login attempt, so a failed password check still logs the
			// client address.
			ipAddress = EnvelopeToolbox.getIpAddress(request);
			Envelope envelope = EnvelopeToolbox.login(username, password, request, response);
			String sessionId = EnvelopeToolbox.getSessionIdFromCookie(request);
			LogToolbox.sendEvent(LogInOffEvent.createLoginSuccEvent(LOG_IDENTIFICATION, username, Location.NOT_PROVIDED.getId(), sessionId, ipAddress));
			return envelope;
		} catch (SessionException e) {
			LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(LOG_IDENTIFICATION, username, Location.NOT_PROVIDED.getId(), ipAddress, e.getMessage()));
			throw e;
		}
	}

	/**
	 * Login bound to a location the user is assigned to. The location id must match one from
	 * LocationToolbox or Location.NO_LOCATION, otherwise a LOCATION_NOTFOUND SessionException is
	 * raised. That exception is logged as a failed login with the requested id.
	 */
	public Envelope loginWithLocation(
			HttpServletRequest request,HttpServletResponse response, String username, String password, int locationId) throws SessionException {

		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
		}

		username = convertUserId(username);
		String ipAddress = null;
		try {
			// The list returned for the user is extended in place with NO_LOCATION. So an id equal
			// to NO_LOCATION's id always finds a match, even for a user with no locations.
			List<Location> locations = LocationToolbox.getLocationsForUser(username);
			// Signing in without a location is always accepted.
			locations.add(Location.NO_LOCATION);
			// Only the first location whose id equals locationId is taken. If two entries share an
			// id, the earlier one in the toolbox's order wins.
			Optional<Location> optLoc =  locations.stream().filter(l -> l.getId() == locationId).findFirst(); 
			Location loc = optLoc.orElseThrow(() -> new SessionException(SessionException.Type.LOCATION_NOTFOUND,"User can't sign in from given location"));
			Envelope env = EnvelopeToolbox.loginWithLocation(username, password, loc, request, response);
			ipAddress = EnvelopeToolbox.getIpAddress(request);
			// The returned envelope is signature-checked here only to get the session id for the
			// success event. A bad signature fails through the same catch block.
			Session session = EnvelopeToolbox.sessionSignatureCheck(env);
			LogToolbox.sendEvent(LogInOffEvent.createLoginSuccEvent(LOG_IDENTIFICATION
					, username, loc.getId(), session.getSessionId(), ipAddress));

			return env;
		} catch (SessionException e) {
			LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(LOG_IDENTIFICATION, username, locationId, ipAddress, e.getMessage()));
			throw e;
		}
	}	

	/**
	 * Returns a session for a viewer prefetch. A valid session found through the cookie alone is
	 * reused. Any SessionException while checking it is swallowed, and a fresh prefetch session is
	 * then created for viewerId and checked.
	 */
	public Session createPrefetchSession(HttpServletRequest request, HttpServletResponse response, String viewerId)
			throws SessionException {

		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
		}
		
		try {
			final Envelope envelopeOnlyThroughCookie = EnvelopeToolbox.getEnvelope(SessionIdSource.CookieOnly, request,response);
			// EnvelopeToolbox.check may return null instead of throwing. A null result also falls
			// through to creating a new session.
			final Session sessionOnlyThroughCookie = EnvelopeToolbox.check(envelopeOnlyThroughCookie, request);

			if (sessionOnlyThroughCookie != null) {
				return sessionOnlyThroughCookie;
			}
		} catch (SessionException e) { // ignored
		}
		// no valid cookie session, create a new prefetch session
		final Envelope env = EnvelopeToolbox.createPrefetchSession(viewerId, request, response);
		final Session sess = EnvelopeToolbox.check(env, request);
		return sess;
	}
	
	/**
	 * The envelope is taken from the request and checked before logout. An unknown or invalid
	 * session therefore raises SessionException and logout is never reached.
	 */
	@Override
	public void logout(HttpServletRequest request,HttpServletResponse response) throws SessionException {
		Envelope env = EnvelopeToolbox.getEnvelope(request, response);
		EnvelopeToolbox.check(env, request); // also checks that it was a valid session in the first place
		EnvelopeToolbox.logout(env,request,response);
	}

	/**
	 * Passes straight to EnvelopeToolbox for the caller's own request. recreateUserSession below
	 * does the same by user id, with no rights check in this class.
	 */
	public void recreateMySession(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		EnvelopeToolbox.recreateMySession(request, response);
	}

	public void recreateUserSession(String userId) throws SessionException {
		EnvelopeToolbox.recreateUserSession(userId);
	} 

	public void checkSession(String sessionId) throws SessionException {
		SessionToolbox.checkSession(sessionId);
	}

	/**
	 * Key-based service login with no password and no license check here. Spaces in the name are
	 * converted as in the other login paths.
	 */
	@Override
	public Envelope loginService(String name) throws SessionException {
		name = convertUserId(name);
		return SessionToolbox.loginWithKey(name);
	}

	/**
	 * Uses the fixed service name "TabBean", which is passed to loginWithKey without space
	 * conversion.
	 */
	public Envelope loginServiceForLicenceExtension() throws SessionException {
		return SessionToolbox.loginWithKey("TabBean");
	}
		
	/**
	 * The envelope must pass the signature check before the viewer id is stored against its
	 * session.
	 */
	public void updateViewerId(Envelope envelope, String viewerId) throws SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		SessionToolbox.updateViewerId(session.getSessionId(), viewerId);
	}

	/**
	 * Key-based login bound to a client address, after a license check. On failure
	 * clientIp.getHostAddress() is used for the failure event, so clientIp has to be non-null on
	 * that path.
	 */
	public Envelope loginWithKeyIntoAddress(HttpServletResponse response, String userId, InetAddress clientIp) 
			throws SessionException {
		
		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
		}
		
		userId = convertUserId(userId);
		try {
			return EnvelopeToolbox.loginWithKeyIntoAddress(userId, clientIp, response,false);
		} catch (SessionException se){
			LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(LOG_IDENTIFICATION, userId,
					Location.NOT_PROVIDED.getId(), clientIp.getHostAddress(), se.getMessage()));
			throw se;
		}
	}

	/**
	 * Same flow as loginWithKeyIntoAddress except for the true flag passed to
	 * EnvelopeToolbox.loginWithKeyIntoAddress. The request argument is not used here.
	 */
	public Envelope loginWebservice(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress clientIp) 
			throws SessionException {

		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
		}

		userId = convertUserId(userId);
		try {
			return EnvelopeToolbox.loginWithKeyIntoAddress(userId, clientIp, response, true);
		} catch (SessionException se){
			LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(LOG_IDENTIFICATION, userId,
					Location.NOT_PROVIDED.getId(), clientIp.getHostAddress(), se.getMessage()));
			throw se;
		}
	}
	
	/**
	 * Plain delegations to MultilevelAuthToolbox for the confirm targets and the multilevel auth
	 * configuration.
	 */
	public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) {
		return MultilevelAuthToolbox.collectAvailableConfirmTargetList(userId);
	}

	public boolean isMultilevelAuthSet() {
		return MultilevelAuthToolbox.isMultilevelAuthSet();
	}
	
	public Set<LoginAuthType> getEnabledMultilevelAuthTypes() {
		return MultilevelAuthToolbox.getEnabledMultilevelAuthTypes();
	}
	
	/**
	 * Runs one step of the multilevel login state machine, chosen by loginParam.getLoginState().
	 * PASSWORD checks the password and returns the permitted confirm targets. CHOOSETARGET sends a
	 * new code to the chosen target. CONFIRM checks the code. A null return means no further step
	 * is needed, either because no second factor applies or because the code was right. Every
	 * failing step logs a LogInOffEvent before throwing LOGIN_FAILED.
	 */
	public ClientStuff multilevelLogin(HttpServletRequest request, String senderName, LoginParam loginParam) 
				throws SessionException {

		// Before deciding, workstation records older than the configured MLAC expiry are purged.
		// The 2592000 passed to MlacExpiryConfig is only the default used when the setting is
		// absent.
		if (isMultilevelAuthSet()) {
			UserWorkstationEntityManagerIf uw = MultilevelAuthToolbox.getUserWorkstationEntityManagerInstance();			
			String mlacConfig = IMEnv.getConfigProperty(IMEnv.SECURITY_REC,
                    SecurityRecKey.optMlacExpiryInSec.toString(),
                    MlacExpiryConfig.getConfigFileValue(2592000));

			int mlacValue = MlacExpiryConfig.getValueFromConfigFile(mlacConfig);
			uw.removeOld(mlacValue);			
		}
		
		// loginParam.getLocation() must be non-null here, even when multilevel auth is not needed.
		int locationId = loginParam.getLocation().getId();
		String ipAddress = EnvelopeToolbox.getIpAddress(request);
		String mlac = EnvelopeToolbox.getMLACfromCookie(request, loginParam.getUserId());
		boolean isMultilevelAuthNeeded = MultilevelAuthToolbox.isMultilevelAuthNeeded(loginParam.getUserId(), ipAddress, mlac);
		
		// If no second factor is required for this user, IP and cookie, the switch is skipped and
		// null is returned at once.
		if (isMultilevelAuthNeeded) {
			switch (loginParam.getLoginState()) {
				case PASSWORD:				
					// A wrong password never reveals the confirm targets. It is logged and
					// rejected with a generic message.
					if (SessionToolbox.checkPassword(loginParam.getUserId(), loginParam.getPassword())) {
						List<LoginConfirmationTarget> confirmTargetList = 
						MultilevelAuthToolbox.collectPermittedConfirmTargetList(loginParam.getUserId());

						// An empty or null target list means the user has nowhere to receive a
						// code. Login is then refused with a localized message instead of leaving
						// the user stuck at the next step.
						if (confirmTargetList==null || confirmTargetList.size() == 0) {
							LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(LOG_IDENTIFICATION, loginParam.getUserId(), locationId, ipAddress, "Multilevel authentication is not possible. No available confirmation message target."));
							throw new SessionException(SessionException.Type.LOGIN_FAILED, LocalizedMessage.getSimpleMessage("EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_NOTPOSSIBLE"));
						}
						// Preselects the target the user picked last time inside confirmTargetList
						// before handing it to the client. The returned ClientStuff also carries
						// the password and location id for the next step.
						MultilevelAuthToolbox.loadAndSelectLastChosenConfirmTarget(loginParam.getUserId(), confirmTargetList);						
						return ClientStuff.createClientStuffForConfirmTarget(loginParam.getPassword(), locationId, confirmTargetList);

					} else {
						LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(LOG_IDENTIFICATION, loginParam.getUserId(), locationId, ipAddress, "Wrong username or password"));
						throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password");
					}

				// Each CHOOSETARGET call generates and saves a new code before sending. Calling it
				// again replaces the code the user was sent before.
				case CHOOSETARGET:
					// Send failures of type InterruptedException, IOException or NotFoundException
					// are logged with their message but reported to the client only as "Internal
					// error".
					String newConfirmCode = MultilevelAuthToolbox.generateAndSaveConfirmCode(loginParam.getUserId());
					try {
						MultilevelAuthToolbox.sendConfirmMessage(senderName, loginParam.getUserId(), loginParam.getConfirmTarget(), newConfirmCode);				
						LogToolbox.sendEvent(LogInOffEvent.createLoginConfirmEvent(LOG_IDENTIFICATION, loginParam.getUserId(), locationId, ipAddress));
					}catch (InterruptedException | IOException | NotFoundException e) {
						LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(LOG_IDENTIFICATION, loginParam.getUserId(), locationId, ipAddress, "Internal error:"+e.getMessage()));
						e.printStackTrace();
						throw new SessionException(SessionException.Type.LOGIN_FAILED, "Internal error");
					}
					
					// The chosen target is saved only after a successful send, so a failed send
					// does not change the remembered choice.
					MultilevelAuthToolbox.saveLastChosenConfirmTarget(loginParam.getUserId(), loginParam.getConfirmTarget());
					
					return ClientStuff.createClientStuffForConfirmCode(loginParam.getPassword(), locationId);

				case CONFIRM:
					if (MultilevelAuthToolbox.checkConfirmCode(loginParam.getUserId(), loginParam.getConfirmCode())) {
						// A correct code ends the multilevel flow. As with the not-needed case,
						// null tells the caller that login may proceed.
						return null;
					} else {
						LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(LOG_IDENTIFICATION, loginParam.getUserId(), locationId, ipAddress, "Invalid confirmation code"));
						throw new SessionException(SessionException.Type.LOGIN_FAILED, "Invalid confirmation code");
					}
				// Any other login state does nothing and ends in the same null return as "no step
				// needed".
				default:
					break;
			}				
		}
		return null;
	}

	public int countUsersCannotLogin(LoginAuthType authType) {
		return MultilevelAuthToolbox.countUsersCannotLogin(authType);
	}

	/**
	 * Delegations that update or list sessions. getMySessions needs no right because it always
	 * lists the caller's own user.
	 */
	public void updateLastSeen(String sessionId) throws SessionException {
		SessionToolbox.updateLastSeen(sessionId);
	}
	
	public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope); 
		return SessionToolbox.getUserSessions(session.getUser().getUserId());
	}	

	/**
	 * A user may list their own sessions. Listing another user's sessions needs Admin, and Support
	 * is not enough here.
	 */
	public List<SessionInfo> getUserSessions(Envelope envelope,String userId) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (! ( userId.equals(session.getUser().getUserId())
			|| session.getRights().hasRight(PacsRight.Admin) ) ) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
					ExceptedAction.getUserSessions);	
		}
		
		return SessionToolbox.getUserSessions(userId);
	}	
	
	/**
	 * The target session's owner is looked up first. The caller may end their own sessions, or any
	 * session if they hold Admin.
	 */
	public void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope); 
		SessionInfo si = SessionToolbox.getSessionInfo(sessionId);
		if (! ( si.getUserId().equals(session.getUser().getUserId())
			|| session.getRights().hasRight(PacsRight.Admin) ) ) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
					ExceptedAction.logoutSession);	
		}
		
		SessionToolbox.logoutSession(sessionId);
	}
	
	/**
	 * Static and shared by all instances. It is filled in the constructor, so
	 * checkSessionIdParamsAndRedirect strips nothing until a UserManager has been built.
	 */
	private static Set<String> SESSION_PARAMS = new HashSet<String>();
	
	/**
	 * If not POST-ed and contains session forming parameter like sessionid, then
	 * set it in cookie and redirect the same URL with session param is clipped off.
	 * @throws IMRedirectedException 
	 */
	public void checkSessionIdParamsAndRedirect(HttpServletRequest request, HttpServletResponse response) throws IMRedirectedException {
		// POST requests are left alone, so only query-string sessions on GET-like requests are
		// moved into the cookie.
		if ("POST".equals(request.getMethod()))
			return;
		String sPar = request.getParameter("sessionid");
		String psPar = request.getParameter("ParentSession");
		String vkbrsiPar = request.getParameter("viewerKludgeByRty_sessionid");
		String authtoken = request.getParameter("authtoken");
		if (sPar == null && psPar == null && vkbrsiPar == null && authtoken == null)
			return;

		// Priority is sessionid, then ParentSession, then authtoken. A request carrying only
		// viewerKludgeByRty_sessionid still gets redirected with that parameter removed, but sets
		// no cookie.
		String sessionId = (sPar!=null)?sPar:(psPar!=null)?psPar:(authtoken!=null)?authtoken:null;
		if (sessionId != null) {
			EnvelopeToolbox.addSessionIdToCookie(sessionId, response);
		}

		// The query is rebuilt from the remaining parameters. For example
		// "/page?sessionid=abc&x=1" stores abc in the cookie and redirects to "/page?x=1", and
		// with no other parameters the URL gets no "?".
		String params = Helper.passParamsExcept(request, SESSION_PARAMS);
		if (params.length() > 0)
			params = "?"+params;
			
		String redirUrl = request.getRequestURL()+params; 
		try {
			// After the redirect is sent, IMRedirectedException tells the caller to stop writing
			// the response. If sendRedirect throws IOException, the error goes to
			// Helper.defaultCatch and the method returns normally.
			response.sendRedirect(redirUrl);
			throw new IMRedirectedException(redirUrl);
		} catch (IOException e) {
			Helper.defaultCatch(e);
		}
	}

	/**
	 * Runs the redirect check first. If it redirects, IMRedirectedException ends the call before
	 * any session is resolved.
	 */
	public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response) throws SessionException, IMRedirectedException {

		checkSessionIdParamsAndRedirect(request, response); // just in case
		return getSessitaSessionNoSessParCheck(request, response);
	}

	/**
	 * Contrary to getSessitaSession(request, response), does not check if session id param
	 * is present and if so, redirects.
	 * @throws SessionException
	 */
	public Session getSessitaSessionNoSessParCheck(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		// Resolves the session with the query string taking priority over the cookie. If
		// Sessita.create gives null, the result is null and no exception is raised.
		Session session = null;
		Sessita sessita = Sessita.create(request,response, SessionIdSource.QueryStringFirst);
		if(sessita!=null) {
			session = sessita.getSession();
		}
		return session;
	}

	/**
	 * No exceptions.
	 */
	public Session getSessitaSessionNoEx(HttpServletRequest request, HttpServletResponse response) {
		Session session = null;
		Sessita sessita = Sessita.createNoEx(request,response);
		if(sessita!=null) {
			session = sessita.getSession();
		}
		return session;		
	}

	/**
	 * Same as the two-argument form but with a caller-chosen SessionIdSource and no redirect
	 * check.
	 */
	public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response, 
				SessionIdSource sessionIdSource) throws SessionException {		
		Session session = null;
		Sessita sessita = Sessita.create(request,response,sessionIdSource);
		if(sessita!=null) {
			session = sessita.getSession();
		}
		return session;
	}
	
	public String getEnvelopeManagerSessionId(HttpServletRequest request) {
		return EnvelopeToolbox.getSessionIdFromCookie(request);
	}
	
	/**
	 * Session from the envelope that EnvelopeToolbox builds from the request and response, checked
	 * against the request.
	 */
	public Session getEnvelopeManagerSession(HttpServletRequest request,HttpServletResponse response) throws SessionException {
		Session session = EnvelopeToolbox.check(EnvelopeToolbox.getEnvelope(request, response), request);
		return session;	
	}

	@Override
	public Session checkEnvelope(HttpServletRequest request,HttpServletResponse response, Envelope envelope) throws SessionException {
		Session session = EnvelopeToolbox.check(envelope, request);
		return session;
	}
	
	/**
	 * The second overload builds the envelope from a remote SessionInfo. It may raise
	 * UnknownHostException while doing so, then applies the same RMI-substitute check.
	 */
	public Session checkForRmiSubstitute(Envelope envelope) throws SessionException {
		return EnvelopeToolbox.checkForRmiSubstitute(envelope);
	}

	public Session checkForRmiSubstitute(HttpServletRequest request, HttpServletResponse response,SessionInfo remoteSessionInfo) throws SessionException, UnknownHostException {
		return EnvelopeToolbox.checkForRmiSubstitute(EnvelopeToolbox.getEnvelope(SessionIdSource.RemoteSessionInfo,request,response,remoteSessionInfo));
	} 

	public boolean isSessionRemote(String sessionId) {
		return SessionToolbox.isSessionRemote(sessionId);
	} 
	
	public String getDeviceForSession(String sessionId) {
		return SessionToolbox.getDeviceForSession(sessionId);
	} 

	public Envelope lookupWebserviceSession(HttpServletRequest request, HttpServletResponse response, String sessionId) 
	throws SessionException {
		return EnvelopeToolbox.lookupWebserviceSession(sessionId, request, response);
	}
	
	/**
	 * The base check behind nearly every method here. It turns an Envelope into its Session or
	 * throws SessionException.
	 */
	@Override
	public Session sessionSignatureCheck(Envelope envelope) 
			throws SessionException {	
		return EnvelopeToolbox.sessionSignatureCheck(envelope);
	}

	/**
	 * Any valid session may look up any user by id. Only the envelope signature is checked, not
	 * rights.
	 */
	public User getUserByUserId(Envelope envelope, String userId)
			throws SessionException, NotFoundException {
		
		EnvelopeToolbox.sessionSignatureCheck(envelope); // Null not gonna return
		return UserToolbox.getUserByUserId(userId);
	}

	/**
	 * Like getUserByUserId, any signed-in caller may read any group.
	 */
	@Override
	public Group getGroupByGroupId(Envelope envelope, String groupId)
			throws SessionException, NotFoundException {
		
		EnvelopeToolbox.sessionSignatureCheck(envelope);
		return UserToolbox.getGroupByGroupId(groupId);
	}

	/**
	 * Listing all users needs Admin, Support or SupportRightForSupportUser. The same trio gates
	 * the other read-only listings below.
	 */
	public List<User> getAllUsers(Envelope envelope)
			throws SessionException, InsufficientRightsException {
		
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (! session.getRights().hasAnyOf(
				PacsRight.Admin, 
				PacsRight.Support, 
				PacsRight.SupportRightForSupportUser
				)) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), 
					ExceptedAction.getAllUsers);		
		}	
		
		return UserToolbox.getAllUsers();
	}

	public Set<String> getAllUserIds(Envelope envelope)
			throws SessionException, InsufficientRightsException {

		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (! session.getRights().hasAnyOf(
				PacsRight.Admin,
				PacsRight.Support,
				PacsRight.SupportRightForSupportUser
				)) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
					ExceptedAction.getAllUserIds);
		}

		return UserToolbox.getAllUserIds();
	}

	public BaseUser getBaseUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (! session.getRights().hasAnyOf(
				PacsRight.Admin, 
				PacsRight.Support, 
				PacsRight.SupportRightForSupportUser
				)) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), 
					ExceptedAction.getBaseUser);
		}

		return UserToolbox.getBaseUser(session, userId);
	}

	public List<BaseUser> getAllBaseUsers(Envelope envelope)
			throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (! session.getRights().hasAnyOf(
				PacsRight.Admin, 
				PacsRight.Support, 
				PacsRight.SupportRightForSupportUser
				)) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
					ExceptedAction.getAllBaseUsers);
		}

		return UserToolbox.getAllBaseUsers(session);
	}

	/**
	 * Same right check as getAllBaseUsers. The session is passed on to UserToolbox.getDeviceUsers.
	 */
	public List<BaseUser> getDeviceUsers(Envelope envelope)
			throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(
				PacsRight.Admin,
				PacsRight.Support,
				PacsRight.SupportRightForSupportUser
		)) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
					ExceptedAction.getDeviceUsers);
		}

		return UserToolbox.getDeviceUsers(session);
	}


	public List<User> getAllUsersWithStatics (Envelope envelope)
			throws SessionException, InsufficientRightsException
	{
		Session session = EnvelopeToolbox.sessionSignatureCheck( envelope );
		if ( !session.getRights().hasAnyOf( PacsRight.Admin, PacsRight.Support ) )
		{ // Permission to get user in session
			LogToolbox.throwInsufficientRightsException( LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
					ExceptedAction.getAllUsersWithStatics );
		}

		List<User> users = UserToolbox.getAllUsers();

		// The synthetic user gets a group "system" that is both its only group and its primary
		// group.
		Group grSystem = new Group( "system" );

		Set<String> visibleGroupIdsForMessaging = UserToolbox.getAllGroupIds();

		// The system user gets no rights and an empty AccessList, but may see every existing group
		// id for messaging.
		User userSystem = new User( SYSTEM_USERID, "System User", new ArrayList<>(), new AccessList(), Arrays.asList( grSystem ), grSystem, visibleGroupIdsForMessaging );

		users.add( userSystem );

		return users;
	}

	
	public List<Group> getAllGroups(Envelope envelope)
			throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (! session.getRights().hasAnyOf(
				PacsRight.Admin, 
				PacsRight.Support, 
				PacsRight.SupportRightForSupportUser
				)) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
					ExceptedAction.getAllGroups);
		}

		return UserToolbox.getAllGroups();
	}

	public Set<String> getAllGroupIds(Envelope envelope)
			throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (! session.getRights().hasAnyOf(
				PacsRight.Admin, 
				PacsRight.Support, 
				PacsRight.SupportRightForSupportUser
				)) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
					ExceptedAction.getAllGroupIds);
		}

		return UserToolbox.getAllGroupIds();
	}

	/**
	 * Admin or Support may list any group. Other callers may list only a group they belong to,
	 * matched by id against the session user's groups.
	 */
	public List<User> getUsersInGroup(Envelope envelope, String groupId)
			throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		boolean okToCall = session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support);
		if (!okToCall) {
			for( Group userGroup : session.getUser().getGroups() ) {
				if (groupId.equals(userGroup.getId())) {
					okToCall = true;
					break;
				}
			}
		}
		if(!okToCall) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
                    ExceptedAction.getUsersInGroup);
		}

		return UserToolbox.getUsersInGroup(groupId);
	}

	/**
	 * Same access rule as getUsersInGroup. When fillUserDisplayName is false, UserToolbox gets a
	 * null session instead of the caller's.
	 */
	public List<BaseUser> getBaseUsersInGroup(Envelope envelope, String groupId, boolean fillUserDisplayName)
			throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		boolean okToCall = session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support);
		if (!okToCall) {
			for( Group userGroup : session.getUser().getGroups() ) {
				if (groupId.equals(userGroup.getId())) {
					okToCall = true;
					break;
				}
			}
		}
		if(!okToCall) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
                    ExceptedAction.getUsersInGroup);
		}
		Session sessionParam = null;
		if (fillUserDisplayName) {
			sessionParam =  session;
		}
		return UserToolbox.getBaseUsersInGroup(sessionParam, groupId);
	}
	
	/**
	 * Private helper with the same membership-or-Admin/Support rule as getUsersInGroup. It backs
	 * getGroupMembersData and so editGroupMembers.
	 */
	private List<GroupMemberUser> getGroupMembers(Envelope envelope, String groupId)
			throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		boolean okToCall = session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support);
		if (!okToCall) {
			for( Group userGroup : session.getUser().getGroups() ) {
				if (groupId.equals(userGroup.getId())) {
					okToCall = true;
					break;
				}
			}
		}
		if(!okToCall) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
                    ExceptedAction.getGroupMembers);
		}

		return UserToolbox.getGroupMembers(session, groupId);
	}

	/**
	 * Logged-in users and login info are read-only views gated by the Admin, Support or
	 * SupportRightForSupportUser trio.
	 */
	public List<BaseUser> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException {

		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(
				PacsRight.Admin,
				PacsRight.Support,
				PacsRight.SupportRightForSupportUser)
		) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
					ExceptedAction.getLoggedInUsers);
		}

		return SessionToolbox.getLoggedInUsers();
	}

	public LoginInfo getLoginInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {

		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(
				PacsRight.Admin,
				PacsRight.Support,
				PacsRight.SupportRightForSupportUser)
		) { // Permission to get user in session
			LogToolbox
					.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
							ExceptedAction.getLoginInfo);
		}

		return SessionToolbox.getLoginInfo(userId);
	}

	/**
	 * The timeout is passed through unchanged to SessionToolbox.getLoginInfoForDashlet.
	 */
	public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, String userId, int timeout)
			throws SessionException, InsufficientRightsException {

		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(
				PacsRight.Admin,
				PacsRight.Support,
				PacsRight.SupportRightForSupportUser)
		) { // Permission to get user in session
			LogToolbox
					.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
							ExceptedAction.getLoginInfoForDashlet);
		}

		return SessionToolbox.getLoginInfoForDashlet(userId, timeout);
	}

	/**
	 * A user may read their own UserInfo. Reading someone else's needs one of the three listing
	 * rights.
	 */
	public UserInfo getUserInfo(Envelope envelope, String userId)
			throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		// Note the grouping: the self check and the rights check are ORed, and the negation covers
		// both.
		if(! ((session.getUser().getUserId().equals(userId))
				|| session.getRights().hasAnyOf(
						PacsRight.Admin, 
						PacsRight.Support, 
						PacsRight.SupportRightForSupportUser
		)) ) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(),
					ExceptedAction.getUserInfo);
		}
		return UserToolbox.getUserInfo(userId);
	}

	/**
	 * Builds edit data for a UserInfo the caller already has. There is no signature or rights
	 * check here, and XML parse errors of the preferences are passed on.
	 */
	public UserEditData createUserEditData(Session session, UserInfo userInfo)
			throws OwnXMLParseException {

		UserEditData newUserEditData = new UserEditData();
		newUserEditData.setUserInfo(userInfo);
		newUserEditData.setUserPreferences( UserToolbox.createUserEditPreferences(session, userInfo.getUserId()) );

		return newUserEditData;
	}
	
	/**
	 * Public wrapper for normal editing. Export-only extras are off, and a preference parse error
	 * is reported as NotFoundException carrying its message.
	 */
	public UserEditData getUserEditData(Envelope envelope, String userId)
			throws SessionException, NotFoundException, InsufficientRightsException {
		try {
			return getUserEditData(envelope, userId, false);
		} catch (OwnXMLParseException e) {
			throw new NotFoundException(e.getMessage());
		}
	}
	
	/**
	 * Builds the edit view of a user. With forExportImport true it skips the multilevel
	 * confirm-target part and asks UserToolbox for preferences in export form.
	 */
	private UserEditData getUserEditData(Envelope envelope, String userId, boolean forExportImport)
			throws SessionException, NotFoundException, InsufficientRightsException, OwnXMLParseException {

		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		UserEditData result = new UserEditData();

		// The support and system pseudo users have no stored UserInfo, so a bare one holding only
		// the id is used. Their data skips the rights check that getUserInfo would apply.
		if("@support".equals(userId) || SYSTEM_USERID.equals(userId)) { // no UserInfo
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(userId);
			result.setUserInfo(userInfo);
		} else {
			result.setUserInfo(getUserInfo(envelope, userId));
		}

		// Preferences are loaded even for the two pseudo users.
		result.setUserPreferences( UserToolbox.createUserEditPreferences(session, userId, forExportImport) );

		// The available targets start all selected. Then the stored "login_ignored_user_contacts"
		// preference, the key lowercased, is applied on top as a string value.
		if (!forExportImport) {
			List<LoginConfirmationTarget> confirmTargetList = MultilevelAuthToolbox.collectAvailableConfirmTargetList(userId);
			SettingLoginConfirmTarget settingLoginConfirmDest = new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
			settingLoginConfirmDest.setValues(confirmTargetList);
			settingLoginConfirmDest.setAllSelected(true);

			UserPreferences prefs = new UserPreferences(userId);
			prefs.load();
			String contactList = prefs.getPreference("LOGIN_IGNORED_USER_CONTACTS".toString().toLowerCase());
			settingLoginConfirmDest.setStringValue(contactList, false);

			result.setConfirmTargetList(settingLoginConfirmDest.getValues());
		}

		return result;
	}

	/**
	 * Creates a user in a fixed order: license limit, rights, id format, rights cleanup,
	 * multilevel check, store, preferences, proliferation, audit event, and finally the
	 * session-timeout check.
	 */
	public void addUser(Envelope envelope, UserEditData userEditData, String password)
			throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, InvalidCharacterException {

		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		// The license check runs before the rights check, so a caller without rights can still get
		// a LicenseException when the user limit is reached.
		licensing.validateUserCreation(UserToolbox.getUserCount() );

		String executorUserId = session.getUser().getUserId();
		// The event is built before the rights check so that a refused attempt can be reported
		// with the intended change.
		ModifyUserEvent event = UserEventFactory.createAddUserEvents(executorUserId, userEditData.getUserInfo());

		if (! session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}
		// A null id is rejected as well as any id with characters outside ID_REGEXP_VALUE.
		if (userEditData.getUserInfo().getUserId() == null || !userEditData.getUserInfo().getUserId().matches(ID_REGEXP_VALUE)) {
			LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId,
					"Invalid character in user id!");
		}
		
		// On creation the effective rights come from the groups alone. Forced rights are passed as
		// null here, unlike editUser.
		userEditData.getUserInfo().setEffectiveRights(
				UserToolbox.getEffectiveRightFromGroups(userEditData.getUserInfo().getGroups(), null));
		
		Set<Right> allowedRights = new HashSet<Right>(Arrays.asList(userEditData.getUserInfo().getForcedRights().getAllowedRights()));
		Set<Right> restrictedRights = new HashSet<Right>(Arrays.asList(userEditData.getUserInfo().getForcedRights().getRestrictedRights()));

		// private rights that are not visible to the executor are not granted
		List<Right> visibleRights = rightRegistrar.getAvailablePacsRights(session, false);
		for (PacsRight right : PacsRight.getPrivateRights()) {
			if ( allowedRights.contains(right) && !restrictedRights.contains(right)) {
				if (!visibleRights.contains(right) ) {
					userEditData.getUserInfo().getForcedRights().reset(right);
				}
			}
		}

		// Users who would need multilevel login must have its required fields filled in. Otherwise
		// creation stops before anything is stored.
		if (!MultilevelAuthToolbox.isUserLoginPossible(userEditData.getUserInfo())) {
			throw new SessionException("Fields required by multilevel login cannot be empty");
		}

		UserToolbox.addUser(userEditData.getUserInfo(), password);

		//Also save additional settings
		if (userEditData.getUserPreferences() != null || userEditData.getConfirmTargetList() != null){
			// The confirm target list is turned into the string form stored in the user's
			// preferences as LOGIN_IGNORED_USER_CONTACTS, then the preferences are saved.
			SettingLoginConfirmTarget settingLoginConfirmDest = new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
			settingLoginConfirmDest.setValues(userEditData.getConfirmTargetList());
			userEditData.getUserPreferences().setLoginIgnoredUserContacts(settingLoginConfirmDest.getStringValue(false));

			UserToolbox.saveUserEditPreferences(userEditData.getUserInfo().getUserId(), userEditData.getUserPreferences());
		}
		
		proliferateUser(session, userEditData.getUserInfo().getUserId());
		LogToolbox.sendEvent(event);
		
		// Failures of the timeout check only go to the exception log and do not undo the new user.
		try {
			checkSessionTimeout(session);
		} catch (IMGeneralException | UserlandException e) {
			Helper.EXCEPTIONLOG(e);
		}
	}

	/**
	 * Private rights that the executing session does not hold are kept as they
	 * were in the stored user, ignoring the edited values.
	 */
	@Override
	public void editUser(Envelope envelope, UserEditData newUserEditData)
			throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {

		// Applies an edit to an existing user. The self-or-Admin/Support check comes only after
		// the old state is loaded and the change event is built, so refusals carry the full diff.
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();

		// Goes back through the session's own envelope for the lookup. An unknown id raises
		// NotFoundException before any rights check.
		User userToEdit = getUserByUserId(session.getEnvelope(), newUserEditData.getUserInfo().getUserId());
		
		// The old state, including preferences, is captured so that UserEventFactory can diff it
		// against the requested state.
		UserEditData oldUserEditData = new UserEditData();
		UserInfo oldUserInfo = UserToolbox.getUserInfo(userToEdit.getUserId());
		oldUserEditData.setUserInfo(oldUserInfo);

		try {
			oldUserEditData.setUserPreferences( 
					UserToolbox.createUserEditPreferences(session, newUserEditData.getUserInfo().getUserId()) );
		} catch (OwnXMLParseException e) { // Is not possible, as userprefs are already there
			Helper.EXCEPTIONLOG(e); // if it still happens, that needs to be fixed
		}
		
		UserInfo newUserInfo = newUserEditData.getUserInfo();
		// For each private right the executor lacks, the stored access is copied over the request.
		// If the old state is ALLOW and the request says RESTRICT, the result is ALLOW again, so
		// such rights cannot be changed by this caller.
		for (PacsRight right : PacsRight.getPrivateRights()) {
			if( ! session.getRights().getAllowedRights().contains(right) ) {
				if (Access.RESTRICT.equals(oldUserInfo.getForcedRights().getAccess(right))) {
					newUserInfo.getForcedRights().restrict(right);
				} else if (Access.ALLOW.equals(oldUserInfo.getForcedRights().getAccess(right))) {
					newUserInfo.getForcedRights().allow(right);
				} else {
					newUserInfo.getForcedRights().reset(right);
				}
			}
		}			

		// Unlike addUser, effective rights here combine the groups with the forced rights after
		// the private-right rollback.
		newUserInfo.setEffectiveRights(UserToolbox.getEffectiveRightFromGroups(newUserInfo.getGroups(), newUserInfo.getForcedRights()));
		
		// Built after the rollback, so the audit diff never shows private-right changes that were
		// discarded.
		ModifyUserEvent event = UserEventFactory.createEditUserEvents(executorUserId, oldUserEditData, newUserEditData);

		// Editing oneself needs no right. The same flag later tells UserToolbox.editUser whether
		// the caller is privileged.
		boolean hasAdminOrSuppRight = session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support);
		if(! session.getUser().equals(userToEdit) 
				&& ! hasAdminOrSuppRight) { // Admin or Support right is needed to edit another user
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}			

		if (!MultilevelAuthToolbox.isUserLoginPossible(newUserInfo)) {
			throw new SessionException("Fields required by multilevel login cannot be empty");
		}

		// Guards against the lookup id and the stored id differing, for example after an id
		// normalization inside UserToolbox.
		if (!userToEdit.getUserId().equals(newUserInfo.getUserId())) {
			throw new NotFoundException("User's id (" + userToEdit.getUserId() + ") and UserInfo's id (" 
					+ newUserInfo.getUserId() + ") doesn't match!");
		}

		// The flag lets UserToolbox treat a self-edit differently from an admin edit.
		UserToolbox.editUser(newUserInfo, hasAdminOrSuppRight);

		if (newUserEditData.getUserPreferences() != null || newUserEditData.getConfirmTargetList() != null){
			SettingLoginConfirmTarget settingLoginConfirmDest = new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
			settingLoginConfirmDest.setValues(newUserEditData.getConfirmTargetList());
			newUserEditData.getUserPreferences().setLoginIgnoredUserContacts(settingLoginConfirmDest.getStringValue(false));
			UserToolbox.saveUserEditPreferences(newUserEditData.getUserInfo().getUserId(), newUserEditData.getUserPreferences());
		}

		proliferateUser(session, userToEdit.getUserId());

		// The audit event is sent only when the diff found at least one change.
		if (event.getChangedValues() != null && event.getChangedValues().size() > 0){
			LogToolbox.sendEvent(event);
		}

		try {
			checkSessionTimeout(session);
		} catch (IMGeneralException | UserlandException e) {
			Helper.EXCEPTIONLOG(e);
		}

		// Sent last so other components reload the edited user's session data after every store
		// and preference write.
		LogToolbox.sendEvent(new UserSessionChangedEvent(newUserEditData.getUserInfo().getUserId()));
	}

	/**
	 * Changes the caller's own password. The old password is checked inside UserToolbox, and a
	 * mismatch raises NotMatchingPasswords. The event names the caller as both executor and
	 * target.
	 */
	public void changeMyPassword(Envelope envelope, String oldPassword, String newPassword)
			throws SessionException, NotFoundException, NotMatchingPasswords {
		
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		UserToolbox.changePassword(session.getUser().getUserId(), oldPassword, newPassword);
		String username = session.getUser().getUserId();
		proliferateUser(session, username);
		ModifyUserEvent event = UserEventFactory.createChangeUserPasswordEvents(username, username);
		LogToolbox.sendEvent(event);
	}

	/**
	 * Admin or Support may set another user's password without knowing the old one.
	 */
	public void changeUserPassword(Envelope envelope, String userId, String newPassword) 
			throws SessionException, InsufficientRightsException, NotFoundException {

		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		ModifyUserEvent event = UserEventFactory.createChangeUserPasswordEvents(executorUserId, userId);
		if(! session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}
		UserToolbox.rewritePassword(userId, newPassword);
		proliferateUser(session, userId);
		LogToolbox.sendEvent(event);
	}

	/**
	 * Deletes a user and everything tied to them: stored user, settings config, sessions,
	 * messaging data and user directory.
	 */
	public void deleteUser(Envelope envelope, String userId)
			throws SessionException, InsufficientRightsException, NotFoundException {
		
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();

		// The user is read before deletion because its user name is needed for messaging cleanup
		// afterwards. An unknown id fails here with NotFoundException, before the rights check.
		BaseUser targetUser = UserToolbox.getBaseUser(null, userId);

		ModifyUserEvent event = UserEventFactory.createDeleteUserEvents(executorUserId, userId);
		if(! session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}
		
		// Store deletion runs first. Directory removal failures are only passed to
		// Helper.defaultCatch, so the audit event is still sent.
		UserToolbox.deleteUser(userId);
		
		SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
		settings.removeConfig(UserType.USER, userId);
		
		SessionToolbox.deleteUserSessions(userId);

		MessagingToolbox.cleanupAfterUser(userId, targetUser.getUserName());

		proliferateUser(session, userId);
		try {
			MelviLorToolbox.removeUserDir(session, userId);
		} catch (Exception e) {
			Helper.defaultCatch(e);
		}
		LogToolbox.sendEvent(event);

	}

	/**
	 * Creates a group plus its "#"-prefixed user directory and preferences. Group preferences and
	 * directories share the user namespace, with "#" in front of the group id.
	 */
	@Override
	public void addGroup(Envelope envelope, Group newGroup)
			throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException, InvalidCharacterException {
		
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		ModifyGroupEvent event = UserEventFactory.createAddGroupEvents(executorUserId, newGroup);

		if(! session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}

		// Group ids follow the same character rule as user ids, and null is rejected.
		if (newGroup.getId() == null || !newGroup.getId().matches(ID_REGEXP_VALUE)) {
			LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId,
					"Invalid character in group id!");
		}
		UserToolbox.addGroup(newGroup);
		new UserDir("#" + newGroup.getId()).create();
		GroupEditPreferences groupPrefs = new GroupEditPreferences();
		groupPrefs.setDefaultPage(newGroup.getDefaultStartPage());
		groupPrefs.setViewerVersion(newGroup.getViewerVersion());
		
		// Only the default start page and viewer version are kept as group preferences, under
		// "#"+id.
		UserToolbox.saveGroupEditPreferences("#"+ newGroup.getId(), groupPrefs);
		
		// The true flag marks a new group. Edit and delete pass false.
		proliferateGroup(session, newGroup.getId(), true);
		LogToolbox.sendEvent(event);
	}

	/**
	 * Updates the group, rewrites its two preferences, then sends a session-changed event to each
	 * current member so their rights are reloaded.
	 */
	@Override
	public void editGroup(Envelope envelope, Group newGroup)
			throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {
		
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		// The old group is read through the public lookup. An unknown id fails with
		// NotFoundException before the rights check.
		Group oldGroup = getGroupByGroupId(envelope, newGroup.getId());
		ModifyGroupEvent event = UserEventFactory.createEditGroupEvents(executorUserId, oldGroup, newGroup);

		if(! session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}
		
		UserToolbox.editGroup(newGroup);

		GroupEditPreferences groupPrefs = new GroupEditPreferences();
		groupPrefs.setDefaultPage(newGroup.getDefaultStartPage());
		groupPrefs.setViewerVersion(newGroup.getViewerVersion());
		
		UserToolbox.saveGroupEditPreferences("#"+ newGroup.getId(), groupPrefs);
		
		proliferateGroup(session, newGroup.getId(), false);

		LogToolbox.sendEvent(event);
		
		try {
			checkSessionTimeout(session);
		} catch (IMGeneralException | UserlandException e) {
			Helper.EXCEPTIONLOG(e);
		}
		
		// Membership is read after the edit, and each user id gets one event.
		for (String userId : UserToolbox.getUserIdsInGroup(newGroup.getId())) {
			LogToolbox.sendEvent(new UserSessionChangedEvent(userId));
		}
	}

	/**
	 * Returns false, without touching settings, messaging or directories, when UserToolbox reports
	 * that the group could not be deleted.
	 */
	public boolean deleteGroup(Envelope envelope, String groupId)
			throws SessionException,InsufficientRightsException, NotFoundException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		ModifyGroupEvent event = ModifyGroupEvent.createDeleteGroupEvent(LOG_IDENTIFICATION, executorUserId, groupId);

		if(! session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}
		boolean success = UserToolbox.deleteGroup(groupId);
		if (!success) {
			return false;
		}
		
		SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
		// Group settings are stored under UserType.USER with the "#" prefix, like the directory
		// name.
		settings.removeConfig(UserType.USER, "#"+ groupId);
		
		proliferateGroup(session, groupId, false);
		LogToolbox.sendEvent(event);
		MessagingToolbox.cleanupAfterGroup(groupId);
		try {
			MelviLorToolbox.removeUserDir(session, "#"+groupId);
		} catch (Exception e) {
			Helper.defaultCatch(e);
		}
		return true;
	}

	/**
	 * The rights check happens in getGroupMembers. The signature check here runs first, so an
	 * invalid envelope fails before any rights logic.
	 */
	public GroupMembersData getGroupMembersData(Envelope envelope, String groupId)
			throws SessionException,InsufficientRightsException, NotFoundException {
		EnvelopeToolbox.sessionSignatureCheck(envelope); // Needed to check rights

		GroupMembersData groupMembersData = new GroupMembersData();
		groupMembersData.setGroupId(groupId);
		groupMembersData.setMembers(getGroupMembers(envelope, groupId));
		return groupMembersData;
	}

	/**
	 * Applies a desired member list to a group. It works out added and removed users plus users
	 * whose primary group becomes this group. It edits each affected user, then raises one
	 * UserRightException listing removals that were refused.
	 */
	public void editGroupMembers(Envelope envelope, GroupMembersData newGroupMembersData)
			throws SessionException, NotFoundException, InsufficientRightsException, UserRightException {
		String groupId = newGroupMembersData.getGroupId();
		GroupMembersData oldGroupMembersData = getGroupMembersData(envelope, groupId);
		
		List<GroupMemberUser> oldMembers = oldGroupMembersData.getMembers();
		List<GroupMemberUser> newMembers = newGroupMembersData.getMembers();
		
		// A member counts as a primary-group change when its new group id is this group but its
		// original one is not. Members moving their primary group away are not tracked here.
		Set<String> primaryGroupchanged = new HashSet<String>();
		for (GroupMemberUser member : newMembers) {
			if (!groupId.equals(member.getOriginalGroupId()) && groupId.equals(member.getNewGroupId())) {
				primaryGroupchanged.add(member.getUserId());
			}
		}
		
		// Membership is compared as sets of user ids, so order and duplicate entries in the lists
		// do not matter.
		Set<String> oldMemberSet = oldMembers.stream().map(g -> g.getUserId()).collect(Collectors.toSet());
		Set<String> newMemberSet = newMembers.stream().map(g -> g.getUserId()).collect(Collectors.toSet());
		DiffResult<String> diffResult = DiffUtils.Diff(oldMemberSet, newMemberSet);
		
		StringBuilder errors = new StringBuilder();
		// Rights are checked only if something changed. Resubmitting the same list is allowed for
		// anyone who may view the group.
		if (diffResult.getRemoved().size() > 0 || diffResult.getAdded().size() > 0 
				|| primaryGroupchanged.size() > 0) {
			Session session = EnvelopeToolbox.sessionSignatureCheck(envelope); 
			String executorUserId = session.getUser().getUserId();

			if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
				ModifyGroupEvent exceptedEvent = UserEventFactory.createEditGroupMembersEvents(executorUserId,
						groupId, diffResult, primaryGroupchanged);
				LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId,
						exceptedEvent);
			}
			
			List<Event> events = new ArrayList<>();
			Group group = getGroupByGroupId(envelope, groupId);
			// Collects only the removals that were carried out, so later session events skip
			// refused ones.
			Set<String> reallyRemoved = new HashSet<String>();
			for (String userId : diffResult.getRemoved()) {
				UserInfo userInfo = getUserInfo(envelope, userId);
				// A user cannot leave their primary group this way. With old {a,b}, new {b,c} and
				// a's primary group being this group, a stays, an error names a, and c is still
				// added.
				if (userInfo.getPrimaryGroup().getId().equals(groupId)) {
					errors.append("You cannot remove user " + userId + " from its Primary Group!\n");
				} else {
						events.add(UserEventFactory.createUserGroupMemberEvents(executorUserId, userInfo,
								group.getId(), null, null));
						userInfo.getGroups().remove(group);
						UserToolbox.editUser(userInfo, true);
						proliferateUser(session, userId);
						reallyRemoved.add(userId);
				}
			}
			// Added users join the group, and those flagged in primaryGroupchanged also get it as
			// their primary group in the same edit.
			for (String userId : diffResult.getAdded()) {
				UserInfo userInfo = getUserInfo(envelope, userId);
				// Null means "keep the current primary group" for this user's event and edit.
				String newPrimaryGroupId = primaryGroupchanged.contains(userId) ? group.getId() : null;
				events.add(UserEventFactory.createUserGroupMemberEvents(executorUserId, userInfo,
						null, group.getId(), newPrimaryGroupId));
				userInfo.getGroups().add(group);
				if (newPrimaryGroupId != null) {
					userInfo.setPrimaryGroup(group);
				}
				UserToolbox.editUser(userInfo, true);
				proliferateUser(session, userId);
			}

			// Existing members whose only change is the primary group. Users just added were
			// already handled above.
			for (String userId : primaryGroupchanged) {
				if (!diffResult.getAdded().contains(userId)) {
					UserInfo userInfo = getUserInfo(envelope, userId);
					events.add(UserEventFactory.createUserGroupMemberEvents(executorUserId, userInfo,
							null, null, group.getId()));
					userInfo.setPrimaryGroup(group);
					UserToolbox.editUser(userInfo, true);
					proliferateUser(session, userId);
				}
			}

			// Replaces the diff's removed set with the removals that succeeded, so refused users
			// get no UserSessionChangedEvent.
			diffResult.getRemoved().clear();
			diffResult.getRemoved().addAll(reallyRemoved);

			// Audit events are sent only after all edits, in the order they were collected:
			// removals, additions, then primary changes.
			for (int i = 0; i < events.size(); i++) {
				LogToolbox.sendEvent(events.get(i));
			}

			try {
				checkSessionTimeout(session);
			} catch (IMGeneralException | UserlandException e) {
				Helper.EXCEPTIONLOG(e);
			}
			
			for (String userId : diffResult.getAdded()) {
				LogToolbox.sendEvent(new UserSessionChangedEvent(userId));
			}
			for (String userId : diffResult.getRemoved()) {
				LogToolbox.sendEvent(new UserSessionChangedEvent(userId));
			}

		}
		
		// Raised after every other change is applied and logged. The caller gets an exception even
		// though the rest of the edit was saved.
		if (errors.length() > 0) {
			throw new UserRightException(errors.toString());
		}

	}
	
	/**
	 * No session or rights check. Sorting is done by LocationToolbox.
	 */
	public List<Location> getLocationsForUser(String userId) {
		return LocationToolbox.getSortedLocationsForUser(userId);
	}

	/**
	 * Listing all locations needs one of the three listing rights.
	 */
	@Override
	public List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (! session.getRights().hasAnyOf(
				PacsRight.Admin, 
				PacsRight.Support, 
				PacsRight.SupportRightForSupportUser
				)) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), 
					ExceptedAction.getAllLocations);			
		}
		
		return LocationToolbox.getAllLocations();
	}

	/**
	 * An unknown user is reported as not needing a location instead of raising NotFoundException.
	 */
	public boolean isLocationNeededForUser(String userId) {
		try {
			return LocationToolbox.isLocationNeededForUser(userId);
		} catch (NotFoundException e) { 
			return false;
		}
	}

	public boolean isLocationNeededForAnyUser() {
		return LocationToolbox.isLocationNeededForAnyUser();
	}

	/**
	 * Right lookups and descriptions only need a valid envelope. No particular right is checked.
	 */
	@Override
	public Right findRight(Envelope envelope, String rightId)
			throws SessionException, NotFoundException {
		EnvelopeToolbox.sessionSignatureCheck(envelope); // Needed to check rights
		return rightRegistrar.getRight(rightId);
	}

	public RightDescription getRightInfo(Envelope envelope, Right right, String localization)
			throws SessionException, NotFoundException {
		EnvelopeToolbox.sessionSignatureCheck(envelope); // Needed to check rights
		return rightRegistrar.getDescription(right, localization);
	}

	/**
	 * The session is passed on so the registrar can limit the list to rights the caller may see.
	 * The group flag selects the variant for groups.
	 */
	public List<Right> getPacsRights(Envelope envelope, boolean group) throws SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope); // Needed to check rights
		return rightRegistrar.getAvailablePacsRights(session, group);
	}

	public List<RightDescription> getExtraRights(Envelope envelope, String localization, Right.RightType type)
			throws SessionException {
		EnvelopeToolbox.sessionSignatureCheck(envelope); // Needed to check rights
		return rightRegistrar.getExtraRights(localization, type);
	}

	public Set<String> getAllRights(Envelope envelope, boolean group)
			throws SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope); // Needed to check rights
		
		return rightRegistrar.getAllAvailableRights(session, group);
	}

	/**
	 * Registers an extra right with a usage cap. Only a valid envelope is needed, and the new
	 * right is added to this instance's RightRegistrar.
	 */
	public void addMaxUsageRight(Envelope envelope, String rightId, int maxUsage, String displayName,
								String description, Right.RightType type)
			throws SessionException {
		EnvelopeToolbox.sessionSignatureCheck(envelope); // Needed to check rights
		
		rightRegistrar.addExtraRight(
				new RightDescription(
						new MaxUsageRight(rightId, type, maxUsage), false, displayName, description));
	}

	public String getSystemUserid() {
		return SYSTEM_USERID;
	}

	@Override
	public SessionInfo getSessionInfo(String sessionId) {
		return SessionToolbox.getSessionInfo(sessionId);
	}

	/**
	 * Like addUser, but stores an already encoded password. It skips the private-right filter, the
	 * multilevel field check and the confirm-target preference.
	 */
	@Override
	public void addUserWithEncodedPw(Envelope envelope, UserEditData userEditData, String encodedPw)	throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, InvalidCharacterException {
		
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		licensing.validateUserCreation(UserToolbox.getUserCount() );

		String executorUserId = session.getUser().getUserId();
		ModifyUserEvent event = UserEventFactory.createAddUserEvents(executorUserId, userEditData.getUserInfo());

		if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}
		if (userEditData.getUserInfo().getUserId() == null || !userEditData.getUserInfo().getUserId().matches(ID_REGEXP_VALUE)) {
			LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId,
					"Invalid character in user id!");
		}
		// Effective rights again come from the groups only, with forced rights passed as null.
		userEditData.getUserInfo().setEffectiveRights(
				UserToolbox.getEffectiveRightFromGroups(userEditData.getUserInfo().getGroups(), null));

		UserToolbox.addUserWithEncodedPw(userEditData.getUserInfo(), encodedPw);

		// Also save user preferences (if there is any)
		if (userEditData.getUserPreferences() != null) {
			UserToolbox.saveUserEditPreferences(userEditData.getUserInfo().getUserId(), userEditData.getUserPreferences());
		}
		proliferateUser(session, userEditData.getUserInfo().getUserId());
		LogToolbox.sendEvent(event);
		
		try {
			checkSessionTimeout(session);
		} catch (IMGeneralException | UserlandException e) {
			Helper.EXCEPTIONLOG(e);
		}	
	}
	
	/**
	 * Stores an encoded password. The event and any rights refusal use userId for both roles, not
	 * the executor's id.
	 */
	@Override
	public void changeUserEncodedPw(Envelope envelope, String userId, String encodedPw) 
			throws SessionException, InsufficientRightsException, NotFoundException {

		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		ModifyUserEvent event = ModifyUserEvent.createChangePWEvent(LOG_IDENTIFICATION, userId, userId);
		if(! session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
		}
		UserToolbox.rewriteEncodedPassword(userId, encodedPw);
		proliferateUser(session, userId);
		LogToolbox.sendEvent(event);
	}
	
	/**
	 * Returns the stored encoded password to holders of one of the three listing rights.
	 */
	public String getUserEncodedPw(Envelope envelope, String userId)
			throws InsufficientRightsException, SessionException {

		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope); // Needed to check rights
		if (!session.getRights().hasAnyOf(
				PacsRight.Admin, 
				PacsRight.Support, 
				PacsRight.SupportRightForSupportUser
				)) { // Permission to get user in session
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), 
					ExceptedAction.getUserEncodedPw);
		}

		return UserToolbox.getUserEncodedPw(userId);
	}

	/**
	 * Passes the user change to MelviLorToolbox. Any exception is passed to Helper.defaultCatch,
	 * so callers go on as if it succeeded.
	 */
	private void proliferateUser(Session session, String userId) {
		try {
			MelviLorToolbox.proliferateUser(session, userId);
		} catch (Exception e) {
			Helper.defaultCatch(e);
		}
	}
	
	/**
	 * Same error handling as proliferateUser. isNew tells MelviLorToolbox whether the group was
	 * just created.
	 */
	private void proliferateGroup(Session session, String groupId, boolean isNew) {
		try {
			MelviLorToolbox.proliferateGroup(session, groupId, isNew);
		} catch (Exception e) {
			Helper.defaultCatch(e);
		}
	}

	/**
	 * Any valid session may ask. SQL failures become a userland error with a localized message for
	 * the user and a technical detail for the log.
	 */
	public Set<String> getUserIdsHavingRights(Envelope envelope,
			Right... rights) throws UserlandException, SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		try {
			return UserToolbox.getUserIdsHavingRights(rights);
		} catch (SQLException ex) {
			String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, executorUserId, messageToUser + " " + ex.getMessage(), messageToUser);
		}
	}

	/**
	 * Resolves each matching id to a User. Ids missing from the store are written to the log and
	 * left out of the result instead of failing the whole call.
	 */
	public Set<User> getUsersHavingRights(Envelope envelope, Right... rights)
			throws UserlandException, SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		try {
			Set<String> userIds = UserToolbox.getUserIdsHavingRights(rights);
			Set<User> users = new HashSet<User>();
			for (String userId : userIds) {
				try {
					users.add(UserToolbox.getUserByUserId(userId));
				} catch (NotFoundException e) {
					LogToFileEvent event = new LogToFileEvent("UserToolbox", LogPriorities.ERROR, LEVEL.OTHER, executorUserId);
					event.setInformation(userId + " not exists in database!");
					LogToolbox.sendEvent(event);
				}
				
			}
			return users;
		} catch (SQLException ex) {
			String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, executorUserId, messageToUser + " " + ex.getMessage(), messageToUser);
		}
	}

	/**
	 * Reports whether any user holds the multiple-session right, with SQL errors turned into
	 * userland errors as above.
	 */
	public boolean hasUserWithMultipleSessionRight(Envelope envelope)
			throws UserlandException, SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		try {
			return UserToolbox.hasUserWithMultipleSessionRight();
		} catch (SQLException ex) {
			String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, executorUserId, messageToUser + " " + ex.getMessage(), messageToUser);
		}
	}

	/**
	 * Rights lookups and registration without an envelope, for callers that have no user session.
	 */
	@Override
	public Right getRight(String key) throws NotFoundException {
		return rightRegistrar.getRight(key);
	}

	@Override
	public List<RightDescription> getExtraRights(String localization,
			Right.RightType type) {
		return rightRegistrar.getExtraRights(localization, type);
	}

	public void addMaxUsageRight(String rightId, int maxUsage, String displayName,
								String description, Right.RightType type) {
		rightRegistrar.addExtraRight(
				new RightDescription(
						new MaxUsageRight(rightId, type, maxUsage), false, displayName, description));
	}
	
	/**
	 * Called after user and group changes. If the configured timeout is "0" and any user holds the
	 * multiple-session right, it stores a timeout of 10080 and informs the "#Admin" group by
	 * broadcast.
	 */
	private void checkSessionTimeout(Session session) throws IMGeneralException, UserlandException {
		boolean hasMultiplesessionRight = false;
		try {
			hasMultiplesessionRight = UserToolbox.hasUserWithMultipleSessionRight();
		} catch (SQLException e) {
			String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, session.getUser().getUserId(), messageToUser + " " + e.getMessage(), messageToUser);
		}
		// The timeout setting is compared as text. Only the exact string "0" triggers the
		// fallback, and the default is "60".
		String serverLougoutTime = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optTimeout.toString(), "60");
		
		// an unlimited timeout is not allowed together with the multiple session right, fall back to one week
		if (serverLougoutTime.equals("0") && hasMultiplesessionRight) {
			// The other security settings are read back so that saveSecurityRec rewrites them
			// unchanged next to the new timeout.
			String secure = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optSecure.toString());
			String authLevel = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
			String mlacConfig = IMEnv.getConfigProperty(IMEnv.SECURITY_REC,
											  SecurityRecKey.optMlacExpiryInSec.toString(),
											  MlacExpiryConfig.getConfigFileValue(2592000));

			// 10080 equals 7 × 24 × 60, one week counted in minutes, which matches the broadcast
			// text.
			DicomSrvToolbox.saveSecurityRec(secure, String.valueOf(10080), authLevel, mlacConfig);
			List<String> targets = new ArrayList<>();
			targets.add("#Admin");
			SystemBroadcast.systemBroadcast(session, "System", targets, new Date(), "Session timeout cannot be 0 as there are users with multiple session right. It is set to 1 week.", false);
		}
	}
	
	/**
	 * Exports one user. Any failure, including a bad session or missing rights, is wrapped in
	 * ExportImportException.
	 */
	@Override
	public UserXmlData getUserXmlData(Envelope env, String userId) throws ExportImportException {
		try {
			Session sess = EnvelopeToolbox.sessionSignatureCheck(env);		
			// Uses the export form of the edit data, so the confirm-target part is left out and
			// pseudo users get a bare UserInfo.
			return XmlToolbox.createUserXmlData(sess, getUserEditData(env, userId, true));
		} catch (Exception e) {
			throw new ExportImportException(e);
		}
	}

	/**
	 * Exports each member of the group. The first failing user ends the whole export with its
	 * exception.
	 */
	@Override
	public Set<UserXmlData> getUsersXmlDataInGroup(Envelope env,
			String groupId) throws ExportImportException {
		Set<UserXmlData> userXmlDataSet = new HashSet<>();
		for (String userId : UserToolbox.getUserIdsInGroup(groupId)) {
			userXmlDataSet.add(getUserXmlData(env, userId));
		}
		return userXmlDataSet;
	}

	@Override
	public Set<UserXmlData> getAllUsersXmlData(Envelope env, boolean includeSystemUser, boolean includeSupportUser) throws ExportImportException  {
		Set<UserXmlData> userXmlDataSet = new HashSet<>();
		for (String userId : UserToolbox.getAllUserIds()) {
			userXmlDataSet.add(getUserXmlData(env, userId));
		}
		if (includeSystemUser) {
			userXmlDataSet.add(getUserXmlData(env, SYSTEM_USERID));
		}
		if (includeSupportUser) {
			userXmlDataSet.add(getUserXmlData(env, "@support"));
		}
		return userXmlDataSet;
	}

	/**
	 * No session check is done for group export. Only lookup and XML errors are wrapped.
	 */
	@Override
	public GroupXmlData getGroupXmlData(Envelope env, String groupId) throws ExportImportException {
		try {
			return XmlToolbox.createGroupXmlData(groupId);
		} catch (NotFoundException | OwnXMLParseException e) {
			throw new ExportImportException(e);
		}
	}

	/**
	 * Exports every group id from UserToolbox. The first failure ends the export.
	 */
	@Override
	public Set<GroupXmlData> getAllGroupsXmlData(Envelope env) throws ExportImportException {
		Set<GroupXmlData> groupXmlDataSet = new HashSet<>();
		for (String groupId : UserToolbox.getAllGroupIds()) {
			groupXmlDataSet.add(getGroupXmlData(env, groupId));
		}
		return groupXmlDataSet;
	}

	/**
	 * Imports one user. AlreadyExistsException passes through unchanged, while other failures are
	 * wrapped in ExportImportException.
	 */
	@Override
	public void saveUserXmlData(Envelope env, UserXmlData userXmlData, boolean update) throws AlreadyExistsException, ExportImportException {

		// Currently we do not allow to import
		// "@system" and "@support" when creating new ones
		if (!update && (SYSTEM_USERID.equals(userXmlData.getUserId()) || "@support".equals(userXmlData.getUserId()))) {
			// Only an update may target the two pseudo user ids. Creating them is refused as if
			// they already existed.
			throw new AlreadyExistsException();
		}
		
		try {
			XmlToolbox.saveUserXmlData(env, userXmlData, update);
		} catch (AlreadyExistsException e) {
			throw e;
		} catch (Exception e) {
			throw new ExportImportException(e);
		}
		
	}

	/**
	 * Same exception mapping as saveUserXmlData, for groups.
	 */
	@Override
	public void saveGroupXmlData(Envelope env, GroupXmlData groupXmlData, boolean update)
			throws AlreadyExistsException, ExportImportException {
		try {
			XmlToolbox.saveGroupXmlData(env, groupXmlData, update);
		} catch (AlreadyExistsException e) {
			throw e;
		} catch (Exception e) {
			throw new ExportImportException(e);
		}
	}

	/**
	 * Passes straight to LocationToolbox, with no session check in this class.
	 */
	@Override
	public void saveLocation(Envelope env, Location location, boolean update) throws AlreadyExistsException, ExportImportException {
		LocationToolbox.saveLocation(location, update);
	}

	@Override
	public Set<Location> getLocationByIds(Set<Integer> locationIds) throws NotFoundException {
		return LocationToolbox.getLocationByIds(locationIds);
	}
		
	/**
	 * Maintenance delegations to UserToolbox and SessionToolbox, with no session or rights checks.
	 */
	public int getNumOfUsageForRight(String rightId) throws SQLException {
		return UserToolbox.getNumOfUsageForRight(rightId);
	}

	public void check78Upgrade() {
		UserToolbox.check78Upgrade();
	}
	
	public void checkInitUserEffectiveRights() throws SQLException {
		UserToolbox.checkInitUserEffectiveRights();
	}

	public void handleTimeouts() {
		SessionToolbox.handleTimeouts();
	}

	/**
	 * Takes a Session directly, without an envelope signature check. A user may remove their own
	 * workstation record; removing another user's needs Admin. A refusal is reported under
	 * ExceptedAction.getUserSessions.
	 */
	public void removeUserWorkstation(Session session, String userId)
			throws InsufficientRightsException {
		String executorUserId = session.getUser().getUserId();
		if (!((executorUserId.equals(userId))
			|| session.getRights().hasRight(PacsRight.Admin) ) ) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId,
			ExceptedAction.getUserSessions);
		}
		// The removal is audited as a DeleteUserWorkstationEvent with both the executor and the
		// target.
		UserToolbox.removeUserWorkstation(userId);
		LogToolbox.sendEvent(DeleteUserWorkstationEvent.create("UserManager", executorUserId, userId));
	}

	/**
	 * No session check; returns the member ids straight from UserToolbox.
	 */
	public Set<String> getUserIdsInGroup(String groupId) {
		return UserToolbox.getUserIdsInGroup(groupId);
	}
	
	/**
	 * Replaces every space with an underscore, so "ward a" becomes "ward_a". Null is returned
	 * unchanged.
	 */
	private String convertUserId(String userId) {
		if(userId != null) {
			return userId.replace(' ', '_');
		}
		return userId;
	}
}
