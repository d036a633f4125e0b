/*
 * Reads and writes compress-data action rows. fillInEntity builds an entity from the current
 * ResultSet row, using the column names from ActionCompressDataEntityEnum. insertEntity writes all
 * four columns through SQLBuilder on the inherited table name. updateEntity does nothing, so
 * stored settings are written only by inserting.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionCompressDataEntityManager extends
		BaseEntityIdManager<ActionCompressDataEntityEnum, ActionCompressDataEntity, String> {

	public ActionCompressDataEntityManager() {
		super(ActionCompressDataEntityEnum.class);
	}

	@Override
	protected ActionCompressDataEntity fillInEntity(ResultSet rs)
			throws SQLException {
		ActionCompressDataEntity entity = new ActionCompressDataEntity();
		entity.setActionId(rs
				.getString(ActionCompressDataEntityEnum.actionid.getFieldName()));
		
		entity.setCompressionType(rs
				.getString(ActionCompressDataEntityEnum.compressiontype.getFieldName()));
		entity.setOverrideRule(rs
				.getString(ActionCompressDataEntityEnum.overriderule.getFieldName()));
		// rs.getInt would report SQL NULL as 0, so the column goes through the inherited
		// getInteger helper into the nullable Integer field instead.
		entity.setGainRate(getInteger(rs, ActionCompressDataEntityEnum.gainrate.getFieldName()));
		return entity;
	}

	@Override
	public void updateEntity(ActionCompressDataEntity entity)
			throws SQLException {
		//NOP, no update option for this entity
	}

	@Override
	public void insertEntity(ActionCompressDataEntity entity)
			throws SQLException {
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		// The id column takes getId, which returns the same value as actionId.
		sqlBuilder.addParam(ActionCompressDataEntityEnum.actionid.getFieldName(), entity.getId());
		sqlBuilder.addParam(ActionCompressDataEntityEnum.compressiontype.getFieldName(), entity.getCompressionType());
		sqlBuilder.addParam(ActionCompressDataEntityEnum.overriderule.getFieldName(), entity.getOverrideRule());
		sqlBuilder.addParam(ActionCompressDataEntityEnum.gainrate.getFieldName(), entity.getGainRate());
		sqlBuilder.execute();
	}

}
