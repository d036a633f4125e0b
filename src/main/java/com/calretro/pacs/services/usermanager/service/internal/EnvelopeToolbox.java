/*
 * Keeps a process-wide cache of signed session envelopes, fills it on every kind of login and
 * resolves the envelope that belongs to an incoming request. Each login path gets an envelope from
 * SessionToolbox and then calls handleLogin, which verifies the envelope's signature and stores it
 * under its session id. Lookups try the cache first. For session ids owned by a remote device they
 * next ask that device's server through the RMI substitute and log in locally with the returned
 * info, and last they rebuild the envelope from the persisted session entity.
 * sessionSignatureCheck is the common gate: it turns a signed bare session into a typed Session.
 * The static envelope map and the per-session mutex provider are the only shared state.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.helper.RequestHelper;
import com.calretro.pacs.modules.gwt.datastructure.usermanager.RequestConsts;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserRequestData;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogInOffEvent;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.PrefetchSession;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.UserSession;
import com.calretro.pacs.services.usermanager.client.ViewerSession;
import com.calretro.pacs.services.usermanager.client.session.BarePrefetchSession;
import com.calretro.pacs.services.usermanager.client.session.BareSession;
import com.calretro.pacs.services.usermanager.client.session.BareUserSession;
import com.calretro.pacs.services.usermanager.client.session.BareViewerSession;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntity;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.call.GetSessionInfo;
import com.calretro.rmisubstitute.param.RmiSessionInfo;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.rmi.RmiHelperImpl;
import mellevex.util.Helper;
import mellevex.util.IdMutexProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SignedObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EnvelopeToolbox extends UserBaseToolbox implements RequestConsts {
    /**
     * Shared by all threads for the life of the process and keyed by session id. The
     * ConcurrentHashMap lets recreateUserSession iterate it while other threads put or remove
     * entries without a ConcurrentModificationException.
     */
    private static Map<String, Envelope> envelopeMap = new ConcurrentHashMap<String, Envelope>();

    /**
     * Source name that is passed into the login, logout and failed-login events.
     */
    private static final String LOG_IDENTIFICATION = "EnvelopeToolbox";

    /**
     * Returns the live map field itself, so changes a caller makes act directly on the cache.
     */
    public static Map<String, Envelope> getEnvelopeMap() {
        return envelopeMap;
    }

    /**
     * Same as loginWithLocation with Location.NOT_PROVIDED.
     */
    public static Envelope login(String username, String password, UserRequestData request) throws SessionException {
        return loginWithLocation(username, password, Location.NOT_PROVIDED, request);
    }

    /**
     * The MLAC value is read from the request cookie for this username and sent along with the
     * credentials and user agent. Any SessionException from the login or from the signature check
     * in handleLogin propagates, and in that case nothing is cached.
     */
    public static Envelope loginWithLocation(String username, String password, Location loc, UserRequestData request) throws SessionException {
        String userAgent = request.getUserAgent();
        String mlacFromRequest = request.getMLACfromCookie(username);

        SessionLoginAuthParam authParam = new SessionLoginAuthParam(username, password, userAgent, mlacFromRequest);
        Envelope envelope = SessionToolbox.login(authParam, getInetAddress(request), loc);
        handleLogin(envelope, request.isSecure());

        return envelope;
    }

    /**
     * Reached from lookUpEnvelope after a remote server returned session info. The license is
     * checked first, and a LicenseException becomes a SERVER SessionException before any login is
     * attempted.
     */
    private static Envelope loginWithRemoteSession(SessionInfo sessionInfo, UserRequestData request) throws SessionException {
        Envelope envelope = null;
        InetAddress peerIp = null;

        try {
            getLicensing().checkLicense();
        } catch (LicenseException e1) {
            throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
        }
        try {

            // peerIp is assigned inside the try, so if address resolution fails the catch block
            // still reports the failure, with a null peerIp rendered as "-".
            peerIp = getInetAddress(request);

            envelope = SessionToolbox.login(sessionInfo, peerIp);

            Session session = sessionSignatureCheck(envelope);

            LogToolbox.sendEvent(LogInOffEvent.createLoginSuccEvent(LOG_IDENTIFICATION, sessionInfo.getUserId(), session.getSessionId(), sessionInfo.getLocationId(), getIpAddress(peerIp)));
        } catch (SessionException e) {
            UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, sessionInfo.getUserId(), sessionInfo.getLocationId(), getIpAddress(peerIp), e, false);
            throw e;
        }

        // Caching happens outside the try, so a failure here is not reported as a failed login.
        handleLogin(envelope, request.isSecure());

        return envelope;
    }

    /**
     * There is no request here, so the client address comes from the caller and caching is done
     * with the secure flag false.
     */
    public static Envelope loginWithKeyIntoAddress(String userId, InetAddress clientIp, boolean isService) throws SessionException {
        Envelope envelope = SessionToolbox.loginWithKeyIntoAddress(userId, clientIp, isService);
        handleLogin(envelope, false);
        return envelope;
    }

    /**
     * Uses the same lookup as browser requests; the non-null request allows the remote-session
     * branch in lookUpEnvelope.
     */
    public static Envelope lookupWebserviceSession(String sessionId, UserRequestData request) throws SessionException {
        return lookUpEnvelope(sessionId, request);
    }

    /**
     * The prefetch session is bound to the request's client address and cached like any login.
     */
    public static Envelope createPrefetchSession(String viewerId, UserRequestData request) throws SessionException {
        Envelope envelope = SessionToolbox.createPrefetchSession(getInetAddress(request), viewerId);
        handleLogin(envelope, request.isSecure());
        return envelope;
    }

    /**
     * Only the envelope currently resolved for the request can be logged out; any other envelope
     * is rejected with SECURITY. User, location and id are read before SessionToolbox.logout so
     * the logout event can still carry them.
     */
    public static void logout(Envelope envelope, UserRequestData request) throws SessionException {
        Envelope envelopeInSession = getEnvelope(request);
        if (envelope.equals(envelopeInSession)) {
            Session session = sessionSignatureCheck(envelope);
            String username = session.getUser().getUserId();
            Location loc = session.getLocation();
            String sessionId = session.getSessionId();
            SessionToolbox.logout(session);

            LogToolbox.sendEvent(LogInOffEvent.createLogoutEvent(LOG_IDENTIFICATION, username, sessionId, loc.getId(), getIpAddress(request)));
            // remove the envelope of this session from the envelope map
            envelopeMap.remove(request.getCookieSessionId());
        } else {
            throw new SessionException(SessionException.Type.SECURITY, "Provided envelope doesn't match the one stored in HttpSession!");
        }
    }

    // verifies the envelope's signature and builds the matching session type
    public static Session sessionSignatureCheck(Envelope envelope) throws SessionException {
        // A failed verify leaves result null, which leads to the "wasn't signed" SECURITY error
        // below. Any exception inside the try, including the unknown-type SessionException thrown
        // there, is caught and rethrown as a SERVER error.
        Session result = null;
        try {
            SignedObject signedBareSession = envelope.getSignedBareSession();
            if (signedBareSession.verify(getKeyManager().getPublicKey(), getKeyManager().getSignature())) {
                BareSession bareSession = (BareSession) signedBareSession.getObject();
                if (bareSession instanceof BareUserSession) {
                    result = new UserSession(envelope, (BareUserSession) bareSession);
                } else if (bareSession instanceof BarePrefetchSession) {
                    result = new PrefetchSession(envelope, (BarePrefetchSession) bareSession);
                } else if (bareSession instanceof BareViewerSession) {
                    result = new ViewerSession(envelope, (BareViewerSession) bareSession);
                } else {
                    throw new SessionException(SessionException.Type.SECURITY, "Unknown Session type: " + bareSession.getClass().getName());
                }
            }
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
            throw new SessionException(SessionException.Type.SERVER, "Error during envelope verification with public key!");
        }

        if (null == result) {
            throw new SessionException(SessionException.Type.SECURITY, "Envelope wasn't signed by UserManager!");
        }

        // Envelopes of type SessionToolbox.RmiEnvelope skip SessionToolbox.checkSession; all other
        // envelopes are also checked by their session id.
        if (false == (envelope instanceof SessionToolbox.RmiEnvelope)) {
            SessionToolbox.checkSession(result.getSessionId());
        }
        return result;
    }

    public static Session check(Envelope envelope, UserRequestData request) throws SessionException {
        Session session = sessionSignatureCheck(envelope);
        InetAddress clientAddress = getInetAddress(request);
        if (session.getClientAddress() == null) {
            envelopeMap.put(session.getSessionId(), SessionToolbox.updateClientIP(session, clientAddress));
        } else if (!clientAddress.equals(session.getClientAddress())) {
            throw new SessionException(SessionException.Type.ADDRESS_DOESNT_MATCH, "User's (" + session.getUser().getUserId() + ") " + "IP ("
                    + clientAddress.getHostAddress() + ") doesn't match with the login IP (" + session.getClientAddress().getHostAddress()
                    + ") for session (" + session.getSessionId() + ")");
        }
        return session;
    }

    /**
     * Resolves by the request's collected session id; a null id gives SESSION_NOTFOUND.
     */
    public static Envelope getEnvelope(UserRequestData request) throws SessionException {
        return lookUpEnvelope(request.getCollectedSessionId(), request);
    }

    // recreates the session belonging to the request and stores the new envelope
    public static void recreateMySession(UserRequestData request) throws SessionException {
        // The old envelope may come from the cache, a remote server or the persisted entity, and
        // the new one is stored under the cookie session id.
        Envelope oldEnvelope = getEnvelope(request);
        Session session = sessionSignatureCheck(oldEnvelope);
        Envelope newEnvelope = SessionToolbox.recreateSession(session);
        envelopeMap.put(request.getCookieSessionId(), newEnvelope);
    }

    /**
     * Unlike recreateMySession, this reads only the cache and does no remote or entity lookup.
     */
    public static void recreateSession(String sessionId) throws SessionException {
        Envelope oldEnvelope = envelopeMap.get(sessionId);
        Session session = sessionSignatureCheck(oldEnvelope);
        Envelope newEnvelope = SessionToolbox.recreateSession(session);
        envelopeMap.put(sessionId, newEnvelope);
    }

	/*
     * Recreates every stored session of the given user; envelopes that
	 * fail the check are dropped.
	 */

    public static void recreateUserSession(String userId) throws SessionException {
        // Ids are collected during the loop and removed afterwards. Only sessions whose verified
        // user id equals userId are recreated; replacing a value for an existing key during
        // iteration is allowed on a ConcurrentHashMap.
        Set<String> toRemove = new HashSet<String>();
        for (Map.Entry<String, Envelope> e : envelopeMap.entrySet()) {
            try {
                Session s = sessionSignatureCheck(e.getValue());
                if (s.getUser().getUserId().equals(userId)) {
                    String usersSessionId = e.getKey();
                    Envelope newEnvelope = SessionToolbox.recreateSession(s);
                    envelopeMap.put(usersSessionId, newEnvelope);
                }

            } catch (SessionException ex) {
                Helper.DEBUG(ex);
                toRemove.add(e.getKey());
            }
        }

        dropEnvelopes(toRemove);
    }

    /**
     * Ids that are not in the map are ignored, because remove on an absent key does nothing.
     */
    public static void dropEnvelopes(Set<String> sessionids) {
        for (String id : sessionids) {
            envelopeMap.remove(id);
        }
    }

    /**
     * A plain signature check, without the client-IP binding that check performs.
     */
    public static Session checkForRmiSubstitute(Envelope envelope) throws SessionException {
        return sessionSignatureCheck(envelope);
    }

    /**
     * Every login path ends here. Verifying before the put means an envelope that fails the
     * signature or type check is never cached, and the key is taken from the signed content.
     */
    private static void handleLogin(Envelope envelope, boolean isSecureConnection) throws SessionException {
        Session session = sessionSignatureCheck(envelope);
        String sessionId = session.getSessionId();
        envelopeMap.put(sessionId, envelope);
    }
    /*
     * =============================================
     * WARNING WARNING WARNING WARNING
     * The following method uses caching aggressively and has synchronized locks too.
     * Use with caution.
     * ============================================
     */

    private final static IdMutexProvider IMP = new IdMutexProvider();

    /**
     * The order is: cache, then the remote server (only for remote ids when a request is given),
     * then the persisted entity, otherwise SESSION_NOTFOUND. A null id is rejected first, so the
     * message then shows "null". The IMP field above supplies one mutex per session id.
     */
    private static Envelope lookUpEnvelope(String sessionId, UserRequestData request) throws SessionException {
        if (sessionId == null) {
            throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "No envelope is found in HttpSession for session id (" + sessionId + ")!");
        }

        Envelope envelope = envelopeMap.get(sessionId);
        if (null != envelope) {
            return envelope;
        }

        // The remote branch needs the request because loginWithRemoteSession reads the client IP
        // and the secure flag from it. Without a request, lookup goes straight to the
        // persisted-entity fallback.
        if (request != null && SessionToolbox.isSessionRemote(sessionId)) {

            //remote device
				/*
				 * Synchronized per session so that concurrent threads do not
				 * log in to the remote server with the same session.
				 */

            IdMutexProvider.Mutex mutex = IMP.getMutex(sessionId);
            synchronized (mutex) {

                // another thread may have stored the envelope meanwhile
                envelope = envelopeMap.get(sessionId);
                if (null != envelope) {
                    return envelope;
                }

                SessionInfo si = null;
                try {

                    // The device that owns the session decides which server DotcomConfig names as
                    // the target of the GetSessionInfo call.
                    String devId = SessionToolbox.getDeviceForSession(sessionId);

                    RMIContext context = new RMIContext(null);
                    RmiSessionInfo rsi = (RmiSessionInfo) RMISubstituteCore.invokeThere(context, DotcomConfig.getConfig().getServerNameTowards(devId),
                            new GetSessionInfo(sessionId));

                    // A null reply leaves si null. A failed RMI call is logged by defaultCatch and
                    // also leaves si null, so both cases fall through to the local lookup below.
                    if (rsi != null) {
                        // Rebuilds a SessionInfo from the RMI fields, converts the sign status
                        // from its field value and passes null for the third argument.
                        si = new SessionInfo(rsi.m_sessionId, rsi.m_userId, null, rsi.m_locationId, rsi.m_signOn, rsi.m_lastSeen, SignStat
                                .getEnumByFieldValue(rsi.m_signStat), rsi.m_timeZoneID);
                    }
                } catch (Exception e) {
                    Helper.defaultCatch(e);
                }
                if (si != null) {
                    // Returning inside the lock means handleLogin has cached the envelope before
                    // the next thread waiting on this mutex rechecks the map.
                    return loginWithRemoteSession(si, request);
                }

            }
        }

        /*
		 * Fall back to the locally stored session: if it is LoggedIn or
		 * System the envelope is recreated, otherwise an exception is thrown.
		 */

        SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
        // Only LoggedIn or System entities are revived. Any other status, or no entity at all,
        // falls through to the exception.
        if (se != null && (SignStat.LoggedIn.equals(se.getSignStat()) || SignStat.System.equals(se.getSignStat()))) {
            Envelope newEnvelope = SessionToolbox.recreateSession(se);
            envelopeMap.put(sessionId, newEnvelope);
            return newEnvelope;
        }

        throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "No envelope is found in HttpSession for session id (" + sessionId + ")!");
    }

    /**
     * Only an executor whose sign status is System may read another session. Unlike
     * lookUpEnvelope, there is no entity fallback: an id that is neither cached nor remote returns
     * null.
     */
    public static Session getSessionForLogging(Session executorSession, String sessionId) throws SessionException {
        if (!SignStat.System.equals(executorSession.getSignStat())) {
            throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "Insufficient rights!");
        }

        if (sessionId == null) {
            throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "Empty sessionId!");
        }

        Envelope envelope = envelopeMap.get(sessionId);
        if (null != envelope) {
            return sessionSignatureCheck(envelope);
        }

        if (SessionToolbox.isSessionRemote(sessionId)) {
			/*
			 * Only the remote server owning the session is asked.
			 */

            IdMutexProvider.Mutex mutex = IMP.getMutex(sessionId);

            synchronized (mutex) {
                envelope = envelopeMap.get(sessionId);
                if (null != envelope) {
                    return sessionSignatureCheck(envelope);
                }
                // The remote session is returned without being cached here, so a later call for
                // the same id asks the remote server again.
                return RmiHelperImpl.getRemoteSession(sessionId);
            }
        }
        return null;
    }

    /**
     * RequestHelper.getIp chooses between the request's IP and its remote address. A name that
     * cannot be resolved becomes a SERVER SessionException.
     */
    private static InetAddress getInetAddress(UserRequestData request) throws SessionException {
        try {
            return InetAddress.getByName(RequestHelper.getIp(request.getIp(), request.getRemoteAddr()));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new SessionException(SessionException.Type.SERVER, e.getMessage());
        }
    }

    public static String getIpAddress(UserRequestData request) throws SessionException {
        InetAddress ip = getInetAddress(request);
        return getIpAddress(ip);
    }

    /**
     * Gives "-" for null, which happens when a failed login is logged before the address was
     * resolved.
     */
    private static String getIpAddress(InetAddress ip) {
        return ip == null ? "-" : ip.getHostAddress();
    }

    /**
     * The local answer comes first. Prefetch and System sessions are returned whatever their
     * last-seen time, while LoggedIn sessions are returned only if they have not timed out.
     * Otherwise the owning server is asked, but only for remote ids when localOnly is false; a
     * failed call returns null.
     */
    public static RmiSessionInfo getRmiSessionInfo(String sessionId, boolean localOnly) {
        SessionInfo si = getUserManager().getSessionInfo(sessionId);
        if (si != null) {
            SignStat resSS = si.getSignStat();
            // Example: a LoggedIn session whose last-seen time is past the timeout is skipped
            // here. If the id is remote and localOnly is false, the request is forwarded;
            // otherwise null is returned.
            if ((SignStat.LoggedIn.equals(resSS) && (!SessionToolbox.isTimedout(si.getLastSeen()))) || SignStat.Prefetch.equals(resSS) || SignStat.System.equals(resSS)) {
                return new RmiSessionInfo(sessionId, si.getUserId(), si.getLocationId(), si.getSignOn(), si.getLastSeen(), resSS.getFieldValue(), si
                        .getTimezoneId());
            }
        }
        if (SessionToolbox.isSessionRemote(sessionId) && !localOnly) {
            try {
                return (RmiSessionInfo) RMISubstituteCore.invokeThere(new RMIContext(null), DotcomConfig.getConfig().getServerNameTowards(
                        SessionToolbox.getDeviceForSession(sessionId)), new GetSessionInfo(sessionId));
            } catch (Exception e) {
                Helper.defaultCatch(e);
                return null;
            }
        }
        return null;
    }
}
