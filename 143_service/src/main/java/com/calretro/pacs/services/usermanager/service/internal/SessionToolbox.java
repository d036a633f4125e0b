/*
 * Manages user sessions: it creates session records for password, remote, key-based and prefetch
 * logins, and wraps a snapshot of the user and their effective rights in an envelope signed with
 * the key manager's private key. Each login path resolves a User and an EffectiveRight, may sign
 * off the user's earlier sessions when multiple sessions are not allowed, fills and persists a
 * SessionEntity, and then signs a BareUserSession or BarePrefetchSession. All session state lives
 * in the session entity manager, and the sign status (LoggedIn, Prefetch, System, SignedOff,
 * Timeout) decides how later checks treat a session. Expiry is measured from the last-seen stamp
 * against the optTimeout minutes in the security config, where zero disables expiry.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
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
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.session.BarePrefetchSession;
import com.calretro.pacs.services.usermanager.client.session.BareSession;
import com.calretro.pacs.services.usermanager.client.session.BareUserSession;
import com.calretro.pacs.services.usermanager.client.session.SessionConst;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntity;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntity;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.LocalIp;
import mellevex.types.enumeration.IMTypeAR;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignedObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Only static helpers; entity managers, the user manager and the key manager come from the
 * BaseToolbox accessors.
 */
public class SessionToolbox extends BaseToolbox implements SessionConst {
    /**
     * Cap on the per-user list of remembered login locations; once the list grows past it, one
     * entry is dropped on each login.
     */
    private static final int MAX_REMEMBERED_LOCS = 100;
    /**
     * Fixed user id that never has an access record and is checked against a property file by
     * loginStaticUser.
     */
    private static final String RESELLERUSERID = "+reseller+";
    private static final String SUPPORTUSERID = "@support";
    /**
     * Every session id generated on this server ends with an underscore plus this server's id,
     * which is how local ids are told apart from ids created elsewhere.
     */
    private static final String LOCALSESSIONIDSUFFIX = "_" + DotcomConfig.selfId();

    /**
     * Any id without this server's suffix counts as remote, including ids created by another
     * server's generateSessionId.
     */
    public static boolean isSessionRemote(String sessionId) {
	return !sessionId.endsWith(LOCALSESSIONIDSUFFIX);
    }

    /**
     * Returns the text after the last underscore, which for locally generated ids is the server
     * id; for example "ab1_srv" gives "srv". An id with no underscore throws.
     */
    public static String getDeviceForSession(String sessionId) {
	int p = sessionId.lastIndexOf('_');
	if (p < 0) {
	    throw new RuntimeException("Malformed sessionID: " + sessionId);
	}
	return sessionId.substring(p + 1);
    }

    private static String getRandomStr(int length) {
	// A UUID string without dashes has 32 hex characters, so a length above 32 makes substring
	// throw.
	return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }

    private static String generateSessionId() {
	// The id is built from 5 random hex characters, the current milliseconds, the Helper counter,
	// and the local suffix, so getDeviceForSession and isSessionRemote can read it back.
	return SessionToolbox.getRandomStr(5) + String.valueOf(System.currentTimeMillis()) + String.valueOf(Helper.getCounter()) + LOCALSESSIONIDSUFFIX;
    }

    /**
     * With optSecure set to "Auto", an address is secure only when it is not local, using
     * CONF/secureIPs.cfg as the local list if that file exists. "On" marks every address secure,
     * and any other value, including the default "Off", marks none secure.
     */
    private static boolean isIpSecure(InetAddress address) {
	boolean bSec = true;
	String regIP = address.getHostAddress();
	if (IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optSecure", "Off").equals("Auto")) {
	    String secConf = IMEnvBase.getEnv("CONF") + "/secureIPs.cfg";
	    if (new File(secConf).exists()) {
		bSec = !LocalIp.isLocal(regIP, secConf);
	    } else {
		bSec = !LocalIp.isLocal(regIP);
	    }
	} else {
	    bSec = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optSecure", "Off").equals("On");
	}
	return bSec;
    }

    /**
     * SignedObject serializes the bare session and signs those bytes, so receivers can verify the
     * rights snapshot with the matching public key. Any failure is printed and rethrown as a
     * SERVER SessionException.
     */
    private static Envelope createEnvelope(BareSession bareSession) throws SessionException {
	try {
	    PrivateKey privateKey = getKeyManager().getPrivateKey();
	    Signature sig = getKeyManager().getSignature();
	    SignedObject signedBareSession = new SignedObject(bareSession, privateKey, sig);
	    return new Envelope(signedBareSession);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    throw new SessionException(SessionException.Type.SERVER, "Error during envelope creation with private key!");
	}
    }

