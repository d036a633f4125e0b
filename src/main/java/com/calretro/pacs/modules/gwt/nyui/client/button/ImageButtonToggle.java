/*
 * An image button that keeps a down flag, flips it on each enabled click, shows it as the down
 * class and announces it with a ValueChangeEvent. Both constructor paths share init, which
 * registers the internal click wrapper: it flips the flag, refreshes styles through the
 * overridable updateStyle(boolean) and then calls the optional caller handler. setDown and
 * setValue change the flag without a click, and their boolean argument lets callers suppress the
 * change event.
 */
package com.calretro.pacs.modules.gwt.nyui.client.button;

import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;

/**
 * Image button that acts like a toggle. The button can be set to be down (active) or up (inactive).
 * 
 * 
 */
public class ImageButtonToggle extends ImageButton implements HasValueChangeHandlers<Boolean> {

    private boolean down = false;

    public ImageButtonToggle(Element element, String title) {
        this(element, title, null);
    }

    public ImageButtonToggle(Element element, String title, ClickHandler handler) {
        // An element-built button gets no icon classes or title from the superclass, so init
        // supplies the title.
        super(element);
        init(title, handler);
    }
    
    public ImageButtonToggle(ImageButtonType series, String title) {
        this(series, title, null);
    }
    
    public ImageButtonToggle(ImageButtonType series, String title, ClickHandler handler) {
        super(series, title);
        init(title, handler);
    }
    
    private void init(String title, final ClickHandler handler) {
        addStyleName("toggle");
        // The caller's handler is not registered on its own but called inside this wrapper, so it
        // runs after down has flipped and the change event has fired; getValue inside it returns
        // the new value.
        addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                down = !down;
                
                updateStyle(false);
                
                if ( handler != null )
                    handler.onClick(event);
            }
        });
     
        // use title passed in as argument
        if ( title != null )
            setTitle(title);
    }
    
    public boolean getValue() {
        return down;
    }

    public Boolean isDown() {
        return down;
    }

    /**
     * Fires a ValueChangeEvent even when the value does not change.
     */
    public void setDown(boolean down) {
        setDown(down, false);
    }

    public void setDown(boolean down, boolean doNotFireChangeEvent) {
        this.down = down;

        updateStyle(doNotFireChangeEvent);
    }

    /**
     * Unboxes the argument, so a null value throws NullPointerException.
     */
    public void setValue(Boolean value) {
        setDown(value);
    }

    public void setValue(Boolean value, boolean doNotFireChangeEvent) {
        setDown(value, doNotFireChangeEvent);
    }

    /**
     * Subclasses override this; Button.setEnabled calls only the no-argument updateStyle, so
     * changing enabled never fires a change event.
     */
    protected void updateStyle(boolean doNotFireChangeEvent) {
        super.updateStyle();

        // The event fires before the down class is updated, so handlers see the new getValue but
        // still the old class on the element.
        if (!doNotFireChangeEvent) {
            ValueChangeEvent.fire(this, down);
        }

        if (down) {
            addStyleName("down");
        } else {
            removeStyleName("down");
        }
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Boolean> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
    }
}
