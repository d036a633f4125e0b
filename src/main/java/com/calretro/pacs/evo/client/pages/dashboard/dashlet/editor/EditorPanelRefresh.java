/*
 * Base editor panel for dashlets with a refresh interval. It adds a mandatory integer refresh-time
 * line, loads it from the dashlet, writes it back and sends it as the refresh_time parameter. The
 * field and its label are protected so subclasses can change the label text and the allowed
 * minimum afterwards, as the dotcom panels do.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBaseRefresh;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class EditorPanelRefresh<T extends DashletBaseRefresh> extends EditorPanel<DashletBaseRefresh> {

    /**
     * Created in makeParameterLines, so subclasses must call super first before touching it.
     */
    protected IntegerWidget refreshTime;
    protected Label refreshLabel;

    public EditorPanelRefresh(App app, DashletContent baseContent, DashletEditor.EditorPlace place) {
        super(app, baseContent, place);
    }

    public EditorPanelRefresh(App app, DashletBase base, DashletEditor.EditorPlace place) {
        super(app, base, place);
    }

    @Override
    protected void updateBaseInfo() {
        super.updateBaseInfo();
        base().setRefreshTime(refreshTime.getValue());
    }

    @Override
    protected void gatherParameters(List<DashletParameter> dps) {
        super.gatherParameters(dps);
        dps.add(new DashletParameter("refresh_time", "" + refreshTime.getValue()));
    }

    @Override
    protected void makeParameterLines() {
        super.makeParameterLines();

        refreshTime = new IntegerWidget();
        // Minimum 1 and no upper bound, which is passed as null.
        refreshTime.setConstraints(1, null);
        refreshTime.setValue(Integer.valueOf(base().getRefreshTime()));
        refreshTime.setMandatory(true);
        // The label is kept in refreshLabel as it is added, so its text can be replaced later.
        add(refreshTime, refreshLabel = new Label(Messages.INSTANCE.DASH_SETTINGS_REFRESH()));
    }

    @Override
    protected DashletBaseRefresh base() {return (DashletBaseRefresh) base;}

}
