/*
 * Reads and inserts list-cell rows, using the ListCellEntityEnum column names on the table held by
 * the base composite-id manager. Rows are mapped to ListCellEntity objects field by field.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntityCompositeIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ListCellEntityManager extends BaseEntityCompositeIdManager<ListCellEntityEnum, ListCellEntity>{
	public ListCellEntityManager() {
		super(ListCellEntityEnum.class);
	}
	@Override
	protected ListCellEntity fillInEntity(ResultSet rs) throws SQLException {
		ListCellEntity entity = new ListCellEntity();
		entity.setDescid(rs.getString(ListCellEntityEnum.descid.getFieldName()));
		entity.setCellid(rs.getInt(ListCellEntityEnum.cellid.getFieldName()));
		entity.setColid(rs.getString(ListCellEntityEnum.colid.getFieldName()));
		entity.setCellstyle(rs.getString(ListCellEntityEnum.cellstyle.getFieldName()));
		entity.setCellwidth(rs.getString(ListCellEntityEnum.cellwidth.getFieldName()));
		return entity;
	}
	
	@Override
	public void updateEntity(ListCellEntity entity) throws SQLException {
		
	}
	
	@Override
	public void insertEntity(ListCellEntity entity) throws SQLException {
		SQLBuilder sqlBuilder = new SQLBuilder(tableName);
		sqlBuilder.addParam(ListCellEntityEnum.descid.getFieldName(), entity.getDescid());
		sqlBuilder.addParam(ListCellEntityEnum.cellid.getFieldName(), entity.getCellid());		
		sqlBuilder.addParam(ListCellEntityEnum.colid.getFieldName(), entity.getColid());
		sqlBuilder.addParam(ListCellEntityEnum.cellstyle.getFieldName(), entity.getCellstyle());
		sqlBuilder.addParam(ListCellEntityEnum.cellwidth.getFieldName(), entity.getCellwidth());
		sqlBuilder.execute();
	}
}
