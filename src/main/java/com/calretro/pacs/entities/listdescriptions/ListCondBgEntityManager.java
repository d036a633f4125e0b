/*
 * Reads and inserts conditional background rows, converting between result set columns and
 * ListCondBgEntity through the column names held by ListCondBgEntityEnum, with tableName taken
 * from the composite-id base class.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntityCompositeIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ListCondBgEntityManager extends BaseEntityCompositeIdManager<ListCondBgEntityEnum, ListCondBgEntity> {

	public ListCondBgEntityManager() {
		super(ListCondBgEntityEnum.class);
	}

	@Override
	protected ListCondBgEntity fillInEntity(ResultSet rs) throws SQLException {
		ListCondBgEntity entity = new ListCondBgEntity();
		// getInt gives 0 for a SQL NULL, so a row with no condition id comes back as 0, not null.
		entity.setCondBgid(rs.getInt(ListCondBgEntityEnum.condid.getFieldName()));
		entity.setDescid(rs.getString(ListCondBgEntityEnum.descid.getFieldName()));
		entity.setBgcolor(rs.getString(ListCondBgEntityEnum.bgcolor.getFieldName()));
		return entity;
	}

	@Override
	public void updateEntity(ListCondBgEntity entity) throws SQLException {
		//TODO implement
	}

	@Override
	public void insertEntity(ListCondBgEntity entity) throws SQLException {
		// Adds one parameter per column, all three key and data fields, then execute writes them
		// together as one row.
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		sqlBuilder.addParam(ListCondBgEntityEnum.condid.getFieldName(),entity.getCondBgid());
		sqlBuilder.addParam(ListCondBgEntityEnum.descid.getFieldName(),entity.getDescid());
		sqlBuilder.addParam(ListCondBgEntityEnum.bgcolor.getFieldName(), entity.getBgcolor());
		sqlBuilder.execute();
	}
}
