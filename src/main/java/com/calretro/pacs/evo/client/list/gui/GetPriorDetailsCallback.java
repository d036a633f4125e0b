/*
 * Fetches details for one prior study, passing a period argument of 60 to its base class. It
 * merges each answer into the held PriorRec, hands the record to the PriorDetail widget and then
 * fires a value change event. On the first answer for the study currently selected in the patient
 * folder, it asks the folder to open a viewer; the detail's initialDone flag prevents this from
 * happening again. The request repeats only for the study whose UID matches the folder's parent
 * row id, and keeps polling only while that study is selected and the folder is open.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.box.prelude.PatientFolderPanel;
import com.calretro.pacs.evo.client.list.gui.box.prelude.PriorDetail;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.services.hermes.client.descriptors.GetPriorDetailsMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.google.gwt.event.logical.shared.ValueChangeEvent;

public class GetPriorDetailsCallback extends BaseWorklistCallback {
    protected PatientFolderPanel folderPanel;

    private PriorRec priorRec;

    private PriorDetail priorDetail;


    public GetPriorDetailsCallback(App app, PriorDetail priorDetail, PriorRec priorRec, BasePanel base, PatientFolderPanel folderPanel) {
        super(app, base, 60);
        this.folderPanel = folderPanel;
        this.priorRec = priorRec;
        this.priorDetail = priorDetail;
    }

    /**
     * A null result changes nothing, and initialDone is left unset. The auto-open check runs
     * before initialDone is set to true, so it can fire at most once for each PriorDetail.
     */
    @Override
    public void onAnswerReceived(HermesAnswer answer) {
        Debug.console("prior details recieved.");
        PriorRec result = ((GetPriorDetailsMessage) answer.getMessage()).getResult();
        if (result == null)
            return;

        if (priorRec != null)
            priorRec.update(result);
        priorDetail.setData(priorRec);

        if (priorRec.getStudyUID().equals(folderPanel.getPriorSummary().getSelectedSYUI())
                && !priorDetail.initialDone) {
            folderPanel.autoOpenViewer(priorRec);
        }

        priorDetail.initialDone = true;

        ValueChangeEvent.fire(priorDetail, priorRec);
    }

    /**
     * Adds two conditions to the base decision: this record's study must be the folder's selected
     * study, and the folder must be open.
     */
    @Override
    public boolean shouldPoll() {
        boolean should = super.shouldPoll();
        return should
                && (priorRec.getStudyUID().equals(folderPanel.getSelectedSYUI()))
                && folderPanel.isOpen();
    }

    /**
     * Only a repeating request stores its handle, as the detail's refreshHandle.
     */
    @Override
    public void onHandleAvailable(String messageId) {
        if (isRepeating()) {
            priorDetail.refreshHandle = messageId;
        }
    }

    @Override
    public void onFailure(HermesAnswer answer) {

    }

    /**
     * Repeats only when the prior study's UID equals the id of the folder's parent row.
     */
    @Override
    public boolean isRepeating() {
        if (priorRec.getStudyUID().equals(folderPanel.getParentRow().getID())) {
            return true;
        } else {
            return false;
        }
    }
}
