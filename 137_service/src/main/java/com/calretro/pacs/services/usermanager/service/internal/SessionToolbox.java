/*
 * Creates, signs, checks and ends user sessions for the server. Each login path builds a User and
 * its EffectiveRight, then creates or reuses a SessionEntity and persists it through the session
 * entity manager. The paths are password login, twin login from remote session info, key login for
 * groups or the system user, service-module login, fixed-address login, viewer prefetch and RMI
 * wrapping. Each path wraps a BareSession in an Envelope signed with the key manager's private
 * key. The persisted SessionEntity rows hold all session state (sign status, last-seen time,
 * sign-off time, workstation id), which checkSession, the timeout checks and the logout methods
 * read and update. Local session IDs end in an underscore plus this device's id, which is how
 * local and remote sessions are told apart.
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
import mellevex.jsputil.PasswordToolbox;
import mellevex.jsputil.SecurityRecKey;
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
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * All methods are static; apart from the formatters below, nothing is kept in memory between
 * calls, and session state lives only in the persisted SessionEntity rows.
 */
public class SessionToolbox extends UserBaseToolbox implements SessionConst
{
    private static final String LOGID 			= "SessionToolbox";
    /**
     * Upper bound on the per-user list of most used location ids kept in the access entity; login
     * trims the list once an add pushes it past this size.
     */
    private static final int MAX_REMEMBERED_LOCS = 100;
	
    /**
     * The two user ids recognised by isStaticUser; they have no access entity and log in against a
     * properties file instead of the user database.
     */
    private static final String RESELLERUSERID = "+reseller+";
    private static final String SUPPORTUSERID = "@support";
	
    /**
     * Every locally generated session ID ends with this suffix; isSessionRemote and
     * getDeviceForSession rely on the part after the last underscore being the device id.
     */
    private static final String LOCALSESSIONIDSUFFIX = "_" + DotcomConfig.selfId();
    /**
     * Format of the keys in the one-time support password file; checkSupportTimeout parses every
     * key with it, so a key in any other format makes that parse throw.
     */
    public static final DateTimeFormatter dateFormatterSupPw = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Used only to format last-seen times in the timeout log and exception messages.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
    /**
     * A session is remote when its ID does not end with this device's suffix: with a self id of
     * dev1, an ID ending in _dev1 is local and one ending in _dev2 is remote. A null ID throws
     * NullPointerException.
     */
    public static boolean isSessionRemote(String sessionId)
    {
        return !sessionId.endsWith(LOCALSESSIONIDSUFFIX);
    }
	
    /**
     * Returns the text after the last underscore, so for an ID such as 3f9a2XYZ_dev2 the result is
     * dev2. loginWithKey uses the RuntimeException thrown for IDs without an underscore to find
     * and delete such rows.
     */
    public static String getDeviceForSession(String sessionId)
    {
        int p = sessionId.lastIndexOf('_');
        if (p < 0)
        	throw new RuntimeException("Malformed sessionID: "+sessionId);
        else
        	return sessionId.substring(p+1);
    }
	
    /**
     * Takes the first length hex characters of a random UUID with its dashes removed; that string
     * has 32 characters, so length must lie between 0 and 32 or substring throws.
     */
    private static String getRandomStr(int length)
    {
        return UUID.randomUUID().toString().replace("-","").substring(0,length);
    }
	
    /**
     * Joins five random hex characters, the current time in milliseconds, a counter from Helper
     * and the local suffix. The random part and the counter keep IDs created in the same
     * millisecond apart, and the suffix marks the session as local.
     */
    private static String generateSessionId()
    {
        return getRandomStr(5) + String.valueOf(System.currentTimeMillis())+ String.valueOf(Helper.getCounter())+ LOCALSESSIONIDSUFFIX;
    }
	
