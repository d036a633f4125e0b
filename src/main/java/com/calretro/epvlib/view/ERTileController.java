package com.calretro.epvlib.view;

import com.calretro.epvlib.annotation.AnnotationBase;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERRunnable;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.erbase.ERTimerFactory;
import com.calretro.epvlib.erbase.ERWidgetController;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Vector3f;

public class ERTileController extends ERWidgetController
{
	ERTileView view;

	
	static float fSwipeTime = 500;

	public boolean bTouching = false;
	
	boolean m_bWaitingForDoubleClick = false;
	boolean m_bDoubleClicked = false;
	public static int MAXTOUCHES = 3;
	ERTouch m_Touches[] = new ERTouch[MAXTOUCHES];
	
	
	//A timer is a Runnable which is executed after an amount of time elapses
	public ERTimerFactory m_TimerFactory;
	ERTimer dclicktimer; //Runs a timer to determine whether we've double-clicked
	ERTimer lpresstimer;
	ERTimer scrolltimer;
	
	static float fScrollToleranceDefault = 1.0f;
	static float fScrollTolerance = fScrollToleranceDefault;
	int rulerPoint = -1;
	
	float m_fLastDistance;
	
	static float fClickTolerance = 0.12f;
	
	float m_fLastScrollPos;
	
	public boolean bRulerMode = false;
	
	static float fScrollStepSize = 0.18f;
	
	
	Vector3f m_LastCenter;
	
	static float fZoomScaler = 0.1f;
	
	boolean m_bWheeling = false;
	
	static float fClickTime = 200;
	
	public boolean bRightClick = false;
	void StaticRuler()
	{
			bRulerMode = false;
	}
	
