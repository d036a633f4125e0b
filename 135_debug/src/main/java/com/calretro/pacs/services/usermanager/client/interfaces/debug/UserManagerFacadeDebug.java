/*
 * Passes every call on to another UserManagerFacade while a debug logger records the call. Each
 * method builds a logger through DebugLogger.Get, with a method label and the incoming arguments,
 * and opens it in a try-with-resources block. It then calls the same method on the wrapped facade
 * and, for most methods with a result, gives that result to logger.param before returning it. Any
 * Throwable from the delegate goes to logger.exception and is rethrown unchanged, so callers see
 * the same results and failures as without the wrapper. Password-like arguments, and one returned
 * encoded password, go through mask before they reach the logger, while the delegate and the
 * caller still get the real values.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.debug;

import com.calretro.pacs.connector.DebugLogger;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginParam;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.IMRedirectedException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidCharacterException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wraps a UserManagerFacade and logs every call with its parameters, its result and any thrown exception.
 */
public class UserManagerFacadeDebug implements UserManagerFacade {
	/**
	 * The delegate that receives every call. It is set once by the constructor and has no null
	 * check, so a null delegate shows up in each method as a NullPointerException inside the inner
	 * try, where it is logged and rethrown like any other failure.
	 */
	private UserManagerFacade facade;

	/**
	 * Stores only the reference to the facade it wraps. The wrapper keeps no other state, so it
	 * adds nothing to the delegate's own rules on threads or call order.
	 */
	public UserManagerFacadeDebug(UserManagerFacade facade) {
		this.facade = facade;
	}

	// Keeps passwords out of the debug log
	private static String mask(String secret) {
		// Null stays null, so the log still shows whether a value was passed at all. Any other
		// string, whatever its length or content, becomes the same three asterisks, so neither the
		// secret nor its length reaches the log.
		return secret == null ? null : "***";
	}

