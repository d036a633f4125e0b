/*
 * Adds rectangle drag-selection to a host widget by listening to the host's mouse events. A left
 * mouse down creates a Lasso at the pointer but does not show it yet. Once the pointer moves more
 * than the threshold on either axis, the mouse-move handler attaches the rectangle to the host and
 * resizes it. Mouse up or click then records whether Shift was held, fires a ValueChangeEvent
 * carrying the Lasso from this selector, and removes the rectangle. The handlers coordinate only
 * through buttonDown, inDrag and lasso. Mouse out removes the rectangle without firing.
 */
package com.calretro.pacs.modules.gwt.nyui.client.lasso;

import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.google.gwt.core.client.JavaScriptException;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

/**
 * Composant visant à implementer les fonctionnalités de selection type lasso.
 * Pour se faire, on attache un composant LassoSelector à un widget et 
 * c'est lui qui s'occupera de générer et gérer le lasso.
 * 
 * 
 */
public class LassoSelector extends Composite implements HasValueChangeHandlers<Lasso> {
    private Widget host;
    /**
     * True from a left mouse down until mouse up, click, or a move without the left button during
     * a drag. The move handler does nothing unless it is set.
     */
    private boolean buttonDown;
    /**
     * Set by enableLasso and cleared by disableLasso. It decides whether a release fires an event,
     * and it blocks a new mouse down from replacing a lasso that is still being dragged.
     */
    private boolean inDrag;
    /**
     * Null until the first left mouse down and replaced on each later one. The move handler reads
     * it only after buttonDown is set, which happens only in the mouse-down handler that creates
     * it.
     */
    private Lasso lasso;
    /**
     * Pixels measured on each axis separately. For example, with a start of (100,100), a move to
     * (115,125) begins a drag because dy is 25, but a move to (115,118) does not.
     */
    private final int DRAG_TRESHOLD = 20;
    
    /**
     * Constructeur principal.
     *  
     * @param widget
     *          Le widget au quel le LassoSelector sera attaché.
     */
    public LassoSelector(Widget widget) {
        buttonDown = false;
        inDrag = false;
        host = widget;   
        Resources.INSTANCE.cssLasso().ensureInjected();
        
        widget.addDomHandler(new MouseMoveHandler() {
            @Override
            public void onMouseMove(MouseMoveEvent event) {
                // Ignoring moves until buttonDown is set also ensures lasso is not null below.
                if (!buttonDown) return;
                
                // If the left button is no longer reported during a drag, the drag ends as on
                // mouse up. Additive is not set here, so it keeps its value, which is false on a
                // new Lasso.
                if (!(event.getNativeButton() == NativeEvent.BUTTON_LEFT) && inDrag) {
                    ValueChangeEvent.fire(LassoSelector.this, lasso);
                    disableLasso();
                    buttonDown = false;
                    return;
                }
                else {
                    // Coordinates are relative to the host element, the same space as the Lasso's
                    // start point and its top/left styles.
                    int relx = event.getRelativeX(host.getElement());
                    int rely = event.getRelativeY(host.getElement());
                    
                    // Once inDrag is true, resizing continues even if the pointer returns within
                    // the threshold of the start point.
                    if (Math.abs(relx - lasso.getDragStartCoord().getX().intValue()) > DRAG_TRESHOLD
                            || Math.abs(rely - lasso.getDragStartCoord().getY().intValue()) > DRAG_TRESHOLD || inDrag) {
                        // Runs on every qualifying move.
                        enableLasso(relx, rely);
                        lasso.updateSize(relx, rely);
                    }
                }
                
                event.preventDefault();
            }
        }, MouseMoveEvent.getType());
        
        widget.addDomHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent event) {
                // A press during an active drag is ignored, so the current lasso is kept.
                if (event.getNativeButton() == NativeEvent.BUTTON_LEFT && !inDrag) {
                    buttonDown = true;
                    
                    if (lasso != null && lasso.isAttached()) {
                        disableLasso(); 
                    }
                    
                    // The new Lasso is not added to the DOM here, so a press without a drag never
                    // draws a rectangle.
                    lasso = new Lasso(host, event.getRelativeX(host.getElement()), event.getRelativeY(host.getElement()));
                    event.preventDefault();
                }
            }
        }, MouseDownEvent.getType());
        
        // Si un lasso était en drag, on fire l'event et on retire le lasso
        widget.addDomHandler(new MouseUpHandler() {
            @Override
            public void onMouseUp(MouseUpEvent event) {
                // Both mouse up and click run this check. disableLasso clears inDrag, so whichever
                // handler runs first fires the event and the other does not fire again.
                if (inDrag) {
                    // Shift held at release makes the selection additive for the listeners.
                    lasso.setAdditive(event.getNativeEvent().getShiftKey());
                    ValueChangeEvent.fire(LassoSelector.this, lasso);
                    disableLasso();
                }
                
                // Cleared even when no drag took place, such as after a plain click.
                buttonDown = false;
            }
        }, MouseUpEvent.getType());
        
        widget.addDomHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (inDrag) {
                    lasso.setAdditive(event.getNativeEvent().getShiftKey());
                    ValueChangeEvent.fire(LassoSelector.this, lasso);
                    disableLasso();
                }
                
                buttonDown = false;
            }
        }, ClickEvent.getType());
        
        widget.addDomHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                // buttonDown is left unchanged, so if the button is still held, a later move past
                // the threshold from the original start point attaches the rectangle again.
                disableLasso();
            }
        }, MouseOutEvent.getType());
    }
    
    /**
     * The lasso element is appended directly to the host's DOM element. Appending an element that
     * is already a child only moves it, so repeated calls leave a single rectangle.
     */
    private void enableLasso(int currentX, int currentY) {
        inDrag = true;
        host.getElement().getStyle().setCursor(Style.Cursor.CROSSHAIR);
        
        if (!lasso.isAttached()) {
            host.getElement().appendChild(lasso.getElement());
        }
    }
    
    /**
     * Does nothing unless a drag is active. Clearing inDrag first means later calls return at
     * once. A removeChild failure is caught and ignored.
     */
    private void disableLasso() {
        if (inDrag) {
            inDrag = false;
            try {
                host.getElement().removeChild(lasso.getElement());
                host.getElement().getStyle().clearCursor();
            }
            catch (JavaScriptException e) {
                // Non attaché
            }
        }
    }
    
    /**
     * Sert généralement au Host pour obtenir la valeur du lasso dessiné (Lasso Object).
     */
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Lasso> handler) {
        // Listeners receive the Lasso itself: isSelected tests a widget against the rectangle, and
        // isAdditive reports whether Shift was held.
        return addHandler(handler, ValueChangeEvent.getType());
    }
}
