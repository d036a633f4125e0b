package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.helper.RequestHelper;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogInOffEvent;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.PrefetchSession;
import com.calretro.pacs.services.usermanager.client.RequestConsts;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;
import com.calretro.pacs.services.usermanager.client.UserSession;
import com.calretro.pacs.services.usermanager.client.ViewerSession;
import com.calretro.pacs.services.usermanager.client.session.BarePrefetchSession;
import com.calretro.pacs.services.usermanager.client.session.BareUserSession;
import com.calretro.pacs.services.usermanager.client.session.BareViewerSession;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntity;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.call.GetSessionInfo;
import com.calretro.rmisubstitute.param.RmiSessionInfo;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.rmi.RmiHelperImpl;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.DotcomToolbox;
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
 * Stores envelopes for all the logged in clients using the provided sessionId
 * key. For every provided envelope it verifies that it was signed with the
 * UserManager's public key and also stores the client's last known IP address
 * and utilizes it for envelope validation.
 */
public class EnvelopeToolbox extends UserBaseToolbox implements RequestConsts
	{
	private static Map<String, Envelope> envelopeMap = new ConcurrentHashMap<String, Envelope>();
	private static final String LOG_IDENTIFICATION = "EnvelopeToolbox";

	public static Map<String, Envelope> getEnvelopeMap()
		{
		return envelopeMap;
		}

	public static Envelope login(String username, String password, HttpServletRequest request, HttpServletResponse response)
			throws SessionException
		{
		return loginWithLocation(username, password, Location.NOT_PROVIDED, request, response);
		}
	
		
	public static Envelope loginWithLocation(String username, String password, Location loc, HttpServletRequest request, HttpServletResponse response)
			throws SessionException
		{
		String userAgent = request.getHeader("User-Agent");
		
		String mlac = getMLACfromCookie(request, username);
		
		SessionLoginAuthParam authParam = new SessionLoginAuthParam(username, password, userAgent, mlac);
		Envelope envelope = SessionToolbox.login(authParam,getInetAddress(request),loc);
		String cookieValue = authParam.getMlac();
		if (cookieValue == null)
			cookieValue = mlac;
		handleLogin(envelope, response, cookieValue, request.isSecure());
		return envelope;
		}

	private static Envelope loginWithRemoteSession(SessionInfo sessionInfo, HttpServletRequest request,
			HttpServletResponse response) throws SessionException
		{
		Envelope envelope = null;
		InetAddress peerIp = null;
		try
			{
			getLicensing().checkLicense();
			}
		catch (LicenseException e1)
			{
			throw new SessionException(SessionException.Type.SERVER, e1.getMessage());
			}

		try
			{
			peerIp = getInetAddress(request);
			envelope = SessionToolbox.login(sessionInfo, peerIp);
			Session session = sessionSignatureCheck(envelope);

			LogToolbox.sendEvent(LogInOffEvent.createLoginSuccEvent(LOG_IDENTIFICATION, sessionInfo.getUserId(),
							session.getSessionId(), sessionInfo.getLocationId(), getIpAddress(peerIp)));
			}
		catch (SessionException e)
			{
			UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, sessionInfo.getUserId(), sessionInfo.getLocationId(),
					getIpAddress(peerIp), e, false);
			throw e;
			}

		handleLogin(envelope, response, request.isSecure());
		return envelope;
		}

	/**
	 * This method creates and returns an Envelope from the UserManagerService by using the provided <b>loginUserId</b> and
	 * <b>clientAddress</b>. <b>clientAddress</b> correctness checking is not implemented, so special care should be used when
	 * using this method - with the exception that if you actually have an incorrect address, you will not be able to use
	 * this Envelope.
	 * 
	 * @param loginUserId The login userId
	 * @param clientAddress The (external) client address, must be specified, but must not be the local address!
	 * @param response The response to add the sessionId to
	 * @param isService Denotes whether the created session will be a service session or not
	 * @return The created envelope
	 * @throws SessionException
	 */
	public static Envelope loginWithKeyIntoAddress(String loginUserId, InetAddress clientAddress,
			HttpServletResponse response, boolean isService) throws SessionException
		{
		Envelope envelope = SessionToolbox.loginWithKeyIntoAddress(loginUserId, clientAddress, isService);
		handleLogin(envelope, response, false);
		return envelope;
		}

	public static Envelope lookupWebserviceSession(String webserviceSessionId, HttpServletRequest request,
			HttpServletResponse response) throws SessionException
		{
		return lookUpEnvelope(webserviceSessionId, request, response);
		}

	public static Envelope createPrefetchSession(String userId, HttpServletRequest request, HttpServletResponse response)
			throws SessionException
		{
		Envelope envelope = SessionToolbox.createPrefetchSession(getInetAddress(request), userId);
		handleLogin(envelope, response, request.isSecure());
		return envelope;
		}

	/**
	 * Logouts from the UserManagerService by using the provided Envelope. It also checks the envelope for the correct
	 * signature.
	 * 
	 * @param envelope The Envelope to use for UserManagerService logout
	 * @param request The http request
	 * @param response The http response
	 * @throws SessionException Upon any error.
	 */
	public static void logout(Envelope envelope, HttpServletRequest request, HttpServletResponse response)
			throws SessionException
		{
		Envelope envelopeInSession = getEnvelope(request, response);
		if (envelope.equals(envelopeInSession))
			{
			Session session = sessionSignatureCheck(envelope);
			String username = session.getUser().getUserId();
			Location loc = session.getLocation();
			String sessionId = session.getSessionId();

			SessionToolbox.logout(session);
			LogToolbox.sendEvent(LogInOffEvent.createLogoutEvent(LOG_IDENTIFICATION, username, sessionId,
					loc.getId(), getIpAddress(request)));
			envelopeMap.remove(getSessionIdFromCookie(request, response));
			request.getSession().invalidate();
			}
		else
			{
			throw new SessionException(SessionException.Type.SECURITY,
					"Provided envelope doesn't match the one stored in HttpSession!");
			}
		}

	/**
	 * Validates the provided envelope using the UserManagerService public key and the extracts the Session from it and
	 * returns it (if the validation was successful).
	 * 
	 * @param env The envelope that contains the signed session
	 * @return the extracted and unsigned session
	 * @throws SessionException Upon any error.
	 */
	public static Session sessionSignatureCheck(Envelope env) throws SessionException
		{
		Session session = null;
		try
			{
			SignedObject signedBareSession = env.getSignedBareSession();
			if (signedBareSession.verify(getKeyManager().getPublicKey(), getKeyManager().getSignature()))
				{
				Object unsignedBareSession = signedBareSession.getObject();
				if (unsignedBareSession instanceof BareUserSession)
					{
					session = new UserSession(env, (BareUserSession) unsignedBareSession);
					}
				else if (unsignedBareSession instanceof BarePrefetchSession)
					{
					session = new PrefetchSession(env, (BarePrefetchSession) unsignedBareSession);
					}
				else if (unsignedBareSession instanceof BareViewerSession)
					{
					session = new ViewerSession(env, (BareViewerSession) unsignedBareSession);
					}
				else
					{
					throw new SessionException(SessionException.Type.SECURITY, "Unknown Session type: "
							+ unsignedBareSession.getClass().getName());
					}
				}
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			// all errors are translated to SERVER errors here
			throw new SessionException(SessionException.Type.SERVER, "Error during envelope verification with public key!");
			}

		if (null == session)
			{
			throw new SessionException(SessionException.Type.SECURITY, "Envelope wasn't signed by UserManager!");
			}

		if (!(env instanceof SessionToolbox.RmiEnvelope))
			{
			// no session check for RMI envelopes
			SessionToolbox.checkSession(session.getSessionId());
			}

		return session;
		}

	/**
	 * Validates the provided envelope using the UserManagerService public key and then retrieves the user session dto and
	 * returns it (if the validation was successful).
	 * 
	 * @param env The envelope that contains the signed session
	 * @param request The http request, from which it will extract the client address and store it for later envelope
	 *        validation
	 * @return the extracted and unsigned session
	 * @throws SessionException Upon any error.
	 */
	public static Session check(Envelope env, HttpServletRequest request) throws SessionException
		{
		Session session = sessionSignatureCheck(env);
		InetAddress clientAddress = getInetAddress(request);
		if (session.getClientAddress() == null)
			{
			// no address was recorded, so we'll record it now
			envelopeMap.put(session.getSessionId(), SessionToolbox.updateClientIP(session, clientAddress));
			}
		else if (!clientAddress.equals(session.getClientAddress()))
			{
			// addresses don't match
			throw new SessionException(SessionException.Type.ADDRESS_DOESNT_MATCH, "User's ("
					+ session.getUser().getUserId() + ") IP (" + clientAddress.getHostAddress()
					+ ") doesn't match with the login IP (" + session.getClientAddress().getHostAddress()
					+ ") for session (" + session.getSessionId() + ")");
			}

		return session;
		}

	/**
	 * Invoking this method is the first step in performing any client return envelope validations. This method will
	 * retrieve the envelope for the session id stored in the session cookie. See also
	 * {@link #login(String, String, HttpServletRequest, HttpServletResponse)}.
	 * 
	 * @param request The http request
	 * @param response The http response
	 * @return Envelope for the current session.
	 */
	public static Envelope getEnvelope(HttpServletRequest request, HttpServletResponse response)
			throws SessionException
		{
		return getEnvelope(SessionIdSource.CookieOnly, request, response);
		}

	public static Envelope getEnvelope(SessionIdSource sourceOption, HttpServletRequest request,
			HttpServletResponse response) throws SessionException
		{
		return getEnvelope(sourceOption, request, response, null);
		}

	public static Envelope getEnvelope(SessionIdSource sourceOption, HttpServletRequest request,
			HttpServletResponse response, SessionInfo remoteSession) throws SessionException
		{
		String sessionId = null;
		String ps = request.getParameter("ParentSession");
		if (ps != null && ps.length() > 0)
			{
			sessionId = ps;
			if (!sessionId.equals(getSessionIdFromCookie(request, response)))
				{
				addSessionIdToCookie(sessionId, response, request.isSecure());
				}
			}

		// check for remote session sourceOption
		if (sourceOption == SessionIdSource.RemoteSessionInfo && remoteSession != null)
			{
			sessionId = remoteSession.getSessionId();
			}

		// checks in requrest value if sourceOption == SessionIdSource.QueryStringFirst
		if (sessionId == null && sourceOption == SessionIdSource.QueryStringFirst)
			{
			sessionId = request.getParameter("sessionid");
			}

		if (sessionId == null)
			{
			// no ParentSession and no sessionId yet... check for sessionId cookie
			// it will contain the login sessionId
			sessionId = getSessionIdFromCookie(request, response);
			}
		else if (sourceOption != SessionIdSource.RemoteSessionInfo)
			{
			addSessionIdToCookie(sessionId, response, request.isSecure());
			}

		// looks up the Envelope entity for this sessionId and returns it.
		return lookUpEnvelope(sessionId, request, response);
		}

	/**
	 * Issues a new session for the existing (old) session identified by the provided request. If successful, it will
	 * add the new envelope to the envelopeMap keyed by the old session's sessionId.
	 * <p />
	 * Invoke this method with care, because all the session data stored in the old session will be lost.
	 * 
	 * @param request The http servlet request for the old session
	 * @param response the response, used when reading the session id cookie
	 * @throws SessionException Upon any error.
	 */
	public static void recreateMySession(HttpServletRequest request, HttpServletResponse response)
			throws SessionException
		{
		Envelope oldEnvelope = getEnvelope(request, response);
		Session session = sessionSignatureCheck(oldEnvelope);
		Envelope newEnvelope = SessionToolbox.recreateSession(session);

		envelopeMap.put(getSessionIdFromCookie(request, response), newEnvelope);
		}

	public static void recreateSession(String sessionId) throws SessionException
		{
		Envelope oldEnvelope = envelopeMap.get(sessionId);
		Session session = sessionSignatureCheck(oldEnvelope);
		Envelope newEnvelope = SessionToolbox.recreateSession(session);
		envelopeMap.put(sessionId, newEnvelope);
		}

	public static void recreateUserSession(String userId) throws SessionException
		{
		Set<String> toRemove = new HashSet<String>();
		for (Map.Entry<String, Envelope> e : envelopeMap.entrySet())
			{
			// in case of a wrong session they will be dropped from the map
			try
				{
				Session s = sessionSignatureCheck(e.getValue());
				if (s.getUser().getUserId().equals(userId))
					{
					String usersSessionId = e.getKey();
					Envelope newEnvelope = SessionToolbox.recreateSession(s);
					envelopeMap.put(usersSessionId, newEnvelope);
					}
				}
			catch (SessionException ex)
				{
				Helper.DEBUG(ex);
				toRemove.add(e.getKey());
				}
			}
		dropEnvelopes(toRemove);
		}
	
	public static void dropEnvelopes(Set<String> sessionids)
		{
		for (String id : sessionids)
			envelopeMap.remove(id);
		}

	/**
	 * Returns a signed session instance for the old RMISubstitutes.
	 * 
	 * @param externalEnvelope The envelope to validate.
	 * @return the extracted and unsigned session
	 * @throws SessionException Upon any error.
	 */
	public static Session checkForRmiSubstitute(Envelope externalEnvelope) throws SessionException
		{
		return sessionSignatureCheck(externalEnvelope);
		}

	private static void handleLogin(Envelope envelope, HttpServletResponse response, boolean isSecureConnection)
			throws SessionException
		{
		handleLogin(envelope, response, null, isSecureConnection);
		}

	private static void handleLogin(Envelope envelope, HttpServletResponse response, String mlac,
			boolean isSecureConnection) throws SessionException
		{
		Session session = sessionSignatureCheck(envelope);
		String userId = session.getUser().getUserId();

		// check restriction
		String restrictServer = null;
		if (userId != null)
			{
			AccessEntityManager am = AccessEntityManager.getInstance();
			AccessEntity ae = am.getAccessByUserId(userId);
			if (ae != null)
				{
				restrictServer = ae.getRestrictServer();
				Helper.DEBUG("restrictServer found:" + restrictServer);
				}
			}

		if (restrictServer != null && restrictServer.length() > 0 && !DotcomToolbox.isUserLegalOnThisServer(restrictServer))
			{
			// restricted server
			Helper.DEBUG("restrictServer restricted user:" + userId);
			throw new SessionException(SessionException.Type.RESTRICTED_SERVER,
					"User is restricted for servers in this dotcom, subtree: " + restrictServer);
			}

		// set proper cookies
		String sessionId = session.getSessionId();
		addSessionIdToCookie(sessionId, response, isSecureConnection);

		if (mlac != null)
			addMLACtoCookie(response, userId, mlac, isSecureConnection);

		// store new envelope
		envelopeMap.put(sessionId, envelope);
		}

	public static void addSessionIdToCookie(String sid, HttpServletResponse response, boolean isSecure)
		{
		CookieToolbox.addTempCookie(response, "sessionid", sid, false);
		if (isSecure)
			{
			CookieToolbox.addTempCookie(response, "sessionid_secure", sid, true);
			}
		}

	/**
	 * This method will try to retrieve sessionId from the request either using the secure cookie (sessionid_secure) or
	 * using the plain cookie (sessionid). Then it will do the following for the sessionId: - If we are on a secure
	 * connection and the _secure cookie is empty, then it will create the _secure cookie in the response using the
	 * plain cookie value. - It will always return the _secure cookie value if exists, otherwise it will return the
	 * plain cookie value.
	 */
	public static String getSessionIdFromCookie(HttpServletRequest request, HttpServletResponse response)
		{
		String secureSessionId = CookieToolbox.getCookie(request, "sessionid_secure");
		String plainSessionId = CookieToolbox.getCookie(request, "sessionid");
		if (secureSessionId == null && plainSessionId != null && request.isSecure() && response != null)
			{
			CookieToolbox.addTempCookie(response, "sessionid_secure", plainSessionId, true);
			}
		return (secureSessionId == null ? plainSessionId : secureSessionId);
		}

	/**
	 * Provides the basis for storing MLAC and obtaining it from cookie.
	 */
	private static String getMlacCookieKey(String userId)
		{
		return "multilevelAuthId_" + userId;
		}

	public static void addMLACtoCookie(HttpServletResponse response, String userId, String cookieCode, boolean isSecure)
		{
		String mlacConfig = IMEnv.getConfigProperty(IMEnv.SECURITY_REC,SecurityRecKey.optMlacExpiryInSec.toString(),
								MlacExpiryConfig.getConfigFileValue(2592000));// 30 days of validity
		int mlacExpiryValue = MlacExpiryConfig.getValueFromConfigFile(mlacConfig);
		CookieToolbox.setCookie(response, getMlacCookieKey(userId), cookieCode, mlacExpiryValue, isSecure);
		}

	public static String getMLACfromCookie(HttpServletRequest request, String userId)
		{
		return CookieToolbox.getCookie(request, getMlacCookieKey(userId));
		}

	private static final IdMutexProvider IMP = new IdMutexProvider();

	/**
	 * Mainly will rquire if the session is remote, and is we will create and persist a corresponding envelope on the local
	 * by issuing a GetSessionInfo request to the slave server
	 */
	private static Envelope lookUpEnvelope(String sessionId, HttpServletRequest request, HttpServletResponse response) throws SessionException
		{
		if (sessionId == null)
			{
			throw new SessionException(SessionException.Type.SESSION_NOTFOUND,
					"No envelope is found in HttpSession for session id (" + sessionId + ")!");
			}

		Envelope envelope = envelopeMap.get(sessionId);
		if (null != envelope)
			return envelope;

		if (SessionToolbox.isSessionRemote(sessionId))
			{
			IdMutexProvider.Mutex mutex =	 IMP.getMutex(sessionId);
			synchronized(mutex)
				{
				envelope = envelopeMap.get(sessionId);
				if (null != envelope)
					return envelope;
				
				SessionInfo si = null;
				try
                {
					String devId = SessionToolbox.getDeviceForSession(sessionId);
					RMIContext context = new RMIContext(null);
					RmiSessionInfo rsi = (RmiSessionInfo) RMISubstituteCore.invokeThere(context,
							DotcomConfig.getConfig().getServerNameTowards(devId), new GetSessionInfo(sessionId));
					if (rsi != null)
						{
						si = new SessionInfo(rsi.m_sessionId, rsi.m_userId, null, rsi.m_locationId, rsi.m_signOn,
								rsi.m_lastSeen, SignStat.getEnumByFieldValue(rsi.m_signStat), rsi.m_timeZoneID);
						}
                }
				catch(Exception e)
                {
					Helper.defaultCatch(e);
                }
				
				if (si != null)
					return loginWithRemoteSession(si, request, response);
				};	
			};
		
		final SessionEntity se = getSessionEntityManager().getSessionByID(sessionId);
		if ((se!=null) && SignStat.LoggedIn.equals(se.getSignStat()))
			{
			// try to construct envelope from DB
			final Envelope newEnvelope = SessionToolbox.recreateSession(se);
			envelopeMap.put(sessionId, newEnvelope);
			return newEnvelope;
			}
		else
			{
			throw new SessionException(SessionException.Type.SESSION_NOTFOUND,
					"No envelope is found in HttpSession for session id (" + sessionId + ")!");
			}
		}

	public static Session getSessionForLogging(Session executor, String sessionId) throws SessionException
	   {
		if (!SignStat.System.equals(executor.getSignStat()))
		   {
		   throw new SessionException(SessionException.Type.SESSION_NOTFOUND,"Insufficient rights!");
		   }
		
		if (sessionId == null)
			{
			throw new SessionException(SessionException.Type.SESSION_NOTFOUND,"Empty sessionId!");
			}

		Envelope envelope = envelopeMap.get(sessionId);
		if (null != envelope)
			return sessionSignatureCheck(envelope);	
		
		if (SessionToolbox.isSessionRemote(sessionId))
			{
			IdMutexProvider.Mutex mutex =	 IMP.getMutex(sessionId);
			synchronized(mutex)
				{
				envelope = envelopeMap.get(sessionId);
				if (null != envelope)
					return sessionSignatureCheck(envelope);	
				
				return RmiHelperImpl.getRemoteSession(sessionId);
				}	
			}
		else
			return null;
		}
	
	private static InetAddress getInetAddress(HttpServletRequest request) throws SessionException
		{
		try
			{
			return InetAddress.getByName(RequestHelper.getIp(request));
			}
		catch (UnknownHostException e)
			{
			e.printStackTrace();
			throw new SessionException(SessionException.Type.SERVER, e.getMessage());
			}
		}

	public static String getIpAddress(HttpServletRequest request) throws SessionException
		{
		InetAddress ip = getInetAddress(request);
		return getIpAddress(ip);
		}

	private static String getIpAddress(InetAddress ip)
		{
		return (ip == null ? "-" : ip.getHostAddress());
		}

	public static RmiSessionInfo getRmiSessionInfo(String sessionId, boolean localOnly)
		{
		SessionInfo si = UserBaseToolbox.getUserManager().getSessionInfo(sessionId); 
		if (si != null)
			{
			// we need to copy a whole local session
			SignStat resSS = si.getSignStat();

			if (SignStat.LoggedIn.equals(resSS) && !SessionToolbox.isTimedout(si.getLastSeen()))
				{
				return new RmiSessionInfo(sessionId, si.getUserId(), si.getLocationId(), si.getSignOn(), si
						.getLastSeen(), resSS.getFieldValue(), si.getTimezoneId());
				}
			else if (SignStat.Prefetch.equals(resSS))
				{
				return new RmiSessionInfo(sessionId, si.getUserId(), si.getLocationId(), si.getSignOn(), si
						.getLastSeen(), resSS.getFieldValue(), si.getTimezoneId());
				}
			else if ( SignStat.System.equals(resSS))
				{
				return new RmiSessionInfo(sessionId, si.getUserId(), si.getLocationId(), si.getSignOn(), si
						.getLastSeen(), resSS.getFieldValue(), si.getTimezoneId());
				}
			}
		if (SessionToolbox.isSessionRemote(sessionId) && !localOnly)
			{
			try
				{
				return (RmiSessionInfo) RMISubstituteCore.invokeThere(new RMIContext(null),
						DotcomConfig.getConfig().getServerNameTowards(SessionToolbox.getDeviceForSession(sessionId)),
						new GetSessionInfo(sessionId));
				}
			catch (Exception e)
				{
				Helper.defaultCatch(e);
				}
			}
		return null;
		}
	}
