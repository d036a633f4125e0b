package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.messaging.MessagingToolbox;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo;
import com.calretro.pacs.modules.gwt.datastructure.StringValidator;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.MultilevelConfirmData;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.PendingContactsEnum;
import com.calretro.pacs.modules.gwt.descriptors.multilevelconfirm.VerifyConfirmCodeParam;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingLoginConfirmTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingContacts;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPendingPassword;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.infoAboutUsers;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.AuthAgentEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.EditPreferences;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.GroupMemberUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.LoginWithKeyModule;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.MaxUsageRight;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.OpToConfirmEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserExportResult;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserGroupConversionConfig;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserImportResult;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.ViewerProfileBackupPageData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupMembersData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.InvalidCharacterException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.StopProliferationException;
import com.calretro.pacs.modules.gwt.exception.TimeoutException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ContactException;
import com.calretro.pacs.modules.gwt.exception.usermanager.EmailExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.EmptyPasswordException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.IMRedirectedException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidPasswordException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotMatchingPasswords;
import com.calretro.pacs.modules.gwt.exception.usermanager.PhoneExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.right.Access;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.broadcast.SystemBroadcast;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ExceptedAction;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeleteUserWorkstationEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.EventTarget;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogInOffEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGroupEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyUserEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ReloadDomainFromServerEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.UserSessionChangedEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ViewerProfileBackupEvent;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.GetLocationsResult;
import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.SessionIdSource;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.CompositeEntityToolbox;
import com.calretro.pacs.services.usermanager.service.entities.UserWorkstationEntityManagerIf;
import com.calretro.pacs.services.usermanager.service.entities.WebViewerSettingsEntity;
import com.calretro.pacs.services.usermanager.service.entities.WebViewerSettingsEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.WebViewerSettingsEntityManager;
import com.calretro.pacs.services.usermanager.service.internal.DuplicateContactsToolbox;
import com.calretro.pacs.services.usermanager.service.internal.EnvelopeToolbox;
import com.calretro.pacs.services.usermanager.service.internal.InitUserToolbox;
import com.calretro.pacs.services.usermanager.service.internal.LocationToolbox;
import com.calretro.pacs.services.usermanager.service.internal.MultilevelAuthToolbox;
import com.calretro.pacs.services.usermanager.service.internal.PendingFieldsToolbox;
import com.calretro.pacs.services.usermanager.service.internal.RightRegistrar;
import com.calretro.pacs.services.usermanager.service.internal.SessionToolbox;
import com.calretro.pacs.services.usermanager.service.internal.UserLockToolbox;
import com.calretro.pacs.services.usermanager.service.internal.UserToolbox;
import com.calretro.pacs.services.usermanager.service.internal.UserXmlToolbox;
import com.calretro.pacs.services.usermanager.service.internal.ViewerProfileBackupToolbox;
import com.calretro.pacs.services.usermanager.service.internal.loginwithkey.LoginWithKeyToolbox;
import com.calretro.pacs.services.usermanager.service.internal.loginwithkey.UserManagerKeystoreParam;
import com.calretro.pacs.services.usermanager.service.tomcat.Sessita;
import com.calretro.pacs.services.usermanager.service.tools.ImportUsers;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;
import com.calretro.rmisubstitute.call.proliferate.ProliferateUserDelete;
import com.calretro.rmisubstitute.param.RmiSessionInfo;

import mellevex.exception.IMGeneralException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.MlacExpiryConfig;
import mellevex.jsputil.PluginToolbox;
import mellevex.jsputil.SecurityRecKey;
import mellevex.types.string.IMTypefw;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements UserManagerFacade on the server side. It keeps little state of its own and hands the
 * real work to the service's internal toolboxes. Instances differ only in the testing flag,
 * because the rights registrar and the licensing facade come from shared singletons.
 */
public class UserManager implements UserManagerFacade {
  /**
   * Source name passed to most log events, insufficient-rights helpers and login success or
   * failure handlers in this class, so their entries can be traced back here.
   */
  private final static String LOG_IDENTIFICATION = "UserManager";

  //there is a public flag about test mode
  public final static boolean FOR_TESTING = true;
  /**
   * Single static object used as the monitor of the synchronized blocks in loginWithEM and
   * loginWithLocation. Those password logins therefore run one at a time across every UserManager
   * instance, which keeps the lock check, the login and the success or failure record together for
   * each attempt.
   */
  public final static String m_loginSynch = "loginSynch";
  /**
   * Set once by the constructor and only read back through isTesting.
   */
  private boolean testing;
  /**
   * Shared registry taken from RightRegistrar.getInstance(). It backs findRight, getPacsRights,
   * getAllRights, the max-usage right registration and the plugin right cleanup.
   */
  private RightRegistrar rightRegistrar;
  /**
   * Looked up through Connector in the constructor. Each license-checked login path and each user
   * creation calls it before doing any work.
   */
  private LicensingFacade licensing;

  /**
   * Production constructor; it delegates with testing set to false.
   */
  public UserManager() throws KeyManagerException {
    this(false);
  }

  /**
   * Construct
   *
   * @param testing test mode flag
   * @throws KeyManagerException
   */
  public UserManager(boolean testing) throws KeyManagerException{
    // SESSION_PARAMS is static but is filled here on every construction. Because it is a HashSet,
    // repeated construction still leaves exactly these four names. The static initializer runs
    // before any constructor, so the set exists at this point even though its declaration appears
    // further down the class.
    SESSION_PARAMS.add("sessionid");
    SESSION_PARAMS.add("ParentSession");
    SESSION_PARAMS.add("viewerKludgeByRty_sessionid");
    SESSION_PARAMS.add("authtoken");

    try
    {
      // A KeyManagerException thrown while creating the KeyManager and a missing public key are
      // both turned into ConnectorConfigException. The outer catch only prints that exception, so
      // the constructor still goes on to fetch the registrar and licensing facade in either case.
      try {
        if (KeyManager.getInstance().getPublicKey() == null) {
          throw new ConnectorConfigException("No public key found in KeyManager!");
        }
      } catch (com.calretro.pacs.services.usermanager.client.KeyManagerException ex) {
        throw new ConnectorConfigException("Error creating KeyManager!", ex);
      }
    }
    catch(ConnectorConfigException ex)
    {
      ex.printStackTrace();
    }
    
    // Both collaborators are fetched after the key check, and the key check cannot stop them from
    // being assigned.
    rightRegistrar = RightRegistrar.getInstance();
    licensing = (LicensingFacade) Connector.getInstance().get(LicensingFacade.Caller);
    this.testing = testing;
  }

  /** 
   *  There is the public flag about test mode for Junit tests
   */
  @Override
  public boolean isTesting() {
    return testing;
  }

  /**
   * login - Login with password.
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param userId String
   * @param passWord String
   * @param isWithouLicense skip the license check
   * @return Envelope
   * @throws SessionException
   */
  public Envelope login(HttpServletRequest request,
                        HttpServletResponse response,
                        String userId,
                        String passWord,
                        boolean isWithouLicense) throws SessionException {
    // User ids go through convertUserId before any lookup, so "john doe" is handled as "john_doe"
    // by every later step.
    userId = convertUserId(userId);
    return loginWithEM(request, response, userId, passWord, isWithouLicense);
  }
  
  
  /**
   * login - Login with password then returns with sessionId
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param userId String
   * @param passWord String
   * @return String SessionId
   * @throws SessionException
   */
  public String loginForSessionId(
        HttpServletRequest request,
        HttpServletResponse response,
        String userId,
        String passWord) throws SessionException {
    userId = convertUserId(userId);
    // The IP address and the MLAC cookie value for this user decide whether a second factor would
    // be required for this login.
    String ipAddress = EnvelopeToolbox.getIpAddress(request);
    String mlac = EnvelopeToolbox.getMLACfromCookie(request, userId);
    try {
      // This entry point only hands back a session id and has no confirm-code round, so any user
      // whom MultilevelAuthToolbox would send through multilevel authentication is refused with
      // LOGIN_FAILED. A database error while deciding this becomes a SERVER SessionException.
      if (MultilevelAuthToolbox.isMultilevelAuthNeeded(userId, ipAddress, mlac)) {
        throw new SessionException(SessionException.Type.LOGIN_FAILED,
                  "Failed to authenticate user");
      }
    } catch (SQLException ex) {
      Helper.defaultCatch(ex);
      throw new SessionException(SessionException.Type.SERVER,
                ex.getMessage());
    }
    // The four-argument loginWithEM is used, so the license is checked and the login runs under
    // the shared login lock. The returned Envelope is not kept.
    this.loginWithEM(request, response, userId, passWord);
    // The new session id is read back with EnvelopeToolbox.getSessionIdFromCookie, using the same
    // request and response objects that the login call just used.
    return EnvelopeToolbox.getSessionIdFromCookie(request, response);
  }
  
  /**
   * loginWithEM.
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param userId String
   * @param passWord String
   * @return Envelope
   * @throws SessionException
   */
  private Envelope loginWithEM(HttpServletRequest request,
                               HttpServletResponse response,
                               String userId,
                               String passWord) throws SessionException {
    // Convenience overload that never skips the license check.
    return loginWithEM(request, response, userId, passWord, false);
  }
  
