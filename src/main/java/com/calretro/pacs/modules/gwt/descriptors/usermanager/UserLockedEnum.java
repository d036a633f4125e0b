/*
 * Lists the locked and unlocked states of a user, each pairing a database value with a
 * localization key. Unlocked is the default.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

//(LOCALIZED) locked status for different users
public enum UserLockedEnum
{
	
	/**
	 * "yes" and "no" are the stored forms, and the second argument is the localization key.
	 */
	locked("yes", "USEREDIT_USERLOCKED_LOCKED"),
	unlocked("no", "USEREDIT_USERLOCKED_UNLOCKED");
	
	
	private String databaseValue;
	private String localizedKey;
	
	private UserLockedEnum(String databaseValue, String localizedKey)
	{
		
		this.databaseValue = databaseValue;
	    this.localizedKey = localizedKey;
	}
	
	public String getDatabaseValue()
	{
		return databaseValue;
	}
	
	public String getLocalizedKey()
	{
		return localizedKey;
	}
	
	/**
	 * Returns unlocked, so a user with no stored state counts as not locked.
	 */
	public static UserLockedEnum defaultValue()
	{
		return UserLockedEnum.unlocked;
	}
	    
	
}