	//Scroll along the series for single slice view, or change scroll position for selector views
	public void ScrollWheelHandler(int fixX,int fixY,int dy)
	{

		if(!view.ValidViewport() )return;
		
		StaticRuler();
		
		switch(view.m_DisplayMode) {
		
		
		case DMSeriesSelect:
		case DMLocalizerSelect:
			//Mark the wheel as active
			m_bWheeling = true;
			Vector3f delta = new Vector3f(0,dy*0.05f,0);
			//Shift the thumbnail selector
			view.ScrollSelector(delta);
			//Set up a timer for the wheel
			scrolltimer.Schedule(2*(int)fClickTime);
			break;
		
		case DMSlice:
			if(dy>0)dy=1;
			if(dy<0)dy=-1;
			//If we are scrolling along the series, kick it!
			view.StepSeries(dy);
			break;
		}
	}
		
	
	//Shift along the series in multi-slice view
	//
	void ScrollSeries(float scrollpos)
	{
		float threshold = fScrollStepSize * (float)ERSettings.PPI;
		float delta = scrollpos - m_fLastScrollPos;
		if(JMathUtils.JAbs(delta)>threshold)
		{
			// Moving the touch toward larger y steps backward: a negative delta gives a positive
			// step count. With a PPI of 100 the threshold is 18 pixels, so a 40 pixel move gives
			// floor(40/18) = 2 steps.
			int signum = (delta<0.0f) ? 1 : -1;
			int steps = signum * (int) JMathUtils.JFloor(JMathUtils.JAbs(delta) / threshold);

			view.StepSeries(steps);
			// The last scroll position is only advanced once a step fires, so small moves
			// accumulate until they cross the threshold.
			m_fLastScrollPos = scrollpos;
		}
	}

	
	//Take care of drag interactions with one touch position
	//nWhichButtons tells us how the mouse buttons are depressed 
	//In touch mode, this is all the same
	public void SingleDrag(int nWhichButtons)
	{

		if(!view.ValidViewport() )return;

		//If we have moved, we are no longer long-clicking
		float d = m_Touches[0].vCoords[1][0].sub(m_Touches[0].vCoords[0][0]).len();
		
		if(d > fClickTolerance*ERSettings.PPI)lpresstimer.Cancel();
	
		switch(view.m_DisplayMode) {


		case DMLocalizerSelect:
		case DMSeriesSelect:
			//If we're dragging, translate the selection window
			Vector3f delta = m_Touches[0].Current(1).sub(m_Touches[0].Previous(1));
			view.ScrollSelector(delta);
			break;
			
		case DMSlice:
			
		
			//Distances of the initial touch from the image edges
			float x_pix = m_Touches[0].Down(2).x;
			float x_ogl = m_Touches[0].Down(3).x;
			// This is the distance from the nearest left or right edge, in pixels. Coordinate set
			// 2 is centered, so |x_pix| / |x_ogl| is the half-width. For a half-width of 300 and
			// x_pix = -280 it gives 300 - 280 = 20.
			float x_pixfromedge = (x_pix/x_ogl)-Math.abs(x_pix);
	        float y_pix = m_Touches[0].Down(2).y;
	        float y_ogl = m_Touches[0].Down(3).y;
	        // This is the same derivation vertically. It divides by the slice coordinate, so a
	        // touch exactly at the center (y_ogl == 0) yields an infinite or NaN value instead of
	        // a distance.
	        float y_pixfromedge = (y_pix/y_ogl)-Math.abs(y_pix);
	        
	        float scrollpos;
	        
	        
	        if(nWhichButtons !=1 && nWhichButtons !=-1)
	        {
				StaticRuler();
	        }
	        
	        
	        if(nWhichButtons == 4)
	        {
	        	scrollpos = m_Touches[0].Current(2).y;
	        	ScrollSeries(scrollpos);	
	        }
			
	        else if(nWhichButtons == 3)
	        {
	    		//We want to zoom, so set up our view transform
	        	delta = new Vector3f(0,0,0);
	    		Vector3f fixpoint = m_Touches[0].Down(1).cpy();

	    		//If we've just started (dragging), set up the intial position-if not, handle the drag
	    		if(m_fLastDistance<0){
	    			m_fLastDistance = 1.0f;
	    			m_LastCenter = fixpoint.cpy();
	    			return;
	    		}
				
	    		float dy = m_Touches[0].Current(0).y - m_Touches[0].Previous(0).y;
	    		
	    		// The exponential makes equal drags multiply the zoom by equal ratios. Dragging
	    		// down (dy > 0) zooms out. With fZoomScaler 0.1 and a height of 500, a 50 pixel
	    		// drag gives exp(-1), about 0.37.
	    		float factor = (float)Math.exp(-dy/(fZoomScaler*view.Height()));
	    		view.PanAndZoom(delta,m_LastCenter,factor);
	        }
	        else if(nWhichButtons == 2)
	        {
	    		//If window-level, fix your transfer function 
	        	delta = m_Touches[0].Current(2).sub(m_Touches[0].Previous(2));
	    		delta.scl(1.0f/view.Width());
	    		view.ChangeWindowLevel(delta);

	        }
	        else if(nWhichButtons == 1 || nWhichButtons == -1)
	        {
				
	    		//Dragging along the side edge scrolls through the series
	    		if(x_pixfromedge <fScrollTolerance*ERSettings.PPI)
	    		{
	    			StaticRuler();

					scrollpos = m_Touches[0].Current(2).y;
	        		ScrollSeries(scrollpos);

					// Edge scrolling takes priority over rotation and pan for the whole drag. The
					// test uses the press position, not the current one.
					return; //Can't do anything else with this one, because the x position has changed
	    		}
				
	    		//In-plane rotation - dragging along the top or bottom edge rotates the viewport
	    		if(rulerPoint<0 && y_pixfromedge <fScrollTolerance*ERSettings.PPI)
	    		{
	    			StaticRuler();
					view.ChangeViewportRotation(m_Touches[0].Previous(1),m_Touches[0].Current(1));
	    			rulerPoint = -2;
	    			return; //Can't do anything else with this one, because the y position has changed
	    		}
				
	    		Vector3f newCenter = m_Touches[0].Current(1);
	        	
	    		//If we're already zooming or panning, just adjust things in place
	        	//If we've just started, write down some basic quantities
	    		if(m_fLastDistance<0){
	    			m_fLastDistance = 1.0f;
	    			m_LastCenter = newCenter.cpy();

	    			return;
	    		}

	    		delta = newCenter.sub(m_LastCenter);
	    		m_LastCenter = newCenter.cpy();
	    		float factor;
				
	    		//If we have nothing going on, we may be called to window or pan
	    		if(rulerPoint<0)
	    		{
					
	        		// A negative button code means a drag in the image adjusts window/level
	        		// instead of panning.
	        		if(nWhichButtons<0)
	        		{
	            		delta = m_Touches[0].Current(2).sub(m_Touches[0].Previous(2));
	            		delta.scl(1.0f/view.Width());
	            		view.ChangeWindowLevel(delta);
	        			return;
	        		}
					else
					{
	        			factor = 1.0f;
					}

	        		// Pan only: a factor of 1 leaves the zoom unchanged, and the new center is
	        		// used as the fixed point.
	        		view.PanAndZoom(delta,newCenter,factor);

	    		}
				
	    	}//end action
			
			break;//end of DMSlice
	    default:
	        break;

		}
	}
	
