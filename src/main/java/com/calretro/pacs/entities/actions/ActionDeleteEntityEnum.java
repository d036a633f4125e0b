/*
 * Maps each delete-action setting to its column in the table named by ACTIONDELETETBL. The short
 * column codes are resolved to real column names through the table broker.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ActionDeleteEntityEnum implements EntityIdEnum {
   
   actionid    ("ACID"),
   immediate   ("ACIM"),
   purgeobjects("ACPO"),
   markonly    ("ACMO"),
   keepreport  ("ACKR"),
   deleteMode  ("ACDM"),
   ;
   
   private String fieldName;
   
   /**
    * Runs once per constant when the enum class is initialised, so the TableBrokerFacade must be
    * available from Connector before this enum is first touched.
    */
   ActionDeleteEntityEnum(String colid) {
      TableBrokerFacade tb = ((TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller));
      this.fieldName = tb.getDbName(colid);
   }
   
   @Override
   public String getFieldName() {
      return fieldName;
   }

   @Override
   public String getTableEnvName() {
      return "ACTIONDELETETBL";
   }

   @Override
   public String getIdFieldName() {
      return actionid.getFieldName();
   }



}
