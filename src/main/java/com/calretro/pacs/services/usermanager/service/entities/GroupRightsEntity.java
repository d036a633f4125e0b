/*
 * Wraps one record that links a group id to a right key with an access type, reading and writing
 * each field through its column enum. The no-argument constructor gets a fresh record from the
 * shared static MANAGER. The access type is stored as a string and is converted to and from
 * IMTypeAR.Value on every get and set.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.types.enumeration.IMTypeAR;

public class GroupRightsEntity extends DVCLEntity<GroupRightsEntityEnum> {

	public final static GroupRightsEntityManager MANAGER = new GroupRightsEntityManager();

	public GroupRightsEntity() {
		this(MANAGER.createNewRecord());
	}

	public GroupRightsEntity(DBLDSRecord rec) {
		super(rec);
	}

	public String getGroupId() {
		return getValue(GroupRightsEntityEnum.groupId);
	}

	public void setGroupId(String val) {
		setValue(GroupRightsEntityEnum.groupId, val);
	}

	public String getRightKey() {
		return getValue(GroupRightsEntityEnum.rightkey);
	}

	public void setRightKey(String val) {
		setValue(GroupRightsEntityEnum.rightkey, val);
	}

	public IMTypeAR.Value getAccessType() {
		return IMTypeAR.stringToValue(getValue(GroupRightsEntityEnum.accessType));
	}

	public void setAccessType(IMTypeAR.Value val) {
		setValue(GroupRightsEntityEnum.accessType, IMTypeAR.valueToString(val));
	}

}
