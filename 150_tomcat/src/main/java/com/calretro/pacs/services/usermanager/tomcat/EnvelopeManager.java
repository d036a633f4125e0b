/*
 * Links one servlet request to the user manager. It resolves a session id from the ParentSession
 * parameter, remote session info, the sessionid parameter or the cookie, then looks the Envelope
 * up in the shared static cache. If the id belongs to a remote session, it falls back to fetching
 * session info from another server. The login methods call the user manager, then validate and
 * cache the new Envelope and set the cookie. check adds a client-IP rule on top of the plain
 * validator. Instances hold request-bound state and are built per request by getInstance.
 */
package com.calretro.pacs.services.usermanager.tomcat;

import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.common.descriptors.usermanager.SignStat;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.exception.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.SessionValidatorFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.internal.SessionToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.rmi.RMISubstitute;
import mellevex.util.Helper;
import mellevex.util.IdMutexProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class helps Tomcat interact with the UserManager. It:
 * - caches Envelopes by session id and keeps the session cookie set
 * - updates a client IP address for sessions that have none
 * - checks that the client IP matches the login IP of the session
 *
 */
public class EnvelopeManager extends EnvelopeHolder implements SessionValidatorFacade {

    /**
     * The same name is used for the cookie and for the query parameter that carry the session id.
     */
    public static final String QUERYSTRING_SESSION_ID_NAME = "sessionid";
    /**
     * In getEnvelope, a non-empty value of this parameter overrides both the cookie and the
     * sessionid parameter.
     */
    public static final String QUERYSTRING_PARENT_SESSION_ID_NAME = "ParentSession";

    /**
     * Resolves both facades from the Connector singleton on every call and binds them to this
     * request and response.
     */
    public static EnvelopeManager getInstance(HttpServletRequest httpRequest,
            HttpServletResponse httpResponse) {
        Connector connector = Connector.getInstance();
        return new EnvelopeManager(httpRequest, httpResponse,
                (UserManagerFacade) connector.get(UserManagerFacade.Caller),
                (SessionValidatorFacade) connector.get(SessionValidatorFacade.Caller));
    }

    private HttpServletRequest httpRequest;
    private HttpServletResponse httpResponse;
    private UserManagerFacade userManager;
    private SessionValidatorFacade sessionValidator;
    private String sessionId;
    /**
     * clientAddress is the address that logins use and that check compares against. peerAddress
     * keeps the address taken from the request even after setRemoteSessionInfo clears
     * clientAddress.
     */
    private InetAddress clientAddress, peerAddress;
    private SessionInfo m_remoteSession = null;

    /**
     * A non-null remote session clears clientAddress, while peerAddress still holds the request
     * address for loginWithRemoteSession.
     */
    public void setRemoteSessionInfo(SessionInfo remoteSession) throws UnknownHostException {
        m_remoteSession = remoteSession;
        if (remoteSession != null) {
            clientAddress = null;
        }
    }

