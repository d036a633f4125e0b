package com.calretro.epvlib.view;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERStudy;
import com.calretro.epvlib.erbase.ERTimeStamp;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

import java.util.HashSet;
import java.util.Set;

public class ERTileView extends ERWidget 
{
	public boolean m_bIsSidebar = false;
	ERWidget m_wSeriesHeader;
	/**
	 * Clears every button state and the drag state, so no drag carries on once the pointer comes
	 * back.
	 */
	void MouseOut()
	{
		bLeftMouseDown=false;
		bRightMouseDown=false;
		bMiddleMouseDown=false;		
		dragstate=0;
	}

	/** Turn on/off the display of the link icon on the series headers of this view.
	 * @param b true to show the link icon
	 */
	void toggleShowLink (boolean b)
	{
		for (int i = 0; i < children.size(); i++) {
			ERWidget w = children.get(i);
			if (w.nEventID == -5) {
				((ERSeriesHeader) w).toggleShowLink(b);
			}
		}
	}
	void windowOpenChange(boolean b) {}
	protected boolean m_bSelectionMode = false;
	private Set < String > annotationClasses = new HashSet < String > ();

	private void GeometryChanged()
	{ // forget which annotation classes have already seen the current geometry
		annotationClasses.clear();
	}

	/**
	 * Returns true the first time a given class hash asks since the last geometry change, and
	 * false on later calls until GeometryChanged() clears the set; each caller gets exactly one
	 * "changed" answer per change.
	 */
	public boolean isGeometryChanged(String classHash) {
		boolean ret = annotationClasses.contains(classHash);
		if (!ret) annotationClasses.add(classHash);
		return !ret; // changed if not contains
	}

	public boolean active = false;
	float phase = 0.0f;
	static public String dbg=null;
	static public ERTimer dbg_timer=null;
	static public int dbg_timeout=3000;
	boolean m_bDisplayDebug=true;
	static Vector3f bgcolor = ERSettings.BACKGROUND_COLOR;
	static Vector3f highlightedcolor = ERSettings.HIGHLIGHTED_SERIES_COLOR;
	boolean show_annotations = ERSettings.SHOW_ANNOTATIONS;
	public void showAnnotations() {
		show_annotations=ERSettings.SHOW_ANNOTATIONS;
		if (m_wSeriesHeader!=null) ((ERSeriesHeader) m_wSeriesHeader).showAnnotations(show_annotations);
	}
	public void showAnnotations(boolean show) {
		show_annotations=show;
		if (m_wSeriesHeader!=null) ((ERSeriesHeader) m_wSeriesHeader).showAnnotations(show_annotations);
	}
	void annButtonClick() {
		int cnt=m_pImage.getOverlayCnt();
		int sel=m_pImage.selectedAnnIndex;
		m_Host.myApp.clientLog("cnt="+cnt+" sel="+sel+ " show_annotations="+show_annotations);
		if (show_annotations) {
			// The valid selection range is 0..cnt, with cnt counted as a selection of its own, so
			// only stepping past cnt turns annotations off and stores -1 as the selected index.
			if (++sel>cnt) {
				// next after last is "turn off"
				m_Host.myApp.clientLog("switching annotations OFF");
				m_pImage.setSelectedAnnotations(-1);
				if (m_wSeriesHeader!=null) ((ERSeriesHeader) m_wSeriesHeader).showAnnotations(false);
				parent.AddStatusMsg("Annotations disabled"); // FIXME into string
				show_annotations=false;

			} else { // step to the next annotation
				m_Host.myApp.clientLog("stepping in annotations");
				String ret = m_pImage.setSelectedAnnotations(sel);
				if (ret!=null) {
					m_Host.myApp.clientLog("Selected: "+ret);
					parent.AddStatusMsg("Selected: "+ret); // FIXME into string
				}
			}
		} else {
			m_Host.myApp.clientLog("switching annotations ON");
			if (m_wSeriesHeader!=null) ((ERSeriesHeader) m_wSeriesHeader).showAnnotations(true);
			// On switching back on, an image with no selection and at least one overlay gets a
			// default: -2 restores the last slot (index cnt), and any other negative value starts
			// at 0.
			if (sel < 0 && cnt > 0) {
				String ret;
				if (sel == -2) {
					sel = m_pImage.getOverlayCnt();
					ret = m_pImage.setSelectedAnnotations(sel);
				} else {
					ret = m_pImage.setSelectedAnnotations(0);
				}

				if (ret!=null) {
					m_Host.myApp.clientLog("Selected: "+ret);
					parent.AddStatusMsg("Selected: "+ret); // FIXME into string
				}
			}
			show_annotations=true;
		}
	} 