	//Timestamp a touch for double-dragging, tripple-dragging, etc 
	public void TimestampTouch(int nTouch)
	{
		
		// The upper bound is MAXTOUCHES-1, so the last touch slot is never timestamped, unlike
		// UpdateTouch, which accepts every slot.
		if( nTouch<0 || nTouch>=MAXTOUCHES-1) return;
		long t = view.m_GlobalTimeStamp.Elapsed();
		m_Touches[nTouch].TimeStamp(t);
	}
	
	//Update touch coordinates from the view
	//Different for Touch as opposed to mouse mode. Mouse can't generate touches
	public void UpdateTouch(int nTouch, int nWhich, float x, float y, float z)
	{

		if (nTouch <0 || nTouch>=MAXTOUCHES)return;
		// nWhich selects the coordinate row: 0 is the press position, and 1 and 2 are later
		// positions. Anything outside 0..2 is ignored.
		if( nWhich < 0 || nWhich > 2) return;
		
		//If we are on a retina screen, scale the coordinates up to full resolution pixels
		if(ERSettings.DEVICE_TYPE == ERMobileView.EDeviceType.DT_IPHONE_RETINA)
		{
			// Retina coordinates are doubled before the viewport offset is removed, because PosX
			// and PosY are in full-resolution pixels.
			x=2*x;
			y=2*y;
		}

		//Make the mouse coordinates relative to the quadrant by subtracting off the position
		x -= (float)view.PosX();
		y -= (float)view.PosY();
		
		//Set up our coordinate system
		int h;
		if(view.m_DisplayMode == ERMobileView.EDisplayMode.DMSlice)
		{
			h = view.Height()-view.seriesHeaderHeight;
			// In slice mode the series header band is excluded, so y = 0 is the top of the image
			// area and h is the image height only.
			y -= (float)view.seriesHeaderHeight;
		}
		else
		{
			h = view.Height();
		}
		

		
		//Set up our coordinates
		//[0] - The native screen coordinates
		//[1] - The screen coordinates normalized to [-1,1]x[-1,1]
		//[2] - The screen coordinates with the origin in the center (Relative to the picture center for slice rendering)  
		m_Touches[nTouch].vCoords[nWhich][0].x = x;
		m_Touches[nTouch].vCoords[nWhich][0].y = y;
		m_Touches[nTouch].vCoords[nWhich][0].z = z;
		
		m_Touches[nTouch].vCoords[nWhich][1].x = (x-view.Width()/2)/(view.Width()/2);
		// The y axis is flipped so that +1 is the top. With h = 400, y = 100 maps to
		// -(100-200)/200 = 0.5.
		m_Touches[nTouch].vCoords[nWhich][1].y = -(y-h/2)/(h/2);
		m_Touches[nTouch].vCoords[nWhich][1].z = z;
		
		Vector3f tmp = new Vector3f();
		
		tmp.x = x-view.Width()/2;
		if(view.m_DisplayMode == ERMobileView.EDisplayMode.DMSlice)
			tmp.y = -(y-(view.Height()-view.seriesHeaderHeight)/2);
		else
			tmp.y = -(y-view.Height()/2);
		
		tmp.z = z;

		// Sets 2 and 3 go through the inverse orientation transform, so they follow image rotation
		// and flips, while sets 0 and 1 stay in screen space.
		m_Touches[nTouch].vCoords[nWhich][2] = view.m_InvOrientationTransform.tra(tmp);
		//[3] - Slice coordinates
		m_Touches[nTouch].vCoords[nWhich][3] = view.m_InvOrientationTransform.tra(m_Touches[nTouch].vCoords[nWhich][1]);
		
		//If we have a drag to do...
		if(nWhich>0)
		{
			m_Touches[nTouch].bDragging = true;
		}
		
		//If we're clicking, and the primary button moves, we are no longer click-and-holding...
		if(nWhich==1&&m_Touches[nTouch].bClicking)
		{
			float d = m_Touches[nTouch].vCoords[1][0].sub(m_Touches[nTouch].vCoords[0][0]).len();
			// Moving more than 0.12 inch from the press ends a long-press candidate. At 100 PPI
			// that is 12 pixels.
			if(d > fClickTolerance*ERSettings.PPI)
			{
				lpresstimer.Cancel();
				m_Touches[nTouch].bClicking = false;
			}
		}
		
		//If we have just clicked, store the things we care about
		if(nTouch==0 && nWhich == 0)
		{
			m_Touches[nTouch].bDragging = false;
			m_Touches[nTouch].bClicking= true;
			// Only the primary touch arms the long-press timer and the scroll anchor. The anchor
			// uses centered y, matching the values ScrollSeries receives.
			lpresstimer.Schedule((int)ERSettings.LONG_CLICK_SPEED);
			
			m_fLastScrollPos = m_Touches[nTouch].vCoords[nWhich][2].y; 
		}
		
		if(nWhich == 0)
		{
			// Every new press invalidates the last distance, so the next drag of any kind starts
			// by re-anchoring instead of jumping.
			m_fLastDistance=-1.0f;
		}
		
	}
	
