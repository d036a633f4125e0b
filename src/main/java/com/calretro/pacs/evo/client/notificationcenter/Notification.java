/*
 * Holds one message for the notification center: its text, title, urgency, icon and creation time,
 * plus optional confirm and cancel button settings, an action widget and a CSS style. Every
 * constructor except the widget one delegates to the four-argument constructor, which records the
 * time. The Throwable constructor derives text, title, urgency and icon from the exception's type,
 * adds buttons by type, and for session exceptions also logs and navigates. Urgency ranks levels
 * by an integer severity, which compareTo uses to rank this notification against a bare level.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.Evo;
import com.calretro.pacs.evo.client.app.place.EvoPlace;
import com.calretro.pacs.evo.client.app.place.LoginPlace;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptorException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserFieldException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;

import java.util.Date;

/**
 * Comparable is over Urgency rather than Notification, so compareTo ranks this notification's
 * urgency against a level, not against another notification.
 */
public class Notification implements Comparable<Notification.Urgency> {
    /**
     * Settings for one button; every field except title is public and can be changed after
     * construction, and a new button closes on click and starts enabled.
     */
    public static class ButtonParams {
        public ImageButtonType series;
        public String label;
        public final String title;

        public ClickHandler handler;

        public boolean autoClose = true;
        public boolean disabled = false;

        public ButtonParams(ImageButtonType icon,
                            String title,
                            ClickHandler handler) {
            this.series = icon;
            this.title = title;
            this.handler = handler;
        }

        /**
         * This label form leaves series null and sets title to an empty string.
         */
        public ButtonParams(String label,
                            ClickHandler handler) {
            title = "";
            this.label = label;
            this.handler = handler;
        }
    }

    /**
     * Constants are declared in rising severity from 0 to 4; the comparison methods go by that
     * number.
     */
    public enum Urgency {
        LOW(0),
        NORMAL(1),
        HIGH(2),
        CRITICAL(3),
        EXCEPTION(4);

        Urgency(int severity) {
            this.severity = severity;
        }

        private int severity;

        public boolean isBelow(Urgency u) {
            return severity < u.severity;
        }

        public boolean isBelowOrEqual(Urgency u) {
            return severity <= u.severity;
        }

        public boolean isAbove(Urgency u) {
            return severity > u.severity;
        }

        public boolean isAboveOrEqual(Urgency u) {
            return severity >= u.severity;
        }
    }

    private Urgency urgency;
    private String title;
    private String messageText;
    private Icon icon;
    private ButtonParams confirmParams;
    private ButtonParams cancelParams;
    private Date stamp;
    private Throwable caught;
    private NotificationActionWidget widget;
    private String cssStyle = null;

    /**
     * Text is the session message, or "Error occurred : " plus the localized message, falling back
     * to getMessage and then the class string. Title is empty for userland errors, otherwise the
     * class string plus a localized postfix. For example, a RuntimeException with message "boom"
     * while exceptions are displayed gives text "Error occurred : boom", title "class
     * java.lang.RuntimeException " plus the postfix, urgency EXCEPTION and icon ERROR. For a
     * userland error, Icon.valueOf needs an Icon constant named like its severity.
     */
    public Notification(Throwable caught) {
        this(caught instanceof SessionException ?
                ((SessionException) caught).getUserMessage() :
                "Error occurred : " + ((caught.getLocalizedMessage() != null &&
                        !caught.getLocalizedMessage().isEmpty()) ?
                        caught.getLocalizedMessage() : (caught.getMessage() != null &&
                        caught.getMessage() != "") ? 
								caught.getMessage() : caught.getClass().toString()),
                caught instanceof UserlandException ?
                        "" : caught.getClass().toString() + " " +
                        Messages.INSTANCE.EPSERV_NOTIFICATION_OCCURED_POSTFIX(),
                caught instanceof UserFieldException ?
                        Urgency.CRITICAL : caught instanceof UserlandException ?
                        Urgency.NORMAL :
                        caught instanceof SessionException ?
                                Urgency.NORMAL :
                                NotificationManager.displayingExceptions() ?
                                        Urgency.EXCEPTION : Urgency.LOW,
                caught instanceof UserlandException ?
                        Icon.valueOf(((UserlandException)caught).getSeverity().toString()) :
                        caught instanceof SessionException ?
                                Icon.WARNING :
                                Icon.ERROR);
        
        // Field errors get only a cancel button with a null handler.
        if (caught instanceof UserFieldException) {
            setCancelButton(ImageButtonType.CANCEL,
                            Messages.INSTANCE.BUTTON_CANCEL(),
                    null);
        } else if (caught instanceof LockDescriptorException) {
            // Replaces the icon and message text that the delegated constructor already set.
            setIcon(Icon.ERROR);
            setMessageText(Messages.INSTANCE.CORRECTION_TOOL_LOCK_ERROR_TITLE());
        } else if (!(caught instanceof UserlandException) &&
                !(caught instanceof SessionException) &&
                NotificationManager.displayingExceptions()) {
            // The exception is kept only in this branch, so getCaught returns null for every other
            // kind.
            this.caught = caught;
            setConfirmButton(ImageButtonType.RESTART,
                             Messages.INSTANCE.BUTTON_RESTART(),
                             new ClickHandler() {
                                 @Override
                                 public void onClick(ClickEvent clickEvent) {
                                     // Restart reloads the whole page, dropping all client state.
                                     Window.Location.reload();
                                 }
                             });
            setCancelButton(ImageButtonType.CANCEL,
                            Messages.INSTANCE.BUTTON_CANCEL(),
                    null);
        }
        
        // Runs after the notification fields are set, so the notification is complete before any
        // navigation starts.
        if (caught instanceof SessionException) {
            EvoPlace current = App.getInstance().getWhere();
            Evo.logSessionException("UncaughtExceptionHandler",
                    (SessionException)caught,
                    current);
            
            // When the user is already on the login place, the app navigates to that place again
            // instead of loading /login.
            if (current instanceof LoginPlace) {
                App.getInstance().navigate(current);
            } else {
                navigateToLoginPage();
            }
        }
    }
    
