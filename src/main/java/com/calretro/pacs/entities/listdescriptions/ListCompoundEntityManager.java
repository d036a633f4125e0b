/*
 * Reads, inserts and renames compound-list links on the table named by ListCompoundEntityEnum.
 * Each row ties a description id to an "owner/name" compound reference.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntityManager;
import com.calretro.pacs.entities.SQLBuilder;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ListCompoundEntityManager extends BaseEntityManager<ListCompoundEntityEnum, ListCompoundEntity>{
	public ListCompoundEntityManager() {
		super(ListCompoundEntityEnum.class);
	}
	@Override
	protected ListCompoundEntity fillInEntity(ResultSet rs) throws SQLException {
		ListCompoundEntity entity = new ListCompoundEntity();
		entity.setDescid(rs.getString(ListCompoundEntityEnum.descid.getFieldName()));
		entity.setCompoundid(rs.getString(ListCompoundEntityEnum.compaundid.getFieldName()));
		return entity;
	}

	@Override
	public void insertEntity(ListCompoundEntity entity) throws SQLException {
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		sqlBuilder.addParam(ListCompoundEntityEnum.descid.getFieldName(), entity.getDescid());
		sqlBuilder.addParam(ListCompoundEntityEnum.compaundid.getFieldName(), entity.getCompoundid());
		sqlBuilder.execute();
	}

	/**
	 * Rewrites every compound reference from user/originalListName to user/newName in one UPDATE.
	 * For example, "u1/old" becomes "u1/new". Rows for other owners are untouched, and the rename
	 * runs on the thread's connection from EPDBConnector.
	 */
	public void handleRenameWorklist(String user, String originalListName, String newName) throws SQLException {
		Connection con = EPDBConnector.tl_instance().getDB();
		String q = "UPDATE " + tableName + " SET " + ListCompoundEntityEnum.compaundid.getFieldName() + "=? WHERE " +
				ListCompoundEntityEnum.compaundid.getFieldName() + "=?";
		try (PreparedStatement update = con.prepareStatement(q)) {
			update.setString(1, user + "/" + newName);
			update.setString(2, user + "/" + originalListName);
			update.execute();
		}		
	}
}