	static float fSelectedThumb = 0.95f;
	float m_fGlobalAlpha;
	float m_fTextAlpha;
	public float getGlobalAlpha (){return m_fGlobalAlpha;}
	public void setBackground(Vector3f in) { bgcolor=in;}

	public int STUDY = 0, SERIE = 0; // FIXME: STUDY -> nStudyOrdinal

	/* ----------------------------------------------------------------------------------------------------- */

	ERDoc m_pDoc;
	int m_nDocHash = -1;
	ERImage m_pImage;
	int m_pImageStdyIndex;
	int m_nOrientation;

	int m_nNewOrientation;
	LayoutParams layoutParams[];
	int numThumbTiles = 0;
	ThumbnailTile thumbtiles[];

	ThumbnailTile pipthumbs[];
	// Cursor specific stuff
	boolean bCursorRender = false;
	protected int nIdx = -1;
	ERCamera m_pERViewport;
	ERCamera m_pThumbViewport;

	public ERCamera getViewport (){return m_pERViewport;}

	ERRuler m_pRuler = new ERRuler();
	int nLastStart = -1;
	int nLastEnd = -1;

	ERMobileView parent;
	public ERMobileView getParent(){return parent;}

	ERScrollBar scrollbar;
	public void CreateScrollBar ()
	{
		scrollbar = new ERScrollBar(this);
		children.add(scrollbar);
		// The scroll bar is a 20 px strip along the right edge for vertical scrolling, or along
		// the bottom edge otherwise.
		if (bVertScroll) scrollbar.Resize(m_nWidth-20,0,20,m_nHeight);
		else scrollbar.Resize(0,m_nHeight-20,m_nWidth,20);
		parent.m_wScrollbar = scrollbar;
	}

	public float coords[] = new float[ERMobileView.GEOMETRY_BUFFER_SIZE];
	public float texcoords[] = new float[ERMobileView.GEOMETRY_BUFFER_SIZE];

	static float fWLFactor = 4.0f;
	static float fRulerBlinkTime = 500.0f;
	ERTimeStamp m_GlobalTimeStamp = null;
	ERTimeStamp m_AnimTimeStamp = null;
	float m_fTimeSinceLastUpdate;
	float m_fTimeSinceAnimationStart;
	float m_fOrientationAngle;
	float m_fTimeToNewOrientation;
	Matrix4x4f m_OrientationTransform;
	Matrix4x4f m_InvOrientationTransform;

	public Matrix4x4f getOrientationTransform (){return m_OrientationTransform;}
	public Matrix4x4f getInvOrientationTransform (){return m_InvOrientationTransform;}

	float m_fSliceToSelectorTransition;
	float m_fSliceToSelectorSpeed;

	float m_fStartRow;
	float m_fSliceToSliceTransition;
	float m_fSliceToSliceSpeed;

	float m_fRulerAlpha;

	float sfStartRowSpeed		= 0.0f;
	float sfZoomCorrectionSpeed = 0.0f;
	float sfPanCorrectionSpeed	= 0.0f;
	float sfWLCorrectionSpeed	= 0.0f;

	float dws;
	float dls;

	float fMirrorSpeed = 0.004f;

	float fViewportRotationTime;

	public ERMobileView.EDisplayMode m_DisplayMode;

	public int seriesHeaderHeight = 55, studyHeaderHeight = 55;
	public int studyHeaderHeightMax;
	public float m_down;
	int m_nSelectorRows, m_nSelectorCols;
	float fRows[] ;

	public int getRows(){return m_nSelectorRows;}
	static float fShrinkThumb = 0.9f;

	public boolean bLeftMouseDown=false;
	public boolean bRightMouseDown=false;
	public boolean bMiddleMouseDown=false;
	public int dragstate=0;
	public int prevx[]={-1,-1};
	public int prevy[]={-1,-1};

