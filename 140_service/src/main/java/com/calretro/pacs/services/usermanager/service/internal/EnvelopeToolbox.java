package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.helper.RequestHelper;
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
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.MlacExpiryConfig;
import mellevex.jsputil.SecurityRecKey;
import mellevex.util.Helper;
import mellevex.util.IdMutexProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SignedObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * EnvelopeToolbox class can be used easily from a webapp. It handles login and logout processes by using
 * {@link SessionToolbox}, keeps track of existing sessions, and provides a number of useful functions.
 * All functions are static to make it easily reachable.
 */
public class EnvelopeToolbox extends BaseToolbox implements RequestConsts {
	
	/**
	 * Envelope storage. SessionId->Envelope.
	 */
	private static Map<String, Envelope> envelopeMap = new ConcurrentHashMap<String, Envelope>();
	
    /**
     * For now, log identification will be the class name.
     */
    private static final String LOG_IDENTIFICATION = "EnvelopeToolbox"; 

	public static Map<String, Envelope> getEnvelopeMap() {
		return envelopeMap;
	}

	public static Envelope login(String username, String password, HttpServletRequest request, HttpServletResponse response) throws SessionException {
		return loginWithLocation(username, password, Location.NOT_PROVIDED, request, response);
	}
	
	public static Envelope loginWithLocation(String username, String password, Location loc, HttpServletRequest request, HttpServletResponse response) throws SessionException {
		
		String userAgent = request.getHeader("User-Agent");
		String mlac = getMLACfromCookie(request, username);
		SessionLoginAuthParam authParam = new SessionLoginAuthParam(username, password, userAgent, mlac);
		
		Envelope envelope = SessionToolbox.login(authParam, getInetAddress(request), loc);

		String cookieValue = authParam.getMlac();
		if (cookieValue == null) {
			cookieValue = mlac;
		}

		handleLogin(envelope, response, cookieValue);
		return envelope;
	}
	
	/**
	 * Being used in remoting only.
	 * 
	 * @param sessionInfo
	 * @param request
	 * @param response
	 * @return
	 * @throws SessionException
	 */
	private static Envelope loginWithRemoteSession(SessionInfo sessionInfo, HttpServletRequest request, HttpServletResponse response) throws SessionException {
		Envelope envelope = null;
		InetAddress peerIp = null;
		try {
			LicensingFacade licFacade = (LicensingFacade) Connector.getInstance().get(LicensingFacade.Caller);
			licFacade.checkLicense();
		} catch (LicenseException e) {
			throw new SessionException(SessionException.Type.SERVER, e.getMessage());
		}
		try {
			peerIp = getInetAddress(request);
			envelope = SessionToolbox.login(sessionInfo, peerIp);
			Session session = sessionSignatureCheck(envelope);
			LogToolbox.sendEvent(
					LogInOffEvent.createLoginSuccEvent(
						LOG_IDENTIFICATION,
						sessionInfo.getUserId(),
						sessionInfo.getLocationId(),
						session.getSessionId(),
						getIpAddress(peerIp)));
		} catch (SessionException e) {
			LogToolbox.sendEvent(
					LogInOffEvent.createLoginFailEvent(
						LOG_IDENTIFICATION,
						sessionInfo.getUserId(),
						sessionInfo.getLocationId(),
						getIpAddress(peerIp),
						e.getMessage()));
			throw e;
		}
		handleLogin(envelope, response);
		return envelope;
	} 
	
	public static Envelope loginWithKeyIntoAddress(String userId, InetAddress clientIp, HttpServletResponse response, boolean isService) throws SessionException {
	    Envelope envelope = SessionToolbox.loginWithKeyIntoAddress(userId, clientIp, isService);
	    handleLogin(envelope, response);
	    return envelope;
	}
	
	public static Envelope lookupWebserviceSession(String sessionId, HttpServletRequest request, HttpServletResponse response) throws SessionException {
	    return lookUpEnvelope(sessionId, request, response);
	}
	
    public static Envelope createPrefetchSession(String viewerId, HttpServletRequest request, HttpServletResponse response) throws SessionException {
        Envelope envelope = SessionToolbox.createPrefetchSession(getInetAddress(request), viewerId);
        handleLogin(envelope, response);
        return envelope;
    }

