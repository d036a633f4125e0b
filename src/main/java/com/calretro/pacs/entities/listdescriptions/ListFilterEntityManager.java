/*
 * Loads `ListFilterEntity` rows from a result set and inserts them, using the column names
 * resolved by `ListFilterEntityEnum`.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntityManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ListFilterEntityManager extends
        BaseEntityManager<ListFilterEntityEnum, ListFilterEntity> {
    public ListFilterEntityManager() {
        super(ListFilterEntityEnum.class);
    }

    @Override
    protected ListFilterEntity fillInEntity(ResultSet rs) throws SQLException {
        ListFilterEntity entity = new ListFilterEntity();
        entity.setDescid(rs.getString(ListFilterEntityEnum.descid.getFieldName()));
        entity.setCondBgid(getInteger(rs,ListFilterEntityEnum.condbgid.getFieldName()));
        entity.setColid(rs.getString(ListFilterEntityEnum.colid.getFieldName()));
        entity.setValue(rs.getString(ListFilterEntityEnum.value.getFieldName()));
        return entity;
    }

    @Override
    public void insertEntity(ListFilterEntity entity) throws SQLException {
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
        sqlBuilder.addParam(ListFilterEntityEnum.descid.getFieldName(), entity.getDescid());
        sqlBuilder.addParam(ListFilterEntityEnum.condbgid.getFieldName(), entity.getCondBgid());
        sqlBuilder.addParam(ListFilterEntityEnum.colid.getFieldName(), entity.getColid());
        sqlBuilder.addParam(ListFilterEntityEnum.value.getFieldName(), entity.getValue());
        sqlBuilder.execute();
    }
}