    /**
     * Returns true only when an access record exists and Helper.checkPwd accepts the password; an
     * unknown user or a missing hash algorithm gives false.
     */
    public static boolean checkPassword(String userId, String password) {
	AccessEntity ae = getAccessEntityManager().getAccessByUserId(userId);
	if (ae == null) {
	    return false;
	}
	boolean passwordOk = false;

	try {
	    passwordOk = Helper.checkPwd(password, ae.getPassword());
	} catch (NoSuchAlgorithmException e1) {
	    e1.printStackTrace();
	}

	return passwordOk;
    }

    /**
     * Local password login; because no remote info is passed, the password check in the shared
     * login can never be skipped.
     */
    public static Envelope login(String username, String password, InetAddress clientIp, Location location) throws SessionException {
	return login(username, password, clientIp, location, null);
    }

    /**
     * Logs in a session that already exists elsewhere, reusing its session id without a password.
     * A null location id gives NOT_PROVIDED; otherwise the id must match one of the user's
     * locations or NO_LOCATION, or the login fails with LOCATION_NOTFOUND.
     */
    public static Envelope login(SessionInfo remoteInfo, InetAddress peerIp) throws SessionException {
	Location location = Location.NOT_PROVIDED;
	String username = remoteInfo.getUserId();
	Integer locId = remoteInfo.getLocationId();
	if (locId != null) {
	    List<Location> locations = LocationToolbox.getLocationsForUser(username);
	    // Adding NO_LOCATION lets a remote session that carries the no-location id still match.
	    locations.add(Location.NO_LOCATION);
	    Optional<Location> optLoc = locations.stream().filter(l -> l.getId() == locId).findFirst();
	    location = optLoc.orElseThrow(() -> new SessionException(SessionException.Type.LOCATION_NOTFOUND, "User can't sign in from given location"));
	}
	return login(username, null, peerIp, location, remoteInfo);
    }

    /**
     * Shared login path. The two static users skip the access table; all other users need an
     * access record, and their password is skipped only when password is null and remoteInfo is
     * present.
     */
    private static Envelope login(String username, String password, InetAddress peerIp, Location location, SessionInfo remoteInfo) throws SessionException {
	AccessEntity ae;
	User tehUser = null;
	if (isStaticUser(username)) {
	    tehUser = loginStaticUser(username, password, location);
	} else {
	    ae = getAccessEntityManager().getAccessByUserId(username);

	    if (ae == null) {
		throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password");
	    }
	    boolean passwordOk = false;
	    // A null password is accepted only on the remote path; a local login with a null password
	    // still goes to checkPwd.
	    if (password == null && remoteInfo != null) {
		passwordOk = true;
	    } else {
		try {
		    passwordOk = Helper.checkPwd(password, ae.getPassword());
		} catch (NoSuchAlgorithmException e1) {
		    e1.printStackTrace();
		}

		if (!passwordOk) {
		    throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password");
		}
	    }

	    // The login is considered successful at this point. We update access entity fields if necessary.
	    boolean updateDB = UserInfo.USER_PW_EXPIRE_TYPE.LOGINS.equals(UserInfo.USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire()));
	    ae.setUserPwLoginCount(ae.getUserPwLoginCount() + 1);

	    // The location id is appended, and once the list exceeds 100 the element at index 1 is
	    // removed, so a 101-entry list goes back to 100 while index 0 stays.
	    if (!location.equals(Location.NOT_PROVIDED)) {
		List<Integer> mostUsedLocationIds = ae.getMostUsedLocationIds();
		mostUsedLocationIds.add(location.getId());
		if (mostUsedLocationIds.size() > MAX_REMEMBERED_LOCS) {
		    mostUsedLocationIds.remove(1);
		}
		ae.setMostUsedLocationIds(mostUsedLocationIds);
		updateDB = true;
	    }

	    if (updateDB) {
		getAccessEntityManager().persist(ae);
	    }

	    // The count and location were already persisted, so a login rejected by the expiry check
	    // below still increments the login count.
	    tehUser = UserToolbox.getUser(ae);

	    // If the password of the user expired, we can not log in.
	    if (UserInfo.USER_REVALIDATE_DATA.ADMIN.equals(UserInfo.USER_REVALIDATE_DATA.getByString(ae.getUserPwRev()))
		    && UserToolbox.isUserPwExpired(ae.getUserPwExpire(), ae.getUserPwExpDate(), ae.getUserPwDay(), ae.getUserPwLoginCount())) {
		throw new SessionException(SessionException.Type.LOGIN_FAILED, "Your account is expired, contact your administrator!");
	    }
	}
	// Rights come from the user's groups plus forced rights; the same object drives the
	// multi-session check and goes into the envelope.
	EffectiveRight effectiveRights = UserToolbox.getEffectiveRightFromGroups(tehUser.getGroups(), tehUser.getForcedRights());

