package com.calretro.epvlib.view;
import com.calretro.epvlib.annotation.AnnotationBase;
import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERTimeStamp;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

// ------------------------------------------------------------------
public class ERTileView extends ERWidget {

	enum EPIPPosition {
		PIP_BOTTOMLEFT, PIP_NONE/* not active */, PIP_BOTTOMRIGHT
	};

	protected boolean m_bSelectionMode = false;

	boolean show_annotations = ERSettings.SHOW_ANNOTATIONS;
	ERImage m_pImage;

	int numThumbTiles = 0;
	boolean bCursorRender = false;

	ERRuler m_pRuler = new ERRuler();
	ERMobileView parent;
	ERScrollBar scrollbar;

	ERTimeStamp m_GlobalTimeStamp = null;
	Matrix4x4f m_InvOrientationTransform;
	float m_fStartRow;

	public ERMobileView.EDisplayMode m_DisplayMode;

	public int seriesHeaderHeight = 55;

	// //view status
	public boolean bLeftMouseDown = false;
	public boolean bRightMouseDown = false;
	public boolean bMiddleMouseDown = false;
	public int dragstate = 0;
	public int [] prevx = {-1, -1};
	public int [] prevy = {-1, -1};

	EPIPPosition m_PIPPos = EPIPPosition.PIP_BOTTOMLEFT;

	public boolean m_bIsSidebar = false;


	public boolean creation = false;
	public AnnotationBase annotation = null;
	ERWidget m_wSeriesHeader;
	ERThumbnail m_wThumbnail;
	// touch control
	public static int MAXTOUCHES = 3;
	ERTouch [] m_Touches = new ERTouch[ERTileView.MAXTOUCHES];
	ERTimer lpresstimer;
	ERTimer dclicktimer;

	float m_fLastScrollPos; // last scroll pos for single finger touch pan
	// action
	
	static float fClickTolerance = 0.12f; // in inch
	float m_fLastDistance;
	private boolean bRightClick;

	private boolean m_bWaitingForDoubleClick;
	private boolean m_bDoubleClicked;
	
	static float fClickTime = 200.0f;
	static float fSwipeTime = 500.0f;
	static float fScrollTolerance = ERTileView.fScrollToleranceDefault; //in inch
	
	private boolean bTouching;
	private Vector3f pointClick;
	
	//------------------------------------------------------------------

	@Override
	protected boolean MouseMove(int x, int y, int button) {

		// The cast assumes the header widget is an ERSeriesHeader; any move closes its annotation
		// menu first.
		ERSeriesHeader head = (ERSeriesHeader)m_wSeriesHeader;
		head.closeAnnotationMenu();
		//annotation mode takes precedence
		if(creation) {
			//set mouse state
			m_Host.myApp.AppControl(12, 0, "");
			Creator().MouseMove(x,y);

			if(dragstate > 0)
				TriggerAnimation();
			return true;
		}
		// While the parent's scrollbar is being used, moves go to the scrollbar and not the tile.
		if(scrollbar != null && parent.scrollbarActive){
			return true;
		}
		if(annotation != null){
			positionAnnotation();
			annotation.onMouseMove(this, x, y, button);
			if(dragstate > 0)
				TriggerAnimation();
			return true;
		}
		

		// move the dragged thumbnail along with the cursor
		if (m_Touches[0].bDragging && m_wThumbnail != null) {
			UpdateCursorRenderPosition(x,y);
		}

		int nHotSpot = OnHotSpot(x, y);
		if(!creation && annotation == null){
			if (nHotSpot > 0) {
				Vector3f pos = new Vector3f(x, y, nHotSpot);
				ProcessMessage(3, pos, this);
			}
		} else {
			//set mouse state
			m_Host.myApp.AppControl(12, 0, "");
		}
		m_Host.myApp.AppControl(16, 0, "CLEAR");
			
		// dragstate holds the number of pressed pointers set in TouchBegin; the mouse reports one
		// position, so every pointer gets the same current point.
		int pointerCount = dragstate;
		int curx = x;
		int cury = y;
		for (int i = 0; i < pointerCount; i++) {
			UpdateTouch(i, 1, curx, cury, 0);
			UpdateTouch(i, 2, prevx[i], prevy[i], 0);
			prevx[i] = curx;
			prevy[i] = cury;
		}

		if (dragstate > 0) {
			TriggerAnimation();
			// perform immediate single or double drag

			int nWhichButtons = 0;
			if (bLeftMouseDown)
				nWhichButtons += 1;
			if (bRightMouseDown)
				nWhichButtons += 2;
			if (bMiddleMouseDown)
				nWhichButtons += 4;

			// One pointer with no thumbnail being carried scrolls; in the sidebar an undecided
			// drag may instead pick the thumbnail under the finger.
			if (pointerCount == 1 && m_Host.m_wCursorRender == null) { //Scrolling
				float fHeaderHeight = 0;

				// a drag starting in the header always scrolls
				Vector3f clickpos = m_Touches[0].Current(1);
				if (!(clickpos.y > 1 - fHeaderHeight) && m_bIsSidebar && !this.bScrolldrag &&
					IsScrollingNotDragging()) {
					GetImageAtGlCoords(numThumbTiles, m_fStartRow, clickpos);
				} else {
					bScrolldrag = true;
					SingleDrag(nWhichButtons);
				}
			}
			if (pointerCount == 2 && m_Host.m_wCursorRender == null) {
				DoubleDrag();
			}
		}
		return true;
	}
	@Override
	protected boolean MouseWheel(int nWheelNumber, int nDirection, int x,int y) {
		if(annotation != null) {
			annotationDeselect();
		}
		ScrollWheelHandler(x,y,nDirection);
		return true;
	}

