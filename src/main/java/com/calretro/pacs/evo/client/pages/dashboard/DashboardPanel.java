/*
 * Keeps a single shared dashboard, which splits dashlets across pages and attaches only one page
 * at a time, with a previous/next bar above it when there are two or more pages. Dashlets are
 * fetched from the general service in one of two ways. The background startup registers
 * data-collecting dashlets with DashboardUpdateAgent and raises new-message notifications. The
 * front startup builds the pages, reusing any dashlets already fetched by the background startup.
 * Static wrappers forward to the shared instance and do nothing, or return empty results, when it
 * has not been created.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.DashboardPlace;
import com.calretro.pacs.evo.client.notificationcenter.NewMessageNotification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashboardUpdateAgent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletWindow;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBaseRefresh;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultMessages;
import com.calretro.pacs.modules.gwt.descriptors.messaging.MessagingData;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsgThread;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DashboardPanel extends AbsolutePanel implements RequiresResize, DashboardPresenter.DashboardDisplay {
	
	
	/**
	 * Shared instance that the static methods forward to; set by getDashboardPanel and reset by
	 * clearDashboardPanel.
	 */
	private static DashboardPanel dashboardPanel = null;
	/**
	 * Label for entry 0 of getTabs, filled lazily by getTabsStatic because the localized messages
	 * are read on first use.
	 */
	public static String CREATE_NEW_PAGE = null;
	
	/**
	 * Height given to each page: window height minus 48, and minus another 33 once the button bar
	 * exists.
	 */
	int viewportHeight;
	//viewport should be visible area
	int viewportWidth;

    private App app;
    
    
    
    /**
     * Created only by makeButtons, so a non-null value also tells onResize that the button bar is
     * present.
     */
    private Label tabIndex;
    
	/**
	 * Guarantees CREATE_NEW_PAGE is set before getTabs uses it, and returns an empty list rather
	 * than failing when no dashboard exists.
	 */
	public static List<Map.Entry<Integer, String>> getTabsStatic() {
		
		if (dashboardPanel == null) {
			return new ArrayList<Map.Entry<Integer, String>>();
		}
		
		if (CREATE_NEW_PAGE == null) {
			CREATE_NEW_PAGE = Messages.INSTANCE.DASHBOARD_NEWPAGE();
		}
		
		return dashboardPanel.getTabs();
	}

	public static void moveWindowToStatic(DashletWindow dw, Integer dest) {
		if (dashboardPanel == null) {
			return;
		}
		
		dashboardPanel.moveWindowTo(dw, dest);
	}
	
	
	
	/**
	 * dest uses getTabs numbering: 0 means create a new page, and k means tabs.get(k-1). With two
	 * pages, dest 2 picks tabs.get(1) and idx 1, which is then stored on the window through
	 * setTab.
	 */
	public void moveWindowTo(DashletWindow dw, Integer dest) {
		Debug.console("moveWindowTo " + dest);
		DashboardPanelS p = null, np = null;
		int idx = -1;
		
		// The source page is found by searching every page, because the window does not carry a
		// reliable page reference here.
		for (int i=0; i < tabs.size(); i++) {
			if (tabs.get(i).hasDashletWindow(dw)) {
				p = tabs.get(i);
				break;
			}
		}
		
		if (p == null) {
			Debug.error("MOVE DASHLETWINDOW: failed to find containing Panel");
			return;
		}
		Debug.console("found containing panel");
		
		if (dest == 0) {
			np = null;
		} else {
			np = tabs.get(dest-1);
			idx = dest-1;
		}
		
		if (np != null) {
			// Pages are compared by name, so a move onto the page that already holds the window
			// returns before anything is removed.
			if (np.getName().equals(p.getName())) {
				Debug.console("no need to move dashletwindow");
				return;
			}
		}
		
		p.removeWindow(dw);
		p = np;
		
		if (np == null) {
			Debug.console("need to create new panel");
			p = new DashboardPanelS(app, Messages.INSTANCE.DASH_SETTINGS_PAGE("" + (tabs.size() + 1)));

			p.makeTiles();
			// idx is taken before the add, so it is the zero-based index of the new page.
			idx = tabs.size();
			tabs.add(p);
			
			{
				int top = 0;
				// idx 1 means the page count has just gone from one to two, so the first page is
				// shifted down 33px and shortened, and the navigation bar is built; makeButtons
				// only builds it once tabs holds two pages, which the earlier add guarantees.
				if (idx == 1) {
					//this means we must make teh left/right lay controls to select pages
					//and this will be the first one made
					viewportHeight -= 33;
					
					//resize the first one
					DashboardPanelS t = tabs.get(0);
					t.setHeight(viewportHeight+"px");
					this.setWidgetPosition(t, 0, 33);
					t.onResize();
					
					makeButtons();
					
				}
				
				if (tabs.size() >= 2) {
					top += 33;
				}
				
				// The new page is attached so that it can be sized and tiled, then detached again
				// so the page currently on view stays the only one shown.
				p.setHeight(viewportHeight + "px");
				p.setWidth(viewportWidth + "px");
				add(p, 0, top);
				p.makeTiles();
				p.onResize();
				
				//temporarily remove it
				remove(p);
			}
			
		}
		
		dw.setTab(idx);
		p.addDashletWindow(dw);
		// Runs after the window has changed page so that any open settings for it are dropped.
		DashletSettingsContent.clearDashletSettings();
	}
	
	/**
	 * Entry 0 is always the create-new-page choice, and page i follows as key i+1; for example,
	 * two pages give (0, new), (1, first), (2, second), matching what moveWindowTo expects as
	 * dest.
	 */
	public List<Map.Entry<Integer, String>> getTabs() {
		List<Map.Entry<Integer, String>> ret = new ArrayList<Map.Entry<Integer, String>>();
		
		ret.add(new AbstractMap.SimpleEntry<Integer, String>(0, DashboardPanel.CREATE_NEW_PAGE));
		
		for (int i=0; i < tabs.size(); i++) {
			ret.add(new AbstractMap.SimpleEntry<Integer, String>(i+1, tabs.get(i).getName()));
		}
		
		return ret;
	}
	
	@Override
	public void onResize() {
		Debug.console("DashboardPanel resize");
		// Recomputes the viewport from the browser window the same way FrontStartup does, then
		// applies it to every page, attached or not, so a later switch shows a correctly sized
		// page.
		viewportWidth = Window.getClientWidth();
		viewportHeight = Window.getClientHeight() - 48;
		
		if(tabs.size() > 1) viewportHeight -= 33;
		for(int i = 0; i < tabs.size(); i++){ 
			tabs.get(i).setHeight(viewportHeight+"px");
			tabs.get(i).setWidth(viewportWidth+"px");
			tabs.get(i).setPixelSize(viewportWidth, viewportHeight);
			tabs.get(i).onResize();
		}
		
		// The bar is removed and added back at (0,0) after the pages are resized, which makes it
		// the panel's last child again.
		if (tabIndex != null) {
			this.remove(bottom);
			this.add(bottom, 0, 0);
			
		}
		
	}
	
	
	
	/**
	 * Index into tabs of the page currently attached; -1 until processBases sets it.
	 */
	private int current = -1;
	private List<DashboardPanelS>tabs = new ArrayList<DashboardPanelS>();
	private ImageButton left, right;
	private FlowPanel bottom;
	
	private VerticalPanel vert;
	
	

	/**
	 * Stops at the first page that reports it removed the window.
	 */
	private void removeWindow(DashletWindow dw) {
		for (int i=0; i < tabs.size(); i++) {
			if (tabs.get(i).removeWindow(dw)) {
				break;
			}
		}
	}
	
	public static void removeWindowStatic(DashletWindow dw) {
		if (dashboardPanel != null) {
			dashboardPanel.removeWindow(dw);
		}
	
	}

	private FlowPanel bgContainer;
	
	/**
	 * Wraps around: with three pages, previous from index 0 goes to 2. The old page is detached
	 * before the new one is attached at the bar offset, and the label shows the one-based number.
	 */
	private void previous() {
		
		if (current != -1)
			remove(tabs.get(current));
		
		if (current == 0) {
			
			current = tabs.size()-1;
			
		} else {
			
			current--;
		}
		
		int top = 0;
		if (tabs.size() > 1) {
			top += 33;
		}
		
		
		add(tabs.get(current), 0, top);
		
		tabIndex.setText(current+1 + "");
		
		tabs.get(current).onResize();
		
	}
	
	/**
	 * Wraps around the other way: with three pages, next from index 2 goes back to 0.
	 */
	private void next() {
		
		if (current != -1)
			remove(tabs.get(current));
		
		if (current == tabs.size()-1) {
			
			current = 0;
			
		} else {
			
			current++;
		}
		
		int top = 0;
		if (tabs.size() > 1) {
			top += 33;
		}
		
		add(tabs.get(current), 0, top);
		
		tabIndex.setText(current+1 + "");
		
		tabs.get(current).onResize();
		
	}
	
	/**
	 * Out-of-range indexes are ignored. The label is only updated when there are two or more
	 * pages, because only then has makeButtons created it.
	 */
	private void select(int index) {
		
		if ((index < 0) || (index >= tabs.size())) {
			return;
		}
		
		if (current != -1)
			remove(tabs.get(current));
		
		int top = 0;
		current = index;
		
		if (tabs.size() > 1) {
			top += 33;
			tabIndex.setText((current+1) + "");
		}
		
		
		add(tabs.get(current), 0, top);
		
		tabs.get(current).onResize();
		
	}
	
	
	/**
	 * Builds the bar only when there are at least two pages. It is absolutely positioned with
	 * z-index 10000 so that it sits over the attached page.
	 */
	private void makeButtons() {
		
		if (tabs.size() < 2) return;
		
		
		bottom = new FlowPanel();
		
		bottom.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
		bottom.getElement().getStyle().setZIndex(10000);
		bottom.setWidth("100%");
		bottom.getElement().getStyle().setTextAlign(Style.TextAlign.CENTER);
		bottom.getElement().getStyle().setLineHeight(28, Style.Unit.PX);
		
		// Mouse moves over the bar have their default prevented and do not bubble on to the
		// enclosing widgets.
		bottom.addDomHandler(new MouseMoveHandler() {
			
			@Override
			public void onMouseMove(MouseMoveEvent event) {
				
				event.preventDefault();
				event.stopPropagation();
				
			}
		}, MouseMoveEvent.getType());
		
		
		left = new ImageButton(ImageButtonType.APLAY_LEFT, 
				Messages.INSTANCE.BUTTON_PREVIOUS_TITLE());
		left.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {

				previous();
				
			}
		});
		
		bottom.add(left);
		
		// Starts at "1" because processBases and moveWindowTo show page 0 first.
		tabIndex = new Label("1");
		tabIndex.setStyleName("unselectable");
		tabIndex.getElement().getStyle().setFontSize(20, Style.Unit.PX);
		tabIndex.getElement().getStyle().setColor("white");
		tabIndex.getElement().getStyle().setOpacity(0.8);
		
		tabIndex.getElement().getStyle().setDisplay(Style.Display.INLINE);
		
		tabIndex.getElement().getStyle().setPaddingLeft(10, Style.Unit.PX);
		tabIndex.getElement().getStyle().setPaddingRight(10, Style.Unit.PX);
		tabIndex.getElement().getStyle().setVerticalAlign(Style.VerticalAlign.TOP);
		
		bottom.add(tabIndex);
		
		
		right = new ImageButton(ImageButtonType.APLAY, Messages.INSTANCE.BUTTON_NEXT_TITLE());
		right.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {

				next();
				
			}
		});
		
		
		bottom.add(right);
		
		this.add(bottom, 0, 0);
		

	}
	
	/**
	 * background selects BackStartup, which only fetches data and registers updates, instead of
	 * FrontStartup, which builds the visible pages.
	 */
	public DashboardPanel(App app, boolean background) {
		if (background) {
			BackStartup(app);
		} else {
			FrontStartup(app);
		}
	}
	
	public DashboardPanel(App app) {
		FrontStartup(app);
	}
	
	
	
	/**
	 * Static so that the failure callbacks can remove it; it is created in FrontStartup and
	 * removed in processBases.
	 */
	private static WaitPanel waitPanel;
	
	/**
	 * Builds the request parameters for each refresh that DashboardUpdateAgent makes. Stat
	 * dashlets send their stat type, a dotcom flag that is true only when both isDotcomType and
	 * isDotcom are true, and the file name. Message dashlets send lastMsgDate and their
	 * expiration. Any other type gives null.
	 */
	public Callable<Void, UpdateParams> getCallableForUpdate(final DashletBase base) {
		
		return new Callable<Void, UpdateParams>() {

			@Override
			public UpdateParams call(Void param) {

				UpdateParams upp;
				if (base instanceof DashletStat) {
					UpdateParamsStat up = new UpdateParamsStat(((DashletStat)base).getStatType(),
							((DashletStat)base).isDotcomType() && ((DashletStat)base).isDotcom());
					up.fileName = base.getRecFileName();
					upp = up;
				} else if (base instanceof DashletMessages) {
					// The first request has no earlier message time, so it asks from the current
					// time onward.
					if(lastMsgDate == null){ lastMsgDate = new Date();} // this is for initial load
					DashletMessages dm = (DashletMessages) base;
					UpdateParamsMessages up = new UpdateParamsMessages(lastMsgDate, dm.getExpiration());
					upp = up;
				} else {
					return null;
				}
				
				return upp;
			}
			
			
		};
	}

    /**
     * Stores the fetched dashlets in bases so a later FrontStartup can build pages without
     * fetching again. It registers each data-collecting dashlet for periodic updates, then starts
     * the update timer once all of them are registered.
     */
    private void BackStartup(final App app) {
    	this.app = app;
    	
		RPC.GENERAL_SERVICE.getDashlets(app.getBrowserInfo().getDeviceType(),
			new AsyncCallback<List<DashletBase>>() {
				@Override
				public void onSuccess(List<DashletBase> result) {
					
					bases = result;
					DashboardUpdateAgent.clear();
					for (int i=0; i < result.size(); i++) {
						final DashletBase db = result.get(i);
						if (db.isCollectingData()) {
							
							// Message dashlets also get an initial fetch of all messages within
							// their expiration and history length, and a notification is raised
							// for each thread that isNew reports as new for the current user.
							if (db instanceof DashletMessages) {
								final MessagingClient messaging = new MessagingClient(RPC.MESSAGING_SERVICE);
								messaging.fetchAllMessages(((DashletMessages)db).getExpiration(),
                                        ((DashletMessages)db).getHistoryLength(),
                                        new Callback<MessagingData, Throwable>() {
						
						
						@Override
						public void onSuccess(MessagingData result) {
							
							List<UserMsgThread> t = result.threads;
							UserGroupName me = new UserGroupName(app.getSession().getUser().getUserId(), app.getSession().getUser().getFullName());
							for (int i=0; i < t.size(); i++) {
								if (t.get(i).isNew(me)) {
									notifyNewMessages(me, t.get(i));
								}	
							}
							
						}
						
						@Override
						public void onFailure(Throwable reason) {
							NotificationManager.exception(reason);
						}
					});
								
							}
							
							// Message results move lastMsgDate to the time in the result, so the
							// next request only asks for later messages, and a notification is
							// raised for each returned thread. Every other result is handed to the
							// dashlet through storeData, and failed updates are ignored.
							DashboardUpdateAgent.register((DashletBaseRefresh)db, getCallableForUpdate(db),
							new Callback<UpdateResult, Throwable>() {
							
							@Override
							public void onSuccess(UpdateResult result) {
								if(result instanceof UpdateResultMessages){
									UserGroupName me = new UserGroupName(app.getSession().getUser().getUserId(), app.getSession().getUser().getFullName());
									lastMsgDate = ((UpdateResultMessages) result).newMessages.time;
									List<UserMsgThread> t = ((UpdateResultMessages) result).newMessages.threads;
									for (int i=0; i < t.size(); i++) {
										notifyNewMessages(me, t.get(i));
									}
								} else {
									db.storeData(result);
								}
							}
							
							@Override
							public void onFailure(Throwable reason) {}
						});
						
						
						
						}
					}
					
					DashboardUpdateAgent.registerUpdateTimer(app);
					
				}
				
				@Override
				public void onFailure(Throwable caught) {
					if (waitPanel != null)
						DashboardPanel.this.remove(waitPanel);
					
					NotificationManager.exception(caught);
				}
			});
		
	}
	
	
	public static void notifyNewMessages(UserGroupName me, UserMsgThread t) {
		
		if (dashboardPanel == null) {
			return;
		}
		dashboardPanel.notifyNewMessagesInternal(me, t);
	}
	/**
	 * The current user is taken out of a copy of the member list, leaving the other participants.
	 * Only the last getNewCount(me) messages are shown: with 10 messages and 3 new, subList(7, 10)
	 * is passed.
	 */
	private void notifyNewMessagesInternal(UserGroupName me, UserMsgThread t) {
		List<UserGroupName> members = new ArrayList<UserGroupName>(t.getMembers());
		members.remove(me);
		NotificationManager.notify(new NewMessageNotification(app, t.getThreadID(), t.getMessages().subList(t.getMessages().size()-t.getNewCount(me), t.getMessages().size()), members, t.isNewImportant(me)));
	}
	
	
	
	private List<DashletBase> bases = null;
	
	
	
	/**
	 * Clears earlier agent registrations and turns visible dashlets into pages. An empty list
	 * returns early, leaving no pages, no bar and no update timer.
	 */
	private void processBases(List<DashletBase> result) {
		this.remove(waitPanel);
		DashboardUpdateAgent.clear();
		
		if (result.size() == 0) {
			return;
		}
		
		for (int i=0; i < result.size(); i++) {
			DashletBase db = result.get(i);
			if (db.isVisible()) {
				int tab = db.getTab();
				Debug.console("dashlet tab index: " + tab);
				// Pages are created up to the dashlet's tab index, so a dashlet on tab 2 with no
				// pages yet creates Page 1, Page 2 and Page 3.
				while (tabs.size() <= tab) {
					DashboardPanelS dps;
					dps = new DashboardPanelS(app, "Page " + (tabs.size()+1));
					tabs.add(dps);
				}
				tabs.get(tab).addDashlet(db);
			}
		}
		
		Debug.console("dashboard tab size " + tabs.size());
		
		int top = 0;
		// Space for the bar is reserved only when there are two or more pages; makeButtons below
		// uses the same test.
		if (tabs.size() > 1) {
			viewportHeight -= 33;
			top += 33;
		}
		
		
		
		current = 0;
		
		// Each page is attached while its tiles are made, and every page except page 0 is then
		// detached, so page 0 is the only one shown.
		for (int i=0; i < tabs.size(); i++) {
			tabs.get(i).setHeight(viewportHeight+"px");
			tabs.get(i).setWidth(viewportWidth+"px");
			add(tabs.get(i), 0, top);
			tabs.get(i).makeTiles();
			
			if (i != current) {
				remove(tabs.get(i));
			}
		}
		
		if (tabs.size() > 0) {
			tabs.get(current).onResize();
		}
		
		makeButtons();
		DashboardUpdateAgent.registerUpdateTimer(app);
		
	}
	private String threadToLoad = null, msgToLoad = null;
	
    /**
     * Sets frontDone first, so later navigation no longer reruns startup and instead opens message
     * threads directly. A wait panel is shown until processBases removes it.
     */
    private void FrontStartup(App app) {
    	
    	frontDone = true;
    	this.app = app;
    	Resources.INSTANCE.cssDashboard().ensureInjected();
    	com.calretro.pacs.evo.client.pages.settings.resources.Resources.INSTANCE.cssSettings().ensureInjected();
    	com.calretro.pacs.modules.gwt.nyui.client.resources.Resources.INSTANCE.cssForm().ensureInjected();
    	
		setStyleName("Dashboard");
		
		this.add(bgContainer = new FlowPanel());
		bgContainer.setStyleName("BgContainer");
		
		viewportHeight = Window.getClientHeight() - 48;
		viewportWidth = Window.getClientWidth();
		
		waitPanel = new WaitPanel(new Coord(viewportWidth, viewportHeight));
		this.add(waitPanel);
		
			if (bases == null) {
				Debug.console("no bases loading for frontstartup");
				RPC.GENERAL_SERVICE.getDashlets(app.getBrowserInfo().getDeviceType(),
						new AsyncCallback<List<DashletBase>>() {
						@Override
						public void onSuccess(List<DashletBase> result) {
							processBases(result);
							// A thread requested before the dashlets arrived is opened once the
							// pages exist. threadToLoad is cleared afterwards, even when parsing
							// fails, so it is not opened again.
							if (threadToLoad != null) {
	    						try {
									dashboardPanel.findMessageThread(Integer.parseInt(threadToLoad),
											Integer.parseInt(msgToLoad));
								} catch (NumberFormatException e) {
									Debug.error("Unexpected parameter recieved in navigation to Dashboard: " +
									threadToLoad);
								}
	    						threadToLoad = null;
	    					}
						}
					
						@Override
						public void onFailure(Throwable caught) {
							if (waitPanel != null)
								DashboardPanel.this.remove(waitPanel);
							
							NotificationManager.exception(caught);
						}
					});
			} else {
				processBases(bases);
				if (threadToLoad != null) {
					try {
						dashboardPanel.findMessageThread(Integer.parseInt(threadToLoad),
								Integer.parseInt(msgToLoad));
					} catch (NumberFormatException e) {
						Debug.error("Unexpected parameter recieved in navigation to Dashboard: " +
						threadToLoad);
					}
					threadToLoad = null;
				}
			}
    	
    	
    }
    
    
    /**
     * Returns the vertical space taken by the bar: 33 with two or more pages, otherwise 0,
     * including when no dashboard exists.
     */
    public static int getTabsHeight() {
    	
    	if (dashboardPanel == null) return 0;
    	
    	if (dashboardPanel.tabs.size() > 1) {
    		return 33;
    	} else {
    		return 0;
    	}
    }

	public static DashboardPanel getDashboardPanel(App app, boolean background) {

		// The panel is created once, and a resize is scheduled 1000 ms later so sizes are
		// recomputed from the window at that point.
		if (dashboardPanel == null) {
			dashboardPanel = new DashboardPanel(app, background);
			Timer t = new Timer() {
				@Override
				public void run() {
					dashboardPanel.onResize();
				}
			};
			t.schedule(1000);
			
		}
		
		return dashboardPanel;
	}
	public boolean frontDone = false;
	/**
	 * Parameter 0 of the place is the thread id and parameter 1 is the message id; an empty thread
	 * id means there is no thread to open.
	 */
	public static DashboardPanel getDashboardPanel(App app, DashboardPlace place) {
		Debug.console("getDashboardPanel");
		if (dashboardPanel == null) {
			dashboardPanel = new DashboardPanel(app);
			Timer t = new Timer() {
				@Override
				public void run() {
					dashboardPanel.onResize();
				}
			};
			t.schedule(1000);
		} else {
			String param = place.getParams().get(0);
			// A panel that was built in the background has not yet run FrontStartup, so the
			// requested thread is stored and opened once FrontStartup's dashlets are loaded.
			if (!dashboardPanel.frontDone) {
				// remember the thread to open once the front startup has loaded the dashlets
				if (!param.equals("")) {
					dashboardPanel.threadToLoad = place.getParams().get(0);
					dashboardPanel.msgToLoad = place.getParams().get(1);
				}
				dashboardPanel.FrontStartup(app);
			}
			else if (!param.equals("")) {
				try {
					dashboardPanel.findMessageThread(Integer.parseInt(param),
							Integer.parseInt(place.getParams().get(1)));
				} catch (NumberFormatException e) {
					Debug.error("Unexpected parameter recieved in navigation to Dashboard: " + param);
				}
			}
		}
		
		return dashboardPanel;
	}
	/**
	 * Only the static reference is dropped, so the next getDashboardPanel builds a new panel.
	 */
	public static void clearDashboardPanel() {
		dashboardPanel = null;
	}

	public static void reloadMsgRecipientsList() {
		if (dashboardPanel == null) return;
		dashboardPanel.reloadMsgRecipients();
	}
	
	public void reloadMsgRecipients() {
		for (int i = 0; i < tabs.size(); i++) {
	    	tabs.get(i).reloadMsgRecipients();
		}
	}
	/**
	 * Selects the first page whose findMessageThread returns true, and logs an error when no page
	 * holds the thread.
	 */
	public void findMessageThread(int threadID, int msgID) {
		for (int i = 0; i < tabs.size(); i++) {
	    	if(tabs.get(i).findMessageThread(threadID, msgID)){
	    		select(i);
    			return;
    		}
		}
		Debug.error("failed to find message thread to open");
	}
	
	/**
	 * Time of the latest new-message update, sent as the starting point of the next message
	 * request.
	 */
	private Date lastMsgDate;
}
