/*
 * Binds signed session envelopes to HTTP clients. A login through SessionToolbox yields an
 * Envelope whose signature is verified; its session id goes into a 'sessionid' cookie and the
 * envelope into a shared map keyed by that id. Later requests take the id from the ParentSession
 * parameter, the query string, a remote session or the cookie and look it up in the map. A session
 * owned by another server is fetched from it and logged in here on first use. check ties a
 * verified session to the client address; logout and the recreate methods keep the map in step
 * with SessionToolbox.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogInOffEvent;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.PrefetchSession;
import com.calretro.pacs.services.usermanager.client.RequestConsts;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;
import com.calretro.pacs.services.usermanager.client.UserSession;
import com.calretro.pacs.services.usermanager.client.session.BarePrefetchSession;
import com.calretro.pacs.services.usermanager.client.session.BareSession;
import com.calretro.pacs.services.usermanager.client.session.BareUserSession;
import com.calretro.pacs.services.usermanager.service.tomcat.RequestHelper;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.rmi.RMISubstitute;
import mellevex.util.Helper;
import mellevex.util.IdMutexProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SignedObject;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnvelopeToolbox extends BaseToolbox implements RequestConsts
{
    /**
     * Shared by all requests and keyed by session id; as a ConcurrentHashMap it takes concurrent
     * puts and removes without extra locking, and it rejects null keys, which is why
     * lookUpEnvelope tests for a null id first.
     */
    private static Map<String, Envelope> envelopeMap = new ConcurrentHashMap<String, Envelope>();
    private static final String LOG_IDENTIFICATION = "EnvelopeToolbox";

    /**
     * Returns the live map itself, so changes made by callers affect every lookup here.
     */
    public static Map<String, Envelope> getEnvelopeMap()
    {
        return envelopeMap;
    }

    /**
     * Logs in without a location; the address passed on is read from the request via
     * RequestHelper.
     */
    public static Envelope login(String username, String password, HttpServletRequest request, HttpServletResponse response) throws SessionException {
        Envelope envelope = SessionToolbox.login(username, password, getInetAddress(request), Location.NOT_PROVIDED);
        handleLogin(envelope, response);
        return envelope;
    }

    public static Envelope loginWithLocation(String username, String password, Location loc, HttpServletRequest request, HttpServletResponse response)
        throws SessionException {
        Envelope envelope = SessionToolbox.login(username, password, getInetAddress(request), loc);
        handleLogin(envelope, response);
        return envelope;
    }

    /**
     * Used by lookUpEnvelope once another server has returned the SessionInfo for a session id.
     * The license check runs before anything else, and a LicenseException is rethrown as a SERVER
     * SessionException.
     */
    private static Envelope loginWithRemoteSession(SessionInfo sessionInfo, HttpServletRequest request, HttpServletResponse response)
            throws SessionException {
    	Envelope envelope = null;
    	InetAddress peerIp = null;
        try {
            ((LicensingFacade)Connector.getInstance().get(LicensingFacade.Caller)).checkLicense();
        } catch (LicenseException e1) {
            throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
        }
        // Success and failure are both sent as LogInOff events; if the address lookup itself
        // fails, peerIp is still null and the failure event records '-' as the address. The
        // exception is rethrown after logging, so handleLogin runs only on success.
        try {
            peerIp = getInetAddress(request);
			envelope = SessionToolbox.login(sessionInfo, peerIp);
			Session session = sessionSignatureCheck(envelope);
			LogToolbox.sendEvent(LogInOffEvent.createLoginSuccEvent(LOG_IDENTIFICATION, sessionInfo.getUserId(),
					sessionInfo.getLocationId(), session.getSessionId(),
					getIpAddress(peerIp)));
		} catch (SessionException e) {
			LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(LOG_IDENTIFICATION, sessionInfo.getUserId(),
					sessionInfo.getLocationId(), getIpAddress(peerIp),
					e.getMessage()));
			throw e;
		}
        handleLogin(envelope, response);
        return envelope;
    }

    /**
     * Takes the client address directly instead of reading it from a request, and forwards
     * isService to SessionToolbox.
     */
    public static Envelope loginWithKeyIntoAddress(String userId, InetAddress clientIp, HttpServletResponse response, boolean isService) throws SessionException {
        Envelope envelope = SessionToolbox.loginWithKeyIntoAddress(userId, clientIp, isService);
        handleLogin(envelope, response);
        return envelope;
    }

    /**
     * Looks up by the given id only: no cookie or parameter is consulted and no cookie is written.
     */
    public static Envelope lookupWebserviceSession(String sessionId, HttpServletRequest request, HttpServletResponse response) throws SessionException {
        Envelope envelope = lookUpEnvelope(sessionId, request, response);
        return envelope;
    }

    public static Envelope createPrefetchSession(String viewerId, HttpServletRequest request,
                                                 HttpServletResponse response) throws SessionException {
        Envelope envelope = SessionToolbox.createPrefetchSession(getInetAddress(request), viewerId);
        handleLogin(envelope, response);
        return envelope;
    }

    /**
     * Accepts the envelope only when it equals the one getEnvelope finds for this request;
     * getEnvelope throws SESSION_NOTFOUND if there is none.
     */
    public static void logout(Envelope envelope, HttpServletRequest request, HttpServletResponse response) throws SessionException
    {
    	Envelope envelopeInSession = getEnvelope(request, response);
    	if(envelope.equals(envelopeInSession)) {
    		// User, location and session id are read before SessionToolbox.logout so the logout
    		// event can still carry them.
    		Session session = sessionSignatureCheck(envelope);
            String username = session.getUser().getUserId();
			Location loc = session.getLocation();
			String sessionId = session.getSessionId();
            SessionToolbox.logout(session);
            LogToolbox.sendEvent(LogInOffEvent.createLogoutEvent(LOG_IDENTIFICATION, username, loc.getId(),
					sessionId, getIpAddress(request)));
            // The map entry is removed under the id read from the request cookie, then the
            // HttpSession is invalidated.
            envelopeMap.remove(getSessionIdFromCookie(request));
            request.getSession().invalidate();
    	} else {
            throw new SessionException(SessionException.Type.SECURITY, "Provided envelope doesn't match the one " +
                "stored in HttpSession!");
    	}
    }

    /**
     * Verifies the envelope's SignedObject with the KeyManager's public key and signature, then
     * wraps the bare session in a UserSession or PrefetchSession by its runtime type. A failed
     * verification leaves o null and ends in a SECURITY exception, while an exception thrown
     * during verification or unwrapping is reported as a SERVER exception. On success
     * SessionToolbox.checkSession runs on the session id before the session is returned, so its
     * checks apply to every caller.
     */
    public static Session sessionSignatureCheck(Envelope envelope) throws SessionException {
        Object o = null;
        try {
            SignedObject signedBareSession = envelope.getSignedBareSession();
            if (signedBareSession.verify(getKeyManager().getPublicKey(), getKeyManager().getSignature())) {
                BareSession bareSession = (BareSession)signedBareSession.getObject();
                if (bareSession instanceof BareUserSession) {
                    o = new UserSession(envelope, (BareUserSession)bareSession);
                } else if (bareSession instanceof BarePrefetchSession) {
                    o = new PrefetchSession(envelope, (BarePrefetchSession)bareSession);
                } else {
                    throw new SessionException(SessionException.Type.SECURITY, "Unknown Session type: " +
                        bareSession.getClass().getName());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SessionException(SessionException.Type.SERVER, "Error during envelope verification with public key!");
        }

        if(null == o) {
            throw new SessionException(SessionException.Type.SECURITY, "Envelope wasn't signed by UserManager!");
        }

        SessionToolbox.checkSession(((Session)o).getSessionId());
        return (Session)o;
    }

    /**
     * Verifies the envelope, then compares the session's recorded client address with the
     * request's address.
     */
    public static Session check(Envelope envelope, HttpServletRequest request) throws SessionException
    {
        Session session = sessionSignatureCheck(envelope);
        InetAddress clientAddress = getInetAddress(request);
        // a session without a client address gets bound to the requesting address
        if (session.getClientAddress() == null) {
            // The map receives the envelope returned by updateClientIP, so later lookups see the
            // bound address; the session returned below is still the one read before the update.
            envelopeMap.put(session.getSessionId(), SessionToolbox.updateClientIP(session, clientAddress));
        } else if (!clientAddress.equals(session.getClientAddress())) {
            throw new SessionException(SessionException.Type.ADDRESS_DOESNT_MATCH,
                "User's (" + session.getUser().getUserId() + ") IP (" + clientAddress.getHostAddress() + ") " +
                "doesn't match with the login IP (" + session.getClientAddress().getHostAddress() + ") for session (" + session.getSessionId()+")");
        }
        return session;
    }

    /**
     * Default lookup: CookieOnly, so the query-string 'sessionid' is not consulted, though a
     * ParentSession parameter still wins.
     */
    public static Envelope getEnvelope(HttpServletRequest request, HttpServletResponse response) throws SessionException {
        return getEnvelope(SessionIdSource.CookieOnly, request, response);
    }
    
    public static Envelope getEnvelope(SessionIdSource sourceOption, HttpServletRequest request, HttpServletResponse response) throws SessionException {
        return getEnvelope(sourceOption, request, response, null);
    }

    /**
     * Retrieves the sessionid from the request depending on the SessionIdSource. <br>
     * A non-empty 'ParentSession' query parameter is taken first. <br>
     * RemoteSessionInfo takes the session id of the given remote session, if any. <br>
     * QueryStringFirst falls back to the querystring 'sessionid' when nothing was found so far. <br>
     * Otherwise the 'sessionid' cookie is used. A session id not taken from the cookie is written
     * into the cookie, except for RemoteSessionInfo. <br>
     * @param sourceOption Decides the way we lookup the sessionId 
     * @throws SessionException
     */
    public static Envelope getEnvelope(SessionIdSource sourceOption, 
			HttpServletRequest request, HttpServletResponse response,
			SessionInfo remoteSession) throws SessionException {
        String sessionId = null;
        // Example: ParentSession=abc with cookie sessionid=xyz sets the id to abc and writes a
        // cookie for abc.
        String ps = request.getParameter("ParentSession");
        if(ps != null && ps.length() > 0) {
            sessionId = ps;
            if(!sessionId.equals(getSessionIdFromCookie(request))) {
    	        addCookie(sessionId, response);
            }
        }
        // A given remote session replaces any ParentSession id found above.
        if (sourceOption == SessionIdSource.RemoteSessionInfo && remoteSession != null) {
            sessionId = remoteSession.getSessionId();
        }

        if (sessionId == null && sourceOption == SessionIdSource.QueryStringFirst) {
            sessionId = request.getParameter("sessionid");
        }
        // Example with QueryStringFirst, no ParentSession and ?sessionid=abc: the id is abc and
        // the cookie is set to it; with no parameter the cookie value is used, and a null result
        // makes lookUpEnvelope throw SESSION_NOTFOUND.
        if (sessionId == null) {
            sessionId = getSessionIdFromCookie(request);
        } else {
            if (sourceOption != SessionIdSource.RemoteSessionInfo) {
                addCookie(sessionId, response);
            }
        }
        return lookUpEnvelope(sessionId, request, response);
    }
    
    /**
     * Replaces the current request's envelope with a fresh one from
     * SessionToolbox.recreateSession, stored under the cookie's session id.
     */
    public static void recreateMySession(HttpServletRequest request, HttpServletResponse response) throws SessionException {
        Envelope       oldEnvelope = getEnvelope(request, response);
        Session        session     = EnvelopeToolbox.sessionSignatureCheck(oldEnvelope);
        Envelope       newEnvelope = SessionToolbox.recreateSession(session);
        envelopeMap.put(getSessionIdFromCookie(request), newEnvelope);
    }

    /**
     * Walks every stored envelope and recreates those belonging to userId. The ConcurrentHashMap
     * iterator tolerates the puts made during the loop, and a failing entry is printed and skipped
     * so the remaining entries are still processed.
     */
    public static void recreateUserSession(String userId) throws SessionException {
		for(Map.Entry<String, Envelope> e : envelopeMap.entrySet()) {
			try {
				Session s = EnvelopeToolbox.sessionSignatureCheck(e.getValue());
				if(s.getUser().getUserId().equals(userId)) {
					String	  usersSessionId = e.getKey();
					Envelope  newEnvelope    = SessionToolbox.recreateSession(s);
					envelopeMap.put(usersSessionId, newEnvelope);
				}
			} catch (SessionException ex) {
				ex.printStackTrace();
			}
		}
	}
    
    /**
     * Removes each listed id from the map; ids not present are ignored.
     */
    public static void dropEnvelopes(Set<String> sessionids) {
        for (String id: sessionids) {
            envelopeMap.remove(id);
        }
    }

    /**
     * Same verification as sessionSignatureCheck, including the SessionToolbox session check.
     */
    public static Session checkForRmiSubstitute(Envelope envelope) throws SessionException {
        return sessionSignatureCheck(envelope);
    }

	/**
	 * Common tail of the login paths: the envelope must verify before its id is written into the
	 * cookie and it is stored in the map, so an envelope that fails leaves neither behind.
	 */
	private static void handleLogin(Envelope envelope,
			HttpServletResponse response) throws SessionException {
		Session session = sessionSignatureCheck(envelope);
        String  sessionId = session.getSessionId();
        addCookie(sessionId, response);
        envelopeMap.put(sessionId, envelope);
	}

    /**
     * Path '/' makes the browser send the cookie with every request to this host, not only those
     * under the current path.
     */
    public static void addCookie(String sid, HttpServletResponse response){
        Cookie coo = new Cookie("sessionid", sid);
        coo.setPath("/");
        response.addCookie(coo);
    }

    /**
     * Returns the first 'sessionid' cookie's value; getCookies yields null when the request
     * carries no cookies, which ends in null here.
     */
    public static String getSessionIdFromCookie(HttpServletRequest request){
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++){
               if (cookies[i].getName().equals("sessionid")) {
                  return cookies[i].getValue();
               }
            }
        }
        return null;
    }
    
    /**
     * Hands out lock objects keyed by session id for the remote fetch in lookUpEnvelope.
     */
    private static final IdMutexProvider IMP = new IdMutexProvider();

    /**
     * Resolution order: the local map, then, for a session SessionToolbox marks as remote, a
     * locked fetch from its owning server. The null check comes first because
     * ConcurrentHashMap.get rejects null keys.
     */
    private static Envelope lookUpEnvelope(String sessionId, HttpServletRequest request, HttpServletResponse response) throws SessionException {
        if(sessionId == null) {
            throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "No envelope is found in " + "HttpSession for session id (" + sessionId + ")!");
        }
        Envelope envelope = envelopeMap.get(sessionId);
        if(null != envelope) {
            return envelope;
        }
        /*
         * A remote session is fetched from the server owning it and logged in here.
         */
        if(SessionToolbox.isSessionRemote(sessionId)) {
            IdMutexProvider.Mutex mutex = IMP.getMutex(sessionId);
            // Holding the lock for this id keeps concurrent requests for the same remote session
            // from each fetching and logging it in.
            synchronized (mutex) {
                /*
                 *  Check again in case there was a query for the same sessionid that call loginWithRemoteSession().
                 */
                envelope = envelopeMap.get(sessionId);
                if(null != envelope) {
                    return envelope;
                }
                /*
                 * Even if we cannot be sure that the other server actually has this session (this sessionid) we try
                 */
                SessionInfo si = null;
                try {
                    String devId = SessionToolbox.getDeviceForSession(sessionId);
                    // The call is marked sessionless, names getSessionInfo on this class, and goes
                    // to the server DotcomConfig gives for the session's device.
                    RMISubstitute.RMIContext context = new RMISubstitute.RMIContext();
                    context.setSessionless();
                    si = (SessionInfo)RMISubstitute.invokeThere(context, DotcomConfig.getConfig().getServerNameTowards(devId),
                            EnvelopeToolbox.class, "getSessionInfo", new Object[] {sessionId});
                } catch (Exception e) {
                    // Any failure of the remote call is passed to Helper.defaultCatch and leaves
                    // si null, so the lookup ends in SESSION_NOTFOUND.
                    Helper.defaultCatch(e);
                }
                if(si != null) {
                    // loginWithRemoteSession stores the envelope in the map through handleLogin,
                    // so the recheck above finds it for requests waiting on the lock.
                    return loginWithRemoteSession(si, request, response);
                }
            }
        }
        throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "No envelope is found in " + "HttpSession for session id (" + sessionId + ")!");
    }

    /**
     * Turns RequestHelper's address string into an InetAddress; an unresolvable value becomes a
     * SERVER SessionException.
     */
    private static InetAddress getInetAddress(HttpServletRequest request) throws SessionException {
        try {
            return InetAddress.getByName(RequestHelper.getIp(request));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new SessionException(SessionException.Type.SERVER, e.getMessage());
        }
    }

    public static String getIpAddress(HttpServletRequest request) throws SessionException {
        InetAddress ip = getInetAddress(request);
        return getIpAddress(ip);
    }

    /**
     * '-' is logged when no address is known.
     */
    private static String getIpAddress(InetAddress ip) {
        return ip == null ? "-" : ip.getHostAddress();
    }

    /**
     * Answers session lookups from other servers. A local SessionInfo is kept only if its SignStat
     * is LoggedIn or Prefetch and it has not timed out; e.g. a LoggedIn session past the timeout
     * becomes null. If nothing usable is found and the session is marked remote, the call is
     * redirected to the server for its device, with failures passed to Helper.defaultCatch and
     * null returned.
     */
    public static SessionInfo getSessionInfo(RMISubstitute.RMIContext context, String sessionId) {
        SessionInfo res = getUserManager().getSessionInfo(sessionId);
        if (res != null) {
            SignStat resSS = res.getSignStat();
            // The && pair is evaluated before ||, so the timeout test rejects even LoggedIn and
            // Prefetch sessions.
            if (!SignStat.LoggedIn.equals(resSS) && !SignStat.Prefetch.equals(resSS) || SessionToolbox.isTimedout(res.getLastSeen())) {
                res = null;
            }
        }
        if (res == null && SessionToolbox.isSessionRemote(sessionId)) {
            try {
                String devID = DotcomConfig.getConfig().getServerNameTowards(SessionToolbox.getDeviceForSession(sessionId));
                res = (SessionInfo)RMISubstitute.redirectCall(context, devID, new Object[] {sessionId});
            } catch (Exception e) {
                Helper.defaultCatch(e);
            }
        }
        return res;
    }
}
