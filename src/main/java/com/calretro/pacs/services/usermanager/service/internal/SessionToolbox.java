/*
 * Creates, re-signs, times out and ends user sessions. Each session is stored as a SessionEntity,
 * and the caller gets an Envelope holding a SignedObject made with the key manager's private key.
 * The login paths (password, static support or reseller ids, key-based, service modules, remote
 * RMI info, viewer prefetch) each build a User and an EffectiveRight, reuse or create an entity,
 * reset its timestamps, commit it and sign a BareUserSession or a subclass. Session ids end with
 * an underscore plus this instance's id, which isSessionRemote and getDeviceForSession read back.
 * checkSession compares last-seen against the optTimeout setting in minutes and marks entities
 * Timeout unless another instance still holds them.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.AuthAgentEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultValue;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.UserSession;
import com.calretro.pacs.services.usermanager.client.session.BarePrefetchSession;
import com.calretro.pacs.services.usermanager.client.session.BareSession;
import com.calretro.pacs.services.usermanager.client.session.BareUserSession;
import com.calretro.pacs.services.usermanager.client.session.BareViewerSession;
import com.calretro.pacs.services.usermanager.client.session.SessionConst;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntity;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DotcomToolbox;
import mellevex.jsputil.LdapToolbox;
import mellevex.jsputil.LocalIp;
import mellevex.jsputil.SecurityRecKey;
import mellevex.types.enumeration.IMTypeAR;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignedObject;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Methods to create and invalidate user sessions, handle timeout and check for authentication.
 * 
 */
public class SessionToolbox extends UserBaseToolbox implements SessionConst {
	/**
	 * Upper limit on the most-used location id list kept per access entity in login. Once a new id
	 * pushes the list past 100 entries, one older entry is removed.
	 */
	private static final int MAX_REMEMBERED_LOCS = 100;

	/**
	 * Fixed user ids that authenticate against a record file instead of an access entity; see
	 * isStaticUser, loginStaticUser and the static branch of wrapRmiSession.
	 */
	private static final String RESELLERUSERID = "+reseller+";
	private static final String SUPPORTUSERID = "@support";
	/**
	 * Every id built by generateSessionId ends with this suffix. getDeviceForSession therefore
	 * returns the text after the last underscore, and isSessionRemote treats any other ending as
	 * belonging to another instance.
	 */
	private static final String LOCALSESSIONIDSUFFIX = "_"+DotcomConfig.selfId();	//id of this service, added to all the sessions, needed to decide if current instance is the owner of the session

	/**
	 * Returns true when the id does not end with this instance's suffix, as with ids taken from a
	 * remote SessionInfo or RMI info. A null id throws NullPointerException.
	 */
	public static boolean isSessionRemote(final String sessionId) {
		return !(sessionId.endsWith(LOCALSESSIONIDSUFFIX));
	}

	/**
	 * Identify the device by session
	 * @param sessionId Identifier of session
	 * @return Device id string for that session
	 */
	public static String getDeviceForSession(final String sessionId) {
		// Takes the text after the last underscore, so an id such as ab12c_dev7 yields dev7. An id
		// with no underscore throws, and loginWithKey relies on that to find and delete malformed
		// stored sessions.
		int p = sessionId.lastIndexOf('_');
		if (p<0)
			throw new RuntimeException ("Malformed sessionID: "+sessionId);
		return sessionId.substring(p+1);
	}

	private static String getRandomStr(final int length) {
		// A UUID string without hyphens has 32 hex characters, so length must be between 0 and 32
		// or substring throws.
		return UUID.randomUUID().toString().replace("-", "").substring(0, length);
	}

	private static String generateSessionId() {
		// Joins 5 random hex characters, the current epoch milliseconds, Helper's counter value
		// and the instance suffix, so every generated id ends with LOCALSESSIONIDSUFFIX and counts
		// as local to this instance.
		return (getRandomStr(5) + String.valueOf(System.currentTimeMillis()) + String.valueOf(Helper.getCounter())+LOCALSESSIONIDSUFFIX);
	}

	/**
	 * Computes the secure flag placed in each signed session. When optSecure is Auto or unset, an
	 * address is secure if LocalIp says it is not local, checked against secureIPs.cfg under CONF
	 * when that file exists. Any other setting makes every address secure only for the exact value
	 * On, so Off or a typo gives false.
	 */
	private static boolean isIpSecure(final InetAddress address) {
		final String regIP = address.getHostAddress();
		boolean ipSecure;
		if (IMEnv.getConfigProperty(IMEnv.SECURITY_REC,"optSecure","Auto").equals("Auto")) {
			final String secConf = IMEnvBase.getEnv("CONF")+ "/secureIPs.cfg";
			if (new File(secConf).exists())
				ipSecure = !LocalIp.isLocal(regIP, secConf);
			else
				ipSecure = !LocalIp.isLocal(regIP);
		}
		else
			ipSecure = IMEnv.getConfigProperty(IMEnv.SECURITY_REC,"optSecure","Auto").equals("On");
		return ipSecure;
	}

	/**
	 * Signs the session with the key manager's private key and signature engine. SignedObject
	 * serializes the session, so any serialization or key failure is printed and turned into a
	 * SERVER SessionException, and no unsigned envelope is ever returned.
	 */
	private static Envelope createEnvelope(final BareSession bareSession) throws SessionException {
		final SignedObject signedBareSession;
		try {
			final PrivateKey privateKey = getKeyManager().getPrivateKey();
			final Signature sig  = getKeyManager().getSignature();
			signedBareSession = new SignedObject(bareSession, privateKey, sig);
		} catch (final Exception ex) {
			ex.printStackTrace();
			throw new SessionException(SessionException.Type.SERVER, "Error during envelope creation with private key!");
		}
		final Envelope envelope = new Envelope(signedBareSession);
		return envelope;
	}

	/**
	 * Filters the caller's collection in place. A PacsRight is removed if the current server role
	 * does not support it, and any other right is removed when plugins are disabled. The
	 * collection must support removal, which is why callers wrap fixed-size lists in an ArrayList
	 * first.
	 */
	public static EffectiveRight createEffectiveRight(final Collection<Right> rights) {
		final ServerRole product = ServerRole.get();
		final EnumSet<PacsRight> availableRights = product.supportedRights();
		rights.removeIf((ur)-> (ur instanceof PacsRight) ? !availableRights.contains((PacsRight)ur) : !product.pluginsEnabled());
		return new EffectiveRight(rights);
	}

	/**
	 * Array overload that copies kept rights into a new list and leaves the argument untouched. A
	 * PacsRight is kept only if the server role supports it. Any other right is kept unless its
	 * type is PLUGIN while plugins are disabled, so non-plugin custom rights survive here even
	 * with plugins off.
	 */
	public static EffectiveRight createEffectiveRight(final Right[] rights) {
		final ServerRole product = ServerRole.get();
		final EnumSet<PacsRight> availableRights = product.supportedRights();
		final ArrayList<Right> rightsList = new ArrayList<>(rights.length);
		for (final Right ur : rights) {
			if (ur instanceof PacsRight) {
				if (availableRights.contains((PacsRight)ur))
					rightsList.add(ur);
			}
			else if (ur.getType()!=Right.RightType.PLUGIN || product.pluginsEnabled())
				rightsList.add(ur);
		}
		return new EffectiveRight(rightsList);
	}

