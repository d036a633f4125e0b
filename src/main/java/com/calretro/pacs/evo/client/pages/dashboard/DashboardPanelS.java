/*
 * Lays out dashboard windows on a vertically scrollable grid eight square cells wide, each cell
 * one eighth of the browser width, and lets the user drag, resize and scroll them with mouse or
 * touch. Descriptors are queued with addDashlet. makeTiles then groups them into windows, places
 * each in the TileManager occupancy grid at its stored cell or the first free area, and builds one
 * TileElement per grid cell; onResize rescales everything to the browser size. Pressing a window
 * calls WindowMouseDownDrag or WindowMouseDownResize, which back up every window's layout. Each
 * move to a new cell restores that backup into the grid, pushes overlapped windows into free space
 * and highlights the target cells. Release commits the layout through saveWindows, leaving the
 * panel rolls it back, and presses outside a gesture scroll the content instead.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletGenericTableContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletLogViewerContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletMessagesContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletMonitorContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletStatContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletTasksContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletTestContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletTwitterContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletVersionContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletWebpageContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletWindow;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletWorklistContent;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletGenericTable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMonitorData;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTasks;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTwitter;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWebpage;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklist;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Touch;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.dom.client.TouchEndEvent;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class DashboardPanelS extends AbsolutePanel implements
		RequiresResize, TouchStartHandler, TouchMoveHandler, TouchEndHandler, MouseMoveHandler, MouseDownHandler, MouseUpHandler, MouseOutHandler {
	private App app;

	/**
	 * Both stay 0 until onResize reads the browser size, so the content panel built in the
	 * constructor starts at zero size.
	 */
	private int viewportWidth = 0, viewportHeight;
	/**
	 * Edge length in pixels of one grid cell, one eighth of the viewport width: 1024 px wide gives
	 * 128. Cell coordinates are multiplied by it to get pixel positions and sizes.
	 */
	private int size = 0;
	
	private List<DashletBase> bases = new ArrayList<DashletBase>();
	
	/**
	 * Occupancy grid shared by the layout and gesture code; its cell count decides how many
	 * TileElements exist and how tall content is.
	 */
	private TileManager tm = new TileManager();

	
	/**
	 * One background tile per tm cell in row-major order, so tile i sits at column i % 8, row i /
	 * 8. It stays null until makeTiles runs, and onResize, setEditMode and highlightTiles all read
	 * it.
	 */
	private List<TileElement> tiles;

	/**
	 * Inner panel holding tiles and windows; scrolling moves this panel vertically inside the
	 * outer one rather than scrolling the page.
	 */
	private AbsolutePanel content;

	/**
	 * Windows currently on the grid. Reorganizing removes displaced windows and re-adds them at
	 * the end, so the order does not stay the creation order.
	 */
	private List<DashletWindow> windows = new ArrayList<DashletWindow>();
	
	private String name = null;

	void reloadMsgRecipients () {
		for (int i = 0 ; i < windows.size(); i++) {
			windows.get(i).reloadMsgRecipients();
		}
	}

	/**
	 * Asks each window in turn and stops at the first that reports the thread and message found;
	 * returns false when none does, including when there are no windows.
	 */
	boolean findMessageThread (int threadID, int msgID) {
		for (int i = 0 ; i < windows.size(); i++) {
			if (windows.get(i).findMessageThread(threadID, msgID)) {
				return true;
			}
		}
		return false;
	}

	protected void setName (String n) {
		this.name = n;
	}
	
	protected String getName () {
		return this.name;
	}
	
	protected boolean hasDashletWindow (DashletWindow dw) {
		return this.windows.contains(dw);
	}

	
	/**
	 * Recomputes the cell size from the browser width, then moves every tile and window to its
	 * cell coordinates times that size. The viewport height is the client height minus 48 px.
	 * Requires makeTiles to have created tiles first.
	 */
	@Override
	public void onResize() {
		Debug.console("DashboardPanelS onResize()");
		viewportWidth = Window.getClientWidth();
		size = viewportWidth / 8;
		viewportHeight = Window.getClientHeight() - 48;
		content.setWidth(viewportWidth + "px");
		int num = tm.getTilesSize();
		// Height counts whole rows only: 20 cells at size 100 give 20 / 8 = 2 rows, so 200 px.
		content.setHeight(num / 8 * size + "px");
		for (int i = 0; i < tiles.size(); i++) {
			TileElement te = tiles.get(i);
			te.resize(size);
			content.setWidgetPosition(te, (i % 8) * size, (i / 8) * size);
		}
		for (int i = 0; i < windows.size(); i++) {
			DashletWindow window = windows.get(i);
			content.setWidgetPosition(window, (Integer) window.getPosition().getX() * size,
					(Integer) window.getPosition().getY() * size);
			window.setWidth(size * (Integer) window.getSize().getX() + "px");
			window.setHeight(size * (Integer) window.getSize().getY() + "px");
			window.fitCaption();
			window.Resize();
		}
	}

	/**
	 * Descriptors queued by addDashlet for the next makeTiles call, which reorders them and may
	 * change their positions and sizes.
	 */
	List<DashletBase> result = new ArrayList<DashletBase>();

	void addDashlet (DashletBase db) {
		result.add(db);
	}
	
	public DashboardPanelS (App app, String name) {
		super();
		this.app = app;
		this.name = name;

		// Injects the style sheets whose class names this panel and its widgets use;
		// ensureInjected does nothing when a sheet is already in the page.
		Resources.INSTANCE.cssDashboard().ensureInjected();
    	com.calretro.pacs.evo.client.pages.settings.resources.Resources.INSTANCE.cssSettings().ensureInjected();
    	com.calretro.pacs.modules.gwt.nyui.client.resources.Resources.INSTANCE.cssForm().ensureInjected();
    	
    	setStyleName("dashboard-panel-s");
    	makeContent();
	}
	
	private boolean mousemove = false;
	private int lastposy = 0;
	
	/**
	 * Scrolls content by delta pixels, clamping its top between 0 and -((cells - 1) / 4) * size.
	 * With 24 cells at size 100 the limit is -(23 / 4) * 100 = -500, so a top of -480 with delta
	 * -50 stops at -500.
	 */
	private void ContentMove (int delta) {
		int nh = getWidgetTop(content) + delta;
		if (nh > 0) nh = 0;
		if (nh < -(tm.getTilesSize()-1) / 4 * size) nh = -(tm.getTilesSize()-1) / 4 * size;
		setWidgetPosition(content, 0, nh);
	}
	
	//native Fix for scrolling in IE
	private native int ieWorkaroundForMouseWheel(NativeEvent event) /*-{
		var delta = 0;
		if (event.detail) {
			delta = event.detail * (-1);
		} else if (event.wheelDelta) {
			delta = event.wheelDelta;
		} else if (event.originalEvent.wheelDelta) {
			delta = event.originalEvent.wheelDelta;
		} else if (event.originalEvent.detail) {
			delta = event.originalEvent.detail * (-1);
		}
		return delta;
	}-*/;
	
	private void makeContent () {
		// A negative delta moves content down by a tenth of this panel's height, and any other
		// value moves it up by the same amount, so only the sign matters. When GWT reports a zero
		// vertical delta, the native event is read instead.
		addDomHandler(new MouseWheelHandler() {
			
			@Override
			public void onMouseWheel(MouseWheelEvent event) {
				int delta = event.getDeltaY();
				if (delta == 0) {
					delta = ieWorkaroundForMouseWheel(event.getNativeEvent());
				}
				ContentMove(delta < 0 ? getOffsetHeight() / 10 : -getOffsetHeight() / 10);
			}
		}, MouseWheelEvent.getType());
		// Registered on the panel itself, so events bubbling up from tiles and windows reach the
		// same gesture handlers.
		addDomHandler(this, MouseOutEvent.getType());
		addDomHandler(this, TouchStartEvent.getType());
		addDomHandler(this, TouchMoveEvent.getType());
		addDomHandler(this, TouchEndEvent.getType());
		addDomHandler(this, MouseMoveEvent.getType());
		addDomHandler(this, MouseDownEvent.getType());
		addDomHandler(this, MouseUpEvent.getType());

		// Content is first sized from the still-zero viewport fields, and onResize gives it its
		// real size. Visible overflow lets windows extend past its bounds.
		content = new AbsolutePanel();
		content.getElement().setClassName("DashboardPanelContent");
		content.setHeight(viewportHeight + "px");
		content.setWidth(viewportWidth + "px");
		content.getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
		add(content);
	}
	
	
	/**
	 * Appends one cell to both tiles and tm, so the two lists keep the same length. The tile is
	 * placed after the last one and takes the current edit mode, so a tile added during a gesture
	 * shows the overlay.
	 */
	void addNewTile () {
		Debug.console("adding a new tile");
		TileElement ap = new TileElement();
		ap.getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
		tiles.add(ap);
		ap.resize(size);
		content.add(ap);
		content.setWidgetPosition(ap, ((tiles.size()-1) % 8) * size, ((tiles.size()-1) / 8) * size);
		ap.setEdit(editMode);
		tm.addTile();
	}
	
	/**
	 * Passes over the list swapping adjacent pairs whose groupPos decreases, with pass j starting
	 * at index j. The resulting order is the order in which getDashletWindow adds the group's
	 * contents.
	 */
	private void order (List<DashletBase> list) {
		for (int j = 0; j < list.size()-1; j++) {
		for (int i = j; i < list.size()-1; i++) {
			if (list.get(i+1).getGroupPos() < list.get(i).getGroupPos()) {
				DashletBase tmp = list.get(i+1);
				list.set(i+1, list.get(i));
				list.set(i, tmp);
			}
		}
		}
	}
	
	/**
	 * Descriptors whose x is -1 are flagged new and moved to the end of result, keeping their
	 * relative order, so makeTiles places every stored position before any new one. cnt shrinks
	 * the bound so moved entries at the tail are not visited again, and i advances only when
	 * nothing was removed: [A, N1, B, N2] becomes [A, B, N1, N2].
	 */
	private void moveNewDashletsBack () {
		int cnt = 0;
		for (int i = 0; i < result.size() - cnt; ) {
			DashletBase b = result.get(i);
			if ((Integer) b.getPosition().getX() == -1) {
				b.setNewDashlet(true);
				result.remove(i);
				result.add(b);
				cnt++;
			}
			else {i++;}
		}
		
		//set -1s to 0
		for (int i = 0; i < result.size(); i++) {
			DashletBase b = result.get(i);
			// 0,0 is only a first try; makeTiles moves the dashlet elsewhere if those cells are
			// taken.
			if ((Integer) b.getPosition().getX() == -1) b.setPosition(new Coord(0,0));
		}
	}

	
	/**
	 * Adds one window after the layout exists. tm.fit moves the window's position to the first
	 * cell where its size fits, the tile index is taken from that call, and updateDashlets records
	 * the new position. Tiles are added for any cells tm grew by, and the content height follows
	 * the new cell count.
	 */
	void addDashletWindow (DashletWindow dw) {
		dw.removeEvents();
		dw.makeDraggable(this);
		dw.setTileIndex(tm.fit(dw.getPosition(), dw.getSize()));
		dw.updateDashlets();
		windows.add(dw);
		content.add(dw);
		content.setWidgetPosition(dw, (Integer) dw.getPosition().getX() * size, (Integer) dw.getPosition().getY() * size);
		dw.Resize();
		
		int num = tm.getTilesSize();

		Debug.console("tile size " + num);
		content.setHeight(num / 8 * size + "px");
		for (int i = tiles.size(); i < num; i++) {
			TileElement ap = new TileElement();
			ap.getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
			tiles.add(ap);
			ap.setWidth(size + "px");
			ap.setHeight(size + "px");
			content.add(ap);
			content.setWidgetPosition(ap, (i % 8) * size, (i / 8) * size);
		}
		
	}

	/**
	 * Raises any width or height below 2 cells to 2, the same minimum that resizeMove enforces,
	 * before windows are sized from these descriptors.
	 */
	private void checkSizes () {
		for (int i = 0; i < result.size(); i++) {
			if ((Integer) result.get(i).getSize().getX() < 2) result.get(i).getSize().setX(2);
			if ((Integer) result.get(i).getSize().getY() < 2) result.get(i).getSize().setY(2);
		}
	}
	
	/**
	 * Builds the whole layout from result, so it must run after the addDashlet calls and before
	 * onResize. With no descriptors it only creates an empty tile list and leaves windows
	 * untouched.
	 */
	void makeTiles () {
		Debug.console("dashlets size:" + result.size());
		if (result.size() == 0) {tiles = new ArrayList<TileElement>(); return;}
		
		moveNewDashletsBack();

		checkSizes();

		windows.clear();
		
		// Grouped descriptors are merged into one window per group. Every other descriptor gets
		// its own window, and invisible ungrouped ones get none.
		List<DashletBase> toSort = new ArrayList<>();
		List<DashletWindow> dws = new ArrayList<DashletWindow> ();
		for (int i = 0; i <result.size(); i++) {
			DashletBase b = result.get(i);
			if (b.getGroup() != null && b.getGroup() != "") toSort.add(b);
			else {		
				if (b.isVisible()) dws.add(getDashletWindow(b));
			}
		}
		
		List<List<DashletBase>> lists = new ArrayList<List<DashletBase>>();
		boolean found = false;
		// Groups keep the order in which their first member appears in result. Each descriptor
		// joins the list whose first member has an equal group name, or starts a new list.
		for (int i = 0; i < toSort.size(); i++) {
			String n = toSort.get(i).getGroup();
			found = false;
			for (int j = 0; j < lists.size(); j++) {
				if (lists.get(j).get(0).getGroup().equals(n)) {
					lists.get(j).add(toSort.get(i));
					found = true;
				}
			}
			if (!found) {
				List<DashletBase> array = new ArrayList<DashletBase>();
				array.add(toSort.get(i));
				lists.add(array);
			}
		}
		for (int i = 0; i < lists.size(); i++) {
			order(lists.get(i));
			dws.add(getDashletWindow(lists.get(i)));
		}
		
		//check if dashlets fit
		//if not, move them to the next available free position
		List<DashletWindow> toMove = new ArrayList<DashletWindow>();
		// First pass honours stored positions in list order, ungrouped windows before groups.
		// tm.add returns a fresh id, or -1 when any cell is already taken; such a window waits for
		// the second pass, so it cannot displace one placed earlier.
		for (int i = 0; i < dws.size(); i++) {
			DashletWindow dw = dws.get(i);
			int ret = tm.add(dw.getPosition(), dw.getSize());
			if (ret != -1) {
				dw.setTileIndex(ret);
				
				// A new dashlet that fit at 0,0 still gets its position saved, since its
				// descriptor had none.
				if (dw.getDashletDesc().isNewDashlet()) {dw.updateDashlets();}
			}
			else
				toMove.add(dw);
		}
		
		Debug.console(tm.toString());
		Debug.console("Dashboard panel needed to reposition " + toMove.size() + " dashlets");
		
		//move dashlets
		for (int i = 0; i < toMove.size(); i++) {
			DashletWindow dw = toMove.get(i);
			// fit scans from cell 0, takes the first area the size fits in and updates the
			// window's position object in place.
			dw.setTileIndex(tm.fit(dw.getPosition(), dw.getSize()));
			dw.setPositionModified(true);	//let's not forget to save it
			dw.updateDashlets();	//we need to save this new location
		}

		Debug.console(tm.toString());
		
		// Tiles are created for every cell tm now has, including rows that the placements above
		// added.
		int num = tm.getTilesSize();
		content.setHeight(num / 8 * size + "px");
		tiles = new ArrayList<TileElement> ();
		for (int i = 0; i < num; i++) {
			TileElement ap = new TileElement();
			ap.getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
			tiles.add(ap);
			ap.setWidth(size + "px");
			ap.setHeight(size + "px");
			content.add(ap);
			content.setWidgetPosition(ap, (i % 8) * size, (i / 8) * size);
		}

		for (int i = 0; i < dws.size(); i++) {
			DashletWindow dw = dws.get(i);
			dw.makeDraggable(this);
			dw.setWidth(size * (Integer) dw.getSize().getX() + "px");
			dw.setHeight(size * (Integer) dw.getSize().getY() + "px");
			windows.add(dw);
			content.add(dw);
			content.setWidgetPosition(dw, (Integer) dw.getPosition().getX() * size, (Integer) dw.getPosition().getY() * size);
		}
	}

	/**
	 * Builds one window showing every descriptor of a group, in list order, captioned with the
	 * first entry's group name. Content types that are not listed add no content, but their
	 * descriptors still go to setDashletDesc.
	 */
	private DashletWindow getDashletWindow(List<DashletBase> dashlets) {
		DashletWindow window = null;
		List<Widget> contents = new ArrayList<Widget>();
		
		
		for (int i = 0; i < dashlets.size(); i++) {
			switch (dashlets.get(i).getContentType()) {
			case WORKLIST:
				contents.add(new DashletWorklistContent(app, (DashletWorklist)dashlets.get(i)));
				break;
			case TWITTER:
				contents.add(new DashletTwitterContent(app, (DashletTwitter)dashlets.get(i)));
				break;
			case WEBPAGE:
				contents.add(new DashletWebpageContent(app, (DashletWebpage)dashlets.get(i)));
				break;
			case STAT:
				contents.add(new DashletStatContent(app, (DashletStat)dashlets.get(i)));
				break;
			case MESSAGES:
				contents.add(new DashletMessagesContent(app, (DashletMessages)dashlets.get(i)));
				break;
			case GENERIC_TABLE:
				contents.add(new DashletGenericTableContent(app, (DashletGenericTable)dashlets.get(i)));
				break;
			case TASKS:
				contents.add(new DashletTasksContent(app, (DashletTasks)dashlets.get(i)));
				break;
			case TEST:
				contents.add(new DashletTestContent(app));
				break;
			case LOGVIEWER:
				contents.add(new DashletLogViewerContent(dashlets.get(i)));
				break;
			case MONITOR:
				contents.add(new DashletMonitorContent((DashletMonitorData)dashlets.get(i)));
				break;
			case VERSION:
				contents.add(new DashletVersionContent(dashlets.get(i)));
				break;
			default:
				break;
			}
		}
		window = new DashletWindow(app, dashlets.get(0).getGroup(), contents, true);
		
		window.setDashletDesc(dashlets);
		
		return window;
	}

	/**
	 * Builds the content widget that matches the descriptor type and wraps it in a window
	 * captioned from the descriptor. Returns null for content types that are not listed, and skips
	 * setDashletDesc then.
	 */
	private DashletWindow getDashletWindow (DashletBase dashletDesc) {
		DashletWindow window = null;
		switch(dashletDesc.getContentType()) {
		case WORKLIST:
			((DashletWorklist)dashletDesc).setRefreshTime((app.getSettings().getAutomaticWLperiod()*60));
			window = new DashletWindow(app, dashletDesc.getCaption(), new DashletWorklistContent(app, (DashletWorklist)dashletDesc), true);
			window.setCounter(dashletDesc.getCounterValue());
			break;
		case TWITTER:
			window = new DashletWindow(app, dashletDesc.getCaption(), new DashletTwitterContent(app, (DashletTwitter)dashletDesc), true);
			break;
		case WEBPAGE:
			window = new DashletWindow(app, dashletDesc.getCaption(), new DashletWebpageContent(app, (DashletWebpage)dashletDesc), true);
			break;
		case STAT:
			window = new DashletWindow(app, dashletDesc.getCaption(), new DashletStatContent(app, (DashletStat)dashletDesc), true);
			break;
		case MESSAGES:
			window = new DashletWindow(app, dashletDesc.getCaption(), new DashletMessagesContent(app, (DashletMessages)dashletDesc), true);
			break;
		case GENERIC_TABLE:
			window = new DashletWindow(app, dashletDesc.getCaption(), new DashletGenericTableContent(app, (DashletGenericTable)dashletDesc), true);
			break;
		case TASKS:
			window = new DashletWindow(app, dashletDesc.getCaption(), new DashletTasksContent(app, (DashletTasks)dashletDesc), true);
			break;
		case TEST:
			window = new DashletWindow(app, dashletDesc.getCaption(), new DashletTestContent(app), true);
			break;
		case LOGVIEWER:
			window = new DashletWindow(app, dashletDesc.getCaption(), new DashletLogViewerContent(dashletDesc), true);
			break;
		case MONITOR:
			window = new DashletWindow(app, dashletDesc.getCaption(), new DashletMonitorContent((DashletMonitorData)dashletDesc), true);
			break;
		case VERSION:
			window = new DashletWindow(app, dashletDesc.getCaption(), new DashletVersionContent(dashletDesc), true);
			break;
		default:
			break;
		}
		//add descriptors
		
		if (window != null) window.setDashletDesc(dashletDesc);
		
		return window;
	}
	
	
	//inner class: a single tile of the grid
	private class TileElement extends AbsolutePanel {
		
		/**
		 * Inner overlay that is visible only in edit mode, which lasts while a window is dragged
		 * or resized.
		 */
		private AbsolutePanel edit;
		
		private boolean highlight = false;
		
		/**
		 * Returns early when the state is unchanged, so the style is not touched on every pointer
		 * move.
		 */
		void setHighlight (boolean b) {
			if (b == highlight) return;
			if (b) {
				Debug.console("highlight");
				addStyleName("tile-element-highlight");
			}
			else removeStyleName("tile-element-highlight");
			highlight = b;
		}
		
		/**
		 * Leaving edit mode also clears the highlight, so no cell stays marked after a gesture
		 * ends.
		 */
		void setEdit (boolean b) {
			edit.setVisible(b);
			if (!b && highlight) setHighlight(false);
			if (b) addStyleName("tile-element-high");
			else removeStyleName("tile-element-high");
		}
		
		TileElement () {
			super();
			setStyleName("tile-element");
			edit = new AbsolutePanel();
			edit.setStyleName("tile-element-edit");
			add(edit);
			setEdit(false);
		}
		
		
		/**
		 * The overlay is 10 px smaller than the tile and sits 3 px in from its top-left corner:
		 * size 100 gives a 90 px overlay.
		 */
		void resize (int size) {
			setWidth(size + "px");
			setHeight(size + "px");
			edit.setWidth((size - 10) + "px");
			edit.setHeight((size - 10) + "px");
			setWidgetPosition(edit, 3, 3);
		}
	}
	
	//inner class: manager for tiles & dashlets
	private class TileManager {
		/**
		 * Grid width in cells; t is row-major, so cell i is column i % 8, row i / 8.
		 */
		private static final int row = 8;
		private static final int minx = 2;
		private static final int miny = 2;
		/**
		 * One entry per cell: -1 when the cell is free, otherwise the id of the window covering
		 * it. Each id fills a rectangle of cells.
		 */
		private List<Integer> t;
		
		/**
		 * Next id handed out by add(Coord, Coord); only a successful placement uses it up.
		 */
		private int cnt = 0;
		
		void clear () {
			for (int i = 0; i < t.size(); i++) {
				t.set(i, -1);
			}
		}
		
		/**
		 * Starts with four free cells, half a row; add and addTile grow the list.
		 */
		TileManager () {
			t = new ArrayList<Integer>();
			t.add(-1); t.add(-1); t.add(-1); t.add(-1);
		}
		
		int getIndex (int i) {
			return t.get(i);
		}
		
		void addTile () {
			t.add(-1);
		}
		
		/**
		 * Collects the distinct ids covering the size-shaped rectangle whose top-left is cell ind,
		 * ignoring free cells and id ex. Index 10 with size 2x2 reads cells 10, 11, 18 and 19. The
		 * cells must exist in t, which is why callers run highlightTiles first, since it grows the
		 * grid through addNewTile.
		 */
		List<Integer> getIndexesUnder (int ind, int ex, Coord size) {
			List<Integer> ret = new ArrayList<Integer> ();
			for (int i = ind % 8; i < ind % row + (Integer) size.getX(); i++) for (int j = ind / row; j < ind / row + (Integer) size.getY(); j++) {
				int pos = i + j * row;
				int elem = t.get(pos);
				if (elem != -1 && elem != ex && !ret.contains(elem)) ret.add(elem);
			}
			return ret;
		}
		
		List<Integer> getIndexesFrom (int ind, int ex, Coord size) {
			List<Integer> ret = new ArrayList<Integer> ();
			if (checkAt(ind, (Integer) size.getX(), (Integer) size.getY())) {
				Debug.console("position clear, no need to organize");
				return ret;
			}
			
			for (int i = ind; i < t.size(); i++) {
				if (t.get(i) != -1 && t.get(i) != ex && !ret.contains(t.get(i))) ret.add(t.get(i));
			}
			return ret;
		}
		
		/**
		 * Frees every cell holding id ind; removing, dragging and resizing use it to lift a window
		 * off the grid.
		 */
		void clear (int ind) {
			for (int i = 0; i < t.size(); i++) {
				if (t.get(i) == ind) t.set(i, -1);
			}
		}
		
		boolean add (Coord p, Coord s, int ind) {
			return add((Integer) p.getX(), (Integer) p.getY(), (Integer) s.getX(), (Integer) s.getY(), ind, false);
		}
		
		/**
		 * Places a rectangle under a fresh id. With cnt 3 and a free area it returns 3 and leaves
		 * cnt at 4; on failure it returns -1 and cnt stays 3, so ids have no gaps.
		 */
		int add (Coord p, Coord s) {
			if (add((Integer) p.getX(), (Integer) p.getY(), (Integer) s.getX(), (Integer) s.getY(), cnt, true)) {
				cnt++;
				return cnt-1;
			}
			return -1;
		}
		
		/**
		 * Claims one cell. A pos past the end grows t with free cells to the end of pos's row:
		 * with size 16, pos 19 grows t to 24.
		 */
		private boolean add (int pos, int ind, boolean cnt) {
			try {
				if (t.get(pos) != -1) return false;
			} catch (IndexOutOfBoundsException e) {
				while (t.size() < ((pos / 8) + 1) * 8) t.add(-1);
			}
			t.set(pos, ind);
			return true;
		}
		
		@Override
		public String toString () {
			// Renders t as rows of 8 for the debug console, with free cells shown as -1.
			if (t.isEmpty()) return "Tiles are empty.";
			String ret = "Tiles:\n|";
			for (int i = 0; i < t.size(); i++) {
				if (t.get(i) < 0) ret += t.get(i) + " |";
				else ret += " " + t.get(i) + " |";
				if ((i+1) % row == 0) ret += "\n|";
			}
			return ret; 
		}
		
		/**
		 * Tells whether an sx by sy rectangle starting at cell index is free. It fails at once if
		 * the rectangle would cross column 8, as index 6 with width 3 does. A cell past the end of
		 * t ends the scan with true, since add grows t on demand.
		 */
		private boolean checkAt (int index, int sx, int sy) {
			if (index % row + sx > row) return false;
			int px = index % row + sx;
			int py = index / row + sy;
			
			for (int i = index % row; i < px; i++) {
				for (int j = index / row; j < py; j++) {
				try {
					if (i < row) {
						if (t.get(i + row * j) != -1) {
							return false;
						}
					} else return false;
				} catch (IndexOutOfBoundsException e) {
					return true;
				}
				}
			}
			return true;
		}

		
		/**
		 * Moves p to the first cell, in row-major order, where the size fits, and places the
		 * rectangle there under the given id. If no cell fits, p is set to the cell just past the
		 * end.
		 */
		void fit (Coord p, Coord s, int ind) {
			for (int i = 0; i < t.size(); i++) {
				if (checkAt(i, (Integer) s.getX(), (Integer) s.getY())) {
					p.setX(i % row);
					p.setY(i / row);
					add(p, s, ind);
					return;
				}
			}
			p.setX(t.size() % row);
			p.setY(t.size() / row);
			add(p, s, ind);
		}
		
		/**
		 * Same scan as the fit above but under a fresh id. Returns the cell index where the
		 * rectangle starts, or t's size after placement when no cell fitted.
		 */
		int fit (Coord p, Coord s) {
			for (int i = 0; i < t.size(); i++) {
				if (checkAt(i, (Integer) s.getX(), (Integer) s.getY())) {
					p.setX(i % row);
					p.setY(i / row);
					add(p, s);
					return i;
				}
			}
			p.setX(t.size() % row);
			p.setY(t.size() / row);
			add(p, s);
			return t.size();
		}
		
		private void cleanLastTry (int ind) {
			for (int i = 0; i < t.size(); i++) {
				if (t.get(i) == ind) {
					t.set(i, -1);
				}
			}
		}
		
		/**
		 * Fills the rectangle column by column. The first occupied cell aborts the fill: every
		 * cell holding ind is freed so no partial rectangle remains, and false is returned.
		 */
		private boolean add (int px, int py, int sx, int sy, int ind, boolean cnt) {
			for (int i = px; i < px + sx; i++) {
				for (int j = py; j < py + sy; j++) {
					if (!add(i + row * j, ind, cnt)) {
						//cleanup
						cleanLastTry(ind);
						return false;
					}
				}
			}
			return true;
		}
		
		List<Integer> getTiles () {
			return t;
		}
		
		int getTilesSize () {
			return t.size();
		}
		
		int getCnt() { return cnt; }

		/**
		 * A row-major scan reaches a rectangle's top-left cell first, so this gives the window's
		 * grid origin; an unknown id yields cell 0, which is 0,0.
		 */
		public int getPositionOfIndex(int tileIndex) {
			for (int i = 0;  i < t.size(); i++) {
				if (t.get(i) == tileIndex) return i;
			}
			return 0;
		}
	}

	//for position calculation
	DashletWindow dragged = null;
	/**
	 * Non-null while a window is being dragged or resized; the move, end and out handlers check
	 * dragged first, and with both null the pointer scrolls.
	 */
	DashletWindow resized = null;

	/**
	 * Starts a resize by backing up every window's size and position, so each move step and a
	 * cancel can rebuild the layout from this state. During a resize, oldPos, currentPos and
	 * newPos hold the window's size in cells, not a position.
	 */
	public void WindowMouseDownResize (DashletWindow dw) {
		for (int i = 0; i < windows.size(); i++) {
			windows.get(i).backupSize();
			windows.get(i).backupPosition();
		}
		resized = dw;	
		oldPos.setX(dw.getSize().getX());
		oldPos.setY(dw.getSize().getY());
		
		currentPos.setX(dw.getSize().getX());
		currentPos.setY(dw.getSize().getY());
		
		setEditMode(resized, true);
		newPos.setX(currentPos.getX());
		newPos.setY(currentPos.getY());
		highlightTiles(dw.getPosition(), currentPos);
	}
		
	/**
	 * Starts a drag by backing up positions only, since dragging changes no size; oldPos,
	 * currentPos and newPos start at the window's current cell.
	 */
	public void WindowMouseDownDrag (DashletWindow dw) {
		for (int i = 0; i < windows.size(); i++) {
			windows.get(i).backupPosition();
		}
		dragged = dw;
		oldPos.setX(dw.getPosition().getX());
		oldPos.setY(dw.getPosition().getY());
		
		currentPos.setX(dw.getPosition().getX());
		currentPos.setY(dw.getPosition().getY());
	
		setEditMode(dragged, true);
		newPos.setX(currentPos.getX());
		newPos.setY(currentPos.getY());
		highlightTiles(currentPos, dw.getSize());
	}

	/**
	 * Matches by identity, frees the window's cells in tm and removes it from content; returns
	 * false when the window is not on this panel. Tiles stay, so the grid keeps its size.
	 */
	public boolean removeWindow (DashletWindow dw) {
		for (int i = 0; i < windows.size(); i++) {
			if (windows.get(i) == dw) {
				windows.remove(i);
				tm.clear(dw.getTileIndex());
				content.remove(dw);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Kept so that tiles created during a gesture by addNewTile get the same overlay state.
	 */
	private boolean editMode = false;
	
	public void setEditMode (DashletWindow dw, boolean b) {
		editMode = b;
		dw.setEditMode(b);
		for (int i = 0; i < tiles.size(); i++) {
			tiles.get(i).setEdit(b);
		}
	}

	//next position for resize and drag enabled windows
	//resize
	//get a list of dashletwindows that have to be reorganized
	private void getWindowsFromResize (int x, int y, List<DashletWindow> ws) {
		//resize
		int dri = (Integer) resized.getPosition().getX() + (Integer) resized.getPosition().getY() * 8;
		
		//get indexes under new resized window
		dri = tm.getIndex(dri);
		// dri first holds the cell under the window's top-left corner, then the id stored there.
		// The ids overlapped by a rectangle of size newPos at x, y are collected, ignoring the
		// resized window itself.
		List<Integer> is = tm.getIndexesUnder(x + (y * 8), dri, newPos);
		Debug.console("indexes to move:\n" + is.toString());
		// The resized window's cells are freed even when nothing overlaps, because
		// reOrganizeResize places it again with its new size.
		tm.clear(dri);
		
		if (is.size() == 0) return;
		
		// Overlapped windows leave windows and their cells are freed; reOrganizeResize fits them
		// back in and re-adds them.
		for (int i = 0; i < windows.size(); i++) {
			DashletWindow dw = windows.get(i);
			if (is.contains(dw.getTileIndex())) {
				ws.add(dw);
			}
		}
		
		//clean
		for (int i = 0; i < ws.size(); i++) windows.remove(ws.get(i));
		for (int i = 0; i < is.size(); i++) {
			tm.clear(is.get(i));
		}
	}

	/**
	 * Works like the resize version, but the rectangle is the dragged window's size at the target
	 * cell, and its id comes from getTileIndex.
	 */
	private void getWindowsFromDrag (int x, int y, List<DashletWindow> ws) {
		//drag
		int dri = dragged.getTileIndex();
		
		//get indexes under new gragged window
		List<Integer> is = tm.getIndexesUnder(x + (y * 8), dri, dragged.getSize());
		Debug.console("indexes to move:\n" + is.toString());
		// Freed even when nothing overlaps, because reOrganizeDrag places it again at the target.
		tm.clear(dri);
		
		if (is.size() == 0) return;
		
		for (int i = 0; i < windows.size(); i++) {
			DashletWindow dw = windows.get(i);
			if (is.contains(dw.getTileIndex())) {
				ws.add(dw);
			}
		}
		
		//clean
		for (int i = 0; i < ws.size(); i++) windows.remove(ws.get(i));
		for (int i = 0; i < is.size(); i++) {
			tm.clear(is.get(i));
		}
	}
	
	//one window is already moved
	private void saveWindows () {

		//save windows
		for (int i = 0; i < windows.size(); i++) {
			// Each window's position is read back from tm as the top-left cell of its id and
			// persisted through updateDashlets, so windows shifted by the reorganization are saved
			// as well as the one the user moved.
			int pos = tm.getPositionOfIndex(windows.get(i).getTileIndex());
			windows.get(i).setPosition(new Coord(pos % 8, pos / 8));
			windows.get(i).updateDashlets();
		}
		
		
	}
	
	//event end
	private void finalDrag () {
		// The descriptor position of the dragged window changes only here, at release; during the
		// move only tm and the other windows were changed.
		Coord p = dragged.getPosition();
		p.setX(newPos.getX());
		p.setY(newPos.getY());
		content.setWidgetPosition(dragged, (Integer) dragged.getPosition().getX() * size, (Integer) dragged.getPosition().getY() * size);

		saveWindows();
		
		Debug.console("end of FINALOrganizeDrag");
		Debug.console(tm.toString());
	}
	
	private void finalResize () {
	
		Coord p = resized.getSize();
		// newPos holds the last whole-cell size from resizeMove, so the window snaps to full cells
		// here.
		p.setX(newPos.getX());
		p.setY(newPos.getY());
		resized.setWidth((Integer) newPos.getX() * size + "px");
		resized.setHeight((Integer) newPos.getY() * size + "px");

		saveWindows();

	
		Debug.console("end of FINALOrganizeResize");
		Debug.console(tm.toString());
	}
	
	/**
	 * Lifts the windows overlapped at newPos, then places the dragged window there first so none
	 * of them can take its target. Each displaced window is then fitted into the first free area
	 * and its widget moved.
	 */
	private void reOrganizeDrag () {
		List<DashletWindow> toMove = new ArrayList<DashletWindow>();
		getWindowsFromDrag((Integer) newPos.getX(), (Integer) newPos.getY(), toMove);
		
		//get free spaces
		Coord p = new Coord(newPos.getX(), newPos.getY());
		tm.add(p, dragged.getSize(), dragged.getTileIndex());
		dragged.setPositionModified(true);
		
		Debug.console("toMove size:" + toMove.size());
		for (int i = 0; i < toMove.size(); i++) {
			DashletWindow dw = toMove.get(i);
			Debug.console("fitting id:" + dw.getTileIndex());
			// A copy is passed so that fit moves only tm and the widget; the window's stored
			// position is updated later by saveWindows.
			p = new Coord(dw.getPosition().getX(), dw.getPosition().getY());
			tm.fit(p, dw.getSize(), dw.getTileIndex());
			content.setWidgetPosition(dw, (Integer) p.getX() * size, (Integer) p.getY() * size);
			dw.setPositionModified(true);
			windows.add(dw);
			
		}
	}

	/**
	 * Works like reOrganizeDrag, but the overlap is checked at the window's own cell for its new
	 * size newPos, and the window keeps its position while being placed again with that size.
	 */
	private void reOrganizeResize () {
		List<DashletWindow> toMove = new ArrayList<DashletWindow>();
		getWindowsFromResize((Integer) resized.getPosition().getX(), (Integer) resized.getPosition().getY(), toMove);
		
		//resize
		Coord p = new Coord(newPos.getX(), newPos.getY());
		tm.add(resized.getPosition(), p, resized.getTileIndex());
		resized.setPositionModified(true);
		
		for (int i = 0; i < toMove.size(); i++) {
			DashletWindow dw = toMove.get(i);
			Debug.console("fitting id:" + dw.getTileIndex());
			p = new Coord(dw.getPosition().getX(), dw.getPosition().getY());
			tm.fit(p, dw.getSize(), dw.getTileIndex());
			content.setWidgetPosition(dw, (Integer) p.getX() * size, (Integer) p.getY() * size);
			dw.setPositionModified(true);
			windows.add(dw);
		}		
	}
	
	@Override
	public void onMouseUp(MouseUpEvent event) {
		pointEnd();
		
	}

	@Override
	public void onMouseDown(MouseDownEvent event) {
		pointStart(event.getClientY());
	}
	
	/**
	 * newPos is the target committed on release, currentPos is the last value a move was handled
	 * for, and oldPos is the value at press, used to skip reorganizing when the pointer returns
	 * there.
	 */
	private Coord newPos = new Coord();
	private Coord currentPos = new Coord();	//will be used to check whether re-organize has to be made
	private Coord oldPos = new Coord();
	
	/**
	 * last is the index of a cell in the rectangle's bottom row, and only its row is used, to add
	 * tiles until that row exists. Pos 6,2 with size 2x2 gives last = 3 * 8 + 1 = 25, row 3, so
	 * tiles grows to 32. Tiles inside the rectangle are then highlighted and all others cleared.
	 */
	private void highlightTiles (Coord pos, Coord size) {
		int px = (Integer) pos.getX();
		int py = (Integer) pos.getY();
		int last = (py + (Integer) size.getY() - 1) * 8 + (Integer) size.getX() - 1;
		while (tiles.size() < ((last / 8) + 1) * 8) {
			addNewTile();
		}
		for (int i = 0; i < tiles.size(); i++) {
			int x = i % 8;
			int y = i / 8;
			if (x >=px && x < px + (Integer) size.getX() && y >=py && y < py + (Integer) size.getY()) tiles.get(i).setHighlight(true);
			else tiles.get(i).setHighlight(false);
		}
	}
	
	private boolean posEquals (Coord a, Coord b) {
		return a.getX() == b.getX() && a.getY() == b.getY();
	}

	@Override
	public void onMouseMove(MouseMoveEvent event) {
		app.Tickle();
		event.preventDefault();
		event.stopPropagation();
		if (resized != null) {
			// A resize turns the pointer offset inside the window into a size in cells, rounded
			// up: size 100 and an offset of 250 px give 250 / 100 + 1 = 3.
			Coord pos = resized.resize(event.getRelativeX(resized.getElement()), event.getRelativeY(resized.getElement()));

			pos.setX((Integer) pos.getX()/size+1);
			pos.setY((Integer) pos.getY()/size+1);
			resizeMove(pos);
			return;
		}
		if (dragged != null) {
			// The drag y is taken relative to content's scroll offset. The column is x plus 5 px
			// divided by size, wrapped into 0..7, then pulled left so the window stays within 8
			// columns: size 100, x 680 and width 3 give 6, which is pulled to 5.
			Coord pos = dragged.drag(event.getClientX(), event.getClientY() - getWidgetTop(content));
			int x = (((Integer) pos.getX()+5) / size) % 8;
			// keep the dragged window inside the 8 columns
			if (x + (Integer) dragged.getSize().getX() > 8) { x = 8 - (Integer) dragged.getSize().getX();}
			pos.setX(x);
			pos.setY((Integer) pos.getY() / size);
			
			dragMove(pos);
			return;
		}
		// With no gesture active, a held pointer scrolls content by the vertical movement since
		// the last event.
		if (mousemove) {
			ContentMove(event.getClientY() - lastposy);
			lastposy = event.getClientY();
		}
	}

	/**
	 * Rebuilds tm from the state at press: the resized window at its current position and size,
	 * and every other window at its backed-up position. Each resize step starts from this state,
	 * so successive moves do not pile up displacements.
	 */
	private void restoreSize() {
		//for debugging purposes
		Debug.console("restoreSize");
		
		tm.clear();
		tm.add(resized.getPosition(), resized.getSize(), resized.getTileIndex());
		for (int i = 0; i < windows.size(); i++) {
			if (!windows.get(i).equals(resized)) {
				windows.get(i).restorePosition();
				tm.add(windows.get(i).getPosition(), windows.get(i).getSize(), windows.get(i).getTileIndex());
			}
		}
	}

	/**
	 * Same rebuild for a drag; the dragged window's stored position does not change until release,
	 * so it goes back to its cell at press.
	 */
	private void restorePosition() {
		tm.clear();
		boolean ret = tm.add(dragged.getPosition(), dragged.getSize(), dragged.getTileIndex());

		for (int i = 0; i < windows.size(); i++) {
			if (!windows.get(i).equals(dragged)) {
				windows.get(i).restorePosition();
				ret = tm.add(windows.get(i).getPosition(), windows.get(i).getSize(), windows.get(i).getTileIndex());
			}
		}	
	}
	
	//set the correct position for the dragged window
	private void restorePosition (DashletWindow dw) {
		dw.restorePosition();
	}
	
	private void restoreSize (DashletWindow dw) {
		dw.restoreSize();
	}
	
	@Override
	public void onMouseOut(MouseOutEvent event) {
		// Leaving the panel cancels the gesture: the layout is rebuilt from the backups and,
		// unlike pointEnd, nothing is saved.
		if (dragged != null) {
			setEditMode(dragged, false);
			restorePosition();
			restorePosition(dragged);
			dragged = null;
			return;
		}
		if (resized != null) {
			setEditMode(resized, false);
			restoreSize();
			restoreSize(resized);
			resized = null;
			return;
		}
		mousemove = false;
	}

	@Override
	public void onTouchEnd(TouchEndEvent event) {
		pointEnd();
	}

	@Override
	public void onTouchMove(TouchMoveEvent event) {
		// Mirrors onMouseMove, using only the first touch point.
		if (resized != null) {
			Coord pos = resized.resize(event.getTouches().get(0).getRelativeX(resized.getElement()), event.getTouches().get(0).getRelativeY(resized.getElement()));

			pos.setX((Integer) pos.getX()/size+1);
			pos.setY((Integer) pos.getY()/size+1);
			resizeMove(pos);
			return;
		}
		if (dragged != null) {
			Coord pos = dragged.drag(event.getTouches().get(0).getClientX(), event.getTouches().get(0).getClientY() - getWidgetTop(content));
			int x = (((Integer) pos.getX()+5) / size) % 8;
			// keep the dragged window inside the 8 columns
			if (x + (Integer) dragged.getSize().getX() > 8) { x = 8 - (Integer) dragged.getSize().getX();}
			pos.setX(x);
			pos.setY((Integer) pos.getY() / size);
			
			dragMove(pos);
			return;
		}
		if (mousemove) {
			ContentMove(event.getTouches().get(0).getClientY() - lastposy);
			lastposy = event.getTouches().get(0).getClientY();
		}
	}

	@Override
	public void onTouchStart(TouchStartEvent event) {
		pointStart(event.getTouches().get(0).getClientY());
	}

	/**
	 * During a drag a press only switches the dragging cursor, and during a resize it does
	 * nothing; otherwise it starts scrolling from y.
	 */
	private void pointStart(int y) {
		if (dragged != null) {
			dragged.draggingCursor(true);
			return;
		}
		if (resized != null) return;
		mousemove = true;
		lastposy = y;
	}
	
	private void dragMove (Coord pos) {
		// Runs only when the target cell changes. highlightTiles comes before the reorganization
		// because it grows the grid that the overlap lookup reads. The layout is restored each
		// time, and when the target is the cell at press, the restored layout stands and nothing
		// is displaced.
		if (posEquals(pos, currentPos)) return;
		newPos.setX(pos.getX());
		newPos.setY(pos.getY());
		highlightTiles(pos, dragged.getSize());
		//restore what was before
		restorePosition();
		
		if (!posEquals(oldPos, pos)) reOrganizeDrag();

		currentPos.setX(pos.getX());
		currentPos.setY(pos.getY());
	}
	
	private void checkMinimumSize (Coord c) {
		if ((Integer) c.getX() < 2) c.setX(2);
		if ((Integer) c.getY() < 2) c.setY(2);
	}
	
	private void resizeMove (Coord pos) {
		// Clamps to 2x2 like checkSizes. Resize runs on every move, but reorganizing happens only
		// when the size in cells changes, with the same restore-then-reorganize steps as dragMove.
		checkMinimumSize(pos);
		Debug.console("new size:" + pos.getX() + "|" + pos.getY());

		resized.Resize();

		if (posEquals(pos, currentPos)) return;	//to stop recalculating re-organization
		//fill the newPos variable
		newPos.setX(pos.getX());
		newPos.setY(pos.getY());
		
		highlightTiles(resized.getPosition(), pos);

		restoreSize();
		
		if (!posEquals(oldPos, pos)) reOrganizeResize();
		
		currentPos.setX(pos.getX());
		currentPos.setY(pos.getY());
		
	}

	/**
	 * Ends whichever gesture is active, checking drag first: edit mode goes off, then finalDrag or
	 * finalResize saves every window. With no gesture it only stops scrolling.
	 */
	private void pointEnd() {

		//switch off resize, drag functionality
		Debug.console("DashboardPanelS mouseup");
		if (dragged != null) {
			setEditMode(dragged, false);
			dragged.draggingCursor(false);
			finalDrag();
			dragged = null;
			return;
		}
		if (resized != null) {
			setEditMode(resized, false);
			finalResize();
			resized.Resize();
			resized = null;
			return;
		}
		mousemove = false;
	}
}
