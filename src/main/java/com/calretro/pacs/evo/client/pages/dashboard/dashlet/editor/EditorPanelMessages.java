/*
 * Editor panel for a messages dashlet that adds two mandatory integer fields, expiration and
 * history length, after the inherited refresh time. The values are loaded from the dashlet in
 * makeParameterLines, written back in updateBaseInfo, and sent as the expiration and
 * history_length parameters. Saving is routed to the messages content object instead of the
 * inherited save action. A user selector panel can be placed above the other rows.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletMessagesContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages.UserSelectorPanel;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class EditorPanelMessages extends EditorPanelRefresh<DashletMessages> {


    private IntegerWidget expiration;
    private IntegerWidget historyLength;

    public EditorPanelMessages(App app, DashletContent baseContent, DashletEditor.EditorPlace place) {
        super(app, baseContent, place);
    }

    public EditorPanelMessages(App app, DashletBase base, DashletEditor.EditorPlace place) {
        super(app, base, place);
    }

    @Override
    protected void updateBaseInfo() {
        super.updateBaseInfo();
        // Both fields are created in makeParameterLines, so this must run after it.
        base().setExpiration(expiration.getValue());
        base().setHistoryLength(historyLength.getValue());
    }

    @Override
    protected void gatherParameters(List<DashletParameter> dps) {
        super.gatherParameters(dps);
        // Values are turned into strings by concatenation with an empty string.
        dps.add(new DashletParameter("expiration", "" + expiration.getValue()));
        dps.add(new DashletParameter("history_length", "" + historyLength.getValue()));
    }

    @Override
    protected void makeParameterLines() {
        super.makeParameterLines();

        expiration = new IntegerWidget();
        expiration.setMandatory(true);
        expiration.setValue(Integer.valueOf(base().getExpiration()));
        add(expiration, new Label(Messages.INSTANCE.DASH_SETTINGS_EXPIRATION()));


        historyLength = new IntegerWidget();
        historyLength.setMandatory(true);
        historyLength.setValue(Integer.valueOf(base().getHistoryLength()));
        add(historyLength, new Label(Messages.INSTANCE.DASH_SETTINGS_HISTORY()));
    }

    /**
     * Inserts the selector at index 0 so it comes before every other row, then removes the border
     * from the element that getLastParam returns.
     */
    public void addUserSelectOption(UserSelectorPanel p) {

        insert(p, 0);
        getLastParam().getElement().getStyle().setBorderStyle(Style.BorderStyle.NONE);

    }

    @Override
    protected void saveClick() {
        ((DashletMessagesContent) baseContent).checkForSaveChanges();
    }
    @Override
    protected DashletMessages base() {
        return (DashletMessages) base;
    }
}
