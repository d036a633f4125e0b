/*
 * User session: besides the base Session delegation, it keeps its bare session typed as
 * BareUserSession. When it is built from another server's session info, it also keeps that
 * SharedRmiSessionInfo.
 */
package com.calretro.pacs.services.usermanager.client;

import com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo;
import com.calretro.pacs.services.usermanager.client.session.BareUserSession;
import com.calretro.pacs.services.usermanager.client.session.IUserSession;

public class UserSession extends Session implements IUserSession {

	private static final long serialVersionUID = 1L;

	private BareUserSession barUserSession;
	private SharedRmiSessionInfo rmiSessionInfo;
	
	public UserSession(Envelope envelope, BareUserSession bare)
	{
		super(envelope,bare);
		// The same object as the base class's bare session, held with its narrower type.
		this.barUserSession = bare;
	}

	/**
	 * A session wrapped from another server's session info (see UserManagerFacade.wrapRmiSession);
	 * it keeps the info it was made from.
	 */
	public UserSession(Envelope envelope, BareUserSession bare, SharedRmiSessionInfo rmiSessionInfo)
	{
		this(envelope, bare);
		this.rmiSessionInfo = rmiSessionInfo;
	}

	public SharedRmiSessionInfo getRmiSessionInfo()
	{
		// Null when the two-argument constructor was used.
		return rmiSessionInfo;
	}

	@Override
	public String getTimeZone()
	{		
		// Reads through the BareUserSession reference, which is the same object the base class
		// delegates to.
		return barUserSession.getTimeZone();
	}

	@Override
	public boolean isSecureConnection()
	{
		return barUserSession.isSecureConnection();
	}

}
