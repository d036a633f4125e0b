package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStatDisplayEnum;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.user.client.ui.Label;

import java.util.List;
import java.util.Map;

/**
 * Editor for stat dashlets: shows the fixed stat type and lets the user choose a display type
 * allowed for it.
 */
public class EditorPanelStat extends EditorPanelRefresh<DashletStat>{



    private DropDown<String> displayType;

    public EditorPanelStat(App app, DashletContent baseContent, DashletEditor.EditorPlace place) {
        super(app, baseContent, place);
    }

    public EditorPanelStat(App app, DashletBase base, DashletEditor.EditorPlace place) {
        super(app, base, place);
    }

    @Override
    protected void updateBaseInfo() {

        super.updateBaseInfo();
        // Dropdown values are lower-case keys; upper-casing them must yield a Display constant
        // name or valueOf throws.
        DashletStatDisplayEnum d = DashletStatDisplayEnum.valueOf(displayType.getSelected().value.toUpperCase());
        base().setDisplay(d);
    }

    @Override
    protected void gatherParameters(List<DashletParameter> dps) {
        super.gatherParameters(dps);
        // stat_type is sent only while creating; afterwards the type is shown as a read-only
        // label.
        if (place.equals(DashletEditor.EditorPlace.CREATION)) {
            dps.add(new DashletParameter("stat_type", base().getStatType().toString()));
        }
        dps.add(new DashletParameter("display_type", "" + displayType.getSelected().value));

    }

    @Override
    protected void addTypeLines() {
        super.addTypeLines();
        add(new Label(DashletEditor.localizeStatType(base().getStatType())),
                new Label(Messages.INSTANCE.DASH_SETTINGS_STATTYPE()));
    }

    @Override
    protected void makeParameterLines() {
        super.makeParameterLines();
        displayType = new DropDown<String>();
        List<Map.Entry<String, String>> list = DashletEditor.getDisplayTypesForStatType(base().getStatType());
        for (Map.Entry<String, String> entry : list) {
            // Entries map key to label; the key is stored as the value and the label is shown.
            displayType.add(entry.getValue(), entry.getKey());
        }

        DashletStatDisplayEnum display = base().getDisplay();
        if (!display.equals(DashletStatDisplayEnum.NONE)) {
            // Selection is by localized label, so it only matches when localizeLabel produces the
            // same text as the list entry; NONE keeps the default first entry.
            displayType.setSelected(DashletEditor.localizeLabel(display.toString()), false);
        }

        add(displayType, new Label(Messages.INSTANCE.DASH_SETTINGS_DISPLAY()));
    }
    @Override
    protected DashletStat base() {return (DashletStat) base;}

}
