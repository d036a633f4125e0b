/*
 * Loads and stores compress-action rows. fillInEntity copies the id and compress mode from the
 * current ResultSet row, and insertEntity writes the same two columns as one new row via
 * SQLBuilder on the inherited table name. Both take their column names from
 * ActionCompressEntityEnum, so they stay in step with it.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionCompressEntityManager extends
		BaseEntityIdManager<ActionCompressEntityEnum, ActionCompressEntity, String> {

	public ActionCompressEntityManager() {
		super(ActionCompressEntityEnum.class);
	}

	@Override
	protected ActionCompressEntity fillInEntity(ResultSet rs) throws SQLException {
		ActionCompressEntity entity = new ActionCompressEntity();
		// Columns are read by name, so the result set must carry columns with exactly these
		// labels.
		entity.setActionId(rs.getString(ActionCompressEntityEnum.actionid.getFieldName()));
		entity.setCompressMode(rs.getString(ActionCompressEntityEnum.compressmode.getFieldName()));
		return entity;
	}

	@Override
	public void updateEntity(ActionCompressEntity entity) throws SQLException {
		//NO OP, there is no update here
	}

	@Override
	public void insertEntity(ActionCompressEntity entity) throws SQLException {
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		sqlBuilder.addParam(ActionCompressEntityEnum.actionid.getFieldName(),
				entity.getId());
		sqlBuilder.addParam(ActionCompressEntityEnum.compressmode.getFieldName(),
				entity.getCompressMode());
		sqlBuilder.execute();
	}

}
