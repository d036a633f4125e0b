/*
 * Serializable holder for one java.security.SignedObject, the signed bare session, which Session
 * keeps and UserObjectConverter sends with each facade call.
 */
package com.calretro.pacs.services.usermanager.client;

import java.io.Serializable;
import java.security.SignedObject;

public class Envelope implements Serializable {

	private static final long serialVersionUID = 1L;

	private SignedObject signedBareSession;

	public Envelope(SignedObject signedBareSession) {
		this.signedBareSession = signedBareSession;
	}

	public SignedObject getSignedBareSession() {
		return signedBareSession;
	}

}
