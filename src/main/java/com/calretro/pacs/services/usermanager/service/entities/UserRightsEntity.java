/*
 * Wraps one user right record holding a user id, a right key and an access type; the access type
 * is stored as a string and converted to and from an IMTypeAR.Value on each read and write.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntity;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.types.enumeration.IMTypeAR;

public class UserRightsEntity extends DVCLEntity<UserRightsEntityEnum> {
    public static final UserRightsEntityManager MANAGER = new UserRightsEntityManager();
    
    public UserRightsEntity() {
        // Starts from a fresh record supplied by the shared static manager.
        this(MANAGER.createNewRecord());
    }
    
    public UserRightsEntity(DBLDSRecord rec) {
        super(rec);
    }
    
    public String getUserId() {
        return getValue(UserRightsEntityEnum.userId);
    }
    
    public void setUserId(String val) {
        setValue(UserRightsEntityEnum.userId, val);
    }
    
    public String getRightKey() {
        return getValue(UserRightsEntityEnum.rightkey);
    }
    
    public void setRightKey(String val) {
        setValue(UserRightsEntityEnum.rightkey, val);
    }
    
    public IMTypeAR.Value getAccessType() {
        return IMTypeAR.stringToValue(getValue(UserRightsEntityEnum.accessType));
    }
    
    public void setAccessType(IMTypeAR.Value val) {
        setValue(UserRightsEntityEnum.accessType, IMTypeAR.valueToString(val));
    }
}
