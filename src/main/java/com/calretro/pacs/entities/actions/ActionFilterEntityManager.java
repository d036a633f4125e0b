/*
 * Gives the shared DVCL manager base the filter column enum and a factory that builds an
 * ActionFilterEntity from each DBLDSRecord.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntityManagerBase;

import mellevex.layout.datasource.DBLDSRecord;

public class ActionFilterEntityManager extends DVCLEntityManagerBase<ActionFilterEntityEnum, ActionFilterEntity> {
   
   public ActionFilterEntityManager() {
      super(ActionFilterEntityEnum.class);
   }

   @Override
   protected ActionFilterEntity createNewEntity(DBLDSRecord record) {
      return new ActionFilterEntity(record);
   }
}