	/**
	 * Check password of a user.
	 * 
	 * @param userId The user ID.
	 * @param password The password to check.
	 */
	public static boolean checkPassword(final String userId, final String password) {
        Helper.DEBUG("UMFUTIK VALODI 2");
		// Starts from the built-in agent, so a user whose agent cannot be resolved is checked
		// against its access entity, and the method returns false when no entity exists.
		String authAgent = AuthAgentEnum.BUILTIN.getValue();
		try {
			authAgent = UserToolbox.getResolvedAuthAgent(userId);
		} catch (final NotFoundException e) {
			Helper.defaultCatch(e);
			e.printStackTrace();
		}
		boolean passwordOk = false;
		if (AuthAgentEnum.BUILTIN.getValue().equals(authAgent)) {
			final AccessEntity ae = getAccessEntityManager().getEntityNoThrow(userId);
			if (ae == null)
				return false;

			try {
				Helper.DEBUG("Check password of user "+userId+" with Built in authentication agent.");
				// An empty stored password never matches, whatever is typed.
				if ("".equals(ae.getPassword()))
					passwordOk = false;
				else {
					try	{
						// Compares the given password with the stored encoding through
						// Helper.checkAndConvertPwd.
						passwordOk = Helper.checkAndConvertPwd(password, ae.getPassword());
					} catch (final Helper.LegacyPasswordException lpe) {
						UserToolbox.rewriteEncodedPassword(userId, Helper.encodePwd(password), true);
						passwordOk = true;
					}
				}
			} catch (NoSuchAlgorithmException | NotFoundException | SQLException | InvalidKeySpecException e1) {
				Helper.defaultCatch(e1);
				e1.printStackTrace();
			}
		}
		else {
			try {
				Helper.DEBUG("Check password of user "+userId+" with LDAP authentication agent "+authAgent+".");
				// Any agent value other than the built-in one is taken as a directory agent name
				// and passed with the credentials to LdapToolbox.verifyPW. SQL and IMException
				// failures also yield false.
				passwordOk = LdapToolbox.verifyPW(authAgent, userId, password);
			} catch (final SQLException e) {
				Helper.defaultCatch(e);
				e.printStackTrace();
			} catch (final IMException e) {
				Helper.defaultCatch(e);
				e.printStackTrace();
			}
		}
		return passwordOk;
	}

	/**
	 * Login with username/password
	 * @param auth Credentials given by the user
	 * @param clientIp The address of the client that should be associated with the session.
	 * @param location The location of the user.
	 * @return Encoded BareSession object 
	 * @throws SessionException
	 */
	public static Envelope login(final SessionLoginAuthParam auth, final InetAddress clientIp, final Location location) throws SessionException {
		// Local login: a null remoteInfo makes the private login demand a password check, generate
		// a fresh session id and record the workstation login.
		return login(auth, clientIp, location, null);
	}


/**
 * Signs in a session already known to another instance. The password is null and remoteInfo is
 * passed on, so the private login skips the password check and keeps the remote session id. A
 * given location id must belong to the user's locations or equal NO_LOCATION, otherwise
 * LOCATION_NOTFOUND is thrown. Without a location id the session gets NOT_PROVIDED.
 */
public static Envelope login(final SessionInfo remoteInfo, final InetAddress peerIp) throws SessionException {
	Location location = Location.NOT_PROVIDED;
	final String username = remoteInfo.getUserId();
	final Integer locId = remoteInfo.getLocationId();
	if (locId != null) {
		final List<Location> locations = LocationToolbox.getLocationsForUser(username);
		// NO_LOCATION is added so its id is also accepted. The list returned by LocationToolbox
		// must therefore be mutable.
		locations.add(Location.NO_LOCATION);
		final Optional<Location> optLoc = locations.stream().filter(l->l.getId()==locId).findFirst();
		location = optLoc.orElseThrow(()->new SessionException(SessionException.Type.LOCATION_NOTFOUND, "User can't sign in from given location"));
	}
	return login(new SessionLoginAuthParam(username, null, null, null), peerIp, location, remoteInfo);
}

	/**
	 * Signs off every stored session of the user except Prefetch and System ones, so viewer
	 * prefetch and service sessions survive an exclusive login. Entities already SignedOff are
	 * left as they are by logoutInternal.
	 */
	public static void logoutAllActiveSessions(final String userId) {
		final List<SessionEntity> sessionEntites = getSessionEntityManager().getSessions(userId);
		for (final SessionEntity se : sessionEntites) {

			if(se.getSignStat()==SignStat.Prefetch||se.getSignStat()==SignStat.System)
				continue;

			logoutInternal(se);
		}
	}

	/**
	 * Login with username/password
	 * @param auth Credentials given by the user
	 * @param peerIp The address of the client that should be associated with the session.
	 * @param location The location of the user.
	 * @param remoteInfo Session info of a remote session, or null for a local login
	 * @return Encoded BareSession object 
	 * @throws SessionException
	 */
	private static Envelope login(final SessionLoginAuthParam auth, final InetAddress peerIp, final Location location, final SessionInfo remoteInfo) throws SessionException {
		final String username = auth.getUserId();
		final String password = auth.getPassword();

		User tehUser = null;
		// Static support and reseller ids go through their record file and never touch the
		// access-entity table, the login counter or the location history.
		if (isStaticUser(username))
			tehUser = loginStaticUser(username, password, location);
		else {
			final AccessEntity ae = getAccessEntityManager().getEntityNoThrow(username);
			// An unknown user gets the same message as a wrong password.
			if (ae == null)
				throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");

			boolean passwordOk = false;
			// A null password is accepted only together with remoteInfo, which is the
			// remote-session path. A local login with a null password still goes through
			// checkPassword.
			if (password == null && remoteInfo != null)
				passwordOk = true;
			else
				passwordOk = checkPassword(username, password);

			if (!passwordOk)
				throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");

			// The entity is persisted when the password expiry type is LOGINS, since the login
			// counter changes next, or when a location was provided.
			boolean updateDB = UserInfo.USER_PW_EXPIRE_TYPE.LOGINS.equals(UserInfo.USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire()));
			// The counter is raised before the expiry check below, which receives the incremented
			// value.
			ae.setUserPwLoginCount(ae.getUserPwLoginCount() + 1);

			if (!location.equals(Location.NOT_PROVIDED)) {
				final List<Integer> mostUsedLocationIds = ae.getMostUsedLocationIds();
				mostUsedLocationIds.add(location.getId());
				// With 100 ids stored, adding the 101st exceeds the limit, and the element at
				// index 1 is removed. That leaves 100 entries and keeps the first one.
				if (mostUsedLocationIds.size() > MAX_REMEMBERED_LOCS)
					mostUsedLocationIds.remove(1);

				ae.setMostUsedLocationIds(mostUsedLocationIds);
				updateDB = true;
			}

			if (updateDB) {
				try {
					getAccessEntityManager().persist(ae);
				} catch (final SQLException e) {
					// A persist failure is only logged, and the login goes on with the in-memory
					// values.
					Helper.EXCEPTIONLOG(e);
				}
			}
			tehUser = UserToolbox.getUser(ae);
			final boolean revUserPw  = UserInfo.USER_REVALIDATE_DATA.ADMIN.equals(UserInfo.USER_REVALIDATE_DATA.getByString(ae.getUserPwRev()));
			// The expiry check applies only when the revalidation type is ADMIN, and only after
			// the password has been verified.
			if (revUserPw && UserToolbox.isUserPwExpired(ae.getUserPwExpire(), ae.getUserPwExpDate(), ae.getUserPwDay(), ae.getUserPwLoginCount()))
				throw new SessionException(SessionException.Type.LOGIN_FAILED, "Your account is expired, contact your administrator!");
		}
		// Rights come from the user's groups and forced rights, minus the licence-dependent
		// reporting rights. A user without AllowMultipleSessions has earlier interactive sessions
		// signed off before the new one is stored.
		final EffectiveRight effectiveRights = getEffectiveRights(tehUser);
		if (!effectiveRights.hasRight(PacsRight.AllowMultipleSessions))
			logoutAllActiveSessions(username);

