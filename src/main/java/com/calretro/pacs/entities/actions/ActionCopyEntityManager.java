/*
 * Loads and stores copy-action rows. fillInEntity turns the current ResultSet row into an
 * ActionCopyEntity, and insertEntity writes all four columns as a new row through SQLBuilder. The
 * shortcut flag is kept as a Y or N text column and converted in both directions. updateEntity
 * writes nothing.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionCopyEntityManager extends
		BaseEntityIdManager<ActionCopyEntityEnum, ActionCopyEntity, String> {

	public ActionCopyEntityManager() {
		super(ActionCopyEntityEnum.class);
	}

	@Override
	protected ActionCopyEntity fillInEntity(ResultSet rs)
			throws SQLException {
		ActionCopyEntity entity = new ActionCopyEntity();
		entity.setActionId(rs
				.getString(ActionCopyEntityEnum.actionid.getFieldName()));

		entity.setTargetFolder(rs
				.getString(ActionCopyEntityEnum.targetfolder.getFieldName()));
		// The column holds Y or N. Only an exact Y reads as true, so N, NULL or any other value
		// becomes false.
		entity.setShortcut("Y".equals(rs.getString(ActionCopyEntityEnum.shortcut.getFieldName())));
		entity.setCoercion(rs.getString(ActionCopyEntityEnum.coercion.getFieldName()));
		return entity;
	}

	@Override
	public void updateEntity(ActionCopyEntity entity)
			throws SQLException {
		// NOP, no update option for this entity
	}

	@Override
	public void insertEntity(ActionCopyEntity entity)
			throws SQLException {
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		sqlBuilder.addParam(ActionCopyEntityEnum.actionid.getFieldName(),
				entity.getId());
		sqlBuilder.addParam(ActionCopyEntityEnum.targetfolder.getFieldName(),
				entity.getTargetFolder());
		// Written back as Y or N, matching the check in fillInEntity.
		sqlBuilder.addParam(ActionCopyEntityEnum.shortcut.getFieldName(), entity.isShortcut() ? "Y" : "N");
		sqlBuilder.addParam(ActionCopyEntityEnum.coercion.getFieldName(),
				entity.getCoercion());
		sqlBuilder.execute();
	}

}
