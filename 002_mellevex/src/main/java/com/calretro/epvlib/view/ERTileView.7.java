package com.calretro.epvlib.view;
import com.calretro.epvlib.annotation.AnnotationBase;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERRunnable;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERTileView extends ERWidget {

	///Display flags
	boolean m_bDisplayDebug = true;
	//colors
	static Vector3f bgcolor = ERSettings.BACKGROUND_COLOR;
	static Vector3f highlightedcolor = ERSettings.HIGHLIGHTED_SERIES_COLOR;

	//VISIBILITY FLAGS  
	boolean show_annotations = ERSettings.SHOW_ANNOTATIONS;

	//fade 
	float m_fGlobalAlpha;       //< Alpha multiplier for rendering - used in fading

	//Text Positions, etc
	float m_fTextAlpha;         //< Alpha multiplier for text


	///ER Data Pointers
	ERDoc m_pDoc;
	ERImage m_pImage;
	int m_nOrientation; //< My current orientation (AXIAL/CORONAL/SAGITAL)

	//Rendering Geometry
	int numThumbTiles = 0;
	//array for all of the thumb/header tiles
	ThumbnailTile[] thumbtiles;

	boolean bCursorRender = false;//set if this tile is the fullscreen view of the series currently being seen in the thumb panel while the user waits to place it in a viewer tile

	ERCamera m_pERViewport;     //< Viewport for slice view
	ERCamera m_pThumbViewport;  //< Viewport for series selector view

	ERMobileView parent;

	//Scroll bar
	ERScrollBar scrollbar;

	//Orientation
	float m_fOrientationAngle;  //< Orientation angle in degrees

	Matrix4x4f m_InvOrientationTransform;

	//DMSeriesSelect Geometry  
	float m_fSliceToSelectorTransition;

	//Scrolling
	float m_fStartRow;

	public ERMobileView.EDisplayMode m_DisplayMode;

	public int seriesHeaderHeight = 55;
	public int studyHeaderHeight = 55;	//height of the Study header
	public int studyHeaderHeightMax;		//height of the study header in series selector mode

	//thumbnail view geometry
	int m_nSelectorRows;
	int m_nSelectorCols;

	//mouse event flags
	public boolean bLeftMouseDown = false;
	public boolean bRightMouseDown = false;
	public boolean bMiddleMouseDown = false;
	public int dragstate = 0; //0 = none, 1 = clicked, 2 = dragging 3 = hand scrolling series selector
	public int prevx[] = new int[] { -1, -1 };
	public int prevy[] = new int[] { -1, -1 };

	//picture in picture
	EPIPPosition m_PIPPos = EPIPPosition.PIP_BOTTOMLEFT;

	public ERViewApp myApp; //pointer to parent application

	/// boolean indicating we need to check data availability
	private boolean doc_modified = true;

	// text to be dislayed on the top left of the screen
	String overlayTextTopLeft = null;


	///Interaction variables
	public boolean m_bIsSidebar = false; //is this window a tile in the sidebar or a member of the main tiling group

	boolean m_bGoTo = false; //set if *I* have been asked by another window in my group to go to given coordinates
	public boolean creation = false;
	private AnnotationBase creator = null;
	public AnnotationBase annotation = null; //if set, an annotation tool is in use

	///Overarching widgets
	ERWidget m_wSeriesHeader;
	//selected thumbnail to render as cursor on drag
	ERThumbnail m_wThumbnail;

	//drop the series thumbnail rendered as the cursor onto the tile under the given point
	void DropCursorRenderThumbnail(int x, int y) {
		//sends event to finalize selection based on current mouse coords

		m_Host.m_wCursorRender = null;
		SetCursorRender(false);
		//get mainview
		ERMobileView host = m_Host;

		//get tile at this location
		ERTileView tile = host.getTileAtPoint(x, y);

		// Dropping onto the source tile, or outside any tile, only clears the drag state and
		// selects nothing.
		if (tile != null && tile != this) {
			ERImage img = m_wThumbnail.GetImage();
			for (int cSeries = 0; cSeries < numThumbTiles; cSeries++) {
				if (!thumbtiles[cSeries].header) {
					ERThumbnail curThumb = thumbtiles[cSeries].thumbnail;
					// Header entries have no thumbnail and are skipped. Series are matched by
					// object UID, and every match is sent to the target tile.
					if (img.GetObjectUID() == curThumb.GetImage().GetObjectUID()) {
						tile.SelectSeries(curThumb.GetImage());
					}
				}
			}
		}
		// The destination is cleared whether or not a drop happened, so no tile stays highlighted.
		m_Host.m_selectedSeriesTile = null;
	}

	void  SetSeriesWithThumbnailPanelClick() {
		//sends event to finalize selection based on current mouse coords
		if (m_Host.m_selectedSeriesTile != null) {
			// With no thumbnail chosen, the destination tile is kept and stays selected for a
			// later click.
			if (m_wThumbnail != null) {
				ERImage img = m_wThumbnail.GetImage();
				for (int cSeries = 0; cSeries < numThumbTiles; cSeries++) {
					if (!thumbtiles[cSeries].header) {
						ERThumbnail curThumb = thumbtiles[cSeries].thumbnail;
						if (img.GetObjectUID() == curThumb.GetImage().GetObjectUID()) {
							m_Host.m_selectedSeriesTile.SelectSeries(curThumb.GetImage());
						}
					}
				}
				//clear selected tile
				m_Host.m_selectedSeriesTile = null;
			}
		}
	}

	@Override
	protected void makeChildren() {
		m_wSeriesHeader = new ERSeriesHeader(m_Host, this, false, false);
		children.add(m_wSeriesHeader);
	}

	///Updating function. Will dispatch update to view
	///pDoc passed in here is the final authority on this tile view's document
	@Override
	protected void UpdateViewSelf(ERDoc pDoc) {
		// The overlay is reset on every update, so the "preparing" text only shows while the doc
		// is still cooking.
		overlayTextTopLeft = null;
		if (renderer == null)
			return;//sanity check: recipient of GL context from main view

		// The post-projection transform is reset to identity on each frame, because the text
		// branches below add to it and undo it with Redo.
		renderer.setView(m_nPosX, m_nPosY, m_nWidth, m_nHeight);

		//Post Projection Transform
		//In the post projection transform, we consider that the world is clipped to the square
		//-1.f to 1.f in each direction, with Z being nearest the front. Coordinates are given to 
		//the GL in the final projection transform [-HxW to HxW] where H is the ratio of the
		//height of the view to its width. The reason for this is so that the same coords can
		//be used in the perspective as in the ortho rendering.
		renderer.PostProj().SetLinScaler(1.f, 1.f, 1.f);
		renderer.PostProj().SetLinTranslate(0.f, 0.f, 0.f);




		if (pDoc != null) { //if we have some data
			InitERData(pDoc);//reinitialize the ER data based on this doc
			if (pDoc.isCooking())	//if doc is cooking, set overlay
				overlayTextTopLeft = "Preparing study for opening. This may take a while...";

		}

		if (pDoc == null || pDoc.NumStudies() == 0) //if no doc, or there is no study within...
			m_DisplayMode = ERMobileView.EDisplayMode.DMEmpty;
		else

			switch (pDoc.GetStatus())//...else, we have a study within.
			{
			// Status codes map to display modes: -2 is slice viewing, 1 is loading or preparing, 2
			// is series selection, 3 is error, and anything else is empty.
			case -2: //...we are ready to view studies...
				m_DisplayMode = ERMobileView.EDisplayMode.DMSlice;
				break;

			case 1:
				m_DisplayMode = pDoc.isCooking() ? ERMobileView.EDisplayMode.DMStudyPreparing : ERMobileView.EDisplayMode.DMStudyLoad;
				break;

			case 2: //...series not yet selected
				// The transition is reset to fully zoomed out only on entry from a non-browsing
				// mode. A tile that was already in slice mode keeps DMSlice.
				if (m_DisplayMode == ERMobileView.EDisplayMode.DMError ||
						m_DisplayMode == ERMobileView.EDisplayMode.DMStudyLoad || m_DisplayMode == ERMobileView.EDisplayMode.DMEmpty ||
						m_DisplayMode == ERMobileView.EDisplayMode.DMStudyPreparing) //if mode used to be different, swap to DMSeriesSelect in transition mode 1 ( full zoom out )
				{
					m_DisplayMode = ERMobileView.EDisplayMode.DMSeriesSelect;
					m_fSliceToSelectorTransition = 1.f;
				}
				//else, status is 2 and we were in DMSeriesSelect to begin with, so no need to swap modes
				break;

			case 3:
				m_DisplayMode = ERMobileView.EDisplayMode.DMError;
				break;

			default:
				m_DisplayMode = ERMobileView.EDisplayMode.DMEmpty;
			}

		//if we now have doc data and we are asked to go on a 'GoTo' job
		if ((doc_modified == false || parent.standalone) && m_bGoTo)
		{
			GoToLocal();
		}

		renderer.setUser(this);

		renderer.RenderSolidRect(bgcolor, 1.f);

		if (m_DisplayMode == ERMobileView.EDisplayMode.DMSlice ||
				m_DisplayMode == ERMobileView.EDisplayMode.DMSeriesSelect) //Slice and Selector view
		{
			if (m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) {
				RenderSlice();
				//if we are being hovered over as a desination tile draw this tile in translucent area highlight colour 
				if (m_Host.m_selectedSeriesTile != null && m_Host.m_selectedSeriesTile == this) {
					// A translucent overlay keeps the slice visible under the destination
					// highlight.
					renderer.RenderSolidRect(highlightedcolor, 0.33f);
				}
			} else {
				//If the sidebar is not open render a selector panel as normal
				//or if it is open AND this mainview's tiles are being front rendered OR the current tile
				//is being selected as a destination for the thumb clicked in the sidebar
				if (m_Host.b_sidebarOpen == false || m_bIsSidebar == true || bCursorRender == true) {
					RenderScrollBar();
					RenderSeriesSelector(m_pImage, m_fStartRow);
					RenderSticky();
				} else {//if the sidebar is open then render the current tile in  'is selected' mode
					//if this tile is the destination tile currently selected in the main view to accept the clicked thumbnail then highlight it
					if (m_Host.m_selectedSeriesTile != null && m_Host.m_selectedSeriesTile == this) {
						renderer.RenderSolidRect(highlightedcolor, 1.f);
					}
				}
			}
		} else if (m_DisplayMode == ERMobileView.EDisplayMode.DMLocalizerSelect) {
			RenderPIPSelector(m_pImage, m_fStartRow, m_PIPPos);

		} else if (m_DisplayMode == ERMobileView.EDisplayMode.DMStudyLoad) //Loading study - render welcome text
		{
			// Unlike the empty and error branch, this one checks the viewport for null. The error
			// branch assumes ResizeSelf has already created it.
			if (m_pERViewport != null) {
				m_fTextAlpha = m_fGlobalAlpha = 1.f;
				//When we render directly in the slice viewport,
				//We want to use whatever method we're using to render text to use a model with
				//coords in GLCHAR units, and have its bottom-left corner at (0,0,0) and its 
				//top right corner at (1,1,0).  We need to reach too be within +1 -1 across both 
				//x and y...
				float size = m_pERViewport.GetGLCharSizeInches(1.0f / 2, true, m_fOrientationAngle);
				Vector3f v = new Vector3f(size, size, 1);
				renderer.PostProj().AddLinScaler(v);
				// This places the text origin one character plus a 10% margin in from the right
				// and bottom edges of the [-1,1] clip square.
				v = new Vector3f(1 - size * 1.1f, -1 + size * 1.1f, 0);
				renderer.PostProj().AddLinTranslate(v);

				DrawWelcomeOverlayText();
				// Redo undoes the scaler and translate added above, so later drawing in this frame
				// is not scaled.
				renderer.PostProj().Redo();
			}
		} else if (m_DisplayMode == ERMobileView.EDisplayMode.DMEmpty || m_DisplayMode == ERMobileView.EDisplayMode.DMError) {
			m_fTextAlpha = m_fGlobalAlpha = 1.f;
			//When we render directly in the slice viewport,
			//We want to use whatever method we're using to render text to use a model with
			//coords in GLCHAR units, and have its bottom-left corner at (0,0,0) and its 
			//top right corner at (1,1,0).  We need to reach too be within +1 -1 across both 
			//x and y...
			float size = m_pERViewport.GetGLCharSizeInches(1.0f / 2, true, m_fOrientationAngle);
			Vector3f v = new Vector3f(size, size, 1);
			renderer.PostProj().AddLinScaler(v);
			v = new Vector3f(1 - size * 1.1f, -1 + size * 1.1f, 0);
			renderer.PostProj().AddLinTranslate(v);

			//render static text here
			DrawWelcomeOverlayText();
			renderer.PostProj().Redo();
		}

		if (m_bDisplayDebug)
			DrawDebugOverlayText();

		//if we're asked to render an annotation, update annotation
		if (creator != null) {
			creator.UpdateViewGC(this);
		}


		renderer.Flip();
	}

	@Override
	protected void UpdateViewChildren(ERDoc pDoc) {
		if (renderer == null)
			return;//sanity check: recipient of GL context from main view

		// The series header is drawn only in modes that show a slice.
		if (m_DisplayMode == ERMobileView.EDisplayMode.DMSlice || m_DisplayMode == ERMobileView.EDisplayMode.DMLocalizerSelect) {

			renderer.setView(m_wSeriesHeader.PosX(), m_wSeriesHeader.PosY(), m_wSeriesHeader.Width(), m_wSeriesHeader.Height());
			m_wSeriesHeader.UpdateView(null);
			renderer.Flip();
		}

		// The renderer is handed back after the children render, to match the setUser(this) call
		// in UpdateViewSelf.
		renderer.setUser(null);
	}

	@Override
	public void onButtonEvent(int id,
			ERClickEvent event, Vector3f pt) {
	}

	/*forces current annotation to be removed*/
	public void removeAnnotation() {
		m_pImage.removeAnnotationRELOADED(annotation);
		annotation = null;
		// The application is notified after the annotation has been removed from the image.
		m_Host.myApp.AppControl(7, 0, "");
	}
	@Override
	protected void ResizeSelf() {

		//get the base text height for static text
		seriesHeaderHeight = 4 * ERSettings.FONT_SIZE;
		studyHeaderHeightMax = seriesHeaderHeight;
		studyHeaderHeight = seriesHeaderHeight;

		//determine global series thumb size
		//calculate how many thumbs can fit in a row factoring out text height in both height and width
		Vector3f vScreenSize = new Vector3f(m_nWidth, m_nHeight - seriesHeaderHeight, 0);
		//use diagonal measurement to calculate size of thumb to fit into as the max size has no real relation to the screen's width/height ratio
		float fScreenDiagonalSize = vScreenSize.len() / ERSettings.PPI;
		float fThumbSize = 0.85f;//thumb size
		// The thumbnail grows by 0.165 inch per inch of diagonal above 3.5. For example, a 7.5
		// inch diagonal gives 0.85 + 0.66 = 1.51 inch thumbs.
		if (fScreenDiagonalSize > 3.5f) { //screen is bigger than base size
			fThumbSize += 0.165f * (fScreenDiagonalSize - 3.5f); //progressively increase its size with the screen size
		}

		int nWantCols = (int) (m_nWidth / (fThumbSize * ERSettings.PPI));

		int nWantRows = (int) ((m_nHeight - seriesHeaderHeight) / (fThumbSize * ERSettings.PPI));
		// At least one row and one column are enforced, so the divisions below and the thumbnail
		// viewport size never divide by zero.
		int nCols = JMathUtils.JMax(1, nWantCols);
		int nRows = JMathUtils.JMax(1, nWantRows);

		// These are the rows that fit when the width is split into nCols square cells, and the
		// reverse for the next line. The "- 1" shrinks the cell, so the count rounds up slightly.
		// For example, width 800 with 4 cols gives 800/4-1 = 199, and a height of 600 gives 3
		// rows. A width below nCols makes the divisor -1 rather than zero.
		int nRowsForCols = (m_nHeight - seriesHeaderHeight) / (m_nWidth / nCols - 1);
		int nColsForRows = m_nWidth / ((m_nHeight - seriesHeaderHeight) / nRows - 1);

		//calculate rows and cols to break this area into, based on the series element size


		//if not a thumb render selector
		//select as many rows as we need to use the available space to its full, while keeping the aspect ratio at 1
		//as this is a heavy calculation, check for a vcursor render flag (currently being dragged between tiles by user) and avoid it if a cursor render is in progress
		if (bCursorRender == false) {
			m_nSelectorRows = JMathUtils.JMax(nRowsForCols, nRows);
			m_nSelectorCols = JMathUtils.JMax(nColsForRows, nCols);
		} else {
			// While a thumbnail is being dragged as the cursor, the tile uses a single cell and
			// skips the grid fit.
			m_nSelectorRows = 1;
			m_nSelectorCols = 1;
		}

		//initialize viewports
		Vector3f pos = new Vector3f(0, 0, -100.f);
		Matrix4x4f mOrient = new Matrix4x4f();
		mOrient.r1(1, 0, 0);
		mOrient.r2(0, 1, 0);
		mOrient.r3(0, 0, 1);

		if (m_pERViewport == null) {
			// A camera cannot be built for a zero-width window. The return also skips the layout,
			// zoom and scrollbar updates until a later resize.
			if (m_nWidth <= 0) {
				return; //window not ready
			}

			m_pERViewport = new ERCamera(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight, pos, mOrient, false, (float) (m_nHeight - seriesHeaderHeight) / m_nWidth, 512.f);

			if (m_pImage != null)
				m_pERViewport.ResetToSlice(m_pImage, m_nOrientation, 15, false);

			// The thumbnail camera covers one grid cell, so its aspect ratio is cell height over
			// cell width.
			m_pThumbViewport = new ERCamera(m_nPosX, m_nPosY, m_nWidth / m_nSelectorCols, m_nHeight / m_nSelectorRows, pos, mOrient, false, (float) (m_nHeight / m_nSelectorRows) / (m_nWidth / m_nSelectorCols), 512.f);
		} else {
			// With a depth of -1 the cameras are resized and not rebuilt, so their current zoom
			// and position survive a resize.
			m_pERViewport.ChangeCanvasSize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight, -1);
			m_pThumbViewport.ChangeCanvasSize(m_nPosX, m_nPosY, m_nWidth / m_nSelectorCols, m_nHeight / m_nSelectorRows, -1);
		}
		UpdateLayoutParams();

		GeometryChanged();

		//int zoom to match new height, but only if I'm a slice
		updateZoom();

		if (scrollbar != null)
			scrollbar.ResizeSelf();

	}

	private void updateZoom() {
		// Outside slice mode the height is still tracked, so a later resize in slice mode compares
		// against the latest layout and not a stale one.
		if (m_DisplayMode != ERMobileView.EDisplayMode.DMSlice) {
			m_nLastHeight = m_nHeight - seriesHeaderHeight;
			return;
		}

		// A zero last height would make the ratio below divide by zero, so the current height is
		// only recorded and no zoom is applied.
		if (m_nLastHeight == 0 || m_nHeight == 0) { //illegal old height, so just take current
			m_nLastHeight = m_nHeight - seriesHeaderHeight;
			return;
		}

		// Integer division of the numerator would lose precision, but m_nLastHeight is a float, so
		// this is a float ratio; e.g. 600 / 400 gives 1.5 and zooms in by that factor.
		float factor = (m_nHeight - seriesHeaderHeight) / m_nLastHeight;
		m_nLastHeight = m_nHeight - seriesHeaderHeight;
		myApp.clientLog("updating zoom level");
		// Ratios within 0.001 of one are skipped, so repeated resizes to nearly the same height do
		// not pile up tiny zoom steps.
		if (JMathUtils.JAbs(factor - 1.0f) > 0.001f)
			m_pERViewport.Zoom2DFactor(m_InvOrientationTransform, new Vector3f(), factor, m_pImage);
	}

	private float m_nLastHeight = 0;

	@Override
	protected void ResizeChildren() {
		//set series header dimensions. We did already set a proposed height, so respect it, 
		m_wSeriesHeader.scaleIcons(3 * ERSettings.FONT_SIZE);
		m_wSeriesHeader.Resize(m_nPosX, m_nPosY, m_nWidth, seriesHeaderHeight);

		//on resizes, reinit ER data and rearrange the thumbnails
		if (m_pDoc != null) {
			InitERData(m_pDoc);
			ArrangeAllThumbs();
		}
	}	

	////hanging protocol summary text ////
	//used for saving a session or identifying what hp is loaded
	private String m_sLoadedHangingDescription = ""; //summary set once a serieses are added to this tile 

	//accessors
	public String GetLoadedHangingDescription(){ return m_sLoadedHangingDescription; }
	public void SetLoadedHangingDescription(String s){
		myApp.clientLog("SetLoadedHangingDescription "+s);
		if(s == null || "".equals(s)){
			m_sLoadedHangingDescription = "";
		}else{
			// The literal text "null" is treated like an empty description, so no flags are parsed
			// from it.
			if(s.equals("null")){
				m_sLoadedHangingDescription = "";
			}else{
				//show annotation flag
				int bool = Integer.parseInt(s.substring(0,s.indexOf("|")));
				s = s.substring(s.indexOf("|")+1);
				showAnnotations(bool==1);
				//linking flag
				bool = Integer.parseInt(s.substring(0,s.indexOf("|")));
				s = s.substring(s.indexOf("|")+1);
				SetLinking((bool==1)); //true if linking was used when saving
				// Only the remainder after both flags is kept, which matches the order in which
				// GetAugmentedDescription prepends them.
				m_sLoadedHangingDescription = s;
			}
		}
	}

	//add relavant properties to the standard hangingprotocol session saving summary string
	//this keeps the slice position, linking and annotations in the session save
	public String GetAugmentedDescription() {
		// Only slice mode has an image with a parent series to describe. Every other mode returns
		// null.
		if(m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) {
			String ret = m_pImage.GetParentSeries().GetAugmentedSeriesDescription(myApp);
			//add on linking 
			ret = (Linking()?1:0)+"|"+ret;
			//add on annotations 
			ret = (show_annotations?1:0)+"|"+ret;

			return ret;
		}
		else
			return null;
	}

	//build summary of current view state as a SSTring to save
	//used for saving hangings
	void SaveHangingDescriptor() {
		if(m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) {
			m_sLoadedHangingDescription = m_pImage.GetParentSeries().GetAugmentedSeriesDescription(myApp);
		}
		else
			m_sLoadedHangingDescription = "";
	}

	//// Touch Interaction Data


	public static int MAXTOUCHES=3;
	ERTouch m_Touches[]= new ERTouch[MAXTOUCHES];
	ERTimer lpresstimer, dclicktimer, scrolltimer;

	float m_fLastScrollPos;     //< Previously recorded scroll posit
	static float fClickTolerance = 0.12f;
	float m_fLastDistance;      //< Previously recorded distance (used in pinch)
	private boolean bRightClick;
	private boolean m_bWaitingForDoubleClick;
	private boolean m_bDoubleClicked;

	static float fScrollStepSize = 0.18f;
	static float fZoomScaler = 0.10f;
	static float fClickTime = 200;
	static float fSwipeTime = 500f;
	//tap detection
	static float fScrollToleranceDefault = 1.0f; //scolling pan by a finger
	static float fScrollTolerance = fScrollToleranceDefault;
	private boolean bTouching;
	private Vector3f m_LastCenter;
	private int rulerPoint;

	private boolean m_bWheeling;
	protected boolean bVertScroll = true; // decide whether scrolling is done along vertical or horizontal axis of the device

	private void setup() {

		bRightClick = false;
		m_bWaitingForDoubleClick = false;
		bTouching = false;
		m_bWheeling = false;
		rulerPoint = -1;
		m_bDoubleClicked = false;
		// Every touch slot is filled in, so UpdateTouch and IsScrollingNotDragging never see a
		// null entry.
		for(int i = 0; i<MAXTOUCHES; i++)
			m_Touches[i] = new ERTouch();
		//initialise timers
		//double click timer action
		dclicktimer = 
				m_Host.MyApp().getERTimer(new ERRunnable(){
					@Override
					public void Run(){
						OnDoubleClickTimer();
					}
				});

		//long press timer action

		lpresstimer = 
				m_Host.MyApp().getERTimer(new ERRunnable(){
					@Override
					public void Run(){
						OnLongPressTimer();
					}
				});

		// When the wheel timer fires, wheel scrolling is marked as finished and a redraw is
		// triggered.
		scrolltimer = m_Host.MyApp().getERTimer(new ERRunnable(){
			@Override
			public void Run(){
				TriggerAnimation();
				m_bWheeling= false;				
			}});
	}

	private Vector3f pointClick;
	//add touch/click of mouse
	@Override
	protected boolean MouseDown(int x, int y, int button) {
		myApp.clientLog("MouseDown: "+x+" | "+y);
		pointClick = new Vector3f(x,y,0);
		if(creation){
			dragstate = 1;
			Creator().MouseDown(x,y);
			TriggerAnimation();
			return true;
		}

		//if there is an annotation
		if(annotation != null){
			dragstate = 1;
			positionAnnotation();
			// If the annotation does not claim the press, it is deselected and the event falls
			// through to normal touch handling.
			if(annotation.onMouseDown(this,x,y,button)){
				TriggerAnimation();
				return true;
			}else
				annotationDeselect();
		}

		switch(button){
		case 0: bLeftMouseDown = true; break;
		case 1: bRightMouseDown = true; break;
		case 2: bMiddleMouseDown = true; break;
		}
		//change to loop through all the touches until it is empty. update Touch then goes into this loop
		int i = 0;
		{
			prevx[i] = x;
			prevy[i] = y;
			UpdateTouch(i,0, prevx[i], prevy[i], 0.0f);
			TimestampTouch(i);
		}
		dragstate = 1;
		return true;
	}
	//add touch/release of mouse
	@Override
	protected boolean MouseUp(int x, int y, int button) {

		bScrolldrag = false;

		if(creation){
			dragstate = 0;
			Creator().MouseUp(x,y);
			TriggerAnimation();
			return true;
		}

		//if there is an annotation
		if(annotation != null){
			dragstate = 0;
			positionAnnotation();
			if(annotation.onMouseUp(this,x,y,button)){
				TriggerAnimation();
				return true;
			}else
				annotationDeselect();
		}

		//do single click action if necessary
		if(dragstate == 1 || dragstate == 3){
			UpdateTouch(0,1, x, y, 0.0f);
			if(bLeftMouseDown||bRightMouseDown){
				bRightClick = bRightMouseDown;
				SingleClick();
			}
		}
		//move out of FSM
		TouchEnd();

		switch(button){
		case 0: bLeftMouseDown = false; 
			// A series drag can start in another tile and end here, so the drop is finished on
			// left-button release.
			if(m_Host.m_wCursorRender != null) //if a series drag was initiated entering this window and ending in it we still need to drop the cursor thumbnail
				DropCursorRenderThumbnail(x, y);
			break;
		case 1: bRightMouseDown = false; break;
		case 2: bMiddleMouseDown = false; break;
		}
		dragstate = 0;
		return true;
	}




	boolean bScrolldrag = false;

	//compare the last touch movement along the scrolling axis with the movement across it
	boolean IsScrollingNotDragging(){
		Vector3f delta = m_Touches[0].Current(1).sub(m_Touches[0].
				Previous(1));

		// With the sidebar orientation the scroll axis is horizontal, so the comparison is
		// reversed.
		if(	m_Host.bSidebarOrientation ){
			return JMathUtils.JAbs( delta.y ) < JMathUtils.JAbs( delta.x );
		}
		return JMathUtils.JAbs( delta.y ) > JMathUtils.JAbs( delta.x );
	}

	///Mouse wheel scroll event handler
	public boolean onChildMouseScroll(
			int nWheelNumber, 
			int nDirection,
			int x, 
			int y){
		ScrollWheelHandler(x,y,nDirection);
		return true;
	} 


}