    protected EnvelopeManager(HttpServletRequest httpRequest,
            HttpServletResponse httpResponse,
            UserManagerFacade userManager,
            SessionValidatorFacade sessionValidator) {
        this.httpRequest = httpRequest;
        this.httpResponse = httpResponse;
        this.userManager = userManager;
        this.sessionValidator = sessionValidator;

        try {
            // If the address cannot be resolved, the exception is only printed and both addresses
            // stay null.
            this.clientAddress = InetAddress.getByName(RequestHelper.getIp(httpRequest));
            this.peerAddress = this.clientAddress;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // The field starts as the cookie's session id, or null if there is no cookie, and
        // handleLogin replaces it. logout and recreateMySession use it as the cache key.
        sessionId = getSessionIdFromCookie();
    }

    public String getSessionId() { return sessionId; }

    private void addCookie(String sid) {
        Cookie cookie = new Cookie(QUERYSTRING_SESSION_ID_NAME, sid);
        cookie.setPath("/");
        httpResponse.addCookie(cookie);
    }

    /**
     * All login variants end here. A failing check throws before the session id is adopted, the
     * cookie is set or anything is cached.
     */
    private void handleLogin(Envelope envelope) throws SessionException {
        Session session = sessionValidator.check(envelope);

        sessionId = session.getSessionId();

        addCookie(sessionId);

        // cache Envelope by session id
        EnvelopeMap.put(sessionId, envelope);
    }

    public Envelope login(String username, String password)
            throws SessionException {
        Envelope envelope = userManager.login(username, password, clientAddress);
        handleLogin(envelope);
        return envelope;
    }

    public Envelope loginWithLocation(String username, String password, int locationId)
            throws SessionException {
        Envelope envelope = userManager.loginWithLocation(username, password, clientAddress, locationId);
        handleLogin(envelope);
        return envelope;
    }

    /**
     * Logs in from peerAddress, not clientAddress.
     */
    public Envelope loginWithRemoteSession(SessionInfo sessionInfo)
            throws SessionException {
        Envelope envelope = userManager.loginWithRemoteSession(peerAddress, sessionInfo);
        handleLogin(envelope);
        return envelope;
    }

    public Envelope loginWebservice(String userId, InetAddress clientIp)
            throws SessionException {
        Envelope envelope = userManager.loginWebservice(userId, clientIp);
        handleLogin(envelope);
        return envelope;
    }

    /**
     * Uses the given id directly, without reading cookies or parameters. A remote id can still
     * lead to a remote login.
     */
    public Envelope lookupWebserviceSession(String sessionId)
            throws SessionException {

        Envelope envelope = lookUpEnvelope(sessionId);
        return envelope;
    }

    public Envelope createPrefetchSession(String viewerId) throws SessionException {
        Envelope envelope = userManager.createPrefetchSession(clientAddress, viewerId);
        handleLogin(envelope);
        return envelope;
    }


    /**
     * Only the Envelope that getEnvelope() resolves for this request may be logged out; any other
     * Envelope raises a SECURITY SessionException and nothing changes. The cache entry is removed
     * under the sessionId field.
     */
    public void logout(Envelope envelope) throws SessionException {
        if (envelope.equals(getEnvelope())) {
            userManager.logout(envelope);
            // remove Envelope from the cache
            EnvelopeMap.remove(sessionId);
            httpRequest.getSession().invalidate();
        } else {
            throw new SessionException(SessionException.Type.SECURITY, "Provided envelope doesn't match the one stored in HttpSession!");
        }
    }

    public Envelope getEnvelope()
            throws SessionException {
        return getEnvelope(SessionIdSource.CookieOnly);
    }

    /**
     * Resolution order is the ParentSession parameter, then the remote session id under
     * RemoteSessionInfo, then the sessionid parameter under QueryStringFirst, and finally the
     * cookie. An id that does not come from the cookie is written back as a cookie, except under
     * RemoteSessionInfo. Example: QueryStringFirst with ?sessionid=abc and no ParentSession
     * resolves to abc and sets the cookie sessionid=abc.
     */
    public Envelope getEnvelope(SessionIdSource sourceOption)
            throws SessionException {

        // This local shadows the sessionId field, which this method never changes.
        String sessionId = null;
        // A parent session id in the query string takes precedence
        String parentSession = httpRequest.getParameter(QUERYSTRING_PARENT_SESSION_ID_NAME);
        if (parentSession != null && parentSession.length() > 0) {
            sessionId = parentSession;
            if (!sessionId.equals(getSessionIdFromCookie())) {
                addCookie(sessionId);
            }
        }
        if (sourceOption == SessionIdSource.RemoteSessionInfo &&
                m_remoteSession != null) {
            sessionId = m_remoteSession.getSessionId();
        }
        if (sessionId == null &&
                sourceOption == SessionIdSource.QueryStringFirst) {
            sessionId = (String) httpRequest.getParameter(QUERYSTRING_SESSION_ID_NAME);
        }
        if (sessionId == null) {
            sessionId = getSessionIdFromCookie();
        } else {
            if (sourceOption != SessionIdSource.RemoteSessionInfo) {
                addCookie(sessionId);
            }
        }
        Envelope envelope = lookUpEnvelope(sessionId);
        return envelope;
    }

    private String getSessionIdFromCookie() {
        // getCookies returns null when the request has no cookies, hence the check below; the
        // first cookie named sessionid wins.
        Cookie[] cookies = httpRequest.getCookies();

        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equals(QUERYSTRING_SESSION_ID_NAME)) {
                    return cookies[i].getValue();
                }
            }
        }
        return null;
    }

    /**
     * Local session info is returned only if its sign state is LoggedIn or Prefetch and it has not
     * timed out. Otherwise, for a remote id, the call is redirected to the server toward the
     * owning device, with errors passed to Helper.defaultCatch and null returned. lookUpEnvelope
     * invokes this method by name on the other server.
     */
    static public SessionInfo getSessionInfo(RMISubstitute.RMIContext context,
            String sessionId) {
        SessionInfo res = UserManagerFacade.Caller.getLocal().getSessionInfo(sessionId);
        if (res != null) {
            SignStat signStat = res.getSignStat();
            if (!(SignStat.LoggedIn.equals(signStat) ||
                SignStat.Prefetch.equals(signStat)) ||
                SessionToolbox.isTimedout(res.getLastSeen())) {
                    res = null;
            }
        }
        if (res == null && SessionToolbox.isSessionRemote(sessionId)) {
            try {
                String devID = DotcomConfig.getConfig().getServerNameTowards(
                        SessionToolbox.getDeviceForSession(sessionId));
                res = (SessionInfo)RMISubstitute.redirectCall(
                        context, devID, new Object[] {sessionId});
            } catch(Exception e) {
                Helper.defaultCatch(e);
            }
        }
        return res;
    }

    /**
     * Supplies the per-session-id objects that lookUpEnvelope synchronizes on.
     */
    static private final IdMutexProvider IMP = new IdMutexProvider();

    /**
     * @param sessionId
     * @return The cached Envelope for the session id, or one created from a remote session.
     * @throws com.calretro.pacs.services.usermanager.client.exception.SessionException
     */
    private Envelope lookUpEnvelope(String sessionId)
            throws SessionException {

        // Lookup for an envelope in the cache
        if (sessionId == null) {
            throw new SessionException(SessionException.Type.SESSION_NOTFOUND,
                "No envelope is found in HttpSession" +
                " for session id (" + sessionId + ")!");
        } else {
            Envelope envelope = EnvelopeMap.get(sessionId);

            if (null != envelope) {
                return envelope;
            } else {
                // Check, may be sessionid corresponds to a copied session
                if (SessionToolbox.isSessionRemote(sessionId)) {
                    // The cache is read again under the lock. A thread that waited on the same
                    // mutex then returns the Envelope cached in the meantime instead of repeating
                    // the remote login.
                    IdMutexProvider.Mutex mutex = IMP.getMutex(sessionId);
                    synchronized(mutex) {
                        envelope = EnvelopeMap.get(sessionId);
                        if (null != envelope) {
                            return envelope;
                        }
                        SessionInfo si = null;
                        try {
                            String devId = SessionToolbox.getDeviceForSession(sessionId);
                            RMISubstitute.RMIContext context =
                                    new RMISubstitute.RMIContext();
                            context.setSessionless();
                            // A failed call is passed to Helper.defaultCatch and leaves si null,
                            // which ends in SESSION_NOTFOUND below.
                            si = (SessionInfo)RMISubstitute.invokeThere(
                                    context, DotcomConfig.getConfig().
                                    getServerNameTowards(devId),
                                    getClass(), "getSessionInfo", 
                                    new Object[] {sessionId});
                        } catch(Exception e) {
                            Helper.defaultCatch(e);
                        }
                        if (si != null) {
                            // A live remote session becomes a local login from peerAddress, which
                            // caches the new Envelope and sets the cookie to its session id.
                            return loginWithRemoteSession(si);
                        }  // no copy session there too
                    }
                }
                // Reached for unknown local ids and for remote ids with no live session on the
                // other server.
                throw new SessionException(SessionException.Type.SESSION_NOTFOUND,
                    "No envelope is found in HttpSession" +
                    " for session id (" + sessionId + ")!");
            }
        }
    }

    /**
     * Returns Session object for the Envelope if it was checked and there was no errors.
     * If the session has no client address, the current one is stored; if it has a
     * different one, an ADDRESS_DOESNT_MATCH exception is thrown.
     */
    @Override
    public Session check(Envelope envelope) throws SessionException {
        // Validator failures propagate unchanged, and the address rule is applied only after the
        // validator succeeds.
        Session session = sessionValidator.check(envelope);

        if (session.getClientAddress() != null) {
            if (!clientAddress.equals(session.getClientAddress())) {
                throw new SessionException(
                        SessionException.Type.ADDRESS_DOESNT_MATCH,
                            "User's (" + session.getUser().getUserId() + ") IP (" +
                            clientAddress.getHostAddress() + ") " + "doesn't match with the " +
                            "login IP (" + session.getClientAddress().getHostAddress() + ") " +
                            "for session (" + session.getSessionId() + ")");
            }
        } else {
            // An unbound session is bound to the current address, and the Envelope returned by
            // updateClientIP replaces the cached one. The Session returned below is the one
            // obtained before this update.
            EnvelopeMap.put(session.getSessionId(), userManager.updateClientIP(session, clientAddress));
        }
        return session;
    }

    /**
     * Returns Session object for the Envelope if it was checked and there was no errors.
     * The client IP address is not checked.
     */
    public Session checkForRmiSubstitute(Envelope envelope) throws SessionException {
        // Skips both the IP rule and the cache update that check performs.
        Session session = sessionValidator.check(envelope);
        return session;
    }

    /**
     * Recreate the session of the current request and cache the new Envelope.
     */
    public void recreateMySession() throws SessionException {
        // If getEnvelope fails, it throws before recreateSession is called. The new Envelope is
        // stored under this instance's sessionId field.
        Envelope oldEnvelope = getEnvelope();
        Envelope newEnvelope = userManager.recreateSession(oldEnvelope);
        this.EnvelopeMap.put(sessionId, newEnvelope);
    }
    /**
     * Checks all known sessions to find a valid one that matches userId and recreates it.
     * Sessions that fail the check are skipped.
     */
    public void recreateUserSession(String userId) throws SessionException {
        String usersSessionId = null;
        Envelope oldEnvelope = null;
        // The loop runs over the live map, and check may write into it while iterating. Only the
        // first valid session found for the user is recreated, and if none matches nothing
        // happens.
        for (Map.Entry<String, Envelope> e: EnvelopeMap.entrySet()) {
            try {
                Session s = check(e.getValue());
                if (s.getUser().getUserId().equals(userId)) {
                    usersSessionId = e.getKey();
                    oldEnvelope = e.getValue();
                    break;
                }
            } catch(SessionException e1) {
                continue;
            }
        }
        if (oldEnvelope != null) {
            Envelope newEnvelope = userManager.recreateSession(oldEnvelope);
            this.EnvelopeMap.put(usersSessionId, newEnvelope);
        }
    }
}
