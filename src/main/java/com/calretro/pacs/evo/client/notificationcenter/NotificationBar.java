/*
 * Shows one notification at a time in a popup bar at the top of the window and holds the rest in
 * three priority queues. display either puts an incoming notification into a queue or makes it
 * current: it crossfades the message text between two labels, builds the buttons, rolls the bar
 * down and may start an auto-dismiss timer. dismiss clears the current notification and takes the
 * next one from the exception queue, then the critical queue, then the normal queue, and hides the
 * bar once all three are empty. A notification with an embedded widget shows a wait panel until
 * the widget's callback succeeds; only then are the widget, its title and its buttons filled in.
 * The visible flag, currentNotification, transition and timer are shared by these paths, and each
 * display or dismiss cancels the pending transition and timer first.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.evo.client.notificationcenter.Notification.ButtonParams;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.Animator.CssProperty;
import com.calretro.pacs.modules.gwt.animator.client.Animator.Transition;
import com.calretro.pacs.modules.gwt.animator.client.Animator.TransitionTiming;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.animation.client.Animation;
import com.google.gwt.core.client.Callback;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Event.NativePreviewEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.SimplePanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Extends PopupPanel so the bar can be positioned and shown over the page; RequiresResize lets a
 * parent pass resize calls on to an embedded widget.
 */
public class NotificationBar extends PopupPanel implements RequiresResize {
    /**
     * Pixel value used as the line height of the first label and of the label container.
     */
    private int BAR_HEIGHT = 50;
    /**
     * Auto-dismiss threshold: display schedules a dismissal timer only when the requested duration
     * is longer than this animation length.
     */
    private int ANIMATION_DURATION = TransitionTiming.getDefaultAnimationLength();

    private Label messageLabel1;
    private Label messageLabel2;
    private FlowPanel bottomBar;
    private FlowPanel labelContainer;
    private FlowPanel panel;
    private FlowPanel buttonContainer;
    private SimplePanel widgetContainer;
    private StatusBar statusBar;
    private WaitPanel waitPanel;
    FlowPanel icon;
    private PopupPanel glass;
    /**
     * Set to true when the roll-down animation starts and to false when the roll-up starts; hide,
     * scrollLabel and setMessageText all read it.
     */
    private boolean visible = false;
    private ClickHandler clickHandler;

    private ExceptionDetailsPopup exceptionDetails;

    /**
     * Null between a dismiss and the next display, which lets dismiss pass a queued notification
     * straight to display without it being queued again.
     */
    private Notification currentNotification;
    /**
     * Each queue is a PriorityQueue with no comparator, so it orders by Notification's natural
     * ordering; dismiss drains exceptionQueue first, then criticalQueue, then this one.
     */
    private Queue<Notification> notificationQueue = new PriorityQueue<>();
    private Queue<Notification> criticalQueue = new PriorityQueue<>();
    private Queue<Notification> exceptionQueue = new PriorityQueue<>();
    /**
     * Set by scrollLabel and reset on each display; the auto-dismiss timer waits while text is
     * scrolling and the first pass has not finished.
     */
    private boolean isTextScrolling = false;
    private boolean scrolledOnce = false;
    private Animation transition;
    /**
     * Set when the label transition is cancelled mid-run, so that the next setMessageText swaps
     * the text instantly; it is cleared right after that run starts.
     */
    private boolean transitionCancelled;

    private Timer timer;

    /**
     * The click handlers read these fields when they fire, so they always use the params stored by
     * the latest setButtons call.
     */
    private ButtonParams confirmButtonParams;
    private ButtonParams cancelButtonParams;

    private Button confirmButton;
    private Button cancelButton;

