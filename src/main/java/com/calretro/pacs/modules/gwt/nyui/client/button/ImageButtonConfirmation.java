/*
 * An image button whose click listeners run only after a confirmation bubble: the overridden
 * addClickHandler hands each enabled click and its listener to confirmationPopup.start instead of
 * calling the listener. The action description is kept both here and in the popup, and
 * setActionDescription updates both.
 */
package com.calretro.pacs.modules.gwt.nyui.client.button;

import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class ImageButtonConfirmation extends ImageButton {

    private String actionDescription;

    ConfirmationBubblePopup confirmationPopup;

    public ImageButtonConfirmation(ImageButtonType series, String title) {
        this(series, title, null, null);
    }

    public ImageButtonConfirmation(ImageButtonType series, String title, String actionDescription, ClickHandler handler) {
        // The superclass constructor calls the overridden addClickHandler before confirmationPopup
        // is assigned below; this works because the wrapper reads the field only when a click
        // arrives.
        super(series, title, handler);
        this.actionDescription = actionDescription;
        confirmationPopup = new ConfirmationBubblePopup(actionDescription, this);

    }

    @Override
    public HandlerRegistration addClickHandler(final ClickHandler handler) {
        return addDomHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // A disabled click opens no bubble, but propagation is stopped either way, as in
                // Button.
                if ( enabled) {
                    confirmationPopup.start(event, handler);
                } 
                event.stopPropagation();
            }
        }, ClickEvent.getType());
    }
    
    public String getActionDescription() {
        return actionDescription;
    }
    
    public void setActionDescription(String desc) {
        actionDescription = desc;
        confirmationPopup.setActionDescription(desc);
    }
}
