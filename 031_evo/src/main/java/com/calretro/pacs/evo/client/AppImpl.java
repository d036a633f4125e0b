/*
 * Builds and runs the client application shell. The constructor lays out three layers in one
 * panel: a full-screen blocker, a top menu and a place display area. It also wires the activity
 * manager, the place history handler and the RPC request builder. start() must run after
 * construction: it subscribes the menu, the activity manager and this object to login and logout
 * events on the shared event bus, then resolves the current history token to the first place. A
 * login event fills in the session and settings, starts user-activity tracking, fetches news and
 * messages to acknowledge, and registers push-event handlers that keep the domain and session
 * current.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.activity.LoginActivity;
import com.calretro.pacs.evo.client.activity.MediaImportActivity;
import com.calretro.pacs.evo.client.app.App;
import com.calretro.pacs.evo.client.app.BuildInfo;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.MissingPlace;
import com.calretro.pacs.evo.client.app.place.UserDefaultStartPlace;
import com.calretro.pacs.evo.client.app.place.WebViewerPlace;
import com.calretro.pacs.evo.client.list.gui.background.BackgroundRunner;
import com.calretro.pacs.evo.client.list.gui.tab.WorklistPanel;
import com.calretro.pacs.evo.client.list.gui.viewer.WebViewer;
import com.calretro.pacs.evo.client.menu.TopMenuPanel;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPanel;
import com.calretro.pacs.evo.client.pages.login.LoginEvent;
import com.calretro.pacs.evo.client.pages.login.LoginHandler;
import com.calretro.pacs.evo.client.pages.login.LogoutEvent;
import com.calretro.pacs.evo.client.pages.login.LogoutHandler;
import com.calretro.pacs.evo.client.piros.PirosBox;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.RecreateUserSessionResult;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainTable;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.TableElem;
import com.calretro.pacs.modules.gwt.descriptors.messaging.AckMessage;
import com.calretro.pacs.modules.gwt.descriptors.settings.ClientSettings;
import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.calretro.pacs.modules.gwt.helper.UUID;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.ClientSession;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyCalcFieldEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ShowNotifyEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.UserSessionChangedEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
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
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ResizeLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the application object and also handles login and logout itself; start() registers it
 * for both event types.
 */
public class AppImpl implements App, LoginHandler, LogoutHandler {

    /**
     * Root widget returned by getAppWidget; children are placed by pixel offsets, so showMenu and
     * hideMenu move the place area just by changing those offsets.
     */
    private final LayoutPanel appWidget = new LayoutPanel();
    /**
     * Display handed to the activity manager, so each activity's view lands here; hovering over it
     * closes any open top menu.
     */
    private final ResizeLayoutPanel placeWidget = new ResizeLayoutPanel();
    private final TopMenuPanel topMenuPanel;
    private final Blocker blocker;

    /**
     * Random id made once per instance; it is given to the RPC request builder and returned by
     * getAppID.
     */
    private final String uuid = UUID.uuid();

    private PlaceController placeController;
    /**
     * Created through deferred binding; the constructor registers this instance with it before
     * reading the event bus and place controller from it.
     */
    private ClientFactory clientFactory = GWT.create(ClientFactory.class);
    private final BrowserInfo browserInfo;
    private PlaceHistoryHandler historyHandler;
    private EventBus eventBus;
    private AppPlaceHistoryMapper historyMapper;
    private EvoActivityManager activityManager;
    /**
     * Null until a login event or setSession supplies it; replaced when the server reports that
     * the logged-in user's session changed.
     */
    private ClientSession clientSession;
    private ClientSettings clientSettings;
    private Skin skin;
    private PirosBox pirosBox;

    /**
     * Historian that forwards to the GWT History singleton, so place changes become browser
     * history entries and back or forward steps reach the place history handler.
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
            History.newItem(token, true);
        }
    }


    /**
     * Called from page script through the window function set up by addNativeKeyImageOpen; logs
     * the three strings to the debug console, then opens them in a newly initialised viewer.
     */
    public void openKeyImageFromReport(AppImpl app, String sdy, String img, String num) {
        Debug.console(sdy + "|" + img + "|" + num);
        WebViewer wv = new WebViewer(app);
        wv.initViewer();
        wv.openKeyImageFromReport(app, sdy, img, num);
    }

