/*
 * Header row of the dashlet creator: a title label plus Cancel and Create buttons, whose clicks
 * call creationCancel and create on the creator passed to the constructor.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Label;

class DashletCreatorHeader extends AbsolutePanel
{
    /**
     * The creator that receives both button clicks; set once in the constructor.
     */
    private DashletCreator content;
    
    DashletCreatorHeader(DashletCreator creator)
    {
        setStyleName("dashboard-settings-header-create"); 
        setWidth("100%");
        content = creator;
        makeContent();
    }
    
    private void makeContent()
    {
        Label label = new Label(Messages.INSTANCE.DASHBOARD_CREATE_DASHLET());
        label.setStyleName("dashboard-settings-header-label");
        add(label);
     
        // cancel button
        {
            Button button;            
            button =  new Button(Messages.INSTANCE.DASH_SETTINGS_CANCEL());
            button.setWidth("auto");
            button.getElement().getStyle().setPaddingRight(15.0, Style.Unit.PX);
            button.getElement().getStyle().setPaddingLeft(15.0, Style.Unit.PX);
            // Both buttons float right, and the first floated one sits rightmost, so Cancel
            // appears at the far right with Create to its left.
            button.getElement().getStyle().setFloat(Style.Float.RIGHT);
            button.getElement().getStyle().setMarginLeft(20.0, Style.Unit.PX);
            
            button.addClickHandler(new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    // Leaves without saving; the creator's container removes the creator and
                    // restores the page headers.
                    content.creationCancel();
                }
            });
            // setStyleName replaces every style name, so the extra class must be added after it;
            // the inline padding, float and margin set above stay.
            button.setStyleName("Button");
            button.addStyleName("dashboard-create-header-Button");
            add(button);
        }

        // create button
        {
            Button button;            
            button =  new Button(Messages.INSTANCE.DASH_SETTINGS_CREATE());
            button.setWidth("auto");
            button.getElement().getStyle().setPaddingRight(15.0, Style.Unit.PX);
            button.getElement().getStyle().setPaddingLeft(15.0, Style.Unit.PX);
            button.getElement().getStyle().setFloat(Style.Float.RIGHT);
            button.getElement().getStyle().setMarginLeft(20.0, Style.Unit.PX);
            
            button.addClickHandler(new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    // Saves the editor if one exists; if the save fails the creator stays open,
                    // and with no editor this acts like Cancel.
                    content.create();
                }
            });
            button.setStyleName("Button");
            button.addStyleName("dashboard-create-header-Button");
            add(button);
        }    
    }

}
