/*
 * Creates, signs, checks and ends user sessions, storing each session as a SessionEntity row
 * through SessionEntityManager and giving callers an Envelope that wraps the session data signed
 * with the KeyManager's private key. The login paths (password, parent session, key-based system
 * login, key login into a given address, and prefetch for a viewer) build or load a User, derive
 * an EffectiveRight, write a SessionEntity and end in createEnvelope. checkSession, updateLastSeen
 * and handleTimeouts keep sessions alive or expire them against the optTimeout setting, given in
 * minutes, where 0 turns expiry off. The remaining methods read session rows back as LoginInfo,
 * SessionInfo or User lists, or sign them off or delete them.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.common.colidmapper.types.YesNoDefaultConverter;
import com.calretro.pacs.common.descriptors.usermanager.AccessList;
import com.calretro.pacs.common.descriptors.usermanager.EffectiveRight;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.descriptors.usermanager.Right;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.common.descriptors.usermanager.session.BarePrefetchSession;
import com.calretro.pacs.common.descriptors.usermanager.session.BareSession;
import com.calretro.pacs.common.descriptors.usermanager.session.BareUserSession;
import com.calretro.pacs.services.usermanager.client.KeyManager;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntity;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntityManager;
import com.calretro.pacs.services.usermanager.tomcat.EnvelopeManager;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.LocalIp;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignedObject;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * All session state lives in the rows kept by SessionEntityManager; an instance only holds the
 * collaborators passed to the constructor.
 */
public class SessionToolbox {
    
    /**
     * Upper bound on the stored list of most-used location ids per account; each login with a
     * location appends one id, and the list is trimmed back to this size.
     */
    private static final int MAX_REMEMBERED_LOCS = 100;
    
    /**
     * Fifteen minutes in milliseconds (15 × 60 × 1000 = 900,000); getLoginInfo reports a LoggedIn
     * session as active only if it was last seen within this window, regardless of the configured
     * optTimeout.
     */
    public static final long ACTIVATION_TIMEOUT = 15 * 60 * 1000;

    public SessionToolbox(KeyManager keyManager, AccessEntityManager accessEntityManager, GroupEntityManager groupEntityManager, SessionEntityManager sessionEntityManager, UserToolbox userToolbox, LocationToolbox locationToolbox) {
        this.keyManager = keyManager;
        this.accessEntityManager = accessEntityManager;
        this.sessionEntityManager = sessionEntityManager;

        this.userToolbox = userToolbox;
        this.locationToolbox = locationToolbox;
    }
    private KeyManager keyManager;

    private AccessEntityManager accessEntityManager;

    private SessionEntityManager sessionEntityManager;

    private UserToolbox userToolbox;

    private LocationToolbox locationToolbox;

    
    /**
     * Built-in account ids that isStaticUser routes to loginStaticUser instead of the access
     * table; their passwords come from record files in the configuration directories.
     */
    private final static String RESELLERUSERID="+reseller+";
    private final static String SUPPORTUSERID="@support";

    /**
     * One shared generator for every session id, so ids do not depend on call order or on the time
     * of day.
     */
    private static final SecureRandom SESSION_ID_RANDOM = new SecureRandom();

    /**
     * Draws 128 random bits and prints them as a decimal number, so an id is between 0 and
     * 2^128−1, with up to 39 digits and no padding.
     */
    private String generateSessionId(){
        return new BigInteger(128, SESSION_ID_RANDOM).toString();
    }

    /**
     * Decides the secure flag that goes into each signed session. With optSecure "Auto" an address
     * counts as secure when LocalIp does not class it as local, using secureIPs.cfg as the local
     * list if that file exists. With "On" every address is secure, and with "Off" (the default) or
     * any other value none is.
     */
    private boolean isIpSecure(InetAddress address){
        String regIP = address.getHostAddress();
        if (IMEnv.getConfigProperty(IMEnv.SECURITY_REC,"optSecure","Off").equals("Auto")) {
                String secConf = IMEnvBase.getEnv("CONF")+"/secureIPs.cfg";
                if(new File(secConf).exists()) {
                        return !LocalIp.isLocal(regIP,secConf);
                } else {
                        return !LocalIp.isLocal(regIP);
                }
        } else {
                return IMEnv.getConfigProperty(IMEnv.SECURITY_REC,"optSecure","Off").equals("On");			
        }
    }
    
