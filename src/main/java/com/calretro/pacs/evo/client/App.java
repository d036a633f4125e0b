/*
 * Builds the browser client's root screen (a full-size blocker, a top menu and the area where the
 * current place's activity is shown) and wires GWT places, activities and browser history to it.
 * The constructor creates the services and widgets, and start() must follow it to register the
 * event-bus handlers and act on the current history token. onLogin stores the session and
 * settings, then starts several server calls and registers PirosBox event handlers that keep
 * domain data, notifications and the session up to date. The last constructed instance is kept in
 * a static field so callbacks and native code can reach it through getInstance().
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.activity.MediaImportActivity;
import com.calretro.pacs.evo.client.activity.LoginActivity;
import com.calretro.pacs.evo.client.app.BuildInfo;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.EvoPlace;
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
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.TableElem;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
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
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DomainChangedEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyCalcFieldEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ReloadDomainFromServerEvent;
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

public class App implements LoginHandler, LogoutHandler {

	private final LayoutPanel appWidget = new LayoutPanel();
	/**
	 * Display for the activity manager; its top offset switches between 0 and 48 px as showMenu
	 * and hideMenu run.
	 */
	private final ResizeLayoutPanel placeWidget = new ResizeLayoutPanel();

	private final TopMenuPanel topMenuPanel;
	private final Blocker blocker;
	/**
	 * Generated once per App, handed to the RPC request builder and returned by getAppID, so both
	 * see the same value.
	 */
	private final String uuid = UUID.uuid();

	private PlaceController placeController;
	/**
	 * Created by GWT deferred binding; it supplies the event bus, the place controller and the
	 * background runner used below.
	 */
	private ClientFactory clientFactory = GWT.create(ClientFactory.class);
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
	 * Adapts the GWT History singleton to the Historian interface that PlaceHistoryHandler reads
	 * and writes tokens through.
	 */
	public static class EvoHistorian implements PlaceHistoryHandler.Historian {

		@Override
		public HandlerRegistration addValueChangeHandler(final ValueChangeHandler<String> valueChangeHandler) {
			return History.addValueChangeHandler(valueChangeHandler);
		}

		@Override
		public String getToken() {
			return History.getToken();
		}

		@Override
		public void newItem(final String token, final boolean issueEvent) {
			// Passes true rather than issueEvent, so every new token raises a history value-change
			// event, even when the caller asked for none.
			History.newItem(token, true);
		}

	}

	/**
	 * Assigned as the last step of the constructor and read by getInstance and by the
	 * RELOAD_DOMAIN handler.
	 */
	private static App m_app = null;

	/**
	 * Reached from page script through evoGlobalKeyImageOpen. The three arguments are logged
	 * joined by "|", and each call builds a new WebViewer whose initViewer must run before the key
	 * image is opened.
	 */
	public void openKeyImageFromReport(App app, String sdy, String img, String num) {
		Debug.console(sdy + "|" + img + "|" + num);
		WebViewer wv = new WebViewer(app);
		wv.initViewer();
		wv.openKeyImageFromReport(app, sdy, img, num);
	}

	/**
	 * Publishes a global window function. For example, a script calling evoGlobalKeyImageOpen(sdy,
	 * img, num) reaches openKeyImageFromReport(this, sdy, img, num), and $entry wraps the call in
	 * GWT's entry-point handling.
	 */
	private native void addNativeKeyImageOpen(App app) /*-{
		$wnd.evoGlobalKeyImageOpen = function(sdy, img, num) {
			return $entry(app.@com.calretro.pacs.evo.client.App::openKeyImageFromReport(Lcom/calretro/pacs/evo/client/App;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)(app, sdy, img, num));
		};
		return true;
	}-*/;

	public App(final BrowserInfo browserInfo, Skin result) {

		// Starts with override false, so the build-ident popup is hidden unless this is a debug
		// build; onLogin may turn debug on later.
		setDebug(false);
		addNativeKeyImageOpen(this);
		
		// Set before any service call is made from this constructor or later, so every request is
		// built with this instance's uuid.
		RPC.setRpcRequestBuilder(new EvoRpcRequestBuilder(uuid));

		this.skin = result;
		this.browserInfo = browserInfo;

		// initialize services
		clientFactory.setAppInstance(this);
		// setAppInstance runs first so the factory already holds this App when its services are
		// asked for.
		eventBus = clientFactory.getEventBus();
		placeController = clientFactory.getPlaceController();
		pirosBox = new PirosBox(this);

		// initialize activity system
		EvoActivityMapper activityMapper = new AppActivityMapper(clientFactory, this);
		// The mapper turns places into activities, and the manager shows them inside placeWidget.
		activityManager = new EvoActivityManager(activityMapper, eventBus, this);
		activityManager.setDisplay(placeWidget);

		historyMapper = GWT.create(AppPlaceHistoryMapper.class);
		// History is not watched until start() calls register.
		historyHandler = new PlaceHistoryHandler(historyMapper, GWT.<EvoHistorian>create(EvoHistorian.class));

		// display widgets
		topMenuPanel = new TopMenuPanel(this);

		// Shared blocker stretched over the whole app area; loading(true) and loading(false) show
		// and hide it.
		blocker = Blocker.getInstance();
		appWidget.add(blocker);
		appWidget.setWidgetLeftRight(blocker, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
		appWidget.setWidgetTopBottom(blocker, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);

		appWidget.add(topMenuPanel);
		appWidget.setWidgetLeftRight(topMenuPanel, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
		// The menu starts with zero height and gets its 48 px only when showMenu runs.
		appWidget.setWidgetTopHeight(topMenuPanel, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
		

		placeWidget.setStyleName("Display");
		appWidget.add(placeWidget);

		// While the menu is hidden, the place area fills everything from the top.
		appWidget.setWidgetTopBottom(placeWidget, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
		appWidget.setWidgetLeftRight(placeWidget, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);

		appWidget.addAttachHandler(new AttachEvent.Handler() {

			@Override
			public void onAttachOrDetach(final AttachEvent event) {
				// Makes the menu layer's parent container let content overflow, so menu contents
				// are not clipped to the layer's box.
				if (event.isAttached()) {
					topMenuPanel.getElement().getParentElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
				}
			}
		});

		placeWidget.addDomHandler(new MouseOverHandler() {

			@Override
			public void onMouseOver(final MouseOverEvent event) {
				// Moving the pointer over the place area closes any open top menu.
				topMenuPanel.closeAllMenus();
			}
		}, MouseOverEvent.getType());

		loading(false);
		
		m_app = this;
	}

	// null until an App has been constructed
	public static App getInstance() {
		return m_app;
	}

	/**
	 * Hides the build popup only when this is not a debug build and override is false. Otherwise
	 * the popup is shown, and on a debug page (window.DBG set) console logging, the debug classes
	 * from the dbgClasses URL parameter and exception display are turned on.
	 */
	private void setDebug(boolean override) {
		if (!isDebugInfoAvailable() && !override) {
			BuildIdentPopup.hidePopup();
		} else {
			BuildIdentPopup.showPopup(isDbgPage());
			if (isDbgPage()) {
				String debugClasses = Window.Location.getParameter("dbgClasses");

				Debug.setConsoleLogEnabled(true);
				Debug.debuggables.put("PirosBox", PirosBox.class);
				Debug.setDebugClasses(debugClasses);
				NotificationManager.setDisplayExceptions(true);
			}
		}
	}

	public ClientSession getSession() {
		return clientSession;
	}

	public ClientSettings getSettings() {
		return clientSettings;
	}

	public Widget getAppWidget() {
		return appWidget;
	}

	/**
	 * Overflow stays hidden while the 500 ms layout animation grows the menu to 48 px and pushes
	 * the place area down by the same amount. It is set back to visible only once the animation
	 * completes.
	 */
	public void showMenu() {
		topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
		appWidget.setWidgetTopHeight(topMenuPanel, 0.0, Style.Unit.PX, 48.0, Style.Unit.PX);
		appWidget.setWidgetTopBottom(placeWidget, 48.0, Style.Unit.PX, 0.0, Style.Unit.PX);
		appWidget.animate(500, new Layout.AnimationCallback() {

			@Override
			public void onLayout(final Layout.Layer layer, final double progress) {
			}

			@Override
			public void onAnimationComplete() {
				topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
			}
		});
	}

	/**
	 * Overflow is left hidden here because the menu shrinks to zero height.
	 */
	public void hideMenu() {
		topMenuPanel.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
		appWidget.setWidgetTopHeight(topMenuPanel, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
		appWidget.setWidgetTopBottom(placeWidget, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
		appWidget.animate(500);
	}

	public void updateBanner() {
		topMenuPanel.updateBanner();
	}

	/**
	 * The login handlers are registered before the current token is handled. An empty or unmapped
	 * token falls back to UserDefaultStartPlace.
	 */
	public void start() {
		eventBus.addHandler(LoginEvent.TYPE, topMenuPanel);
		eventBus.addHandler(LoginEvent.TYPE, activityManager);
		eventBus.addHandler(LoginEvent.TYPE, this);
		eventBus.addHandler(LogoutEvent.TYPE, this);

		historyHandler.register(placeController, eventBus, new UserDefaultStartPlace());
		historyHandler.handleCurrentHistory();
	}

	/**
	 * Unmapped tokens still navigate: for example, a token the mapper cannot parse becomes
	 * MissingPlace(token) instead of a null place.
	 */
	public void navigate(final String token) {
		Place place = historyMapper.getPlace(token);

		if (place == null) {
			place = new MissingPlace(token);
		}
		navigate(place);
	}

	/**
	 * The prefix and parameters are joined into one token by ArgumentTokenizer, then resolved the
	 * same way as any other token.
	 */
	public void navigate(final String prefix, String... parameters) {
		navigate(ArgumentTokenizer.getNavString(prefix, parameters));
	}

	public void navigate(final Place place) {
		placeController.goTo(place);
	}

	public Place getPlace(final String token) {
		return historyMapper.getPlace(token);
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	@Override
	public void onLogout(final LogoutEvent event) {
		// If the viewer is open, history is stepped back once before the page reload that discards
		// all client state.
		setDebug(false);
		if (getWhere() instanceof WebViewerPlace) {
			History.back();
		}
		UserActivity.logout();
		Window.Location.reload();
	}

	@Override
	public void onLogin(final LoginEvent event) {
		// A login raised by LoginActivity only reloads the page; the setup below runs only for
		// logins from other sources.
		if (event.getEventSource() instanceof LoginActivity) {
			Window.Location.reload();
			return;
		}

		Evo.remoteLog("Application session started");

		clientSession = event.getClientStuff().getClientSession();
		clientSettings = event.getClientStuff().getClientSettings();

		// On a debug page in a non-debug build, a user without the support right is sent to
		// /Evo/index.html on the same host, with the query string kept. The method returns before
		// any settings are applied.
		if (isDbgPage() && !isDebugInfoAvailable()) {
			if (clientSession == null || !clientSession.getRights().hasSupportRight()) {
				Window.Location.replace(Window.Location.getProtocol() + "//" + Window.Location.getHost()
						+ "/Evo/index.html" + Window.Location.getQueryString());
				return;
			}
		}

		// The Developer right forces the debug branch of setDebug.
		if (clientSession.getRights().hasRight(PacsRight.Developer)) {
			setDebug(true);
		}

		setupFromSettings();

		// If the server reports a mixed-mode problem, a critical notification with a confirm
		// button is shown; a failed call is ignored.
		RPC.GENERAL_SERVICE.isMixedModeProblem(new AsyncCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if(result){
					Notification loginConfirm = new Notification(Messages.INSTANCE.LOGIN_MIXED_MODE(),  Notification.Urgency.CRITICAL, Icon.WARNING);
					loginConfirm.setConfirmButton(null, Messages.INSTANCE.BUTTON_CONFIRM());
					NotificationManager.notify(loginConfirm);
				}
			}

			@Override
			public void onFailure(Throwable caught) {	}
		});

		// The dashboard is opened only for user ids that do not start with "@".
		if (!clientSession.getUser().getUserId().startsWith("@")) {
			DashboardPanel.getDashboardPanel(this, true);
		}

		// Starts the inactivity tracking with the logout time taken from the settings just stored.
		UserActivity.start(getSettings().getLogoutTime());

		RPC.GENERAL_SERVICE.getWhatsNew(new AsyncCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					showWhatsNew(result);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
			}

		});

		// Each message becomes a high-urgency notification. Its HTML has <br> and <BR> replaced by
		// " - " and is then reduced to plain text by an HTML widget, so "A<br>B" shows as "A - B".
		RPC.GENERAL_SERVICE.getAckMessages(new AsyncCallback<List<AckMessage>>() {

			@Override
			public void onSuccess(List<AckMessage> result) {
				for (AckMessage ackMessage : result) {
					HTML messageHtml = new HTML();
					// Kept final so the click handler below acknowledges the right message by
					// name.
					final String messageName = ackMessage.getMessageName();
					messageHtml.setHTML(ackMessage.getContentHTML().replace("<br>", " - ").replace("<BR>", " - "));
					String messageText = messageHtml.getText();
					Notification messageNotf = new Notification(messageText, Notification.Urgency.HIGH, Icon.WARNING);
					messageNotf.setConfirmButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_ACKNOWLEDGE(), new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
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
		Set<EventType> events = new HashSet<>();
		events.add(EventType.ADD_CALC_FIELD);
		events.add(EventType.DELETE_CALC_FIELD);
		events.add(EventType.MODIFY_CALC_FIELD);
		pirosBox.addEventHandler(events, new EventHandler<ModifyCalcFieldEvent>() {

			@Override
			public void handleEvent(ModifyCalcFieldEvent event) throws UnableToReceiveException {
				// Only the "Dcstudy" table element is changed locally. MODIFY_CALC_FIELD changes
				// nothing here but still reloads the column ids below.
				TableElem tableElem = (TableElem) new DomainTable().getFromDomain().getElem("Dcstudy");
				final String colId = event.getColId();
				switch (event.getType()) {
				case MODIFY_CALC_FIELD:
					break;
				case ADD_CALC_FIELD:
					tableElem.addColId(colId);
					break;
				case DELETE_CALC_FIELD:
					tableElem.removeColId(colId);
					break;
				default:
					System.out.println("Unhandled event caught in App: " + event.getType());
					return;
				}

				// After the local change, the column ids are fetched again, added to the domain,
				// and a DomainChangedEvent is fired globally.
				RPC.GENERAL_SERVICE.getDomainColIds(new AsyncCallback<DomainColId>() {

					@Override
					public void onSuccess(DomainColId result) {
						result.addToDomain();
						pirosBox.fireGlobalEvent(new DomainChangedEvent());
					}

					@Override
					public void onFailure(Throwable caught) {
					}
				});

			}
		});

		pirosBox.addEventHandler(EventType.SHOW_NOTIFY, new EventHandler<ShowNotifyEvent>() {

			@Override
			public void handleEvent(ShowNotifyEvent event) {
				// Shown only when the event's session id equals this client's session id.
				if (getSession().getSessionId().equals(event.getSessionId())) {
					NotificationManager.info(event.getMessage());
				}
			}
		});

		pirosBox.addEventHandler(EventType.RELOAD_DOMAIN, new EventHandler<ReloadDomainFromServerEvent>() {

			@Override
			public void handleEvent(ReloadDomainFromServerEvent event) throws UnableToReceiveException {
				// Fetches every domain for this device type and adds each one. The
				// DomainChangedEvent that follows is fired locally, not globally.
				RPC.GENERAL_SERVICE.getDomains(getBrowserInfo().getDeviceType(), new AsyncCallback<List<DomainType<?>>>() {

					@Override
					public void onSuccess(List<DomainType<?>> result) {
						for (DomainType<?> dom : result) {
							dom.addToDomain();
						}
						App.getInstance().getPirosBox().fireLocalEvent(new DomainChangedEvent());
					}

					@Override
					public void onFailure(Throwable caught) {
						NotificationManager.exception(caught);
					}
				});
			}
		});

		pirosBox.addEventHandler(EventType.USER_SESSION_CHANGED, new EventHandler<UserSessionChangedEvent>() {

			@Override
			public void handleEvent(UserSessionChangedEvent event) {
				// Acts when the event targets everyone or this user. The session, settings, column
				// ids, table and worklists are replaced before the menu structure and the worklist
				// tabs are rebuilt.
				if (event.isEveryone() || clientSession.getUser().getUserId().equals(event.getUserId())) {
					RPC.GENERAL_SERVICE.recreateUserSession(clientSession.getUser().getUserId(), getBrowserInfo().getDeviceType(), new AsyncCallback<RecreateUserSessionResult>() {

						@Override
						public void onSuccess(RecreateUserSessionResult result) {
							clientSession = result.getSession();
							clientSettings = result.getSettings();
							result.getDomainColId().addToDomain();
							result.getDomainTable().addToDomain();
							for (DomainWorklist dwl : result.getDomainWorklists()) {
								dwl.addToDomain();
							}
							pirosBox.fireGlobalEvent(new DomainChangedEvent());
							topMenuPanel.setStructure();
							WorklistPanel.fireRecreateOnAllTab();
						}

						@Override
						public void onFailure(Throwable caught) {
						}
					});
				}
			}
		});
	}

	private void showWhatsNew(String whatsNew) {

		Notification notf = new Notification(new WhatsNewWidget(whatsNew));
		notf.setIcon(Icon.INFORMATION);
		NotificationManager.notify(notf);
	}

	/**
	 * Loads the URL in a zero-size frame with display none, inside an auto-hiding popup, so the
	 * request runs without visible content.
	 */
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

	public BrowserInfo getBrowserInfo() {
		return browserInfo;
	}

	public BackgroundRunner getBackgroundRunner() {
		return clientFactory.getBackgroundRunner();
	}

	public void setSession(ClientSession session) {
		clientSession = session;
	}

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

	/**
	 * Casts the controller's current place, so any place that is not an EvoPlace would throw
	 * ClassCastException.
	 */
	public EvoPlace getWhere() {
		return (EvoPlace) placeController.getWhere();
	}

	private void setupFromSettings() {
		// Uses the animation speed from the settings stored in onLogin.
		Animator.setDefaultAnimationLength(clientSettings.getAnimSpeed());
	}

	private boolean isDebugInfoAvailable() {
		return BuildInfo.BUILD_DEBUG;
	}

	/**
	 * Reads the DBG flag that the host page sets on window.
	 */
	private native boolean isDbgPage() /*-{
		return $wnd.DBG;
	}-*/;

	public Skin getSkin() {
		return skin;
	}

	public PirosBox getPirosBox() {
		return pirosBox;
	}

	/**
	 * Passes user activity on to the inactivity tracker.
	 */
	public void Tickle() {
		UserActivity.Tickle();
	}
	
	public String getAppID() {
		return uuid;
	}
	
	

	/**
	 * Uploads the chosen studies of the media being imported, to the hub chosen for it.
	 */
	public void uploadMedia(String[] studyUIDs) {
		// Reads the temporary file name and the target hub from the MediaImportActivity instance,
		// together with the given study UIDs.
		MediaImportActivity.getINSTANCE().uploadSelectedStudies(MediaImportActivity.getINSTANCE().getTempFileName(),
				studyUIDs, MediaImportActivity.getINSTANCE().getTargetHub());
	}
}
