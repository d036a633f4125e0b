/*
 * A Button variant that draws an SVG icon chosen by CSS classes and reports Ajax progress with
 * pending, success and failure classes instead of replacing its text. setIcon derives the class
 * set from an ImageButtonType. setAjaxState cancels any pending reset before applying a state, and
 * for success or failure it schedules its own removeAjax timer to return to NONE after five
 * seconds. The changeEnabled flag given with a state is remembered, so the timed reset treats
 * enabled the same way.
 */
package com.calretro.pacs.modules.gwt.nyui.client.button;

import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.Timer;

/**
 * Button object that uses CSS-style SVG {@code <symbol>}s and style names to
 * display image-based buttons.
 * 
 */
public class ImageButton extends Button implements HasClickHandlers, HasAjaxStates {

    /**
     * Separate from Button's timer of the same name; this is the one that this class's
     * setAjaxState cancels and schedules.
     */
    Timer removeAjax;

    /**
     * Last changeEnabled argument, reused by the timed reset to NONE.
     */
    private boolean m_changeEnabled = true;

    private ImageButtonType series;
    
    public ImageButton(ImageButtonType series, String title) {
        this(series, title, null);
    }
    
    public ImageButton(ImageButtonType series, String title, ClickHandler handler) {
        // Runs first, so setStyleName replaces the Button class set by the superclass constructor.
        setIcon(series);
        if (handler != null ) {
            addClickHandler(handler);
        }
        if (title != null) {
            this.setTitle(title);            
        }
        
        addDomHandler(new MouseUpHandler() {

            @Override
            public void onMouseUp(MouseUpEvent event) {
            }
            
        }, MouseUpEvent.getType());

        // Removes the browser focus outline from the element.
        getElement().getStyle().setOutlineStyle(Style.OutlineStyle.NONE);

        removeAjax = new Timer() {
            public void run() {
                ImageButton.this.setAjaxState(AjaxState.NONE, m_changeEnabled);
            }
        };
        
    }

    /**
     * Sets the Button's icon image's name and style elements to appropriately
     * represent the given image series.
     * 
     * @param series
     */
    public void setIcon(ImageButtonType series) {
        this.series = series;
        
        // setStyleName replaces every class on the element, so a later call also drops classes
        // such as disabled, toggle, down or pending added elsewhere; they must be reapplied.
        setStyleName("CssButton");
        addStyleName("Svg");
        addStyleName(series.toString());
    }
    
    public ImageButtonType getIcon() {
        return series;
    }

    /**
     * Creates an image button from an existing element object.
     * @param element
     */
    public ImageButton(Element element) {
        // Does not call setIcon, so series stays null and getIcon returns null for buttons built
        // this way.
        super(element);
    }

    
    public void setAjaxState(AjaxState state) {
        setAjaxState(state, true);
    }
    
    public void setAjaxState(AjaxState state, boolean changeEnabled) {
        m_changeEnabled = changeEnabled;
        // Cancelling first keeps a reset scheduled by an earlier success or failure from
        // overwriting the state set now.
        removeAjax.cancel();
        switch(state) {
            case FAILURE:
                removeStyleName("pending");
                addStyleName("failure");
                removeStyleName("success");
                // With changeEnabled false only the classes change, and the enabled flag stays as
                // the caller set it.
                if ( changeEnabled )
                    setEnabled(true);
                removeAjax.schedule(5000);
                break;
            case SUCCESS:
                removeStyleName("pending");
                removeStyleName("failure");
                addStyleName("success");
                if ( changeEnabled )
                    setEnabled(true);
                removeAjax.schedule(5000);
                break;
            case WAITING:
                addStyleName("pending");
                removeStyleName("failure");
                removeStyleName("success");
                if ( changeEnabled )
                    setEnabled(false);
                break;
            default:
                removeStyleName("pending");
                removeStyleName("failure");
                removeStyleName("success");
                if ( changeEnabled )
                    setEnabled(true);
                break;
        }
    }

    /**
     * Returns the same classes that setIcon applies, as one space-separated class attribute
     * string.
     */
    public static String getStyleNameFor(ImageButtonType type) {
        return "CssButton Svg " + type.toString();
    }
}
