/*
 * Base for the validated sessions produced from an Envelope. It keeps the envelope and delegates
 * identity, rights, user, address, location, connection and time-zone queries to the wrapped bare
 * session. when() gives type-conditional access for subclasses. The deprecated methods return
 * fixed values and read no state.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import com.calretro.pacs.services.usermanager.client.descriptors.session.BareSession;
import com.calretro.pacs.services.usermanager.client.descriptors.session.ISession;

import java.io.Serializable;
import java.net.InetAddress;

public abstract class Session implements ISession, Serializable
{
	private static final long serialVersionUID = 1L;

	protected Envelope envelope;
	/**
	 * Never reassigned. The subclasses keep the same object under narrower types.
	 */
	private BareSession bareSession;
	
	public Session(Envelope envelope, BareSession bare)
	{
		this.envelope = envelope;
		this.bareSession = bare;
	}

	public Envelope getEnvelope()
	{
		return envelope;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Session> SessionTypeCondition<T> when(Class<T> type)
	{
		// Yields a condition that holds the cast session on a match and null otherwise. For
		// example, on a UserSession, when(PrefetchSession.class).thenReturn(...) gives
		// Optional.empty().
		if (type.isInstance(this))
		{
			return new SessionTypeCondition<T>((T)this);
		}
		else
		{
			return new SessionTypeCondition<T>(null);
		}
	}
	
	@Override
	public String getSessionId()
	{
		// Also used by LocalSessionValidator for the server-side validity check.
		return bareSession.getSessionId();
	}
	
	@Override
	public EffectiveRight getRights()
	{
		return bareSession.getRights();
	}

	@Override
	public User getUser()
	{
		return bareSession.getUser();
	}

	@Override
	public InetAddress getClientAddress()
	{
		return bareSession.getClientAddress();
	}

	@Override
	public Location getLocation()
	{
		return bareSession.getLocation();
	}

	@Override
	public boolean isSecureConnection()
	{
		return bareSession.isSecureConnection();
	}

	@Override
	public String getTimeZone()
	{
		return bareSession.getTimeZone();
	}

	//TODO clean up, ISession doesn't have get_profileUser
	public User getProfileUser() 
	{
		// Returns the same user as getUser().
		return bareSession.getUser();
	}
	
	@Deprecated
	public boolean isParentSession()
	{
		// Constant false.
		return false;
	}

	@Deprecated
	public void setLocation(String locID)
	{
		//Should not be used anymore
		return;
	}
	
	@Deprecated
	public String getThisHttpHostPrefix()
	{	
		// Constant null.
		return null;
	}
	
	@Deprecated
	public boolean isManaged(String group) 
	{
		return false;
	}
	
	/**
	 * Whether the UI is logged in within tabs or standalone UI windows 
	 */
	@Deprecated
	public boolean isUseTabs()
	{
		// Constant true, regardless of any state.
		return true;
	}
	
	@Deprecated 
	public String getHttpServer()
	{
		// Constant "localhost".
		return "localhost";
	}
}
