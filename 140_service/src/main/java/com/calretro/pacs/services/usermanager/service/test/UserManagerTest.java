/*
 * Unit tests for the user manager's session lifecycle: logging in, checking an envelope's
 * signature, address and expiry, and logging out. Each test runs against stubs registered through
 * the facade callers in setupStubs, so that UserManager and the static EnvelopeToolbox share one
 * stub session store and one key manager. Login goes through the private login helper or directly
 * through userManager, which hands back a signed Envelope and records a SessionEntity. Tests then
 * change that entity, the keys or the request and assert which SessionException type comes back.
 * getLoggedSession reads the single stored entity so its sign state can be checked after each
 * call.
 */
package com.calretro.pacs.services.usermanager.service.test;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException.Type;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UserManagerTest {

	/**
	 * Some IP address.
	 */
	private static final String CLIENT_IP = "127.0.0.1";
	
	/**
	 * User id and password of a valid login.
	 */
	private static final String VALID_USERID = "testuser";
	/**
	 * The valid pair must match what the licensing and user stubs accept, since every
	 * positive-path test logs in with it.
	 */
	private static final String VALID_PASSWORD = "susogos";

	/**
	 * User id and password that don't get recognized.
	 */
	private static final String INVALID_USERID = "invalid";
	private static final String INVALID_PASSWORD = "invalid";
	
	/**
	 * Location of friendly message reasource.
	 */
	private static final String MESSAGES_PATH = "/home/medsrv/component/web/classes/mellevex/resources/Messages.properties";

	/**
	 * Holds the key manager instance fetched at setup; sessionNotFound signs a hand-built session
	 * with its private key and signature.
	 */
	private KeyManagerStub keyManager;
	
	/**
	 * A shared stub instance that outlives single tests, which is why setup clears it before each
	 * test.
	 */
	private SessionEntityManagerStub sessionEntityManager;
	
	/**
	 * The UserManager under test, also registered as the local UserManagerFacade so code that goes
	 * through the facade reaches this same object.
	 */
	private UserManagerFacade userManager;

	/**
	 * Some address.
	 */
	private InetAddress clientAddress;
	
	@Before
	public void setupStubs() throws Exception{
		Connector.setTest(true);
		keyManager = KeyManagerStub.getInstance();
		
		sessionEntityManager = SessionEntityManagerStub.getInstance();
		
		/*
		 * Since the sessionEntityManager exists all the time.
		 * And will persist it's state, make sure it is cleared.
		 */
		sessionEntityManager.clear();
		
		/*
		 * Setting up stubs.
		 */
		EventDispatcherFacade.Caller.setLocal(new EventDispatcherStub());
		LicensingFacade.Caller.setLocal(new LicensingStub());
		// Created after the event dispatcher and licensing stubs are in place, in case its
		// constructor calls through those facades.
		userManager = new UserManager(true);
		UserManagerFacade.Caller.setLocal(userManager);
		
		/*
		 * Create an address.
		 */
		clientAddress = InetAddress.getByName(CLIENT_IP);
        
        // Points message lookup at the fixed Messages.properties file with the "enUS" locale.
        UserManagerTestBackdoor.setMessagesResource(MESSAGES_PATH, "enUS");
	}
	
	@After
	public void tearDownStubs(){
		sessionEntityManager = null;
		keyManager = null;
		userManager = null;
		clientAddress = null;
	}
	
	@Test
	public void noSession(){
		HttpServletRequest httpRequest = new HttpRequestStub(CLIENT_IP);
		HttpServletResponse httpResponse = new HttpResponseStub();
		/*
		 * Test with a request that has no session.
		 */
		try {
			EnvelopeToolbox.getEnvelope(httpRequest, httpResponse);
			/*
			 * Will not get here.
			 */
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.SESSION_NOTFOUND));
		}
	}
	
	@Test
	public void loginNoUser(){
		/*
		 * Make sure we have no user with that name.
		 */
		try {
			login(INVALID_USERID, INVALID_PASSWORD); 
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.LOGIN_FAILED));			
			assertThat(sessionEntityManager.getAllSessions().size(),is(0));
		}
	}
	
	@Test
	public void loginWrongPassword(){
		try {
			login(VALID_USERID, INVALID_PASSWORD); 
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.LOGIN_FAILED));			
			assertThat(sessionEntityManager.getAllSessions().size(),is(0));
		}
	}
	
	@Test
	public void loginOk() throws SessionException{
		Envelope envelope = login(VALID_USERID, VALID_PASSWORD);
		assertThat(envelope, is(notNullValue()));
		
		List<SessionEntity> sessions = sessionEntityManager.getSessions(VALID_USERID);
		assertThat(sessions.size(), is(1));
		SessionEntity sessionEntity = sessions.get(0);
		assertThat(sessionEntity.getIpAddr(), is(clientAddress));
		assertThat(EnvelopeToolbox.getEnvelopeMap().get(sessionEntity.getSessionId()), is(envelope));
	}
	
	@Test
	public void sessionCheckWrongSigning() throws Exception {
		Envelope x = login(VALID_USERID, VALID_PASSWORD);
		
		/*
		 * Now let's mess up keyManager
		 */
		KeyManagerStub.createNewInstance();
		
		try {
			EnvelopeToolbox.sessionSignatureCheck(x);
			/*
			 * Will not get here.
			 */
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.SECURITY));
		}
		
	}
	
	@Test
	public void sessionNotFound() throws Exception {
		
		EffectiveRight userRights = new EffectiveRight();
		
		/*
		 * We have an empty group.
		 */
		Group group = new Group("admin");
		Set<String> visibleGroupIdsForMessaging = group.getVisibleGroupIdsForMessaging();
		// Adds the group's own id to its visible-for-messaging set if it is not already there,
		// then passes that set to the User.
		if (!visibleGroupIdsForMessaging.contains(group.getId())) {
			visibleGroupIdsForMessaging.add(group.getId());
		}
		
		AccessList forcedRights = new AccessList();
		User user = new User(INVALID_USERID, "Test User", null, forcedRights, null, group, visibleGroupIdsForMessaging);
		BareUserSession bareSession = new BareUserSession("5", clientAddress, userRights, user, null, false, SignStat.LoggedIn);
		SignedObject signedBareSession = new SignedObject(bareSession, keyManager.getPrivateKey(), keyManager.getSignature());
		Envelope envelope = new Envelope(signedBareSession);
		
		/*
		 * Present this to user manager.
		 */
		try {
			userManager.sessionSignatureCheck(envelope);
			/*
			 * Will not get here.
			 */
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.SESSION_NOTFOUND));
			
			/*
			 * Make sure no session was created.
			 */
			assertThat(sessionEntityManager.getAllSessions().size(), is(0));
		}
		
	}
	
	@Test
	public void differentAddress() throws SessionException{
		Envelope envelope = login(VALID_USERID, VALID_PASSWORD);
		HttpServletRequest httpRequest = new HttpRequestStub("192.168.10.1");
		HttpServletResponse httpResponse = new HttpResponseStub();
		try {
			userManager.checkEnvelope(httpRequest, httpResponse, envelope);
			/*
			 * Will not get here.
			 */
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.ADDRESS_DOESNT_MATCH));
		}
	}
	
	@Test
	public void sessionTimesout() throws SessionException {
		
		Envelope x = login(VALID_USERID, VALID_PASSWORD);
		
		SessionEntity sessionEntity = getLoggedSession();
		assertThat(sessionEntity.getSignStat(), is(SignStat.LoggedIn));
		
		/*
		 * Make sure this calendar is old enough.
		 */
		Calendar c = Calendar.getInstance();
		c.set(1986, 7, 27);
		sessionEntity.setLastSeen(c.getTime());
		
		try {
			userManager.sessionSignatureCheck(x);
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.SESSION_EXPIRED));
			sessionEntity = getLoggedSession();
			assertThat(sessionEntity.getSignStat(), is(SignStat.Timeout));
		}
		
	}
	
	@Test
	public void sessionSignedOff() throws SessionException{
		HttpRequestStub request = new HttpRequestStub(CLIENT_IP);
		HttpResponseStub response = new HttpResponseStub();
		Envelope x = userManager.login(request, response, VALID_USERID, VALID_PASSWORD);
		/*
		 * Get a reference to the cookie.
		 */
		Cookie sessionIdCookie = response.getCookies()[0];
		request.setCookie(sessionIdCookie);
		
		// Called only for its assertions, which fail the test unless login stored exactly one
		// session.
		getLoggedSession();
		userManager.logout(request, response);
		
		/*
		 * Now test.
		 */
		try {
			userManager.sessionSignatureCheck(x);
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.LOGIN_REQUIRED));
			SessionEntity sessionEntity = getLoggedSession();
			assertThat(sessionEntity.getSignStat(), is(SignStat.SignedOff));
		}
	}
	
	@Test
	public void sessionAlreadyTimedout() throws SessionException{
		Envelope x = login(VALID_USERID, VALID_PASSWORD);
		
		SessionEntity sessionEntity = getLoggedSession();
		assertThat(sessionEntity.getSignStat(), is(SignStat.LoggedIn));
		
		/*
		 * We just override the value.
		 */
		sessionEntity.setSignStat(SignStat.Timeout);
		
		try {
			userManager.sessionSignatureCheck(x);
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.SESSION_EXPIRED));
			sessionEntity = getLoggedSession();
			assertThat(sessionEntity.getSignStat(), is(SignStat.Timeout));
		}
	}
	
	@Test
	public void sessionValidated() throws SessionException{
		Envelope x = login(VALID_USERID, VALID_PASSWORD);
		
		SessionEntity sessionEntity = getLoggedSession();
		assertThat(sessionEntity.getSignStat(), is(SignStat.LoggedIn));
		
		try {
			userManager.sessionSignatureCheck(x);
			sessionEntity = getLoggedSession();
			/*
			 * Nothing should've chenged.
			 */
			assertThat(sessionEntity.getSignStat(), is(SignStat.LoggedIn));
		} catch (SessionException e) {
			fail("Session check failed! Error type:" + e.getErrorType());
		}
		
	}
	
	@Test
	public void logoutNoSession() throws SessionException{
		HttpServletRequest httpRequest = new HttpRequestStub(CLIENT_IP);
		HttpServletResponse httpResponse = new HttpResponseStub();
		Envelope envelope = userManager.login(httpRequest, httpResponse, VALID_USERID, VALID_PASSWORD);
		
		Session session = userManager.sessionSignatureCheck(envelope);
		/*
		 * Make sure that fucking session doesnt exist in Envelope manager.
		 */
		EnvelopeToolbox.getEnvelopeMap().remove(session.getSessionId());
		
		try {
			userManager.logout(httpRequest, httpResponse);
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.SESSION_NOTFOUND));
		}
		
	}
	
	@Test
	public void logoutOk() throws SessionException{
		
		HttpRequestStub request = new HttpRequestStub(CLIENT_IP);
		HttpResponseStub response = new HttpResponseStub();
		Envelope envelope = userManager.login(request, response,  VALID_USERID, VALID_PASSWORD);
		/*
		 * Get a reference to the cookie.
		 */
		Cookie sessionIdCookie = response.getCookies()[0];
		request.setCookie(sessionIdCookie);
		
		SessionEntity sessionEntity = getLoggedSession();
		assertThat(sessionEntity.getSignStat(), is(SignStat.LoggedIn));
		
		Session session = userManager.sessionSignatureCheck(envelope);
		assertThat(EnvelopeToolbox.getEnvelopeMap().get(session.getSessionId()), is(envelope));
		
		userManager.logout(request, response);
		
		assertThat(sessionEntity.getSignStat(), is(SignStat.SignedOff));
		
		/*
		 * See if we have session info.
		 */
		try {
			userManager.sessionSignatureCheck(envelope);
			/*
			 * We will not get here.
			 */
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.LOGIN_REQUIRED));
		}
		
	}
	
	@Test
	public void logoutDifferentEnvelope() throws SessionException{
		HttpServletRequest httpRequest1 = new HttpRequestStub(CLIENT_IP);
		HttpServletResponse httpResponse1 = new HttpResponseStub();
		Envelope envelope1 = EnvelopeToolbox.login(VALID_USERID, VALID_PASSWORD, httpRequest1, httpResponse1);
		
		/*
		 * Get a reference to the cookie.
		 */
		Cookie sessionIdCookie = ((HttpResponseStub)httpResponse1).getCookies()[0];
		((HttpRequestStub)httpRequest1).setCookie(sessionIdCookie);
		
		HttpServletRequest httpRequest2 = new HttpRequestStub("192.168.10.1");
		HttpServletResponse httpResponse2 = new HttpResponseStub();
		
		Envelope envelope2 = EnvelopeToolbox.login(VALID_USERID, VALID_PASSWORD, httpRequest2, httpResponse2);
		/*
		 * Sanity check.
		 */
		assertThat(envelope2, is(not(envelope1)));
		
		try {
			/*
			 * Try to sign off with the 1st pair of request/response
			 * while presenting envelope2.
			 */
			EnvelopeToolbox.logout(envelope2, httpRequest1, httpResponse1);
			fail("Should not got here!");
		} catch (SessionException e) {
			assertThat(e.getErrorType(), is(Type.SECURITY));
		}
		
	}
	
	/**
	 * Logs in from CLIENT_IP with throwaway request and response stubs, so any cookie set by login
	 * is dropped. Tests that log out later build their own stubs instead.
	 */
	private Envelope login(String username, String password) throws SessionException{
		HttpServletRequest httpRequest = new HttpRequestStub(CLIENT_IP);
		HttpServletResponse httpResponse = new HttpResponseStub();
		return userManager.login(httpRequest, httpResponse, username, password);
	}
	
	/**
	 * Returns the only stored session entity. fail throws an AssertionError, so the get(0) below
	 * is reached only when exactly one session exists.
	 */
	private SessionEntity getLoggedSession(){
		List<SessionEntity> sessions = sessionEntityManager.getAllSessions();
		if(sessions == null || sessions.size() == 0){
			fail("There are no logged sessions!");
		}else if(sessions.size() > 1){
			fail("Multiple sessions!");
		}
		
		return sessions.get(0);
	}
	

}