	@Override
	protected boolean TouchBegin(ERTouchEvent te) {
		pointClick = new Vector3f(te.x[0], te.y[0], 0);
		//annotation given priority
		if(creation) {
			dragstate=1;
			Creator().MouseDown(te.x[0], te.y[0]);
			TriggerAnimation();
			return true;
		}
		if(annotation != null) {
			dragstate=1;

			positionAnnotation();
			if(annotation.onTouchBegin(this,te)){
				TriggerAnimation();
				return true;
			} else {
				annotationDeselect();
			}
		}
		int nTouches = te.n;
		for (int i = 0; i < nTouches; i++) { //For every finger
			// Slot 0 records where each finger went down; prevx/prevy start there so the first
			// move has a valid previous point.
			UpdateTouch(i, 0, te.x[i], te.y[i], 0); //Second arg eq. to 0,1,2 indicates (Down, Current, and Previous)
			TimestampTouch(i);
			prevx[i] = te.x[i];
			prevy[i] = te.y[i];
		}
		dragstate = nTouches;
		return true;
	}

	@Override
	protected boolean TouchEnd(ERTouchEvent te) {
		if(creation) {
			dragstate = 0;
			Creator().MouseUp(te.x[0],te.y[0]);
			TriggerAnimation();
			return true;
		}
		if(annotation != null) {
			dragstate = 0;
			positionAnnotation();
			if(annotation.onTouchEnd(this,te)){
				TriggerAnimation();
				return true;
			} else {
				annotationDeselect();
			}
		}
		SingleClick();
		TouchEnd();
		dragstate = 0;
		bTouching = false;
		if(m_Host.m_wCursorRender!=null){
			DropCursorRenderThumbnail(te.x[0],te.y[0]);
		}
		return true;
	}
	