    public NotificationBar() {
        messageLabel1 = new Label();
        messageLabel2 = new Label();
        icon = new FlowPanel();
        labelContainer = new FlowPanel();
        panel = new FlowPanel();
        bottomBar = new FlowPanel();
        buttonContainer = new FlowPanel();
        glass = new PopupPanel();
        widgetContainer = new SimplePanel();
        statusBar = new StatusBar();

        // Gives the message text a line height equal to the bar height.
        messageLabel1.getElement().getStyle().setLineHeight(BAR_HEIGHT, Unit.PX);
        labelContainer.getElement().getStyle().setLineHeight(BAR_HEIGHT, Unit.PX);

        this.setStyleName("NotificationBar");

        waitPanel = new WaitPanel();

        widgetContainer.setStyleName("WidgetContainer");
        // The widget area starts collapsed at max-height 0; the max-height and margin transitions
        // animate it once onSuccess raises the limit.
        widgetContainer.getElement().getStyle().setPropertyPx("maxHeight", 0);
        Animator.addTransitionProperty(widgetContainer, Arrays.asList(new Transition(CssProperty.MAXHEIGHT, new TransitionTiming()), new Transition(CssProperty.MARGIN, new TransitionTiming())));

        messageLabel1.setStyleName("Label");
        messageLabel2.setStyleName("Label");
        // messageLabel1 has no inline opacity at this point, so the first setMessageText call
        // takes the else branch and fades messageLabel2 in.
        messageLabel2.getElement().getStyle().setOpacity(0);
        labelContainer.setStyleName("LabelContainer");
        buttonContainer.setStyleName("ButtonContainer");
        bottomBar.setStyleName("BottomBar");
        glass.setStyleName("Glass");

        labelContainer.add(waitPanel);
        labelContainer.add(messageLabel1);
        labelContainer.add(messageLabel2);
        waitPanel.setVisible(false);
        bottomBar.add(statusBar);
        bottomBar.add(buttonContainer);
        panel.add(icon);
        panel.add(labelContainer);
        panel.add(bottomBar);
        panel.add(widgetContainer);
        // The panel stays collapsed and transparent until Animator.rollDownFadeIn reveals it in
        // display.
        panel.getElement().getStyle().setOverflow(Overflow.HIDDEN);
        panel.setHeight("0px");
        panel.getElement().getStyle().setOpacity(0);

        // A click anywhere on the bar dismisses the notification and marks it seen; glass is shown
        // for CRITICAL notifications, and while it is attached such clicks do nothing.
        clickHandler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Only dismiss if there is no confirm screen
                if (!glass.isAttached()) {
                    dismiss(true);
                }
            }
        };

        addDomHandler(clickHandler, ClickEvent.getType());

        add(panel);
    }

    /**
     * Example: with a client height of 800 px this gives 800 * 0.9 - 50 = 670 px; the result is
     * truncated to int.
     */
    public int getNotificationWidgetHeightLimit() {
        return (int) (Window.getClientHeight() * 0.9 - 50);
    }

    public void dismiss() {
        dismiss(false);
    }

    /**
     * Closes the current notification and shows the next queued one; dismiss() passes false, so
     * the notification is not marked seen.
     */
    public void dismiss(boolean setSeen) {

        // This must run before currentNotification is cleared below, because it is the
        // notification being marked.
        if (setSeen) {
            NotificationManager.setSeen(currentNotification);
        }

        if (
            (currentNotification != null && currentNotification.getCaught() != null) ||
                (exceptionDetails != null && exceptionDetails.isShowing())) {
            // Any exception from hiding the details popup is swallowed so the rest of dismiss
            // still runs.
            try {
                exceptionDetails.hide();
            } catch (Exception e) {
            }
        }

        // For widget notifications, the widget's CSS style is removed from the panel and a
        // CloseEvent with autoClosed true is fired on the widget.
        if (currentNotification != null && currentNotification.getWidget() != null) {
            if (currentNotification.getCssStyle() != null) {
                panel.removeStyleName(currentNotification.getCssStyle());
            }
            CloseEvent.fire(currentNotification.getWidget(), true);
        }

        // Clearing the current notification first makes the display call below show the polled
        // notification rather than queue it; the timer is cancelled so an old timer cannot dismiss
        // the new notification.
        currentNotification = null;
        if (transition != null) {
            transition.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }

        // Priority order: one waiting EXCEPTION is shown before any CRITICAL, which is shown
        // before any normal-queue entry, whatever their order of arrival.
        if (exceptionQueue.isEmpty()) {
            if (criticalQueue.isEmpty()) {
                if (notificationQueue.isEmpty()) {
                    hide();
                } else {
                    try {
                        // The notification is shown for the default duration NotificationManager
                        // gives its urgency; any failure falls back to hiding the bar.
                        final Notification notf = notificationQueue.poll();
                        display(notf, NotificationManager.getDefaultDuration(notf.getUrgency()));
                    } catch (Exception e) {
                        // TODO: determine the best interactions here
                        hide();
                    }
                }
            } else {
                try {
                    final Notification notf = criticalQueue.poll();
                    display(notf, NotificationManager.getDefaultDuration(notf.getUrgency()));
                } catch (Exception e) {
                    // TODO: determine the best interactions here
                    hide();
                }
            }
        } else {
            try {
                final Notification notf = exceptionQueue.poll();
                display(notf, NotificationManager.getDefaultDuration(notf.getUrgency()));
            } catch (Exception e) {
                Debug.error("Failed to poll exception queue for Notification");
                hide();
            }
        }
    }

    /**
     * Sets up a placeholder button row: one cancel button that dismisses and marks the
     * notification seen. For plain notifications setButtons replaces it at once; for widget
     * notifications it stays until the widget's callback succeeds.
     */
    void initButtons(Notification notf) {
        buttonContainer.clear();
        confirmButton = null;

        cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL());
        cancelButton.addStyleName("epserv-NotificationBar-Button");
        cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                dismiss(true);
            }
        });
        buttonContainer.add(cancelButton);
        buttonContainer.setVisible(true);
        bottomBar.setVisible(true);
        setBarProperties(notf);
    }


    /**
     * Rebuilds the confirm and cancel buttons from their params, then updates the bar's style
     * classes.
     */
    void setButtons(Notification notf) {
        buttonContainer.clear();

        // When a widget is present, its button params are used instead of the notification's own.
        confirmButtonParams = (notf.getWidget() != null) ? notf.getWidget().getConfirmButtonParams() : notf.getConfirmButtonParams();
        cancelButtonParams = (notf.getWidget() != null) ? notf.getWidget().getCancelButtonParams() : notf.getCancelButtonParams();
        cancelButton = null;
        confirmButton = null;

        // A button is built only when its params exist and have either a non-empty label or an
        // image series; a series takes precedence and gives an ImageButton titled from
        // params.title.
        if (confirmButtonParams != null && ((confirmButtonParams.label != null && !confirmButtonParams.label.isEmpty()) || confirmButtonParams.series !=null)) {
            if (confirmButtonParams.series != null) {
                confirmButton = new ImageButton(confirmButtonParams.series, confirmButtonParams.title);
            } else {
                confirmButton = new Button(confirmButtonParams.label);
            }
            if (confirmButtonParams.title != null) confirmButton.setTitle(confirmButtonParams.title);


            confirmButton.addStyleName("epserv-NotificationBar-Button");
            confirmButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // The optional handler runs first; autoClose then dismisses the notification
                    // and marks it seen.
                    if (confirmButtonParams.handler != null) {
                        confirmButtonParams.handler.onClick(event);
                    }
                    if (confirmButtonParams.autoClose) {
                        dismiss(true);
                    }
                }
            });
            // For widget notifications the confirm button starts disabled and is handed to the
            // widget through setConfirmButton.
            if (notf.getWidget() != null) {
                confirmButton.addStyleName("disabled");
                confirmButton.setEnabled(false);
            }

            buttonContainer.add(confirmButton);

            if (notf.getWidget() != null) {
                notf.getWidget().setConfirmButton(confirmButton);
            }
        }
        if (cancelButtonParams != null && ((cancelButtonParams.label != null && !cancelButtonParams.label.isEmpty()) || cancelButtonParams.series !=null)) {
            if (cancelButtonParams.series != null) {
                cancelButton = new ImageButton(cancelButtonParams.series, cancelButtonParams.title);
            } else {
                cancelButton = new Button(cancelButtonParams.label);
            }
            if (cancelButtonParams.title != null) cancelButton.setTitle(cancelButtonParams.title);
            cancelButton.addStyleName("epserv-NotificationBar-Button");
            cancelButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    if (cancelButtonParams.handler != null) {
                        cancelButtonParams.handler.onClick(event);
                    }
                    if (cancelButtonParams.autoClose) {
                        dismiss(true);
                    }
                }
            });

            buttonContainer.add(cancelButton);

            if (notf.getWidget() != null) {
                notf.getWidget().setCancelButton(cancelButton);
            }
        }

        // With no button built, for example when both params are null, the container and the
        // bottom bar are hidden.
        buttonContainer.setVisible(buttonContainer.getWidgetCount() != 0);
        bottomBar.setVisible(buttonContainer.getWidgetCount() != 0);

        // Called after the buttons are added, so the HasButtons class matches the new button
        // count.
        setBarProperties(notf);
    }


    /**
     *
     * @param notf
     * @param duration display time in milliseconds; only NORMAL notifications are dismissed automatically,
     * and only when the duration is longer than the animation. 0 keeps the notification until dismissed.
     */
    public void display(final Notification notf, int duration) {

        // Queuing rules: when a different notification is already showing, an incoming one of
        // urgency HIGH or lower goes to notificationQueue, and two CRITICALs or two EXCEPTIONs
        // queue in their own queues. Any other combination, such as a CRITICAL arriving over a
        // NORMAL, replaces the current notification, which is not put back into any queue. A
        // notification equal to the current one is shown again.
        if (currentNotification != null && !currentNotification.equals(notf) &&
            notf.getUrgency().isBelowOrEqual(Notification.Urgency.HIGH)) {

            try {
                notificationQueue.add(notf);
            } catch (Exception e) {
                Debug.console("Notification dropped while entering normal queue: [" + notf.getUrgency().toString() + "] " + notf.getMessageText());
            }
            return;

        } else if (currentNotification != null && !currentNotification.equals(notf) &&
            currentNotification.getUrgency() == Notification.Urgency.CRITICAL &&
            notf.getUrgency() == Notification.Urgency.CRITICAL) {

            try {
                criticalQueue.add(notf);
            } catch (Exception e) {
                Debug.error("Notification dropped while entering critical queue: [" + notf.getUrgency().toString() + "] " + notf.getMessageText());
            }
            return;

        } else if (currentNotification != null && !currentNotification.equals(notf) &&
            currentNotification.getUrgency() == Notification.Urgency.EXCEPTION &&
            notf.getUrgency() == Notification.Urgency.EXCEPTION) {

            try {
                exceptionQueue.add(notf);
            } catch (Exception e) {
                Debug.error("Notification dropped while entering exception queue: [" + notf.getUrgency().toString() + "] " + notf.getMessageText());
            }
            return;
        }

        // The previous notification's CSS class is swapped for the new one.
        if (currentNotification != null && currentNotification.getCssStyle() != null) {
            panel.removeStyleName(currentNotification.getCssStyle());
        }
        currentNotification = notf;
        if (currentNotification != null && currentNotification.getCssStyle() != null) {
            panel.addStyleName(currentNotification.getCssStyle());
        }
        // Reset so that a new notification's timer does not inherit the scroll state of the
        // previous text.
        scrolledOnce = false;
        isTextScrolling = false;
        Debug.console("NotificationBar notification arrived:" + currentNotification.getMessageText());
        // Cancelling the transition makes its onCancel snap the labels to their end state and mark
        // it cancelled, so the next text swap is instant.
        if (transition != null) {
            transition.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }

        statusBar.clear();

        super.setPopupPositionAndShow(new PositionCallback() {
            @Override
            public void setPosition(int offsetWidth, int offsetHeight) {
                // Example: with a client width of 1000 px, x = 500 - 475 - 10 = 15, placing the
                // bar at the top edge.
                NotificationBar.this.setPopupPosition((int)(Window.getClientWidth()/2f - Window.getClientWidth()*0.95/2 - 10), 0);
            }
        });

        messageLabel1.getElement().getStyle().setRight(10, Unit.PX);

        // Puts the placeholder cancel button in place before the widget or plain-text setup below.
        initButtons(notf);

        // Widget path: the labels are hidden and the wait panel is shown; the callback must be
        // registered before init() so that the widget can report back.
        if (notf.getWidget() != null) {
            widgetContainer.getElement().getStyle().setOverflow(Overflow.HIDDEN);
            messageLabel1.setVisible(false);
            messageLabel2.setVisible(false);
            waitPanel.setVisible(true);
            notf.getWidget().setStatusBar(statusBar);

            notf.getWidget().setNotificationCallback(new Callback<Notification, Throwable>() {
                @Override
                public void onSuccess(Notification result) {
                    widgetContainer.clear();
                    widgetContainer.add(notf.getWidget());

                    // Raising max-height from 0 to the limit lets the constructor's transition
                    // animate the widget area open.
                    widgetContainer.getElement().getStyle().setPropertyPx("maxHeight", getNotificationWidgetHeightLimit());

                    messageLabel1.setVisible(true);
                    messageLabel2.setVisible(true);
                    waitPanel.setVisible(false);

                    // The widget's title replaces the message text, then the real buttons replace
                    // the placeholder.
                    setMessageText(notf.getWidget().getTitleText());
                    setButtons(notf);

                    // Extra buttons follow the same build rule as setButtons, but the handler is
                    // attached directly with no autoClose, and the enabled state comes from
                    // bp.disabled; the built list is handed back to the widget.
                    if (notf.getWidget() != null && notf.getWidget().getAdditionalButtons() != null) {
                        List<Button> additionalButtons = new ArrayList<>();
                        for (final ButtonParams bp : notf.getWidget().getAdditionalButtons()) {
                            if (bp != null && ((bp.label != null && !bp.label.isEmpty()) || bp.series != null)) {
                                Button button;
                                if (bp.series != null) {
                                    button = new ImageButton(bp.series, bp.title);
                                } else {
                                    button = new Button(bp.label);
                                }

                                if (bp.title != null) {
                                    button.setTitle(bp.title);
                                }
                                button.addStyleName("epserv-NotificationBar-Button");
                                button.addClickHandler(bp.handler);
                                button.setEnabled(!bp.disabled);
                                buttonContainer.add(button);
                                additionalButtons.add(button);
                            }
                        }
                        notf.getWidget().setAdditionalButtons(additionalButtons);
                    }

                    // Overflow was set to HIDDEN while the widget loaded; switching it to AUTO
                    // lets a tall widget scroll within the max-height limit.
                    if (widgetContainer.getElement().getStyle().getOverflow().toLowerCase().equals(Overflow.HIDDEN.toString().toLowerCase())) {
                        widgetContainer.getElement().getStyle().setOverflow(Overflow.AUTO);
                    }
                }

                @Override
                public void onFailure(Throwable reason) {
                }
            }, notf);

            notf.getWidget().init();

        } else {
            // Plain path: any previous widget is removed and the message and buttons are set right
            // away.
            widgetContainer.clear();
            setMessageText(notf.getMessageText());
            setButtons(notf);
        }

        // The bar is animated in only when it is not already visible; otherwise only the content
        // has been swapped.
        if (!visible) {
            getElement().getStyle().setOverflow(Overflow.HIDDEN);
            Animator.rollDownFadeIn(panel, new AnimationCallback() {
                @Override
                public void onBeforeAnimation() {
                    getElement().getStyle().setOverflow(Overflow.VISIBLE);
                    visible = true;
                }

                @Override
                public void onAnimationCompleted() {

                    // When the text is wider than the label, it starts scrolling one second after
                    // the bar has opened.
                    if (messageLabel1.getElement().getScrollWidth() > messageLabel1.getElement().getOffsetWidth()) {
                        scrollLabel(true, 1000);
                    }

                    // Clears the inline height so the panel can follow its content.
                    panel.getElement().getStyle().clearHeight();
                    if (widgetContainer.getWidget() != null) {
                        widgetContainer.getElement().getStyle().setOverflow(Overflow.AUTO);

                        // The container widget is cast to NotificationActionWidget; onShow is
                        // called only when its load has completed.
                        if (((NotificationActionWidget) widgetContainer.getWidget()).isLoadCompleted()) {
                            ((NotificationActionWidget) widgetContainer.getWidget()).onShow();
                        }
                    }

                    if (widgetContainer.getWidget() instanceof RequiresResize) {
                        ((RequiresResize) widgetContainer.getWidget()).onResize();
                    }
                }
            });
        } else {
            // The bar is already open, so onAnimationCompleted will not run; overflow is switched
            // to AUTO here instead.
            if (widgetContainer.getElement().getStyle().getOverflow().toLowerCase().equals(Overflow.HIDDEN.toString().toLowerCase())) {
                widgetContainer.getElement().getStyle().setOverflow(Overflow.AUTO);
            }
        }

        // Example: a NORMAL notification with a duration above ANIMATION_DURATION gets a timer; a
        // duration of 0, or any HIGH or CRITICAL notification, stays until it is dismissed.
        if (duration > 0 && duration > ANIMATION_DURATION &&
            notf.getUrgency() == Notification.Urgency.NORMAL) {
            timer = new Timer() {
                @Override
                public void run() {
                    // Keep the bar open until a scrolling message has been shown completely once
                    if (isTextScrolling && !scrolledOnce) {
                        // Waits another full duration until scrollLabel has finished its first
                        // pass.
                        schedule(duration);
                    } else {
                        dismiss();
                    }
                }
            };
            timer.schedule(duration);
        }

        // CRITICAL notifications put up the glass popup, which also makes clicks on the bar
        // ignored.
        if (notf.getUrgency() == Notification.Urgency.CRITICAL) {
            glass.show();
        }

        // The exception details popup is kept in a field so that dismiss can close it.
        if (notf.getCaught() != null) {
            exceptionDetails = new ExceptionDetailsPopup(notf.getCaught());
            exceptionDetails.showCenter();
        }
    }

    /**
     * Maps Enter and Escape key presses to the bar's buttons.
     */
    @Override
    protected void onPreviewNativeEvent(NativePreviewEvent event) {
        super.onPreviewNativeEvent(event);
        if (event.getTypeInt() == Event.ONKEYDOWN) {
            switch (event.getNativeEvent().getKeyCode()) {
                case KeyCodes.KEY_ENTER:
                    // Enter acts only when no widget is embedded, so Enter typed into a widget
                    // does not click the bar's buttons; if there is no confirm button, it clicks
                    // cancel.
                    if (confirmButton != null && confirmButton.isEnabled() && widgetContainer.getWidget() == null) {
                        confirmButton.click();
                    } else if (confirmButton == null && (cancelButton != null && cancelButton.isEnabled()) && widgetContainer.getWidget() == null) {
                        cancelButton.click();
                    }
                    break;
                case KeyCodes.KEY_ESCAPE:
                    if (cancelButton != null && cancelButton.isEnabled() && widgetContainer.getWidget() == null) {
                        cancelButton.click();
                    } else if (cancelButton == null && confirmButton == null) {
                        dismiss(true);
                    }
                    break;
            }
        }
    }

    /**
     * Scrolls the overflowing first label one pixel every 20 ms after waiting wait ms, then
     * reverses at each end. Example: text overflowing by 200 px takes a 1 s wait plus 200 * 20 ms
     * = 4 s per pass.
     */
    private void scrollLabel(final boolean forward, final int wait) {
        final Element messageLabelElement = messageLabel1.getElement();
        // The scroll range is measured once at the start of each pass.
        final int maxScrollLeft = messageLabel1.getElement().getScrollWidth() - messageLabel1.getElement().getClientWidth();

        Timer scrollTimer = new Timer() {

            @Override
            public void run() {
                // Stops the loop for good once the bar has started hiding, because nothing is
                // scheduled again.
                if (!visible) {
                    return;
                }
                isTextScrolling = true;
                messageLabelElement.setScrollLeft(messageLabelElement.getScrollLeft() + (forward ? 1 : -1));

                if ((forward && messageLabelElement.getScrollLeft() < maxScrollLeft) ||
                    (!forward && messageLabelElement.getScrollLeft() > 0)) {
                    this.schedule(20);
                } else {
                    // Reaching either end counts as one full pass for the auto-dismiss timer, then
                    // the next pass starts in the other direction after the same wait.
                    scrolledOnce = true;
                    scrollLabel(!forward, wait);
                }
            }
        };
        scrollTimer.schedule(wait);
    }

    /**
     * Crossfades from the showing label to the hidden one with new text; the incoming label widens
     * from the left while the outgoing one is pushed right.
     */
    private void setMessageText(String newMessage) {
        // Runs the message through an HTML widget and keeps only its text, so markup is stripped
        // before display.
        HTML htmlTemp = new HTML(newMessage);
        newMessage = htmlTemp.getText();

        final Label toComeIn;
        final Label toGoOut;


        // messageLabel1 comes in only when its inline opacity reads exactly "0"; otherwise
        // messageLabel2 comes in.
        if ("0".equals(messageLabel1.getElement().getStyle().getOpacity())) {
            toComeIn = messageLabel1;
            toGoOut = messageLabel2;
        } else {
            toComeIn = messageLabel2;
            toGoOut = messageLabel1;
        }

        toComeIn.setText(newMessage);
        final Style toComeInStyle = toComeIn.getElement().getStyle();
        final Style toGoOutStyle = toGoOut.getElement().getStyle();
        final int targetLeft = 10;
        final int targetRight = 10;
        // The width is measured from the outgoing label, which is the one currently laid out.
        final int originalWidth = toGoOut.getOffsetWidth();

        toComeInStyle.setLeft(targetLeft, Unit.PX);
        toComeInStyle.setRight(originalWidth - targetRight, Unit.PX);


        transition = new Animation() {
            @Override
            protected void onUpdate(double progress) {
                // Example: with width 400 and both margins 10, the divider moves from 390 to 10;
                // at progress 0.5 it is 200, so the incoming label's right edge and the outgoing
                // label's left edge are both at 200 px.
                double newDelimitPos = ((originalWidth - targetRight) - ((originalWidth - targetRight) - targetLeft) * progress);
                toComeInStyle.setRight(newDelimitPos, Unit.PX);
                toGoOutStyle.setLeft(originalWidth - newDelimitPos, Unit.PX);
                toComeInStyle.setOpacity(progress);
                toGoOutStyle.setOpacity(1 - progress);
            }

            @Override
            protected void onCancel() {
                // A cancel still applies the end state, so a new display never leaves the labels
                // half-faded.
                transitionCancelled = true;
                onComplete();
            }

            @Override
            protected void onComplete() {
                toComeInStyle.setLeft(targetLeft, Unit.PX);
                toComeInStyle.setRight(targetRight, Unit.PX);
                toComeInStyle.setOpacity(1);
                toGoOutStyle.setRight(targetLeft, Unit.PX);
                toGoOutStyle.setLeft(originalWidth - targetRight, Unit.PX);
                toGoOutStyle.setOpacity(0);
            }
        };

        // The animation runs for 250 ms only when the bar is already showing and the last
        // transition was not cancelled; otherwise a 0 ms run puts the labels straight into their
        // end state.
        transition.run(isBarShowing() && !transitionCancelled ? 250 : 0);
        transitionCancelled = false;
    }

    /**
     * Rolls the bar up and hides the popup once the animation ends.
     */
    @Override
    public void hide() {
        // A bar that is not visible, or is already rolling up, is not animated again.
        if (!visible) {
            return;
        }
        Animator.rollUpFadeOut(panel, new AnimationCallback() {

            @Override
            public void onBeforeAnimation() {
                // The widget area collapses along with the bar; the glass is removed and visible
                // is cleared when the animation starts.
                if (widgetContainer.getWidget() != null) {
                    widgetContainer.getElement().getStyle().setOverflow(Overflow.HIDDEN);
                    widgetContainer.getElement().getStyle().setPropertyPx("maxHeight", 0);
                }
                glass.hide();
                getElement().getStyle().setOverflow(Overflow.HIDDEN);
                visible = false;
            }

            @Override
            public void onAnimationCompleted() {
                // If a display set visible back to true during the roll-up, the bar is left up and
                // its new content is kept.
                if (!visible) {
                    widgetContainer.clear();
                    NotificationBar.super.hide();
                }
            }
        });
    }

    /**
     * Sets the icon and the colour class from the notification's icon; any value other than ERROR,
     * WARNING or QUESTION is shown as information.
     */
    public void setBarProperties(Notification notf) {
        switch (notf.getIcon()) {
            case ERROR:
                icon.setStyleName("epserv-NotificationImage-Error");
                // setStyleName replaces the whole class list, which also drops the HasWidget and
                // HasButtons classes before they are set again below.
                this.setStyleName("NotificationBar error");
                break;
            case WARNING:
                icon.setStyleName("epserv-NotificationImage-Warning");
                this.setStyleName("NotificationBar warning");
                break;
            case QUESTION:
                icon.setStyleName("epserv-NotificationImage-Question");
                this.setStyleName("NotificationBar question");
                break;
            default:
                icon.setStyleName("epserv-NotificationImage-Information");
                this.setStyleName("NotificationBar information");
                break;
        }
        if (notf.getWidget() != null) {
            this.addStyleName("HasWidget");
        } else {
            this.removeStyleName("HasWidget");
        }
        // The class reflects whatever buttons are in the container at this moment.
        if (buttonContainer.getWidgetCount() > 0) {
            this.addStyleName("HasButtons");
        } else {
            this.removeStyleName("HasButtons");

        }
    }

    /**
     * True from the start of the roll-down until the start of the roll-up.
     */
    public boolean isBarShowing() {
        return visible;
    }

    /**
     * Empties the normal and critical queues, then dismisses without marking the notification
     * seen; dismiss then shows anything left in exceptionQueue, or hides the bar.
     */
    public void clearAll() {
        notificationQueue.clear();
        criticalQueue.clear();
        dismiss();
    }

    /**
     * Passes resize calls on to an embedded widget that handles them.
     */
    @Override
    public void onResize() {
        if (widgetContainer.getWidget() instanceof RequiresResize) {
            ((RequiresResize) widgetContainer.getWidget()).onResize();
        }
    }
}
