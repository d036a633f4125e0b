/*
 * Lists the columns of the action filter table and resolves each short column code to its database
 * name through the table broker. Unlike the other action enums, it also keeps the original code.
 * getColid returns that code, while getFieldName and getDbName both return the resolved name.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityEnum;

public enum ActionFilterEntityEnum implements EntityEnum, DVCLEntityEnum {
   
   actionid    ("ACID"),
   filterid    ("ACFI"),
   filtervaule ("ACFV"),
   ;
   
   private String fieldName;
   
   private String colid;
   
   /**
    * The code is saved before the lookup. All resolution happens once, when the enum class is
    * initialised.
    */
   ActionFilterEntityEnum(String colid) {
      this.colid = colid;
      TableBrokerFacade tb = ((TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller));
      this.fieldName = tb.getDbName(colid);
   }
   

   @Override
   public String getFieldName() {
      return fieldName;
   }
   
   @Override
   public String getTableEnvName() {
      return "ACTIONFILTERTBL";
   }

   @Override
   public String getColid() {
      return colid;
   }

   @Override
   public String getDbName() {
      return fieldName;
   }
}
