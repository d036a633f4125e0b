package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.entities.BaseEntityManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ListSortEntityManager extends BaseEntityManager<ListSortEntityEnum, ListSortEntity> {

	public ListSortEntityManager() {
		super(ListSortEntityEnum.class);
	}

	@Override
	protected ListSortEntity fillInEntity(ResultSet rs) throws SQLException {
		ListSortEntity entity = new ListSortEntity();
		entity.setDescid(rs.getString(ListSortEntityEnum.descid.getFieldName()));
		entity.setOrder(rs.getInt(ListSortEntityEnum.order.getFieldName()));
		entity.setColid(rs.getString(ListSortEntityEnum.colid.getFieldName()));
		entity.setDirection(rs.getString(ListSortEntityEnum.direction.getFieldName()));
		return entity;
	}

	@Override
	public void insertEntity(ListSortEntity entity) throws SQLException {
        SQLBuilder sqlBuilder = new SQLBuilder(this.tableName);
        sqlBuilder.addParam(ListSortEntityEnum.descid.getFieldName(), entity.getDescid());
        sqlBuilder.addParam(ListSortEntityEnum.order.getFieldName(), entity.getOrder());
        sqlBuilder.addParam(ListSortEntityEnum.colid.getFieldName(), entity.getColid());
        sqlBuilder.addParam(ListSortEntityEnum.direction.getFieldName(), entity.getDirection());
        sqlBuilder.execute();
    }
}