	//Reset all the interaction on mouse up 
	public void TouchEnd()
	{
		for(int i = 0; i<MAXTOUCHES;i++)
		{
			m_Touches[i].bDragging = false;
		}
		
		// This re-enables edge rotation and ruler-point lookup for the next gesture.
		rulerPoint=-1;
		
		lpresstimer.Cancel();
	}
	
	//Here, the controller can assume an ERWidget as an argument, rather than an ERView
	public ERTileController (ERMobileView host, ERWidget parent) 
	{
		super(host,parent);
		view = (ERTileView)parent;
		// The application must implement ERTimerFactory. All three timers come from it and call
		// back into this controller.
		m_TimerFactory = host.myApp;
		for(int i = 0; i < MAXTOUCHES; i++)
		{
			m_Touches[i] = new ERTouch();
		}
		dclicktimer = m_TimerFactory.getERTimer(new ERRunnable() {
			@Override
			public void Run() {
				OnDoubleClickTimer();
			}
		}
		);
		
		lpresstimer = m_TimerFactory.getERTimer(new ERRunnable() {
			@Override
			public void Run() {
				OnLongPressTimer();
			}
		}
		);
		
		scrolltimer = m_TimerFactory.getERTimer(new ERRunnable() {
			@Override
			public void Run() {
				// The wheel counts as active until a quiet period of 2 × fClickTime ms, which is
				// 400 ms. IsActive reports this.
				m_bWheeling = false;
			}
		}
		);
		
	}
	
	//Utility function to ensure that our scrollbar tolerance is always reasonable
	public void scaleScrollTolerance()
	{
		
		fScrollTolerance = fScrollToleranceDefault;
		
		// The edge band is capped at a quarter of the width, and then of the height, so the scroll
		// zones can never cover the whole tile.
		if(fScrollTolerance*ERSettings.PPI > view.Width()/4)
		{
			fScrollTolerance = view.Width()/4.0f/(float)ERSettings.PPI;
		}
		
		if(fScrollTolerance*ERSettings.PPI > view.Height()/4)
		{
			fScrollTolerance = view.Height()/4.0f/(float)ERSettings.PPI;
		}
		
	}
	
	//Determine which hotspot the mouse is on
	public int OnHotSpot(float x, float y)
	{
		if(!view.ValidViewport())return 0;
		// Points on the tile border count as outside, so 0 is returned.
		if(x<= view.PosX() || x>= view.PosX() + view.Width() || y<= view.PosY() || y>=view.PosY()+view.Height() )return 0;
		
		x -= (float) view.PosX();
		y -= (float) view.PosY();
		
		switch(view.m_DisplayMode) {
		case DMSlice:
			Vector3f coordsProj = new Vector3f();
			float coordsP_y =  (y - view.seriesHeaderHeight)*view.Height()/(view.Height()-view.seriesHeaderHeight);
			coordsProj.x = (x-view.Width()/2)/(view.Width()/2);
			coordsProj.y = (coordsP_y-view.Height()/2)/((view.Height())/2);
			coordsProj.z = 0;
			
			
			// This overwrites the header-corrected y computed above, so the PIP test uses y
			// relative to the whole tile height.
			coordsProj.y = (y-view.Height()/2)/((view.Height())/2);
			
			//Need to untransform this coordinate
			Vector3f pos = new Vector3f(coordsProj.x,-coordsProj.y,0);


			ERTileView.EPIPPosition PIPClick = view.CoordsInPIP(pos);
			
			if(view.ValidPIP() && PIPClick != ERTileView.EPIPPosition.PIP_NONE)
			{
				//if Selected proceed
				if(view.m_PIPPos == PIPClick)
					return 55;
				//else select image callout
				else
					return 50;
			}
			
			else if(y< fScrollTolerance*ERSettings.PPI + view.seriesHeaderHeight)
			{
				if(x< fScrollTolerance*ERSettings.PPI) return 60;
				
				if(view.Width()-x< fScrollTolerance*ERSettings.PPI)return 65;
				
				return 30; 
			}
			else if (x< fScrollTolerance*ERSettings.PPI) {
				return 20; 
			}
			else if (view.Width()-x< fScrollTolerance*ERSettings.PPI)
			{
				return 25; 
			}
		    else if (view.Height()-y< fScrollTolerance*ERSettings.PPI) {
		    	return 35; 
		    }
			break;
		    	
		}		
		return 0;
		
	}
	
