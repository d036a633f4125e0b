/*
 * Implements UserManagerFacade on the client side by forwarding calls over Java RMI to the object
 * looked up as UserManagerFacade at the given host and port. Each method gets the stub from the
 * inherited getStub, passes its arguments on and returns the remote result. If the first call
 * throws RemoteException, the method calls invalidateStub and makes one more remote call. If that
 * also throws RemoteException, it calls invalidateStub again and throws ConnectorException, with a
 * message naming a remote method, host, port and registry name. Other exceptions, such as
 * SessionException or NotFoundException, reach the caller from whichever attempt raised them.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.rmi;

import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.MultilevelConfirmData;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingContacts;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingPassword;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.infoAboutUsers;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserImportResult;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserRequestData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.ViewerProfileBackupPageData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.InvalidCharacterException;
import com.calretro.pacs.modules.gwt.exception.StopProliferationException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ContactException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidPasswordException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.GetLocationsResult;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Declares no fields of its own. The stub, host, port and registryName all come from
 * RMIClientBase, which is parameterised with UserManagerFacadeRMI so that getStub hands back that
 * remote interface.
 */
public class UserManagerFacadeRMIClient extends RMIClientBase<UserManagerFacadeRMI> implements UserManagerFacade {

    /**
     * Passes host and port to the base class constructor together with the fixed name
     * UserManagerFacade. The methods below read host, port and registryName back from the base
     * class when they build a failure message.
     */
    public UserManagerFacadeRMIClient(String host, int port) {
        super(host, port, "UserManagerFacade");
    }