	@Override
	protected boolean TouchMove(ERTouchEvent te, ERTouchEvent prevTE) {
		if(creation) {
			//set mouse state
			m_Host.myApp.AppControl(12, 0, "");

			Creator().MouseMove(te.x[0], te.y[0]);
			if(dragstate > 0)
				TriggerAnimation();
			return true;
		}

		
		if(scrollbar != null && parent.scrollbarActive){
			return true;
		}
		if(annotation != null) {
			positionAnnotation();
			annotation.onTouchMove(this,te, prevTE);
			if(dragstate > 0)
				TriggerAnimation();
			return true;
		}

		// move the dragged thumbnail along with the finger
		if (m_Touches[0].bDragging && m_wThumbnail != null) {
			UpdateCursorRenderPosition(te.x[0],te.y[0]);
		}

	int nTouches = te.n;
	for (int i = 0; i < nTouches; i++) 
	{
		int curx = te.x[i];
		int cury = te.y[i];
		UpdateTouch(i, 1, curx, cury, 0); 
		UpdateTouch(i, 2, prevTE.x[i], prevTE.y[i], 0);
		// This second slot-2 write overwrites the one from prevTE, so the stored previous point is
		// the one this view last saw.
		UpdateTouch(i, 2, prevx[i], prevy[i], 0);
		prevx[i] = curx;
		prevy[i] = cury;
	}

	if(m_Host.m_wCursorRender == null){//Scrolling
		float fHeaderHeight;
		fHeaderHeight = 0;
		Vector3f clickpos = m_Touches[0].Current(1);
		if (!(clickpos.y > 1 - fHeaderHeight) && m_bIsSidebar && !this.bScrolldrag &&
			IsScrollingNotDragging()) {
			GetImageAtGlCoords(numThumbTiles, m_fStartRow, clickpos);
		} else {
			bScrolldrag = true;
		}
	}

	if (dragstate > 0) {
		TriggerAnimation();
	}

	// While a thumbnail is rendered at the cursor, drags do not scroll or pan the view.
	if(!bCursorRender){
		switch (dragstate) {
		case 1:
			SingleDrag(-1);
			break;
		case 2:
			DoubleDrag();
			break;
		// Three fingers call TrippleDrag and then reach default, which only breaks.
		case 3:
			TrippleDrag();
		default:
			break;
		}
	}
		return true;
	}
	
	
	/**
	 * Stores one touch point in four spaces: [0] widget pixels, [1] normalized -1..1 with up
	 * positive, [2] pixels centered on the widget and passed through the inverse orientation, [3]
	 * the normalized point passed through the same transform. Out-of-range touch index or slot is
	 * ignored.
	 */
	private void UpdateTouch(int nTouch, int nWhich, float x, float y, float z) {
        // nWhich: 0(down) 1(current) 2(previous)
		//  device screen coords + OGL coords + object coords
        if (nTouch < 0 || nTouch >= MAXTOUCHES)
                return;
        if (nWhich < 0 || nWhich > 2)
                return;

        // Retina iPhone events arrive in points, so they are doubled to reach pixel space before
        // the widget offset is subtracted.
        if(ERSettings.DEVICE_TYPE == ERMobileView.EDeviceType.DT_IPHONE_RETINA){
        	x = 2.0f * x;
        	y = 2.0f * y;
        }
        x -= this.PosX();
        y -= this.PosY();
        int h;
        // In slice mode the series header takes the top seriesHeaderHeight pixels, so y and the
        // height are shifted to the image area. Example: Height 655, header 55 gives h 600 and y
        // 355 becomes 300, which maps to normalized 0.
        if(m_DisplayMode == ERMobileView.EDisplayMode.DMSlice){
        	h = Height() - seriesHeaderHeight;
        	y -= seriesHeaderHeight;
        } else {
        	h = Height();
        }
        m_Touches[nTouch].vCoords[nWhich][0].x = x;
        m_Touches[nTouch].vCoords[nWhich][0].y = y;
        m_Touches[nTouch].vCoords[nWhich][0].z = z;

        m_Touches[nTouch].vCoords[nWhich][1].x = ((x - Width()/2) / (Width()/2));
        m_Touches[nTouch].vCoords[nWhich][1].y = -(y - h/2) / (h/2);
        m_Touches[nTouch].vCoords[nWhich][1].z = z;
        // object coordinates
        // screen center is the origin, up is positive y
        Vector3f tmp = new Vector3f();
        tmp.x = x - Width()/2;
        if(m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) {
        	tmp.y = -(y - (Height()-seriesHeaderHeight)/2);
        }else {
        	tmp.y = -(y - Height()/2);
        }
        tmp.z = z;

        m_Touches[nTouch].vCoords[nWhich][2] = m_InvOrientationTransform.tra(tmp);
        m_Touches[nTouch].vCoords[nWhich][3] = m_InvOrientationTransform.tra(m_Touches[nTouch].vCoords[nWhich][1]);

        // Any current or previous update marks the touch as dragging; a down on touch 0 resets
        // this below.
        if (nWhich > 0)
                m_Touches[nTouch].bDragging = true;

        // cancel click'n hold if necessary
        if (nWhich == 1 && m_Touches[nTouch].bClicking) {
                float d = m_Touches[nTouch].vCoords[1][0].sub(m_Touches[nTouch].vCoords[0][0]).len();
                if (d > fClickTolerance*ERSettings.PPI){
                	lpresstimer.Cancel();
                	m_Touches[nTouch].bClicking = false;
                }
        }

        // set up timer for click'n'hold
        if (nTouch == 0 && nWhich == 0) { // first touch down
                m_Touches[nTouch].bDragging = false;
                m_Touches[nTouch].bClicking = true;
                lpresstimer.Schedule((int)(ERSettings.LONG_CLICK_SPEED));
                m_fLastScrollPos = m_Touches[nTouch].vCoords[nWhich][2].y;
        }
        // -1 marks that no pinch distance has been measured yet for this gesture.
        if (nWhich == 0) {
        	m_fLastDistance = -1;
        }
	}
	