	//Whether thumbnail clicks select rather than open a series
	boolean m_bSelectionMode = false;
	public void SelectionOff()
	{
		m_bSelectionMode = false;
	}
	
	//Classify a released touch as a click or a swipe
	public void SingleClick() {

		//Our timers and timestamp are used to get a meaningful interaction. If the gesture makes sense, it will be reported here.
		lpresstimer.Cancel();
		
		Vector3f swipe = new Vector3f(0,0,0);
		
		boolean bSwiping = false;
		boolean bClicking = false;
		
		long passed_global = view.m_GlobalTimeStamp.Elapsed();

		//Check if the gesture that will be reported is a swipe or a click...
		if(passed_global - m_Touches[0].global_ms < fSwipeTime)
		{
			bSwiping = true;
			swipe = m_Touches[0].Current(3).sub(m_Touches[0].Down(3));
		}
		
		// A click needs bClicking still set, meaning no movement past the tolerance, and a release
		// within 200 ms. It takes precedence over a swipe.
		if(m_Touches[0].bClicking && passed_global - m_Touches[0].global_ms < fClickTime)
		{
			bClicking=true;
		}

		//Determine the reported gesture, whether it be a swipe or a click
		
		if(bClicking){
			//if we were waiting for a double click, and we've caught it, stop the click
			if(m_bWaitingForDoubleClick)
			{
				// A second click within the timer window only sets the flag. OnDoubleClickTimer
				// then performs the double click once the timer fires.
				m_bDoubleClicked = true;
				m_bWaitingForDoubleClick = false;
			}
			else{
				m_bDoubleClicked = false;
				m_bWaitingForDoubleClick = true;
				// otherwise, run a timer to check for multiple clicks 
				dclicktimer.Schedule((int) ERSettings.DOUBLE_CLICK_SPEED);
			}
		}
		else if(bSwiping)
		{
			switch(view.m_DisplayMode) {
		    case DMSeriesSelect:
		    	
		    	if(swipe.x<-1.5f&&Math.abs(swipe.y)<0.5f){
					//Swipe left to go to full view
		    		
		    	}
		    	else if(Math.abs(swipe.y)>1.5f&&Math.abs(swipe.x)>1.5f){
					//Swipe up to go into Localizer mode
		    		
		    	}
		    	
		    	break;
		    	
		    case DMSlice:
		    	break;
		    	
		    default: 
		    	if(swipe.x<-1.5f&&Math.abs(swipe.y)<0.5f){
		    		//Swipe left to go to full view
					//Not really necessary anymore, with multiple series and multiple image views and everything
		    	}
			}
			
		}
		//Otherwise the touch was neither a click nor a swipe
		else
		{
			StaticRuler();
		}
	}
	
	//these timers are actuated
	public void OnDoubleClickTimer(){
		// Exactly one of the single or double actions runs per timer expiry, and the waiting state
		// is cleared afterwards.
		if(this.m_bDoubleClicked)
			PerformDoubleClick();
		else 
			PerformSingleClick();
		m_bWaitingForDoubleClick = false;
	}
	
	public void OnLongPressTimer(){
		
		PerformLongClick();
		
		// This cancels in case the factory's timers repeat, so the long press fires once per
		// press.
		lpresstimer.Cancel();
		
	}
	