		SessionEntity currentSessionEntity = null;
		String newMlac = null;
		if (null == currentSessionEntity) {
			currentSessionEntity = new SessionEntity();
			currentSessionEntity.setUserId(username);
			// A remote login reuses the remote session id and leaves the entity's address unset. A
			// local login records the peer address, creates a fresh id ending with this instance's
			// suffix and registers the workstation login.
			if (remoteInfo !=null)
				currentSessionEntity.setSessionId(remoteInfo.getSessionId());
			else {
				currentSessionEntity.setIpAddr(peerIp);
				currentSessionEntity.setSessionId(generateSessionId());
				try {
					// The returned mlac value is written back into auth for the caller. A database
					// failure here ends the login with a SERVER error before any session entity is
					// committed.
					newMlac = MultilevelAuthToolbox.persistUserWorkstationLogin(username, peerIp.getHostAddress(), auth.getUserAgent(), auth.getMlac());
				} catch (final SQLException e) {
					Helper.defaultCatch(e);
					throw new SessionException(SessionException.Type.SERVER, e.getMessage());
				}
				auth.setMlac(newMlac);
			}
		}
		final Date now = new Date();
		// Every field is reset, so the entity starts LoggedIn with sign-on and last-seen equal to
		// now, no sign-off, no workstation and an empty Others text.
		currentSessionEntity.setSignStat(SignStat.LoggedIn);
		currentSessionEntity.setWorkstationId(null);
		currentSessionEntity.setSignOn(now);
		currentSessionEntity.setSignOff(null);
		currentSessionEntity.setLastSeen(now);
		currentSessionEntity.setOthers("");
		// NOT_PROVIDED is stored as a null location id. Any other location, NO_LOCATION included,
		// is stored by its id.
		if (location.equals(Location.NOT_PROVIDED))
			currentSessionEntity.setLocationId(null);
		else
			currentSessionEntity.setLocationId(location.getId());

		try	{
			// A failed commit is only logged, and a signed session is still returned for the
			// uncommitted entity.
			currentSessionEntity.commit();
		} catch (final SQLException e) {
			Helper.defaultCatch(e);
		}

		//handle older sessions
		getSessionEntityManager().deleteOldSessionEntities(currentSessionEntity.getUserId(), currentSessionEntity.getSessionId());

