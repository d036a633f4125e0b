/*
 * Wraps one record of the session table, reading and writing SessionEntityEnum columns through the
 * inherited getValue and setValue helpers. Along the way it converts sign status, network address
 * and dates to and from their stored forms. An entity either wraps a record passed in or gets a
 * fresh one from the shared MANAGER. The text date accessors go through parseDateString and
 * formatDateString, so the string and Date views of each column read the same stored value.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;

import mellevex.layout.datasource.DBLDSRecord;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the session table, read and written through its record. The dates are also given
 * as text in the "yyyy/MM/dd HH:mm:ss" form.
 */
public class SessionEntity extends DVCLEntity<SessionEntityEnum> {

	/**
	 * The pattern uses 24-hour HH, so evening times round-trip without an AM/PM marker.
	 */
	private static final String FORMAT_STRING = "yyyy/MM/dd HH:mm:ss";

	/**
	 * A single manager is shared by all instances and is used here only to create blank records.
	 */
	public static final SessionEntityManager MANAGER = new SessionEntityManager();

	public SessionEntity() {
		// Delegates to the record constructor, so a default entity is backed by a newly created,
		// unsaved record.
		this(MANAGER.createNewRecord());
	}

	public SessionEntity(DBLDSRecord rec) {
		super(rec);
	}

    private static Date parseDateString(String dateString) {
    	
    	// Null, the empty string and the literal text "NULL" all mean "no date" and give null
    	// without attempting a parse.
    	if (null == dateString || 0 == dateString.compareTo("") || 0 == dateString.compareTo("NULL")) {
    		return null;
    	}
    	
    	try {
    		// A new formatter is made on every call because SimpleDateFormat holds mutable state
    		// and is not thread-safe. It parses leniently by default, so out-of-range fields roll
    		// over instead of failing.
    		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_STRING);
    		return formatter.parse(dateString);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	} catch (NumberFormatException e) {
    		e.printStackTrace();
    	}
    	
    	// Reached only after a parse failure, which is printed rather than rethrown, so a
    	// malformed string clears the date.
    	return null;
    }
    
    /**
     * Returns null for a null date, which is why getStrSignOn and the other text getters give null
     * when no date is set.
     */
    public static String formatDateString(Date date) {
    	if (date == null) {
    		return null;
    	}
    	SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_STRING);
    	return formatter.format(date);
    }

    public String getUserId() {
		return getValue(SessionEntityEnum.userId);
	}

	public void setUserId(String userId) {
		setValue(SessionEntityEnum.userId, userId);
	}

	public SignStat getSignStat() {
		// The stored column holds SignStat's field value, not its enum name, and this looks the
		// enum back up by that value.
		return SignStat.getEnumByFieldValue(getValue(SessionEntityEnum.signStat));
	}

	public void setSignStat(SignStat signStat) {
		// Null clears the column rather than storing a field value.
		setValue(SessionEntityEnum.signStat, signStat == null ? null : signStat.getFieldValue());
	}

	/**
	 * The address is stored as text; one that no longer resolves gives null.
	 */
	public InetAddress  getIpAddr() {
		String ip = getValue(SessionEntityEnum.ipAddr);
		if (ip == null || ip.isEmpty()) {
			return null;
		}
		try {
			// The setter stores getHostAddress, a numeric literal, and getByName parses a literal
			// without a name lookup.
			return InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setIpAddr(InetAddress ipAddr) {
		// Only the textual address is kept; the host name an InetAddress may carry is dropped.
		setValue(SessionEntityEnum.ipAddr, ipAddr == null ? null : ipAddr.getHostAddress());
	}

	public String getWorkstationId() {
		return getValue(SessionEntityEnum.workstationId);
	}

	public void setWorkstationId(String workstationId) {
		setValue(SessionEntityEnum.workstationId, workstationId);
	}

	public String getSessionId() {
		return getValue(SessionEntityEnum.sid);
	}

	public void setSessionId(String sessionId) {
		setValue(SessionEntityEnum.sid, sessionId);
	}

	public Date getSignOn() {
		return getDateValue(SessionEntityEnum.signOn);
	}

	public void setSignOn(Date signOn) {
		setValue(SessionEntityEnum.signOn, signOn);
	}

	public Date getSignOff() {
		return getDateValue(SessionEntityEnum.signOff);
	}

	public void setSignOff(Date signOff) {
		setValue(SessionEntityEnum.signOff, signOff);
	}

	public void setStrSignOn(String strSignOn)  {
		// Passes through parseDateString, so empty or "NULL" text clears the sign-on date.
		setSignOn(parseDateString(strSignOn));
	}

	public void setStrSignOff(String strSignOff)  {
		setSignOff(parseDateString(strSignOff));
	}
	
	public void setStrLastSeen(String strLastSeen) {
		setLastSeen(parseDateString(strLastSeen));
	}
	
	public String getStrSignOn() {
		// Formats the stored sign-on Date in the same pattern that setStrSignOn parses.
		return formatDateString(getSignOn());
	}
	
	public String getStrSignOff() {
		return formatDateString(getSignOff());
	}
	
	public String getStrLastSeen() {
		return formatDateString(getLastSeen());
	}
	
	public Date getLastSeen() {
		return getDateValue(SessionEntityEnum.lastSeen);
	}

	public void setLastSeen(Date lastSeen) {
		setValue(SessionEntityEnum.lastSeen, lastSeen);
	}

	public String getOthers() {
		return getValue(SessionEntityEnum.others);
	}

	public void setOthers(String others) {
		setValue(SessionEntityEnum.others, others);
	}

	public Integer getLocationId()
	{
	    // Returns an Integer, so a session without a location gives null rather than zero.
	    return getIntObjValue(SessionEntityEnum.locationId);
	}

	public void setLocationId(Integer sessionLocationId)
	{
	    setValue(SessionEntityEnum.locationId, sessionLocationId);
	}
	
	public String getTimezoneId() {
		return getValue(SessionEntityEnum.timeZoneId);
	}

	public void setTimezoneId(String sessionTimezoneId) {
		setValue(SessionEntityEnum.timeZoneId, sessionTimezoneId);
	}
	
}
