/*
 * Wraps one database record that holds a user account (login, contact details, password ageing,
 * lockout state, rights, preferences) and exposes each column as a typed property. Every accessor
 * pairs a column constant from AccessEntityEnum with the inherited getValue/setValue family.
 * Numeric and boolean reads pass a default (0, 0L or false) to the inherited typed getters. A few
 * accessors convert between the stored text and a richer Java type: a comma-separated list of
 * integers, an IMTypeyd value and a Date. New instances get a blank record from the shared
 * MANAGER.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class AccessEntity extends DVCLEntity<AccessEntityEnum>
{
	/**
	 * Shared by every instance of this class; the no-argument constructor asks it for a fresh
	 * record.
	 */
	public static final AccessEntityManager MANAGER = new AccessEntityManager();
	
	/**
	 * Gets a new record from MANAGER.createNewRecord() and passes it to the record constructor, so
	 * a new account starts from whatever that method puts in a new record.
	 */
	public AccessEntity()
	{
		this(MANAGER.createNewRecord());
	}
	
	/**
	 * Takes a record that already exists; the no-argument constructor also ends up here.
	 */
	public AccessEntity(DBLDSRecord rec)
	{
		super(rec);
	}
	
	public String getUserId()
	{
		return getValue(AccessEntityEnum.userid);
	}
	
	public void setUserId(String val)
	{
		setValue(AccessEntityEnum.userid, val);
	}
	
	public String getPassword()
	{
		return getValue(AccessEntityEnum.passwd);
	}
	
	public void setPassword(String val)
	{
		setValue(AccessEntityEnum.passwd, val);
	}
	
	public String getUsername()
	{
		return getValue(AccessEntityEnum.username);
	}
	
	public void setUsername(String val)
	{
		setValue(AccessEntityEnum.username, val);
	}
	
	public String getEmail1()
	{
		return getValue(AccessEntityEnum.email1);
	}
	
	public void setEmail1(String val)
	{
		setValue(AccessEntityEnum.email1, val);
	}
	
	public String getEmail2()
	{
		return getValue(AccessEntityEnum.email2);
	}
	
	public void setEmail2(String val)
	{
		setValue(AccessEntityEnum.email2, val);
	}
	
	public String getEmail3()
	{
		return getValue(AccessEntityEnum.email3);
	}
	
	public void setEmail3(String val)
	{
		setValue(AccessEntityEnum.email3, val);
	}
	
	public String getAddress()
	{
		return getValue(AccessEntityEnum.address);
	}
	
	public void setAddress(String val)
	{
		setValue(AccessEntityEnum.address, val);
	}
	
	public String getPhone1()
	{
		return getValue(AccessEntityEnum.phone1);
	}
	
	public void setPhone1(String val)
	{
		setValue(AccessEntityEnum.phone1, val);
	}
	
	public String getPhone2()
	{
		return getValue(AccessEntityEnum.phone2);
	}
	
	public void setPhone2(String val)
	{
		setValue(AccessEntityEnum.phone2, val);
	}

	public String getUserPwExpire()
	{
		return getValue(AccessEntityEnum.userpwexp);
	}
	
	public void setUserPwExpire(String val)
	{
		setValue(AccessEntityEnum.userpwexp, val);
	}
	
	/**
	 * Reads the userpwexpdays column and passes 0 as the default to getIntValue.
	 */
	public int getUserPwDay()
	{
		return getIntValue(AccessEntityEnum.userpwexpdays, 0);
	}
	
	public void setUserPwDay(int val)
	{
		setValue(AccessEntityEnum.userpwexpdays, val);
	}
	
	public String getUserPwRev()
	{
		return getValue(AccessEntityEnum.userpwrevalidated);
	}
	
	public void setUserPwRev(String val)
	{
		setValue(AccessEntityEnum.userpwrevalidated, val);
	}
	
	/**
	 * Passes false as the default to getBooleValue; the other boolean getters in this class do the
	 * same.
	 */
	public boolean getUserPwCha()
	{
		return getBooleValue(AccessEntityEnum.userpwchange, false);
	}
	
	public void setUserPwCha(boolean val)
	{
		setValue(AccessEntityEnum.userpwchange, val);
	}

	public String getUserPwExpDate()
	{
		return getValue(AccessEntityEnum.userpwexpdate);
	}
	
	public void setUserPwExpDate(String val)
	{
		setValue(AccessEntityEnum.userpwexpdate, val);
	}
	
	/**
	 * Passes 0 as the default, as the other int getters here do.
	 */
	public int getUserPwLoginCount()
	{
		return getIntValue(AccessEntityEnum.userpwlogincount, 0);
	}
	
	public void setUserPwLoginCount(int val)
	{
		setValue(AccessEntityEnum.userpwlogincount, val);
	}

	public boolean isUserLocked()
	{
		return getBooleValue(AccessEntityEnum.userlocked, false);
	}
	
	public void setUserLocked(boolean val)
	{
		setValue(AccessEntityEnum.userlocked, val);
	}
	
	/**
	 * Only long-valued column here; reads it with getLongValue and a default of 0L.
	 */
	public long getLockedSince()
	{
		return getLongValue(AccessEntityEnum.userlockedsince, 0L);
	}
	
	public void setLockedSince(long val)
	{
		setValue(AccessEntityEnum.userlockedsince, val);
	}
	
	public int getFailedLogins()
	{
		return getIntValue(AccessEntityEnum.userfailedlogins, 0);
	}
	
	public void setFailedLogins(int val)
	{
		setValue(AccessEntityEnum.userfailedlogins, val);
	}
	
	public int getAutoUnlock()
	{
		return getIntValue(AccessEntityEnum.userautounlock, 0);
	}
	
	public void setAutoUnlock(int val)
	{
		setValue(AccessEntityEnum.userautounlock, val);
	}
	
	public int getActualUnlock()
	{
		return getIntValue(AccessEntityEnum.useractualunlock, 0);
	}
	
	public void setActualUnlock(int val)
	{
		setValue(AccessEntityEnum.useractualunlock, val);
	}	

	
	/**
	 * Parses the usermostusedloc column as comma-separated integers and returns them in stored
	 * order. For example, "3,17,42" gives [3, 17, 42] and an empty value gives an empty list.
	 * Integer.parseInt rejects tokens with spaces or non-digits, so "3, 17" throws
	 * NumberFormatException on " 17". The value is compared with equals, so this relies on
	 * getValue returning a non-null string.
	 */
	public List<Integer> getMostUsedLocationIds()
	{
		List<Integer> mostUsedLocationIds = new ArrayList<>();
		String strMoustUsedLocationIds = getValue(AccessEntityEnum.usermostusedloc);

		// The empty check is needed because "".split(",") yields one empty token, which parseInt
		// would reject.
		if (!strMoustUsedLocationIds.equals(""))
		{
			String[] mostUsedLocationdIdsInString = strMoustUsedLocationIds.split(",");
			// mapToInt then boxed turns the string tokens into an Integer list. Duplicate ids are
			// kept.
			mostUsedLocationIds = Arrays.stream(mostUsedLocationdIdsInString).mapToInt(Integer::parseInt).boxed().collect(Collectors.toList());
		}
		return mostUsedLocationIds;
	}
	
	/**
	 * Stores Helper.implode(vals, ","). getMostUsedLocationIds splits this text on commas, so
	 * reading it back only works if the result is bare integers separated by commas.
	 */
	public void setMostUsedLocationIds(List<Integer> vals)
	{
		setValue(AccessEntityEnum.usermostusedloc, Helper.implode(vals, ","));
	}
		
	public String getTimezone()
	{
		return getValue(AccessEntityEnum.usertimezone);
	}
	
	public void setTimezone(String val)
	{
		setValue(AccessEntityEnum.usertimezone, val);
	}
	
	public String getGroupId()
	{
		return getValue(AccessEntityEnum.agroup);
	}
	
	public void setGroupId(String val)
	{
		setValue(AccessEntityEnum.agroup, val);
	}
	
	public String getRights()
	{
		return getValue(AccessEntityEnum.rights);
	}
	
	public void setRights(String val)
	{
		setValue(AccessEntityEnum.rights, val);
	}
	
	public String getUserNote()
	{
		return getValue(AccessEntityEnum.usernote);
	}
	
	public void setUserNote(String val)
	{
		setValue(AccessEntityEnum.usernote, val);
	}

	public String getRadiologistId()
	{
		return getValue(AccessEntityEnum.radiologistid);
	}
	
	public void setRadiologistId(String val)
	{
		setValue(AccessEntityEnum.radiologistid, val);
	}
	
	public String getFlag()
	{
		return getValue(AccessEntityEnum.flag);
	}
	
	public void setFlag(String val)
	{
		setValue(AccessEntityEnum.flag, val);
	}
	
	public boolean getAckSystem()
	{
		return getBooleValue(AccessEntityEnum.acksystem, false);
	}
	
	public void setAckSystem(boolean val)
	{
		setValue(AccessEntityEnum.acksystem, val);
	}
	
	public boolean getAckWebViewer()
	{
		return getBooleValue(AccessEntityEnum.ackwebviewer, false);
	}
	
	public void setAckWebViewer(boolean val)
	{
		setValue(AccessEntityEnum.ackwebviewer, val);
	}
	
	public int getVersion()
	{
		return getIntValue(AccessEntityEnum.version, 0);
	}
	
	public void setVersion(int val)
	{
		setValue(AccessEntityEnum.version, val);
	}
	
	public String getUserForwardDev()
	{
		return getValue(AccessEntityEnum.userforwarddev);
	}
	
	public void setUserForwardDev(String val)
	{
		setValue(AccessEntityEnum.userforwarddev, val);
	}
	
	public String getCodeForPw()
	{
		return getValue(AccessEntityEnum.codeforpw);
	}
	
	public void setCodeForPw(String val)
	{
		setValue(AccessEntityEnum.codeforpw, val);
	}

	/**
	 * Turns the stored text into a value with IMTypeyd.stringToValue. The setter stores
	 * IMTypeyd.valueToString, so the two conversions must match for a value to read back
	 * unchanged.
	 */
	public IMTypeyd.Value getLocationNeeded()
	{
		return IMTypeyd.stringToValue(getValue(AccessEntityEnum.userlocneeded));
	}
	
	public void setLocationNeeded(IMTypeyd.Value val)
	{
		setValue(AccessEntityEnum.userlocneeded, IMTypeyd.valueToString(val));
	}
	
	public String getRestrictServer()
	{
		return getValue(AccessEntityEnum.restrictserver);
	}
	
	public void setRestrictServer(String val)
	{
		setValue(AccessEntityEnum.restrictserver, val);
	}
	
	public String getAuthTarget()
	{
		return getValue(AccessEntityEnum.usrauthtarget);
	}
	
	public void setAuthTarget(String val)
	{
		setValue(AccessEntityEnum.usrauthtarget, val);
	}
	
	public String getAccountType()
	{
		return getValue(AccessEntityEnum.accounttype);
	}
	
	public void setAccountType(String val)
	{
		setValue(AccessEntityEnum.accounttype, val);
	}
	
	/**
	 * Reads the creationdate column through getDateValue. The setter passes the Date itself to
	 * setValue rather than a string.
	 */
	public Date getCreationDate()
	{
		return getDateValue(AccessEntityEnum.creationdate);
	}

	public void setCreationDate(Date val)
	{
		setValue(AccessEntityEnum.creationdate, val);
	}
}
