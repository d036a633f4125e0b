/*
 * Binds one HTTP request and response to the user-manager services so that login envelopes are
 * stored and found by session id. Each login path asks the user manager for an envelope, then
 * handleLogin validates it, sets the "sessionid" cookie and stores the envelope in EnvelopeMap.
 * Later calls read the id from the query string or cookie, look the envelope up in the same map,
 * and check that the session's login address matches the current client address. The client
 * address and the starting session id are fixed when the object is constructed.
 */
package com.calretro.pacs.services.usermanager.tomcat;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.descriptors.Envelope;
import com.calretro.pacs.services.usermanager.client.descriptors.Session;
import com.calretro.pacs.services.usermanager.client.exception.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.SessionValidatorFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnvelopeManager
	extends EnvelopeHolder
	implements SessionValidatorFacade
{
	/**
	 * Query-string parameter that getEnvelope reads only when asked to with QueryStringFirst.
	 */
	private static final String QUERYSTRING_SESSION_ID_NAME = "sessionid";

	private HttpServletRequest httpRequest;
	private HttpServletResponse httpResponse;
	private InetAddress clientAddress;
	/**
	 * Starts as the cookie or HttpSession id and is replaced by the validated session id after any
	 * login, so logout and recreateMySession use the id issued by the latest login.
	 */
	private String sessionId;
	private UserManagerFacade userManager;
	private SessionValidatorFacade sessionValidator;

	public static EnvelopeManager getInstance(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
	{
		Connector connector = Connector.getInstance();

		return new EnvelopeManager(httpRequest, httpResponse,
			(UserManagerFacade)connector.get(UserManagerFacade.Caller),
			(SessionValidatorFacade)connector.get(SessionValidatorFacade.Caller));
	}

	protected EnvelopeManager(HttpServletRequest httpRequest, HttpServletResponse httpResponse, UserManagerFacade userManager, SessionValidatorFacade sessionValidator)
	{
		this.httpRequest = httpRequest;
		this.httpResponse = httpResponse;
		this.userManager = userManager;
		this.sessionValidator = sessionValidator;
		// The address comes from RequestHelper and is resolved once; if resolution fails the error
		// is only printed and clientAddress stays unset.
		try {
			clientAddress = InetAddress.getByName(RequestHelper.getIp(httpRequest));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		sessionId = getSessionIdFromCookie();
	}

	public String getSessionId()
	{
		return sessionId;
	}

    /**
     * Shared by every login path: the envelope must pass the validator before its session id
     * becomes the cookie value and the map key.
     */
    private void handleLogin(Envelope envelope) throws SessionException
    {
        Session session = sessionValidator.check(envelope);

        sessionId = session.getSessionId();
        Cookie coo = new Cookie("sessionid", sessionId);
        coo.setPath("/");
        coo.setHttpOnly(true);
        // Secure is set only when the request itself came over HTTPS, so a plain-HTTP login still
        // gets a cookie the browser will send back.
        coo.setSecure(httpRequest.isSecure());
        httpResponse.addCookie(coo);
        EnvelopeMap.put(sessionId, envelope);
    }

    public Envelope login(String username, String password)
		throws SessionException
    {
        Envelope envelope = userManager.login(username, password, clientAddress);

        handleLogin(envelope);

        return envelope;
    }

    public Envelope loginWithLocation(String username, String password, int locationId)
		throws SessionException
    {
        Envelope envelope = userManager.loginWithLocation(username, password, clientAddress, locationId);

        handleLogin(envelope);

        return envelope;
    }

    /**
     * Unlike the other logins, this uses the caller's IP rather than the request address, and it
     * returns the new session id instead of the envelope.
     */
    public String loginWebservice(String userId, InetAddress clientIp)
		throws SessionException
    {
        Envelope envelope = userManager.loginWebservice(userId, clientIp);

        handleLogin(envelope);

        return sessionId;
    }

	public Envelope createPrefetchSession(String viewerId)
		throws SessionException
	{
		Envelope envelope = userManager.createPrefetchSession(clientAddress, viewerId);

		handleLogin(envelope);

		return envelope;
	}

    public void logout(Envelope envelope)
		throws SessionException
    {
        Envelope envelopeInSession = getEnvelope();

        // The envelope must equal the one stored under the cookie's id; otherwise nothing is
        // removed and a SECURITY exception is thrown.
        if (envelope.equals(envelopeInSession))
        {
            userManager.logout(envelope);
            EnvelopeMap.remove(sessionId);
        }
        else
		{
            throw new SessionException(SessionException.Type.SECURITY, "Provided envelope doesn't match the one stored in HttpSession!");
		}
    }

	public Envelope getEnvelope()
		throws SessionException
	{
		return getEnvelope(SessionIdSource.CookieOnly);
	}

	public Envelope getEnvelope(SessionIdSource sourceOption)
		throws SessionException
	{
		String sessionId = null;

		// With QueryStringFirst, a missing parameter (null) falls back to the cookie. This local
		// id never replaces the sessionId field.
		if (sourceOption == SessionIdSource.QueryStringFirst)
			sessionId = httpRequest.getParameter(QUERYSTRING_SESSION_ID_NAME);

		if (sessionId == null)
			sessionId = getSessionIdFromCookie();

		return lookUpEnvelope(sessionId);
	}

    /**
     * Returns the first cookie named "sessionid".
     */
    private String getSessionIdFromCookie()
    {
        Cookie[] cookies = httpRequest.getCookies();

		if (cookies != null)
		{
			for (int i = 0; i < cookies.length; i++)
			{
				if( cookies[i].getName().equals( "sessionid" ))
				{
					return cookies[i].getValue();
				}
			}
		}

		// With no such cookie, the servlet container's HttpSession id is used, and getSession()
		// creates that session if none exists.
		return httpRequest.getSession().getId();
    }

    private Envelope lookUpEnvelope(String sessionId)
		throws SessionException
    {
		if (sessionId == null)
			throw new SessionException(SessionException.Type.SESSION_NOTFOUND,
				"No envelope is found in HttpSession for session id (" + sessionId + ")!");

        // A missing map entry is reported as SESSION_NOTFOUND, the same as a null id.
        Envelope envelope = EnvelopeMap.get(sessionId);

        if (null != envelope)
            return envelope;
        else
            throw new SessionException(SessionException.Type.SESSION_NOTFOUND,
				"No envelope is found in HttpSession for session id (" + sessionId + ")!");
    }

	@Override
	public Session check(Envelope envelope)
		throws SessionException
	{
		Session session = sessionValidator.check(envelope);

		if (!clientAddress.equals(session.getClientAddress()))
			throw new SessionException(SessionException.Type.ADDRESS_DOESNT_MATCH,
				"User's (" + session.getUser().getUserId() + ") IP (" + clientAddress.getHostAddress() + ") " +
				"doesn't match with the login IP (" + session.getClientAddress().getHostAddress() + ") " +
				"for session (" + session.getSessionId() + ")");

		return session;
	}

	public Session checkForRmiSubstitute(Envelope envelope)
	{
		return null;
	}

	public void recreateMySession()
		throws SessionException
	{
        Envelope oldEnvelope = getEnvelope();
        Envelope newEnvelope = userManager.recreateSession(oldEnvelope);

		// The new envelope replaces the old one under the same key, so the cookie the client holds
		// stays valid.
		EnvelopeMap.put(sessionId, newEnvelope);
	}

	public void recreateUserSession(String userId)
		throws SessionException
	{
		String usersSessionId = null;
		Envelope oldEnvelope = null;

		// Each entry goes through check, so only sessions that are valid and were logged in from
		// this request's address are considered; the first one whose user id matches is taken.
		for (Map.Entry<String, Envelope> e : EnvelopeMap.entrySet())
		{
			try {
				Session s = check(e.getValue());
				if (!s.getUser().getUserId().equals(userId)) continue;

				usersSessionId = e.getKey();
				oldEnvelope = e.getValue();
				break;
			} catch (SessionException e1) {
				// invalid session, check the next one
			}
		}

		// If no entry matched, nothing is recreated and no exception is thrown.
		if (oldEnvelope != null)
		{
			Envelope newEnvelope = userManager.recreateSession(oldEnvelope);

			EnvelopeMap.put(usersSessionId, newEnvelope);
		}
	}
}
