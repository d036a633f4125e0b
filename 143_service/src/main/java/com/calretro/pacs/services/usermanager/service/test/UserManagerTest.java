/*
 * JUnit tests that drive the user manager's login, session check and logout paths against
 * in-process stubs and assert the SessionException type each failure raises. Before each test the
 * setup empties the session stub, sends the dispatcher and licensing callers to stubs and
 * registers a new UserManager as the local facade. Most tests log in through the private login
 * helper from the loopback address. They then change the stored SessionEntity, the envelope map or
 * the request before calling sessionSignatureCheck, checkEnvelope or logout. getLoggedSession
 * reads back the single stored session so a test can check its SignStat after a call.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.client.session.BareUserSession;
import com.calretro.pacs.services.usermanager.service.UserManager;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntity;
import com.calretro.pacs.services.usermanager.service.internal.EnvelopeToolbox;

import mellevex.util.UserManagerTestBackdoor;

import java.net.InetAddress;
import java.security.SignedObject;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class UserManagerTest {

    /**
     * Every request stub built by the login helper reports this address, so sessions stored by
     * those logins are expected to carry clientAddress.
     */
    private static final String CLIENT_IP = "127.0.0.1";
    /**
     * The valid pair must pass login with the stubs in place, because every test that reaches
     * sessionSignatureCheck or logout depends on it.
     */
    private static final String VALID_USERID = "testuser";
    private static final String VALID_PASSWORD = "<password>";
    /**
     * Used both as an unknown user id and as a wrong password; either one must give LOGIN_FAILED
     * and leave no stored session.
     */
    private static final String INVALID_USERID = "invalid";
    private static final String INVALID_PASSWORD = "invalid";

    /**
     * Absolute path on the host, handed together with the locale tag to the test backdoor during
     * setup.
     */
    private static final String MESSAGES_PATH =
            "/home/medsrv/component/web/classes/mellevex/resources/Messages.properties";
	
    /**
     * Supplies the private key and signature used to sign the hand-built bare session in
     * sessionNotFound.
     */
    private KeyManagerStub keyManager;
    /**
     * Session stub that the tests query to count and read the stored SessionEntity objects after
     * each call.
     */
    private SessionEntityManagerStub sessionEntityManager;
    private UserManagerFacade userManager;
    private InetAddress clientAddress;

    @Before
    public void setupStubs() throws Exception {
        Connector.setTest(true);
        keyManager = KeyManagerStub.getInstance();
        sessionEntityManager = SessionEntityManagerStub.getInstance();
        // Emptied before each test so that the zero and one session counts asserted later only see
        // logins made by the current test.
        sessionEntityManager.clear();
        // The dispatcher and licensing callers go to local stubs, and the new manager is
        // registered as the local user manager facade before any test runs, so each test starts
        // with a fresh manager.
        EventDispatcherFacade.Caller.setLocal(new EventDispatcherStub());
        LicensingFacade.Caller.setLocal(new LicensingStub());
        userManager = new UserManager(true);
        UserManagerFacade.Caller.setLocal(userManager);
        // Resolved from the same loopback string the request stubs use, so it can be compared
        // directly with SessionEntity.getIpAddr().
        clientAddress = InetAddress.getByName(CLIENT_IP);

        UserManagerTestBackdoor.setMessagesResource(MESSAGES_PATH, "enUS");
    }

    @After
    public void tearDownStubs() {
        // Drops the per-test references; setup assigns fresh ones before the next test runs.
        sessionEntityManager = null;
        keyManager = null;
        userManager = null;
        clientAddress = null;
    }

    @Test
    public void noSession() {
        // No cookie is set on this request stub, so no session id is available to look an envelope
        // up by.
        HttpServletRequest httpRequest = new HttpRequestStub(CLIENT_IP);
        HttpServletResponse httpResponse = new HttpResponseStub();
        try {
            // An envelope does not exist between the key value pair.
            // Hence a SESSION_NOTFOUND exception is thrown during this method.
            EnvelopeToolbox.getEnvelope(httpRequest, httpResponse);
            
            // Reaching this line means no exception was thrown, which fails the test; the catch
            // block then checks which error type was raised. Later tests use the same pattern.
            Assert.fail("Should not got here!");
        } catch (SessionException e) {
            Assert.assertThat(e.getErrorType(), CoreMatchers.is(SessionException.Type.SESSION_NOTFOUND));
        }
    }

    @Test
    public void loginNoUser() {
        try {
            login(INVALID_USERID, INVALID_PASSWORD);
            
            Assert.fail("Should not got here!");
        } catch (SessionException e) {
            Assert.assertThat(e.getErrorType(), CoreMatchers.is(SessionException.Type.LOGIN_FAILED));
            // A rejected login must not leave any session behind in the store.
            Assert.assertThat(sessionEntityManager.getAllSessions().size(),
                    CoreMatchers.is(0));
        }
    }

    @Test
    public void loginWrongPassword() {
        try {
            login(VALID_USERID, INVALID_PASSWORD);
            
            Assert.fail("Should not got here!");
        } catch (SessionException e) {
            Assert.assertThat(e.getErrorType(), CoreMatchers.is(SessionException.Type.LOGIN_FAILED));
            Assert.assertThat(sessionEntityManager.getAllSessions().size(),
                    CoreMatchers.is(0));
        }
    }

    @Test
    public void loginOk() throws SessionException {
        Envelope envelope = login(VALID_USERID, VALID_PASSWORD);
        Assert.assertThat(envelope, CoreMatchers.is(CoreMatchers.notNullValue()));

        // One successful login stores exactly one session for the user, and that session records
        // the address the request came from.
        List<SessionEntity> sessions = sessionEntityManager.getSessions(VALID_USERID);
        Assert.assertThat(sessions.size(), CoreMatchers.is(1));
        SessionEntity sessionEntity = sessions.get(0);
        Assert.assertThat(sessionEntity.getIpAddr(), CoreMatchers.is(clientAddress));

        // The envelope map is keyed by session id, so the stored session's id must lead back to
        // the same envelope that login returned.
        Assert.assertThat(EnvelopeToolbox.getEnvelopeMap().get(sessionEntity.getSessionId()),
                CoreMatchers.is(envelope));
    }

    @Test
    public void sessionCheckWrongSigning() throws Exception {
        Envelope x = login(VALID_USERID, VALID_PASSWORD);
        // The envelope was signed before the key manager instance is replaced, and checking it
        // afterwards must fail with SECURITY.
        KeyManagerStub.createNewInstance();
        try {
            EnvelopeToolbox.sessionSignatureCheck(x);
            Assert.fail("Should not got here!");
        } catch (SessionException e) {
            Assert.assertThat(e.getErrorType(), CoreMatchers.is(SessionException.Type.SECURITY));
        }
    }

    @Test
    public void sessionNotFound() throws Exception {
        // Create a 'bare' user session.
        EffectiveRight userRights = new EffectiveRight();
        Group group = new Group("admin");
        Set<String> visibleGroupIdsForMessaging = group.getVisibleGroupIdsForMessaging();
        // Adds the group's own id to its messaging-visible set only if it is missing, then passes
        // that set to the User.
        if (!visibleGroupIdsForMessaging.contains(group.getId())) {
            visibleGroupIdsForMessaging.add(group.getId());
        }
        AccessList forcedRights = new AccessList();
        User user = new User("invalid", "Jordan", null, forcedRights, null, group,
                visibleGroupIdsForMessaging);
        // This session id was never produced by a login, so no stored SessionEntity matches it.
        BareUserSession bareSession = new BareUserSession("5", clientAddress, userRights, user, null,
                false, SignStat.LoggedIn);

        // Session bareSession will be sent to the server for authorization. 
        SignedObject signedBareSession = new SignedObject(bareSession, keyManager.getPrivateKey(),
                keyManager.getSignature());
        // Signed with the current stub key, so the test expects SESSION_NOTFOUND from the missing
        // session and not SECURITY from the signature.
        Envelope envelope = new Envelope(signedBareSession);
        try {
            userManager.sessionSignatureCheck(envelope);
            
            Assert.fail("Should not got here!");
        } catch (SessionException e) {
            Assert.assertThat(e.getErrorType(),
                    CoreMatchers.is(SessionException.Type.SESSION_NOTFOUND));

            // 'bare' user sessions are not inserted into the database.
            Assert.assertThat(sessionEntityManager.getAllSessions().size(),
                    CoreMatchers.is(0));
        }
    }

    @Test
    public void differentAddress() throws SessionException {
        Envelope envelope = login(VALID_USERID, VALID_PASSWORD);

        // The envelope came from a login at the loopback address, but this request comes from
        // another address, which gives ADDRESS_DOESNT_MATCH.
        HttpServletRequest httpRequest = new HttpRequestStub("192.168.10.1");
        HttpServletResponse httpResponse = new HttpResponseStub();
        try {
			userManager.checkEnvelope(httpRequest, httpResponse, envelope);
            
            Assert.fail("Should not got here!");
        } catch (SessionException e) {
            Assert.assertThat(e.getErrorType(),
                    CoreMatchers.is(SessionException.Type.ADDRESS_DOESNT_MATCH));
        }
    }
    
    @Test
    public void sessionTimesout() throws SessionException {
        Envelope x = login(VALID_USERID, VALID_PASSWORD);

        SessionEntity sessionEntity = getLoggedSession();
        Assert.assertThat(sessionEntity.getSignStat(), CoreMatchers.is(SignStat.LoggedIn));

        // Tamper with the 'last seen' timestamp.
        Calendar c = Calendar.getInstance();
        // Moving lastSeen decades into the past makes the check treat the session as expired, and
        // it switches the stored status from LoggedIn to Timeout.
        c.set(1986, 7, 27);
        sessionEntity.setLastSeen(c.getTime());

        // During the time out process, the sessionSignatureCheck method returns
      	// SessionException with the SESSION_EXPIRED error type.
        try {
            userManager.sessionSignatureCheck(x);
            
            Assert.fail("Should not got here!");
        } catch (SessionException e) {
            Assert.assertThat(e.getErrorType(),
                    CoreMatchers.is(SessionException.Type.SESSION_EXPIRED));

            // Check the new status
            sessionEntity = getLoggedSession();
            Assert.assertThat(sessionEntity.getSignStat(), CoreMatchers.is(SignStat.Timeout));
        }
    }
    
    @Test
    public void sessionSignedOff() throws SessionException {
        HttpRequestStub request = new HttpRequestStub(CLIENT_IP);
        HttpResponseStub response = new HttpResponseStub();
        Envelope x = userManager.login(request, response, VALID_USERID, VALID_PASSWORD);

        // The first cookie set by login is copied onto the request so that logout can find the
        // session it closes.
        Cookie sessionIdCookie = response.getCookies()[0];
        request.setCookie(sessionIdCookie);
        SessionEntity sse = getLoggedSession();
        // logout keeps the entity in the store and marks it SignedOff, since getLoggedSession
        // below still finds exactly one session.
        userManager.logout(request, response);

        // When a session is marked as signed off, the sessionSignatureCheck method returns
      	// SessionException with the LOGIN_REQUIRED error type.
        try {
            userManager.sessionSignatureCheck(x);
            
            Assert.fail("Should not got here!");
        } catch (SessionException e) {
            Assert.assertThat(e.getErrorType(),
                    CoreMatchers.is(SessionException.Type.LOGIN_REQUIRED));

            // Check the new status
            sse = getLoggedSession();
            Assert.assertThat(sse.getSignStat(), CoreMatchers.is(SignStat.SignedOff));
        }
    }

    @Test
    public void sessionAlreadyTimedout() throws SessionException {
        Envelope x = login(VALID_USERID, VALID_PASSWORD);

        SessionEntity sessionEntity = getLoggedSession();
        Assert.assertThat(sessionEntity.getSignStat(), CoreMatchers.is(SignStat.LoggedIn));

        // Mock time out of the session by manually changing the sign status.
        sessionEntity.setSignStat(SignStat.Timeout);

        // Another session timeout exception is thrown.
        try {
            userManager.sessionSignatureCheck(x);
            
            Assert.fail("Should not got here!");
        } catch (SessionException e) {
            Assert.assertThat(e.getErrorType(),
                    CoreMatchers.is(SessionException.Type.SESSION_EXPIRED));

            // Check the new status
            sessionEntity = getLoggedSession();
            // The failed check leaves an already timed-out session at Timeout and does not reset
            // it.
            Assert.assertThat(sessionEntity.getSignStat(), CoreMatchers.is(SignStat.Timeout));
        }
    }

    @Test
    public void sessionValidated() throws SessionException {
        Envelope x = login(VALID_USERID, VALID_PASSWORD);
        SessionEntity sessionEntity = getLoggedSession();

        Assert.assertThat(sessionEntity.getSignStat(), CoreMatchers.is(SignStat.LoggedIn));

        try {
            // A fresh session passes the check, and its status stays unchanged.
            userManager.sessionSignatureCheck(x);

            // The session is still logged in after the check.
            sessionEntity = getLoggedSession();
            Assert.assertThat(sessionEntity.getSignStat(), CoreMatchers.is(SignStat.LoggedIn));
        } catch (SessionException e) {
            Assert.fail("Session check failed! Error type:" + e.getErrorType());
        }
    }

    @Test
    public void logoutNoSession() throws SessionException {
        HttpServletRequest httpRequest = new HttpRequestStub(CLIENT_IP);
        HttpServletResponse httpResponse = new HttpResponseStub();

        Envelope envelope = userManager.login(httpRequest, httpResponse, VALID_USERID,
                VALID_PASSWORD);
        // The returned Session gives the id under which the envelope map stores this envelope.
        Session session = userManager.sessionSignatureCheck(envelope);

        // remove the session from the map
        EnvelopeToolbox.getEnvelopeMap().remove(session.getSessionId());

        try {
            // This removal of the envelope causes a SESSION_NOTFOUND exception during
          	// the logout process.
            userManager.logout(httpRequest, httpResponse);
            
            Assert.fail("Should not got here!");
        } catch (SessionException e) {
            Assert.assertThat(e.getErrorType(),
                    CoreMatchers.is(SessionException.Type.SESSION_NOTFOUND));
        }
    }

	@Test
	public void logoutOk() throws SessionException {
        HttpRequestStub request = new HttpRequestStub(CLIENT_IP);
        HttpResponseStub response = new HttpResponseStub();

        Envelope envelope = userManager.login(request, response, VALID_USERID, VALID_PASSWORD);
        // Obtain the sessionId from the cookies for use with the logout process.
        Cookie sessionIdCookie = response.getCookies()[0];
        request.setCookie(sessionIdCookie);
        SessionEntity sse = getLoggedSession();

        Assert.assertThat(sse.getSignStat(), CoreMatchers.is(SignStat.LoggedIn));

        // Confirms that the envelope is mapped under its session id before logout runs.
        Session session = userManager.sessionSignatureCheck(envelope);
        Assert.assertThat(EnvelopeToolbox.getEnvelopeMap().get(session.getSessionId()),
                CoreMatchers.is(envelope));

        // logout changes the same entity object held in sse, so the next assertion sees SignedOff
        // without reading the store again.
        userManager.logout(request, response);

        // Status is set to SignedOff
        Assert.assertThat(sse.getSignStat(), CoreMatchers.is(SignStat.SignedOff));

        try {
            userManager.sessionSignatureCheck(envelope);
            
            Assert.fail("Should not got here!");
        } catch (SessionException e) {
			Assert.assertThat(e.getErrorType(),
					CoreMatchers.is(SessionException.Type.LOGIN_REQUIRED));
        }
	}
	
    @Test
    public void logoutDifferentEnvelope() throws SessionException {
        // HttpRequest1 user logins in
        HttpServletRequest httpRequest1 = new HttpRequestStub(CLIENT_IP);
        HttpServletResponse httpResponse1 = new HttpResponseStub();
        // EnvelopeToolbox.login is called directly here rather than through the UserManager
        // facade, and each of the two logins comes from a different address.
        Envelope envelope1 = EnvelopeToolbox.login(VALID_USERID, VALID_PASSWORD, httpRequest1,
                httpResponse1);

        // Obtain the sessionId from the cookies for use with the logout process.
        Cookie sessionIdCookie = ((HttpResponseStub) httpResponse1).getCookies()[0];
        ((HttpRequestStub) httpRequest1).setCookie(sessionIdCookie);

        // HttpRequest2 user logins in
        HttpServletRequest httpRequest2 = new HttpRequestStub("192.168.10.1");
        HttpServletResponse httpResponse2 = new HttpResponseStub();
        Envelope envelope2 = EnvelopeToolbox.login(VALID_USERID, VALID_PASSWORD, httpRequest2,
                httpResponse2);

        // Different envelopes created.
        Assert.assertThat(envelope2, CoreMatchers.is(CoreMatchers.not(envelope1)));

        // logout fails when envelope2 is used as the key to get user 1's request and response.
        try {
            // Request 1 carries session 1's cookie while envelope2 belongs to session 2, and that
            // mismatch is reported as SECURITY.
            EnvelopeToolbox.logout(envelope2, httpRequest1, httpResponse1);

            Assert.fail("Should not got here!");
        } catch (SessionException e) {
            Assert.assertThat(e.getErrorType(), CoreMatchers.is(SessionException.Type.SECURITY));
        }
    }

    /**
     * Builds new request and response stubs from CLIENT_IP on every call, so any cookies set by
     * login on that response are not kept.
     */
    private Envelope login(String username, String password) throws SessionException {
        HttpServletRequest httpRequest = new HttpRequestStub(CLIENT_IP);
        HttpServletResponse httpResponse = new HttpResponseStub();
        return userManager.login(httpRequest, httpResponse, username, password);
    }

    /**
     * Assert.fail throws, so get(0) is reached only when exactly one session exists; calling this
     * after two stored logins fails the test.
     */
    private SessionEntity getLoggedSession() {
        List<SessionEntity> sessions = sessionEntityManager.getAllSessions();
        if (sessions == null || sessions.size() == 0) {
            Assert.fail("There are no logged sessions!");
        } else if (sessions.size() > 1) {
            // These stub tests expect exactly one session.
            Assert.fail("Multiple sessions!");
        }
        return sessions.get(0);
    }

}
