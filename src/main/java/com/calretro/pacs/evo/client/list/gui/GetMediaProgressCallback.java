/*
 * Polls media progress for one table row and shows it in that row's cells. The MCAP cell's
 * progress widget shows a percentage while the status is ongoing. A DONE or ERROR status writes
 * the MCMS cell text and changes whether MCAL, MCAW and MCAE are enabled. The inProgress flag
 * starts true and is cleared by either of these end statuses; together with a disabled row, it
 * stops further polling through shouldPoll.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.mcs.MediaProgressWidget;
import com.calretro.pacs.evo.client.piros.PirosCallback;
import com.calretro.pacs.modules.gwt.descriptors.mcs.MediaProgressInfo;
import com.calretro.pacs.services.hermes.client.descriptors.GetMediaProgressMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;

public class GetMediaProgressCallback extends PirosCallback {


    /**
     * True until a DONE or ERROR answer arrives; shouldPoll reads it to end polling.
     */
    private boolean inProgress;

    protected App app;

    protected TableRow tableRow;

    public GetMediaProgressCallback(App app, BasePanel base, TableRow row) {
        super(1);
        this.app = app;
        this.tableRow = row;
        inProgress = true;
    }

    /**
     * Any of these cell lookups may return null when the row lacks that column, so every update
     * below is guarded.
     */
    void onMediaDone() {
        CellProxy cpMCMS = tableRow.getFirstCell("MCMS");
        CellProxy cpMCAW = tableRow.getFirstCell("MCAW");
        CellProxy cpMCAL = tableRow.getFirstCell("MCAL");
        CellProxy cpMCAE = tableRow.getFirstCell("MCAE");

        if (cpMCMS != null)
            cpMCMS.setCellValue("DONE");
        if (cpMCAL != null)
            cpMCAL.setEnabled(true);
        if (cpMCAW != null)
            cpMCAW.setEnabled(true);
        if (cpMCAE != null)
            cpMCAE.setEnabled(false);
    }

    /**
     * Unlike onMediaDone, this leaves MCAW unchanged.
     */
    void onMediaError() {
        CellProxy cpMCMS = tableRow.getFirstCell("MCMS");
        CellProxy cpMCAL = tableRow.getFirstCell("MCAL");
        CellProxy cpMCAE = tableRow.getFirstCell("MCAE");

        if (cpMCMS != null)
            cpMCMS.setCellValue("ERROR");
        if (cpMCAL != null)
            cpMCAL.setEnabled(true);
        if (cpMCAE != null)
            cpMCAE.setEnabled(false);
    }

    /**
     * Answers for a disabled row are ignored entirely. Any status other than DONE or ERROR counts
     * as ongoing, and its percent is truncated to an int, so 42.9 is shown as "42".
     */
    @Override
    public void onAnswerReceived(HermesAnswer answer) {
        if (!tableRow.isDisabled()) {
            MediaProgressWidget pw = null;
            // The MCAP cell's widget is cast to MediaProgressWidget, so that cell must hold one;
            // any other widget type throws ClassCastException.
            CellProxy cp = tableRow.getFirstCell("MCAP");
            if (cp != null)
                pw = (MediaProgressWidget) cp.getWidget();

            GetMediaProgressMessage msg = (GetMediaProgressMessage) answer.getMessage();
            if (MediaProgressInfo.Status.DONE == msg.getResult().getStatus()) {
                if (pw != null)
                    pw.setValue("DONE");
                onMediaDone();
                inProgress = false;
            } else if (MediaProgressInfo.Status.ERROR == msg.getResult().getStatus()) {
                if (pw != null)
                    pw.setValue("ERROR");
                onMediaError();
                inProgress = false;
            } else {
                if (pw != null)
                    pw.setValue(String.valueOf((int) msg.getResult().getProgressPercent()));
            }

        }
    }

    /**
     * The poll handle is recorded on the row through setLockStateUpdateHandle.
     */
    @Override
    public void onHandleAvailable(String messageId) {
        tableRow.setLockStateUpdateHandle(messageId);
    }

    @Override
    public void onFailure(HermesAnswer answer) {

    }

    /**
     * Polling ends once the row is disabled or an end status has been seen.
     */
    @Override
    public boolean shouldPoll() {
        return !tableRow.isDisabled() && inProgress;
    }
}
