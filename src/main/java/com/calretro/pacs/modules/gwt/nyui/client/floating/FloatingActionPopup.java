/*
 * Shows a widget in a popup that can sit beside another widget, be dragged by a handle, or drift
 * after the mouse while its pin toggle is released. Placement goes through getPopupCoordinates,
 * then sanitizeLeft and sanitizeTop to clamp into the window, then either a direct
 * setPopupPosition or a top/left animation; widget-relative moves are delayed through the shared
 * FloatTimer. A drag turns the popup element into a full-window glass on mouse down, moves the
 * inner wrapper with each mouse move, and restores size, padding and position on mouse up.
 * showPopup registers the body mouse-move handler that hidePopup removes, and the static fields
 * are shared by every instance.
 */
package com.calretro.pacs.modules.gwt.nyui.client.floating;

import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.HeightAnimation;
import com.calretro.pacs.modules.gwt.animator.client.LeftAnimation;
import com.calretro.pacs.modules.gwt.animator.client.OpacityAnimation;
import com.calretro.pacs.modules.gwt.animator.client.TopAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.animator.client.WidthAnimation;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.BodyEventProxy;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.HasResizeHandlers;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The PopupPanel element is the outer glass; wrapper holds the drag handle above panel, and panel
 * holds the hosted widget.
 */
public class FloatingActionPopup extends PopupPanel implements HasResizeHandlers {

    /* ======================================================================
     * Variables
     * ====================================================================== */

    private static final int GAP = 15;

    /**
     * Holds the hosted widget; the show and hide animations run on this panel, not on the popup
     * element.
     */
    private VerticalPanel panel;
    /**
     * Pending lazy-follow check, replaced on every new mouse coordinate while the pin is up; a
     * mouse-over on the popup cancels it.
     */
    private Timer lazyFollowTimer;
    /**
     * Milliseconds after the last distinct mouse position before the lazy-follow check runs, since
     * each new position reschedules it.
     */
    private static final int LAZY_FOLLOW_DELAY = 400;

    private final int DRAG_TRESHOLD = 2;

    /**
     * True from a mouse down on the handle until the next mouse up, or a click while inDrag is
     * set; it gates MouseMove and stops the handle's move handler from cancelling ft.
     */
    private boolean buttonDown = false;

    public boolean isButtonDown() {
        return buttonDown;
    }

    public void setButtonDown(boolean down) {
        this.buttonDown = down;
    }

    /**
     * Moves the wrapper by the pointer's change since the previous step, adding that change to the
     * wrapper's current absolute position.
     */
    public void MouseMove(MouseMoveEvent event) {
        if( !this.buttonDown ) {
            return;
        }
        int left = event.getClientX();
        int top = event.getClientY();

        int l = wrapper.getAbsoluteLeft();
        int t = wrapper.getAbsoluteTop();

        // E.g. dragCoord (100,50), pointer (110,55) and wrapper at (200,80) give a new left/top of
        // (210,85).
        l = l + left - dragCoord.getX().intValue();
        t = t + top - dragCoord.getY().intValue();

        wrapper.getElement().getStyle().setLeft(l, Style.Unit.PX);
        wrapper.getElement().getStyle().setTop(t, Style.Unit.PX);

        l = wrapper.getAbsoluteLeft();
        t = wrapper.getAbsoluteTop();

        // Storing the current pointer makes the next event move by its own step only, not by the
        // total since the drag started.
        dragCoord.setX(left);
        dragCoord.setY(top);
    }

    /**
     * When true, mouse up or click removes the drag move handler and resets this flag.
     */
    private boolean inDrag = false;

    private FlowPanel handle;
    /**
     * While it is down, moveToWidget and lazy-follow leave the popup where it is.
     */
    private ImageButtonToggle pin;

    /**
     * Static, so one slot for each registration across all instances; moveEventRegistration is set
     * in showPopup and cleared in hidePopup, dragMoveEventRegistration is overwritten on each
     * handle mouse down.
     */
    private static HandlerRegistration moveEventRegistration, dragMoveEventRegistration;

    /**
     * Last distinct mouse position seen by the body handler, starting at (0,0); the lazy-follow
     * timer reads it when it fires, so it sees the latest position, not the one that scheduled it.
     */
    private static Coord prevCoord = new Coord(0, 0);