	public static void logout(Envelope envelope, HttpServletRequest request, HttpServletResponse response) throws SessionException {
		Envelope envelopeInSession = getEnvelope(request, response);
		if(envelope.equals(envelopeInSession)) {
			Session session = sessionSignatureCheck(envelope);
			String username = session.getUser().getUserId();
			Location loc = session.getLocation();
			String sessionId = session.getSessionId();
			SessionToolbox.logout(session);

			// Track logout event
			LogToolbox.sendEvent(
                LogInOffEvent.createLogoutEvent(
                    LOG_IDENTIFICATION,
                    username,
                    loc.getId(),
                    sessionId,
                    getIpAddress(request)));

			// remove Envelope from Map
			envelopeMap.remove(getSessionIdFromCookie(request));
			
			request.getSession().invalidate();
		} else {
			throw new SessionException(SessionException.Type.SECURITY, "Provided envelope doesn't match the one stored in HttpSession!");
		}
	}
	
	/** 
	 * Verifies the envelope's signature, builds the matching session from it and checks that session.
	 * @param envelope
	 * @return
	 * @throws SessionException 
	 */
	public static Session sessionSignatureCheck(Envelope envelope) throws SessionException {
		Session session = null;
		try {
			SignedObject signedBareSession = envelope.getSignedBareSession();
			if(signedBareSession.verify(getKeyManager().getPublicKey(), getKeyManager().getSignature())) {
				BareSession bareSession = (BareSession) signedBareSession.getObject();
				
				// create session
				if(bareSession instanceof BareUserSession) {
					session = new UserSession(envelope, (BareUserSession)bareSession);
				} else if (bareSession instanceof BarePrefetchSession) {
					session = new PrefetchSession(envelope, (BarePrefetchSession)bareSession);
				} else {
					throw new SessionException(SessionException.Type.SECURITY, "Unknown Session type: " + bareSession.getClass().getName());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SessionException(SessionException.Type.SERVER, "Error during envelope verification with public key!");
		}
		
		if(null==session) {
			throw new SessionException(SessionException.Type.SECURITY, "Envelope wasn't signed by UserManager!");
		}
		SessionToolbox.checkSession(session.getSessionId());
		return session;
	}
	
	/**
	 * Checks the signature of the provided envelope, and also records current request's IP address as the remote address!
	 * 
	 * @param envelope
	 * @param request
	 * @return
	 * @throws SessionException
	 */
	public static Session check(Envelope envelope, HttpServletRequest request) throws SessionException {
		
		Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
		
		// Check remote address.
		InetAddress clientAddress = getInetAddress(request);
		if(session.getClientAddress() == null) {
			// First check
			envelopeMap.put(session.getSessionId(), SessionToolbox.updateClientIP(session, clientAddress));
		} else if (!clientAddress.equals(session.getClientAddress())) {
			throw new SessionException(SessionException.Type.ADDRESS_DOESNT_MATCH, "User's (" + session.getUser().getUserId() + ") IP (" + clientAddress.getHostAddress() + ") doesn't match with the login IP (" + session.getClientAddress().getHostAddress() + ") for session ("+session.getSessionId()+")");
		} 
		
		return session;
	}
	
	public static Envelope getEnvelope(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		return getEnvelope(SessionIdSource.CookieOnly, request, response);
	}
	
	public static Envelope getEnvelope(SessionIdSource sourceOption, HttpServletRequest request, HttpServletResponse response) throws SessionException {
		return getEnvelope(sourceOption, request, response, null);
	}
	
	/**
	 * Fetches envelope from Map based on session id. The lookup mechanism depends on the sourceOption:
	 * 
	 * QueryStringFirst  -> Query string holds the sessionid, cookie is the fallback.
	 * CookieOnly        -> Cookie holds the sessionid. (default)
	 * RemoteSessionInfo -> The given remote session info holds the sessionid.
	 * 
	 * @param sourceOption
	 * @param request
	 * @return envelope
	 * @throws SessionException
	 */
	public static Envelope getEnvelope(SessionIdSource sourceOption, HttpServletRequest request, HttpServletResponse response, SessionInfo remoteSession) throws SessionException {
		
		String sessionId = null;
		
		String parentSession = request.getParameter("ParentSession");
        if (parentSession != null && parentSession.length() > 0) {
            sessionId = parentSession;
            if(!sessionId.equals(getSessionIdFromCookie(request))) {
                // add if doesn't exist. This means first usage of this SessionId
                addSessionIdToCookie(sessionId, response);
            }
        }
		
		if(sourceOption == SessionIdSource.RemoteSessionInfo && remoteSession != null) {
			// Overrides other inputs.
			sessionId = remoteSession.getSessionId();
		}
		
		if(sessionId==null && sourceOption == SessionIdSource.QueryStringFirst) {
			sessionId = request.getParameter("sessionid");
		}
		
		if(sessionId == null) {
			sessionId = getSessionIdFromCookie(request);
		} else if (sourceOption != SessionIdSource.RemoteSessionInfo) {
		    
		    /*
		     * If we're already in RemoteSessionInfo mode then means, sessionId
		     * is the same as the one has already been put into the cookie, or
		     * just not needed to add it to the cookie.
		     * 
		     * Without this condition, we would always add the current request's
		     * remoteSessionInfo's sessionid into the cookie, and thus causing
		     * ambiguity.
		     */
		    
			addSessionIdToCookie(sessionId, response);
		}

		// Look up session id with the given method!
		return lookUpEnvelope(sessionId, request, response);
	}
	
	public static void recreateMySession(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		Envelope oldEnvelope = getEnvelope(request, response);
		Session session = sessionSignatureCheck(oldEnvelope);
		
		// we have the valid old session
		Envelope newEnvelope = SessionToolbox.recreateSession(session);
		
		/* put the new one into the envelope map. */
		envelopeMap.put(getSessionIdFromCookie(request), newEnvelope);
	}
	
	public static void recreateUserSession(String userId) throws SessionException {
	    final Set<String> toRemove = new HashSet<String>();
	    for (Map.Entry<String, Envelope> e : envelopeMap.entrySet()) {
            try {
                Session s = sessionSignatureCheck(e.getValue());
                if (s.getUser().getUserId().equals(userId)) {
                    String usersSessionId = e.getKey();
                    Envelope newEnvelope = SessionToolbox.recreateSession(s);
                    
                    // we have new envelope, replace the old one !
                    envelopeMap.put(usersSessionId, newEnvelope);
                }
            } catch (SessionException ex) {
                // just skip this session
                Helper.DEBUG(ex);
                toRemove.add(e.getKey());
            }
        }
	    dropEnvelopes(toRemove);
	}
	
	public static void dropEnvelopes(final Set<String> sessionids) {
	    for (String id : sessionids) {
            envelopeMap.remove(id);
        }
	}
	
	public static Session checkForRmiSubstitute(Envelope envelope) throws SessionException {
		// Not the same as "check", because we might have a different remote referer.
		// we shouldn't set any remote addresses here!
		return sessionSignatureCheck(envelope);
	}
	
	private static void handleLogin(Envelope envelope, HttpServletResponse response) throws SessionException {
	    handleLogin(envelope, response, null);
	}
	
	private static void handleLogin(Envelope envelope, HttpServletResponse response, String mlac) throws SessionException {
		// check signed envelope.
		Session session = sessionSignatureCheck(envelope);
		// Update cookie
		String sessionId = session.getSessionId();

		addSessionIdToCookie(sessionId, response);
		if (mlac != null) {
		    String userId = session.getUser().getUserId();
		    addMLACtoCookie(response, userId, mlac);   
		}
		// put to hashmap
		envelopeMap.put(sessionId, envelope);
	}


	public static void addSessionIdToCookie(String sid, HttpServletResponse response) {
		CookieToolbox.addTempCookie(response, "sessionid", sid);
	}

	public static String getSessionIdFromCookie(HttpServletRequest request) {
		return CookieToolbox.getCookie(request, "sessionid");
	}
	
	private static String getMlacCookieKey(String userId) {
	    return "multilevelAuthId_" + userId;
	}

	public static void addMLACtoCookie(HttpServletResponse response, String userId, String cookieCode) {
	    String configLine = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optMlacExpiryInSec.toString(), MlacExpiryConfig.getConfigFileValue(2592000));
	    int maxAge = MlacExpiryConfig.getValueFromConfigFile(configLine);
		CookieToolbox.setCookie(response, getMlacCookieKey(userId), cookieCode, maxAge);
	}

	public static String getMLACfromCookie(HttpServletRequest request, String userId) {
		return CookieToolbox.getCookie(request, getMlacCookieKey(userId));
	}
	
	private static final IdMutexProvider mutexProvider = new IdMutexProvider();
	
	private static Envelope lookUpEnvelope(String sessionId, HttpServletRequest request, HttpServletResponse response) throws SessionException {
		Envelope envelope = null;
		if(sessionId != null ) {

			// Get the envelope from repository or map.
			envelope = envelopeMap.get(sessionId);
		
			if(null ==envelope) {

				if(SessionToolbox.isSessionRemote(sessionId)) {
					/* Lock for a given sessionId. */
					IdMutexProvider.Mutex mutex = mutexProvider.getMutex(sessionId);
					synchronized (mutex) {
						/* Look up again. */
						envelope = envelopeMap.get(sessionId);
						if (null != envelope) {
							return envelope;
						}

						// This means, this is a session that connects between
						// webservers
						SessionInfo sessionInfo = null;
						try {
							String devId = SessionToolbox.getDeviceForSession(sessionId);

							RMISubstitute.RMIContext context = new RMISubstitute.RMIContext();
							context.setSessionless();
							sessionInfo = (SessionInfo) RMISubstitute.invokeThere(context, DotcomConfig.getConfig().getServerNameTowards(devId), EnvelopeToolbox.class, "getSessionInfo", new Object[] {sessionId});
						} catch (Exception e) {
							Helper.defaultCatch(e);
						}

						if (sessionInfo != null) {
							envelope = loginWithRemoteSession(sessionInfo, request, response);
							return envelope;
						}
					}
				}

				String errorMsg = "No envelope is found in HttpSession for session id (" + sessionId + ")!";
				throw new SessionException(SessionException.Type.SESSION_NOTFOUND, errorMsg);
			}
		} else {
			throw new SessionException(SessionException.Type.SESSION_NOTFOUND, "No envelope is found in HttpSession for session id (" + sessionId + ")!");
		}
		return envelope;
	}

	private static InetAddress getInetAddress(HttpServletRequest request) throws SessionException {
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName(RequestHelper.getIp(request));
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new SessionException(SessionException.Type.SERVER, e.getMessage());
		}
		return inetAddress;
	}

