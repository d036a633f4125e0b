/*
 * Builds the per-request context of request info, an EnvelopeManager and the validated session,
 * and sets the request locale from that session. The Create overloads without MissingSession pass
 * the SessionException on to the caller. The overloads with it do not, and yield an object whose
 * session is null.
 */
package com.calretro.pacs.services.usermanager.tomcat;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.services.usermanager.client.descriptors.Session;
import com.calretro.pacs.services.usermanager.client.exception.SessionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Sessita
{
	private EnvelopeManager envelopeManager;
	private Session session;
	private RequestInfo reqInfo;

	public static Sessita Create(HttpServletRequest request, HttpServletResponse response)
		throws SessionException
	{
		return Create(request, response, SessionIdSource.CookieOnly);
	}

	public static Sessita Create(HttpServletRequest request, HttpServletResponse response, SessionIdSource sessionIdSource)
		throws SessionException
	{
		return new Sessita(request, response, true, sessionIdSource);
	}

	public static Sessita Create(HttpServletRequest request, HttpServletResponse response, MissingSession missingSession)
	{
		return Create(request, response, SessionIdSource.CookieOnly, missingSession);
	}

	/**
	 * The constructor swallows lookup and check failures here, so the catch only sees an exception
	 * raised outside that step, and then null is returned.
	 */
	public static Sessita Create(HttpServletRequest request, HttpServletResponse response, SessionIdSource sessionIdSource, MissingSession missingSession)
	{
		Sessita sessita = null;

		try {
			sessita = new Sessita(request, response, false, sessionIdSource);
		} catch (SessionException ex) {
			ex.printStackTrace();
		}
		return sessita;
	}

	private Sessita(HttpServletRequest request, HttpServletResponse response, boolean throwException, SessionIdSource sessionIdSource)
		throws SessionException
	{
		reqInfo = new RequestInfo(request);

		envelopeManager = EnvelopeManager.getInstance(request, response);

		try {
			// The envelope is looked up by session id and then checked against the client address.
			// Any failure leaves session null and clears the locale before the exception is
			// rethrown or dropped.
			session = envelopeManager.check(envelopeManager.getEnvelope(sessionIdSource));

			StateForRequest.SetLocale(session);
		} catch (SessionException ex) {
			StateForRequest.SetLocale((Session)null);

			if (throwException)
				throw ex;
		}
	}

	public EnvelopeManager getEnvelopeManager()
	{
		return envelopeManager;
	}

	public Session getSession()
	{
		return session;
	}

	public RequestInfo getRequestInfo()
	{
		return reqInfo;
	}
}
