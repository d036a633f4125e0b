/*
 * A bubble popup that guards an action behind a second click: the first click on a source shows a
 * countdown, and a second click on the same source while the countdown runs calls the handler. The
 * timers, remaining seconds, last source and current popup are static, so all instances share one
 * confirmation, and starting on another source hides the previous popup. A second click counts
 * only once accidentDelay has set doAction.
 */
package com.calretro.pacs.modules.gwt.nyui.client.bubble;

import com.calretro.pacs.modules.gwt.datastructure.XhtmlSanitizer;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

public class ConfirmationBubblePopup extends BubblePopup {
				
	/**
	 * The delay to prevent the accidental double click.
	 */
	public static final int accidentDelay = 250;
	
	/**
	 * The interval of one confirmation countdown step
	 */
	public static final int confirmationDelay = 1000;
	
	/**
	 * Starting count, restored on each show; constructor values of zero or less keep 5.
	 */
	private int m_initialSex = 5;
	private boolean m_labelPrefix = true;
	private static Timer confirmationTimer;
	/**
	 * Remaining seconds of the running countdown, shared by all instances; a constructor with a
	 * positive count also writes it.
	 */
	private static int confirmationSecs = 5;
	/**
	 * Stays false until accidentDelay passes after a start, so a quick double click does not
	 * confirm.
	 */
	private static boolean doAction = false;
	private static Timer accidentTimer;
	private static Object lastSource;
	private static ConfirmationBubblePopup instance;
	
	private final HTML label;
	private final Label counter;
	
	private String actionDescription;
	
	public ConfirmationBubblePopup(String actionDescription, Object anchor) {
	    this(actionDescription, anchor, -1);
	}
	
	public ConfirmationBubblePopup(String actionDescription, Object anchor, int initialSex) {
	    this(actionDescription, anchor, initialSex, true);
	}
	
	public ConfirmationBubblePopup(String actionDescription, Object anchor, boolean labelPrefix) {
	    this(actionDescription, anchor, -1, labelPrefix);
	}
	
	public ConfirmationBubblePopup(String actionDescription, Object anchor, int initialSex, boolean labelPrefix) {
	    super();
	    
	    setToggle(false);
		setAutoHideEnabled(true);

		m_labelPrefix = labelPrefix;
		
		// The anchor must be a Widget or an Element; clicks on it do not count as outside clicks
		// for auto-hide.
		if (anchor instanceof Widget)
		    addAutoHidePartner(((Widget)anchor).getElement());
		else
		    addAutoHidePartner((Element)anchor);
		
		this.actionDescription = actionDescription;
		if (initialSex > 0) {
		    confirmationSecs = initialSex;
		    m_initialSex = initialSex;
		}
		label = new HTML(XhtmlSanitizer.toSanitizedHtml(getLabelHTMLString()));
		counter = new Label("" + confirmationSecs);
		
		addStyleName("Confirmation");
		label.setStyleName("Label" + (actionDescription == null || actionDescription.isEmpty() ? "" : " Double"));
		counter.setStyleName("Counter");
		
		container.add(counter);
		container.add(label);		
	
		setWidget(container);
		
		// Closing stops the countdown and clears doAction, so a closed popup cannot be confirmed.
		addCloseHandler(new CloseHandler<PopupPanel>() {
			public void onClose(CloseEvent<PopupPanel> event) {
				
				//Popup is closing, disable the timer
				doAction = false;
				confirmationTimer.cancel();
				accidentTimer.cancel();
				
			}
		});
		
	}
	private String getLabelHTMLString() {
	    // Without the prefix only the description shows; with it, a null or empty description
	    // yields "Click again to confirm action!", and "Delete" yields the prompt, a line break,
	    // then "Delete".
	    if (!m_labelPrefix)
	        return getActionDescription() != null ? getActionDescription() : "";
	    else
	        return "Click again to confirm action" + (getActionDescription() == null || getActionDescription().isEmpty() ? "!" : ":<br/>" + getActionDescription());
	}
	
