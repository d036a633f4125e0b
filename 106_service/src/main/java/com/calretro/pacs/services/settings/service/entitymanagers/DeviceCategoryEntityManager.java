/*
 * Maps rows of the device-category table, which the base manager resolves from
 * DeviceCategoryEntityEnum, to DeviceCategoryEntity objects and writes them back. Reading goes
 * through fillInEntity, inserts go through SQLBuilder, and updates use hand-built prepared
 * statements on the connection from IMEnv.getDB(). A parentId of -1 marks a category with no
 * parent: updateEntity stores a null parent as -1, and removeDeletedParentId resets the children
 * of a given parent to -1. Each write method prints and swallows its SQL or runtime errors, so
 * callers get no failure signal.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.BaseEntityManager;
import com.calretro.pacs.entities.SQLBuilder;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntityEnum;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DeviceCategoryEntityManager extends BaseEntityManager<DeviceCategoryEntityEnum, DeviceCategoryEntity, Integer> {

    public DeviceCategoryEntityManager() {
        super(DeviceCategoryEntityEnum.class);
    }

    @Override
    protected DeviceCategoryEntity fillInEntity(ResultSet rs) throws SQLException {
        DeviceCategoryEntity entity = new DeviceCategoryEntity();

        // id and parentId are read through the base helper getInteger, and resourceNo and name are
        // read as plain strings. Column names come from the enum, so they stay in step with the
        // update and insert statements.
        entity.setId(getInteger(rs, DeviceCategoryEntityEnum.id.getFieldName()));
        entity.setParentId(getInteger(rs, DeviceCategoryEntityEnum.parentId.getFieldName()));
        entity.setResourceNo(rs.getString(DeviceCategoryEntityEnum.resourceNo.getFieldName()));
        entity.setName(rs.getString(DeviceCategoryEntityEnum.name.getFieldName()));

        return entity;
    }

    @Override
    public void updateEntity(DeviceCategoryEntity entity) {
        try {
            // shared connection, not closed here
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder(256);
            // The SET order is parentId, resourceNo, name, then id in WHERE. This fixes the
            // parameter indexes 1 to 4 bound below, so a new column must be added in both places.
            query.append("UPDATE ").append(tableName).append(" SET ")
                    .append(DeviceCategoryEntityEnum.parentId.getFieldName()).append("=?, ")
                    .append(DeviceCategoryEntityEnum.resourceNo.getFieldName()).append("=?, ")
                    .append(DeviceCategoryEntityEnum.name.getFieldName()).append("=?")
                    .append(" WHERE ").append(DeviceCategoryEntityEnum.id.getFieldName()).append("=?");
            try (PreparedStatement update = con.prepareStatement(query.toString())) {
                // A null parent is stored as -1; for example, a top-level category whose
                // getParentId() is null is written with parentId -1.
                update.setInt(1, entity.getParentId() == null ? -1 : entity.getParentId());
                update.setString(2, entity.getResourceNo());
                update.setString(3, entity.getName());
                setInteger(update, 4, entity.getId());
                update.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void insertEntity(DeviceCategoryEntity entity) {
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
        // Unlike updateEntity, the insert passes parentId unchanged, so a null parent reaches
        // SQLBuilder as null rather than -1.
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

    public void removeDeletedParentId(Integer id) {
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder(256);
            // Sets parentId to -1 on every row whose parent is the given id; for example, id 7
            // turns all rows with parentId 7 into top-level categories. A null id fails on
            // unboxing in setInt and is printed like any SQL error.
            query.append("UPDATE ").append(tableName).append(" SET ")
                    .append(DeviceCategoryEntityEnum.parentId.getFieldName()).append("=-1")
                    .append(" WHERE ").append(DeviceCategoryEntityEnum.parentId.getFieldName()).append("=?");
            try (PreparedStatement update = con.prepareStatement(query.toString())) {
                update.setInt(1, id);
                update.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
