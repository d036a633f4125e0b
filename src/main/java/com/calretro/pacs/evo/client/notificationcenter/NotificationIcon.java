/*
 * Shows a badge with the number of lines in the history popup, coloured by the most severe unseen
 * icon. Its update method reads the manager's static history and unseen list. When unseen
 * notifications exist, it animates the badge width to 58px. When history is empty, it animates the
 * width to 0 and closes the history popup. The manager calls update after changes once this badge
 * is registered through setNotificationIcon.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.animator.client.WidthAnimation;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.List;

public class NotificationIcon extends Composite {    
    
    FlowPanel base = new FlowPanel();
    
    private Label count;
    private FlowPanel icon;
    private FlowPanel container = new FlowPanel();
    
    public NotificationIcon()
    {
        count = new Label();
        icon = new FlowPanel();

        base.setStyleName("epserv-NotificationIcon");
        icon.setStyleName("epserv-NotificationIcon-Image");
        count.setStyleName("Label");
        
        container.add(icon);
        container.add(count);
        
        base.add(container);
        

        addDomHandler(new ClickHandler(){

            @Override
            public void onClick(ClickEvent event)
            {
            }
            
        }, ClickEvent.getType());
        
        initWidget(base);        
    }
    
    public void update()
    {
        // When lines exist but all of them are seen, the count and colour refresh and the width is
        // left as it is.
        if (NotificationManager.history.getNotificationSum() > 0)
        {
            count.setText(""+NotificationManager.history.getNotificationSum());
            // With nothing unseen, getHighestIcon falls back to INFORMATION. setColor then adds no
            // level class anyway.
            setColor(NotificationManager.getHighestIcon(true));
            if (NotificationManager.unSeenExists())
                slideIn();
        }
        else
        {
            count.setText("0");
            slideOutCompletly();
            NotificationManager.history.close();
        }
    }
    
    private void slideIn()
    {
        List<Animation> animList = new ArrayList<>();
        animList.add(new WidthAnimation(new UnitValue(58.0,Style.Unit.PX), false));
        Animator.animate(this, animList);
    }
    
    private void slideOutCompletly()
    {
        List<Animation> animList = new ArrayList<>();
        animList.add(new WidthAnimation(new UnitValue(0.0,Style.Unit.PX), false));
        Animator.animate(this, animList);                
    }
    
    
    /**
     * Sets color based on notification icon (level).
     */
    public void setColor(Icon icon)
    {
        // Resetting the primary style drops the previous level class before the current one is
        // added, so the colour never accumulates.
        setStyleName("epserv-NotificationIcon");
        if (NotificationManager.unSeenExists())
        {
            // For example, Icon.ERROR adds the class "error".
            addStyleName(icon.toString().toLowerCase());
        }
    }
}
