/*
 * Builds and runs the client shell: a layout panel that stacks a full-size blocker, a top menu bar
 * and the display area where the activity manager shows the current place's activity. The
 * constructor wires the client factory's event bus and place controller to an activity manager and
 * a history handler. After that, start registers the login and logout listeners and processes the
 * current history token. Navigation by token, by prefix with parameters, or by place always ends
 * in the place controller. A login stores the session and settings that the getters return, while
 * a logout reloads the page.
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
  private static final GeneralServiceAsync GENERAL_SERVICE = GWT.create(GeneralService.class);
  private static final ListServiceAsync LIST_SERVICE = GWT.create(ListService.class);
  private static final MessagingServiceAsync MESSAGING_SERVICE = GWT.create(MessagingService.class);
  private static final ZoldServiceAsync ZOLD_SERVICE = GWT.create(ZoldService.class);
  private final LayoutPanel appWidget = new LayoutPanel();
  private final ResizeLayoutPanel placeWidget = new ResizeLayoutPanel();
  private final TopMenuPanel topMenuPanel;
  private final Blocker blocker;
  private PlaceController placeController;
  private ClientFactory clientFactory = GWT.<ClientFactory>create(ClientFactory.class);
  private final BrowserInfo browserInfo;
  private PlaceHistoryHandler historyHandler;
  private EventBus eventBus;
  private AppPlaceHistoryMapper historyMapper;
  private EvoActivityManager activityManager;
  private ClientSession clientSession;
  private ClientSettings clientSettings;
  private Skin skin;
  private PirosBox pirosBox;

  /**
   * History adapter over GWT's History. newItem always passes true, so every new token reaches the
   * value change handlers whatever issueEvent says.
   */
  static public class EvoHistorian implements PlaceHistoryHandler.Historian {
    @Override
    public HandlerRegistration addValueChangeHandler(
      ValueChangeHandler<String> valueChangeHandler) {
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

  protected AppImpl(final BrowserInfo browserInfo, Skin result) {
    // Off the debug page this hides the build popup. On a page whose path contains "debug", the
    // popup is shown and console logging is turned on.
    this.setDebug(false);
    skin = result;
    this.browserInfo = browserInfo;
    // The factory receives this instance before its event bus and place controller are read below.
    this.clientFactory.setAppInstance(this);
    this.eventBus = clientFactory.getEventBus();
    this.placeController = clientFactory.getPlaceController();
    pirosBox = new PirosBox(this);
    EvoActivityMapper activityMapper = new AppActivityMapper(clientFactory, this);
    activityManager = new EvoActivityManager(activityMapper, eventBus, this);
    // The activity manager puts each activity's widget into placeWidget, the area below the menu.
    activityManager.setDisplay(placeWidget);
    historyMapper = GWT.create(AppPlaceHistoryMapper.class);
    historyHandler = new PlaceHistoryHandler(historyMapper,
      GWT.<EvoHistorian>create(EvoHistorian.class));
    topMenuPanel = new TopMenuPanel(this);
    blocker = Blocker.getInstance();
    // Initial layout
    appWidget.add(blocker);
    appWidget.setWidgetLeftRight(blocker, 0, Style.Unit.PX, 0, Style.Unit.PX);
    appWidget.setWidgetTopBottom(blocker, 0, Style.Unit.PX, 0, Style.Unit.PX);
    appWidget.add(topMenuPanel);
    appWidget.setWidgetLeftRight(topMenuPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
    // The menu starts with zero height, so it stays hidden until showMenu gives it 48 px.
    appWidget.setWidgetTopHeight(topMenuPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
    placeWidget.setStyleName("Display");
    appWidget.add(placeWidget);
    // The display area covers the whole panel at first; showMenu later moves its top edge down by
    // 48 px.
    appWidget.setWidgetTopBottom(placeWidget, 0, Style.Unit.PX, 0, Style.Unit.PX);
    appWidget.setWidgetLeftRight(placeWidget, 0, Style.Unit.PX, 0, Style.Unit.PX);
    appWidget.addAttachHandler(new AttachEvent.Handler() {
      @Override
      public void onAttachOrDetach(AttachEvent event) {
        // Once attached, the layout container around the menu gets visible overflow, so menu
        // content reaching past the bar's box is not clipped by that container.
        if (event.isAttached()) {
          topMenuPanel.getElement().getParentElement().getStyle()
            .setOverflow(Style.Overflow.VISIBLE);
        }
      }
    });
    // Hovering over the display area closes any menus left open in the top bar.
    placeWidget.addDomHandler(new MouseOverHandler() {
      @Override
      public void onMouseOver(MouseOverEvent event) {
        topMenuPanel.closeAllMenus();
      }
    }, MouseOverEvent.getType());
    // The blocker is added first and then hidden, so it covers the page only while loading(true)
    // is in effect.
    loading(false);	
  }

  /**
   * The popup shows when the page path contains "debug" or when override is true, for example for
   * a developer. Console logging and exception display are turned on only on the debug page, and
   * this method never turns them off again.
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
    // Overflow stays hidden while the bar grows, then becomes visible again when the 500 ms
    // animation ends. The bar's content is therefore only clipped during the slide.
    this.topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
    appWidget.setWidgetTopHeight(topMenuPanel, 0, Style.Unit.PX, 48, Style.Unit.PX);
    // The display's top edge matches the 48 px menu height, so the two never overlap.
    appWidget.setWidgetTopBottom(placeWidget, 48, Style.Unit.PX, 0, Style.Unit.PX);
    appWidget.animate(500, new Layout.AnimationCallback() {
      public void onAnimationComplete() {
        AppImpl.this.topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
      }

      public void onLayout(Layout.Layer layer, double progress) {
      }
    });
  }

  @Override
  public void hideMenu() {
    // Overflow is set to hidden here and stays hidden after the bar collapses to zero height.
    this.topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
    appWidget.setWidgetTopHeight(topMenuPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
    appWidget.setWidgetTopBottom(placeWidget, 0, Style.Unit.PX, 0, Style.Unit.PX);
    appWidget.animate(500);
  }

  @Override
  public void start() {
    eventBus.addHandler(LoginEvent.TYPE, topMenuPanel);
    eventBus.addHandler(LoginEvent.TYPE, activityManager);
    eventBus.addHandler(LoginEvent.TYPE, this);
    eventBus.addHandler(LogoutEvent.TYPE, this);
    // When the current token is empty or unmapped, PlaceHistoryHandler falls back to
    // UserDefaultStartPlace. handleCurrentHistory then navigates to the place for the token
    // already in the URL.
    historyHandler.register(placeController, eventBus, new UserDefaultStartPlace());
    historyHandler.handleCurrentHistory();
  }

  @Override
  public void navigate(String token) {
    // A token the mapper cannot resolve becomes a MissingPlace that carries the original token, so
    // navigation never receives a null place.
    Place place = historyMapper.getPlace(token);
    if (place == null) {
      place = new MissingPlace(token);
    }
    navigate(place);
  }

  /**
   * Utility to construct a navigation command with a the specified 
   * {@link Place} token prefix and a variable list of parameters. 
   * 
   * See also {@link #navigate(String)}, a similar method that uses 
   * {@link AppPlaceHistoryMapper} lookup to resolve the navigation string.
   * 
   * @param prefix a prefix.
   * @param parameters a variable list of parameters.
   * 
   * @see #navigate(String)
   * @see #navigate(Place)
   */
  public void navigate(String prefix, String... parameters) {
    // The joined string is resolved through the history mapper like any other token, so a prefix
    // that is not mapped leads to a MissingPlace.
    navigate(ArgumentTokenizer.getNavString(prefix, parameters));
  }

  /**
   * Utility to navigate to a specified place through
   * {@link PlaceController#goTo(com.google.gwt.place.shared.Place)}.
   *
   * @param place the place to navigate.
   * 
   * @see #navigate(String)
   * @see #navigate(String, String...)
   * @see PlaceController#goTo(com.google.gwt.place.shared.Place) 
   */
  @Override
  public void navigate(Place place) {
    placeController.goTo(place);
  }

  @Override
  public EventBus getEventBus() {
    return eventBus;
  }

  // Logging out
  @Override
  public void onLogout(LogoutEvent event) {
    // Hides the build popup unless the page is the debug page, stops the user activity tracking,
    // then reloads the page. The reload drops all client state, including the stored session.
    this.setDebug(false);
    UserActivity.logout();
    Window.Location.reload();
  }

  // Loging in
  @Override
  public void onLogin(LoginEvent event) {
    // A login that comes from LoginActivity reloads the page and returns before any session or
    // settings are stored.
    if (event.getEventSource() instanceof LoginActivity) {
      Window.Location.reload();
      return;
    }
    // From here on, getSession and getSettings return the values carried by the event.
    clientSession = event.getClientStuff().getClientSession();
    clientSettings = event.getClientStuff().getClientSettings();
    // The Developer right shows the build popup even away from the debug page.
    if (clientSession.getRights().hasRight(PacsRight.Developer)) {
      this.setDebug(true);
    }
    setupFromSettings();
    // User IDs that begin with "@" skip the dashboard panel.
    if (!clientSession.getUser().getUserId().startsWith("@")) {
      DashboardPanel.getDashboardPanel(this, true);
    }
    // Activity tracking starts with the logout time from the freshly stored settings, so it must
    // run after clientSettings is set above.
    UserActivity.start(getGeneralService(), getSettings().getLogoutTime());

    getGeneralService().getWhatsNew(new AsyncCallback<String>() {
      public void onSuccess(String result) {
        // An empty result or a failed call shows nothing; failures are silently ignored.
        if (!result.isEmpty()) {
          showWhatsNew(result);
        }
      }

      public void onFailure(Throwable caught) {
      }
    });
  }

  private void showWhatsNew(String whatsNew) {
    // The text is wrapped in a WhatsNewWidget and posted as an information notification.
    Notification notf = new Notification(new WhatsNewWidget(getGeneralService(), whatsNew));
    notf.setIcon(Icon.INFORMATION);
    NotificationManager.notify(notf);
  }
  
  /**
   * Method for loading the specified {@code url} in a hidden frame placed
   * in an auto-hiding popup.
   * 
   * @param url an url.
   */
  @Override
  public void showUrlInHiddenFrame(String url) {
    
    final Frame frame = new Frame();
    frame.setUrl(url);
    // Display none plus zero height and width mean the frame loads its URL without showing
    // anything.
    frame.getElement().getStyle().setDisplay(Style.Display.NONE);
    
    // The true argument already turns on auto-hide, so a click outside removes the popup together
    // with its frame.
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
   * Replaces the session that getSession returns; the next login overwrites it again.
   */
  public void setSession(ClientSession session) {
    this.clientSession = session;
  }

  @Override
  public void loading(boolean show) {
    // Shows the full-size blocker added in the constructor while loading is true, and hides it
    // otherwise.
    if (show) {
      blocker.show();
    } else {
      blocker.hide();
    }
  }

  /**
   * Simulate browser back.
   */
  public void back() {
    History.back();
  }

  /**
   * Get current {@link Place} object.
   *
   * @return the current {@link Place}
   */
  public Place getWhere() {
    return placeController.getWhere();
  }

  private void setupFromSettings() {
    Animator.setDefaultAnimationLength(clientSettings.getAnimSpeed());
  }

  private boolean isDebugInfoAvailable() {
    return isDbgPage();
  }

  /**
   * True when the word "debug" appears anywhere in the URL path. For example, "/Evo/debug.html"
   * gives true, which matches the page that BuildIdentPopup links to.
   */
  private native boolean isDbgPage() /*-{ 
   if ($wnd.document.location.pathname.indexOf("debug") >= 0) {		
   return true;
   }
   return false;
   }-*/;

  public void uploadMedia(String[] array) {
    // Both arguments come from the MediaImportActivity singleton: its temporary file name together
    // with the entries passed in here.
    MediaImportActivity.getINSTANCE().uploadSelectedStudies(MediaImportActivity.getINSTANCE().getTempFileName(), array);
  }

  public Skin getSkin() {
    return skin;
  }
  
  public PirosBox getPirosBox() {
    return this.pirosBox;
  }

  public void Tickle() {
    // Forwards to UserActivity.Tickle, the same tracker that onLogin starts and onLogout stops.
    UserActivity.Tickle();
  }
}
