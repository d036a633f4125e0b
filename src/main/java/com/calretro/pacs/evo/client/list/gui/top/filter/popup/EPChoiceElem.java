/*
 * A clickable text label that serves as one option in a filter popup and keeps a selected flag,
 * which it shows through an extra CSS style. A click flips the flag, restyles the label and
 * reports to the shared change handler with a null event. In single-choice mode a click can only
 * select, so an option that is already selected stays selected. The click listener is kept so that
 * enabling and disabling can detach it and attach it again.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Label;

public class EPChoiceElem extends Label implements HasFocusHandlers, HasBlurHandlers {

    /**
     * Defaults to false, so each new element starts unselected.
     */
    private boolean selected;
    private ClickHandler handler;
    /**
     * Holds the live registration of the click handler; null means the element is disabled and
     * ignores clicks.
     */
    private HandlerRegistration reg=null;


    public EPChoiceElem(final boolean multiChoice, final ChangeHandler changeFilter, String name) {
        super();

        this.setText(name);
        this.setStyleName("epserv-FilterPopup-ChoiceElem");


        handler = new ClickHandler() {
            public void onClick(ClickEvent event) {
                // When multiChoice is false, a click on an unselected element selects it and
                // notifies, and a click on a selected one does nothing, so it cannot be cleared
                // this way.
                if (multiChoice || !selected) {
                    selected = !selected;
                    show();
                    changeFilter.onChange(null);
                }
            }
        };
        reg = this.addClickHandler(handler);

        // Brings the style into line with the initial unselected state.
        show();
    }

    private void show() {
        if (selected) {
            addStyleName("epserv-FilterPopup-ChoiceElemSelected");
        } else {
            removeStyleName("epserv-FilterPopup-ChoiceElemSelected");
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes the style only and does not call the change handler.
     */
    public void setSelected(boolean sel) {
        this.selected = sel;
        show();
    }

    public void setFocus() {
    }

    public void setEnabled(boolean enabled) {
        if(enabled) {
            // The null check stops a second registration, which would toggle the element twice per
            // click.
            if(reg==null) reg = this.addClickHandler(handler);
        } else {
            if(reg != null) {
                reg.removeHandler();
                reg=null;
            }
        }
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return this.addDomHandler(handler, BlurEvent.getType());
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        return this.addDomHandler(handler, FocusEvent.getType());
    }
}