    /**
     * Wraps the session in a SignedObject, signed with the key and Signature engine from
     * KeyManager, so receivers can verify it with the public key. Any failure, including a
     * non-serializable session, is printed and rethrown as a SERVER SessionException.
     */
    private Envelope createEnvelope(BareSession bareSession) throws SessionException {
        try {
            PrivateKey privateKey = keyManager.getPrivateKey();
            Signature sig = keyManager.getSignature();
            SignedObject signedBareSession = new SignedObject(bareSession, privateKey, sig);

            Envelope session = new Envelope(signedBareSession);
            return session;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SessionException(SessionException.Type.SERVER, "Error during envelope creation with private key!");
        }
    }
    
    
    /**
     * Password login with no parent session, so the private login always checks the password for
     * this path.
     */
    public Envelope login(String username, String password, InetAddress clientIp, Location location) throws SessionException{
        return login(username, password, clientIp, location, null);
    }
    
    /**
     * Opens a child session for the user of an existing parent session, using no password. A
     * parent without a location id yields Location.NOT_PROVIDED. Otherwise the id must match one
     * of the user's locations or NO_LOCATION, or LOCATION_NOTFOUND is thrown.
     */
    public Envelope login(SessionInfo parentInfo, InetAddress clientIp) throws SessionException{
        Location location = Location.NOT_PROVIDED;
        
        String username = parentInfo.getUserId();
        
        Integer locId = parentInfo.getLocationId();
        
        if(locId != null){

            List<Location> locations = locationToolbox.getLocationsForUser(username);
            // Adding NO_LOCATION lets a parent session that was stored with that placeholder
            // location match as well.
            locations.add(Location.NO_LOCATION);
            
            Optional<Location> optLoc = locations.stream().filter(l -> l.getId() == locId).findFirst();
            
            location = optLoc.orElseThrow(() -> new SessionException(SessionException.Type.LOCATION_NOTFOUND, "User can't sign in from given location"));
        } 
        
        // The null password together with a non-null parentInfo is what makes the private login
        // skip the password comparison.
        return login(username, null, clientIp, location, parentInfo);
    }

