package com.calretro.pacs.services.usermanager.client;

import com.calretro.pacs.services.usermanager.client.session.BareUserSession;
import com.calretro.pacs.services.usermanager.client.session.IUserSession;

/**
 * Keeps its own typed reference to the same bare object so subclass-specific getters need no cast.
 */
public class UserSession extends Session implements IUserSession {

	private static final long serialVersionUID = 1L;

	private BareUserSession barUserSession;
	
	public UserSession(Envelope envelope, BareUserSession bare)
	{
		super(envelope,bare);
		this.barUserSession = bare;
	}

	/**
	 * Overrides delegate to the same object as the base class, so results match Session's
	 * versions.
	 */
	@Override
	public String getTimeZone()
	{		
		return barUserSession.getTimeZone();
	}

	@Override
	public boolean isSecureConnection()
	{
		return barUserSession.isSecureConnection();
	}

}