		// The secure flag is computed from peerIp, not from the entity's address, which stays null
		// on the remote path.
		final BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, tehUser,
				location, isIpSecure(peerIp), currentSessionEntity.getSignStat());
		return createEnvelope(bareSession);
	}

	/**
	 * Exact, case-sensitive match against the two fixed ids. A null username returns false.
	 */
	public static boolean isStaticUser(final String username)
	{
		final String[] staticUsers = {SUPPORTUSERID, RESELLERUSERID};
		for (final String s : staticUsers)
		{
			if (s.equals(username)) return true;
		}
        return false;
	}

	/**
	 * Authenticates the reseller id from resPW.rec under CONF, and the support id from static.rec
	 * under CONF or, when that file is missing, under MAIN_HOME. The built user belongs to one
	 * Support group with no location requirement. That group holds only Support for the reseller
	 * or SupportRightForSupportUser for the support id, and the user gets the given location.
	 */
	private static User loginStaticUser(final String username, final String password, final Location location) throws SessionException
	{
		boolean isReseller = RESELLERUSERID.equals(username);
		boolean isSupport = SUPPORTUSERID.equals(username);
		final IMProperties staticProps = new IMProperties();
		String prpName = IMEnvBase.getEnv("CONF")+(isReseller? "/resPW.rec": "/static.rec");

		// if no static.rec in $CONF, look in $MAIN_HOME
		if (!new File(prpName).exists() && !isReseller)
			prpName = IMEnvBase.getEnv("MAIN_HOME")+"/static.rec";

		staticProps.recRead(prpName);
		// A missing or empty record file rejects the login through the one-argument
		// SessionException constructor, not with the LOGIN_FAILED type.
		if (staticProps.isEmpty())
			throw new SessionException("Wrong username or password.");

		final String encodedTruePasswd = staticProps.getProperty("PASSWD");
		// PASSWD holds the encoded password that Helper.checkPwd compares with the typed one.
		if (!Helper.checkPwd(password, encodedTruePasswd))
			throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");

		final AccessList accessList = new AccessList();
		if(isReseller)
		{
			accessList.allow(PacsRight.Support);
		}
		else if (isSupport)
		{	// give the right to user who login with support account
			accessList.allow(PacsRight.SupportRightForSupportUser);
		}
		final AccessList forcedRights = new AccessList();
		final Set<String> visibleGroupIdsForMessaging = new HashSet<String>();
		final Group supportGroup = new Group("Support");
		supportGroup.setAccessList(accessList);
		supportGroup.setLocationNeeded(YesNoDefaultValue.No);
		supportGroup.setTimezone("");
		// The support group's own id is the only group visible for messaging.
		visibleGroupIdsForMessaging.add(supportGroup.getId());

		// The user id and the display name are both the static id, and forced rights stay empty,
		// so all rights come from the group.
		final User tehUser = new User(username, username, Arrays.asList(location), forcedRights, Arrays.asList(supportGroup), supportGroup, visibleGroupIdsForMessaging);

		return tehUser;
	}

	/**Login as the given user or group without password check
	 * 
	 * @param sessionUser The sessionUser
	 * @return Encoded BareSession object 
	 */
	public static Envelope loginWithKey(final String sessionUser) throws SessionException {
		// The session is bound to this host's own address, not to any caller address.
		InetAddress clientIp = null;
		try {
			clientIp = InetAddress.getLocalHost();
		} catch (final UnknownHostException e1) {
			e1.printStackTrace();
		}
		EffectiveRight effectiveRights;
		User user;
		// A leading # marks a group id. The session user then stands for the group and carries
		// exactly the rights the group allows in its rights table, used both as forced rights and
		// as the effective set.
		if (sessionUser.startsWith("#")) {
			final Group group = new Group("None");
			group.setLocationNeeded(YesNoDefaultValue.No);
			group.setTimezone("");

			final AccessList forcedRigts = new AccessList();
			final List<Right> allowedRights = new ArrayList<>();
			for (final GroupRightsEntity entity : getGroupRightsEntityManager().findByGroupId(sessionUser)) {
				// Only Allow entries count. A right key the user manager no longer knows is
				// printed and skipped.
				if (IMTypeAR.Value.Allow.equals(entity.getAccessType()))
					try {
						final Right right = getUserManager().getRight(entity.getRightKey());
						forcedRigts.allow(right);
						allowedRights.add(right);
					} catch (final NotFoundException e) {
						e.printStackTrace();
					}
			}
			effectiveRights = createEffectiveRight(allowedRights);
			user = new User(sessionUser, "Group " + sessionUser, new ArrayList<>(), forcedRigts,
					Arrays.asList(group), group,
					new HashSet(Arrays.asList(sessionUser)));
		} else {
			final AccessEntity ae = getAccessEntityManager().getEntityNoThrow(sessionUser);
			// An id with no access entity becomes the System User @system. Its group allows every
			// right the server role supports, and its effective rights are all PacsRight values
			// filtered by createEffectiveRight. The session entity is still stored under the
			// requested id.
			if (ae == null) {
				final ServerRole product = ServerRole.get();
				effectiveRights = createEffectiveRight(PacsRight.values());
				final AccessList accessList = new AccessList();
				for (final Right r : product.supportedRights())
					accessList.allow(r);
				final List<Location> locationsList = new ArrayList<Location>();
				final AccessList forcedRigts = new AccessList();
				final Set<String> visibleGroupIdsForMessaging = UserToolbox.getAllGroupIds();
				final Group group = new Group("System");
				group.setAccessList(accessList);
				group.setLocationNeeded(YesNoDefaultValue.No);
				group.setTimezone("");
				user = new User("@system", "System User", locationsList, forcedRigts,
						Arrays.asList(group), group, visibleGroupIdsForMessaging);
			} else {
				user = UserToolbox.getUser(ae);
				effectiveRights = getEffectiveRights(user);
			}
		}

		SessionEntity currentSessionEntity = null;
		// Reuses the first stored System session of this id from this host whose id contains an
		// underscore. Entries without one are deleted so later lookups skip them.
		for (final SessionEntity se : getSessionEntityManager().getSessions(sessionUser, SignStat.System, clientIp.getHostAddress())) {
			try {
				getDeviceForSession(se.getSessionId());
			} catch (final RuntimeException e) {
				// malformed session id, drop the session
				getSessionEntityManager().remove(se.getSessionId());
				continue;
			}

			currentSessionEntity = se;
			break;
		}

		// A new System entity is created only when no usable one was found. Either way the fields
		// below are reset and committed, so a reused entity gets a fresh sign-on time.
		if (null == currentSessionEntity) {
			currentSessionEntity = new SessionEntity();
			currentSessionEntity.setUserId(sessionUser);
			currentSessionEntity.setIpAddr(clientIp);
			currentSessionEntity.setSessionId(generateSessionId());
			currentSessionEntity.setSignStat(SignStat.System);
		}
		final Date now = new Date();
		currentSessionEntity.setWorkstationId(null);
		currentSessionEntity.setSignOn(now);
		currentSessionEntity.setSignOff(null);
		currentSessionEntity.setLastSeen(now);
		currentSessionEntity.setOthers("");
		currentSessionEntity.setLocationId(null);

		try	{
			currentSessionEntity.commit();
		} catch (final SQLException e) {
			Helper.defaultCatch(e);
		}

		// The location is always NOT_PROVIDED, and the secure flag comes from the stored host
		// address.
		final BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, user,
				Location.NOT_PROVIDED, isIpSecure(currentSessionEntity.getIpAddr()), currentSessionEntity.getSignStat());
		return createEnvelope(bareSession);
	}

	private static BareUserSession getServiceBareSession(final LoginWithKeyModule module, final String onBehalfOf) throws SessionException {
		if(module == null)
			throw new SessionException(SessionException.Type.LOGIN_FAILED, "No service name");

		InetAddress clientIp = null;
		try {
			clientIp = InetAddress.getLocalHost();
		} catch (final UnknownHostException e1) {
			e1.printStackTrace();
		}

		EffectiveRight effectiveRights;
		User user;
		if (module.mayImpersonate() && onBehalfOf !=null) {
			if (onBehalfOf.startsWith("#")) {
                            // Group user
				final Group group = new Group("None");
				group.setLocationNeeded(YesNoDefaultValue.No);
				group.setTimezone("");

				final AccessList forcedRigts = new AccessList();
				final List<Right> allowedRights = new ArrayList<>();
				// The leading # is stripped for the rights lookup, while the user id keeps it.
				for (final GroupRightsEntity entity : getGroupRightsEntityManager().findByGroupId(onBehalfOf.substring(1))) {
					if (IMTypeAR.Value.Allow.equals(entity.getAccessType()))
						try {
							final Right right = getUserManager().getRight(entity.getRightKey());
							forcedRigts.allow(right);
							allowedRights.add(right);
						} catch (final NotFoundException e) {
							e.printStackTrace();
						}
				}
				effectiveRights = createEffectiveRight(allowedRights);
				user = new User(onBehalfOf, "Group " + onBehalfOf, new ArrayList<>(), forcedRigts,
						Arrays.asList(group), group,
						new HashSet(Arrays.asList(onBehalfOf)));
			} else {
                            //Normal user 
				final AccessEntity ae = getAccessEntityManager().getEntityNoThrow(onBehalfOf);
				if (ae == null) {
                                        if (!"@system".equals(onBehalfOf))
						throw new SessionException(SessionException.Type.LOGIN_FAILED, "Non existing user: " + onBehalfOf);

					// Wrapped in an ArrayList because createEffectiveRight removes unsupported
					// rights in place, which a fixed-size list would reject.
					effectiveRights = createEffectiveRight(new ArrayList(Arrays.asList(PacsRight.values())));
					final AccessList accessList = new AccessList();
					// This System group allows every PacsRight, not only those the server role
					// supports. The effective set above is still filtered.
					for (final Right r : PacsRight.values())
						accessList.allow(r);
					final List<Location> locationsList = new ArrayList<Location>();
					final AccessList forcedRigts = new AccessList();
					final Set<String> visibleGroupIdsForMessaging = UserToolbox.getAllGroupIds();
					final Group group = new Group("System");
					group.setAccessList(accessList);
					group.setLocationNeeded(YesNoDefaultValue.No);
					group.setTimezone("");
					user = new User("@system", "System User", locationsList, forcedRigts,
							Arrays.asList(group), group, visibleGroupIdsForMessaging);
				} else {
					user = UserToolbox.getUser(ae);
					effectiveRights = getEffectiveRights(user);
				}
			}
		} else {
			// Non-impersonating path, also taken when onBehalfOf is null: the module name is the
			// user, and its rights are the module's own.
			effectiveRights = createEffectiveRight(module.getRights());
			final AccessList accessList = new AccessList();
			for (final Right r : module.getRights()) 
				accessList.allow(r);
			final Set<String> visibleGroupIdsForMessaging = UserToolbox.getAllGroupIds();
			final Group group = new Group("System");
			group.setAccessList(accessList);
			group.setLocationNeeded(YesNoDefaultValue.No);
			group.setTimezone("");
			user = new User(module.getModuleName(), module.getModuleName(), new ArrayList<>(), new AccessList(),
					Arrays.asList(group), group, visibleGroupIdsForMessaging);
		}

		SessionEntity currentSessionEntity = null;
		// Looks up by the resulting user id, which is the impersonated id, @system or the module
		// name, and takes the first match.
		for (final SessionEntity se : getSessionEntityManager().getSessions(user.getUserId(), SignStat.System, clientIp.getHostAddress())) {
			currentSessionEntity = se;
			break;
		}

		if (null == currentSessionEntity) {
			currentSessionEntity = new SessionEntity();
			currentSessionEntity.setUserId(user.getUserId());
			currentSessionEntity.setIpAddr(clientIp);
			currentSessionEntity.setSessionId(generateSessionId());
			currentSessionEntity.setSignStat(SignStat.System);
		}
		final Date now = new Date();
		currentSessionEntity.setWorkstationId(null);
		currentSessionEntity.setSignOn(now);
		currentSessionEntity.setSignOff(null);
		currentSessionEntity.setLastSeen(now);
		currentSessionEntity.setOthers("");
		currentSessionEntity.setLocationId(null);

		try	{
			currentSessionEntity.commit();
		} catch (final SQLException e) {
			Helper.defaultCatch(e);
		}

		final BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, user,
				Location.NOT_PROVIDED, isIpSecure(currentSessionEntity.getIpAddr()), currentSessionEntity.getSignStat());
		// Returned unsigned. loginForService and wrapRmiSession sign it through createEnvelope.
		return bareSession;
	}

	/**
	 * Signs the session built by getServiceBareSession. Failures in either step surface as
	 * SessionException.
	 */
	public static Envelope loginForService(final LoginWithKeyModule module, final String onBehalfOf) throws SessionException {
		final BareUserSession bareSession = getServiceBareSession(module, onBehalfOf);
		return createEnvelope(bareSession);
	}

	/**
	 * Logs an existing user in without a password at a caller-chosen address. For a service login,
	 * the first stored System session of that user at that address is reused and other sessions
	 * stay untouched. Otherwise a new LoggedIn session is always created, after the user's
	 * LoggedIn sessions are signed off if the user lacks AllowMultipleSessions.
	 */
	public static Envelope loginWithKeyIntoAddress(final String sessionUser, final InetAddress clientIp, final boolean isService) throws SessionException {
		if (clientIp == null)
			throw new SessionException(SessionException.Type.LOGIN_FAILED, "Client ip cannot be null!");

		final AccessEntity ae = getAccessEntityManager().getEntityNoThrow(sessionUser);
		if (ae == null) 
			throw new SessionException(SessionException.Type.LOGIN_FAILED, "Non existing user: " + sessionUser);

		final User user = UserToolbox.getUser(ae);
		final EffectiveRight effectiveRights = getEffectiveRights(user);

		SessionEntity currentSessionEntity = null;
		if (isService) {
			for (final SessionEntity se : getSessionEntityManager().getSessions(sessionUser, SignStat.System, clientIp.getHostAddress())) {
				currentSessionEntity = se;
				break;
			}
		} else if (!effectiveRights.hasRight(PacsRight.AllowMultipleSessions)) {
			final List<SessionEntity> sessions = getSessionEntityManager().getSessions(sessionUser, SignStat.LoggedIn);
			for (final SessionEntity se : sessions)
				logoutInternal(se);
		}

		if (null == currentSessionEntity) {
			currentSessionEntity = new SessionEntity();
			currentSessionEntity.setUserId(sessionUser);
			currentSessionEntity.setSessionId(generateSessionId());
			currentSessionEntity.setSignStat(isService?SignStat.System:SignStat.LoggedIn);
		}
		final Date now = new Date();
		// The address is set on reused entities as well as new ones.
		currentSessionEntity.setIpAddr(clientIp);
		currentSessionEntity.setWorkstationId(null);
		currentSessionEntity.setSignOn(now);
		currentSessionEntity.setSignOff(null);
		currentSessionEntity.setLastSeen(now);
		currentSessionEntity.setOthers("");
		currentSessionEntity.setLocationId(null);

		try	{
			currentSessionEntity.commit();
		} catch (final SQLException e) {
			Helper.defaultCatch(e);
		}

		// Old-session cleanup runs only for LoggedIn sessions, so service logins leave older
		// entries in place.
		if (SignStat.LoggedIn.equals(currentSessionEntity.getSignStat()))
		//handle older sessions
			getSessionEntityManager().deleteOldSessionEntities(currentSessionEntity.getUserId(),currentSessionEntity.getSessionId());

		final BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, user,
				Location.NOT_PROVIDED, isIpSecure(currentSessionEntity.getIpAddr()), currentSessionEntity.getSignStat());
		return createEnvelope(bareSession);
	}

	/**Create a prefetch session for a viewer
	 * 
	 * @param viewerIp The address of the client that every prefetch session should belong to.
	 * @param viewerId The viewerId for the session.
	 * @return Encoded BareSession object 
	 */
	public static Envelope createPrefetchSession(final InetAddress viewerIp, final String viewerId) throws SessionException {
		// At least one stored session must exist for this viewer address and viewer id. The user
		// of the first one becomes the prefetch session's user, along with that user's current
		// rights.
		final List<SessionEntity> prevViewerSessions = getSessionEntityManager().getSessionsByViewer(viewerIp.getHostAddress(), viewerId);
		if(prevViewerSessions.size() == 0)
			throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "No session found for IP ("+viewerIp.getHostAddress()+") and viewer ("+viewerId+")");

		User tehUser = null;
		try {
			tehUser = UserToolbox.getUserByUserId(prevViewerSessions.get(0).getUserId());
		} catch (final NotFoundException ex) {
			throw new SessionException(SessionException.Type.LOGIN_FAILED, "No user ("+prevViewerSessions.get(0).getUserId()+") found for prefetch session for IP ("+viewerIp.getHostAddress()+") and viewer ("+viewerId+")");
		}

		// Queried again and filtered to Prefetch entries. Only the first such entry is removed
		// before the new prefetch session is stored.
		List<SessionEntity> prefetchSessions = getSessionEntityManager().getSessionsByViewer(viewerIp.getHostAddress(), viewerId);
		prefetchSessions = prefetchSessions.stream().filter(se1-> se1.getSignStat()==SignStat.Prefetch).collect(Collectors.toList());
		SessionEntity se = (prefetchSessions.size() > 0) ? prefetchSessions.get(0) : null;
		if (null != se) {
			Helper.INFOLOG("Discarding existing prefetch session "+se.getSessionId());
			getSessionEntityManager().remove(se.getSessionId());
		}


		final Date now = new Date();
		se = new SessionEntity();
		se.setUserId(tehUser.getUserId());
		se.setIpAddr(viewerIp);
		se.setSessionId(generateSessionId());
		se.setSignStat(SignStat.Prefetch);
		// Unlike the login paths, the workstation id here is set to the viewer id.
		se.setWorkstationId(viewerId);
		se.setSignOn(now);
		se.setSignOff(null);
		se.setLastSeen(now);
		se.setOthers("");
		se.setLocationId(null);

		try {
			se.commit();
		} catch (final SQLException e) {
			Helper.defaultCatch(e);
		}

		final EffectiveRight effectiveRight = getEffectiveRights(tehUser);
		// The location is NO_LOCATION, and the registered-viewer flag comes from settings for this
		// viewer id.
		final boolean isRegisteredViewer = getSettings().isRegisteredViewer(viewerId);
		final BarePrefetchSession bareSession = new BarePrefetchSession(se.getSessionId(), se.getIpAddr(), effectiveRight, tehUser, Location.NO_LOCATION,
				isIpSecure(se.getIpAddr()), se.getWorkstationId(), isRegisteredViewer, se.getSignStat());
		return createEnvelope(bareSession);
	}


	/**
	 * Recreate an existing user session and sign it with the private key
	 * 
	 * @param session The unsigned Session object instance
	 * @return Signed session object
	 */
	public static Envelope recreateSession(final Session session) throws SessionException {
		// Rebuilds the signed state of an existing session. User and rights are reloaded from the
		// database, while the session id, address, location and status come from the passed
		// session. A missing user fails with LOGIN_FAILED.
		final AccessEntity ae = getAccessEntityManager().getEntityNoThrow(session.getUser().getUserId());
		if (ae == null)
			throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");

		final User tehUser = UserToolbox.getUser(ae);
		final EffectiveRight effectiveRight = getEffectiveRights(tehUser);
		final SessionEntity sessionEntity = getSessionEntityManager().getSessionByID(session.getSessionId());
		String workstationID = null;
		// A session id with no stored entity is still re-signed, as a plain user session without a
		// workstation id.
		if (sessionEntity != null)
			workstationID = sessionEntity.getWorkstationId();

		boolean isRegisteredViewer = false;
		if (workstationID!=null)
			isRegisteredViewer = getSettings().isRegisteredViewer(workstationID);

		final Object sessionObj;
		// A registered viewer workstation yields a BareViewerSession, anything else a
		// BareUserSession. With no client address the previous secure flag is kept; otherwise it
		// is recomputed from the address.
		if (!isRegisteredViewer)
			sessionObj = new BareUserSession(session.getSessionId(), session.getClientAddress(), effectiveRight, tehUser,
					session.getLocation(), (session.getClientAddress()==null)?session.isSecureConnection():isIpSecure(session.getClientAddress()), session.getSignStat());
		else
			sessionObj = new BareViewerSession(session.getSessionId(), session.getClientAddress(), effectiveRight, tehUser,
					session.getLocation(), (session.getClientAddress()==null)?session.isSecureConnection():isIpSecure(session.getClientAddress()), workstationID, isRegisteredViewer, session.getSignStat());

		// Signs the same way as createEnvelope, casting to Serializable because the object may be
		// either session type.
		final SignedObject signedBareSession;
		try {
			final PrivateKey privateKey = getKeyManager().getPrivateKey();
			final Signature sig  = getKeyManager().getSignature();
			signedBareSession = new SignedObject((Serializable)sessionObj, privateKey, sig);
		} catch (final Exception ex) {
			ex.printStackTrace();
			throw new SessionException(SessionException.Type.SERVER, "Error during envelope creation with private key!");
		}

		final Envelope envelope = new Envelope(signedBareSession);
		return envelope;
	}

	/**
	 * Sets sign-off and last-seen to now, the status to SignedOff and Others to Logout, then
	 * commits. An entity already SignedOff is left unchanged, so repeated logouts keep the first
	 * sign-off time. Any other status, Timeout included, is overwritten.
	 */
	private static void logoutInternal(final SessionEntity se) {
		if (se.getSignStat() != SignStat.SignedOff) {
			final Date now = new Date();
			se.setLastSeen(now);
			se.setSignOff(now);
			se.setSignStat(SignStat.SignedOff);
			se.setOthers("Logout");
			try {
				se.commit();
			} catch (final SQLException e) {
				Helper.defaultCatch(e);
			}
		}
	}

	public static void logout(final Session session) {
		// Unlike logoutSession, this does not check for a missing entity, so the session must
		// still be stored.
		final SessionEntity se = getSessionEntityManager().getSessionByID(session.getSessionId());
		logoutInternal(se);
	}

	/*
	 * Internal
	 */

	private static long getTimeoutInMs() {
		// optTimeout is in minutes with default 60, giving 60*60*1000 = 3,600,000 ms. A value of 0
		// disables expiry in isTimedout and handleTimeouts, and a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(IMEnv.getConfigProperty(IMEnv.SECURITY_REC,"optTimeout","60"))*60*1000;
	}

	/**
	 * Throws SESSION_NOTFOUND, LOGIN_REQUIRED or SESSION_EXPIRED unless the session exists and is
	 * LoggedIn or Prefetch and not timed out. The timeout check may itself store the Timeout
	 * status. Any other status, such as System, passes through the empty default branch.
	 */
	public static void checkSession(final String sessionId) throws SessionException {
		final SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
		if (se == null)
			throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "Session ("+sessionId+") not found!");

		switch (se.getSignStat()) {
		case LoggedIn:       	
		case Prefetch:
			checkTimeout(se);
			break;
		case SignedOff:  
			throw new SessionException(SessionException.Type.LOGIN_REQUIRED, "User ("+se.getUserId()+") was signed off for session ("+se.getSessionId()+")");
		case Timeout:
			throw new SessionException(SessionException.Type.SESSION_EXPIRED, "Session ("+se.getSessionId()+") is already timed out for user ("+se.getUserId()+")");
		default:
		}
	}

	/**
	 * A missing last-seen time counts as timed out, even when timeouts are disabled.
	 */
	public static boolean isTimedout(final Date lastSeen) {
		if (lastSeen==null)
			return true;
		return isTimedout(lastSeen, new Date());
	}

	/**
	 * The comparison is strict. With a 60-minute timeout, a session last seen exactly 3,600,000 ms
	 * ago is still valid, and one millisecond later it is not. A zero timeout never expires
	 * anything.
	 */
	private static boolean isTimedout(final Date lastSeen, final Date now) {
		final long diff = now.getTime() - lastSeen.getTime();
		final long timeOutInMS = getTimeoutInMs();
		if (timeOutInMS == 0)
			return false;
		else
			return (diff>timeOutInMS);
	}

	/**
	 * True only for ids owned by another instance for which EnvelopeToolbox returns shared RMI
	 * info. Ids generated here always give false.
	 */
	private static boolean checkRemoteSessionValid(final SessionEntity se)
	{
		return(isSessionRemote(se.getSessionId()) &&	EnvelopeToolbox.getRmiSessionInfo(se.getSessionId(), false)!=null);
	}
	/**
	 * An expired session that another instance still reports as live has its last-seen refreshed
	 * instead of expiring. Otherwise the entity is stored as Timeout with sign-off now. Last-seen
	 * is left unchanged so the message can report the idle time.
	 */
	private static void checkTimeout(final SessionEntity se) throws SessionException {
		final Date now = new Date();
		if (isTimedout(se.getLastSeen(), now)) {
			//In case the session is on a remote instance, check the remote session
			if (checkRemoteSessionValid(se)) {	//If object is remote to current instance, then check if it is remotely updated
				updateLastSeen(se);
				return;
			}

			se.setSignStat(SignStat.Timeout);
			se.setSignOff(now);
			se.setOthers("Timeout");
			try {
				se.commit();
			} catch (final SQLException e) {
				Helper.defaultCatch(e);
			}
			// For example, last seen 61 minutes ago with the default setting gives a diff of
			// 3,660,000 ms against a timeout of 3,600,000 ms.
			final long diff = now.getTime() - se.getLastSeen().getTime();
			throw new SessionException(SessionException.Type.SESSION_EXPIRED, "Session ("+se.getSessionId()+") expired for user ("+se.getUserId()+"), last activity was ("+se.getLastSeen().toString()+") "+diff+"ms ago, which is greater than timeout value ("+getTimeoutInMs()+"ms)");
		}
	}

	public static void updateLastSeen(final String sessionId) {
		// The session id must exist, since the overload works on the looked-up entity directly.
		updateLastSeen(getSessionEntityManager().getSessionByID(sessionId));
	}

	/**
	 * Only last-seen changes, whatever the status. A commit failure is only logged.
	 */
	public static void updateLastSeen(final SessionEntity se) {
		final Date now = new Date();
		se.setLastSeen(now);
		try	{
			se.commit();
		} catch (final SQLException e) {
			Helper.defaultCatch(e);
		}
	}

	/**
	 * Lists one BaseUser per LoggedIn session whose idle time is at most the timeout, so a user
	 * with two live sessions appears twice. With timeout 0 every LoggedIn session counts.
	 */
	public static List<BaseUser> getLoggedInUsers() {
		final List<BaseUser> users = new ArrayList<BaseUser>();

		final long timeoutMillis = Long.parseLong(IMEnv.getConfigProperty(IMEnv.SECURITY_REC,"optTimeout","60"))*60*1000;
		final boolean bCheckTimeout = ( 0 !=timeoutMillis );
		final Date now = new Date();
		for (final SessionEntity se : getSessionEntityManager().getSessions(SignStat.LoggedIn)) {
			try {
				if (bCheckTimeout) {
					final long diff = now.getTime() - se.getLastSeen().getTime();
					if (diff <= timeoutMillis)
						users.add(UserToolbox.getBaseUser(null, se.getUserId()));
				} else
					users.add(UserToolbox.getBaseUser(null, se.getUserId()));

			} catch (final NotFoundException ex) {
				System.out.println("The thing that should not happen, has happened!");
				ex.printStackTrace();
			}
		}
		return users;
	}

	/**
	 * Keyed by user id, so when a user has several LoggedIn sessions only the last one iterated
	 * remains. The active flag is true for LoggedIn sessions seen within 900,000 ms, that is 15
	 * minutes, whatever timeout is configured.
	 */
	public static Map<String, LoginInfo> getLoggedInUserLoginInfo() {
		final Map<String, LoginInfo> result = new HashMap<>();
		for (final SessionEntity se : getSessionEntityManager().getSessions(SignStat.LoggedIn))
			result.put(se.getUserId(), new LoginInfo(se.getIpAddr().getHostAddress(), se.getSignOn(), se.getLastSeen(), se.getSignOff(), se.getSignStat(), (SignStat.LoggedIn.equals(se.getSignStat()) && ((new Date().getTime()-se.getLastSeen().getTime())<=900000))));
		return result;
	}

	public static LoginInfo getLoginInfo(final String userId) {
		final SessionEntity se = getSessionEntityManager().getLastRelevantSessionByUser(userId);
		if (se != null)
			return new LoginInfo(se.getIpAddr().getHostAddress(), se.getSignOn(), se.getLastSeen(), se.getSignOff(), se.getSignStat(), (SignStat.LoggedIn.equals(se.getSignStat()) && ((new Date().getTime()-se.getLastSeen().getTime())<=900000)));

		return new LoginInfo("0.0.0.0", new Date(0), new Date(0), new Date(0), SignStat.SignedOff, false);
	}

	/**
	 * Every session the manager returns for the given timeout is reported active, and the timeout
	 * is passed through unchanged.
	 */
	public static List<LoginInfo> getLoginInfoForDashlet(final String userId, final int timeout) {
		final List<SessionEntity> userSessions = getSessionEntityManager().getActiveSessionsByUser(userId, timeout);

		final List<LoginInfo> infoList = new ArrayList<LoginInfo>();
		for (final SessionEntity sess : userSessions)
			infoList.add(new LoginInfo(sess.getIpAddr().getHostAddress(), sess.getSignOn(), sess.getLastSeen(), sess.getSignOff(), sess.getSignStat(), true));

		return infoList;
	}

	/**
	 * Returns null when the session is unknown. It also returns null when a stored location id no
	 * longer resolves, since that NotFoundException is only printed.
	 */
	public static SessionInfo getSessionInfo(final String sessionId) {
		final SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
		if (se == null)
			return null;

		SessionInfo sessionInfo = null;
		try {
			Location loc = Location.NO_LOCATION;
			// The NO_LOCATION id is not looked up, while any other stored id must resolve.
			if (null != se.getLocationId() && se.getLocationId() != loc.getId())
				loc = LocationToolbox.getLocationById(se.getLocationId());

			sessionInfo = new SessionInfo(se.getSessionId(), se.getUserId(), se.getIpAddr().getHostAddress(), loc.getId(), se.getSignOn(), se.getLastSeen(), se.getSignStat(), se.getTimezoneId());
		} catch (final NotFoundException e) {
			e.printStackTrace();
		}
		return sessionInfo;
	}

	/**
	 * Lists only LoggedIn sessions that have not timed out. An unresolvable location is logged and
	 * reported as NO_LOCATION, and the session is still listed.
	 */
	public static List<SessionInfo> getUserSessions(final String userId) {
		final List<SessionInfo> sessions = new ArrayList<>();
		final List<SessionEntity> userSessions = getSessionEntityManager().getSessions(userId, SignStat.LoggedIn);
		final Date now = new Date();
		for (final SessionEntity se : userSessions)
			if (!isTimedout(se.getLastSeen(), now)) {
				Location loc = Location.NO_LOCATION;
				if (null != se.getLocationId())
					try {
						loc = LocationToolbox.getLocationById(se.getLocationId());
					} catch (final NotFoundException nfe) {
						loc = Location.NO_LOCATION;
						Helper.ERRORLOG(nfe.getMessage());
					}
						final SessionInfo sessionInfo = new SessionInfo(se.getSessionId(), userId, se.getIpAddr().getHostAddress(), loc.getId(), se.getSignOn(), se.getLastSeen(), se.getSignStat(), se.getTimezoneId());
						sessions.add(sessionInfo);
			}
		return sessions;
	}

	/**
	 * Unknown ids are ignored.
	 */
	public static void logoutSession(final String sessionId) {
		final SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
		if (null != se)
			logoutInternal(se);
	}

	/**
	 * Deletes every stored session of the user, whatever its status, instead of signing them off.
	 */
	public static void deleteUserSessions(final String userId) {
		final List<SessionEntity> userSessions = getSessionEntityManager().getSessions(userId);
		for (final SessionEntity se : userSessions)
			getSessionEntityManager().remove(se.getSessionId());
	}

	/**
	 * Before assigning the viewer id, removes sessions at the same address and viewer id whose
	 * user has a later session. The current session is then persisted with the new workstation id.
	 * The session must exist.
	 */
	public static void updateViewerId(final Session session, final String viewerId) throws SessionException {
		final SessionEntity se = getSessionEntityManager().getSessionByID(session.getSessionId());

		final List<SessionEntity> entities = getSessionEntityManager().getSessionsByIpWsid(se.getIpAddr(), viewerId);
		for (final SessionEntity entity : entities)
			if (getSessionEntityManager().hasLaterUserSession(entity.getUserId(), entity.getLastSeen()))
				getSessionEntityManager().remove(entity.getSessionId());

		se.setWorkstationId(viewerId);
		try {
			getSessionEntityManager().persist(se);
		} catch (final SQLException e) {
			Helper.defaultCatch(e);
		}
	}

	/**
	 * Stores the new address and updates the passed session object, then re-signs it through
	 * recreateSession so the secure flag is recomputed for that address.
	 */
	public static Envelope updateClientIP(final Session session, final InetAddress clientIP) throws SessionException {
		final SessionEntity se = getSessionEntityManager().getSessionByID(session.getSessionId());
		se.setIpAddr(clientIP);

		try {
			se.commit();
		} catch (final SQLException e) {
			Helper.defaultCatch(e);
		}
		session.setClientAddress(clientIP);
		return recreateSession(session);
	}

	/**
	 * Passes the timeout in seconds to the manager, so 3,600,000 ms becomes 3600; nothing is done
	 * for 0. Math.toIntExact throws ArithmeticException when the value leaves int range, and that
	 * is printed and the run skipped.
	 */
	public static void handleTimeouts() {
		try {
			final int time = Math.toIntExact(getTimeoutInMs()/1000);
			if (time>0)
				getSessionEntityManager().handleTimeouts(time);
		}
		catch (final ArithmeticException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Envelope subtype that wrapRmiSession uses for its signed state. Only code in this package
	 * can construct it.
	 */
	static public class RmiEnvelope extends Envelope {
		RmiEnvelope(final SignedObject signedBareSession) {
			super(signedBareSession);
		}

		private static final long serialVersionUID = 1L;

	}

	/**
	 * Turns session info shared by another instance into a local UserSession signed here. The peer
	 * address is resolved first, then a session id, a user id and a known sign status are
	 * required. System sessions become service sessions, while other statuses rebuild the static
	 * or database user with current rights and the shared location.
	 */
	public static Session wrapRmiSession(final SharedRmiSessionInfo info, final String peerIpStr) throws SessionException {
		InetAddress peerIP;
		try {
			peerIP = InetAddress.getByName(peerIpStr);
		} catch (final UnknownHostException uhe) {
			throw new SessionException("Error resolving remote address during session creation: \""+peerIpStr+"\"");
		}

		if(info==null)
			throw new SessionException("RmiSessionInfo is NULL!");
		if(info.m_sessionId==null)
			throw new SessionException("SessionId in RmiSessionInfo is NULL!");
		if(info.m_userId==null)
			throw new SessionException("UserId in RmiSessionInfo is NULL!");

		BareUserSession bareSession = null;
		final String sessionUser = info.m_userId;
		SignStat sessionSignStat = null;
		try{
			sessionSignStat = SignStat.getEnumByFieldValue(info.m_signStat);
		}catch(final IllegalArgumentException ex){
			throw new SessionException(ex.getMessage());
		}

		if (SignStat.System.equals(sessionSignStat)) {
			try{
				// @system maps to the CLASSES module acting as @system, and a known module name
				// maps to that module's own rights.
				if("@system".equals(sessionUser)) {
					bareSession = getServiceBareSession(LoginWithKeyModule.CLASSES, "@system");
					Helper.DEBUG("SessionToolbox.wrapRmiSession: Session created for CLASSES 'service' on behalf of OLD SYSTEM USER from remote address \""+peerIpStr+"\"");
                } else {
					final LoginWithKeyModule module = LoginWithKeyModule.fromModuleName(sessionUser);
					bareSession = getServiceBareSession(module, null);
					Helper.DEBUG("SessionToolbox.wrapRmiSession: Session created for user \""+sessionUser+"\" from remote address \""+peerIpStr+"\"");
                }
            }catch(final IllegalArgumentException ex){
				//MIXED MODE
				boolean sameVersion = true;
				// Reached when the user id is not a module name. The device id is the text after
				// the last underscore of the shared session id. When device versions match, the
				// user must have an access entity; otherwise the session is built on behalf of the
				// name without that check here.
				final String deviceId = SessionToolbox.getDeviceForSession(info.m_sessionId);
				try {
					sameVersion = DotcomToolbox.isSameDeviceVersion(deviceId);
				} catch (final Exception e) {
					Helper.defaultCatch(e);
					throw new SessionException("Failed to compare device versions! Dotcom Device ID: "+deviceId+" Service user:\"" + sessionUser + "\"");
				}
				if (sameVersion) {
					final AccessEntity access = getAccessEntityManager().getEntityNoThrow(sessionUser);
					if(access==null)
						throw new SessionException("Invalid service user: \""+sessionUser+"\"");
					bareSession = getServiceBareSession(LoginWithKeyModule.CLASSES, sessionUser);
					Helper.DEBUG("SessionToolbox.wrapRmiSession: Session created for CLASSES 'service' on behalf of user \""+sessionUser+"\" from remote address \""+peerIpStr+"\"");
                } else {
					bareSession = getServiceBareSession(LoginWithKeyModule.CLASSES, sessionUser);
					Helper.DEBUG("SessionToolbox.wrapRmiSession: MIXED MODE! Session created for CLASSES 'service' on behalf of user \""+sessionUser+"\" from remote address \""+peerIpStr+"\"");
				}
			}
		} else {
			User user = null;
			EffectiveRight effectiveRights = null;
			Location loc = Location.NOT_PROVIDED;
			// A location id that does not resolve is logged, and the session keeps NOT_PROVIDED.
			try{
				if(info.m_locationId!=null)
					loc = LocationToolbox.getLocationById(info.m_locationId);
			}
			catch(final NotFoundException e){
				Helper.ERRORLOG("The session "+info.m_sessionId+" contains the non-recognized locationid "+info.m_locationId);
			}

			// Builds the same Support-group user as loginStaticUser without reading the record
			// file, using the shared location.
			if (isStaticUser(sessionUser)) {
				final boolean isReseller = RESELLERUSERID.equals(sessionUser);
				final boolean isSupport = SUPPORTUSERID.equals(sessionUser);
				final AccessList accessList = new AccessList();
				if(isReseller) {
					accessList.allow(PacsRight.Support);
				} else if (isSupport) {	// give the right to user who login with support account
					accessList.allow(PacsRight.SupportRightForSupportUser);
				}
				final AccessList forcedRights = new AccessList();
				final Set<String> visibleGroupIdsForMessaging = new HashSet<String>();
				final Group supportGroup = new Group("Support");
				supportGroup.setAccessList(accessList);
				supportGroup.setLocationNeeded(YesNoDefaultValue.No);
				supportGroup.setTimezone("");

				visibleGroupIdsForMessaging.add(supportGroup.getId());
				user = new User(sessionUser, sessionUser, Arrays.asList(loc), forcedRights, Arrays.asList(supportGroup), supportGroup, visibleGroupIdsForMessaging);
				// Effective rights come from the group's allowed rights, filtered by
				// createEffectiveRight.
				effectiveRights = SessionToolbox.createEffectiveRight(accessList.getAllowedRights());
			}
			else {
				final AccessEntity ae = getAccessEntityManager().getEntityNoThrow(sessionUser);
				if (ae == null)
					throw new SessionException("Could not find user \"" + sessionUser + "\" (no access entity)");

				user = UserToolbox.getUser(ae);
				effectiveRights = getEffectiveRights(user);
			}
			// The shared session id is kept as is, so isSessionRemote treats it as remote unless
			// it carries this instance's suffix. The secure flag is based on the peer address.
			bareSession = new BareUserSession(info.m_sessionId, peerIP, effectiveRights, user, loc, SessionToolbox.isIpSecure(peerIP), SignStat.getEnumByFieldValue(info.m_signStat));
		}

		// The signed object is taken out of the ordinary envelope and rewrapped as an RmiEnvelope,
		// paired with the unsigned session and the shared info.
		final Envelope env = createEnvelope(bareSession);
		return new UserSession(new RmiEnvelope(env.getSignedBareSession()), bareSession, info);
	}

	public static void handleOldSessions() {
		// Removes stored sessions by age. The manager decides how the 365 passed here is applied.
		getSessionEntityManager().deleteOldSessionEntities(365);
	}

	/**
	 * Re-signs a stored module session with the module's current rights. The entity keeps its id,
	 * address and status, but sign-on and last-seen are reset to now and committed.
	 */
	private static Envelope recreateModuleSession(final LoginWithKeyModule module, final SessionEntity se) throws SessionException {
		final EffectiveRight effectiveRights = createEffectiveRight(module.getRights());
		final AccessList accessList = new AccessList();
		for (final Right r : module.getRights())
			accessList.allow(r);
		final Set<String> visibleGroupIdsForMessaging = UserToolbox.getAllGroupIds();
		final Group group = new Group("System");
		group.setAccessList(accessList);
		group.setLocationNeeded(YesNoDefaultValue.No);
		group.setTimezone("");
		final User user = new User(module.getModuleName(), module.getModuleName(), new ArrayList<>(), new AccessList(),
				Arrays.asList(group), group, visibleGroupIdsForMessaging);
		final Date now = new Date();
		se.setWorkstationId(null);
		se.setSignOn(now);
		se.setSignOff(null);
		se.setLastSeen(now);
		se.setOthers("");
		se.setLocationId(null);

		try	{
			se.commit();
		} catch (final SQLException e) {
			Helper.defaultCatch(e);
		}

		final BareUserSession bareSession = new BareUserSession(se.getSessionId(), se.getIpAddr(), effectiveRights, user,
				Location.NOT_PROVIDED, isIpSecure(se.getIpAddr()), se.getSignStat());
		return createEnvelope(bareSession);
	}

	/**
	 * Re-signs a stored session entity. Ids starting with @ must be module names, otherwise a
	 * DEFAULT SessionException is thrown. Other users must still have an access entity. A location
	 * id that no longer resolves is logged and replaced with NOT_PROVIDED, and a registered viewer
	 * workstation gives a BareViewerSession. Outside the module path, the entity is not changed or
	 * committed.
	 */
	public static Envelope recreateSession(final SessionEntity se) throws SessionException {
		if (se.getUserId().startsWith("@")) {
			try{
				final LoginWithKeyModule module = LoginWithKeyModule.fromModuleName(se.getUserId());
				return recreateModuleSession(module, se);
			}catch(final IllegalArgumentException ex){
				throw new SessionException(SessionException.Type.DEFAULT, "Module not exists: "+se.getUserId());
			}
		}

		final AccessEntity ae = getAccessEntityManager().getEntityNoThrow(se.getUserId());
		if (ae == null)
			throw new SessionException(SessionException.Type.DEFAULT, "User no longer exists: "+se.getUserId());

		final User tehUser = UserToolbox.getUser(ae);
		final EffectiveRight effectiveRights = getEffectiveRights(tehUser);
		Location location;
		if(se.getLocationId() == null)
			location = Location.NOT_PROVIDED;
		else
			try {
				location = LocationToolbox.getLocationById(se.getLocationId());
			}catch(final NotFoundException e) {
				Helper.EXCEPTIONLOG(e);
				location = Location.NOT_PROVIDED;
			}
		final String workstationID = se.getWorkstationId();

		boolean isRegisteredViewer = false;
		if (workstationID != null)
			isRegisteredViewer = getSettings().isRegisteredViewer(workstationID);
		BareSession bareSession = null;

		final Object sessionObj;
		if (!isRegisteredViewer)
			sessionObj = new BareUserSession(se.getSessionId(), se.getIpAddr(), effectiveRights, tehUser,
					location, isIpSecure(se.getIpAddr()), se.getSignStat());
		else
			sessionObj = new BareViewerSession(se.getSessionId(), se.getIpAddr(), effectiveRights, tehUser,
					location, isIpSecure(se.getIpAddr()), workstationID, isRegisteredViewer, se.getSignStat());
		return createEnvelope((BareSession)sessionObj);
	}

	/**
	 * Starts from the rights granted by the user's groups and forced rights. When
	 * TabBean.hasLicense(512) is false, Transcribe, Report and DeleteReport are removed from the
	 * result.
	 */
	private static EffectiveRight getEffectiveRights(final User user) {
		final EffectiveRight effectiveRights = UserToolbox.getEffectiveRightFromGroups(user.getGroups(), user.getForcedRights());
		if (!TabBean.hasLicense(512)) {
			effectiveRights.removeRight(PacsRight.Transcribe);
			effectiveRights.removeRight(PacsRight.Report);
			effectiveRights.removeRight(PacsRight.DeleteReport);
		}
		return effectiveRights;
	}

	public static List<String> getActiveViewerSessions(final String userId) {
		// The configured value is passed to getActiveSessionsByUser as given. A non-numeric
		// setting falls back to 60 instead of failing.
		String inactivityTimeoutProp = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optTimeout.toString(), "60");
		int inactivityTimeout = Integer.valueOf("60");
		try {
			inactivityTimeout = Integer.valueOf(inactivityTimeoutProp);
		} catch (final NumberFormatException ex) {

		}
		final List<SessionEntity> userSessions = getSessionEntityManager().getActiveSessionsByUser(userId, inactivityTimeout);

		final List<String> viewerSessionIdList = new ArrayList<String>();
		// Only sessions with a workstation id count as viewer sessions, and their session ids are
		// returned.
		for (final SessionEntity se : userSessions) {
			final String wsId = se.getWorkstationId();
			if (wsId != null)
				viewerSessionIdList.add(se.getSessionId());
		}

		return viewerSessionIdList;
	}
}
