package com.calretro.pacs.services.usermanager.tomcat;

import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.SessionValidatorFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.internal.SessionToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.rmi.RMISubstitute;
import mellevex.util.Helper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnvelopeManager extends EnvelopeHolder implements SessionValidatorFacade {
   public static final String QUERYSTRING_SESSION_ID_NAME = "sessionid";
   public static final String QUERYSTRING_PARENT_SESSION_ID_NAME = "ParentSession";

   // PACS - attributes
   private HttpServletRequest httpRequest;
   private HttpServletResponse httpResponse;
   private InetAddress clientAddress;
   private String sessionId;

   // PACS - handled services
   private UserManagerFacade userManager;
   private SessionValidatorFacade sessionValidator;

   // EDITOR - static methods
   public static EnvelopeManager getInstance(HttpServletRequest httpRequest,
      HttpServletResponse httpResponse) {
      Connector c = Connector.getInstance();
      return new EnvelopeManager(httpRequest, httpResponse,
         (UserManagerFacade) c.get(UserManagerFacade.Caller),
         (SessionValidatorFacade) c.get(SessionValidatorFacade.Caller));
   }

   // EDITOR - creators
   protected EnvelopeManager(HttpServletRequest httpRequest,
   HttpServletResponse httpResponse, UserManagerFacade userManager,
   SessionValidatorFacade sessionValidator) {
      this.httpRequest = httpRequest;
      this.httpResponse = httpResponse;
      this.userManager = userManager;
      this.sessionValidator = sessionValidator;
      try {
         // determine the client IP address
         this.clientAddress = InetAddress.getByName(RequestHelper.getIp(httpRequest));
      } catch (UnknownHostException e) {
         e.printStackTrace();
      }
      this.sessionId = this.getSessionIdFromCookie();
   }

   // EDITOR - getters
   public String getSessionId() { return this.sessionId; }

   /**
    * Wraps session id into a cookie to store it in web browser.
    * 
    * @param sid - session id to store.
    */
   private void addCookie(String sid) {
      Cookie coo = new Cookie(QUERYSTRING_SESSION_ID_NAME, sid);
      coo.setPath("/");
      this.httpResponse.addCookie(coo);
   }

   /**
    * Handles general login results. 
    * 
    * @param envelope - returned envelope from user manager
    * @throws SessionException
    */
   private void handleLogin(Envelope envelope) throws SessionException {
      // Check the login through sessionValidator directly, without the
      // client address comparison done in this.check(envelope).
      Session session = this.sessionValidator.check(envelope);
      this.sessionId = session.getSessionId();
      this.addCookie(this.sessionId);
      EnvelopeMap.put(this.sessionId, envelope);
   }

   /**
    * This method is used to log in users.
    * 
    * @param username - Username that we use to log in. Can be in different format depending
    * on the login configuration.
    * @param password - Password that we use to log in. Can be in different format depending
    * on the login configuration.
    * @return Returns newly created envelope.
    * @throws SessionException
    */
   public Envelope login(String username, String password) throws SessionException
   {
      Envelope envelope = this.userManager.login(username, password, this.clientAddress);
      this.handleLogin(envelope);
      
      return envelope;
   }
      
   /**
    * This method is used to login user to a certain location depending
    * on user name and password.
    * 
    * @param username - Username that we use to log in. Can be in different format depending 
    * on the login configuration.
    * @param password - Password that we use to log in. Can be in different format depending 
    * on the login configuration.
    * @param locationId - Location id that we connect to.
    * @return Returns newly created envelope.
    * @throws SessionException
    */
   public Envelope loginWithLocation(String username, String password,
   int locationId)
   throws SessionException
   {
       Envelope envelope = this.userManager.loginWithLocation(username, password,
           this.clientAddress, locationId);
       this.handleLogin(envelope);
       
       return envelope;
   }

   /**
    * This method is used to create new envelope when user accesses dotcom
    * from parent services.
    *
    * @param sessionInfo - Session info returned from parent services.
    * @return Returns newly created envelope.
    * @throws SessionException
    */
   public Envelope loginWithParentSession(SessionInfo sessionInfo) throws SessionException {
      Envelope envelope = this.userManager.loginWithParentSession(this.clientAddress, sessionInfo);
      this.handleLogin(envelope);

      return envelope;
   }

   public Envelope loginWebservice(String userId, InetAddress clientIp) throws SessionException
   {
      Envelope envelope = this.userManager.loginWebservice(userId, clientIp);
      this.handleLogin(envelope);
      
      return envelope;

   }

   public Envelope lookupWebserviceSession(String sessionId) throws SessionException {
	  return this.lookUpEnvelope(sessionId);
   }
   
   public Envelope createPrefetchSession(String viewerId) throws SessionException 
   {
		Envelope envelope = this.userManager.createPrefetchSession(this.clientAddress, viewerId);
	    this.handleLogin(envelope);
	    return envelope;
   }
   
   /**
    * This method is used to log out users.
    * 
    * @param envelope - Envelope that we are passing here to logout is checked to be the
    * same as the one stored in current HttpSession.
    * @throws SessionException
    */
   public void logout(Envelope envelope) throws SessionException
   {
      // check if this envelope is the same as the envelope in the httpSession
      Envelope envelopeInSession = this.getEnvelope();

      if (envelope.equals(envelopeInSession)) {
         this.userManager.logout(envelope);
         EnvelopeMap.remove(this.sessionId);
         // invalid the session in httpSession
         this.httpRequest.getSession().invalidate();
      } else {
         throw new SessionException(SessionException.Type.SECURITY,
            "Provided envelope doesn't match the one stored in HttpSession!");
      }
   }

   public Envelope getEnvelope() throws SessionException {
      return this.getEnvelope(SessionIdSource.CookieOnly);
   }

   public Envelope getEnvelope(SessionIdSource sourceOption) 
      throws SessionException
   {
      String sessionId = null;

      // check if the QS contains the ParentSession
      String ps = this.httpRequest.getParameter(QUERYSTRING_PARENT_SESSION_ID_NAME);
      if (ps != null && ps.length() > 0) {
         sessionId = "P" + ps;
         // Add the sessionId cookie to browser
         if(sessionId.equals(this.getSessionIdFromCookie()) == false) {
            this.httpResponse.addCookie(new Cookie(QUERYSTRING_SESSION_ID_NAME, sessionId));
         }
      }
      if(sessionId == null && sourceOption == SessionIdSource.QueryStringFirst) {
         sessionId = this.httpRequest.getParameter(QUERYSTRING_SESSION_ID_NAME);
      }

      if(sessionId == null) {
         sessionId = this.getSessionIdFromCookie();
      } else {
         this.addCookie(sessionId);
      }

      return this.lookUpEnvelope(sessionId);
   }

   private String getSessionIdFromCookie() {
      Cookie[] cookies = this.httpRequest.getCookies();
      if(cookies != null) {
         for (int i = 0; i < cookies.length; i++) {
            if (cookies[i].getName().equals(QUERYSTRING_SESSION_ID_NAME)) {
               return cookies[i].getValue();
            }
         }
      }
      return this.httpRequest.getSession().getId();
   }

   public static SessionInfo getSessionInfo(RMISubstitute.RMIContext context,
                                            String sessionId)
   {
       SessionInfo res = UserManagerFacade.Caller.getLocal().getSessionInfo(sessionId);
       if (res != null) {
           SignStat resSS = res.getSignStat();
           if (!(SignStat.LoggedIn.equals(resSS)
                 || SignStat.Prefetch.equals(resSS))
               || SessionToolbox.isTimedout(res.getLastSeen())) {
               res = null; // short-circuit not useful session info
           }
       }

       if (res == null &&
           sessionId.startsWith("P")) {
           // user could be eligible to login outside dotcom
           try {
               res = (SessionInfo) RMISubstitute.invokeThere(context,
                        DotcomConfig.selfParent(),
                        EnvelopeManager.class,
                        "getSessionInfo",
                        new Object[] {sessionId.substring(1)});
               if (res != null) {
                   res = new SessionInfo(sessionId,
                                         res.getUserId(),
                                         res.getClientAddress(),
                                         res.getLocationId(),
                                         res.getSignOn(),
                                         res.getLastSeen(),
                                         res.getSignStat());
               }
           } catch (Exception e) {
               Helper.defaultCatch(e);
           }
       }
       return res;
   }

   private Envelope lookUpEnvelope(String sessionId) throws SessionException {
      if(sessionId == null) {
         throw new SessionException(SessionException.Type.SESSION_NOTFOUND, 
            "No envelope is found in HttpSession for session id (" + sessionId + ")!");
      }

      if (sessionId != null) {
         // try to get envelope from the map from session id
         Envelope envelope = EnvelopeMap.get(sessionId);
         if (null != envelope) {
            return envelope;
         } else {
             // check if we have session with parent session id substitution
             for(String sid : EnvelopeMap.keySet()) {
               if(sid.startsWith("P") && sessionId.equals(sid.substring(1))) {
                  return EnvelopeMap.get(sid);
               }
             }
             // Check if session does not belong to parent user
             if(sessionId.startsWith("P")) {
                 SessionInfo parentSessionInfo = null;
                 try {
                     parentSessionInfo = (SessionInfo) RMISubstitute.invokeThere(null,
                                DotcomConfig.selfParent(),
                                this.getClass(),
                                "getSessionInfo",
                                new Object[] {sessionId.substring(1)});
                 } catch (Exception e) {
                     Helper.defaultCatch(e);
                 }
                 if(parentSessionInfo != null) {
                     return this.loginWithParentSession(parentSessionInfo);
                 }
             }
         }
      }
      // we can't find the envelope
      throw new SessionException(SessionException.Type.SESSION_NOTFOUND, 
         "No envelope is found in HttpSession for session id (" + sessionId + ")!");
   }

   @Override
   public Session check(Envelope envelope) throws SessionException {
      Session session = this.sessionValidator.check(envelope);
      if (!this.clientAddress.equals(session.getClientAddress())) {
         throw new SessionException(SessionException.Type.ADDRESS_DOESNT_MATCH,
            "User's (" + session.getUser().getUserId() + ") IP (" + clientAddress.getHostAddress() + ") " +
            "doesn't match with the login IP (" + session.getClientAddress().getHostAddress() + ") " +
            "for session (" + session.getSessionId() + ")");
      }
      return session;
   }

   public Session checkForRmiSubstitute(Envelope envelope) throws SessionException {
      Session session = this.sessionValidator.check(envelope);
      // we don't check the IP here
      return session;
   }

   public void recreateMySession() throws SessionException {
      // get current envelope
      Envelope oldEnvelope = this.getEnvelope();
      // we have to call only user manager's recreate service here
      Envelope newEnvelope = this.userManager.recreateSession(oldEnvelope);
      // store the newEnvelope in our map
      EnvelopeMap.put(this.sessionId, newEnvelope);
   }

   public void recreateUserSession(String userId) throws SessionException {
      // prepare variables
      String usersSessionId = null;
      Envelope oldEnvelope = null;

      // gather session to be recreated
      for(Map.Entry<String, Envelope> e : EnvelopeMap.entrySet()) {
         try {
            // check if this corresponds to the given userId
            Session s = this.check(e.getValue());
            if(s.getUser().getUserId().equals(userId) == true) {
               // ok, it is - get info to be used later
               usersSessionId = e.getKey();
               oldEnvelope = e.getValue();
               break;
            }
         } catch (SessionException ex) {
            // session was not good, it is oky
         }
      }

      if(oldEnvelope != null) {
         Envelope newEnvelope = this.userManager.recreateSession(oldEnvelope);
         EnvelopeMap.put(usersSessionId, newEnvelope);
      }
   }
}
