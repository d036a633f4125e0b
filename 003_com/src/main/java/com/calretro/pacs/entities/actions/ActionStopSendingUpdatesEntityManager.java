package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionStopSendingUpdatesEntityManager extends BaseEntityIdManager<ActionStopSendingUpdatesEntityEnum,
        ActionStopSendingUpdatesEntity, String> {

    public ActionStopSendingUpdatesEntityManager() {
        super(ActionStopSendingUpdatesEntityEnum.class);
    }

    /**
     * Targets are read as the raw column string with no parsing.
     */
    @Override
    protected ActionStopSendingUpdatesEntity fillInEntity(ResultSet rs) throws SQLException {
        ActionStopSendingUpdatesEntity entity = new ActionStopSendingUpdatesEntity();
        entity.setActionId(rs.getString(ActionStopSendingUpdatesEntityEnum.actionid.getFieldName()));
        entity.setTargets(rs.getString(ActionStopSendingUpdatesEntityEnum.targets.getFieldName()));

        return entity;
    }

    /**
     * Empty, so an update writes nothing and changed targets are not saved through this path.
     */
    @Override
    public void updateEntity(ActionStopSendingUpdatesEntity entity) throws SQLException {
    }

    /**
     * Targets are written as one string column, keyed by the action id.
     */
    @Override
    public void insertEntity(ActionStopSendingUpdatesEntity entity) throws SQLException {
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
        sqlBuilder.addParam(ActionStopSendingUpdatesEntityEnum.actionid.getFieldName(), entity.getId());
        sqlBuilder.addParam(ActionStopSendingUpdatesEntityEnum.targets.getFieldName(), entity.getTargets());

        sqlBuilder.execute();
    }
}
