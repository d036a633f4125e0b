/*
 * Holds one row of the group rights table: a group id, a right key and an access type.
 * GroupRightsEntityManager fills it from query rows and writes it back, with group id and right
 * key together acting as the key.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import mellevex.types.enumeration.IMTypeAR;

public class GroupRightsEntity {

    private String groupId;
    private String rightKey;
    private IMTypeAR.Value accessType;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRightKey() {
        return rightKey;
    }

    public void setRightKey(String rightKey) {
        this.rightKey = rightKey;
    }

    public IMTypeAR.Value getAccessType() {
        return accessType;
    }

    public void setAccessType(IMTypeAR.Value accessType) {
        this.accessType = accessType;
    }
}