	private void TimestampTouch(int nTouch) {
		// Only indices below MAXTOUCHES - 1 get a timestamp, so the last touch slot never does.
		if (nTouch < 0 || nTouch >= MAXTOUCHES - 1)
			return;
		long t = m_GlobalTimeStamp.Elapsed();
		m_Touches[nTouch].TimeStamp(t);
	}
	private void OnLongPressTimer() {
		PerformLongClick();
		lpresstimer.Cancel();
	}
	/**
	 * Long press in series-select mode leaves selection mode if active, otherwise enters it with
	 * the pressed thumbnail. Entering is refused when more than one tile is active.
	 */
	private void PerformLongClick() {
		if (!ValidViewport())
			return;

		if(m_DisplayMode == ERMobileView.EDisplayMode.DMSeriesSelect){
			// click on series, don't allow multiselect when not multiselect capable
			Vector3f clickpos = m_Touches[0].Down(1);
			ERThumbnail pTn = GetImageAtGlCoords(numThumbTiles,
					m_fStartRow, clickpos);

			float fHeaderHeight = 0;
			// no action when clicked the header
			if (clickpos.y > 1 - fHeaderHeight)
				return;

			if (this.m_bSelectionMode) {
				this.m_bSelectionMode = false;
				parent.Selection(false);
				ClearSelection();
			} else {
				if (parent.NumActiveTiles() > 1)
					return;
				pTn = GetImageAtGlCoords(numThumbTiles, m_fStartRow,
						clickpos);
				if(pTn != null){
					this.m_bSelectionMode = true;
					parent.Selection (true);
					ToggleSelection(pTn);
				}
			}
		}
	}

	private void TouchEnd() {
		for (int i = 0; i < MAXTOUCHES; i++) {
			m_Touches[i].bDragging = false;
		}
		lpresstimer.Cancel();
	}

	/**
	 * Decides on finger lift whether this was a tap or a swipe. A tap starts or completes the
	 * double-click wait; the double-click timer later picks single or double action.
	 */
	private void SingleClick() {
		lpresstimer.Cancel();
		
		Vector3f swipe = new Vector3f(0, 0, 0);
		boolean bSwiping = false, bClicking = false;
		long passed_global = m_GlobalTimeStamp.Elapsed();
		// Both tests measure time since touch 0 was timestamped in TouchBegin, against fSwipeTime
		// and fClickTime in the same units as Elapsed().
		if (passed_global - m_Touches[0].global_ms < fSwipeTime) {
			// swipe!
			bSwiping = true;
			swipe = m_Touches[0].Current(3).sub(m_Touches[0].Down(3));
		
		}
		if (m_Touches[0].bClicking &&
			passed_global - m_Touches[0].global_ms < fClickTime)
			bClicking = true;

		if (bClicking) {
			// A second tap before the double-click timer fires marks a double click instead of
			// scheduling again.
			if(m_bWaitingForDoubleClick){
				m_bDoubleClicked = true;
				m_bWaitingForDoubleClick = false;
			} else {
				m_bDoubleClicked = false;
				m_bWaitingForDoubleClick = true;
				dclicktimer.Schedule((int) ERSettings.DOUBLE_CLICK_SPEED);
			}
			
		} else if (bSwiping) {
			switch(m_DisplayMode) {
				case DMSlice:{
					break;
				}
				case DMSeriesSelect:{
					if (swipe.x < -1.5f && Math.abs(swipe.y) < 0.5f) {
					} else if (Math.abs(swipe.y) > 1.5f) {
						// too much up down
					} else if (Math.abs(swipe.x) > 1.5f) {
						// too much left, right, the drag controller catches
						// this
						// case
					}
					break;
				}
				default:{
						if (swipe.x < -1.5f && Math.abs(swipe.y) < 0.5f) {
						}
					break;
				}
				}
			}
	}

