/*
 * Wraps another UserManagerFacade and traces each call while leaving the behaviour of the wrapped
 * facade unchanged. Each method gets a UserManagerFacadeDebugLogger from DebugLogger.Get and gives
 * it the method label and arguments through the builder chain. It then calls the same method on
 * the wrapped facade and, for non-void methods, passes the result to param(). Any Throwable from
 * the wrapped facade goes to exception() and is rethrown as the same object, and
 * try-with-resources closes the logger after either outcome. Password arguments and the
 * encoded-password result are replaced by a fixed placeholder string before they reach the logger,
 * and the wrapped facade is the only state.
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
 * <p>Wraps a {@link com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade} and logs every call,
 * its parameters, result and exceptions.</p>
 */
public class UserManagerFacadeDebug implements UserManagerFacade {
    /**
     * The wrapped facade that every method forwards to. Only the constructor assigns it. There is
     * no null check, so a null here first shows up as a NullPointerException inside a forwarded
     * call, where exception() records it and then rethrows it.
     */
    private UserManagerFacade facade;

    /**
     * Only stores the wrapped facade. Nothing is logged when the object is built; tracing starts
     * with the first interface call.
     */
    public UserManagerFacadeDebug(UserManagerFacade facade) {
        this.facade = facade;
    }

    /**
     * Shows the shape every method in this class repeats. The logger is the try-with-resources
     * resource, so close() runs after the result has been recorded and returned, or after the
     * failure has been recorded and rethrown. Anything thrown by DebugLogger.Get or the builder
     * chain happens before the inner try, so it reaches the caller without passing through
     * exception().
     */
    @Override
    public boolean isTesting() {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.isTesting")
                .call()) {
            // The inner try sits inside the resource block so the logger is still open when
            // exception() or the result param() is called on it.
            try {
                boolean r = facade.isTesting();
                // The result exists only after the wrapped facade returns, so it is added to the
                // logger at this point; if the call fails, this line is skipped and exception()
                // runs instead.
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the request, the response and the username, but passes the placeholder literal where
     * the password would go. The real password reaches only the wrapped facade. The Envelope that
     * comes back is recorded as the result.
     */
    @Override
    public Envelope login(HttpServletRequest request, HttpServletResponse response, String username, String password) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.login")
                .param(request)
                .param(response)
                .param(username)
                .param("***")
                .call()) {
            try {
                Envelope r = facade.login(request, response, username, password);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                // A SessionException from the wrapped facade is recorded and then rethrown as the
                // same instance, so callers that catch the declared checked type see no difference
                // from an unwrapped facade.
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Masks the password the same way login does. Here the wrapped facade returns a session id
     * string instead of an Envelope, and that string is what gets recorded as the result.
     */
    @Override
    public String loginForSessionId(HttpServletRequest request, HttpServletResponse response, String username, String password) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.loginForSessionId")
                .param(request)
                .param(response)
                .param(username)
                .param("***")
                .call()) {
            try {
                String r = facade.loginForSessionId(request, response, username, password);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Masks the password like login and records locationId after the placeholder, so the logged
     * arguments follow the parameter order: request, response, username, placeholder, location id.
     */
    @Override
    public Envelope loginWithLocation(HttpServletRequest request, HttpServletResponse response, String username, String password, int locationId) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.loginWithLocation")
                .param(request)
                .param(response)
                .param(username)
                .param("***")
                .param(locationId)
                .call()) {
            try {
                Envelope r = facade.loginWithLocation(request, response, username, password, locationId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * No secret among the arguments, so request, response and viewerId are all recorded as given,
     * followed by the Session the wrapped facade creates.
     */
    @Override
    public Session createPrefetchSession(HttpServletRequest request, HttpServletResponse response, String viewerId) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.createPrefetchSession")
                .param(request)
                .param(response)
                .param(viewerId)
                .call()) {
            try {
                Session r = facade.createPrefetchSession(request, response, viewerId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Void, so nothing is recorded after the call. A normal return leaves only the two entry
     * arguments, and the logger closes as control leaves the resource block.
     */
    @Override
    public void logout(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.logout")
                .param(httpServletRequest)
                .param(httpServletResponse)
                .call()) {
            try {
                facade.logout(httpServletRequest, httpServletResponse);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Void forwarding of the request/response pair. Success shows up only as the absence of an
     * exception() record.
     */
    @Override
    public void recreateMySession(HttpServletRequest request, HttpServletResponse response) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.recreateMySession")
                .param(request)
                .param(response)
                .call()) {
            try {
                facade.recreateMySession(request, response);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Takes a user id rather than a request, so that id is the single recorded argument. The
     * method returns nothing to record.
     */
    @Override
    public void recreateUserSession(String userId) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.recreateUserSession")
                .param(userId)
                .call()) {
            try {
                facade.recreateUserSession(userId);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Void check with no result to log. When the wrapped facade accepts the session id, the trace
     * holds just the id; a rejected id leaves an exception() record and the SessionException
     * propagates.
     */
    @Override
    public void checkSession(String sessionId) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.checkSession")
                .param(sessionId)
                .call()) {
            try {
                facade.checkSession(sessionId);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the service id and then the Envelope the wrapped facade returns for it.
     */
    @Override
    public Envelope loginService(String serviceId) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.loginService")
                .param(serviceId)
                .call()) {
            try {
                Envelope r = facade.loginService(serviceId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Takes no arguments, so the builder goes straight from method() to call(). The returned
     * Envelope is the only value added afterwards.
     */
    @Override
    public Envelope loginServiceForLicenceExtension() throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.loginServiceForLicenceExtension")
                .call()) {
            try {
                Envelope r = facade.loginServiceForLicenceExtension();
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the envelope and the new viewer id before forwarding. Being void, the method adds
     * nothing afterwards unless the wrapped facade throws.
     */
    @Override
    public void updateViewerId(Envelope webviewerEnvelope, String viewerId) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.updateViewerId")
                .param(webviewerEnvelope)
                .param(viewerId)
                .call()) {
            try {
                facade.updateViewerId(webviewerEnvelope, viewerId);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * No password is involved, so request, response, user id and the client InetAddress are all
     * recorded unmasked before the resulting Envelope.
     */
    @Override
    public Envelope loginWebservice(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress clientIp) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.loginWebservice")
                .param(request)
                .param(response)
                .param(userId)
                .param(clientIp)
                .call()) {
            try {
                Envelope r = facade.loginWebservice(request, response, userId, clientIp);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Unlike loginWebservice there is no request parameter, so only the response, user id and
     * client address are recorded ahead of the returned Envelope.
     */
    @Override
    public Envelope loginWithKeyIntoAddress(HttpServletResponse response, String userId, InetAddress clientIp) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.loginWithKeyIntoAddress")
                .param(response)
                .param(userId)
                .param(clientIp)
                .call()) {
            try {
                Envelope r = facade.loginWithKeyIntoAddress(response, userId, clientIp);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Declares no checked exceptions, so by precise rethrow only unchecked throwables can leave
     * through the catch. The list from the wrapped facade is recorded and returned as the same
     * reference; this class makes no copy.
     */
    @Override
    public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.collectAvailableConfirmTargetList")
                .param(userId)
                .call()) {
            try {
                List<LoginConfirmationTarget> r = facade.collectAvailableConfirmTargetList(userId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Argument-free boolean query. The answer is recorded once the wrapped facade returns it.
     */
    @Override
    public boolean isMultilevelAuthSet() {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.multilevelLogin")
                .call()) {
            try {
                boolean r = facade.isMultilevelAuthSet();
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the request, the sender name and the LoginParam object, then the ClientStuff result.
     * A SessionException follows the usual record-then-rethrow path.
     */
    @Override
    public ClientStuff multilevelLogin(HttpServletRequest request, String senderName, LoginParam loginParam) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.multilevelLogin")
                .param(request)
                .param(senderName)
                .param(loginParam)
                .call()) {
            try {
                ClientStuff r = facade.multilevelLogin(request, senderName, loginParam);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Returns the int count from the wrapped facade and records it first. If the wrapped facade
     * returns 3, param(3) is recorded and 3 is returned, so zero and positive counts are logged
     * alike.
     */
    @Override
    public int countUsersCannotLogin(LoginAuthType type) {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.countUsersCannotLogin")
                .param(type)
                .call()) {
            try {
                int r = facade.countUsersCannotLogin(type);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Void update keyed by user id. Only the id and any failure appear in the trace.
     */
    @Override
    public void updateLastSeen(String userId) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.updateLastSeen")
                .param(userId)
                .call()) {
            try {
                facade.updateLastSeen(userId);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Needs only the caller's envelope. The SessionInfo list from the wrapped facade is recorded
     * and returned unchanged.
     */
    @Override
    public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getMySessions")
                .param(envelope)
                .call()) {
            try {
                List<SessionInfo> r = facade.getMySessions(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Adds the target user id to the recorded arguments. An InsufficientRightsException is
     * recorded and rethrown exactly like a SessionException, because precise rethrow keeps both
     * checked types.
     */
    @Override
    public List<SessionInfo> getUserSessions(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getUserSessions")
                .param(envelope)
                .param(userId)
                .call()) {
            try {
                List<SessionInfo> r = facade.getUserSessions(envelope, userId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Void; records the envelope and the session id it targets before forwarding.
     */
    @Override
    public void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.logoutSession")
                .param(envelope)
                .param(sessionId)
                .call()) {
            try {
                facade.logoutSession(envelope, sessionId);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Forwards the request/response pair to the wrapped facade's method of the same name and
     * records only the Session it returns.
     */
    @Override
    public Session getSessitaSessionNoSessParCheck(HttpServletRequest req, HttpServletResponse resp) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getSessitaSession")
                .param(req)
                .param(resp)
                .call()) {
            try {
                Session r = facade.getSessitaSessionNoSessParCheck(req, resp);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Its throws clause also lists IMRedirectedException. Precise rethrow lets that checked type
     * leave the catch block together with SessionException, so callers can still tell the two
     * apart.
     */
    @Override
    public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response) throws SessionException, IMRedirectedException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getSessitaSession")
                .param(request)
                .param(response)
                .call()) {
            try {
                Session r = facade.getSessitaSession(request, response);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Declares no checked exceptions, so anything recorded by exception() here is unchecked. A
     * null Session from the wrapped facade would be recorded and returned as is.
     */
    @Override
    public Session getSessitaSessionNoEx(HttpServletRequest request, HttpServletResponse response) {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getSessitaSessionNoEx")
                .param(request)
                .param(response)
                .call()) {
            try {
                Session r = facade.getSessitaSessionNoEx(request, response);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Overload that takes a SessionIdSource. It shares its label with the two-argument form, so
     * the recorded third argument is what sets these records apart in the trace.
     */
    @Override
    public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response, SessionIdSource sessionIdSource) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getSessitaSession")
                .param(request)
                .param(response)
                .param(sessionIdSource)
                .call()) {
            try {
                Session r = facade.getSessitaSession(request, response, sessionIdSource);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records only the request and then the session id string the wrapped facade takes from it.
     */
    @Override
    public String getEnvelopeManagerSessionId(HttpServletRequest request) {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getEnvelopeManagerSessionId")
                .param(request)
                .call()) {
            try {
                String r = facade.getEnvelopeManagerSessionId(request);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Same arguments as the other request/response lookups; the Session the wrapped facade returns
     * is recorded as the result.
     */
    @Override
    public Session getEnvelopeManagerSession(HttpServletRequest request, HttpServletResponse response) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getEnvelopeManagerSession")
                .param(request)
                .param(response)
                .call()) {
            try {
                Session r = facade.getEnvelopeManagerSession(request, response);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records request, response and the envelope being checked, then the Session the wrapped
     * facade resolves it to.
     */
    @Override
    public Session checkEnvelope(HttpServletRequest request, HttpServletResponse response, Envelope envelope) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.checkEnvelope")
                .param(request)
                .param(response)
                .param(envelope)
                .call()) {
            try {
                Session r = facade.checkEnvelope(request, response, envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * One of two overloads that share a label. This one records a single envelope argument, which
     * tells it apart from the three-argument form.
     */
    @Override
    public Session checkForRmiSubstitute(Envelope webReportEnvelope) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.checkForRmiSubstitute")
                .param(webReportEnvelope)
                .call()) {
            try {
                Session r = facade.checkForRmiSubstitute(webReportEnvelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Three-argument overload. Its throws clause adds UnknownHostException, which passes through
     * the catch unchanged alongside SessionException.
     */
    @Override
    public Session checkForRmiSubstitute(HttpServletRequest request, HttpServletResponse response, SessionInfo remoteSessionInfo) throws SessionException, UnknownHostException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.checkForRmiSubstitute")
                .param(request)
                .param(response)
                .param(remoteSessionInfo)
                .call()) {
            try {
                Session r = facade.checkForRmiSubstitute(request, response, remoteSessionInfo);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Boolean lookup by session id with no checked exceptions. The id goes in, and the true or
     * false answer is recorded.
     */
    @Override
    public boolean isSessionRemote(String sessionId) {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.isSessionRemote")
                .param(sessionId)
                .call()) {
            try {
                boolean r = facade.isSessionRemote(sessionId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the session id and the device string the wrapped facade returns. A null result is
     * recorded and passed back just the same.
     */
    @Override
    public String getDeviceForSession(String sessionId) {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getDeviceForSession")
                .param(sessionId)
                .call()) {
            try {
                String r = facade.getDeviceForSession(sessionId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records request, response and session id, then the Envelope the wrapped facade finds for
     * that session.
     */
    @Override
    public Envelope lookupWebserviceSession(HttpServletRequest request, HttpServletResponse response, String sessionId) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.lookupWebserviceSession")
                .param(request)
                .param(response)
                .param(sessionId)
                .call()) {
            try {
                Envelope r = facade.lookupWebserviceSession(request, response, sessionId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Takes only an envelope. The Session the wrapped facade produces from it is recorded before
     * being returned.
     */
    @Override
    public Session sessionSignatureCheck(Envelope envelope) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.sessionSignatureCheck")
                .param(envelope)
                .call()) {
            try {
                Session r = facade.sessionSignatureCheck(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * NotFoundException is declared next to SessionException. Either one is recorded and then
     * rethrown as the same instance.
     */
    @Override
    public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getUserByUserId")
                .param(envelope)
                .param(userId)
                .call()) {
            try {
                User r = facade.getUserByUserId(envelope, userId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Group counterpart of getUserByUserId, with the same pair of checked exceptions passed
     * through.
     */
    @Override
    public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getGroupByGroupId")
                .param(envelope)
                .param(groupId)
                .call()) {
            try {
                Group r = facade.getGroupByGroupId(envelope, groupId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * The fully qualified User in the signature is the same class that is imported, so the list
     * type matches getUsersInGroup and getAllUsersWithStatics.
     */
    @Override
    public List<com.calretro.pacs.modules.gwt.session.user.User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getAllUsers")
                .param(envelope)
                .call()) {
            try {
                List<com.calretro.pacs.modules.gwt.session.user.User> r = facade.getAllUsers(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records only the envelope; the set of user id strings is recorded as returned.
     */
    @Override
    public Set<String> getAllUserIds(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getAllUsers")
                .param(envelope)
                .call()) {
            try {
                Set<String> r = facade.getAllUserIds(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Three checked exceptions are declared, and all three pass through the record-then-rethrow
     * path with their types unchanged.
     */
    @Override
    public BaseUser getBaseUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getBaseUser")
                .param(envelope)
                .param(userId)
                .call()) {
            try {
                BaseUser r = facade.getBaseUser(envelope, userId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Envelope-only query; the BaseUser list is recorded and returned as the same reference.
     */
    @Override
    public List<BaseUser> getAllBaseUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getAllBaseUsers")
                .param(envelope)
                .call()) {
            try {
                List<BaseUser> r = facade.getAllBaseUsers(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Same shape as getAllBaseUsers, forwarding to the wrapped facade's getDeviceUsers.
     */
    @Override
    public List<BaseUser> getDeviceUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getDeviceUsers")
                .param(envelope)
                .call()) {
            try {
                List<BaseUser> r = facade.getDeviceUsers(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Returns the full User list from the wrapped facade's getAllUsersWithStatics; the list is
     * recorded unchanged.
     */
    @Override
    public List<com.calretro.pacs.modules.gwt.session.user.User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getAllUsersWithStatics")
                .param(envelope)
                .call()) {
            try {
                List<com.calretro.pacs.modules.gwt.session.user.User> r = facade.getAllUsersWithStatics(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Envelope-only query returning the Group list, with SessionException and
     * InsufficientRightsException passed through.
     */
    @Override
    public List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getAllGroups")
                .param(envelope)
                .call()) {
            try {
                List<Group> r = facade.getAllGroups(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Both the signature and the local use the raw Set type, so no element type is known here and
     * the set is recorded and returned as given.
     */
    @Override
    public Set getAllGroupIds(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getAllGroups")
                .param(envelope)
                .call()) {
            try {
                Set r = facade.getAllGroupIds(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the envelope and group id, then the member User list the wrapped facade returns.
     */
    @Override
    public List<com.calretro.pacs.modules.gwt.session.user.User> getUsersInGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getUsersInGroup")
                .param(envelope)
                .param(groupId)
                .call()) {
            try {
                List<com.calretro.pacs.modules.gwt.session.user.User> r = facade.getUsersInGroup(envelope, groupId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Envelope-only query. The BaseUser list from the wrapped facade is recorded as the result.
     */
    @Override
    public List<BaseUser> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getLoggedInUsers")
                .param(envelope)
                .call()) {
            try {
                List<BaseUser> r = facade.getLoggedInUsers(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * The qualified LoginInfo is the imported type. The result for one user id is recorded before
     * it is returned.
     */
    @Override
    public com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo getLoginInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getLoginInfo")
                .param(envelope)
                .param(userId)
                .call()) {
            try {
                com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo r = facade.getLoginInfo(envelope, userId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the timeout int after the user id, in parameter order, and then the list of
     * LoginInfo entries.
     */
    @Override
    public List<com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo> getLoginInfoForDashlet(Envelope envelope, String userId, int timeout) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getLoginInfoForDashlet")
                .param(envelope)
                .param(userId)
                .param(timeout)
                .call()) {
            try {
                List<com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo> r = facade.getLoginInfoForDashlet(envelope, userId, timeout);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * The plain-text password argument is replaced by the placeholder, so the user data is logged
     * but the password is not. Six checked exceptions are declared, and each passes through the
     * catch with its type kept.
     */
    @Override
    public void addUser(Envelope envelope, UserEditData user, String textPw) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.addUser")
                .param(envelope)
                .param(user)
                .param("***")
                .call()) {
            try {
                facade.addUser(envelope, user, textPw);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Void edit; records the envelope and the UserEditData. Outcomes are logged only when the
     * wrapped facade throws.
     */
    @Override
    public void editUser(Envelope envelope, UserEditData user) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.editUser")
                .param(envelope)
                .param(user)
                .call()) {
            try {
                facade.editUser(envelope, user);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Both password arguments become separate placeholder entries, so the record shows the
     * envelope followed by two placeholders in the order old, new.
     */
    @Override
    public void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.changeMyPassword")
                .param(envelope)
                .param("***")
                .param("***")
                .call()) {
            try {
                facade.changeMyPassword(envelope, oldPassword, newPassword);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * The target user id is recorded, but the new password is replaced by the placeholder.
     */
    @Override
    public void changeUserPassword(Envelope envelope, String userId, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.changeUserPassword")
                .param(envelope)
                .param(userId)
                .param("***")
                .call()) {
            try {
                facade.changeUserPassword(envelope, userId, newPassword);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Void removal keyed by user id. NotFoundException and the rights and session exceptions pass
     * through unchanged.
     */
    @Override
    public void deleteUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.deleteUser")
                .param(envelope)
                .param(userId)
                .call()) {
            try {
                facade.deleteUser(envelope, userId);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the Group object handed in. AlreadyExistsException and UserRightException are among
     * the checked types passed through.
     */
    @Override
    public void addGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.addGroup")
                .param(envelope)
                .param(group)
                .call()) {
            try {
                facade.addGroup(envelope, group);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Same shape as addGroup, but NotFoundException replaces AlreadyExistsException in the throws
     * clause.
     */
    @Override
    public void editGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.editGroup")
                .param(envelope)
                .param(group)
                .call()) {
            try {
                facade.editGroup(envelope, group);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Unlike the other void mutators it returns a boolean, and that flag is recorded after the
     * wrapped facade answers.
     */
    @Override
    public boolean deleteGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.deleteGroup")
                .param(envelope)
                .param(groupId)
                .call()) {
            try {
                boolean r = facade.deleteGroup(envelope, groupId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the envelope and group id, then the GroupMembersData the wrapped facade builds for
     * that group.
     */
    @Override
    public GroupMembersData getGroupMembersData(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.deleteGroup")
                .param(envelope)
                .param(groupId)
                .call()) {
            try {
                GroupMembersData r = facade.getGroupMembersData(envelope, groupId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Void update that records the GroupMembersData being applied. Failures are recorded and
     * rethrown.
     */
    @Override
    public void editGroupMembers(Envelope envelope, GroupMembersData groupMembersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.deleteGroup")
                .param(envelope)
                .param(groupMembersData)
                .call()) {
            try {
                facade.editGroupMembers(envelope, groupMembersData);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Needs no envelope, only the user id. The Location list is recorded, and no checked exception
     * is declared.
     */
    @Override
    public List<Location> getLocationsForUser(String userId) {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getLocationsForUser")
                .param(userId)
                .call()) {
            try {
                List<Location> r = facade.getLocationsForUser(userId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Envelope-only query for all Location entries, with session and rights exceptions passed
     * through.
     */
    @Override
    public List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getAllLocations")
                .param(envelope)
                .call()) {
            try {
                List<Location> r = facade.getAllLocations(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Boolean query by user id with no checked exceptions; the answer is recorded.
     */
    @Override
    public boolean isLocationNeededForUser(String userId) {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.isLocationNeededForUser")
                .param(userId)
                .call()) {
            try {
                boolean r = facade.isLocationNeededForUser(userId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Argument-free boolean query; only the result is added to the logger.
     */
    @Override
    public boolean isLocationNeededForAnyUser() {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.isLocationNeededForAnyUser")
                .call()) {
            try {
                boolean r = facade.isLocationNeededForAnyUser();
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the envelope and right id, then the Right found. NotFoundException passes through if
     * there is none.
     */
    @Override
    public Right findRight(Envelope envelope, String rightId) throws SessionException, NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.findRight")
                .param(envelope)
                .param(rightId)
                .call()) {
            try {
                Right r = facade.findRight(envelope, rightId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the envelope, the Right and the language string, then the RightDescription returned.
     */
    @Override
    public RightDescription getRightInfo(Envelope envelope, Right right, String language) throws SessionException, NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getRightInfo")
                .param(envelope)
                .param(right)
                .param(language)
                .call()) {
            try {
                RightDescription r = facade.getRightInfo(envelope, right, language);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Forwards both the envelope and the group flag to the wrapped facade. The returned Right list
     * is recorded.
     */
    @Override
    public List<Right> getPacsRights(Envelope envelope, boolean group) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getPacsRights")
                .param(envelope)
                .call()) {
            try {
                List<Right> r = facade.getPacsRights(envelope, group);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * One of two getExtraRights overloads sharing a label. This one records an envelope ahead of
     * the language and type.
     */
    @Override
    public List<RightDescription> getExtraRights(Envelope envelope, String language, Right.RightType type) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getExtraRights")
                .param(envelope)
                .param(language)
                .param(type)
                .call()) {
            try {
                List<RightDescription> r = facade.getExtraRights(envelope, language, type);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Six-argument overload that records every argument in parameter order. Being void, it adds
     * nothing on success.
     */
    @Override
    public void addMaxUsageRight(Envelope envelope, String rightName, int maxUsable, String headline, String description, Right.RightType rightType) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.addMaxUsageRight")
                .param(envelope)
                .param(rightName)
                .param(maxUsable)
                .param(headline)
                .param(description)
                .param(rightType)
                .call()) {
            try {
                facade.addMaxUsageRight(envelope, rightName, maxUsable, headline, description, rightType);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * The qualified UserInfo is the imported type. The result for the given user id is recorded
     * before it is returned.
     */
    @Override
    public com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo getUserInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getUserInfo")
                .param(envelope)
                .param(userId)
                .call()) {
            try {
                com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo r = facade.getUserInfo(envelope, userId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Argument-free lookup; param() is called with no arguments before call(), and the returned id
     * string is recorded.
     */
    @Override
    public String getSystemUserid() {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getSystemUserid")
                .param()
                .call()) {
            try {
                String r = facade.getSystemUserid();
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Lookup by session id with no checked exceptions; the SessionInfo from the wrapped facade is
     * recorded, null included.
     */
    @Override
    public SessionInfo getSessionInfo(String sessionId) {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getSessionInfo")
                .param(sessionId)
                .call()) {
            try {
                SessionInfo r = facade.getSessionInfo(sessionId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Like addUser, but the encoded password argument is the one replaced by the placeholder.
     */
    @Override
    public void addUserWithEncodedPw(Envelope envelope, UserEditData user, String encodedPw) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.addUserWithEncodedPw")
                .param(envelope)
                .param(user)
                .param("***")
                .call()) {
            try {
                facade.addUserWithEncodedPw(envelope, user, encodedPw);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * The user id is recorded while the encoded password is replaced by the placeholder. This is a
     * void operation.
     */
    @Override
    public void changeUserEncodedPw(Envelope envelope, String userId, String encodedPw) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.changeUserEncodedPw")
                .param(envelope)
                .param(userId)
                .param("***")
                .call()) {
            try {
                facade.changeUserEncodedPw(envelope, userId, encodedPw);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Only the user id is recorded on entry, and the returned encoded password is masked as well.
     */
    @Override
    public String getUserEncodedPw(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getUserEncodedPw")
                .param(userId)
                .call()) {
            try {
                String r = facade.getUserEncodedPw(envelope, userId);
                // The real value goes back to the caller, but the logger receives only the
                // placeholder. The placeholder is recorded whether r holds a value or is null.
                logger.param("***");
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Works from a Session rather than an envelope. OwnXMLParseException is the only checked type
     * and passes through unchanged.
     */
    @Override
    public UserEditData createUserEditData(Session session, UserInfo userInfo) throws OwnXMLParseException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.createUserEditData")
                .param(session)
                .param(userInfo)
                .call()) {
            try {
                UserEditData r = facade.createUserEditData(session, userInfo);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the envelope and user id, then the UserEditData. NotFoundException and the rights
     * exception are passed through.
     */
    @Override
    public UserEditData getUserEditData(Envelope envelope, String userId) throws SessionException, NotFoundException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getUserEditData")
                .param(envelope)
                .param(userId)
                .call()) {
            try {
                UserEditData r = facade.getUserEditData(envelope, userId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * The varargs rights arrive as one array, which is handed to param() and forwarded to the
     * wrapped facade as the same array. The set of matching ids is recorded.
     */
    @Override
    public Set<String> getUserIdsHavingRights(Envelope envelope, Right... requiredRights) throws UserlandException, SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getUserIdsForRights")
                .param(envelope)
                .param(requiredRights)
                .call()) {
            try {
                Set<String> r = facade.getUserIdsHavingRights(envelope, requiredRights);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Same inputs as getUserIdsHavingRights, but the result is a set of User objects, which is
     * recorded as returned.
     */
    @Override
    public Set<User> getUsersHavingRights(Envelope envelope, Right... requiredRights) throws UserlandException, SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getUsersForRights")
                .param(envelope)
                .param(requiredRights)
                .call()) {
            try {
                Set<User> r = facade.getUsersHavingRights(envelope, requiredRights);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Envelope-only boolean query. UserlandException and SessionException are passed through.
     */
    @Override
    public boolean hasUserWithMultipleSessionRight(Envelope envelope) throws UserlandException, SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.hasUserWithMultipleSessionRight")
                .param(envelope)
                .call()) {
            try {
                boolean r = facade.hasUserWithMultipleSessionRight(envelope);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Lookup by right name with no envelope. NotFoundException passes through when the wrapped
     * facade finds nothing.
     */
    @Override
    public Right getRight(String right) throws NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getRight")
                .param(right)
                .call()) {
            try {
                Right r = facade.getRight(right);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Overload without an envelope that records only the language and type. No checked exception
     * is declared.
     */
    @Override
    public List<RightDescription> getExtraRights(String lang, Right.RightType rightType) {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getExtraRights")
                .param(lang)
                .param(rightType)
                .call()) {
            try {
                List<RightDescription> r = facade.getExtraRights(lang, rightType);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the envelope and the group flag, then the set of right strings.
     */
    @Override
    public Set<String> getAllRights(Envelope envelope, boolean group) throws SessionException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getAllRights")
                .param(envelope)
                .param(group)
                .call()) {
            try {
                Set<String> r = facade.getAllRights(envelope, group);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Five-argument overload without an envelope. All arguments are recorded in parameter order,
     * and no checked exception is declared.
     */
    @Override
    public void addMaxUsageRight(String rightId, int maxUsage, String displayName, String description, Right.RightType type) {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.addMaxUsageRight")
                .param(rightId)
                .param(maxUsage)
                .param(displayName)
                .param(description)
                .param(type)
                .call()) {
            try {
                facade.addMaxUsageRight(rightId, maxUsage, displayName, description, type);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the user id before the envelope, the reverse of the parameter order, so the trace
     * lists them that way.
     */
    @Override
    public UserXmlData getUserXmlData(Envelope env, String userId) throws ExportImportException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getUserXmlData")
                .param(userId)
                .param(env)
                .call()) {
            try {
                UserXmlData r = facade.getUserXmlData(env, userId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the UserXmlData, the envelope and the update flag in that order before forwarding.
     */
    @Override
    public void saveUserXmlData(Envelope env, UserXmlData uxml, boolean update) throws AlreadyExistsException, ExportImportException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.saveUserXmlData")
                .param(uxml)
                .param(env)
                .param(update)
                .call()) {
            try {
                facade.saveUserXmlData(env, uxml, update);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records group id then envelope, again in reverse parameter order, and then the set of
     * UserXmlData.
     */
    @Override
    public Set<UserXmlData> getUsersXmlDataInGroup(Envelope env, String groupId) throws ExportImportException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getUsersXmlDataInGroup")
                .param(groupId)
                .param(env)
                .call()) {
            try {
                Set<UserXmlData> r = facade.getUsersXmlDataInGroup(env, groupId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Both include flags are recorded after the envelope, so the trace shows which optional users
     * were requested.
     */
    @Override
    public Set<UserXmlData> getAllUsersXmlData(Envelope env, boolean includeSystemUser, boolean includeSupportUser) throws ExportImportException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getAllUsersXmlData")
                .param(env)
                .param(includeSystemUser)
                .param(includeSupportUser)
                .call()) {
            try {
                Set<UserXmlData> r = facade.getAllUsersXmlData(env, includeSystemUser, includeSupportUser);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records envelope then group id, in parameter order, and then the GroupXmlData.
     */
    @Override
    public GroupXmlData getGroupXmlData(Envelope env, String groupId) throws ExportImportException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getGroupXmlData")
                .param(env)
                .param(groupId)
                .call()) {
            try {
                GroupXmlData r = facade.getGroupXmlData(env, groupId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Envelope-only export query; the GroupXmlData set is recorded as returned.
     */
    @Override
    public Set<GroupXmlData> getAllGroupsXmlData(Envelope env) throws ExportImportException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getAllGroupsXmlData")
                .param(env)
                .call()) {
            try {
                Set<GroupXmlData> r = facade.getAllGroupsXmlData(env);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Group counterpart of saveUserXmlData, recording the data, envelope and update flag in that
     * order.
     */
    @Override
    public void saveGroupXmlData(Envelope env, GroupXmlData gxml, boolean update) throws AlreadyExistsException, ExportImportException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.saveGroupXmlData")
                .param(gxml)
                .param(env)
                .param(update)
                .call()) {
            try {
                facade.saveGroupXmlData(env, gxml, update);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the Location, the envelope and the update flag. AlreadyExistsException and
     * ExportImportException pass through.
     */
    @Override
    public void saveLocation(Envelope env, Location location, boolean update) throws AlreadyExistsException, ExportImportException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.saveLocation")
                .param(location)
                .param(env)
                .param(update)
                .call()) {
            try {
                facade.saveLocation(env, location, update);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Records the id set as given and then the Location set. NotFoundException passes through.
     */
    @Override
    public Set<Location> getLocationByIds(Set<Integer> locationIds) throws NotFoundException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getLocationByIds")
                .param(locationIds)
                .call()) {
            try {
                Set<Location> r = facade.getLocationByIds(locationIds);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Declares SQLException, which reaches the caller unchanged after being recorded. The int
     * count is recorded on success.
     */
    @Override
    public int getNumOfUsageForRight(String rightId) throws SQLException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.getNumOfUsageForRight")
                .param(rightId)
                .call()) {
            try {
                int r = facade.getNumOfUsageForRight(rightId);
                logger.param(r);
                return r;
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * No arguments, no result and no checked exceptions, so only an unchecked failure can add
     * anything after call().
     */
    @Override
    public void check78Upgrade() {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.check78Upgrade")
                .call()) {
            try {
                facade.check78Upgrade();
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Argument-free void call. SQLException is the only checked type passed through.
     */
    @Override
    public void checkInitUserEffectiveRights() throws SQLException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.checkInitUserEffectiveRights")
                .call()) {
            try {
                facade.checkInitUserEffectiveRights();
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Argument-free void call. Only an unchecked failure would add a record after call().
     */
    @Override
    public void handleTimeouts() {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.handleTimeouts")
                .call()) {
            try {
                facade.handleTimeouts();
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }

    /**
     * Takes a Session rather than an envelope. Records it with the user id, and passes
     * InsufficientRightsException through.
     */
    @Override
    public void removeUserWorkstation(Session session, String userId) throws InsufficientRightsException {
        try (UserManagerFacadeDebugLogger logger = DebugLogger.Get(UserManagerFacadeDebugLogger.class)
                .method("UserManagerFacade.removeUserWorkstation")
                .param(session)
                .param(userId)
                .call()) {
            try {
                facade.removeUserWorkstation(session, userId);
            } catch (Throwable t) {
                logger.exception(t);
                throw t;
            }
        }
    }
}