    /**
     * Returns the remote flag unchanged. A connection failure never turns into a default false:
     * after two RemoteExceptions the method throws. Trace: the first call throws RemoteException,
     * invalidateStub runs, the second call returns true, and the caller gets true without learning
     * of the first failure.
     */
    @Override
    public boolean isTesting() {
        // First attempt through the current stub. Any exception other than RemoteException leaves
        // the method here unchanged and is not retried.
        try {
            return getStub().isTesting();
        } catch (RemoteException ex) {
            // Runs before the second getStub call, so the retry starts only after the stub that
            // failed has been invalidated. The first RemoteException is dropped here; only the
            // second one is ever reported.
            invalidateStub();
        }
        // Second and last attempt. There is no loop, so any method in this class makes at most two
        // remote calls per invocation.
        try {
            return getStub().isTesting();
        } catch (RemoteException ex) {
            // Invalidated again before throwing, so the next call made on this client also begins
            // after an invalidateStub call.
            invalidateStub();
            // The method declares no checked exceptions yet throws this, so ConnectorException
            // must be unchecked and callers get no compile-time warning about it. The second
            // RemoteException is kept as its cause for diagnosis.
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.isTesting()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Forwards the request data, hashed password, sessita instance id and cmd flag as given and
     * returns the remote Envelope. No hashing or checking of the password happens on this side. A
     * SessionException raised remotely propagates from the first attempt with no retry.
     */
    @Override
    public Envelope login(UserRequestData userRequestData, String hashedPassword, String sessitaInstanceId, boolean cmd) throws SessionException {
        try {
            return getStub().login(userRequestData, hashedPassword, sessitaInstanceId, cmd);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().login(userRequestData, hashedPassword, sessitaInstanceId, cmd);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.login()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Has the same shape as login, but sends a caller-chosen sessionId instead of an instance id
     * and cmd flag. The returned Envelope is whatever the server produced for that id.
     */
    @Override
    public Envelope loginForSessionId(UserRequestData userRequestData, String hashedPassword, String sessionId) throws SessionException {
        try {
            return getStub().loginForSessionId(userRequestData, hashedPassword, sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().loginForSessionId(userRequestData, hashedPassword, sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginForSessionId()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Adds the int locationId to the login arguments. Nothing here checks the id against the list
     * that getLocationsForUser returns, so any int, zero or negative included, reaches the server
     * as is.
     */
    @Override
    public Envelope loginWithLocation(UserRequestData userRequestData, String hashedPassword, String sessitaInstanceId, int locationId, boolean cmd) throws SessionException {
        try {
            return getStub().loginWithLocation(userRequestData, hashedPassword, sessitaInstanceId, locationId, cmd);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().loginWithLocation(userRequestData, hashedPassword, sessitaInstanceId, locationId, cmd);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginWithLocation()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the request data together with an existing Envelope and returns the remote String
     * unchanged. Nothing on this side caches the code or compares it with an earlier one, so every
     * call asks the server again.
     */
    @Override
    public String getMultilevelAuthCode(UserRequestData requestData, Envelope envelope) throws SessionException {
        try {
            return getStub().getMultilevelAuthCode(requestData, envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getMultilevelAuthCode(requestData, envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMultilevelAuthCode()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the Session the server creates for userId. The request data and userId travel as
     * separate arguments and are not checked against each other here.
     */
    @Override
    public Session createPrefetchSession(UserRequestData userRequestData, String userId) throws SessionException {
        try {
            return getStub().createPrefetchSession(userRequestData, userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().createPrefetchSession(userRequestData, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.createPrefetchSession()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the request data to the remote logout. This client keeps no record of logged-in
     * sessions, so the outcome depends only on the server and on whether an exception comes back.
     */
    @Override
    public void logout(UserRequestData userRequestData) throws SessionException {
        try {
            getStub().logout(userRequestData);
            // Without this return, a successful first call would fall through into the second try
            // block and send the logout a second time.
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().logout(userRequestData);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.logout()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Identifies the session through the request data, whereas recreateUserSession below takes
     * only a userId. Both return nothing and report problems only by exception.
     */
    @Override
    public void recreateMySession(UserRequestData userRequestData) throws SessionException {
        try {
            getStub().recreateMySession(userRequestData);
            // Same early exit as in logout: it keeps a successful call from running the retry
            // block.
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().recreateMySession(userRequestData);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.recreateMySession()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends only the userId. No Envelope or request data goes with this call, so no caller
     * credentials travel with it.
     */
    @Override
    public void recreateUserSession(String userId) throws SessionException {
        try {
            getStub().recreateUserSession(userId);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().recreateUserSession(userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.recreateUserSession()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns nothing. A normal return means only that neither attempt threw; a rejected session
     * id shows up as SessionException from the remote side.
     */
    @Override
    public void checkSession(String sessionId) throws SessionException {
        try {
            getStub().checkSession(sessionId);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().checkSession(sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkSession()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Takes no arguments and returns the remote Envelope. Nothing is cached here, so each call
     * makes a new remote request.
     */
    @Override
    public Envelope loginServiceForLicenceExtension() throws SessionException {
        try {
            return getStub().loginServiceForLicenceExtension();
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().loginServiceForLicenceExtension();
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginServiceForLicenceExtension()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the Envelope and the new viewerId. Nothing on this side changes the Envelope object
     * the caller holds.
     */
    @Override
    public void updateViewerId(Envelope envelope, String viewerId) throws SessionException {
        try {
            getStub().updateViewerId(envelope, viewerId);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().updateViewerId(envelope, viewerId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.updateViewerId()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the device id in the place of the password, and clientIp as an InetAddress object. No
     * address lookup or conversion happens here before the call.
     */
    @Override
    public Envelope loginWebservice(UserRequestData request, String deviceIdAsPassword, InetAddress clientIp) throws SessionException {
        try {
            return getStub().loginWebservice(request, deviceIdAsPassword, clientIp);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().loginWebservice(request, deviceIdAsPassword, clientIp);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginWebservice()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Passes the request, userId and client address straight through. Unlike loginWebservice, no
     * password-like argument is sent.
     */
    @Override
    public Envelope loginWithKeyIntoAddress(UserRequestData request, String userId, InetAddress clientIp) throws SessionException {
        try {
            return getStub().loginWithKeyIntoAddress(request, userId, clientIp);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().loginWithKeyIntoAddress(request, userId, clientIp);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginWithKeyIntoAddress()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Looks up targets by plain username, with no Envelope. It declares no checked exception, so
     * besides runtime exceptions from the stub call, the only failure this class itself adds is
     * ConnectorException after two attempts.
     */
    @Override
    public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String username) {
        try {
            return getStub().collectAvailableConfirmTargetList(username);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().collectAvailableConfirmTargetList(username);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.collectAvailableConfirmTargetList()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote boolean. After two failed attempts the caller gets ConnectorException,
     * not false, so a connection problem is never read as the setting being off.
     */
    @Override
    public boolean isMultilevelAuthSet() {
        try {
            return getStub().isMultilevelAuthSet();
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().isMultilevelAuthSet();
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.isMultilevelAuthSet()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the Set exactly as received. An empty set here is what the server sent; this class
     * never supplies a fallback value.
     */
    @Override
    public Set<LoginAuthType> getEnabledMultilevelAuthTypes() {
        try {
            return getStub().getEnabledMultilevelAuthTypes();
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getEnabledMultilevelAuthTypes();
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getEnabledMultilevelAuthTypes()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote ClientStuff for the given request, randKey and loginParam. None of the
     * three is checked or altered before sending.
     */
    @Override
    public ClientStuff multilevelLogin(UserRequestData req, String randKey, LoginParam loginParam) throws SessionException {
        try {
            return getStub().multilevelLogin(req, randKey, loginParam);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().multilevelLogin(req, randKey, loginParam);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.multilevelLogin()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote count for the given LoginAuthType. A failure raises ConnectorException
     * instead of yielding 0, so callers can take 0 as a real answer.
     */
    @Override
    public int countUsersCannotLogin(LoginAuthType loginAuthType) {
        try {
            return getStub().countUsersCannotLogin(loginAuthType);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().countUsersCannotLogin(loginAuthType);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.countUsersCannotLogin()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the raw byte array from the server for the given LoginWithKeyModule, without looking
     * at the bytes. loginServiceVerify below takes the same module type along with signed bytes.
     */
    @Override
    public byte[] loginServiceRequest(LoginWithKeyModule module) throws SessionException {
        try {
            return getStub().loginServiceRequest(module);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().loginServiceRequest(module);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginServiceRequest()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the module, the signed bytes and the peer address as a String, where loginWebservice
     * uses an InetAddress, and returns the remote Envelope.
     */
    @Override
    public Envelope loginServiceVerify(LoginWithKeyModule module, byte[] signedData, String peerIpStr) throws SessionException {
        try {
            return getStub().loginServiceVerify(module, signedData, peerIpStr);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().loginServiceVerify(module, signedData, peerIpStr);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.loginServiceVerify()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns nothing when the check passes. Only the absence of an exception tells the caller
     * that the remote check found no problem with reqData and userId.
     */
    @Override
    public void checkGuiLoginPermitted(UserRequestData reqData, String userId) throws SessionException {
        try {
            getStub().checkGuiLoginPermitted(reqData, userId);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().checkGuiLoginPermitted(reqData, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkGuiLoginPermitted()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Boolean lookup by userId alone. Nothing is cached, so repeated calls for the same user each
     * go to the server.
     */
    @Override
    public boolean isWebserviceUser(String userId) {
        try {
            return getStub().isWebserviceUser(userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().isWebserviceUser(userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.isWebserviceUser()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * EnumSet is serialisable rather than a remote object, so RMI hands back a copy. Changes the
     * caller makes to the returned set stay local to that object.
     */
    @Override
    public EnumSet<PreferenceEnum> getUserDbWebviewerSettingKeys() {
        try {
            return getStub().getUserDbWebviewerSettingKeys();
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUserDbWebviewerSettingKeys();
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserDbWebviewerSettingKeys()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the settings for userId as an EnumMap from PreferenceEnum to String. Like the key
     * set above, it arrives as a serialised copy, so editing it changes nothing on the server.
     */
    @Override
    public EnumMap<PreferenceEnum, String> loadUserDbWebviewerSettings(String userId) {
        try {
            return getStub().loadUserDbWebviewerSettings(userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().loadUserDbWebviewerSettings(userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.loadUserDbWebviewerSettings()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Void removal keyed by userId only. No Envelope is sent, so the request carries no caller
     * session.
     */
    @Override
    public void deleteUserDbWebviewerSettings(String userId) {
        try {
            getStub().deleteUserDbWebviewerSettings(userId);
            // Keeps a successful delete from falling into the retry block and being sent twice.
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().deleteUserDbWebviewerSettings(userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.deleteUserDbWebviewerSettings()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the shared session info and deviceId to the remote wrapRmiSession. When that first
     * call succeeds, its Session is returned directly.
     */
    @Override
    public Session wrapRmiSession(SharedRmiSessionInfo info, String deviceId) throws SessionException {
        try {
            return getStub().wrapRmiSession(info, deviceId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().handleTimeouts();

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.removeUserWorkstation()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
        return null;
    }

    /**
     * Forwards sessionId and the doRemove flag as given. When the first remote call succeeds, its
     * SharedRmiSessionInfo is returned directly.
     */
    @Override
    public SharedRmiSessionInfo getSharedRmiSessionInfo(String sessionId, boolean doRemove) {
        try {
            return getStub().getSharedRmiSessionInfo(sessionId, doRemove);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().handleTimeouts();

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.removeUserWorkstation()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
        return null;
    }

    /**
     * Void update keyed by sessionId. A SessionException passes through from whichever of the two
     * attempts raised it.
     */
    @Override
    public void updateLastSeen(String sessionId) throws SessionException {
        try {
            getStub().updateLastSeen(sessionId);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().updateLastSeen(sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.updateLastSeen()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the List of SessionInfo the server builds for the given Envelope. Unlike
     * getUserSessions, no target userId is sent.
     */
    @Override
    public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException {
        try {
            return getStub().getMySessions(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getMySessions(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMySessions()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Adds a target userId to the Envelope. InsufficientRightsException, declared beside
     * SessionException, reaches the caller from the remote side unchanged, since only
     * RemoteException is caught.
     */
    @Override
    public List<SessionInfo> getUserSessions(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getUserSessions(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUserSessions(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserSessions()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the caller's Envelope and the id of the session to end. It returns nothing, so success
     * is shown only by the lack of an exception.
     */
    @Override
    public void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException {
        try {
            getStub().logoutSession(envelope, sessionId);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().logoutSession(envelope, sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.logoutSession()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Declares no checked exception, unlike getSessitaSession just below, yet it can still end in
     * ConnectorException after two failed attempts. Callers that rely on the signature alone
     * should allow for that runtime exception.
     */
    @Override
    public Session getSessitaSessionNoEx(UserRequestData userRequestData) {
        try {
            return getStub().getSessitaSessionNoEx(userRequestData);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getSessitaSessionNoEx(userRequestData);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getSessitaSessionNoEx()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Takes the same request data as the NoEx variant, but SessionException is part of the
     * signature and propagates from the remote call.
     */
    @Override
    public Session getSessitaSession(UserRequestData userRequestData) throws SessionException {
        try {
            return getStub().getSessitaSession(userRequestData);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getSessitaSession(userRequestData);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getSessitaSession()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Differs from getSessitaSession only in which remote method it calls. This class adds no
     * logic of its own to either one.
     */
    @Override
    public Session getEnvelopeManagerSession(UserRequestData userRequestData) throws SessionException {
        try {
            return getStub().getEnvelopeManagerSession(userRequestData);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getEnvelopeManagerSession(userRequestData);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getEnvelopeManagerSession()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends an existing Session and a userName and returns the Session the server gives back. The
     * Session argument is sent as is and not changed here.
     */
    @Override
    public Session getSessionForLogging(Session session, String userName) throws SessionException {
        try {
            return getStub().getSessionForLogging(session, userName);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getSessionForLogging(session, userName);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getSessionForLogging()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends request data and an Envelope and returns the remote Session. A rejected pairing
     * arrives as SessionException rather than as a null return produced on this side.
     */
    @Override
    public Session checkEnvelope(UserRequestData reqData, Envelope env) throws SessionException {
        try {
            return getStub().checkEnvelope(reqData, env);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().checkEnvelope(reqData, env);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkEnvelope()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * One of two overloads: this one takes an Envelope, the next a UserRequestData. Java picks
     * between them by the static type of the argument at the call site.
     */
    @Override
    public Session checkForRmiSubstitute(Envelope envelope) throws SessionException {
        try {
            return getStub().checkForRmiSubstitute(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().checkForRmiSubstitute(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkForRmiSubstitute()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * UserRequestData overload. Its failure message reads the same as the Envelope overload's, so
     * a ConnectorException message alone does not show which of the two was called.
     */
    @Override
    public Session checkForRmiSubstitute(UserRequestData requestData) throws SessionException {
        try {
            return getStub().checkForRmiSubstitute(requestData);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().checkForRmiSubstitute(requestData);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkForRmiSubstitute()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Boolean query by sessionId. As with the other queries that take no Envelope, no caller
     * credentials are sent.
     */
    @Override
    public boolean isSessionRemote(String sessionId) {
        try {
            return getStub().isSessionRemote(sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().isSessionRemote(sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.isSessionRemote()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the device String for sessId as received. No local mapping or cache stands between
     * caller and server.
     */
    @Override
    public String getDeviceForSession(String sessId) {
        try {
            return getStub().getDeviceForSession(sessId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getDeviceForSession(sessId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getDeviceForSession()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns an Envelope for the given sessionId, with reqData sent alongside. Each call gets a
     * fresh result from the server.
     */
    @Override
    public Envelope lookupWebserviceSession(UserRequestData reqData, String sessionId) throws SessionException {
        try {
            return getStub().lookupWebserviceSession(reqData, sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().lookupWebserviceSession(reqData, sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.lookupWebserviceSession()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the Envelope and returns the Session the server returns. No signature computation or
     * comparison happens on this side.
     */
    @Override
    public Session sessionSignatureCheck(Envelope envelope) throws SessionException {
        try {
            return getStub().sessionSignatureCheck(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().sessionSignatureCheck(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.sessionSignatureCheck()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Boolean lookup by userId with no Envelope. The answer comes fresh from the server on every
     * call.
     */
    @Override
    public boolean isStaticUser(String userId) {
        try {
            return getStub().isStaticUser(userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().isStaticUser(userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.isStaticUser()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the Session for sessionId from the server. A SessionException raised there
     * propagates unchanged.
     */
    @Override
    public Session getSessionById(String sessionId) throws SessionException {
        try {
            return getStub().getSessionById(sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getSessionById(sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getSessionById()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the caller's Envelope and the wanted userId. NotFoundException and SessionException
     * are both declared, and either one propagates from the remote call without a retry.
     */
    @Override
    public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException {
        try {
            return getStub().getUserByUserId(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUserByUserId(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserByUserId()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Group counterpart of getUserByUserId, with the same Envelope-plus-id arguments and the same
     * two declared exceptions passing through.
     */
    @Override
    public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException {
        try {
            return getStub().getGroupByGroupId(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getGroupByGroupId(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getGroupByGroupId()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the whole remote List of User in one response. The signature offers no paging, so
     * list size is bounded only by what the server sends.
     */
    @Override
    public List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllUsers(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getAllUsers(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllUsers()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the ids only, as a Set of String, for the Envelope's caller.
     */
    @Override
    public Set<String> getAllUserIds(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllUserIds(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getAllUserIds(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllUsers()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Forwards needUserNameDisplay as given. This class never reads the flag; its effect on the
     * returned BaseUser is decided remotely.
     */
    @Override
    public BaseUser getBaseUser(Envelope envelope, String userId, boolean needUserNameDisplay) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            return getStub().getBaseUser(envelope, userId, needUserNameDisplay);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getBaseUser(envelope, userId, needUserNameDisplay);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getBaseUser()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * List form of getBaseUser covering all users. The same needUserNameDisplay flag is forwarded
     * unchanged.
     */
    @Override
    public List<BaseUser> getAllBaseUsers(Envelope envelope, boolean needUserNameDisplay) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllBaseUsers(envelope, needUserNameDisplay);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getAllBaseUsers(envelope, needUserNameDisplay);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllBaseUsers()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Separate remote call from getAllUsers. The List returned is whatever the remote
     * getAllUsersWithStatics yields; no merging with getAllUsers happens here.
     */
    @Override
    public List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllUsersWithStatics(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getAllUsersWithStatics(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllUsersWithStatics()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote List of Group. InsufficientRightsException from the server reaches the
     * caller unchanged.
     */
    @Override
    public List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllGroups(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getAllGroups(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllGroups()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Id-only counterpart of getAllGroups, returning a Set of String.
     */
    @Override
    public Set<String> getAllGroupIds(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllGroupIds(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getAllGroupIds(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllGroups()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote List of User for groupId. An unknown groupId is handled by the server;
     * nothing is checked here.
     */
    @Override
    public List<User> getUsersInGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getUsersInGroup(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUsersInGroup(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUsersInGroup()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * BaseUser form of getUsersInGroup. The needUserName flag is forwarded as given.
     */
    @Override
    public List<BaseUser> getBaseUsersInGroup(Envelope envelope, String groupId, boolean needUserName) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getBaseUsersInGroup(envelope, groupId, needUserName);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getBaseUsersInGroup(envelope, groupId, needUserName);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getBaseUsersInGroup()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote List of BaseUser for the Envelope's caller. Nothing is cached, so two
     * calls may return different lists.
     */
    @Override
    public List<BaseUser> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getLoggedInUsers(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getLoggedInUsers(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getLoggedInUsers()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns a Map from String to LoginInfo exactly as the server built it. What the keys contain
     * is decided on the remote side.
     */
    @Override
    public Map<String, LoginInfo> getLoggedInUserLoginInfo(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getLoggedInUserLoginInfo(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getLoggedInUserLoginInfo(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getLoggedInUserLoginInfo()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Single-user form of the login info query, keyed by userId.
     */
    @Override
    public LoginInfo getLoginInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getLoginInfo(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getLoginInfo(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getLoginInfo()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Forwards group and limit untouched. No bound check happens here, so zero or a negative limit
     * reaches the server as is.
     */
    @Override
    public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, String group, int limit) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getLoginInfoForDashlet(envelope, group, limit);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getLoginInfoForDashlet(envelope, group, limit);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getLoginInfo()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends pw as given, whereas addUserWithEncodedPw further down takes an encoded password.
     * skipMfaValidation is forwarded without checks, and checked exceptions such as SQLException
     * and LicenseException pass through because only RemoteException is caught.
     */
    @Override
    public void addUser(Envelope envelope, UserEditData userEditData, String pw, boolean skipMfaValidation) throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException {
        try {
            getStub().addUser(envelope, userEditData, pw, skipMfaValidation);
            // Stops after a successful add. Falling through would send the same userEditData a
            // second time.
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().addUser(envelope, userEditData, pw, skipMfaValidation);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.addUser()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Edit counterpart of addUser with the same arguments. It declares fewer checked exceptions,
     * and those pass through unchanged.
     */
    @Override
    public void editUser(Envelope envelope, UserEditData userEditData, String pw, boolean skipMfaValidation) throws SessionException, SQLException, UserlandException {
        try {
            getStub().editUser(envelope, userEditData, pw, skipMfaValidation);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().editUser(envelope, userEditData, pw, skipMfaValidation);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.editUser()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the old and new password strings as given. The checks that can end in
     * NotMatchingPasswords or InvalidPasswordException are not made here, so these exceptions come
     * only from the remote call.
     */
    @Override
    public void changeMyPassword(Envelope envelope, String oldPw, String newPw) throws SessionException, NotFoundException, NotMatchingPasswords, InvalidPasswordException, SQLException {
        try {
            getStub().changeMyPassword(envelope, oldPw, newPw);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().changeMyPassword(envelope, oldPw, newPw);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.changeMyPassword()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sets newPw for another user named by userId. Unlike changeMyPassword, no old password is
     * sent, and the caller's Envelope is what the server can check rights against.
     */
    @Override
    public void changeUserPassword(Envelope envelope, String userId, String newPw) throws SessionException, InsufficientRightsException, NotFoundException, InvalidPasswordException, SQLException {
        try {
            getStub().changeUserPassword(envelope, userId, newPw);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().changeUserPassword(envelope, userId, newPw);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.changeUserPassword()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Void delete by userId. NotFoundException and InsufficientRightsException pass through from
     * the remote side.
     */
    @Override
    public void deleteUser(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            getStub().deleteUser(envelope, userId);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().deleteUser(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.deleteUser()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Separate remote method from deleteUser with the same arguments. This client treats both the
     * same way and adds nothing to tell them apart.
     */
    @Override
    public void deleteUserLocal(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            getStub().deleteUserLocal(envelope, userId);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().deleteUserLocal(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.deleteUserLocal()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote UserGroupName for userGroupId. No local lookup is attempted first.
     */
    @Override
    public UserGroupName getUserGroupNameById(Envelope envelope, String userGroupId) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getUserGroupNameById(envelope, userGroupId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUserGroupNameById(envelope, userGroupId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserGroupNameById()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Under RMI the existing list is passed by copy, so nothing the server does to it appears in
     * the caller's list. The matches come back as a separate List, and limit and both flags are
     * forwarded unchanged.
     */
    @Override
    public List<UserGroupName> getMatchingUserNames(Envelope envelope, String startsWith, int limit, List<UserGroupName> existing, boolean showGroups, boolean noFilter) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getMatchingUserNames(envelope, startsWith, limit, existing, showGroups, noFilter);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getMatchingUserNames(envelope, startsWith, limit, existing, showGroups, noFilter);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMatchingUserNames()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Like getMatchingUserNames, but it also sends senderId and takes no showGroups flag. The
     * existing list is again sent as a copy.
     */
    @Override
    public List<UserGroupName> getMatchingVisibleUserNames(Envelope envelope, String senderId, String startsWith, int limit, List<UserGroupName> existing, boolean noFilter) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getMatchingVisibleUserNames(envelope, senderId, startsWith, limit, existing, noFilter);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getMatchingVisibleUserNames(envelope, senderId, startsWith, limit, existing, noFilter);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMatchingVisibleUserNames()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends startsWith and maxSize only, with no existing list. The size bound is applied, if at
     * all, on the server.
     */
    @Override
    public List<UserGroupName> getMatchingDeviceUserNames(Envelope envelope, String startsWith, int maxSize) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getMatchingDeviceUserNames(envelope, startsWith, maxSize);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getMatchingDeviceUserNames(envelope, startsWith, maxSize);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMatchingDeviceUserNames()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * BaseUser form of the prefix search. The existing list of BaseUser and the showGroups flag
     * are forwarded as given.
     */
    @Override
    public List<BaseUser> getMatchingBaseUsers(Envelope envelope, String startsWith, int limit, List<BaseUser> existing, boolean showGroups) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getMatchingBaseUsers(envelope, startsWith, limit, existing, showGroups);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getMatchingBaseUsers(envelope, startsWith, limit, existing, showGroups);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMatchingBaseUsers()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Group-name prefix search that returns plain Strings. The existing list is sent along
     * unchanged.
     */
    @Override
    public List<String> getMatchingGroups(Envelope envelope, String startsWith, int limit, List<String> existing) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getMatchingGroups(envelope, startsWith, limit, existing);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getMatchingGroups(envelope, startsWith, limit, existing);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMatchingGroups()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Searches within groupId, with inGroup choosing the side, and returns GroupMemberUser
     * objects. This overload is chosen when a single String groupId and a boolean are passed.
     */
    @Override
    public List<GroupMemberUser> getMatchingGroupMembers(Envelope envelope, String startsWith, String groupId, boolean inGroup, int maxSize, List<GroupMemberUser> existing) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getMatchingGroupMembers(envelope, startsWith, groupId, inGroup, maxSize, existing);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getMatchingGroupMembers(envelope, startsWith, groupId, inGroup, maxSize, existing);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMatchingGroupMembers()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Overload that takes several group ids as a String array and returns BaseUser. It shares its
     * failure message text with the single-group overload.
     */
    @Override
    public List<BaseUser> getMatchingGroupMembers(Envelope envelope, String startsWith, String[] givenGroupIds, int maxSize, List<BaseUser> existing) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getMatchingGroupMembers(envelope, startsWith, givenGroupIds, maxSize, existing);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getMatchingGroupMembers(envelope, startsWith, givenGroupIds, maxSize, existing);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMatchingGroupMembers()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Prefix search with maxSize and an existing BaseUser list. Both are forwarded unchanged.
     */
    @Override
    public List<BaseUser> getMatchingRadiologists(Envelope envelope, String startsWith, int maxSize, List<BaseUser> existing) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getMatchingRadiologists(envelope, startsWith, maxSize, existing);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getMatchingRadiologists(envelope, startsWith, maxSize, existing);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMatchingRadiologists()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Declares only NotFoundException, not SessionException, even though an Envelope is sent. A
     * session problem from the server would therefore have to surface as some other exception.
     */
    @Override
    public String getResolvedAuthAgent(Envelope envelope, String userId) throws NotFoundException {
        try {
            return getStub().getResolvedAuthAgent(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getResolvedAuthAgent(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getResolvedAuthAgent()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Void call with the given Envelope. UserlandException and SessionException from the server
     * propagate unchanged.
     */
    @Override
    public void initUserAccountType(Envelope systemEnvelope) throws SessionException, UserlandException {
        try {
            getStub().initUserAccountType(systemEnvelope);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().initUserAccountType(systemEnvelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.initUserAccountType()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the whole userIds array in a single remote call. No per-id loop runs here, so a
     * partial outcome for some ids is decided on the server.
     */
    @Override
    public void lockUsers(Envelope envelope, String[] userIds) throws SessionException, InsufficientRightsException {
        try {
            getStub().lockUsers(envelope, userIds);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().lockUsers(envelope, userIds);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.lockUsers()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the int the server computes for the given Session and lockedBy. No checked exception
     * is declared, so failure is reported only as ConnectorException or a runtime exception.
     */
    @Override
    public int lockUserLocal(Session session, String lockedBy) {
        try {
            return getStub().lockUserLocal(session, lockedBy);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().lockUserLocal(session, lockedBy);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.lockUserLocal()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Mirror of lockUsers. The whole array goes in one call, with no splitting on this side.
     */
    @Override
    public void unlockUsers(Envelope envelope, String[] userIds) throws SessionException, InsufficientRightsException {
        try {
            getStub().unlockUsers(envelope, userIds);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().unlockUsers(envelope, userIds);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.unlockUsers()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the array of ids in one call. Both attempts send the same array object unchanged.
     */
    @Override
    public void negateUserLock(Envelope envelope, String[] userIds) throws SessionException, InsufficientRightsException {
        try {
            getStub().negateUserLock(envelope, userIds);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().negateUserLock(envelope, userIds);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.negateUserLock()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote GroupEditData for groupId. A UserlandException from the server propagates
     * without a retry.
     */
    @Override
    public GroupEditData getGroupEditData(Envelope envelope, String groupId) throws SessionException, UserlandException {
        try {
            return getStub().getGroupEditData(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getGroupEditData(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getGroupEditData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the edit data as given. InvalidCharacterException can only come from the server, since
     * nothing here inspects the group name.
     */
    @Override
    public void addGroup(Envelope envelope, GroupEditData groupEditData) throws SessionException, InvalidCharacterException, UserlandException {
        try {
            getStub().addGroup(envelope, groupEditData);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().addGroup(envelope, groupEditData);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.addGroup()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Edit counterpart of addGroup. It declares no InvalidCharacterException, only
     * SessionException and UserlandException.
     */
    @Override
    public void editGroup(Envelope envelope, GroupEditData groupEditData) throws SessionException, UserlandException {
        try {
            getStub().editGroup(envelope, groupEditData);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().editGroup(envelope, groupEditData);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.editGroup()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote boolean. A failed connection yields ConnectorException, never false.
     */
    @Override
    public boolean deleteGroup(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            return getStub().deleteGroup(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().deleteGroup(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.deleteGroup()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Separate remote method from deleteGroup with the same arguments and result type.
     */
    @Override
    public boolean deleteGroupLocal(Envelope envelope, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            return getStub().deleteGroupLocal(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().deleteGroupLocal(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.deleteGroupLocal()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Declares five checked exceptions, including SQLException and UserRightException. All of them
     * pass through, because only RemoteException is caught here.
     */
    @Override
    public void editGroupMembers(Envelope envelope, GroupMembersData groupMembersData) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, SQLException {
        try {
            getStub().editGroupMembers(envelope, groupMembersData);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().editGroupMembers(envelope, groupMembersData);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getGroupMembersData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Looked up by userId alone, with no Envelope. The List of Location comes straight from the
     * server.
     */
    @Override
    public List<Location> getLocationsForUser(String userId) {
        try {
            return getStub().getLocationsForUser(userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getLocationsForUser(userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getLocationsForUser()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Envelope-checked list of every location. InsufficientRightsException comes from the server
     * unchanged.
     */
    @Override
    public List<Location> getAllLocations(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getAllLocations(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getAllLocations(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllLocations()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Boolean by userId. A caller deciding whether to call loginWithLocation gets the server's
     * answer, or ConnectorException on failure, never a default value.
     */
    @Override
    public boolean isLocationNeededForUser(String userId) {
        try {
            return getStub().isLocationNeededForUser(userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().isLocationNeededForUser(userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.isLocationNeededForUser()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Takes no arguments and returns the remote boolean as is.
     */
    @Override
    public boolean isLocationNeededForAnyUser() {
        try {
            return getStub().isLocationNeededForAnyUser();
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().isLocationNeededForAnyUser();
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.isLocationNeededForAnyUser()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Looks a Right up by name. NotFoundException comes from the remote side, since no local table
     * of rights exists here.
     */
    @Override
    public Right findRight(Envelope envelope, String name) throws SessionException, NotFoundException {
        try {
            return getStub().findRight(envelope, name);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().findRight(envelope, name);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.findRight()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the Right object and a localization String and returns the remote RightDescription
     * unchanged.
     */
    @Override
    public RightDescription getRightInfo(Envelope envelope, Right right, String localization) throws SessionException, NotFoundException {
        try {
            return getStub().getRightInfo(envelope, right, localization);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getRightInfo(envelope, right, localization);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getRightInfo()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * The IncludedGroupRights flag is forwarded as given and never read here.
     */
    @Override
    public List<Right> getPacsRights(Envelope envelope, boolean IncludedGroupRights) throws SessionException {
        try {
            return getStub().getPacsRights(envelope, IncludedGroupRights);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getPacsRights(envelope, IncludedGroupRights);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getPacsRights()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Envelope overload. The form further down that takes only localization and rightType reaches
     * a different remote method signature.
     */
    @Override
    public List<RightDescription> getExtraRights(Envelope envelope, String localization, Right.RightType rightType) throws SessionException {
        try {
            return getStub().getExtraRights(envelope, localization, rightType);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getExtraRights(envelope, localization, rightType);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getExtraRights()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Envelope overload for adding a right. The second overload further down sends the same fields
     * without an Envelope and declares no SessionException.
     */
    @Override
    public void addMaxUsageRight(Envelope envelope, String name, int maxUsage, String func, String desc, Right.RightType rightType) throws SessionException {
        try {
            getStub().addMaxUsageRight(envelope, name, maxUsage, func, desc, rightType);
            // Prevents the same right definition from being sent again after a successful first
            // call.
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().addMaxUsageRight(envelope, name, maxUsage, func, desc, rightType);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.addMaxUsageRight()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote UserInfo for userId. Three checked exceptions are declared, and each
     * passes through unchanged.
     */
    @Override
    public UserInfo getUserInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
        try {
            return getStub().getUserInfo(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUserInfo(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserInfo()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Looked up by sessionId with no Envelope and no checked exception. ConnectorException is the
     * only failure this class itself adds.
     */
    @Override
    public SessionInfo getSessionInfo(String sessionId) {
        try {
            return getStub().getSessionInfo(sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getSessionInfo(sessionId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getSessionInfo()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Variant of addUser that sends encodedPw as given. No encoding or checking happens here, so
     * the caller supplies the value in its final form.
     */
    @Override
    public void addUserWithEncodedPw(Envelope envelope, UserEditData userEditData, String encodedPw, boolean skipMfaValidation) throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException {
        try {
            getStub().addUserWithEncodedPw(envelope, userEditData, encodedPw, skipMfaValidation);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().addUserWithEncodedPw(envelope, userEditData, encodedPw, skipMfaValidation);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.addUserWithEncodedPw()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sets an encoded password for userId. It declares no InvalidPasswordException, unlike
     * changeUserPassword.
     */
    @Override
    public void changeUserEncodedPw(Envelope envelope, String userId, String encodedPw) throws SessionException, InsufficientRightsException, NotFoundException, SQLException {
        try {
            getStub().changeUserEncodedPw(envelope, userId, encodedPw);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().changeUserEncodedPw(envelope, userId, encodedPw);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.changeUserEncodedPw()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the stored encoded password String for userId as the server sends it.
     */
    @Override
    public String getUserEncodedPw(Envelope envelope, String userId) throws InsufficientRightsException, SessionException {
        try {
            return getStub().getUserEncodedPw(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUserEncodedPw(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserEncodedPw()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Builds UserEditData remotely from a Session and a UserInfo. Neither argument is changed on
     * this side.
     */
    @Override
    public UserEditData createUserEditData(Session session, UserInfo userInfo) throws UserlandException {
        try {
            return getStub().createUserEditData(session, userInfo);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().createUserEditData(session, userInfo);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.createUserEditData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Envelope-and-userId form of the edit data lookup. UserlandException passes through.
     */
    @Override
    public UserEditData getUserEditData(Envelope envelope, String userId) throws SessionException, UserlandException {
        try {
            return getStub().getUserEditData(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUserEditData(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserEditData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * The varargs rights arrive as an array and are passed to the stub as that array. A call that
     * names no rights sends an empty array.
     */
    @Override
    public Set<String> getUserIdsHavingRights(Envelope envelope, Right... rights) throws UserlandException, SessionException {
        try {
            return getStub().getUserIdsHavingRights(envelope, rights);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUserIdsHavingRights(envelope, rights);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserIdsForRights()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Same argument handling as getUserIdsHavingRights, but it returns a Set of User objects
     * instead of ids.
     */
    @Override
    public Set<User> getUsersHavingRights(Envelope envelope, Right... rights) throws UserlandException, SessionException {
        try {
            return getStub().getUsersHavingRights(envelope, rights);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUsersHavingRights(envelope, rights);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUsersForRights()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote boolean for the given Envelope. On failure the caller gets
     * ConnectorException, not false.
     */
    @Override
    public boolean hasUserWithMultipleSessionRight(Envelope envelope) throws UserlandException, SessionException {
        try {
            return getStub().hasUserWithMultipleSessionRight(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().hasUserWithMultipleSessionRight(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.hasUserWithMultipleSessionRight()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Lookup by rightId with no Envelope. NotFoundException comes from the server.
     */
    @Override
    public Right getRight(String rightId) throws NotFoundException {
        try {
            return getStub().getRight(rightId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getRight(rightId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getRight()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Overload without an Envelope and without checked exceptions. Java chooses it when only a
     * localization String and a RightType are passed.
     */
    @Override
    public List<RightDescription> getExtraRights(String localization, Right.RightType rightType) {
        try {
            return getStub().getExtraRights(localization, rightType);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getExtraRights(localization, rightType);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getExtraRights()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Forwards the isGroup flag unchanged and returns the remote Set of String.
     */
    @Override
    public Set<String> getAllRights(Envelope envelope, boolean isGroup) throws SessionException {
        try {
            return getStub().getAllRights(envelope, isGroup);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getAllRights(envelope, isGroup);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllRightName()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Envelope-free overload of addMaxUsageRight. maxUsage is sent as given, with no range check
     * here.
     */
    @Override
    public void addMaxUsageRight(String name, int maxUsage, String func, String desc, Right.RightType rightType) {
        try {
            getStub().addMaxUsageRight(name, maxUsage, func, desc, rightType);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().addMaxUsageRight(name, maxUsage, func, desc, rightType);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.addMaxUsageRight()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote UserXmlData for userId. ExportImportException is the only declared
     * checked exception.
     */
    @Override
    public UserXmlData getUserXmlData(Envelope envelope, String userId) throws ExportImportException {
        try {
            return getStub().getUserXmlData(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUserXmlData(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserXmlData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the XML data with the overwrite and skipMfaValidation flags. AlreadyExistsException
     * and ExportImportException come from the server.
     */
    @Override
    public UserImportResult saveUserXmlData(Envelope envelope, UserXmlData userXmlData, boolean overwrite, boolean skipMfaValidation) throws AlreadyExistsException, ExportImportException {
        try {
            return getStub().saveUserXmlData(envelope, userXmlData, overwrite, skipMfaValidation);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().saveUserXmlData(envelope, userXmlData, overwrite, skipMfaValidation);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.saveUserXmlData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns a Set of UserXmlData for groupId, as sent by the server.
     */
    @Override
    public Set<UserXmlData> getUsersXmlDataInGroup(Envelope envelope, String groupId) throws ExportImportException {
        try {
            return getStub().getUsersXmlDataInGroup(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUsersXmlDataInGroup(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUsersXmlDataInGroup()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Forwards removeSupport and removeSystem unchanged. Any filtering they cause happens
     * remotely.
     */
    @Override
    public Set<UserXmlData> getAllUsersXmlData(Envelope envelope, boolean removeSupport, boolean removeSystem) throws ExportImportException {
        try {
            return getStub().getAllUsersXmlData(envelope, removeSupport, removeSystem);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getAllUsersXmlData(envelope, removeSupport, removeSystem);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllUsersXmlData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Group counterpart of getUserXmlData.
     */
    @Override
    public GroupXmlData getGroupXmlData(Envelope envelope, String groupId) throws ExportImportException {
        try {
            return getStub().getGroupXmlData(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getGroupXmlData(envelope, groupId);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getGroupXmlData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns every group as a Set of GroupXmlData in one response.
     */
    @Override
    public Set<GroupXmlData> getAllGroupsXmlData(Envelope envelope) throws ExportImportException {
        try {
            return getStub().getAllGroupsXmlData(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getAllGroupsXmlData(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getAllGroupsXmlData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns a UserImportResult even for group data. The overwrite flag is forwarded unchanged.
     */
    @Override
    public UserImportResult saveGroupXmlData(Envelope envelope, GroupXmlData groupXmlData, boolean overwrite) throws AlreadyExistsException, ExportImportException {
        try {
            return getStub().saveGroupXmlData(envelope, groupXmlData, overwrite);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().saveGroupXmlData(envelope, groupXmlData, overwrite);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.saveGroupXmlData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Void call taking only an Envelope. All the work it names happens on the server.
     */
    @Override
    public void fixSpacesInUserIdGroupId(Envelope envelope) throws SessionException {
        try {
            getStub().fixSpacesInUserIdGroupId(envelope);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().fixSpacesInUserIdGroupId(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.fixSpacesInUserIdGroupId()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the Location object and the overwrite flag. AlreadyExistsException passes through
     * unchanged.
     */
    @Override
    public void saveLocation(Envelope envelope, Location location, boolean overwrite) throws AlreadyExistsException, ExportImportException {
        try {
            getStub().saveLocation(envelope, location, overwrite);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().saveLocation(envelope, location, overwrite);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.saveLocation()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the Set of Integer ids in one call and returns the remote GetLocationsResult. An empty
     * set is sent as is.
     */
    @Override
    public GetLocationsResult getLocationByIds(Set<Integer> locationIds) {
        try {
            return getStub().getLocationByIds(locationIds);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getLocationByIds(locationIds);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getLocationByIds()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote count for the right name. SQLException from the server passes through
     * unchanged.
     */
    @Override
    public int getNumOfUsageForRight(String right) throws SQLException {
        try {
            return getStub().getNumOfUsageForRight(right);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getNumOfUsageForRight(right);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getNumOfUsageForRight()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Takes no arguments. SQLException and NotFoundException from the server propagate.
     */
    @Override
    public void checkInitUserEffectiveRights() throws SQLException, NotFoundException {
        try {
            getStub().checkInitUserEffectiveRights();
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().checkInitUserEffectiveRights();
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkInitUserEffectiveRights()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Void initialisation with the given Envelope. Four checked exceptions are declared, and all
     * of them pass through.
     */
    @Override
    public void initGroups(Envelope envelope) throws AlreadyExistsException, UserRightException, SessionException, InsufficientRightsException {
        try {
            getStub().initGroups(envelope);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().initGroups(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.initGroups()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Takes no arguments and returns nothing, so a normal return means only that neither attempt
     * threw.
     */
    @Override
    public void handleTimeouts() {
        try {
            getStub().handleTimeouts();
            // Keeps a successful first call from being followed by a second remote handleTimeouts.
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().handleTimeouts();

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.handleTimeouts()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the Envelope and deviceId. InsufficientRightsException and SessionException propagate
     * unchanged.
     */
    @Override
    public void removeUserWorkstation(Envelope envelope, String deviceId) throws InsufficientRightsException, SessionException {
        try {
            getStub().removeUserWorkstation(envelope, deviceId);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().removeUserWorkstation(envelope, deviceId);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.removeUserWorkstation()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Lookup by groupId with no Envelope. The Set of String comes straight from the server.
     */
    @Override
    public Set<String> getUserIdsInGroup(String groupId) {
        try {
            return getStub().getUserIdsInGroup(groupId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUserIdsInGroup(groupId);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.removeUserWorkstation()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the system Envelope, user info, password, group name and both flags as given, and
     * returns the remote List of String.
     */
    @Override
    public List<String> save7UserData(Envelope systemEnvelope, UserInfo uif, String password, String groupName, boolean upgrade, boolean skipMfaValidation) throws ExportImportException {
        try {
            return getStub().save7UserData(systemEnvelope, uif, password, groupName, upgrade, skipMfaValidation);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().save7UserData(systemEnvelope, uif, password, groupName, upgrade, skipMfaValidation);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.save7UserData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote List of Right for userId. The caller's Envelope is sent so the server can
     * apply its own checks.
     */
    @Override
    public List<Right> getUserEffectiveRights(Envelope envelope, String userId) throws InsufficientRightsException, SessionException {
        try {
            return getStub().getUserEffectiveRights(envelope, userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getUserEffectiveRights(envelope, userId);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getUserEffectiveRights()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends both directory strings as given; no path checks run here. StopProliferationException
     * is the declared checked exception and passes through.
     */
    @Override
    public int importFromMixedMode(String epDirectory, String orthancDir) throws StopProliferationException {
        try {
            return getStub().importFromMixedMode(epDirectory, orthancDir);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().importFromMixedMode(epDirectory, orthancDir);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.importFromMixedMode()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * No arguments and no result. Failure shows up only as a runtime exception, including
     * ConnectorException.
     */
    @Override
    public void handleOldSessions() {
        try {
            getStub().handleOldSessions();
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().handleOldSessions();

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.handleOldSessions()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the whole TreeMap of plugins in one call. Under RMI the map is passed by copy, so
     * later changes to it on this side do not reach the server.
     */
    @Override
    public void handlePluginRights(TreeMap<String, Plugin> allPlugins) {
        try {
            getStub().handlePluginRights(allPlugins);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().handlePluginRights(allPlugins);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.handlePluginRights()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends userId and the password string as given and returns the remote boolean. A connection
     * failure raises ConnectorException rather than reporting false.
     */
    @Override
    public boolean checkPassword(String userId, String oldPassword) {
        try {
            return getStub().checkPassword(userId, oldPassword);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().checkPassword(userId, oldPassword);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkPassword()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Session overload that sends message, plainText and the email flag unchanged. It declares no
     * checked exception.
     */
    @Override
    public void sendBroadcastToAdmins(Session session, String message, String plainText, boolean email) {
        try {
            getStub().sendBroadcastToAdmins(session, message, plainText, email);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().sendBroadcastToAdmins(session, message, plainText, email);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.sendBroadcastToAdmins()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Same arguments as the Session overload of sendBroadcastToAdmins, sent to the remote support
     * broadcast instead.
     */
    @Override
    public void sendBroadcastToSupport(Session session, String message, String plainText, boolean email) {
        try {
            getStub().sendBroadcastToSupport(session, message, plainText, email);
            // Ends the method after a successful send so that the broadcast is not issued again.
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().sendBroadcastToSupport(session, message, plainText, email);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.sendBroadcastToSupport()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Envelope overload with subject and msg. Unlike the Session overload it declares
     * SessionException, and Java picks between the two by the type of the first argument.
     */
    @Override
    public void sendBroadcastToAdmins(Envelope envelope, String subject, String msg, boolean isEmail) throws SessionException {
        try {
            getStub().sendBroadcastToAdmins(envelope, subject, msg, isEmail);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().sendBroadcastToAdmins(envelope, subject, msg, isEmail);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.sendBroadcastToAdmins()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote ViewerProfileBackupPageData for deviceId. InsufficientRightsException
     * passes through.
     */
    @Override
    public ViewerProfileBackupPageData getViewerProfileBackupData(Envelope envelope, String deviceId) throws SessionException, InsufficientRightsException {
        try {
            return getStub().getViewerProfileBackupData(envelope, deviceId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getViewerProfileBackupData(envelope, deviceId);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getViewerProfileBackupData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the XML as a String without parsing it here. noAutoBackup is forwarded unchanged.
     */
    @Override
    public String getBackupListXml(Envelope envelope, String deviceId, boolean noAutoBackup) throws InsufficientRightsException, SessionException {
        try {
            return getStub().getBackupListXml(envelope, deviceId, noAutoBackup);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getBackupListXml(envelope, deviceId, noAutoBackup);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getBackupListXml()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the file name and title as given and returns the remote String.
     */
    @Override
    public String saveBackupAsCustom(Envelope envelope, String deviceId, String backupFileName, String backupTitle) throws InsufficientRightsException, SessionException {
        try {
            return getStub().saveBackupAsCustom(envelope, deviceId, backupFileName, backupTitle);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().saveBackupAsCustom(envelope, deviceId, backupFileName, backupTitle);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.saveBackupAsCustom()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the server's boolean for the deletion. A connection failure gives
     * ConnectorException, not false.
     */
    @Override
    public boolean deleteCustomBackup(Envelope envelope, String deviceId, String backupFileName) throws InsufficientRightsException, SessionException {
        try {
            return getStub().deleteCustomBackup(envelope, deviceId, backupFileName);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().deleteCustomBackup(envelope, deviceId, backupFileName);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.deleteCustomBackup()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends deviceId and backupFileName unchanged and returns the remote boolean.
     */
    @Override
    public boolean restoreBackup(Envelope envelope, String deviceId, String backupFileName) throws InsufficientRightsException, SessionException {
        try {
            return getStub().restoreBackup(envelope, deviceId, backupFileName);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().restoreBackup(envelope, deviceId, backupFileName);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.restoreBackup()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Forwards the checked flag for deviceId. The call returns nothing.
     */
    @Override
    public void updateStudyCleanupAck(Envelope envelope, String deviceId, boolean checked) throws SessionException, InsufficientRightsException {
        try {
            getStub().updateStudyCleanupAck(envelope, deviceId, checked);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().updateStudyCleanupAck(envelope, deviceId, checked);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.updateStudyCleanupAck()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Lookup by userId with no Envelope. It returns the remote boolean or throws
     * ConnectorException.
     */
    @Override
    public boolean isStudyCleanupWarningAcknowledged(String userId) {
        try {
            return getStub().isStudyCleanupWarningAcknowledged(userId);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().isStudyCleanupWarningAcknowledged(userId);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.isStudyCleanupWarningAcknowledged()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the SettingPendingContacts object and returns the remote boolean. IOException and
     * NotFoundException from the server pass through.
     */
    @Override
    public boolean initPendingContacts(Envelope envelope, SettingPendingContacts pendingContacts) throws SessionException, NotFoundException, IOException {
        try {
            return getStub().initPendingContacts(envelope, pendingContacts);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().initPendingContacts(envelope, pendingContacts);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.initPendingContacts()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Declares eight checked exceptions, from NoSuchAlgorithmException to SQLException. All of
     * them pass through unchanged, because only RemoteException is caught.
     */
    @Override
    public boolean initPendingPassword(Envelope envelope, SettingPendingPassword pendingPassword) throws SessionException, NotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NotMatchingPasswords, InvalidPasswordException, SQLException {
        try {
            return getStub().initPendingPassword(envelope, pendingPassword);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().initPendingPassword(envelope, pendingPassword);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.initPendingPassword()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Forwards the OpToConfirmEnum value and returns the remote boolean.
     */
    @Override
    public boolean hasPendingChanges(Envelope envelope, OpToConfirmEnum operation) throws IOException, SessionException {
        try {
            return getStub().hasPendingChanges(envelope, operation);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().hasPendingChanges(envelope, operation);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.hasPendingChanges()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote MultilevelConfirmData for the given operation. Three checked exceptions
     * pass through.
     */
    @Override
    public MultilevelConfirmData getMfaConfirmTargetPageData(Envelope envelope, OpToConfirmEnum operation) throws SessionException, IOException, UserlandException {
        try {
            return getStub().getMfaConfirmTargetPageData(envelope, operation);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getMfaConfirmTargetPageData(envelope, operation);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getMfaConfirmTargetPageData()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Declares InterruptedException among others. It comes from the remote side, since nothing in
     * this method waits or sleeps.
     */
    @Override
    public void sendConfirmCode(Envelope envelope, OpToConfirmEnum operation, String senderName, LoginConfirmationTarget confirmTarget) throws SessionException, IOException, NotFoundException, InterruptedException, UserlandException {
        try {
            getStub().sendConfirmCode(envelope, operation, senderName, confirmTarget);
            // Prevents a second send of the code after a successful first call.
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().sendConfirmCode(envelope, operation, senderName, confirmTarget);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.sendConfirmCode()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends confirmCode as given and returns the remote boolean. The code is never compared on
     * this side.
     */
    @Override
    public boolean checkConfirmCode(Envelope envelope, OpToConfirmEnum operationToCheck, String confirmCode) throws SessionException, IOException, SQLException, UserlandException {
        try {
            return getStub().checkConfirmCode(envelope, operationToCheck, confirmCode);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().checkConfirmCode(envelope, operationToCheck, confirmCode);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.checkConfirmCode()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Sends the Envelope and the logged-in UserInfo. ContactException and UserRightException pass
     * through unchanged.
     */
    @Override
    public void applyPendingContactChanges(Envelope envelope, UserInfo loggedInUserInfo) throws SessionException, IOException, NotFoundException, UserRightException, ContactException, SQLException {
        try {
            getStub().applyPendingContactChanges(envelope, loggedInUserInfo);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().applyPendingContactChanges(envelope, loggedInUserInfo);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.applyPendingContactChanges()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Takes only the Envelope. NotMatchingPasswords and SQLException from the server propagate
     * unchanged.
     */
    @Override
    public void applyPendingPwChange(Envelope envelope) throws SessionException, IOException, NotFoundException, NotMatchingPasswords, SQLException {
        try {
            getStub().applyPendingPwChange(envelope);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().applyPendingPwChange(envelope);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.applyPendingPwChange()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Forwards the operation to cancel and returns nothing. IOException passes through.
     */
    @Override
    public void cancelPendingChanges(Envelope envelope, OpToConfirmEnum operation) throws SessionException, IOException {
        try {
            getStub().cancelPendingChanges(envelope, operation);
            return;
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            getStub().cancelPendingChanges(envelope, operation);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.cancelPendingChanges()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the remote boolean for the given Envelope. InsufficientRightsException passes
     * through.
     */
    @Override
    public boolean dupContacts(Envelope envelope) throws SessionException, InsufficientRightsException {
        try {
            return getStub().dupContacts(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().dupContacts(envelope);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.dupContacts()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Returns the CSV as a single String, unparsed. IOException comes from the server.
     */
    @Override
    public String getDupContactsCsv(Envelope envelope) throws SessionException, InsufficientRightsException, IOException {
        try {
            return getStub().getDupContactsCsv(envelope);
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getDupContactsCsv(envelope);

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getDupContactsCsv()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

    /**
     * Takes no arguments and returns the remote infoAboutUsers object. EPException is the only
     * declared checked exception.
     */
    @Override
    public infoAboutUsers getInfoAboutUsers() throws EPException {
        try {
            return getStub().getInfoAboutUsers();
        } catch (RemoteException ex) {
            invalidateStub();
        }
        try {
            return getStub().getInfoAboutUsers();

        } catch (RemoteException ex) {
            invalidateStub();
            throw new ConnectorException("RMI call (UserManagerFacadeRMI.getInfoAboutUsers()) failed on remote object "
                    + "which is located in RMI registry (" + host + ":" + port + ")"
                    + " under name (" + registryName + ")", ex);
        }
    }

}
