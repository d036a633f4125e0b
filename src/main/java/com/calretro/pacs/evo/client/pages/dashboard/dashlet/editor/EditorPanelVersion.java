/*
 * Builds the editor panel for a version dashlet, where the user picks which groups of server
 * version information it shows. makeParameterLines creates the stored multi-choice setting when
 * none exists and builds its widget. updateBaseInfo copies the widget's selection back into that
 * setting. gatherParameters sends the selection as one comma-separated parameter. Both depend on
 * makeParameterLines having run first, because the widget field stays null until then.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.evo.client.pages.settings.SettingUIType;
import com.calretro.pacs.modules.gwt.colidmapper.types.StringArrayConverter;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletProperties;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletVersion;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.ServerInfoVersionEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMultiChoice;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class EditorPanelVersion extends EditorPanel<DashletVersion>
{
    /**
     * Set only in makeParameterLines and read by updateBaseInfo and gatherParameters.
     */
    protected MultiChoiceWidget<String> multiSelect;

    public EditorPanelVersion(DashletContent baseContent, DashletEditor.EditorPlace place)
    {
        super(App.getInstance(), baseContent, place);
    }

    public EditorPanelVersion(DashletBase base, DashletEditor.EditorPlace place)
    {
        super(App.getInstance(), base, place);
    }

    /**
     * Offers only the groups the current session has rights for, keyed by enum name and labelled
     * with a localized text, in the fixed order BUILD, SERVER, MYSQL, COMPONENT, DAPPS. A user
     * with none of these rights gets an empty choice list.
     */
    protected SettingMultiChoice createNewSetting()
    {
        KeyValueList<String, String> versionGroupMap = new KeyValueList<String, String>();

        if (App.getInstance().getSession().getRights().hasAnyOf(ServerInfoVersionEnum.BUILD.getRequiredRights()))
            versionGroupMap.add(ServerInfoVersionEnum.BUILD.name(), Messages.INSTANCE.MELVILOR_SRVINFO_VERSION_BUILD());
        if (App.getInstance().getSession().getRights().hasAnyOf(ServerInfoVersionEnum.SERVER.getRequiredRights()))
            versionGroupMap.add(ServerInfoVersionEnum.SERVER.name(), Messages.INSTANCE.MELVILOR_SRVINFO_VERSION_SERVER());
        if (App.getInstance().getSession().getRights().hasAnyOf(ServerInfoVersionEnum.MYSQL.getRequiredRights()))
            versionGroupMap.add(ServerInfoVersionEnum.MYSQL.name(), Messages.INSTANCE.MELVILOR_SRVINFO_MYSQL_INFO());
        if (App.getInstance().getSession().getRights().hasAnyOf(ServerInfoVersionEnum.COMPONENT.getRequiredRights()))
            versionGroupMap.add(ServerInfoVersionEnum.COMPONENT.name(), Messages.INSTANCE.MELVILOR_SRVINFO_VERSION_COMPONENTS());
        if (App.getInstance().getSession().getRights().hasAnyOf(ServerInfoVersionEnum.DAPPS.getRequiredRights()))
            versionGroupMap.add(ServerInfoVersionEnum.DAPPS.name(), Messages.INSTANCE.MELVILOR_SRVINFO_VERSION_DAPPS_COMPONENTS());

        return new SettingMultiChoice(DashletProperties.VERSIONLIST.name(), versionGroupMap, true);
    }

    @Override
    protected void updateBaseInfo()
    {
        super.updateBaseInfo();
        // Runs after the parent's update so the version selection is written into the same base
        // object.
        SettingUIType.updateSettingFromWidget(base().getVersionSetting(), multiSelect);
    }

    @Override
    protected void gatherParameters(List<DashletParameter> dps)
    {
        super.gatherParameters(dps);
        // The converter joins the selected keys with a comma, so choosing BUILD and MYSQL sends
        // one parameter value that holds both keys.
        StringArrayConverter sac = new StringArrayConverter(",");
        dps.add(new DashletParameter(DashletProperties.VERSIONLIST.propertyKey(), sac.valueToString(multiSelect.getAllSelected().toArray(new String[0]))));
    }

    @Override
    protected void makeParameterLines()
    {
        super.makeParameterLines();

        // A default setting is built only when none is stored, so a saved selection is kept when
        // the editor is reopened.
        if (base.getVersionSetting() == null)
            base.setVersionSetting(createNewSetting());

        // The cast assumes getControlWidget returns a MultiChoiceWidget for a SettingMultiChoice.
        multiSelect = (MultiChoiceWidget<String>) SettingUIType.getControlWidget(base().getVersionSetting(), null);

        multiSelect.addStyleName("SettingsGrid");
        add(multiSelect, new Label(Messages.INSTANCE.DASHBOARD_VERSION_TYPES()));
    }

    /**
     * Narrows the inherited base to DashletVersion so its version setting can be read and written.
     */
    @Override
    protected DashletVersion base()
    {
        return base;
    }
}
