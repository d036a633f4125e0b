/*
 * Keeps the links between an action and its study ids, one row per study id and action id pair.
 * persist writes a new pair only when exists reports no record for it. getStudyIdsByAction reads
 * the links by action id. Links are removed either one entity at a time through deleteEntity or in
 * bulk through removeStudyIds.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntityManagerBase;

import mellevex.layout.datasource.DBLDSRecord;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class ActionAddStudyIdEntityManager extends DVCLEntityManagerBase<ActionAddStudyIdEntityEnum, ActionAddStudyIdEntity> {
    public ActionAddStudyIdEntityManager() {
        super(ActionAddStudyIdEntityEnum.class);
    }

    @Override
    public void persist(ActionAddStudyIdEntity entity) throws SQLException {
        // The key list holds the study id first and the action id second; when exists reports a
        // match the method returns without writing anything.
        if (!exists(Arrays.asList(entity.getStudyId(), entity.getActionId()))) {
            super.persist(entity);
        }
    }

    public List<ActionAddStudyIdEntity> getStudyIdsByAction(String actionId) throws SQLException {
        return getEntitiesByField(ActionAddStudyIdEntityEnum.actionid, actionId);
    }

    /**
     * Marks the entity deleted before commit, so the commit writes that deleted state through the
     * entity itself rather than through the manager.
     */
    public void deleteEntity(ActionAddStudyIdEntity entity) throws SQLException {
        entity.setDeleted();
        entity.commit();
    }

    @Override
    protected ActionAddStudyIdEntity createNewEntity(DBLDSRecord record) {
        return new ActionAddStudyIdEntity(record);
    }

    public void removeStudyIds(String actionId, List<String> removedList) throws SQLException {
        deleteEntitiesByFields(ActionAddStudyIdEntityEnum.actionid, actionId, ActionAddStudyIdEntityEnum.studyid, removedList);
    }
}
