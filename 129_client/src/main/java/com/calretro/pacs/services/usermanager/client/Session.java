/*
 * Abstract base for client sessions: it pairs the Envelope sent with user-manager calls with a
 * BareSession, and answers the ISession queries by delegating to that bare session. Subclasses
 * pass a narrower bare session up and keep their own typed reference to it. The when method,
 * together with SessionTypeCondition, runs code only for one session subtype without a cast.
 */
package com.calretro.pacs.services.usermanager.client;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.session.BareSession;
import com.calretro.pacs.services.usermanager.client.session.ISession;

import java.io.Serializable;
import java.net.InetAddress;

public abstract class Session implements ISession, Serializable {

	private static final long serialVersionUID = 1L;

	private BareSession barSession;

	public Session(Envelope envelope, BareSession bare)
	{
		this.envelope = envelope;
		barSession = bare;
	}

	public Envelope getEnvelope()
	{
		return envelope;
	}

	protected Envelope envelope;


	/**
	 * Returns a condition holding this session if it is an instance of type, else holding null.
	 * For example, when(UserSession.class).thenReturn(f) on a ViewerSession yields an empty
	 * Optional and never calls f.
	 */
	public <T extends Session> SessionTypeCondition<T> when(Class<T> type)
	{
		if (type.isInstance(this))
		{
			return new SessionTypeCondition<>(
				this);
		}
		else
		{
			return new SessionTypeCondition<>(
				null);
		}
	}

	@Override
	public String getSessionId() {
		return barSession.getSessionId();
	}

	@Override
	public EffectiveRight getRights() {
		return barSession.getRights();
	}

	@Override
	public User getUser() {
		return barSession.getUser();
	}

	@Override
	public InetAddress getClientAddress() {
		return barSession.getClientAddress();
	}

	@Override
	public Location getLocation() {
		return barSession.getLocation();
	}

	@Override
	public boolean isSecureConnection()
	{
		return barSession.isSecureConnection();
	}

	@Override
	public String getTimeZone()
	{
		return barSession.getTimeZone();
	}

	/**
	 * Gives the same user as getUser, read from the bare session.
	 */
	public User getProfileUser() {
		return barSession.getUser();
	}

	/**
	 * These deprecated members ignore the bare session and return fixed values or do nothing.
	 */
	@Deprecated
	public String getThisHttpHostPrefix() {
		return null;
	}

	@Deprecated
	public boolean isManaged(String group) {
		return false;
	}

	@Deprecated
	public boolean isUseTabs() {
		return true;
	}

	@Deprecated
	public String getHttpServer() {
		return "localhost";
	}

	@Deprecated
	public void setLocation(String locationId) {

	}

	/**
	 * Writes through to the bare session, so getClientAddress afterwards returns ca.
	 */
	public void setClientAddress(InetAddress ca) {
		barSession.setClientAddress(ca);
	}

	@Override
	public SignStat getSignStat() {
		return this.barSession.getSignStat();
	}

}