	public void PerformLongClick(){
		if (!view.ValidViewport() )
			return;
					
		switch(view.m_DisplayMode)
		{
			
			case DMLocalizerSelect:
				break;
			case DMSeriesSelect:
				
				Vector3f clickpos = m_Touches[0].Down(1);
				ERThumbnail pTn = view.GetImageAtGlCoords(view.numThumbTiles,view.m_fStartRow,clickpos);
				float fHeaderHeight = 0.0f;
			
				// With a zero header height, no click can exceed y = 1, so this return currently
				// never triggers.
				if(clickpos.y > 1-fHeaderHeight)
				{
					return;
				}
			
				if(m_bSelectionMode) { 
					//End selection mode
					m_bSelectionMode = false;
					view.parent.Selection(false);
					view.ClearSelection();
				}
				else {
					//if is study view
					
					if(view.parent.NumActiveTiles()>1)
						return;
					
					pTn  = view.GetImageAtGlCoords(view.numThumbTiles,view.m_fStartRow,clickpos);
					if(pTn!=null){ //if you're clicking on an image
						//Begin selection mode
						m_bSelectionMode = true;
						view.parent.Selection(true);
						ToggleSelection(pTn);
					}
				}
				break;
		}
		
		
	}
	
	//Actuate a single left-click
	public void PerformSingleClick(){
		if (!view.ValidViewport() )
			return;
			
			//switch between considerations for our different modes
			switch(view.m_DisplayMode)
			{
				
				case DMLocalizerSelect:
					Vector3f clickpos = m_Touches[0].Current(1);
					ERThumbnail pTn = view.GetImageAtGlCoords(view.numThumbTiles,view.m_fStartRow,clickpos);
					ERImage pImg = (pTn != null) ? pTn.GetImage() : null;
					if(pImg != null)
					{
						int nSeries = pImg.GetParentSeries().nOrdinal;
						if(nSeries>=0)
							view.SelectLocalizer(nSeries);
					}
					
					break;
				
				case DMSeriesSelect:
					//If we're not selecting anything, enter the series view for the clicked series
					//If selecting, just select within the screen
					float fHeaderHeight = 0.0f;
					clickpos = m_Touches[0].Current(1);
					if(clickpos.y > 1-fHeaderHeight)
					{
					}
					else
					{
						pTn = view.GetImageAtGlCoords(view.numThumbTiles,view.m_fStartRow,clickpos);
						if(pTn != null)
						{
							if(!m_bSelectionMode)
								ToSeriesView(pTn.GetImage());
							else ToggleSelection(pTn);
						}
					}
					break;
					
				case DMSlice:
					
					//Check if we are in a PIP window
					view.m_pRuler.IsProjPointOn(m_Touches[0].Current(1),bTouching);
					
					ERTileView.EPIPPosition PIPClick = view.CoordsInPIP(m_Touches[0].Current(1));
					
					if(view.m_PIPPos != ERTileView.EPIPPosition.PIP_NONE)
					{
						if(view.m_PIPPos == PIPClick)
						{
							// ToPIPSelector returning true consumes the click, so the scrollbar
							// checks are skipped.
							if(view.ToPIPSelector())break;
						}
					}
					
					//If we're on one of the scrollbars (as opposed to in the image)
					
					float x_pix = m_Touches[0].Down(2).x;
					float x_ogl = m_Touches[0].Down(3).x;
					float x_pixfromedge = (x_pix/x_ogl)-Math.abs(x_pix);
			        float y_pix = m_Touches[0].Down(2).y;
			        float y_ogl = m_Touches[0].Down(3).y;
			        float y_pixfromedge = (y_pix/y_ogl)-Math.abs(y_pix);

					if(x_pixfromedge <fScrollTolerance*ERSettings.PPI)
					{
						// A tap in the top corner of the side band returns to the study view.
						// Otherwise the side tapped, taken from the sign of x_ogl, picks the
						// previous or next series.
						if(m_Touches[0].vCoords[0][0].y < fScrollTolerance*ERSettings.PPI+ view.seriesHeaderHeight)
						{
							//Return to Series View (last active tile)
							ToStudyView(); 
							return;
						}
						else if(x_ogl<0)
							view.PrevSeries();
						else
							view.NextSeries();
					}
		
					
					
					break;
					
		        default:
		        	break;
		
		    }
	}
	
	//Utility functions from these sorts of things
	public void ToggleSelection(ERThumbnail pImg)
	{
		if(!view.ToggleSelection(pImg))	{
			//Selection mode is turning off
			m_bSelectionMode = false;
			m_Host.Selection(false);							
		}
	}
	
	public void ToSeriesView(ERImage pImg)
	{
		view.SelectSeries(pImg);
	}
	
	public void ToSeriesView(int nSeries)
	{
		view.SelectSeries(nSeries);
	}
	