    /**
     * Decides the secure flag stored in a session. With optSecure at Auto, the default, an address
     * counts as secure when LocalIp does not class it as local, using secureIPs.cfg from the CONF
     * directory when that file exists. With any other setting the result is true only for On, so
     * Off or an unknown value gives false.
     */
    private static boolean isIpSecure(InetAddress address)
    {
        String regIP = address.getHostAddress();
        if (IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optSecure", "Auto").equals("Auto"))
        {
            String secConf = IMEnvBase.getEnv("CONF") + "/" + "secureIPs.cfg";
            if (new File(secConf).exists())
            {
                return !LocalIp.isLocal(regIP, secConf);
            }
            else return !LocalIp.isLocal(regIP);
        }
        else
        {
            return IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optSecure", "Auto").equals("On");
        }
    }
	
    /**
     * Signs the bare session with the key manager's private key and signature engine and wraps the
     * SignedObject in an Envelope. Any failure, including a bare session that cannot be
     * serialized, is printed and turned into a SERVER SessionException, so callers never receive a
     * null envelope.
     */
    private static Envelope createEnvelope(BareSession bareSession) throws SessionException
    {
        Envelope ret = null;
        try
        {
            PrivateKey privateKey = getKeyManager().getPrivateKey();
            Signature sig = getKeyManager().getSignature();
            SignedObject signedBareSession = new SignedObject(bareSession, privateKey, sig);
            ret = new Envelope(signedBareSession);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new SessionException(SessionException.Type.SERVER, "Error during envelope creation with private key!");
        }
        return ret;
    }
	
    /**
	 * Creates EffectiveRight from already filtered rights
	 */
    public static EffectiveRight createEffectiveRight(Collection<Right> rights) {
        // Filters the given collection in place: a PacsRight stays only when the current
        // ServerRole supports it, and any other right stays only when plugins are enabled. The
        // caller's collection is changed, so it must be mutable; an unmodifiable list such as
        // List.of throws UnsupportedOperationException from removeIf.
        ServerRole product = ServerRole.get();
        EnumSet<PacsRight> availableRights = (EnumSet<PacsRight>)product.supportedRights();
        rights.removeIf(ur->
                            (ur instanceof PacsRight)? !availableRights.contains(ur) : !product.pluginsEnabled()
                );
        return new EffectiveRight(rights);
    }

    /**
     * Creates EffectiveRight from already filtered rights
     */
    public static EffectiveRight createEffectiveRight(Right[] rights) {
        // This overload copies into a new list and leaves the array untouched. A right that is not
        // a PacsRight is dropped only when it has type PLUGIN and plugins are disabled; other
        // non-PacsRight rights are kept.
        ServerRole product = ServerRole.get();
        EnumSet<PacsRight> availableRights = (EnumSet<PacsRight>)product.supportedRights();
        ArrayList<Right> rightsList = new ArrayList<>(rights.length);
        for (Right ur : rights){
            if ((ur instanceof PacsRight)? availableRights.contains(ur) : (ur.getType() != Right.RightType.PLUGIN || product.pluginsEnabled()))
                rightsList.add(ur);
        }
        return new EffectiveRight(rightsList);
    }
	

    /**
     * Returns true only when the password matches for the user's resolved authentication agent;
     * each caught exception leaves the result false rather than propagating.
     */
    public static boolean checkPassword(String userId, String password)
    {
        Helper.DEBUG("UMFUTIK VALODI 2");    
        // If resolving the agent fails with NotFoundException, the built-in agent stays selected.
        String authAgent = AuthAgentEnum.BUILTIN.getValue();

        try
        {
            authAgent = UserToolbox.getResolvedAuthAgent(userId);
        }
        catch (NotFoundException e)
        {
            Helper.defaultCatch(e);
            e.printStackTrace();
        }

        // check password
        boolean passwordOk = false;
        // Built-in agent: compares against the encoded password stored in the access entity. A
        // user with no access entity, or with an empty stored password, always fails.
        if (AuthAgentEnum.BUILTIN.getValue().equals(authAgent))
        {
            AccessEntity ae = getAccessEntityManager().getAccessByUserId(userId);
            if (ae == null) return false;

            try
            {
                Helper.DEBUG("Check password of user " + userId + " with Built in authentication agent.");
                try
                {
                    passwordOk = "".equals(ae.getPassword()) ? false : 
                            // converting a legacy encoding is safe here, because the cleartext pwd proved correct
                            Helper.checkAndConvertPwd(password, ae.getPassword());
                }
                catch (Helper.LegacyPasswordException lpe)
                {
                    // Helper signalled a legacy stored encoding; the password is re-encoded with
                    // Helper.encodePwd and written back, and the check counts as passed.
                    UserToolbox.rewriteEncodedPassword(userId,Helper.encodePwd(password),true);
                    passwordOk=true;
                }
            }
            catch (NoSuchAlgorithmException | NotFoundException | SQLException | InvalidKeySpecException e)
            {
                Helper.defaultCatch(e);
                e.printStackTrace();
            }
        }
        else
        {
            // Check for LDAP authentication agent
            try
            {
                Helper.DEBUG("Check password of user " + userId + " with LDAP authentication agent " + authAgent + ".");
				
                // Any agent value other than the built-in one is taken as the name of an LDAP
                // agent, and LdapToolbox verifies the password against it.
                passwordOk = LdapToolbox.verifyPW(authAgent, userId, password);
            }
            catch (SQLException e)
            {
                Helper.defaultCatch(e);
                e.printStackTrace();
            }
            catch (IMException e)
            {
                Helper.defaultCatch(e);
                e.printStackTrace();
            }
        }
        return passwordOk;
    }
	
    /**
     * Password login with no remote session info; the new session gets the LoggedIn status.
     */
    public static Envelope login(SessionLoginAuthParam auth, InetAddress clientIp, Location location) throws SessionException
    {
        return login(auth, clientIp, location, null,false);
    }

    /**
     * Same as the overload above, but isWithoutLicense selects SignStat.WithoutLicense for the new
     * session.
     */
    public static Envelope login(SessionLoginAuthParam auth, InetAddress clientIp, Location location,boolean isWithoutLicense) throws SessionException
    {
        return login(auth, clientIp, location, null,isWithoutLicense);
    }

    /**
     * Twin login from another server's session info. The user keeps the remote session ID and no
     * password is checked, since the private login skips the check when the password is null and
     * remote info is given.
     */
    public static Envelope login(SessionInfo remoteInfo, InetAddress peerIp) throws SessionException {
        Location location = Location.NOT_PROVIDED;
        String username = remoteInfo.getUserId();
        Integer locId = remoteInfo.getLocationId();
        // A location id from the remote side must match one of the user's locations or
        // NO_LOCATION, or the login fails with LOCATION_NOTFOUND; with no id the session gets
        // NOT_PROVIDED.
        if (locId != null) {
            List<Location> locations = LocationToolbox.getLocationsForUser(username);
            locations.add(Location.NO_LOCATION);
            Optional<Location> optLoc = locations.stream().filter(l -> (l.getId() == locId)).findFirst();
            location = optLoc.orElseThrow(()->new SessionException(SessionException.Type.LOCATION_NOTFOUND, "User can't sign in from given location"));
        }
        return login(new SessionLoginAuthParam(username,null,null,null),peerIp,location,remoteInfo,false);
    }
    
    /**
     * Signs off each session of the user except Prefetch and System ones; rows are kept with their
     * status changed, and sessions already SignedOff are left alone by logoutInternal.
     */
    public static void logoutAllActiveSessions(String userId) {
        List<SessionEntity> sessionEntites = getSessionEntityManager().getSessions(userId);
        for (SessionEntity se : sessionEntites) {
            if (se.getSignStat()!=SignStat.Prefetch && se.getSignStat() != SignStat.System)
                logoutInternal(se);
        }
    }
    
    /**
     * Shared by all password and twin logins. The order matters: credentials are checked first,
     * then access-entity bookkeeping is saved, then the account-expiry check may still reject the
     * login, and only after that are other sessions signed off and the new one persisted and
     * signed.
     */
    private static Envelope login(SessionLoginAuthParam auth, InetAddress  peerIp, Location location, SessionInfo remoteInfo,boolean isWithoutLicense) throws SessionException {
        final String username =auth.getUserId();
        final String password = auth.getPassword();
        User tehUser = null;
		
        // The two static users skip the access entity, the password counters and the expiry check
        // entirely.
        if (isStaticUser(username))
        {
            tehUser = loginStaticUser(username, password, location);
        }
        else
        {
            AccessEntity ae = getAccessEntityManager().getAccessByUserId(username);
            // An unknown user gets the same message as a wrong password.
            if (ae == null)
            {
                throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");
            }
			
            boolean passwordOk = false;
            // skip checkpassword for twin login
            if (password == null && remoteInfo != null) {
                passwordOk = true;
            } else {
                passwordOk = checkPassword(username, password);
            }
			
            if (!passwordOk)
            {
                throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");
            }
			
            // For accounts whose password expiry counts logins, each successful login increments
            // the counter that isUserPwExpired reads further down.
            boolean updateDB = UserInfo.USER_PW_EXPIRE_TYPE.LOGINS.equals(UserInfo.USER_PW_EXPIRE_TYPE.getByString(ae.getUserPwExpire()));
			
            if (updateDB) {
                ae.setUserPwLoginCount(ae.getUserPwLoginCount()+1);
            }
			
            // Appends the chosen location to the most used list; NOT_PROVIDED is never recorded.
            if (!location.equals(Location.NOT_PROVIDED)) {
                List<Integer> mostUsedLocationIds = ae.getMostUsedLocationIds();
                mostUsedLocationIds.add(location.getId());
                // With 100 entries the add gives 101, and removing index 1 brings the size back to
                // 100; the entry at index 0 is never removed here.
                if (mostUsedLocationIds.size() > MAX_REMEMBERED_LOCS) mostUsedLocationIds.remove(1);  // keep the list bounded - never drop the one remembered last
                ae.setMostUsedLocationIds(mostUsedLocationIds);
                updateDB = true;
            }
			
            // a throwable from the password check must not prevent the login;
            // the user is forced to change the password instead.
            if (remoteInfo == null) {
                try
                {
                    // Runs the new-password rules against the password just used, so a password
                    // that no longer meets them sets the must-change flag. Twin logins skip this
                    // because they carry no password.
                    PasswordToolbox.checkNewPassword(password);
                } catch (Throwable t)
                {
                    Helper.INFOLOG(LOGID,"User '"+auth.getUserId()+"' login: checkNewPassword threw '"+t.getMessage()+"'. Force user to change their password during the login attempt.");
                    ae.setUserPwCha(true); // explicitly create the exact condition to be resolved
                    updateDB = true;
                }
            }
			
            // The access entity is saved at most once, and only when the counter, the location
            // list or the change flag was touched; a SQLException is logged and the login goes on.
            if (updateDB) {
                try {
                    getAccessEntityManager().persist(ae);
                } catch (SQLException e) {
                    Helper.EXCEPTIONLOG(e);
                }
            }

            tehUser = UserToolbox.getUser(ae);

            // The expiry check applies only when the revalidation setting is ADMIN, and it runs
            // after the login count was already saved.
            if (UserInfo.USER_REVALIDATE_DATA.ADMIN.equals(UserInfo.USER_REVALIDATE_DATA.getByString(ae.getUserPwRev()))) {
                if (UserToolbox.isUserPwExpired(ae.getUserPwExpire(), ae.getUserPwExpDate(), ae.getUserPwDay(), ae.getUserPwLoginCount())) {
                    throw new SessionException(SessionException.Type.LOGIN_FAILED, "Your account is expired, contact your administrator!");
                }
            }
        }
		
        // Rights come from the user's groups and forced rights, reduced by the license check in
        // getEffectiveRights.
        EffectiveRight effectiveRights = getEffectiveRights(tehUser);
		
        // Without AllowMultipleSessions, the user's earlier interactive sessions are signed off
        // before the new one is stored.
        if (!effectiveRights.hasRight(PacsRight.AllowMultipleSessions)) {
            logoutAllActiveSessions(username); 
        }
		
        String newMlac = null;
		
        SessionEntity currentSessionEntity = null;
		
        // twin server alter ego
        if (null == currentSessionEntity)
        {
            currentSessionEntity = new SessionEntity();
            currentSessionEntity.setUserId(username);
            // A twin login reuses the remote session ID and sets no IP address on the entity.
            if (remoteInfo != null) {
                currentSessionEntity.setSessionId(remoteInfo.getSessionId());
            } else {
                currentSessionEntity.setIpAddr(peerIp);
                currentSessionEntity.setSessionId(generateSessionId());
				
                try {
                    // Local logins record the workstation login; the returned value is written
                    // back into auth, so the caller reads the new mlac from the parameter object.
                    // A SQLException aborts the login as a SERVER error.
                    newMlac = MultilevelAuthToolbox.persistUserWorkstationLogin(username, peerIp.getHostAddress(),
                                                                                auth.getUserAgent(),auth.getMlac());
                } catch (SQLException e) {
                    Helper.defaultCatch(e);
                    throw new SessionException(SessionException.Type.SERVER,e.getMessage());
                }
                auth.setMlac(newMlac);
            }
        }
		
        // fill in the common information
        Date now = new Date();
        // lastSeen is set equal to signOn, so the inactivity timeout starts counting from this
        // login.
        currentSessionEntity.setSignStat(isWithoutLicense? SignStat.WithoutLicense:SignStat.LoggedIn);
        currentSessionEntity.setWorkstationId(null);
        currentSessionEntity.setSignOn(now);
        currentSessionEntity.setSignOff(null);
        currentSessionEntity.setLastSeen(now);
        currentSessionEntity.setOthers("");
        // NOT_PROVIDED is stored as a null location id, which recreateSession turns back into
        // NOT_PROVIDED.
        if (location.equals(Location.NOT_PROVIDED))
            currentSessionEntity.setLocationId(null);
        else
            currentSessionEntity.setLocationId(location.getId());
		
        getSessionEntityManager().persist(currentSessionEntity);
		
        // Once the new row is stored, the manager's cleanup runs for this user while keeping the
        // new session ID.
        getSessionEntityManager().deleteOldSessionEntities(currentSessionEntity.getUserId(), currentSessionEntity.getSessionId());
		
        // The secure flag is computed from peerIp, which for twin logins is the peer server's
        // address.
        BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, tehUser, location, isIpSecure(peerIp), currentSessionEntity.getSignStat());
		
        return createEnvelope(bareSession);
    }
    
