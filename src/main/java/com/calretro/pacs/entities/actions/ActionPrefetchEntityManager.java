/*
 * Reads and inserts prefetch spec rows through BaseEntityIdManager, mapping the flag column
 * between the strings "Y"/"N" and prefetchlite.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionPrefetchEntityManager extends BaseEntityIdManager<ActionPrefetchEntityEnum, ActionPrefetchEntity, String> {

	public ActionPrefetchEntityManager() {
		super(ActionPrefetchEntityEnum.class);
	}

	@Override
	protected ActionPrefetchEntity fillInEntity(ResultSet rs) throws SQLException {
		ActionPrefetchEntity entity = new ActionPrefetchEntity();
		entity.setActionId(rs.getString(ActionPrefetchEntityEnum.actionid.getFieldName()));
		// Only an exact "Y" gives true; "N", null or "y" give false.
		entity.setPrefetchlite("Y".equals(rs.getString(ActionPrefetchEntityEnum.prefetchlite.getFieldName())));
		return entity;
	}

	@Override
	public void updateEntity(ActionPrefetchEntity entity) throws SQLException {
	}

	@Override

	public void insertEntity(ActionPrefetchEntity entity) throws SQLException {
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		// The key column is written from getId, which on this entity returns actionId.
		sqlBuilder.addParam(ActionPrefetchEntityEnum.actionid.getFieldName(), entity.getId());
		// Writes "Y" or "N", matching what fillInEntity tests for.
		sqlBuilder.addParam(ActionPrefetchEntityEnum.prefetchlite.getFieldName(), entity.isPrefetchlite()?"Y":"N");
		sqlBuilder.execute();
	}

}
