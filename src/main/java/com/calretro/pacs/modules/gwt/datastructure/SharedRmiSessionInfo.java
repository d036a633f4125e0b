/*
 * Carries one session's id, user, location, sign-on and last-seen times, status and time zone in
 * public final fields fixed by the constructor. The Date fields keep the caller's objects, so
 * those dates can still change.
 */
package com.calretro.pacs.modules.gwt.datastructure;

import java.io.Serializable;
import java.util.Date;

public class SharedRmiSessionInfo  implements Serializable {

  private static final long serialVersionUID = 1L;

  public final String m_sessionId;
  public final String m_userId;
  public final Integer m_locationId;
  public final Date m_signOn;
  public final Date m_lastSeen;
  public final String m_signStat;
  public final String m_timeZoneID;

  public SharedRmiSessionInfo(String sessionId, String userId, Integer locationId, Date signOn, Date lastSeen,
          String signStat, String timeZoneID) {
    m_sessionId = sessionId;
    m_userId = userId;
    m_locationId = locationId;
    m_signOn = signOn;
    m_lastSeen = lastSeen;
    m_signStat = signStat;
    m_timeZoneID = timeZoneID;
  }
}
