/*
 * Holds one pairing of a user id and a right id. Its id is the two values joined by "&&", and
 * setId splits that form back.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.BaseEntity;

public class UserEffectiveRightsEntity extends BaseEntity<String>{
	
	private String userId;
	private String rightId;
	
	public UserEffectiveRightsEntity(String userId, String rightId) {
		this.userId=userId;
		this.rightId=rightId;
	}
	
	@Override
	public String getId() {
		return userId+"&&"+rightId;
	}

	/**
	 * Splitting "u1&&r7" gives userId u1 and rightId r7. A value without "&&" sets only userId and
	 * leaves rightId unchanged, while null clears both.
	 */
	public void setId(String id) {
		if(null!=id) {
			String[] ids=id.split("&&");
			userId=ids[0];
			if(ids.length>1) {
				rightId=ids[1];
			}
		}else {
			userId=null;
			rightId=null;
		}
		
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId=userId;
	}
	
	public String getRightId() {
		return rightId;
	}

	public void setRightId(String rightId) {
		this.rightId=rightId;
	}

	
	
}