    /**
     * Publishes window.openKeyImageFromReport so script outside the GWT module can call back into
     * this instance; $entry wraps the call so exceptions go to GWT's uncaught-exception handling.
     */
    private native void addNativeKeyImageOpen(AppImpl app) /*-{
        $wnd.openKeyImageFromReport = $entry(function (sdy, img, num) {
            app.@com.calretro.pacs.evo.client.AppImpl::openKeyImageFromReport(Lcom/calretro/pacs/evo/client/AppImpl;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)(app, sdy, img, num);
        });
    }-*/;



    /**
     * Order matters: this instance is registered with the client factory before the event bus and
     * place controller are read from it, and the history handler is only built here, not
     * registered until start().
     */
    protected AppImpl(BrowserInfo browserInfo, Skin result) {

        // Debug mode is first decided without override; a later login with the Developer right
        // calls it again with override true.
        setDebug(false);
        addNativeKeyImageOpen(this);
        // RPC requests are built from here on by a builder that holds this instance's uuid.
        RPC.setRpcRequestBuilder(new EvoRpcRequestBuilder(uuid));

        this.skin = result;

        this.browserInfo = browserInfo;
        clientFactory.setAppInstance(this);

        eventBus = clientFactory.getEventBus();
        placeController = clientFactory.getPlaceController();

        pirosBox = new PirosBox(this);

        EvoActivityMapper activityMapper = new AppActivityMapper(clientFactory, this);
        activityManager = new EvoActivityManager(activityMapper, eventBus, this);
        activityManager.setDisplay(placeWidget);

        historyMapper = GWT.create(AppPlaceHistoryMapper.class);
        // Uses EvoHistorian rather than the default historian, so tokens go through the GWT
        // History class.
        historyHandler = new PlaceHistoryHandler(historyMapper, GWT.<PlaceHistoryHandler.Historian>create(EvoHistorian.class));

        topMenuPanel = new TopMenuPanel(this);

        blocker = Blocker.getInstance();

        appWidget.add(blocker);
        // Zero offsets on all four sides make the blocker cover the whole panel.
        appWidget.setWidgetLeftRight(blocker, 0d, Style.Unit.PX, 0d, Style.Unit.PX);
        appWidget.setWidgetTopBottom(blocker, 0d, Style.Unit.PX, 0d, Style.Unit.PX);


        appWidget.add(topMenuPanel);
        appWidget.setWidgetLeftRight(topMenuPanel, 0d, Style.Unit.PX, 0d, Style.Unit.PX);
        // The menu starts at zero height, so it stays out of view until showMenu gives it 48px.
        appWidget.setWidgetTopHeight(topMenuPanel, 0d, Style.Unit.PX, 0d, Style.Unit.PX);

        placeWidget.setStyleName("Display");
        appWidget.add(placeWidget);
        // The place area first fills the whole panel; showMenu pushes its top down to 48px.
        appWidget.setWidgetTopBottom(placeWidget, 0d, Style.Unit.PX, 0d, Style.Unit.PX);
        appWidget.setWidgetLeftRight(placeWidget, 0d, Style.Unit.PX, 0d, Style.Unit.PX);


        // Once attached, the menu's parent layer gets visible overflow, so menu content reaching
        // past that layer's box is not clipped.
        appWidget.addAttachHandler(new AttachEvent.Handler() {

            @Override
            public void onAttachOrDetach(AttachEvent event) {
                if (event.isAttached()) {
                    topMenuPanel.getElement().getParentElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
                }
            }
        });

        // Moving the pointer into the place area closes any menu left open.
        placeWidget.addDomHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                topMenuPanel.closeAllMenus();
            }
        }, MouseOverEvent.getType());

        // Starts with the blocker hidden.
        loading(false);
    }

    /**
     * Shows the build-ident popup when the build carries debug info or override is true; otherwise
     * hides it and returns. On the debug page it also enables console logging, picks debug classes
     * from the dbgClasses URL parameter, registers PirosBox as debuggable and lets notifications
     * show exceptions. For example, with override false in a non-debug build, only hidePopup runs.
     */
    private void setDebug(boolean override) {

        if (!isDebugInfoAvailable() && !override) {
            BuildIdentPopup.hidePopup();
            return;
        }

        BuildIdentPopup.showPopup(isDbgPage());

        if (isDbgPage()) {
            String debugClasses = Window.Location.getParameter("dbgClasses");
            Debug.setConsoleLogEnabled(true);
            Debug.debuggables.put("PirosBox", PirosBox.class);
            Debug.setDebugClasses(debugClasses);
            NotificationManager.setDisplayExceptions(true);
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
    public void showMenu() {
        // Overflow is hidden during the 500 ms animation so the growing menu stays inside its box;
        // onAnimationComplete sets it visible again so content can extend below the 48px bar.
        topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
        appWidget.setWidgetTopHeight(topMenuPanel, 0d, Style.Unit.PX, 48d, Style.Unit.PX);
        appWidget.setWidgetTopBottom(placeWidget, 48d, Style.Unit.PX, 0d, Style.Unit.PX);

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

    /**
     * Reverses showMenu: menu height and place-area top both return to 0 over 500 ms; overflow
     * stays hidden afterwards because no completion callback restores it.
     */
    @Override
    public void hideMenu() {
        topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
        appWidget.setWidgetTopHeight(topMenuPanel, 0d, Style.Unit.PX, 0d, Style.Unit.PX);
        appWidget.setWidgetTopBottom(placeWidget, 0d, Style.Unit.PX, 0d, Style.Unit.PX);
        appWidget.animate(500);
    }

    /**
     * Call once after construction. Login and logout handlers are registered before the current
     * token is handled; an empty or unmapped token leads to UserDefaultStartPlace.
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

    @Override
    public void navigate(String token) {
        // Tokens the history mapper cannot parse become a MissingPlace that carries the raw token,
        // so the place controller never receives null.
        Place place = historyMapper.getPlace(token);
        if (place == null) {
            place = new MissingPlace(token);
        }
        navigate(place);
    }

    @Override
    public void navigate(String prefix, String... parameters) {
        // Joins prefix and parameters into one token with ArgumentTokenizer, then resolves it like
        // any other token.
        navigate(ArgumentTokenizer.getNavString(prefix, parameters));
    }

    @Override
    public void navigate(Place place) {
        // The place controller asks the current activity whether it may stop before it switches
        // places.
        placeController.goTo(place);
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public void onLogout(LogoutEvent event) {
        // Hides the debug popup, steps back out of the web viewer place if it is showing, ends
        // activity tracking and reloads the page, which drops all client state.
        setDebug(false);
        if (getWhere() instanceof WebViewerPlace) {
            History.back();
        }
        UserActivity.logout();
        Window.Location.reload();
    }

    @Override
    public void onLogin(LoginEvent event) {

        // A login raised by the login activity itself is finished by reloading the page, so the
        // code below runs only for logins from other sources.
        if (event.getEventSource() instanceof LoginActivity) {
            Window.Location.reload();
            return;
        }

        clientSession = event.getClientStuff().getClientSession();
        clientSettings = event.getClientStuff().getClientSettings();

        // The debug page is for debug builds or users with the support right; anyone else is sent
        // to /Evo/index.html with the same query string.
        if (isDbgPage() && !isDebugInfoAvailable()) {
            if (clientSession == null || !clientSession.getRights().hasSupportRight()) {
                Window.Location.replace(Window.Location.getProtocol() + "//" + Window.Location.getHost() + "/Evo/index.html" + Window.Location.getQueryString());
                return;
            }
        }

        // Developers get the debug popup even in a non-debug build, because override skips the
        // build check.
        if (clientSession.getRights().hasRight(PacsRight.Developer)) {
            setDebug(true);
        }


        // Needs clientSettings, which is assigned just above.
        setupFromSettings();
        // User ids starting with "@" skip the dashboard.
        if (!clientSession.getUser().getUserId().startsWith("@")) DashboardPanel.getDashboardPanel(this, true);

        // Starts inactivity tracking with the logout time from settings.
        UserActivity.start(getSettings().getLogoutTime());

        RPC.GENERAL_SERVICE.getWhatsNew(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Non-empty news text is shown as an information notification; an empty string or
                // a failure shows nothing.
                if (!result.isEmpty()) showWhatsNew(result);
            }

            @Override
            public void onFailure(Throwable caught) {}
        });

        RPC.GENERAL_SERVICE.getAckMessages(new AsyncCallback<List<AckMessage>>() {

            @Override
            public void onSuccess(List<AckMessage> result) {
                // Each message to acknowledge becomes a high-urgency warning notification with an
                // acknowledge button.
                for (AckMessage ackMessage : result) {
                    HTML messageHtml = new HTML();

                    final String messageName = ackMessage.getMessageName();
                    // Line breaks become " - " and the HTML is parsed by the widget, so getText
                    // yields plain text; for example "A<br>B" turns into "A - B".
                    messageHtml.setHTML(ackMessage.getContentHTML().replace("<br>", " - ").replace("<BR>", " - "));
                    String messageText = messageHtml.getText();
                    final Notification messageNotf = new Notification(messageText, Notification.Urgency.HIGH, Icon.WARNING);
                    messageNotf.setConfirmButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_ACKNOWLEDGE(), new ClickHandler() {

                        @Override
                        public void onClick(ClickEvent event) {

                            // Acknowledges by message name; success does nothing more, and a
                            // failure shows up as an exception notification.
                            RPC.GENERAL_SERVICE.ackMessage(messageName, new AsyncCallback<Void>() {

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

        // One handler serves all three calculated-field event types.
        Set<EventType> events = new HashSet<EventType>();
        events.add(EventType.ADD_CALC_FIELD);
        events.add(EventType.DELETE_CALC_FIELD);
        events.add(EventType.MODIFY_CALC_FIELD);

        pirosBox.addEventHandler(events, new EventHandler<ModifyCalcFieldEvent>() {

            @Override
            public void handleEvent(ModifyCalcFieldEvent event) throws UnableToReceiveException {

                // Adding or removing the column id on the study table element keeps its column
                // list in step with the change announced by the event.
                TableElem tableElem = (TableElem) new DomainTable().getFromDomain().getElem("Dcstudy");
                String colId = event.getColId();

                switch (event.getType()) {

                    case ADD_CALC_FIELD:
                        tableElem.addColId(colId);
                        break;
                    case DELETE_CALC_FIELD:
                        tableElem.removeColId(colId);
                        break;

                    case MODIFY_CALC_FIELD:
                        break; //nothing to do

                    // Any other event type returns here without refetching column ids.
                    default:
                        System.out.println("Unhandled event caught in AppImpl: " + event.getType());
                        return;
                }

                // For add, delete and modify alike, fresh column ids are fetched and added to the
                // domain, then DOMAIN_CHANGED is fired so listeners refresh; on failure nothing is
                // fired.
                RPC.GENERAL_SERVICE.getDomainColIds(new AsyncCallback<DomainColId>() {

                    @Override
                    public void onFailure(Throwable caught) {

                    }

                    @Override
                    public void onSuccess(DomainColId result) {

                        result.addToDomain();
                        pirosBox.fireNewEvent(EventType.DOMAIN_CHANGED);
                    }
                });
            }
        });


        pirosBox.addEventHandler(EventType.SHOW_NOTIFY, new EventHandler<ShowNotifyEvent>() {

            @Override
            public void handleEvent(ShowNotifyEvent event) {
                // Only notifications addressed to this client's session id are shown.
                if (getSession().getSessionId().equals(event.getSessionId())) {
                    NotificationManager.info(event.getMessage());
                }
            }
        });

        pirosBox.addEventHandler(EventType.USER_SESSION_CHANGED, new EventHandler<UserSessionChangedEvent>() {

            @Override
            public void handleEvent(UserSessionChangedEvent event) {
                // Only a change to the logged-in user's own id matters. The server recreates the
                // session, the new session replaces the old one, column ids and tables are added
                // to the domain, DOMAIN_CHANGED is fired, and the menu structure and every
                // worklist tab are rebuilt. On failure the old session stays.
                if (clientSession.getUser().getUserId().equals(event.getUserId())) {
                    RPC.GENERAL_SERVICE.recreateUserSession(event.getUserId(), new AsyncCallback<RecreateUserSessionResult>() {

                        @Override
                        public void onFailure(Throwable caught) {

                        }

                        @Override
                        public void onSuccess(RecreateUserSessionResult result) {

                            clientSession = result.getSession();

                            result.getDomainColId().addToDomain();
                            result.getDomainTable().addToDomain();
                            pirosBox.fireNewEvent(EventType.DOMAIN_CHANGED);

                            topMenuPanel.setStructure();
                            WorklistPanel.fireRecreateOnAllTab();

                        }
                    });

                }
            }
        });


    }

    /**
     * Wraps the news text in a WhatsNewWidget notification with an information icon.
     */
    private void showWhatsNew(String whatsNew) {
        Notification notf = new Notification(new WhatsNewWidget(whatsNew));
        notf.setIcon(Icon.INFORMATION);
        NotificationManager.notify(notf);
    }

    /**
     * Loads the URL in a zero-size frame with display none inside an auto-hiding popup, so the
     * request is made with nothing visible; a click outside closes the popup.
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

    @Override
    public BackgroundRunner getBackgroundRunner() {
        return clientFactory.getBackgroundRunner();
    }

    /**
     * Replaces the session without onLogin's other steps: settings, debug mode and event handlers
     * stay as they are.
     */
    @Override
    public void setSession(ClientSession session) {
        this.clientSession = session;

    }

    /**
     * True shows the full-screen blocker, false hides it.
     */
    @Override
    public void loading(boolean show) {
        if (show) {
            blocker.show();
        } else {
            blocker.hide();
        }
    }

    @Override
    public void back() {

        History.back();
    }

    @Override
    public Place getWhere() {
        return placeController.getWhere();
    }

    /**
     * Reads clientSettings, so it must run only after onLogin has set them; otherwise it would
     * fail on null.
     */
    private void setupFromSettings() {
        Animator.setDefaultAnimationLength(clientSettings.getAnimSpeed());
    }

    /**
     * Compile-time build flag.
     */
    private boolean isDebugInfoAvailable() {
        return BuildInfo.BUILD_DEBUG;
    }

    /**
     * True only when the path is exactly /Evo/indexdbg.html; any other path, even one with extra
     * segments, counts as a normal page.
     */
    private native boolean isDbgPage() /*-{
        return $doc.location.pathname == "/Evo/indexdbg.html";
    }-*/;

    @Override
    public void uploadMedia(String[] array) {


        // Uses whatever temp file name and target hub the media import singleton holds at this
        // moment, together with the given array.
        MediaImportActivity.getINSTANCE().uploadSelectedStudies(MediaImportActivity.getINSTANCE().getTempFileName(), array, MediaImportActivity.getINSTANCE().getTargetHub());

    }

    @Override
    public Skin getSkin() {
        return skin;
    }

    @Override
    public PirosBox getPirosBox() {
        return pirosBox;
    }

    /**
     * Forwards to UserActivity, the class onLogin starts and onLogout ends.
     */
    @Override
    public void Tickle() {
        UserActivity.Tickle();
    }

    /**
     * The same uuid given to the RPC request builder, fixed for the life of this instance.
     */
    @Override
    public String getAppID() {
        return uuid;
    }

}
