/*
 * Reads and inserts retrieve spec rows, storing forceLocal as a "Y" or "N" text column.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionRetrieveEntityManager extends BaseEntityIdManager<ActionRetrieveEntityEnum,
        ActionRetrieveEntity, String> {

    public ActionRetrieveEntityManager() {
        super(ActionRetrieveEntityEnum.class);
    }

    @Override
    protected ActionRetrieveEntity fillInEntity(ResultSet rs) throws SQLException {
        ActionRetrieveEntity entity = new ActionRetrieveEntity();
        entity.setActionId(rs.getString(ActionRetrieveEntityEnum.ACTION_ID.getFieldName()));
        // Any stored value other than exactly "Y", including null, reads back as false.
        entity.setForceLocal("Y".equals(rs.getString(ActionRetrieveEntityEnum.FORCE_LOCAL.getFieldName())));

        return entity;
    }

    @Override
    public void updateEntity(ActionRetrieveEntity entity) throws SQLException {
    }

    @Override
    public void insertEntity(ActionRetrieveEntity entity) throws SQLException {
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
        // getId returns the action id, so the key column gets the owning action's id.
        sqlBuilder.addParam(ActionRetrieveEntityEnum.ACTION_ID.getFieldName(), entity.getId());
        // Written as "Y" or "N" so it reads back through the "Y" check in fillInEntity.
        sqlBuilder.addParam(ActionRetrieveEntityEnum.FORCE_LOCAL.getFieldName(), entity.isForceLocal() ? "Y" : "N");

        sqlBuilder.execute();
    }
}