	// Check if multiple sessions allowed for this user. If not, log out all previous.
	if (!effectiveRights.hasRight(PacsRight.AllowMultipleSessions)) {
	    List<SessionEntity> sessionEntites = getSessionEntityManager().getSessions(username);
	    for (SessionEntity se : sessionEntites) {
		if (se.getSignStat() != SignStat.Prefetch && se.getSignStat() != SignStat.System) {
		    logoutInternal(se);
		}
	    }
	}

	// The entity always starts as null, so every login here creates a new session record.
	SessionEntity currentSessionEntity = null;
	if (null == currentSessionEntity) {
	    currentSessionEntity = new SessionEntity();
	    currentSessionEntity.setUserId(username);
	    // The remote path keeps the remote session id and sets no IP; the local path stores the
	    // peer IP, a fresh local id and a workstation login record.
	    if (remoteInfo != null) {
		currentSessionEntity.setSessionId(remoteInfo.getSessionId());
	    } else {
		currentSessionEntity.setIpAddr(peerIp);
		currentSessionEntity.setSessionId(generateSessionId());
		MultilevelAuthToolbox.persistUserWorkstationLogin(username, peerIp.getHostAddress());
	    }

	}
	Date now = new Date();
	currentSessionEntity.setSignStat(SignStat.LoggedIn);
	currentSessionEntity.setWorkstationId(null);
	currentSessionEntity.setSignOn(now);
	currentSessionEntity.setSignOff(null);
	currentSessionEntity.setLastSeen(now);
	currentSessionEntity.setOthers("");
	// NOT_PROVIDED is stored as a null location id, while NO_LOCATION keeps its own id.
	if (location.equals(Location.NOT_PROVIDED)) {
	    currentSessionEntity.setLocationId(null);
	} else {
	    currentSessionEntity.setLocationId(location.getId());
	}

	getSessionEntityManager().persist(currentSessionEntity);

