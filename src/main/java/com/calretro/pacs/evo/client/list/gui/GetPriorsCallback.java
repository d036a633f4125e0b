/*
 * Callback that delivers the prior list for a patient folder panel, passing a period argument of
 * 120 to its base class, and stores its refresh handle on the folder. Each answer passes its
 * result to updatePriors and removes the "Empty" style name. onPoll and onFailure have empty
 * bodies.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.box.prelude.PatientFolderPanel;
import com.calretro.pacs.services.hermes.client.descriptors.GetPriorsMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;

public class GetPriorsCallback extends BaseWorklistCallback {
    protected PatientFolderPanel folderPanel;


    public GetPriorsCallback(App app, BasePanel base, PatientFolderPanel folderPanel) {
        super(app, base, 120);
        this.folderPanel = folderPanel;
    }

    @Override
    public void onPoll(HermesMessage msg) {

    }

    /**
     * The "Empty" style is removed on every answer, whatever the result holds.
     */
    @Override
    public void onAnswerReceived(HermesAnswer answer) {
        GetPriorsMessage message = (GetPriorsMessage) answer.getMessage();
        this.folderPanel.updatePriors(message.getResult());
        this.folderPanel.removeStyleName("Empty");

    }


    @Override
    public void onHandleAvailable(String messageId) {
        folderPanel.setRefreshHandle(messageId);
    }

    @Override
    public void onFailure(HermesAnswer answer) {

    }

}
