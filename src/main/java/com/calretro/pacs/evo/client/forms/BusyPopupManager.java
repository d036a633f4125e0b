/*
 * Shows a glass popup with a message while nested asynchronous work is running. onStart increments
 * a counter and shows the popup only on the first call. onSuccess and onFailure decrement it and
 * hide the popup once it returns to zero. For example, two onStart calls followed by one onSuccess
 * leave it showing, and the second completion hides it.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;

public class BusyPopupManager
{
    /**
     * Number of started operations that have not finished yet. Each onStart must be matched by
     * exactly one onSuccess or onFailure.
     */
    private int counter = 0; 
    private PopupPanel glass;
    private Label label;
    private long startTime;
    private static final boolean debug = false;
    
    public BusyPopupManager()
    {
        this(true);
    }
    
    public BusyPopupManager(boolean onTopOfEverything)
    {
        glass = new PopupPanel();
        
        // The style name chooses which glass layer the popup uses.
        if (onTopOfEverything)
        {   
            glass.addStyleName("FrontGlass");
        }
        else
        {            
            glass.addStyleName("BackGlass");
        }
        
        label = new Label();
        label.addStyleName("BusyLabel");
        
        FlowPanel panel = new FlowPanel();
        panel.addStyleName("BusyPopup");
        panel.add(label);
        glass.setWidget(panel);
    }
    
    public void initialize()
    {
        Debug.console("initialize", debug);

        // Resets the count without hiding the glass.
        counter = 0;
    }
    
    public int getCounter()
    {
        return counter;
    }
    
    public void onStart()
    {
        onStart(Messages.INSTANCE.BUSYPOPUP_PLEASE_WAIT());
    }

    public void onStart(String message)
    {
        if (message != null)
            label.setText(message);
        // A null message keeps the previous text. The label is hidden only when no text has ever
        // been set.
        label.setVisible(label.getText() != null && !label.getText().isEmpty());
        
        if (counter == 0)
        {
            // Only the first start of a nested run sets the time that hide reports.
            startTime = System.currentTimeMillis();
            glass.show();            
        }
        counter++;
        
        Debug.console("onStart counter=" + counter, debug);

    }
    
    // Hide the busy pop up in a deferred command.
    public void hide()
    {
        // Hiding is deferred until the current event loop finishes.
        Scheduler.get().scheduleDeferred(new Command() 
        {            
            @Override
            public void execute()
            {
                glass.hide();
                long endTime = System.currentTimeMillis();
                Debug.console("Waited for " + String.valueOf(endTime - startTime) + " ms" , debug);
            }
        });
    }
    
    public void onSuccess()
    {
        counter--;
        Debug.console("onSuccess counter=" + counter, debug);
        if (counter == 0) {
            hide();
        }
    }
    
    public void onFailure()
    {
        counter--;
        Debug.console("onFailure counter=" + counter, debug);
        if (counter == 0) {
            hide();
        }
    }  
}
