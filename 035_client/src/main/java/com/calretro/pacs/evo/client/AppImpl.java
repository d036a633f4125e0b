/*
 * AppImpl is the client application shell. The constructor wires the client factory's event bus
 * and place controller to an activity manager and a history handler, and lays out a blocker, a top
 * menu and a place panel in one root layout. start() registers the login and logout handlers and
 * turns the current history token into a place. A login event from a source other than
 * LoginActivity stores the session and settings, starts activity tracking and fetches notices;
 * logout, or a login from LoginActivity, reloads the page. The instance is also published to page
 * JavaScript as gwt_appImpl, so key images can be opened from reports.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.common.descriptors.session.AckMessage;
import com.calretro.pacs.common.descriptors.session.BrowserInfo;
import com.calretro.pacs.common.descriptors.settings.settings.ClientSettings;
import com.calretro.pacs.common.descriptors.stuff.ArgumentTokenizer;
import com.calretro.pacs.common.descriptors.usermanager.ClientSession;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.modules.gwt.animator.client.Animator;
import com.calretro.pacs.common.modules.gwt.app.client.App;
import com.calretro.pacs.common.modules.gwt.app.client.place.MissingPlace;
import com.calretro.pacs.common.modules.gwt.app.client.place.UserDefaultStartPlace;
import com.calretro.pacs.common.modules.gwt.app.client.place.WebViewerPlace;
import com.calretro.pacs.common.modules.gwt.debug.client.Debug;
import com.calretro.pacs.common.modules.gwt.list.client.gui.background.BackgroundRunner;
import com.calretro.pacs.common.modules.gwt.list.client.gui.viewer.WebViewer;
import com.calretro.pacs.common.modules.gwt.localize.client.Messages;
import com.calretro.pacs.common.modules.gwt.notificationcenter.client.Icon;
import com.calretro.pacs.common.modules.gwt.notificationcenter.client.Notification;
import com.calretro.pacs.common.modules.gwt.notificationcenter.client.NotificationManager;
import com.calretro.pacs.common.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.common.modules.gwt.pages.dashboard.client.DashboardPanel;
import com.calretro.pacs.common.modules.gwt.pages.login.client.LoginEvent;
import com.calretro.pacs.common.modules.gwt.pages.login.client.LoginHandler;
import com.calretro.pacs.common.modules.gwt.pages.login.client.LogoutEvent;
import com.calretro.pacs.common.modules.gwt.pages.login.client.LogoutHandler;
import com.calretro.pacs.common.modules.gwt.piros.client.PirosBox;
import com.calretro.pacs.common.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.common.services.rpc.client.GeneralService;
import com.calretro.pacs.common.services.rpc.client.GeneralServiceAsync;
import com.calretro.pacs.common.services.rpc.client.ListService;
import com.calretro.pacs.common.services.rpc.client.ListServiceAsync;
import com.calretro.pacs.common.services.rpc.client.MessagingService;
import com.calretro.pacs.common.services.rpc.client.MessagingServiceAsync;
import com.calretro.pacs.common.services.rpc.client.ZoldService;
import com.calretro.pacs.common.services.rpc.client.ZoldServiceAsync;
import com.calretro.pacs.evo.client.activity.LoginActivity;
import com.calretro.pacs.evo.client.activity.MediaImportActivity;
import com.calretro.pacs.evo.client.menu.TopMenuPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.layout.client.Layout.Layer;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.place.shared.PlaceHistoryHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ResizeLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;

import java.util.List;

public class AppImpl implements App, LoginHandler, LogoutHandler {

    /**
     * Entry point called from page script through the gwt_appImpl global. It logs the three ids
     * joined with "|", builds a new WebViewer on every call and initialises it before handing over
     * the ids.
     */
    public void openKeyImageFromReport(AppImpl _app, String _sdy, String _img, String _num) { //jsni call entry point
        Debug.console(_sdy + "|" + _img + "|" + _num);
        WebViewer wv = new WebViewer(_app);
        wv.initViewer();
        wv.openKeyImageFromReport(_app,  _sdy, _img, _num);
    }

    /**
     * Puts the instance on the window under gwt_appImpl so script outside GWT can call its public
     * methods. The constructor calls it once.
     */
    private native void addNativeKeyImageOpen(AppImpl _impl) /*-{
		$wnd["gwt_appImpl"] = _impl;
    }-*/;

    /**
     * Historian that passes every call straight to GWT's History, except for how newItem handles
     * events.
     */
    public static class EvoHistorian implements PlaceHistoryHandler.Historian {

        @Override
        public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
            return History.addValueChangeHandler(handler);
        }

        @Override
        public String getToken() {
            return History.getToken();
        }

        /**
         * Passing true means the value change handler added through addValueChangeHandler also
         * hears tokens written by the place history handler, even when the caller asked for no
         * event.
         */
        @Override
        public void newItem(String token, boolean issueEvent) {
            // Always fire the history event, regardless of issueEvent
            History.newItem(token, true);
        }
    }

    /**
     * The RPC proxies are static, so every AppImpl shares them; the getters below only return
     * them.
     */
    private static final GeneralServiceAsync GENERAL_SERVICE = GWT.create(GeneralService.class);
    private static final ListServiceAsync LIST_SERVICE = GWT.create(ListService.class);
    private static final MessagingServiceAsync MESSAGING_SERVICE = GWT.create(MessagingService.class);
    private static final ZoldServiceAsync ZOLD_SERVICE = GWT.create(ZoldService.class);

    /**
     * Root layout; the blocker, the menu and the place panel are positioned in it as layers.
     */
    private final LayoutPanel appWidget = new LayoutPanel();
    /**
     * The activity manager shows the current activity's view in this panel.
     */
    private final ResizeLayoutPanel placeWidget = new ResizeLayoutPanel();
    private final TopMenuPanel topMenuPanel;

    private final Blocker blocker;
    private PlaceController placeController;
    private ClientFactory clientFactory = GWT.create(ClientFactory.class);
    private final BrowserInfo browserInfo;

    private PlaceHistoryHandler historyHandler;
    private EventBus eventBus;
    private AppPlaceHistoryMapper historyMapper;
    private EvoActivityManager activityManager;
    /**
     * Null until onLogin takes a session from a login event that did not come from LoginActivity,
     * or until setSession is called.
     */
    private ClientSession clientSession;
    private ClientSettings clientSettings;
    private Skin skin;
    private PirosBox pirosBox;

    protected AppImpl(BrowserInfo browserInfo, Skin result) {


        // Off the debug page this hides the build popup; on the debug page it shows the popup and
        // turns on console logging.
        setDebug(false);

        addNativeKeyImageOpen(this); //add entry point from java to jsni


        skin = result;
        this.browserInfo = browserInfo;

        clientFactory.setAppInstance(this);
        eventBus = clientFactory.getEventBus();

        placeController = clientFactory.getPlaceController();

        pirosBox = new PirosBox(this);

        EvoActivityMapper activityMapper = new AppActivityMapper(clientFactory, this);
        activityManager = new EvoActivityManager(activityMapper, eventBus, this);
        // Each activity that the manager starts is rendered into placeWidget.
        activityManager.setDisplay(placeWidget);

        historyMapper = GWT.create(AppPlaceHistoryMapper.class);
        // Tokens map to places through historyMapper and are read and written through
        // EvoHistorian; nothing is handled until start() registers the handler.
        historyHandler = new PlaceHistoryHandler(historyMapper, GWT.<EvoHistorian>create(EvoHistorian.class));

        // rendering the ui
        topMenuPanel = new TopMenuPanel(this);

        blocker = Blocker.getInstance();
        appWidget.add(blocker);
        // The blocker fills the whole root panel.
        appWidget.setWidgetLeftRight(blocker, 0, Unit.PX, 0, Unit.PX);
        appWidget.setWidgetTopBottom(blocker, 0, Unit.PX, 0, Unit.PX);

        appWidget.add(topMenuPanel);
        appWidget.setWidgetLeftRight(topMenuPanel, 0, Unit.PX, 0, Unit.PX);
        // The menu starts with zero height, so it is hidden until showMenu gives it 48px.
        appWidget.setWidgetTopHeight(topMenuPanel, 0, Unit.PX, 0, Unit.PX);

        placeWidget.setStyleName("Display");
        appWidget.add(placeWidget);

        // With the menu collapsed, the place panel fills the whole area.
        appWidget.setWidgetTopBottom(placeWidget, 0, Unit.PX, 0, Unit.PX);
        appWidget.setWidgetLeftRight(placeWidget, 0, Unit.PX, 0, Unit.PX);

        appWidget.addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                if (event.isAttached()) {
                    // We need to manually set the overflow to visible, to prevent the MenuBar from getting clipped
                    topMenuPanel.getElement().getParentElement().getStyle().setOverflow(Overflow.VISIBLE);
                }
            }
        });

        // Moving the pointer over the page content closes any open menu dropdown.
        placeWidget.addDomHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                topMenuPanel.closeAllMenus();
            }
        }, MouseOverEvent.getType());

        // The app starts with the blocker hidden.
        loading(false);
    }

    /**
     * isDebugInfoAvailable just returns isDbgPage, which gives three cases. On a normal page with
     * b false, the popup is hidden. On the debug page, the popup is shown without its debug link,
     * and console logging and exception display are switched on. With b true on a normal page (a
     * developer login), the popup is shown with the debug link, but logging stays unchanged.
     */
    private void setDebug(boolean b) {
        if (!isDebugInfoAvailable() && !b) {
            BuildIdentPopup.hidePopup();
        } else {
            BuildIdentPopup.showPopup(isDbgPage());
            if (isDbgPage()) {
                Debug.setConsoleLogEnabled(true);
                NotificationManager.setDisplayExceptions(true);
            }
        }
    }

    @Override
    public ClientSession getSession() {
        return clientSession;
    }

    @Override
    public ClientSettings getSettings() {
        return clientSettings;
    }

    @Override
    public Widget getAppWidget() {
        return appWidget;
    }

    @Override
    public GeneralServiceAsync getGeneralService() {
        return GENERAL_SERVICE;
    }

    public ListServiceAsync getListService() {
        return LIST_SERVICE;
    }

    public MessagingServiceAsync getMessagingService() {
        return MESSAGING_SERVICE;
    }

    public ZoldServiceAsync getZoldService() {
        return ZOLD_SERVICE;
    }

    /**
     * The menu gets 48px and the place panel starts 48px down, animated over 500 ms. Overflow is
     * hidden while the layout moves and set back to visible when the animation ends, so dropdowns
     * are not clipped.
     */
    @Override
    public void showMenu() {
        // Clip the menu while the layout animates
        topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);

        appWidget.setWidgetTopHeight(topMenuPanel, 0, Unit.PX, 48, Unit.PX);
        appWidget.setWidgetTopBottom(placeWidget, 48, Unit.PX, 0, Unit.PX);

        appWidget.animate(500, new Layout.AnimationCallback() {
            @Override
            public void onAnimationComplete() {
                topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
            }

            // No per-frame work is needed; only completion matters.
            public void onLayout(Layer layer, double progress) {
            }
        });
    }

    /**
     * Both layers go back to zero offset over 500 ms. The menu's overflow stays hidden until the
     * next showMenu.
     */
    @Override
    public void hideMenu() {
        // Clip the menu while the layout animates
        topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);

        appWidget.setWidgetTopHeight(topMenuPanel, 0, Unit.PX, 0, Unit.PX);
        appWidget.setWidgetTopBottom(placeWidget, 0, Unit.PX, 0, Unit.PX);

        appWidget.animate(500);
    }

    /**
     * The menu, the activity manager and this app receive LoginEvent in that registration order.
     * Handlers are added before handleCurrentHistory, so they are in place when the first place is
     * resolved. An empty token starts at UserDefaultStartPlace.
     */
    @Override
    public void start() {
        eventBus.addHandler(LoginEvent.TYPE, topMenuPanel);
        eventBus.addHandler(LoginEvent.TYPE, activityManager);
        eventBus.addHandler(LoginEvent.TYPE, this);
        eventBus.addHandler(LogoutEvent.TYPE, this);

        historyHandler.register(placeController, eventBus, new UserDefaultStartPlace());
        historyHandler.handleCurrentHistory();
    }

    /**
     * A token the mapper cannot resolve becomes a MissingPlace carrying that token, so navigation
     * never passes null to the place controller.
     */
    @Override
    public void navigate(String token) {
        Place place = historyMapper.getPlace(token);
        if (place == null) {
            place = new MissingPlace(token);
        }
        navigate(place);
    }

    /**
     * Builds the token with ArgumentTokenizer.getNavString from the action and its arguments, then
     * resolves it like any other token.
     */
    public void navigate(String action, String... args) {
        navigate(ArgumentTokenizer.getNavString(action, args));
    }

    @Override
    public void navigate(Place place) {
        placeController.goTo(place);
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Switches off the debug popup and steps back out of the web viewer if it is open. It then
     * ends activity tracking and reloads, which drops all client state.
     */
    @Override
    public void onLogout(LogoutEvent event) {
        setDebug(false);

        if (getWhere() instanceof WebViewerPlace) {
            History.back();
        }

        UserActivity.logout();
        Window.Location.reload();
    }

    /**
     * A login from LoginActivity reloads the whole page so the app starts fresh. Any other source
     * supplies the session and settings directly in the event.
     */
    @Override
    public void onLogin(LoginEvent event) {
        if (event.getEventSource() instanceof LoginActivity) {
            Window.Location.reload();
        } else {
            clientSession = event.getClientStuff().getClientSession();
            clientSettings = event.getClientStuff().getClientSettings();
            // Users with the Developer right see the build popup with its debug link.
            if (clientSession.getRights().hasRight(PacsRight.Developer))
                setDebug(true);
            // Needs clientSettings, which was just assigned above.
            setupFromSettings();

            // The dashboard panel is only created for user ids that do not start with "@".
            if (!clientSession.getUser().getUserId().startsWith("@")) {
                DashboardPanel.getDashboardPanel(this, true);
            }

            // Starts activity tracking with the logout time from the settings.
            UserActivity.start(getGeneralService(), getSettings().getLogoutTime());
            getGeneralService().getWhatsNew(new AsyncCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // An empty result means there is nothing new to show; a failure is ignored
                    // without notice.
                    if (!result.isEmpty()) {
                        showWhatsNew(result);
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                }
            });
            // Each acknowledgement message becomes its own high-urgency warning notification.
            getGeneralService().getAckMessages(new AsyncCallback<List<AckMessage>>() {
                @Override
                public void onSuccess(List<AckMessage> result) {
                    for (AckMessage ackMessage : result) {
                        HTML messageHtml = new HTML();
                        // Kept final so the confirm handler below can send the message's name
                        // back.
                        final String messageName = ackMessage.getMessageName();
                        // Line breaks become " - " before the HTML is reduced to text, so
                        // "Line1<br>Line2" shows as "Line1 - Line2" in the notification.
                        messageHtml.setHTML(ackMessage.getContentHTML().replace("<br>", " - ").replace("<BR>", " - "));
                        String messageText = messageHtml.getText();
                        Notification messageNotf = new Notification(messageText, Notification.Urgency.HIGH, Icon.WARNING);
                        messageNotf.setConfirmButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_ACKNOWLEDGE(), new ClickHandler() {
                            @Override
                            public void onClick(ClickEvent event) {
                                // The acknowledgement is sent only when the user presses the
                                // confirm button. Success needs no further action; a failure is
                                // shown as an exception notification.
                                getGeneralService().ackMessage(messageName, new AsyncCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                    }

                                    @Override
                                    public void onFailure(Throwable caught) {
                                        NotificationManager.exception(caught);
                                    }
                                });
                            }
                        });
                        NotificationManager.notify(messageNotf);
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    NotificationManager.exception(caught);
                }
            });
        }
    }

    private void showWhatsNew(String whatsNew) {
        // The raw what's-new text and the general service go to WhatsNewWidget, which is shown as
        // an information notification.
        Notification notf = new Notification(new WhatsNewWidget(getGeneralService(), whatsNew));
        notf.setIcon(Icon.INFORMATION);
        NotificationManager.notify(notf);
    }

    /**
     * Loads the URL in an invisible, zero-sized frame inside an auto-hiding, borderless popup. The
     * browser fetches the URL while nothing visible changes on the page.
     */
    @Override
    public void showUrlInHiddenFrame(String url) {
        Frame frame = new Frame();
        frame.setUrl(url);
        frame.getElement().getStyle().setDisplay(Style.Display.NONE);

        PopupPanel pp = new PopupPanel(true);
        frame.setHeight("0");
        frame.setWidth("0");
        pp.getElement().getStyle().setBorderStyle(Style.BorderStyle.NONE);

        pp.setAutoHideEnabled(true);

        pp.setWidget(frame);
        pp.show();
    }

    @Override
    public BrowserInfo getBrowserInfo() {
        return browserInfo;
    }

    public BackgroundRunner getBackgroundRunner() {
        return clientFactory.getBackgroundRunner();
    }

    /**
     * Replaces only the session; the settings keep whatever onLogin stored.
     */
    public void setSession(ClientSession session) {
        clientSession = session;
    }

    /**
     * Shows or hides the shared blocker.
     */
    @Override
    public void loading(boolean show) {
        if (show) {
            blocker.show();
        } else {
            blocker.hide();
        }
    }

    public void back() {
        History.back();
    }

    public Place getWhere() {
        return placeController.getWhere();
    }

    /**
     * The animation speed from the settings becomes the default length for all Animator
     * animations; it requires clientSettings to be set.
     */
    private void setupFromSettings() {
        Animator.setDefaultAnimationLength(clientSettings.getAnimSpeed());
    }

    private boolean isDebugInfoAvailable() {
        return isDbgPage();
    }

    /**
     * True when the page path contains "/debug.html" anywhere.
     */
    private native boolean isDbgPage() /*-{
		return $doc.location.pathname.indexOf("/debug.html") >= 0;
    }-*/;

    /**
     * Uploads the selected patients using the temp file name held by the MediaImportActivity
     * singleton.
     */
    public void uploadMedia(String[] selectedPatients) {
        MediaImportActivity.getINSTANCE().uploadSelectedStudies(MediaImportActivity.getINSTANCE().getTempFileName(), selectedPatients);
    }

    public Skin getSkin() {
        return skin;
    }

    public PirosBox getPirosBox() {
        return pirosBox;
    }

    public void Tickle() {
        UserActivity.Tickle();
    }
}
