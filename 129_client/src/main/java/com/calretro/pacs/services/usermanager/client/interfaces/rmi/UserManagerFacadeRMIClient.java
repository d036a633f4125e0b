/*
 * Forwards every UserManagerFacade call to a remote object over Java RMI, using the stub that
 * RMIClientBase returns from getStub(). Each method has the same shape: call the stub, and if that
 * throws RemoteException, call invalidateStub(), fetch the stub again and repeat the identical
 * call once with the same arguments. A second RemoteException leads to another invalidateStub()
 * call and is wrapped in an unchecked ConnectorException whose message names the method, the host,
 * the port and the registry name kept by the base class. Exceptions other than RemoteException,
 * checked or not, are not caught and reach the caller from whichever attempt raised them.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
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
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The type argument UserManagerFacadeRMI is the type getStub() returns. Its methods must declare
 * RemoteException, because Java rejects a catch of that checked exception around calls that cannot
 * throw it. That is why every override here needs the nested try blocks instead of a plain
 * delegation.
 */
public class UserManagerFacadeRMIClient extends RMIClientBase<UserManagerFacadeRMI> implements UserManagerFacade {

    /**
     * host and port go to the base class together with UserManagerFacade.class.getSimpleName(),
     * which is the string "UserManagerFacade". That is neither the name of this class nor the name
     * of UserManagerFacadeRMI. The host, port and registryName fields read in every error message
     * below belong to the base class.
     */
    public UserManagerFacadeRMIClient(String host, int port) {
        super(host, port, UserManagerFacade.class.getSimpleName());
    }