	/**
	 * Runs once the double-click wait ends and clears the wait flag so the next tap starts a new
	 * cycle.
	 */
	private void OnDoubleClickTimer() {
		if(m_bDoubleClicked){
			PerformDoubleClick();
		} else {
			PerformSingleClick();
		}
		m_bWaitingForDoubleClick = false;
	}

	/**
	 * In slice mode a double tap is tried in order: right-click inverts window level, a PIP corner
	 * toggles the PIP, the nearest annotation is selected for editing, then edge taps flip and any
	 * other tap resets the view.
	 */
	private void PerformDoubleClick() {
		TriggerAnimation();
		if (!ValidViewport()) {
			return;
		}
		switch(m_DisplayMode){
			case DMSlice:{
				if (bRightClick) {
					InvertWindowLevel();
					break;
				}
				EPIPPosition PIPClick = CoordsInPIP(m_Touches[0].Current(1));
				if (PIPClick != EPIPPosition.PIP_NONE) {
					if (m_PIPPos == PIPClick) {
						m_PIPPos = EPIPPosition.PIP_NONE;
					} else {
						m_PIPPos = PIPClick;
					}
					break;
				}
				if(show_annotations) {
					ERArray<AnnotationBase> bases = m_pImage.getAnnotationsRELOADED();
					if(bases != null){
						m_Host.myApp.clientLog("checking annotations for double click");
						AnnotationBase close = null;
						// Picks the annotation with the smallest non-negative distance;
						// isThisYoursDist returns -1 for no hit. Ties go to the later annotation
						// because of <=.
						float mindist = 100000000;
						for(int i = 0; i < bases.size(); i++){
							AnnotationBase a = bases.get(i);
							positionAnnotation(a);
							float dist = a.isThisYoursDist(m_Touches[0].Current(1), this);
							m_Host.myApp.clientLog("dist for " + a.getClass() + ": " + dist);
							if(dist != -1 && dist <= mindist){
								mindist = dist;
								close = a;
							}
						}
						if(close != null){
							m_Host.myApp.clientLog("edit: " + close.getClass());
							m_Host.myApp.AppControl(12, 0, "");

							this.annotation = close;
							close.select(true,this);
							TriggerAnimation();
							return;

						}

					}
				}
				float x_pix = m_Touches[0].Down(2).x;
				float x_ogl = m_Touches[0].Down(3).x;
				float x_pixfromedge = (x_pix / x_ogl) - Math.abs(x_pix);
				float y_pix = m_Touches[0].Down(2).y;
				float y_ogl = m_Touches[0].Down(3).y;
				float y_pixfromedge = (y_pix / y_ogl) - Math.abs(y_pix);
				m_pRuler.IsProjPointOn(m_Touches[0].Current(1), bTouching);
				if (x_pixfromedge<fScrollTolerance*ERSettings.PPI) {
					FlipX(false);
				} else if (y_ogl>0 && y_pixfromedge>0&& y_pixfromedge<fScrollTolerance*ERSettings.PPI ) {
					FlipY(false);
				}else if ( y_ogl<0 && y_pixfromedge>0&&y_pixfromedge<fScrollTolerance*ERSettings.PPI ) {
					FlipY(false);
				}else {
					ResetImageView(true,false);
				}
			break;}
			case DMSeriesSelect:{
				// click on series
				Vector3f clickpos = m_Touches[0].Current(1);
				ERThumbnail pTn = GetImageAtGlCoords(numThumbTiles,
						m_fStartRow, clickpos);
				if (pTn!=null && m_Host.getSidebarTile()!=this) {
						if (!this.m_bSelectionMode) {
							SelectSeries(pTn.GetImage());
						} else { // select the clicked image
							ToggleSelection(pTn);
						}
				}
			break;}
			default:{
			break;}
		}
		TriggerAnimation();
	}

