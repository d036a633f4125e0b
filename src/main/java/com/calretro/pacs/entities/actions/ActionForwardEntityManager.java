/*
 * Maps rows of the table named by ActionForwardEntityEnum to ActionForwardEntity objects and back.
 * Reading builds an entity from five columns, and inserting writes the same five columns through
 * SQLBuilder, with the three flags stored as the strings "Y" and "N".
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionForwardEntityManager extends BaseEntityIdManager<ActionForwardEntityEnum, ActionForwardEntity, String> {

	public ActionForwardEntityManager() {
		super(ActionForwardEntityEnum.class);
	}

	@Override
	protected ActionForwardEntity fillInEntity(ResultSet rs) throws SQLException {
		ActionForwardEntity entity = new ActionForwardEntity();
		entity.setActionId(rs.getString(ActionForwardEntityEnum.actionid.getFieldName()));
		entity.setTargets(rs.getString(ActionForwardEntityEnum.targets.getFieldName()));
		// Each flag is true only for an exact "Y"; "N", null or a lower-case "y" all read as
		// false.
		entity.setNoupdates("Y".equals(rs.getString(ActionForwardEntityEnum.noupdates.getFieldName())));
		entity.setReportonly("Y".equals(rs.getString(ActionForwardEntityEnum.reportonly.getFieldName())));
		entity.setPrefetchlite("Y".equals(rs.getString(ActionForwardEntityEnum.prefetchlite.getFieldName())));
		return entity;
	}

	@Override
	public void updateEntity(ActionForwardEntity entity) throws SQLException {
	}

	@Override

	public void insertEntity(ActionForwardEntity entity) throws SQLException {
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		// The key column takes entity.getId(); the three flags below are written as "Y" or "N",
		// which fillInEntity reads back as the same booleans.
		sqlBuilder.addParam(ActionForwardEntityEnum.actionid.getFieldName(), entity.getId());
		sqlBuilder.addParam(ActionForwardEntityEnum.targets.getFieldName(), entity.getTargets());
		sqlBuilder.addParam(ActionForwardEntityEnum.noupdates.getFieldName(), entity.isNoupdates()?"Y":"N");
		sqlBuilder.addParam(ActionForwardEntityEnum.reportonly.getFieldName(), entity.isReportonly()?"Y":"N");
		sqlBuilder.addParam(ActionForwardEntityEnum.prefetchlite.getFieldName(), entity.isPrefetchlite()?"Y":"N");
		sqlBuilder.execute();
	}

}
