/*
 * Holds a pair of group ids, a group and a visible group id, as two plain fields with getters and
 * setters and no checks.
 */
package com.calretro.pacs.services.usermanager.service.entities;

public class GroupVisibleGroupsEntity {

    private String groupId;
    private String visibleGroupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getVisibleGroupId() {
        return visibleGroupId;
    }

    public void setVisibleGroupId(String visibleGroupId) {
        this.visibleGroupId = visibleGroupId;
    }

}