    /**
     * Shared login core. It authenticates (static account or access entity), updates login
     * bookkeeping, applies account expiry, signs off older sessions unless multiple sessions are
     * allowed, then persists a new LoggedIn SessionEntity and returns its signed envelope.
     */
    private Envelope login(String username, String password, InetAddress clientIp, Location location, SessionInfo parentInfo) throws SessionException{
        
        User tehUser;

        // <editor-fold defaultstate="collapsed" desc="Check password">
        if (this.isStaticUser(username)) {
            tehUser = this.loginStaticUser(username, password, clientIp, location);
        } else {
            AccessEntity ae = accessEntityManager.getAccessByUserId(username);

            // An unknown user gets the same message as a wrong password, so the caller cannot tell
            // the two cases apart.
            if (ae == null) {
                throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password");
            }
            boolean passwordOk = false;
            // Child-session logins arrive here with a null password and a parent; any other
            // combination is checked against the stored hash.
            if(password == null && parentInfo != null){

                passwordOk = true;
            } else {
                try {
                    // compare encrypted password
                    passwordOk = Helper.checkPwd(password, ae.getPassword());
                } catch (NoSuchAlgorithmException e2) {
                    // If the hash algorithm is missing, passwordOk stays false and the login is
                    // rejected below as a wrong password.
                    e2.printStackTrace();
                }
            }
                
            if(!passwordOk) {
                throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password");
            }

            // The counter is always incremented in memory, but it is only written back when expiry
            // is counted in logins or when a location is remembered below.
            boolean updateDB = UserInfo.USER_PW_EXPIRE_TYPE.LOGINS.equals(
                            UserInfo.USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire()));
            ae.setUserPwLoginCount(ae.getUserPwLoginCount()+1);
            // Remembers the chosen location by appending its id. With MAX_REMEMBERED_LOCS at 100,
            // a list that grows to 101 entries loses index 1 and returns to 100.
            if (!location.equals(Location.NOT_PROVIDED)){
                List<Integer> mostUsedLocationIds = ae.getMostUsedLocationIds();
                mostUsedLocationIds.add(location.getId());
                if (mostUsedLocationIds.size() > MAX_REMEMBERED_LOCS) {
                        // Remove the entry at index 1, the first one is kept
                        mostUsedLocationIds.remove(1);
                }
                ae.setMostUsedLocationIds(mostUsedLocationIds);
                updateDB = true;
            }
            // The access row is persisted before the expiry checks, so a login that is then
            // rejected as expired still keeps its incremented login count.
            if(updateDB){
                accessEntityManager.persist(ae);
            }
            tehUser = userToolbox.getUser(ae);

            // Expiry rules only apply to accounts whose revalidation mode is ADMIN; other modes
            // log in regardless of the expiry settings.
            if (UserInfo.USER_REVALIDATE_DATA.ADMIN.equals(
                            UserInfo.USER_REVALIDATE_DATA.getByString(ae.getUserPwRev()))) {

                switch (UserInfo.USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire())) {

                    case DAYS:
                            // The expiry date is stored as text like "2024.03.31" and parsed with
                            // the pattern yyyy.MM.dd; login still works on that day and fails from
                            // the next day on. A value not in that format makes parse throw.
                            if(LocalDate.now().isAfter(LocalDate.parse(ae.getUserPwExpDate(), DateTimeFormatter.ofPattern("yyyy.MM.dd")))){
                                throw new SessionException(SessionException.Type.LOGIN_FAILED, "Your account is expired, contact your administrator!");                      
                            }
                            break;
                    case LOGINS:                            
                            // getUserPwDay holds the allowed number of logins here. With a limit
                            // of 5, the fifth login (count 5) passes and the sixth (count 6) is
                            // rejected.
                            if (ae.getUserPwDay() < ae.getUserPwLoginCount()) {
                                    throw new SessionException(SessionException.Type.LOGIN_FAILED, "Your account is expired, contact your administrator!");                      
                            }
                            break;
                    default:
                            break;
                }
            }
        }
        // </editor-fold>
        
        EffectiveRight effectiveRights = userToolbox.getEffectiveRightFromGroups(tehUser.getGroups(), tehUser.getForcedRights());
        // Without AllowMultipleSessions, the user's earlier sessions are signed off so the new one
        // is the only interactive session.
        if (!(effectiveRights.hasRight(PacsRight.AllowMultipleSessions))) {
            List<SessionEntity> sessionEntites = sessionEntityManager.getSessionsByUser(username);
            for (SessionEntity se : sessionEntites) {
                // Prefetch and System sessions are left running so viewer prefetching and
                // key-based logins survive an interactive login; logoutInternal itself skips rows
                // that are already SignedOff.
                if (se.getSignStat() != SignStat.Prefetch && se.getSignStat() != SignStat.System) {
                    logoutInternal(se);
                }
            }
        }

        // Interactive logins always create a new row rather than reusing one.
        SessionEntity currentSessionEntity = null;
        if (null == currentSessionEntity) {
                currentSessionEntity = new SessionEntity();
                currentSessionEntity.setUserId(username);
                currentSessionEntity.setIpAddr(clientIp);
                // A child id is derived from the parent id, so the same parent always gives the
                // same child id; checkParentSessionValid recognises these ids by the leading P.
                if(parentInfo != null){
                    // child sessions carry the parent's id prefixed with "P"
                    currentSessionEntity.setSessionId("P"+parentInfo.getSessionId());
                } else {
                    currentSessionEntity.setSessionId(generateSessionId());
                }
        }

        // Every field that describes the sign-in is set here, so the row starts as LoggedIn with
        // no sign-off time and lastSeen equal to signOn.
        Date now = new Date();
        currentSessionEntity.setSignStat(SignStat.LoggedIn);
        currentSessionEntity.setWorkstationId(null);
        currentSessionEntity.setSignOn(now);
        currentSessionEntity.setSignOff(null);
        currentSessionEntity.setLastSeen(now);
        currentSessionEntity.setOthers("");

        // NOT_PROVIDED is stored as a null location id, while NO_LOCATION is stored with its own
        // id; getSessionInfo maps null back to NO_LOCATION.
        if (location.equals(Location.NOT_PROVIDED)) {
            currentSessionEntity.setLocationId(null);
        } else {
            currentSessionEntity.setLocationId(location.getId());
        }
        sessionEntityManager.persist(currentSessionEntity);

        // The envelope carries the resolved location object, not just its id, plus the secure flag
        // computed from the client address.
        BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, tehUser, location, isIpSecure(currentSessionEntity.getIpAddr()));
        return createEnvelope(bareSession);        
    }

    /**
     * Exact, case-sensitive match against the two built-in ids.
     */
    private boolean isStaticUser(String username){
        String[] staticUsers = {SUPPORTUSERID, RESELLERUSERID};
        for (String s:staticUsers){
            if(s.equals(username)){
                return true;
            }
        }
        return false;
    }
    /**
     * Checks the password from a record file and builds an in-memory User with one "Support"
     * group. That group needs no location, starts on USER_ACCOUNTS and grants Support to the
     * reseller and SupportRightForSupportUser to the support account. Nothing is read from or
     * written to the access table.
     */
    private User loginStaticUser(String username, String password, InetAddress clientIp, Location location) throws SessionException{
        boolean isReseller = RESELLERUSERID.equals(username);
        boolean isSupport = SUPPORTUSERID.equals(username);
        
        IMProperties staticProps = new IMProperties();
        // The reseller reads CONF/resPW.rec and the support account reads CONF/static.rec.
        String prpName = IMEnvBase.getEnv("CONF") + (isReseller ? "/resPW.rec" : "/static.rec");
        // Only the support account falls back to MAIN_HOME/static.rec when its file is missing;
        // the reseller keeps the missing path and so ends in the empty-properties branch if
        // nothing is read.
        if (!new File(prpName).exists()) {
            if(!isReseller){
                prpName = IMEnvBase.getEnv("MAIN_HOME") + "/static.rec";
            } 
        }

        staticProps.recRead(prpName);
        // No properties read means no password to compare against, so the login fails with the
        // same wording as a wrong password.
        if (!staticProps.isEmpty()) {
            String encodedTruePasswd = staticProps.getProperty("PASSWD");

            // The given password is encoded the same way as the stored PASSWD value and compared
            // as strings.
            if (!Helper.encodePwdNoThrow(password).equals(encodedTruePasswd)) {
                throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password");
            }
        } else {
            throw new SessionException("Wrong username or password");
        }

        AccessList accessList = new AccessList();
        if(isReseller){
            accessList.allow(PacsRight.Support);
        } else {
            if(isSupport){
                accessList.allow(PacsRight.SupportRightForSupportUser);
            } 
        }

        Set<String> pluginNamesSet = new HashSet<>();

        AccessList forcedRights = new AccessList();

        List<String> visibleGroupIdsForMessaging = new ArrayList<>();


        // The group exists only in memory; its id is also the only id made visible for messaging.
        Group supportGroup = new Group("Support");
        supportGroup.setAccessList(accessList);
        supportGroup.setDefaultStartPage("USER_ACCOUNTS");
        supportGroup.setLocationNeeded(YesNoDefaultConverter.Value.No);
        supportGroup.setTimezone("");
        
        visibleGroupIdsForMessaging.add(supportGroup.getId());
        
        // The static user's location list holds just the location chosen at login, and it has no
        // forced rights or plugins.
        User tehUser =new User(
                username, username,
                Arrays.asList(location), // List<Location> locations
                forcedRights, // AccessList forcedRights
                pluginNamesSet, // Set<String> pluginNames
                Arrays.asList(supportGroup), // List<Group> groups
                supportGroup, // Group activeGroup
                visibleGroupIdsForMessaging // List<String> visibleGroupIdsForMessaging
        );
        
        return tehUser;
    }

    /**
     * Key-based login without a password. A name with no access row becomes a built-in system user
     * holding every PacsRight, with all group ids visible for messaging. The user's existing
     * System session row is reused if there is one, so repeated calls keep the same session id.
     */
    public Envelope loginWithKey(String sessionUser) throws SessionException {
        // The session address is this host's own address; if it cannot be resolved, clientIp stays
        // null.
        InetAddress clientIp = null;
        try {
            clientIp = InetAddress.getLocalHost();
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }
        EffectiveRight effectiveRights;
        User user;

        AccessEntity ae = accessEntityManager.getAccessByUserId(sessionUser);
        // Unknown names are not rejected here; they get the synthetic system identity below.
        if (ae == null) {            
            // systemuser

            effectiveRights = new EffectiveRight(PacsRight.values());

            AccessList accessList = new AccessList();
            for(Right r : PacsRight.values()){
                accessList.allow(r);
            }

            List<Location> locationsList = new ArrayList<>();

            Set<String> pluginNamesSet = new HashSet<>();

            AccessList forcedRigts = new AccessList();

            // The system user may message every group returned by userToolbox.
            List<String> visibleGroupIdsForMessaging = userToolbox.getAllGroupIds();

            Group group = new Group("System");
            group.setAccessList(accessList);
            group.setDefaultStartPage("DASHBOARD");
            group.setLocationNeeded(YesNoDefaultConverter.Value.No);
            group.setTimezone("");
                    
            user = new User("#SYSTEM#", "System User",
                    locationsList, // List<Location> locations
                    forcedRigts, // AccessList forcedRights
                    pluginNamesSet, // Set<String> pluginNames
                    Arrays.asList(group), // List<Group> groups
                    group, // Group activeGroup
                    visibleGroupIdsForMessaging // List<String> visibleGroupIdsForMessaging
            );
            
        } else {

            user = userToolbox.getUser(ae);

            effectiveRights = userToolbox.getEffectiveRightFromGroups(user.getGroups(), user.getForcedRights());
        }

        List<SessionEntity> sessions = sessionEntityManager.getSessionsByUser(sessionUser);
        SessionEntity currentSessionEntity = null;

        // Only the first System-status row is reused; LoggedIn and Prefetch rows of the same user
        // are ignored.
        for (SessionEntity se : sessions) {
            if (SignStat.System.equals(se.getSignStat())) {
                currentSessionEntity = se;
                break;
            }
        }

        // A reused row keeps its stored address and status; only new rows get the local address
        // and the System status.
        if (null == currentSessionEntity) {
            currentSessionEntity = new SessionEntity();
            currentSessionEntity.setUserId(sessionUser);
            currentSessionEntity.setIpAddr(clientIp);
            currentSessionEntity.setSessionId(generateSessionId());
            currentSessionEntity.setSignStat(SignStat.System);
        }


        Date now = new Date();

        // Reuse resets the timing fields, so a reused System session counts as freshly signed on.
        currentSessionEntity.setWorkstationId(null);
        currentSessionEntity.setSignOn(now);
        currentSessionEntity.setSignOff(null);
        currentSessionEntity.setLastSeen(now);
        currentSessionEntity.setOthers("");

        currentSessionEntity.setLocationId(null);

        sessionEntityManager.persist(currentSessionEntity);

        // Key logins never carry a location: the envelope gets NOT_PROVIDED and the row a null
        // location id.
        BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, user, Location.NOT_PROVIDED, isIpSecure(currentSessionEntity.getIpAddr()));
        return createEnvelope(bareSession);
    }

    /**
     * Like loginWithKey, but only for existing accounts and with the address supplied by the
     * caller; there is no system-user fallback.
     */
    public Envelope loginWithKeyIntoAddress(String sessionUser, InetAddress clientIp) throws SessionException {
        if (clientIp == null) {
            throw new SessionException(SessionException.Type.LOGIN_FAILED, "Clint ip cannot be null!");
        }
        EffectiveRight effectiveRights;
        User user;

        AccessEntity ae = accessEntityManager.getAccessByUserId(sessionUser);
        // Unlike loginWithKey, a name without an access row is refused.
        if (ae == null) {            
            throw new SessionException(SessionException.Type.LOGIN_FAILED, "Non existing user: "+sessionUser);
        } else {
            user = userToolbox.getUser(ae);
            effectiveRights = userToolbox.getEffectiveRightFromGroups(user.getGroups(), user.getForcedRights());
        }

        List<SessionEntity> sessions = sessionEntityManager.getSessionsByUser(sessionUser);
        SessionEntity currentSessionEntity = null;

        for (SessionEntity se : sessions) {
            if (SignStat.System.equals(se.getSignStat())) {
                currentSessionEntity = se;
                break;
            }
        }

        if (null == currentSessionEntity) {
            currentSessionEntity = new SessionEntity();
            currentSessionEntity.setUserId(sessionUser);
            currentSessionEntity.setSessionId(generateSessionId());
            currentSessionEntity.setSignStat(SignStat.System);
        }
        Date now = new Date();

        // The address is written on both new and reused rows, so a reused System session moves to
        // the latest caller's address.
        currentSessionEntity.setIpAddr(clientIp);
        currentSessionEntity.setWorkstationId(null);
        currentSessionEntity.setSignOn(now);
        currentSessionEntity.setSignOff(null);
        currentSessionEntity.setLastSeen(now);
        currentSessionEntity.setOthers("");

        currentSessionEntity.setLocationId(null);

        sessionEntityManager.persist(currentSessionEntity);

        BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, user,Location.NOT_PROVIDED, isIpSecure(currentSessionEntity.getIpAddr()));
        return createEnvelope(bareSession);

    }

    /**
     * Creates a Prefetch session for a viewer (IP plus viewer id) that already has a session of
     * some kind. The user comes from that earlier session. At most one old Prefetch row is dropped
     * and a new one is persisted with the viewer id as its workstation id.
     */
    public Envelope createPrefetchSession(InetAddress viewerIp, String viewerId) throws SessionException {
        List<SessionEntity> prevViewerSessions = sessionEntityManager.getSessionsByViewer(viewerIp.getHostAddress(), viewerId);
        // A viewer must first be linked to a session, for example through updateViewerId, before
        // prefetching can start.
        if (prevViewerSessions.size() == 0) {
            throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "No session found for IP (" + viewerIp.getHostAddress() + ") and viewer (" + viewerId + ")");
        }

        User tehUser = null;
        try {
            // When several sessions match, the first one in the order the entity manager returns
            // decides the user.
            tehUser = userToolbox.getUserByUserId(prevViewerSessions.get(0).getUserId());
        } catch (NotFoundException ex) {
            throw new SessionException(SessionException.Type.LOGIN_FAILED, "No user (" + prevViewerSessions.get(0).getUserId() + ") found for prefetch session for IP (" + viewerIp.getHostAddress() + ") and viewer (" + viewerId + ")");
        }
        
        List<SessionEntity> prefetchSessions = sessionEntityManager.getSessionsByViewer(viewerIp.getHostAddress(), viewerId);
        // The viewer's sessions are read again and narrowed to Prefetch status to find the one to
        // replace.
        prefetchSessions = prefetchSessions.stream().filter(se -> se.getSignStat() == SignStat.Prefetch).collect(Collectors.toList());

        // Only the first Prefetch row is removed; any further ones for the same viewer stay
        // stored.
        SessionEntity se = prefetchSessions.size() > 0 ? prefetchSessions.get(0) : null;
        if (null != se) {
            sessionEntityManager.remove(se.getSessionId());
        }
        Date now = new Date();

        // Each call issues a new session id, so a prefetch envelope from an earlier call refers to
        // a removed row if that row was the one dropped above.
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

        sessionEntityManager.persist(se);

        EffectiveRight effectiveRight = userToolbox.getEffectiveRightFromGroups(tehUser.getGroups(), tehUser.getForcedRights());
        // Prefetch sessions always use NO_LOCATION and carry the viewer id in the signed data.
        BarePrefetchSession bareSession = new BarePrefetchSession(se.getSessionId(), se.getIpAddr(), effectiveRight,tehUser, Location.NO_LOCATION, isIpSecure(se.getIpAddr()), se.getWorkstationId(),false);
        return createEnvelope(bareSession);
    }

    /**
     * Builds a new signed envelope for an existing session, using the user's current rights.
     */
    public Envelope recreateSession(Session session) throws SessionException{
        // The account must still exist; otherwise the same message as a failed login is thrown.
        AccessEntity ae = accessEntityManager.getAccessByUserId(session.getUser().getUserId());

        if (ae == null) {
            throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password");
        }

        User tehUser = userToolbox.getUser(ae);
        
        EffectiveRight effectiveRight = userToolbox.getEffectiveRightFromGroups(tehUser.getGroups(), tehUser.getForcedRights());
        
        // Session id, client address and location are taken from the given session, while user and
        // rights are reloaded; the stored session row is not read or changed.
        BareUserSession bareSession = new BareUserSession(session.getSessionId(), session.getClientAddress(), effectiveRight, tehUser, session.getLocation(), isIpSecure(session.getClientAddress()));
        
        
        try {

            PrivateKey privateKey = keyManager.getPrivateKey();

            Signature sig = keyManager.getSignature();
            SignedObject signedBareSession = new SignedObject(bareSession, privateKey, sig);
            Envelope sessionOut = new Envelope(signedBareSession);

            return sessionOut;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SessionException(SessionException.Type.SERVER, "Error during envelope creation with private key!");
        }
    }

    /**
     * Marks a session signed off, stamping lastSeen and signOff with the same time and "Logout" in
     * the notes. Rows that are already SignedOff are left untouched, so repeated logouts keep the
     * first sign-off time.
     */
    private void logoutInternal(SessionEntity se){
        if (se.getSignStat() != SignStat.SignedOff) {
            Date now = new Date();
            se.setLastSeen(now);
            se.setSignOff(now);
            se.setSignStat(SignStat.SignedOff);
            se.setOthers("Logout");
            sessionEntityManager.persist(se);
        }
    }

    /**
     * The row found by id goes straight to logoutInternal, with no null check, unlike
     * logoutSession.
     */
    public void logout(Session session) {
        SessionEntity se = sessionEntityManager.getSessionByID(session.getSessionId());
        logoutInternal(se);
    }

    /**
     * Reads optTimeout in minutes (default "60") and converts it to milliseconds: 60 × 60 × 1000 =
     * 3,600,000. A value of 0 means sessions never time out.
     */
    private static long getTimeoutInMs() {
        return Integer.parseInt(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optTimeout", "60")) * 60 * 1000;
    }

    /**
     * Validates a session by id. Live states (System, LoggedIn, Prefetch) are checked for
     * inactivity, which may expire them; SignedOff and Timeout raise LOGIN_REQUIRED and
     * SESSION_EXPIRED. Any other status returns without error. This check does not refresh
     * lastSeen.
     */
    public void checkSession(String sessionId) throws SessionException {
        SessionEntity se = sessionEntityManager.getSessionByID(sessionId);
        if (se == null) {
            throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "Session (" + sessionId + ") not found!");
        }
        switch (se.getSignStat()) {
            case System:case LoggedIn:case Prefetch:
                checkTimeout(se);
                break;
            case SignedOff:
                throw new SessionException(SessionException.Type.LOGIN_REQUIRED, "User (" + se.getUserId() + ") was signed off for session (" + se.getSessionId() + ")");
            case Timeout:
                throw new SessionException(SessionException.Type.SESSION_EXPIRED, "Session (" + se.getSessionId() + ") is already timed out for user (" + se.getUserId() + ")");
        }

    }

    /**
     * A missing lastSeen counts as timed out, so a session that was never seen cannot pass as
     * current.
     */
    public static boolean isTimedout(Date lastSeen) {
        if(lastSeen == null) {
           return true;
        }
        return isTimedout(lastSeen, new Date());        
    }

    /**
     * Expired means strictly more than the timeout has passed. With 60 minutes, a gap of exactly
     * 3,600,000 ms is still valid and 3,600,001 ms is not.
     */
    private static boolean isTimedout(Date lastSeen, Date now) {
        long diff = now.getTime() - lastSeen.getTime();
        long timeOutInMS=getTimeoutInMs();
        // A configured timeout of 0 turns expiry off entirely.
        if (timeOutInMS==0L){
            return false;
        }
        return diff > timeOutInMS;
    }
    
    /**
     * A child session (id starting with "P") counts as still backed as long as EnvelopeManager
     * returns session info for its id; every other id returns false.
     */
    private boolean checkParentSessionValid(SessionEntity se){        
        if (se.getSessionId().startsWith("P")){
            if(EnvelopeManager.getSessionInfo(null, se.getSessionId()) != null){
                return true;
            }
        }
        return false;
    }

    /**
     * Expires an idle session in the store and throws SESSION_EXPIRED with the idle time in the
     * message. Child sessions that are still backed are refreshed instead.
     */
    private void checkTimeout(SessionEntity se) throws SessionException {
        Date now = new Date();
        
        if (isTimedout(se.getLastSeen(), now)){

            // Refreshing here resets lastSeen, so a backed child session never reaches Timeout
            // status through this check.
            if(checkParentSessionValid(se)){
                updateLastSeen(se);
                return;
            }
            
            // The Timeout status is persisted before throwing, so later checks fail straight away
            // in checkSession's Timeout case.
            se.setSignStat(SignStat.Timeout);
            se.setSignOff(now);
            se.setOthers("Timeout");
            sessionEntityManager.persist(se);
            long diff = now.getTime() - se.getLastSeen().getTime();
            throw new SessionException(SessionException.Type.SESSION_EXPIRED, "Session (" + se.getSessionId() + ") expired for user (" + se.getUserId() + "), last activity was (" + se.getLastSeen().toString() + ") " + diff + "ms ago, which is greater than timeout value (" + getTimeoutInMs() + "ms)");
        }
    }

    /**
     * Looks the row up by id and stamps it with the current time; a keep-alive for callers that
     * only hold the session id.
     */
    public void updateLastSeen(String sessionId) {
        updateLastSeen(sessionEntityManager.getSessionByID(sessionId));
    }
    /**
     * Only lastSeen changes; the status is not checked, so a signed-off row can also be stamped.
     */
    public void updateLastSeen(SessionEntity se) {
        Date now = new Date();
        se.setLastSeen(now);
        sessionEntityManager.persist(se);
    }


    /**
     * Lists users with LoggedIn sessions that are still within optTimeout, or all LoggedIn
     * sessions when the timeout is 0. A user with several such sessions is added once per session.
     */
    public List<User> getLoggedInUsers(){
        List<User> users = new ArrayList<>();
        
        // The timeout is parsed here as a long, with the same minutes-to-milliseconds conversion
        // as getTimeoutInMs.
        long timeoutMillis = Long.parseLong(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optTimeout", "60")) * 60 * 1000;
        boolean bCheckTimeout = 0 != timeoutMillis;
        
        Date now = new Date();
        
        for (SessionEntity se : sessionEntityManager.getSessions()){
            if(se.getSignStat() == SignStat.LoggedIn){
                try {
                    if (bCheckTimeout) {
                        long diff = now.getTime() - se.getLastSeen().getTime();
                        if (diff <= timeoutMillis) {
                            users.add(userToolbox.getUserByUserId(se.getUserId()));
                        }
                    } else {
                        users.add(userToolbox.getUserByUserId(se.getUserId()));
                    }
                } catch (NotFoundException ex) {
                    // A session whose user can no longer be found is reported and skipped, so the
                    // list stays usable.
                    System.out.println("The thing that should not happen, has happened!");
                    ex.printStackTrace();
                }
                    
            }
        }

        return users;
    }

    /**
     * Summarises the user's last relevant session, as chosen by the entity manager. The final flag
     * is true only for a LoggedIn session seen within ACTIVATION_TIMEOUT.
     */
    public LoginInfo getLoginInfo(User user) {
        SessionEntity se = sessionEntityManager.getLastRelevantSessionByUser(user.getUserId());
        if (se != null) {
            return new LoginInfo(
                    se.getIpAddr().getHostAddress(),
                    se.getSignOn(),
                    se.getLastSeen(),
                    se.getSignOff(),
                    se.getSignStat(),
                    SignStat.LoggedIn.equals(se.getSignStat()) && new Date().getTime() - se.getLastSeen().getTime() <= ACTIVATION_TIMEOUT); //15 min (15 min* 60s/min* 1000 ms/s  = 900 000 ms)
        } else {
            return new LoginInfo("0.0.0.0", new Date(0L), new Date(0L), new Date(0L), SignStat.SignedOff, false);
        }
    }

    /**
     * Converts the rows returned by getActiveSessionsByUser into dashlet entries and marks each
     * one active, without checking any times here.
     */
    public List<LoginInfo> getLoginInfoForDashlet(User user) {
        List<SessionEntity> userSessions = sessionEntityManager.getActiveSessionsByUser(user.getUserId());
        List<LoginInfo> infoList = new ArrayList<>();
        
        for (SessionEntity sess : userSessions) {
            infoList.add(new LoginInfo(sess.getIpAddr().getHostAddress(), 
                    sess.getSignOn(), 
                    sess.getLastSeen(), 
                    sess.getSignOff(), 
                    sess.getSignStat(), true));
        }
        return infoList;
    }
    
    /**
     * Same as the one-argument form, with the timeout passed through to the entity manager's
     * query.
     */
    public List<LoginInfo> getLoginInfoForDashlet(User user, int timeout) {
        List<SessionEntity> userSessions = sessionEntityManager.getActiveSessionsByUser(user.getUserId(), timeout);
        List<LoginInfo> infoList = new ArrayList<>();
        
        for (SessionEntity sess : userSessions) {
            infoList.add(new LoginInfo(sess.getIpAddr().getHostAddress(), 
                    sess.getSignOn(), 
                    sess.getLastSeen(), 
                    sess.getSignOff(), 
                    sess.getSignStat(), true));
        }
        return infoList;
    }

    /**
     * Returns null both when the session id is unknown and when its stored location id cannot be
     * resolved; in the second case the error is only printed.
     */
    public SessionInfo getSessionInfo(String sessionId){
        SessionEntity se = sessionEntityManager.getSessionByID(sessionId);
        if (se == null) {
            return null;
        }
        SessionInfo sessionInfo = null;
        try {
            Location loc = Location.NO_LOCATION;
            // A null location id maps to NO_LOCATION, matching how login stores NOT_PROVIDED.
            if(null != se.getLocationId()){
                loc = locationToolbox.getLocationById(se.getLocationId());
            }
            sessionInfo = new SessionInfo(se.getSessionId(), se.getUserId(), se.getIpAddr().getHostAddress(), loc.getId(), se.getSignOn(), se.getLastSeen(), se.getSignStat());
        } catch (NotFoundException ex) {
            ex.printStackTrace();
        }

        return sessionInfo;
    }

    
    /**
     * Lists the user's LoggedIn sessions that are not past optTimeout, all measured against one
     * "now". The user id is taken from the argument rather than from the row.
     */
    public List<SessionInfo> getUserSessions(User user){
        List<SessionInfo> sessions = new ArrayList<>();
        List<SessionEntity> userSessions = sessionEntityManager.getSessionsByUser(user.getUserId());
        Date now = new Date();
        for(SessionEntity se: userSessions){
            if( SignStat.LoggedIn == se.getSignStat()
                    && !isTimedout(se.getLastSeen(), now)){
                Location loc = Location.NO_LOCATION;
                if(null != se.getLocationId()){
                    // A location that no longer exists is logged and shown as NO_LOCATION instead
                    // of dropping the session.
                    try {
                        loc = locationToolbox.getLocationById(se.getLocationId());
                    } catch (NotFoundException nfe) {
                        loc = Location.NO_LOCATION;
                        Helper.ERRORLOG(nfe.getMessage());
                    }
                }
                
                SessionInfo sessionInfo = new SessionInfo(se.getSessionId(), user.getUserId(), se.getIpAddr().getHostAddress(), loc.getId(), se.getSignOn(), se.getLastSeen(), se.getSignStat());
                sessions.add(sessionInfo);
            }
        }
        return sessions;
    }

    /**
     * Unknown ids are ignored; an existing row is signed off through logoutInternal.
     */
    public void logoutSession(String sessionId) {
        SessionEntity se = sessionEntityManager.getSessionByID(sessionId);
        if (null != se) {
            logoutInternal(se);
        }
    }
        

    /**
     * Deletes every stored session of the user whatever its status, including System and Prefetch
     * rows, instead of marking them signed off.
     */
    public void deleteUserSessions(User user) {
        List<SessionEntity> userSessions = sessionEntityManager.getSessionsByUser(user.getUserId());
        for(SessionEntity se: userSessions){
            sessionEntityManager.remove(se.getSessionId());
        }
    }

    /**
     * Stores the viewer id as the session's workstation id; createPrefetchSession later finds
     * sessions by IP address and this id.
     */
    public void updateViewerId(String sessionId, String viewerId) {
        SessionEntity se = sessionEntityManager.getSessionByID(sessionId);
        se.setWorkstationId(viewerId);
        sessionEntityManager.persist(se);
        
    }

    /**
     * Converts the timeout to seconds (60 minutes → 3,600) and lets the entity manager expire idle
     * sessions. A timeout of 0 skips the sweep, and a value too large for an int is only printed.
     */
    public void handleTimeouts() {
        try {
            int time = Math.toIntExact(getTimeoutInMs()/1000);
            if (time > 0) {
                sessionEntityManager.handleTimeouts(time);
            }
        } catch(ArithmeticException ex) {
         ex.printStackTrace();
        }
    }
}
