/*
 * Reads and writes delete-action settings rows, converting between ActionDeleteEntity and the
 * columns named by ActionDeleteEntityEnum. Booleans are stored as "Y"/"N" text. insertEntity
 * writes them that way and fillInEntity turns them back, so the two methods must agree on this
 * encoding.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionDeleteEntityManager extends BaseEntityIdManager<ActionDeleteEntityEnum, ActionDeleteEntity, String> {
   
   public ActionDeleteEntityManager() {
      super(ActionDeleteEntityEnum.class);
   }
   
   /**
    * Builds one entity from the current row. Each flag is true only for the exact string "Y", so
    * "N", "y" or a null column all read as false.
    */
   @Override
   protected ActionDeleteEntity fillInEntity(ResultSet rs) throws SQLException {
      ActionDeleteEntity entity = new ActionDeleteEntity();
      
      entity.setActionId    (rs.getString(ActionDeleteEntityEnum.actionid.getFieldName()));
      entity.setImmediate   ("Y".equals(rs.getString(ActionDeleteEntityEnum.immediate.getFieldName())) );
      entity.setDeleteMode  (rs.getString(ActionDeleteEntityEnum.deleteMode.getFieldName()));
      entity.setPurgeObjects("Y".equals(rs.getString(ActionDeleteEntityEnum.purgeobjects.getFieldName())) );
      entity.setMarkOnly    ("Y".equals(rs.getString(ActionDeleteEntityEnum.markonly.getFieldName())) );
      entity.setKeepReport  ("Y".equals(rs.getString(ActionDeleteEntityEnum.keepreport.getFieldName())) );
      
      return entity;
   }

   @Override
   public void updateEntity(ActionDeleteEntity entity) throws SQLException {
   }

   /**
    * Adds one parameter per column, keyed by the resolved column name, then runs the insert
    * against tableName from the base class. deleteMode is passed through as-is, null included,
    * while each flag becomes "Y" or "N".
    */
   @Override
   public void insertEntity(ActionDeleteEntity entity) throws SQLException {
      SQLBuilder sqlBuilder = new SQLBuilder(tableName);
      sqlBuilder.addParam(ActionDeleteEntityEnum.actionid.getFieldName(), entity.getId());
      sqlBuilder.addParam(ActionDeleteEntityEnum.immediate.getFieldName(), entity.isImmediate() ? "Y" : "N");
      sqlBuilder.addParam(ActionDeleteEntityEnum.deleteMode.getFieldName(), entity.getDeleteMode());
      sqlBuilder.addParam(ActionDeleteEntityEnum.purgeobjects.getFieldName(), entity.isPurgeObjects() ? "Y" : "N");
      sqlBuilder.addParam(ActionDeleteEntityEnum.markonly.getFieldName(), entity.isMarkOnly() ? "Y" : "N");
      sqlBuilder.addParam(ActionDeleteEntityEnum.keepreport.getFieldName(), entity.isKeepReport() ? "Y" : "N");
      sqlBuilder.execute();
   }


}
