/*
 * Builds the application header: a logo, a left and a right MainMenu, a banner image, a
 * background-task visualizer and a notification icon, all in one FlowPanel. Menu contents and the
 * banner URL come from GENERAL_SERVICE calls, and their callbacks fill the widgets later. When the
 * pointer enters one part, hover handlers close what the other parts have open. A login raised by
 * anything other than LoginActivity reloads both menus.
 */
package com.calretro.pacs.evo.client.menu;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.activity.LoginActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.background.BackgroundRunnerVisualizer;
import com.calretro.pacs.evo.client.notificationcenter.NotificationIcon;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.login.LoginEvent;
import com.calretro.pacs.evo.client.pages.login.LoginHandler;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuItem;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;

import java.util.List;
import java.util.Map;

public class TopMenuPanel extends Composite implements LoginHandler {

    private final MainMenu mmRight;
    private final MainMenu mmLeft;
    private final App app;
    private final NotificationIcon notifications;
    private final FlowPanel base = new FlowPanel();
    private final BackgroundRunnerVisualizer bgTaskV;
    private Image banner;
    private CssImage eradLogo;

    public TopMenuPanel(App app) {
        this.app = app;
        notifications = new NotificationIcon();
        // Registers the icon with NotificationManager before any hover handler below calls its
        // showHistory or hideHistory.
        NotificationManager.setNotificationIcon(notifications);
        eradLogo = new CssImage("eRad");
        mmLeft = new MainMenu(app);
        mmRight = new MainMenu(app);
        base.setStyleName("MainHeader");
        mmLeft.setStyleName("Left");
        mmRight.setStyleName("Right");
        bgTaskV = new BackgroundRunnerVisualizer(app);
        base.add(eradLogo);
        base.add(mmLeft);
        base.add(mmRight);
        // The banner must exist before updateBanner runs, because its callback sets the URL on
        // this field.
        banner = new Image();
        banner.setStyleName("Banner");
        updateBanner();
        base.add(banner);
        base.add(bgTaskV);
        base.add(notifications);
        // Entering the left menu closes the right menu's open children and hides the notification
        // history. The right menu's handler mirrors this. Entering the notification icon closes
        // both menus and shows the history instead.
        mmLeft.addDomHandler(new MouseOverHandler() {

            @Override
            public void onMouseOver(MouseOverEvent event) {
                mmRight.closeAllChildren(false);
                NotificationManager.hideHistory();

            }
        }, MouseOverEvent.getType());
        mmRight.addDomHandler(new MouseOverHandler() {

            @Override
            public void onMouseOver(MouseOverEvent event) {
                mmLeft.closeAllChildren(false);
                NotificationManager.hideHistory();
            }
        }, MouseOverEvent.getType());
        notifications.addDomHandler(new MouseOverHandler() {

            @Override
            public void onMouseOver(MouseOverEvent event) {
                mmLeft.closeAllChildren(false);
                mmRight.closeAllChildren(false);
                NotificationManager.showHistory();
            }
        }, MouseOverEvent.getType());
        // Composite requires initWidget before the panel is attached, and every child is already
        // added at this point.
        initWidget(base);
    }

    /**
     * Requests the URL stored under MessageCenter.banner. A null result leaves the image
     * unchanged, and a failed call is reported through NotificationManager.exception rather than
     * thrown.
     */
    public void updateBanner() {
        RPC.GENERAL_SERVICE.getImageURL("MessageCenter.banner", new AsyncCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    banner.setUrl(result);
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    /**
     * Does the same closing work as the hover handlers, for callers outside this panel.
     */
    public void closeAllMenus() {
        mmLeft.closeAllChildren(false);
        mmRight.closeAllChildren(false);
        NotificationManager.hideHistory();
    }

    /**
     * Loads the layout as a map whose LEFT and RIGHT lists feed the two menus. A key absent from
     * the map hands null to that menu's setStructure.
     */
    public void setStructure() {
        RPC.GENERAL_SERVICE.getMenuStructure(new AsyncCallback<Map<String, List<EPMenuItem>>>() {

            @Override
            public void onSuccess(Map<String, List<EPMenuItem>> menuStructure) {

                mmLeft.setStructure(menuStructure.get("LEFT"));
                mmRight.setStructure(menuStructure.get("RIGHT"));
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    /**
     * Logins raised by LoginActivity are ignored. Any other source starts a fresh setStructure
     * request.
     */
    @Override
    public void onLogin(LoginEvent event) {
        if (event.getEventSource() instanceof LoginActivity) {
            return;
        }
        setStructure();
    }

    /**
     * @return the notifications
     */
    public NotificationIcon getNotificationIcon() {
        return notifications;
    }
}