  private Envelope loginWithEM(HttpServletRequest request,
                               HttpServletResponse response,
                               String userId,
                               String passWord, 
                               boolean isWithoutLicense) throws SessionException {

    // The license check is skipped only when the caller passes isWithoutLicense. A
    // LicenseException is reported as a SERVER SessionException that carries its message, before
    // any user lookup.
    if(!isWithoutLicense) {
        try {
            licensing.checkLicense();
        } catch (LicenseException e1) {
            throw new SessionException(
                SessionException.Type.SERVER, e1.getMessage());
        }
    }
    
    // The IP is taken from the request once and reused for both the success and the failure
    // record.
    String ipAddress = null;
    ipAddress = EnvelopeToolbox.getIpAddress(request);

    // Logins are serialized on the shared loginSynch lock
    Envelope envelope;
    synchronized(UserManager.m_loginSynch)
    {
      // A locked user is rejected before the password is tried. The failure is still recorded with
      // a last argument of true, which only this lock branch passes; the later credential failures
      // pass false.
      if(UserLockToolbox.isUserLocked(userId)) {
        SessionException se = new SessionException(SessionException.Type.LOGIN_FAILED, "");
        UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, Location.NOT_PROVIDED.getId(), ipAddress, se, true);
        throw se;
      }

      try {
        // The login, the signature check and the success record all run inside the lock. Any
        // SessionException from these three calls lands in the catch below, gets recorded as a
        // failed login with Location.NOT_PROVIDED, and is rethrown unchanged.
        envelope = EnvelopeToolbox.login(userId, passWord, request, response, isWithoutLicense);
        Session sess = EnvelopeToolbox.sessionSignatureCheck(envelope);
        UserToolbox.handleSuccessfulLogin(LOG_IDENTIFICATION, userId, sess, Location.NOT_PROVIDED.getId(), ipAddress);

      }
      catch(SessionException e){
        UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, Location.NOT_PROVIDED.getId(), ipAddress, e, false);
        throw e;
      }
    }//synchronized
    return envelope;
  }

  /**
   * loginWithLocation.
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param userId UserId
   * @param password Password
   * @param locationId Location Id
   * @return Envelope
   * @throws SessionException
   */
  public Envelope loginWithLocation(HttpServletRequest request,
                                 HttpServletResponse response,
                                 String userId,
                                 String password,
                                 int locationId, boolean withoutLicense) throws SessionException {
    // Same license gate as loginWithEM. Here it runs before the user id is converted and before
    // the IP is read.
    if(!withoutLicense) {
        try {
            licensing.checkLicense();
        } catch (LicenseException e1) {
            throw new SessionException(
                SessionException.Type.SERVER, e1.getMessage());
        }
    }
    userId = convertUserId(userId);
    String ipAddress = null;
    ipAddress = EnvelopeToolbox.getIpAddress(request);

    // Logins are serialized on the shared loginSynch lock
    Envelope env;
    // Shares the login lock with loginWithEM, so location logins and plain password logins never
    // overlap.
    synchronized(UserManager.m_loginSynch){
      if(UserLockToolbox.isUserLocked(userId)) {
        SessionException se = new SessionException(SessionException.Type.LOGIN_FAILED, "");
        UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, Location.NOT_PROVIDED.getId(), ipAddress, se, true);
        throw se;
      }
      
      try {
          // The requested location must be one assigned to the user or the always-added
          // NO_LOCATION. For example, if the user's locations have ids 3 and 7 and locationId is
          // 5, orElseThrow raises LOCATION_NOTFOUND. That exception is caught just below and
          // recorded as a failed login for location 5.
          List<Location> locations = LocationToolbox.getLocationsForUser(userId);
          locations.add(Location.NO_LOCATION); //a user is always possible to login with no location
          Optional<Location> optLoc = locations.stream()
                  .filter(l -> l.getId() == locationId)
                  .findFirst();
          Location loc = optLoc.orElseThrow(
                  () -> new SessionException(SessionException.Type.LOCATION_NOTFOUND, "User can't sign in from given location"));
          // Only the Location object that matched is passed on, so the toolbox never sees an id
          // the user is not entitled to.
          env = EnvelopeToolbox.loginWithLocation(userId, password, loc, request, response);
          Session session = EnvelopeToolbox.sessionSignatureCheck(env);
          UserToolbox.handleSuccessfulLogin(LOG_IDENTIFICATION, userId, session, loc.getId(), ipAddress);
      } catch (SessionException e) {
           // Failures are recorded with the requested locationId, while the success record uses
           // the id of the matched Location.
           UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, locationId, ipAddress, e, false);
          throw e;
      }
    }
    return env;
  }

  /**
   * createPrefetchSession.
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param uuid String
   * @return Session
   * @throws SessionException
   */
  public Session createPrefetchSession(HttpServletRequest request,
                                HttpServletResponse response,
                                String uuid) throws SessionException{
    // Prefetch sessions are always license-checked; unlike the login methods, there is no flag to
    // skip the check.
    try {
      licensing.checkLicense();
    } catch (LicenseException e1) {
      throw new SessionException(
          SessionException.Type.SERVER, e1.getMessage());
    }

    //if there is a session (probbaly from cookie) that is corresponding to the request, then return it.
    try{
      // An existing session found in the cookie (and only the cookie) is reused. A
      // SessionException here just means there is no usable session, so the code falls through and
      // creates a new prefetch session for the given uuid.
      Session session = EnvelopeToolbox.check(EnvelopeToolbox.getEnvelope(SessionIdSource.CookieOnly, request, response), request);
      if(session != null) {
        return session;
      }
    }
    catch(SessionException e){
      //this is not big matter, because we can create prefetch
      //session
    }

    //Session does not exists.
    Envelope envelope = EnvelopeToolbox.createPrefetchSession(
        uuid,
        request,
        response);
    // The freshly created envelope is verified against the request before it is returned, the same
    // way the reused one was.
    Session session = EnvelopeToolbox.check(envelope, request);
    return session;
  }

  /**
   * logout.
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws SessionException
   */
  public void logout(HttpServletRequest request,
                     HttpServletResponse response)throws SessionException{
    // The envelope is resolved from the request. The check runs before the logout, so an invalid
    // session in the cookie raises SessionException and no logout is attempted.
    Envelope env = EnvelopeToolbox.getEnvelope(request, response);
    EnvelopeToolbox.check(env, request); //just to raise SessionException when wrong session is in cookie
    EnvelopeToolbox.logout(env, request, response);
  }

  /**
   * recreateMySession.
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws SessionException
   */
  public void recreateMySession(HttpServletRequest request,
                                HttpServletResponse response)
      throws SessionException
  {
    // Pure delegation: the session named by this request is rebuilt by EnvelopeToolbox.
    EnvelopeToolbox.recreateMySession(request,response);
  }

  public void recreateUserSession(String userId) throws SessionException
  {
    // Rebuilds the sessions of the given user; no envelope or right is checked here.
    EnvelopeToolbox.recreateUserSession(userId);
  }

  public void checkSession(String sessId) throws SessionException
  {
    // Throws SessionException when the id does not pass SessionToolbox's validity check.
    SessionToolbox.checkSession(sessId);
  }

  public Envelope loginServiceForLicenceExtension() throws SessionException {
    // Logs in with the key module named "TabBean"; no user id or password is involved.
    return SessionToolbox.loginWithKey("TabBean");
  }

  /**
   * Update viewer id to a session
   * @param envelope Envelope
   * @param viewerId String
   */
  public void updateViewerId(Envelope envelope,
                             String viewerId) throws SessionException{
    // The viewer id is stored on the verified session, and that session is then recreated so the
    // stored copy carries the new id.
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    SessionToolbox.updateViewerId(session, viewerId);
    EnvelopeToolbox.recreateSession(session.getSessionId());


    SettingsFacade settings = (SettingsFacade)Connector.getInstance().get(SettingsFacade.Caller);
    // A reload event is sent only for viewers registered in settings. Its target is this one
    // session, not every session of the user.
    if (settings.isRegisteredViewer(viewerId) ) {
      EventTarget target = new EventTarget(EventTarget.TargetType.SESSION, session.getSessionId());
      EventDispatcherFacade eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcherFacade.Caller);
      eventDispatcher.sendEvent(new ReloadDomainFromServerEvent(target));
    }
  }

  public Envelope loginWithKeyIntoAddress(
        HttpServletRequest request,
        HttpServletResponse response,
        String userId,
        InetAddress clientIp) throws SessionException {
      // Key-based logins need no password, but they are still license-checked and lock-checked.
      // They do not take the login lock that the password logins use.
      try {
          licensing.checkLicense();
      } catch (LicenseException e1) {
          throw new SessionException(
                  SessionException.Type.SERVER, e1.getMessage());
      }
      
      userId = convertUserId(userId);
      // Unlike the request-based logins, this path takes the IP from clientIp.getHostAddress(),
      // both for the lock failure record and for the later records.
      if(UserLockToolbox.isUserLocked(userId)) {
          SessionException se = new SessionException(SessionException.Type.LOGIN_FAILED, "");
          UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, 
              Location.NOT_PROVIDED.getId(), 
              clientIp.getHostAddress(),
              se, true);
          throw se;
        }

        try {
          // The false argument is what separates this path from loginWebservice, which passes true
          // to the same toolbox call.
          Envelope env = EnvelopeToolbox.loginWithKeyIntoAddress(userId, clientIp, response, false);
          Session session = EnvelopeToolbox.sessionSignatureCheck(env);
          UserToolbox.handleSuccessfulLogin(LOG_IDENTIFICATION, userId, 
              session, 
              Location.NOT_PROVIDED.getId(),
              clientIp.getHostAddress());
          return env;
        }
        catch(SessionException se){
          // Any SessionException from the login or the signature check is recorded as a failed
          // login and then rethrown.
          UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, 
              Location.NOT_PROVIDED.getId(), 
              clientIp.getHostAddress(),
              se, false);
          throw se;
        }
  }

  public Envelope loginWebservice(
        HttpServletRequest request,
        HttpServletResponse response,
        String userId,
        InetAddress clientIp) throws SessionException {
      try {
          licensing.checkLicense();
      } catch (LicenseException e1) {
          throw new SessionException(
                  SessionException.Type.SERVER, e1.getMessage());
      }

      userId = convertUserId(userId);
      if(UserLockToolbox.isUserLocked(userId)) {
          SessionException se = new SessionException(SessionException.Type.LOGIN_FAILED, "");
          UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, 
              Location.NOT_PROVIDED.getId(), 
              clientIp.getHostAddress(),
              se, true);
          throw se;
        }

        try {
          // Identical to loginWithKeyIntoAddress except for the true argument here and the extra
          // false argument passed to handleSuccessfulLogin below.
          Envelope env = EnvelopeToolbox.loginWithKeyIntoAddress(userId, clientIp, response, true);
          Session session = EnvelopeToolbox.sessionSignatureCheck(env);
          UserToolbox.handleSuccessfulLogin(LOG_IDENTIFICATION, userId, 
              session, 
              Location.NOT_PROVIDED.getId(),
              clientIp.getHostAddress(),
              false);
          return env;
        }
        catch(SessionException se){
          UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, userId, 
              Location.NOT_PROVIDED.getId(), 
              clientIp.getHostAddress(),
              se, false);
          throw se;
        }
  }

  public List<LoginConfirmationTarget> collectAvailableConfirmTargetList(String userId) {
    return MultilevelAuthToolbox.collectAvailableConfirmTargetList(userId);
  }
  
  public boolean isMultilevelAuthSet() {
    return MultilevelAuthToolbox.isMultilevelAuthSet();
  }
  
  public Set<LoginAuthType> getEnabledMultilevelAuthTypes() {
    return MultilevelAuthToolbox.getEnabledMultilevelAuthTypes();
  }

  public ClientStuff multilevelLogin(
        HttpServletRequest request,
        String senderName,
        LoginParam loginParam) throws SessionException {
    // Before any login step, and only when multilevel authentication is configured, old
    // workstation entries are purged. Their age limit is the optMlacExpiryInSec security setting,
    // whose fallback is built from the default of 2592000 seconds passed to MlacExpiryConfig.
    if (isMultilevelAuthSet()) {
      //removing multi level authenticating codes before user login
      UserWorkstationEntityManagerIf uw = MultilevelAuthToolbox.getUserWorkstationEntityManagerInstance();
      String mlacConfig = IMEnv.getConfigProperty(IMEnv.SECURITY_REC,
          SecurityRecKey.optMlacExpiryInSec.toString(),
          MlacExpiryConfig.getConfigFileValue(2592000));
      // The configured string is turned back into a number by MlacExpiryConfig. A database error
      // during the purge aborts the login with a SERVER SessionException.
      int mlacValue = MlacExpiryConfig.getValueFromConfigFile(mlacConfig);
      try {
        uw.removeOld(mlacValue);
      } catch (SQLException ex) {
        Helper.defaultCatch(ex);
        throw new SessionException(SessionException.Type.SERVER, ex.getMessage());
      }
    }
    
    // loginParam must carry a location, because its id is read here for every state and is used in
    // every failure record.
    int locationId = loginParam.getLocation().getId();
    String ipAddress = EnvelopeToolbox.getIpAddress(request);
    String mlac = EnvelopeToolbox.getMLACfromCookie(request, loginParam.getUserId());
    boolean isMultilevelAuthNeeded;
    try {
      isMultilevelAuthNeeded = MultilevelAuthToolbox.isMultilevelAuthNeeded(
            loginParam.getUserId(), ipAddress, mlac);
    } catch (SQLException ex) {
      Helper.defaultCatch(ex);
      throw new SessionException(SessionException.Type.SERVER, ex.getMessage());
    }
    // Login runs as a three-round exchange driven by loginParam.getLoginState(). The method
    // returns null when no second factor is needed, and also after a confirmed code. A non-null
    // ClientStuff tells the client that another round is needed, and it carries the password and
    // location id back.
    if (isMultilevelAuthNeeded) {
      switch (loginParam.getLoginState()) {
        case PASSWORD:
          // PASSWORD round: after the password is checked, the permitted confirm targets are
          // collected. Every branch of this case returns or throws, so control never falls through
          // into CHOOSETARGET.
          if (SessionToolbox.checkPassword(loginParam.getUserId(), loginParam.getPassword())) {
            List<LoginConfirmationTarget> confirmTargetList = MultilevelAuthToolbox.
                  collectPermittedConfirmTargetList(loginParam.getUserId());
            // Without a permitted confirm target the login is not possible
            if (confirmTargetList == null || 0 == confirmTargetList.size()) {
              SessionException e = new SessionException(SessionException.Type.LOGIN_FAILED,
                    LocalizedMessage.getSimpleMessage("EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_NOTPOSSIBLE"));
              UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, loginParam.getUserId(), 
                    locationId, ipAddress, e, false);
              throw e;
            } else {
              // The user's last chosen target is preselected in the list before it is handed back
              // for the choice round.
              MultilevelAuthToolbox.loadAndSelectLastChosenConfirmTarget(loginParam.getUserId(), confirmTargetList);
              return ClientStuff.createClientStuffForConfirmTarget(loginParam.getPassword(), 
                    locationId, confirmTargetList);
            }
          } else {
            SessionException e = new SessionException(SessionException.Type.LOGIN_FAILED,
                    "Wrong username or password");
            UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, loginParam.getUserId(), 
                  locationId, ipAddress, e, false);
            throw e;
          }
        case CHOOSETARGET:
          // CHOOSETARGET round: a new code is generated and saved before sending. A send failure
          // (interrupt, I/O, or a missing user) is recorded as a failed login and becomes
          // LOGIN_FAILED with the cause's message.
          String newConfirmCode = MultilevelAuthToolbox.generateAndSaveConfirmCode(loginParam.getUserId());
          try {
            MultilevelAuthToolbox.sendConfirmMessage(senderName, loginParam.getUserId(), 
                    loginParam.getConfirmTarget().getAuthType(),
                    loginParam.getConfirmTarget().getTarget(), 
                    newConfirmCode, OpToConfirmEnum.LOGIN);
            LogToolbox.sendEvent(LogInOffEvent.createLoginConfirmEvent(LOG_IDENTIFICATION, 
                    loginParam.getUserId(), null, locationId, ipAddress));
          } catch (InterruptedException | IOException | NotFoundException e) {
            SessionException se = new SessionException(SessionException.Type.LOGIN_FAILED,
                    "Internal error:" + e.getMessage());
            UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, loginParam.getUserId(), 
                  locationId, ipAddress, se, false);
            Helper.defaultCatch(e);
            throw se;
          }
          // The chosen target is remembered only after a successful send, so a failed send does
          // not change the preselection used in the next PASSWORD round.
          MultilevelAuthToolbox.saveLastChosenConfirmTarget(loginParam.getUserId(), 
                loginParam.getConfirmTarget());
          return ClientStuff.createClientStuffForConfirmCode(loginParam.getPassword(), locationId);
        case CONFIRM:
          // CONFIRM round: a matching code ends the exchange with null. A wrong code is recorded
          // and rejected with the localized invalid-code message.
          if (MultilevelAuthToolbox.checkConfirmCode(loginParam.getUserId(), 
                loginParam.getConfirmCode())) {
            return null;
          } else {
            String errorMessage = LocalizedMessage.getSimpleMessage("EPSERV_LOGINWINDOW_MULTILEVEL_AUTH_INVALIDCODE");
            SessionException se = new SessionException(SessionException.Type.LOGIN_FAILED,
                    errorMessage);
            UserToolbox.handleFailedLogin(LOG_IDENTIFICATION, loginParam.getUserId(), 
                  locationId, ipAddress, se, false);
            throw se;
          }
        default:
          break;
      }
    }
    return null;
  }
    
  public int countUsersCannotLogin(LoginAuthType authType) {
    return MultilevelAuthToolbox.countUsersCannotLogin(authType);
  }

  /**
   * loginServiceRequest.
   * Returns an undigested random byte array code
   *
   * @param module LoginWithKeyModule
   * @return returnCode: byte[]
   *
   * @throws SessionException
   */
  public byte[] loginServiceRequest(LoginWithKeyModule module) throws SessionException {
    // The license is checked only for modules that report needLicense(); other modules can request
    // a code without a license.
    if (module.needLicense()) {
        try {
            licensing.checkLicense();
        } catch (LicenseException ex) {
            throw new SessionException(SessionException.Type.SERVER,
                 ex.getMessage());
        }
    }

    // The returned bytes are what the caller signs and sends back to loginServiceVerify.
    return LoginWithKeyToolbox.requestCode(module);
  }
  /**
   * loginServiceVerify.
   *
   * @param module LoginWithKeyModule
   * @param signedCode byte[]
   * @param onBehalfOf String
   * @return Envelope
   * @throws SessionException
   */
  public Envelope loginServiceVerify(
                LoginWithKeyModule module,
                byte[] signedCode,
                String onBehalfOf)
                throws SessionException
  {
    if (module.needLicense()) {
        try {
            licensing.checkLicense();
        } catch (LicenseException ex) {
            throw new SessionException(SessionException.Type.SERVER,
                 ex.getMessage());
        }
    }

    // The signature is checked against the module; a failed verification returns null instead of
    // throwing.
    boolean success = LoginWithKeyToolbox.verifySignature(module, signedCode);

    if (success) {
      //If so, this is a loginForService
      Envelope envelope = SessionToolbox.loginForService(
                              module,
                              onBehalfOf);

      Helper.DEBUG(
       "UserManager.loginServiceVerify: " +
       module.getModuleName() +
       " module signature successfully verified." +
       (onBehalfOf == null ? "" : " Logging on behalf of user " + onBehalfOf));
        return envelope;
    } else {
      return null;
    }
  }

  /**
   * Checks if the passed user is allowed to directly log into the enterprisepacs web page. A static user (like @support)
   * is always allowed, a dedicated webservice account isn't allowed, and an unknown user is rejected.
   * @param request
   * @param username
   * @throws SessionException
   */
  public void checkGuiLoginPermitted(HttpServletRequest request, String username) throws SessionException {
    // Null and empty cases, shouldn't be in the database anyhow
    boolean loginPermitted;
    // Null or empty names fail at once. The following if is not chained with else, but it is still
    // reached only when the first check does not throw.
    if(username == null || username.isEmpty()) {
      throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");
    } if (SessionToolbox.isStaticUser(username)) {
      return;
    } else {
      try {
        // First look in the user table
        BaseUser user = UserToolbox.getBaseUser(null, username);
        loginPermitted = !(UserAccountTypeEnum.webservice.name().equals(user.getAccountType()));

        // Webservice accounts are refused with the same generic message as unknown users, so the
        // caller sees the same message in both cases; only the INFOLOG line names the real reason.
        if (!loginPermitted) {
          Helper.INFOLOG("Login attempt occured with dedicated webservice device user " + username 
                         + " from host " + EnvelopeToolbox.getIpAddress(request));
          throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");
        }
      } catch (NotFoundException e) {
        // Unknown user; reject & create a failed login log event
        Session session = null;
        try {
          // A failed-login event for an unknown user is sent under a system session built from
          // UserManagerKeystoreParam. Any error while building that session or sending the event
          // is only logged, so the rejection below still happens.
          session = LoginServiceToolbox.getSystemSession(new UserManagerKeystoreParam());
          LogToolbox.sendEvent(LogInOffEvent.createLoginFailEvent(LOG_IDENTIFICATION, username, session.getSessionId(), 
                  Location.NOT_PROVIDED.getId(), EnvelopeToolbox.getIpAddress(request), e.getMessage()));
        } catch (Exception ex) {
          Helper.defaultCatch(ex);
        }
        throw new SessionException(SessionException.Type.LOGIN_FAILED, "Wrong username or password.");
      }
    }
  }
  
  /**
   * checkGuiLoginPermitted, above is a more special case; this method is simply checking if this is
   * a web service user
   * @param userid
   * @return 
   */
  public boolean isWebserviceUser(String userid) {
      // Null, unknown and non-webservice users all yield false; only an existing user whose
      // account type equals webservice.name() yields true.
      if(userid == null) {
          return false;
      }
      try {
        BaseUser user = UserToolbox.getBaseUser(null, userid);
        return user != null && UserAccountTypeEnum.webservice.name().equals(user.getAccountType());
      } catch (NotFoundException e) {
          return false;
      } 
  }

  /**
   * Wrap a RMI session on the serverside and return the wrapped session
   * @param info SharedRmiSessionInfo
   * @param peerIpStr String
   * @return Session
   */
  public Session wrapRmiSession(SharedRmiSessionInfo info, String peerIpStr) throws SessionException {
    return SessionToolbox.wrapRmiSession(info, peerIpStr);    
  }

  /**
   * Return the shared copy of the RmiSessionInfo object based on sessionId
   * @param sessionId String
   * @return SharedRmiSessionInfo
   */
  public SharedRmiSessionInfo getSharedRmiSessionInfo(String sessionId, boolean local) {
    // The toolbox record's fields are copied one by one into a SharedRmiSessionInfo. The result is
    // null when no session matches the id for the given local flag.
    RmiSessionInfo res = EnvelopeToolbox.getRmiSessionInfo(sessionId, local);
    if (res == null) {
      return null;
    } else {
      return new SharedRmiSessionInfo(
          res.m_sessionId,
          res.m_userId,
          res.m_locationId,
          res.m_signOn,
          res.m_lastSeen,
          res.m_signStat,
          res.m_timeZoneID);
    }
  }

  public void updateLastSeen(String sessionId) throws SessionException {
    SessionToolbox.updateLastSeen(sessionId);
  }

  public List<SessionInfo> getMySessions(Envelope envelope) throws SessionException {
    // Lists only the sessions of the caller's own user, so no right check is needed.
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    return SessionToolbox.getUserSessions(session.getUser().getUserId());
  }

  public List<SessionInfo> getUserSessions(
      Envelope envelope,
      String userId) throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // Callers may list their own sessions; for anyone else they need Admin. Support alone is not
    // enough here, unlike most other checks in this class.
    if (!userId.equals(session.getUser().getUserId()) && !session.getRights().hasRight(PacsRight.Admin)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getUserSessions);
    }
    return SessionToolbox.getUserSessions(userId);
  }

  public void logoutSession(Envelope envelope, String sessionId) throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // The owner of the target session is looked up first, so the Admin-or-owner rule is applied to
    // the session being ended, not to the caller's session.
    SessionInfo si = SessionToolbox.getSessionInfo(sessionId);
    if (!si.getUserId().equals(session.getUser().getUserId()) && !session.getRights().hasRight(PacsRight.Admin)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.logoutSession);
    }
    SessionToolbox.logoutSession(sessionId);
  }

  // Query parameters carrying a session id; they are removed by the redirect
  private static Set<String> SESSION_PARAMS = new HashSet<>();
  
  /**
   * Query fragment whose name and value match the isInIframe test in
   * checkSessionIdParamsAndRedirect, so a URL that carries it skips the redirect.
   */
  public final static String ISINIFRAMEPARAM="isInIframe=true";
  
  /**
   * checkSessionIdParamsAndRedirect
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws IMRedirectedException after the redirect was sent
   */
  public void checkSessionIdParamsAndRedirect(HttpServletRequest request, HttpServletResponse response) 
          throws IMRedirectedException{
    // Only GET-style requests are handled. POST requests and requests marked isInIframe=true
    // return without a redirect.
    if ( "POST".equals(request.getMethod() )) {
      return;
    }
    if ("true".equals(request.getParameter("isInIframe") )) {
      return;
    }
    // test the Get method;
    String sPar = request.getParameter("sessionid");
    String psPar = request.getParameter("ParentSession");
    String vkbrsiPar = request.getParameter("viewerKludgeByRty_sessionid");
    String authtoken = request.getParameter("authtoken");
    // When none of the four session parameters is present there is nothing to strip, and the
    // method returns quietly.
    if (sPar == null && psPar == null && vkbrsiPar == null && authtoken == null) {
      return;
    }
    // redirect to remove the params
    String sessionId = sPar != null ? sPar : (psPar != null ? psPar : (authtoken != null ? authtoken : null));
    if(sessionId != null) {
      // The cookie's secure flag follows request.isSecure(), so an HTTPS request produces a secure
      // cookie.
      EnvelopeToolbox.addSessionIdToCookie(sessionId, response, request.isSecure());
    }
    // Every parameter named in SESSION_PARAMS is left out of the rebuilt query. For example, a GET
    // of page?sessionid=abc&study=5 stores "abc" in the cookie and redirects to page plus "?" and
    // whatever passParamsExcept returns for study=5.
    String params = Helper.passParamsExcept(request, SESSION_PARAMS);
    if (params.length() > 0) {
      params = "?" + params;
    }
    String redirUrl = request.getRequestURL() + params;
    try {
      // The exception thrown after sendRedirect tells the caller the response is already a
      // redirect. If sendRedirect itself fails with IOException, the error is only logged and the
      // method returns normally.
      response.sendRedirect(redirUrl);
      throw new IMRedirectedException(redirUrl);     
    } catch (IOException e) {
      Helper.defaultCatch(e);
    }
  }
  
  public Session getSessitaSession(HttpServletRequest request, HttpServletResponse response)
          throws SessionException, IMRedirectedException {

    // The redirect check runs first, so an IMRedirectedException leaves this method before any
    // session lookup.
    checkSessionIdParamsAndRedirect(request, response);
    return( getSessitaSessionNoSessParCheck(request, response));
  }
  
  public Session getSessitaSessionNoSessParCheck(HttpServletRequest request, HttpServletResponse response)
          throws SessionException {

    Session session = null;
    // The session id is looked for in the query string first. A null Sessita yields a null session
    // rather than an exception.
    Sessita sessita = Sessita.create(request, response, SessionIdSource.QueryStringFirst);
    if (sessita != null) {
       session = sessita.getSession();
    }
    return session;
  }
  
  public Session getSessitaSessionNoEx(HttpServletRequest request, HttpServletResponse response) {
    Session session = null;
    // Variant that uses Sessita.createNoEx and declares no SessionException; a failed lookup shows
    // up as null.
    Sessita sessita=Sessita.createNoEx(request, response);
    if ( sessita != null) {
      session = sessita.getSession();
    }
    return session;
  }
  
  public Session getSessitaSession(
          HttpServletRequest request,
          HttpServletResponse response,
          SessionIdSource sessionIdSource) throws SessionException {
    Session session=null;
    // Same lookup as above, but the caller chooses where the session id is read from.
    Sessita sessita = Sessita.create(request, response, sessionIdSource);
    if (sessita != null) {
      session = sessita.getSession();
    } 
    return session;
  }
  
  /**
   * getEnvelopeManagerSessionId.
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return String
   */
  public String getEnvelopeManagerSessionId(
                                HttpServletRequest request,
                                HttpServletResponse response){
    // Reads the id straight from the cookie without validating the session.
    return EnvelopeToolbox.getSessionIdFromCookie(request, response);
  }

  /**
   * getEnvelopeManagerSession.
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return Session
   * @throws SessionException
   */
  public Session getEnvelopeManagerSession(
                      HttpServletRequest request,
                      HttpServletResponse response) throws SessionException {
    // Unlike getEnvelopeManagerSessionId, this validates the session found in the request and
    // throws SessionException when the check fails.
    Session session = EnvelopeToolbox.check(EnvelopeToolbox.getEnvelope(request, response), request);
    return session;
  }

  /**
   * getSessionForLogging.
   *
   * @param executorSession Session
   * @param sessionId String
   * @return Session
   * @throws SessionException
   */
  public Session getSessionForLogging(
                      Session executorSession,
                      String sessionId)
                      throws SessionException
  {
    // Resolves the session named by sessionId for log records; the executor's session is passed
    // along to the toolbox.
    return EnvelopeToolbox.getSessionForLogging(executorSession, sessionId);
  }

