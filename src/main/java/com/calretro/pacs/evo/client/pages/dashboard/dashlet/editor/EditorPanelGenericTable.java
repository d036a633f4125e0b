/*
 * Editor panel for a generic table dashlet. It adds a mandatory query text field after the
 * inherited refresh-time line and copies the field's text both to the dashlet and to a query
 * parameter.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletGenericTable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class EditorPanelGenericTable extends EditorPanelRefresh<DashletGenericTable>{
    private TextWidget query;


    public EditorPanelGenericTable(App app, DashletContent baseContent, DashletEditor.EditorPlace place) {
        super(app, baseContent, place);
    }

    public EditorPanelGenericTable(App app, DashletBase base, DashletEditor.EditorPlace place) {
        super(app, base, place);
    }

    @Override
    protected void updateBaseInfo() {
        super.updateBaseInfo();
        // query is created in makeParameterLines, so this must run after it.
        base().setQuery(query.getValue());
    }

    @Override
    protected void gatherParameters(List<DashletParameter> dps) {
        super.gatherParameters(dps);
        // The text is sent unchanged under the name query.
        dps.add(new DashletParameter("query", query.getValue()));
    }

    @Override
    protected void makeParameterLines() {
        super.makeParameterLines();
        query = new TextWidget();
        // The mandatory flag is set before the stored query is loaded into the field.
        query.setMandatory(true);
        query.setValue(base().getQuery());
        add(query, new Label(Messages.INSTANCE.DASH_SETTINGS_QUERY()));
    }

    @Override
    protected DashletGenericTable base() {
        return (DashletGenericTable)base;
    }

}
