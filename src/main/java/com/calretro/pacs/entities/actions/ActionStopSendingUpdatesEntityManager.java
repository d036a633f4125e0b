/*
 * Binds the stop-sending-updates table to the DVCL single string-id manager, whose only
 * type-specific step is building an entity from a fetched record.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntityManagerSingleStrId;

import mellevex.layout.datasource.DBLDSRecord;

public class ActionStopSendingUpdatesEntityManager extends DVCLEntityManagerSingleStrId<ActionStopSendingUpdatesEntityEnum,
        ActionStopSendingUpdatesEntity> {

    public ActionStopSendingUpdatesEntityManager() {
        super(ActionStopSendingUpdatesEntityEnum.class);
    }

    @Override
    protected ActionStopSendingUpdatesEntity createNewEntity(DBLDSRecord record) {
        return new ActionStopSendingUpdatesEntity(record);
    }
}