	/**
	 * In slice mode a tap on the active PIP opens its selector; a tap near the left or right edge
	 * moves series, or opens the series selector near the top edge.
	 */
	private void PerformSingleClick() {
		if (!ValidViewport()) {
			return;
		}
		switch(m_DisplayMode){
			case DMSlice:{
				// clicking the active PIP area opens the PIP selector
				EPIPPosition PIPClick = CoordsInPIP(m_Touches[0].Current(1));
				// PIP_NONE never opens the selector, even if CoordsInPIP also returns PIP_NONE.
				if (m_PIPPos != EPIPPosition.PIP_NONE && m_PIPPos == PIPClick) {
					if(!ToPIPSelector()){
						m_Host.m_selectedSeriesTile = this;
					}
				} else {
					float x_pix = m_Touches[0].Down(2).x;
					float x_ogl = m_Touches[0].Down(3).x;
					float x_pixfromedge = (x_pix / x_ogl) - Math.abs(x_pix);
					float y_pix = m_Touches[0].Down(2).y;
					float y_ogl = m_Touches[0].Down(3).y;
					float y_pixfromedge = (y_pix / y_ogl) - Math.abs(y_pix);

					if ((x_pixfromedge<fScrollTolerance*ERSettings.PPI)) {
						// The top test adds the header height since vCoords[0][0].y is already
						// shifted below the header in slice mode.
						if ((m_Touches[0].vCoords[0][0].y)< (fScrollTolerance*ERSettings.PPI+seriesHeaderHeight)) {
							ToSeriesSelector();
							return;
						} else
							if(x_ogl<0){
							PrevSeries();
						} else{
							NextSeries();
						}
					}else{
						TriggerAnimation();
					}
				}
			break;}
			case DMSeriesSelect:{
				// click on series
				Vector3f clickpos = m_Touches[0].Current(1);
				float fHeaderHeight = 0;
				if (clickpos.y > 1-fHeaderHeight) {
					// header clicked
				} else {
					ERThumbnail pTn = GetImageAtGlCoords(numThumbTiles,
							m_fStartRow, clickpos);
					if (pTn!=null && m_Host.getSidebarTile()!=this) {
						if (!this.m_bSelectionMode) {
							SelectSeries(pTn.GetImage());
						} else { // select the clicked image
							ToggleSelection(pTn);
						}
					} else if(m_Host.getSidebarTile()!=this && m_Host.b_sidebarOpen && !bRightClick){
						m_Host.m_selectedSeriesTile = this;
						
					} else if(m_Host.getSidebarTile()==this && m_Host.b_sidebarOpen && !bRightClick){
							this.SetSeriesWithThumbnailPanelClick();
						
					}
				}
				TriggerAnimation();
			break;}
			case DMLocalizerSelect:{
				Vector3f clickpos = m_Touches[0].Current(1);
				ERThumbnail pTn = GetImageAtGlCoords(
							numThumbTiles,
							m_fStartRow, clickpos);
				ERImage pImg = pTn != null ? pTn.GetImage() : null;
				if (pImg != null) {
					// Negative series ordinals are skipped and select no localizer.
					int nSeries = pImg.GetParentSeries().nOrdinal;
					if (nSeries >= 0) {
						SelectLocalizer(nSeries);
					}
				}
				TriggerAnimation();
			break;}
			default:{
			break;}
		}
	}

    boolean bScrolldrag = false;
    
}