	enum EPIPPosition {PIP_BOTTOMLEFT,PIP_NONE,PIP_BOTTOMRIGHT}
	static Vector3f PIPOrigin = new Vector3f(-0.75f,-0.75f,0.0f);
	static Vector3f PIPScaler = new Vector3f(0.25f,0.25f,1.0f);
	EPIPPosition m_PIPPos = EPIPPosition.PIP_BOTTOMLEFT;

	/* ------------------------------------------------------------------------------------------------ */

	void ResetImageView(boolean animate, boolean remote){
		center = new Vector3f();
		if (m_pERViewport != null && m_pImage != null) m_pERViewport.ResetToSlice(m_pImage, m_nOrientation, 15, animate);
		if (!remote) parent.preformLink(this,6,false); 
		}
	public void InvertWindowLevel() {
		if (m_pERViewport != null && m_pImage != null) {
			m_pERViewport.InvertWindowLevel(true);
		}
	}
	void FlipX(boolean remote) {
		if (m_pERViewport != null && m_pImage != null) {
			m_pERViewport.FlipX();
		}
		if (!remote) parent.preformLink(this,4,false); 
		}
	void FlipY(boolean remote) {
		if (m_pERViewport != null && m_pImage != null) {
			m_pERViewport.FlipY();
		}
		if (!remote) parent.preformLink(this,5,false); 
		}
		
	/* ------------------------------------------------------------------------------------------------ */
	public void NextSeries()
	{
		myApp.ChannelControl(26, 0, null);
		// From the last series of the study there is no next series, so the view falls back to the
		// series selector instead.
		if(m_pImage.GetParentSeries().nOrdinal == m_pImage.GetParentSeries().GetParentStudy().NumSeries() - 1)
		{
			ToSeriesSelector();
			TriggerAnimation();

			return;
		}

		// The sign of the slice-to-slice speed gives the direction of the transition: positive
		// moves forward and negative (see PrevSeries) moves back.
		m_fSliceToSliceSpeed = 0.001f;
		m_AnimTimeStamp.Update();
		TriggerAnimation();
		m_Host.myApp.clientLog("NextSeries");
	}
	public void PrevSeries()
	{
		myApp.ChannelControl(26, 0, null);
		// From the first series (ordinal 0) there is no previous one, so the view falls back to
		// the series selector.
		if(m_pImage.GetParentSeries().nOrdinal == 0)
		{
			ToSeriesSelector();
			TriggerAnimation();

			return;
		}

		m_fSliceToSliceSpeed = -0.001f;
		m_AnimTimeStamp.Update();
		TriggerAnimation();
		m_Host.myApp.clientLog("PrevSeries");
	}

	// Select a localizer of the current series and start the transition back to the image
	public void SelectLocalizer(int nSelection)
	{
		m_pImage.GetParentSeries().m_nPIP = nSelection;
		ImageViewPriorities();
		// A negative speed runs the selector transition backwards, toward the image; the animation
		// time stamp is reset so the transition starts from now.
		m_fSliceToSelectorSpeed = -0.001f;
		m_AnimTimeStamp.Update();
	}

	// Start a transition from an image display to series selector
	public void SeriesSelectorView()
	{
		m_DisplayMode = ERMobileView.EDisplayMode.DMSeriesSelect;

		m_fSliceToSelectorSpeed = 1.0f;
		m_AnimTimeStamp.Update();
	}
	// Start a transition to series selector
	public void ToSeriesSelector()
	{
		TriggerAnimation();
		
		for(int i =0;i<children.size();i++)
		{
			children.get(i).setVisible(true);
			children.get(i).setActive(true);
		}	
	
		// The series header is hidden after the loop that makes every child visible, because it
		// does not belong in the selector; doing it in the other order would leave it showing.
		m_wSeriesHeader. setVisible(false);
		m_wSeriesHeader. setActive(false);

		myApp.ChannelControl(26, 1, null);
		m_DisplayMode = ERMobileView.EDisplayMode.DMSeriesSelect;
		SelectorViewPriorities();

		m_fSliceToSelectorSpeed = 0.001f;
		m_AnimTimeStamp.Update();
	}
	public boolean  ToPIPSelector()
	{		
		TriggerAnimation();
		if (!ValidPIP()) return false;
		m_DisplayMode = ERMobileView.EDisplayMode.DMLocalizerSelect;

		m_fSliceToSelectorSpeed = 0.001f;
		m_AnimTimeStamp.Update();
		return true;
	}

