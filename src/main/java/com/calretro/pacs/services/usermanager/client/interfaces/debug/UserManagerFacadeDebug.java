/*
 * Adds debug logging around another UserManagerFacade and otherwise forwards every call to it
 * unchanged. Each method opens a UserManagerFacadeDebugLogger entry labelled "UserManagerFacade."
 * plus a method name and records arguments on it. It then calls the wrapped facade with the same
 * arguments and, in many methods, records the returned value before returning it. On failure each
 * method records the Throwable on the entry and rethrows that same object. Passwords, encoded
 * passwords and confirmation codes are written as MASKED while the real values still go to the
 * facade. The wrapper holds no state besides the facade reference, so any call order or session
 * rules are those of the wrapped implementation.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.debug;

import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.connector.DebugLogger;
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
 * Implements the same interface it wraps, so it can stand wherever a UserManagerFacade is
 * expected, including around another wrapper of the same kind.
 */
public class UserManagerFacadeDebug
implements UserManagerFacade {
    // Logged in place of passwords and codes so they never reach the debug log
    private static final String MASKED = "***";

    /**
     * Target of every delegated call; assigned once in the constructor and never reassigned in
     * this class. A null is not rejected here. The first delegated call then throws
     * NullPointerException inside an inner try, where it is logged through dll.exception and
     * rethrown.
     */
    private UserManagerFacade facade;

    /**
     * Stores the given reference as is, with no check or copy, so the caller and this wrapper
     * share one facade object.
     */
    public UserManagerFacadeDebug(UserManagerFacade facade) {
        this.facade = facade;
    }

    /**
     * The body below is the template that the other methods repeat: open a log entry, delegate,
     * record the outcome, rethrow on failure.
     */
    @Override
    public boolean isTesting() {
        // The builder chain ends in call(), which yields the resource that the outer try closes.
        // If Get, method or call throws, the facade is never reached and the failure bypasses
        // dll.exception, because it happens outside the inner try.
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isTesting").call();){
            try {
                // The facade runs first; nothing about the result is known to the entry until it
                // returns.
                boolean ret = this.facade.isTesting();
                // This recording sits inside the inner try, so if dll.param itself throws, the
                // catch below logs that Throwable as well and no value is returned.
                dll.param(ret);
                boolean bl = ret;
                // The return value is fixed before try-with-resources closes dll, so close runs on
                // both the normal and the exceptional path after the outcome has been recorded.
                return bl;
            } catch (Throwable th) {
                // Catching Throwable covers Errors and unchecked exceptions as well as declared
                // ones, so every failure of the delegate reaches the entry.
                dll.exception(th);
                // Java's precise rethrow lets th be thrown again without widening the signature.
                // The compiler knows the try body can throw only what the delegate declares, so
                // isTesting, which declares nothing, still compiles.
                throw th;
            }
        }
    }

    /**
     * The entry takes request, username and MASKED in that order. The real password is passed to
     * the facade on the next lines, so masking affects only the log.
     */
    @Override
    public Envelope login(UserRequestData request, String username, String password, boolean isWithoutLicense) throws SessionException {
        // MASKED is a constant, so two calls with different passwords produce identical third
        // parameters in the log.
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.login").param(request).param(username).param(MASKED).call();){
            try {
                // A SessionException from the facade is caught as Throwable, logged and rethrown
                // as the same object, so callers that catch SessionException keep working.
                Envelope ret = this.facade.login(request, username, password, isWithoutLicense);
                dll.param(ret);
                Envelope envelope = ret;
                return envelope;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Masks the password exactly as login does, so the entry has three parameters matching the
     * three in the signature.
     */
    @Override
    public Envelope loginForSessionId(UserRequestData request, String username, String password) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginForSessionId").param(request).param(username).param(MASKED).call();){
            try {
                // The Envelope from the facade is recorded and then returned. A null result is
                // passed to dll.param unchanged and returned as null.
                Envelope ret = this.facade.loginForSessionId(request, username, password);
                dll.param(ret);
                Envelope envelope = ret;
                return envelope;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The entry records request, username, MASKED and locationId, in that order; the int is passed
     * to param directly.
     */
    @Override
    public Envelope loginWithLocation(UserRequestData request, String username, String password, int locationId, boolean isWithoutLicense) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginWithLocation").param(request).param(username).param(MASKED).param(locationId).call();){
            try {
                // All five arguments, including the real password and the location, go to the
                // facade unchanged.
                Envelope ret = this.facade.loginWithLocation(request, username, password, locationId, isWithoutLicense);
                dll.param(ret);
                Envelope envelope = ret;
                return envelope;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The reverse of the login masking: the inputs are logged in full, while the returned code is
     * hidden.
     */
    @Override
    public String getMultilevelAuthCode(UserRequestData request, Envelope envelope) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMultilevelAuthCode").param(request).param(envelope).call();){
            try {
                String ret = this.facade.getMultilevelAuthCode(request, envelope);
                // MASKED stands in for ret, so the log shows that a value came back but not what
                // it was. Even a null result is logged as MASKED, while the caller still receives
                // the real string or null.
                dll.param(MASKED);
                String string = ret;
                return string;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs request and viewerId, then the Session the facade returns.
     */
    @Override
    public Session createPrefetchSession(UserRequestData request, String viewerId) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.createPrefetchSession").param(request).param(viewerId).call();){
            try {
                // If the facade throws SessionException, no Session is recorded; only the
                // exception reaches the entry.
                Session ret = this.facade.createPrefetchSession(request, viewerId);
                dll.param(ret);
                Session session = ret;
                return session;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Returns nothing, so on success the entry holds only the request. A failure adds the
     * exception.
     */
    @Override
    public void logout(UserRequestData request) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.logout").param(request).call();){
            try {
                // The request object is passed through unchanged; this wrapper never builds or
                // alters requests.
                this.facade.logout(request);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Void like logout; whether the call succeeded shows in the log only as the absence of a
     * recorded exception.
     */
    @Override
    public void recreateMySession(UserRequestData request) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.recreateMySession").param(request).call();){
            try {
                this.facade.recreateMySession(request);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Takes a bare userId string rather than a request, and that string is the only parameter
     * logged.
     */
    @Override
    public void recreateUserSession(String userId) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.recreateUserSession").param(userId).call();){
            try {
                this.facade.recreateUserSession(userId);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Returns nothing, so its only observable outcome is normal completion or a SessionException
     * that is logged and rethrown.
     */
    @Override
    public void checkSession(String sessionInfo) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkSession").param(sessionInfo).call();){
            try {
                this.facade.checkSession(sessionInfo);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Takes no arguments, so the builder goes straight from method to call. The entry then holds
     * only the returned Envelope or an exception.
     */
    @Override
    public Envelope loginServiceForLicenceExtension() throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginServiceForLicenceExtension").call();){
            try {
                Envelope ret = this.facade.loginServiceForLicenceExtension();
                dll.param(ret);
                Envelope envelope = ret;
                return envelope;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and then deviceId, in the same order as the delegated call.
     */
    @Override
    public void updateViewerId(Envelope envelope, String deviceId) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.updateViewerId").param(envelope).param(deviceId).call();){
            try {
                this.facade.updateViewerId(envelope, deviceId);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * clientIp is handed to param as the InetAddress object itself, not as a string.
     */
    @Override
    public Envelope loginWebservice(UserRequestData request, String userId, InetAddress clientIp) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginWebservice").param(request).param(userId).param(clientIp).call();){
            try {
                // The returned Envelope is logged only after the facade finishes, so an exception
                // leaves the entry without a result.
                Envelope ret = this.facade.loginWebservice(request, userId, clientIp);
                dll.param(ret);
                Envelope envelope = ret;
                return envelope;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Has the same parameter shape as loginWebservice, and both label the entry with their own
     * method name, so the two are told apart by label.
     */
    @Override
    public Envelope loginWithKeyIntoAddress(UserRequestData request, String userId, InetAddress clientIp) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginWithKeyIntoAddress").param(request).param(userId).param(clientIp).call();){
            try {
                Envelope ret = this.facade.loginWithKeyIntoAddress(request, userId, clientIp);
                dll.param(ret);
                Envelope envelope = ret;
                return envelope;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Declares no checked exceptions, so only RuntimeExceptions and Errors can reach the catch.
     * They are logged and rethrown without wrapping.
     */
    @Override
    public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.collectAvailableConfirmTargetList").param(userId).call();){
            try {
                // The List is returned as the same reference that was logged; this wrapper makes
                // no copy.
                List<LoginConfirmationTarget> ret = this.facade.collectAvailableConfirmTargetList(userId);
                dll.param(ret);
                List<LoginConfirmationTarget> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * No arguments; the entry records only the boolean result or a failure.
     */
    @Override
    public boolean isMultilevelAuthSet() {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isMultilevelAuthSet").call();){
            try {
                boolean ret = this.facade.isMultilevelAuthSet();
                dll.param(ret);
                boolean bl = ret;
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The Set is logged and returned as the same reference, so what the caller receives is the
     * object the entry was given.
     */
    @Override
    public Set<LoginAuthType> getEnabledMultilevelAuthTypes() {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getEnabledMultilevelAuthTypes").call();){
            try {
                Set<LoginAuthType> ret = this.facade.getEnabledMultilevelAuthTypes();
                dll.param(ret);
                Set<LoginAuthType> set = ret;
                return set;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs request, senderName and loginParam in call order, then the ClientStuff result.
     */
    @Override
    public ClientStuff multilevelLogin(UserRequestData request, String senderName, LoginParam loginParam) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.multilevelLogin").param(request).param(senderName).param(loginParam).call();){
            try {
                // A SessionException from the facade skips the result recording and goes straight
                // to the catch.
                ClientStuff ret = this.facade.multilevelLogin(request, senderName, loginParam);
                dll.param(ret);
                ClientStuff clientStuff = ret;
                return clientStuff;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * A plain int count is logged; 0 is recorded and returned like any other value.
     */
    @Override
    public int countUsersCannotLogin(LoginAuthType authType) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.countUsersCannotLogin").param(authType).call();){
            try {
                int ret = this.facade.countUsersCannotLogin(authType);
                dll.param(ret);
                int n = ret;
                return n;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The byte array the caller receives is the same array handed to dll.param, since nothing here
     * copies it.
     */
    @Override
    public byte[] loginServiceRequest(LoginWithKeyModule module) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginServiceRequest").param(module).call();){
            try {
                byte[] ret = this.facade.loginServiceRequest(module);
                dll.param(ret);
                byte[] byArray = ret;
                return byArray;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs module, then the signedCode array, then onBehalfOf. The resulting Envelope is recorded
     * before it is returned.
     */
    @Override
    public Envelope loginServiceVerify(LoginWithKeyModule module, byte[] signedCode, String onBehalfOf) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loginServiceVerify").param(module).param(signedCode).param(onBehalfOf).call();){
            try {
                Envelope ret = this.facade.loginServiceVerify(module, signedCode, onBehalfOf);
                dll.param(ret);
                Envelope envelope = ret;
                return envelope;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Void. Apart from a normal return, the only possible outcome is a thrown exception, which is
     * logged and rethrown.
     */
    @Override
    public void checkGuiLoginPermitted(UserRequestData request, String userId) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkGuiLoginPermitted").param(userId).call();){
            try {
                // Both request and userId are passed to the facade in their declared order.
                this.facade.checkGuiLoginPermitted(request, userId);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the userId and the boolean answer; no checked exceptions are declared.
     */
    @Override
    public boolean isWebserviceUser(String userId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isWebserviceUser").param(userId).call();){
            try {
                boolean ret = this.facade.isWebserviceUser(userId);
                dll.param(ret);
                boolean bl = ret;
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The EnumSet is returned as received, keeping its concrete type for callers that use EnumSet
     * operations.
     */
    @Override
    public EnumSet<PreferenceEnum> getUserDbWebviewerSettingKeys() {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserDbWebviewerSettingKeys").call();){
            try {
                EnumSet<PreferenceEnum> ret = this.facade.getUserDbWebviewerSettingKeys();
                dll.param(ret);
                return ret;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * An EnumMap from PreferenceEnum to String is logged and returned by reference. An empty map
     * is recorded and returned like any other.
     */
    @Override
    public EnumMap<PreferenceEnum, String> loadUserDbWebviewerSettings(String userId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.loadUserDbWebviewerSettings").param(userId).call();){
            try {
                EnumMap<PreferenceEnum, String> ret = this.facade.loadUserDbWebviewerSettings(userId);
                dll.param(ret);
                return ret;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Void, with the userId as its only logged parameter. Unchecked failures are the only ones
     * that can be rethrown, since nothing is declared.
     */
    @Override
    public void deleteUserDbWebviewerSettings(String userId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.deleteUserDbWebviewerSettings").param(userId).call();){
            try {
                this.facade.deleteUserDbWebviewerSettings(userId);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * peerIpStr is a String here, unlike the InetAddress taken by the webservice login methods,
     * and it is logged as given.
     */
    @Override
    public Session wrapRmiSession(SharedRmiSessionInfo info, String peerIpStr) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.wrapRmiSession").param(info).param(peerIpStr).call();){
            try {
                // The Session the facade builds is recorded before it is returned.
                Session ret = this.facade.wrapRmiSession(info, peerIpStr);
                dll.param(ret);
                Session session = ret;
                return session;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs sessionId and then the localOnly flag. The result is recorded even when it is null.
     */
    @Override
    public SharedRmiSessionInfo getSharedRmiSessionInfo(String sessionId, boolean localOnly) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSharedRmiSessionInfo").param(sessionId).param(localOnly).call();){
            try {
                SharedRmiSessionInfo ret = this.facade.getSharedRmiSessionInfo(sessionId, localOnly);
                dll.param(ret);
                SharedRmiSessionInfo sharedRmiSessionInfo = ret;
                return sharedRmiSessionInfo;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Void; the entry holds the sessionId and, on failure, the exception.
     */
    @Override
    public void updateLastSeen(String sessionId) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.updateLastSeen").param(sessionId).call();){
            try {
                this.facade.updateLastSeen(sessionId);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and the returned List of SessionInfo, which is passed on without copying.
     */
    @Override
    public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMySessions").param(envelope).call();){
            try {
                List<SessionInfo> ret = this.facade.getMySessions(envelope);
                dll.param(ret);
                List<SessionInfo> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Declares two checked exceptions. Precise rethrow keeps each one's own type, so a caller can
     * catch InsufficientRightsException separately from SessionException.
     */
    @Override
    public List<SessionInfo> getUserSessions(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserSessions").param(envelope).param(userId).call();){
            try {
                List<SessionInfo> ret = this.facade.getUserSessions(envelope, userId);
                dll.param(ret);
                List<SessionInfo> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and sessitaSessionId in call order. Failures of either declared type are
     * logged and rethrown unchanged.
     */
    @Override
    public void logoutSession(Envelope envelope, String sessitaSessionId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.logoutSession").param(envelope).param(sessitaSessionId).call();){
            try {
                this.facade.logoutSession(envelope, sessitaSessionId);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Unlike getSessitaSession below, this variant declares no checked exception, so only
     * unchecked failures reach its catch.
     */
    @Override
    public Session getSessitaSessionNoEx(UserRequestData request) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSessitaSessionNoEx").param(request).call();){
            try {
                // Whatever the facade returns, including null, is recorded and returned unchanged.
                Session ret = this.facade.getSessitaSessionNoEx(request);
                dll.param(ret);
                Session session = ret;
                return session;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Shares the request-in, Session-out shape of the NoEx variant but may also rethrow
     * SessionException.
     */
    @Override
    public Session getSessitaSession(UserRequestData request) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSessitaSession").param(request).call();){
            try {
                Session ret = this.facade.getSessitaSession(request);
                dll.param(ret);
                Session session = ret;
                return session;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the request and the Session result.
     */
    @Override
    public Session getEnvelopeManagerSession(UserRequestData request) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getEnvelopeManagerSession").param(request).call();){
            try {
                Session ret = this.facade.getEnvelopeManagerSession(request);
                dll.param(ret);
                Session session = ret;
                return session;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the executorSession object and then the sessionId, matching the order of the delegated
     * call.
     */
    @Override
    public Session getSessionForLogging(Session executorSession, String sessionId) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSessionForLogging").param(executorSession).param(sessionId).call();){
            try {
                Session ret = this.facade.getSessionForLogging(executorSession, sessionId);
                dll.param(ret);
                Session session = ret;
                return session;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the request and the envelope, then the Session the facade returns for them.
     */
    @Override
    public Session checkEnvelope(UserRequestData request, Envelope envelope) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkEnvelope").param(request).param(envelope).call();){
            try {
                Session ret = this.facade.checkEnvelope(request, envelope);
                dll.param(ret);
                Session session = ret;
                return session;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Overloaded with the UserRequestData version below, and both use the same label. Entries for
     * the two are told apart by the logged argument's type.
     */
    @Override
    public Session checkForRmiSubstitute(Envelope envelope) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkForRmiSubstitute").param(envelope).call();){
            try {
                Session ret = this.facade.checkForRmiSubstitute(envelope);
                dll.param(ret);
                Session session = ret;
                return session;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Request-based overload of the method above. Its entry shares the label but carries a
     * UserRequestData instead of an Envelope.
     */
    @Override
    public Session checkForRmiSubstitute(UserRequestData request) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkForRmiSubstitute").param(request).call();){
            try {
                Session ret = this.facade.checkForRmiSubstitute(request);
                dll.param(ret);
                Session session = ret;
                return session;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the sessionId and the boolean result; no checked exceptions are declared.
     */
    @Override
    public boolean isSessionRemote(String sessionId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isSessionRemote").param(sessionId).call();){
            try {
                boolean ret = this.facade.isSessionRemote(sessionId);
                dll.param(ret);
                boolean bl = ret;
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The device string from the facade is logged and returned; a null result passes through as
     * null.
     */
    @Override
    public String getDeviceForSession(String sessionId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getDeviceForSession").param(sessionId).call();){
            try {
                String ret = this.facade.getDeviceForSession(sessionId);
                dll.param(ret);
                String string = ret;
                return string;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the request and sessionId, then the Envelope the facade finds or builds.
     */
    @Override
    public Envelope lookupWebserviceSession(UserRequestData request, String sessionId) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.lookupWebserviceSession").param(request).param(sessionId).call();){
            try {
                Envelope ret = this.facade.lookupWebserviceSession(request, sessionId);
                dll.param(ret);
                Envelope envelope = ret;
                return envelope;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Takes only an envelope; the entry records it and the returned Session.
     */
    @Override
    public Session sessionSignatureCheck(Envelope envelope) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.sessionSignatureCheck").param(envelope).call();){
            try {
                Session ret = this.facade.sessionSignatureCheck(envelope);
                dll.param(ret);
                Session session = ret;
                return session;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * A boolean query on a userId, logged with its answer.
     */
    @Override
    public boolean isStaticUser(String userId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isStaticUser").param(userId).call();){
            try {
                boolean ret = this.facade.isStaticUser(userId);
                dll.param(ret);
                boolean bl = ret;
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the sessionId; a SessionException from the facade reaches the entry instead of a
     * result.
     */
    @Override
    public Session getSessionById(String sessionId) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSessionById").param(sessionId).call();){
            try {
                Session ret = this.facade.getSessionById(sessionId);
                dll.param(ret);
                Session session = ret;
                return session;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * NotFoundException and SessionException are both rethrown with their own types, so callers
     * can still tell a missing user from a session problem.
     */
    @Override
    public User getUserByUserId(Envelope envelope, String userId) throws SessionException, NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserByUserId").param(envelope).param(userId).call();){
            try {
                // The User object is recorded before it is returned.
                User ret = this.facade.getUserByUserId(envelope, userId);
                dll.param(ret);
                User user = ret;
                return user;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Same shape as getUserByUserId, but for a groupId and a Group result.
     */
    @Override
    public Group getGroupByGroupId(Envelope envelope, String groupId) throws SessionException, NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getGroupByGroupId").param(envelope).param(groupId).call();){
            try {
                Group ret = this.facade.getGroupByGroupId(envelope, groupId);
                dll.param(ret);
                Group group = ret;
                return group;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The whole List of User is handed to dll.param by reference; its size has no effect on this
     * wrapper's logic.
     */
    @Override
    public List<User> getAllUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllUsers").param(envelope).call();){
            try {
                List<User> ret = this.facade.getAllUsers(envelope);
                dll.param(ret);
                List<User> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and the returned Set of user ids.
     */
    @Override
    public Set<String> getAllUserIds(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllUserIds").param(envelope).call();){
            try {
                Set<String> ret = this.facade.getAllUserIds(envelope);
                dll.param(ret);
                Set<String> set = ret;
                return set;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope, userId and the convertDisplayName flag, then the BaseUser result. Three
     * checked exception types can pass through unchanged.
     */
    @Override
    public BaseUser getBaseUser(Envelope envelope, String userId, boolean convertDisplayName) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getBaseUser").param(envelope).param(userId).param(convertDisplayName).call();){
            try {
                BaseUser ret = this.facade.getBaseUser(envelope, userId, convertDisplayName);
                dll.param(ret);
                BaseUser baseUser = ret;
                return baseUser;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The convertDisplayName flag is both logged and forwarded, so entries show which form was
     * requested.
     */
    @Override
    public List<BaseUser> getAllBaseUsers(Envelope envelope, boolean convertDisplayName) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllBaseUsers").param(envelope).param(convertDisplayName).call();){
            try {
                List<BaseUser> ret = this.facade.getAllBaseUsers(envelope, convertDisplayName);
                dll.param(ret);
                List<BaseUser> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and the returned List of User.
     */
    @Override
    public List<User> getAllUsersWithStatics(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllUsersWithStatics").param(envelope).call();){
            try {
                List<User> ret = this.facade.getAllUsersWithStatics(envelope);
                dll.param(ret);
                List<User> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and the List of Group; an empty list is recorded like any other.
     */
    @Override
    public List<Group> getAllGroups(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllGroups").param(envelope).call();){
            try {
                List<Group> ret = this.facade.getAllGroups(envelope);
                dll.param(ret);
                List<Group> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and the Set of group ids from the facade.
     */
    @Override
    public Set<String> getAllGroupIds(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllGroupIds").param(envelope).call();){
            try {
                Set<String> ret = this.facade.getAllGroupIds(envelope);
                dll.param(ret);
                Set<String> set = ret;
                return set;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs env and groupId, then the List of User for that group.
     */
    @Override
    public List<User> getUsersInGroup(Envelope env, String groupId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUsersInGroup").param(env).param(groupId).call();){
            try {
                List<User> ret = this.facade.getUsersInGroup(env, groupId);
                dll.param(ret);
                List<User> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the fillUserDisplayName flag after envelope and groupId, matching the call.
     */
    @Override
    public List<BaseUser> getBaseUsersInGroup(Envelope envelope, String groupId, boolean fillUserDisplayName) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getBaseUsersInGroup").param(envelope).param(groupId).param(fillUserDisplayName).call();){
            try {
                List<BaseUser> ret = this.facade.getBaseUsersInGroup(envelope, groupId, fillUserDisplayName);
                dll.param(ret);
                List<BaseUser> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and the List of BaseUser returned.
     */
    @Override
    public List<BaseUser> getLoggedInUsers(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getLoggedInUsers").param(envelope).call();){
            try {
                List<BaseUser> ret = this.facade.getLoggedInUsers(envelope);
                dll.param(ret);
                List<BaseUser> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The Map from String to LoginInfo is logged and returned as the same reference.
     */
    @Override
    public Map<String, LoginInfo> getLoggedInUserLoginInfo(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getLoggedInUserLoginInfo").param(envelope).call();){
            try {
                Map<String, LoginInfo> ret = this.facade.getLoggedInUserLoginInfo(envelope);
                dll.param(ret);
                Map<String, LoginInfo> map = ret;
                return map;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and userId, then the single LoginInfo result.
     */
    @Override
    public LoginInfo getLoginInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getLoginInfo").param(envelope).param(userId).call();){
            try {
                LoginInfo ret = this.facade.getLoginInfo(envelope, userId);
                dll.param(ret);
                LoginInfo loginInfo = ret;
                return loginInfo;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs env, lastUserId and the int timeout in call order. Whatever the facade does with the
     * timeout, this wrapper adds no timing of its own.
     */
    @Override
    public List<LoginInfo> getLoginInfoForDashlet(Envelope env, String lastUserId, int timeout) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getLoginInfoForDashlet").param(env).param(lastUserId).param(timeout).call();){
            try {
                List<LoginInfo> ret = this.facade.getLoginInfoForDashlet(env, lastUserId, timeout);
                dll.param(ret);
                List<LoginInfo> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The password is replaced by MASKED in the entry while userEditData is logged whole. Five
     * checked exception types pass through with their own types.
     */
    @Override
    public void addUser(Envelope envelope, UserEditData userEditData, String password, boolean ignoreMfaValidation) throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.addUser").param(envelope).param(userEditData).param(MASKED).param(ignoreMfaValidation).call();){
            try {
                // The real password, not MASKED, reaches the facade.
                this.facade.addUser(envelope, userEditData, password, ignoreMfaValidation);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Masks the password as addUser does; newUserEditData is logged before it.
     */
    @Override
    public void editUser(Envelope envelope, UserEditData newUserEditData, String password, boolean ignoreMfaValidation) throws SessionException, SQLException, UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.editUser").param(envelope).param(newUserEditData).param(MASKED).param(ignoreMfaValidation).call();){
            try {
                this.facade.editUser(envelope, newUserEditData, password, ignoreMfaValidation);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Both passwords are masked, so the entry shows envelope, MASKED, MASKED. The log cannot show
     * whether the old and new values were equal.
     */
    @Override
    public void changeMyPassword(Envelope envelope, String oldPassWord, String newPassWord) throws SessionException, NotFoundException, NotMatchingPasswords, InvalidPasswordException, SQLException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.changeMyPassword").param(envelope).param(MASKED).param(MASKED).call();){
            try {
                // The facade gets the real oldPassWord and newPassWord, in that order.
                this.facade.changeMyPassword(envelope, oldPassWord, newPassWord);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The target userId is logged in clear and only the new password is masked.
     */
    @Override
    public void changeUserPassword(Envelope env, String userId, String newPassWord) throws SessionException, InsufficientRightsException, NotFoundException, InvalidPasswordException, SQLException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.changeUserPassword").param(env).param(userId).param(MASKED).call();){
            try {
                this.facade.changeUserPassword(env, userId, newPassWord);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Void; logs env and userId. Either NotFoundException or InsufficientRightsException reaches
     * the caller unchanged after logging.
     */
    @Override
    public void deleteUser(Envelope env, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.deleteUser").param(env).param(userId).call();){
            try {
                this.facade.deleteUser(env, userId);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Same logging as deleteUser, under its own label so the two can be told apart in the log.
     */
    @Override
    public void deleteUserLocal(Envelope env, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.deleteUserLocal").param(env).param(userId).call();){
            try {
                this.facade.deleteUserLocal(env, userId);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and id, then the UserGroupName result.
     */
    @Override
    public UserGroupName getUserGroupNameById(Envelope envelope, String id) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserGroupNameById").param(envelope).param(id).call();){
            try {
                UserGroupName ret = this.facade.getUserGroupNameById(envelope, id);
                dll.param(ret);
                UserGroupName userGroupName = ret;
                return userGroupName;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Records all six arguments in call order, including the exceptions list and both flags, then
     * the matching list.
     */
    @Override
    public List<UserGroupName> getMatchingUserNames(Envelope envelope, String substring, int limit, List<UserGroupName> exceptions, boolean addGroups, boolean contains) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMatchingUserNames").param(envelope).param(substring).param(limit).param(exceptions).param(addGroups).param(contains).call();){
            try {
                // The exceptions list passed by the caller goes to the facade as the same
                // reference that was logged.
                List<UserGroupName> ret = this.facade.getMatchingUserNames(envelope, substring, limit, exceptions, addGroups, contains);
                dll.param(ret);
                List<UserGroupName> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope, senderUserId, substring, limit, exceptions and contains in call order.
     */
    @Override
    public List<UserGroupName> getMatchingVisibleUserNames(Envelope envelope, String senderUserId, String substring, int limit, List<UserGroupName> exceptions, boolean contains) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMatchingVisibleUserNames").param(envelope).param(senderUserId).param(substring).param(limit).param(exceptions).param(contains).call();){
            try {
                List<UserGroupName> ret = this.facade.getMatchingVisibleUserNames(envelope, senderUserId, substring, limit, exceptions, contains);
                dll.param(ret);
                List<UserGroupName> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope, substring and limit, then the List of UserGroupName.
     */
    @Override
    public List<UserGroupName> getMatchingDeviceUserNames(Envelope envelope, String substring, int limit) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMatchingDeviceUserNames").param(envelope).param(substring).param(limit).call();){
            try {
                List<UserGroupName> ret = this.facade.getMatchingDeviceUserNames(envelope, substring, limit);
                dll.param(ret);
                List<UserGroupName> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs five arguments, including the needUserNameDisplay flag, then the BaseUser list.
     */
    @Override
    public List<BaseUser> getMatchingBaseUsers(Envelope envelope, String substring, int limit, List<BaseUser> exceptions, boolean needUserNameDisplay) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMatchingBaseUsers").param(envelope).param(substring).param(limit).param(exceptions).param(needUserNameDisplay).call();){
            try {
                List<BaseUser> ret = this.facade.getMatchingBaseUsers(envelope, substring, limit, exceptions, needUserNameDisplay);
                dll.param(ret);
                List<BaseUser> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope, substring, limit and the exceptions list of group names, then the String list
     * result.
     */
    @Override
    public List<String> getMatchingGroups(Envelope envelope, String substring, int limit, List<String> exceptions) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMatchingGroups").param(envelope).param(substring).param(limit).param(exceptions).call();){
            try {
                List<String> ret = this.facade.getMatchingGroups(envelope, substring, limit, exceptions);
                dll.param(ret);
                List<String> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * One of two overloads sharing the getMatchingGroupMembers label. This one logs a single
     * groupId String and the member flag.
     */
    @Override
    public List<GroupMemberUser> getMatchingGroupMembers(Envelope envelope, String substring, String groupId, boolean member, int limit, List<GroupMemberUser> ignoreList) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMatchingGroupMembers").param(envelope).param(substring).param(groupId).param(member).param(limit).param(ignoreList).call();){
            try {
                List<GroupMemberUser> ret = this.facade.getMatchingGroupMembers(envelope, substring, groupId, member, limit, ignoreList);
                dll.param(ret);
                List<GroupMemberUser> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The other overload: it logs a String array of group ids, so entries differ from the
     * single-group version by that argument.
     */
    @Override
    public List<BaseUser> getMatchingGroupMembers(Envelope envelope, String filter, String[] groupIdArray, int limit, List<BaseUser> ignoreList) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMatchingGroupMembers").param(envelope).param(filter).param(groupIdArray).param(limit).param(ignoreList).call();){
            try {
                // The groupIdArray goes to the facade as the same array object that was logged.
                List<BaseUser> ret = this.facade.getMatchingGroupMembers(envelope, filter, groupIdArray, limit, ignoreList);
                dll.param(ret);
                List<BaseUser> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope, filter, limit and ignoreList, then the BaseUser list.
     */
    @Override
    public List<BaseUser> getMatchingRadiologists(Envelope envelope, String filter, int limit, List<BaseUser> ignoreList) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMatchingRadiologists").param(envelope).param(filter).param(limit).param(ignoreList).call();){
            try {
                List<BaseUser> ret = this.facade.getMatchingRadiologists(envelope, filter, limit, ignoreList);
                dll.param(ret);
                List<BaseUser> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Declares only NotFoundException, so a SessionException-type failure cannot come from here as
     * a checked exception.
     */
    @Override
    public String getResolvedAuthAgent(Envelope envelope, String userId) throws NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getResolvedAuthAgent").param(envelope).param(userId).call();){
            try {
                String ret = this.facade.getResolvedAuthAgent(envelope, userId);
                dll.param(ret);
                String string = ret;
                return string;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Void; only the envelope is logged. A UserlandException or SessionException is rethrown as
     * is.
     */
    @Override
    public void initUserAccountType(Envelope envelope) throws SessionException, UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.initUserAccountType").param(envelope).call();){
            try {
                this.facade.initUserAccountType(envelope);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * userids is an array handed to param as one object. An empty array is logged and forwarded
     * like any other.
     */
    @Override
    public void lockUsers(Envelope envelope, String[] userids) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.lockUsers").param(envelope).param(userids).call();){
            try {
                this.facade.lockUsers(envelope, userids);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Takes a Session rather than an Envelope. The int from the facade is returned as received.
     */
    @Override
    public int lockUserLocal(Session session, String userId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.lockUserLocal").param(session).param(userId).call();){
            try {
                int n = this.facade.lockUserLocal(session, userId);
                return n;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Same shape as lockUsers: the envelope and the userids array are logged, nothing is returned.
     */
    @Override
    public void unlockUsers(Envelope envelope, String[] userids) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.unlockUsers").param(envelope).param(userids).call();){
            try {
                this.facade.unlockUsers(envelope, userids);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and userids array in the same way as lockUsers and unlockUsers, under its
     * own label.
     */
    @Override
    public void negateUserLock(Envelope envelope, String[] userids) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.negateUserLock").param(envelope).param(userids).call();){
            try {
                this.facade.negateUserLock(envelope, userids);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and groupId, then the GroupEditData result.
     */
    @Override
    public GroupEditData getGroupEditData(Envelope envelope, String groupId) throws SessionException, UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getGroupEditData").param(envelope).param(groupId).call();){
            try {
                GroupEditData ret = this.facade.getGroupEditData(envelope, groupId);
                dll.param(ret);
                GroupEditData groupEditData = ret;
                return groupEditData;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and the new group data. InvalidCharacterException and the other declared
     * types are rethrown unchanged.
     */
    @Override
    public void addGroup(Envelope envelope, GroupEditData newGroupEditData) throws SessionException, InvalidCharacterException, UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.addGroup").param(envelope).param(newGroupEditData).call();){
            try {
                this.facade.addGroup(envelope, newGroupEditData);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Void; logs env and newGroupEditData.
     */
    @Override
    public void editGroup(Envelope env, GroupEditData newGroupEditData) throws SessionException, UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.editGroup").param(env).param(newGroupEditData).call();){
            try {
                this.facade.editGroup(env, newGroupEditData);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The boolean result is recorded, so the log shows false answers as well as true ones.
     */
    @Override
    public boolean deleteGroup(Envelope env, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.deleteGroup").param(env).param(groupId).call();){
            try {
                boolean ret = this.facade.deleteGroup(env, groupId);
                dll.param(ret);
                boolean bl = ret;
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Same as deleteGroup but under the deleteGroupLocal label.
     */
    @Override
    public boolean deleteGroupLocal(Envelope env, String groupId) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.deleteGroupLocal").param(env).param(groupId).call();){
            try {
                boolean ret = this.facade.deleteGroupLocal(env, groupId);
                dll.param(ret);
                boolean bl = ret;
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs env and the GroupMembersData object. Five checked exception types, including
     * SQLException, pass through with their own types.
     */
    @Override
    public void editGroupMembers(Envelope env, GroupMembersData data) throws SessionException, NotFoundException, InsufficientRightsException, UserRightException, SQLException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.editGroupMembers").param(env).param(data).call();){
            try {
                this.facade.editGroupMembers(env, data);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the userId and the returned List of Location; no checked exceptions are declared.
     */
    @Override
    public List<Location> getLocationsForUser(String userId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getLocationsForUser").param(userId).call();){
            try {
                List<Location> ret = this.facade.getLocationsForUser(userId);
                dll.param(ret);
                List<Location> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs env and the List of all Location objects.
     */
    @Override
    public List<Location> getAllLocations(Envelope env) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllLocations").param(env).call();){
            try {
                List<Location> ret = this.facade.getAllLocations(env);
                dll.param(ret);
                List<Location> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the userId and the boolean answer.
     */
    @Override
    public boolean isLocationNeededForUser(String userId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isLocationNeededForUser").param(userId).call();){
            try {
                boolean ret = this.facade.isLocationNeededForUser(userId);
                dll.param(ret);
                boolean bl = ret;
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * No arguments; the entry holds only the boolean answer or an exception.
     */
    @Override
    public boolean isLocationNeededForAnyUser() {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isLocationNeededForAnyUser").call();){
            try {
                boolean ret = this.facade.isLocationNeededForAnyUser();
                dll.param(ret);
                boolean bl = ret;
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs env and rightName, then the Right found. NotFoundException is rethrown unchanged.
     */
    @Override
    public Right findRight(Envelope env, String rightName) throws SessionException, NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.findRight").param(env).param(rightName).call();){
            try {
                Right ret = this.facade.findRight(env, rightName);
                dll.param(ret);
                Right right = ret;
                return right;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs env, the Right object and the localization string, then the RightDescription.
     */
    @Override
    public RightDescription getRightInfo(Envelope env, Right right, String localization) throws SessionException, NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getRightInfo").param(env).param(right).param(localization).call();){
            try {
                RightDescription ret = this.facade.getRightInfo(env, right, localization);
                dll.param(ret);
                RightDescription rightDescription = ret;
                return rightDescription;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    @Override
    public List<Right> getPacsRights(Envelope env, boolean group) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getPacsRights").param(env).call();){
            try {
                // Both env and group are passed to the facade, and the resulting List of Right is
                // logged.
                List<Right> ret = this.facade.getPacsRights(env, group);
                dll.param(ret);
                List<Right> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Overloaded with a two-argument version further down. Both use the getExtraRights label, and
     * this one is told apart by its logged env.
     */
    @Override
    public List<RightDescription> getExtraRights(Envelope env, String localization, Right.RightType type) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getExtraRights").param(env).param(localization).param(type).call();){
            try {
                List<RightDescription> ret = this.facade.getExtraRights(env, localization, type);
                dll.param(ret);
                List<RightDescription> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs all six arguments in call order. Being void, it records no result.
     */
    @Override
    public void addMaxUsageRight(Envelope env, String rightId, int maxUsage, String statKey, String configKey, Right.RightType type) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.addMaxUsageRight").param(env).param(rightId).param(maxUsage).param(statKey).param(configKey).param(type).call();){
            try {
                this.facade.addMaxUsageRight(env, rightId, maxUsage, statKey, configKey, type);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and userId, then the UserInfo. Three declared exception types pass through.
     */
    @Override
    public UserInfo getUserInfo(Envelope envelope, String userId) throws SessionException, InsufficientRightsException, NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserInfo").param(envelope).param(userId).call();){
            try {
                UserInfo ret = this.facade.getUserInfo(envelope, userId);
                dll.param(ret);
                UserInfo userInfo = ret;
                return userInfo;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the sessionId and the SessionInfo, with no checked exceptions declared.
     */
    @Override
    public SessionInfo getSessionInfo(String sessionId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getSessionInfo").param(sessionId).call();){
            try {
                SessionInfo ret = this.facade.getSessionInfo(sessionId);
                dll.param(ret);
                SessionInfo sessionInfo = ret;
                return sessionInfo;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Masks encodedPw just as addUser masks the clear password, so neither form reaches the log.
     */
    @Override
    public void addUserWithEncodedPw(Envelope envelope, UserEditData userEditData, String encodedPw, boolean ignoreMfaValidation) throws SessionException, LicenseException, InvalidCharacterException, SQLException, UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.addUserWithEncodedPw").param(envelope).param(userEditData).param(MASKED).param(ignoreMfaValidation).call();){
            try {
                this.facade.addUserWithEncodedPw(envelope, userEditData, encodedPw, ignoreMfaValidation);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and userId in clear and replaces encodedPw with MASKED.
     */
    @Override
    public void changeUserEncodedPw(Envelope envelope, String userId, String encodedPw) throws SessionException, InsufficientRightsException, NotFoundException, SQLException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.changeUserEncodedPw").param(envelope).param(userId).param(MASKED).call();){
            try {
                this.facade.changeUserEncodedPw(envelope, userId, encodedPw);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The encoded password goes back to the caller, but the entry records MASKED in its place.
     */
    @Override
    public String getUserEncodedPw(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserEncodedPw").param(userId).call();){
            try {
                String ret = this.facade.getUserEncodedPw(envelope, userId);
                // MASKED is recorded whatever ret holds, null included, so the log confirms a
                // return without exposing the value.
                dll.param(MASKED);
                String string = ret;
                return string;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Takes a Session and a UserInfo, both logged, and records the UserEditData built from them.
     */
    @Override
    public UserEditData createUserEditData(Session session, UserInfo userInfo) throws UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.createUserEditData").param(session).param(userInfo).call();){
            try {
                UserEditData ret = this.facade.createUserEditData(session, userInfo);
                dll.param(ret);
                UserEditData userEditData = ret;
                return userEditData;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and userId, then the UserEditData.
     */
    @Override
    public UserEditData getUserEditData(Envelope envelope, String userId) throws SessionException, UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserEditData").param(envelope).param(userId).call();){
            try {
                UserEditData ret = this.facade.getUserEditData(envelope, userId);
                dll.param(ret);
                UserEditData userEditData = ret;
                return userEditData;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * rights is a varargs array. A call with no rights passes an empty array, not null, to both
     * dll.param and the facade.
     */
    @Override
    public Set<String> getUserIdsHavingRights(Envelope envelope, Right ... rights) throws UserlandException, SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserIdsForRights").param(envelope).param(rights).call();){
            try {
                // The same rights array that was logged is forwarded, so the facade sees exactly
                // what the entry recorded.
                Set<String> ret = this.facade.getUserIdsHavingRights(envelope, rights);
                dll.param(ret);
                Set<String> set = ret;
                return set;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Varargs like the method above, but it returns a Set of User instead of ids.
     */
    @Override
    public Set<User> getUsersHavingRights(Envelope envelope, Right ... rights) throws UserlandException, SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUsersForRights").param(envelope).param(rights).call();){
            try {
                Set<User> ret = this.facade.getUsersHavingRights(envelope, rights);
                dll.param(ret);
                Set<User> set = ret;
                return set;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and the boolean answer.
     */
    @Override
    public boolean hasUserWithMultipleSessionRight(Envelope envelope) throws UserlandException, SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.hasUserWithMultipleSessionRight").param(envelope).call();){
            try {
                boolean ret = this.facade.hasUserWithMultipleSessionRight(envelope);
                dll.param(ret);
                boolean bl = ret;
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the key and the Right found. A NotFoundException is rethrown unchanged.
     */
    @Override
    public Right getRight(String key) throws NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getRight").param(key).call();){
            try {
                Right ret = this.facade.getRight(key);
                dll.param(ret);
                Right right = ret;
                return right;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Envelope-free overload of getExtraRights. Its entry shares the label but starts with the
     * localization string.
     */
    @Override
    public List<RightDescription> getExtraRights(String localization, Right.RightType type) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getExtraRights").param(localization).param(type).call();){
            try {
                List<RightDescription> ret = this.facade.getExtraRights(localization, type);
                dll.param(ret);
                List<RightDescription> list = ret;
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and the group flag, then the Set of right names.
     */
    @Override
    public Set<String> getAllRights(Envelope envelope, boolean group) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllRights").param(envelope).param(group).call();){
            try {
                Set<String> ret = this.facade.getAllRights(envelope, group);
                dll.param(ret);
                Set<String> set = ret;
                return set;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Envelope-free overload of addMaxUsageRight with five arguments, all logged, and no checked
     * exceptions.
     */
    @Override
    public void addMaxUsageRight(String rightId, int maxUsage, String displayName, String description, Right.RightType type) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.addMaxUsageRight").param(rightId).param(maxUsage).param(displayName).param(description).param(type).call();){
            try {
                this.facade.addMaxUsageRight(rightId, maxUsage, displayName, description, type);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs userId and env, then the UserXmlData. ExportImportException is rethrown as is.
     */
    @Override
    public UserXmlData getUserXmlData(Envelope env, String userId) throws ExportImportException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserXmlData").param(userId).param(env).call();){
            try {
                UserXmlData ret = this.facade.getUserXmlData(env, userId);
                dll.param(ret);
                UserXmlData userXmlData = ret;
                return userXmlData;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs userXmlData, env and both flags. The UserImportResult is returned straight from the
     * facade.
     */
    @Override
    public UserImportResult saveUserXmlData(Envelope env, UserXmlData userXmlData, boolean update, boolean ignoreMfaValidation) throws AlreadyExistsException, ExportImportException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.saveUserXmlData").param(userXmlData).param(env).param(update).param(ignoreMfaValidation).call();){
            try {
                // AlreadyExistsException and ExportImportException both keep their types through
                // the rethrow below.
                UserImportResult userImportResult = this.facade.saveUserXmlData(env, userXmlData, update, ignoreMfaValidation);
                return userImportResult;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs groupId and env, then the Set of UserXmlData.
     */
    @Override
    public Set<UserXmlData> getUsersXmlDataInGroup(Envelope env, String groupId) throws ExportImportException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUsersXmlDataInGroup").param(groupId).param(env).call();){
            try {
                Set<UserXmlData> ret = this.facade.getUsersXmlDataInGroup(env, groupId);
                dll.param(ret);
                Set<UserXmlData> set = ret;
                return set;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs env and the two include flags, then the Set of UserXmlData.
     */
    @Override
    public Set<UserXmlData> getAllUsersXmlData(Envelope env, boolean includeSystemUser, boolean includeSupportUser) throws ExportImportException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllUsersXmlData").param(env).param(includeSystemUser).param(includeSupportUser).call();){
            try {
                Set<UserXmlData> ret = this.facade.getAllUsersXmlData(env, includeSystemUser, includeSupportUser);
                dll.param(ret);
                Set<UserXmlData> set = ret;
                return set;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs env and groupId, then the GroupXmlData.
     */
    @Override
    public GroupXmlData getGroupXmlData(Envelope env, String groupId) throws ExportImportException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getGroupXmlData").param(env).param(groupId).call();){
            try {
                GroupXmlData ret = this.facade.getGroupXmlData(env, groupId);
                dll.param(ret);
                GroupXmlData groupXmlData = ret;
                return groupXmlData;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs env and the Set of GroupXmlData returned.
     */
    @Override
    public Set<GroupXmlData> getAllGroupsXmlData(Envelope env) throws ExportImportException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getAllGroupsXmlData").param(env).call();){
            try {
                Set<GroupXmlData> ret = this.facade.getAllGroupsXmlData(env);
                dll.param(ret);
                Set<GroupXmlData> set = ret;
                return set;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs groupXmlData, env and update. The import result comes back from the facade directly.
     */
    @Override
    public UserImportResult saveGroupXmlData(Envelope env, GroupXmlData groupXmlData, boolean update) throws AlreadyExistsException, ExportImportException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.saveGroupXmlData").param(groupXmlData).param(env).param(update).call();){
            try {
                UserImportResult userImportResult = this.facade.saveGroupXmlData(env, groupXmlData, update);
                return userImportResult;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Void; only the envelope is logged.
     */
    @Override
    public void fixSpacesInUserIdGroupId(Envelope envelope) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.fixSpacesInUserIdGroupId").param(envelope).call();){
            try {
                this.facade.fixSpacesInUserIdGroupId(envelope);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs location, env and the update flag. The same two checked types as the XML saves can pass
     * through.
     */
    @Override
    public void saveLocation(Envelope env, Location location, boolean update) throws AlreadyExistsException, ExportImportException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.saveLocation").param(location).param(env).param(update).call();){
            try {
                this.facade.saveLocation(env, location, update);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * locationIds is logged as one Set object. An empty set is forwarded to the facade like any
     * other.
     */
    @Override
    public GetLocationsResult getLocationByIds(Set<Integer> locationIds) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getLocationByIds").param(locationIds).call();){
            try {
                GetLocationsResult ret = this.facade.getLocationByIds(locationIds);
                dll.param(ret);
                GetLocationsResult getLocationsResult = ret;
                return getLocationsResult;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * The int count is logged and returned. A SQLException from the facade is logged and rethrown.
     */
    @Override
    public int getNumOfUsageForRight(String rightId) throws SQLException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getNumOfUsageForRight").param(rightId).call();){
            try {
                int ret = this.facade.getNumOfUsageForRight(rightId);
                dll.param(ret);
                int n = ret;
                return n;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * No arguments and no result. Only a SQLException, a NotFoundException or an unchecked failure
     * can add anything to the entry.
     */
    @Override
    public void checkInitUserEffectiveRights() throws SQLException, NotFoundException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkInitUserEffectiveRights").call();){
            try {
                this.facade.checkInitUserEffectiveRights();
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    @Override
    public void initGroups(Envelope envelope) throws AlreadyExistsException, UserRightException, SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.initGroups").call();){
            try {
                // The envelope is forwarded to the facade; four declared exception types can come
                // back through the catch.
                this.facade.initGroups(envelope);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * No arguments and no checked exceptions, so the entry records either nothing more or an
     * unchecked failure.
     */
    @Override
    public void handleTimeouts() {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.handleTimeouts").call();){
            try {
                this.facade.handleTimeouts();
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and userId; void.
     */
    @Override
    public void removeUserWorkstation(Envelope envelope, String userId) throws InsufficientRightsException, SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.removeUserWorkstation").param(envelope).param(userId).call();){
            try {
                this.facade.removeUserWorkstation(envelope, userId);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the groupId and returns the facade's Set of ids as received.
     */
    @Override
    public Set<String> getUserIdsInGroup(String groupId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserIdsInGroup").param(groupId).call();){
            try {
                Set<String> set = this.facade.getUserIdsInGroup(groupId);
                return set;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * encodedPw is masked, and the other five arguments are logged in call order.
     */
    @Override
    public List<String> save7UserData(Envelope systemEnvelope, UserInfo userInfo, String encodedPw, String primaryGroupId, boolean doUpdate, boolean ignoreMfaValidation) throws ExportImportException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.save7UserData").param(systemEnvelope).param(userInfo).param(MASKED).param(primaryGroupId).param(doUpdate).param(ignoreMfaValidation).call();){
            try {
                // The real encodedPw is passed to the facade; only the log copy is MASKED.
                List<String> list = this.facade.save7UserData(systemEnvelope, userInfo, encodedPw, primaryGroupId, doUpdate, ignoreMfaValidation);
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and userId and returns the List of Right as received.
     */
    @Override
    public List<Right> getUserEffectiveRights(Envelope envelope, String userId) throws InsufficientRightsException, SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getUserEffectiveRights").param(envelope).param(userId).call();){
            try {
                List<Right> list = this.facade.getUserEffectiveRights(envelope, userId);
                return list;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs filename and device. StopProliferationException is rethrown unchanged.
     */
    @Override
    public int importFromMixedMode(String filename, String device) throws StopProliferationException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.importFromMixedMode").param(filename).param(device).call();){
            try {
                int n = this.facade.importFromMixedMode(filename, device);
                return n;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * No arguments, no result, no checked exceptions.
     */
    @Override
    public void handleOldSessions() {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.handleOldSessions").call();){
            try {
                this.facade.handleOldSessions();
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * pluginInfo is a TreeMap logged as a single object and forwarded as the same reference.
     */
    @Override
    public void handlePluginRights(TreeMap<String, Plugin> pluginInfo) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.handlePluginRights").param(pluginInfo).call();){
            try {
                this.facade.handlePluginRights(pluginInfo);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * userId is logged in clear and the password as MASKED. The facade's boolean goes back to the
     * caller.
     */
    @Override
    public boolean checkPassword(String userId, String password) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkPassword").param(userId).param(MASKED).call();){
            try {
                boolean bl = this.facade.checkPassword(userId, password);
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Session-based overload. The Envelope-based sendBroadcastToAdmins below shares its label and
     * is told apart by the type of its first logged argument.
     */
    @Override
    public void sendBroadcastToAdmins(Session sess, String sender, String message, boolean important) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.sendBroadcastToAdmins").param(sess).param(sender).param(message).param(important).call();){
            try {
                this.facade.sendBroadcastToAdmins(sess, sender, message, important);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs sess, sender, message and important in call order; void.
     */
    @Override
    public void sendBroadcastToSupport(Session sess, String sender, String message, boolean important) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.sendBroadcastToSupport").param(sess).param(sender).param(message).param(important).call();){
            try {
                this.facade.sendBroadcastToSupport(sess, sender, message, important);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Envelope-based overload of sendBroadcastToAdmins. Unlike the Session version, it can rethrow
     * SessionException.
     */
    @Override
    public void sendBroadcastToAdmins(Envelope env, String sender, String message, boolean important) throws SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.sendBroadcastToAdmins").param(env).param(sender).param(message).param(important).call();){
            try {
                this.facade.sendBroadcastToAdmins(env, sender, message, important);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and userId and returns the facade's page data as received.
     */
    @Override
    public ViewerProfileBackupPageData getViewerProfileBackupData(Envelope envelope, String userId) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getViewerProfileBackupData").param(envelope).param(userId).call();){
            try {
                ViewerProfileBackupPageData viewerProfileBackupPageData = this.facade.getViewerProfileBackupData(envelope, userId);
                return viewerProfileBackupPageData;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope, userId and addXmlHeader, then returns the XML string from the facade.
     */
    @Override
    public String getBackupListXml(Envelope envelope, String userId, boolean addXmlHeader) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getBackupListXml").param(envelope).param(userId).param(addXmlHeader).call();){
            try {
                String string = this.facade.getBackupListXml(envelope, userId, addXmlHeader);
                return string;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the four arguments, including backupId and description, and returns the facade's
     * String.
     */
    @Override
    public String saveBackupAsCustom(Envelope envelope, String userId, String backupId, String description) throws InsufficientRightsException, SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.saveBackupAsCustom").param(envelope).param(userId).param(backupId).param(description).call();){
            try {
                String string = this.facade.saveBackupAsCustom(envelope, userId, backupId, description);
                return string;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope, userId and backupId and returns the facade's boolean.
     */
    @Override
    public boolean deleteCustomBackup(Envelope envelope, String userId, String backupId) throws InsufficientRightsException, SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.deleteCustomBackup").param(envelope).param(userId).param(backupId).call();){
            try {
                boolean bl = this.facade.deleteCustomBackup(envelope, userId, backupId);
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Same logging shape as deleteCustomBackup, under the restoreBackup label.
     */
    @Override
    public boolean restoreBackup(Envelope envelope, String userId, String backupId) throws InsufficientRightsException, SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.restoreBackup").param(envelope).param(userId).param(backupId).call();){
            try {
                boolean bl = this.facade.restoreBackup(envelope, userId, backupId);
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope, userId and the boolean value being passed; void.
     */
    @Override
    public void updateStudyCleanupAck(Envelope envelope, String userId, boolean value) throws InsufficientRightsException, SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.updateStudyCleanupAck").param(envelope).param(userId).param(value).call();){
            try {
                this.facade.updateStudyCleanupAck(envelope, userId, value);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the userId and returns the facade's boolean; no checked exceptions.
     */
    @Override
    public boolean isStudyCleanupWarningAcknowledged(String userId) {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.isStudyCleanupWarningAcknowledged").param(userId).call();){
            try {
                boolean bl = this.facade.isStudyCleanupWarningAcknowledged(userId);
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and the pendingContacts setting, then returns the facade's boolean.
     * IOException joins the declared types.
     */
    @Override
    public boolean initPendingContacts(Envelope envelope, SettingPendingContacts pendingContacts) throws SessionException, NotFoundException, IOException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.initPendingContacts").param(envelope).param(pendingContacts).call();){
            try {
                boolean bl = this.facade.initPendingContacts(envelope, pendingContacts);
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Eight checked exception types are declared, and precise rethrow keeps each one's type, so a
     * NotMatchingPasswords stays catchable as such. pendingPassword is logged as the object given.
     */
    @Override
    public boolean initPendingPassword(Envelope envelope, SettingPendingPassword pendingPassword) throws SessionException, NotFoundException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, NotMatchingPasswords, InvalidPasswordException, SQLException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.initPendingPassword").param(envelope).param(pendingPassword).call();){
            try {
                boolean bl = this.facade.initPendingPassword(envelope, pendingPassword);
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and the operation enum, then returns the facade's boolean.
     */
    @Override
    public boolean hasPendingChanges(Envelope envelope, OpToConfirmEnum operation) throws IOException, SessionException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.hasPendingChanges").param(envelope).param(operation).call();){
            try {
                boolean bl = this.facade.hasPendingChanges(envelope, operation);
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and operation and returns the MultilevelConfirmData as received.
     */
    @Override
    public MultilevelConfirmData getMfaConfirmTargetPageData(Envelope envelope, OpToConfirmEnum operation) throws SessionException, IOException, UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getMfaConfirmTargetPageData").param(envelope).param(operation).call();){
            try {
                MultilevelConfirmData multilevelConfirmData = this.facade.getMfaConfirmTargetPageData(envelope, operation);
                return multilevelConfirmData;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Void; logs the four arguments. An InterruptedException is logged and rethrown as the same
     * object, and nothing here clears or resets the thread's interrupt status.
     */
    @Override
    public void sendConfirmCode(Envelope envelope, OpToConfirmEnum operation, String senderName, LoginConfirmationTarget target) throws SessionException, IOException, NotFoundException, InterruptedException, UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.sendConfirmCode").param(envelope).param(operation).param(senderName).param(target).call();){
            try {
                this.facade.sendConfirmCode(envelope, operation, senderName, target);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * userConfirmCode is logged as MASKED, so the entry shows envelope, operation and the mask.
     * The facade's boolean is returned.
     */
    @Override
    public boolean checkConfirmCode(Envelope envelope, OpToConfirmEnum operation, String userConfirmCode) throws SessionException, IOException, SQLException, UserlandException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.checkConfirmCode").param(envelope).param(operation).param(MASKED).call();){
            try {
                // The real code reaches the facade; only the log copy is masked.
                boolean bl = this.facade.checkConfirmCode(envelope, operation, userConfirmCode);
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and userInfo. Six checked types, including ContactException, are rethrown
     * unchanged.
     */
    @Override
    public void applyPendingContactChanges(Envelope envelope, UserInfo userInfo) throws SessionException, IOException, NotFoundException, UserRightException, ContactException, SQLException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.applyPendingContactChanges").param(envelope).param(userInfo).call();){
            try {
                this.facade.applyPendingContactChanges(envelope, userInfo);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Only the envelope is logged.
     */
    @Override
    public void applyPendingPwChange(Envelope envelope) throws SessionException, IOException, NotFoundException, NotMatchingPasswords, SQLException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.applyPendingPwChange").param(envelope).call();){
            try {
                this.facade.applyPendingPwChange(envelope);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs envelope and the operation whose pending changes are cancelled; void.
     */
    @Override
    public void cancelPendingChanges(Envelope envelope, OpToConfirmEnum operation) throws SessionException, IOException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.cancelPendingChanges").param(envelope).param(operation).call();){
            try {
                this.facade.cancelPendingChanges(envelope, operation);
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and returns the facade's boolean.
     */
    @Override
    public boolean dupContacts(Envelope envelope) throws SessionException, InsufficientRightsException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.dupContacts").param(envelope).call();){
            try {
                boolean bl = this.facade.dupContacts(envelope);
                return bl;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * Logs the envelope and returns the CSV string from the facade.
     */
    @Override
    public String getDupContactsCsv(Envelope envelope) throws SessionException, InsufficientRightsException, IOException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getDupContactsCsv").param(envelope).call();){
            try {
                String string = this.facade.getDupContactsCsv(envelope);
                return string;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }

    /**
     * No arguments. An EPException from the facade is logged and rethrown unchanged, and the
     * result is returned as received.
     */
    @Override
    public infoAboutUsers getInfoAboutUsers() throws EPException {
        try (UserManagerFacadeDebugLogger dll = DebugLogger.Get(UserManagerFacadeDebugLogger.class).method("UserManagerFacade.getInfoAboutUsers").call();){
            try {
                infoAboutUsers infoAboutUsers = this.facade.getInfoAboutUsers();
                return infoAboutUsers;
            } catch (Throwable th) {
                dll.exception(th);
                throw th;
            }
        }
    }
}
