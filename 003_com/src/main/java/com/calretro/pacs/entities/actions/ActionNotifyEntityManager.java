package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes the notify spec row, which holds the e-mail, keyed by action id.
 */
public class ActionNotifyEntityManager extends BaseEntityIdManager<ActionNotifyEntityEnum, ActionNotifyEntity, String> {

	public ActionNotifyEntityManager() {
		super(ActionNotifyEntityEnum.class);
	}

	@Override
	protected ActionNotifyEntity fillInEntity(ResultSet rs) throws SQLException {
		ActionNotifyEntity entity = new ActionNotifyEntity();
		entity.setActionId(rs.getString(ActionNotifyEntityEnum.actionid.getFieldName()));
		// The e-mail is read as stored, and null stays null.
		entity.setEmail(rs.getString(ActionNotifyEntityEnum.email.getFieldName()));
		return entity;
	}

	@Override
	public void updateEntity(ActionNotifyEntity entity) throws SQLException {
	}

	@Override

	public void insertEntity(ActionNotifyEntity entity) throws SQLException {
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		// The key column takes getId(), which for these spec entities returns the action id.
		sqlBuilder.addParam(ActionNotifyEntityEnum.actionid.getFieldName(), entity.getId());
		sqlBuilder.addParam(ActionNotifyEntityEnum.email.getFieldName(), entity.getEmail());
		sqlBuilder.execute();
	}


}