    /**
     * Assigns the browser window location directly, causing a full page load of /login outside the
     * app's place navigation.
     */
    private native void navigateToLoginPage()/*-{
        $wnd.location = '/login';
    }-*/;

    public Notification(String messageText) {
        this(messageText, "", Urgency.NORMAL, Icon.INFORMATION);
    }

    public Notification(String messageText, Urgency urgency) {
        this(messageText, "", urgency, Icon.INFORMATION);
    }

    public Notification(String messageText, Urgency urgency, Icon icon) {
        this(messageText, "", urgency, icon);
    }

    /**
     * The stamp is set only here and in the widget constructor and has no setter, so it holds the
     * creation time.
     */
    public Notification(String messageText,
                        String title,
                        Urgency urgency,
                        Icon icon) {
        setMessageText(messageText);
        setTitle(title);
        setUrgency(urgency);
        setIcon(icon);
        stamp = new Date();
    }

    /**
     * The widget supplies the content, so the text and title start empty and the urgency and icon
     * are fixed at CRITICAL and QUESTION.
     */
    public Notification(NotificationActionWidget widget) {
        setMessageText("");
        setTitle("");
        setUrgency(Urgency.CRITICAL);
        setIcon(Icon.QUESTION);
        stamp = new Date();
        setWidget(widget);
    }

    public Urgency getUrgency() {
        return urgency;
    }

    public void setUrgency(Urgency urgency) {
        this.urgency = urgency;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Date getStamp() {
        return stamp;
    }

    public Throwable getCaught() {
        return caught;
    }

    /**
     * These shorthand overloads take the handler before the title and pick the CONFIRM or CANCEL
     * image type.
     */
    public void setConfirmButton(ClickHandler handler,
                                 String title) {
        setConfirmButton(ImageButtonType.CONFIRM, title, handler);
    }

    public void setCancelButton(ClickHandler handler,
                                    String title) {
        setCancelButton(ImageButtonType.CANCEL, title, handler);
    }

    public void setConfirmButton(ImageButtonType icon,
                                 String title,
                                 ClickHandler handler) {
        // Each setter replaces the earlier settings, so a notification holds at most one confirm
        // and one cancel button.
        this.confirmParams = new ButtonParams(icon, title, handler);
    }

    public void setCancelButton(ImageButtonType icon,
                                String title,
                                ClickHandler handler) {
        this.cancelParams = new ButtonParams(icon, title, handler);
    }
    
    public void setConfirmButton(String label,
                                 ClickHandler handler) {
        this.confirmParams = new ButtonParams(label, handler);
    }

    public void setCancelButton(String label,
                                ClickHandler handler) {
        this.cancelParams = new ButtonParams(label, handler);
    }

    public ButtonParams getConfirmButtonParams() {
        return confirmParams;
    }
    
    public ButtonParams getCancelButtonParams() {
        return cancelParams;
    }

    /**
     * The result is negative when this notification is more urgent than the given level, zero when
     * equal, and positive when less urgent. For example, HIGH against NORMAL gives -1, and LOW
     * against CRITICAL gives 1.
     */
    @Override
    public int compareTo(Urgency o) {
        if (urgency == o)
            return 0;

        if (urgency.isBelow(o))
            return 1;

        return -1;
    }

    public NotificationActionWidget getWidget() {
        return widget;
    }

    public void setWidget(NotificationActionWidget widget) {
        this.widget = widget;
    }

    public String getCssStyle() {
        return cssStyle;
    }

    public void setCssStyle(String cssStyle) {
        this.cssStyle = cssStyle;
    }
}
