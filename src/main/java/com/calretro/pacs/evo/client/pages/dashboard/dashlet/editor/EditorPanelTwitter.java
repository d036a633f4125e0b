/*
 * Editor panel for a Twitter dashlet with one mandatory script text field. It extends EditorPanel
 * directly, so unlike the refresh panels it has no refresh-time line. The script is loaded from
 * the dashlet when the lines are built, written back in updateBaseInfo and sent as the script
 * parameter.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTwitter;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class EditorPanelTwitter extends EditorPanel<DashletTwitter> {
    private TextWidget twitterScript;

    public EditorPanelTwitter(App app, DashletContent baseContent, DashletEditor.EditorPlace place) {
        super(app, baseContent, place);
    }

    public EditorPanelTwitter(App app, DashletBase base, DashletEditor.EditorPlace place) {
        super(app, base, place);
    }

    @Override
    protected void updateBaseInfo() {
        super.updateBaseInfo();
        // twitterScript exists only after makeParameterLines has run.
        base().setScript(twitterScript.getValue());
    }

    @Override
    protected void gatherParameters(List<DashletParameter> dps) {
        super.gatherParameters(dps);
        // Sent unchanged under the name script.
        dps.add(new DashletParameter("script", twitterScript.getValue()));
    }

    @Override
    protected void makeParameterLines() {
        super.makeParameterLines();

        twitterScript = new TextWidget();
        twitterScript.setValue(base().getScript());
        twitterScript.setMandatory(true);
        add(twitterScript, new Label(Messages.INSTANCE.DASH_SETTINGS_TWITTER()));
    }

    @Override
    protected DashletTwitter base() {
        // Returns base without a cast, unlike the other panels' base overrides.
        return base;
    }

}
