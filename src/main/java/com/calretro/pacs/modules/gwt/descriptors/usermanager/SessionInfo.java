package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import java.io.Serializable;
import java.util.Date;

public class SessionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

    public static final String SYSTEM_USERID = "@system";
    public static final String STATIC_USERID = "@support";
    private static final String RESELLER_USERID = "+reseller+";
	
	/** String constant used in place of a system session user id. */
	public static final String SYSTEM_MERGE_USERID = "SYSTEM_MERGE";

	/** Uniquely identifies the user session */
	private final String m_sessionId;
	/** User's login */
	private final String m_userId;
	private final String m_clientAddress;
	/** Id of location where user is working, -1 if none. */
	private final int m_locationId;
	/** Time when this user logged in */
	private final Date m_signOn;
	/** Time when the user was last seen. Can be null. */
	private final Date m_lastSeen;
	private final SignStat m_signStat;
	/** Based on user login */
	private final Boolean m_isSystemSession;
	private final String m_timezoneId;

	/** Derives the system session flag from the user login */
	public SessionInfo(String sessionId, String userId, String clientAddress,
			Integer locationId, Date signOn, Date lastSeen, SignStat signStat, String timezoneId) {
		// A session counts as a system session only when the login exactly matches one of the
		// three reserved ids; the match is case-sensitive and a null login yields false.
		this(sessionId, userId, clientAddress, locationId, signOn, lastSeen, signStat, SYSTEM_USERID.equals(userId) || STATIC_USERID.equals(userId) || RESELLER_USERID.equals(userId), timezoneId);
	}

	/**
	 * Parameters deliberately shadow the fields, so every assignment below must go through
	 * "this.".
	 */
	@SuppressWarnings("hiding")
	private SessionInfo(String m_sessionId, String m_userId, String m_clientAddress,
			Integer m_locationId, Date m_signOn, Date m_lastSeen, SignStat m_signStat, boolean isSystemSession, String timezoneId) {
		super();
		this.m_sessionId = m_sessionId;
		this.m_userId = m_userId;
		this.m_clientAddress = m_clientAddress;
		// -1 stands for "no location"
		this.m_locationId = m_locationId == null? -1 : m_locationId;
		this.m_signOn = m_signOn;
		this.m_lastSeen = m_lastSeen;
		this.m_signStat = m_signStat;
		this.m_isSystemSession = isSystemSession;
		m_timezoneId = timezoneId;
	}

	public String getSessionId() {
		return m_sessionId;
	}

	public String getUserId() {
		return m_userId;
	}

	public Integer getLocationId() {
		return m_locationId;
	}
	
	public String getClientAddress() {
		return m_clientAddress;
	}
	
	public Date getSignOn() {
		return m_signOn;
	}

	public Date getLastSeen() {
		return m_lastSeen;
	}

	public SignStat getSignStat() {
		return m_signStat;
	}

	public boolean isSystemSession() {
		return m_isSystemSession;
	}

	public String getTimezoneId() {
		return m_timezoneId;
	}

}
