package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stores filter rows keyed by action id plus filter id.
 */
public class ActionFilterEntityManager extends BaseEntityManager<ActionFilterEntityEnum, ActionFilterEntity> {
   
   public ActionFilterEntityManager() {
      super(ActionFilterEntityEnum.class);
   }
   
   @Override
   protected ActionFilterEntity fillInEntity(ResultSet rs) throws SQLException {
      ActionFilterEntity entity = new ActionFilterEntity();
      
      entity.setActionId (rs.getString(ActionFilterEntityEnum.actionid.getFieldName()));
      entity.setFilterId (rs.getString(ActionFilterEntityEnum.filterid.getFieldName()));
      entity.setFilterValue(rs.getString(ActionFilterEntityEnum.filtervaule.getFieldName()));
      
      return entity;
   }


   @Override
   public void insertEntity(ActionFilterEntity entity) throws SQLException {
      SQLBuilder sqlBuilder = new SQLBuilder(tableName);
      sqlBuilder.addParam(ActionFilterEntityEnum.actionid.getFieldName(), entity.getActionId());
      sqlBuilder.addParam(ActionFilterEntityEnum.filterid.getFieldName(), entity.getFilterId());
      sqlBuilder.addParam(ActionFilterEntityEnum.filtervaule.getFieldName(), entity.getFilterValue());
      sqlBuilder.execute();
   }
   
}