/**
 * checkEnvelope.
 *
 * @param request HttpServletRequest
 * @param response HttpServletResponse
 * @param envelope Envelope
 * @return Session
 * @throws SessionException
 */
  public Session checkEnvelope(HttpServletRequest request,
                               HttpServletResponse response,
                               Envelope envelope) throws SessionException{
    // The response argument is not used; only the envelope and the request reach the check.
    Session session = EnvelopeToolbox.check(envelope, request);
    return session;
  }

  public Session checkForRmiSubstitute(Envelope envelope) throws SessionException{
    return EnvelopeToolbox.checkForRmiSubstitute(envelope);
  }

  public Session checkForRmiSubstitute(HttpServletRequest request,
                                HttpServletResponse response, SessionInfo remoteSessionInfo) throws SessionException, UnknownHostException {
    // The envelope is built from the remote SessionInfo rather than from cookies or query
    // parameters, then checked the RMI-substitute way.
    return EnvelopeToolbox.checkForRmiSubstitute(
            EnvelopeToolbox.getEnvelope(SessionIdSource.RemoteSessionInfo, request, response, remoteSessionInfo));      
  }

  public boolean isSessionRemote(String sessionId) {
    return SessionToolbox.isSessionRemote(sessionId);
  }

  public String getDeviceForSession(String sessionId) {
    return SessionToolbox.getDeviceForSession(sessionId);
  }

  /**
   *
   * If exists, return corresponding valid Envelope or null.
   * If corresponding valid Envelope does not exist, login with authentication header and return corresponding
   * valid Envelope with exception if could not login.
   * Does not add session "id" to Cookie since caller will do it soon.
   * Throws SessionException if SessionId is known but invalid.
   *
   */
  public Envelope lookupWebserviceSession(HttpServletRequest request,
                                     HttpServletResponse response,
                                     String authHeaderBase64WithoutBasicWs) throws SessionException {
    // Thin wrapper; the behaviour described in the Javadoc lives in
    // EnvelopeToolbox.lookupWebserviceSession.
    return EnvelopeToolbox.lookupWebserviceSession(authHeaderBase64WithoutBasicWs,
                                     request, response);
  }

  public Session sessionSignatureCheck(Envelope envelope) throws SessionException {
    return EnvelopeToolbox.sessionSignatureCheck(envelope);
  }

  /**
   * isStaticUser.
   *
   * @param userId String
   * @return boolean
   */
  public boolean isStaticUser(String userId){
    return SessionToolbox.isStaticUser(userId);
  }

  /**
   * getUserByUserId.
   *
   * @param envelope Envelope
   * @param userId String
   * @return User
   * @throws SessionException
   * @throws NotFoundException
   */
  public User getUserByUserId(Envelope envelope, String userId)
                throws SessionException,
                NotFoundException
  {
    // Only the signature is checked; any valid session may read any user by id.
    EnvelopeToolbox.sessionSignatureCheck(envelope);
    return UserToolbox.getUserByUserId(userId);
  }

  @Override
  public Group getGroupByGroupId(Envelope envelope, String groupId)
      throws SessionException,
      NotFoundException {
    // Same rule as getUserByUserId: a valid signature is enough, and no right is required.
    EnvelopeToolbox.sessionSignatureCheck(envelope);
    return UserToolbox.getGroupByGroupId(groupId);
  }
