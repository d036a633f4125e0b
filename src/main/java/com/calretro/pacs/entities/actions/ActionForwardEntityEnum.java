/*
 * Names the five forward-action columns in the table named by ACTIONFORWARDTBL. Each code is
 * resolved to its real column name through the table broker when the enum loads.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ActionForwardEntityEnum implements EntityIdEnum {
   
   actionid    ("ACID"),
   targets     ("ACTA"),
   noupdates   ("ACNU"),
   reportonly  ("ACRO"),
   prefetchlite("ACPL"),
   ;
   
   private String fieldName;
   
   /**
    * Runs once per constant at class initialisation, so Connector must already provide the
    * TableBrokerFacade.
    */
   ActionForwardEntityEnum(String colid) {
      TableBrokerFacade tb = ((TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller));
      this.fieldName = tb.getDbName(colid);
   }
   
   @Override
   public String getFieldName() {
      return fieldName;
   }

   @Override
   public String getTableEnvName() {
      return "ACTIONFORWARDTBL";
   }

   @Override
   public String getIdFieldName() {
      return actionid.getFieldName();
   }



}
