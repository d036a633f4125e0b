/*
 * Reads and inserts cell-format key/value rows using the ListCellFormatEntityEnum column names. It
 * relies on the base manager for its table name and query handling.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntityManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ListCellFormatEntityManager extends BaseEntityManager<ListCellFormatEntityEnum, ListCellFormatEntity>{
	public ListCellFormatEntityManager() {
		super(ListCellFormatEntityEnum.class);
	}
	
	@Override
	protected ListCellFormatEntity fillInEntity(ResultSet rs) throws SQLException {
		ListCellFormatEntity entity = new ListCellFormatEntity();
		entity.setDescid(rs.getString(ListCellFormatEntityEnum.descid.getFieldName()));
		entity.setCellid(rs.getInt(ListCellFormatEntityEnum.cellid.getFieldName()));
		entity.setKey(rs.getString(ListCellFormatEntityEnum.key.getFieldName()));
		entity.setValue(rs.getString(ListCellFormatEntityEnum.value.getFieldName()));
		return entity;
	}
	
	@Override
	public void insertEntity(ListCellFormatEntity entity) throws SQLException {
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		sqlBuilder.addParam(ListCellFormatEntityEnum.descid.getFieldName(), entity.getDescid());
		sqlBuilder.addParam(ListCellFormatEntityEnum.cellid.getFieldName(), entity.getCellid());		
		sqlBuilder.addParam(ListCellFormatEntityEnum.key.getFieldName(), entity.getKey());
		sqlBuilder.addParam(ListCellFormatEntityEnum.value.getFieldName(), entity.getValue());
		sqlBuilder.execute();
	}
}