/**
   * getAllUsers. This method is intended for server side (viewer or email app).
   *
   * @param envelope Envelope
   * @return []User
   * @throws SessionException
   */
  public List<User> getAllUsers(Envelope envelope)
      throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // The usual read gate of this class: Admin, Support or SupportRightForSupportUser. A denial is
    // passed to LogToolbox together with the session id, the caller's user id and an
    // ExceptedAction naming the call.
    if (!session.getRights().
            hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getAllUsers);
    }
    return UserToolbox.getAllUsers();
  }

  /**
   * getAllUserIds. This method is intended for GUI.
   *
   * @param envelope Envelope
   * @return Set<String>
   * @throws SessionException
   */
  public Set<String> getAllUserIds(Envelope envelope)
                throws SessionException, InsufficientRightsException
  {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().
            hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getAllUserIds);
    }
    return UserToolbox.getAllUserIds();
  }

  public BaseUser getBaseUser(Envelope envelope, String userId, boolean convertDisplayName)
          throws SessionException, InsufficientRightsException, NotFoundException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().
            hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getBaseUser);
    }
    // The session is handed to the toolbox only when display-name conversion is asked for;
    // otherwise null is passed.
    if(convertDisplayName) {
      return UserToolbox.getBaseUser(session, userId);
    } else {
      return UserToolbox.getBaseUser(null, userId);
    }
  }

  public List<BaseUser> getAllBaseUsers(Envelope envelope, boolean convertDisplayName)
          throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().
            hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getAllBaseUsers);
    }
    return UserToolbox.getAllBaseUsers(session);
  }

  public List<User> getAllUsersWithStatics(Envelope envelope)
      throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // Stricter than getAllUsers: SupportRightForSupportUser alone is not accepted.
    if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getAllUsersWithStatics);
    }
    List<User> users = UserToolbox.getAllUsers();
    // A synthetic @system user is appended that is not stored anywhere. It belongs to a new
    // "system" group that is also its primary group, it has no rights, and every existing group id
    // is visible to it for messaging.
    Group grSystem = new Group("system");
    Set<String> visibleGroupIdsForMessaging = UserToolbox.getAllGroupIds();

    User userSystem = new User("@system", "System User", new ArrayList<>(), new AccessList(),
          Arrays.asList(grSystem), grSystem, visibleGroupIdsForMessaging);

    // This appends to the list returned by UserToolbox.getAllUsers, so that list has to be
    // modifiable.
    users.add(userSystem);

    return users;
  }

  /**
   * getAllGroups. This method is intended for server side (viewer or email app).
   *
   * @param envelope Envelope
   * @return []Group
   * @throws SessionException
   */
  public List<Group> getAllGroups(Envelope envelope)
                throws SessionException, InsufficientRightsException
  {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().
            hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getAllGroups);
    }
    return UserToolbox.getAllGroups();
  }
  /**
   * getAllGroupIds. This method is intended for GUI.
   *
   * @param envelope Envelope
   * @return Set<String>
   * @throws SessionException
   */
  public Set<String> getAllGroupIds(Envelope envelope)
                throws SessionException, InsufficientRightsException
  {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getAllGroupIds);
    }
    return UserToolbox.getAllGroupIds();
  }
  /**
   * getUsersInGroup.
   *
   * @param envelope Envelope
   * @param groupId String
   * @return []User
   * @throws SessionException
   */
  public List<User> getUsersInGroup(Envelope envelope, String groupId)
      throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    boolean okToCall = false;

    // Admin or Support may list any group; anyone else only a group they belong to, matched by id.
    // For example, a user in groups "staff" and "night" may list "staff" but not "radiology".
    okToCall = session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support);
    if (!okToCall) {
      for (Group userGroup : session.getUser().getGroups()) {
        if (groupId.equals(userGroup.getId())) {
          okToCall = true;
          break;
        }
      }
    }

    if (!okToCall) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getUsersInGroup);
    }
    return UserToolbox.getUsersInGroup(groupId);
  }

  public List<BaseUser> getBaseUsersInGroup(Envelope envelope, String groupId, boolean fillUserDisplayName)
          throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    boolean okToCall = false;

    // Same membership rule as getUsersInGroup, and a denial is logged under the same
    // ExceptedAction.
    okToCall = session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support);
    if (!okToCall) {
      for (Group userGroup : session.getUser().getGroups()) {
        if (groupId.equals(userGroup.getId())) {
          okToCall = true;
          break;
        }
      }
    }

    if (!okToCall) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getUsersInGroup);
    }
    Session sessionParam = null;
    // Display names are filled only when a session is passed, so a null session is handed down
    // when they are not wanted.
    if(fillUserDisplayName) {
      sessionParam = session;
    }
    return UserToolbox.getBaseUsersInGroup(sessionParam, groupId);
  }

  /**
   * getLoggedInUsers.
   *
   * @param envelope Envelope
   * @return List<BaseUser>
   * @throws SessionException
   */
  public List<BaseUser> getLoggedInUsers(Envelope envelope)
      throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // Read-only list of currently logged-in users behind the three-right read gate.
    if (!session.getRights().
            hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getLoggedInUsers);
    }
    return SessionToolbox.getLoggedInUsers();
  }

  /**
   * getLoginInfo.
   *
   * @param envelope Envelope
   * @param userId String
   * @return LoginInfo
   * @throws SessionException
   */
  public LoginInfo getLoginInfo(Envelope envelope, String userId)
      throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights()
            .hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getLoginInfo);
    }
    // Login history of the given user; passes the same three-right gate as the other lookups.
    return SessionToolbox.getLoginInfo(userId);
  }

  public List<LoginInfo> getLoginInfoForDashlet(Envelope envelope, String userId, int dayRange)
      throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getLoginInfoForDashlet);
    }
    // dayRange is passed through unchanged to bound the history returned for the dashlet.
    return SessionToolbox.getLoginInfoForDashlet(userId, dayRange);
  }
  /**
   * getUserInfo
   *
   * @param envelope Envelope
   * @param userId String
   * @return UserInfo
   * @throws SessionException
   * @throws NotFoundException
   */
  public UserInfo getUserInfo(Envelope envelope, String userId)
      throws SessionException, InsufficientRightsException, NotFoundException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

    // Users may always read their own info; reading someone else's needs one of the three read
    // rights.
    if (!session.getUser().getUserId().equals(userId) &&
            !session.getRights().
                    hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getUserInfo);
    }
    return UserToolbox.getUserInfo(userId);
  }
  
  /**
   * createUserEditData to be used in local only.
   * 
   * @param session Session
   * @param userInfo UserInfo
   * @return UserEditData
   */
  public UserEditData createUserEditData(Session session, UserInfo userInfo) throws UserlandException {
      // Local helper with no envelope or right check. If the user has no preferences the
      // NotFoundException is swallowed, and the result keeps userInfo with preferences unset.
      UserEditData newUserEditData = new UserEditData();
      newUserEditData.setUserInfo(userInfo);
      try {
          newUserEditData
                  .setUserPreferences(UserToolbox.createUserEditPreferences(userInfo.getUserId()));
      } catch (NotFoundException e) {
          // Preferences stay unset
      }
      return newUserEditData;
  }

  /**
   * getUserEditData.
   *
   * @param envelope Envelope
   * @param userId String
   * @return UserEditData
   * @throws SessionException
   * @throws UserlandException
   */
  public UserEditData getUserEditData(Envelope envelope, String userId)
      throws SessionException, UserlandException {
      // Public callers always get the full data, including the multilevel-auth fields.
      return getUserEditData(envelope, userId, false);
  }
  
  private UserEditData getUserEditData(Envelope envelope, String userId, boolean forExportImport)
          throws SessionException, UserlandException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

    if (!session.getRights().
            hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      // This gate uses the page variant of the insufficient-rights helper instead of
      // throwInsufficientRightsException.
      LogToolbox.throwInsufficientRightsToPage(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getUserEditData);
    }
    UserEditData result = new UserEditData();
    // @support and @system get a UserInfo holding only the id; the password flag, forward targets
    // and preferences are not loaded for them. Coercion rules are still read for both kinds of
    // user below.
    if("@support".equals(userId) || "@system".equals(userId)) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(userId);
        result.setUserInfo(userInfo);
    } else {
        // getUserInfo(envelope, ...) repeats the signature check and applies its own
        // own-user-or-read-right rule on top of the gate above.
        result.setUserInfo(getUserInfo(envelope, userId));
        result.setPasswordEmpty(UserToolbox.isPasswordEmpty(userId));
        result.getUserInfo().setGroupForwardDev(MelviLorToolbox.getGroupForwardTargets(userId, null, false));
        result.getUserInfo().setCategoryForwardDevs(IMTypefw.getTargetsByCategories());
        result.setUserPreferences(UserToolbox.createUserEditPreferences(userId));
    }
    result.setCoercionRules(DicomToolbox.getMappingUser(userId));

    // MLAC-related fields
    if (!forExportImport) {
        // Skipped for export and import, so XML data carries no confirm targets or resolved auth
        // agent. The setting starts with every available target selected, and then the stored
        // LOGIN_IGNORED_USER_CONTACTS value is applied to it, which needs the user preferences
        // loaded above.
        List<LoginConfirmationTarget> confirmTargetList = MultilevelAuthToolbox.collectAvailableConfirmTargetList(userId);
        SettingLoginConfirmTarget settingLoginConfirmDest = 
                new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
        settingLoginConfirmDest.setValues(confirmTargetList);
        settingLoginConfirmDest.setAllSelected(true);
        String contactList = result.getUserPreferences().getLoginIgnoredUserContacts().getValue();
        settingLoginConfirmDest.setStringValue(contactList, false);
        result.setConfirmTargetList(settingLoginConfirmDest.getValues());
        result.setResolvedAuthAgent(UserToolbox.getResolvedAuthAgent(userId));
        // Runs last, on the fully built result, after the confirm targets and the auth agent are
        // set.
        UserToolbox.eliminateSameContacts(result);
    }
    return result;
  }

  /**
   * addUser.
   *
   * @param newUserEditData UserEditData
   * @param password String
   * @throws SessionException
   * @throws LicenseException 
   * @throws SQLException 
   */
  public void addUser(Envelope envelope, UserEditData newUserEditData, String password, 
                          boolean ignoreMfaValidation)
                throws SessionException, 
                       LicenseException, 
                       InvalidCharacterException,
                       SQLException,
                       UserlandException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

    // The license is checked against the current user count first; a LicenseException stops the
    // addition before any validation or right check.
    licensing.validateUserCreation(UserToolbox.getUserCount());

    
    String executorUserId = session.getUser().getUserId();
    String targetUserId = newUserEditData.getUserInfo().getUserId();

    // An empty or null id is rejected on its own, because the pattern below would also match an
    // empty string.
    if (targetUserId == null || "".equals(targetUserId)) {
      LogToolbox.throwEmptyUserIdException(LOG_IDENTIFICATION, session.getSessionId(), executorUserId);
    } else {
      // Only letters, digits, dot, underscore and hyphen are allowed. "j.smith-2" passes and "j
      // smith" is refused.
      if (!targetUserId.matches("[a-zA-Z0-9._-]*")) {
        LogToolbox.throwInvalidCharacterException(
                LOG_IDENTIFICATION, 
                session.getSessionId(),
                executorUserId, 
                "Invalid character in user id!");
      }
    }

    // The auth agent that would apply is worked out from the requested agent and the primary
    // group. Only a BUILTIN result requires a non-empty password; otherwise the password policy
    // fields are overwritten with the defaults of a fresh UserInfo.
    String wouldBeResolvedAuthAgent = UserToolbox.getResolvedAuthAgent(
                      newUserEditData.getUserInfo().getAuthAgent(),
                      newUserEditData.getUserInfo().getPrimaryGroupId());
    boolean isBuiltIn = AuthAgentEnum.BUILTIN.getValue().equals(wouldBeResolvedAuthAgent);
    if (isBuiltIn) {
      if (password == null || password.isEmpty())
        throw new EmptyPasswordException("Empty password!");
    } else {
      // Password fields are reset to defaults for non-builtin
      UserInfo defaultUserInfo = new UserInfo();
      newUserEditData.getUserInfo().setUserPwExpire(defaultUserInfo.getUserPwExpire());
      newUserEditData.getUserInfo().setUserPwExpDate(defaultUserInfo.getUserPwExpDate());
      newUserEditData.getUserInfo().setUserPwLoginCount(defaultUserInfo.getUserPwLoginCount());
      newUserEditData.getUserInfo().setUserPwDay(defaultUserInfo.getUserPwDay());
      newUserEditData.getUserInfo().setUserPwRev(defaultUserInfo.getUserPwRev());
      newUserEditData.getUserInfo().setUserPwCha(defaultUserInfo.isUserPwCha());
    }
    
    // Handle right forcing
    newUserEditData.getUserInfo().setEffectiveRights(
            UserToolbox.getEffectiveRightFromGroups(newUserEditData.getUserInfo().getGroups(), null));
    // Forced-rights sets are copied into HashSets so that contains checks are cheap in the loop
    // below.
    Set<Right> allowedRights = new HashSet<>(
        Arrays.asList(newUserEditData.getUserInfo().getForcedRights().getAllowedRights()));
    Set<Right> restrictedRights = new HashSet<>(
        Arrays.asList(newUserEditData.getUserInfo().getForcedRights().getRestrictedRights()));
    List<Right> visibleRights = rightRegistrar.getAvailablePacsRights(session, false);
    // A private right the request would force-allow, but that is not among the rights visible to
    // the caller, is reset. For example, if the caller cannot see right X and the request forces
    // ALLOW on X without restricting it, X ends up with no forced setting.
    for (PacsRight right : PacsRight.getPrivateRights()) {
      if (allowedRights.contains(right) && !restrictedRights.contains(right)
          && !visibleRights.contains(right)) {
        newUserEditData.getUserInfo().getForcedRights().reset(right);
      }
    }

    // The event is built before the right check because it is handed to the insufficient-rights
    // helper, so a denied attempt is logged with the full description of the user.
    ModifyUserEvent event = UserEventFactory.createAddUserEvents(
                                executorUserId,
                                session.getSessionId(),
                                newUserEditData.getUserInfo());

    if (!session.getRights().
            hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              executorUserId, event);
    }
    UserToolbox.addUser(session, newUserEditData.getUserInfo(), password, ignoreMfaValidation);

    // The selected confirm targets are turned into the ignored-contacts string. An empty string
    // counts as null, and preferences are created only when there is a value to store.
    SettingLoginConfirmTarget settingLoginConfirmDest =
      new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
    settingLoginConfirmDest.setValues(newUserEditData.getConfirmTargetList());
    String ignoredListString = settingLoginConfirmDest.getStringValue(false);
    if (ignoredListString != null && ignoredListString.isEmpty()) {
      ignoredListString = null;
    }
    if (ignoredListString != null) {
      if (newUserEditData.getUserPreferences() == null) {
        newUserEditData.setUserPreferences(new EditPreferences());
      }
      newUserEditData.getUserPreferences().getLoginIgnoredUserContacts()
        .setValue(ignoredListString);
    }
    // Preferences are saved only if they differ. The returned flag decides below whether the
    // user's config file is proliferated as well.
    boolean configChanged = UserToolbox.saveUserPrefsIfChanged(
                                              session,
                                              newUserEditData.getUserInfo().getUserId(),
                                              newUserEditData.getUserPreferences());

    // The user record is proliferated before the config file, and both happen after the database
    // insert.
    proliferateUser(session, newUserEditData.getUserInfo().getUserId());

    if (configChanged) {
      ServerConfigReader
          .getUserConfigFile(newUserEditData.getUserInfo().getUserId())
          .proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
    }


    // Coercion rules are written under the new user's id; a lock requested in the form is applied
    // only after the user exists.
    DicomToolbox.writeMappingUser(targetUserId, newUserEditData.getCoercionRules());
    if (newUserEditData.getUserInfo().isUserLocked()) {
      UserLockToolbox.lockUsers(new String[] {newUserEditData.getUserInfo().getUserId()}, session);
    }
    LogToolbox.sendEvent(event);

    try {
      checkSessionTimeout(session);
    } catch (IMGeneralException | UserlandException e) {
      // We have to log these exceptions but can't throw them because they can occur after the user addition.
      // When it occures the user adding succes, so it doesn't mean exception to the caller method.
      Helper.EXCEPTIONLOG(e);
    }
  }

  /**
   * editUser.
   *
   * @param newUserEditData UserEditData
   * @throws SessionException
   * @throws SQLException 
   */
  @Override
  public void editUser(Envelope envelope,
                       UserEditData newUserEditData, 
                       String password,
                       boolean ignoreMfaValidation)
                throws SessionException, 
                       SQLException, 
                       UserlandException
  {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    String executorUserId = session.getUser().getUserId();

    // The existing user is loaded through the public getUserByUserId, which checks the signature
    // again and throws NotFoundException for an unknown id before any change is made.
    User userToEdit = getUserByUserId(
                        session.getEnvelope(),
            newUserEditData.getUserInfo().getUserId());

    // The old state is assembled so that UserEventFactory can diff it against the new one for the
    // change event.
    UserEditData oldUserEditData = new UserEditData();

    UserInfo oldUserInfo = UserToolbox.getUserInfo(userToEdit.getUserId());

    oldUserEditData.setUserInfo(oldUserInfo);
    oldUserEditData.setPasswordEmpty(UserToolbox.isPasswordEmpty(userToEdit.getUserId()));
    oldUserEditData.setUserPreferences(UserToolbox.createUserEditPreferences(newUserEditData.getUserInfo().getUserId()));

    String wouldBeResolvedAuthAgent = UserToolbox.getResolvedAuthAgent(
            newUserEditData.getUserInfo().getAuthAgent(),
            newUserEditData.getUserInfo().getPrimaryGroupId());
    boolean isBuiltIn = AuthAgentEnum.BUILTIN.getValue().equals(wouldBeResolvedAuthAgent);

    // Fail if new auth agent is BUILTIN and password is empty
    if (oldUserEditData.isPasswordEmpty()
            && isBuiltIn
            && (password == null || password.isEmpty())) {
      throw new EmptyPasswordException("Empty password!");
    }

    if (!isBuiltIn) {
      // Reset certain built in fields
      UserInfo defaultUserInfo = new UserInfo();
      newUserEditData.getUserInfo().setUserPwExpire(defaultUserInfo.getUserPwExpire());
      newUserEditData.getUserInfo().setUserPwExpDate(defaultUserInfo.getUserPwExpDate());
      newUserEditData.getUserInfo().setUserPwLoginCount(defaultUserInfo.getUserPwLoginCount());
      newUserEditData.getUserInfo().setUserPwDay(defaultUserInfo.getUserPwDay());
      newUserEditData.getUserInfo().setUserPwRev(defaultUserInfo.getUserPwRev());
      newUserEditData.getUserInfo().setUserPwCha(defaultUserInfo.isUserPwCha());
    }
    
    // handle forced rights
    UserInfo newUserInfo = newUserEditData.getUserInfo();
    // For every private right the caller does not hold, the stored forced setting wins over the
    // request. For example, if the stored access for R is RESTRICT and the caller lacks R, a
    // requested ALLOW is turned back into RESTRICT; with no stored setting the right is reset.
    for (PacsRight right : PacsRight.getPrivateRights()) {
      if (!session.getRights().getAllowedRights().contains(right)) {
        if (Access.RESTRICT.equals(oldUserInfo.getForcedRights().getAccess(right))) {
          newUserInfo.getForcedRights().restrict(right);
        } else if (Access.ALLOW.equals(oldUserInfo.getForcedRights().getAccess(right))) {
          newUserInfo.getForcedRights().allow(right);
        } else {
          newUserInfo.getForcedRights().reset(right);
        }
      }
    }
    // Unlike addUser, effective rights here take the forced rights into account.
    newUserInfo.setEffectiveRights(UserToolbox.getEffectiveRightFromGroups(
        newUserInfo.getGroups(), newUserInfo.getForcedRights()));

    ModifyUserEvent event = UserEventFactory.createEditUserEvents(
                                executorUserId,
                                session.getSessionId(),
                                oldUserEditData,
                                newUserEditData);

    // Users may edit their own account; editing anyone else needs Admin or Support. The same flag
    // is passed to UserToolbox.editUser.
    boolean hasAdminOrSuppRight = session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support);
    if (!session.getUser().equals(userToEdit) && !hasAdminOrSuppRight) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              executorUserId, event);
    }
    // Checked after the right check, so a mismatching id in the submitted UserInfo is refused
    // before anything is written.
    if (!userToEdit.getUserId().equals(newUserInfo.getUserId())) {
      throw new NotFoundException(
              "User's id ("
              + userToEdit.getUserId()
              + ") and UserInfo's id ("
              + newUserInfo.getUserId()
              + ") doesn't match!");
    }

    UserToolbox.editUser(newUserInfo, hasAdminOrSuppRight, ignoreMfaValidation);

    SettingLoginConfirmTarget settingLoginConfirmDest =
      new SettingLoginConfirmTarget("LOGIN_IGNORED_USER_CONTACTS");
    settingLoginConfirmDest.setValues(newUserEditData.getConfirmTargetList());
    String ignoredListString = settingLoginConfirmDest.getStringValue(false);
    if (ignoredListString != null && ignoredListString.isEmpty()) {
      ignoredListString = null;
    }
    // Empty strings count as null on both sides. The preference is rewritten only when the value
    // actually changes: old "a" with new null clears it, while null with null leaves it alone.
    String oldIgnoredList = oldUserEditData.getUserPreferences() == null ? null :
      oldUserEditData.getUserPreferences().getLoginIgnoredUserContacts().getValue();
    if (oldIgnoredList != null && oldIgnoredList.isEmpty()) {
      oldIgnoredList = null;
    }
    if ((ignoredListString==null && oldIgnoredList != null)
        || (ignoredListString != null && !ignoredListString.equals(oldIgnoredList))) {
      if (newUserEditData.getUserPreferences() == null) {
        newUserEditData.setUserPreferences(new EditPreferences());
      }
      newUserEditData.getUserPreferences().getLoginIgnoredUserContacts()
        .setValue(ignoredListString);
    }
    boolean configChanged = UserToolbox.saveUserPrefsIfChanged(
                                                session,
                                                newUserEditData.getUserInfo().getUserId(),
                                                newUserEditData.getUserPreferences());

     proliferateUser(session, newUserEditData.getUserInfo().getUserId());

     if (configChanged) {
       ServerConfigReader
           .getUserConfigFile(newUserEditData.getUserInfo().getUserId())
           .proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
     }


     DicomToolbox.writeMappingUser(newUserInfo.getUserId(), newUserEditData.getCoercionRules());

     // The lock state is touched only when it changes, and the lock and unlock calls also receive
     // the executor's session.
     if (oldUserInfo.isUserLocked() != newUserInfo.isUserLocked()) {
       if (newUserInfo.isUserLocked()) {
         UserLockToolbox.lockUsers(new String[] {newUserInfo.getUserId()}, session);
       } else {
         UserLockToolbox.unlockUsers(new String[] {newUserInfo.getUserId()}, session);
       }
     }

    // The edit event is logged only when at least one value changed.
    if (event.getChangedValues() != null && event.getChangedValues().size() > 0) {
      LogToolbox.sendEvent(event);
    }

    try {
    checkSessionTimeout(session);
    } catch (IMGeneralException | UserlandException e) {
        // We have to log these exceptions but can't throw them because they can occur after the user addition.
        // When it occures the user adding succes, so it doesn't mean exception to the caller method.
        Helper.EXCEPTIONLOG(e);
    }

    // Sent at the end so that the edited user's sessions are told their data changed.
    LogToolbox.sendEvent(new UserSessionChangedEvent(newUserEditData.getUserInfo().getUserId()));
  }
  /**
   * changeMyPassword.
   *
   * @param oldPassword String
   * @param newPassword String
   * @throws SessionException
   */
  public void changeMyPassword(
          Envelope envelope,
                        String oldPassword,
                        String newPassword)
                throws SessionException,
            NotFoundException,
            NotMatchingPasswords,
            InvalidPasswordException,
            SQLException
  {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

    // Only the caller's own password can be changed here; the old password goes to
    // UserToolbox.changePassword, and no right is required.
    UserToolbox.changePassword(
      session.getUser().getUserId(),
      oldPassword,
      newPassword);

      // The executor and the target are the same user in both the proliferation and the password
      // event.
      String username = session.getUser().getUserId();
      proliferateUser(session, username);
      
      ModifyUserEvent event = UserEventFactory.createChangeUserPasswordEvents(
            username,
            session.getSessionId(),
            username);
      LogToolbox.sendEvent(event);
  }

  /**
   * changeUserPassword.
   *
   * @param userId String
   * @param newPassword String
   * @throws SessionException
   */
  public void changeUserPassword(
          Envelope envelope,
         String userId,
         String newPassword)
        throws SessionException,
               InsufficientRightsException,
               NotFoundException,
               InvalidPasswordException,
               SQLException
  {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    String executorUserId = session.getUser().getUserId();

    // The event is built before the check so that a denied attempt is logged with it. Admin or
    // Support may then set any user's password without knowing the old one.
    ModifyUserEvent event =
      UserEventFactory.createChangeUserPasswordEvents(
      executorUserId, session.getSessionId(), userId);

    if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              executorUserId, event);
    }
    UserToolbox.rewritePassword(userId, newPassword);
    proliferateUser(session, userId);
    LogToolbox.sendEvent(event);


  }
  /**
   * checkPassword.
   *
   * @param userId String
   * @param password String
   */
  public boolean checkPassword(String userId, String password) {
    Helper.DEBUG("UMFUTIK VALODI");
    // No envelope is involved; the answer comes straight from SessionToolbox.checkPassword.
    return SessionToolbox.checkPassword(userId, password);
  }
  /**
   * deleteUser.
   *
   * @param userId String
   * @throws SessionException
   * @throws InsufficientRightsException 
   */
  public void deleteUser(Envelope envelope, String userId)
                throws SessionException, InsufficientRightsException, NotFoundException
  {
        // Remote proliferation runs only if the local delete returned without throwing. The true
        // flag marks a user; deleteGroup passes false for groups.
        Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
        deleteUserLocal(session, userId);
        new ProliferateUserDelete(userId, true).proliferateOnly(RMISubstitute.createContext(session));
  }

  /**
   * deleteUser.
   *
   * @param envelope Envelope
   * @param userId String
   * @throws SessionException
   * @throws InsufficientRightsException 
   */
  public void deleteUserLocal(Envelope envelope, String userId)
                throws SessionException, InsufficientRightsException, NotFoundException
  {
        // Local-only variant; unlike deleteUser, it does not proliferate the delete.
        deleteUserLocal(EnvelopeToolbox.sessionSignatureCheck(envelope), userId);
  }

  /**
   * private deleteUser.
   *
   * @param session Session
   * @param userId String
   * @throws SessionException
   * @throws InsufficientRightsException 
   */
  private void deleteUserLocal(Session session, String userId) 
      throws SessionException, InsufficientRightsException, NotFoundException {
    String executorUserId = session.getUser().getUserId();
    // The target is fetched first, so an unknown id fails with NotFoundException before any check.
    // Its user name is needed later for the messaging cleanup.
    BaseUser targetUser = UserToolbox.getBaseUser(null, userId);
    
    // Deleting one's own account is always refused. A dedicated event is sent and
    // InsufficientRightsException is thrown before the right check is reached.
    if (executorUserId.equals(userId)) {
      LogToolbox.sendEvent(ModifyUserEvent.createDeleteOwnUserEvent(
              LOG_IDENTIFICATION, executorUserId, session.getSessionId(), userId));
      throw new InsufficientRightsException("User account '" 
              + userId 
              + "' is currently in use and cannot be deleted.");
    }
    
    ModifyUserEvent event = UserEventFactory.createDeleteUserEvents(
                                executorUserId,
                                session.getSessionId(),
                                userId);

    if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              executorUserId, event);
    }
    // Cleanup order: database row, failed-login records, config file, sessions, messaging targets,
    // then user directories and lists. Failures in the last two are only logged, so the delete
    // event is still sent.
    UserToolbox.deleteUser(userId);
    UserLockToolbox.deleteFailedLogins(userId, session);
    
    // User config file
    SettingsFacade settings = 
      (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
    settings.removeConfig(UserType.USER, userId);
    // Delete all user's session
    SessionToolbox.deleteUserSessions(userId);
    // Remove user from messaging targets
    MessagingToolbox.cleanupAfterUser(userId, targetUser.getUserName());
    // Remove user directory and user list directory
    try {
      MelviLorToolbox.removeUserDir(session, userId, false);
    } catch (Exception e) {
      Helper.defaultCatch(e);
    }
    try {
      ListDbToolbox.removeUserLists(session, userId, false);
    } catch (Exception e) {
      Helper.defaultCatch(e);
    }
    LogToolbox.sendEvent(event);


  }


    /**
     * getUserGroupNameById
     *
     * @param envelope Envelope
     * @param id String
     * @return UserGroupName
     * @throws SessionException
     */
    public UserGroupName getUserGroupNameById(Envelope envelope, String id)
            throws SessionException, InsufficientRightsException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      if (!session.getRights().
              hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
        // A denial here is logged under ExceptedAction.getBaseUser.
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                session.getUser().getUserId(),
                ExceptedAction.getBaseUser);
      }
      return CompositeEntityToolbox.getUserGroupNameById(session, id);
    }

    /**
     * getMatchingUserNames
     *
     * @param envelope Envelope
     * @param substring String
     * @return List<UserGroupName>
     * @throws SessionException
     */
    public List<UserGroupName> getMatchingUserNames(Envelope envelope,
        String substring, int numMatches, List<UserGroupName> ignoreList, boolean addGroups, boolean contains)
            throws SessionException, InsufficientRightsException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      if (!session.getRights().
              hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                session.getUser().getUserId(),
                ExceptedAction.getMatchingUserNames);
      }
      // The caller's session and every filter argument go to the toolbox unchanged.
      return CompositeEntityToolbox.getMatchingUserNames(session, substring, numMatches, ignoreList, addGroups, contains);
    }

    public List<UserGroupName> getMatchingVisibleUserNames(Envelope envelope, String senderUserId,
          String substring, int numMatches, List<UserGroupName> ignoreList, boolean contains)
                throws SessionException, InsufficientRightsException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      // No right check beyond a valid signature; visibility filtering for senderUserId is left to
      // the toolbox.
      return CompositeEntityToolbox.getMatchingVisibleUserNames(session,
            senderUserId, substring, numMatches, ignoreList, contains);
    }
    
    public List<UserGroupName> getMatchingDeviceUserNames(Envelope envelope,
        String substring, int numMatches)
            throws SessionException, InsufficientRightsException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      if (!session.getRights().
              hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                session.getUser().getUserId(),
                ExceptedAction.getMatchingDeviceUserNames);
      }
      // Called with no ignore list and with the final flag set to false.
      return CompositeEntityToolbox.getMatchingDeviceUserNames(session, substring, numMatches, null, false);
    }

    public List<BaseUser> getMatchingBaseUsers(Envelope envelope,
        String substring, int numMatches, List<BaseUser> ignoreList, boolean needUserNameDisplay)
            throws SessionException, InsufficientRightsException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      if (!session.getRights().
              hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                session.getUser().getUserId(),
                ExceptedAction.getMatchingDeviceUserNames);
      }
      // needUserNameDisplay is passed through to control how the toolbox builds the display names.
      return UserToolbox.getMatchingBaseUsers(session, substring, numMatches, ignoreList, needUserNameDisplay);
    }

    public List<String> getMatchingGroups(Envelope envelope, String substring,
        int numMatches, List<String> ignoreList)
            throws SessionException, InsufficientRightsException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      if (!session.getRights().
              hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                session.getUser().getUserId(),
                ExceptedAction.getMatchingUserNames);
      }
      return CompositeEntityToolbox.getMatchingGroups(substring, numMatches, ignoreList);
    }


    public List<GroupMemberUser> getMatchingGroupMembers(Envelope envelope, String substring, String groupId,
                                                      boolean include, int limit, List<GroupMemberUser> knownMembers)
            throws SessionException, InsufficientRightsException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      if (!session.getRights().
          hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
          LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION,
              session.getSessionId(),
              session.getUser().getUserId(),
              ExceptedAction.getMatchingUserNames);
      }
      return CompositeEntityToolbox.getMatchingGroupMembers(session, substring, groupId, include, limit,
              knownMembers);
    }
    
    public List<BaseUser> getMatchingGroupMembers(Envelope envelope, String filter, 
        String[] groupIdArray, int limit, List<BaseUser> ignoreList)
            throws SessionException, InsufficientRightsException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, 
              PacsRight.SupportRightForSupportUser)) {
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                session.getUser().getUserId(),
                ExceptedAction.getMatchingUserNames);
      }
      // The matching rows come back as AccessEntity objects and are turned into BaseUser objects
      // under the caller's session.
      List<AccessEntity> accessList = CompositeEntityToolbox.getMatchingGroupMembers(
              filter, 
              groupIdArray, 
              limit, 
              ignoreList);
      return UserToolbox.createBaseUsers(session, accessList);
    }
    
    public List<BaseUser> getMatchingRadiologists(
          Envelope envelope, String filter, int limit, List<BaseUser> ignoreList) 
          throws SessionException, InsufficientRightsException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      // Gated by the Transcribe right, not by the admin rights used by the other matchers.
      if (!session.getRights().hasRight(PacsRight.Transcribe)) {
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                session.getUser().getUserId(),
                ExceptedAction.getMatchingUserNames);
      }
      // Radiologist groups come from the RadiologistGroups entry in the GUI config, with
      // "Radiologist" as the fallback. A null or empty array returns an empty list without
      // querying.
      String[] groupIdArray = IMProperties.readValuesFromFile(
          IMEnv.GUI_CONF, 
          "RadiologistGroups", 
          new String[] {"Radiologist"});
      if (null == groupIdArray || groupIdArray.length == 0) {
        return new ArrayList<>();
      }
      List<AccessEntity> accessList = CompositeEntityToolbox.getMatchingGroupMembers(
              filter, 
              groupIdArray, 
              limit, 
              ignoreList);
      // BaseUsers are built with a null session here, unlike getMatchingGroupMembers.
      return UserToolbox.createBaseUsers(null, accessList);
    }

    public String getResolvedAuthAgent(Envelope envelope, String userId) throws NotFoundException {
        return UserToolbox.getResolvedAuthAgent(userId);
    }

    public void initUserAccountType(Envelope envelope) throws SessionException, UserlandException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

      if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
          LogToolbox.throwInsufficientRightsException(
                  LOG_IDENTIFICATION,
                  session.getSessionId(),
                  session.getUser().getUserId(),
                  ExceptedAction.initWsDeviceUser);
      }
      // Needs Admin or Support. A denial is logged as initWsDeviceUser.
      UserToolbox.initUserAccountType(session);
    }

    public void lockUsers(Envelope envelope, String[] userids) throws SessionException, InsufficientRightsException {
        Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
            LogToolbox.throwInsufficientRightsException(
                    LOG_IDENTIFICATION,
                    session.getSessionId(),
                    session.getUser().getUserId(),
                    ExceptedAction.lockUsers);
        }
        UserLockToolbox.lockUsers(userids, session);
    }
    
    public int lockUserLocal(Session session, String userId) {
      // Local variant with no envelope or right check; the toolbox's int result is returned
      // unchanged.
      return UserLockToolbox.lockUserLocal(session, userId);
    }

    public void unlockUsers(Envelope envelope, String[] userids) throws SessionException, InsufficientRightsException {
        Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
            LogToolbox.throwInsufficientRightsException(
                    LOG_IDENTIFICATION,
                    session.getSessionId(),
                    session.getUser().getUserId(),
                    ExceptedAction.unlockUsers);
        }
        UserLockToolbox.unlockUsers(userids, session);
    }

    public void negateUserLock(Envelope envelope, String[] userIds) 
        throws SessionException, InsufficientRightsException {
        Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
            LogToolbox.throwInsufficientRightsException(
                    LOG_IDENTIFICATION,
                    session.getSessionId(),
                    session.getUser().getUserId(),
                    ExceptedAction.unlockUsers);
        }
        // Each user's lock is flipped. With "a" locked and "b" unlocked, "b" ends up locked and
        // "a" unlocked. Locks are applied before unlocks, and both calls run even when one array
        // is empty.
        List<BaseUser> baseUserList = UserToolbox.getBaseUsers(null, userIds);
        List<String> usersToLock = new ArrayList<>();
        List<String> usersToUnlock = new ArrayList<>();
        for (BaseUser user : baseUserList) {
          if (user.isUserLocked()) {
            usersToUnlock.add(user.getUserId());
          } else {
            usersToLock.add(user.getUserId());
          }
        }
        UserLockToolbox.lockUsers(usersToLock.toArray(new String[0]), session);
        UserLockToolbox.unlockUsers(usersToUnlock.toArray(new String[0]), session);
    }
    
    public EnumSet<?> getUserDbWebviewerSettingKeys() {
      return WebViewerSettingsEntityEnum.getPreferenceKeys();
    }
    
    public EnumMap<?, String> loadUserDbWebviewerSettings(String userId) {
      // Returns null when the user has no stored web-viewer settings row.
      WebViewerSettingsEntity entity = WebViewerSettingsEntityManager.getEntityById(userId);
      if (null == entity) {
        return null;
      }
      return entity.getSettings();
    }

    public void deleteUserDbWebviewerSettings(String userId) {
      // Removes the user's web-viewer settings row through WebViewerSettingsEntityManager.
      WebViewerSettingsEntityManager.remove(userId);
    }
    
    

    /**
     * getGroupEditData
     *
     * @param envelope Envelope
     * @param groupId String
     * @return GroupEditData
     * @throws SessionException, UserlandException
     */
    public GroupEditData getGroupEditData(Envelope envelope, String groupId)
        throws SessionException, UserlandException  {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

      if (!session.getRights().
              hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
        // Same page-style gate as getUserEditData.
        LogToolbox.throwInsufficientRightsToPage(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                session.getUser().getUserId(),
                ExceptedAction.getGroupEditData);
      }
      return UserToolbox.getGroupEditData(groupId);
    }

    /**
     * addGroup
     *
     * @param envelope Envelope
     * @param newGroupEditData GroupEditData
     * @throws SessionException
     */
    @Override
    public void addGroup(Envelope envelope, GroupEditData newGroupEditData)
        throws SessionException, InvalidCharacterException, UserlandException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

      String executorUserId = session.getUser().getUserId();

      // The event is built before the right check so that a denied attempt is logged with the
      // group data.
      ModifyGroupEvent event = UserEventFactory.createAddGroupEvents(
                                  executorUserId,
                                  session.getSessionId(),
                                  newGroupEditData);

      if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                executorUserId, event);
      }

      // A null id fails here, and the pattern allows only letters, digits, dot, underscore and
      // hyphen.
      if (newGroupEditData.getGroup().getId() == null ||
          !newGroupEditData.getGroup().getId().matches("[a-zA-Z0-9._-]*")) {
        LogToolbox.throwInvalidCharacterException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                executorUserId,
                "Invalid character in group id!");
      }

      UserToolbox.createNewGroup(newGroupEditData);

      // The true flag marks a newly created group; editGroup passes false.
      proliferateGroup(session, newGroupEditData.getGroup().getId(), true);

      LogToolbox.sendEvent(event);


    }

    /**
     * editGroup
     *
     * @param envelope Envelope
     * @param newGroupEditData GroupEditData
     * @throws SessionException
     */
    @Override
    public void editGroup(Envelope envelope, GroupEditData newGroupEditData)
         throws SessionException, UserlandException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      String executorUserId = session.getUser().getUserId();
      String groupId = newGroupEditData.getGroup().getId();
      // The old data is read through the public getGroupEditData, which repeats the signature
      // check and its page gate before the Admin or Support check below.
      GroupEditData oldGroupEditData = getGroupEditData(envelope, groupId);
      ModifyGroupEvent event = UserEventFactory.createEditGroupEvents(
                                      executorUserId,
                                      session.getSessionId(),
                                      oldGroupEditData,
                                      newGroupEditData);

      if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                executorUserId, event);
      }
      UserToolbox.editGroup(newGroupEditData.getGroup());
      UserToolbox.saveGroupPrefsIfChanged(groupId, newGroupEditData.getPreferences());
      // Group-level coercion rules are stored through the user-keyed call under "#" plus the group
      // id, the same prefix used for the group's config, directory and broadcast target elsewhere
      // in this class.
      DicomToolbox.writeMappingUser("#"+groupId, newGroupEditData.getCoercionRules());
      proliferateGroup(session, groupId, false);

      LogToolbox.sendEvent(event);

      try {
        checkSessionTimeout(session);
      } catch (IMGeneralException | UserlandException e) {
          // We have to log these exceptions but can't throw them because they can occur after the user addition.
          // When it occures the user adding succes, so it doesn't mean exception to the caller method.
          Helper.EXCEPTIONLOG(e);
      }
      
      // After a group edit, each member is told that their session data changed.
      for (String userId : UserToolbox.getUserIdsInGroup(groupId)) {
        LogToolbox.sendEvent(new UserSessionChangedEvent(userId));
      }
    }

    /**
     * deleteGroup
     *
     * @param groupId String
     * @throws SessionException, NotFoundException
     */
    public boolean deleteGroup(Envelope envelope, String groupId)
        throws SessionException, InsufficientRightsException, NotFoundException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      // Remote deletion is proliferated only when the local delete reports success.
      boolean res = deleteGroupLocal(session, groupId);
      if (res) {
        new ProliferateUserDelete(groupId, false).proliferateOnly(RMISubstitute.createContext(session));
      }
      return res;
    }
    
    public boolean deleteGroupLocal(Envelope envelope, String groupId)
        throws SessionException, InsufficientRightsException, NotFoundException {
      return deleteGroupLocal(EnvelopeToolbox.sessionSignatureCheck(envelope), groupId);
    }

    private boolean deleteGroupLocal(Session session, String groupId)
        throws SessionException, InsufficientRightsException, NotFoundException  {

      String executorUserId = session.getUser().getUserId();
      // The event is built before the right check so that a denial is logged with the group id.
      ModifyGroupEvent event = ModifyGroupEvent.createDeleteGroupEvent(
              LOG_IDENTIFICATION,
              executorUserId,
              session.getSessionId(),
              groupId);
   
      if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                executorUserId, event);
      }
      // A false result from the toolbox ends the method without touching config, messaging or
      // directories.
      boolean success = UserToolbox.deleteGroup(groupId);
      if (!success) {
        return false;
      }
      
      SettingsFacade settings = 
              (SettingsFacade)Connector.getInstance().get(SettingsFacade.Caller);
      // The group's config is removed under "#" plus the group id; the event is sent before the
      // messaging and directory cleanup.
      settings.removeConfig(UserType.USER, "#" + groupId);
      LogToolbox.sendEvent(event);
      // Remove group from messaging targets
      MessagingToolbox.cleanupAfterGroup(groupId);
      // Remove group directory and group list directory
      try {
        MelviLorToolbox.removeUserDir(session, "#" + groupId, false);
      } catch (Exception e) {
        Helper.defaultCatch(e);
      } 
      try {
        ListDbToolbox.removeUserLists(session, "#" + groupId, false);
      } catch (Exception e) {
        Helper.defaultCatch(e);
      }
      return true;
    }

    public void editGroupMembers(Envelope envelope, GroupMembersData newGroupMembersData)
        throws SessionException, NotFoundException, InsufficientRightsException, UserRightException,
          SQLException {
      StringBuilder errors = new StringBuilder();
      String groupId = newGroupMembersData.getGroupId();
      // With nothing removed, added or changed, the method skips even the signature check and
      // simply returns.
      if (newGroupMembersData.getRemoved().size() > 0 ||
          newGroupMembersData.getAdded().size() > 0 ||
          newGroupMembersData.getChanged().size() > 0) { //Some changes to do, just do it.
        Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
        String executorUserId = session.getUser().getUserId();
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
          ModifyGroupEvent exceptedEvent = UserEventFactory.createEditGroupMembersEvents(
                                                executorUserId,
                                                session.getSessionId(),
                                                newGroupMembersData);
          LogToolbox.throwInsufficientRightsException(
                  LOG_IDENTIFICATION,
                  session.getSessionId(),
                  executorUserId, exceptedEvent);
        }

        List<Event> events = new ArrayList<>(); //events to send at the end

        //get the group entity
        Group group =  getGroupByGroupId(envelope, groupId);

        Set<String> reallyRemoved = new HashSet<>();
        //remove users.
        for (GroupMemberUser user : newGroupMembersData.getRemoved()) {
          UserInfo userInfo = UserToolbox.getUserInfo(user.getId());
          // A user cannot leave their primary group. The error is collected and the loop moves on,
          // so the other removals are still applied.
          if (userInfo.getPrimaryGroup().getId().equals(groupId)) {
            //exception: trying to remove user from its primary group.
            errors.append("You cannot remove user " + user.getId() +
                          " from its Primary Group!\n");
          }
          else {
            events.add(UserEventFactory.createUserGroupMemberEvents(executorUserId,
                                                                    session.getSessionId(),
                                                                    userInfo,
                                                                    group.getId(),
                                                                    null, null));
            // The membership is dropped from the loaded UserInfo and saved with the admin flag
            // set, because the caller has already passed the Admin or Support check.
            userInfo.getGroups().remove(group);
            try {
              UserToolbox.editUser(userInfo, true, false);
            } catch (ContactException ex) {
              // ignored; the user is proliferated below anyway
            }
            proliferateUser(session, user.getId());
            reallyRemoved.add(user.getId());
          }
        }
        //add users
        for (GroupMemberUser user : newGroupMembersData.getAdded()) {
          UserInfo userInfo = UserToolbox.getUserInfo(user.getId());
          String newPrimaryGroupId = user.getNewGroupId();
          events.add(UserEventFactory.createUserGroupMemberEvents(executorUserId,
                                                                  session.getSessionId(),
                                                                  userInfo,
                                                                  null,
                                                                  group.getId(),
                                                                  newPrimaryGroupId));          
          userInfo.getGroups().add(group);
          // For an added user, a non-null new primary group id makes this group the primary one;
          // the id itself only goes into the event.
          if (newPrimaryGroupId != null)
          {
            userInfo.setPrimaryGroup(group);
          }
          try {
            UserToolbox.editUser(userInfo, true, false);
          } catch (ContactException ex) {
            // ignored; the user is proliferated below anyway
          }
          proliferateUser(session, user.getId());
        }
        //change users
        for (GroupMemberUser user : newGroupMembersData.getChanged()) {
          // Users who also appear in the added list are skipped, because the added loop has
          // already set their primary group.
          if (!newGroupMembersData.getAdded().contains(user))
          {
            UserInfo userInfo = UserToolbox.getUserInfo(user.getId());
            events.add(UserEventFactory.createUserGroupMemberEvents(executorUserId,
                                                                    session.getSessionId(),
                                                                    userInfo,
                                                                    null,
                                                                    null,
                                                                    group.getId()));

            userInfo.setPrimaryGroup(group);
            try {
              UserToolbox.editUser(userInfo, true, false);
            } catch (ContactException ex) {
              // ignored; the user is proliferated below anyway
            }
            proliferateUser(session, user.getId());
          }
        }
        // The collected events are sent only after all edits, in the order they were created.
        for (int i = 0; i < events.size(); i++) {
          LogToolbox.sendEvent(events.get(i));
        }

        try {
          checkSessionTimeout(session);
        } catch (IMGeneralException | UserlandException e) {
            // We have to log these exceptions but can't throw them because they can occur after the user addition.
            // When it occures the user adding succes, so it doesn't mean exception to the caller method.
            Helper.EXCEPTIONLOG(e);
        }

        // Session-change events go to added and actually removed users, not to users whose primary
        // group only changed.
        for (GroupMemberUser user : newGroupMembersData.getAdded()) {
          LogToolbox.sendEvent(new UserSessionChangedEvent(user.getId()));
        }
        for (String userId : reallyRemoved) {
          LogToolbox.sendEvent(new UserSessionChangedEvent(userId));
        }
      }
      // Errors are raised last as one UserRightException, after the valid changes have been saved
      // and logged. Removing u1 (whose primary group is this one) together with u2 removes u2 and
      // then throws a message naming u1.
      if (errors.length() > 0) {
        throw new UserRightException(errors.toString());
      }

    }

    public void fixSpacesInUserIdGroupId(Envelope envelope) throws SessionException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      // Only a valid signature is needed; the toolbox receives the caller's session.
      UserToolbox.fixSpaceInId(session);
    }
    
    public List<Location> getLocationsForUser(String userId) {
        // Returns the user's locations sorted by LocationToolbox, without an envelope or right
        // check.
        return LocationToolbox.getSortedLocationsForUser(userId);
    }
    
    @Override
    public List<Location> getAllLocations(Envelope envelope) 
            throws SessionException, InsufficientRightsException {
        Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
        if (!session.getRights().
            hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            LogToolbox.throwInsufficientRightsException(
                    LOG_IDENTIFICATION,
                    session.getSessionId(),
                    session.getUser().getUserId(),
                    ExceptedAction.getAllLocations);
        }
        return LocationToolbox.getAllLocations();
    }
    
    public boolean isLocationNeededForUser(String userId) {
        try {
            // An unknown user counts as not needing a location.
            return LocationToolbox.isLocationNeededForUser(userId);
        } catch (NotFoundException ex) {
            return false;
        }
    }

    public boolean isLocationNeededForAnyUser() {
        return LocationToolbox.isLocationNeededForAnyUser();
    }
    
    /**
     * 
     * @param envelope Envelope
     * @param rightId String
     * @return Right
     * @throws SessionException
     * @throws NotFoundException
     */
    @Override
    public Right findRight(Envelope envelope, String rightId)
        throws SessionException, NotFoundException {
        EnvelopeToolbox.sessionSignatureCheck(envelope);
        // Any valid session may resolve a right by id.
        return rightRegistrar.getRight(rightId);
    }
    
    /**
     * 
     * @param envelope Envelope
     * @param right Right
     * @param localization String
     * @return RightDescription
     * @throws SessionException
     * @throws NotFoundException
     */
    public RightDescription getRightInfo(Envelope envelope, Right right,
                                         String localization)
        throws SessionException, NotFoundException {
        EnvelopeToolbox.sessionSignatureCheck(envelope);
        return rightRegistrar.getDescription(right, localization);
    }
    
    /**
     * 
     * @param envelope Envelope
     * @param group boolean
     * @return List<Right>
     * @throws SessionException
     */
    public List<Right> getPacsRights(Envelope envelope,
                                     boolean group)
        throws SessionException {
        Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
        // The session decides which PACS rights are offered; the group flag selects the group form
        // of the list.
        return rightRegistrar.getAvailablePacsRights(session, group);
    }

    /*
     * @param localization String
     * @return List<RightDescription>
     */
    public List<RightDescription> getExtraRights(
            Envelope envelope, 
            String localization, 
            Right.RightType type) throws SessionException {
        EnvelopeToolbox.sessionSignatureCheck(envelope);
        return rightRegistrar.getExtraRights(localization, type);
    }

    /**
     *
     * @param envelope Envelope
     * @param group boolean
     * @return Set<String>
     * @throws SessionException
     */
    @Override
    public Set<String> getAllRights(Envelope envelope, boolean group)
        throws SessionException {
        Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
        return rightRegistrar.getAllAvailableRights(session, group);
    }

    /**
     * 
     * @param envelope Envelope
     * @param rightId String
     * @param maxUser int
     * @param name String
     * @param description String
     * @throws SessionException
     */
    public void addMaxUsageRight(Envelope envelope, 
                                 String rightId, 
                                 int maxUser, 
                                 String name,
                                 String description,
                                 Right.RightType type)
        throws SessionException {
        EnvelopeToolbox.sessionSignatureCheck(envelope);
        // Registers a max-usage right with a false flag in RightDescription, just like the local
        // overload further down.
        rightRegistrar.addExtraRight(new RightDescription(
                                         new MaxUsageRight(rightId, type, maxUser), 
                                         false,
                                         name, 
                                         description));
    }
    
    /**
     * 
     * @param sessionId String
     * @return SessionInfo
     */
    @Override
    public SessionInfo getSessionInfo(String sessionId) {
        return SessionToolbox.getSessionInfo(sessionId);
    }
    
    @Override
    public void addUserWithEncodedPw(Envelope envelope, UserEditData newUserEditData, String encodedPw,
                      boolean ignoreMfaValidation)
                throws SessionException,
                       LicenseException,
                       InvalidCharacterException,
                       SQLException,
                       UserlandException {
        Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    
        // As in addUser, the license is checked against the current user count before anything
        // else.
        licensing.validateUserCreation(UserToolbox.getUserCount());
    
        
        String executorUserId = session.getUser().getUserId();
    
        ModifyUserEvent event = UserEventFactory.createAddUserEvents(
                                    executorUserId,
                                    session.getSessionId(),
                                    newUserEditData.getUserInfo());
    
        // This path also accepts SupportRightForSupportUser. The check comes before the id check,
        // and it has neither the password requirement nor the forced-right filtering of addUser.
        if (!session.getRights()
                .hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
            LogToolbox.throwInsufficientRightsException(
                    LOG_IDENTIFICATION,
                    session.getSessionId(),
                    executorUserId, event);
        }
        if (newUserEditData.getUserInfo().getUserId() == null ||
                !newUserEditData.getUserInfo().getUserId().matches("[a-zA-Z0-9._-]*")) {
            LogToolbox.throwInvalidCharacterException(
                  LOG_IDENTIFICATION,
                  session.getSessionId(),
                  executorUserId,
                  "Invalid character in user id!");
        }

        // Calculate and save effective right always
        newUserEditData.getUserInfo().setEffectiveRights(
                UserToolbox.getEffectiveRightFromGroups(newUserEditData.getUserInfo().getGroups(), null));
        
        UserToolbox.addUserWithEncodedPw(session, newUserEditData.getUserInfo(), 
                encodedPw, ignoreMfaValidation);
        
        boolean configChanged = false;
        // Preferences are optional here; when they are missing nothing is saved and the config
        // file is not proliferated.
        if (newUserEditData.getUserPreferences() != null) {
          configChanged = UserToolbox.saveUserPrefsIfChanged(
                                                      session,
                                                      newUserEditData.getUserInfo().getUserId(),
                                                      newUserEditData.getUserPreferences());
        }

        proliferateUser(session, newUserEditData.getUserInfo().getUserId());

        if (configChanged) {
          ServerConfigReader
              .getUserConfigFile(newUserEditData.getUserInfo().getUserId())
              .proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
        }
        LogToolbox.sendEvent(event);
    
        try {
            checkSessionTimeout(session);
        } catch (IMGeneralException | UserlandException e) {
            // We have to log these exceptions but can't throw them because they can occur after the user addition.
            // When it occures the user adding succes, so it doesn't mean exception to the caller method.
            Helper.EXCEPTIONLOG(e);
        }
    }

    @Override
    /**
     * Change user encoded password
     */
    public void changeUserEncodedPw(
        Envelope envelope,
        String userId,
        String encodedPw) throws SessionException, InsufficientRightsException, NotFoundException,SQLException {

      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);

      // Builds the event with ModifyUserEvent.createChangePWEvent directly instead of
      // UserEventFactory.
      ModifyUserEvent event = ModifyUserEvent.createChangePWEvent(
          LOG_IDENTIFICATION,
          session.getUser().getUserId(),
          session.getSessionId(),
          userId);

      if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                session.getUser().getUserId(),
                event);
      }
      // The encoded value is written as given. Admin or Support is required, and the user is
      // proliferated afterwards.
      UserToolbox.rewriteEncodedPassword(userId, encodedPw);
      proliferateUser(session, userId);
      LogToolbox.sendEvent(event);
    }
    
    public String getUserEncodedPw(Envelope envelope, String userId) 
            throws InsufficientRightsException, SessionException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      if (!session.getRights().
              hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser)) {
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                session.getUser().getUserId(),
                ExceptedAction.getUserEncodedPw);
      }
      // Reading a stored encoded password is behind the three-right read gate.
      return UserToolbox.getUserEncodedPw(userId);
    }

    private void proliferateUser(Session session, String userId) {
      // Any exception from proliferation is only logged, so the database change that has already
      // been made stands.
      try {
        MelviLorToolbox.proliferateUser(session, userId);
      } catch (Exception e) {   // Normally shouldn't happen
        Helper.defaultCatch(e);
      }
    }

    private void proliferateGroup(Session session, String groupId, boolean isNew) {
      // Same log-and-continue handling as proliferateUser.
      try {
        MelviLorToolbox.proliferateGroup(session, groupId, isNew);
      } catch (Exception e) {   // Normally shouldn't happen
        Helper.defaultCatch(e);
      }
    }


    public Set<String> getUserIdsHavingRights(
        Envelope envelope,
        Right... rigths) throws UserlandException, SessionException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      String executorUserId = session.getUser().getUserId();
      try {
        // A database error becomes a userland error. The logged text adds the SQL message, while
        // the user-facing text is the localized message alone.
        return UserToolbox.getUserIdsHavingRights(rigths);
      } catch (SQLException ex) {
        String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
        throw LogToolbox.createUserlandError(
            LOG_IDENTIFICATION, executorUserId, session.getSessionId(),
            messageToUser + " " + ex.getMessage(), messageToUser);
      }
    }

    public Set<User> getUsersHavingRights(
        Envelope envelope,
        Right... rigths) throws UserlandException, SessionException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      String executorUserId = session.getUser().getUserId();
      try {
        // Ids found by the rights query but missing as users are logged to file at ERROR level,
        // with "UserToolbox" as source, and left out of the result.
        Set<String> userIds = UserToolbox.getUserIdsHavingRights(rigths);
        Set<User> users = new HashSet<User>();
        for (String userId : userIds) {
          try {
            users.add(UserToolbox.getUserByUserId(userId));
          } catch (NotFoundException ex) {
            LogToFileEvent event = new LogToFileEvent(
              "UserToolbox",
              LogPriorities.ERROR,
              LEVEL.OTHER,
              executorUserId,
              session.getSessionId());
            event.setInformation(userId + " not exists in database!");
            LogToolbox.sendEvent(event);
          }
        }
        return users;
      } catch (SQLException ex) {
        String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
        throw LogToolbox.createUserlandError(
            LOG_IDENTIFICATION, executorUserId, session.getSessionId(),
            messageToUser + " " + ex.getMessage(), messageToUser);
      }
    }

    public boolean hasUserWithMultipleSessionRight(Envelope envelope) throws UserlandException, SessionException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      String executorUserId = session.getUser().getUserId();
      try {
        // True when at least one user has the multiple-session right; only a database error leads
        // to a userland error.
        return UserToolbox.hasUserWithMultipleSessionRight();
      } catch (SQLException ex) {
        String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
        throw LogToolbox.createUserlandError(
            LOG_IDENTIFICATION, executorUserId, session.getSessionId(),
            messageToUser + " " + ex.getMessage(), messageToUser);
      }
    }

    // Non-remote methods for local use

    @Override
    public Right getRight(String key) throws NotFoundException {
      // Local lookup without any session check.
      return rightRegistrar.getRight(key);
    }

    @Override
    public List<RightDescription> getExtraRights(String localization, Right.RightType type) {
      return rightRegistrar.getExtraRights(localization, type);
    }

    public void addMaxUsageRight(String rightId, int maxUser, String name, String description, Right.RightType type) {
      rightRegistrar.addExtraRight(new RightDescription(new MaxUsageRight(rightId, type, maxUser), false, name, description));

    }
    
    /**
     * Sets the session timeout to one week when it is 0 while users with multiple session right exist.
     * @param session
     * @throws IMGeneralException
     * @throws UserlandException 
     */
    private void checkSessionTimeout(Session session) throws IMGeneralException, UserlandException {
      // When the security timeout setting is exactly "0" (default "60") and some user holds the
      // multiple-session right, it is set to 10080, which the broadcast message calls one week,
      // and the admin group is told. A database error is reported as a userland error, and callers
      // here only log it.
      boolean hasMultiplesessionRight = false;
      try {
        hasMultiplesessionRight = UserToolbox.hasUserWithMultipleSessionRight();
      } catch (SQLException ex) {
        String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_USEREFFECTIVERIGHTS");
        throw LogToolbox.createUserlandError(
            LOG_IDENTIFICATION, session.getUser().getUserId(), session.getSessionId(),
            messageToUser + " " + ex.getMessage(), messageToUser);
      }
      String serverLougoutTime = IMEnv.getConfigProperty(IMEnv.SECURITY_REC,
          SecurityRecKey.optTimeout.toString(), "60");
      if (serverLougoutTime.equals("0") && hasMultiplesessionRight) {
        DicomSrvToolbox.changeSecuritySetting(SecurityRecKey.optTimeout, String.valueOf(10080));
        sendBroadcastToAdmins(session, "System", "Session timeout cannot be 0 as there are users with multiple session right. It is set to 1 week.", false);
      }
    }
    
    @Override
    public UserXmlData getUserXmlData(Envelope env, String userId) throws ExportImportException {
      try {
        // Every failure, including a right denial, is wrapped in ExportImportException with the
        // user id. The private getUserEditData call passes true, so the multilevel-auth fields are
        // skipped.
        Session sess = EnvelopeToolbox.sessionSignatureCheck(env);
        return UserXmlToolbox.createUserXmlData(sess, this.getUserEditData(env, userId, true));
      } catch (Exception e) {
        throw new ExportImportException(userId, e);
      }
    }
    
    @Override
    public UserExportResult getUsersXmlDataInGroup(Envelope env, String groupId) throws ExportImportException {
      UserExportResult ret = new UserExportResult();
      // A user that fails to export is added to the result's exceptions, and the loop goes on with
      // the rest of the group.
      for(String userId : UserToolbox.getUserIdsInGroup(groupId)) {
        try {
          ret.getUsers().add(getUserXmlData(env, userId));
        } catch (ExportImportException e) {
          ret.addException(e);
        }
      }
      return ret;
    }
    
    @Override
    public UserExportResult getAllUsersGroupsXmlData(Envelope env, 
            boolean includeSystemUser, boolean includeSupportUser) {
      UserExportResult ret = new UserExportResult();

      // Exports the stored users, then @system and @support if asked for, then every group. Each
      // user export does its own signature and right check, and failures are collected instead of
      // stopping the export.
      for(String userId : UserToolbox.getAllUserIds()) {
        try {
          ret.getUsers().add(getUserXmlData(env, userId));
        } catch (ExportImportException e) {
          ret.addException(e);
        }
      }
      
      if(includeSystemUser) {
        try {
          ret.getUsers().add(getUserXmlData(env, "@system"));
        } catch (ExportImportException e) {
          ret.addException(e);
        }
      }

      if(includeSupportUser) {
        try {
          ret.getUsers().add(getUserXmlData(env, "@support"));
        } catch (ExportImportException e) {
          ret.addException(e);
        }
      }

      for (String groupId : UserToolbox.getAllGroupIds()) {
        try {
          ret.getGroups().add(getGroupXmlData(env, groupId));
        } catch (ExportImportException e) {
          ret.addException(e);
        }
      }
      return ret;
    }

    @Override
    public GroupXmlData getGroupXmlData(Envelope env, String groupId) throws ExportImportException {
      try {
        return UserXmlToolbox.createGroupXmlData(groupId);
      } catch (OwnXMLParseException | EPException e) {
        throw new ExportImportException(groupId, e);
      }
    }

    @Override
    public UserImportResult saveUserXmlData(Envelope env, UserXmlData userXmlData, boolean update, 
                      boolean ignoreMfaValidation, UserGroupConversionConfig conversionConf)
          throws AlreadyExistsException, ExportImportException {
      // @system and @support can be updated from XML but never created; creating them raises
      // AlreadyExistsException.
      if(!update && ("@system".equals(userXmlData.getUserId()) || "@support".equals(userXmlData.getUserId()))) {
        throw new AlreadyExistsException();
      }
      try {
        Session sess = EnvelopeToolbox.sessionSignatureCheck(env);
        return UserXmlToolbox.saveUserXmlData(sess, userXmlData, update, 
                ignoreMfaValidation, conversionConf);
      } catch (AlreadyExistsException e) {
        throw e;
      } catch (Exception e) {
        throw new ExportImportException(userXmlData.getUserId(), e);
      }
    }

    @Override
    public UserImportResult saveGroupXmlData(Envelope env, GroupXmlData groupXmlData, boolean update, 
                                              UserGroupConversionConfig conversionConf)
          throws AlreadyExistsException, ExportImportException {
      try {
        Session sess = EnvelopeToolbox.sessionSignatureCheck(env);
        // Same handling as saveUserXmlData: AlreadyExistsException passes through, and other
        // errors are wrapped with the group id.
        return UserXmlToolbox.saveGroupXmlData(sess, groupXmlData, update, conversionConf);
      } catch (AlreadyExistsException e) {
        throw e;
      } catch (Exception e) {
        throw new ExportImportException(groupXmlData.getId(), e);
      }
    }
    
    @Override
    public void saveLocation(Envelope env, Location location, boolean update) 
            throws AlreadyExistsException, ExportImportException {
        LocationToolbox.saveLocation(location, update);
    }
    
    @Override
    public GetLocationsResult getLocationByIds(Set<Integer> locationIds) {
        // Resolves the given location ids through LocationToolbox.
        return LocationToolbox.getLocationByIds(locationIds);
    }
    
    public int getNumOfUsageForRight(String rightId) throws SQLException {
      return UserToolbox.getNumOfUsageForRight(rightId);
    }

    public void checkInitUserEffectiveRights() throws SQLException, NotFoundException {
      // Delegates the initial effective-rights check to InitUserToolbox.
      InitUserToolbox.checkInitUserEffectiveRights();
    }
    
    public void initGroups(Envelope envelope) throws AlreadyExistsException, UserRightException, SessionException, InsufficientRightsException {
      Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
      // Needs Admin or Support before InitUserToolbox checks the groups with the caller's session.
      if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
        String executorUserId = session.getUser().getUserId();
        LogToolbox.throwInsufficientRightsException(
                LOG_IDENTIFICATION,
                session.getSessionId(),
                executorUserId,
                ExceptedAction.initGroups);
      }
      InitUserToolbox.checkGroups(session);
    }

    public void handleTimeouts() {
        SessionToolbox.handleTimeouts();
    }

    
    public void removeUserWorkstation(Envelope envelope, String userId) throws InsufficientRightsException, SessionException {
        Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
        String executorUserId = session.getUser().getUserId();
        // Callers may remove their own workstation entries; for any other user they need Admin. A
        // denial is logged under getUserSessions.
        if (!executorUserId.equals(userId) && !session.getRights().hasRight(PacsRight.Admin)) {
            LogToolbox.throwInsufficientRightsException(
                    LOG_IDENTIFICATION,
                    session.getSessionId(),
                    executorUserId,
                    ExceptedAction.getUserSessions);
        }
        UserToolbox.removeUserWorkstation(userId);
        LogToolbox.sendEvent(DeleteUserWorkstationEvent.create(
            LOG_IDENTIFICATION, 
            executorUserId, 
            userId, 
            session.getSessionId()));
    }

    public Set<String> getUserIdsInGroup(String groupId) {
        return UserToolbox.getUserIdsInGroup(groupId);
    }
    
    private String convertUserId(String userId) {
      // Only space characters are replaced, and null passes through: "anna maria" becomes
      // "anna_maria".
      return userId != null ? userId.replace(' ', '_') : userId;
    }

    @Override
    public List<String> save7UserData(Envelope env, UserInfo userInfo, String encodedPw, String primaryGroupId,
          boolean update, boolean ignoreMfaValidation) throws ExportImportException  {
      try {
        Session session = EnvelopeToolbox.sessionSignatureCheck(env);
        // Set event
        ModifyUserEvent event = null;
        // The event kind follows whether the user already exists. Its executor is the literal
        // "userimport", and a new user is recorded as a regular account.
        if (UserToolbox.isUserExists(userInfo.getUserId())) {
          event = ModifyUserEvent.createEditUserEvent(
              LOG_IDENTIFICATION,
              "userimport",
              session.getSessionId(),
              userInfo.getUserId());
        } else {
          event = ModifyUserEvent.createAddUserEvent(
              LOG_IDENTIFICATION,
              "userimport",
              session.getSessionId(),
              userInfo.getUserId(),
              UserAccountTypeEnum.regular);
        }

        // The toolbox receives the event so it can record the changes. Proliferation and the event
        // follow only if the save did not throw, and any exception is wrapped with the user id.
        List<String> messages = UserToolbox.save7UserData(userInfo, encodedPw, primaryGroupId,
              update, ignoreMfaValidation, event);
        proliferateUser(session, userInfo.getUserId());
        LogToolbox.sendEvent(event);
        return messages;
      } catch (Exception e) {
        throw new ExportImportException(userInfo.getUserId(), e);
      } 
    }
    
  public int importFromMixedMode(String filename, String device) throws StopProliferationException {
    // Delegates to ImportUsers with the given file name and device.
    return ImportUsers.importFromMixedMode(filename, device);
  }
  
  public void handleOldSessions() {
    SessionToolbox.handleOldSessions();
  }
  
  public List<Right> getUserEffectiveRights(Envelope envelope, String userId) 
      throws InsufficientRightsException, SessionException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // Callers may read their own effective rights; for anyone else they need Admin.
    if (!session.getRights().hasRight(PacsRight.Admin) && 
        !session.getUser().getUserId().equals(userId)) {
      LogToolbox.throwInsufficientRightsException(
          LOG_IDENTIFICATION,
          session.getSessionId(),
          session.getUser().getUserId(),
          ExceptedAction.getUserSessions);
    }
    List<Right> ret = new ArrayList<>();
    // Each stored right id is resolved through the registrar; ids the registrar no longer knows
    // are logged and skipped.
    for (String rightId : UserToolbox.getUserEffectiveRights(userId)) {
      try {
        ret.add(this.getRight(rightId));
      } catch (NotFoundException e) {
        Helper.EXCEPTIONLOG(e);
      }
    }
    return ret;
  }
  
  /**
   * Registers the rights of the licensed and installed plugins, follows plugin right
   * name changes and removes the rights of plugins that no longer exist.
   * Writes an initial rightConvert.conf if it is missing.
   * @param pluginLicenses licensed plugins by name, or null to use all installed plugins
   */
  public void handlePluginRights(TreeMap<String, Plugin> pluginLicenses) {
    // The plugins enabled in the system
    List<Plugin> plugins = new ArrayList();
    // Without a license map, every installed plugin is used. Otherwise the enabled licensed
    // plugins come first, and the installed ones are matched against them below.
    if (pluginLicenses == null) {
      plugins = PluginToolbox.getAllPluginObjs();
    } else {
      // Case insensitive lookup of the licensed plugin names
      TreeMap<String, String> pluginLicensesUpper = new TreeMap();
      // Licensed plugin names by plugin file name
      TreeMap<String, String> pluginLicensesByPluginFile = new TreeMap();
      
      for (Map.Entry<String, Plugin> pluginEntry : pluginLicenses.entrySet()) {
        Plugin plugin = pluginEntry.getValue();
        if (plugin.getIsEnabled()) {
            plugins.add(plugin);
        }
        // The upper-case map makes name matching case-insensitive: licensed "PluginA" is stored
        // under "PLUGINA" and points back to "PluginA".
        pluginLicensesUpper.put(pluginEntry.getKey().toUpperCase(), pluginEntry.getKey());

        String pluginFileName = plugin.getFileName();
        if (pluginFileName != null && !pluginFileName.isEmpty()) {
          // Cut off the part after the last dot
          int pos = pluginFileName.lastIndexOf(".");
          if (pos >= 0) {
            pluginFileName = pluginFileName.substring(0, pos);
          }   
          pluginLicensesByPluginFile.put(pluginFileName, pluginEntry.getKey());
        }
      }
      // Installed plugins that are not in the license list under their own name
      for (Plugin plugin : PluginToolbox.getAllPluginObjs()) {
        // An installed plugin not licensed under its exact short name either keeps its users'
        // rights under the licensed name or is added as a new plugin. Installed "pluginA" with
        // licensed "PluginA" calls handleRightNameChange("pluginA", "PluginA").
        if (!(pluginLicenses.containsKey(plugin.getShortName()))) {
          if (pluginLicensesUpper.containsKey(plugin.getShortName().toUpperCase())){
            // Name differs only in case
            UserToolbox.handleRightNameChange(plugin.getShortName(),
                pluginLicensesUpper.get(plugin.getShortName().toUpperCase())); 
          } else if (pluginLicensesByPluginFile.containsKey(plugin.getFileName())) {
            // Name changed, matched by plugin file name
            UserToolbox.handleRightNameChange(plugin.getShortName(), 
                pluginLicensesByPluginFile.get(plugin.getFileName()));
          } else {    
            // Here is an absolutely new plugin
            plugins.add(plugin);
          }
        }
      }
    }

    Set<String> pluginIds = new HashSet<>();
    for (Plugin plugin : plugins) {
      // Each plugin becomes a max-usage right of type PLUGIN, with the plugin's name used as both
      // its name and its description.
      addMaxUsageRight(plugin.getShortName(), plugin.getMaxUser().intValue(), 
          plugin.getName(), plugin.getName(), Right.RightType.PLUGIN);
      pluginIds.add(plugin.getShortName());
    }
    // Plugin rights whose ids are not in the set just built are removed from the registrar.
    rightRegistrar.removeNotExistingPluginRights(pluginIds);

    //create a rightConvert.conf if it is not existing
    String filename = IMEnv.getEnv("CONF") + "/rightConvert.conf";
    // An existing rightConvert.conf is never overwritten.
    if (new File(filename).exists()) {
      return;
    }

    StringBuilder txt = new StringBuilder();

    txt.append("#Right conversion config file");

    // Each plugin adds a commented identity line, so plugin "rep" yields "#rep->rep".
    for (Plugin plugin : plugins) {
      txt.append("\n#" + plugin.getShortName() + "->" + plugin.getShortName());
    }

    Helper.writeTextFile(filename, txt.toString());
  }

  @Override
  public void sendBroadcastToAdmins(
      Session sess,
      String sender,
      String message,
      boolean important) {
    List<String> targets = new ArrayList<>();
    // Broadcasts go to "#" plus the admin group id, which addresses the group rather than a single
    // user.
    targets.add("#" + Group.ADMIN_GROUP_ID);
    SystemBroadcast.systemBroadcast(sess, sender, targets, message, important);
  }
  
  @Override
  public void sendBroadcastToAdmins(
      Envelope envelope,
      String sender,
      String message,
      boolean important) throws SessionException{
        // The envelope is verified before the session-based overload sends the broadcast.
        sendBroadcastToAdmins(EnvelopeToolbox.sessionSignatureCheck(envelope), sender, message, important);
  }
  
  public void sendBroadcastToSupport(Session sess, String sender, String message, boolean important) {
    // Broadcasts to support go to the admin group
    sendBroadcastToAdmins(sess, sender, message, important);
  }

  public ViewerProfileBackupPageData getViewerProfileBackupData(Envelope envelope, String userId) 
    throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // Backup pages are open to the owner or to Admin; a denial is logged as
    // userViewerProfileBackup.
    if (!session.getRights().hasRight(PacsRight.Admin) && 
            !session.getUser().getUserId().equals(userId)) {
      LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), 
          session.getUser().getUserId(), ExceptedAction.userViewerProfileBackup);
    }
    // The page combines the stored backups with the user's active viewer sessions.
    ViewerProfileBackupPageData result = new ViewerProfileBackupPageData(
            ViewerProfileBackupToolbox.getBackupList(userId),
            SessionToolbox.getActiveViewerSessions(userId));
    return result;
  }
  
  public void writeBackupListXml(Envelope envelope, String userId, OutputStream os) 
      throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().hasRight(PacsRight.Admin) && 
            !session.getUser().getUserId().equals(userId)) {
      LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), 
          session.getUser().getUserId(), ExceptedAction.userViewerProfileBackup);
    }
    // The same backup list is written as XML to the caller's stream.
    ViewerProfileBackupToolbox.writeBackupListXml(
        ViewerProfileBackupToolbox.getBackupList(userId),
        os);
  }
  
  public String saveBackupAsCustom(Envelope envelope, String userId, String backupId, String description) 
      throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().hasRight(PacsRight.Admin) && 
            !session.getUser().getUserId().equals(userId)) {
      LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), 
          session.getUser().getUserId(), ExceptedAction.userViewerProfileBackup);
    }
    // A null id means nothing was saved, and in that case no event is sent.
    String newBackupId = ViewerProfileBackupToolbox.saveBackupAsCustom(userId, backupId, description);
    if (newBackupId != null) {
      LogToolbox.sendEvent(ViewerProfileBackupEvent.create(
              LOG_IDENTIFICATION, 
              session.getUser().getUserId(), 
              userId,
              backupId,
              newBackupId,
              session.getSessionId()));
    }
    return newBackupId;
  }
  
  public boolean deleteCustomBackup(Envelope envelope, String userId, String backupId) 
      throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().hasRight(PacsRight.Admin) && 
            !session.getUser().getUserId().equals(userId)) {
      LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), 
          session.getUser().getUserId(), ExceptedAction.userViewerProfileBackup);
    }
    // The delete event is sent only when the toolbox reports success.
    boolean success = ViewerProfileBackupToolbox.deleteCustomBackup(userId, backupId);
    if (success) {
      LogToolbox.sendEvent(ViewerProfileBackupEvent.delete(
              LOG_IDENTIFICATION, 
              session.getUser().getUserId(), 
              userId,
              backupId,
              session.getSessionId()));
    }
    return success;
  }
  
  public boolean restoreBackup(Envelope envelope, String userId, String backupId) 
      throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().hasRight(PacsRight.Admin) && 
            !session.getUser().getUserId().equals(userId)) {
      LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), 
          session.getUser().getUserId(), ExceptedAction.userViewerProfileBackup);
    }
    // The restore event is likewise sent only on success.
    boolean success = ViewerProfileBackupToolbox.restoreBackup(userId, backupId);
    if (success) {
      LogToolbox.sendEvent(ViewerProfileBackupEvent.restore(
              LOG_IDENTIFICATION, 
              session.getUser().getUserId(), 
              userId,
              backupId,
              session.getSessionId()));
    }
    return success;
  }

  public void updateStudyCleanupAck(Envelope envelope, String userId, boolean value) 
      throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // The caller needs any right listed in NukedStudiesEnum.RIGHTS.
    if (!session.getRights().hasAnyOf(NukedStudiesEnum.RIGHTS)) {
      LogToolbox.throwInsufficientRightsException(
              LOG_IDENTIFICATION, 
              session.getSessionId(), 
              session.getUser().getUserId(), 
              ExceptedAction.nukedStudiesDelete);
      
    }
    // A null userId means the caller's own user. Only that self-acknowledgement is written to the
    // log with NUKEDSTUDY_ACK_CLEANUP_WARNING.
    String targetUserId = userId != null ? userId : session.getUser().getUserId();
    UserToolbox.updateStudyCleanupAck(targetUserId, value);
    if (userId == null) {
      LogToFileEvent logEvent = new LogToFileEvent(
          LOG_IDENTIFICATION, EventType.NUKEDSTUDY_ACK_CLEANUP_WARNING, 
          targetUserId, session.getSessionId());
      logEvent.setInformation("User " + targetUserId + " acknowledged study cleanup page warning.");
      LogToolbox.sendEvent(logEvent);
    }
  }

  public boolean isStudyCleanupWarningAcknowledged(String userId) {
    // Reads the stored acknowledgement flag for the given user, with no session check.
    return UserToolbox.isStudyCleanupWarningAcknowledged(userId);
  }
  
  public boolean initPendingContacts(Envelope envelope, SettingPendingContacts pendingContacts) 
          throws SessionException, NotFoundException, IOException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // Pending contacts are always set up for the caller's own user, and the multilevel-auth
    // setting is passed along.
    return PendingFieldsToolbox.initPendingContacts(
            session.getUser().getUserId(), isMultilevelAuthSet(), pendingContacts);
  }
  
  public boolean initPendingPassword(Envelope envelope, SettingPendingPassword pendingPassword) 
          throws SessionException, NotFoundException, NoSuchAlgorithmException, InvalidKeySpecException, IOException, 
            NotMatchingPasswords, InvalidPasswordException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // The pending password is stored for the caller's own user only.
    return PendingFieldsToolbox.initPendingPassword(session.getUser().getUserId(), pendingPassword);
  }
  
  public boolean hasPendingChanges(Envelope envelope, OpToConfirmEnum operation) throws IOException, SessionException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // Tells whether the caller has pending data for the given operation.
    return PendingFieldsToolbox.hasPendingContacts(
            session.getUser().getUserId(), operation);
  }
  
  public MultilevelConfirmData getMfaConfirmTargetPageData(Envelope envelope, 
                OpToConfirmEnum operation) throws SessionException, IOException, UserlandException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    String userId = session.getUser().getUserId();
    // With nothing pending the page cannot be built, and a TimeoutException carries the localized
    // no-pending message.
    boolean pending = PendingFieldsToolbox.hasPendingContacts(userId, operation);
    if (!pending) {
      throw new TimeoutException(LocalizedMessage.getSimpleMessage("MULTILEVELCONFIRM_NOPENDING"));
    }
    List<LoginConfirmationTarget> targetList = 
            MultilevelAuthToolbox.collectPermittedConfirmTargetList(userId);
    Properties pendingProps = PendingFieldsToolbox.readPendingFile(userId, operation);
    String target = pendingProps.getProperty("ACT_CONTACT_TARGET");
    List<String> messages = new ArrayList();
    // The messages depend on the operation: contact changes list the differences against the
    // current user, a password change gets one fixed message, and any other operation is only
    // logged.
    if (OpToConfirmEnum.CONTACT_CHANGE.equals(operation)) {
      BaseUser baseUser = UserToolbox.getBaseUser(session, userId);
      messages = PendingFieldsToolbox.collectContactChanges(baseUser, pendingProps);
    } else if (OpToConfirmEnum.PW_CHANGE.equals(operation)) {
      messages.add(LocalizedMessage.getSimpleMessage("PENDING_PASSSWORD_CHANGED"));
    } else {
      Helper.ERRORLOG(LOG_IDENTIFICATION, "Confirm messages of operation "
            + operation.name() + " is not implemented yet!");
    }
    // The last flag is true when the pending file holds an ACT_CONTACT_TARGET value.
    return new MultilevelConfirmData(targetList, messages, target != null);
  }
  
  public List<LoginConfirmationTarget> sendConfirmCode(
            Envelope envelope,
            OpToConfirmEnum operation,
            String senderName,
            LoginConfirmationTarget target) throws SessionException, IOException, InterruptedException, UserlandException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    String userId = session.getUser().getUserId();
    boolean pending = PendingFieldsToolbox.hasPendingContacts(userId, operation);
    if (!pending) {
      throw new TimeoutException(LocalizedMessage.getSimpleMessage("MULTILEVELCONFIRM_NOPENDING"));
    }
    
    List<LoginConfirmationTarget> result = new ArrayList();
    Properties props = PendingFieldsToolbox.readPendingFile(userId, operation);
    // With multilevel auth configured, the code already stored in the pending file is sent to the
    // chosen target; no new code is generated. The chosen target is then recorded in the pending
    // data.
    if (isMultilevelAuthSet()) {
      String oldConfirmCode = props.getProperty("ACT_CONTACT_CONF_CODE");
      MultilevelAuthToolbox.sendConfirmMessage(senderName, userId, target.getAuthType(),
              target.getTarget(), oldConfirmCode, OpToConfirmEnum.CONTACT_CHANGE);
          
      Helper.INFOLOG(LOG_IDENTIFICATION, "Sent pending multilevel confirm code "
              + "to selected contact " + target.getTarget() + " of user " + userId
              + " to confirm operation " + operation.name());
      PendingFieldsToolbox.updateTarget(userId, operation, target.getTarget());
    }
    // Each new contact that has a stored code gets its own verification message and is returned as
    // a target. A new contact without a code is only logged as an error.
    for (PendingContactsEnum contactId : PendingContactsEnum.values()) {
      String newTarget = props.getProperty(PendingFieldsToolbox.getPropContactIdKey(contactId));
      if (newTarget != null && !newTarget.isBlank()) {
        LoginAuthType newAuthType = LoginConfirmationTarget.getAuthTypeFor(contactId);
        String newConfirmCode = props.getProperty(PendingFieldsToolbox.getPropContactCodeKey(contactId));
        if (newConfirmCode != null && !newConfirmCode.isBlank()) {
          MultilevelAuthToolbox.sendConfirmMessage(senderName, userId, newAuthType,
                  newTarget, newConfirmCode, OpToConfirmEnum.CONTACT_CHANGE);

          Helper.INFOLOG(LOG_IDENTIFICATION, "Sent new contact verification confirm code "
                  + "to contact " + contactId + " (" + newTarget + ") of user " + userId
                  + " to confirm operation " + operation.name());
          result.add(new LoginConfirmationTarget(contactId, newTarget, newTarget));
        } else {
          Helper.ERRORLOG(LOG_IDENTIFICATION, "sendConfirmCode: Missing confirmation code in contact "
                  + "properties file for user '" + userId + "' contactID '" + contactId + "' new contact value '" + newTarget + "'.");
        }
      }
    }
    return result;
  }
  
  public boolean checkConfirmCode(Envelope envelope, VerifyConfirmCodeParam param) 
                                  throws SessionException, IOException, SQLException, UserlandException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    String userId = session.getUser().getUserId();
    boolean pending = PendingFieldsToolbox.hasPendingContacts(userId, param.getOperation());
    if (!pending) {
      throw new TimeoutException(LocalizedMessage.getSimpleMessage("MULTILEVELCONFIRM_NOPENDING"));
    }
    
    Properties props = PendingFieldsToolbox.readPendingFile(userId, param.getOperation());
    
    // Every required code must match: the multilevel code when that feature is set, plus one code
    // per new contact. Mismatches are logged one by one, and the loop keeps going so each wrong
    // code is recorded.
    boolean codeMatches = true;
    if (isMultilevelAuthSet()) {
      String mfaConfirmCode = props.getProperty("ACT_CONTACT_CONF_CODE");
      boolean mfaCodeMatches = StringValidator.equalsValue(mfaConfirmCode, param.getMfaCode());
      if (!mfaCodeMatches) {
        Helper.INFOLOG(LOG_IDENTIFICATION, "checkConfirmCode: User '" + userId 
                  + "' entered invalid multilevel confirm code for operation '" 
                  + param.getOperation() + "'.");
      }
      codeMatches = codeMatches && mfaCodeMatches;
    }
    for (PendingContactsEnum contactId : PendingContactsEnum.values()) {
      String newTarget = props.getProperty(PendingFieldsToolbox.getPropContactIdKey(contactId));
      if (newTarget != null && !newTarget.isBlank()) {
        String newConfirmCode = props.getProperty(PendingFieldsToolbox.getPropContactCodeKey(contactId));
        if (newConfirmCode != null && !newConfirmCode.isBlank()) {
          // Each contact's code is compared with the code the client sent for that contact in
          // param.getContactCodes().
          boolean contactCodeMatches = StringValidator.equalsValue(newConfirmCode, param.getContactCodes().get(contactId));
          if (!contactCodeMatches) {
            Helper.INFOLOG(LOG_IDENTIFICATION, "checkConfirmCode: User '" + userId 
                    + "' entered invalid contact verification confirm code for operation '" 
                    + param.getOperation() 
                    + "' contact " + contactId + "='" + newTarget + "'.");
          }
          codeMatches = codeMatches && contactCodeMatches;
        } else {
          Helper.ERRORLOG(LOG_IDENTIFICATION, "checkConfirmCode: Missing confirmation code in contact "
                  + "properties file for user '" + userId + "' contactID '" + contactId + "' new contact value '" + newTarget + "'.");
        }
      }
    }
    
    // Apply pending changes if confirm code is match
    if (codeMatches) {
      if (OpToConfirmEnum.CONTACT_CHANGE.equals(param.getOperation())) {
        UserInfo userInfo = UserToolbox.getUserInfo(userId);
        applyPendingContactChanges(session, userInfo, props);
      } else if (OpToConfirmEnum.PW_CHANGE.equals(param.getOperation())) {
        applyPendingPwChange(envelope);
      } else {
        Helper.ERRORLOG(LOG_IDENTIFICATION, "Apply changes for operation "
                + param.getOperation().name() + " is not implemented yet!");
      }
    }
    
    return codeMatches;
  }
  

  /**
   * Applies and immediately commits the pending contact changes.
   * @param session
   * @param userInfo
   * @param props
   * @throws SessionException
   * @throws IOException
   * @throws NotFoundException
   * @throws UserRightException
   * @throws ContactException
   * @throws SQLException 
   */
  private void applyPendingContactChanges(Session session, UserInfo userInfo, Properties props) 
      throws SessionException, IOException, NotFoundException, UserRightException, 
    ContactException, SQLException {
    // The caller is both executor and target of the event, which PendingFieldsToolbox fills while
    // it applies the changes.
    String userId = session.getUser().getUserId();
    ModifyUserEvent event = ModifyUserEvent.createEditUserEvent(
        LOG_IDENTIFICATION,
        userId,
        session.getSessionId(),
        userId);
    PendingFieldsToolbox.applyContactChanges(userInfo, props, event);
    // Saved without the admin flag. The pending file is removed only after the save and the event
    // have succeeded, and the user is proliferated last.
    UserToolbox.editUser(userInfo, false, false);
    LogToolbox.sendEvent(event);
    Helper.INFOLOG(LOG_IDENTIFICATION, "User " + userId + " applied pending contact changes.");
    PendingFieldsToolbox.cleanup(userId, OpToConfirmEnum.CONTACT_CHANGE);
    proliferateUser(session, userId);
  }
  
  public void applyPendingContactChanges(Envelope envelope, UserInfo userInfo) 
      throws SessionException, IOException, NotFoundException, UserRightException, 
      ContactException, SQLException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    String userId = session.getUser().getUserId();
    // This public path reads the pending file and applies it directly, without comparing any
    // codes.
    Properties props = PendingFieldsToolbox.readPendingFile(userId, OpToConfirmEnum.CONTACT_CHANGE);
    applyPendingContactChanges(session, userInfo, props);
  }
  
  public void applyPendingPwChange(Envelope envelope) 
      throws SessionException, IOException, NotFoundException, 
      NotMatchingPasswords, SQLException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    String userId = session.getUser().getUserId();
    Properties props = PendingFieldsToolbox.readPendingFile(userId, OpToConfirmEnum.PW_CHANGE);
    // NEW_PWD already holds an encoded password, and it is saved as read, without re-encoding.
    String newEncPw = props.getProperty("NEW_PWD");
    UserToolbox.saveEncodedPassword(userId, newEncPw);
    Helper.INFOLOG(LOG_IDENTIFICATION, "User " + userId + " applied pending password change.");
    PendingFieldsToolbox.cleanup(userId, OpToConfirmEnum.PW_CHANGE);
    proliferateUser(session, userId);
  }
  
  public void cancelPendingChanges(Envelope envelope, OpToConfirmEnum operation) 
      throws SessionException, IOException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    String userId = session.getUser().getUserId();
    Helper.INFOLOG(LOG_IDENTIFICATION, "User " + userId + " canceled pending operation "
            + operation.name() + " changes.");
    // Cancelling only removes the pending data for the operation; nothing is applied.
    PendingFieldsToolbox.cleanup(userId, operation);
  }
  
  public void checkForDuplicateContacts(Envelope envelope, UserInfo userInfo, boolean ignoreMfaValidation) 
      throws EmailExistsException, PhoneExistsException, SQLException, SessionException, 
      InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // Users may check their own contacts; checking anyone else's needs Admin or Support.
    if (!session.getUser().getUserId().equals(userInfo.getUserId()) &&
        !session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
      LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), 
          session.getUser().getUserId(), ExceptedAction.checkContactExists);
    }
    UserToolbox.checkForDuplicateContacts(userInfo, ignoreMfaValidation);
  }
  
  public boolean dupContacts(Envelope envelope) throws SessionException, InsufficientRightsException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
      LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), 
          session.getUser().getUserId(), ExceptedAction.checkDupContacts);
    }
    // True when the duplicate-contact map has any entry.
    return DuplicateContactsToolbox.buildContactMap().size() > 0;
  }
  
  public String getDupContactsCsv(Envelope envelope) throws SessionException, InsufficientRightsException, 
    IOException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
      LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), 
          session.getUser().getUserId(), ExceptedAction.getDupContactsCsv);
    }
    // The CSV is built from a fresh contact map and saved under the caller's user id.
    return DuplicateContactsToolbox.saveCsv(session.getUser().getUserId(), 
            DuplicateContactsToolbox.buildContactMap());
  }
  
  public infoAboutUsers getInfoAboutUsers() throws EPException {
    Helper.DEBUG("getInfoAboutUsers called");
    // Starts from zero users and no admin. Any error turns into an EPException with a fixed
    // message, and no session is checked.
    infoAboutUsers inf = new infoAboutUsers(0, false);
    Set<String>users;
    try {
        users = UserToolbox.getAllUserIds();
        if(users != null) {
            inf.setUsersNum(users.size());
        }
        // An admin is any user holding Admin, Support or SupportRightForSupportUser.
        String []rights = {PacsRight.Admin.getId(), 
                           PacsRight.Support.getId(), 
                           PacsRight.SupportRightForSupportUser.getId() };
        inf.setExistsAdminUser(UserToolbox.hasUserWithAnyRights(rights));
    } catch (Exception ex) {
        Helper.defaultCatch(ex);
        throw new EPException("Could not get # of users");
    }
    Helper.DEBUG("getInfoAboutUsers returning, users:" + inf.getUsersNum() + " adminusers:" + inf.isExistsAdminUser());
    return inf;
  }
  
  @Override
  public void addSupportPW(Envelope envelope, String newPw) throws SessionException, NoSuchAlgorithmException, InvalidKeySpecException {
    Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
    // Support passwords live in static.rec under the CONF directory. An existing file is read, and
    // checkSupportTimeout runs on its entries before the new one is added.
    String prpName = IMEnvBase.getEnv("CONF") + "/static.rec";
    IMProperties staticProps = new IMProperties();
    if(new File(prpName).exists()){
        staticProps.recRead(prpName);
        SessionToolbox.checkSupportTimeout(staticProps);
    }
    // The new entry is keyed by the current local time in SessionToolbox.dateFormatterSupPw
    // format, so calls at different formatted times add separate entries; the value is
    // Helper.encodePwd of the new password.
    staticProps.setProperty(LocalDateTime.now().format(SessionToolbox.dateFormatterSupPw),
            Helper.encodePwd(newPw));
    staticProps.recWrite(prpName);
    // The password-change event names @support as its target and the caller as executor.
    ModifyUserEvent event = ModifyUserEvent.createChangePWEvent(
            LOG_IDENTIFICATION, 
            session.getUser().getUserId(),
            session.getSessionId(),
            "@support");
  
    LogToolbox.sendEvent(event);
  }

}