	/**
	 * Every method below follows this shape. The logger is built and opened before the delegate
	 * runs, so the arguments are recorded even when the call fails. The result goes to
	 * logger.param only after a normal return. The logger is closed last, after the result or the
	 * exception has been recorded.
	 */
	@Override
	public boolean isTesting() {
		// DebugLogger.Get, method, each param and call all run as the resource initializer, before
		// the delegate. If any of them throws, the delegate is never invoked and the inner catch
		// does not see that failure.
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isTesting").call()) {
			// The inner try sits inside the resource block, so the catch can still use the open
			// logger. Catching Throwable also covers errors and runtime exceptions, not only
			// declared ones.
			try {
				boolean ret = facade.isTesting();
				// Reached only when the delegate returns normally, so a failed call leaves an
				// exception entry and never a result entry.
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				// Rethrowing a caught Throwable compiles because Java's precise rethrow limits it
				// to what the try block can throw. Here that means unchecked types only. Removing
				// the rethrow would silently swallow delegate failures and break the method's
				// return path.
				throw th;
			}
		}
	}
	/**
	 * The password goes through mask for the log, while the username, request and response are
	 * logged as given. A SessionException from the delegate is logged and rethrown unchanged.
	 */
	@Override
	public Envelope login(HttpServletRequest request, HttpServletResponse response, String username, String password)
			throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.login")
																				     .param(request)
																				     .param(response)
																				     .param(username)
																				     .param(mask(password))
																				     .call()) {
			try {
				// The delegate receives the unmasked password. Only the copy handed to the logger
				// is replaced.
				Envelope ret = facade.login(request, response, username, password);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Same arguments and masking as login, but the delegate returns a session id string. That id
	 * is logged in full as the result, then returned.
	 */
	@Override
	public String loginForSessionId(HttpServletRequest request, HttpServletResponse response, String username, String password) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginForSessionId")
																				     .param(request)
																				     .param(response)
																				     .param(username)
																				     .param(mask(password))
																				     .call()) {
			try {
				String ret = facade.loginForSessionId(request, response, username, password);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Adds an int locationId after the masked password. It is logged exactly as passed, with no
	 * check that it names an existing location.
	 */
	@Override
	public Envelope loginWithLocation(HttpServletRequest request, HttpServletResponse response, String username, String password, int locationId)
			throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginWithLocation")
																					 .param(request)
																				     .param(response)
																				     .param(username)
																				     .param(mask(password))
																				     .param(locationId)
																				     .call()) {
			try {
				Envelope ret = facade.loginWithLocation(request, response, username, password, locationId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * No credential is involved, so the request, the response and the viewer id are all logged
	 * unchanged. The Session from the delegate is logged, then returned as the same object.
	 */
	@Override
	public Session createPrefetchSession(HttpServletRequest request, HttpServletResponse response, String viewerId)
			throws SessionException {
		try (UserManagerFacadeDebugLogger logger=DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.createPrefetchSession")
																				    .param(request)
																				    .param(response)
																				    .param(viewerId)
																				    .call()) {
			try {
				Session ret = facade.createPrefetchSession(request, response, viewerId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Void method, so no logger.param follows the delegate call. A normal return leaves only the
	 * opened call with its arguments, and a failure adds the exception.
	 */
	@Override
	public void logout(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.logout")
																					 .param(request)
																					 .param(response)
																					 .call()) {
			try {
				facade.logout(request, response);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Void pass-through on the request and response. A SessionException from the delegate is
	 * logged and reaches the caller unchanged, with no retry or fallback here.
	 */
	@Override
	public void recreateMySession(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.recreateMySession")
																					 .param(request)
																					 .param(response)
																					 .call()) {
			try {
				facade.recreateMySession(request, response);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Takes only a user id and no request, so the log entry for this call holds a single argument.
	 */
	@Override
	public void recreateUserSession(String userId) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.recreateUserSession")
																					 .param(userId)
																					 .call()) {
			try {
				facade.recreateUserSession(userId);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Void, with SessionException as its only checked type. Success and failure can be told apart
	 * only by whether logger.exception was reached before the logger closed.
	 */
	@Override
	public void checkSession(String sessionId) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkSession")
																					 .param(sessionId)
																					 .call()) {
			try {
				facade.checkSession(sessionId);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Logs the service name before delegating and the returned Envelope after. A failed service
	 * login appears as a logged SessionException instead of a result.
	 */
	@Override
	public Envelope loginService(String serviceName) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginService")
																					 .param(serviceName)
																					 .call()) {
			try {
				Envelope ret = facade.loginService(serviceName);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Takes no arguments, so the logger chain goes straight from method to call. The Envelope the
	 * delegate returns is still logged as the result.
	 */
	@Override
	public Envelope loginServiceForLicenceExtension() throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginServiceForLicenceExtension")
																					 .call()) {
			try {
				Envelope ret = facade.loginServiceForLicenceExtension();
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Both the envelope and the new viewer id are logged before the delegate runs. A failed update
	 * therefore still shows the values that were attempted, followed by the exception.
	 */
	@Override
	public void updateViewerId(Envelope envelope, String viewerId) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.updateViewerId")
																					 .param(envelope)
																					 .param(viewerId)
																					 .call()) {
			try {
				facade.updateViewerId(envelope, viewerId);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The client InetAddress is logged as an object next to the request, the response and the user
	 * id. No password is taken, so nothing here passes through mask.
	 */
	@Override
	public Envelope loginWebservice(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress clientIp)
			throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginWebservice")
																					 .param(request)
																					 .param(response)
																					 .param(userId)
																					 .param(clientIp)
																					 .call()) {
			try {
				Envelope ret = facade.loginWebservice(request, response, userId, clientIp);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Unlike loginWebservice, this takes no request, only the response, the user id and the client
	 * address, and the logged argument list matches that shorter signature.
	 */
	@Override
	public Envelope loginWithKeyIntoAddress(HttpServletResponse response, String userId, InetAddress clientIp) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginWithKeyIntoAddress")
																					 .param(response)
																					 .param(userId)
																					 .param(clientIp)
																					 .call()) {
			try {
				Envelope ret = facade.loginWithKeyIntoAddress(response, userId, clientIp);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Declares no checked exceptions, so the catch can only see runtime exceptions and errors. The
	 * list is logged exactly as the delegate returned it, whether null, empty or full.
	 */
	@Override
	public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.collectAvailableConfirmTargetList")
																					 .param(userId)
																					 .call()) {
			try {
				List<LoginConfirmationTarget> ret = facade.collectAvailableConfirmTargetList(userId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Takes no arguments. The flag from the delegate is logged, then returned untouched.
	 */
	@Override
	public boolean isMultilevelAuthSet() {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isMultilevelAuthSet")
				 																	 .call()) {
			try {
				boolean ret = facade.isMultilevelAuthSet();
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Returns the delegate's set reference itself. The wrapper neither copies nor filters it, so
	 * the caller and the log see the same instance.
	 */
	@Override
	public Set<LoginAuthType> getEnabledMultilevelAuthTypes() {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getEnabledMultilevelAuthTypes")
				 																	 .call()) {
			try {
				Set<LoginAuthType> ret = facade.getEnabledMultilevelAuthTypes();
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Logs the request, the sender name and the login parameter before delegating, then the
	 * ClientStuff result. SessionException is its only checked failure and passes through after
	 * logging.
	 */
	@Override
	public ClientStuff multilevelLogin(HttpServletRequest request, String senderName, LoginParam loginParam) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.multilevelLogin")
				 																	 .param(request)
				 																	 .param(senderName)
				 																	 .param(loginParam)
				 																	 .call()) {
			try {
				ClientStuff ret = facade.multilevelLogin(request, senderName, loginParam); 
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The count comes straight from the delegate. Zero or any other value is logged and returned
	 * as is, with no range check here.
	 */
	@Override
	public int countUsersCannotLogin(LoginAuthType loginAuthType) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.countUsersCannotLogin")
				 																	 .param(loginAuthType)
				 																	 .call()) {
			try {
				int ret = facade.countUsersCannotLogin(loginAuthType);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Void call keyed by a session id. Failures surface only as a logged and rethrown
	 * SessionException or runtime exception.
	 */
	@Override
	public void updateLastSeen(String sessionId) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.updateLastSeen")
				 																	 .param(sessionId)
				 																	 .call()) {
			try {
				facade.updateLastSeen(sessionId);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The envelope is the only input. The list of SessionInfo from the delegate is logged after
	 * the call and returned as the same reference.
	 */
	@Override
	public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMySessions")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				List<SessionInfo> ret = facade.getMySessions(envelope); 
				logger.param(ret);
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Adds a target user id to the envelope. InsufficientRightsException joins SessionException as
	 * a checked type the catch may see and rethrow.
	 */
	@Override
	public List<SessionInfo> getUserSessions(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserSessions")
				 																	 .param(envelope)
				 																	 .param(userId)
				 																	 .call()) {
			try {
				List<SessionInfo> ret = facade.getUserSessions(envelope, userId); 
				logger.param(ret);
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Takes a session id separate from the envelope. Both are logged before the delegate acts on
	 * them, so a refused logout still shows its target.
	 */
	@Override
	public void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.logoutSession")
				 																	 .param(envelope)
				 																	 .param(sessionId)
				 																	 .call()) {
			try {
				facade.logoutSession(envelope, sessionId);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Forwards to the delegate's NoSessParCheck variant. Unlike the two-argument
	 * getSessitaSession, it declares only SessionException.
	 */
	@Override
	public Session getSessitaSessionNoSessParCheck(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSessitaSession")
				 																	 .param(request)
				 																	 .param(response)
				 																	 .call()) {
			try {
				Session ret = facade.getSessitaSessionNoSessParCheck(request, response);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Declares IMRedirectedException besides SessionException. Either one is logged and rethrown
	 * unchanged, so the caller still gets the exact exception type the delegate raised.
	 */
	@Override
	public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response)
			throws SessionException, IMRedirectedException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSessitaSession")
				 																	 .param(request)
				 																	 .param(response)
				 																	 .call()) {
			try {
				Session ret = facade.getSessitaSession(request, response);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Declares no checked exceptions, so any failure here is unchecked. It is still logged and
	 * rethrown, not turned into a null result by the wrapper.
	 */
	@Override
	public Session getSessitaSessionNoEx(HttpServletRequest request, HttpServletResponse response) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSessitaSessionNoEx")
				 																	 .param(request)
				 																	 .param(response)
				 																	 .call()) {
			try {
				Session ret = facade.getSessitaSessionNoEx(request, response);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Overload that adds a SessionIdSource, which is logged as the third argument. Of the
	 * getSessitaSession overloads, this one declares only SessionException.
	 */
	@Override
	public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response, SessionIdSource sessionIdSource)
			throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSessitaSession")
				 																	 .param(request)
				 																	 .param(response)
				 																	 .param(sessionIdSource)
				 																	 .call()) {
			try {
				Session ret = facade.getSessitaSession(request, response, sessionIdSource);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Needs only the request. The id string from the delegate is logged as is, null included, and
	 * returned without change.
	 */
	@Override
	public String getEnvelopeManagerSessionId(HttpServletRequest request) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getEnvelopeManagerSessionId")
				 																	 .param(request)
				 																	 .call()) {
			try {
				String ret = facade.getEnvelopeManagerSessionId(request);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Returns the Session that the delegate builds from the request and response. The wrapper logs
	 * it and hands back the same object.
	 */
	@Override
	public Session getEnvelopeManagerSession(HttpServletRequest request, HttpServletResponse response) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getEnvelopeManagerSession")
				 																	 .param(request)
				 																	 .param(response)
				 																	 .call()) {
			try {
				Session ret = facade.getEnvelopeManagerSession(request, response);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The envelope is logged before the check runs. A rejected envelope therefore still appears in
	 * the log, ahead of the SessionException that follows it.
	 */
	@Override
	public Session checkEnvelope(HttpServletRequest request, HttpServletResponse response, Envelope envelope)
			throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkEnvelope")
				 																	 .param(request) 
				 																	 .param(response)
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				Session ret = facade.checkEnvelope(request, response, envelope); 
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Overload that takes only an envelope. It shares its log label with the three-argument
	 * overload, so the two can be told apart by the logged arguments.
	 */
	@Override
	public Session checkForRmiSubstitute(Envelope envelope) throws  SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkForRmiSubstitute")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				Session ret = facade.checkForRmiSubstitute(envelope);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Also declares UnknownHostException. Like SessionException, it passes through the Throwable
	 * catch and is rethrown unchanged after logging.
	 */
	@Override
	public Session checkForRmiSubstitute(HttpServletRequest request, HttpServletResponse response, SessionInfo remoteSessionInfo)
			throws SessionException, UnknownHostException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkForRmiSubstitute")
				 																	 .param(request)
				 																	 .param(response)
				 																	 .param(remoteSessionInfo)
				 																	 .call()) {
			try {
				Session ret = facade.checkForRmiSubstitute(request, response, remoteSessionInfo); 
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Boolean query by session id, with no checked exceptions declared. The flag is logged after
	 * the delegate answers.
	 */
	@Override
	public boolean isSessionRemote(String sessionId) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isSessionRemote")
				 																	 .param(sessionId)
				 																	 .call()) {
			try {
				boolean ret = facade.isSessionRemote(sessionId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Returns the delegate's string for the session id. A null answer is logged and returned as
	 * null, with no default substituted.
	 */
	@Override
	public String getDeviceForSession(String sessionId) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getDeviceForSession")
				 																	 .param(sessionId)
				 																	 .call()) {
			try {
				String ret = facade.getDeviceForSession(sessionId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Unlike loginWebservice, this takes an existing session id instead of a user id and an
	 * address. The Envelope it yields is logged before returning.
	 */
	@Override
	public Envelope lookupWebserviceSession(HttpServletRequest request, HttpServletResponse response, String sessionId)
			throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.lookupWebserviceSession")
				 																	 .param(request)
				 																	 .param(response)
				 																	 .param(sessionId)
				 																	 .call()) {
			try {
				Envelope ret = facade.lookupWebserviceSession(request, response, sessionId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Turns an envelope into a Session through the delegate's check. A failed check appears as a
	 * logged SessionException, and a passing one as the logged Session.
	 */
	@Override
	public Session sessionSignatureCheck(Envelope envelope) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.sessionSignatureCheck")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				Session ret = facade.sessionSignatureCheck(envelope); 
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * NotFoundException from the delegate is logged and rethrown. The wrapper never replaces a
	 * missing user with null.
	 */
	@Override
	public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserByUserId")
				 																	 .param(envelope)
				 																	 .param(userId)
				 																	 .call()) {
			try {
				User ret = facade.getUserByUserId(envelope, userId); 
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Mirrors getUserByUserId for groups: envelope and group id in, Group out, with
	 * NotFoundException on a miss passed through.
	 */
	@Override
	public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getGroupByGroupId")
				 																	 .param(envelope)
				 																	 .param(groupId)
				 																	 .call()) {
			try {
				Group ret = facade.getGroupByGroupId(envelope, groupId); 
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The whole user list is handed to logger.param in one entry. Nothing here trims or limits it,
	 * however many users the delegate returns.
	 */
	@Override
	public List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllUsers")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				List<User> ret = facade.getAllUsers(envelope);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Returns ids only, as a Set, so the logged result cannot hold duplicate entries under String
	 * equality.
	 */
	@Override
	public Set<String> getAllUserIds(Envelope envelope) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllUsers")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				Set<String> ret = facade.getAllUserIds(envelope);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Declares three checked exceptions. The single Throwable catch handles all of them with the
	 * same log-and-rethrow step.
	 */
	@Override
	public BaseUser getBaseUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getBaseUser")
				 																	 .param(envelope)
				 																	 .param(userId)
				 																	 .call()) {
			try {
				BaseUser ret = facade.getBaseUser(envelope, userId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Envelope-only query for every BaseUser. The list is passed through unfiltered and logged as
	 * one result.
	 */
	@Override
	public List<BaseUser> getAllBaseUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllBaseUsers")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				List<BaseUser> ret = facade.getAllBaseUsers(envelope);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Same envelope-only shape as getAllBaseUsers. Which users are returned is decided by the
	 * delegate, and the wrapper only logs the list.
	 */
	@Override
	public List<BaseUser> getDeviceUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getDeviceUsers")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				List<BaseUser> ret = facade.getDeviceUsers(envelope);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Another full list of User objects keyed by the envelope alone. It is logged and returned as
	 * the delegate's own reference.
	 */
	@Override
	public List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllUsersWithStatics")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				List<User> ret = facade.getAllUsersWithStatics(envelope);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Returns the delegate's Group list unchanged. InsufficientRightsException and
	 * SessionException are the declared failures passed through.
	 */
	@Override
	public List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllGroups")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				List<Group> ret = facade.getAllGroups(envelope);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Set of group ids. Like getAllUserIds, it is logged and returned as the delegate's instance.
	 */
	@Override
	public Set<String> getAllGroupIds(Envelope envelope) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllGroups")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				Set<String> ret = facade.getAllGroupIds(envelope);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The group id is logged with the envelope before the member list is fetched, so a refused
	 * lookup still shows which group was asked for.
	 */
	@Override
	public List<User> getUsersInGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUsersInGroup")
				 																	 .param(envelope)
				 																	 .param(groupId)
				 																	 .call()) {
			try {
				List<User> ret = facade.getUsersInGroup(envelope, groupId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * fillUserDisplayName is logged as a third argument, so entries for the same group can be told
	 * apart by that flag.
	 */
	@Override
	public List<BaseUser> getBaseUsersInGroup(Envelope envelope, String groupId, boolean fillUserDisplayName) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getBaseUsersInGroup")
				 																	 .param(envelope)
				 																	 .param(groupId)
				 																	 .param(fillUserDisplayName)
				 																	 .call()) {
			try {
				List<BaseUser> ret = facade.getBaseUsersInGroup(envelope, groupId, fillUserDisplayName);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Envelope-only query whose BaseUser list is logged once, after the delegate returns.
	 */
	@Override
	public List<BaseUser> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getLoggedInUsers")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				List<BaseUser> ret = facade.getLoggedInUsers(envelope);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Logs the envelope and the target user id, then the LoginInfo result.
	 * InsufficientRightsException passes through after logging.
	 */
	@Override
	public LoginInfo getLoginInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getLoginInfo")
				 																	 .param(envelope)
				 																	 .param(userId)
				 																	 .call()) {
			try {
				LoginInfo ret = facade.getLoginInfo(envelope, userId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * maxShownSessions is passed on without a bounds check, so zero or negative values reach the
	 * delegate and the log as given.
	 */
	@Override
	public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, String dashletId, int maxShownSessions) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getLoginInfoForDashlet")
				 																	 .param(envelope)
				 																	 .param(dashletId)
				 																	 .param(maxShownSessions)
				 																	 .call()) {
			try {
				List<LoginInfo> ret = facade.getLoginInfoForDashlet(envelope, dashletId, maxShownSessions);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * hashedPassword is masked in the log but passed unmasked to the delegate. This method
	 * declares seven checked exceptions, and the one Throwable catch handles them all.
	 */
	@Override
	public void addUser(Envelope envelope, UserEditData userEditData, String hashedPassword)
			throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, InvalidCharacterException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.addUser")
				 																	 .param(envelope)
				 																	 .param(userEditData)
				 																	 .param(mask(hashedPassword))
				 																	 .call()) {
			try {
				facade.addUser(envelope, userEditData, hashedPassword);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * userEditData is logged before the delegate applies it, so the log keeps the requested data
	 * even when the edit fails.
	 */
	@Override
	public void editUser(Envelope envelope, UserEditData userEditData) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.editUser")
				 																	 .param(envelope)
				 																	 .param(userEditData)
				 																	 .call()) {
			try {
				facade.editUser(envelope, userEditData);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Both the old and the new password go through mask, so the log shows only whether each was
	 * null. NotMatchingPasswords from the delegate is logged and rethrown.
	 */
	@Override
	public void changeMyPassword(Envelope envelope, String passwordOld, String passwordNew) throws SessionException, NotFoundException, NotMatchingPasswords {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.changeMyPassword")
				 																	 .param(envelope)
				 																	 .param(mask(passwordOld))
				 																	 .param(mask(passwordNew))
				 																	 .call()) {
			try {
				facade.changeMyPassword(envelope, passwordOld, passwordNew);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Takes only the new password, which is masked. The target user id is logged as is.
	 */
	@Override
	public void changeUserPassword(Envelope envelope, String userId, String passwordNew) throws SessionException, InsufficientRightsException, NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.changeUserPassword")
				 																	 .param(envelope)
				 																	 .param(userId)
				 																	 .param(mask(passwordNew))
				 																	 .call()) {
			try {
				facade.changeUserPassword(envelope, userId, passwordNew);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Void delete by user id. NotFoundException and InsufficientRightsException from the delegate
	 * are logged and rethrown, and there is no result to log.
	 */
	@Override
	public void deleteUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.deleteUser")
				 																	 .param(envelope)
				 																	 .param(userId)
				 																	 .call()) {
			try {
				facade.deleteUser(envelope, userId);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The Group object is logged whole before the delegate adds it. AlreadyExistsException and
	 * InvalidCharacterException are among the checked types passed through.
	 */
	@Override
	public void addGroup(Envelope envelope, Group group)
			throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException, InvalidCharacterException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.addGroup")
				 																	 .param(envelope)
				 																	 .param(group)
				 																	 .call()) {
			try {
				facade.addGroup(envelope, group);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Logs the edited Group before the delegate applies it, then returns nothing.
	 * NotFoundException surfaces unchanged.
	 */
	@Override
	public void editGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.editGroup")
				 																	 .param(envelope)
				 																	 .param(group)
				 																	 .call()) {
			try {
				facade.editGroup(envelope, group);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Unlike deleteUser, this returns a boolean, which is logged after the call and returned as
	 * given.
	 */
	@Override
	public boolean deleteGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.deleteGroup")
				 																	 .param(envelope)
				 																	 .param(groupId)
				 																	 .call()) {
			try {
				boolean ret = facade.deleteGroup(envelope, groupId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The envelope and the group id are logged before fetching, and the GroupMembersData result
	 * after.
	 */
	@Override
	public GroupMembersData getGroupMembersData(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.deleteGroup")
				 																	 .param(envelope)
				 																	 .param(groupId)
				 																	 .call()) {
			try {
				GroupMembersData ret = facade.getGroupMembersData(envelope, groupId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Takes the full GroupMembersData object, which is logged before the delegate applies it. Four
	 * checked exceptions pass through the one catch.
	 */
	@Override
	public void editGroupMembers(Envelope envelope, GroupMembersData groupMembersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.deleteGroup")
				 																	 .param(envelope)
				 																	 .param(groupMembersData)
				 																	 .call()) {
			try {
				facade.editGroupMembers(envelope, groupMembersData);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Needs no envelope, only a user id, and declares no checked exceptions. The Location list is
	 * logged as returned.
	 */
	@Override
	public List<Location> getLocationsForUser(String userId) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getLocationsForUser")
				 																	 .param(userId)
				 																	 .call()) {
			try {
				List<Location> ret = facade.getLocationsForUser(userId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Envelope-scoped list of every Location. The delegate's list is logged and returned by
	 * reference.
	 */
	@Override
	public List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllLocations")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				List<Location> ret = facade.getAllLocations(envelope);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Boolean keyed by user id with no envelope. The delegate's answer is logged and returned.
	 */
	@Override
	public boolean isLocationNeededForUser(String userId) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isLocationNeededForUser")
				 																	 .param(userId)
			 																		 .call()) {
			try {
				boolean ret = facade.isLocationNeededForUser(userId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Takes no arguments. The single flag from the delegate is logged and returned.
	 */
	@Override
	public boolean isLocationNeededForAnyUser() {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isLocationNeededForAnyUser")
				 																	 .call()) {
			try {
				boolean ret = facade.isLocationNeededForAnyUser();
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Looks up a Right by key with the envelope. A key the delegate cannot resolve surfaces as
	 * NotFoundException, logged then rethrown.
	 */
	@Override
	public Right findRight(Envelope envelope, String key) throws SessionException, NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.findRight")
				 																	 .param(envelope)
				 																	 .param(key)
				 																	 .call()) {
			try {
				Right ret = facade.findRight(envelope, key);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * localeString is logged as passed. A null or empty locale reaches the delegate unchanged,
	 * since the wrapper does no validation.
	 */
	@Override
	public RightDescription getRightInfo(Envelope envelope, Right right, String localeString) throws SessionException, NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getRightInfo")
				 																	 .param(envelope)
				 																	 .param(right)
				 																	 .param(localeString)
				 																	 .call()) {
			try {
				RightDescription ret = facade.getRightInfo(envelope, right, localeString);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Returns the delegate's list of Right. isForGroup is forwarded to the delegate unchanged, and
	 * the list is logged after the call.
	 */
	@Override
	public List<Right> getPacsRights(Envelope envelope, boolean isForGroup) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getPacsRights")
				 																	 .param(envelope)
				 																	 .call()) {
			try {
				List<Right> ret = facade.getPacsRights(envelope, isForGroup);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Envelope-scoped overload of getExtraRights. The locale-only overload further down uses the
	 * same log label, so the logged arguments distinguish them.
	 */
	@Override
	public List<RightDescription> getExtraRights(Envelope envelope, String localeString, Right.RightType type) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getExtraRights")
				 																	 .param(envelope)
				 																	 .param(localeString)
				 																	 .param(type)
				 																	 .call()) {
			try {
				List<RightDescription> ret = facade.getExtraRights(envelope, localeString, type);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The envelope and the five right arguments are logged before the delegate stores the right.
	 * maxUsage is forwarded without a range check here.
	 */
	@Override
	public void addMaxUsageRight(Envelope envelope, String rightKey, int maxUsage, String displayName, String description, Right.RightType rightType) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.addMaxUsageRight")
				 																	 .param(envelope)
				 																	 .param(rightKey)
				 																	 .param(maxUsage)
				 																	 .param(displayName)
				 																	 .param(description)
				 																	 .param(rightType)
				 																	 .call()) {
			try {
				facade.addMaxUsageRight(envelope, rightKey, maxUsage, displayName, description, rightType);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Logs the envelope and the user id, then the UserInfo result. A refused request is logged as
	 * InsufficientRightsException and rethrown.
	 */
	@Override
	public UserInfo getUserInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserInfo")
				 																	 .param(envelope)
				 																	 .param(userId)
				 																	 .call()) {
			try {
				UserInfo ret = facade.getUserInfo(envelope, userId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Takes no arguments. The user id string reported by the delegate is logged and returned.
	 */
	@Override
	public String getSystemUserid() {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSystemUserid")
				 																	 .param()
				 																	 .call()) {
			try {
				String ret = facade.getSystemUserid();
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Takes a bare session id without an envelope and declares no checked exceptions. The
	 * SessionInfo result is logged as returned, null included.
	 */
	@Override
	public SessionInfo getSessionInfo(String sessionId) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSessionInfo")
				 																	 .param(sessionId)
				 																	 .call()) {
			try {
				SessionInfo ret = facade.getSessionInfo(sessionId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Variant of addUser that takes an already encoded password. It is masked in the log, like the
	 * plain and hashed passwords elsewhere.
	 */
	@Override
	public void addUserWithEncodedPw(Envelope envelope, UserEditData userEditData, String encodedPw)
			throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException, InvalidCharacterException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.addUserWithEncodedPw")
																					 .param(envelope)
																				     .param(userEditData)
																				     .param(mask(encodedPw))
																				     .call()) {
			try {
				facade.addUserWithEncodedPw(envelope, userEditData, encodedPw);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The encoded password is masked for the log and forwarded unmasked. The user id is logged as
	 * is.
	 */
	@Override
	public void changeUserEncodedPw(Envelope envelope, String userId, String encodedPw) throws SessionException, InsufficientRightsException, NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.changeUserEncodedPw")
				 .param(envelope)
			     .param(userId)
			     .param(mask(encodedPw))
			     .call()) {
			try {
				facade.changeUserEncodedPw(envelope, userId, encodedPw);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Only the user id is passed to the logger. The encoded password result is masked before
	 * logging.
	 */
	@Override
	public String getUserEncodedPw(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserEncodedPw")
				 .param(userId)
			     .call()) {
			try {
				String ret = facade.getUserEncodedPw(envelope, userId);
				// The logger gets mask(ret), while the caller receives the real encoded string. A
				// null result is logged as null.
				logger.param(mask(ret)); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Works from an existing Session and a UserInfo rather than an envelope. OwnXMLParseException
	 * is its only checked failure.
	 */
	@Override
	public UserEditData createUserEditData(Session session, UserInfo userInfo) throws OwnXMLParseException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.createUserEditData")
				 .param(session)
			     .param(userInfo)
			     .call()) {
			try {
				UserEditData ret = facade.createUserEditData(session, userInfo);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Logs the envelope and the user id, then the UserEditData the delegate builds.
	 * NotFoundException and InsufficientRightsException pass through.
	 */
	@Override
	public UserEditData getUserEditData(Envelope envelope, String userId) throws SessionException, NotFoundException, InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserEditData")
				 .param(envelope)
				 .param(userId)
			     .call()) {
			try {
				UserEditData ret = facade.getUserEditData(envelope, userId);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The varargs array of rights is logged as one argument. Called with no rights, an empty array
	 * is forwarded and logged.
	 */
	@Override
	public Set<String> getUserIdsHavingRights(Envelope envelope, Right... right) throws UserlandException, SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserIdsForRights")
				 .param(envelope)
				 .param(right)
			     .call()) {
			try {
				Set<String> ret = facade.getUserIdsHavingRights(envelope, right);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Same varargs shape as getUserIdsHavingRights, but returns a Set of User objects instead of
	 * ids.
	 */
	@Override
	public Set<User> getUsersHavingRights(Envelope envelope, Right... right) throws UserlandException, SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUsersForRights")
				 .param(envelope)
				 .param(right)
			     .call()) {
			try {
				Set<User> ret = facade.getUsersHavingRights(envelope, right);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Envelope-only boolean query. UserlandException and SessionException from the delegate are
	 * logged and rethrown.
	 */
	@Override
	public boolean hasUserWithMultipleSessionRight(Envelope envelope) throws UserlandException, SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.hasUserWithMultipleSessionRight")
				 .param(envelope)
			     .call()) {
			try {
				boolean ret = facade.hasUserWithMultipleSessionRight(envelope);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Looks up a Right by id alone, without an envelope. NotFoundException passes through after
	 * logging.
	 */
	@Override
	public Right getRight(String id) throws NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getRight")
				 .param(id)
			     .call()) {
			try {
				Right ret = facade.getRight(id);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Locale-and-type overload with no envelope and no checked exceptions. The list of
	 * RightDescription is logged as returned.
	 */
	@Override
	public List<RightDescription> getExtraRights(String localeString, Right.RightType type) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getExtraRights")
				 .param(localeString)
				 .param(type)
				 .call()) {
			try {
				List<RightDescription> ret = facade.getExtraRights(localeString, type);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * webclientOnly is logged with the envelope. The delegate's Set of right strings is returned
	 * unchanged.
	 */
	@Override
	public Set<String> getAllRights(Envelope envelope, boolean webclientOnly) throws SessionException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllRights")
				 .param(envelope)
				 .param(webclientOnly)
			     .call()) {
			try {
				Set<String> ret = facade.getAllRights(envelope, webclientOnly);
				logger.param(ret); 
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Envelope-free overload with five arguments and no checked exceptions. All five are logged in
	 * parameter order before delegating.
	 */
	@Override
	public void addMaxUsageRight(String rightKey, int maxUsage, String displayName, String description, Right.RightType type) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.addMaxUsageRight")
				 .param(rightKey)
				 .param(maxUsage)
				 .param(displayName)
				 .param(description)
				 .param(type)
			     .call()) {
			try {
				facade.addMaxUsageRight(rightKey, maxUsage, displayName, description, type);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Arguments are logged as user id first, then envelope. The UserXmlData result follows, and
	 * ExportImportException passes through.
	 */
	@Override
	public UserXmlData getUserXmlData(Envelope env, String userId) throws ExportImportException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserXmlData")
				 .param(userId)
				 .param(env)
			     .call()) {
			try {
				UserXmlData ret = facade.getUserXmlData(env, userId);
				logger.param(ret);
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The update flag is logged after the data and the envelope. AlreadyExistsException and
	 * ExportImportException are both rethrown after logging.
	 */
	@Override
	public void saveUserXmlData(Envelope env, UserXmlData userXmlData, boolean update) throws AlreadyExistsException, ExportImportException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.saveUserXmlData")
				 .param(userXmlData)
				 .param(env)
				 .param(update)
			     .call()) {
			try {
				facade.saveUserXmlData(env, userXmlData, update);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The group id is logged before the envelope. The set of UserXmlData is returned as the
	 * delegate's instance.
	 */
	@Override
	public Set<UserXmlData> getUsersXmlDataInGroup(Envelope env, String groupId) throws ExportImportException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUsersXmlDataInGroup")
				 .param(groupId)
				 .param(env)
			     .call()) {
			try {
				Set<UserXmlData> ret = facade.getUsersXmlDataInGroup(env, groupId);
				logger.param(ret);
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Both include flags are logged after the envelope and forwarded to the delegate in the same
	 * order.
	 */
	@Override
	public Set<UserXmlData> getAllUsersXmlData(Envelope env, boolean includeSystemUser, boolean includeSupportUser) throws ExportImportException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllUsersXmlData")
				 .param(env)
				 .param(includeSystemUser)
				 .param(includeSupportUser)
			     .call()) {
			try {
				Set<UserXmlData> ret = facade.getAllUsersXmlData(env, includeSystemUser, includeSupportUser);
				logger.param(ret);
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Logs the envelope and the group id, then the GroupXmlData result.
	 */
	@Override
	public GroupXmlData getGroupXmlData(Envelope env, String groupId) throws ExportImportException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getGroupXmlData")
				 .param(env)
				 .param(groupId)
			     .call()) {
			try {
				GroupXmlData ret = facade.getGroupXmlData(env, groupId);
				logger.param(ret);
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Envelope-only export of every group's XML data, logged and returned as one set.
	 */
	@Override
	public Set<GroupXmlData> getAllGroupsXmlData(Envelope env) throws ExportImportException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllGroupsXmlData")
				 .param(env)
			     .call()) {
			try {
				Set<GroupXmlData> ret = facade.getAllGroupsXmlData(env);
				logger.param(ret);
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The group data, the envelope and the update flag are logged before the delegate saves.
	 */
	@Override
	public void saveGroupXmlData(Envelope env, GroupXmlData groupXmlData, boolean update) throws AlreadyExistsException, ExportImportException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.saveGroupXmlData")
				 .param(groupXmlData)
				 .param(env)
				 .param(update)
			     .call()) {
			try {
				facade.saveGroupXmlData(env, groupXmlData, update);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The Location, the envelope and the update flag are logged before the delegate saves. Either
	 * declared exception is rethrown after logging.
	 */
	@Override
	public void saveLocation(Envelope env, Location location, boolean update) throws AlreadyExistsException, ExportImportException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.saveLocation")
				 .param(location)
				 .param(env)
				 .param(update)
			     .call()) {
			try {
				facade.saveLocation(env, location, update);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The id set is logged whole. An empty set is forwarded as is, and whatever the delegate
	 * returns for it is logged.
	 */
	@Override
	public Set<Location> getLocationByIds(Set<Integer> locationIds) throws NotFoundException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getLocationByIds")
				 .param(locationIds)
			     .call()) {
			try {
				Set<Location> ret = facade.getLocationByIds(locationIds);
				logger.param(ret);
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * SQLException is a checked type here and is rethrown unchanged after logging. The count is
	 * logged as returned.
	 */
	@Override
	public int getNumOfUsageForRight(String rightId) throws SQLException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getNumOfUsageForRight")
				 .param(rightId)
			     .call()) {
			try {
				int ret = facade.getNumOfUsageForRight(rightId);
				logger.param(ret);
				return ret;
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * No arguments and no result, so apart from the call itself, only a failure reaches the
	 * logger.
	 */
	@Override
	public void check78Upgrade() {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.check78Upgrade")
			     .call()) {
			try {
				facade.check78Upgrade();
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Void, with SQLException as the checked failure that is logged and passed on.
	 */
	@Override
	public void checkInitUserEffectiveRights() throws SQLException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkInitUserEffectiveRights")
			     .call()) {
			try {
				facade.checkInitUserEffectiveRights();
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Takes no arguments. Any runtime failure is logged and rethrown, never absorbed.
	 */
	@Override
	public void handleTimeouts() {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.handleTimeouts")
			     .call()) {
			try {
				facade.handleTimeouts();
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * Takes a Session instead of an envelope. InsufficientRightsException is its only checked
	 * failure.
	 */
	@Override
	public void removeUserWorkstation(Session session, String workstationId) throws InsufficientRightsException {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.removeUserWorkstation")
				 .param(session)
				 .param(workstationId)
			     .call()) {
			try {
				facade.removeUserWorkstation(session, workstationId);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
	/**
	 * The delegate's set is returned directly from the return expression. The logger receives the
	 * group id and, on failure, the exception.
	 */
	@Override
	public Set<String> getUserIdsInGroup(String groupId) {
		try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.removeUserWorkstation")
				 .param(groupId)
			     .call()) {
			try {
				return facade.getUserIdsInGroup(groupId);
			} catch (Throwable th) {
				logger.exception(th);
				throw th;
			}
		}
	}
}