	void ChangeViewportRotation(Vector3f from, Vector3f to)
	{
		if(m_pImage == null || m_pERViewport == null || m_pImage.NothingYet())
			return;

		m_pERViewport.ChangeRotation(m_InvOrientationTransform, from, to);
		GeometryChanged();
		parent.preformLink  (this, 3, false ); //	 THUMB_ROTATE
	}

	void ChangeWindowLevel(Vector3f delta)
	{
		if(m_pImage != null && m_pERViewport != null && ! m_pImage.NothingYet()) {
		float fWindow = m_pERViewport.GetWLWindow(), fLevel = m_pERViewport.GetWLLevel();
		float fDefaultWindowRange =  m_pImage.GetDefaultWLWindow();
		float fWLAdjustSpeed = fWLFactor * fDefaultWindowRange;

		// Window sensitivity scales with the image's default window, so one drag distance feels
		// the same across modalities; for a probable MONOCHROME1 image the horizontal direction is
		// inverted.
		fWindow += delta.x * fWLAdjustSpeed * (m_pImage.IsProbablyMonochrome1() ? -1 : 1);
		fLevel -= delta.y * fWLAdjustSpeed;

		m_pERViewport.SetWindowLevel(fWindow, fLevel, false);
		}
	}
	private Vector3f center = new Vector3f(0,0,0);
	void PanAndZoom(Vector3f delta, Vector3f fixpoint, float factor)
	{
		if (m_pImage == null || m_pERViewport == null || m_pImage.NothingYet()) return;
		// Panning is skipped while the viewport is in fit mode, but zooming still runs and clears
		// fit mode, so panning works after the first zoom.
		if (!m_pERViewport.isFit()) {  
			m_pERViewport.Move2DProj(m_InvOrientationTransform, delta, m_pImage); 
			GeometryChanged();
			center.inc(delta);
		}
		// Factors within 0.001 of 1 count as no zoom, which avoids repeated unFit() calls and tiny
		// rescales while only panning.
		if(JMathUtils.JAbs(factor - 1.0f) > 0.001f) { 
			m_pERViewport.Zoom2DFactor(m_InvOrientationTransform, fixpoint, factor, m_pImage);
			m_pERViewport.unFit();
		}
		parent.preformLink  (this, 2, false ); //	THUMB_ZOOMPAN
	}
Vector3f lastcenter = new Vector3f(0,0,0);	
Vector3f temp;

public ERViewApp myApp;

	void StepSeries(int nSteps)
	{
		TriggerAnimation();
		myApp.ChannelControl(26, 0, null);
		if (m_pImage == null) return;
		int newimage = m_pImage.nOrdinal + nSteps;
		// Clamps the target to 0..NumImages()-1, so stepping past either end stays on the first or
		// last image instead of indexing out of range.
		newimage = JMathUtils.JMax(0, JMathUtils.JMin(newimage, m_pImage.GetParentSeries().NumImages()-1));
		if (m_pImage != m_pImage.GetParentSeries().GetImage(newimage)) {
			ERImage pNew = m_pImage.GetParentSeries().GetImage(newimage);
			// Images that are not spatially correlated reset the camera and the pan center;
			// correlated ones keep the current view and only move to the new slice.
			boolean bNeedRealign = !m_pImage.IsSpatiallyCorelated(pNew);
			if (bNeedRealign) {
				center = new Vector3f();
				m_pERViewport.ResetToSlice(pNew, m_nOrientation, 3, false);
			
			} else {
				m_pERViewport.LookAtSliceFixOrientation(m_pImage, pNew, false);
			}
			lastcenter = m_pImage.GetCenter();
				
			// The outgoing image is marked so it need not stay uncompressed; this has to happen
			// before m_pImage is reassigned.
			m_pImage.m_bKeepUncompressed = false;
			m_pImage = pNew;
			m_Host.myApp.clientLog("SHOW "+m_pImage.DbgLbl());
			// Overlay libraries are parsed once per image, and the flags stop later visits from
			// parsing again.
			if(!m_pImage.isImaParsed()) {parseImaLibs(m_pImage); m_pImage.setImaParsed(true);}
			if(!m_pImage.isPSgParsed()) {parsePSgLibs(m_pImage); m_pImage.setPSgParsed(true);}
			if (show_annotations) {
				checkAndSetAnnotationIndex();
			}
			ImageViewPriorities();
		}
		parent.preformLink(this,0,false);
		m_Host.m_selectedSeriesTile=null;
	}
	private void checkAndSetAnnotationIndex() {
		int i = m_pImage.selectedAnnIndex; 
		if (i < 0) {
			m_Host.myApp.clientLog("show_annotations true and no selected index in image");
			if (m_pImage.getOverlayCnt() > 0) {
				m_Host.myApp.clientLog("there is some, so trying 0");
				// Passing the overlay count selects the final slot (index cnt) rather than the
				// first one, so the log text "trying 0" does not match what is selected.
				String s = m_pImage.setSelectedAnnotations(m_pImage.getOverlayCnt()); // getOverlayCnt to select last!
				if (s!=null) {
					m_Host.myApp.clientLog("Selected: "+s);
					parent.AddStatusMsg("Selected: "+s); // FIXME into string
				}
			}
		}
	}

