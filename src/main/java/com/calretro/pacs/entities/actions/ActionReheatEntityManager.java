/*
 * Builds and wraps ActionReheatEntity records keyed by a single string id, using the column set of
 * ActionReheatEntityEnum.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntityManagerSingleStrId;

import mellevex.layout.datasource.DBLDSRecord;

public class ActionReheatEntityManager
    extends DVCLEntityManagerSingleStrId<ActionReheatEntityEnum, ActionReheatEntity> {

  public ActionReheatEntityManager() {
    super(ActionReheatEntityEnum.class);
  }

  @Override
  protected ActionReheatEntity createNewEntity(DBLDSRecord record) {
    // Each record the base manager supplies is wrapped in a new entity.
    return new ActionReheatEntity(record);
  }

}