	//Enables the blinking ruler
	void BlinkingRuler()
	{
			bRulerMode = true;
	}
	
		
	//Return to the series selector
	public void ToStudyView(){
			
		view.ToSeriesSelector();
	}
	
	//Actuates a double click, based on a certain position and view mode
	public void PerformDoubleClick()
	{
		if (!view.ValidViewport()) 
			return;
		
		switch(view.m_DisplayMode)
		{
		
		case DMSeriesSelect:
			//in series view if you select tile then pick selection options 
			//if you are not in selection mode, then pick view
		  	Vector3f clickpos = m_Touches[0].Current(1);
			ERThumbnail pTn = view.GetImageAtGlCoords(view.numThumbTiles,view.m_fStartRow,clickpos);
			if(pTn != null)
			{
				if(!m_bSelectionMode)
					ToSeriesView(pTn.GetImage());
				else ToggleSelection(pTn);
			}
				
			break;
	    case DMSlice:
	    	
	    	//In right-click mode, a double click inverts the window level
	    	if (bRightClick == true){
		    	view.InvertWindowLevel();

	    	}
	    	else{
		    	StaticRuler();
			
				//check if you double clicked on a pip window 
				ERTileView.EPIPPosition PIPClick = view.CoordsInPIP(m_Touches[0].Current(1));
				// Double-tapping a PIP toggles it: the same position deselects it, and another
				// position selects that one.
				if(PIPClick != ERTileView.EPIPPosition.PIP_NONE)
				{
					
					if(view.m_PIPPos == PIPClick)
						view.m_PIPPos = ERTileView.EPIPPosition.PIP_NONE;
					else		
						view.m_PIPPos = PIPClick;
					break;
				}
		
				//check if you have double clicked on an annotation
				if(view.m_pImage.getAnnotationsRELOADED() != null){
					// The first annotation hit (not -1) wins and opens editing. Annotations are
					// only hit-tested while they are shown.
					for (int i=0; i<view.m_pImage.getAnnotationsRELOADED().size(); i++){
						AnnotationBase a = (AnnotationBase) view.m_pImage.getAnnotationsRELOADED().get(i);
						view.positionAnnotation(a);
						
						if (view.show_annotations==true && a.isThisYours(m_Touches[0].Current(1), view)!=-1){
							//edit the annotation
							m_Host.myApp.clientLog("edit: " + a.getClass());
							m_Host.myApp.AppControl(12, 0, "");
							
							view.annotation = a;
							a.select(true,view);
							return;					
						} 
					}
				}
		
		
				float x_pix = m_Touches[0].Down(2).x;
				float x_ogl = m_Touches[0].Down(3).x;
				float x_pixfromedge = (x_pix/x_ogl)-Math.abs(x_pix);
		        float y_pix = m_Touches[0].Down(2).y;
		        float y_ogl = m_Touches[0].Down(3).y;
		        float y_pixfromedge = (y_pix/y_ogl)-Math.abs(y_pix);
				
				//Get the ruler point -- and adjust our scrollbars
				view.m_pRuler.IsProjPointOn(m_Touches[0].Current(1),bTouching);
				
				if(x_pixfromedge <fScrollTolerance*ERSettings.PPI)
				{
					view.FlipX(false);
				}
				else if(y_ogl>0 && y_pixfromedge>0 && y_pixfromedge < fScrollTolerance*ERSettings.PPI)
				{
					view.FlipY(false);
				}
				else if(y_ogl<0 && y_pixfromedge>0 && y_pixfromedge < fScrollTolerance*ERSettings.PPI)
				{
					view.FlipY(false);
				}
				else
				{
					view.ResetImageView(true,false);
				}

	    	}
	    	
			break;


	    	
		default:
			break;
		}

		
	}
	