	protected boolean bVertScroll=true;
	void ScrollSelector(Vector3f delta)
	{
		LayoutParams lp = LayoutParamsForOrientation(m_nOrientation);
		lp.down.len();
		int max_series =numThumbTiles;
		if (m_DisplayMode == ERMobileView.EDisplayMode.DMLocalizerSelect)
			 max_series = m_pImage.GetParentSeries().m_PIPs.length;
		if (!bVertScroll) {
			float fDir = lp.right.len();
			float fDelta = delta.dot(lp.right);
			float fRowDelta =  -fDelta/fDir;
			int total_cols=0;
			for (int i=0; i<m_pDoc.NumStudies(); i++) {
				int j=1;
				// Number of columns a study needs: the smallest j with j*nVirtRows >= NumSeries,
				// with at least 1. For example, 7 series with 3 rows gives 3 columns.
				while (j*lp.nVirtRows<m_pDoc.GetStudy(i).NumSeries())
					j++;
				total_cols+=j;
			} 
			float fullw = m_nWidth;
			float ww = studyHeaderHeight*1.0f/fullw*lp.nVirtRows;	
			// Scroll limit in columns: the total columns, less the visible ones, plus room for
			// each study's header. Scrolling may go 0.4 past either end to allow overshoot.
			float maxcols = JMathUtils.JMax((float) 0.0f, (float) (total_cols-lp.nVirtCols+m_pDoc.NumStudies()+m_pDoc.NumStudies()*ww)); 
			m_fStartRow = JMathUtils.JMax(-0.4f, JMathUtils.JMin(m_fStartRow + fRowDelta, maxcols+0.4f ));
		} else {
			float fDir = lp.down.len();
			float fDelta = delta.dot(lp.down);
			float fRowDelta = -fDelta/fDir;
			int total_rows=0;
			for (int i=0; i<m_pDoc.NumStudies(); i++) {
				int j=1;
				// Number of rows a study needs: the smallest j with j*nVirtCols >= NumSeries, with
				// at least 1. For example, 5 series with 2 columns gives 3 rows.
				while (j*lp.nVirtCols<m_pDoc.GetStudy(i).NumSeries())
					j++;
				total_rows+=j;
			} 
			float fullh = m_nHeight;
			// The study header height is turned into a fraction of a row. For example, a 55 px
			// header in a 550 px view with 5 virtual rows gives 0.5 of a row per study.
			float hh = studyHeaderHeight*1.0f/fullh*lp.nVirtRows;	
			float maxrows = JMathUtils.JMax((float) 0.0f, (float) (total_rows-lp.nVirtRows+m_pDoc.NumStudies()*hh)); 
			m_fStartRow = JMathUtils.JMax(-0.4f, JMathUtils.JMin(m_fStartRow + fRowDelta, maxrows+0.4f ));
					
		} 
	}
	public void SetScrollPos(float scrollPos) {m_fStartRow = scrollPos;}

	// Draws the border frame of the viewport
	public void DrawFrameForViewport(ERCamera pView, Vector3f color, float alpha)
	{
		if (pView == null) return;
		renderer.RenderLine(ERRendererGlobals.borderCoords, 4, color, alpha);
	}

