/*
 * Polls the worklist total for one tab and writes it to the base panel, passing
 * GET_TOTAL_POLL_PERIOD (3) as the period to the base class. A failure writes -1 in place of a
 * total. Polling continues only while the tab shows its total or is selected, and the poll handle
 * is stored on the tab.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.tab.TabWidget;
import com.calretro.pacs.evo.client.piros.PirosCallback;
import com.calretro.pacs.services.hermes.client.descriptors.GetWorklistTotalMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;

public class GetWorklistTotalCallback extends PirosCallback {
    private static final int GET_TOTAL_POLL_PERIOD = 3;

    private App app;

    private BasePanel base;

    private TabWidget tab;


    public GetWorklistTotalCallback(App app, TabWidget tab, BasePanel base) {
        super(GET_TOTAL_POLL_PERIOD);
        this.app = app;
        this.tab = tab;
        this.base = base;
    }

    @Override
    public void onPoll(HermesMessage msg) {

    }

    /**
     * A tab that neither shows its total nor is selected stops polling, even when the base class
     * would continue.
     */
    @Override
    public boolean shouldPoll() {
        boolean should = super.shouldPoll();
        return (tab.isTotalVisible() || tab.isSelected())
                && should;
    }

    @Override
    public void onAnswerReceived(HermesAnswer answer) {
        base.setTotal(((GetWorklistTotalMessage) answer.getMessage()).getResult());
    }


    @Override
    public void onHandleAvailable(String messageId) {
        tab.setRefreshHandle(messageId);
    }

    /**
     * -1 is written as the total on failure; no actual count can be negative.
     */
    @Override
    public void onFailure(HermesAnswer answer) {
        base.setTotal(-1);
    }
}
