/*
 * Lays out and manages a panel of dashlet windows built from dashlet descriptors. Descriptors are
 * queued with addDashlet and turned into windows by makeContent. Each ungrouped visible descriptor
 * gets its own window, while descriptors sharing a group name are gathered into one window whose
 * size and position come from the group's first member. Sizes and positions are scaled by the
 * panel's current pixel size, recomputed in onResize, and sent to the server through
 * RPC.GENERAL_SERVICE.updateDashlet after tiling, after z-index assignment and ten seconds after
 * the last wheel scroll. Mouse events on the panel pass through the inner MouseActions, which
 * forwards drags and resizes to the window being moved and feeds the click tracking that tiles the
 * windows on a double click on empty background.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletGenericTableContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletMessagesContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletStatContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletTasksContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletTestContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletTwitterContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletWebpageContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletWindow;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletWorklistContent;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletGenericTable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTasks;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTwitter;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWebpage;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainConfig;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class DashboardTab extends AbsolutePanel implements
		RequiresResize, MouseDownHandler, MouseUpHandler, MouseMoveHandler {
	/**
	 * Windows currently on the panel, in creation order. dashpos is kept index-aligned with this
	 * list, so removeWindow and finalizeZ pair entry i of one list with entry i of the other.
	 */
	List<DashletWindow> dashlets = new ArrayList<DashletWindow>();
	/**
	 * Per-window stacking slot. finalizeZ turns slot n into a CSS z-index of 100*n, so slot 3
	 * gives 300.
	 */
	List<Integer> dashpos = new ArrayList<Integer>();
	private App app;
	/**
	 * Static, so each new DashboardTab replaces the handler held here; the handler itself stays
	 * registered on the panel that created it.
	 */
	static MouseActions mdr;
	/**
	 * Quiet period after the last mouse-wheel event before MouseActions saves every dashlet
	 * descriptor; each new wheel event restarts the wait.
	 */
	private int scrollsaveinterval = 10000/*ms*/;
	
	/**
	 * Recomputes each window's pixel size and position from its descriptor and the panel's new
	 * offset size. The window is taken out of the panel and added back at the new coordinates
	 * before it resizes its own content. Unlike makeContent, no 140x130 minimum is applied here.
	 */
	@Override
	public void onResize() {
		for(int i=0; i<dashlets.size();i++){
			DashletWindow nDW = dashlets.get(i);
			remove(nDW);
			DashletBase tmp = nDW.getDashletDesc();
			int sx = tmp.getSize().getX() * this.getOffsetWidth();
			int sy = tmp.getSize().getY() * this.getOffsetHeight();
			tmp.setPixelSize(new Coord(sx, sy));
			nDW.setHeight(tmp.getPixelSize().getY()+"px");
			nDW.setWidth(tmp.getPixelSize().getX()+"px");							
			// A descriptor coordinate above 1 is treated as 0, putting the window on the panel's
			// left or top edge; any other value is multiplied by the panel dimension.
			tmp.setPixelPosition(new Coord((tmp.getPosition().getX()>1?0:tmp.getPosition().getX()) * this.getOffsetWidth(),
										   (tmp.getPosition().getY()>1?0:tmp.getPosition().getY()) * this.getOffsetHeight()));
			this.add(nDW,tmp.getPixelPosition().getX(),tmp.getPixelPosition().getY());
			dashlets.get(i).onResize();
		}
	}

	/**
	 * Drops the window by reference identity together with its stacking slot at the same index.
	 * Returns false and changes nothing when the window is not in the list. The widget itself is
	 * not detached from the panel here.
	 */
	boolean removeWindow(DashletWindow dw)
	{
		for(int i=0; i<dashlets.size(); ++i)
		{
			if (dashlets.get(i) == dw)
			{
				dashlets.remove(i);
				dashpos.remove(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Move, up and wheel events go to the shared MouseActions, while down and up events also reach
	 * this panel's own handlers. A mouse-up is therefore seen twice: MouseActions ends any drag or
	 * resize, and onMouseUp does the click counting.
	 */
	public DashboardTab(App app) {		
		this.app=app;
		mdr = new MouseActions(this);
		this.addDomHandler(mdr, MouseMoveEvent.getType());
		this.addDomHandler(mdr, MouseUpEvent.getType());
		this.addDomHandler(mdr, MouseWheelEvent.getType());
		
		this.addDomHandler(this, MouseDownEvent.getType());
		this.addDomHandler(this, MouseUpEvent.getType());
		
	}

	/**
	 * Descriptors queued by addDashlet and consumed by makeContent; the list is not cleared
	 * afterwards.
	 */
	List<DashletBase> result = new ArrayList<DashletBase>();
		
	void addDashlet(DashletBase db)
	{		
		result.add(db);		
	}
	
	/**
	 * Builds windows from the queued descriptors. It must run after the panel has its size,
	 * because every pixel size and position is derived from getOffsetWidth and getOffsetHeight.
	 * Nothing happens when no descriptor was queued.
	 */
	@SuppressWarnings("unchecked")
	void makeContent(){
		if(result.size()==0) return;
		int pos=0;
		ArrayList<ArrayList<DashletBase>> fin = new ArrayList<ArrayList<DashletBase>>();		
		ArrayList<DashletBase> toSort = new ArrayList<DashletBase>(); 		
		for(int i = 0; i<result.size(); i++){
			DashletBase tmp=result.get(i);				
			
			// A null or empty group means a standalone window; any other group name defers the
			// descriptor to the grouping pass below.
			if(tmp.getGroup()==null || tmp.getGroup()==""){
				if(tmp.isVisible()){
					boolean resize=false;
					// Pixel size is the descriptor size times the panel size, raised to at least
					// 140 wide and 130 high, so a computed 0x0 becomes 140x130.
					int sx = tmp.getSize().getX() * getOffsetWidth();
					if(sx < 140) {sx = 140; resize=true;}
					int sy = tmp.getSize().getY() * getOffsetHeight();
					if(sy < 130) {sy = 130; resize=true;}
					tmp.setPixelSize(new Coord(sx, sy));					
					DashletWindow nDW = this.getDashletWindow(tmp);
					nDW.setVisible(tmp.isVisible());
					dashlets.add(nDW);					
					nDW.setHeight(tmp.getPixelSize().getY()+"px");
					nDW.setWidth(tmp.getPixelSize().getX()+"px");							
					tmp.setPixelPosition(new Coord((tmp.getPosition().getX()>1?0:tmp.getPosition().getX()) * getOffsetWidth(),
							                         (tmp.getPosition().getY()>1?0:tmp.getPosition().getY()) * getOffsetHeight()));
					add(nDW,tmp.getPixelPosition().getX(),tmp.getPixelPosition().getY());
				}
			}
			else toSort.add(tmp);
		    
		}
		ArrayList<ArrayList<DashletBase>> lists = new ArrayList<ArrayList<DashletBase>>();
		boolean found = false;
		// Buckets the grouped descriptors by group name, matching each one against the first
		// member of every existing bucket. Buckets keep the order in which their groups first
		// appear.
		for(int i=0; i<toSort.size(); i++){
			String n=toSort.get(i).getGroup();		
			found = false;
			for(int j=0; j<lists.size(); j++){					
				if(lists.get(j).get(0).getGroup().equals(n)){
					lists.get(j).add(toSort.get(i));		
					found=true;
				}
			}
			if(!found){
				ArrayList<DashletBase> array = new ArrayList<DashletBase>();
				array.add(toSort.get(i));
				lists.add(array);
			}
		}
		// Each bucket is reordered by group position before its first member is used as the
		// window's descriptor.
		for(int i=0; i<lists.size(); i++){
			order(lists.get(i));
		}
		// One window per group is built with every member as a content widget, but its visibility,
		// size and position all come from the bucket's first member.
		for(int i=0; i<lists.size(); i++){
			DashletBase tmp = lists.get(i).get(0);				
			if(tmp.isVisible()){
				boolean resize=false;
				int sx = tmp.getSize().getX() * getOffsetWidth();
				if(sx < 140) {sx = 140; resize=true;}
				int sy = tmp.getSize().getY() * getOffsetHeight();
				if(sy < 130) {sy = 130; resize=true;}
				tmp.setPixelSize(new Coord(sx, sy));					
				DashletWindow nDW = this.getDashletWindow(lists.get(i));
				nDW.setVisible(tmp.isVisible());
				dashlets.add(nDW);					
				nDW.setHeight(tmp.getPixelSize().getY()+"px");
				nDW.setWidth(tmp.getPixelSize().getX()+"px");							
				tmp.setPixelPosition(new Coord((tmp.getPosition().getX()>1?0:tmp.getPosition().getX()) * getOffsetWidth(),
						                         (tmp.getPosition().getY()>1?0:tmp.getPosition().getY()) * getOffsetHeight()));
				add(nDW,tmp.getPixelPosition().getX(),tmp.getPixelPosition().getY());
			}
		}
		// Pushes the descriptors to the server and applies the stacking order once all windows
		// exist.
		finalizeZ();
	}
	/**
	 * Rearranges the bucket in place by swapping adjacent members whose group position goes down,
	 * with each outer pass starting one index later. An already ordered bucket is left as it is;
	 * for example, positions [1,3,2] become [1,2,3].
	 */
	private void order(ArrayList<DashletBase> list) {			
		for(int j=0; j<list.size()-1; j++){
			for(int i=j; i<(list.size()-1); i++){
				if(list.get(i+1).getGroupPos()<list.get(i).getGroupPos()){
					DashletBase tmp=list.get(i+1);
					list.set(i+1, list.get(i));
					list.set(i, tmp);
				}
			}
		}				
	}

	/**
	 * Returns z itself when no window holds that slot, and otherwise the smallest non-negative
	 * slot still free. With slots [0,1,3], a request for 1 yields 2.
	 */
	private int getNewZ(int z) {		
		boolean ok=true;
		for(int i=0; i<dashpos.size(); i++)
		{
			if(dashpos.get(i)==z){
				ok=false;
				break;
			}
		}
		if(ok) return z;
		int n=0;
		while(true){
			ok=true;
			for(int i=0; i<dashpos.size(); i++){
				if(dashpos.get(i)==n){
					ok=false;
					break;
				}
			}
			if(ok) return n;
			else n++;
		}
	}

	/**
	 * Builds one window for a whole group, with each member becoming a content widget in list
	 * order. Worklist members first get a refresh time equal to the automatic worklist period
	 * times 60. The first member's group name is passed where single windows get their caption. A
	 * member whose content type matches none of the cases adds no widget.
	 */
	private DashletWindow getDashletWindow(List<DashletBase> dashlets) {		
		DashletWindow window = null;
		List<Widget> contents= new ArrayList<Widget>();
		for(int i=0; i<dashlets.size(); i++)
		{
			if(dashlets.get(i) instanceof DashletWorklist){ ((DashletWorklist)dashlets.get(i)).setRefreshTime(app.getSettings().getAutomaticWLperiod()*60); }
			switch(dashlets.get(i).getContentType()) {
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
	    	}
		} 
		window = new DashletWindow(app, dashlets.get(0).getGroup(), contents, true);
		window.setDashletDesc(dashlets);
		return window;
	}
	
	/**
	 * Builds a window for one descriptor, passing the descriptor's caption. Returns null when the
	 * content type matches no case, and only in that case is no descriptor attached.
	 */
	private DashletWindow getDashletWindow(DashletBase dashletDesc)
	{
		DashletWindow window = null;
		switch(dashletDesc.getContentType()) {
	    case WORKLIST:
	    	((DashletWorklist)dashletDesc).setRefreshTime(app.getSettings().getAutomaticWLperiod()*60);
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
    	}
		if(window!=null) window.setDashletDesc(dashletDesc);
		return window;
	}
	
	/**
	 * Walks only as many windows as there are stacking slots, saving each descriptor on the server
	 * and setting its z-index to 100 times its slot. Save failures are reported through
	 * NotificationManager; successes need no action.
	 */
	private void finalizeZ(){
		for(int i=0; i<dashpos.size(); i++){
			RPC.GENERAL_SERVICE.updateDashlet(app.getBrowserInfo().getDeviceType(), dashlets.get(i).getDashletDesc(), new AsyncCallback<Void>(){
				@Override
				public void onSuccess(Void result) {								
				}
				@Override
				public void onFailure(Throwable caught) {
					NotificationManager.exception(caught);
				}						
			});
			dashlets.get(i).getElement().getStyle().setZIndex(100*dashpos.get(i));
		}
	}
	private void ForceForegroundPosCheck(ArrayList<DashletWindow> list) {
	}		
	private void doubleClick(){
		tileMagic();
	}

	/**
	 * Arranges all windows in an even grid that fills the panel. The grid's smaller side cs is the
	 * first i from 1 with i*(i+1) >= the window count, and cl is the count divided by cs, rounded
	 * up. The longer side runs along the panel's longer dimension. For 5 windows on a 900x600
	 * panel, cs=2 and cl=3, giving 3 columns by 2 rows of 300x300 cells.
	 */
	private void tileMagic() {
		int i;
		int size = dashlets.size();
		
		i = 1;
		while(i*(i+1) < size)
		++i;
		int cs = i;
		int cl = (int)Math.ceil((float)size / (float)cs);
		
		int stepx, stepy;
		int sx = this.getElement().getOffsetWidth();
		int sy = this.getElement().getOffsetHeight();
		if(sx>=sy)
		{
			stepx = cl;
			stepy = cs;
		}
		else
		{
			stepx = cs;
			stepy = cl;
		}
		for(i=0; i<size; ++i)
		{
			// Window i goes to column i modulo the column count and to row i divided by it. The
			// cell size uses integer division before the float conversion, so with 5 windows at
			// 900x600, window 4 lands at (300, 300).
			float px = this.getElement().getOffsetWidth() / stepx * (i%stepx);
			float py = this.getElement().getOffsetHeight() / stepy * (i/stepx);
			DashletWindow dw = dashlets.get(i);
			dw.setWidth(sx/stepx+"px");
			dw.setHeight(sy/stepy+"px");
			dw.getDashletDesc().setPixelSize(new Coord(sx/stepx, sy/stepy));
			dw.getElement().getStyle().setLeft(px, Style.Unit.PX);
			dw.getElement().getStyle().setTop(py, Style.Unit.PX);
			dw.getDashletDesc().setPixelPosition(new Coord((int)px, (int)py));
			// Each new geometry is saved to the server at once, and then the window re-lays out
			// its content.
			RPC.GENERAL_SERVICE.updateDashlet(app.getBrowserInfo().getDeviceType(), dw.getDashletDesc(), new AsyncCallback<Void>(){
				@Override
				public void onSuccess(Void result) {								
				}
				@Override
				public void onFailure(Throwable caught) {
					NotificationManager.exception(caught);
				}						
			});
			dw.onResize();
		}
	}
	private boolean isOverADashlet(MouseEvent event)
	{
		// true if the pointer lies inside one of the dashlet windows
		for(int i=0; i<dashlets.size(); ++i)
		{
			int x = event.getClientX() - dashlets.get(i).getAbsoluteLeft();
			int y = event.getClientY() - dashlets.get(i).getAbsoluteTop();
			// The comparisons are strict, so a pointer exactly on a window's left or top edge
			// counts as outside it.
			if(x>0 && y > 0 && 
			   x < dashlets.get(i).getOffsetWidth() &&
			   y < dashlets.get(i).getOffsetHeight())
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Pending single-click timer. It is non-null for 500 ms after a click on empty background, and
	 * a second such click while it is set counts as a double click.
	 */
	private Timer timer=null;
	/**
	 * A click over a window, or one that ends a drag (mouseMoved), cancels any pending first
	 * click. Only two still clicks on bare panel within 500 ms trigger tiling.
	 */
	public void onMouseUp(MouseUpEvent event) {
		if(isOverADashlet(event)) 
		{
			if(timer != null)
			{								
				timer.cancel();
				timer = null;
			}			
			return;
		}
		if (mouseMoved)
		{
			if(timer != null)
			{								
				timer.cancel();
				timer = null;
			}			
			return;
		}
		event.preventDefault();
		event.stopPropagation();
		if (timer != null)
		{
			//double click
			doubleClick();
			timer.cancel();
			timer = null;
		}
		else
		{
			//single click
			timer = new Timer()
			{				
				@Override
				public void run() {
					// Expiry clears the field so the next click starts a new sequence.
					timer = null;					
				}
			};
			timer.schedule(500);
		}
	}
	/**
	 * Resets the movement flag that onMouseUp reads; onMouseMove, reached through MouseActions,
	 * sets it again.
	 */
	public void onMouseDown(MouseDownEvent event) {
		mouseMoved = false;
	}
	private boolean mouseMoved = false;
	/**
	 * Stops default handling and propagation of every move over the panel, as well as marking the
	 * gesture as moved.
	 */
	public void onMouseMove(MouseMoveEvent event) {
		event.preventDefault();
		event.stopPropagation();
		mouseMoved = true;
	}
	
	public void makeMeTop(DashletWindow me)
	{
		if (me == null) return;
	}
	
	/**
	 * Panel-level handler for moves, mouse-ups and wheel scrolls. It hands pointer events to
	 * whichever window is being dragged or resized, so that window keeps receiving them anywhere
	 * on the panel. It also delays saving all descriptors until scrolling pauses.
	 */
	private class MouseActions implements MouseMoveHandler, MouseUpHandler, MouseWheelHandler {
		Timer scrolltimer;
		private DashboardTab tab;
		public MouseActions(DashboardTab dashboard) {
			tab = dashboard;
			// When it fires, saves every window's descriptor, reporting failures to
			// NotificationManager.
			scrolltimer = new Timer(){
				@Override
				public void run() {
					for(int i=0; i<dashlets.size(); i++){
						RPC.GENERAL_SERVICE.updateDashlet(app.getBrowserInfo().getDeviceType(), dashlets.get(i).getDashletDesc(), new AsyncCallback<Void>(){
							@Override
							public void onSuccess(Void result) {								
							}
							@Override
							public void onFailure(Throwable caught) {
								NotificationManager.exception(caught);
							}						
						});
					}
				}							
			};		
		}		
		/**
		 * Last window reported by dashletsUnderMouse, kept so that makeMeTop runs only when that
		 * result changes.
		 */
		private DashletWindow lastOnTop=null; 
		/**
		 * Returns the single window containing the pointer, or null when none does or when two or
		 * more overlap at that point.
		 */
		private DashletWindow dashletsUnderMouse(MouseMoveEvent event){
			DashletWindow ret = null;
			for(int i=0; i<dashlets.size(); ++i)
			{
				int x = event.getClientX() - dashlets.get(i).getAbsoluteLeft();
				int y = event.getClientY() - dashlets.get(i).getAbsoluteTop();
				if(x > 0 && y > 0 && 
				   x < dashlets.get(i).getOffsetWidth() &&
				   y < dashlets.get(i).getOffsetHeight())
				{
					if (ret != null) return null;
					ret = dashlets.get(i);
				}
			}
			return ret;
		}
		/**
		 * The tab's own move handler always runs first, so mouseMoved is set even during a drag.
		 * Only the first window in list order that is dragging or resizing gets the event.
		 */
		public void onMouseMove(MouseMoveEvent event) {
			tab.onMouseMove(event);
			// a dashlet window that is being dragged or resized handles the mouse event itself
			for(int i=0; i<dashlets.size(); i++)
			{
				if(dashlets.get(i).mdr.drag)
				{
					dashlets.get(i).mdr.onMouseMove(event);
					return; 
				}				
				if(dashlets.get(i).mrs.resize)
				{
					dashlets.get(i).mrs.onMouseMove(event);
					return;
				}
			}						
			// Setting the domain element dashlet_auto_top to "false" turns off the pointer
			// tracking below.
			if( DomainConfig.getDomainElem("dashlet_auto_top").equals("false") ) return;

			DashletWindow dw=dashletsUnderMouse(event);
			if (lastOnTop != dw)
			{
				lastOnTop = dw;
				makeMeTop(lastOnTop);	
			}						
		}

		/**
		 * Ends the drag or resize of the first window found in that state, and does nothing when
		 * no window is dragging or resizing.
		 */
		public void onMouseUp(MouseUpEvent event) {
			for(int i=0; i<dashlets.size(); ++i)
			{
				if(dashlets.get(i).mdr.drag)
				{
					dashlets.get(i).mdr.onMouseUp(event);
					return; 
				}
				if(dashlets.get(i).mrs.resize)
				{
					dashlets.get(i).mrs.onMouseUp(event);
					return;
				}
			}		
		}	
		/**
		 * Each wheel event restarts the save timer, so descriptors are saved once,
		 * scrollsaveinterval after the last scroll. With no windows, the timer is left untouched.
		 */
		public void onMouseWheel(MouseWheelEvent event) {
			if(dashlets.size() <= 0) return;
			scrolltimer.cancel();			
			scrolltimer.schedule(scrollsaveinterval);
		}	
	}
}
