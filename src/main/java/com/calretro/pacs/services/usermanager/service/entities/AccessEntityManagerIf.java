/*
 * Declares the operations for user access records: generic lookups, existence checks and
 * persistence alongside access-specific actions for multilevel auth codes, study-cleanup
 * acknowledgement, user search and contact collection.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.DVCLEntityFilter;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.services.usermanager.service.internal.MultilevelAuthInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AccessEntityManagerIf {
    /**
     * The NoThrow variants return null instead of throwing, and AccessEntityManager relies on them
     * for read paths.
     */
    public  AccessEntity getEntity(String userId) throws SQLException;
    public  AccessEntity getEntityNoThrow(String userId);
    public  List<AccessEntity> getEntities() throws SQLException;
    public  int getEntitiesCount() throws SQLException;
    public  List<AccessEntity> getEntitiesNoThrow();
    /**
     * The lucene parameters are passed through to the implementing manager; AccessEntityManager
     * does not override this method itself.
     */
    public  List<AccessEntity> getEntitiesByFilters(Map<AccessEntityEnum, DVCLEntityFilter> filters, List<String> luceneFields, Map<String, DVCLEntityFilter> luceneFilters) throws SQLException;
    public boolean exists(String userId) throws SQLException;

    public void persist(AccessEntity entity) throws SQLException;
    public void remove(AccessEntity entity);

    void updateMultilevelAuthCode(String userId, MultilevelAuthInfo authInfo);

    MultilevelAuthInfo getMultilevelAuthCode(String userId);
    /**
     * A limit of zero or less means unlimited; a null result signals a failure.
     */
    public List<AccessEntity> getMatchingEntities(String filter, int limit, List<BaseUser> exceptions);

    public void init78AllDevices();
    public List<String> getUserIdWithSpaceList();

    public List<AccessEntity> groupUsersWithoutRight(String groupId, String rightId);
    public void updateStudyCleanupAck(String userId, boolean value);
    public boolean isStudyCleanupWarningAcknowledged(String userId);

    /**
     * Both return values from every user except the given one, without blanks or duplicates.
     */
    Set<String> getDistinctEmails(String userId) throws SQLException;
    Set<String> getDistinctPhones(String userId) throws SQLException;
}
