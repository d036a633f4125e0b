package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;

import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Session row holder. Each date is kept both as a Date and as a "yyyy/MM/dd HH:mm:ss" string; a
 * setter on either side keeps the pair consistent.
 */
public class SessionEntity {
	
	private static final String FORMAT_STRING = "yyyy/MM/dd HH:mm:ss";
	
	private String userId; //USID
	private SignStat signStat; // SSGS
	private InetAddress ipAddr; // SIPA
	private String workstationId; // SWSI
	private String sessionId; // SSID
	private Date signOn; // SSON
	private Date signOff; // SSOF
	private Date lastSeen; // SLSE
	private String strSignOn;
	private String strSignOff;
	private String strLastSeen;
	
	private String others; //SOTH

	private Integer locationId;
	
	private String m_timezoneId;

    /**
     * Returns null for null, "", "NULL" or unparsable text, so callers cannot tell a bad value
     * from an absent one. Example: "2020/01/31 13:05:00" parses to that local time.
     */
    private static Date parseDateString(String dateString) {
    	
    	if (null == dateString || 0 == dateString.compareTo("") || 0 == dateString.compareTo("NULL")) {
    		return null;
    	}
    	
    	try {
    		// A new formatter on each call, because SimpleDateFormat is not thread-safe.
    		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_STRING);
    		return formatter.parse(dateString);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	} catch (NumberFormatException e) {
    		e.printStackTrace();
    	}
    	
    	return null;
    }
    
    public static String formatDateString(Date date) {
    	if (date == null) {
    		return null;
    	}
    	// Uses the default time zone; the session's own timezone id plays no part here.
    	SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_STRING);
    	return formatter.format(date);
    	
    }
    public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public SignStat getSignStat() {
		return signStat;
	}

	public void setSignStat(SignStat signStat) {
		this.signStat = signStat;
	}

	public InetAddress  getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(InetAddress ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getWorkstationId() {
		return workstationId;
	}

	public void setWorkstationId(String workstationId) {
		this.workstationId = workstationId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Date getSignOn() {
		// Parsed lazily from the string form and cached; a null result is parsed again on the next
		// call.
		if (signOn  == null)
		signOn = parseDateString(strSignOn);
		return signOn;
	}

	public void setSignOn(Date signOn) {
		// Storing the formatted string keeps the string getter consistent; the string drops any
		// milliseconds.
		strSignOn = formatDateString(signOn);
		this.signOn = signOn;
	}

	public Date getSignOff() {
		if (signOff == null) {
		signOff =parseDateString(strSignOff);
		}
		return signOff;
	}

	public void setSignOff(Date signOff) {
		strSignOff = formatDateString(signOff);
		this.signOff = signOff;
	}

	public void setStrSignOn(String strSignOn)  {
		// Clears the cached Date so the next getter parses the new string instead of returning the
		// stale value.
		signOn = null;
		this.strSignOn = strSignOn;
	}

	public void setStrSignOff(String strSignOff)  {
		signOff = null;
		this.strSignOff = strSignOff;
	}
	
	public void setStrLastSeen(String strLastSeen) {
		lastSeen = null;
		this.strLastSeen = strLastSeen;
	}
	
	public String getStrSignOn() {
		return strSignOn;
		}
	
	public String getStrSignOff() {
		return strSignOff;
	}
	
	public String getStrLastSeen() {
		return strLastSeen;
	}
	
	public Date getLastSeen() {
		if (lastSeen == null) {
		
		lastSeen = parseDateString(strLastSeen);
		}
		return lastSeen;
	}

	public void setLastSeen(Date lastSeen) {
		strLastSeen = formatDateString(lastSeen);
		this.lastSeen = lastSeen;
	}

	public String getOthers() {
		return others;
	}

	public void setOthers(String others) {
		this.others = others;
	}

	public Integer getLocationId()
	{
	    return locationId;
	}

	public void setLocationId(Integer sessionLocationId)
	{
	    locationId = sessionLocationId;
	}
	
	public String getTimezoneId() {
		return m_timezoneId;
	}

	public void setTimezoneId(String sessionTimezoneId) {
		m_timezoneId = sessionTimezoneId;
	}
	
}
