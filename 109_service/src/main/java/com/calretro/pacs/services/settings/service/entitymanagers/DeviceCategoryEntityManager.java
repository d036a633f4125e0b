/*
 * Reads and writes device category rows with an Integer key on top of BaseEntityManager.
 * fillInEntity maps a result row to an entity, and updateEntity and insertEntity give persist its
 * two branches. removeDeletedParentId detaches children from a deleted parent; it and updateEntity
 * both store a missing parent as -1. Each write prints and swallows its exceptions, so callers get
 * no sign of failure.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntityEnum;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Device Category manager
 */
public  class DeviceCategoryEntityManager extends BaseEntityManager<DeviceCategoryEntityEnum, DeviceCategoryEntity, Integer> {

    public DeviceCategoryEntityManager() {
        super(DeviceCategoryEntityEnum.class);
    }

    protected DeviceCategoryEntity fillInEntity(ResultSet rs) throws SQLException {
        DeviceCategoryEntity entity = new DeviceCategoryEntity();
        // getInteger keeps SQL NULL as null for the id and parent id, while the string columns
        // come straight from rs.getString.
        entity.setId (getInteger(rs, DeviceCategoryEntityEnum.id.getFieldName()));
        entity.setParentId (getInteger(rs, DeviceCategoryEntityEnum.parentId.getFieldName()));
        entity.setResourceNo (rs.getString(DeviceCategoryEntityEnum.resourceNo.getFieldName()));
        entity.setName (rs.getString(DeviceCategoryEntityEnum.name.getFieldName()));
        return entity;
    }

    public void updateEntity(DeviceCategoryEntity entity) {
        try {
            Connection con = IMEnv.getDB();
            String q = "UPDATE " + tableName + " SET " +
                DeviceCategoryEntityEnum.parentId.getFieldName() + "=?, " +
                DeviceCategoryEntityEnum.resourceNo.getFieldName() + "=?, " +
                DeviceCategoryEntityEnum.name.getFieldName() + "=?" +
                " WHERE " + DeviceCategoryEntityEnum.id.getFieldName() + "=?";

            try (PreparedStatement update = con.prepareStatement(q)) {
                // A null parent is written as -1, the same top-level marker that
                // removeDeletedParentId sets, rather than as SQL NULL.
                update.setInt(1, entity.getParentId() == null ? -1 : entity.getParentId());
                update.setString(2, entity.getResourceNo());
                update.setString(3, entity.getName());
                // The id binds last because the WHERE placeholder follows the three SET
                // placeholders.
                setInteger(update, 4, entity.getId());
                update.execute();
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void insertEntity(DeviceCategoryEntity entity) {
        // SQLBuilder skips any null Integer or String value, so a null field leaves its column out
        // of the INSERT. A null parent is not turned into -1 here. If all four fields are null,
        // execute runs no statement.
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
        sqlBuilder.addParam(DeviceCategoryEntityEnum.id.getFieldName(), entity.getId());
		sqlBuilder.addParam(DeviceCategoryEntityEnum.parentId.getFieldName(), entity.getParentId());
		sqlBuilder.addParam(DeviceCategoryEntityEnum.resourceNo.getFieldName(), entity.getResourceNo());
		sqlBuilder.addParam(DeviceCategoryEntityEnum.name.getFieldName(), entity.getName());
        try {
            sqlBuilder.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to remove parent id, which has been just deleted (as a result all craeted sub-device categories will be on the top level)
     * @param id - parent's PK
     */
    public void removeDeletedParentId(Integer id) {
        try {
            Connection con = IMEnv.getDB();
            String q = "UPDATE " + tableName + " SET " +
                    DeviceCategoryEntityEnum.parentId.getFieldName() + "=-1" +
                    " WHERE " + DeviceCategoryEntityEnum.parentId.getFieldName() + "=?";

            // Every row whose parent is the given id moves to top level in one statement; a null
            // id fails on unboxing in setInt and ends in the catch.
            try (PreparedStatement update = con.prepareStatement(q)) {
                update.setInt(1, id);
                update.executeUpdate();
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