	int AddHeaderToThumbTiles(int index, Vector3f[] displace, ERStudy pStudy)
	{
		ThumbnailTile nTT = new ThumbnailTile();
		nTT.header = true;
		ERStudyHeader h = new ERStudyHeader(m_Host, this, true, true,m_bIsSidebar);
		h.SetStudy(pStudy);		
		nTT.stdHead = h;
		nTT.stdHead.SetRenderer(renderer);
		h.scaleIcons(3*ERSettings.FONT_SIZE);
		// With cursor rendering on, the header is sized 0x0 so it takes up no space.
		if (!bCursorRender)
			if (m_bIsSidebar && !m_Host.bSidebarOrientation)
				nTT.stdHead.Resize(m_nPosX, m_nPosY, (int) (m_nWidth*0.1), m_nHeight);
			else
				nTT.stdHead.Resize(m_nPosX, m_nPosY, m_nWidth, studyHeaderHeight);
		else {SetCursorRender(true); nTT.stdHead.Resize(m_nPosX, m_nPosY, 0, 0);}
		// The header height becomes a height in normalized device coordinates, where the full view
		// spans 2.0. For example, 55 px in 550 px gives 0.2, and both displacements move down by
		// that amount.
		float hh = (studyHeaderHeight*1.0f/m_nHeight)*2.0f;
		displace[0].y += - hh;
		displace[1].y += - hh;
		if (m_bIsSidebar && !m_Host.bSidebarOrientation) {
			float ww = (nTT.stdHead.Width()*1.0f/m_nWidth)*2.0f;
			displace[0].x += ww;			
			displace[1].x += ww;
		}
		thumbtiles[index] = nTT;
		children.Add(nTT.stdHead);
		// Returns the next free slot in thumbtiles; the header uses one slot, just as each
		// thumbnail does.
		return ++index;
	}
	void ReleaseHeaders() {
		if (renderer!=null) {
			ERSeriesHeader	header = (ERSeriesHeader)m_wSeriesHeader;
			header.dropPrerendered(renderer);
			header.updateOpenButton();
		}
		// -4: study header, -3: thumbnail
		for (int i = 0; i < children.Size(); i++) {
			ERWidget b = children.Get(i);
			if (b.Id() == -4)
				((ERStudyHeader)b).dropPrerendered(renderer);
			else if (b.Id() == -3)
				((ERThumbnail) b).dropPrerendered(renderer);
		}
	}
	void ArrangeAllThumbs()
	{	
		ReleaseHeaders();
		// Cached renderings are released before the children are cleared, while the widgets can
		// still be reached; the series header is then added back as the first child.
		children.Clear();
		children.add(m_wSeriesHeader);		
		Vector3f[] displace = new Vector3f[]{new Vector3f(),new Vector3f()};
		
		displace[0].z = -2.0f;
		int tiled= 0;
		LayoutParams lp = layoutParams[m_nOrientation];
		// displace[0] follows the current orientation and displace[1] follows the target
		// orientation, so tiles can be placed for both ends of a rotation.
		displace[0]=lp.topleft.cpy();
		if(m_nNewOrientation != m_nOrientation)		
			lp = layoutParams[m_nNewOrientation];
		
		displace[1]=lp.topleft.cpy();

		for(int cStudy = 0; cStudy < m_pDoc.NumStudies(); cStudy++) {
			if (m_bIsSidebar && !m_Host.bSidebarOrientation) {
				displace[0].y = 0.625f-0.25f;
				displace[1].y = 0.625f-0.25f;
			} else if (m_bIsSidebar) {
				displace[0].x = displace[0].x;
				
			}
			tiled = AddHeaderToThumbTiles(tiled, displace, m_pDoc.GetStudy(cStudy));

			ERImage pImages[]=new ERImage[m_pDoc.GetStudy(cStudy).NumSeries()];
			for(int cSeries = 0; cSeries < m_pDoc.GetStudy(cStudy).NumSeries(); cSeries++)
				pImages[cSeries] = m_pDoc.GetStudy(cStudy).GetSeries(cSeries).GetImage(0);	
			
			tiled =PositionThumbtiles(thumbtiles, pImages, tiled, displace);
		}
	}
}
