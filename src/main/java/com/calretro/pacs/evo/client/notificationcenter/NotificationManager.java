/*
 * Routes every notification to a transient bar, a history popup and an optional badge, all held in
 * static fields. notify records each notification. Those below critical urgency go to the unseen
 * list and the history, and the badge is refreshed. Those at normal urgency or above are shown in
 * the bar for a duration taken from getDefaultDuration. Exceptions, warnings, info messages,
 * errors and two-button choices are turned into notifications and fed through notify. The static
 * initializer injects the CSS and exposes showError, showWarning and showInfo on the window for
 * JavaScript callers. It also forwards window resizes to the bar.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.UmbrellaException;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.Window;

import java.util.ArrayList;
import java.util.List;

public class NotificationManager {

    /**
     * Every notified notification, until it is cleared. unSeen holds only those below critical
     * urgency that have not yet been marked seen.
     */
    static List<Notification> notifications = new ArrayList<>();
    static List<Notification> unSeen = new ArrayList<>();

    static NotificationBar bar = new NotificationBar();
    /**
     * Null until setNotificationIcon is called, so every badge refresh checks for null first.
     */
    static NotificationIcon icon;
    static NotificationHistory history = new NotificationHistory();

    /**
     * While false, only session and userland exceptions are shown to the user.
     */
    static boolean m_displayExceptions = false;

    static
    {
        // Runs once, on the first use of the class, before any notification can be displayed.
        Resources.INSTANCE.cssNotification().ensureInjected();
        exportMethod();

        Window.addResizeHandler(new ResizeHandler()
        {
            public void onResize(ResizeEvent event)
            {
                bar.onResize();
            }
        });
    }

    public static void setDisplayExceptions(boolean displayExceptions)
    {
        m_displayExceptions = displayExceptions;
    }

    public static boolean displayingExceptions()
    {
        return m_displayExceptions;
    }

    public static void notify(Notification notification)
    {
        notifications.add(notification);
        Notification.Urgency urgency = notification.getUrgency();
        // Combined with the check below, urgencies under NORMAL go only to history and CRITICAL
        // goes only to the bar. Urgencies from NORMAL up to just below CRITICAL go to both.
        if (urgency.isBelow(Notification.Urgency.CRITICAL))
        {
            unSeen.add(notification);
            history.add(notification);

            if (icon != null)
                icon.update();
        }
        if (urgency.isAboveOrEqual(Notification.Urgency.NORMAL))
        {
            bar.display(notification, getDefaultDuration(urgency));
        }
    }

    public static void exception(Throwable caught)
    {
        // A shown exception must be a session or userland exception, unless displayExceptions was
        // turned on.
        if (caught instanceof SessionException || caught instanceof UserlandException || m_displayExceptions)
        {
            Notification exceptionNotf = new Notification(caught);
            // check if this is the SessionException
            if (caught instanceof SessionException)
            {
                // Login-required and session-expired errors return before notify, which also skips
                // hideLoading.
                if (((SessionException) caught).getErrorType() == SessionException.Type.LOGIN_REQUIRED
                    || ((SessionException) caught).getErrorType() == SessionException.Type.SESSION_EXPIRED)
                {
                    // Should not show dialogue
                    return;
                }
            }
            // just notify the user

            notify(exceptionNotf);
        }
        // Reached by every other exception, whether or not it was shown.
        hideLoading();
    }

    /**
     * Hides the page element with id "loading" when it exists.
     */
    private static native void hideLoading() /*-{
        if ($doc.getElementById("loading"))
            $doc.getElementById("loading").style.display = "none";
    }-*/;

    public static Throwable unwrapUmbrellaException(Throwable caught)
    {
        if (caught instanceof UmbrellaException)
        {
            UmbrellaException ue = (UmbrellaException) caught;
            // Only single-cause umbrellas are unwrapped, recursively. An umbrella wrapping another
            // umbrella that wraps X yields X, while two or more causes return the umbrella itself.
            if (ue.getCauses().size() == 1)
            {
                return unwrapUmbrellaException(ue.getCauses().iterator().next());
            }
        }
        return caught;
    }

    public static void warning(String message)
    {
        Notification warnNotf = new Notification(message, Notification.Urgency.NORMAL, Icon.WARNING);
        notify(warnNotf);
    }

    public static void info(String message)
    {
        Notification warnNotf = new Notification(message, Notification.Urgency.NORMAL, Icon.INFORMATION);
        notify(warnNotf);
    }

    public static void error(String message)
    {
        Notification errorNotf = new Notification(message, Notification.Urgency.HIGH, Icon.ERROR);
        notify(errorNotf);
    }

    public static void choose(String message, ImageButtonType doButton, String doText, final App app, final Place doNavigate)
    {
        // HIGH urgency puts a choice in both the bar and the history.
        Notification warnNotf = new Notification(message, Notification.Urgency.HIGH, Icon.INFORMATION);
        // The confirm button only dismisses. The caller's action sits on the cancel slot, which
        // dismisses and then navigates.
        warnNotf.setConfirmButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_ACKNOWLEDGE(), new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {
                NotificationManager.dismissCurrentNotification();
            }

        });
        warnNotf.setCancelButton(doButton, doText, new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {
                NotificationManager.dismissCurrentNotification();
                app.navigate(doNavigate);
            }

        });
        notify(warnNotf);
    }

    public static void clearNotification(Notification notification)
    {
        // The history line removes its own widget, so only the lists, the bar and the badge are
        // updated here.
        unSeen.remove(notification);
        notifications.remove(notification);

        bar.dismiss();
        if (icon != null)
            icon.update();
    }

    public static void clearAllNotification()
    {
        bar.clearAll();
        history.clear();
        notifications.clear();
        unSeen.clear();
        if (icon != null)
            icon.update();
    }

    public static void toggleHistory()
    {
        history.toggle();
    }

    public static void showHistory()
    {
        history.rollDown();
    }

    public static void hideHistory()
    {
        history.close();
    }

    public static void setSeen(Notification notification)
    {
        unSeen.remove(notification);
        if (icon != null)
            icon.update();
    }

    public static void setAllSeen()
    {
        unSeen.clear();
        if (icon != null)
            icon.update();
        bar.clearAll();
    }

    public static boolean unSeenExists()
    {
        return !unSeen.isEmpty();
    }

    public static Notification.Urgency getHighestUrgency(boolean unSeenOnly)
    {
        Notification.Urgency urgency = Notification.Urgency.LOW;
        // Starts at LOW, so an empty list gives LOW.
        for (Notification notf : (unSeenOnly ? unSeen : notifications))
        {
            if (notf.getUrgency().isAbove(urgency))
            {
                urgency = notf.getUrgency();
            }
        }
        return urgency;
    }

    public static Icon getHighestIcon(boolean unSeenOnly)
    {
        // Severity follows the declaration order of Icon through ordinals. An empty list gives
        // INFORMATION.
        Icon icn = Icon.INFORMATION;
        for (Notification notf : (unSeenOnly ? unSeen : notifications))
        {
            if (notf.getIcon().ordinal() > icn.ordinal())
            {
                icn = notf.getIcon();
            }
        }
        return icn;
    }

    public static int getDefaultDuration(Notification.Urgency urgency)
    {
        // NORMAL and above get 5000 ms and anything lower gets 0.
        if (urgency.ordinal() >= Notification.Urgency.NORMAL.ordinal())
            return 5000;

        return 0;
    }

    public static int getNotificationWidgetHeightLimit()
    {
        if (bar == null)
            return 0;

        return bar.getNotificationWidgetHeightLimit();
    }

    public static void dismissCurrentNotification()
    {
        bar.dismiss();
    }

    public static void setNotificationIcon(NotificationIcon notificationIcon)
    {
        icon = notificationIcon;
    }

    /**
     * Callers may pass a string or an object with a message property. The second argument is
     * ignored.
     */
    public native static void exportMethod()/*-{
        $wnd.EPServNotification = {
            showError : function(exception, details) {
                @com.calretro.pacs.evo.client.notificationcenter.NotificationManager::error(Ljava/lang/String;)((typeof exception === 'string' ? exception : exception.message));
            }
            , showWarning : function(exception, details) {
                @com.calretro.pacs.evo.client.notificationcenter.NotificationManager::warning(Ljava/lang/String;)((typeof exception === 'string' ? exception : exception.message));
            }
            , showInfo : function(exception, details) {
                @com.calretro.pacs.evo.client.notificationcenter.NotificationManager::info(Ljava/lang/String;)((typeof exception === 'string' ? exception : exception.message));
            }
        };
    }-*/;
}
