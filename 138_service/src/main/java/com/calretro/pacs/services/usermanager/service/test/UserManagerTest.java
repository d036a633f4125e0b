/*
 * Runs JUnit tests on the login, session-check and logout paths of UserManager, using in-memory
 * stubs for keys, credentials and sessions. Before each test, setupStubs builds fresh stubs and
 * entity managers and passes them to a new UserManager. It also builds a LocalSessionValidator
 * that shares the same KeyManagerStub, so envelopes signed at login can be verified. Each test
 * logs in to get an Envelope, and may read or change the stored SessionEntity through the session
 * stub. It then calls check or logout and asserts both the SessionException type and the entity's
 * SignStat.
 */
package com.calretro.pacs.services.usermanager.service.test;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;

import com.calretro.pacs.common.descriptors.usermanager.AccessList;
import com.calretro.pacs.common.descriptors.usermanager.EffectiveRight;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.usermanager.session.BareUserSession;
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

import java.net.InetAddress;
import java.security.SignedObject;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class UserManagerTest
//=====================
{

	//~ Instance fields --------------------------------------------------------

	private KeyManagerStub keyManager;
	/**
	 * Credential stub; these tests expect it to accept jdoe with password susogos and to reject an
	 * unknown user or a wrong password.
	 */
	private AccessEntityManagerStub accessEntityManager;
	private UserGroupEntityManager userGroupEntityManager;
	private GroupEntityManager groupEntityManager;
	private GroupRightsEntityManager groupRightsEntityManager;
	private UserRightsEntityManager userRightsEntityManager;
	private GroupVisibleGroupsEntityManager groupVisibleGroupsEntityManager;
	/**
	 * Held as the stub type rather than an interface so tests can call getAllSessions and
	 * getSessionsByUser to see what login, check and logout stored.
	 */
	private SessionEntityManagerStub sessionEntityManager;
	private LocationEntityManager locationEntityManager;
	private UserLocationEntityManager userLocationEntityManager;

	/**
	 * Validator under test. sessionCheckWrongSigning replaces it with one built on a different key
	 * manager.
	 */
	private SessionValidatorFacade sessionValidator;
	private UserManagerFacade userManager;
	/**
	 * Loopback address passed to every login and into the hand-built session.
	 */
	private InetAddress clientAddress;

	//~ Methods ----------------------------------------------------------------

	@Before
	public void setupStubs()
		throws Exception
	//---------------------
	{
		// A new KeyManagerStub each test; the validator must share this instance for signatures
		// made by userManager's login to verify.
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

		// Argument order follows the UserManager constructor: userLocationEntityManager comes
		// before sessionEntityManager here, unlike the field order.
		userManager = new UserManager(keyManager, accessEntityManager, userGroupEntityManager,
				groupEntityManager, groupRightsEntityManager, userRightsEntityManager,
				groupVisibleGroupsEntityManager, userLocationEntityManager,
				sessionEntityManager, locationEntityManager);

		// Gets the same keyManager and userManager, so check can verify envelopes produced by this
		// userManager's login.
		sessionValidator = new LocalSessionValidator(keyManager, userManager);
		
		// A literal IPv4 string is parsed directly by getByName, with no DNS lookup.
		clientAddress = InetAddress.getByName("127.0.0.1");
	}

	/**
	 * Clears the stub references; setupStubs creates new instances before the next test, so no
	 * state carries over through these fields.
	 */
	@After
	public void tearDownStubs()
	//-------------------------
	{
		sessionEntityManager = null;
		accessEntityManager = null;
		keyManager = null;
		sessionValidator = null;
		userManager = null;
		clientAddress = null;
	}

	@Test
	public void loginNoUser()
	//----------------------
	{
		try
		{
			userManager.login("asmith", "honey", clientAddress);
			Assert.fail("Should not got here!");
		}
		catch (SessionException ce)
		{
			// A failed login must report LOGIN_FAILED and must not store any session.
			Assert.assertThat(ce.getErrorType(), is(SessionException.Type.LOGIN_FAILED));
			Assert.assertThat(sessionEntityManager.getAllSessions().size(), is(0));
		}
	}

	@Test
	public void loginWrongPassword()
	//-----------------------------
	{
		try
		{
			// jdoe exists but the password differs; the expected error type is the same
			// LOGIN_FAILED as for an unknown user.
			userManager.login("jdoe", "macko", clientAddress);
			Assert.fail("Should not got here!");
		}
		catch (SessionException ce)
		{
			Assert.assertThat(ce.getErrorType(), is(SessionException.Type.LOGIN_FAILED));
			Assert.assertThat(sessionEntityManager.getAllSessions().size(), is(0));
		}
	}

	@Test
	public void loginOk()
		throws SessionException
	//---------------------
	{
		Envelope x = userManager.login("jdoe", "susogos", clientAddress);
		
		Assert.assertThat(x, is(notNullValue()));
		// Exactly one session must be recorded under the user name after one successful login.
		Assert.assertThat(sessionEntityManager.getSessionsByUser("jdoe").size(), is(1));
	}

	@Test
	public void sessionCheckWrongSigning()
		throws Exception
	//----------------------------
	{
		Envelope x = userManager.login("jdoe", "susogos", clientAddress);
		// A second KeyManagerStub is expected to hold a different key, so verifying the login
		// envelope against it must fail with SECURITY before any session lookup.
		KeyManagerStub keyManager2 = new KeyManagerStub();
		sessionValidator = new LocalSessionValidator(keyManager2, userManager);
		try
		{
			sessionValidator.check(x);
			Assert.fail("Should not got here!");
		}
		catch (SessionException ce)
		{
			Assert.assertThat(ce.getErrorType(), is(SessionException.Type.SECURITY));
		}

	}

	@Test
	public void sessionNotFound()
		throws Exception
	//------------------------------
	{
		// Builds an envelope by hand, signed with the shared key so the signature check passes. No
		// login ran in this test, so session id 5 has no stored match and check must fail with
		// SESSION_NOTFOUND.
		EffectiveRight userRights = new EffectiveRight();
		Group group = new Group("admin");
		List<String> visibleGroupIdsForMessaging = group.getVisibleGroupIdsForMessaging();
		// Adds the group's own id to its messaging-visible list only if absent, avoiding a
		// duplicate when Group already includes it.
		if (!visibleGroupIdsForMessaging.contains(group.getId()))
			visibleGroupIdsForMessaging.add(group.getId());
		AccessList forcedRights = new AccessList();
		User user = new User("asmith", "A. Smith", null, forcedRights, null, group, visibleGroupIdsForMessaging);
		BareUserSession bareSession = new BareUserSession("5", clientAddress, userRights, user, null, false);
		// SignedObject serializes bareSession and signs the bytes with the stub's private key and
		// Signature engine, so BareUserSession must be Serializable.
		SignedObject signedBareSession = new SignedObject(bareSession, keyManager.getPrivateKey(),
				keyManager.getSignature());
		Envelope envelope = new Envelope(signedBareSession);
		try
		{
			sessionValidator.check(envelope);
			Assert.fail("Should not got here!");
		}
		catch (SessionException ce)
		{
			Assert.assertThat(ce.getErrorType(), is(SessionException.Type.SESSION_NOTFOUND));
			Assert.assertThat(sessionEntityManager.getAllSessions().size(), is(0));
		}
	}

	@Test
	public void sessionTimesout()
		throws SessionException
	//----------------------------
	{
		Envelope x = userManager.login("jdoe", "susogos", clientAddress);
		// The only stored session is the one login just created; the cast reaches SessionEntity's
		// setters.
		SessionEntity sessionEntity = (SessionEntity) sessionEntityManager.getAllSessions().get(0);
		Assert.assertThat(sessionEntity.getSignStat(), is(SignStat.LoggedIn));

		// simulate a timeout by moving the last-seen time far into the past
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based; only year, month and day change, keeping the current
		// time of day. A time this far back exceeds any session timeout.
		c.set(1986, 7, 27);
		sessionEntity.setLastSeen(c.getTime());
		try
		{
			sessionValidator.check(x);
			Assert.fail("Should not got here!");
		}
		catch (SessionException ce)
		{
			// check must both report SESSION_EXPIRED and change the stored entity to Timeout.
			Assert.assertThat(ce.getErrorType(), is(SessionException.Type.SESSION_EXPIRED));
			sessionEntity = (SessionEntity) sessionEntityManager.getAllSessions().get(0);
			Assert.assertThat(sessionEntity.getSignStat(), is(SignStat.Timeout));
		}
	}

	@Test
	public void sessionSignedOff()
		throws SessionException
	//-----------------------------
	{
		Envelope x = userManager.login("jdoe", "susogos", clientAddress);

		// Logout happens before any check, so the first check already sees a signed-off session.
		userManager.logout(x);

		try
		{
			sessionValidator.check(x);
			Assert.fail("Should not got here!");
		}
		catch (SessionException ce)
		{
			// A signed-off session reports LOGIN_REQUIRED rather than SESSION_EXPIRED, and the
			// entity stays SignedOff.
			Assert.assertThat(ce.getErrorType(), is(SessionException.Type.LOGIN_REQUIRED));
			SessionEntity sessionEntity = (SessionEntity) sessionEntityManager.getAllSessions().get(0);
			Assert.assertThat(sessionEntity.getSignStat(), is(SignStat.SignedOff));
		}
	}
	
	@Test
	public void sessionAlreadyTimedout()
		throws SessionException
	//----------------------------
	{
		Envelope x = userManager.login("jdoe", "susogos", clientAddress);
		SessionEntity sessionEntity = (SessionEntity) sessionEntityManager.getAllSessions().get(0);
		Assert.assertThat(sessionEntity.getSignStat(), is(SignStat.LoggedIn));
		// lastSeen is still current, so the expiry here must come from the stored SignStat alone,
		// not from elapsed time.
		sessionEntity.setSignStat(SignStat.Timeout);
		try
		{
			sessionValidator.check(x);
			Assert.fail("Should not got here!");
		}
		catch (SessionException ce)
		{
			// The error type matches the elapsed-time case, and the state must stay Timeout rather
			// than revert to LoggedIn.
			Assert.assertThat(ce.getErrorType(), is(SessionException.Type.SESSION_EXPIRED));
			sessionEntity = (SessionEntity) sessionEntityManager.getAllSessions().get(0);
			Assert.assertThat(sessionEntity.getSignStat(), is(SignStat.Timeout));
		}
	}

	
	
	@Test
	public void sessionValidated()
		throws SessionException
	//----------------------------
	{
		Envelope x = userManager.login("jdoe", "susogos", clientAddress);
		SessionEntity sessionEntity = (SessionEntity) sessionEntityManager.getAllSessions().get(0);
		Assert.assertThat(sessionEntity.getSignStat(), is(SignStat.LoggedIn));
		Calendar c = Calendar.getInstance();
		// Five minutes back is expected to be within the timeout window, so check must succeed.
		c.add(Calendar.MINUTE, -5);
		sessionEntity.setSignOn(c.getTime());
		sessionEntity.setLastSeen(c.getTime());

		sessionValidator.check(x);
		// The same entity object is read again, so this relies on check moving lastSeen past the
		// earlier time on the stored entity itself.
		Assert.assertThat(sessionEntity.getLastSeen().after(c.getTime()), is(true));
	}

	@Test
	public void logout()
		throws SessionException
	//---------------------
	{
		Envelope x = userManager.login("jdoe", "susogos", clientAddress);
		SessionEntity sessionEntity = (SessionEntity) sessionEntityManager.getAllSessions().get(0);
		Assert.assertThat(sessionEntity.getSignStat(), is(SignStat.LoggedIn));
		// This check passes, showing the session is valid before logout, so the later failure
		// comes from logout alone.
		sessionValidator.check(x);
		userManager.logout(x);
		// logout changes the stored entity to SignedOff immediately, before any further check.
		Assert.assertThat(sessionEntity.getSignStat(), is(SignStat.SignedOff));
		try
		{
			sessionValidator.check(x);
			Assert.fail("Should not got here!");
		}
		catch (SessionException ce)
		{
			Assert.assertThat(ce.getErrorType(), is(SessionException.Type.LOGIN_REQUIRED));
		}
	}

}
