/*
 * Adapts servlet requests to the user manager's session and login calls. Each public call builds
 * the manager's request data through toRequestData, which copies the client address, agent, method
 * and parameters, maps the cookies and settles the session id, then passes it to
 * ServiceContainer.getUserManager(). Login calls and prefetch session creation then write the
 * resulting session id into the session cookie. The two-argument getSessitaSession first runs a
 * redirect check on a snapshot of the request, so a non-POST request carrying a session parameter
 * normally ends in a redirect instead of reaching the manager.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.datastructure.usermanager.RequestConsts;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginParam;
import com.calretro.pacs.modules.gwt.exception.usermanager.IMRedirectedException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;

import mellevex.util.Helper;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserRequestResponseToolbox {

	public static class UserResponseData {

	}

	/**
	 * Serializable snapshot of raw request fields; within this class it only feeds the redirect
	 * check.
	 */
	public static class UserRequestData implements Serializable {

		private static final long serialVersionUID = 1L;

		protected String ip;
		protected String remoteAddr;
		protected String userAgent;
		protected Cookie[] cookies;
		protected boolean isSecure;
		protected String parentSessionIdName;
		protected String sessionIdName;
		protected boolean invalidateSession = false;
		protected String method;
		protected String isInIframe;
		protected String vkbrsiPar;
		protected String authtoken;
		protected String redirectParams;
		protected StringBuffer redirUrl;

		/**
		* no arg constructor for serialization
		*/
		public UserRequestData() {

		}

		/**
		* Loads the request data from a HttpServletRequest
		* @param request the HttpServletRequest
		*/
		public UserRequestData(HttpServletRequest request) {
			// x-forwarded-for is kept as sent, which may be a comma-separated list, next to the
			// socket's own remote address.
			ip = request.getHeader("x-forwarded-for");
			remoteAddr = request.getRemoteAddr();
			userAgent = request.getHeader("User-Agent");
			cookies = request.getCookies();
			isSecure = request.isSecure();
			parentSessionIdName = request.getParameter("ParentSession");
			sessionIdName = request.getParameter("sessionid");
			method = request.getMethod();
			isInIframe = request.getParameter("isInIframe");
			vkbrsiPar = request.getParameter("viewerKludgeByRty_sessionid");
			authtoken = request.getParameter("authtoken");

			// The four parameter names that carry a session id, handed to Helper.passParamsExcept
			// as the names to leave out of redirectParams.
			Set<String> SESSION_PARAMS = new HashSet<>();

			SESSION_PARAMS.add("sessionid");
			SESSION_PARAMS.add("ParentSession");
			SESSION_PARAMS.add("viewerKludgeByRty_sessionid");
			SESSION_PARAMS.add("authtoken");

			redirectParams = Helper.passParamsExcept(request, SESSION_PARAMS);
			// getRequestURL has no query string, so the redirect rebuilds the query from
			// redirectParams.
			redirUrl = request.getRequestURL();

		}

	}

	public static UserRequestData fromHttpRequest(HttpServletRequest request) {
		return new UserRequestData(request);
	}

	public static UserResponseData fromHttpReponse(HttpServletResponse response) {
		UserResponseData result = new UserResponseData();
		return result;
	}

	public static void toResponse(UserResponseData data, HttpServletResponse response) {

	}

	/*
	 * The servlets' session calls: the request is handed to the user manager as its request data,
	 * with the session id collected from the ParentSession parameter, the query string or the
	 * session cookie; a session id that did not come from the cookie is written into it.
	 */

	public static Session getSessitaSession(HttpServletRequest request, HttpServletResponse response) throws SessionException, IMRedirectedException {
		// The redirect check sees the raw request; only when it returns normally does the lookup
		// run, with the session id taken from the cookie or from a non-empty ParentSession
		// parameter, which a POST can still carry.
		checkSessionIdParamsAndRedirect(fromHttpRequest(request), response);
		return getSessitaSession(request, response, SessionIdSource.CookieOnly);
	}

	/**
	 * A request that is not POST-ed and names its session in a parameter: the session id goes into
	 * the cookie and the browser is sent to the same URL without the session parameters.
	 */
	private static void checkSessionIdParamsAndRedirect(UserRequestData data, HttpServletResponse response) throws IMRedirectedException {
		// POST requests, and requests with none of the four session parameters, pass untouched.
		// For the cookie value, sessionid comes before ParentSession and ParentSession before
		// authtoken; viewerKludgeByRty_sessionid alone redirects without setting a cookie.
		// Example: a GET with sessionid=abc and ParentSession=def sets the cookie to abc and then
		// redirects.
		if ("POST".equals(data.method)
				|| (data.sessionIdName == null && data.parentSessionIdName == null && data.vkbrsiPar == null && data.authtoken == null))
			return;
		String sessionId = data.sessionIdName != null ? data.sessionIdName : data.parentSessionIdName != null ? data.parentSessionIdName : data.authtoken;
		if (sessionId != null) {
			addSessionCookie(sessionId, response);
		}
		// The query is appended only when redirectParams is non-empty, so no bare question mark is
		// sent.
		String redirUrl = data.redirUrl + (data.redirectParams.length() > 0 ? "?" + data.redirectParams : "");
		try {
			// If sending the redirect fails with an IOException, the method returns normally and
			// the caller goes on to the session lookup; otherwise IMRedirectedException tells the
			// caller that the response has been committed.
			response.sendRedirect(redirUrl);
		} catch (IOException e) {
			Helper.defaultCatch(e);
			return;
		}
		throw new IMRedirectedException(redirUrl);
	}

	public static Session getSessitaSession(HttpServletRequest request, HttpServletResponse response, SessionIdSource source) throws SessionException {
		// With checkSessionParameters true, request parameters may override the cookie id, as
		// toRequestData decides by source.
		return ServiceContainer.getUserManager().getSessitaSession(toRequestData(request, response, source, true));
	}

	/** As getSessitaSession, but the session id comes from the cookie alone, no request parameter is read. */
	public static Session getSessitaSessionNoSessParCheck(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		return ServiceContainer.getUserManager().getSessitaSession(toRequestData(request, response, SessionIdSource.CookieOnly, false));
	}

	public static Session getEnvelopeManagerSession(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		return ServiceContainer.getUserManager().getEnvelopeManagerSession(toRequestData(request, response, SessionIdSource.CookieOnly, true));
	}

	/** The session of a remote peer's call: the session id of the peer's session info comes first. */
	public static Session checkForRmiSubstitute(HttpServletRequest request, HttpServletResponse response, SessionInfo remoteSession) throws SessionException {
		// RemoteSessionInfo stops toRequestData from rewriting the cookie. The peer's session id
		// then replaces the collected one; when remoteSession is null the id from parameters or
		// cookie stands.
		com.calretro.pacs.modules.gwt.descriptors.usermanager.UserRequestData data = toRequestData(request, response, SessionIdSource.RemoteSessionInfo, true);
		if (remoteSession != null) {
			data.setCollectedSessionId(remoteSession.getSessionId());
		}
		return ServiceContainer.getUserManager().checkForRmiSubstitute(data);
	}

	public static Session checkEnvelope(HttpServletRequest request, HttpServletResponse response, Envelope envelope) throws SessionException {
		return ServiceContainer.getUserManager().checkEnvelope(toRequestData(request, response, SessionIdSource.CookieOnly, false), envelope);
	}

	public static Envelope lookupWebserviceSession(HttpServletRequest request, HttpServletResponse response, String sessionId) throws SessionException {
		return ServiceContainer.getUserManager().lookupWebserviceSession(toRequestData(request, response, SessionIdSource.CookieOnly, false), sessionId);
	}

	public static Envelope login(HttpServletRequest request, HttpServletResponse response, String userId, String password, boolean lic) throws SessionException {
		// The cookie is set from the session id that sessionSignatureCheck yields for the returned
		// envelope; the other login calls below do the same.
		Envelope envelope = ServiceContainer.getUserManager().login(toRequestData(request, response, SessionIdSource.CookieOnly, false), userId, password, lic);
		addSessionCookie(ServiceContainer.getUserManager().sessionSignatureCheck(envelope).getSessionId(), response);
		return envelope;
	}

	/** Logs in and returns the new session's id, which is also set as the session cookie. */
	public static String loginForSessionId(HttpServletRequest request, HttpServletResponse response, String userId, String password) throws SessionException {
		Envelope envelope = ServiceContainer.getUserManager().loginForSessionId(toRequestData(request, response, SessionIdSource.CookieOnly, false), userId, password);
		String sessionId = ServiceContainer.getUserManager().sessionSignatureCheck(envelope).getSessionId();
		addSessionCookie(sessionId, response);
		return sessionId;
	}

	public static void logout(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		// logout and recreateMySession read session parameters too, so a non-empty ParentSession
		// parameter decides the id they pass.
		ServiceContainer.getUserManager().logout(toRequestData(request, response, SessionIdSource.CookieOnly, true));
	}

	public static Envelope loginWithLocation(HttpServletRequest request, HttpServletResponse response, String userId, String password, int locationId, boolean lic) throws SessionException {
		Envelope envelope = ServiceContainer.getUserManager().loginWithLocation(toRequestData(request, response, SessionIdSource.CookieOnly, false), userId, password, locationId, lic);
		addSessionCookie(ServiceContainer.getUserManager().sessionSignatureCheck(envelope).getSessionId(), response);
		return envelope;
	}

	public static void checkGuiLoginPermitted(HttpServletRequest request, HttpServletResponse response, String userId) throws SessionException {
		ServiceContainer.getUserManager().checkGuiLoginPermitted(toRequestData(request, response, SessionIdSource.CookieOnly, false), userId);
	}

	public static ClientStuff multilevelLogin(HttpServletRequest request, HttpServletResponse response, String senderName, LoginParam loginParam) throws SessionException {
		return ServiceContainer.getUserManager().multilevelLogin(toRequestData(request, response, SessionIdSource.CookieOnly, false), senderName, loginParam);
	}

	public static void recreateMySession(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		ServiceContainer.getUserManager().recreateMySession(toRequestData(request, response, SessionIdSource.CookieOnly, true));
	}

	/** The session id of the session cookie (the secure one first), null without one. */
	public static String getEnvelopeManagerSessionId(HttpServletRequest request, HttpServletResponse response) {
		return toRequestData(request, response, SessionIdSource.CookieOnly, false).getCookieSessionId();
	}

	public static Envelope loginWebservice(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress clientIp) throws SessionException {
		Envelope envelope = ServiceContainer.getUserManager().loginWebservice(toRequestData(request, response, SessionIdSource.CookieOnly, false), userId, clientIp);
		addSessionCookie(ServiceContainer.getUserManager().sessionSignatureCheck(envelope).getSessionId(), response);
		return envelope;
	}

	public static Envelope loginWithKeyIntoAddress(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress clientIp) throws SessionException {
		Envelope envelope = ServiceContainer.getUserManager().loginWithKeyIntoAddress(toRequestData(request, response, SessionIdSource.CookieOnly, false), userId, clientIp);
		addSessionCookie(ServiceContainer.getUserManager().sessionSignatureCheck(envelope).getSessionId(), response);
		return envelope;
	}

	public static Session createPrefetchSession(HttpServletRequest request, HttpServletResponse response, String viewerId) throws SessionException {
		// Unlike the logins, the cookie is taken from the returned session directly, with no
		// signature check step.
		Session session = ServiceContainer.getUserManager().createPrefetchSession(toRequestData(request, response, SessionIdSource.CookieOnly, false), viewerId);
		addSessionCookie(session.getSessionId(), response);
		return session;
	}

	private static com.calretro.pacs.modules.gwt.descriptors.usermanager.UserRequestData toRequestData(HttpServletRequest request,
			HttpServletResponse response, SessionIdSource source, boolean checkSessionParameters) {
		// This is the manager's request data type, not the nested UserRequestData above, although
		// both have the same simple name.
		com.calretro.pacs.modules.gwt.descriptors.usermanager.UserRequestData data = new com.calretro.pacs.modules.gwt.descriptors.usermanager.UserRequestData();
		data.setIp(request.getHeader("x-forwarded-for"));
		data.setRemoteAddr(request.getRemoteAddr());
		data.setUserAgent(request.getHeader("User-Agent"));
		data.setSecure(request.isSecure());
		data.setParentSessionIdName(request.getParameter(RequestConsts.QUERYSTRING_PARENT_SESSION_ID_NAME));
		data.setSessionIdName(request.getParameter(RequestConsts.QUERYSTRING_SESSION_ID_NAME));
		data.setMethod(request.getMethod());
		data.setIsInIframe(request.getParameter("isInIframe"));
		// Cookie names map to values; when two cookies share a name, the later one in the array
		// wins.
		Map<String, String> cookieMap = new HashMap<String, String>();
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				cookieMap.put(cookie.getName(), cookie.getValue());
			}
		}
		data.setCookieMap(cookieMap);
		// The secure cookie is chosen by presence of its name, so even an empty secure value wins
		// over the plain cookie.
		String cookieSessionId = cookieMap.containsKey(RequestConsts.COOKIE_SESSION_ID_SECURE_NAME)
				? cookieMap.get(RequestConsts.COOKIE_SESSION_ID_SECURE_NAME) : cookieMap.get(RequestConsts.COOKIE_SESSION_ID_NAME);
		data.setCookieSessionId(cookieSessionId);

		String sessionId = null;
		// Parameters are read only when asked for: a non-empty ParentSession comes first, and the
		// sessionid parameter is used only with QueryStringFirst and no ParentSession.
		if (checkSessionParameters) {
			String parentSession = data.getParentSessionIdName();
			if (parentSession != null && parentSession.length() > 0) {
				sessionId = parentSession;
			}
			if (sessionId == null && source == SessionIdSource.QueryStringFirst) {
				sessionId = data.getSessionIdName();
			}
		}
		// With no parameter id the cookie id is used, possibly null. A parameter id that differs
		// from the cookie id is written into the cookie, except with RemoteSessionInfo. Example:
		// cookie xyz and ParentSession abc give abc and a new cookie abc, while ParentSession xyz
		// adds no cookie.
		if (sessionId == null) {
			sessionId = cookieSessionId;
		} else if (source != SessionIdSource.RemoteSessionInfo && !sessionId.equals(cookieSessionId)) {
			addSessionCookie(sessionId, response);
		}
		data.setCollectedSessionId(sessionId);
		return data;
	}

	private static void addSessionCookie(String sessionId, HttpServletResponse response) {
		// Always the plain cookie name with path /, so every path of the host sends it back; no
		// max age is set, so the browser keeps it only for its session.
		Cookie cookie = new Cookie(RequestConsts.COOKIE_SESSION_ID_NAME, sessionId);
		cookie.setPath("/");
		response.addCookie(cookie);
	}
}
