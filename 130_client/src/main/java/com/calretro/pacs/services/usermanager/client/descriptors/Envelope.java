/*
 * Serializable wrapper around a SignedObject that holds a bare session. LocalSessionValidator
 * verifies and unwraps it.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import java.io.Serializable;
import java.security.SignedObject;

public class Envelope implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Handed back as-is, so verification happens wherever the getter's result is used.
	 */
	private SignedObject signedBareSession;

	public Envelope(SignedObject signedBareSession)
	{
		this.signedBareSession = signedBareSession;
	}

	public SignedObject getSignedBareSession()
	{
		return signedBareSession;
	}
}
