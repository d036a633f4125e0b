/*
 * A styled clickable panel with an enabled flag that gates its click handlers, which shows Ajax
 * progress by swapping its text and CSS classes. setText records the label in textyText, so
 * setAjaxState and the removeAjax timer can restore it after a waiting, success or failure message
 * replaced the element's content. The enabled field is mirrored to a disabled class by
 * updateStyle, a hook that subclasses extend. Focus, blur and mouse-over/out handlers are kept in
 * the separate hm manager, while click handlers go through addDomHandler.
 */
package com.calretro.pacs.modules.gwt.nyui.client.button;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.impl.FocusImpl;

/**
 * Custom button class to make things nicer and easier.
 */
public class Button extends SimplePanel implements HasClickHandlers, HasAjaxStates,
        HasFocusHandlers, HasBlurHandlers, HasMouseOverHandlers, HasMouseOutHandlers {

    /**
     * Holds the focus, blur, mouse-over and mouse-out handlers; it is a different manager from the
     * widget's own, which addDomHandler uses.
     */
    protected final HandlerManager hm;

    public enum AjaxState {
        NONE, WAITING, SUCCESS, FAILURE
    }

    /**
     * For internal use only.
     */
    protected boolean enabled = true;
    /**
     * Last label passed to setText, restored after Ajax messages overwrite the element's text;
     * null until setText is called.
     */
    protected String textyText = null;

    /**
     * Runs once after a success or failure message to clear those classes and restore textyText;
     * only the no-argument constructor creates it.
     */
    Timer removeAjax;

    /**
     * Set by setEnabled(boolean, boolean) only when its second argument is true, so it keeps a
     * baseline apart from other enable changes.
     */
    protected boolean m_origEnabled = true;

    public Button() {
        // ensureInjected does nothing on repeat calls, so every instance can call it before
        // applying its class names.
        Resources.INSTANCE.cssCssButton().ensureInjected();
        Resources.INSTANCE.cssCssConfirmationButton().ensureInjected();

        setStyleName("Button");
        removeAjax = new Timer() {
            public void run() {
                Button.this.removeStyleName("failure");
                Button.this.removeStyleName("success");
                Button.this.setText(textyText);
            }
        };

        hm = new HandlerManager(this);
    }


    public Button(Element element) {
        super(element);
        
        // ORs the click bit into the events the element already sinks instead of replacing them.
        DOM.sinkEvents(getElement(), DOM.getEventsSunk(getElement())
                | Event.ONCLICK);

        // Routes the element's browser events to this widget's onBrowserEvent.
        Event.setEventListener(this.getElement(), this);
        String classAttr = element.getAttribute("class");
        // Substring test on the raw class attribute, so any class name containing disabled makes
        // the button start disabled.
        if (classAttr != null && classAttr.contains("disabled")) {
            this.setEnabled(false);
        }

        hm = new HandlerManager(this);

    }

    /**
     * Creates a button with label text.
     * @param text
     */
    public Button(String text) {
        this();
        setText(text);
    }

    /**
     * Creates a button with label text and assigns it a click handler.
     * @param text
     * @param handler
     */
    public Button(String text, ClickHandler handler) {
        this();
        setText(text);
        addClickHandler(handler);
    }
    
    public void setText(String text) {
        this.getElement().setInnerText(text);
        textyText = text;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    protected void updateStyle() {
        if (enabled) {
            removeStyleName("disabled");
        } else {
            addStyleName("disabled");
        }
    }
    
    /**
     * Each state sets the AjaxWaiting, success and failure classes together, so switching states
     * never leaves two of them applied. FAILURE and SUCCESS show a localized message and schedule
     * removeAjax for 5000 ms, which then restores textyText; NONE restores it at once.
     */
    public void setAjaxState(AjaxState state) {
        switch(state) {
            case FAILURE:
                setEnabled(true);
                removeStyleName("AjaxWaiting");
                addStyleName("failure");
                removeStyleName("success");
                this.getElement().setInnerText(Messages.INSTANCE.AJAX_BUTTON_FAILED());
                removeAjax.schedule(5000);
                this.getElement().getStyle().clearWidth();
                break;
            case SUCCESS:
                setEnabled(true);
                removeStyleName("AjaxWaiting");
                addStyleName("success");
                removeStyleName("failure");
                this.getElement().setInnerText(Messages.INSTANCE.AJAX_BUTTON_SUCCESSFUL());
                removeAjax.schedule(5000);
                this.getElement().getStyle().clearWidth();
                break;
            case WAITING:
                // Pins the current rendered width in pixels before the label is replaced by a
                // non-breaking space, so a 120 px button stays 120 px while waiting; the other
                // states clear this width.
                this.getElement().getStyle().setWidth(getOffsetWidth(), Style.Unit.PX);
                this.getElement().setInnerHTML("&nbsp;"); 
                addStyleName("AjaxWaiting");
                removeStyleName("failure");
                removeStyleName("success");
                setEnabled(false);
                break;
            default:
                setEnabled(true);
                removeStyleName("AjaxWaiting");
                removeStyleName("failure");
                removeStyleName("success");
                this.getElement().setInnerText(textyText);
                this.getElement().getStyle().clearWidth();
                break;
        }
    }
    
    /**
     * Reads the live element text, so during an Ajax state it returns the status message or the
     * non-breaking space rather than textyText.
     */
    public String getText() {
        return this.getElement().getInnerText();
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateStyle();
    }
    
    public void setEnabled(boolean enabled, boolean orig) {
        this.enabled = enabled;
        updateStyle();
        
        if ( orig )
            m_origEnabled = enabled;
    }
    
    public boolean isOrigEnabled() {
        return m_origEnabled;
    }

    /**
     * The given handler is wrapped: it runs only while enabled is true, it may be null, and the
     * click is stopped from bubbling in every case, even when disabled.
     */
    public HandlerRegistration addClickHandler(final ClickHandler handler) {
        return addDomHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if(enabled) {
                    if(handler != null) {
                        handler.onClick(event);
                    }
                }
                event.stopPropagation();
            }
        }, ClickEvent.getType());
    }


    /**
     * Builds a synthetic click at the widget's absolute top-left and dispatches it to this
     * widget's click handlers, so the enabled check in addClickHandler still applies.
     */
    public void click() {
        ClickEvent.fireNativeEvent(Document.get()
                .createClickEvent(0, this.getAbsoluteLeft(), this.getAbsoluteTop(), this.getAbsoluteLeft(), this.getAbsoluteTop(), false, false, false, false),
                this);
    }
    
    public void setFocus(boolean focus) {
        if(focus) {
            FocusImpl.getFocusImplForPanel().focus(this.getElement());
        } else {
            FocusImpl.getFocusImplForPanel().blur(this.getElement());
        }
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // ORing into the sunk events keeps earlier subscriptions such as ONCLICK active; the other
        // add methods below do the same for their event bit.
        DOM.sinkEvents(getElement(), DOM.getEventsSunk(getElement()) | Event.ONFOCUS);
        return this.hm.addHandler(FocusEvent.getType(), handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        DOM.sinkEvents(getElement(), DOM.getEventsSunk(getElement()) | Event.ONBLUR);
        return this.hm.addHandler(BlurEvent.getType(), handler);
    }

    public HandlerRegistration addMouseOutHandler(MouseOutHandler handler) {
        DOM.sinkEvents(getElement(), DOM.getEventsSunk(getElement()) | Event.ONMOUSEOUT);
        return this.hm.addHandler(MouseOutEvent.getType(), handler);
    }
    
    public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
        DOM.sinkEvents(getElement(), DOM.getEventsSunk(getElement()) | Event.ONMOUSEOVER);
        return this.hm.addHandler(MouseOverEvent.getType(), handler);
    }
}