    /**
     * Parameterless boolean query and the simplest example of the retry pattern that every other
     * method repeats. A RemoteException on the first try leads to exactly one more try. If the
     * stub throws anything else, the catch below ignores it and it leaves this method unchanged.
     */
    @Override
    public boolean isTesting() {
        try {
            return getStub().isTesting();
        } catch (RemoteException e) {
            // The stub is invalidated before the retry, so the second attempt goes through
            // getStub() only after the failing stub has been dropped through the base class.
            invalidateStub();
            try {
                return getStub().isTesting();
            } catch (RemoteException ex) {
                // The second failure also calls invalidateStub(), so this client's next call
                // starts the same way. The first exception, e, is discarded here, and only ex
                // becomes the cause of the ConnectorException.
                invalidateStub();
                // isTesting has no throws clause, so ConnectorException must be unchecked. Callers
                // therefore see it instead of a RemoteException and are not forced by the compiler
                // to handle it.
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.isTesting()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Sends the servlet request and response, together with userId and password, to the stub's
     * login and returns the Envelope it produces. A SessionException raised by the stub reaches
     * the caller straight from the first attempt, with no retry. Only a RemoteException causes the
     * same four arguments to be sent a second time.
     */
    @Override
    public Envelope login(HttpServletRequest request, HttpServletResponse response, String userId, String password) throws SessionException {
        try {
            return getStub().login(request, response, userId, password);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                // The retry reuses the very same request, response, userId and password
                // references. Nothing is rebuilt or reset between the two attempts.
                return getStub().login(request, response, userId, password);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.login()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Takes the same four arguments as login, but the result is a plain String instead of an
     * Envelope. The String is returned exactly as received, and this class performs no null or
     * empty check on it.
     */
    @Override
    public String loginForSessionId(HttpServletRequest request, HttpServletResponse response, String userId, String password) throws SessionException {
        try {
            return getStub().loginForSessionId(request, response, userId, password);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().loginForSessionId(request, response, userId, password);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginForSessionId()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Adds an int locationId to the login arguments. The primitive is copied into both attempts
     * unchanged, so a value such as 0 or -1 is forwarded exactly as given, and this client applies
     * no range check.
     */
    @Override
    public Envelope loginWithLocation(HttpServletRequest request, HttpServletResponse response, String userId, String password, int locationId) throws SessionException {
        try {
            return getStub().loginWithLocation(request, response, userId, password, locationId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().loginWithLocation(request, response, userId, password, locationId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginWithLocation()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Forwards prefetchId with the request and response and returns the Session object from the
     * stub. The declared SessionException comes from the stub call itself, so it escapes both the
     * first attempt and the retry without being wrapped.
     */
    @Override
    public Session createPrefetchSession(HttpServletRequest request, HttpServletResponse response, String prefetchId) throws SessionException {
        try {
            return getStub().createPrefetchSession(request, response, prefetchId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().createPrefetchSession(request, response, prefetchId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.createPrefetchSession()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Void forward of request and response. If the first attempt fails with RemoteException and
     * the retry succeeds, the method returns normally, and the caller cannot tell that two stub
     * calls were made.
     */
    @Override
    public void logout(HttpServletRequest request, HttpServletResponse response) throws SessionException {
        try {
            getStub().logout(request, response);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().logout(request, response);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.logout()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Unlike recreateUserSession, this method passes no session id, only the request and response
     * objects. SessionException passes through, and a retry resends both servlet objects
     * unchanged.
     */
    @Override
    public void recreateMySession(HttpServletRequest request, HttpServletResponse response) throws SessionException {
        try {
            getStub().recreateMySession(request, response);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().recreateMySession(request, response);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.recreateMySession()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Takes a session id String instead of servlet objects, so callers need no request or response
     * to use it. The id is forwarded untouched, and null is passed along as null.
     */
    @Override
    public void recreateUserSession(String sessionId) throws SessionException {
        try {
            getStub().recreateUserSession(sessionId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().recreateUserSession(sessionId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.recreateUserSession()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns nothing, so any result reaches the caller only as an exception: either a
     * SessionException from the stub, or a ConnectorException after two RemoteExceptions. A normal
     * return means the call, or its single retry, completed without throwing.
     */
    @Override
    public void checkSession(String sessionId) throws SessionException {
        try {
            getStub().checkSession(sessionId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().checkSession(sessionId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkSession()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Takes only a serviceName, with no password or servlet objects, and returns the Envelope
     * produced by the stub's loginService for that name.
     */
    @Override
    public Envelope loginService(String serviceName) throws SessionException {
        try {
            return getStub().loginService(serviceName);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().loginService(serviceName);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginService()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Takes no arguments, so the retry after a RemoteException is an identical parameterless call.
     * If a retry happened, the returned Envelope is the one produced by the second attempt.
     */
    @Override
    public Envelope loginServiceForLicenceExtension() throws SessionException {
        try {
            return getStub().loginServiceForLicenceExtension();
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().loginServiceForLicenceExtension();
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginServiceForLicenceExtension()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Passes an existing Envelope plus viewerId to the stub. Because the call is void, this method
     * itself never modifies or replaces the caller's Envelope reference.
     */
    @Override
    public void updateViewerId(Envelope envelope, String viewerId) throws SessionException {
        try {
            getStub().updateViewerId(envelope, viewerId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().updateViewerId(envelope, viewerId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.updateViewerId()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Identifies the caller by userId and an explicit InetAddress instead of a password. The
     * address object is forwarded as it is, and none of its fields are resolved or checked in this
     * class.
     */
    @Override
    public Envelope loginWebservice(HttpServletRequest request, HttpServletResponse response, String userId, InetAddress clientAddress) throws SessionException {
        try {
            return getStub().loginWebservice(request, response, userId, clientAddress);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().loginWebservice(request, response, userId, clientAddress);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginWebservice()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Unlike the other login variants, this one receives only the response, not the request,
     * together with a key String and an InetAddress. All three go to the stub in that order on
     * both attempts.
     */
    @Override
    public Envelope loginWithKeyIntoAddress(HttpServletResponse response, String key, InetAddress addr) throws SessionException {
        try {
            return getStub().loginWithKeyIntoAddress(response, key, addr);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().loginWithKeyIntoAddress(response, key, addr);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginWithKeyIntoAddress()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Declares no checked exception. The only failures a caller can see here are the unchecked
     * ConnectorException or a runtime exception thrown by the stub. The returned list is handed
     * back without copying, sorting or a null check.
     */
    @Override
    public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) {
        try {
            return getStub().collectAvailableConfirmTargetList(userId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().collectAvailableConfirmTargetList(userId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.collectAvailableConfirmTargetList()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Parameterless boolean query. This class caches nothing, so every call reaches getStub() at
     * least once, and a retried call returns the second answer.
     */
    @Override
    public boolean isMultilevelAuthSet() {
        try {
            return getStub().isMultilevelAuthSet();
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().isMultilevelAuthSet();
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.isMultilevelAuthSet()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Forwards the request, a target String and a LoginParam, and returns ClientStuff from the
     * stub. No response object is passed, unlike the login overloads above.
     */
    @Override
    public ClientStuff multilevelLogin(HttpServletRequest req, String target, LoginParam loginParam) throws SessionException {
        try {
            return getStub().multilevelLogin(req, target, loginParam);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().multilevelLogin(req, target, loginParam);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.multilevelLogin()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns the stub's count for the given LoginAuthType. A failure never appears as a sentinel:
     * if the stub reports 3, the result is 3, and two RemoteExceptions raise ConnectorException
     * instead of returning 0 or -1.
     */
    @Override
    public int countUsersCannotLogin(LoginAuthType authType) {
        try {
            return getStub().countUsersCannotLogin(authType);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().countUsersCannotLogin(authType);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.countUsersCannotLogin()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Void call keyed only by sessionId. A SessionException from the stub propagates from
     * whichever attempt raised it.
     */
    @Override
    public void updateLastSeen(String sessionId) throws SessionException {
        try {
            getStub().updateLastSeen(sessionId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().updateLastSeen(sessionId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.updateLastSeen()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Forwards only the Envelope and returns the stub's List of SessionInfo as received. This
     * class does not filter it, copy it or check it for null.
     */
    @Override
    public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException {
        try {
            return getStub().getMySessions(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getMySessions(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMySessions()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Takes a target userId in addition to the Envelope. It can fail with
     * InsufficientRightsException as well as SessionException, and both come straight from the
     * stub call, outside the retry logic.
     */
    @Override
    public List<SessionInfo> getUserSessions(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getUserSessions(envelope, userId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUserSessions(envelope, userId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserSessions()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Names the session to end by id and passes the Envelope along with it. The same two declared
     * exceptions as getUserSessions pass through unchanged.
     */
    @Override
    public void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException {
        try {
            getStub().logoutSession(envelope, sessionId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().logoutSession(envelope, sessionId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.logoutSession()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Request-and-response variant that calls the stub's getSessitaSessionNoSessParCheck. It
     * declares only SessionException, whereas the two-argument getSessitaSession below also
     * declares IMRedirectedException.
     */
    @Override
    public Session getSessitaSessionNoSessParCheck(HttpServletRequest request, HttpServletResponse response) throws SessionException {
        try {
            return getStub().getSessitaSessionNoSessParCheck(request, response);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getSessitaSessionNoSessParCheck(request, response);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getSessitaSession()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Two-argument overload. Besides SessionException, it lets IMRedirectedException from the stub
     * reach the caller, so callers must handle both even though this method only forwards the
     * call.
     */
    @Override
    public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response) throws SessionException, IMRedirectedException {
        try {
            // An IMRedirectedException thrown here leaves the method at once, because the catch
            // below matches RemoteException only.
            return getStub().getSessitaSession(request, response);
        }catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getSessitaSession(request, response);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getSessitaSession()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Declares no checked exceptions, yet two RemoteExceptions in a row still throw
     * ConnectorException. Callers that choose this variant so as not to handle exceptions must
     * still expect that unchecked one.
     */
    @Override
    public Session getSessitaSessionNoEx(HttpServletRequest req, HttpServletResponse resp) {
        try {
            return getStub().getSessitaSessionNoEx(req, resp);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getSessitaSessionNoEx(req, resp);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getSessitaSessionNoEx()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Three-argument overload that takes a SessionIdSource as its last parameter. Java picks this
     * overload at compile time by argument count, and unlike the two-argument form it does not
     * declare IMRedirectedException.
     */
    @Override
    public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response, SessionIdSource secondOption) throws SessionException {
        try {
            return getStub().getSessitaSession(request, response, secondOption);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getSessitaSession(request, response, secondOption);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getSessitaSession()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Request-only call with no response parameter. The String result is returned as received,
     * including null, with no parsing or check here.
     */
    @Override
    public String getEnvelopeManagerSessionId(HttpServletRequest request) {
        try {
            return getStub().getEnvelopeManagerSessionId(request);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getEnvelopeManagerSessionId(request);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getEnvelopeManagerSessionId()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Also passes the response and returns a full Session rather than an id String, with
     * SessionException passed through from the stub.
     */
    @Override
    public Session getEnvelopeManagerSession(HttpServletRequest request, HttpServletResponse response) throws SessionException {
        try {
            return getStub().getEnvelopeManagerSession(request, response);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getEnvelopeManagerSession(request, response);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getEnvelopeManagerSession()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Passes request, response and an Envelope named secondOption, and returns the Session from
     * the stub. No check is made before forwarding, so the Envelope goes out as whatever value the
     * caller holds, null included.
     */
    @Override
    public Session checkEnvelope(HttpServletRequest request, HttpServletResponse response, Envelope secondOption) throws SessionException {
        try {
            return getStub().checkEnvelope(request, response, secondOption);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().checkEnvelope(request, response, secondOption);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkEnvelope()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * One-argument overload that sends only the Envelope. Its ConnectorException message is the
     * same text as the three-argument overload below, so the method name in the message alone does
     * not tell which overload failed.
     */
    @Override
    public Session checkForRmiSubstitute(Envelope envelope) throws SessionException {
        try {
            return getStub().checkForRmiSubstitute(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().checkForRmiSubstitute(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkForRmiSubstitute()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * The imported java.net.UnknownHostException is not a subclass of RemoteException. When the
     * stub throws it, the catch blocks do not match, and it reaches the caller from the first
     * attempt without a retry or ConnectorException wrapping.
     */
    @Override
    public Session checkForRmiSubstitute(HttpServletRequest req, HttpServletResponse resp, SessionInfo remoteSessionInfo) throws SessionException, UnknownHostException {
        try {
            return getStub().checkForRmiSubstitute(req, resp, remoteSessionInfo);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().checkForRmiSubstitute(req, resp, remoteSessionInfo);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkForRmiSubstitute()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Boolean query keyed by sessionId. The answer comes from the stub on every call, and this
     * client keeps no record of sessions.
     */
    @Override
    public boolean isSessionRemote(String sessionId) {
        try {
            return getStub().isSessionRemote(sessionId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().isSessionRemote(sessionId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.isSessionRemote()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns the stub's String for the session id, with no local mapping or default. If a retry
     * happened, the caller gets exactly what the second attempt returned.
     */
    @Override
    public String getDeviceForSession(String sessionId) {
        try {
            return getStub().getDeviceForSession(sessionId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getDeviceForSession(sessionId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getDeviceForSession()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Takes remoteAddr as a String, whereas loginWebservice takes an InetAddress. The string is
     * forwarded without parsing, so its format is whatever the caller supplies.
     */
    @Override
    public Envelope lookupWebserviceSession(HttpServletRequest request, HttpServletResponse response, String remoteAddr) throws SessionException {
        try {
            return getStub().lookupWebserviceSession(request, response, remoteAddr); 
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().lookupWebserviceSession(request, response, remoteAddr);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.lookupWebserviceSession()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Sends the Envelope alone and returns the Session from the stub. The declared
     * SessionException can only come from the stub call, never from this class.
     */
    @Override
    public Session sessionSignatureCheck(Envelope envelope) throws SessionException {
        try {
            return getStub().sessionSignatureCheck(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().sessionSignatureCheck(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.sessionSignatureCheck()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Looks up a User by userId and passes the Envelope along. NotFoundException and
     * SessionException both come from the stub call and are not retried.
     */
    @Override
    public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException {
        try {
            return getStub().getUserByUserId(envelope, userId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUserByUserId(envelope, userId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserByUserId()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Group counterpart of getUserByUserId. It has the same two pass-through exceptions and
     * retries only on RemoteException.
     */
    @Override
    public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException {
        try {
            return getStub().getGroupByGroupId(envelope, groupId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getGroupByGroupId(envelope, groupId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getGroupByGroupId()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns the stub's List of User in one call. If the first attempt fails with
     * RemoteException, the retry requests the whole list again from the start.
     */
    @Override
    public List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllUsers(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getAllUsers(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllUsers()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns a Set<String> of ids instead of User objects. InsufficientRightsException passes
     * through like SessionException.
     */
    @Override
    public Set<String> getAllUserIds(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllUserIds(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getAllUserIds(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllUsers()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Single-user lookup returning a BaseUser. SessionException, InsufficientRightsException and
     * NotFoundException all pass through untouched.
     */
    @Override
    public BaseUser getBaseUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            return getStub().getBaseUser(envelope, userId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getBaseUser(envelope, userId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getBaseUser()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * List counterpart of getBaseUser, taking only the Envelope. NotFoundException is not declared
     * here.
     */
    @Override
    public List<BaseUser> getAllBaseUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllBaseUsers(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getAllBaseUsers(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllBaseUsers()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns a List of BaseUser chosen by the stub. This client applies no selection, sorting or
     * filtering of its own.
     */
    @Override
    public List<BaseUser> getDeviceUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getDeviceUsers(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getDeviceUsers(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getDeviceUsers()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Same signature shape as getAllUsers, but forwarded to the stub's getAllUsersWithStatics.
     * This client does not merge or compare the two results.
     */
    @Override
    public List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllUsersWithStatics(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getAllUsersWithStatics(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllUsersWithStatics()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns the stub's List of Group for the Envelope, with the usual two exceptions passed
     * through.
     */
    @Override
    public List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllGroups(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getAllGroups(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllGroups()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Declared with the raw type Set, so callers receive it without an element type, and any cast
     * of its elements is unchecked at compile time.
     */
    @Override
    public Set getAllGroupIds(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllGroupIds(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getAllGroupIds(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllGroups()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Forwards the Envelope and groupId and returns the stub's List of User. Unlike
     * getGroupByGroupId, it declares no NotFoundException, so that checked exception cannot appear
     * from this signature.
     */
    @Override
    public List<User> getUsersInGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getUsersInGroup(envelope, groupId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUsersInGroup(envelope, groupId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUsersInGroup()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns BaseUser objects rather than full User objects, exactly as the stub produces them at
     * the time of the call.
     */
    @Override
    public List<BaseUser> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getLoggedInUsers(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getLoggedInUsers(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getLoggedInUsers()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns a single LoginInfo for userId. InsufficientRightsException and SessionException come
     * from the stub.
     */
    @Override
    public LoginInfo getLoginInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getLoginInfo(envelope, userId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getLoginInfo(envelope, userId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getLoginInfo()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Adds an int count to the getLoginInfo arguments and returns a List. The count is not bounded
     * here, so 5 and -1 both reach the stub exactly as passed, on both attempts.
     */
    @Override
    public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, String userId, int count) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getLoginInfoForDashlet(envelope, userId, count);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getLoginInfoForDashlet(envelope, userId, count);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getLoginInfo()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Sends a UserEditData and a password. Six checked exceptions, from SessionException through
     * UserRightException, are declared, and each reaches the caller directly from the stub call.
     * This class applies no encoding to the password before forwarding it.
     */
    @Override
    public void addUser(Envelope envelope, UserEditData uData, String password) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException {
        try {
            getStub().addUser(envelope, uData, password);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().addUser(envelope, uData, password);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.addUser()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Update counterpart of addUser that takes no password. LicenseException and
     * AlreadyExistsException are not in its throws clause.
     */
    @Override
    public void editUser(Envelope envelope, UserEditData uData) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {
        try {
            getStub().editUser(envelope, uData);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().editUser(envelope, uData);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.editUser()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Sends the old and new password with the Envelope. NotMatchingPasswords is declared as a
     * checked exception and, like the others, comes from the stub without a retry.
     */
    @Override
    public void changeMyPassword(Envelope envelope, String oldPassword, String newPassword) throws SessionException, NotFoundException, NotMatchingPasswords {
        try {
            getStub().changeMyPassword(envelope, oldPassword, newPassword);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().changeMyPassword(envelope, oldPassword, newPassword);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.changeMyPassword()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Sets a password for the given userId without an old password. Unlike changeMyPassword, it
     * declares InsufficientRightsException.
     */
    @Override
    public void changeUserPassword(Envelope envelope, String userId, String newPassword) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            getStub().changeUserPassword(envelope, userId, newPassword);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().changeUserPassword(envelope, userId, newPassword);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.changeUserPassword()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Void delete by userId. If a RemoteException interrupts the first attempt, the same userId is
     * sent again in the retry.
     */
    @Override
    public void deleteUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            getStub().deleteUser(envelope, userId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().deleteUser(envelope, userId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.deleteUser()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Adds a group from a full Group object rather than an id. AlreadyExistsException is declared
     * here, but NotFoundException is not.
     */
    @Override
    public void addGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, AlreadyExistsException, UserRightException {
        try {
            getStub().addGroup(envelope, group);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().addGroup(envelope, group);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.addGroup()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Mirror of addGroup for updates: NotFoundException takes the place of AlreadyExistsException
     * in the throws clause.
     */
    @Override
    public void editGroup(Envelope envelope, Group group) throws SessionException, InsufficientRightsException, NotFoundException, UserRightException {
        try {
            getStub().editGroup(envelope, group);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().editGroup(envelope, group);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.editGroup()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Unlike deleteUser, this returns a boolean from the stub.
     */
    @Override
    public boolean deleteGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            // On success, the first attempt's boolean is returned at once. The retry below runs
            // only after a RemoteException, when no value was produced.
            return getStub().deleteGroup(envelope, groupId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().deleteGroup(envelope, groupId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.deleteGroup()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Fetches a GroupMembersData for groupId. The same type is what editGroupMembers accepts.
     */
    @Override
    public GroupMembersData getGroupMembersData(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            return getStub().getGroupMembersData(envelope, groupId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getGroupMembersData(envelope, groupId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getGroupMembersData()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Receives the Envelope under the short name env and sends the GroupMembersData to the stub's
     * editGroupMembers as it is.
     */
    @Override
    public void editGroupMembers(Envelope env, GroupMembersData gmd) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException {
        try {
            getStub().editGroupMembers(env, gmd);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().editGroupMembers(env, gmd);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getGroupMembersData()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Takes only a userId, with no Envelope, and declares no checked exceptions.
     */
    @Override
    public List<Location> getLocationsForUser(String userId) {
        try {
            return getStub().getLocationsForUser(userId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getLocationsForUser(userId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getLocationsForUser()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns the stub's List of Location for the Envelope, passing SessionException and
     * InsufficientRightsException through.
     */
    @Override
    public List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllLocations(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getAllLocations(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllLocations()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Boolean per-user query without an Envelope. isLocationNeededForAnyUser, below, takes no user
     * at all.
     */
    @Override
    public boolean isLocationNeededForUser(String userId) {
        try {
            return getStub().isLocationNeededForUser(userId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().isLocationNeededForUser(userId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.isLocationNeededForUser()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Parameterless boolean. Nothing is cached here, so each call goes to the stub.
     */
    @Override
    public boolean isLocationNeededForAnyUser() {
        try {
            return getStub().isLocationNeededForAnyUser();
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().isLocationNeededForAnyUser();
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.isLocationNeededForAnyUser()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Looks up a Right by name and passes an Envelope along. getRight(String), further down, takes
     * a name without an Envelope.
     */
    @Override
    public Right findRight(Envelope envelope, String rightName) throws SessionException, NotFoundException {
        try {
            return getStub().findRight(envelope, rightName);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().findRight(envelope, rightName);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.findRight()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Takes a Right and a locale String and returns a RightDescription. The locale is forwarded as
     * a plain string without validation.
     */
    @Override
    public RightDescription getRightInfo(Envelope envelope, Right right, String locale) throws SessionException, NotFoundException {
        try {
            return getStub().getRightInfo(envelope, right, locale);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getRightInfo(envelope, right, locale);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getRightInfo()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * The includeArchive flag is forwarded as given. getAllRights takes the same flag but returns
     * names as Strings rather than Right objects.
     */
    @Override
    public List<Right> getPacsRights(Envelope envelope, boolean includeArchive) throws SessionException {
        try {
            return getStub().getPacsRights(envelope, includeArchive);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getPacsRights(envelope, includeArchive);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getPacsRights()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Envelope overload. The Envelope-free overload with locale and exceptionType appears further
     * down, and Java chooses between them by parameter list at compile time.
     */
    @Override
    public List<RightDescription> getExtraRights(Envelope envelope, String locale, Right.RightType exceptionType) throws SessionException {
        try {
            return getStub().getExtraRights(envelope, locale, exceptionType);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getExtraRights(envelope, locale, exceptionType);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getExtraRights()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Envelope overload whose Envelope parameter is named sInfo and whose RightType parameter is
     * named rightDescription. All six values reach the stub in declaration order, so a currentId
     * of 0, for example, arrives as 0.
     */
    @Override
    public void addMaxUsageRight(Envelope sInfo, String rightName, int currentId, String numbered, String displayName, Right.RightType rightDescription) throws SessionException {
        try {
            getStub().addMaxUsageRight(sInfo, rightName, currentId, numbered, displayName, rightDescription);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().addMaxUsageRight(sInfo, rightName, currentId, numbered, displayName, rightDescription);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.addMaxUsageRight()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Looks up UserInfo by username, with sInfo as the Envelope. UserInfo is also the input type
     * of createUserEditData.
     */
    @Override
    public UserInfo getUserInfo(Envelope sInfo, String username) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getUserInfo(sInfo, username);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUserInfo(sInfo, username);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserInfo()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Parameterless String query. The value is fetched from the stub on each call rather than kept
     * in this client.
     */
    @Override
    public String getSystemUserid() {
        try {
            return getStub().getSystemUserid();
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getSystemUserid();
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserInfo()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Session lookup by id, with no Envelope and no checked exceptions.
     */
    @Override
    public SessionInfo getSessionInfo(String sessionId) {
        try {
            return getStub().getSessionInfo(sessionId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getSessionInfo(sessionId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getSessionInfo()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Same arguments and throws clause as addUser, but forwarded to the stub's
     * addUserWithEncodedPw. The password String is passed on unmodified.
     */
    @Override
    public void addUserWithEncodedPw(Envelope envelope, UserEditData uData, String password) throws SessionException, LicenseException, InsufficientRightsException, AlreadyExistsException, NotFoundException, UserRightException {
        try {
            getStub().addUserWithEncodedPw(envelope, uData, password);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().addUserWithEncodedPw(envelope, uData, password);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.addUserWithEncodedPw()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Counterpart of changeUserPassword for encoded passwords, with the same throws clause.
     */
    @Override
    public void changeUserEncodedPw(Envelope envelope, String userId, String encodedPw) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            getStub().changeUserEncodedPw(envelope, userId, encodedPw);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().changeUserEncodedPw(envelope, userId, encodedPw);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.changeUserEncodedPw()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns a String from the stub for userId. The throws clause lists
     * InsufficientRightsException before SessionException, which does not affect behaviour.
     */
    @Override
    public String getUserEncodedPw(Envelope envelope, String userId) throws InsufficientRightsException, SessionException {
        try {
            return getStub().getUserEncodedPw(envelope, userId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUserEncodedPw(envelope, userId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserEncodedPw()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Takes a Session rather than an Envelope, plus a UserInfo, and can pass through
     * OwnXMLParseException. SessionException is not declared.
     */
    @Override
    public UserEditData createUserEditData(Session session, UserInfo us) throws OwnXMLParseException {
        try {
            return getStub().createUserEditData(session, us);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().createUserEditData(session, us);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.createUserEditData()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns UserEditData for userId. It is the same type that addUser and editUser accept.
     */
    @Override
    public UserEditData getUserEditData(Envelope envelope, String userId) throws SessionException, NotFoundException, InsufficientRightsException {
        try {
            return getStub().getUserEditData(envelope, userId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUserEditData(envelope, userId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserEditData()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * The varargs Right values arrive as an array and go to the stub as one array argument.
     * Calling with no rights sends an empty array; an explicit null argument sends null.
     */
    @Override
    public Set<String> getUserIdsHavingRights(Envelope envelope, Right... rights) throws UserlandException, SessionException {
        try {
            return getStub().getUserIdsHavingRights(envelope, rights);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUserIdsHavingRights(envelope, rights);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserIdsForRights()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Same varargs handling as getUserIdsHavingRights, but the result is a Set of User objects.
     * With two rights, the stub receives an array of length 2.
     */
    @Override
    public Set<User> getUsersHavingRights(Envelope envelope, Right... ancestorRights) throws UserlandException, SessionException {
        try {
            return getStub().getUsersHavingRights(envelope, ancestorRights);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUsersHavingRights(envelope, ancestorRights);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUsersForRights()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Boolean answer for the Envelope. UserlandException and SessionException come straight from
     * the stub.
     */
    @Override
    public boolean hasUserWithMultipleSessionRight(Envelope envelope) throws UserlandException, SessionException {
        try {
            return getStub().hasUserWithMultipleSessionRight(envelope);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().hasUserWithMultipleSessionRight(envelope);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.hasUserWithMultipleSessionRight()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Envelope-free lookup by name. NotFoundException is its only declared checked exception.
     */
    @Override
    public Right getRight(String name) throws NotFoundException {
        try {
            return getStub().getRight(name);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getRight(name);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getRight()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Envelope-free overload of getExtraRights, declaring no checked exceptions.
     */
    @Override
    public List<RightDescription> getExtraRights(String locale, Right.RightType exceptionType) {
        try {
            return getStub().getExtraRights(locale, exceptionType);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getExtraRights(locale, exceptionType);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getExtraRights()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns a Set of right names as Strings. The includeArchive flag is forwarded unchanged,
     * whether true or false.
     */
    @Override
    public Set<String> getAllRights(Envelope envelope, boolean includeArchive) throws SessionException {
        try {
            return getStub().getAllRights(envelope, includeArchive);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getAllRights(envelope, includeArchive);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllRightName()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Overload without an Envelope that takes maxNumber where the other overload takes currentId.
     * Its parameter list spans two source lines but is an ordinary five-parameter method.
     */
    @Override
    public void addMaxUsageRight(String systemRightName, int
            maxNumber, String numbered, String displayName, Right.RightType rightDescription) {
        try {
            getStub().addMaxUsageRight(systemRightName, maxNumber, numbered, displayName, rightDescription);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().addMaxUsageRight(systemRightName, maxNumber, numbered, displayName, rightDescription);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.addMaxUsageRight()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Exports one user as UserXmlData. ExportImportException is its only checked exception, so no
     * SessionException is declared despite the Envelope parameter.
     */
    @Override
    public UserXmlData getUserXmlData(Envelope env, String userId) throws ExportImportException {
        try {
            return getStub().getUserXmlData(env, userId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUserXmlData(env, userId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserXmlData()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Import counterpart of getUserXmlData. overwrite is forwarded as given, and an
     * AlreadyExistsException from the stub is passed through.
     */
    @Override
    public void saveUserXmlData(Envelope env, UserXmlData userData, boolean overwrite) throws AlreadyExistsException, ExportImportException {
        try {
            getStub().saveUserXmlData(env, userData, overwrite);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().saveUserXmlData(env, userData, overwrite);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.saveUserXmlData()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns a Set of UserXmlData for groupId, with ExportImportException from the stub passed
     * through.
     */
    @Override
    public Set<UserXmlData> getUsersXmlDataInGroup(Envelope env, String groupId) throws ExportImportException {
        try {
            return getStub().getUsersXmlDataInGroup(env, groupId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUsersXmlDataInGroup(env, groupId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUsersXmlDataInGroup()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * The two independent flags, ignoreSystem and addSystem, are forwarded as given. All four
     * combinations reach the stub, and this class rejects none of them.
     */
    @Override
    public Set<UserXmlData> getAllUsersXmlData(Envelope env, boolean ignoreSystem, boolean addSystem) throws ExportImportException {
        try {
            return getStub().getAllUsersXmlData(env, ignoreSystem, addSystem);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getAllUsersXmlData(env, ignoreSystem, addSystem);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllUsersXmlData()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Exports one group as GroupXmlData, with only ExportImportException declared.
     */
    @Override
    public GroupXmlData getGroupXmlData(Envelope env, String groupId) throws ExportImportException {
        try {
            return getStub().getGroupXmlData(env, groupId);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getGroupXmlData(env, groupId);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getGroupXmlData()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Returns a Set of GroupXmlData for the Envelope, with no selection done here.
     */
    @Override
    public Set<GroupXmlData> getAllGroupsXmlData(Envelope env) throws ExportImportException {
        try {
            return getStub().getAllGroupsXmlData(env);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getAllGroupsXmlData(env);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllGroupsXmlData()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Group import with the same overwrite flag and exceptions as saveUserXmlData.
     */
    @Override
    public void saveGroupXmlData(Envelope env, GroupXmlData groupData, boolean overwrite) throws AlreadyExistsException, ExportImportException {
        try {
            getStub().saveGroupXmlData(env, groupData, overwrite);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().saveGroupXmlData(env, groupData, overwrite);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.saveGroupXmlData()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Location import with the same overwrite flag and exceptions as saveUserXmlData.
     */
    @Override
    public void saveLocation(Envelope env, Location location, boolean overwrite) throws AlreadyExistsException, ExportImportException {
        try {
            getStub().saveLocation(env, location, overwrite);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().saveLocation(env, location, overwrite);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.saveLocation()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * The Set<Integer> of ids is passed as it is. An empty set is forwarded like any other, and
     * NotFoundException comes from the stub.
     */
    @Override
    public Set<Location> getLocationByIds(Set<Integer> allowedLocations) throws NotFoundException {
        try {
            return getStub().getLocationByIds(allowedLocations);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getLocationByIds(allowedLocations);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getLocationByIds()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * java.sql.SQLException is not a RemoteException. An SQLException thrown by the stub therefore
     * escapes the catch blocks and reaches the caller from the first attempt, unwrapped.
     */
    @Override
    public int getNumOfUsageForRight(String rightName) throws SQLException {
        try {
            return getStub().getNumOfUsageForRight(rightName);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getNumOfUsageForRight(rightName);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.getNumOfUsageForRight()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Parameterless void call with no checked exceptions. A successful retry returns normally.
     */
    @Override
    public void check78Upgrade() {
        try {
            getStub().check78Upgrade();
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().check78Upgrade();
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.check78Upgrade()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * As in getNumOfUsageForRight, an SQLException from the stub passes through without a retry.
     */
    @Override
    public void checkInitUserEffectiveRights() throws SQLException {
        try {
            getStub().checkInitUserEffectiveRights();
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().checkInitUserEffectiveRights();
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkInitUserEffectiveRights()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Parameterless void call with no checked exceptions, so only ConnectorException or a runtime
     * exception can leave it.
     */
    @Override
    public void handleTimeouts() {
        try {
            getStub().handleTimeouts();
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().handleTimeouts();
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.handleTimeouts()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }

    /**
     * Takes a Session named userInfo and a String named scanXml. InsufficientRightsException is
     * its only declared checked exception.
     */
    @Override
    public void removeUserWorkstation(Session userInfo, String scanXml) throws InsufficientRightsException {
        try {
            getStub().removeUserWorkstation(userInfo, scanXml);
        } catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().removeUserWorkstation(userInfo, scanXml);
            } catch (RemoteException ex) {
                invalidateStub();
                throw new ConnectorException("RMI call (UserManagerFacadeRMI.removeUserWorkstation()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
            }
        }
    }
}
