/*
 * Declares a contract for saving, removing, counting and querying AccessEntity records by user id,
 * plus per-user updates for multilevel authentication info, account type and study cleanup
 * acknowledgement; callers see only these signatures.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.services.usermanager.service.internal.MultilevelAuthInfo;

import java.sql.SQLException;
import java.util.List;

public interface AccessEntityManagerIf {
	public String getTable();

    public AccessEntity getAccessByUserId(String userId);

	public List<AccessEntity> getAccessEntities();

	/**
	 * Takes a filter string and zero or more ordering strings.
	 */
	public List<AccessEntity> findAccessByCustomQuery(String where, String... order);

	public boolean accessExists(String userId);

	/**
	 * Only persist declares SQLException, so callers must handle that checked failure here but not
	 * on remove.
	 */
	public void persist(AccessEntity access) throws SQLException;

	public void remove(AccessEntity access);

    public int getCount();

    public void updateMultilevelAuthCode (String userId, MultilevelAuthInfo multilevelAuthInfo);

    public MultilevelAuthInfo getMultilevelAuthCode (String userId);

    public List<AccessEntity> getMatchingEntities(String accessRole, int enabled, List<BaseUser> baseUsers, String groupId);

    public void init78AllDevices();

    /**
     * Get a list of the ids of users which have spaces set up for them
     */
    public List<String> getUserIdWithSpaceList();

    /**
     * Omitting public changes nothing, since interface methods are implicitly public.
     */
    void updateAccountType(String userId, UserAccountTypeEnum accountType);

    void updateStudyCleanupAck(String userId, boolean acknowledged);

    boolean isStudyCleanupWarningAcknowledged(String userId);

}
