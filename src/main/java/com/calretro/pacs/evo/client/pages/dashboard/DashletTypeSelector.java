/*
 * First choice row of the dashlet creator: a label and a dropdown of dashlet types, filtered by
 * the session's admin and support rights. A change calls dashletTypeSelected on the creator, which
 * shows the next selector or an editor.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTypeEnum;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Label;

class DashletTypeSelector extends AbsolutePanel
{   
    /**
     * Package-visible because the creator reads its value in the monitor-label callback.
     */
    DropDown<String> dd;
    
    DashletTypeSelector(DashletCreator creator)
    {
        addStyleName("dashboard-create-type-selector");
        makeContent(creator);
    }
    
    private void makeContent(final DashletCreator creator)
    {
        Label label = new Label(Messages.INSTANCE.DASHBOARD_SELECT_DASHLET());
        label.getElement().getStyle().setFloat(Style.Float.LEFT);
        add(label);
        
        dd = new DropDown<String>();
        dd.getElement().getStyle().setPaddingRight(15.0, Style.Unit.PX);
        dd.getElement().getStyle().setPaddingLeft(15.0, Style.Unit.PX);
        dd.getElement().getStyle().setFloat(Style.Float.RIGHT);
        dd.getElement().getStyle().setMarginLeft(20.0, Style.Unit.PX);
        
        // Rights are read once, when the dropdown is built, so a change in rights is not seen by
        // this instance.
        boolean isAdmin = App.getInstance().getSession().getRights().hasAdminRight();    
        boolean isSupport = App.getInstance().getSession().getRights().hasSupportRight();

        // Generic table needs the support right; stat, log viewer and monitor need admin or
        // support; the other four types are offered to every user.
        if(isSupport) dd.add(Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_GENTABLE(),DashletTypeEnum.GENERIC_TABLE.toString());    
        dd.add(Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_MESSAGES(), DashletTypeEnum.MESSAGES.toString());
        if(isAdmin || isSupport) dd.add(Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_STAT(), DashletTypeEnum.STAT.toString());          
        dd.add(Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_TWITTER(), DashletTypeEnum.TWITTER.toString());
        dd.add(Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_WEBPAGE(), DashletTypeEnum.WEBPAGE.toString());
        dd.add(Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_WORKLIST(), DashletTypeEnum.WORKLIST.toString());
        if(isAdmin || isSupport) dd.add(Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_LOGVIEWER(), DashletTypeEnum.LOGVIEWER.toString());
        if(isAdmin || isSupport) dd.add(Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_MONITOR(), DashletTypeEnum.MONITOR.toString());
        // Nothing is chosen at first, so the creator shows no second row and no editor until the
        // user picks.
        dd.setSelected("");
        dd.addValueChangeHandler(new ValueChangeHandler<String>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<String> event)
            {
                // Values are the plain toString of each type, so valueOf works only while toString
                // returns the constant name.
                creator.dashletTypeSelected(DashletTypeEnum.valueOf((String)dd.getValue()));
            }
        });
        add(dd);
    }

}