    /**
     * True only for exact matches of the two static ids; a null username returns false.
     */
    public static boolean isStaticUser(String username) {
        String[] staticUsers = { SUPPORTUSERID, RESELLERUSERID };
		
        for (String s : staticUsers)
        {
            if (s.equals(username)) return true;
        }
        return false;
    }
	
    /**
     * Authenticates a static user against a properties file and builds an in-memory user whose
     * only group is Support.
     */
    private static User loginStaticUser(String username, String password, Location location) throws SessionException 
    {
        boolean isReseller = RESELLERUSERID.equals(username);
        boolean isSupport = SUPPORTUSERID.equals(username);		
		
        IMProperties staticProps = new IMProperties();
        // The reseller reads resPW.rec from CONF; the support user reads static.rec from CONF and
        // falls back to the copy in MAIN_HOME when that file does not exist. The reseller has no
        // fallback.
        String prpName = IMEnvBase.getEnv("CONF") + (isReseller ? "/resPW.rec" : "/static.rec"); 
        if (!new File(prpName).exists() && !isReseller) 
        {
            prpName = IMEnvBase.getEnv("MAIN_HOME") + "/static.rec";
        }
		
        staticProps.recRead(prpName);
        
        // An empty property set rejects the login.
        if (staticProps.isEmpty()) throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");
        
        final String encodedTruePasswd = staticProps.getProperty("PASSWD"); // old static.rec
        
        
        // Without PASSWD the file holds one-time passwords: each key is a creation timestamp and
        // each value an encoded password.
        if (encodedTruePasswd == null) // remote support with one time password
        {
            // Entries older than five minutes are dropped, and the file is rewritten before any
            // matching, so an expired password can never be used.
            if (checkSupportTimeout(staticProps)) staticProps.recWrite(prpName);
            
            String key = null;
            // The first entry whose encoded value matches is consumed: it is removed and the file
            // rewritten, so each one-time password works only once.
            for (Map.Entry<Object,Object> entry : staticProps.entrySet()) {
                if (Helper.checkPwd (password, entry.getValue().toString()))
                {
                    key = entry.getKey().toString();
                    break;
                }
            } 
            
            if (key == null) throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");
            staticProps.remove(key);
            staticProps.recWrite(prpName);
            
        }
        else 
        {
            if (!Helper.checkPwd(password, encodedTruePasswd))
            {
                throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");
            }
        }
		
		
        // The reseller gets Support and the support user gets SupportRightForSupportUser; the
        // group needs no location and has an empty timezone.
        AccessList accessList = new AccessList();
        if (isReseller) accessList.allow(PacsRight.Support);
        else if (isSupport) accessList.allow(PacsRight.SupportRightForSupportUser);
		
        AccessList forcedRights = new AccessList();
        Set<String> visibleGroupIdsForMessaging = new HashSet<>();
        Group supportGroup = new Group("Support");
        supportGroup.setAccessList(accessList);
        supportGroup.setLocationNeeded(YesNoDefaultValue.No);
        supportGroup.setTimezone("");
		
        visibleGroupIdsForMessaging.add(supportGroup.getId());
		
        // The user has no forced rights, belongs only to the Support group, can message only that
        // group, and its single location is the one requested at login.
        User tehUser = new User(username, username, Arrays.asList(location), forcedRights, Arrays.asList(supportGroup), supportGroup, visibleGroupIdsForMessaging);
        return tehUser;
    } 
	
