/*
 * Polling callback that writes lock-state answers for a single table row back into that row,
 * passing a period argument of 1 to its base class. Once the row is disabled, polling stops and
 * any answer that still arrives sets an UNKNOWN state instead of the server result.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.services.hermes.client.descriptors.GetLockStateMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;

public class GetLockStateCallback extends BaseWorklistCallback {

    protected TableRow tableRow;

    public GetLockStateCallback(App app, BasePanel base, TableRow row) {
        super(app, base, 1);
        this.tableRow = row;
    }

    /**
     * A row disabled after the request was sent gets an UNKNOWN state with empty strings, and
     * false as the second argument, instead of the received result.
     */
    @Override
    public void onAnswerReceived(HermesAnswer answer) {
        if (tableRow.isDisabled())
            tableRow.setLockState(new LockState(LockState.State.UNKNOWN, "", ""), false);
        else
            tableRow.setLockState(((GetLockStateMessage) answer.getMessage()).getResult(), true);
    }


    /**
     * The message id is stored on the row as its lock-state update handle.
     */
    @Override
    public void onHandleAvailable(String messageId) {
        tableRow.setLockStateUpdateHandle(messageId);
    }

    @Override
    public void onFailure(HermesAnswer answer) {

    }

    @Override
    public boolean shouldPoll() {
        return !tableRow.isDisabled();
    }
}
