/*
 * Holds one access right for a user: the user id, the key naming the right, and its access type as
 * an IMTypeAR value. It has plain getters and setters with no checks or defaults.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import mellevex.types.enumeration.IMTypeAR;

public class UserRightsEntity
{
	private String userId;
	private String rightKey;
	private IMTypeAR.Value accessType;
	
	public String getUserId()
	{
		return userId;
	}
	
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	public String getRightKey()
	{
		return rightKey;
	}
	
	public void setRightKey(String rightKey)
	{
		this.rightKey = rightKey;
	}
	
	public IMTypeAR.Value getAccessType()
	{
		return accessType;
	}
	
	public void setAccessType(IMTypeAR.Value accessType)
	{
		this.accessType = accessType;
	}
}