	//Actuate a double drag (two fingers dragging) depending if there is a ruler point
	public void DoubleDrag()
	{
		lpresstimer.Cancel();
		
		if(rulerPoint<0)
		{
			int rp1 = view.m_pRuler.IsProjPointOn(m_Touches[0].Down(1),bTouching);
			int rp2 = view.m_pRuler.IsProjPointOn(m_Touches[1].Down(1),bTouching);
		
			// The lower ruler hit of the two fingers is kept. It is only looked up once per
			// gesture, because TouchEnd resets the point to -1.
			rulerPoint = Math.min(rp1,rp2);
		}

		Vector3f newCenter = m_Touches[0].Current(1).add(m_Touches[1].Current(1)).mul(0.5f);
		float newDistance = m_Touches[1].Current(1).sub(m_Touches[0].Current(1)).len();
		
		if(m_fLastDistance<0)
		{
			m_fLastDistance = newDistance;
			m_LastCenter = newCenter;
			return;
		}

		
		// The pinch ratio is relative to the previous frame, so zoom accumulates incrementally.
		// Spreading fingers from 0.4 to 0.5 apart gives 1.25.
		float factor = newDistance/m_fLastDistance;
		Vector3f delta = newCenter.sub(m_LastCenter);
		

		switch(view.m_DisplayMode) {
		
		case DMSlice: 
		
			view.PanAndZoom(delta,newCenter,factor);
			break;
			
		    default: 
		        break;
		
		}
		

		
		// The stored state is updated after every frame, even in modes that ignore the pinch, so
		// switching modes mid-gesture does not jump.
		m_LastCenter = newCenter;
		m_fLastDistance = newDistance;
		
	}
	
	public void TrippleDrag()
	{
		lpresstimer.Cancel();
		
		Vector3f newCenter = m_Touches[0].Current(1).add(m_Touches[1].Current(1)).add(m_Touches[2].Current(1));
		
		newCenter.scl(1.0f/3.0f);
				
		// Only touches 0 and 1 feed the distance. It serves as the "gesture started" marker here,
		// not for zoom.
		float newDistance = m_Touches[1].Current(1).sub(m_Touches[0].Current(1)).len();
		
		//Rotate from the best vector
		if(m_fLastDistance<0)
		{
			m_fLastDistance = newDistance;
			m_LastCenter = newCenter;
			return;
		}
		
		Vector3f [] v = new Vector3f[3];
		Vector3f [] vp = new Vector3f[3];
		
		v[0] = m_Touches[0].Current(1).sub(newCenter);
		v[1] = m_Touches[1].Current(1).sub(newCenter);
		v[2] = m_Touches[2].Current(1).sub(newCenter);
		
		vp[0] = m_Touches[0].Previous(1).sub(m_LastCenter);
		vp[1] = m_Touches[1].Previous(1).sub(m_LastCenter);
		vp[2] = m_Touches[2].Previous(1).sub(m_LastCenter);
		
		float lmax = -1.0f;
		int imax = -1;
		// The finger that moved most relative to the centroid drives the rotation. This gives the
		// most reliable angle and avoids a near-zero vector.
		for(int i = 0; i < 3; i++)
		{
			float l = v[i].sub(vp[i]).len();
			if(l>lmax)
			{
				lmax = l;
				imax = i;
			}
		}	


		view.ChangeViewportRotation(vp[imax],v[imax]);

		m_LastCenter = newCenter;
		m_fLastDistance = newDistance;
	}
	
	//Whether dragging or having scrolled recently
	public boolean IsActive()
	{
		return m_Touches[0].bDragging || m_bWheeling;
	}
	
	//Mouse handling
	int[] prevx = new int[2];
	int[] prevy = new int[2];
	
	@Override
	public boolean onMouseDown(int x, int y, int button)
	{
		return true;
	}
	
	@Override
	public boolean onMouseUp(int x, int y, int button)
	{
		return true;
	}
	
	@Override
	public boolean onMouseMove(int x, int y)
	{
		return true;
	}
	
	@Override
	public boolean onMouseWheel(int nWheelNumber, int nDirection, int x, int y)
	{
		if(!isThisMine(x,y))
			return false;
		if(view.annotation!=null){
			view.annotationDeselect();
		}
		ScrollWheelHandler(x, y, nDirection);
		return true;
	}
	
	@Override
	public boolean onTouchBegin(ERTouchEvent te)
	{
		return true;
	}
	
	@Override
	public boolean onTouchEnd(ERTouchEvent te)
	{
		return true;
	}
	
	@Override
	public boolean onTouchMove(ERTouchEvent te, ERTouchEvent pte)
	{
		return true;
	}
	
	
	@Override
	public boolean isThisMineCheck(int x, int y)
	{
		
		// During an active drag the controller claims every point, so drags leaving the tile keep
		// coming here.
		if (view.dragstate>0)
			return true;
		 if (x>=m_View.PosX() &&
			 y>=m_View.PosY() &&
			 x<=m_View.PosX() + m_View.Width() &&
			 y<=m_View.PosY() + m_View.Height())
			return true;
		 else
			return false;
	}
}
