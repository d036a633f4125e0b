package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntityFilter;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.services.usermanager.service.internal.MultilevelAuthInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Access to user rows keyed by user name. The methods ending in NoThrow report failure through
 * null or an empty list instead of throwing.
 */
public interface AccessEntityManagerIf {
	/**
	 * Get the instance of {@link AccessEntity} by userName
	 * @param userName
	 * @return {@link AccessEntity}
	 * @throws SQLException
	 */
	AccessEntity getEntity(String userName) throws SQLException;
	
	/**
	 * Get the instance of {@link AccessEntity} by userName if exist
	 * @param userName
	 * @return {@link AccessEntity} or {@code null}
	 */
	AccessEntity getEntityNoThrow(String userName);
	
	/**
	 * Get the all {@link AccessEntity}
	 * 
	 * @return List of {@link AccessEntity}
	 * @throws SQLException
	 */
	List<AccessEntity> getEntities() throws SQLException;

	/**
	 * Get count of all {@link AccessEntity}
	 * 
	 * @return the count
	 * @throws SQLException
	 */
	int getEntitiesCount() throws SQLException;

	/**
	 * Get all {@link AccessEntity} if can or empty List
	 * 
	 * @return List of {@link AccessEntity}
	 */
	List<AccessEntity> getEntitiesNoThrow();
	
	/**
	 * Get a list of AccessEntity by the passed filters, OR ordered by the given fields.
	 */
	List<AccessEntity> getEntitiesByFilters(
			Map<AccessEntityEnum, DVCLEntityFilter> exactFilters, List<String> orderBy,
			Map<String, DVCLEntityFilter> excludeColumns) throws SQLException;

	/**
	 * Check if {@link AccessEntity} for passed user name are exists
	 * 
	 * @param userName
	 * @return true if entity exists
	 * @throws SQLException
	 */
	boolean exists(String userName) throws SQLException;

	/**
	 * Persist and commit new {@link AccessEntity}
	 * @param entity
	 * @throws SQLException
	 */
	void persist(AccessEntity entity) throws SQLException;

	void remove(AccessEntity entity);
	
	/**
	 * Stores the code and its time together on the user's row.
	 */
	void updateMultilevelAuthCode(String userId, MultilevelAuthInfo authInfo);
	
	/**
	 * Returns null if the user does not exist.
	 */
	MultilevelAuthInfo getMultilevelAuthCode(String userId);

	/**
	 * Prefix-filtered user list that excludes the given users and holds at most limit+1 rows.
	 * limit 0 or less means no limit, and the result is null on error.
	 */
	List<AccessEntity> getMatchingEntities(String filter, int limit, List<BaseUser> exceptions);

	void init78AllDevices();

	List<String> getUserIdWithSpaceList();

	/**
	 * Returns members of the group without a direct user right for rightId.
	 */
	List<AccessEntity> groupUsersWithoutRight(String groupId, String rightId);

	void updateStudyCleanupAck(String userId, boolean value);

	/**
	 * Returns false when the user is missing or the flag is unset.
	 */
	boolean isStudyCleanupWarningAcknowledged(String userId);

}
