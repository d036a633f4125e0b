/*
 * Maps the two edit-action fields to their columns in the table named by ACTIONEDITTBL, resolving
 * each column code through the table broker.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ActionEditEntityEnum implements EntityIdEnum {
   
   actionid    ("ACID"),
   coercion    ("ACCO"),
   ;
   
   private String fieldName;
   
   /**
    * Runs during enum class initialisation, so the table broker must already be available from
    * Connector. An exception here leaves the whole enum unusable.
    */
   ActionEditEntityEnum(String colid) {
      TableBrokerFacade tb = ((TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller));
      this.fieldName = tb.getDbName(colid);
   }
   
   @Override
   public String getFieldName() {
      return fieldName;
   }

   @Override
   public String getTableEnvName() {
      return "ACTIONEDITTBL";
   }

   /**
    * The action id column is the key used for lookups by id.
    */
   @Override
   public String getIdFieldName() {
      return actionid.getFieldName();
   }



}