  public String getActionDescription() {
    return actionDescription;
  }
  public void setActionDescription(String actionDescription) {
    this.actionDescription = actionDescription;
    label.setHTML(XhtmlSanitizer.toSanitizedHtml(getLabelHTMLString()));
  }
    
    
	@Override
	public void hidePopup() {
		
		//Kill the confirmation when the pop up is force closed
		doAction = false;
		confirmationTimer.cancel();
		accidentTimer.cancel();
		
		super.hidePopup();
		
		// Cleared so the next start on any popup does not try to hide this one again.
		instance = null;
	}
	
	@Override
	public void showRelativeToEventSource(ClickEvent originalEvent) {
		// Reset to the full count so a reopened popup counts from the start.
		confirmationSecs = m_initialSex;
		counter.setText("" + confirmationSecs);
	
	    super.showRelativeToEventSource(originalEvent);
	}
	
	@Override
	public void showRelativeToElement(Element uiob) {
		confirmationSecs = m_initialSex;
		counter.setText("" + confirmationSecs);
	  
	  super.showRelativeToElement(uiob);
	}
	
	public void setCounter(int secs) {
	    counter.setText("" + secs);
	}
	
	public void start(final ClickEvent originalEvent, final ClickHandler handlerToCall) {
		
		if(handlerToCall == null) {
			return;
		}
		
		//Ignore clicks while the popup is animating
		if(isInAnimation()) {
			return;
		}
			
		// A new countdown starts when none is running or when the click comes from a different
		// source; otherwise this is a confirming click.
		if (confirmationTimer == null || !confirmationTimer.isRunning() || !originalEvent.getSource().equals(lastSource)) {
			
			lastSource = originalEvent.getSource();
			
			if(instance != null) {
				instance.hide();
			}
			
			instance = this;
			
			accidentTimer = new Timer() {
				@Override
                public void run() {
					doAction = true;
				}
			};
			
			confirmationTimer = new Timer() {
				@Override
				public void run() {
					
					// With a count of 5 the ticks show 4, 3, 2, 1 at one-second steps and the
					// fifth tick hides, so confirmation is accepted from 250 ms to about 5 s after
					// the first click.
					if (confirmationSecs == 1) {
					    hidePopup();
					} else {
						confirmationSecs--;
						setCounter(confirmationSecs);
						confirmationTimer.schedule(confirmationDelay);
					}
			
				}
			};
				
			accidentTimer.schedule(accidentDelay);
			
			showRelativeToEventSource(originalEvent);
			confirmationTimer.schedule(confirmationDelay);
		
	    } else {
	    	
	    	//If we have scheduled a confirmation then allow it to be used for certain duration
	    	if(doAction) {
	    		instance.hidePopup();
	    		confirmationTimer.cancel();
	    		// The handler gets the second click's event.
	    		handlerToCall.onClick(originalEvent);
	    	}	    	
	    }
	}
	
	/**
	 * Same flow as the ClickEvent version, keyed on the element instead of the event source.
	 */
	public void start(final Element element, final ClickHandler handlerToCall) {
		
		if(handlerToCall == null) {
			return;
		}
		
		//Ignore clicks while the popup is animating
		if(isInAnimation()) {
			return;
		}
			
		if (confirmationTimer == null || !confirmationTimer.isRunning() || !element.equals(lastSource)) {
			
			lastSource = element;
			
			if(instance != null) {
				instance.hide();
			}
			
			instance = this;
			
			accidentTimer = new Timer() {
				@Override
                public void run() {
					doAction = true;
				}
			};
			
			confirmationTimer = new Timer() {
				@Override
				public void run() {
					
					if (confirmationSecs == 1) {
					    hidePopup();
					} else {
						confirmationSecs--;
						setCounter(confirmationSecs);
						confirmationTimer.schedule(confirmationDelay);
					}
			
				}
			};
				
			accidentTimer.schedule(accidentDelay);
			
			showRelativeToElement(element);
			confirmationTimer.schedule(confirmationDelay);
		
	    } else {
	    	
	    	//If we have scheduled a confirmation then allow it to be used for certain duration
	    	if(doAction) {
	    		instance.hidePopup();
	    		confirmationTimer.cancel();
	    		// No click event exists here, so the handler receives null.
	    		handlerToCall.onClick(null);
	    	}	    	
	    }
	}
	
	@Override
	public void setToggle(boolean toggle) {
		// The argument is ignored; toggling stays off.
		super.setToggle(false);
	}
}