	public static String getIpAddress(HttpServletRequest request) throws SessionException {
		InetAddress ip = getInetAddress(request);
		return getIpAddress(ip);
	}

	private static String getIpAddress(InetAddress ip) {
		return ip == null ? "-" : ip.getHostAddress();
	}

	/** 
	 * This data getter is called from other webserver, if we are sharing session through webservers over RMI.
	 * 
	 * @param context 
	 * @param sessionId
	 * @return
	 */
	public static SessionInfo getSessionInfo(RMISubstitute.RMIContext context, String sessionId) { // to support remoting
		SessionInfo res = getUserManager().getSessionInfo(sessionId);
		if (res != null) {
			SignStat resSS = res.getSignStat();
			if (!SignStat.LoggedIn.equals(resSS) && !SignStat.Prefetch.equals(resSS) || SessionToolbox.isTimedout(res.getLastSeen())) {
				res = null;
			}
		}
		if (res == null && SessionToolbox.isSessionRemote(sessionId)) {
			try {
				String devID = DotcomConfig.getConfig().getServerNameTowards(SessionToolbox.getDeviceForSession(sessionId));
				res = (SessionInfo)RMISubstitute.redirectCall(context, devID, new Object[] { sessionId }); 
			} catch (Exception e) {
				Helper.defaultCatch(e);
			}
		}
		return res;
	}
}
