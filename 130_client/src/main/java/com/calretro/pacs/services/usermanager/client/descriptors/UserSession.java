/*
 * Session for a bare user session. It answers the time-zone and secure-connection queries through
 * the BareUserSession reference.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import com.calretro.pacs.services.usermanager.client.descriptors.session.BareUserSession;
import com.calretro.pacs.services.usermanager.client.descriptors.session.IUserSession;

public class UserSession extends Session implements IUserSession
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Same object as the base class's bareSession, held under its narrower type.
	 */
	private BareUserSession bareUserSession;
	
	public UserSession(Envelope envelope, BareUserSession bare)
	{
		super(envelope, bare);
		this.bareUserSession = bare;
	}

	@Override
	public String getTimeZone() 
	{
		// Overrides the base delegation with the same call on the typed reference.
		return bareUserSession.getTimeZone();
	}

	@Override
	public boolean isSecureConnection() 
	{
		return bareUserSession.isSecureConnection();
	}
}
