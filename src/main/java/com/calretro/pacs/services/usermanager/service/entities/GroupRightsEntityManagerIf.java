/*
 * Contract for the group-rights store: lookups by group, by right or by both, existence checks,
 * persist, three remove forms, column-name getters, an emptiness check and a bulk fill.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import java.sql.SQLException;
import java.util.List;

public interface GroupRightsEntityManagerIf {
	
	String getTable();
	
	List<GroupRightsEntity> getAll();
	GroupRightsEntity getGroupRightsEntity(String groupId, String rightKey);
	List<GroupRightsEntity> findByGroupId(String groupId);
	List<GroupRightsEntity> findByRightId(String rightId);
	boolean exists(String groupId, String rightKey);
	/**
	 * Declared to throw SQLException, though the shown implementation catches its own errors.
	 */
	void persist(GroupRightsEntity entity) throws SQLException;
	void remove(GroupRightsEntity entity);
	void remove(String groupId, String rightKey);
	void remove(String groupId);
	String getFieldGroupId();
	String getFieldRightKey();
	String getFieldAccessType();
	
	boolean isEmpty();
	
	void fill78Upgrade();

	/** Renames a right key in the group rights. */
	void updateRightKeyChange(String from, String to);

}
