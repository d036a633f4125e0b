/*
 * Builds a trusted session object from a signed envelope. It first checks the envelope's signature
 * with the key manager's public key and Signature instance. It then reads the bare session out of
 * the signed object and wraps it as a UserSession or PrefetchSession, depending on its runtime
 * type. Last, it asks the user manager to confirm that the session id is still valid. The static
 * method holds all the logic, so callers without an instance can use it, and check() forwards this
 * instance's two collaborators to it.
 */
package com.calretro.pacs.services.usermanager.client;

import com.calretro.pacs.services.usermanager.client.descriptors.Envelope;
import com.calretro.pacs.services.usermanager.client.descriptors.PrefetchSession;
import com.calretro.pacs.services.usermanager.client.descriptors.Session;
import com.calretro.pacs.services.usermanager.client.descriptors.UserSession;
import com.calretro.pacs.services.usermanager.client.descriptors.session.BarePrefetchSession;
import com.calretro.pacs.services.usermanager.client.descriptors.session.BareSession;
import com.calretro.pacs.services.usermanager.client.descriptors.session.BareUserSession;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.SessionValidatorFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import java.security.PublicKey;
import java.security.Signature;
import java.security.SignedObject;

public class LocalSessionValidator implements SessionValidatorFacade
{
	private KeyManager keyManager;
	private UserManagerFacade userManager;

	public LocalSessionValidator(KeyManager keyManager, UserManagerFacade userManager)
	{
		this.keyManager = keyManager;
		this.userManager = userManager;
	}
	
	/*
	 * Check Envelope signature with UserManager's public key to ensure that the session was logged in
	 * by UserManager web-service (integrity protection), then validate Session with UserManager server.
	 *  
	 * @throws SessionException
	 */
	public static Session sessionSignatureCheck(Envelope envelope, KeyManager keyManager, UserManagerFacade userManager) 
			throws SessionException
	{
		// Stays null when verify() returns false, so a bad signature falls through to the SECURITY
		// exception below rather than failing inside the try block.
		Session session = null;
		try
		{
			PublicKey publicKey = keyManager.getPublicKey();
			Signature sig = keyManager.getSignature();
			SignedObject signedBareSession = envelope.getSignedBareSession();
			// The object is unwrapped only after verification succeeds.
			if (signedBareSession.verify(publicKey, sig)) 
			{
				BareSession bareSession = (BareSession) signedBareSession.getObject();
				if (bareSession instanceof BareUserSession)
				{
					session = new UserSession(envelope, (BareUserSession)bareSession);
				} else if (bareSession instanceof BarePrefetchSession)
				{
					session = new PrefetchSession(envelope, (BarePrefetchSession)bareSession);
				} else
				{
					// Unknown ...
					throw new SessionException(SessionException.Type.SECURITY, "Unknown Session type: " + bareSession.getClass().getName());
				}
			}
		}
		catch (Exception ex)
		{
			// Every exception raised in the try block ends up here, including the SECURITY
			// exception thrown for an unknown bare type, so callers see all of them as a
			// SERVER-type SessionException.
			ex.printStackTrace();
			throw new SessionException(SessionException.Type.SERVER, "Error during envelope verification with public key!");
		}
		// Null here means the signature did not verify, since every other path out of the try
		// block either sets the session or throws.
		if (null == session)
		{
			throw new SessionException(SessionException.Type.SECURITY, "Envelope wasn't signed by UserManager!");
		}
		// Finally, check whether the session is stored on the server still valid
		userManager.checkSession(session.getSessionId());
		// Reached only if the server-side check returned normally; it sits outside the try block,
		// so anything it throws goes to the caller unwrapped.
		return session;
	}
	
	@Override
	public Session check(Envelope envelope) throws SessionException
	{
		// Uses the key manager and user manager fixed at construction.
		return sessionSignatureCheck(envelope, this.keyManager, this.userManager);
	}
}
