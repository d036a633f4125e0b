/*
 * Exposes user, group, session, right and login operations behind UserManagerFacade. Most public
 * methods check the caller's Envelope through EnvelopeToolbox to obtain a Session, check that
 * session's PacsRight set where the operation is restricted, and then hand the work to static
 * toolboxes such as UserToolbox, SessionToolbox, MultilevelAuthToolbox, LocationToolbox and
 * PendingFieldsToolbox. Login paths check the licence unless told to skip it, replace spaces in
 * the user id with underscores, refuse locked users and report each success or failure through
 * UserToolbox. User and group changes are followed by proliferation through MelviLorToolbox, an
 * audit event sent via LogToolbox and, for several of them, a session-timeout consistency check.
 * Multilevel login and pending-change confirmation keep their state outside this class, in
 * workstation records and per-user pending files, so their methods must be called in the order the
 * steps expect.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.services.usermanager.service.entities.WebViewerSettingsEntity;
import com.calretro.pacs.services.usermanager.service.entities.WebViewerSettingsEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.WebViewerSettingsEntityManager;
import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.messaging.MessagingToolbox;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo;
import com.calretro.pacs.modules.gwt.datastructure.StringValidator;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.MultilevelConfirmData;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingLoginConfirmTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingContacts;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingPassword;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.infoAboutUsers;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.AuthAgentEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.EditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.MaxUsageRight;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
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
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.StopProliferationException;
import com.calretro.pacs.modules.gwt.exception.TimeoutException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ContactException;
import com.calretro.pacs.modules.gwt.exception.usermanager.EmptyPasswordException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidPasswordException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException.Type;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Access;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.broadcast.SystemBroadcast;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ExceptedAction;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeleteUserWorkstationEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.EventTarget;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogInOffEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGroupEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyUserEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ReloadDomainFromServerEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.UserSessionChangedEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ViewerProfileBackupEvent;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.GetLocationsResult;
import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.CompositeEntityToolbox;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.internal.DuplicateContactsToolbox;
import com.calretro.pacs.services.usermanager.service.internal.EnvelopeToolbox;
import com.calretro.pacs.services.usermanager.service.internal.InitUserToolbox;
import com.calretro.pacs.services.usermanager.service.internal.LocationToolbox;
import com.calretro.pacs.services.usermanager.service.internal.MultilevelAuthToolbox;
import com.calretro.pacs.services.usermanager.service.internal.PendingFieldsToolbox;
import com.calretro.pacs.services.usermanager.service.internal.RightRegistrar;
import com.calretro.pacs.services.usermanager.service.internal.SessionToolbox;
import com.calretro.pacs.services.usermanager.service.internal.UserLockToolbox;
import com.calretro.pacs.services.usermanager.service.internal.UserToolbox;
import com.calretro.pacs.services.usermanager.service.internal.UserXmlToolbox;
import com.calretro.pacs.services.usermanager.service.internal.ViewerProfileBackupToolbox;
import com.calretro.pacs.services.usermanager.service.internal.loginwithkey.LoginWithKeyToolbox;
import com.calretro.pacs.services.usermanager.service.internal.loginwithkey.UserManagerKeystoreParam;
import com.calretro.pacs.services.usermanager.service.tomcat.Sessita;
import com.calretro.pacs.services.usermanager.service.tools.ImportUsers;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;
import com.calretro.rmisubstitute.call.proliferate.ProliferateUserDelete;
import com.calretro.rmisubstitute.param.RmiSessionInfo;

import mellevex.exception.IMGeneralException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.MlacExpiryConfig;
import mellevex.jsputil.PluginToolbox;
import mellevex.jsputil.SecurityRecKey;
import mellevex.types.string.IMTypefw;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class UserManager implements UserManagerFacade {

	/**
	 * Source tag passed to every LogToolbox, UserToolbox and event factory call in this class, so
	 * the audit and login records it produces can be traced back to it.
	 */
	private static final String LOG_IDENTIFICATION = "UserManager";
	public static final boolean FOR_TESTING = true;

	/**
	 * Monitor for the synchronized blocks in the password login paths. Because it is a string
	 * literal it is the JVM-wide interned instance, so every UserManager object, and any other
	 * code locking the same literal, serializes on one lock.
	 */
	public static final String m_loginSynch = "loginSynch";

	/**
	 * Set once in the constructor and only reported back through isTesting; nothing else in this
	 * class reads it.
	 */
	private boolean testing;

	/**
	 * Singleton registry of rights, fetched at construction; it answers right lookups,
	 * descriptions and available-right lists, and holds the plugin rights that handlePluginRights
	 * registers.
	 */
	private RightRegistrar rightRegistrar;

	/**
	 * Licensing service fetched from the Connector at construction; it is asked to check the
	 * licence before logins and to validate the user count before a user is created.
	 */
	private LicensingFacade licensing;

	public static final String ISINIFRAMEPARAM = "isInIframe=true";

	/**
	 * Builds a non-testing instance by delegating to the flagged constructor.
	 */
	public UserManager() throws KeyManagerException {
		this(false);
	}

	/**
	 * Checks that the KeyManager singleton can be created and has a public key, then wires the
	 * right registrar and the licensing facade. A missing key or a KeyManager failure becomes a
	 * ConnectorConfigException that is printed and swallowed, so construction still continues with
	 * both dependencies fetched.
	 */
	public UserManager(boolean testing) throws KeyManagerException {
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

		rightRegistrar = RightRegistrar.getInstance();

		licensing = (LicensingFacade) Connector.getInstance().get(LicensingFacade.Caller);

		this.testing = testing;
	}

	@Override
	public boolean isTesting() {
		return testing;
	}

	/**
	 * Password login without a location: the user id is normalised first so lock checks,
	 * authentication and logging all see the same id.
	 */
	public Envelope login(UserRequestData request, String username,
			String password, boolean isWithouLicense) throws SessionException {
		username = convertUserId(username);
		return loginWithEM(request, username, password, isWithouLicense);
	}

	/**
	 * Password login for callers that need a session id straight away and cannot go through the
	 * multilevel steps. If MultilevelAuthToolbox says a second factor is still required for this
	 * user, IP address and cookie code, the login is refused with LOGIN_FAILED before the password
	 * is even tried; database errors become SERVER errors.
	 */
	public Envelope loginForSessionId(UserRequestData request,
			String username, String password) throws SessionException {
		username = convertUserId(username);
		String ipAddress = EnvelopeToolbox.getIpAddress(request);
		// The cookie code is looked up per user id, so it must be read after the id has been
		// normalised.
		String mlac = request.getMLACfromCookie(username);
		try {
			if (MultilevelAuthToolbox.isMultilevelAuthNeeded(username, ipAddress, mlac)) {
				throw new SessionException(SessionException.Type.LOGIN_FAILED, "Failed to authenticate user");
			}
		} catch (SQLException ex) {
			Helper.defaultCatch(ex);
			throw new SessionException(Type.SERVER, ex.getMessage());
		}
		// Always runs the licence check, since the short overload passes false for the skip flag.
		return loginWithEM(request, username, password);
	}

	private Envelope loginWithEM(UserRequestData request, String username, String password) throws SessionException {
		return loginWithEM(request, username, password, false);
	}

	/**
	 * Shared core of the password logins. The licence is checked outside the lock, then lock
	 * check, authentication and success or failure reporting all run inside the shared login
	 * monitor so concurrent attempts for the same account are reported in order.
	 */
	private Envelope loginWithEM(UserRequestData request, String username, String password, boolean isWithoutLicense) throws SessionException {
		if (!isWithoutLicense) {
			try {
				licensing.checkLicense();
			} catch (LicenseException e1) {
				throw new SessionException(Type.SERVER, e1.getMessage());
			}
		}
		String ipAddress = null;
		Envelope envelope;
		ipAddress = EnvelopeToolbox.getIpAddress(request);
		// Holding the monitor around both the lock test and the login keeps a failed-login count
		// from another thread from slipping in between the two.
		synchronized (m_loginSynch) {
			// A locked account is reported as a failed login and refused with an empty message;
			// the true flag is passed to handleFailedLogin only on this locked-user path.
			if (UserLockToolbox.isUserLocked(username)) {
				SessionException se = new SessionException(Type.LOGIN_FAILED, "");
				UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, username, Location.NOT_PROVIDED.getId(), ipAddress, se, true);
				throw se;
			}
			try {
				// EnvelopeToolbox creates the signed envelope; the signature check right after
				// turns it back into a Session, which handleSuccessfulLogin needs for the session
				// id.
				envelope = EnvelopeToolbox.login(username, password, request);
				Session sess = sessionSignatureCheck(envelope);
				UserToolbox.handleSuccessfulLogin(LOG_IDENTIFICATION, username, sess, Location.NOT_PROVIDED.getId(), ipAddress);
			} catch (SessionException e) {
				// Any SessionException from authentication or the signature check is reported
				// before being rethrown, so every failed attempt reaches the failed-login
				// handling.
				UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, username, Location.NOT_PROVIDED.getId(), ipAddress, e, false);
				throw e;
			}
		}
		return envelope;
	}

	/**
	 * Login that binds the session to a location. The licence is checked before the id is
	 * normalised, and the rest follows the same locked-user and reporting pattern as loginWithEM
	 * under the same monitor.
	 */
	public Envelope loginWithLocation(UserRequestData request,
			String username, String password, int locationId,
			boolean isWithoutLicense) throws SessionException {

		if (!isWithoutLicense) {
			try {
				licensing.checkLicense();
			} catch (LicenseException e1) {
				throw new SessionException(Type.SERVER, e1.getMessage());
			}
		}
		username = convertUserId(username);

		String ipAddress = null;
		Envelope env;

		ipAddress = EnvelopeToolbox.getIpAddress(request);

		synchronized (m_loginSynch) {
			if (UserLockToolbox.isUserLocked(username)) {
				SessionException se = new SessionException(Type.LOGIN_FAILED, "");
				UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, username, Location.NOT_PROVIDED.getId(), ipAddress, se, true);
				throw se;
			}
			try {
				// The user's own locations plus Location.NO_LOCATION form the accepted set. For
				// example, with locations 3 and 7 assigned, requesting 7 succeeds, requesting
				// NO_LOCATION's id succeeds, and requesting 5 fails with LOCATION_NOTFOUND. The
				// extra element is added to the list the toolbox returned.
				List<Location> locations = LocationToolbox.getLocationsForUser(username);
				locations.add(Location.NO_LOCATION);
				Optional<Location> optLoc = locations.stream().filter(l -> l.getId() == locationId).findFirst();
				Location loc = optLoc.orElseThrow(() -> new SessionException(Type.LOCATION_NOTFOUND, "User can't sign in from given location"));
				env = EnvelopeToolbox.loginWithLocation(username, password, loc, request);
				Session session = EnvelopeToolbox.sessionSignatureCheck(env);
				UserToolbox.handleSuccessfulLogin(LOG_IDENTIFICATION, username, session, loc.getId(), ipAddress);
			} catch (SessionException e) {
				// Failures are logged with the requested locationId, while success is logged with
				// the id of the matched Location, which is the same value.
				UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, username, locationId, ipAddress, e, false);
				throw e;
			}
		}
		return env;
	}

	/**
	 * Issues a multilevel-auth code for the signed-in user, bound to the request's IP address and
	 * user agent; the signature check is what supplies the user id.
	 */
	public String getMultilevelAuthCode(UserRequestData request, Envelope envelope) throws SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		return MultilevelAuthToolbox.getMultilevelAuthCode(session.getUser().getUserId(), EnvelopeToolbox.getIpAddress(request), request.getUserAgent());
	}

	/**
	 * Returns a session for prefetching. After the licence check, an already valid envelope on the
	 * request is reused; only when there is none, or its check throws, is a new prefetch session
	 * created for the viewer id and checked.
	 */
	public Session createPrefetchSession(UserRequestData request, String viewerId) throws SessionException {

		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(Type.SERVER, e1.getMessage());
		}

		try {
			Session session = EnvelopeToolbox.check(EnvelopeToolbox.getEnvelope(request), request);
			if (session != null) {
				return session;
			}
		} catch (SessionException e) {
			// do nothing: we will create the session below
		}

		Envelope envelope = EnvelopeToolbox.createPrefetchSession(viewerId, request);
		Session session = EnvelopeToolbox.check(envelope, request);
		return session;
	}

	/**
	 * Checking the envelope first means an invalid or expired envelope throws before logout is
	 * attempted.
	 */
	public void logout(UserRequestData request) throws SessionException {
		Envelope env = EnvelopeToolbox.getEnvelope(request);
		EnvelopeToolbox.check(env, request);
		EnvelopeToolbox.logout(env, request);
	}

	public void recreateMySession(UserRequestData request) throws SessionException {
		EnvelopeToolbox.recreateMySession(request);
	}

	public void recreateUserSession(String userId) throws SessionException {
		EnvelopeToolbox.recreateUserSession(userId);
	}

	//sessionId in the acting session
	public void checkSession(String sessionId) throws SessionException {
		SessionToolbox.checkSession(sessionId);
	}

	//loginservice for license extension
	public Envelope loginServiceForLicenceExtension() throws SessionException {
		return SessionToolbox.loginWithKey("TabBean");
	}

	/**
	 * Moves a session to a new viewer id. The session id is recreated after the update, and when
	 * the settings service knows the viewer as registered, a ReloadDomainFromServerEvent is sent
	 * to that one session so its client reloads.
	 */
	public void updateViewerId(Envelope envelope, String viewerId) throws SessionException {
		// Sign check
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		SessionToolbox.updateViewerId(session, viewerId);
		// Session Id recreate
		EnvelopeToolbox.recreateSession(session.getSessionId());

		SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
		if (settings.isRegisteredViewer(viewerId)) {
			EventTarget target = new EventTarget(EventTarget.TargetType.SESSION, session.getSessionId());
			EventDispatcherFacade eventDispatcher = (EventDispatcherFacade) Connector.getInstance().get(EventDispatcherFacade.Caller);
			eventDispatcher.sendEvent(new ReloadDomainFromServerEvent(target));
		}
	}

	/**
	 * Key-based login for a known client address, without a password. It checks the licence,
	 * normalises the id and refuses locked users like the password paths, but runs without the
	 * shared login monitor. Reports use the client's textual host address.
	 */
	public Envelope loginWithKeyIntoAddress(UserRequestData request, String userId, InetAddress clientIp) throws SessionException {

		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(Type.SERVER, e1.getMessage());
		}

		userId = convertUserId(userId);

		if (UserLockToolbox.isUserLocked(userId)) {
			SessionException se = new SessionException(Type.LOGIN_FAILED, "");
			UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, Location.NOT_PROVIDED.getId(), clientIp.getHostAddress(), se, true);
			throw se;
		}

		try {
			Envelope env = EnvelopeToolbox.loginWithKeyIntoAddress(userId, clientIp, false);
			Session session = EnvelopeToolbox.sessionSignatureCheck(env);
			UserToolbox.handleSuccessfulLogin(LOG_IDENTIFICATION, userId, session, Location.NOT_PROVIDED.getId(), clientIp.getHostAddress());
			return env;
		} catch (SessionException se) {
			UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, Location.NOT_PROVIDED.getId(), clientIp.getHostAddress(), se, false);
			throw se;
		}

	}

	/**
	 * Web-service variant of loginWithKeyIntoAddress. It differs only in passing true to
	 * EnvelopeToolbox.loginWithKeyIntoAddress and an extra false to handleSuccessfulLogin;
	 * locking, licence and failure handling are the same.
	 */
	public Envelope loginWebservice(UserRequestData request, String userId, InetAddress clientIp) throws SessionException {

		try {
			licensing.checkLicense();
		} catch (LicenseException e1) {
			throw new SessionException(Type.SERVER, e1.getMessage());
		}

		userId = convertUserId(userId);

		if (UserLockToolbox.isUserLocked(userId)) {
			SessionException se = new SessionException(Type.LOGIN_FAILED, "");
			UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, Location.NOT_PROVIDED.getId(), clientIp.getHostAddress(), se, true);
			throw se;
		}

		try {
			Envelope env = EnvelopeToolbox.loginWithKeyIntoAddress(userId, clientIp, true);
			Session session = EnvelopeToolbox.sessionSignatureCheck(env);
			UserToolbox.handleSuccessfulLogin(LOG_IDENTIFICATION, userId, session, Location.NOT_PROVIDED.getId(), clientIp.getHostAddress(), false);
			return env;
		} catch (SessionException se) {
			UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, Location.NOT_PROVIDED.getId(), clientIp.getHostAddress(), se, false);
			throw se;
		}
	}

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
	 * Drives the multilevel login one step at a time and returns what the client needs for its
	 * next step. When multilevel auth is configured, stale workstation records older than the
	 * configured expiry are purged first. A null result means no further step is needed: either no
	 * second factor is required here, the code was confirmed, or the login state is not one of the
	 * three handled.
	 */
	public ClientStuff multilevelLogin(UserRequestData request, String senderName, LoginParam loginParam) throws SessionException {
		if (isMultilevelAuthSet()) {
			UserWorkstationEntityManagerIf uw = MultilevelAuthToolbox.getUserWorkstationEntityManagerInstance();
			// The expiry is read from the security configuration; MlacExpiryConfig supplies the
			// default text and converts the text to the number passed to removeOld.
			String mlacConfig = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optMlacExpiryInSec.toString(), MlacExpiryConfig.getConfigFileValue(2592000));
			int mlacValue = MlacExpiryConfig.getValueFromConfigFile(mlacConfig);
			try {
				uw.removeOld(mlacValue);
			} catch (SQLException e) {
				Helper.defaultCatch(e);
				throw new SessionException(Type.SERVER, e.getMessage());
			}
		}
		int locationId = loginParam.getLocation().getId();
		String ipAddress = EnvelopeToolbox.getIpAddress(request);
		// The remembered code comes from a cookie keyed by user id; together with the IP address
		// it decides whether this workstation may skip the second factor.
		String mlac = request.getMLACfromCookie(loginParam.getUserId());
		boolean isMultilevelAuthNeeded;
		try {
			isMultilevelAuthNeeded = MultilevelAuthToolbox.isMultilevelAuthNeeded(loginParam.getUserId(), ipAddress, mlac);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw new SessionException(Type.SERVER, e.getMessage());
		}

		if (isMultilevelAuthNeeded) {

			switch (loginParam.getLoginState()) {

			// Step one: the password is verified here, not by the normal login. On success the
			// permitted confirm targets are collected and the last chosen one is preselected; an
			// empty or null list fails the login, because there is nowhere to send a code.
			case PASSWORD:
				//handle it now here
				if (SessionToolbox.checkPassword(loginParam.getUserId(), loginParam.getPassword())) {
					List<LoginConfirmationTarget> confirmTargetList = MultilevelAuthToolbox.collectPermittedConfirmTargetList(loginParam.getUserId());
					if (confirmTargetList != null && confirmTargetList.size() != 0) {
						MultilevelAuthToolbox.loadAndSelectLastChosenConfirmTarget(loginParam.getUserId(), confirmTargetList);
						return ClientStuff.createClientStuffForConfirmTarget(loginParam.getPassword(), locationId, confirmTargetList);
					} else {

						SessionException e = new SessionException(Type.LOGIN_FAILED, LocalizedMessage.getSimpleMessage("EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_NOTPOSSIBLE"));
						UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, loginParam.getUserId(), locationId, ipAddress, e, false);
						throw e;
					}
				} else {
					SessionException e = new SessionException(Type.LOGIN_FAILED, "Wrong username or password");
					UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, loginParam.getUserId(), locationId, ipAddress, e, false);
					throw e;
				}

			// Step two: a fresh code is generated and saved before it is sent, so the CONFIRM step
			// can check it. Delivery errors fail the login, and the chosen target is remembered
			// only after a successful send.
			case CHOOSETARGET:
				//handle it now here
				String newConfirmCode = MultilevelAuthToolbox.generateAndSaveConfirmCode(loginParam.getUserId());
				try {
					MultilevelAuthToolbox.sendConfirmMessage(senderName, loginParam.getUserId(), loginParam.getConfirmTarget(), newConfirmCode, OpToConfirmEnum.LOGIN);
					LogToolbox.sendEvent(LogInOffEvent.createLoginConfirmEvent(LOG_IDENTIFICATION, loginParam.getUserId(), null, locationId, ipAddress));
				} catch (InterruptedException | IOException | com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException e) {
					SessionException se = new SessionException(Type.LOGIN_FAILED, "Internal error:" + e.getMessage());
					UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, loginParam.getUserId(), locationId, ipAddress, se, false);
					Helper.defaultCatch(e);
					throw se;
				}

				MultilevelAuthToolbox.saveLastChosenConfirmTarget(loginParam.getUserId(), loginParam.getConfirmTarget());

				// Password and location are carried back to the client so the final login can
				// still use them after the code is entered.
				return ClientStuff.createClientStuffForConfirmCode(loginParam.getPassword(), locationId);

			// Step three: a matching code returns null, letting the caller go on to the real
			// login; a wrong code is reported as a failed login with a localized message.
			case CONFIRM:
				if (MultilevelAuthToolbox.checkConfirmCode(loginParam.getUserId(), loginParam.getConfirmCode())) {
					return null;
				} else {
					String errorMessage = LocalizedMessage.getSimpleMessage("EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_INVALIDCODE");
					SessionException se = new SessionException(Type.LOGIN_FAILED, errorMessage);
					UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, loginParam.getUserId(), locationId, ipAddress, se, false);
					throw se;
				}
			default:
				break;

			}
		}
		return null;
	}



	public int countUsersCannotLogin(LoginAuthType authType) {
		return MultilevelAuthToolbox.countUsersCannotLogin(authType);
	}


	/// =================  LoginWithKeyModule methods =================

	public byte[] loginServiceRequest(LoginWithKeyModule module) throws SessionException {

		// The module decides whether it needs a licence; when it does, a licence failure ends the
		// request before any code is issued.
		if (module.needLicense()) {
			try {
				licensing.checkLicense();
			} catch (LicenseException ex) {
				throw new SessionException(Type.SERVER, ex.getMessage());
			}
		}

		return LoginWithKeyToolbox.requestCode(module);
	}

	/**
	 * Completes the key-based service login started by loginServiceRequest. After the optional
	 * licence check, the module's signature over the code is verified; a failed verification
	 * returns null rather than throwing, so callers must test for null. On success a service
	 * session is created, optionally on behalf of another user.
	 */
	public Envelope loginServiceVerify(LoginWithKeyModule module, byte[] signedCode, String onBehalfOf) throws SessionException {

		if (module.needLicense()) {
			try {
				licensing.checkLicense();
			} catch (LicenseException ex) {
				throw new SessionException(Type.SERVER, ex.getMessage());
			}
		}

		boolean success = LoginWithKeyToolbox.verifySignature(module, signedCode);
		if (success) {
			Envelope envelope = SessionToolbox.loginForService(module, onBehalfOf);
			Helper.DEBUG("UserManager.loginServiceVerify: " + module.getModuleName() + " module signature successfully verified." + (onBehalfOf == null ? "" : " Logging on behalf of user " + onBehalfOf));
			return envelope;
		} else {
			return null;
		}
	}


	/**
	 * Rejects GUI logins that must not happen. A null or empty id fails, built-in static users
	 * pass without checks, and accounts of type webservice are refused. An unknown user is logged
	 * as a failed login under a system session and refused. Every refusal carries the same
	 * message, so the caller cannot tell which case applied.
	 */
	public void checkGuiLoginPermitted(UserRequestData request, String userId) throws SessionException {


		if (userId == null || userId.isEmpty()) {
			throw new SessionException(Type.LOGIN_FAILED, "Wrong username or password.");
		} else {

			if (SessionToolbox.isStaticUser(userId)) {

				return; // Builtin user, no check

			}

			try {
				BaseUser baseUser = UserToolbox.getBaseUser(null, userId);
				boolean loginPermitted = !UserAccountTypeEnum.webservice.name().equals(baseUser.getAccountType());
				if (!loginPermitted) {
					Helper.INFOLOG("Login attempt occured with dedicated webservice device user " + userId + " from host " + EnvelopeToolbox.getIpAddress(request));
					throw new SessionException(Type.LOGIN_FAILED, "Wrong username or password.");
				}
			} catch (NotFoundException e) {
				// The failed-login event needs a session id, so a system session is obtained just
				// for logging; if that fails, the error is logged and the generic refusal is still
				// thrown.
				Session session = null;
				try {
					session = LoginServiceToolbox.getSystemSession(new UserManagerKeystoreParam());
					LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(LOG_IDENTIFICATION, userId, session.getSessionId(), Location.NOT_PROVIDED.getId(), EnvelopeToolbox.getIpAddress(request), e.getMessage()));
				} catch (Exception ex) {
					Helper.defaultCatch(ex);
				}
				throw new SessionException(Type.LOGIN_FAILED, "Wrong username or password.");
			}
		}
	}

	/**
	 * Null ids and unknown users both give false; only an existing account whose type equals the
	 * webservice enum name gives true.
	 */
	public boolean isWebserviceUser(String userId) {
		if (userId == null) {
			return false;
		} else {
			try {
				BaseUser baseUser = UserToolbox.getBaseUser(null, userId);
				return (baseUser != null && UserAccountTypeEnum.webservice.name().equals(baseUser.getAccountType()));
			} catch (NotFoundException e) {
				return false;
			}
		}
	}

	@Override
	public EnumSet<PreferenceEnum> getUserDbWebviewerSettingKeys() {
		return WebViewerSettingsEntityEnum.getPreferenceKeys();
	}

	/**
	 * Returns the web-viewer settings stored in the user database for this user, or null when no
	 * entity exists, so callers must handle null separately from an empty map.
	 */
	@Override
	public EnumMap<PreferenceEnum, String> loadUserDbWebviewerSettings(String userId) {
		WebViewerSettingsEntity entity = WebViewerSettingsEntityManager.getEntityById(userId);
		if (null == entity) {
			return null;
		}
		return entity.getSettings();
	}

	@Override
	public void deleteUserDbWebviewerSettings(String userId) {
		WebViewerSettingsEntityManager.remove(userId);
	}



	/// =================  Plugin communication methods =================

	public Session wrapRmiSession(SharedRmiSessionInfo info, String peerIpStr) throws SessionException {
		// Turns session data shared by a plugin into a local Session, with the peer's IP passed
		// along to SessionToolbox.
		return SessionToolbox.wrapRmiSession(info, peerIpStr);
	}

	/**
	 * Copies the RMI substitute's session record field by field into the shared descriptor type; a
	 * missing session gives null.
	 */
	public SharedRmiSessionInfo getSharedRmiSessionInfo(String sessionId, boolean localOnly) {
		RmiSessionInfo res = EnvelopeToolbox.getRmiSessionInfo(sessionId, localOnly);
		if (res == null)
			return null;
		return new SharedRmiSessionInfo(res.m_sessionId, res.m_userId, res.m_locationId, res.m_signOn, res.m_lastSeen, res.m_signStat, res.m_timeZoneID);
	}

	public void updateLastSeen(String sessionId) throws SessionException {
		SessionToolbox.updateLastSeen(sessionId);
	}

	public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		return SessionToolbox.getUserSessions(session.getUser().getUserId());
	}

	/**
	 * Lists sessions of any user. Callers may list their own without special rights; listing
	 * someone else's needs Admin, otherwise the denial is logged and thrown by LogToolbox.
	 */
	public List<SessionInfo> getUserSessions(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

		if (!userId.equals(session.getUser().getUserId()) && !session.getRights().hasRight(PacsRight.Admin)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getUserSessions);
		}

		return SessionToolbox.getUserSessions(userId);
	}

	/**
	 * Ends one session by id. The owner is read from the session info first, so a user may close
	 * their own sessions and an Admin may close anyone's.
	 */
	public void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

		SessionInfo si = SessionToolbox.getSessionInfo(sessionId);
		if (!si.getUserId().equals(session.getUser().getUserId()) && !session.getRights().hasRight(PacsRight.Admin)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.logoutSession);
		}

		SessionToolbox.logoutSession(sessionId);
	}

	//sessionId (in the request )is the remote
	public Session getSessitaSessionNoEx(UserRequestData request) {
		// Resolves the session carried by the request through Sessita; a request that cannot be
		// resolved gives null instead of an exception.
		Session session = null;
		Sessita sessita = Sessita.createNoEx(request);
		if (sessita != null) {
			session = sessita.getSession();
		}
		return session;
	}

	/**
	 * Same as getSessitaSessionNoEx, but Sessita.create may throw; a null Sessita still gives a
	 * null session.
	 */
	public Session getSessitaSession(UserRequestData request) throws SessionException {
		Session session = null;
		Sessita sessita = Sessita.create(request);
		if (sessita != null) {
			session = sessita.getSession();
		}
		return session;
	}

	/**
	 * Reads the envelope from the request and checks it against the same request.
	 */
	public Session getEnvelopeManagerSession(UserRequestData request) throws SessionException {
		Session session = EnvelopeToolbox.check(EnvelopeToolbox.getEnvelope(request), request);
		return session;
	}
		
	public Session getSessionForLogging(Session executorSession, String sessionId) throws SessionException {
		return EnvelopeToolbox.getSessionForLogging(executorSession, sessionId);
	}

	public Session checkEnvelope(UserRequestData request, Envelope envelope) throws SessionException {
		Session session = EnvelopeToolbox.check(envelope, request);
		return session;
	}

	/**
	 * Session check for RMI substitute calls.
	 */
	public Session checkForRmiSubstitute(Envelope envelope) throws SessionException {
		// Session check for envelopes arriving on the RMI substitute path; the request overload
		// below first extracts the envelope from the request.
		return EnvelopeToolbox.checkForRmiSubstitute(envelope);
	}

	public Session checkForRmiSubstitute(UserRequestData request) throws SessionException {
		return EnvelopeToolbox.checkForRmiSubstitute(EnvelopeToolbox.getEnvelope(request));
	}

	public boolean isSessionRemote(String sessionId) {
		return SessionToolbox.isSessionRemote(sessionId);
	}

	public String getDeviceForSession(String sessionId) {
		return SessionToolbox.getDeviceForSession(sessionId);
	}

	public Envelope lookupWebserviceSession(UserRequestData request, String sessionId) throws SessionException {
		return EnvelopeToolbox.lookupWebserviceSession(sessionId , request);
	}

	public Session sessionSignatureCheck(Envelope envelope) throws SessionException {
		return EnvelopeToolbox.sessionSignatureCheck(envelope);
	}

	public boolean isStaticUser(String userId) {
		return SessionToolbox.isStaticUser(userId);
	}

	/**
	 * Looks the session up as a web-service session without a request, then verifies the
	 * envelope's signature to obtain the Session.
	 */
	public Session getSessionById(String sessionId) throws SessionException {
		return EnvelopeToolbox.sessionSignatureCheck(EnvelopeToolbox.lookupWebserviceSession(sessionId, null));
	}

	/**
	 * Only a valid signature is required; no right is checked before the user is returned.
	 */
	public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException {
		EnvelopeToolbox.sessionSignatureCheck(envelope);

		return UserToolbox.getUserByUserId(userId);
	}

	@Override
	public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException {
		EnvelopeToolbox.sessionSignatureCheck(envelope);
		return UserToolbox.getGroupByGroupId(groupId);
	}

	/**
	 * Needs Admin, Support or SupportRightForSupportUser; the same three-right gate guards most of
	 * the read methods below.
	 */
	public List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getAllUsers);
		}
		return UserToolbox.getAllUsers();
	}

	public Set<String> getAllUserIds(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getAllUserIds);
		}
		return UserToolbox.getAllUserIds();
	}

	/**
	 * With convertDisplayName the caller's session is handed to UserToolbox, with it false a null
	 * session is passed; UserToolbox uses that argument to decide whether display names are
	 * filled.
	 */
	public BaseUser getBaseUser(Envelope envelope, String userId, boolean convertDisplayName) throws SessionException, InsufficientRightsException, NotFoundException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getBaseUser);
		}
		if (convertDisplayName)
			return UserToolbox.getBaseUser(session, userId);
		else
			return UserToolbox.getBaseUser(null, userId);
	}

	public List<BaseUser> getAllBaseUsers(Envelope envelope, boolean convertDisplayName) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getAllBaseUsers);
		}

		return UserToolbox.getAllBaseUsers(session);
	}

	public List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getAllUsersWithStatics);
		}
		List<User> users = UserToolbox.getAllUsers();

		// The synthetic system user gets an empty list, an empty AccessList, membership in a group
		// named "system" that is also its primary group, and every group id as visible for
		// messaging. It is appended to the list returned by UserToolbox.
		Group grSystem =new Group("system");
		Set<String> visibleGroupIdsForMessaging = UserToolbox.getAllGroupIds();
		User userSystem = new User("@system", "System User", new ArrayList<>(), new AccessList(), Arrays.asList(grSystem), grSystem, visibleGroupIdsForMessaging);
		users.add(userSystem);
		return users;
	}

	public List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getAllGroups);
		}
		return UserToolbox.getAllGroups();
	}

	public Set<String> getAllGroupIds(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getAllGroupIds);
		}
		return UserToolbox.getAllGroupIds();
	}

	/**
	 * Admin and Support may list any group; other callers may list a group only when it is one of
	 * their own groups. For example, a member of groups A and B may list A but not C.
	 */
	public List<User> getUsersInGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		boolean okToCall = session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support});
		if (!okToCall) {
			for (Group userGroup: session.getUser().getGroups()) {
				if (groupId.equals(userGroup.getId())) {
					okToCall = true;
					break;
				}
			}
		}
		if (!okToCall) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getUsersInGroup);
		}
		return UserToolbox.getUsersInGroup(groupId);
	}

	/**
	 * Uses the same gate as getUsersInGroup. When fillUserDisplayName is false a null session is
	 * passed, so UserToolbox works without the caller's session.
	 */
	public List<BaseUser> getBaseUsersInGroup(Envelope envelope, String groupId, boolean fillUserDisplayName) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		boolean okToCall = session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support});
		if (!okToCall) {
			for (Group userGroup: session.getUser().getGroups()) {
				if (groupId.equals(userGroup.getId())) {
					okToCall = true;
					break;
				}
			}
		}
		if (!okToCall) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getUsersInGroup);
		}
		Session sessionParam = null;
		if (fillUserDisplayName) {
			sessionParam = session;
		}
		return UserToolbox.getBaseUsersInGroup(sessionParam, groupId);
	}

	public List<BaseUser> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getLoggedInUsers);
		}
		return SessionToolbox.getLoggedInUsers();
	}

	public Map<String, LoginInfo> getLoggedInUserLoginInfo(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getLoginInfo);
		}
		return SessionToolbox.getLoggedInUserLoginInfo();
	}

	public LoginInfo getLoginInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getLoginInfo);
		}
		return SessionToolbox.getLoginInfo(userId);
	}

	public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, String userId, int timeout) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getLoginInfoForDashlet);
		}
		return SessionToolbox.getLoginInfoForDashlet(userId, timeout);
	}

	/**
	 * A user may read their own UserInfo; reading another user's needs one of the three admin-like
	 * rights.
	 */
	public UserInfo getUserInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getUser().getUserId().equals(userId) && !session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getUserInfo);
		}
		return UserToolbox.getUserInfo(userId);
	}

	/**
	 * Missing user preferences are tolerated: the result then carries the UserInfo with no
	 * preferences set.
	 */
	public UserEditData createUserEditData(Session session, UserInfo userInfo) throws UserlandException {

			UserEditData newUserEditData = new UserEditData();
			newUserEditData.setUserInfo(userInfo);
			try {
				newUserEditData.setUserPreferences(UserToolbox.createUserEditPreferences(userInfo.getUserId()));
			} catch (NotFoundException ex) {
				// no user prefs found
			}

		return newUserEditData;
	}

	public UserEditData getUserEditData(Envelope envelope, String userId) throws SessionException, UserlandException {
		return getUserEditData(envelope, userId, false);
	}

	private UserEditData getUserEditData(Envelope envelope, String userId, boolean forExportImport) throws SessionException, UserlandException {
		EnvelopeToolbox.sessionSignatureCheck(envelope);

		UserEditData result = new UserEditData();
		if ("@support".equals(userId) || "@system".equals(userId)) {
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(userId);
			result.setUserInfo(userInfo);
		} else {
			// Going through getUserInfo applies its self-or-admin right check on top of the
			// signature check above.
			result.setUserInfo(getUserInfo(envelope, userId));
			result.setPasswordEmpty(UserToolbox.isPasswordEmpty(userId));
			result.getUserInfo().setGroupForwardDev(MelviLorToolbox.getGroupForwardTargets(userId, null, false));
			result.getUserInfo().setCategoryForwardDevs(IMTypefw.getTargetsByCategories());
			result.setUserPreferences(UserToolbox.createUserEditPreferences(userId));
		}
		result.setCoercionRules(DicomToolbox.getMappingUser(userId));

		if (!forExportImport) {

			// The stored ignored-contacts string is applied to the full list of available targets,
			// so each target comes back marked as ignored or not. All targets start selected and
			// setStringValue then adjusts them from the stored value.
			List<LoginConfirmationTarget> confirmTargetList = MultilevelAuthToolbox.collectAvailableConfirmTargetList(userId);
			SettingLoginConfirmTarget settingLoginConfirmDest = new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
			settingLoginConfirmDest.setValues(confirmTargetList);
			settingLoginConfirmDest.setAllSelected(true);
			String contactList = result.getUserPreferences().getLoginIgnoredUserContacts().getValue();
			settingLoginConfirmDest.setStringValue(contactList, false);
			result.setConfirmTargetList(settingLoginConfirmDest.getValues());

			result.setResolvedAuthAgent(UserToolbox.getResolvedAuthAgent(userId));
		}
		return result;
	}

	/**
	 * Creates a user. Steps run in this order: signature check, licence check against the current
	 * user count, id validation, password or password-policy handling by auth agent, rights
	 * preparation, right check, creation, preferences, proliferation, coercion rules, lock, audit
	 * event and the session-timeout check. Keeping the licence and validation checks first means
	 * nothing is written when they fail.
	 */
	public void addUser(Envelope envelope, UserEditData userEditData, String password, boolean ignoreMfaValidation) throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

		licensing.validateUserCreation(UserToolbox.getUserCount());

		String executorUserId = session.getUser().getUserId();

		String targetUserId = userEditData.getUserInfo().getUserId();
		// An empty id and an id with characters outside letters, digits, dot, underscore and
		// hyphen are rejected. For example "ward.3" passes and "ward 3" fails.
		if (targetUserId == null || "".equals(targetUserId)) {
			LogToolbox.throwEmptyUserIdException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId);
		} else if (!targetUserId.matches("[a-zA-Z0-9._-]*")) {
			LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, "Invalid character in user id!");
		}

		// The auth agent is resolved from the requested agent and primary group before the user
		// exists, to learn whether passwords are managed internally.
		String wouldBeResolvedAuthAgent = UserToolbox.getResolvedAuthAgent(userEditData.getUserInfo().getAuthAgent(), userEditData.getUserInfo().getPrimaryGroupId());
		boolean isBuiltIn = AuthAgentEnum.BUILTIN.getValue().equals(wouldBeResolvedAuthAgent);

		// Built-in accounts need a non-empty password. For other agents the password-policy fields
		// are overwritten with a fresh UserInfo's defaults, so values sent by the client are
		// ignored.
		if (isBuiltIn) {
			if (password == null || password.isEmpty()) {
				throw new EmptyPasswordException("Empty password!");
			}
		} else {
			// if not built-in: set defaults for these
			UserInfo defaultUserInfo = new UserInfo();
			userEditData.getUserInfo().setUserPwExpire(defaultUserInfo.getUserPwExpire());
			userEditData.getUserInfo().setUserPwExpDate(defaultUserInfo.getUserPwExpDate());
			userEditData.getUserInfo().setUserPwLoginCount(defaultUserInfo.getUserPwLoginCount());
			userEditData.getUserInfo().setUserPwDay(defaultUserInfo.getUserPwDay());
			userEditData.getUserInfo().setUserPwRev(defaultUserInfo.getUserPwRev());
			userEditData.getUserInfo().setUserPwCha(defaultUserInfo.isUserPwCha());
		}

		// Effective rights at creation come from the group memberships alone; forced rights are
		// not passed in here.
		userEditData.getUserInfo().setEffectiveRights(UserToolbox.getEffectiveRightFromGroups(userEditData.getUserInfo().getGroups(), null));

		Set<Right> allowedRights = new HashSet<>(Arrays.asList(userEditData.getUserInfo().getForcedRights().getAllowedRights()));
		Set<Right> restrictedRights = new HashSet<>(Arrays.asList(userEditData.getUserInfo().getForcedRights().getRestrictedRights()));
		List<Right> visibleRights = rightRegistrar.getAvailablePacsRights(session, false);
		// Removes private rights the editor could not see. Example: a private right R is marked
		// allowed but not restricted, and the editor's visible rights list lacks R, so R is reset.
		// If R were also restricted, or visible to the editor, it would stay as sent.
		for (PacsRight right: PacsRight.getPrivateRights()) {
			// Ha a jogot az hagyta jóvá, aki szerkeszti a felhasználót: maradhat pozitív jogként.
			// Egyéb esetben, ha a szerkesztő nem látta, el kell távolítani.
			if (allowedRights.contains(right) && !restrictedRights.contains(right) && !visibleRights.contains(right)) {
				userEditData.getUserInfo().getForcedRights().reset(right);
			}
		}

		// The event is built before the right check so that a denial can be logged with the full
		// description of the attempted change.
		ModifyUserEvent event = UserEventFactory.createAddUserEvents(executorUserId, session.getSessionId(), userEditData.getUserInfo());

		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}

		UserToolbox.addUser(session, userEditData.getUserInfo(), password, ignoreMfaValidation);

		// Turns the editor's confirm-target selection back into the stored string. An empty string
		// is treated like null, and only a non-null value is written into the preferences,
		// creating them if absent.
		SettingLoginConfirmTarget settingLoginConfirmDest = new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
		settingLoginConfirmDest.setValues(userEditData.getConfirmTargetList());
		String ignoredListString = settingLoginConfirmDest.getStringValue(false);
		if (ignoredListString != null && ignoredListString.isEmpty()) {
			ignoredListString = null;
		}

		if (ignoredListString != null) {
			if (userEditData.getUserPreferences() == null) {
				userEditData.setUserPreferences(new EditPreferences());
			}
			userEditData.getUserPreferences().getLoginIgnoredUserContacts().setValue(ignoredListString);
		}

		// Returns whether the stored preferences actually changed; only then is the user's config
		// file proliferated after the user record itself.
		boolean configChanged = UserToolbox.saveUserPrefsIfChanged(
				session, userEditData.getUserInfo().getUserId(), userEditData.getUserPreferences());

		proliferateUser(session, userEditData.getUserInfo().getUserId());
		if (configChanged) {
			ServerConfigReader.getUserConfigFile(userEditData.getUserInfo().getUserId()).proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
		}
		// Coercion rules are written under the plain user id, while groups use the same store with
		// a "#" prefix.
		DicomToolbox.writeMappingUser(targetUserId, userEditData.getCoercionRules());
		if (userEditData.getUserInfo().isUserLocked()) {
			UserLockToolbox.lockUsers(new String[]{userEditData.getUserInfo().getUserId()}, session);
		}
		LogToolbox.sendEvent(event);

		// The timeout check runs after the user exists, because a newly created user may be the
		// first one with the multiple-session right. Its failures are logged and do not undo the
		// creation.
		try {
			checkSessionTimeout(session);
		} catch (IMGeneralException | UserlandException ex) {
			// timeout savings was not successful, at least log it
			Helper.EXCEPTIONLOG(ex);
		}
	}

	/**
	 * Edits an existing user. An old snapshot of info, password state and preferences is taken
	 * first, because the audit event is a diff between old and new and because private forced
	 * rights the editor cannot see are restored from it.
	 */
	@Override
	public void editUser(Envelope envelope, UserEditData newUserEditData, String password, boolean ignoreMfaValidation) throws SessionException, SQLException, UserlandException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

		String executorUserId = session.getUser().getUserId();
		// Fetching through getUserByUserId requires a valid signature and fails with
		// NotFoundException for an unknown id before anything is changed.
		User userToEdit = getUserByUserId(session.getEnvelope(), newUserEditData.getUserInfo().getUserId());

		UserEditData oldUserEditData = new UserEditData();
		UserInfo oldUserInfo = UserToolbox.getUserInfo(userToEdit.getUserId());
		oldUserEditData.setUserInfo(oldUserInfo);
		oldUserEditData.setPasswordEmpty(UserToolbox.isPasswordEmpty(userToEdit.getUserId()));

		oldUserEditData.setUserPreferences(UserToolbox.createUserEditPreferences(newUserEditData.getUserInfo().getUserId()));

		String wouldBeResolvedAuthAgent = UserToolbox.getResolvedAuthAgent(newUserEditData.getUserInfo().getAuthAgent(), newUserEditData.getUserInfo().getPrimaryGroupId());
		boolean isBuiltIn = AuthAgentEnum.BUILTIN.getValue().equals(wouldBeResolvedAuthAgent);

		// A password is required only when the account would be built-in, currently has an empty
		// password and none is supplied; an existing password is kept when the field is left
		// empty.
		if (oldUserEditData.isPasswordEmpty() && isBuiltIn && (password == null || password.isEmpty())) {
			throw new EmptyPasswordException("Empty password!");
		}

		if (!isBuiltIn) {
			// if not built-in: set defaults for these
			UserInfo defaultUserInfo = new UserInfo();
			newUserEditData.getUserInfo().setUserPwExpire(defaultUserInfo.getUserPwExpire());
			newUserEditData.getUserInfo().setUserPwExpDate(defaultUserInfo.getUserPwExpDate());
			newUserEditData.getUserInfo().setUserPwLoginCount(defaultUserInfo.getUserPwLoginCount());
			newUserEditData.getUserInfo().setUserPwDay(defaultUserInfo.getUserPwDay());
			newUserEditData.getUserInfo().setUserPwRev(defaultUserInfo.getUserPwRev());
			newUserEditData.getUserInfo().setUserPwCha(defaultUserInfo.isUserPwCha());
		}

		UserInfo newUserInfo = newUserEditData.getUserInfo();
		// For each private right not among the editor's allowed rights, the request's value is
		// replaced by the old forced state. Example: old RESTRICT and request ALLOW gives
		// RESTRICT; old unset gives reset. Rights the editor holds keep the requested value.
		for (PacsRight right: PacsRight.getPrivateRights()) {
			if (!session.getRights().getAllowedRights().contains(right)) {
				// Ha a szerkesztő nem látta: message size, egyebek, ezek ne kavarjanak bele az
				// user editjébe... Vieweres, megnyílt jogokkal nem állok rajta elő.
				if (Access.RESTRICT.equals(oldUserInfo.getForcedRights().getAccess(right))) {
					newUserInfo.getForcedRights().restrict(right);
				} else if (Access.ALLOW.equals(oldUserInfo.getForcedRights().getAccess(right))) {
					newUserInfo.getForcedRights().allow(right);
				} else {
					newUserInfo.getForcedRights().reset(right);
				}
			}
		}

		// Unlike addUser, effective rights here combine groups with the forced rights just
		// adjusted.
		newUserInfo.setEffectiveRights(UserToolbox.getEffectiveRightFromGroups(newUserInfo.getGroups(), newUserInfo.getForcedRights()));

		ModifyUserEvent event = UserEventFactory.createEditUserEvents(executorUserId, session.getSessionId(), oldUserEditData, newUserEditData);

		boolean hasAdminOrSuppRight = session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support});
		// Users may edit themselves; editing someone else needs Admin or Support. The admin flag
		// is also passed to UserToolbox.editUser.
		if (!session.getUser().equals(userToEdit) && !hasAdminOrSuppRight) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}

		if (!userToEdit.getUserId().equals(newUserInfo.getUserId())) {
			throw new NotFoundException("User's id (" + userToEdit.getUserId() + ") and UserInfo's id (" + newUserInfo.getUserId() + ") doesn't match!");
		}

		UserToolbox.editUser(newUserInfo, hasAdminOrSuppRight, ignoreMfaValidation);

		SettingLoginConfirmTarget settingLoginConfirmDest = new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
		settingLoginConfirmDest.setValues(newUserEditData.getConfirmTargetList());
		String ignoredListString = settingLoginConfirmDest.getStringValue(false);
		if (ignoredListString != null && ignoredListString.isEmpty()) {
			ignoredListString = null;
		}

		// Both old and new ignored-contact strings are normalised so an empty string counts as
		// null. The value is written only when it differs. For example, old "a;b" and new empty
		// gives null, which differs and clears the stored value; old null and new null changes
		// nothing.
		String oldIgnoredList = oldUserEditData.getUserPreferences() == null ? null : oldUserEditData.getUserPreferences().getLoginIgnoredUserContacts().getValue();
		if (oldIgnoredList != null && oldIgnoredList.isEmpty()) {
			oldIgnoredList = null;
		}

		if ((ignoredListString == null && oldIgnoredList != null)
			|| (ignoredListString != null && !ignoredListString.equals(oldIgnoredList))) {
			if (newUserEditData.getUserPreferences() == null) {
				newUserEditData.setUserPreferences(new EditPreferences());
			}
			newUserEditData.getUserPreferences().getLoginIgnoredUserContacts().setValue(ignoredListString);
		}

		boolean configChanged = UserToolbox.saveUserPrefsIfChanged(session, newUserEditData.getUserInfo().getUserId(), newUserEditData.getUserPreferences());

		proliferateUser(session, newUserEditData.getUserInfo().getUserId());
		if (configChanged) {
			ServerConfigReader.getUserConfigFile(newUserEditData.getUserInfo().getUserId()).proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
		}
		DicomToolbox.writeMappingUser(newUserInfo.getUserId(), newUserEditData.getCoercionRules());

		// Locking calls are made only when the locked flag actually changed, so an unchanged lock
		// state produces no lock or unlock record.
		if (oldUserInfo.isUserLocked() != newUserInfo.isUserLocked()) {
			if (newUserInfo.isUserLocked()) {
				UserLockToolbox.lockUsers(new String[]{newUserInfo.getUserId()}, session);
			} else {
				UserLockToolbox.unlockUsers(new String[]{newUserInfo.getUserId()}, session);
			}
		}

		// The audit event is sent only when the diff found changed values, so saving an unchanged
		// form leaves no edit record.
		if (event.getChangedValues() != null && event.getChangedValues().size() > 0) {
			LogToolbox.sendEvent(event);
		}

		try {
			checkSessionTimeout(session);
		} catch (IMGeneralException | UserlandException ex) {
			// timeout savings was not successful, at least log it
			Helper.EXCEPTIONLOG(ex);
		}

		// Notifies the edited user's sessions that their user data changed; it is sent last, after
		// everything is saved.
		LogToolbox.sendEvent(new UserSessionChangedEvent(newUserEditData.getUserInfo().getUserId()));
	}

	/**
	 * Changes the caller's own password; UserToolbox checks the old one. No right is needed beyond
	 * a valid signature.
	 */
	public void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords, InvalidPasswordException, SQLException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		UserToolbox.changePassword(session.getUser().getUserId(), oldPassword, newPassword);
		String username = session.getUser().getUserId();
		proliferateUser(session, username);
		ModifyUserEvent event = UserEventFactory.createChangeUserPasswordEvents(username, session.getSessionId(), username);
		LogToolbox.sendEvent(event);
	}

	/**
	 * Sets another user's password without the old one, so Admin or Support is required; the event
	 * is built first so a denial is logged with it.
	 */
	public void changeUserPassword(Envelope envelope, String userId, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException, InvalidPasswordException, SQLException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		ModifyUserEvent event = UserEventFactory.createChangeUserPasswordEvents(executorUserId, session.getSessionId(), userId);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}
		UserToolbox.rewritePassword(userId, newPassword);
		proliferateUser(session, userId);
		LogToolbox.sendEvent(event);
	}

	public boolean checkPassword(String userId, String password) {
		Helper.DEBUG("UMFUTIK VALODI");
		return SessionToolbox.checkPassword(userId, password);
	}

	/**
	 * Deletes locally, then proliferates the deletion; the true flag marks a user, while group
	 * deletion passes false.
	 */
	public void deleteUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		deleteUserLocal(session, userId);
		new ProliferateUserDelete(userId, true).proliferateOnly(RMISubstitute.createContext(session));
	}

	/**
	 * Local-only deletion for callers holding an envelope; unlike deleteUser it does not
	 * proliferate.
	 */
	public void deleteUserLocal(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
		deleteUserLocal(EnvelopeToolbox.sessionSignatureCheck(envelope), userId);
	}

	/**
	 * Removes the user and everything tied to the id. The base user is read before deletion, which
	 * also makes an unknown id fail early, and its name is needed later for messaging cleanup.
	 * Directory and list removal errors are only logged, so the deletion still completes and the
	 * audit event is sent.
	 */
	private void deleteUserLocal(Session session, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
		String executorUserId = session.getUser().getUserId();
		BaseUser targetUser = UserToolbox.getBaseUser(null, userId);
		ModifyUserEvent event = UserEventFactory.createDeleteUserEvents(executorUserId, session.getSessionId(), userId);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}

		UserToolbox.deleteUser(userId);
		UserLockToolbox.deleteFailedLogins(userId, session);

		SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
		settings.removeConfig(UserType.USER, userId);
		SessionToolbox.deleteUserSessions(userId);
		MessagingToolbox.cleanupAfterUser(userId, targetUser.getUserName());
		try {
			MelviLorToolbox.removeUserDir(session, userId, false);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
		}
		try {
			ListDbToolbox.removeUserLists(session, userId, false);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
		}
		LogToolbox.sendEvent(event);
	}

	/**
	 * Resolves an id to a user or group name under the three-right gate; the denial is logged with
	 * the getBaseUser action.
	 */
	public UserGroupName getUserGroupNameById(Envelope envelope, String id) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getBaseUser);
		}
		return CompositeEntityToolbox.getUserGroupNameById(session, id);
	}

	public List<UserGroupName> getMatchingUserNames(Envelope envelope, String substring, int limit,
													List<UserGroupName> exceptions, boolean addGroups, boolean contains) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getMatchingUserNames);
		}
		return CompositeEntityToolbox.getMatchingUserNames(session, substring, limit, exceptions, addGroups, contains);
	}

	/**
	 * Unlike the other matching lookups, this one needs only a valid signature; visibility is left
	 * to CompositeEntityToolbox, which receives the sender's id.
	 */
	public List<UserGroupName> getMatchingVisibleUserNames(Envelope envelope, String senderUserId, String substring, int limit, List<UserGroupName> ignoreList, boolean contains) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		return CompositeEntityToolbox.getMatchingVisibleUserNames(session, senderUserId, substring, limit, ignoreList, contains);
	}

	public List<UserGroupName> getMatchingDeviceUserNames(Envelope envelope, String substring, int limit) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getMatchingDeviceUserNames);
		}
		return CompositeEntityToolbox.getMatchingDeviceUserNames(session, substring, limit, null, false);
	}

	public List<BaseUser> getMatchingBaseUsers(Envelope envelope, String substring, int limit,
											   List<BaseUser> ignoreList, boolean needUserNameDisplay) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getMatchingDeviceUserNames);
		}

		return UserToolbox.getMatchingBaseUsers(session, substring, limit, ignoreList, needUserNameDisplay);
	}



	public List<String> getMatchingGroups(Envelope envelope, String substring, int limit, List<String> ignoreList) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getMatchingUserNames);
		}
		return CompositeEntityToolbox.getMatchingGroups(substring, limit, ignoreList);
	}

	public List<GroupMemberUser> getMatchingGroupMembers(Envelope envelope, String substring, String groupId, boolean member, int limit,
			List<GroupMemberUser> ignoreList) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getMatchingUserNames);
		}
		return CompositeEntityToolbox.getMatchingGroupMembers(session, substring, groupId, member, limit, ignoreList);
	}

	public List<BaseUser> getMatchingGroupMembers(Envelope envelope, String filter, String []groupIdArray, int limit, List<BaseUser> ignoreList)
			throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getMatchingUserNames);
		}
		List<AccessEntity> accessList = CompositeEntityToolbox.getMatchingGroupMembers(filter, groupIdArray, limit, ignoreList);
		return UserToolbox.createBaseUsers(session, accessList);
	}
	
	/**
	 * Finds users in the radiologist groups for callers with the Transcribe right. Group ids come
	 * from the GUI configuration key "RadiologistGroups", defaulting to a single "Radiologist"
	 * group; a null or empty value returns an empty list without a query.
	 */
	public List<BaseUser> getMatchingRadiologists(Envelope envelope, String filter, int limit, List<BaseUser> ignoreList)
			throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasRight(PacsRight.Transcribe)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getMatchingUserNames);
		}

		String[] groupIdArray = IMProperties.readValuesFromFile(IMEnv.GUI_CONF, "RadiologistGroups", new String[]{"Radiologist"});
		if (groupIdArray == null || groupIdArray.length == 0) {
			return new ArrayList<>();
		}
		List<AccessEntity> accessList = CompositeEntityToolbox.getMatchingGroupMembers(filter, groupIdArray, limit, ignoreList);
		// Passes a null session to createBaseUsers, as getBaseUser does when display-name
		// conversion is off.
		return UserToolbox.createBaseUsers(null, accessList);
	}

	/**
	 * Neither the envelope signature nor any right is checked here.
	 */
	public String getResolvedAuthAgent(Envelope envelope, String userId) throws NotFoundException {
		return UserToolbox.getResolvedAuthAgent(userId);
	}

	public void initUserAccountType(Envelope envelope) throws SessionException, UserlandException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.initWsDeviceUser);
		}
		UserToolbox.initUserAccountType(session);
	}

	public void lockUsers(Envelope envelope, String[] userids) throws com.calretro.pacs.modules.gwt.exception.usermanager.SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.lockUsers);
		}
		UserLockToolbox.lockUsers(userids, session);
	}

	/**
	 * Local lock without an envelope or right check; it takes the caller's session directly.
	 */
	public int lockUserLocal(Session session, String userId) {
		return UserLockToolbox.lockUserLocal(session, userId);
	}

	public void unlockUsers(Envelope envelope, String[] userids) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.unlockUsers);
		}
		UserLockToolbox.unlockUsers(userids, session);
	}

	/**
	 * Toggles the lock of each listed user. Example: A locked and B unlocked gives A unlocked and
	 * B locked. Both lock and unlock calls are made even when one list is empty.
	 */
	public void negateUserLock(Envelope envelope, String[] userids) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.unlockUsers);
		}

		List<BaseUser> baseUserList = UserToolbox.getBaseUsers(null, userids);
		List<String> usersToLock = new ArrayList<>();
		List<String> usersToUnlock = new ArrayList<>();
		for (BaseUser user: baseUserList) {
			if (user.isUserLocked()) {
				usersToUnlock.add(user.getUserId());
			} else {
				usersToLock.add(user.getUserId());
			}
		}
		UserLockToolbox.lockUsers(usersToLock.toArray(new String[]{}), session);
		UserLockToolbox.unlockUsers(usersToUnlock.toArray(new String[]{}), session);
	}

	public GroupEditData getGroupEditData(Envelope envelope, String groupId) throws SessionException, UserlandException {
		EnvelopeToolbox.sessionSignatureCheck(envelope);
		return UserToolbox.getGroupEditData(groupId);
	}

	/**
	 * Creates a group; the id must be non-null and use only letters, digits, dot, underscore and
	 * hyphen. Proliferation is marked as a new group.
	 */
	@Override
	public void addGroup(Envelope envelope, GroupEditData newGroupEditData) throws SessionException, InvalidCharacterException, UserlandException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		ModifyGroupEvent event = UserEventFactory.createAddGroupEvents(executorUserId, session.getSessionId(), newGroupEditData);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}
		if (newGroupEditData.getGroup().getId() == null || !newGroupEditData.getGroup().getId().matches("[a-zA-Z0-9._-]*")) {
			LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, "Invalid character in group id!");
		}
		UserToolbox.createNewGroup(newGroupEditData);
		proliferateGroup(session, newGroupEditData.getGroup().getId(), true);
		LogToolbox.sendEvent(event);
	}

	@Override
	public void editGroup(Envelope envelope, GroupEditData newGroupEditData) throws SessionException, UserlandException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		String groupId = newGroupEditData.getGroup().getId();
		// The old state is read through getGroupEditData before the change so the event can
		// describe the difference.
		GroupEditData oldGroupEditData = getGroupEditData(envelope, groupId);

		ModifyGroupEvent event = UserEventFactory.createEditGroupEvents(executorUserId, session.getSessionId(), oldGroupEditData, newGroupEditData);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}

		UserToolbox.editGroup(newGroupEditData.getGroup());
		UserToolbox.saveGroupPrefsIfChanged(groupId, newGroupEditData.getPreferences());
		// Group coercion rules share the user mapping store, keyed by "#" plus the group id.
		DicomToolbox.writeMappingUser("#" + groupId, newGroupEditData.getCoercionRules());
		proliferateGroup(session, groupId, false);
		LogToolbox.sendEvent(event);

		try {
			checkSessionTimeout(session);
		} catch (IMGeneralException | UserlandException ex) {
			// timeout savings was not successful, at least log it
			Helper.EXCEPTIONLOG(ex);
		}

		// Every current member is told its session data changed, since group rights and
		// preferences feed into each member's effective settings.
		for (String userId: UserToolbox.getUserIdsInGroup(groupId)) {
			LogToolbox.sendEvent(new UserSessionChangedEvent(userId));
		}
	}

	/**
	 * Proliferates the deletion only when the local delete reported success; false from
	 * UserToolbox skips all cleanup and proliferation.
	 */
	public boolean deleteGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		boolean res = deleteGroupLocal(session, groupId);
		if (res)  {
			new ProliferateUserDelete(groupId, false).proliferateOnly(RMISubstitute.createContext(session));
		}
		return res;
	}

	public boolean deleteGroupLocal(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
		return deleteGroupLocal(EnvelopeToolbox.sessionSignatureCheck(envelope), groupId);
	}

	/**
	 * Config, messaging, directories and lists are all keyed by "#" plus the group id, matching
	 * how groups are stored next to users. Directory and list errors are logged and ignored.
	 */
	private boolean deleteGroupLocal(Session session, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
		String executorUserId = session.getUser().getUserId();
		ModifyGroupEvent event = ModifyGroupEvent.createDeleteGroupEvent(LOG_IDENTIFICATION, executorUserId, session.getSessionId(), groupId);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}
		boolean success = UserToolbox.deleteGroup(groupId);
		if (!success) {
			return false;
		}

		SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
		settings.removeConfig(UserType.USER, "#" + groupId);
		LogToolbox.sendEvent(event);
		MessagingToolbox.cleanupAfterGroup(groupId);
		try {
			MelviLorToolbox.removeUserDir(session, "#" + groupId, false);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
		}
		try {
			ListDbToolbox.removeUserLists(session, "#" + groupId, false);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
		}
		return true;
	}

	/**
	 * Applies removed, added and changed memberships of one group. With all three lists empty
	 * nothing is checked or changed. A refused removal does not stop the other changes: errors are
	 * collected and thrown as one UserRightException after everything else has been saved and
	 * announced.
	 */
	public void editGroupMembers(Envelope envelope, GroupMembersData newGroupMembersData)
			throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, SQLException {
		String groupId = newGroupMembersData.getGroupId();
		StringBuilder errors = new StringBuilder();

		if (newGroupMembersData.getRemoved().size() > 0 || newGroupMembersData.getAdded().size() > 0 || newGroupMembersData.getChanged().size() > 0) {
			Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
			String executorUserId = session.getUser().getUserId();

			if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
				ModifyGroupEvent exceptedEvent = UserEventFactory.createEditGroupMembersEvents(executorUserId, session.getSessionId(), newGroupMembersData);
				LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, exceptedEvent);
			}

			List<Event> events = new ArrayList<>();
			Group group = getGroupByGroupId(envelope, groupId);
			// Tracks users actually removed so only they, and not the refused ones, get a
			// session-changed event later.
			Set<String> reallyRemoved = new HashSet<>();

			for (GroupMemberUser user: newGroupMembersData.getRemoved()) {
				UserInfo userInfo = UserToolbox.getUserInfo(user.getId());
				// Removing a user from their primary group is refused; the message is collected
				// and the loop moves on.
				if (userInfo.getPrimaryGroup().getId().equals(groupId)) {
					errors.append("You cannot remove user " + user.getId() + " from its Primary Group!\n");
					continue;
				}
				events.add(UserEventFactory.createUserGroupMemberEvents(executorUserId, session.getSessionId(), userInfo, group.getId(), null, null));

				userInfo.getGroups().remove(group);
				// The true flag passes the admin privilege to editUser, which the right check
				// above ensured. Contact exceptions are ignored because only memberships change.
				try {
					UserToolbox.editUser(userInfo, true, false);
				} catch (ContactException ex) {
					// remove group, no contact check needed
				}
				proliferateUser(session, user.getId());
				reallyRemoved.add(user.getId());
			}
			for (GroupMemberUser user: newGroupMembersData.getAdded()) {
				UserInfo userInfo = UserToolbox.getUserInfo(user.getId());
				String newPrimaryGroupId = user.getNewGroupId();
				events.add(UserEventFactory.createUserGroupMemberEvents(executorUserId, session.getSessionId(), userInfo, null, group.getId(), newPrimaryGroupId));

				userInfo.getGroups().add(group);
				// A non-null new group id makes this group the user's primary group as well as
				// adding the membership.
				if (newPrimaryGroupId != null) {
					userInfo.setPrimaryGroup(group);
				}
				try {
					UserToolbox.editUser(userInfo, true, false);
				} catch (ContactException ex) {
					// add group, no contact check needed
				}
				proliferateUser(session, user.getId());
			}
			for (GroupMemberUser user: newGroupMembersData.getChanged()) {
				// Users also in the added list are skipped, because the add loop already handled
				// their primary group.
				if (!newGroupMembersData.getAdded().contains(user)) {
					UserInfo userInfo = UserToolbox.getUserInfo(user.getId());
					events.add(UserEventFactory.createUserGroupMemberEvents(executorUserId, session.getSessionId(), userInfo, null, null, group.getId()));
					// PrimaryGroup will be set by admin
					userInfo.setPrimaryGroup(group);
					try {
						UserToolbox.editUser(userInfo, true, false);
					} catch (ContactException ex) {
						// primary group change, no contact check needed
					}
					proliferateUser(session, user.getId());
				}
			}

			// Events are collected during the loops and sent afterwards, in the order the changes
			// were made.
			for (int i = 0; i < events.size(); i++) {
				LogToolbox.sendEvent(events.get(i));
			}

			try {
				checkSessionTimeout(session);
			} catch (IMGeneralException | UserlandException ex) {
				// timeout savings was not successful, at least log it
				Helper.EXCEPTIONLOG(ex);
			}

			// Session-changed events go to added and really removed users; users whose primary
			// group alone changed get none here.
			for (GroupMemberUser user: newGroupMembersData.getAdded()) {
				LogToolbox.sendEvent(new UserSessionChangedEvent(user.getId()));
			}
			for (String userId: reallyRemoved) {
				LogToolbox.sendEvent(new UserSessionChangedEvent(userId));
			}
		}

		if (errors.length() > 0) {
			throw new UserRightException(errors.toString());
		}
	}

	public void fixSpacesInUserIdGroupId(Envelope envelope) throws SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

		UserToolbox.fixSpaceInId(session);
	}

	public List<Location> getLocationsForUser(String userId) {
		return LocationToolbox.getSortedLocationsForUser(userId);
	}

	@Override
	public List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getAllLocations);
		}
		return LocationToolbox.getAllLocations();
	}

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

	@Override
	public Right findRight(Envelope envelope, String rightId) throws SessionException, NotFoundException {
		EnvelopeToolbox.sessionSignatureCheck(envelope);
		return rightRegistrar.getRight(rightId);
	}

	public RightDescription getRightInfo(Envelope envelope, Right right, String localization) throws SessionException, NotFoundException {
		EnvelopeToolbox.sessionSignatureCheck(envelope);

		return rightRegistrar.getDescription(right, localization);
	}

	/**
	 * The group flag is handed to the registrar, which decides the list of rights the session may
	 * assign.
	 */
	public List<Right> getPacsRights(Envelope envelope, boolean group) throws SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

		return rightRegistrar.getAvailablePacsRights(session, group);
	}

	public List<RightDescription> getExtraRights(Envelope envelope, String localization, Right.RightType type) throws SessionException {
		EnvelopeToolbox.sessionSignatureCheck(envelope);
		return rightRegistrar.getExtraRights(localization, type);
	}

	@Override
	public Set<String> getAllRights(Envelope envelope, boolean group) throws SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

		return rightRegistrar.getAllAvailableRights(session, group);
	}

	/**
	 * Registers a plugin-style right with a usage limit; the false flag and the two texts are
	 * stored in the RightDescription.
	 */
	public void addMaxUsageRight(Envelope envelope, String rightId, int maxUsage, String displayName, String description, Right.RightType type) throws SessionException {
		EnvelopeToolbox.sessionSignatureCheck(envelope);
		rightRegistrar.addExtraRight(new RightDescription(new MaxUsageRight(rightId, type, maxUsage), false, displayName, description));
	}

	@Override
	public SessionInfo getSessionInfo(String sessionId) {
		return SessionToolbox.getSessionInfo(sessionId);
	}

	/**
	 * Variant of addUser for an already encoded password, used when the password must not be
	 * re-encoded. It skips the empty-id check, the auth-agent handling and the private-right
	 * filtering, and saves preferences only when they are present.
	 */
	@Override
	public void addUserWithEncodedPw(Envelope envelope, UserEditData userEditData, String encodedPw, boolean ignoreMfaValidation) throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

		licensing.validateUserCreation(UserToolbox.getUserCount());

		String executorUserId = session.getUser().getUserId();

		ModifyUserEvent event = UserEventFactory.createAddUserEvents(executorUserId, session.getSessionId(), userEditData.getUserInfo());
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, event);
		}

		// A null id is rejected here; the pattern allows letters, digits, dot, underscore and
		// hyphen.
		if (userEditData.getUserInfo().getUserId() == null || !userEditData.getUserInfo().getUserId().matches("[a-zA-Z0-9._-]*")) {
			LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, "Invalid character in user id!");
		}

		userEditData.getUserInfo().setEffectiveRights(UserToolbox.getEffectiveRightFromGroups(userEditData.getUserInfo().getGroups(), null));

		UserToolbox.addUserWithEncodedPw(session, userEditData.getUserInfo(), encodedPw, ignoreMfaValidation);
		boolean configChanged = false;
		if (userEditData.getUserPreferences() != null) {
			configChanged = UserToolbox.saveUserPrefsIfChanged(
					session, userEditData.getUserInfo().getUserId(), userEditData.getUserPreferences());
		}

		proliferateUser(session, userEditData.getUserInfo().getUserId());
		if (configChanged) {
			ServerConfigReader.getUserConfigFile(userEditData.getUserInfo().getUserId()).proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
		}
		LogToolbox.sendEvent(event);

		try {
			checkSessionTimeout(session);
		} catch (IMGeneralException | UserlandException ex) {
			// timeout savings was not successful, at least log it
			Helper.EXCEPTIONLOG(ex);
		}
	}

	/**
	 * Replaces the stored encoded password for another user; needs Admin or Support and is
	 * proliferated and logged like a normal password change.
	 */
	@Override
	public void changeUserEncodedPw(Envelope envelope, String userId, String encodedPw) throws SessionException, InsufficientRightsException, NotFoundException, SQLException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		ModifyUserEvent event = ModifyUserEvent.createChangePWEvent(LOG_IDENTIFICATION, session.getUser().getUserId(), session.getSessionId(), userId);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), event);
		}
		UserToolbox.rewriteEncodedPassword(userId, encodedPw);
		proliferateUser(session, userId);
		LogToolbox.sendEvent(event);
	}

	public String getUserEncodedPw(Envelope envelope, String userId) throws InsufficientRightsException, SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getUserEncodedPw);
		}
		return UserToolbox.getUserEncodedPw(userId);
	}

	/**
	 * Proliferation errors are logged and swallowed so a change that is already saved locally is
	 * not reported as failed.
	 */
	private void proliferateUser(Session session, String userId) {
		try {
			MelviLorToolbox.proliferateUser(session, userId);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
		}
	}

	private void proliferateGroup(Session session, String groupId, boolean isNew) {
		try {
			MelviLorToolbox.proliferateGroup(session, groupId, isNew);
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
		}
	}

	/**
	 * SQL errors are turned into a userland error with a localized message for the user, and the
	 * same message plus the SQL text for the log.
	 */
	public Set<String> getUserIdsHavingRights(Envelope envelope, Right... rights) throws UserlandException, SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();

		try {
			return UserToolbox.getUserIdsHavingRights(rights);
		} catch (SQLException ex) {
			String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, executorUserId, session.getSessionId(), messageToUser + " " + ex.getMessage(), messageToUser);
		}
	}

	/**
	 * Resolves each id to a User; ids missing from the database are logged to file and left out,
	 * so the set can be smaller than the id set.
	 */
	public Set<User> getUsersHavingRights(Envelope envelope, Right... rights) throws UserlandException, SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();

		try {
			Set<String> userIds = UserToolbox.getUserIdsHavingRights(rights);
			Set<User> users = new HashSet<>();
			for (String userId: userIds) {
				try {
					users.add(UserToolbox.getUserByUserId(userId));
				} catch(NotFoundException ex) {
					LogToFileEvent event = new LogToFileEvent("UserToolbox", LogPriorities.ERROR, LEVEL.OTHER, executorUserId, session.getSessionId());
					event.setInformation(userId + " not exists in database!");
					LogToolbox.sendEvent(event);
				}
			}
			return users;
		} catch (SQLException ex) {
			String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, executorUserId, session.getSessionId(), messageToUser + " " + ex.getMessage(), messageToUser);
		}
	}

	public boolean hasUserWithMultipleSessionRight(Envelope envelope) throws UserlandException, SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();

		try {
			return UserToolbox.hasUserWithMultipleSessionRight();
		} catch (SQLException ex) {
			String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, executorUserId, session.getSessionId(), messageToUser + " " + ex.getMessage(), messageToUser);
		}
	}

	@Override
	public Right getRight(String key) throws NotFoundException {
		return rightRegistrar.getRight(key);
	}

	@Override
	public List<RightDescription> getExtraRights(String localization, Right.RightType type) {
		return rightRegistrar.getExtraRights(localization, type);
	}

	/**
	 * Envelope-free counterpart of addMaxUsageRight, used by handlePluginRights.
	 */
	public void addMaxUsageRight(String rightId, int maxUsage, String displayName, String description, Right.RightType type) {
		rightRegistrar.addExtraRight(new RightDescription(new MaxUsageRight(rightId, type, maxUsage), false, displayName, description));
	}

	/**
	 * Keeps the security configuration consistent: when the server timeout is configured as "0"
	 * and some user has the multiple-session right, the timeout is rewritten as 10080 and the
	 * admins are notified. With the default of "60" nothing happens.
	 */
	private void checkSessionTimeout(Session session) throws IMGeneralException, UserlandException {
		boolean hasMultiplesessionRight = false;
		try {
			hasMultiplesessionRight = UserToolbox.hasUserWithMultipleSessionRight();
		} catch (SQLException ex) {
			String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
			throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, session.getUser().getUserId(), session.getSessionId(), messageToUser + " " + ex.getMessage(), messageToUser);
		}

		String serverLougoutTime = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optTimeout.toString(), "60");
		if (serverLougoutTime.equals("0") && hasMultiplesessionRight) {
			// The other security settings are read back and saved unchanged, so only the timeout
			// value differs in the saved record.
			String secure = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optSecure.toString());
			String authLevel = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString());
			String mlacConfig = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optMlacExpiryInSec.toString(), MlacExpiryConfig.getConfigFileValue(2592000));
			String permitDuplicateContacts = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optPermitDupContacts.toString());
			// 10080 = 7 × 24 × 60, the number of minutes in the one week named in the broadcast
			// text.
			DicomSrvToolbox.saveSecurityRec(secure, String.valueOf(10080), authLevel, mlacConfig, permitDuplicateContacts);
			String msg = "System";
			String reason = "Session timeout cannot be 0 as there are users with multiple session right. It is set to 1 week.";
			sendBroadcastToAdmins(session, msg, reason, false);
		}
	}

	/**
	 * Builds export data from the editor data in export mode; any failure, including a bad
	 * signature, is wrapped in ExportImportException.
	 */
	@Override
	public UserXmlData getUserXmlData(Envelope env, String userId) throws ExportImportException {
		try {
			Session sess = EnvelopeToolbox.sessionSignatureCheck(env);
			return UserXmlToolbox.createUserXmlData(sess, getUserEditData(env, userId, true));
		} catch (Exception e) {
			throw new ExportImportException(e);
		}
	}

	@Override
	public Set<UserXmlData> getUsersXmlDataInGroup(Envelope env, String groupId) throws ExportImportException {
		Set<UserXmlData> userXmlDataSet = new HashSet<>();
		for (String userId: UserToolbox.getUserIdsInGroup(groupId)) {
			userXmlDataSet.add(getUserXmlData(env, userId));
		}

		return userXmlDataSet;
	}

	/**
	 * A failure for any one user aborts the whole export, since the exception is not caught per
	 * user. The built-in accounts are included only on request.
	 */
	@Override
	public Set<UserXmlData> getAllUsersXmlData(Envelope env, boolean includeSystemUser, boolean includeSupportUser) throws ExportImportException {
		Set<UserXmlData> userXmlDataSet = new HashSet<>();
		for (String userId: UserToolbox.getAllUserIds()) {
			userXmlDataSet.add(getUserXmlData(env, userId));
		}
		if (includeSystemUser) {
			userXmlDataSet.add(getUserXmlData(env, "@system"));
		}
		if (includeSupportUser) {
			userXmlDataSet.add(getUserXmlData(env, "@support"));
		}

		return userXmlDataSet;
	}

	/**
	 * Neither the envelope signature nor any right is checked for group export.
	 */
	@Override
	public GroupXmlData getGroupXmlData(Envelope env, String groupId) throws ExportImportException {
		try {
			return UserXmlToolbox.createGroupXmlData(groupId);
		} catch (OwnXMLParseException | EPException e) {
			throw new ExportImportException(e);
		}
	}

	@Override
	public Set<GroupXmlData> getAllGroupsXmlData(Envelope env) throws ExportImportException {
		Set<GroupXmlData> groupXmlDataSet = new HashSet<>();
		for (String groupId: UserToolbox.getAllGroupIds()) {
			groupXmlDataSet.add(getGroupXmlData(env, groupId));
		}

		return groupXmlDataSet;
	}

	@Override
	public UserImportResult saveUserXmlData(Envelope env, UserXmlData userXmlData, boolean update, boolean ignoreMfaValidation) throws AlreadyExistsException, ExportImportException {
		if (!update && ("@system".equals(userXmlData.getUserId()) || "@support".equals(userXmlData.getUserId()))) {
			throw new AlreadyExistsException();
		}
		try {
			Session sess = EnvelopeToolbox.sessionSignatureCheck(env);
			return UserXmlToolbox.saveUserXmlData(sess, userXmlData, update, ignoreMfaValidation);
		} catch (AlreadyExistsException e) {
			throw e;
		} catch (Exception e) {
			throw new ExportImportException(e);
		}
	}

	@Override
	public UserImportResult saveGroupXmlData(Envelope env, GroupXmlData groupXmlData, boolean update) throws AlreadyExistsException, ExportImportException {
		try {
			Session sess = EnvelopeToolbox.sessionSignatureCheck(env);
			return UserXmlToolbox.saveGroupXmlData(sess, groupXmlData, update);
		} catch (AlreadyExistsException e) {
			throw e;
		} catch (Exception e) {
			throw new ExportImportException(e);
		}
	}

	/**
	 * Stores the location without checking the envelope.
	 */
	@Override
	public void saveLocation(Envelope env, Location location, boolean update) throws AlreadyExistsException, ExportImportException {
		//Envelope-check nem szükséges itt - usermanager interna
		LocationToolbox.saveLocation(location, update);
	}

	@Override
	public GetLocationsResult getLocationByIds(Set<Integer> locationIds) {
		//Envelope-check nem szükséges itt - usermanager interna
		return LocationToolbox.getLocationByIds(locationIds);
	}

	public int getNumOfUsageForRight(String rightId) throws SQLException {
		return UserToolbox.getNumOfUsageForRight(rightId);
	}

	public void checkInitUserEffectiveRights() throws SQLException, NotFoundException {
		InitUserToolbox.checkInitUserEffectiveRights();
	}

	public void initGroups(Envelope envelope) throws AlreadyExistsException, UserRightException, SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			String executorUserId = session.getUser().getUserId();
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, ExceptedAction.initGroups);
		}
		InitUserToolbox.checkGroups(session);
	}

	public void handleTimeouts() {
		SessionToolbox.handleTimeouts();
	}

	/**
	 * Users may remove their own workstation records; removing another user's needs Admin. The
	 * removal is logged with both ids.
	 */
	public void removeUserWorkstation(Envelope envelope, String userId) throws InsufficientRightsException, SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String executorUserId = session.getUser().getUserId();
		if (!executorUserId.equals(userId) && !session.getRights().hasRight(PacsRight.Admin)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId, ExceptedAction.getUserSessions);
		}
		UserToolbox.removeUserWorkstation(userId);
		LogToolbox.sendEvent(DeleteUserWorkstationEvent.create(LOG_IDENTIFICATION, executorUserId, userId, session.getSessionId()));
	}

	public Set<String> getUserIdsInGroup(String groupId) {
		return UserToolbox.getUserIdsInGroup(groupId);
	}

	/**
	 * Replaces each space with an underscore, for example "ward 3" becomes "ward_3"; null is
	 * returned unchanged.
	 */
	private String convertUserId(String userId) {
		if (userId != null) {
			return userId.replace(' ', '_');
		}
		return userId;
	}

	/**
	 * Imports a user record with an encoded password. The event type depends on whether the user
	 * already exists, and its executor is the fixed label "userimport" rather than the session
	 * user. The event is passed to UserToolbox.save7UserData before it is sent, and the returned
	 * messages go back to the caller.
	 */
	@Override
	public List<String> save7UserData(Envelope env, UserInfo userInfo, String encodedPw, String primaryGroupId, boolean update, boolean ignoreMfaValidation) throws ExportImportException {
		try {
			Session session = EnvelopeToolbox.sessionSignatureCheck(env);

			ModifyUserEvent event = null;
			if (UserToolbox.isUserExists(userInfo.getUserId())) {
				event = ModifyUserEvent.createEditUserEvent(LOG_IDENTIFICATION, "userimport", session.getSessionId(),userInfo.getUserId());
			} else {
				event = ModifyUserEvent.createAddUserEvent(LOG_IDENTIFICATION, "userimport", session.getSessionId(),userInfo.getUserId(), UserAccountTypeEnum.regular);
			}
			List<String> messages = UserToolbox.save7UserData(userInfo, encodedPw, primaryGroupId, update, ignoreMfaValidation, event);

			proliferateUser(session, userInfo.getUserId());
			LogToolbox.sendEvent(event);

			return messages;
		} catch (Exception e) {
			throw new ExportImportException(e);
		}
	}

	public int importFromMixedMode(String filename, String device) throws StopProliferationException {
		return ImportUsers.importFromMixedMode(filename, device);
	}

	public void handleOldSessions() {
		SessionToolbox.handleOldSessions();
	}

	/**
	 * Returns a user's effective rights as Right objects. Rights the registrar does not know are
	 * logged and skipped, so the list can be shorter than the stored ids.
	 */
	public List<Right> getUserEffectiveRights(Envelope envelope, String userId) throws InsufficientRightsException, SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasRight(PacsRight.Admin) && !session.getUser().getUserId().equals(userId)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getUserSessions);
		}
		List<Right> ret = new ArrayList<>();
		for (String rightId: UserToolbox.getUserEffectiveRights(userId)) {
			try {
				ret.add(getRight(rightId));
			} catch (NotFoundException e) {
				Helper.EXCEPTIONLOG(e);
			}
		}
		return ret;
	}

	/**
	 * Syncs plugin rights with the plugin licences. With no licence map, every installed plugin
	 * gets a right. Otherwise enabled licensed plugins are registered, installed plugins matching
	 * a licence only by case or by file name have their right renamed, and the rest of the
	 * installed plugins are registered too. Plugin rights not registered in this pass are then
	 * removed.
	 */
	public void handlePluginRights(TreeMap<String, Plugin> pluginLicenses) {
		List<Plugin> plugins = new ArrayList<>();
		if (pluginLicenses == null) {
			plugins = PluginToolbox.getAllPluginObjs();
		} else {
			TreeMap<String, String> pluginLicensesUpper = new TreeMap<>();
			TreeMap<String, String> pluginLicensesByPluginFile = new TreeMap<>();
			for (Map.Entry<String, Plugin> pluginEntry: pluginLicenses.entrySet()) {
				Plugin plugin = pluginEntry.getValue();
				// A licensed but disabled plugin is not registered; since the second loop skips
				// exact licence names, its right is dropped at the end.
				if (plugin.getIsEnabled()) {
					plugins.add(plugin);
				}
				// Maps upper-cased licence names to the real ones. For example, a licence "Foo"
				// and an installed plugin "FOO" differ exactly but meet under "FOO".
				pluginLicensesUpper.put(pluginEntry.getKey().toUpperCase(), pluginEntry.getKey());
				String pluginFileName = plugin.getFileName();
				// kiterjesztés elvevése, ha van
				if (pluginFileName != null && ! pluginFileName.isEmpty()) {
					// The licence file name is stored without its last extension, for example
					// "bar.jar" becomes "bar"; the lookup below uses the installed plugin's file
					// name as it is.
					int pos = pluginFileName.lastIndexOf(".");
					if (pos >= 0) {
						pluginFileName = pluginFileName.substring(0, pos);
					}
					pluginLicensesByPluginFile.put(pluginFileName, pluginEntry.getKey());
				}
			}
			for (Plugin plugin: PluginToolbox.getAllPluginObjs()) {
				if (!pluginLicenses.containsKey(plugin.getShortName())) {
					if (pluginLicensesUpper.containsKey(plugin.getShortName().toUpperCase())) {
						UserToolbox.handleRightNameChange(plugin.getShortName(), pluginLicensesUpper.get(plugin.getShortName().toUpperCase()));
					} else if (pluginLicensesByPluginFile.containsKey(plugin.getFileName())) {
						UserToolbox.handleRightNameChange(plugin.getShortName(), pluginLicensesByPluginFile.get(plugin.getFileName()));
					} else {
						// An installed plugin matching no licence by name, case or file is still
						// registered with its own limit.
						plugins.add(plugin);
					}
				}
			}
		}

		Set<String> pluginIds = new HashSet<>();
		for (Plugin plugin: plugins) {
			addMaxUsageRight(plugin.getShortName(), plugin.getMaxUser(), plugin.getName(), plugin.getName(), Right.RightType.PLUGIN);
			pluginIds.add(plugin.getShortName());
		}
		// Any plugin right whose id is not in the set collected above is removed from the
		// registrar.
		rightRegistrar.removeNotExistingPluginRights(pluginIds);
	}

	/**
	 * Targets use "#" plus a group id to address a whole group, here the admin group.
	 */
	@Override
	public void sendBroadcastToAdmins(Session sess, String sender, String message, boolean important) {
		List<String> targets = new ArrayList<>();
		targets.add("#" + Group.ADMIN_GROUP_ID);
		SystemBroadcast.systemBroadcast(sess, sender, targets, message, important);
	}

	@Override
	public void sendBroadcastToAdmins(Envelope envelope, String sender, String message, boolean important) throws SessionException {
		sendBroadcastToAdmins(EnvelopeToolbox.sessionSignatureCheck(envelope), sender, message, important);
	}

	/**
	 * Sends to the admin group, the same as sendBroadcastToAdmins.
	 */
	public void sendBroadcastToSupport(Session sess, String sender, String message, boolean important) {
		sendBroadcastToAdmins(sess, sender, message, important);
	}

	/**
	 * Viewer-profile backups are readable by Admin or by the user they belong to; the following
	 * backup methods use the same gate.
	 */
	public ViewerProfileBackupPageData getViewerProfileBackupData(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasRight(PacsRight.Admin) && !session.getUser().getUserId().equals(userId)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.userViewerProfileBackup);
		}

		ViewerProfileBackupPageData result = new ViewerProfileBackupPageData(
				ViewerProfileBackupToolbox.getBackupList(userId),
				SessionToolbox.getActiveViewerSessions(userId));
		return result;
	}

	public String getBackupListXml(Envelope envelope, String userId, boolean addXmlHeader) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasRight(PacsRight.Admin) && !session.getUser().getUserId().equals(userId)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.userViewerProfileBackup);
		}

		return ViewerProfileBackupToolbox.getBackupListXml(ViewerProfileBackupToolbox.getBackupList(userId), addXmlHeader);
	}

	/**
	 * Returns the new backup id, or null when nothing was saved; the event is sent only for a
	 * non-null id.
	 */
	public String saveBackupAsCustom(Envelope envelope, String userId, String backupId, String description) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasRight(PacsRight.Admin) && !session.getUser().getUserId().equals(userId)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.userViewerProfileBackup);
		}

		String newBackupId = ViewerProfileBackupToolbox.saveBackupAsCustom(userId, backupId, description);
		if (newBackupId != null) {
			LogToolbox.sendEvent(ViewerProfileBackupEvent.create(LOG_IDENTIFICATION, session.getUser().getUserId(), userId, backupId, newBackupId, session.getSessionId()));
		}
		return newBackupId;
	}

	public boolean deleteCustomBackup(Envelope envelope, String userId, String backupId) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasRight(PacsRight.Admin) && !session.getUser().getUserId().equals(userId)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.userViewerProfileBackup);
		}

		boolean success = ViewerProfileBackupToolbox.deleteCustomBackup(userId, backupId);
		if (success) {
			LogToolbox.sendEvent(ViewerProfileBackupEvent.delete(LOG_IDENTIFICATION, session.getUser().getUserId(), userId, backupId, session.getSessionId()));
		}
		return success;
	}

	public boolean restoreBackup(Envelope envelope, String userId, String backupId) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasRight(PacsRight.Admin) && !session.getUser().getUserId().equals(userId)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.userViewerProfileBackup);
		}

		boolean success = ViewerProfileBackupToolbox.restoreBackup(userId, backupId);
		if (success) {
			LogToolbox.sendEvent(ViewerProfileBackupEvent.restore(LOG_IDENTIFICATION, session.getUser().getUserId(), userId, backupId, session.getSessionId()));
		}
		return success;
	}

	/**
	 * A null userId means the caller acknowledges the warning for themselves. Setting it for
	 * another user needs Admin, and only the self-acknowledgement is written to the log file.
	 */
	public void updateStudyCleanupAck(Envelope envelope, String userId, boolean value) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (userId != null /* admin set some user */ && !session.getRights().hasRight(PacsRight.Admin) && !session.getUser().getUserId().equals(userId)) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.userViewerProfileBackup);
		}

		String targetUserId = (userId != null) ? userId : session.getUser().getUserId();
		UserToolbox.updateStudyCleanupAck(targetUserId, value);
		if (userId == null) { // user acknowledging own
			LogToFileEvent logEvent = new LogToFileEvent(LOG_IDENTIFICATION, EventType.NUKEDSTUDY_ACK_CLEANUP_WARNING, targetUserId, session.getSessionId());
			logEvent.setInformation("User " + targetUserId + " acknowledged study cleanup page warning.");
			LogToolbox.sendEvent(logEvent);
		}
	}

	public boolean isStudyCleanupWarningAcknowledged(String userId) {
		return UserToolbox.isStudyCleanupWarningAcknowledged(userId);
	}

	/**
	 * Stores contact changes as pending for the caller; they take effect only after
	 * checkConfirmCode confirms them.
	 */
	public boolean initPendingContacts(Envelope envelope, SettingPendingContacts pendingContacts) throws SessionException, NotFoundException, IOException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		return PendingFieldsToolbox.initPendingContacts(session.getUser().getUserId(), pendingContacts);
	}

	public boolean initPendingPassword(Envelope envelope, SettingPendingPassword pendingPassword) throws SessionException, NotFoundException, NoSuchAlgorithmException, InvalidKeySpecException, IOException, NotMatchingPasswords, InvalidPasswordException, SQLException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		return PendingFieldsToolbox.initPendingPassword(session.getUser().getUserId(), pendingPassword);
	}

	public boolean hasPendingChanges(Envelope envelope, OpToConfirmEnum operation) throws IOException, SessionException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		return PendingFieldsToolbox.hasPendingContacts(session.getUser().getUserId(), operation);
	}

	/**
	 * Prepares the confirm page for a pending operation. Without a pending file a TimeoutException
	 * is thrown. Contact changes are listed one by one, a password change gets a single message,
	 * and the flag tells whether a target was already chosen, that is, whether ACT_CONTACT_TARGET
	 * is present.
	 */
	public MultilevelConfirmData getMfaConfirmTargetPageData(Envelope envelope, OpToConfirmEnum operation) throws SessionException, IOException, UserlandException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();

		boolean pending = PendingFieldsToolbox.hasPendingContacts(userId, operation);
		if (!pending) {
			throw new TimeoutException(LocalizedMessage.getSimpleMessage("MULTILEVELCONFIRM_NOPENDING"));
		}

		List<LoginConfirmationTarget> targetList = MultilevelAuthToolbox.collectPermittedConfirmTargetList(userId);
		Properties pendingProps = PendingFieldsToolbox.readPendingFile(userId, operation);
		String target = pendingProps.getProperty("ACT_CONTACT_TARGET");

		List<String> messages = new ArrayList<>();
		if (OpToConfirmEnum.CONTACT_CHANGE.equals(operation)) {
			BaseUser baseUser = UserToolbox.getBaseUser(session, userId);
			messages = PendingFieldsToolbox.collectContactChanges(baseUser, pendingProps);
		} else if (OpToConfirmEnum.PW_CHANGE.equals(operation)) {
			messages.add(LocalizedMessage.getSimpleMessage("PENDING_PASSSWORD_CHANGED"));
		} else {
			Helper.ERRORLOG(LOG_IDENTIFICATION, "Confirm messages of operation " + operation.name() + " is not implemented yet!");
		}

		return new MultilevelConfirmData(targetList, messages, (target != null));
	}

	/**
	 * Sends the code already stored in the pending file, so repeating the call resends the same
	 * code. The chosen target is then written back to the pending file.
	 */
	public void sendConfirmCode(Envelope envelope, OpToConfirmEnum operation, String senderName, LoginConfirmationTarget target) throws SessionException, IOException, InterruptedException, UserlandException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();

		boolean pending = PendingFieldsToolbox.hasPendingContacts(userId, operation);
		if (!pending) {
			throw new TimeoutException(LocalizedMessage.getSimpleMessage("MULTILEVELCONFIRM_NOPENDING"));
		}

		Properties props = PendingFieldsToolbox.readPendingFile(userId, operation);
		String confirmCode = props.getProperty("ACT_CONTACT_CONF_CODE");
		MultilevelAuthToolbox.sendConfirmMessage(senderName, userId, target, confirmCode, OpToConfirmEnum.CONTACT_CHANGE);
		PendingFieldsToolbox.updateTarget(userId, operation, target.getTarget());
		Helper.INFOLOG(LOG_IDENTIFICATION, "Sent pending multilevel confirm code to contact "
				+ target.getTarget() + " of user " + userId + " to confirm operation " + operation.name());
	}

	/**
	 * Compares the entered code with the pending one and, on a match, applies the change. A wrong
	 * code returns false and leaves the pending file in place for another attempt; no pending file
	 * throws TimeoutException.
	 */
	public boolean checkConfirmCode(Envelope envelope, OpToConfirmEnum operation, String userConfirmCode) throws SessionException, IOException, SQLException, UserlandException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();

		boolean pending = PendingFieldsToolbox.hasPendingContacts(userId, operation);
		if (!pending) {
			throw new TimeoutException(LocalizedMessage.getSimpleMessage("MULTILEVELCONFIRM_NOPENDING"));
		}

		Properties props = PendingFieldsToolbox.readPendingFile(userId, operation);
		String originalConfirmCode = props.getProperty("ACT_CONTACT_CONF_CODE");
		boolean codeMatches = StringValidator.equalsValue(originalConfirmCode, userConfirmCode);
		if (codeMatches) {
			if (OpToConfirmEnum.CONTACT_CHANGE.equals(operation)) {
				UserInfo userInfo = UserToolbox.getUserInfo(userId);
				applyPendingContactChanges(session, userInfo, props);
			} else if (OpToConfirmEnum.PW_CHANGE.equals(operation)) {
				applyPendingPwChange(envelope);
			} else {
				Helper.ERRORLOG(LOG_IDENTIFICATION, "Apply changes for operation " + operation.name() + " is not implemented yet!");
			}
		}

		return codeMatches;
	}

	/**
	 * Applies pending contact changes in this order: copy them into the UserInfo while recording
	 * them on the event, save with no admin privilege, send the event, delete the pending file,
	 * then proliferate.
	 */
	private void applyPendingContactChanges(Session session, UserInfo userInfo, Properties props) throws SessionException, IOException, NotFoundException, UserRightException, ContactException, SQLException {
		String userId = session.getUser().getUserId();
		ModifyUserEvent event = ModifyUserEvent.createEditUserEvent(LOG_IDENTIFICATION, userId, session.getSessionId(), userId);
		PendingFieldsToolbox.applyContactChanges(userInfo, props, event);
		UserToolbox.editUser(userInfo, false, false); // user can't change her groups
		LogToolbox.sendEvent(event);
		Helper.INFOLOG(LOG_IDENTIFICATION, "User applied pending contact changes.");
		PendingFieldsToolbox.cleanup(userId, OpToConfirmEnum.CONTACT_CHANGE);
		proliferateUser(session, userId);
	}

	/**
	 * Reads the caller's pending contact file and applies it with the given UserInfo.
	 */
	public void applyPendingContactChanges(Envelope envelope, UserInfo userInfo) throws SessionException, IOException, NotFoundException, UserRightException, ContactException, SQLException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		Properties props = PendingFieldsToolbox.readPendingFile(userId, OpToConfirmEnum.CONTACT_CHANGE);
		applyPendingContactChanges(session, userInfo, props);
	}

	/**
	 * The pending file holds the new password already encoded under NEW_PWD, so it is saved as is
	 * and the pending file is deleted afterwards.
	 */
	public void applyPendingPwChange(Envelope envelope) throws SessionException, IOException, NotFoundException, NotMatchingPasswords, SQLException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		Properties props = PendingFieldsToolbox.readPendingFile(userId, OpToConfirmEnum.PW_CHANGE);
		String newEncPw = props.getProperty("NEW_PWD");
		UserToolbox.saveEncodedPassword(userId, newEncPw);
		Helper.INFOLOG(LOG_IDENTIFICATION, "User applied pending password change.");
		PendingFieldsToolbox.cleanup(userId, OpToConfirmEnum.PW_CHANGE);
		proliferateUser(session, userId);
	}

	/**
	 * Deleting the pending file is what cancels; later confirm calls then throw TimeoutException.
	 */
	public void cancelPendingChanges(Envelope envelope, OpToConfirmEnum operation) throws SessionException, IOException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();
		Helper.INFOLOG(LOG_IDENTIFICATION, "User canceled pending operation " + operation.name() + " changes.");
		PendingFieldsToolbox.cleanup(userId, operation);
	}

	public boolean dupContacts(Envelope envelope) throws SessionException, InsufficientRightsException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.checkDupContacts);
		}
		// True when the duplicate-contact map has at least one entry.
		return DuplicateContactsToolbox.buildContactMap().size() > 0;
	}

	public String getDupContactsCsv(Envelope envelope) throws SessionException, InsufficientRightsException, IOException {
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		if (!session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support})) {
			LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), ExceptedAction.getDupContactsCsv);
		}
		// Builds the duplicate-contact map again and saves it as CSV for the calling user; the
		// returned string comes from DuplicateContactsToolbox.
		return DuplicateContactsToolbox.saveCsv(session.getUser().getUserId(), DuplicateContactsToolbox.buildContactMap());
	}

	/**
	 * Counts users and reports whether any user holds Admin, Support or
	 * SupportRightForSupportUser. Any failure is logged and turned into an EPException; a null id
	 * set leaves the count at 0.
	 */
	public infoAboutUsers getInfoAboutUsers() throws EPException {
		Helper.DEBUG("getInfoAboutUsers called");
		infoAboutUsers inf = new infoAboutUsers(0, false);
		try {
			Set<String> users = UserToolbox.getAllUserIds();
			if (users != null) {
				inf.setUsersNum(users.size());
			}
			String[] rights = {PacsRight.Admin.getId(), PacsRight.Support.getId(), PacsRight.SupportRightForSupportUser.getId()};
			
			inf.setExistsAdminUser(UserToolbox.hasUserWithAnyRights(rights));
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
			throw new EPException("Could not get # of users");
		}
		Helper.DEBUG("getInfoAboutUsers returning, users:"+inf.getUsersNum()+" adminusers:"+inf.isExistsAdminUser());
		return inf;
	}
	
}
