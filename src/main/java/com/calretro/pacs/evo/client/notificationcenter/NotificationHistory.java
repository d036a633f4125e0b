/*
 * Shows past notifications in a popup, newest first, and merges a notification into the top line
 * when its message text equals that line's text. Lines go into a flow panel inside a scroll panel.
 * Message notifications get a clickable line subclass, and all others get the plain line. The
 * popup counts as visible while it is attached to the DOM. Hiding always fades opacity to zero
 * before the real PopupPanel hide runs. Closing through toggle, or opening through rollDown, marks
 * every notification as seen in the manager.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;

public class NotificationHistory extends PopupPanel {

    private ScrollPanel scroller; 
	private FlowPanel container;
    	
	public NotificationHistory() {
	    super();
	    
	    setAutoHideEnabled(true);
                
        scroller = new ScrollPanel();

        container = new FlowPanel();
        scroller.add(container);
        
        scroller.setStyleName("Scroller SmoothScroller");

        // Native auto overflow is set only when the user agent mentions neither iPad nor iPhone.
        // On those devices the scroller keeps only its style classes.
        if (!(Window.Navigator.getUserAgent().toLowerCase().contains("ipad") || Window.Navigator.getUserAgent().toLowerCase().contains("iphone"))) //turned off in iOS
        {
            scroller.getElement().getStyle().setOverflow(Style.Overflow.AUTO);
        }                

	    add(scroller);        
	    setStyleName("NotificationHistory");	    		
	}			
		
	public void add(Notification notf){		
	    
	    NotificationHistoryLine label;
	    if (notf instanceof NewMessageNotification) {
	        label = new NotificationHistoryLineDM((NewMessageNotification)notf);
	    } else {
            label = new NotificationHistoryLine(notf);
	    }
    
	    NotificationHistoryLine latestLine;
	    // Only the top line is compared. For example, A, A, B, A gives lines A, B, A(repeated
	    // once) from top to bottom. In the repetition case the label built above is discarded.
	    if (container.getWidgetCount() > 0 && container.getWidget(0) instanceof NotificationHistoryLine
	                && (latestLine = (NotificationHistoryLine)container.getWidget(0)).getNotification().getMessageText().equals(notf.getMessageText()))
        {	        
	        latestLine.addRepetition(notf);
	    }	
	    else
	    {
	        container.insert(label, 0);
	    }	    	    
	}

	public void clear(){
	    container.clear();
	}

	
	public void toggle(){        		
        if(isVisible()){
        	NotificationManager.setAllSeen();
        	close();
        }
        else{   
            // The callback sets no coordinates and only starts the fade-in, so the popup keeps its
            // last position.
            setPopupPositionAndShow(new PopupPanel.PositionCallback() {
  			public void setPosition(int offsetWidth, int offsetHeight) {
  	      	open();
  	    }});
        }

    }
	
    public void rollDown(){
        setPopupPositionAndShow(new PopupPanel.PositionCallback() {
  			public void setPosition(int offsetWidth, int offsetHeight) {
  			NotificationManager.setAllSeen();
  	      		open();
  	      }});
  	}
	
	public void close(){
		// The completion callback calls PopupPanel.hide through super because hide is overridden
		// below to call close. Calling this.hide there would loop.
		Animator.animateOpacity(this,0.0, new AnimationCallback(){
			@Override
			public void onBeforeAnimation() {				
			}				
			@Override
			public void onAnimationCompleted() {
				NotificationHistory.super.hide();
			}				
		});
	}
	
	public void open(){				
		Animator.animateOpacity(this,1.0, null);
	}

	
	public boolean isVisible(){
		return isAttached();
	}	
		
	/**
	 * This counts lines, not notifications, so a line with repetitions counts once.
	 */
	public int getNotificationSum(){
		return container.getWidgetCount();
	}

	/**
	 * Auto-hide and any outside hide call go through the fade instead of vanishing at once.
	 */
	@Override
	public void hide() {
	    close();
	}	
}