	// The secure flag is computed from peerIp, not from the stored entity address.
	BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, tehUser, location, isIpSecure(peerIp), currentSessionEntity.getSignStat());
	return createEnvelope(bareSession);
    }

    /**
     * Exact, case-sensitive match against the two static ids.
     */
    public static boolean isStaticUser(String username) {
	String[] staticUsers = { SUPPORTUSERID, RESELLERUSERID };
	for (String s : staticUsers) {
	    if (s.equals(username)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Reseller reads CONF/resPW.rec; support reads CONF/static.rec and falls back to
     * MAIN_HOME/static.rec if that file is missing. The encoded password must equal PASSWD, and
     * the user gets a synthetic Support group.
     */
    private static User loginStaticUser(String username, String password, Location location) throws SessionException {
	AccessList forcedRights;
	Group supportGroup;
	AccessList accessList;
	boolean isReseller;
	boolean isSupport;
	User tehUser;
	isReseller = RESELLERUSERID.equals(username);
	isSupport = SUPPORTUSERID.equals(username);
	IMProperties staticProps = new IMProperties();
	String prpName = IMEnvBase.getEnv("CONF") + (isReseller ? "/resPW.rec" : "/static.rec");
	// Only the support user uses the MAIN_HOME fallback; a missing reseller file leaves nothing
	// loaded.
	if (!new File(prpName).exists() && !isReseller) {
	    prpName = IMEnvBase.getEnv("MAIN_HOME") + "/static.rec";
	}
	staticProps.recRead(prpName);
	// If nothing was loaded from the chosen file, the login fails with the same message as a wrong
	// password.
	if (staticProps.isEmpty()) {
	    throw new SessionException("Wrong username or password");
	}

	String encodedTruePasswd = staticProps.getProperty("PASSWD");

	// The supplied password is encoded and compared as text with the stored encoded value, not
	// through Helper.checkPwd.
	if (!Helper.encodePwdNoThrow(password).equals(encodedTruePasswd)) {
	    throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password");
	}
	// The reseller gets the Support right and the support user gets SupportRightForSupportUser;
	// the group holds no other rights.
	accessList = new AccessList();
	if (isReseller) {
	    accessList.allow(PacsRight.Support);
	} else if (isSupport) {
	    accessList.allow(PacsRight.SupportRightForSupportUser);
	}

	forcedRights = new AccessList();
	Set<String> visibleGroupIdsForMessaging = new HashSet<>();

	supportGroup = new Group("Support");
	supportGroup.setAccessList(accessList);
	supportGroup.setDefaultStartPage("USER_ACCOUNTS");
	supportGroup.setLocationNeeded(YesNoDefaultValue.No);
	supportGroup.setTimezone("");
	visibleGroupIdsForMessaging.add(supportGroup.getId());
	// The user's only location is the one passed in, its forced rights are empty, and Support is
	// both its only group and the one group visible for messaging.
	tehUser = new User(username, username, Arrays.asList(location), forcedRights, Arrays.asList(supportGroup), supportGroup, visibleGroupIdsForMessaging);
	return tehUser;
    }

    public static Envelope loginWithKey(String sessionUser) throws SessionException {
	InetAddress clientIp = null;
	try {
	    clientIp = InetAddress.getLocalHost();
	} catch (UnknownHostException e1) {
	    e1.printStackTrace();
	}
	EffectiveRight effectiveRights;
	User user;
	if (sessionUser.startsWith("#")) {
	    Group group = new Group("None");
	    group.setDefaultStartPage("DASHBOARD");
	    group.setLocationNeeded(YesNoDefaultValue.No);
	    group.setTimezone("");

	    AccessList forcedRigts = new AccessList();

	    List<Right> allowedRights = new ArrayList<>();
	    // Only Allow entries of the group id become rights; a right key the user manager cannot
	    // find is printed and skipped.
	    for (GroupRightsEntity entity : getGroupRightsEntityManager().findByGroupId(sessionUser)) {
		if (IMTypeAR.Value.Allow.equals(entity.getAccessType())) {
		    try {
			Right right = getUserManager().getRight(entity.getRightKey());
			forcedRigts.allow(right);
			allowedRights.add(right);
		    } catch (NotFoundException e) {
			e.printStackTrace();
		    }
		}
	    }
	    effectiveRights = new EffectiveRight(allowedRights.toArray(new Right[0]));
	    // The group pseudo-user has no locations and sees only its own id for messaging.
	    user = new User(sessionUser, "Group " + sessionUser, new ArrayList<>(), forcedRigts, Arrays.asList(group), group, new HashSet<>(Arrays.asList(sessionUser)));
	} else {
	    AccessEntity ae = getAccessEntityManager().getAccessByUserId(sessionUser);

	    if (ae == null) {
		// With no access record, the user id becomes "@system" while the session record below
		// still stores the id that was passed in.
		effectiveRights = new EffectiveRight(PacsRight.values());
		AccessList accessList = new AccessList();
		for (Right r : PacsRight.values()) {
		    accessList.allow(r);
		}
		List<Location> locationsList = new ArrayList<>();
		AccessList forcedRigts = new AccessList();
		Set<String> visibleGroupIdsForMessaging = UserToolbox.getAllGroupIds();
		Group group = new Group("System");
		group.setAccessList(accessList);
		group.setDefaultStartPage("DASHBOARD");
		group.setLocationNeeded(YesNoDefaultValue.No);
		group.setTimezone("");
		user = new User("@system", "System User", locationsList, forcedRigts, Arrays.asList(group), group, visibleGroupIdsForMessaging);
	    } else {
		user = UserToolbox.getUser(ae);
		effectiveRights = UserToolbox.getEffectiveRightFromGroups(user.getGroups(), user.getForcedRights());
	    }
	}
	SessionEntity currentSessionEntity = null;
	// The first existing System session for this id is reused, keeping its session id, IP and
	// status; a new one is created only when none exists.
	for (SessionEntity se : getSessionEntityManager().getSessions(sessionUser, SignStat.System)) {
	    currentSessionEntity = se;
	    break;
	}
	if (null == currentSessionEntity) {
	    currentSessionEntity = new SessionEntity();
	    currentSessionEntity.setUserId(sessionUser);
	    currentSessionEntity.setIpAddr(clientIp);
	    currentSessionEntity.setSessionId(generateSessionId());
	    currentSessionEntity.setSignStat(SignStat.System);
	}

	// Sign-on and last-seen are reset on every key login, including when a session is reused.
	Date now = new Date();
	currentSessionEntity.setWorkstationId(null);
	currentSessionEntity.setSignOn(now);
	currentSessionEntity.setSignOff(null);
	currentSessionEntity.setLastSeen(now);
	currentSessionEntity.setOthers("");
	currentSessionEntity.setLocationId(null);

	getSessionEntityManager().persist(currentSessionEntity);
	BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, user, Location.NOT_PROVIDED, isIpSecure(currentSessionEntity.getIpAddr()),
		currentSessionEntity.getSignStat());
	return createEnvelope(bareSession);
    }

    /**
     * Key login for an existing user at a given address. Service logins reuse the first System
     * session; other logins create a new LoggedIn session and, without AllowMultipleSessions, sign
     * off the user's earlier LoggedIn sessions.
     */
    public static Envelope loginWithKeyIntoAddress(String sessionUser, InetAddress clientIp, boolean isService) throws SessionException {
	if (clientIp == null) {
	    throw new SessionException(SessionException.Type.LOGIN_FAILED, "Client ip cannot be null!");
	}
	AccessEntity ae = getAccessEntityManager().getAccessByUserId(sessionUser);
	if (ae == null) {
	    throw new SessionException(SessionException.Type.LOGIN_FAILED, "Non existing user: " + sessionUser);
	}
	User user = UserToolbox.getUser(ae);
	EffectiveRight effectiveRights = UserToolbox.getEffectiveRightFromGroups(user.getGroups(), user.getForcedRights());

	SessionEntity currentSessionEntity = null;
	// Service logins never sign off other sessions, even without AllowMultipleSessions.
	if (isService) {
	    for (SessionEntity se : getSessionEntityManager().getSessions(sessionUser, SignStat.System)) {
		currentSessionEntity = se;
		break;
	    }
	} else if (!effectiveRights.hasRight(PacsRight.AllowMultipleSessions)) { // Check if multiple sessions allowed for this user. If not, log out all previous.
	    List<SessionEntity> sessions = getSessionEntityManager().getSessions(sessionUser, SignStat.LoggedIn);
	    for (SessionEntity se : sessions) {
		logoutInternal(se);
	    }
	}

	if (null == currentSessionEntity) {
	    currentSessionEntity = new SessionEntity();
	    currentSessionEntity.setUserId(sessionUser);
	    currentSessionEntity.setSessionId(generateSessionId());
	    currentSessionEntity.setSignStat(isService ? SignStat.System : SignStat.LoggedIn);
	}
	Date now = new Date();
	// The address is overwritten on every call, so a reused System session moves to the latest
	// client IP.
	currentSessionEntity.setIpAddr(clientIp);
	currentSessionEntity.setWorkstationId(null);
	currentSessionEntity.setSignOn(now);
	currentSessionEntity.setSignOff(null);
	currentSessionEntity.setLastSeen(now);
	currentSessionEntity.setOthers("");
	currentSessionEntity.setLocationId(null);

	getSessionEntityManager().persist(currentSessionEntity);

	BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, user, Location.NOT_PROVIDED, isIpSecure(currentSessionEntity.getIpAddr()),
		currentSessionEntity.getSignStat());
	return createEnvelope(bareSession);
    }

    /**
     * Creates a prefetch session for a viewer, identified by IP and viewer id, that already has a
     * session record. The user comes from the first matching record, an earlier Prefetch session
     * for that viewer is removed, and a new Prefetch session is stored with the viewer id as its
     * workstation id.
     */
    public static Envelope createPrefetchSession(InetAddress viewerIp, String viewerId) throws SessionException {
	List<SessionEntity> prevViewerSessions = getSessionEntityManager().getSessionsByViewer(viewerIp.getHostAddress(), viewerId);
	if (prevViewerSessions.size() == 0) {
	    throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "No session found for IP (" + viewerIp.getHostAddress() + ") and viewer (" + viewerId + ")");
	}
	User tehUser = null;
	try {
	    tehUser = UserToolbox.getUserByUserId(prevViewerSessions.get(0).getUserId());
	} catch (NotFoundException ex) {
	    throw new SessionException(SessionException.Type.LOGIN_FAILED, "No user (" + prevViewerSessions.get(0).getUserId() + ") found for prefetch session for IP (" + viewerIp.getHostAddress() + ") and viewer (" + viewerId + ")");
	}

	// Queries again and keeps only Prefetch sessions; only the first one found is removed below.
	List<SessionEntity> prefetchSessions = getSessionEntityManager().getSessionsByViewer(viewerIp.getHostAddress(), viewerId);
	prefetchSessions = prefetchSessions.stream().filter(se1 -> se1.getSignStat() == SignStat.Prefetch).collect(Collectors.toList());
	SessionEntity se = prefetchSessions.size() > 0 ? prefetchSessions.get(0) : null;
	if (null != se) {
	    getSessionEntityManager().remove(se.getSessionId());
	}
	Date now = new Date();
	se = new SessionEntity();
	se.setUserId(tehUser.getUserId());
	se.setIpAddr(viewerIp);
	se.setSessionId(generateSessionId());
	se.setSignStat(SignStat.Prefetch);
	se.setWorkstationId(viewerId);
	se.setSignOn(now);
	se.setSignOff(null);
	se.setLastSeen(now);
	se.setOthers("");
	se.setLocationId(null);

	getSessionEntityManager().persist(se);

	EffectiveRight effectiveRight = UserToolbox.getEffectiveRightFromGroups(tehUser.getGroups(), tehUser.getForcedRights());

	// Whether the viewer is registered is asked of the settings service through the Connector and
	// sent in the prefetch envelope.
	SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);

	boolean isRegisteredViewer = settings.isRegisteredViewer(viewerId);

	// Prefetch sessions always carry NO_LOCATION.
	BarePrefetchSession bareSession = new BarePrefetchSession(se.getSessionId(), se.getIpAddr(), effectiveRight, tehUser, Location.NO_LOCATION, isIpSecure(se.getIpAddr()), se.getWorkstationId(), isRegisteredViewer, se.getSignStat());
	return createEnvelope(bareSession);
    }

    /**
     * Re-signs an envelope for an existing session with the user and rights reloaded from the
     * database, keeping its id, address, location and status. It persists nothing, so rights
     * changes take effect without a new login.
     */
    public static Envelope recreateSession(Session session) throws SessionException {
	AccessEntity ae = getAccessEntityManager().getAccessByUserId(session.getUser().getUserId());

	if (ae == null) {
	    throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password");
	}
	User tehUser = UserToolbox.getUser(ae);

	EffectiveRight effectiveRight = UserToolbox.getEffectiveRightFromGroups(tehUser.getGroups(), tehUser.getForcedRights());

	BareUserSession bareSession = new BareUserSession(session.getSessionId(), session.getClientAddress(), effectiveRight, tehUser, session.getLocation(), isIpSecure(session.getClientAddress()), session.getSignStat());

	// Signs the same way createEnvelope does, with the same SERVER error on failure.
	try {
	    PrivateKey privateKey = getKeyManager().getPrivateKey();
	    Signature sig = getKeyManager().getSignature();
	    SignedObject signedBareSession = new SignedObject(bareSession, privateKey, sig);
	    return new Envelope(signedBareSession);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    throw new SessionException(SessionException.Type.SERVER, "Error during envelope creation with private key!");
	}
    }

    /**
     * Already signed-off sessions are left untouched; any other status, including Timeout, becomes
     * SignedOff with sign-off and last-seen set to now.
     */
    private static void logoutInternal(SessionEntity se) {
	if (se.getSignStat() == SignStat.SignedOff) {
	    return;
	}
	Date now = new Date();
	se.setLastSeen(now);
	se.setSignOff(now);
	se.setSignStat(SignStat.SignedOff);
	se.setOthers("Logout");
	getSessionEntityManager().persist(se);
    }

    /**
     * There is no null check here, unlike logoutSession, so the session id must exist.
     */
    public static void logout(Session session) {
	SessionEntity se = getSessionEntityManager().getSessionByID(session.getSessionId());
	logoutInternal(se);
    }

    /**
     * Converts the optTimeout minutes to milliseconds; the default 60 gives 3,600,000, and a
     * non-numeric value throws NumberFormatException.
     */
    private static long getTimeoutInMs() {
	return Integer.parseInt(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optTimeout", "60")) * 60 * 1000;
    }

    /**
     * Active states go through the timeout check. SignedOff raises LOGIN_REQUIRED, Timeout raises
     * SESSION_EXPIRED, and an unknown id raises SESSION_NOTFOUND; a successful check does not
     * refresh last-seen.
     */
    public static void checkSession(String sessionId) throws SessionException {
	SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
	if (se == null) {
	    throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "Session (" + sessionId + ") not found!");
	}
	switch (se.getSignStat()) {
	    case LoggedIn:
	    case Prefetch:
	    case System:
		checkTimeout(se);
		break;
	    case SignedOff:
		throw new SessionException(SessionException.Type.LOGIN_REQUIRED, "User (" + se.getUserId() + ") was signed off for session (" + se.getSessionId() + ")");
	    case Timeout:
		throw new SessionException(SessionException.Type.SESSION_EXPIRED, "Session (" + se.getSessionId() + ") is already timed out for user (" + se.getUserId() + ")");
	}
    }

    /**
     * A session never seen counts as timed out.
     */
    public static boolean isTimedout(Date lastSeen) {
	if (lastSeen == null) {
	    return true;
	}
	return isTimedout(lastSeen, new Date());
    }

    /**
     * The comparison is strictly greater, so with a 60-minute timeout an idle time of 3,660,000 ms
     * is timed out while exactly 3,600,000 ms is not. A timeout of zero never expires.
     */
    private static boolean isTimedout(Date lastSeen, Date now) {
	long diff = now.getTime() - lastSeen.getTime();
	long timeOutInMS = getTimeoutInMs();
	if (timeOutInMS == 0) {
	    return false;
	}
	return diff > timeOutInMS;
    }

    /**
     * A session counts as still valid remotely only if its id carries another server's suffix and
     * EnvelopeToolbox still returns info for it.
     */
    private static boolean checkRemoteSessionValid(SessionEntity se) {
	return isSessionRemote(se.getSessionId()) && EnvelopeToolbox.getSessionInfo(null, se.getSessionId()) != null;
    }

    /**
     * An idle remote session that is still known remotely is refreshed instead of expired;
     * otherwise the record is marked Timeout and persisted before the exception, so later checks
     * fail fast on the Timeout case.
     */
    private static void checkTimeout(SessionEntity se) throws SessionException {
	Date now = new Date();
	if (isTimedout(se.getLastSeen(), now)) {
	    if (checkRemoteSessionValid(se)) {
		updateLastSeen(se);
	    } else {
		se.setSignStat(SignStat.Timeout);
		se.setSignOff(now);
		se.setOthers("Timeout");
		getSessionEntityManager().persist(se);
		long diff = now.getTime() - se.getLastSeen().getTime();

		throw new SessionException(SessionException.Type.SESSION_EXPIRED, "Session (" + se.getSessionId() + ") expired for user (" + se.getUserId() + "), last activity was (" + se.getLastSeen().toString() + ") " + diff + "ms ago, which is greater than timeout value ("
			+ getTimeoutInMs() + "ms)");
	    }
	}

    }

    /**
     * The id must exist; the looked-up entity is passed on without a null check.
     */
    public static void updateLastSeen(String sessionId) {
	updateLastSeen(getSessionEntityManager().getSessionByID(sessionId));
    }

    /**
     * This stamp is what every timeout check measures idle time from.
     */
    public static void updateLastSeen(SessionEntity se) {
	Date now = new Date();
	se.setLastSeen(now);
	getSessionEntityManager().persist(se);
    }

    /**
     * Lists the users of LoggedIn sessions idle no longer than the timeout, or of all LoggedIn
     * sessions when the timeout is zero. A user with several sessions appears once per session.
     */
    public static List<BaseUser> getLoggedInUsers() {
	List<BaseUser> users = new ArrayList<>();

	long timeoutMillis = Long.parseLong(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optTimeout", "60")) * 60 * 1000;// dont check timeout if timeout is zero

	boolean bCheckTimeout = 0 != timeoutMillis;
	long diff;
	Date now = new Date();
	for (SessionEntity se : getSessionEntityManager().getSessions(SignStat.LoggedIn)) {
	    try {
		if (bCheckTimeout) {
		    diff = now.getTime() - se.getLastSeen().getTime();
		    if (diff <= timeoutMillis) {
			users.add(UserToolbox.getBaseUser(null, se.getUserId()));
		    }
		} else {
		    users.add(UserToolbox.getBaseUser(null, se.getUserId()));
		}
	    } catch (NotFoundException ex) {
		System.out.println("The thing that should not happen, has happened!");
		ex.printStackTrace();
	    }
	}
	return users;
    }

    public static LoginInfo getLoginInfo(String userId) {
	SessionEntity se = getSessionEntityManager().getLastRelevantSessionByUser(userId);
	if (se != null) {
	    return new LoginInfo(se.getIpAddr().getHostAddress(), se.getSignOn(), se.getLastSeen(), se.getSignOff(), se.getSignStat(), SignStat.LoggedIn.equals(se.getSignStat()) && (new Date().getTime() - se.getLastSeen().getTime()) <= (15 * 60 * 1000));
	}
	return new LoginInfo("0.0.0.0", new Date(0), new Date(0), new Date(0), SignStat.SignedOff, false);
    }

    /**
     * The entity manager decides which sessions are active for the given timeout; each returned
     * entry is marked online.
     */
    public static List<LoginInfo> getLoginInfoForDashlet(String userId, int timeout) {
	List<SessionEntity> userSessions = getSessionEntityManager().getActiveSessionsByUser(userId, timeout);
	List<LoginInfo> infoList = new ArrayList<>();
	for (SessionEntity sess : userSessions) {
	    infoList.add(new LoginInfo(sess.getIpAddr().getHostAddress(), sess.getSignOn(), sess.getLastSeen(), sess.getSignOff(), sess.getSignStat(), true));
	}
	return infoList;
    }

    /**
     * Returns null for an unknown id, and also when the stored location id can no longer be found,
     * since that lookup error is only printed.
     */
    public static SessionInfo getSessionInfo(String sessionId) {
	SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
	if (se == null) {
	    return null;
	}
	SessionInfo sessionInfo = null;
	try {
	    Location loc = Location.NO_LOCATION;
	    if (null != se.getLocationId() && se.getLocationId() != loc.getId()) {
		loc = LocationToolbox.getLocationById(se.getLocationId());
	    }
	    sessionInfo = new SessionInfo(se.getSessionId(), se.getUserId(), se.getIpAddr().getHostAddress(), loc.getId(), se.getSignOn(), se.getLastSeen(), se.getSignStat());
	} catch (NotFoundException e) {
	    e.printStackTrace();
	}
	return sessionInfo;
    }

    /**
     * Lists the user's LoggedIn sessions that have not timed out; a location that can no longer be
     * found is logged and reported as NO_LOCATION.
     */
    public static List<SessionInfo> getUserSessions(String userId) {
	List<SessionInfo> sessions = new ArrayList<>();
	List<SessionEntity> userSessions = getSessionEntityManager().getSessions(userId, SignStat.LoggedIn);
	Date now = new Date();
	for (SessionEntity se : userSessions) {
	    if (!isTimedout(se.getLastSeen(), now)) {
		Location loc = Location.NO_LOCATION;
		if (null != se.getLocationId()) {
		    try {
			loc = LocationToolbox.getLocationById(se.getLocationId());
		    } catch (NotFoundException nfe) {
			loc = Location.NO_LOCATION;
			Helper.ERRORLOG(nfe.getMessage());
		    }
		}
		SessionInfo sessionInfo = new SessionInfo(se.getSessionId(), userId, se.getIpAddr().getHostAddress(), loc.getId(), se.getSignOn(), se.getLastSeen(), se.getSignStat());
		sessions.add(sessionInfo);
	    }
	}
	return sessions;

    }

    /**
     * An unknown id is ignored.
     */
    public static void logoutSession(String sessionId) {
	SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
	if (null != se) {
	    logoutInternal(se);
	}
    }

    /**
     * Deletes every session record of the user, whatever its status, instead of signing them off.
     */
    public static void deleteUserSessions(String userId) {
	List<SessionEntity> userSessions = getSessionEntityManager().getSessions(userId);
	for (SessionEntity se : userSessions) {
	    getSessionEntityManager().remove(se.getSessionId());
	}
    }

    /**
     * The session id must exist; the viewer id is stored as the workstation id, which prefetch
     * lookups by viewer rely on.
     */
    public static void updateViewerId(String sessionId, String viewerId) {
	SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
	se.setWorkstationId(viewerId);
	getSessionEntityManager().persist(se);
    }

    /**
     * Stores the new address in both the record and the session object before re-signing, so the
     * new envelope carries the address and a secure flag recomputed from it.
     */
    public static Envelope updateClientIP(Session session, InetAddress clientIP) throws SessionException {
	SessionEntity se = getSessionEntityManager().getSessionByID(session.getSessionId());
	se.setIpAddr(clientIP);
	getSessionEntityManager().persist(se);
	session.setClientAddress(clientIP);
	return recreateSession(session);
    }

    /**
     * A name or address that cannot be resolved gives false.
     */
    public static boolean checkServerIp(String clientIp) {
	try {
	    return checkServerIp(InetAddress.getByName(clientIp));
	} catch (UnknownHostException e) {
	    e.printStackTrace();
	}
	return false;
    }

    public static boolean checkServerIp(InetAddress clientIp) {
	try {
	    final InetAddress localhost = InetAddress.getByName("127.0.0.1");
	    final InetAddress serverIp = InetAddress.getByName(IMEnvBase.getEnv("SERVERIP"));
	    return clientIp.equals(localhost) || clientIp.equals(serverIp);
	} catch (UnknownHostException e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * The timeout is passed to the entity manager in seconds, so 60 minutes becomes 3600. A
     * timeout of zero skips the sweep, and an int overflow is printed instead of thrown.
     */
    public static void handleTimeouts() {
	try {
	    int time = Math.toIntExact(getTimeoutInMs() / 1000);
	    if (time > 0) {
		getSessionEntityManager().handleTimeouts(time);
	    }
	} catch (ArithmeticException ex) {
	    ex.printStackTrace();
	}
    }

}
