/*
 * Holds one workstation sign-on: a user id, an ip and the sign-on time, fixed when the object is
 * built. Its id is the user id and ip joined by "&&", matching the id field name in
 * UserWorkstationEntityEnum.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.BaseEntity;

import java.util.Date;

public class UserWorkstationEntity extends BaseEntity<String> {
	
	private String userId;	
	private String ip;	
	private Date signonTime;
	
	public UserWorkstationEntity(String userId, String ip, Date signonTime) {
		this.userId = userId;
		this.ip = ip;
		this.signonTime = signonTime;
	}
	
	/**
	 * For example, user "u1" on ip "ws1" gives "u1&&ws1"; a null part appears as the text "null"
	 * because of string concatenation.
	 */
	public static String getId(String userId, String ip) {
		return userId+"&&"+ip;
	}	
	
	@Override
	/*
	 * assume the ID is a composite of user and ip
	 */
	public String getId() {		
		return getId(this.userId, this.ip);
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getIp() {
		return ip;
	}	
	
	public Date getSignonTime() {
		return signonTime;
	}
}
