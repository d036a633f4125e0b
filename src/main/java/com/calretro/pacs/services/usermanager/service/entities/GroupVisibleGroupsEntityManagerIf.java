/*
 * Operations on the group visible-groups store: fetch all pairs, one pair or a group's pairs, test
 * a pair, insert it, and remove one pair or all of a group's pairs.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import java.sql.SQLException;
import java.util.List;

public interface GroupVisibleGroupsEntityManagerIf {

	List<GroupVisibleGroupsEntity> getAll();
	GroupVisibleGroupsEntity getGroupVisibleGroupsEntity(String groupId, String visibleGroupId);
	List<GroupVisibleGroupsEntity> findByGroupId(String groupId);
	boolean exists(String groupId, String visibleGroupId);
	void persist(GroupVisibleGroupsEntity entity) throws SQLException;
	void remove(GroupVisibleGroupsEntity entity);
	void remove(String groupId);
	void remove(String groupId, String visibleGroupId);

}
