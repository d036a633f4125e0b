/*
 * Exercises EnvelopeManager's login, getEnvelope, check and logout against a real UserManager and
 * LocalSessionValidator whose persistence is replaced by stubs: AccessEntityManagerStub supplies
 * the single known account, and SessionEntityManagerStub keeps sessions in a list the tests can
 * inspect. Each test builds a manager from a request stub carrying a client address and logs in as
 * testuser where needed. It then asserts on the stored sessions, on the static envelope map keyed
 * by HTTP session id, or on the type of SessionException thrown.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.services.usermanager.client.LocalSessionValidator;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.SessionValidatorFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.UserManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupRightsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupVisibleGroupsEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.LocationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.SessionEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserGroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserRightsEntityManager;
import com.calretro.pacs.services.usermanager.tomcat.EnvelopeManager;

import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class EnvelopeManagerTest {

    private KeyManagerStub keyManager;
    private AccessEntityManagerStub accessEntityManager;
    private UserGroupEntityManager userGroupEntityManager;
    private GroupEntityManager groupEntityManager;
    private GroupRightsEntityManager groupRightsEntityManager;
    private UserRightsEntityManager userRightsEntityManager;
    private GroupVisibleGroupsEntityManager groupVisibleGroupsEntityManager;
    /**
     * Declared as the stub type so tests can read every stored session through getAllSessions.
     */
    private SessionEntityManagerStub sessionEntityManager;
    private LocationEntityManager locationEntityManager;
    private UserLocationEntityManager userLocationEntityManager;

    private SessionValidatorFacade sessionValidator;
    private UserManagerFacade userManager;
    private InetAddress clientAddress;


    /**
     * Runs before each test, so each test gets a new UserManager and a fresh session list; the
     * same keyManager instance goes to both UserManager and LocalSessionValidator.
     */
    @Before
    public void setupStubs() throws Exception {
        keyManager = new KeyManagerStub();
        accessEntityManager = new AccessEntityManagerStub();
        userGroupEntityManager = new UserGroupEntityManager();
        groupEntityManager = new GroupEntityManager();
        groupRightsEntityManager = new GroupRightsEntityManager();
        userRightsEntityManager = new UserRightsEntityManager();
        groupVisibleGroupsEntityManager = new GroupVisibleGroupsEntityManager();
        userLocationEntityManager = new UserLocationEntityManager();
        sessionEntityManager = new SessionEntityManagerStub();
        locationEntityManager = new LocationEntityManager();
        // Built before the validator, because LocalSessionValidator takes the user manager as an
        // argument.
        userManager = new UserManager(keyManager, accessEntityManager, userGroupEntityManager, groupEntityManager, 
                                      groupRightsEntityManager, userRightsEntityManager, groupVisibleGroupsEntityManager, 
                                      userLocationEntityManager, sessionEntityManager, locationEntityManager);
        sessionValidator = new LocalSessionValidator(keyManager, userManager);
        clientAddress = InetAddress.getByName("127.0.0.1");
    }

    /**
     * Drops the references to the stubs and facades; the static envelope map in EnvelopeManager is
     * not touched here.
     */
    @After
    public void tearDownStubs() {
        sessionEntityManager = null;
        accessEntityManager = null;
        keyManager = null;
        sessionValidator = null;
        userManager = null;
        clientAddress = null;
    }

    /**
     * A successful login must create exactly one stored session, record the request's address on
     * it and register the returned envelope under the HTTP session id.
     */
    @Test
    public void loginOk() throws SessionException {
        HttpServletRequest httpRequest = new HttpRequestStub("127.0.0.1");
        HttpServletResponse httpResponse = new HttpResponseStub();
        EnvelopeManager envelopeManager = EnvelopeManagerForTest.getInstance(httpRequest, httpResponse, userManager,
                                                                             sessionValidator);
        Envelope envelope = envelopeManager.login("testuser", "test-password");
        // Exactly one, because the session stub is fresh for each test and login is called once.
        Assert.assertThat(sessionEntityManager.getAllSessions().size(), CoreMatchers.is(1));
        SessionEntity sessionEntity = sessionEntityManager.getAllSessions().get(0);
        Assert.assertThat(sessionEntity.getIpAddr(), CoreMatchers.is(clientAddress));
        // The map key is the id of the HTTP session taken from the same request stub that was used
        // for login.
        Assert.assertThat(EnvelopeManagerForTest.getEnvelopeMap().get(httpRequest.getSession().getId()), CoreMatchers.is(envelope));
    }

    /**
     * Without a prior login on this request there is no envelope to find, so getEnvelope must
     * throw SESSION_NOTFOUND.
     */
    @Test
    public void noSession() {
        HttpServletRequest httpRequest = new HttpRequestStub("127.0.0.1");
        HttpServletResponse httpResponse = new HttpResponseStub();
        EnvelopeManager envelopeManager = EnvelopeManagerForTest.getInstance(httpRequest, httpResponse, userManager,
                                                                             sessionValidator);
        try {
            envelopeManager.getEnvelope();
            // Assert.fail throws AssertionError, which the SessionException handler does not
            // catch, so reaching this line fails the test.
            Assert.fail("Should not got here!");
        }
        catch (SessionException e) {
            Assert.assertThat(e.getErrorType(), CoreMatchers.is(SessionException.Type.SESSION_NOTFOUND));
        }
    }

    @Test
    public void wrongXType() {

    }

    /**
     * getEnvelope on the same manager after login must return the very envelope login produced,
     * which ties the two calls through the stored entry.
     */
    @Test
    public void okX() throws SessionException {
        HttpServletRequest httpRequest = new HttpRequestStub("127.0.0.1");
        HttpServletResponse httpResponse = new HttpResponseStub();
        EnvelopeManager envelopeManager = EnvelopeManagerForTest.getInstance(httpRequest, httpResponse, userManager,
                                                                             sessionValidator);
        Envelope envelopeLogin = envelopeManager.login("testuser", "test-password");
        Envelope envelope = envelopeManager.getEnvelope();
        Assert.assertThat(envelope, CoreMatchers.is(envelopeLogin));
    }

    @Test
    public void differentAddress() throws SessionException {
        HttpServletRequest httpRequest = new HttpRequestStub("127.0.0.1");
        HttpServletResponse httpResponse = new HttpResponseStub();
        EnvelopeManager envelopeManager = EnvelopeManagerForTest.getInstance(httpRequest, httpResponse, userManager,
                                                                             sessionValidator);
        Envelope envelope = envelopeManager.login("testuser", "test-password");
        httpRequest = new HttpRequestStub("192.168.10.1");
        // The response stub is reused; only the request, and with it the client address, changes.
        envelopeManager = EnvelopeManagerForTest.getInstance(httpRequest, httpResponse, userManager,sessionValidator);
        try {
            envelopeManager.check(envelope);
            Assert.fail("Should not got here!");
        }
        catch (SessionException e) {
            Assert.assertThat(e.getErrorType(), CoreMatchers.is(SessionException.Type.ADDRESS_DOESNT_MATCH));
        }
    }

    /**
     * Removing the map entry after login leaves an envelope the manager no longer holds, so logout
     * must report SESSION_NOTFOUND even though the session stub still holds the session entity
     * login stored.
     */
    @Test
    public void logoutNoSession() throws SessionException {
        HttpServletRequest httpRequest = new HttpRequestStub("127.0.0.1");
        HttpServletResponse httpResponse = new HttpResponseStub();
        EnvelopeManager envelopeManager = EnvelopeManagerForTest.getInstance(httpRequest, httpResponse, userManager,
                                                                             sessionValidator);
        Envelope envelope = envelopeManager.login("testuser", "test-password");
        EnvelopeManagerForTest.getEnvelopeMap().remove(httpRequest.getSession().getId());
        try {
            envelopeManager.logout(envelope);
            Assert.fail("Should not got here!");
        }
        catch (SessionException e) {
            Assert.assertThat(e.getErrorType(), CoreMatchers.is(SessionException.Type.SESSION_NOTFOUND));
        }
    }

    /**
     * Two logins for the same user from different addresses must yield distinct envelopes, and
     * handing the second envelope to the first manager's logout must be refused as SECURITY.
     */
    @Test
    public void logoutDifferentX() throws SessionException {
        HttpServletRequest httpRequest = new HttpRequestStub("127.0.0.1");
        HttpServletResponse httpResponse = new HttpResponseStub();
        EnvelopeManager envelopeManager1 = EnvelopeManagerForTest.getInstance(httpRequest, httpResponse, userManager,
                                                                              sessionValidator);
        Envelope envelope1 = envelopeManager1.login("testuser", "test-password");
        httpRequest = new HttpRequestStub("192.168.10.1");
        EnvelopeManager envelopeManager2 = EnvelopeManagerForTest.getInstance(httpRequest, httpResponse, userManager,
                                                                              sessionValidator);
        Envelope envelope2 = envelopeManager2.login("testuser", "test-password");
        // Guards the premise: if the two envelopes were equal, the SECURITY case below would not
        // be exercised.
        Assert.assertThat(envelope2, CoreMatchers.is(CoreMatchers.not(envelope1)));
        try {
            envelopeManager1.logout(envelope2);
            Assert.fail("Should not got here!");
        }
        catch (SessionException e) {
            Assert.assertThat(e.getErrorType(), CoreMatchers.is(SessionException.Type.SECURITY));
        }
    }
    /**
     * The envelope is registered under the HTTP session id after login, and the lookup no longer
     * finds it after logout.
     */
    @Test
    public void logout() throws SessionException {
        HttpServletRequest httpRequest = new HttpRequestStub("127.0.0.1");
        HttpServletResponse httpResponse = new HttpResponseStub();
        EnvelopeManager envelopeManager1 = EnvelopeManagerForTest.getInstance(httpRequest, httpResponse, userManager,
                                                                             sessionValidator);
        Envelope envelope = envelopeManager1.login("testuser", "test-password");
        Assert.assertThat(EnvelopeManagerForTest.getEnvelopeMap().get(httpRequest.getSession().getId()), CoreMatchers.is(envelope));
        envelopeManager1.logout(envelope);
        // get returns null both when the key was removed and when it maps to null; either counts
        // as logged out here.
        Assert.assertThat(EnvelopeManagerForTest.getEnvelopeMap().get(httpRequest.getSession().getId()), CoreMatchers.is(
                CoreMatchers.nullValue()));
    }

}
