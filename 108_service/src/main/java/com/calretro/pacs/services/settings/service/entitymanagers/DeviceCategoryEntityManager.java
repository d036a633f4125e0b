/*
 * Reads device category rows into DeviceCategoryEntity objects, writes them back by id, inserts
 * new ones and detaches children of a deleted parent. Column names come from
 * DeviceCategoryEntityEnum and the table name from the inherited tableName. A parent id of -1
 * marks a missing parent. Every failure goes to Helper.defaultCatch and is printed, not rethrown,
 * so callers cannot tell success from failure.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntityEnum;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DeviceCategoryEntityManager
		extends BaseEntityIdManager<DeviceCategoryEntityEnum, DeviceCategoryEntity, Integer> {

	public DeviceCategoryEntityManager() {
		super(DeviceCategoryEntityEnum.class);
	}

	@Override
	protected DeviceCategoryEntity fillInEntity(ResultSet rs) throws SQLException {
		DeviceCategoryEntity entity = new DeviceCategoryEntity();

		entity.setId(getInteger(rs, DeviceCategoryEntityEnum.id.getFieldName()));
		entity.setParentId(getInteger(rs, DeviceCategoryEntityEnum.parentId.getFieldName()));
		entity.setResourceNo(rs.getString(DeviceCategoryEntityEnum.resourceNo.getFieldName()));
		entity.setName(rs.getString(DeviceCategoryEntityEnum.name.getFieldName()));
		return entity;
	}

	@Override
	public void updateEntity(DeviceCategoryEntity entity) {

		try {
			Connection con = IMEnv.getDB();

			String q = "UPDATE " + tableName + " SET " + DeviceCategoryEntityEnum.parentId.getFieldName() + "=?, "
					+ DeviceCategoryEntityEnum.resourceNo.getFieldName() + "=?, "
					+ DeviceCategoryEntityEnum.name.getFieldName() + "=? " + "WHERE "
					+ DeviceCategoryEntityEnum.id.getFieldName() + "=?";

			try (PreparedStatement update = con.prepareStatement(q)) {
				// A null parentId is written as -1; for example, a root category with parentId
				// null gets -1 in the column.
				update.setInt(1, entity.getParentId() == null ? -1 : entity.getParentId());
				update.setString(2, entity.getResourceNo());
				update.setString(3, entity.getName());
				setInteger(update, 4, entity.getId());

				// The update count is not checked, so an id that matches no row passes silently.
				update.execute();
			}
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
			ex.printStackTrace();
		}
	}

	@Override
	public void insertEntity(DeviceCategoryEntity entity) {
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);

		sqlBuilder.addParam(DeviceCategoryEntityEnum.id.getFieldName(), entity.getId());
		sqlBuilder.addParam(DeviceCategoryEntityEnum.parentId.getFieldName(), entity.getParentId());
		sqlBuilder.addParam(DeviceCategoryEntityEnum.resourceNo.getFieldName(), entity.getResourceNo());
		sqlBuilder.addParam(DeviceCategoryEntityEnum.name.getFieldName(), entity.getName());

		try {
			sqlBuilder.execute();
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			e.printStackTrace();
		}
	}

	/**
	 * Rows whose parent was the given id get -1, the same value update writes for a null parent.
	 */
	public void removeDeletedParentId(Integer id) {
		try {
			Connection con = IMEnv.getDB();

			String q = "UPDATE " + tableName + " SET " + DeviceCategoryEntityEnum.parentId.getFieldName() + "=-1 WHERE "
					+ DeviceCategoryEntityEnum.parentId.getFieldName() + "=?";

			try (PreparedStatement update = con.prepareStatement(q);){

				// Unboxing a null id throws NullPointerException, which the catch below reports
				// like an SQL error.
				update.setInt(1, id);
				update.executeUpdate();
			}
		} catch (Exception ex) {
			Helper.defaultCatch(ex);
			ex.printStackTrace();
		}
	}

}