    /**
     * dragCoord is the pointer position of the previous drag step in client coordinates; MouseMove
     * reads it only while buttonDown, which the handle's mouse down sets together with it.
     */
    private static Coord dragCoord, mouseRelInPopup;

    /**
     * During a drag this is absolutely positioned and fixed in size inside the window-sized popup.
     */
    private FlowPanel wrapper;

    /**
     * Wrapper size measured at drag start and written back to the popup element on mouse up.
     */
    private int popupW;
    private int popupH;

    /**
     * Inline padding of the popup element before a drag, written back unchanged on mouse up.
     */
    private String popupPad;

    /* ======================================================================
     * Constructors
     * ====================================================================== */

    public FloatingActionPopup(Widget widget) {

        // Logs change events bubbling up from the hosted widget; the second handler below logs the
        // event itself.
        widget.addDomHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                Debug.console("Accession Container changed");
            }
        }, ChangeEvent.getType());

        // Injects the stylesheet so the class names set below take effect.
        Resources.INSTANCE.cssFloatingActionPopup().ensureInjected();

        // PopupPanel then hides itself when the browser history changes.
        setAutoHideOnHistoryEventsEnabled(true);

        widget.addDomHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                Debug.console(event.toString());
            }
        }, ChangeEvent.getType());

        wrapper = new FlowPanel();
        panel = new VerticalPanel();
        handle = new FlowPanel();

        panel.add(widget);
        wrapper.add(handle);
        wrapper.add(panel);

        setWidget(wrapper);
        // Clips content that extends beyond the popup element, such as the panel while it
        // animates.
        getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);

        setStyleName("FloatingActionGlass");
        widget.addStyleName("Widget");
        handle.addStyleName("Handle");
        wrapper.setStyleName("FloatingActionPopup");

        pin = new ImageButtonToggle(ImageButtonType.TOGGLE_PIN,
                Messages.INSTANCE.SPLIT_POPUP_TOGGLE_MOVE());
        // The pin starts pressed, so following is off until the user releases it.
        pin.setDown(true, true);

        handle.add(pin);

        addDomHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                // We halt the lazyFollow timer as soon as the mouse hits the
                // popup, only to be run
                // again at another animation point.
                if (lazyFollowTimer != null) {
                    lazyFollowTimer.cancel();
                }
            }
        }, MouseOverEvent.getType());

        // Starts a drag: the popup element becomes an unpadded, window-sized glass at 0,0 that
        // catches mouse moves anywhere, while the wrapper keeps its size and screen position
        // through absolute left/top.
        handle.addDomHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent event) {
                dragCoord = new Coord(event.getClientX(), event.getClientY());
                // Measured before the popup is moved and resized, since those changes can alter
                // these values.
                int wx = FloatingActionPopup.this.wrapper.getOffsetWidth();
                int wy = FloatingActionPopup.this.wrapper.getOffsetHeight();
                int px = FloatingActionPopup.this.wrapper.getAbsoluteLeft();
                int py = FloatingActionPopup.this.wrapper.getAbsoluteTop();
                FloatingActionPopup.this.popupPad = FloatingActionPopup.this.getElement().getStyle().getPadding();
                FloatingActionPopup.this.getElement().getStyle().setPadding(0, Style.Unit.PX);
                FloatingActionPopup.this.setPopupPosition(0, 0);
                FloatingActionPopup.this.getElement().getStyle().setWidth(Window.getClientWidth(), Style.Unit.PX);
                FloatingActionPopup.this.getElement().getStyle().setHeight(Window.getClientHeight(), Style.Unit.PX);
                FloatingActionPopup.this.popupW = wx;
                FloatingActionPopup.this.popupH = wy;
                FloatingActionPopup.this.wrapper.setSize(wx + "px", wy + "px");
                FloatingActionPopup.this.wrapper.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
                FloatingActionPopup.this.wrapper.getElement().getStyle().setLeft(px, Style.Unit.PX);
                FloatingActionPopup.this.wrapper.getElement().getStyle().setTop(py, Style.Unit.PX);
                FloatingActionPopup.this.buttonDown = true;
                // Moves reach MouseMove through the popup element, which now covers the window;
                // preventDefault and stopPropagation keep the browser and ancestor handlers from
                // acting on them.
                dragMoveEventRegistration = FloatingActionPopup.this.addDomHandler(new MouseMoveHandler() {
                    @Override
                    public void onMouseMove(MouseMoveEvent event) {
                        FloatingActionPopup.this.MouseMove(event);
                        event.preventDefault();
                        event.stopPropagation();
                    }
                }, MouseMoveEvent.getType());
                // Stops the browser's default mouse-down handling, such as starting a text
                // selection.
                event.preventDefault();
            }
        }, MouseDownEvent.getType());

        // While no drag is active, moving over the handle cancels a pending FloatTimer move, so a
        // scheduled widget-relative move does not happen while the mouse is on the handle.
        handle.addDomHandler(new MouseMoveHandler() {
            @Override
            public void onMouseMove(MouseMoveEvent event) {
                if(FloatingActionPopup.this.buttonDown) {
                    return;
                }
                if (ft.isRunning()) {
                    ft.cancel();
                }
            }
        }, MouseMoveEvent.getType());

        // Ends a drag by undoing mouse down: the popup element goes to the wrapper's last screen
        // position and takes back the saved size and padding, and the wrapper's inline size and
        // position are cleared so it flows inside the popup again.
        handle.addDomHandler(new MouseUpHandler() {
            @Override
            public void onMouseUp(MouseUpEvent event) {
                final int x = FloatingActionPopup.this.wrapper.getElement().getAbsoluteLeft();
                final int y = FloatingActionPopup.this.wrapper.getElement().getAbsoluteTop();
                // The 5 px shift applies to both axes; e.g. a wrapper at (210,85) puts the popup
                // at (205,80).
                FloatingActionPopup.this.getElement().getStyle().setLeft(x - 5, Style.Unit.PX);
                FloatingActionPopup.this.getElement().getStyle().setTop(y - 5, Style.Unit.PX);
                FloatingActionPopup.this.getElement().getStyle().setWidth(FloatingActionPopup.this.popupW, Style.Unit.PX);
                FloatingActionPopup.this.getElement().getStyle().setHeight(FloatingActionPopup.this.popupH, Style.Unit.PX);
                FloatingActionPopup.this.getElement().getStyle().setProperty("padding", FloatingActionPopup.this.popupPad);
                FloatingActionPopup.this.wrapper.getElement().getStyle().clearHeight();
                FloatingActionPopup.this.wrapper.getElement().getStyle().clearWidth();
                FloatingActionPopup.this.wrapper.getElement().getStyle().clearLeft();
                FloatingActionPopup.this.wrapper.getElement().getStyle().clearTop();

                if (FloatingActionPopup.this.inDrag){

                    FloatingActionPopup.this.inDrag = false;
                    if (dragMoveEventRegistration != null) {
                        Debug.console("remove");
                        dragMoveEventRegistration.removeHandler();
                    }
                }
                // Cleared whatever inDrag is, so any later mouse move returns early in MouseMove.
                FloatingActionPopup.this.buttonDown = false;
            }
        }, MouseUpEvent.getType());

        // Resets the same drag state as mouse up, but only when inDrag is set.
        handle.addDomHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (FloatingActionPopup.this.inDrag){
                    FloatingActionPopup.this.inDrag = false;
                    if (dragMoveEventRegistration != null) {
                        dragMoveEventRegistration.removeHandler();
                    }
                    FloatingActionPopup.this.buttonDown = false;
                }

            }
        }, ClickEvent.getType());
    }

    /* ======================================================================
     * Methods
     * ====================================================================== */

    /**
     * Returns true when the panel would overflow the right edge of the client window.
     */
    private boolean doesPopupFitsOnRight() {
        // True means overflow, measured from where the panel is now, not from the target widget;
        // e.g. left 900, width 200, window 1000: 900+15+200+20=1135, which exceeds 1000.
        return panel.getAbsoluteLeft() + GAP + panel.getOffsetWidth() + 20 > Window.getClientWidth();
    }

    /**
     * Returns the popup coordinates depending on the width of the popup. If the popup is too
     * big to fit on the right side of the widget, it is placed on the left side instead.
     *
     * @param w
     * @return
     */
    private Coord getPopupCoordinates(Widget w) {
        // Uses the popup's current rendered width.
        int width = getOffsetWidth();

        int target_left;
        // Overflow puts the popup GAP pixels left of the widget, otherwise GAP pixels right of it;
        // e.g. widget left 300, width 100, popup width 200 gives 85 on the left side or 415 on the
        // right.
        if (doesPopupFitsOnRight()) {
            target_left = w.getAbsoluteLeft() - GAP - width;
        } else {
            target_left = w.getAbsoluteLeft() + w.getOffsetWidth() + GAP;
        }
        // The top sits 15 px below the widget's top edge on either side.
        int target_top = w.getAbsoluteTop() + 15;
        return new Coord(target_left, target_top);
    }

    /**
     * Makes sure the popup is always horizontally inside the client window area.
     *
     * @param targetLeft - The raw target left position in window coordinates.
     *
     * @return
     */
    public int sanitizeLeft(int targetLeft) {
        // The left edge is clamped first, then any overflow past the right edge is subtracted, so
        // for a popup wider than the window the right edge wins and the result goes negative.
        if (targetLeft < 0) {
            targetLeft = 0;
        }
        // E.g. 900 with width 200 in a 1000 px window gives xDiff 100 and a result of 800.
        int xDiff = targetLeft + getOffsetWidth() - Window.getClientWidth();
        if (xDiff > 0) {
            targetLeft -= xDiff;
        }
        return targetLeft;
    }

    /**
     * Makes sure the popup is always vertically inside the client window area.
     *
     * @param targetTop - The raw target top position in window coordinates.
     *
     * @return
     */
    public int sanitizeTop(int targetTop) {
        // Same two steps vertically; e.g. -20 becomes 0, and 650 with height 200 in a 700 px
        // window becomes 500.
        if (targetTop < 0) {
            targetTop = 0;
        }
        int yDiff = targetTop + getOffsetHeight() - Window.getClientHeight();
        if (yDiff > 0) {
            targetTop -= yDiff;
        }
        return targetTop;
    }

    /**
     * Deferred move to a stored position; setPos can change the target while the timer is pending,
     * and run uses whichever position is current when it fires.
     */
    class FloatTimer extends Timer {
        private int x, y;

        FloatTimer(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Leaves the position at 0,0 until setPos is called.
         */
        FloatTimer() {
        }

        void setPos(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            FloatingActionPopup.this.updatePopupPosition(x, y);
        }
    }

    /**
     * One timer per popup for widget-relative moves; the handle's mouse move handler can cancel
     * it.
     */
    private FloatTimer ft = new FloatTimer();

    /**
     * Moves the popup to the widget w.
     *
     * @param w - Widget
     */
    public void updatePopupPosition(Widget w) {
        // Scheduling only when idle means later calls within 700 ms of the first do not delay the
        // move; they only replace its target, so the popup goes to the last widget asked for.
        Coord popupCoordinates = this.getPopupCoordinates(w);
        ft.setPos(popupCoordinates.getX().intValue(), popupCoordinates.getY().intValue());
        if (!ft.isRunning()) {
            ft.schedule(700);
        }
    }

    /**
     * Moves the popup to x,y coordinates.
     *
     * @param targetLeft
     * @param targetTop
     */
    public void updatePopupPosition(int targetLeft, int targetTop) {
        // Clamping uses the current offset size, so the end position keeps the whole popup inside
        // the window.
        targetLeft = sanitizeLeft(targetLeft);
        targetTop = sanitizeTop(targetTop);

        // A hidden popup is placed directly, since there is nothing visible to animate.
        if (!isShowing()) {
            this.setPopupPosition(targetLeft, targetTop);
            return;
        }

        List<Animation> animations = new ArrayList<Animation>();
        animations.add(new TopAnimation(new UnitValue(targetTop, Style.Unit.PX)));
        animations.add(new LeftAnimation(new UnitValue(targetLeft, Style.Unit.PX)));
        Animator.animate(this, animations);
    }

    /**
     * Shows the popup panel at position 0,0.
     */
    public void showPopup() {
        showPopup(0, 0);
    }

    /**
     * Shows the popup panel next to widget w.
     *
     * @param w
     */
    public void showPopup(Widget w) {
        // Same placement rules as updatePopupPosition(Widget), but applied at once without
        // FloatTimer.
        Coord popupCoordinates = this.getPopupCoordinates(w);
        this.showPopup(popupCoordinates.getX().intValue(), popupCoordinates.getY().intValue());
    }

    /**
     * Shows the popup panel at positions X,Y.
     *
     * @param x
     * @param y
     */
    public void showPopup(int x, int y) {
        // Clamped before showing, using the popup's size at that moment.
        final int X = sanitizeLeft(x);
        final int Y = sanitizeTop(y);

        // PositionCallback runs with the measured size before the popup becomes visible; the size
        // is not used here.
        this.setPopupPositionAndShow(new PositionCallback() {
            @Override
            public void setPosition(int offsetWidth, int offsetHeight) {
                List<Animation> animations = new ArrayList<Animation>();
                animations.add(new WidthAnimation(new UnitValue(0, Style.Unit.PX), new UnitValue(1, Style.Unit.PX), true));
                animations.add(new OpacityAnimation(0.0, 1d));

                FloatingActionPopup.this.setPopupPosition(X, Y);
                FloatingActionPopup.this.setVisible(true);
                // Body-wide mouse moves drive lazy-follow; the registration is kept in the static
                // field so hidePopup can remove it.
                moveEventRegistration = BodyEventProxy.get().addMouseMoveHandler(new MouseMoveHandler() {
                    @Override
                    public void onMouseMove(final MouseMoveEvent event) {
                        // We only have to act upon mouse move events when the mouse has moved from the previous coordinate.
                        if (!new Coord(event.getClientX(), event.getClientY()).equals(prevCoord)) {
                            if (lazyFollowTimer != null && lazyFollowTimer.isRunning()) lazyFollowTimer.cancel();

                            prevCoord = new Coord(event.getClientX(), event.getClientY());
                            if (!pin.isDown()) {
                                // Each new coordinate replaces the pending timer, so the check
                                // runs once the mouse has stayed still for LAZY_FOLLOW_DELAY ms.
                                lazyFollowTimer = new Timer() {
                                    @Override
                                    public void run() {
                                        // Moves only when the last recorded pointer is outside the
                                        // popup's box, sending it to the pointer plus GAP; e.g. a
                                        // pointer at (400,300) targets (415,315) before clamping.
                                        if (getElement().getAbsoluteLeft() > prevCoord.getX().intValue()
                                                || getElement().getAbsoluteRight() < prevCoord.getX().intValue() ||
                                                getElement().getAbsoluteTop() > prevCoord.getY().intValue() ||
                                                getElement().getAbsoluteBottom() < prevCoord.getY().intValue()) {
                                            updatePopupPosition(prevCoord.getX().intValue()+GAP, prevCoord.getY().intValue()+GAP);
                                        }
                                    }
                                };
                                lazyFollowTimer.schedule(LAZY_FOLLOW_DELAY);
                            }
                        }
                    }
                });

                // The panel's entrance animations start after the popup is positioned and the body
                // handler is registered.
                Animator.animate(panel, animations);
            }
        });
    }

    /**
     * Hides the popup. First plays an animation and after that calls the super's hide method.
     */
    public void hidePopup() {
        // Removed first so lazy-follow cannot move the popup while it closes; nulling it makes a
        // second hide skip the removal.
        if (moveEventRegistration != null) {
            moveEventRegistration.removeHandler();
            moveEventRegistration = null;
        }

        List<Animation> animations = new ArrayList<Animation>();
        animations.add(new HeightAnimation(new UnitValue(0, Style.Unit.PX), false));
        animations.add(new OpacityAnimation(0.0, 1d));

        // The actual hide waits for the panel animation to finish; clearing the inline height lets
        // the panel size itself freely the next time it is shown.
        Animator.animate(panel, animations, new AnimationCallback() {
            @Override
            public void onBeforeAnimation() {
            }

            @Override
            public void onAnimationCompleted() {
                panel.getElement().getStyle().clearHeight();
                FloatingActionPopup.super.hide();
            }
        });
    }

    /**
     * Moves this popup to the widget w.
     */
    public void moveToWidget(Widget w) {
        // Pinned popups stay put; otherwise the move takes the delayed FloatTimer path.
        if (!pin.isDown()) updatePopupPosition(w);
    }

    /**
     * Handlers go on this popup's own handler manager, so they run only for ResizeEvents fired on
     * this popup.
     */
    @Override
    public HandlerRegistration addResizeHandler(ResizeHandler handler) {
        return addHandler(handler, ResizeEvent.getType());
    }
}