    /**
     * Creates a System session without a password, bound to the local host address. It serves a
     * group pseudo-user whose id starts with #, a known user, or a built-in system user when no
     * access entity exists.
     */
    public static Envelope loginWithKey(String sessionUser) throws SessionException
    {
        EffectiveRight effectiveRights;
        User user;
        InetAddress clientIp = null;
        try
        {
            clientIp = InetAddress.getLocalHost();
        }
        catch (UnknownHostException e1)
        {
            e1.printStackTrace();
        }
		
        // For a group id, only Allow entries of that group's rights are used, looked up with the
        // id as given, and a right key that cannot be resolved is skipped. The same rights become
        // forced rights, and the user can message only the group id itself.
        if (sessionUser.startsWith("#")) // #groupID
        {
            Group group = new Group("None");
            group.setLocationNeeded(YesNoDefaultValue.No);
            group.setTimezone("");
            AccessList forcedRigts = new AccessList();
			
            List<Right> allowedRights = new ArrayList<Right>();
            for (GroupRightsEntity entity : getGroupRightsEntityManager().findByGroupId(sessionUser))
            {
                if (IMTypeAR.Value.Allow.equals(entity.getAccessType()))
                {
                    try
                    {
                        Right right = getUserManager().getRight(entity.getRightKey());
                        forcedRigts.allow(right);
                        allowedRights.add(right);
                    }
                    catch (NotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
			
            effectiveRights = createEffectiveRight(allowedRights);
            user = new User(sessionUser, "Group " + sessionUser, new ArrayList<Location>(), forcedRigts, Arrays.asList(group), group,new HashSet<>(Arrays.asList(sessionUser)));
        }
        else{
            AccessEntity ae = getAccessEntityManager().getAccessByUserId(sessionUser);

            // An id with no access entity becomes @system. Its effective rights are all PacsRight
            // values filtered by the product, its group grants every right the product supports,
            // and it may message every group.
            if (ae == null)
            {
                ServerRole product= ServerRole.get();
                effectiveRights=createEffectiveRight(PacsRight.values());

                AccessList accessList= new AccessList();
                for (Right r:product.supportedRights())
                    accessList.allow(r);

                List<Location> locationsList=new ArrayList<>();
                AccessList forcedRigts = new AccessList();
                Set<String> visibleGroupIdsForMessaging = UserToolbox.getAllGroupIds();
                Group group = new Group("System");
                group.setAccessList(accessList);
                group.setLocationNeeded(YesNoDefaultValue.No);
                group.setTimezone("");
				
                user = new User("@system", "System User", locationsList, forcedRigts, Arrays.asList(group),group,visibleGroupIdsForMessaging);

            }
            else {
                user = UserToolbox.getUser(ae);
                effectiveRights = getEffectiveRights(user);
            }
        }
        // Reuses the first System session this user already has from the local address; a row
        // whose ID has no underscore is deleted and the search goes on.
        SessionEntity currentSessionEntity = null;
        // twin server alter ego
        for (SessionEntity se : getSessionEntityManager().getSessions(sessionUser, SignStat.System, clientIp.getHostAddress())) {
            try {
                getDeviceForSession(se.getSessionId());
                currentSessionEntity = se;
                break;
            } catch (RuntimeException e) {
                // invalid Session ID
                getSessionEntityManager().remove(se.getSessionId());
            }
        }
		
        // With no reusable row a fresh System session is made; a reused row keeps its ID and
        // status, and both get new sign-on and last-seen times below.
        if (null == currentSessionEntity)
        {
            currentSessionEntity= new SessionEntity();
            currentSessionEntity.setUserId(sessionUser);
            currentSessionEntity.setIpAddr(clientIp);
            currentSessionEntity.setSessionId(generateSessionId());
            currentSessionEntity.setSignStat(SignStat.System);
        }

        // fill in the common information
        Date now = new Date();
        currentSessionEntity.setWorkstationId(null);
        currentSessionEntity.setSignOn(now);
        currentSessionEntity.setSignOff(null);
        currentSessionEntity.setLastSeen(now);
        currentSessionEntity.setOthers("");
        currentSessionEntity.setLocationId(null);
		
        getSessionEntityManager().persist(currentSessionEntity);
        // Key sessions carry NOT_PROVIDED as their location.
        BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, user, Location.NOT_PROVIDED, isIpSecure(currentSessionEntity.getIpAddr()), currentSessionEntity.getSignStat());
		
        return createEnvelope(bareSession);
    }
    
  

    /**
     * Builds an unsigned System session for a service module; loginForService signs it, and
     * wrapRmiSession uses it for RMI callers. A null module fails with LOGIN_FAILED.
     */
    private static BareUserSession getServiceBareSession(LoginWithKeyModule module, String onBehalfOf) throws SessionException
    {
        if (module == null) throw new SessionException(SessionException.Type.LOGIN_FAILED, "No service name");

        EffectiveRight effectiveRights;
        User user;
        InetAddress clientIp = null;
        try
        {
            clientIp = InetAddress.getLocalHost();
        }
        catch (UnknownHostException e1)
        {
            e1.printStackTrace();
        }
		
        // Only a module whose mayImpersonate returns true may act for onBehalfOf; otherwise, or
        // when onBehalfOf is null, the session runs with the module's own rights.
        if (module.mayImpersonate() && onBehalfOf != null)
        {
            if (onBehalfOf.startsWith("#")) // #groupID
            {
                Group group = new Group("None");
                group.setLocationNeeded(YesNoDefaultValue.No);
                group.setTimezone("");
                AccessList forcedRigts = new AccessList();

                List<Right> allowedRights = new ArrayList<Right>();
                // The leading # is cut off before the group rights lookup; unresolved right keys
                // are skipped.
                for (GroupRightsEntity entity : getGroupRightsEntityManager().findByGroupId(onBehalfOf.substring(1)))
                {
                    if (IMTypeAR.Value.Allow.equals(entity.getAccessType()))
                    {
                        try
                        {
                            Right right = getUserManager().getRight(entity.getRightKey());
                            forcedRigts.allow(right);
                            allowedRights.add(right);
                        }
                        catch (NotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                effectiveRights = createEffectiveRight(allowedRights);
                user = new User(onBehalfOf, "Group " + onBehalfOf, new ArrayList<Location>(), forcedRigts, Arrays.asList(group), group,new HashSet<>(Arrays.asList(onBehalfOf)));
            }
            else{
                AccessEntity ae = getAccessEntityManager().getAccessByUserId(onBehalfOf);

                if (ae == null)
                {
                    // Only @system may be impersonated without an access entity. Its group grants
                    // every PacsRight value, while its effective rights are those values filtered
                    // by the product; they are copied into an ArrayList because
                    // createEffectiveRight removes entries in place.
                    if ("@system".equals(onBehalfOf)) {
                        effectiveRights=createEffectiveRight(new ArrayList<>(List.of(PacsRight.values())));

                        AccessList accessList= new AccessList();
                        for (Right r:PacsRight.values())
                            accessList.allow(r);

                        List<Location> locationsList=new ArrayList<>();
                        AccessList forcedRigts = new AccessList();
                        Set<String> visibleGroupIdsForMessaging = UserToolbox.getAllGroupIds();
                        Group group = new Group("System");
                        group.setAccessList(accessList);
                        group.setLocationNeeded(YesNoDefaultValue.No);
                        group.setTimezone("");

                        user = new User("@system", "System User", locationsList, forcedRigts, Arrays.asList(group),group,visibleGroupIdsForMessaging);
                    }
                    else {
                        throw new SessionException(SessionException.Type.LOGIN_FAILED, "Non existing user: " + onBehalfOf);
                    }

                }
                else {
                    user = UserToolbox.getUser(ae);
                    effectiveRights = getEffectiveRights(user);
                }
            }
        }
        else {
            // The module runs with its own rights: user id and name are the module name, and it
            // gets no forced rights.
            effectiveRights= createEffectiveRight(module.getRights());
            AccessList accessList= new AccessList();
            for (Right r:module.getRights())
                accessList.allow(r);
            Set<String> visibleGroupIdsForMessaging = UserToolbox.getAllGroupIds();
            Group group = new Group("System");
            group.setAccessList(accessList);
            group.setLocationNeeded(YesNoDefaultValue.No);
            group.setTimezone("");

            user = new User(module.getModuleName(), module.getModuleName(), new ArrayList<Location>(), new AccessList(), Arrays.asList(group),group,visibleGroupIdsForMessaging);
        }

        // The first System session for this user id at the local address is reused.
        SessionEntity currentSessionEntity = null;
        // twin server alter ego
        
        for (SessionEntity se : getSessionEntityManager().getSessions(user.getUserId(), SignStat.System, clientIp.getHostAddress())) {
		{
                currentSessionEntity = se;
                break;
            } 
        }
		
        if (null == currentSessionEntity)
        {
            currentSessionEntity= new SessionEntity();
            currentSessionEntity.setUserId(user.getUserId());
            currentSessionEntity.setIpAddr(clientIp);
            currentSessionEntity.setSessionId(generateSessionId());
            currentSessionEntity.setSignStat(SignStat.System);
        }

        // fill in the common information
        Date now = new Date();
        currentSessionEntity.setWorkstationId(null);
        currentSessionEntity.setSignOn(now);
        currentSessionEntity.setSignOff(null);
        currentSessionEntity.setLastSeen(now);
        currentSessionEntity.setOthers("");
        currentSessionEntity.setLocationId(null);
		
        getSessionEntityManager().persist(currentSessionEntity);
		
        BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, user, Location.NOT_PROVIDED, isIpSecure(currentSessionEntity.getIpAddr()), currentSessionEntity.getSignStat());
		
        return bareSession;
    }
	
    /**
     * Signs the session built by getServiceBareSession into an Envelope.
     */
    public static Envelope loginForService(LoginWithKeyModule module, String onBehalfOf) throws SessionException
    {
        BareUserSession bareSession = getServiceBareSession(module, onBehalfOf);
        return createEnvelope(bareSession);
    }
    
    /**
     * Key login for an existing user, bound to an address the caller supplies. With isService the
     * user gets a System session, reusing one from that address if present. Otherwise a LoggedIn
     * session is made, and without AllowMultipleSessions the user's other LoggedIn sessions are
     * signed off first.
     */
    public static Envelope loginWithKeyIntoAddress(String sessionUser,InetAddress clientIp,boolean isService) throws SessionException {
        if (clientIp == null) throw new SessionException(SessionException.Type.LOGIN_FAILED, "Client ip cannot be null!");
		
        AccessEntity ae = getAccessEntityManager().getAccessByUserId(sessionUser);
		
        if (ae == null)
        {
            throw new SessionException(SessionException.Type.LOGIN_FAILED, "Non existing user: " + sessionUser);
        }
		
        User user = UserToolbox.getUser(ae);
		

		
        EffectiveRight effectiveRights = getEffectiveRights(user);

        SessionEntity currentSessionEntity = null;
        if (isService) {
            // twin server alter ego
            for (SessionEntity se : getSessionEntityManager().getSessions(sessionUser, SignStat.System, clientIp.getHostAddress())) {
			{
                currentSessionEntity = se;
                break;
            } 
        }
        }
        else {
            if (!effectiveRights.hasRight(PacsRight.AllowMultipleSessions)) {
                List<SessionEntity> sessions = getSessionEntityManager().getSessions(sessionUser, SignStat.LoggedIn);
                for (SessionEntity se : sessions) {
                    logoutInternal(se);
                }
            }

        }
        if (null == currentSessionEntity) {
            currentSessionEntity = new SessionEntity();
            currentSessionEntity.setUserId(sessionUser);
            currentSessionEntity.setSessionId(generateSessionId());
            currentSessionEntity.setSignStat(isService ? SignStat.System:SignStat.LoggedIn);
        }

        // fill in the common information
        Date now = new Date();
        // The IP is overwritten even on a reused row, since clientIp is the address the caller
        // asked for.
        currentSessionEntity.setIpAddr(clientIp);
        currentSessionEntity.setWorkstationId(null);
        currentSessionEntity.setSignOn(now);
        currentSessionEntity.setSignOff(null);
        currentSessionEntity.setLastSeen(now);
        currentSessionEntity.setOthers("");
        currentSessionEntity.setLocationId(null);
		
        getSessionEntityManager().persist(currentSessionEntity);
        // Old-session cleanup runs only when the session has the LoggedIn status.
        if (SignStat.LoggedIn.equals(currentSessionEntity.getSignStat())) {
            getSessionEntityManager().deleteOldSessionEntities(currentSessionEntity.getUserId(), currentSessionEntity.getSessionId());
        }
        BareUserSession bareSession = new BareUserSession(currentSessionEntity.getSessionId(), currentSessionEntity.getIpAddr(), effectiveRights, user, Location.NOT_PROVIDED, isIpSecure(currentSessionEntity.getIpAddr()), currentSessionEntity.getSignStat());
		
        return createEnvelope(bareSession);	
    }
	
    /**
     * Opens a Prefetch session for a viewer at a given IP, on behalf of the user of that viewer's
     * earlier session. It fails with SESSION_NOTFOUND when there is no earlier session for this IP
     * and viewer id, and with LOGIN_FAILED when that user cannot be found.
     */
    public static Envelope createPrefetchSession(final InetAddress viewerIp, final String viewerId) throws SessionException
    {
        User tehUser = null;
        List<SessionEntity> prevViewerSessions = getSessionEntityManager().getSessionsByViewer(viewerIp.getHostAddress(), viewerId);
        if (prevViewerSessions.size() == 0)
        {
            throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "No session found for IP (" + viewerIp.getHostAddress() + ") and viewer (" + viewerId + ")");
        }
		
        try
        {
            // The first session returned by the manager decides the user.
            tehUser = UserToolbox.getUserByUserId(prevViewerSessions.get(0).getUserId());
        }
        catch (NotFoundException ex)
        {
            throw new SessionException(SessionException.Type.LOGIN_FAILED, "No user (" + prevViewerSessions.get(0).getUserId() + ") found for prefetch session for IP (" + viewerIp.getHostAddress() + ") and viewer (" + viewerId + ")");
        }
		
        List<SessionEntity> prefetchSessions = getSessionEntityManager().getSessionsByViewer(viewerIp.getHostAddress(), viewerId);
        // At most one earlier Prefetch session is discarded, the first one found, before the new
        // one is stored.
        prefetchSessions = prefetchSessions.stream().filter(se -> se.getSignStat() == SignStat.Prefetch).collect(Collectors.toList());
        SessionEntity se = prefetchSessions.size() > 0 ? prefetchSessions.get(0) : null;
        if (null != se)
        {
            Helper.INFOLOG("Discarding existing prefetch session " + se.getSessionId());
            getSessionEntityManager().remove(se.getSessionId());
        }
		
        Date now = new Date();
        se = new SessionEntity();
        se.setUserId(tehUser.getUserId());
        se.setIpAddr(viewerIp);
        se.setSessionId(generateSessionId());
        // The viewer id is stored as the workstation id, which getActiveViewerSessions and
        // recreateSession use to recognise viewer sessions.
        se.setSignStat(SignStat.Prefetch);
        se.setWorkstationId(viewerId);
        se.setSignOn(now);
        se.setSignOff(null);
        se.setLastSeen(now);
        se.setOthers("");
        se.setLocationId(null);
        getSessionEntityManager().persist(se);
		
        EffectiveRight effectiveRight = getEffectiveRights(tehUser); 
        // Whether the viewer is registered comes from the settings and is carried in the prefetch
        // session.
        boolean isRegisteredViewer = getSettings().isRegisteredViewer(viewerId);
        BarePrefetchSession bareSession = new BarePrefetchSession(se.getSessionId(), se.getIpAddr(), effectiveRight, tehUser, Location.NO_LOCATION, isIpSecure(se.getIpAddr()), se.getWorkstationId(), isRegisteredViewer, se.getSignStat());
        return createEnvelope(bareSession);
    }
	
    /**
     * Re-signs an existing session with user data and rights read fresh from the database, so
     * changed group rights take effect without a new login. The session ID, location and sign
     * status come from the given session.
     */
    public static Envelope recreateSession(final Session session) throws SessionException
    {
        AccessEntity ae = getAccessEntityManager().getAccessByUserId(session.getUser().getUserId());
		
        if (ae == null)
        {
            throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");
        }
		
        User tehUser = UserToolbox.getUser(ae);
        EffectiveRight effectiveRight = getEffectiveRights(tehUser);
        SessionEntity sessionEntity = getSessionEntityManager().getSessionByID(session.getSessionId());
        String workstationID = null;
        if (sessionEntity != null) workstationID = sessionEntity.getWorkstationId();
        boolean isRegisteredViewer = false;
        // The session becomes a viewer session only when its stored workstation id belongs to a
        // registered viewer; a session with no stored row stays a user session.
        if (workstationID != null)
        {
            isRegisteredViewer = getSettings().isRegisteredViewer(workstationID);
        }
		
        BareSession bareSession = null;
        // When the session has no client address, the secure flag it already had is kept;
        // otherwise isIpSecure computes it again.
        if (!isRegisteredViewer)
        {
            bareSession = new BareUserSession(session.getSessionId(), session.getClientAddress(), effectiveRight, tehUser, session.getLocation(), session.getClientAddress() == null ? session.isSecureConnection() : isIpSecure(session.getClientAddress()), session.getSignStat());
        }
        else
            bareSession = new BareViewerSession(session.getSessionId(), session.getClientAddress(), effectiveRight, tehUser, session.getLocation(), session.getClientAddress() == null ? session.isSecureConnection() : isIpSecure(session.getClientAddress()), workstationID, isRegisteredViewer, session.getSignStat());
        // Signs the same way as createEnvelope and maps any failure to a SERVER SessionException.
        Envelope ret = null;
        try
        {
            PrivateKey privateKey = getKeyManager().getPrivateKey();
            Signature sig = getKeyManager().getSignature();
            SignedObject signedBareSession = new SignedObject(bareSession, privateKey, sig);
            ret = new Envelope(signedBareSession);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new SessionException(SessionException.Type.SERVER, "Error during envelope creation with private key!");
        }
        return ret;
    }

    /**
     * Marks a session signed off with the current time and reason Logout; a session already
     * SignedOff is left untouched, so calling this twice changes nothing.
     */
    private static void logoutInternal(SessionEntity se) {
        if (se.getSignStat() != SignStat.SignedOff) {
            Date now = new Date();
            se.setLastSeen(now);
            se.setSignOff(now);
            se.setSignStat(SignStat.SignedOff);
            se.setOthers("Logout");

            getSessionEntityManager().persist(se);
        }
    }
    /**
     * A session without a stored row is ignored.
     */
    public static void logout(Session session)
    {
        SessionEntity se = getSessionEntityManager().getSessionByID(session.getSessionId());
        if (null != se)
        {
            logoutInternal(se);
        }
    }
	
    /**
     * optTimeout is in minutes: the default 60 gives 60 * 60 * 1000 = 3,600,000 ms, and 0 disables
     * timeouts in isTimedout and handleTimeouts. A non-numeric value makes parseInt throw.
     */
    private static long getTimeoutInMs()
    {
        return Integer.parseInt(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optTimeout", "60")) * 60 * 1000; // default is 60min
    }
	
    /**
     * Throws unless the session may still be used. LoggedIn and Prefetch sessions are checked for
     * inactivity, SignedOff needs a new login, and Timeout reports expiry. Any other status passes
     * without a timeout check.
     */
    public static void checkSession(String sessionId) throws SessionException
    {
        SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
        if (se == null)
        {
            throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "Session (" + sessionId + ") not found!");
        }
        switch (se.getSignStat())
        {
        case LoggedIn:
        case Prefetch:
        	checkTimeout(se);
        	break;
        case SignedOff:
        	throw new SessionException(SessionException.Type.LOGIN_REQUIRED, "User (" + se.getUserId() + ") was signed off for session (" + se.getSessionId() + ")");
        case Timeout:
            String errMsg ="Session (" + se.getSessionId() + ") is already timed out for user (" + se.getUserId()+")";
        	throw new SessionException(SessionException.Type.SESSION_EXPIRED, errMsg);
        default:
        	break;
        }
    }
    /**
     * A missing last-seen time counts as timed out.
     */
    public static boolean isTimedout(Date lastSeen) {
        if (lastSeen == null) return true;
        return isTimedout(lastSeen, new Date() );
    }

    /**
     * With the default 60 minutes, a session last seen 3,600,001 ms ago is timed out and one seen
     * exactly 3,600,000 ms ago is not. A timeout of 0 never times out, and lastSeen must not be
     * null here.
     */
    private static boolean isTimedout(Date lastSeen, Date now) {
        long diff = now.getTime() - lastSeen.getTime();
        long timeOutInMS = getTimeoutInMs();
        if (timeOutInMS == 0) return false;
        return (diff > timeOutInMS);
    }	
	
    /**
     * A timed-out session still counts as valid when its ID carries another device's suffix and
     * EnvelopeToolbox still returns RMI session info for it.
     */
    private static boolean checkRemoteSessionValid(SessionEntity se)
    {
        return isSessionRemote(se.getSessionId()) && EnvelopeToolbox.getRmiSessionInfo(se.getSessionId(),false) != null;
    }
    
    /**
     * An inactive local session is marked Timeout with the current sign-off time and persisted
     * before the exception is thrown, so later calls hit the Timeout case in checkSession. A
     * remote session that is still known has its last-seen time refreshed instead.
     */
    private static void checkTimeout(SessionEntity se) throws SessionException
    {
        Date now = new Date();
        if (isTimedout(se.getLastSeen(),now))
        {
            if (checkRemoteSessionValid(se))
            {
                updateLastSeen(se);
                return;
            }
            else
            {
                se.setSignStat(SignStat.Timeout);
                se.setSignOff(now);
                se.setOthers("Timeout");
                getSessionEntityManager().persist(se);
                long diff = now.getTime() - se.getLastSeen().getTime();
                
                // The server log includes the client IP; the message handed to the caller leaves
                // it out.
                String serverLogMessage = "Session (" + se.getSessionId() + ") from IP (" + se.getIpAddr().getHostAddress() + ") expired for user (" + se.getUserId() + "), last activity was (" + sdf.format(se.getLastSeen()) + ") " + diff + "ms ago, which is greater than timeout value (" + getTimeoutInMs() + "ms)";
                Helper.INFOLOG(LOGID,serverLogMessage);
                String userLogMesssage = "Session (" + se.getSessionId() + ") expired for user (" + se.getUserId()+"), last activity was (" + sdf.format(se.getLastSeen()) + ") " + diff + "ms ago, which is greater than timeout value (" + getTimeoutInMs() + "ms)";
                throw new SessionException(SessionException.Type.SESSION_EXPIRED, userLogMesssage);
            }

        }
    }
	
    /**
     * A session ID with no stored row passes null on to the overload below, which then fails.
     */
    public static void updateLastSeen(String sessionId)
    {
        updateLastSeen(getSessionEntityManager().getSessionByID(sessionId));
    }
	
    /**
     * Persists the row with lastSeen set to now, which restarts the inactivity timer.
     */
    public static void updateLastSeen(SessionEntity se)
    {
        Date now = new Date();
        se.setLastSeen(now);
        getSessionEntityManager().persist(se);
    }
	
    /**
     * Lists the base user of each LoggedIn session active within the timeout, so a user with
     * several such sessions appears once per session. The timeout here is computed in long
     * arithmetic.
     */
    public static List<BaseUser> getLoggedInUsers()
    {
        List<BaseUser> users = new ArrayList<BaseUser>();
        long timeoutMillis =  Long.parseLong(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optTimeout", "60"))*60L*1000L; //  default is 60min
        boolean bCheckTimeout =  0L != timeoutMillis; // time of zero disables timeout checking
        Date now = new Date();

        for (SessionEntity se : getSessionEntityManager().getSessions(SignStat.LoggedIn))
        {
            try
            {
                if (bCheckTimeout)
                {
                    long diff = now.getTime() - se.getLastSeen().getTime();
                    // A session last seen exactly at the timeout still counts as logged in.
                    if (diff <= timeoutMillis)
                    {
                        users.add(UserToolbox.getBaseUser(null, se.getUserId()));
                    }
                }
                else {
                    users.add(UserToolbox.getBaseUser(null, se.getUserId()));
                }
            }
            catch (NotFoundException ex)
            {
                System.out.println("The thing that should not happen, has happened!");
                ex.printStackTrace();
            }
        }
        return users;
    }
	
    public static LoginInfo getLoginInfo(String userId)
    {
        SessionEntity se = getSessionEntityManager().getLastRelevantSessionByUser(userId);
        // The online window of 15 * 60 * 1000 is 900,000 ms, measured from the last-seen time.
        if (se != null)
        {
            // A user is tagged as being currently online if their session is "LoggedIn" now or less than 15 minutes ago.
            return new LoginInfo(se.getIpAddr().getHostAddress(), se.getSignOn(), se.getLastSeen(),se.getSignOff(), se.getSignStat(),SignStat.LoggedIn.equals(se.getSignStat()) && (new Date().getTime()-se.getLastSeen().getTime())<=15*60*1000);
        }
        return new LoginInfo("0.0.0.0", new Date(0), new Date(0), new Date(0),SignStat.SignedOff, false);
    }
	
    /**
     * Every session the manager returns as active for the given timeout is reported as online.
     */
    public static List<LoginInfo> getLoginInfoForDashlet(String userId, int timeout) {
        List<SessionEntity> userSessions = getSessionEntityManager().getActiveSessionsByUser(userId, timeout);
        List<LoginInfo> infoList = new ArrayList<LoginInfo> ();
        for (SessionEntity sess : userSessions) {
        	infoList.add(new LoginInfo(sess.getIpAddr().getHostAddress(), sess.getSignOn(), sess.getLastSeen(), sess.getSignOff(), sess.getSignStat(), true));
        }
        return infoList;
    }
	
    /**
     * Returns null when the session does not exist, and also when its stored location id no longer
     * resolves, since that NotFoundException is only printed. A null id, or NO_LOCATION's own id,
     * gives NO_LOCATION without a lookup.
     */
    public static SessionInfo getSessionInfo(String sessionId)
    {
        SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
        if (se == null) return null;
        SessionInfo sessionInfo  = null;
        try
        {
            Location loc = Location.NO_LOCATION;
            if (null != se.getLocationId() && se.getLocationId() != loc.getId())
            {
                loc = LocationToolbox.getLocationById(se.getLocationId());
            }
            sessionInfo = new SessionInfo(se.getSessionId(), se.getUserId(), se.getIpAddr().getHostAddress(), loc.getId(), se.getSignOn(), se.getLastSeen(), se.getSignStat(), se.getTimezoneId());
        }
        catch (NotFoundException e)
        {
            e.printStackTrace();
        }
        return sessionInfo;
    }
	
    /**
     * Only LoggedIn sessions that have not timed out are listed; a stored location that cannot be
     * found is reported as NO_LOCATION.
     */
    public static List<SessionInfo> getUserSessions(String userId)
    {
        List<SessionInfo> sessions = new ArrayList<SessionInfo>();

        List<SessionEntity> userSessions = getSessionEntityManager().getSessions(userId, SignStat.LoggedIn);
        Date now = new Date();
        for (SessionEntity se : userSessions)
        {
            if (!isTimedout(se.getLastSeen(), now)) {
                Location loc = Location.NO_LOCATION;
                if (null != se.getLocationId()) {
                    try {
                        loc = LocationToolbox.getLocationById(se.getLocationId());
                    } catch (NotFoundException nfe) {
                        loc = Location.NO_LOCATION; // should not happen
                        Helper.ERRORLOG(nfe.getMessage());
                    }
                }

                SessionInfo sessionInfo = new SessionInfo(se.getSessionId(), userId, se.getIpAddr().getHostAddress(),
                        loc.getId(), se.getSignOn(), se.getLastSeen(), se.getSignStat(), se.getTimezoneId());
                sessions.add(sessionInfo);
            }
        }
        return sessions;
    }
	
    /**
     * Same as logout, but addressed by session ID.
     */
    public static void logoutSession(String sessionId)
    {
        SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
        if (null != se)
        {
            logoutInternal(se);
        }
    }
	
    /**
     * Deletes every stored session of the user whatever its status, whereas the logout methods
     * keep the row and mark it SignedOff.
     */
    public static void deleteUserSessions(String userId)
    {
        List<SessionEntity> userSessions = getSessionEntityManager().getSessions(userId);

        for (SessionEntity se : userSessions)
        {
            getSessionEntityManager().remove(se.getSessionId());			
        }
    }

    /**
     * Binds a viewer id to the session, which must exist. Other sessions from the same IP with
     * that viewer id are deleted when the manager reports a later session of their user. The id is
     * then stored as this session's workstation id.
     */
    public static void updateViewerId(Session session, String viewerId) throws SessionException  {
        SessionEntity se = getSessionEntityManager().getSessionByID(session.getSessionId());
        List<SessionEntity> entities = getSessionEntityManager().getSessionsByIpWsid(se.getIpAddr(), viewerId);
        for (SessionEntity entity : entities)
        {
            if (getSessionEntityManager().hasLaterUserSession(entity.getUserId(), entity.getStrLastSeen()))
                getSessionEntityManager().remove(entity.getSessionId());
        }
        se.setWorkstationId(viewerId);
        getSessionEntityManager().persist(se);
    }

    /**
     * Stores the new client address in both the row and the given session, then re-signs it so the
     * secure flag is computed for the new address.
     */
    public static Envelope updateClientIP(Session session, InetAddress clientIP) throws SessionException {
        SessionEntity se = getSessionEntityManager().getSessionByID(session.getSessionId());
        se.setIpAddr(clientIP);
        getSessionEntityManager().persist(se);
        session.setClientAddress(clientIP);
        return SessionToolbox.recreateSession(session);
	
    }
	
    /**
     * Hands the timeout to the manager in seconds, so 3,600,000 ms becomes 3600. A timeout of 0
     * skips the sweep, and a value too large for an int is printed and skipped.
     */
    public static void handleTimeouts()
    {
        try
        {
            int time = Math.toIntExact(getTimeoutInMs() / 1000);
            if (time > 0)
                getSessionEntityManager().handleTimeouts(time);
        }
        catch (ArithmeticException ex)
        {
            ex.printStackTrace();
        }
    }
 
    
    /**
     * Envelope subtype for sessions built from RMI session info; its constructor is
     * package-private, so only code in this package can create one.
     */
    public static class RmiEnvelope extends Envelope
    {
        private static final long serialVersionUID = 1L;
        RmiEnvelope(SignedObject signedBareSession)
        {
            super(signedBareSession);
        }
    }
    
    /**
     * Turns session info received over RMI into a signed UserSession. The peer address must
     * resolve, the info and its session ID and user ID must be present, and the sign status must
     * parse, or a SessionException is thrown.
     */
    public static Session wrapRmiSession(SharedRmiSessionInfo info,String peerIpStr) throws SessionException
    {
        InetAddress peerIP;
        try {
            peerIP = InetAddress.getByName(peerIpStr);
        } catch (UnknownHostException uhe)
        {
            throw new SessionException("Error resolving remote address during session creation: \""+peerIpStr+"\"");
        }
        if (info == null)
            throw new SessionException("RmiSessionInfo is NULL!");

        if (info.m_sessionId == null)
            throw new SessionException("SessionId in RmiSessionInfo is NULL!");
        if (info.m_userId == null)
            throw new SessionException("UserId in RmiSessionInfo is NULL!");
                
        BareUserSession bareSession = null;
        String sessionUser = info.m_userId;

        SignStat sessionSignStat = null;
        try {
            // An unknown sign status value surfaces as a SessionException carrying the parse
            // message.
            sessionSignStat = SignStat.getEnumByFieldValue(info.m_signStat);
        } catch (IllegalArgumentException ex) {
            throw new SessionException(ex.getMessage());
        }

        // System sessions become service sessions: @system runs as the CLASSES module on behalf of
        // @system, and a known module name runs with that module's own rights.
        if (SignStat.System.equals(sessionSignStat)) {
            try
            {
                if ("@system".equals(sessionUser)) {
                    bareSession = getServiceBareSession(LoginWithKeyModule.CLASSES, "@system");
                    Helper.DEBUG("SessionToolbox.wrapRmiSession: Session created for CLASSES 'service' on behalf of OLD SYSTEM USER from remote address \""+peerIpStr+"\"");
                }
                else {
                    LoginWithKeyModule module = LoginWithKeyModule.fromModuleName(sessionUser);
                    bareSession = getServiceBareSession(module,null);
                    Helper.DEBUG("SessionToolbox.wrapRmiSession: Session created for user \""+sessionUser+"\" from remote address \""+peerIpStr+"\"");
                }
            }
            catch (IllegalArgumentException ex)
            {
                // the user is no known service module: decide by the remote device version
                boolean sameVersion = true;
                // The device id is the part of the session ID after the last underscore, and a
                // failed version comparison aborts. With the same version the user must have an
                // access entity, while with another version it is taken without that check. Both
                // cases run as CLASSES on behalf of the user.
                String deviceId = getDeviceForSession(info.m_sessionId);
                try {
                    sameVersion = DotcomToolbox.isSameDeviceVersion(deviceId);
                } catch (Exception e)
                {
                    Helper.defaultCatch(e);
                    throw new SessionException("Failed to compare device versions! Dotcom Device ID: "+deviceId+" Service user:\""+sessionUser+"\"");
                }

                if (sameVersion) {
                    AccessEntity access = getAccessEntityManager().getAccessByUserId(sessionUser);
                    if (access == null)
                        throw new SessionException("Invalid service user: \""+sessionUser+"\"");

                    bareSession = getServiceBareSession(LoginWithKeyModule.CLASSES,sessionUser);
                    Helper.DEBUG("SessionToolbox.wrapRmiSession: Session created for CLASSES 'service' on behalf of user \""+sessionUser+"\" from remote address \""+peerIpStr+"\"");
                } else {
                    bareSession = getServiceBareSession(LoginWithKeyModule.CLASSES,sessionUser);
                    Helper.DEBUG("SessionToolbox.wrapRmiSession: MIXED MODE! Session created for CLASSES 'service' on behalf of user \""+sessionUser+"\" from remote address \""+peerIpStr+"\"");
                }
            }
        }
        else
        {
            User user = null;
            EffectiveRight effectiveRights = null;

            // An unknown location id is logged and NOT_PROVIDED is kept.
            Location loc = Location.NOT_PROVIDED;
            try
            {
                if (info.m_locationId != null)
                    loc = LocationToolbox.getLocationById(info.m_locationId);
            }
            catch (NotFoundException e)
            {
                Helper.ERRORLOG("The session "+info.m_sessionId+" contains the non-recognized locationid "+info.m_locationId);
            }
            
            // Static users get the same Support group and rights as in loginStaticUser, with the
            // location from the info, but no password is checked.
            if (isStaticUser(sessionUser))
            {
                boolean isReseller = RESELLERUSERID.equals(sessionUser);
                boolean isSupport = SUPPORTUSERID.equals(sessionUser);        
                AccessList accessList = new AccessList();
                if (isReseller) accessList.allow(PacsRight.Support);
                else if (isSupport) accessList.allow(PacsRight.SupportRightForSupportUser);
                
                AccessList forcedRights = new AccessList();
                Set<String> visibleGroupIdsForMessaging = new HashSet<>();
                Group supportGroup = new Group("Support");
                supportGroup.setAccessList(accessList);
                supportGroup.setLocationNeeded(YesNoDefaultValue.No);
                supportGroup.setTimezone("");
                visibleGroupIdsForMessaging.add(supportGroup.getId());
                
                user = new User(sessionUser, sessionUser, Arrays.asList(loc), forcedRights, Arrays.asList(supportGroup), supportGroup, visibleGroupIdsForMessaging);
                effectiveRights = createEffectiveRight(accessList.getAllowedRights());
            }
            else
            {   
                AccessEntity ae = getAccessEntityManager().getAccessByUserId(sessionUser);
                if (ae == null)
                    throw new SessionException("Could not find user \""+sessionUser+"\" (no access entity)");
    
                user = UserToolbox.getUser(ae);
                effectiveRights = getEffectiveRights(user);
            }
            // The session keeps the remote session ID and takes its secure flag from the peer's
            // address.
            bareSession = new BareUserSession(info.m_sessionId, peerIP, effectiveRights, user, loc, isIpSecure(peerIP), SignStat.getEnumByFieldValue(info.m_signStat));
        }
        
        Envelope env =createEnvelope(bareSession);
        
        // The signed session is rewrapped as an RmiEnvelope and returned together with the bare
        // session and the original info.
        return new UserSession(new RmiEnvelope(env.getSignedBareSession()), bareSession, info);                  
    }


    /**
     * Passes 365 to the manager's cleanup of old session rows.
     */
    public static void handleOldSessions()
    {
        getSessionEntityManager().deleteOldSessionEntities(365);
    }
	
    /**
     * Re-signs a stored session from its row alone, reading user and rights fresh. A deleted user
     * fails with DEFAULT, and a null or unknown location becomes NOT_PROVIDED.
     */
    public static Envelope recreateSession(SessionEntity se) throws SessionException {
        AccessEntity ae = getAccessEntityManager().getAccessByUserId(se.getUserId());

        if (ae == null) {
            throw new SessionException(SessionException.Type.DEFAULT, "User no longer exists: " + se.getUserId());
        }

        User tehUser = UserToolbox.getUser(ae);
        EffectiveRight effectiveRights = getEffectiveRights(tehUser);

        Location location;
        if (se.getLocationId() == null) {
            location = Location.NOT_PROVIDED;
        }
        else {
            try {
                location = LocationToolbox.getLocationById(se.getLocationId());
            }
            catch (NotFoundException e) {
                Helper.EXCEPTIONLOG(e);
                location = Location.NOT_PROVIDED;
            }
        }

        String workstationID = se.getWorkstationId();

        boolean isRegisteredViewer = false;
        if (workstationID != null) {
            isRegisteredViewer = getSettings().isRegisteredViewer(workstationID);
        }

        BareSession bareSession = null;
        // As in the other recreateSession, a registered viewer workstation yields a viewer
        // session.
        if (!isRegisteredViewer) {
            bareSession = new BareUserSession(se.getSessionId(), se.getIpAddr(), effectiveRights, tehUser, location, isIpSecure(se.getIpAddr()), se.getSignStat());
        }
        else
            bareSession = new BareViewerSession(se.getSessionId(), se.getIpAddr(), effectiveRights, tehUser, location, isIpSecure(se.getIpAddr()), workstationID, isRegisteredViewer, se.getSignStat());
        return createEnvelope(bareSession);
    }
	
    /**
     * Used for users backed by an access entity. It starts from the rights of the user's groups
     * plus forced rights, and removes Transcribe, Report and DeleteReport when
     * TabBean.hasLicense(512) is false.
     */
    private static EffectiveRight getEffectiveRights(User user)
    {
        EffectiveRight effectiveRights = UserToolbox.getEffectiveRightFromGroups(user.getGroups(), user.getForcedRights());
		
        if (!TabBean.hasLicense(512)) 
        {
            effectiveRights.removeRight(PacsRight.Transcribe);
            effectiveRights.removeRight(PacsRight.Report);
            effectiveRights.removeRight(PacsRight.DeleteReport);
        }
		
        return effectiveRights;
    }
	
    /**
     * Returns the IDs of the user's active sessions that carry a workstation id, that is, viewer
     * sessions. optTimeout is read in minutes, and a non-numeric value falls back to 60.
     */
    public static List<String> getActiveViewerSessions(String userId)
    {
        String inactivityTimeoutProp = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optTimeout.toString(), "60");
        int inactivityTimeout = Integer.valueOf("60");
        try {
        	inactivityTimeout = Integer.valueOf(inactivityTimeoutProp);
        }
        catch(NumberFormatException e){
        	// keep the default timeout
        }
		
        List<SessionEntity> userSessions = getSessionEntityManager().getActiveSessionsByUser(userId, inactivityTimeout);
		
        List<String> viewerSessionIdList = new ArrayList<>();
        for (SessionEntity se : userSessions)
        {
            String wsId = se.getWorkstationId();
            if (wsId != null)
            {
                viewerSessionIdList.add(se.getSessionId());
            }
        }
        return viewerSessionIdList;
    }

    /**
     * Removes one-time support passwords whose timestamp key lies more than five minutes in the
     * past. It returns true if any were removed, so the caller knows to rewrite the file. Keys are
     * gathered first and removed after the loop, so the entry set is not changed while it is
     * iterated, and every key must match dateFormatterSupPw or parse throws.
     */
    public static boolean checkSupportTimeout(IMProperties staticProps) {
        List<String> toRemove = new ArrayList<>();
        for (Map.Entry<Object, Object> entry: staticProps.entrySet()) {
            LocalDateTime time = LocalDateTime.parse(entry.getKey().toString(),dateFormatterSupPw);
            if (time.isBefore(LocalDateTime.now().minusMinutes(5))) {
                toRemove.add(entry.getKey().toString());
            }
        }
        if (!toRemove.isEmpty()) {
            for (String key : toRemove) {
                staticProps.remove(key);
            }
            return true;
        } else return false;
    }
	
}
