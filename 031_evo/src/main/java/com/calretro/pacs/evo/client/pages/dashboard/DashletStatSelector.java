package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStatTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStat;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Label;

/**
 * Second-level choice shown only for STAT dashlets.
 */
class DashletStatSelector extends AbsolutePanel
{   
    private DropDown<String> dd;
    
    DashletStatSelector(DashletCreator creator)
    {
        addStyleName("dashboard-create-type-selector");
        makeContent(creator);
    }
    
    /**
     * initialize.
     */
    void reset()
    {
        // An empty value leaves nothing selected; false presumably suppresses the change event, so
        // no editor is built on reset.
        dd.setSelected("", false);
    }
    
    private void makeContent(final DashletCreator creator)
    {
        Label label = new Label(Messages.INSTANCE.DASHBOARD_SELECT_STAT());
        label.getElement().getStyle().setFloat(Style.Float.LEFT);
        add(label);
        
        dd = new DropDown<String>();
        dd.getElement().getStyle().setPaddingRight(15.0, Style.Unit.PX);
        dd.getElement().getStyle().setPaddingLeft(15.0, Style.Unit.PX);
        dd.getElement().getStyle().setFloat(Style.Float.RIGHT);
        dd.getElement().getStyle().setMarginLeft(20.0, Style.Unit.PX);
        // Values are upper-cased enum names because the handler converts them back with valueOf,
        // which needs exact constant names.
        dd.add(Messages.INSTANCE.DASHBOARD_SELECT_STAT_CPU(), DashletStatTypeEnum.CPU_USAGE.toString().toUpperCase());
        dd.add(Messages.INSTANCE.DASHBOARD_SELECT_STAT_DISK(),DashletStatTypeEnum.DISC_SPACE.toString().toUpperCase());
        dd.add(Messages.INSTANCE.DASHBOARD_SELECT_STAT_MEMORY(),DashletStatTypeEnum.MEMORY_USAGE.toString().toUpperCase());
        dd.add(Messages.INSTANCE.DASHBOARD_SELECT_STAT_SERVERSTATUS(),DashletStatTypeEnum.SERVER_STATUS.toString().toUpperCase());
        dd.add(Messages.INSTANCE.DASHBOARD_SELECT_STAT_TASKS(),DashletStatTypeEnum.TASKS_INFO.toString().toUpperCase());
        dd.add(Messages.INSTANCE.DASHBOARD_SELECT_STAT_USERS(), DashletStatTypeEnum.USERS.toString().toUpperCase());
        dd.setSelected("");
        dd.addValueChangeHandler(new ValueChangeHandler<String>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<String> event)
            {
                // Any value that is not an enum constant name makes valueOf throw.
                creator.statTypeSelected(DashletStatTypeEnum.valueOf((String)dd.getValue()));
            }
        });
        add(dd);
    }

}
