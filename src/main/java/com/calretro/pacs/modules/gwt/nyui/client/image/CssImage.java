/*
 * Builds an empty HTML widget that is styled by a CSS class and used as a clickable image. Click
 * handlers are bound to the widget's own element. The enabled state is not held in a field: it
 * lives only in the "disabled" style name, which setEnable adds or removes and isEnabled reads
 * back.
 */
package com.calretro.pacs.modules.gwt.nyui.client.image;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;

/**
 * Une classe génération pour les images avec style CSS.
 * 
 *
 */
public class CssImage extends Composite implements HasClickHandlers {
    private HTML base;
    
    public CssImage() {
        base = new HTML();
        initWidget(base);
    }
    
    /**
     * Construit une image CSS.
     * 
     * @param cssClassName
     *          La class CSS que l'on veut donner.
     */
    public CssImage(String cssClassName) {
        this();
        if (cssClassName != null && !cssClassName.isEmpty()) {
            base.addStyleName(cssClassName);
        }
        // Only the one-argument constructor sets inline-block, which lets CSS width and height
        // rules apply to the empty inline element. The no-argument constructor leaves the default
        // display.
        base.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
    }
    
    @Override
    public HandlerRegistration addClickHandler(ClickHandler handler) {
        // addDomHandler binds the native click event to this widget's element.
        return addDomHandler(handler, ClickEvent.getType());
    }
    
    public void setEnable(boolean enabled) {
        if (enabled) {
            removeStyleName("disabled");
        }
        else {
            addStyleName("disabled");
        }
    }
    
    public boolean isEnabled() {
        // Checks the whole space-separated style-name string for the substring, so any style added
        // elsewhere whose name contains "disabled" also reads as disabled.
        return !getStyleName().contains("disabled");
    }
}
