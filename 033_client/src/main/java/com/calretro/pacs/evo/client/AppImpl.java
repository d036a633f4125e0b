/*
 * Builds and runs the client's top-level shell: a full-size layout holding a blocking overlay, a
 * top menu that slides in and out, and a display area that the activity manager fills as places
 * change. The constructor wires the client factory, event bus, place controller, activity manager
 * and history handler together. Evo then attaches the widget and calls start(), which subscribes
 * the menu, the activity manager and this object to login and logout events before handling the
 * current URL token. Session and settings stay null until a login event arrives; after that the
 * settings drive animation speed, the dashboard and the idle timer. Logout, and a login that comes
 * from the login screen, both end in a full page reload.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.common.descriptors.session.BrowserInfo;
import com.calretro.pacs.common.modules.gwt.animator.client.Animator;
import com.calretro.pacs.common.modules.gwt.app.client.App;
import com.calretro.pacs.common.modules.gwt.app.client.place.ArgumentTokenizer;
import com.calretro.pacs.common.modules.gwt.app.client.place.MissingPlace;
import com.calretro.pacs.common.modules.gwt.app.client.place.UserDefaultStartPlace;
import com.calretro.pacs.common.modules.gwt.debug.client.Debug;
import com.calretro.pacs.common.modules.gwt.list.client.gui.background.BackgroundRunner;
import com.calretro.pacs.common.modules.gwt.notificationcenter.client.Icon;
import com.calretro.pacs.common.modules.gwt.notificationcenter.client.Notification;
import com.calretro.pacs.common.modules.gwt.notificationcenter.client.NotificationManager;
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
import com.calretro.pacs.services.settings.client.descriptors.settings.ClientSettings;
import com.calretro.pacs.services.usermanager.client.descriptors.ClientSession;
import com.calretro.pacs.services.usermanager.client.descriptors.PacsRight;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.place.shared.PlaceHistoryHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ResizeLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;

public class AppImpl implements App, LoginHandler, LogoutHandler {
    /**
     * Each async RPC proxy is created once for the class and shared by every caller through the
     * getters below.
     */
    private static final GeneralServiceAsync GENERAL_SERVICE = GWT.create(GeneralService.class);
    private static final ListServiceAsync LIST_SERVICE = GWT.create(ListService.class);
    private static final MessagingServiceAsync MESSAGING_SERVICE = GWT.create(MessagingService.class);
    private static final ZoldServiceAsync ZOLD_SERVICE = GWT.create(ZoldService.class);

    private final LayoutPanel appWidget = new LayoutPanel();
    private final ResizeLayoutPanel placeWidget = new ResizeLayoutPanel();
    private final TopMenuPanel topMenuPanel;
    private final Blocker blocker;

    private PlaceController placeController;
    /**
     * Created through deferred binding; the constructor hands it this instance before asking it
     * for the event bus, the place controller and, later, the background runner.
     */
    private ClientFactory clientFactory = GWT.create(ClientFactory.class);

    private final BrowserInfo browserInfo;
    private PlaceHistoryHandler historyHandler;
    private EventBus eventBus;
    private AppPlaceHistoryMapper historyMapper;
    private EvoActivityManager activityManager;
    /**
     * Both stay null until onLogin copies them from the login event (or setSession sets the
     * session), so getters called before login return null.
     */
    private ClientSession clientSession;
    private ClientSettings clientSettings;
    private Skin skin;
    private PirosBox pirosBox;

    /**
     * Bridges PlaceHistoryHandler to GWT's History, so the handler reads and writes the browser's
     * URL token.
     */
    public static class EvoHistorian implements PlaceHistoryHandler.Historian {

        @Override
        public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> valueChangeHandler) {
            return History.addValueChangeHandler(valueChangeHandler);
        }

        @Override
        public String getToken() {
            return History.getToken();
        }

        @Override
        public void newItem(String token, boolean issueEvent) {
            // Passes true whatever issueEvent says, so every token added fires the History
            // value-change handlers.
            History.newItem(token, true);
        }
    }

    protected AppImpl(BrowserInfo browserInfo, Skin skin) {
        // Hides the build popup at startup, unless this is the debug page, where setDebug shows it
        // anyway.
        setDebug(false);

        this.skin = skin;
        this.browserInfo = browserInfo;
        // Done first so the factory holds this app before any of its getters run.
        clientFactory.setAppInstance(this);

        eventBus = clientFactory.getEventBus();
        placeController = clientFactory.getPlaceController();
        pirosBox = new PirosBox(this);

        EvoActivityMapper activityMapper = new AppActivityMapper(clientFactory, this);
        activityManager = new EvoActivityManager(activityMapper, eventBus, this);
        // The activity manager swaps each activity's widget into placeWidget.
        activityManager.setDisplay(placeWidget);

        historyMapper = GWT.create(AppPlaceHistoryMapper.class);
        // Maps URL tokens to places with the generated mapper and reads and writes them through
        // EvoHistorian.
        historyHandler = new PlaceHistoryHandler(historyMapper,
                (PlaceHistoryHandler.Historian) GWT.create(EvoHistorian.class));
        topMenuPanel = new TopMenuPanel(this);

        // The blocker covers the whole panel; loading(true/false) shows and hides it.
        blocker = Blocker.getInstance();
        appWidget.add(blocker);
        appWidget.setWidgetLeftRight(blocker, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
        appWidget.setWidgetTopBottom(blocker, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
        appWidget.add(topMenuPanel);
        appWidget.setWidgetLeftRight(topMenuPanel, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
        // The menu starts at zero height and stays hidden until showMenu gives it 48 px.
        appWidget.setWidgetTopHeight(topMenuPanel, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
        placeWidget.setStyleName("Display");
        appWidget.add(placeWidget);
        // The display area first fills the whole panel; showMenu and hideMenu move its top edge.
        appWidget.setWidgetTopBottom(placeWidget, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
        appWidget.setWidgetLeftRight(placeWidget, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);

        appWidget.addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                // LayoutPanel puts each child in its own container element. Once the panel is
                // attached, that container's overflow is made visible so the menu's drop-downs can
                // reach past the 48 px strip.
                if (event.isAttached()) {
                    topMenuPanel.getElement().getParentElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
                }
            }
        });
        placeWidget.addDomHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                // Moving the pointer into the display area closes any open top menu.
                topMenuPanel.closeAllMenus();
            }
        }, MouseOverEvent.getType());
        // Starts with the blocker hidden.
        loading(false);
    }

    /**
     * override forces the popup on, which is how users with the Developer right get it. Console
     * logging and exception display are switched on only on the debug page, whatever override is.
     */
    private void setDebug(boolean override) {
        if (!isDebugInfoAvailable() && !override) {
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

    @Override
    public void showMenu() {
        // Overflow is hidden while the strip grows from 0 to 48 px over 500 ms, so its contents
        // don't spill out. It is made visible again only when the animation completes.
        topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
        appWidget.setWidgetTopHeight(topMenuPanel, 0.0, Style.Unit.PX, 48.0, Style.Unit.PX);
        appWidget.setWidgetTopBottom(placeWidget, 48.0, Style.Unit.PX, 0.0, Style.Unit.PX);
        appWidget.animate(500, new Layout.AnimationCallback() {
            @Override
            public void onLayout(Layout.Layer layer, double progress) {

            }

            @Override
            public void onAnimationComplete() {
                topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
            }
        });
    }

    @Override
    public void hideMenu() {
        // Overflow stays hidden after this; showMenu restores it only at the end of its own
        // animation.
        topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
        appWidget.setWidgetTopHeight(topMenuPanel, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
        appWidget.setWidgetTopBottom(placeWidget, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
        appWidget.animate(500);
    }

    public void start() {
        // The menu, the activity manager and this app all receive LoginEvent, registered in this
        // order; only this app handles LogoutEvent.
        eventBus.addHandler(LoginEvent.TYPE, topMenuPanel);
        eventBus.addHandler(LoginEvent.TYPE, activityManager);
        eventBus.addHandler(LoginEvent.TYPE, this);
        eventBus.addHandler(LogoutEvent.TYPE, this);
        // Registration must come before handleCurrentHistory. That call goes to the place for the
        // current URL token, or to UserDefaultStartPlace when the token is empty or unmapped.
        historyHandler.register(placeController, eventBus, new UserDefaultStartPlace());
        historyHandler.handleCurrentHistory();
    }

    public void navigate(String token) {
        Place place = historyMapper.getPlace(token);
        // Unlike history handling, an unmapped token here is not replaced by the start place; it
        // is wrapped in a MissingPlace that carries it.
        if (place == null) {
            place = new MissingPlace(token);
        }
        navigate(place);
    }

    public void navigate(String prefix, String... parameters) {
        // ArgumentTokenizer joins the prefix and parameters into one token, which then takes the
        // token route above.
        navigate(ArgumentTokenizer.getNavString(prefix, parameters));
    }

    public void navigate(Place place) {
        placeController.goTo(place);
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public void onLogout(LogoutEvent event) {
        // Hides the build popup. The reload that follows discards all client state, so nothing
        // else is reset here.
        setDebug(false);
        UserActivity.logout();
        Window.Location.reload();
    }

    @Override
    public void onLogin(LoginEvent event) {
        // A login that comes from the login screen is finished by reloading the page instead of
        // setting up in place.
        if (event.getEventSource() instanceof LoginActivity) {
            Window.Location.reload();
            return; // reload
        }

        clientSession = event.getClientStuff().getClientSession();
        clientSettings = event.getClientStuff().getClientSettings();

        // Developers get the build popup even off the debug page.
        if (clientSession.getRights().hasRight(PacsRight.Developer)) {
            setDebug(true);
        }

        setupFromSettings();
        DashboardPanel.getDashboardPanel(this, true);
        // The idle-logout timer uses the logout time from the settings just stored.
        UserActivity.start(getGeneralService(), getSettings().getLogoutTime());
        getGeneralService().getWhatsNew(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty string means there is nothing new to show; a failed request is ignored.
                if (!result.isEmpty()) {
                    showWhatsNew(result);
                }
            }

            @Override
            public void onFailure(Throwable caught) {
            }
        });
    }

    private void showWhatsNew(String whatsNew) {
        Notification notf = new Notification(new WhatsNewWidget(getGeneralService(), whatsNew));
        notf.setIcon(Icon.INFORMATION);
        NotificationManager.notify(notf);
    }

    @Override
    public void showUrlInHiddenFrame(String url) {
        // The frame is hidden and zero-sized inside an auto-hide popup. The browser loads the URL
        // without leaving the page, and the popup closes on the next click outside it.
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

    public void setSession(ClientSession session) {
        // Replaces only the session, without the settings or the setup that onLogin performs.
        this.clientSession = session;
    }

    public void loading(boolean show) {
        if (show) {
            blocker.show();
        } else {
            blocker.hide();
        }
    }

    public void back() {
        // Steps back through browser history, so the history handler turns the previous token into
        // a place.
        History.back();
    }

    public Place getWhere() {
        return placeController.getWhere();
    }

    private void setupFromSettings() {
        // The Animator module's default animation length comes from the user's settings.
        Animator.setDefaultAnimationLength(clientSettings.getAnimSpeed());
    }

    private boolean isDebugInfoAvailable() {
        // Debug info is tied to the debug page. isDbgPage tests whether the window defines a
        // __gwtStatsEvent function, and returns false if the test throws.
        return isDbgPage();
    }

    // @formatter:off
    private native boolean isDbgPage() /*-{
        try {
            return ((typeof $wnd.__gwtStatsEvent) == typeof Function);
        } catch (e) {
            return false;
        }
    }-*/;
    // @formatter:on

    public void uploadMedia(String[] array) {
        // Uploads the given items under the temp file name held by the same MediaImportActivity
        // singleton.
        MediaImportActivity.getINSTANCE()
                .uploadSelectedStudies(MediaImportActivity.getINSTANCE().getTempFileName(), array);
    }

    public Skin getSkin() {
        return skin;
    }

    public PirosBox getPirosBox() {
        return pirosBox;
    }

    public void Tickle() {
        // Forwards to UserActivity, which onLogin started with the settings' logout time.
        UserActivity.Tickle();
    }

}
