/*
 * Refreshes the rows of a base panel's table window from a polled answer, matching rows by the
 * "SYUI" column. Before each poll it writes the window's id list into the outgoing message's list
 * params, so the request names the rows to refresh. Answers are ignored while the panel is in edit
 * mode. Callbacks stop once the panel's table window no longer hashes to the value captured at
 * construction, and polling stops when the panel disables it. Matched rows are enabled and
 * updated, and all other shown rows are disabled.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.UpdateWorklistObjectsMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateWorklistObjectsCallback extends BaseWorklistCallback
{

    /**
     * Hash code of the table window this callback was created for. shouldCallback compares it with
     * the current window, so answers are dropped once a different window object is in place.
     */
    protected int windowHash;

    public UpdateWorklistObjectsCallback(App app, BasePanel basePanel, int windowHash)
    {
        super(app, basePanel, 2);
        this.windowHash = windowHash;
    }

    @Override
    public void onAnswerReceived(HermesAnswer answer)
    {
        if(basePanel.isEditMode()) {
            return;
        }

        TableRecord result = ((UpdateWorklistObjectsMessage)answer.getMessage()).getResult();
        if(result == null) {
            return;
        }

        if(result.getData() == null) {
            return;
        }

        int numSyuiInResult = result.getColIdOrder().getIndex("SYUI");
        // Working on a copy keeps the window's own map intact, and the entries still left after
        // the loop are the rows that are missing from the answer.
        Map<String, TableRow> rows = new HashMap<String, TableRow>(basePanel.getTableWindow().getRows());
        for(List<String> row: result.getData()) {

            String studyId = row.get(numSyuiInResult);
            // Removing the matched row means that each shown row is updated at most once per
            // answer.
            TableRow tableRow = rows.remove(studyId);
            if(tableRow == null) {
                continue;
            }

            tableRow.setDisabled(false);
            tableRow.updateRow(row, result.getColIdOrder());

        }

        //All the rest rows are disabled as they are not present anymore in the update results
        for(TableRow row: rows.values()) {
            row.setDisabled(true);
        }
    }

    @Override
    public void onFailure(HermesAnswer answer) {
    }

    @Override
    public void onPoll(HermesMessage msg)
    {
        ((UpdateWorklistObjectsMessage) msg).getListParams().setUpdateList(basePanel.getTableWindow().getIdList());
    }

    @Override
    public boolean shouldPoll() {
        return super.shouldPoll() && !basePanel.isPollingDisabled();
    }


    @Override
    public void onHandleAvailable(String messageId)
    {
        basePanel.getTableWindow().setRefreshHandle(messageId);
    }


    @Override
    public boolean shouldCallback()
    {
        // With no panel there is no table window to compare against, so callbacks are refused.
        if(basePanel == null) {
            return false;
        }
        boolean superCondition = super.shouldCallback();
        boolean windowCondition = windowHash == ((Object) basePanel.getTableWindow()).hashCode();
        return superCondition && windowCondition;
    }

}
