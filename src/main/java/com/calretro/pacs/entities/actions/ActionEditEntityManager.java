/*
 * Loads and inserts edit-action rows, mapping between ActionEditEntity and the columns named by
 * ActionEditEntityEnum.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionEditEntityManager extends BaseEntityIdManager<ActionEditEntityEnum, ActionEditEntity, String> {
   
   public ActionEditEntityManager() {
      super(ActionEditEntityEnum.class);
   }
   
   /**
    * Both columns are read as plain strings, so a null coercion column yields a null coercion.
    */
   @Override
   protected ActionEditEntity fillInEntity(ResultSet rs) throws SQLException {
      ActionEditEntity entity = new ActionEditEntity();
      
      entity.setActionId(rs.getString(ActionEditEntityEnum.actionid.getFieldName()));
      entity.setCoercion(rs.getString(ActionEditEntityEnum.coercion.getFieldName()));
      
      return entity;
   }

   @Override
   public void updateEntity(ActionEditEntity entity) throws SQLException {
   }

   /**
    * Writes the id and coercion as two parameters, then runs the insert against the table name
    * held by the base class.
    */
   @Override
   public void insertEntity(ActionEditEntity entity) throws SQLException {
      SQLBuilder sqlBuilder = new SQLBuilder(tableName);
      sqlBuilder.addParam(ActionEditEntityEnum.actionid.getFieldName(), entity.getId());
      sqlBuilder.addParam(ActionEditEntityEnum.coercion.getFieldName(), entity.getCoercion());
      sqlBuilder.execute();
   }


}
