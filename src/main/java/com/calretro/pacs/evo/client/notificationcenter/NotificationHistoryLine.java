/*
 * Renders one history row with a time stamp, a title, the plain text of a notification, a
 * repetition counter and a dismiss button. Dismissing first removes the notification from the
 * manager's lists. The row then shrinks to zero width and then to zero height, each step taking
 * half the default animation length. After that it detaches and refreshes the manager's icon.
 * Repetitions keep the first notification and widen the time stamp into a range.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.animation.client.Animation;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;

public class NotificationHistoryLine extends FlowPanel
{
    /**
     * The message-history subclass reads this field in its click handler.
     */
    public Notification notification;

    /**
     * Read once per row, when the row is constructed.
     */
    int ANIMATION_DURATION = Animator.TransitionTiming.getDefaultAnimationLength();    
    /**
     * Number of merged repeats; 0 means the notification appeared only once.
     */
    int repeated = 0;
    
    Label text;
    Label title;
    Label timeStamp;    
    Label repeatCounter;
    
    FlowPanel topContainer = new FlowPanel();
    FlowPanel cornerContainer = new FlowPanel();
    FlowPanel leftContainer = new FlowPanel();
    
    ImageButton dismissButton;
    
    public NotificationHistoryLine(Notification notf)
    {
        // The message is parsed as HTML and only its text content is kept, so markup never reaches
        // the label or the tooltip.
        HTML html = new HTML(notf.getMessageText());

        timeStamp = new Label(DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.TIME_MEDIUM).format(notf.getStamp()));
        title = new Label(notf.getTitle());
        text = new Label(html.getText());           

        repeatCounter = new Label();
        
        dismissButton = new ImageButton(ImageButtonType.CLOSE, Messages.INSTANCE.BUTTON_CLEAR(), new ClickHandler(){
                @Override
                public void onClick(ClickEvent event)
                {
                    remove();
                }                
            });

        setTitle(text.getText());
        setStyleName("HistoryLine");
        text.setStyleName("Text");
        title.setStyleName("Title");
        timeStamp.setStyleName("TimeStamp");
        repeatCounter.setStyleName("RepeatCounter");
        topContainer.setStyleName("TopContainer");
        cornerContainer.setStyleName("CornerContainer");
        leftContainer.setStyleName("LeftContainer");
        
        // The lowercased icon name becomes a CSS class on the row, for example "warning" for
        // Icon.WARNING.
        addStyleName(notf.getIcon().toString().toLowerCase());

        notification = notf;
        
        topContainer.add(timeStamp);
        topContainer.add(title);    
        cornerContainer.add(repeatCounter);
        cornerContainer.add(dismissButton);
        
        final FlowPanel right = new FlowPanel();
        right.add(topContainer);
        right.add(text);    
        right.add(cornerContainer);
        
        // The empty left column comes first and the stacked right column second.
        this.add(leftContainer);
        this.add(right);
    }
    
    public void remove()
    {
        // The notification leaves the manager's lists at once. The row itself stays on screen
        // until the second animation phase completes.
        NotificationManager.clearNotification(notification);
                
        // Sizes are captured once so that every frame scales from the original size. For example,
        // 300px wide at progress 0.5 gives 150px.
        final int startHeight = getOffsetHeight();
        final int startWidth = getOffsetWidth();
        
        final Animation anim = new Animation()
        {
            @Override
            protected void onUpdate(double progress)
            {
                // shrink the width first while keeping the height fixed
                setWidth((int)(startWidth*(1-progress))+"px");
                // Pinning the height stops text in the narrowing row from wrapping and making the
                // row taller.
                setHeight(startHeight+"px");
            }
            
            @Override
            protected void onComplete() 
            {
                
                // The height phase starts only after the width phase completes, so the two halves
                // run one after the other.
                final Animation anim2 = new Animation()
                {
                    @Override
                    protected void onUpdate(double progress)
                    {
                        setHeight((int)(startHeight*(1-progress))+"px");
                    }
                    
                    @Override
                    protected void onComplete()
                    {
                        // Detaching comes first, so the icon's count, which is the history widget
                        // count, no longer includes this row.
                        removeFromParent();
                        NotificationManager.icon.update();
                    }
                };
                
                // Integer division drops odd milliseconds; for example, 301 gives 150 per phase.
                anim2.run(ANIMATION_DURATION/2);            
            }                
        };
              
        anim.run(ANIMATION_DURATION/2);                       
    }
        
    public void addRepetition(Notification notf)
    {
        repeated++;
        
        // The range always starts at the first notification's stamp and ends at the latest
        // repeat's stamp, for example "10:00:01 - 10:05:30".
        timeStamp.setText(DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.TIME_MEDIUM).format(notification.getStamp()) +" - "+
                DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.TIME_MEDIUM).format(notf.getStamp()));
                
        // Repeated 1 gives "(Repeated 1 time)" and repeated 2 gives "(Repeated 2 times)".
        repeatCounter.setText("(Repeated "+repeated+" time"+(repeated>1 ? "s" : "")+")");
    }

    public Notification getNotification()
    {
        return notification;
    }
}
