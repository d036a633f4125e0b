package com.calretro.epvlib.view;
import com.calretro.epvlib.annotation.AnnotationArea;
import com.calretro.epvlib.annotation.AnnotationArrow;
import com.calretro.epvlib.annotation.AnnotationBase;
import com.calretro.epvlib.annotation.AnnotationCoban;
import com.calretro.epvlib.annotation.AnnotationEllipseArea;
import com.calretro.epvlib.annotation.AnnotationEllipseLight;
import com.calretro.epvlib.annotation.AnnotationParser;
import com.calretro.epvlib.annotation.AnnotationRuler;
import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImaLib;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERPSgLib;
import com.calretro.epvlib.erbase.ERRunnable;
import com.calretro.epvlib.erbase.ERSeries;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERStudy;
import com.calretro.epvlib.erbase.ERTimeStamp;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.jvol.JVolume;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import java.util.HashSet;
import java.util.Set;

public class ERTileView extends ERWidget
{
	/**
	 * When true and the host's bSidebarOrientation is false, study headers are laid out as narrow
	 * columns a tenth of the tile width and thumbnails are shifted sideways. A sidebar tile also
	 * keeps drawing its selector while the sidebar is open.
	 */
	public boolean m_bIsSidebar = false;
	/**
	 * Created in makeChildren and cast to ERSeriesHeader wherever it is used. It is shown in slice
	 * and localizer modes, and is hidden and deactivated when ToSeriesSelector switches to the
	 * thumbnail grid.
	 */
	ERWidget m_wSeriesHeader;
	/**
	 * Drops every button flag and the drag state, so a press that left the tile does not keep
	 * dragging when the pointer comes back.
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
		// Only children whose event ID is -5 are cast to ERSeriesHeader; study headers and
		// thumbnails in the same list are skipped.
		for (int i = 0; i < children.size(); i++) {
			ERWidget w = children.get(i);
			if (w.nEventID == -5) {
				((ERSeriesHeader) w).toggleShowLink(b);
			}
		}
	}
	void windowOpenChange(boolean b) {}
	protected boolean m_bSelectionMode = false;
	/**
	 * Holds the keys of annotation classes that have already been told about the current geometry.
	 * GeometryChanged empties it after any pan, zoom, rotation, mirroring, orientation or size
	 * change.
	 */
	private Set < String > annotationClasses = new HashSet < String > ();

	/**
	 * Called after each camera or orientation change, so that every annotation class sees exactly
	 * one "changed" answer from isGeometryChanged on its next query.
	 */
	private void GeometryChanged()
	{ // forget which annotation classes have already seen the current geometry
		annotationClasses.clear();
	}

	/**
	 * Returns true only on the first query per key after a GeometryChanged. For example, after a
	 * zoom, key "A" gets true and then false on its second call, while key "B" still gets true
	 * once.
	 */
	public boolean isGeometryChanged(String classHash) {
		boolean ret = annotationClasses.contains(classHash);
		if (!ret) annotationClasses.add(classHash);
		return !ret; // changed if not contains
	}

	public boolean active = false;
	float phase = 0.0f;
	/**
	 * Debug text shared by all tiles. DrawDebugOverlayText schedules a timer that sets it back to
	 * null after dbg_timeout milliseconds.
	 */
	static public String dbg=null;
	static public ERTimer dbg_timer=null;
	static public int dbg_timeout=3000;
	boolean m_bDisplayDebug=true;
	/**
	 * Static, so setBackground on any tile changes the clear colour used by every tile view.
	 */
	static Vector3f bgcolor = ERSettings.BACKGROUND_COLOR;
	static Vector3f highlightedcolor = ERSettings.HIGHLIGHTED_SERIES_COLOR;
	/**
	 * Changed by showAnnotations, annButtonClick, saveAnnotation, the key-image branch of
	 * GoToLocal and SetLoadedHangingDescription. RenderSlice and the series-change paths read it
	 * to decide whether annotations are drawn and selected.
	 */
	boolean show_annotations = ERSettings.SHOW_ANNOTATIONS;
	/**
	 * Re-reads the global setting and mirrors it on the series header button.
	 */
	public void showAnnotations() {
		show_annotations=ERSettings.SHOW_ANNOTATIONS;
		if (m_wSeriesHeader!=null) ((ERSeriesHeader) m_wSeriesHeader).showAnnotations(show_annotations);
	}
	public void showAnnotations(boolean show) {
		show_annotations=show;
		if (m_wSeriesHeader!=null) ((ERSeriesHeader) m_wSeriesHeader).showAnnotations(show_annotations);
	}
	/**
	 * Cycles the annotation button through the selections. While annotations are shown, each press
	 * advances selectedAnnIndex by one; the overlay count itself is a valid selection, and one
	 * step past it switches annotations off with index -1. With cnt=2: sel 1 becomes 2 and stays
	 * on, and sel 2 becomes 3 and turns them off. While they are hidden, a press switches them on
	 * and picks a start selection only when none exists.
	 */
	void annButtonClick() {
		int cnt=m_pImage.getOverlayCnt();
		int sel=m_pImage.selectedAnnIndex;
		m_Host.myApp.clientLog("cnt="+cnt+" sel="+sel+ " show_annotations="+show_annotations);
		if (show_annotations) {
			// The pre-increment both advances the selection and tests it. With cnt=3, a current
			// sel of 3 becomes 4, which exceeds cnt, so the display turns off.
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
			// Only a negative selection with at least one overlay gets a new pick. A non-negative
			// selection from before is kept when annotations are turned back on.
			if (sel < 0 && cnt > 0) {
				String ret;
				// -2 is resolved to the overlay count here, the same mapping RenderSlice applies
				// before drawing; any other negative value starts at 0.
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
	/**
	 * Alpha used for the image and thumbnails of the current frame. RenderSlice, RenderPIPSelector
	 * and RenderThumbnailTiles set it from the transition values, and children read it through
	 * getGlobalAlpha.
	 */
	float m_fGlobalAlpha;
	float m_fTextAlpha;
	public float getGlobalAlpha (){return m_fGlobalAlpha;}
	public void setBackground(Vector3f in) { bgcolor=in;}

	/**
	 * Study and series indices whose first image InitERData shows when a new document arrives; set
	 * through setStudyIndex.
	 */
	public int STUDY = 0, SERIE = 0; // FIXME: STUDY -> nStudyOrdinal

	/* ----------------------------------------------------------------------------------------------------- */

	ERDoc m_pDoc;
	/**
	 * Fingerprint of the last document InitERData rebuilt from. It starts at -1, so the first
	 * document with any other fingerprint triggers a full rebuild.
	 */
	int m_nDocHash = -1;
	/**
	 * Image shown in slice mode; null until a document supplies one, and most slice operations
	 * return early while it is null.
	 */
	ERImage m_pImage;
	/**
	 * Study ordinal of m_pImage. RenderThumbnailTiles matches it together with the series UID to
	 * find the thumbnail of the series on screen.
	 */
	int m_pImageStdyIndex;
	/**
	 * Index 0 to 3 into layoutParams and ERCamera.pfOrientationAngle for the layout currently in
	 * force.
	 */
	int m_nOrientation;

	/**
	 * Target orientation. While it differs from m_nOrientation a rotation animation is running,
	 * and layouts blend from the current entry to this one.
	 */
	int m_nNewOrientation;
	/**
	 * One grid layout per orientation, allocated in Initialize and filled by UpdateLayoutParams.
	 */
	LayoutParams layoutParams[];
	/**
	 * Study count plus total series count: each study contributes one header tile followed by one
	 * tile per series.
	 */
	int numThumbTiles = 0;
	/**
	 * Tiles in display order, a header tile followed by its series tiles for each study, so series
	 * index arithmetic must skip header entries.
	 */
	ThumbnailTile thumbtiles[];

	/**
	 * Scratch tiles of the same length, refilled from index 0 by RenderPIPSelector with the
	 * current series' localizer images.
	 */
	ThumbnailTile pipthumbs[];
	// Cursor specific stuff
	boolean bCursorRender = false;
	/**
	 * Index in thumbtiles of the thumbnail being dragged as the cursor image, or -1 when none is.
	 */
	protected int nIdx = -1;
	/**
	 * Camera for the slice area below the series header. ResizeSelf creates it once the width is
	 * positive; ValidViewport and many early returns test it for null.
	 */
	ERCamera m_pERViewport;
	/**
	 * Camera sized to one grid cell. RenderThumbnailTiles divides its size by the slice camera's
	 * size to find how far the current thumbnail must grow to match the slice view.
	 */
	ERCamera m_pThumbViewport;

	public ERCamera getViewport (){return m_pERViewport;}

	ERRuler m_pRuler = new ERRuler();
	/**
	 * Last clamped range passed to SelectorViewPriorities(int, int). Priorities are recomputed
	 * only when the range differs from these values.
	 */
	int nLastStart = -1;
	int nLastEnd = -1;

	ERMobileView parent;
	public ERMobileView getParent(){return parent;}

	ERScrollBar scrollbar;
	/**
	 * Adds a 20-pixel bar along the right edge for vertical scrolling, or along the bottom edge
	 * otherwise, and registers it with the parent view. The tile must already be sized and have
	 * its parent set.
	 */
	public void CreateScrollBar ()
	{
		scrollbar = new ERScrollBar(this);
		children.add(scrollbar);
		if (bVertScroll) scrollbar.Resize(m_nWidth-20,0,20,m_nHeight);
		else scrollbar.Resize(0,m_nHeight-20,m_nWidth,20);
		// The parent keeps a single scrollbar reference, so creating a bar on another tile
		// replaces this one there.
		parent.m_wScrollbar = scrollbar;
	}

	/**
	 * Scratch buffer for the localizer line; only the first four entries, two x/y end points, are
	 * written here.
	 */
	public float coords[] = new float[ERMobileView.GEOMETRY_BUFFER_SIZE];
	public float texcoords[] = new float[ERMobileView.GEOMETRY_BUFFER_SIZE];

	/**
	 * A drag across the full tile width changes the window by this factor times the image's
	 * default window. For example, a default window of 400 and a half-width drag add 0.5 × 4 × 400
	 * = 800.
	 */
	static float fWLFactor = 4.0f;
	static float fRulerBlinkTime = 500.0f;
	/**
	 * m_GlobalTimeStamp timestamps touches for click and swipe timing, while m_AnimTimeStamp
	 * measures the time between AnimateParameters calls and is reset by Update.
	 */
	ERTimeStamp m_GlobalTimeStamp = null;
	ERTimeStamp m_AnimTimeStamp = null;
	float m_fTimeSinceLastUpdate;
	float m_fTimeSinceAnimationStart;
	/**
	 * Current rotation of the whole tile about the view axis. AnimateParameters moves it toward
	 * ERCamera.pfOrientationAngle[m_nNewOrientation].
	 */
	float m_fOrientationAngle;
	/**
	 * Milliseconds left in the orientation animation; the angle is advanced by the share of the
	 * remaining turn that fits into each frame.
	 */
	float m_fTimeToNewOrientation;
	/**
	 * Rotation by m_fOrientationAngle. Its inverse maps screen-space deltas back into the
	 * unrotated image frame, so both are always rebuilt together.
	 */
	Matrix4x4f m_OrientationTransform;
	Matrix4x4f m_InvOrientationTransform;

	public Matrix4x4f getOrientationTransform (){return m_OrientationTransform;}
	public Matrix4x4f getInvOrientationTransform (){return m_InvOrientationTransform;}

	/**
	 * 0 means the full slice view and 1 the full thumbnail grid; in between, the current series'
	 * thumbnail is drawn part way between its grid cell and the full view. The sign of the speed
	 * sets the direction, and a speed of 0 means idle.
	 */
	float m_fSliceToSelectorTransition;
	float m_fSliceToSelectorSpeed;

	/**
	 * Scroll position of the selector in rows, or in columns when scrolling horizontally. It is
	 * fractional during a drag and is snapped back to a row boundary by AnimateParameters once
	 * input stops.
	 */
	float m_fStartRow;
	/**
	 * Runs from 0 toward +1 when sliding to the next series or toward -1 for the previous one. On
	 * reaching the end the series is switched and the value resets to 0.
	 */
	float m_fSliceToSliceTransition;
	float m_fSliceToSliceSpeed;

	float m_fRulerAlpha;

	/**
	 * Correction speeds that grow each frame while their correction is pending and are reset to 0
	 * once nothing remains.
	 */
	float sfStartRowSpeed		= 0.0f;
	float sfZoomCorrectionSpeed = 0.0f;
	float sfPanCorrectionSpeed	= 0.0f;
	float sfWLCorrectionSpeed	= 0.0f;

	/**
	 * Window and level change still outstanding when the current window/level correction started.
	 */
	float dws;
	float dls;

	float fMirrorSpeed = 0.004f;

	float fViewportRotationTime;

	public ERMobileView.EDisplayMode m_DisplayMode;

	/**
	 * Pixel heights of the series header band and of each study header. ResizeSelf sets both to
	 * four times the font size, and SetCursorRender zeroes the study header height.
	 */
	public int seriesHeaderHeight = 55, studyHeaderHeight = 55;
	public int studyHeaderHeightMax;
	public float m_down;
	/**
	 * Grid size in cells computed by ResizeSelf; forced to 1x1 for a cursor-render tile.
	 */
	int m_nSelectorRows, m_nSelectorCols;
	float fRows[] ;

	public int getRows(){return m_nSelectorRows;}
	static float fShrinkThumb = 0.9f;

	public boolean bLeftMouseDown=false;
	public boolean bRightMouseDown=false;
	public boolean bMiddleMouseDown=false;
	public int dragstate=0;
	/**
	 * Last pixel positions of up to two pointers. Move handlers store them as the previous touch
	 * coordinates before overwriting them.
	 */
	public int prevx[]={-1,-1};
	public int prevy[]={-1,-1};

	enum EPIPPosition {PIP_BOTTOMLEFT,PIP_NONE,PIP_BOTTOMRIGHT}
	/**
	 * The picture-in-picture box has half-size 0.25 around (-0.75, -0.75), covering -1 to -0.5 on
	 * both normalised axes; the bottom-right variant mirrors x to 0.5 to 1.
	 */
	static Vector3f PIPOrigin = new Vector3f(-0.75f,-0.75f,0.0f);
	static Vector3f PIPScaler = new Vector3f(0.25f,0.25f,1.0f);
	EPIPPosition m_PIPPos = EPIPPosition.PIP_BOTTOMLEFT;

	/* ------------------------------------------------------------------------------------------------ */

	void ResetImageView(boolean animate, boolean remote){
		// Pan tracking restarts at the origin because the camera is refitted to the slice.
		center = new Vector3f();
		if (m_pERViewport != null && m_pImage != null) m_pERViewport.ResetToSlice(m_pImage, m_nOrientation, 15, animate);
		// Only a local reset is sent out, as code 6, which preformLink on the other tiles maps to
		// ResetImageView(true, true); a reset received that way is therefore not sent back out.
		if (!remote) parent.preformLink(this,6,false); 
		}
	/**
	 * Window/level inversion stays local to this tile; nothing is sent to linked tiles.
	 */
	public void InvertWindowLevel() {
		if (m_pERViewport != null && m_pImage != null) {
			m_pERViewport.InvertWindowLevel(true);
		}
	}
	/**
	 * Link code 4 is mapped back to FlipX(true) by the receiving tile's preformLink, and FlipY
	 * uses code 5 in the same way.
	 */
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
		// At the last series of the study, the tile returns to the selector instead of sliding.
		// Otherwise a positive speed starts the slide, and AnimateParameters switches to the next
		// series when the transition reaches 1.
		myApp.ChannelControl(26, 0, null);
		// nOrdinal is compared with NumSeries() - 1, so ordinals are 0-based within the study.
		if(m_pImage.GetParentSeries().nOrdinal == m_pImage.GetParentSeries().GetParentStudy().NumSeries() - 1)
		{
			ToSeriesSelector();
			TriggerAnimation();

			return;
		}

		// Only the sign and non-zero size of this speed matter to the start of the slide; the
		// elapsed-time update below keeps the first frame from counting time that passed before
		// the click.
		m_fSliceToSliceSpeed = 0.001f;
		m_AnimTimeStamp.Update();
		TriggerAnimation();
		m_Host.myApp.clientLog("NextSeries");
	}
	/**
	 * Mirror of NextSeries: series 0 returns to the selector, and any other series starts a
	 * negative slide toward the previous one.
	 */
	public void PrevSeries()
	{
		myApp.ChannelControl(26, 0, null);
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
		// Stores the chosen localizer index on the series, refreshes download priorities for the
		// shown image, and starts the selector-to-slice transition with a negative speed.
		m_pImage.GetParentSeries().m_nPIP = nSelection;
		ImageViewPriorities();
		m_fSliceToSelectorSpeed = -0.001f;
		m_AnimTimeStamp.Update();
	}

	// Start a transition from an image display to series selector
	public void SeriesSelectorView()
	{
		// Unlike ToSeriesSelector, this changes neither child visibility nor priorities.
		// InitializeCursorThumbnailRender uses it to start the floating cursor tile in grid mode.
		m_DisplayMode = ERMobileView.EDisplayMode.DMSeriesSelect;

		m_fSliceToSelectorSpeed = 1.0f;
		m_AnimTimeStamp.Update();
	}
	// Start a transition to series selector
	public void ToSeriesSelector()
	{
		// Requests a frame before the mode change so the transition starts on the next animation
		// pass.
		TriggerAnimation();
		
		for(int i =0;i<children.size();i++)
		{
			children.get(i).setVisible(true);
			children.get(i).setActive(true);
		}	
	
		// The series header belongs only to the slice view; AnimateParameters shows it again when
		// the transition back to the slice completes.
		m_wSeriesHeader. setVisible(false);
		m_wSeriesHeader. setActive(false);

		myApp.ChannelControl(26, 1, null);
		m_DisplayMode = ERMobileView.EDisplayMode.DMSeriesSelect;
		SelectorViewPriorities();

		m_fSliceToSelectorSpeed = 0.001f;
		m_AnimTimeStamp.Update();
	}
	/**
	 * Returns false without changing mode when the series has no selected localizer;
	 * PerformSingleClick then marks this tile as the destination tile instead.
	 */
	public boolean  ToPIPSelector()
	{		
		TriggerAnimation();
		if (!ValidPIP()) return false;
		m_DisplayMode = ERMobileView.EDisplayMode.DMLocalizerSelect;

		m_fSliceToSelectorSpeed = 0.001f;
		m_AnimTimeStamp.Update();
		return true;
	}

	/**
	 * Deltas are passed through the inverse orientation transform, so a screen-space drag turns
	 * the image the same way whatever the tile orientation. The change is forwarded to linked
	 * tiles with code 3.
	 */
	void ChangeViewportRotation(Vector3f from, Vector3f to)
	{
		if(m_pImage == null || m_pERViewport == null || m_pImage.NothingYet())
			return;

		m_pERViewport.ChangeRotation(m_InvOrientationTransform, from, to);
		GeometryChanged();
		parent.preformLink  (this, 3, false ); //	 THUMB_ROTATE
	}

	/**
	 * Horizontal movement changes the window and vertical movement the level, both scaled by
	 * fWLFactor times the default window; images that report IsProbablyMonochrome1 have the
	 * horizontal direction inverted.
	 */
	void ChangeWindowLevel(Vector3f delta)
	{
		if(m_pImage != null && m_pERViewport != null && ! m_pImage.NothingYet()) {
		float fWindow = m_pERViewport.GetWLWindow(), fLevel = m_pERViewport.GetWLLevel();
		float fDefaultWindowRange =  m_pImage.GetDefaultWLWindow();
		float fWLAdjustSpeed = fWLFactor * fDefaultWindowRange;

		fWindow += delta.x * fWLAdjustSpeed * (m_pImage.IsProbablyMonochrome1() ? -1 : 1);
		fLevel -= delta.y * fWLAdjustSpeed;

		m_pERViewport.SetWindowLevel(fWindow, fLevel, false);
		}
	}
	private Vector3f center = new Vector3f(0,0,0);
	/**
	 * Panning is applied only when the camera is not in fit mode. A zoom factor more than 0.001
	 * away from 1 zooms about the fixpoint and leaves fit mode, so later drags pan. Every call
	 * past the null checks forwards code 2 to linked tiles, even when nothing moved.
	 */
	void PanAndZoom(Vector3f delta, Vector3f fixpoint, float factor)
	{
		if (m_pImage == null || m_pERViewport == null || m_pImage.NothingYet()) return;
		if (!m_pERViewport.isFit()) {  
			m_pERViewport.Move2DProj(m_InvOrientationTransform, delta, m_pImage); 
			GeometryChanged();
			center.inc(delta);
		}
		if(JMathUtils.JAbs(factor - 1.0f) > 0.001f) { 
			m_pERViewport.Zoom2DFactor(m_InvOrientationTransform, fixpoint, factor, m_pImage);
			m_pERViewport.unFit();
		}
		parent.preformLink  (this, 2, false ); //	THUMB_ZOOMPAN
	}
Vector3f lastcenter = new Vector3f(0,0,0);	
Vector3f temp;

public ERViewApp myApp;

	/**
	 * Moves nSteps images within the current series, clamped to its range. For example, ordinal 3
	 * and nSteps -5 in a ten-image series give max(0, min(-2, 9)) = 0. Spatially correlated images
	 * keep the current view orientation; otherwise the camera is refitted. Code 0 goes to linked
	 * tiles even when the image did not change.
	 */
	void StepSeries(int nSteps)
	{
		TriggerAnimation();
		myApp.ChannelControl(26, 0, null);
		if (m_pImage == null) return;
		int newimage = m_pImage.nOrdinal + nSteps;
		newimage = JMathUtils.JMax(0, JMathUtils.JMin(newimage, m_pImage.GetParentSeries().NumImages()-1));
		// The reference comparison skips all view work when the clamp lands on the image already
		// shown.
		if (m_pImage != m_pImage.GetParentSeries().GetImage(newimage)) {
			ERImage pNew = m_pImage.GetParentSeries().GetImage(newimage);
			boolean bNeedRealign = !m_pImage.IsSpatiallyCorelated(pNew);
			if (bNeedRealign) {
				center = new Vector3f();
				m_pERViewport.ResetToSlice(pNew, m_nOrientation, 3, false);
			
			} else {
				m_pERViewport.LookAtSliceFixOrientation(m_pImage, pNew, false);
			}
			lastcenter = m_pImage.GetCenter();
				
			// The image being left is released from keeping its uncompressed data.
			m_pImage.m_bKeepUncompressed = false;
			m_pImage = pNew;
			m_Host.myApp.clientLog("SHOW "+m_pImage.DbgLbl());
			// Annotation libraries are parsed once per image; the flags stop repeat parsing when
			// the image is shown again.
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
	/**
	 * Acts only when the image has no selection yet and at least one overlay. It selects the index
	 * equal to the overlay count, which annButtonClick also treats as a valid selection.
	 */
	private void checkAndSetAnnotationIndex() {
		int i = m_pImage.selectedAnnIndex; 
		if (i < 0) {
			m_Host.myApp.clientLog("show_annotations true and no selected index in image");
			if (m_pImage.getOverlayCnt() > 0) {
				m_Host.myApp.clientLog("there is some, so trying 0");
				String s = m_pImage.setSelectedAnnotations(m_pImage.getOverlayCnt()); // getOverlayCnt to select last!
				if (s!=null) {
					m_Host.myApp.clientLog("Selected: "+s);
					parent.AddStatusMsg("Selected: "+s); // FIXME into string
				}
			}
		}
	}

	protected boolean bVertScroll=true;
	/**
	 * Projects the drag onto the layout's down axis, or its right axis when scrolling
	 * horizontally, and converts it to rows. The down vector's length is one row, and the minus
	 * sign scrolls forward when content is dragged up. For example, with a down vector of (0,
	 * -0.45), dragging up by 0.45 gives (-0.2025) / 0.45 = -0.45, negated to +0.45 row.
	 */
	void ScrollSelector(Vector3f delta)
	{
		LayoutParams lp = LayoutParamsForOrientation(m_nOrientation);
		lp.down.len();
		int max_series =numThumbTiles;
		if (m_DisplayMode == ERMobileView.EDisplayMode.DMLocalizerSelect)
			 max_series = m_pImage.GetParentSeries().m_PIPs.length;
		// The horizontal branch counts columns per study, at least one each, and adds one column
		// per study plus the header width in column units before clamping.
		if (!bVertScroll) {
			float fDir = lp.right.len();
			float fDelta = delta.dot(lp.right);
			float fRowDelta =  -fDelta/fDir;
			int total_cols=0;
			// Each study takes ceil(series / rows) columns with a minimum of one; for example, 7
			// series and 3 virtual rows give 3 columns.
			for (int i=0; i<m_pDoc.NumStudies(); i++) {
				int j=1;
				while (j*lp.nVirtRows<m_pDoc.GetStudy(i).NumSeries())
					j++;
				total_cols+=j;
			} 
			float fullw = m_nWidth;
			float ww = studyHeaderHeight*1.0f/fullw*lp.nVirtRows;	
			float maxcols = JMathUtils.JMax((float) 0.0f, (float) (total_cols-lp.nVirtCols+m_pDoc.NumStudies()+m_pDoc.NumStudies()*ww)); 
			m_fStartRow = JMathUtils.JMax(-0.4f, JMathUtils.JMin(m_fStartRow + fRowDelta, maxcols+0.4f ));
		} else {
			float fDir = lp.down.len();
			float fDelta = delta.dot(lp.down);
			float fRowDelta = -fDelta/fDir;
			int total_rows=0;
			// Each study takes ceil(series / columns) rows with a minimum of one; for example, 7
			// series and 3 virtual columns give 3 rows.
			for (int i=0; i<m_pDoc.NumStudies(); i++) {
				int j=1;
				while (j*lp.nVirtCols<m_pDoc.GetStudy(i).NumSeries())
					j++;
				total_rows+=j;
			} 
			float fullh = m_nHeight;
			float hh = studyHeaderHeight*1.0f/fullh*lp.nVirtRows;	
			// The limit is total rows minus visible rows plus all study headers expressed in rows.
			// For example, header 55 px, height 550 and 4 rows give 0.4 row per header.
			float maxrows = JMathUtils.JMax((float) 0.0f, (float) (total_rows-lp.nVirtRows+m_pDoc.NumStudies()*hh)); 
			// Allows 0.4 row of overscroll at either end; the snapping in AnimateParameters and
			// the clamp to 0 pull it back once input stops.
			m_fStartRow = JMathUtils.JMax(-0.4f, JMathUtils.JMin(m_fStartRow + fRowDelta, maxrows+0.4f ));
					
		} 
	}
	/**
	 * Sets the position without clamping; the next ScrollSelector or snap pass brings it back into
	 * range.
	 */
	public void SetScrollPos(float scrollPos) {m_fStartRow = scrollPos;}

	// Draws the border frame of the viewport
	public void DrawFrameForViewport(ERCamera pView, Vector3f color, float alpha)
	{
		// Draws the fixed border quad; pView only gates drawing when no camera is present.
		if (pView == null) return;
		renderer.RenderLine(ERRendererGlobals.borderCoords, 4, color, alpha);
	}

	/**
	 * Creates the study header widget, stores it as a header tile at index, adds it to the
	 * children, and returns the next free index. Both the current and target layout origins are
	 * moved down by the header height in normalised units. For example, a 55 px header on a 550 px
	 * tile moves them 0.2.
	 */
	int AddHeaderToThumbTiles(int index, Vector3f[] displace, ERStudy pStudy)
	{
		ThumbnailTile nTT = new ThumbnailTile();
		nTT.header = true;
		ERStudyHeader h = new ERStudyHeader(m_Host, this, true, true,m_bIsSidebar);
		h.SetStudy(pStudy);		
		nTT.stdHead = h;
		nTT.stdHead.SetRenderer(renderer);
		h.scaleIcons(3*ERSettings.FONT_SIZE);
		if (!bCursorRender)
			if (m_bIsSidebar && !m_Host.bSidebarOrientation)
				nTT.stdHead.Resize(m_nPosX, m_nPosY, (int) (m_nWidth*0.1), m_nHeight);
			else
				nTT.stdHead.Resize(m_nPosX, m_nPosY, m_nWidth, studyHeaderHeight);
		else {SetCursorRender(true); nTT.stdHead.Resize(m_nPosX, m_nPosY, 0, 0);}
		// A pixel height maps to normalised units as twice its share of the tile height, because
		// the view spans -1 to 1.
		float hh = (studyHeaderHeight*1.0f/m_nHeight)*2.0f;
		displace[0].y += - hh;
		displace[1].y += - hh;
		// In the vertical sidebar layout, headers stand beside their thumbnails, so the origins
		// also move right by the header width.
		if (m_bIsSidebar && !m_Host.bSidebarOrientation) {
			float ww = (nTT.stdHead.Width()*1.0f/m_nWidth)*2.0f;
			displace[0].x += ww;			
			displace[1].x += ww;
		}
		thumbtiles[index] = nTT;
		children.Add(nTT.stdHead);
		return ++index;
	}
	/**
	 * Releases the prerendered textures of the series header, study headers (-4) and thumbnails
	 * (-3) before ArrangeAllThumbs discards the children list. The series header part runs only
	 * when a renderer exists.
	 */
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
	/**
	 * Rebuilds the children list: the series header first, then for each study a header tile
	 * followed by thumbnails of the first image of every series. displace[0] tracks the current
	 * layout and displace[1] the target layout, and both carry over from study to study so each
	 * study starts below the previous one. The copied top-left vectors have z = 0, so
	 * PositionThumbtiles uses these origins instead of the layout default.
	 */
	void ArrangeAllThumbs()
	{	
		ReleaseHeaders();
		children.Clear();
		children.add(m_wSeriesHeader);		
		Vector3f[] displace = new Vector3f[]{new Vector3f(),new Vector3f()};
		
		displace[0].z = -2.0f;
		int tiled= 0;
		LayoutParams lp = layoutParams[m_nOrientation];
		displace[0]=lp.topleft.cpy();
		if(m_nNewOrientation != m_nOrientation)		
			lp = layoutParams[m_nNewOrientation];
		
		displace[1]=lp.topleft.cpy();

		for(int cStudy = 0; cStudy < m_pDoc.NumStudies(); cStudy++) {
			// In the vertical sidebar layout every study restarts at the same fixed height and
			// grows sideways.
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


    void RenderSeriesSelector(ERImage pCurrentImg, float fStartRow) {
        RenderThumbnailTiles(thumbtiles, numThumbTiles, fStartRow);
    }

    /**
     * Clamps the range to the current study's series and recomputes priorities only when the range
     * changed since the last call, so calls made every frame do not resend the same priorities.
     */
    void SelectorViewPriorities(int nStart, int nEnd) {
        if (m_pImage == null) return; // if you access a doc with no image
        nStart = JMathUtils.JMax(nStart, 0);
        nEnd = JMathUtils.JMin(nEnd, m_pImage.GetParentSeries().GetParentStudy().NumSeries());
        if (nStart != nLastStart || nEnd != nLastEnd) {
            nLastStart = nStart;
            nLastEnd = nEnd;
            SelectorViewPriorities();
        }
    }

    // returns the row number that cooresponds to the top of a series
    float getFloor( float row ) {
        // Walks the grid in row units: a header fraction, one unit per row of the first study,
        // another header, and so on. It returns the start of the row containing row. For example,
        // with a 0.4 header and a first study of two rows, row 1.5 falls in the span 1.4 to 2.4
        // and returns 1.4. Values inside the first header return 0.
        float ret = 0;
        float l = 0;

        LayoutParams lp;
        if (m_nNewOrientation != m_nOrientation)
            lp = LayoutParamsForOrientation(m_nNewOrientation);
        else
            lp = LayoutParamsForOrientation(m_nOrientation);

        // Header height as a fraction of one row; 55 px on a 550 px tile with 4 virtual rows gives
        // 0.4.
        float headerfraction = (float)studyHeaderHeight/m_nHeight * lp.nVirtRows;

        if( row < headerfraction )
            return 0.0f;

        l += headerfraction;

        for( int i = 0; i < m_pDoc.NumStudies(); i++ ) {
            int r = 1;
            while( (r*lp.nVirtCols) < m_pDoc.GetStudy(i).NumSeries() )
                r++;
            for( int j = 1; j <= r; j++ ) {

                l += 1;

                if( row < l )
                    return l - 1;

            }
            l += headerfraction;
        }

        return ret;
    }

    /**
     * Indices 0 to 3 only; the orientation fields are expected to stay in that range.
     */
    LayoutParams LayoutParamsForOrientation(int nOrientation) {
        return layoutParams[nOrientation];
    }

    /**
     * During a rotation animation, the getters report the target layout, so callers size things
     * for the layout being entered.
     */
    public int getVirtCols() {
        LayoutParams lp;
        if (m_nNewOrientation != m_nOrientation)
            lp = LayoutParamsForOrientation(m_nNewOrientation);
        else
            lp = LayoutParamsForOrientation(m_nOrientation);
        return lp.nVirtCols;
    }

    public int getVirtRows() {
        LayoutParams lp;
        if (m_nNewOrientation != m_nOrientation)
            lp = LayoutParamsForOrientation(m_nNewOrientation);
        else
            lp = LayoutParamsForOrientation(m_nOrientation);
        return lp.nVirtRows;
    }


    /**
     * Only the series' selected localizer index is checked; m_pImage must be non-null.
     */
    public boolean ValidPIP() {
        return m_pImage.GetParentSeries().m_nPIP >= 0;
    };

    /**
     * Tests the bottom-left box first and then the mirrored bottom-right one, with strict bounds.
     * For example, (-0.8, -0.9) is bottom-left, (0.8, -0.9) is bottom-right, and (-0.5, -0.9) lies
     * on an edge and is PIP_NONE.
     */
    EPIPPosition CoordsInPIP(Vector3f coordsProj) {
        Vector3f pipScale = PIPScaler;
        Vector3f pipTranslate = PIPOrigin.cpy();
        float xmin = -1*pipScale.x + pipTranslate.x;
        float xmax = +1*pipScale.x + pipTranslate.x;
        float ymin = -1*pipScale.y + pipTranslate.y;
        float ymax = +1*pipScale.y + pipTranslate.y;
        if (coordsProj.x > xmin && coordsProj.x < xmax && coordsProj.y > ymin && coordsProj.y < ymax)
            return EPIPPosition.PIP_BOTTOMLEFT;
        pipTranslate.x *= -1;
        xmin = -1*pipScale.x + pipTranslate.x;
        xmax = +1*pipScale.x + pipTranslate.x;
        if (coordsProj.x > xmin && coordsProj.x < xmax && coordsProj.y > ymin && coordsProj.y < ymax)
            return EPIPPosition.PIP_BOTTOMRIGHT;
        return EPIPPosition.PIP_NONE;
    }

    public boolean ValidViewport() {
        return m_pERViewport != null;
    }

    /**
     * Resets cameras, document, orientation and transitions. m_GlobalTimeStamp must already be
     * set, which is why the constructor assigns the timestamps before calling this. The layout
     * entries stay empty until ResizeSelf runs UpdateLayoutParams.
     */
    public void Initialize() {
        m_pERViewport = null;
        m_pThumbViewport = null;
        m_pDoc = null;

        m_fOrientationAngle = 0.0f;
        m_OrientationTransform = Matrix4x4f.createRotationMatrix(0, 0, m_fOrientationAngle);
        m_InvOrientationTransform = m_OrientationTransform.inverse(true);

        m_fStartRow = 0;

        m_fSliceToSelectorTransition = 1;
        m_fSliceToSelectorSpeed = 0;

        m_fSliceToSliceTransition = 0;
        m_fSliceToSliceSpeed = 0;

        m_DisplayMode = ERMobileView.EDisplayMode.DMEmpty;

        m_GlobalTimeStamp.Update();
        m_fTimeSinceLastUpdate = 0;

        this.layoutParams = new LayoutParams[4];
        for (int i = 0; i < 4; i++)
            this.layoutParams[i] = new LayoutParams();
    }

    /**
     * setup runs first because it creates timers through m_Host, which the superclass constructor
     * provides; event ID -2 identifies this widget type.
     */
    public ERTileView(ERMobileView p, ERViewApp app, boolean active, boolean visible) {
        super(p, p, active, visible);
        setup();
        this.parent = p;
        this.myApp = app;
        this.nEventID = -2;
        m_GlobalTimeStamp = app.getERTimeStamp();

        m_AnimTimeStamp = app.getERTimeStamp();
        Initialize();
    }

    /**
     * Returns -1 when no image is shown, -2 when the image's study UID matches no study in the
     * document, and otherwise the matching study index.
     */
    public int getStudyIndex() {
        if( m_pImage == null )
            return -1;

        for( int i = 0; i < m_pDoc.NumStudies(); i++ ) {
            if( m_pImage.GetParentSeries().GetParentStudy().GetStudyUID() == m_pDoc.GetStudy(i).GetStudyUID() )
                return i;
        }
        return -2;
    }

    /**
     * Only in slice and localizer modes does the tile have a series header band; edges count as
     * inside.
     */
    public boolean doesHeaderContainPoint( int x, int y ) {
        if( m_DisplayMode != ERMobileView.EDisplayMode.DMSlice &&
            m_DisplayMode != ERMobileView.EDisplayMode.DMLocalizerSelect  )
            return false;

        if( x < m_nPosX || x > m_nPosX + m_nWidth )
            return false;

        if( y < m_nPosY || y > m_nPosY + seriesHeaderHeight + 0 )
            return false;

        return true;
    }

    /**
     * In slice and localizer modes, the series header band is excluded, so the header and body
     * tests do not overlap.
     */
    public boolean doesContainPoint( int x, int y ) {
        if( m_DisplayMode == ERMobileView.EDisplayMode.DMSlice ||
            m_DisplayMode == ERMobileView.EDisplayMode.DMLocalizerSelect ) {
            if( x < m_nPosX || x > m_nPosX + m_nWidth )
                return false;

            if( y < m_nPosY + seriesHeaderHeight || y > m_nPosY + m_nHeight  )
                return false;
        } else {
            if( x < m_nPosX || x > m_nPosX + m_nWidth )
                return false;

            if( y < m_nPosY || y > m_nPosY + m_nHeight  )
                return false;
        }
        return true;
    }

    public void setStudyIndex( int i, int s ) {
        STUDY = i;
        SERIE = s;
    }

    private boolean doc_modified = true;
    /**
     * Ignores documents without studies and documents whose status is not 2. An unchanged
     * fingerprint sets doc_modified to false and skips the rebuild. Otherwise it picks the first
     * image of STUDY/SERIE, refits the camera, allocates one tile per series plus one per study,
     * and rebuilds thumbnails and priorities; for example, studies with 3 and 5 series give 10
     * tiles.
     */
    public void InitERData(ERDoc pDoc) {

        if( pDoc.NumStudies() == 0 )
            return;

        if( pDoc.GetStatus() != 2 )
            return;

        // doc_modified stays false across unchanged updates, and UpdateViewSelf waits for that
        // before running a pending GoTo.
        if( pDoc.GetFingerprint() == m_nDocHash ) {
            doc_modified = false;
            return;
        }
        else
            doc_modified = true;

        m_nDocHash = pDoc.GetFingerprint();

        m_pDoc = pDoc;
        ERStudy pStudy = null;
        ERSeries pSeries = null;

        if( m_pDoc != null ) {
            pStudy = m_pDoc.GetStudy(STUDY);
        }

        if( pStudy != null ) {
            pSeries = pStudy.GetSeries(SERIE);
        }

        if( pSeries != null ) {
            m_pImage = pSeries.GetImage(0);
            m_pImageStdyIndex = pStudy.nOrdinal;
        }

        if(m_pImage != null && m_pERViewport!= null) {
            m_pERViewport.ResetToSlice( m_pImage, m_nOrientation, 15,false );
        }

        //make tiles... get num series...
        int numSeries = 0;
        for( int i = 0; i < m_pDoc.NumStudies(); i++ ) {
            numSeries += m_pDoc.GetStudy(i).NumSeries();
        }
        // Header tiles are counted on top of the series tiles, because ArrangeAllThumbs stores one
        // header per study in the same array.
        numThumbTiles = numSeries;
        numThumbTiles += m_pDoc.NumStudies();

        thumbtiles = new ThumbnailTile[numThumbTiles];
        for( int i = 0; i < numThumbTiles; i++ )
            thumbtiles[i] = new ThumbnailTile();

        pipthumbs = new ThumbnailTile[numThumbTiles];
        for( int i = 0; i < numThumbTiles; i++ )
            pipthumbs[i] = new ThumbnailTile();

        if( scrollbar != null ) {
            scrollbar.ResizeSelf();
        }

        ArrangeAllThumbs();
        SelectorViewPriorities();

        TriggerAnimation();

    }

    /**
     * Does nothing when the document has no studies or is fully downloaded. It removes this tile's
     * entry, keyed by the parent's child value and this object's hash code, and sends the
     * remaining combined list. Unlike ImageViewPriorities, it adds no new entry.
     */
    void SelectorViewPriorities() {
        if (m_pDoc.NumStudies() == 0) return; // if you access a doc with no image
        if( m_pDoc.IsDownloaded() )
            return;

        myApp.clientLog("SelectorViewPriorities()");
        int[] r = m_pDoc.removePriority( parent.child, hashCode() );
        if( r == null ) {
            myApp.clientLog("removed NULL");
        } else {
            myApp.clientLog("removed: " + r[0] + "|" + r[1] + "|" + r[2]);
        }


        // get the priorities array
        Object[] c = m_pDoc.getPrioritiesArray();

        // convert to typed array
        ERArray<int[]> data = new ERArray<int[]>();
        for (int i = 0; i < c.length; i++) {
            data.add((int[]) c[i]);
        }

        // and send it off
        m_pDoc.CombinedViewPriorities(data);
    }

    /**
     * Shows the given image: records its study ordinal, refits the camera, parses annotations
     * once, refreshes priorities and starts the selector-to-slice transition with a negative
     * speed.
     */
    public  void SelectSeries(ERImage pImg) {
        TriggerAnimation();
        parent.FIRST = false;

        m_pImage = pImg;
        m_pImageStdyIndex = pImg.GetParentSeries().GetParentStudy().nOrdinal;

        if( m_pERViewport != null )
            m_pERViewport.ResetToSlice( m_pImage, m_nOrientation, 15,false );

        if(!m_pImage.isImaParsed()) {
            parseImaLibs(m_pImage);
            m_pImage.setImaParsed(true);
        }

        if(!m_pImage.isPSgParsed()) {
            parsePSgLibs(m_pImage);
            m_pImage.setPSgParsed(true);
        }

        if(show_annotations) {
            checkAndSetAnnotationIndex();
        }
        ImageViewPriorities();
        m_fSliceToSelectorSpeed = -0.001f;
        m_AnimTimeStamp.Update();
    }

    /**
     * The index is a series within the current study. When it names the series already shown, the
     * current image and camera are kept and only the parsing, priorities and transition run.
     */
    public void SelectSeries(int nSelection) {

        if (m_pImage == null) return;

        if (m_pImage.GetParentSeries().GetParentStudy().GetSeries(nSelection) !=
            m_pImage.GetParentSeries()) {

            m_pImage = m_pImage.GetParentSeries().GetParentStudy().GetSeries(nSelection).GetImage(0);

            if( m_pERViewport != null )
                m_pERViewport.ResetToSlice(m_pImage, m_nOrientation, 15, false);

        }

        if(!m_pImage.isImaParsed()) {
            parseImaLibs(m_pImage);
            m_pImage.setImaParsed(true);
        }

        if(!m_pImage.isPSgParsed()) {
            parsePSgLibs(m_pImage);
            m_pImage.setPSgParsed(true);
        }

        if(show_annotations) {
            checkAndSetAnnotationIndex();
        }
        ImageViewPriorities();
        m_fSliceToSelectorSpeed = -0.001f;
        m_AnimTimeStamp.Update();
    }

    // sets priority based on current image
    void ImageViewPriorities() {
        // Skipped for images that are already downloaded.
        if (m_pImage == null) return; // if you access a doc with no image

        if( m_pImage.IsDownloaded() )
            return;

        // The new top entry is the (study, series, image) ordinal triple of the shown image; any
        // older entry from this tile is removed first, so each tile contributes at most one.
        int nImage = m_pImage.nOrdinal;
        int nSeries = m_pImage.GetParentSeries().nOrdinal;

        /* cancel image priorities top priority */
        m_pDoc.removePriority(parent.child, hashCode() );

        /* add new top priority */
        m_pDoc.addPriority(parent.child, hashCode(),
            new int[]{
                m_pImage.GetParentSeries().GetParentStudy().nOrdinal,
                nSeries,
                nImage
            });

        /* fetch doc's new combined priority list */
        Object c[] = m_pDoc.getPrioritiesArray();

        // an empty combined list is logged and not sent
        if( c.length == 0 ) {
            // An empty combined list is only logged, so the previous list stays in effect.
            myApp.clientLog("ERROR: Combined Priority List EMPTY!");
        } else {
            /* cast as typed array */
            ERArray<int[]> data = new ERArray<int[]>();
            for (int i = 0; i < c.length; i++) {
                data.add((int[]) c[i]);
            }

            /* and send it off */
            m_pDoc.CombinedViewPriorities(data);
        }
    }

    // this x,y-value is in normalized coordinate space... returns the series in the current viewport that
    // cooresponds to that point
    int GetSeriesAt(Vector3f click) {
        // Returns -1 while the selector sits between rows, meaning a fraction above 0.01, so
        // clicks during snapping select nothing.
        if (JMathUtils.JAbs(m_fStartRow - JMathUtils.JFloor(m_fStartRow)) > 0.01f)
            return -1;
        if (m_pImage == null)
            return -1;
        LayoutParams lp = LayoutParamsForOrientation(m_nOrientation);



        int nSelection = -1;
        // Only the current study's series in the visible rows starting at floor(m_fStartRow) are
        // considered.
        int nToDisplay = lp.nVirtCols * lp.nVirtRows;
        float mindist = 2.0f;
        int nStart = (int)JMathUtils.JFloor(m_fStartRow) * lp.nVirtCols;
        int nEnd = JMathUtils.JMin(nStart + nToDisplay, m_pImage.GetParentSeries().GetParentStudy().NumSeries());

        for (int nSeries = nStart; nSeries < nEnd; nSeries++) {
            int i = (nSeries - nStart) / lp.nVirtCols;
            int j = (nSeries - nStart) % lp.nVirtCols;
            Vector3f offset = lp.topleft.add(lp.down.mul(i)).add(lp.right.mul(j));

            if (click.sub(offset).len() < mindist) {
                mindist = click.sub(offset).len();
                nSelection = nSeries;
            }
        }

        // A hit must lie within half the length of right + down. For example, right (0.5, 0) and
        // down (0, -0.45) give |(0.5, -0.45)| ≈ 0.673, so the limit is about 0.336.
        if(mindist < (lp.right.add(lp.down)).len()/2 && nSelection>=0) {
            return nSelection;
        }
        else {
            return -1;
        }
    }

    // UPDATE and ANIMATION
    public	boolean isUpdateView() {
        // Negative sizes mean the tile has not been laid out yet.
        if (m_nWidth < 0 || m_nHeight < 0)
            return false;
        else
            return true;
    }

    String overlayTextTopLeft = null;

    // clears the debug text after dbg_timeout
    void DrawDebugOverlayText() {
        // Only one timer is pending at a time, because a non-null dbg_timer blocks scheduling; its
        // Run clears both fields, so the next debug text gets a fresh timer.
        if( dbg != null && dbg_timer == null ) {
            dbg_timer = m_Host.MyApp().getERTimer(new ERRunnable() {
                @Override
                public void Run() {
                    dbg = null;
                    dbg_timer = null;
                }
            });
            dbg_timer.Schedule(dbg_timeout);
        }
    }

    /**
     * Animated loading screen: the top-left message pulses between 70% and 100% brightness, and
     * when there is no message a logo pulses in scale from 1.0 to 1.6 and in alpha from 0.2 to
     * 1.0. The build info line is drawn in both cases.
     */
    void DrawWelcomeOverlayText() {
        if (m_pERViewport == null)
            return;

        float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, this, m_fOrientationAngle);
        // cos(10 × phase) completes exactly 50 periods by 31.41593, so resetting phase to 0 causes
        // no visible jump.
        phase += 0.005f;
        if (phase > 31.41593f)
            phase = 0;

        float fZoomWave = -1 *JMathUtils.JCos(10.0f * phase);

        if( overlayTextTopLeft != null ) {
            Vector3f msg_color = new Vector3f(ERSettings.TEXT_COLOR);
            msg_color.scl(0.85f + fZoomWave * 0.15f);

            renderer.RenderText(overlayTextTopLeft, Anchor.BL, fCharSize, -2.0f, new Vector3f(-0.9f, 0.9f, 0.0f), m_pERViewport, m_OrientationTransform, msg_color, 1.0f);
        }
        else {
            // pulsing logo sprite
            float logocoords[] = {
                0, 0,
                1, 0,
                0, -0.5f,
                1, -0.5f
            };
            float logotexcoords[] = {
                0, 1,
                1, 1,
                0, 0,
                1, 0
            };

            // The logo is suppressed while a study is loading or being prepared.
            if( m_DisplayMode != ERMobileView.EDisplayMode.DMStudyLoad &&
                m_DisplayMode != ERMobileView.EDisplayMode.DMStudyPreparing ) {
                m_pERViewport.PositionAndScale(Anchor.MC, 0, 0, 1.3f + fZoomWave * 0.3f, -2.0f, logocoords, 4, 1.0f, 0.5f, m_OrientationTransform);
                renderer.RenderSprite(1, logocoords, logotexcoords, 0.2f + ((1.0f + fZoomWave) / 2.0f) * 0.8f);
            }

        }

        // build info in the bottom-left corner
        renderer.RenderText(myApp.GetBuildInfo()[0], Anchor.BL, fCharSize, -2.0f, new Vector3f(-0.9f, -0.9f, 0.0f), m_pERViewport, m_OrientationTransform, ERSettings.TEXT_COLOR_DARKER(), 1.0f);

    }

    /**
     * Builds four layouts over the -1 to 1 square. Orientation 0 starts at the centre of the
     * top-left cell, with right along +x and down along -y. Orientation 1 starts top-right, with
     * right pointing down the screen, down pointing left, and rows and columns swapped.
     * Orientation 2 starts bottom-right, rotated 180 degrees. Orientation 3 starts bottom-left.
     * For example, 4 columns and 3 rows give topleft (-0.75, 0.667) and right (0.5, 0).
     */
    void UpdateLayoutParams() {
        int nCols = m_nSelectorCols, nRows = m_nSelectorRows;

        float fXStep = 2 / ((float) nCols);
        float fYStep = -(2 / ((float) nRows));

        layoutParams[0].topleft = new Vector3f(-1 + (2 / ((float) nCols)) / 2, 1 - (2 / ((float) nRows)) / 2, 0);
        layoutParams[0].right = new Vector3f(fXStep, 0, 0);
        layoutParams[0].down = new Vector3f(0, fYStep, 0);
        layoutParams[0].nVirtCols = nCols;
        layoutParams[0].nVirtRows = nRows;
        // Rows are spaced at 90% of the cell height; with 3 rows, down becomes (0, -0.6) instead
        // of (0, -0.667).
        layoutParams[0].down.scl(fShrinkThumb);

        layoutParams[1].topleft = new Vector3f(1 - (2 / ((float) nCols)) / 2, 1 - (2 / ((float) nRows)) / 2, 0);
        layoutParams[1].right = new Vector3f(0, fYStep, 0);
        layoutParams[1].down = new Vector3f(-fXStep, 0, 0);
        // Rotated layouts swap the virtual column and row counts so scrolling still runs along the
        // rotated down axis.
        layoutParams[1].nVirtCols = nRows;
        layoutParams[1].nVirtRows = nCols;
        layoutParams[1].down.scl(fShrinkThumb);

        layoutParams[2].topleft = new Vector3f(1 - (2 / ((float) nCols)) / 2, -1 + (2 / ((float) nRows)) / 2, 0);
        layoutParams[2].right = new Vector3f(-fXStep, 0, 0);
        layoutParams[2].down = new Vector3f(0, -fYStep, 0);
        layoutParams[2].nVirtCols = nCols;
        layoutParams[2].nVirtRows = nRows;
        layoutParams[2].down.scl(fShrinkThumb);

        layoutParams[3].topleft = new Vector3f(-1 + (2 / ((float) nCols)) / 2, -1 + (2 / ((float) nRows)) / 2, 0);
        layoutParams[3].right = new Vector3f(0, -fYStep, 0);
        layoutParams[3].down = new Vector3f(fXStep, 0, 0);
        layoutParams[3].nVirtCols = nRows;
        layoutParams[3].nVirtRows = nCols;
        layoutParams[3].down.scl(fShrinkThumb);

    }
/* ======================================================================
 * ERTileView: displays image series as a series of thumbnail tiles
 * ====================================================================== */


  //================================================================================
  // RenderPIPSelector: renders the current image with its PIP thumbnails
  //================================================================================
  void RenderPIPSelector(ERImage pCurrentImg, float fStartRow, EPIPPosition PIPPos)
  {
    // Draws into the area below the series header; the image fades from full alpha at transition 0
    // to 0.2 at transition 1, and the localizer thumbnails are laid over it.
    renderer.setView(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);

    m_fTextAlpha = 1.0f - m_fSliceToSelectorTransition;
    m_fGlobalAlpha = 0.8f * (1.0f - m_fSliceToSelectorTransition) + 0.2f;

    renderer.RenderImage(pCurrentImg, m_pERViewport, m_OrientationTransform, m_fGlobalAlpha);
    DrawImageOverlayTextForImage(pCurrentImg, m_pERViewport);

    int selectedPIP = pCurrentImg.GetParentSeries().m_nPIP;
    if (selectedPIP < 0)
      selectedPIP = 0;

    // a negative z in the first entry makes PositionThumbtiles use the layout's own top left
    Vector3f[] dud = new Vector3f[2];
    dud[0] = new Vector3f();
    dud[1] = new Vector3f();
    // The -2 z makes PositionThumbtiles ignore these origins and start at the layout's own
    // top-left.
    dud[0].z = -2.0f;

    int numPIPs = PositionThumbtiles(pipthumbs, pCurrentImg.GetParentSeries().m_PIPs, 0, dud);
    RenderThumbnailTiles(pipthumbs, numPIPs, fStartRow);
  }

  //================================================================================
  // PositionThumbtiles: creates thumbnails for the images and places them on the
  //                     current and target layout; returns the next free index
  //================================================================================
  int PositionThumbtiles(ThumbnailTile[] thumbs, ERImage[] pImages, int index, Vector3f[] displace)
  {
    // For each image, computes its position in the current layout and in the target layout, so
    // RenderThumbnailTiles can blend them during a rotation. A thumbnail widget is created and
    // added to the children for each image, and the next free index is returned. When displace is
    // given, it is advanced to where the next group of tiles starts.
    LayoutParams lp = layoutParams[m_nOrientation];
    Vector3f topleft;
    // Origins with z above -1 come from the caller, which chains study after study; otherwise the
    // layout's top-left is used.
    if (displace != null && displace[0].z > -1.0f)
      topleft = displace[0];
    else
      topleft = lp.topleft;

    Vector3f right = lp.right.cpy();
    Vector3f down = lp.down.cpy();
    int nVirtCols = lp.nVirtCols;
    int nVirtRows = lp.nVirtRows;
    int nVirtCols_new = nVirtCols;

    if (m_nNewOrientation != m_nOrientation)     // select the target configuration
      lp = layoutParams[m_nNewOrientation];

    Vector3f topleft_new;
    if (displace != null && displace[0].z > -1.0f)
      topleft_new = displace[1];
    else
      topleft_new = lp.topleft.cpy();

    Vector3f right_new = lp.right.cpy();
    Vector3f down_new = lp.down.cpy();
    nVirtCols_new = lp.nVirtCols;

    float fHeaderHeight = 0.0f;

    Vector3f tmp = down.cpy();
    tmp.nrm(); topleft.inc(tmp.mul(fHeaderHeight));

    tmp = down_new.cpy();
    tmp.nrm(); topleft_new.inc(tmp.mul(fHeaderHeight));

    int nToDisplay = nVirtCols * (nVirtRows + 2);
    int nStart = 0;
    float fStartNew = JMathUtils.JFloor(nStart / nVirtCols_new);
    int nStart_new = (int)(fStartNew * nVirtCols_new);
    int nStartGlobal = JMathUtils.JMin(nStart, nStart_new);
    int nEnd = pImages.length;

    // Priorities are refreshed only when no slice/selector transition is running.
    if (m_fSliceToSelectorSpeed == 0.0f)
      SelectorViewPriorities(nStart, nEnd);

    int maxrow = -1;
    int maxrow_new = -1;

    for (int nSeries = nStartGlobal; nSeries < pImages.length; nSeries++)
    {
      if (nSeries < 0) continue;

      // position on the current layout
      int i = (nSeries - nStart) / nVirtCols;
      // Vertical layout: with 3 columns, image 4 goes to row 1, column 1, that is topleft + down ×
      // 1 + right × 1.
      int j = (nSeries - nStart) % nVirtCols;
      Vector3f offset;
      // Horizontal layout puts every image in one line along the right axis, raised by 0.15, and
      // counts it as row 1.
      if (!bVertScroll)
      {
        offset = topleft.add(right.mul(nSeries));
        offset.y = (float)(offset.y + 0.15);
        i = 1;
      }
      else
        offset = topleft.add(down.mul(i)).add(right.mul(j));
      if (i > maxrow)
        maxrow = i;

      // position on the target layout
      i = (nSeries - nStart_new) / nVirtCols_new;
      j = (nSeries - nStart_new) % nVirtCols_new;
      Vector3f offset_new;
      if (!bVertScroll)
      {
        offset_new = topleft_new.add(right_new.mul(nSeries));
        offset_new.y = (float)(offset_new.y + 0.15);
        i = 1;
      }
      else
        offset_new = topleft_new.add(down_new.mul(i)).add(right_new.mul(j));
      if (i > maxrow_new)
        maxrow_new = i;

      if (nSeries < nEnd)
      {
        // A cursor-render tile places its single thumbnail at the origin of both layouts.
        if (!bCursorRender)
        {
          thumbs[index].offset = offset.cpy();
          thumbs[index].offset_new = offset_new.cpy();
        }
        else
        {
          thumbs[index].offset = new Vector3f(0.0f, 0.0f, 0.0f);
          thumbs[index].offset_new = new Vector3f(0.0f, 0.0f, 0.0f);
        }
        thumbs[index].thumbnail = new ERThumbnail(m_Host, this, true, true, pImages[nSeries], true);
        thumbs[index].thumbnail.SetRenderer(renderer);
        children.Add(thumbs[index].thumbnail);
        index++;
      }
    }

    // hand back where the next group of tiles starts
    if (displace != null)
    {
      // The next group starts after the last image along the line, or one row below the deepest
      // row used, in each layout.
      if (!bVertScroll)
      {
        displace[0] = topleft.add(right.mul(pImages.length));
        displace[1] = topleft_new.add(right_new.mul(pImages.length));
      }
      else
      {
        displace[0] = topleft.add(down.mul(maxrow + 1));
        displace[1] = topleft_new.add(down_new.mul(maxrow_new + 1));
      }
    }
    return index;
  }

  //================================================================================
  // GetImageAtGlCoords: returns the thumbnail nearest to the click, if close enough
  //================================================================================
  ERThumbnail GetImageAtGlCoords(int numSeries, float fScrollPos, Vector3f click)
  {
    // Returns null on a main tile while the sidebar is open, unless this is a cursor-render tile.
    // A hit also starts a cursor thumbnail drag through InitializeCursorThumbnailRender.
    if (m_Host.b_sidebarOpen && !m_bIsSidebar && !bCursorRender)
      return null;

    LayoutParams lp = layoutParams[m_nOrientation];
    int nSelection = -1;
    float mindist = 9999.9f;
    Vector3f offset = new Vector3f();

    for (int cSeries = 0; cSeries < numSeries; cSeries++)
    {
      if (thumbtiles[cSeries].header) continue;

      if (!bVertScroll)
        offset = thumbtiles[cSeries].offset.sub(lp.right.mul(fScrollPos));
      else
        offset = thumbtiles[cSeries].offset.sub(lp.down.mul(fScrollPos));

      if (click.sub(offset).len() < mindist)
      {
        mindist = click.sub(offset).len();
        nSelection = cSeries;
      }
    }

    // The same half-diagonal acceptance radius as GetSeriesAt, measured against scrolled offsets;
    // header tiles were skipped above.
    if (mindist < lp.right.add(lp.down).len() / 2.0f && nSelection >= 0)
    {
      InitializeCursorThumbnailRender(nSelection);
      return thumbtiles[nSelection].thumbnail;
    }
    return null;
  }

  //================================================================================
  // makePosVector:     from platform coords to GL screen coords
  //================================================================================

  public Vector3f makePosVector( int x,  int y)
  {
    // Maps tile pixels to -1 to 1 with y up. For example, a tile at x=100 with width 400 maps
    // x=300 to (300 - 100 - 200) / 200 = 0.
    Vector3f ret = new Vector3f( ((float)x - m_nPosX - m_nWidth / 2) / (m_nWidth / 2) ,
        -((float)y - m_nPosY - m_nHeight / 2) / (m_nHeight / 2),
        0);
    return(ret);
  }

  /**
   * A quad 5% larger than the unit square; under a thumbnail's scaler it leaves a visible frame
   * around selected thumbnails.
   */
  static float[] selectorboxcoords =
  {
      -1.05f, 1.05f,
      1.05f, 1.05f,
      -1.05f, -1.05f,
      1.05f, -1.05f
  };

  //================================================================================
  // RenderSticky:
  //================================================================================
  void RenderSticky()
  {
	  // Pins the header chosen by the last RenderThumbnailTiles pass at the top of the tile, moved
	  // by sticky_off so the next header pushes it out. For example, with height 550 and header
	  // 55, a sticky_off of 0 gives offset 0 and -0.1 gives -27 px.
	  if (sticky == null) return;
	  int i;
	  
	  for (i = 0;i < thumbtiles.length; i++)
		  if (thumbtiles[i].stdHead == sticky) 
			  break;
	  
	  int stdy_hdr_off = (int)(m_nHeight / 2 - (1.0f - (float)studyHeaderHeight / m_nHeight - sticky_off) * (float)m_nHeight / 2.0f - studyHeaderHeight / 2);
	  
	  if (m_bIsSidebar && !m_Host.bSidebarOrientation)
		  sticky.Resize(m_nPosX, m_nPosY, (int)(m_nWidth * .1), m_nHeight);
	  else
		  	sticky.Resize(m_nPosX, m_nPosY + stdy_hdr_off, m_nWidth, studyHeaderHeight);
	  
	  sticky.UpdateView(null);
  }
  
  //================================================================================
  // RenderScrollBar:
  //================================================================================

  void RenderScrollBar()
  {
	  if (scrollbar != null)
		  scrollbar.RenderScrollBar();
  }

  /**
   * Header chosen for pinning and its normalised push offset; both are reset at the start of every
   * RenderThumbnailTiles pass.
   */
  ERWidget sticky = null;
  float sticky_off = 0;

  /**
   * Draws a tile list at scroll position fScrollPos. Each thumbnail offset is scrolled, blended
   * toward its target-layout offset during rotation, culled outside a margin and converted to
   * pixels. Study headers are placed relative to the following tile and may become the pinned
   * header. The thumbnail of the shown series is held back and drawn last, scaled between its grid
   * cell and the full slice view by m_fSliceToSelectorTransition, which produces the zoom between
   * slice and selector.
   */
  void RenderThumbnailTiles(ThumbnailTile[] thumbs, int numThumbs, float fScrollPos)  //scroll position of the visible tiles
  {

    // True for the study/series grid and false for the localizer tiles; it selects the renderer
    // view restored after each header.
    boolean SeriesSelector = (thumbs == thumbtiles);
    
    Vector3f offset;
    Vector3f offset_new;

    float fZoomFit;

    float width = m_nWidth;
    float height = m_nHeight;
    
    sticky = null;
    sticky_off = 0;

    float fOrientationTransition = 0.0f;

    // fScrollPos is scaled by the current layout's axis before the target layout replaces lp
    // below.
    LayoutParams lp = layoutParams[m_nOrientation];
    Vector3f topleft;
    if (!bVertScroll)
    	 topleft = lp.topleft.sub(lp.right.mul(fScrollPos));
    else
    	topleft = lp.topleft.sub(lp.down.mul(fScrollPos));

    Vector3f right = lp.right.cpy();
    Vector3f down = lp.down.cpy();
    int nVirtCols = lp.nVirtCols;
    int nVirtRows = lp.nVirtRows;

    Vector3f topleft_new;
    Vector3f right_new;
    Vector3f down_new;
    int nVirtCols_new = nVirtCols;

    // fOrientationTransition stays 0 unless a rotation is in progress; then it is the blend factor
    // from the old layout toward the new one.
    if (m_nNewOrientation != m_nOrientation)     // select the target configuration
    {
    	lp = layoutParams[m_nNewOrientation];
    	fOrientationTransition = m_pERViewport.OrientationTransitionFromAngle(m_nOrientation,
    			m_nNewOrientation,
    			m_fOrientationAngle);
    }

    topleft_new = lp.topleft.cpy();
    right_new = lp.right.cpy();
    down_new = lp.down.cpy();
    nVirtCols_new = lp.nVirtCols;


    float fHeaderHeight = 0.0f;

    Vector3f tmp = down.cpy();
    tmp.nrm(); topleft.inc(tmp.mul(fHeaderHeight));

    tmp = down_new.cpy();
    tmp.nrm(); topleft_new.inc(tmp.mul(fHeaderHeight));

  //====================================================================
    // Scale to fit the thumbnails within the view area
  //====================================================================

    Vector3f thumbScaler = new Vector3f(fShrinkThumb * (0.95f - (1.0f - m_fSliceToSelectorTransition) * 0.05f) / m_nSelectorCols,
    	    fShrinkThumb * (0.95f - (1.0f - m_fSliceToSelectorTransition) * 0.05f) / m_nSelectorRows,
            1.0f);
    //====================================================================
    // iterate through thumbtiles, render at transformed GL coordinates
    // start top left, travel right; start again on next line
    //====================================================================

    m_fGlobalAlpha = m_fTextAlpha = m_fSliceToSelectorTransition;

    // tiles farther than this outside the view are skipped
    float margin = 
      JMathUtils.JMax(lp.down.len(), lp.right.len()) / 2.0f;

    // The shown series' tile and its index are recorded during the loop and drawn after all
    // others, so it sits on top while zooming.
    ThumbnailTile current = null;
    int curr_index = -1;
    
   // run forward and render all series thumbnails except for current
    for (int cSeries = 0; cSeries < numThumbs ; cSeries++)
    {
      // The match needs both the series UID and the study ordinal, since the same series UID check
      // alone does not say which study's tile is meant.
      if (!thumbs[cSeries].header &&
    	    (thumbs[cSeries].thumbnail.GetImage().GetParentSeries().GetSeriesUID() == m_pImage.GetParentSeries().GetSeriesUID()) && 
    	    (m_pImageStdyIndex == thumbs[cSeries].thumbnail.GetImage().GetParentSeries().GetParentStudy().nOrdinal)) // current series is rendered last
      {
    	    current = thumbs[cSeries];
    	    curr_index = cSeries;
      } 
      else if (thumbs[cSeries].header)
      {
          if (studyHeaderHeight != 0)
          {
        	  float off = 0;
        	  if (bVertScroll)
        	  {
        		  // The last tile in the list has no following tile, so its header position is
        		  // taken from the bottom of the view instead.
        		  if (cSeries != numThumbs - 1)
        		  {
        			  // A header followed directly by another header tile ends the whole pass for
        			  // this frame.
        			  if (thumbs[cSeries + 1].thumbnail == null)
        				  return;
    				  // Header centre in normalised y: half a row above the next tile, plus the
    				  // header height share, then moved by the scroll.
    				  off = thumbs[cSeries + 1].offset.y  - lp.down.y / 2 + (float)studyHeaderHeight / height;
    				  off = off - lp.down.y * fScrollPos;
        		  }
        		  else
        		  {
        			  off = 1.0f - 2.0f * ((float)studyHeaderHeight / height);
        			  off = off - lp.down.y * fScrollPos;
        		  }
        		  // A header pushed above the top slot becomes the pin candidate; later, lower
        		  // headers that are also above the top replace it, so the one nearest the top
        		  // wins.
        		  if (off > 1.0f - ((float)studyHeaderHeight / height))
        			  	sticky = thumbs[cSeries].stdHead;
        		  // While the following header is within two header heights below the slot,
        		  // sticky_off becomes negative, so RenderSticky slides the pinned header up as
        		  // the next one arrives.
        		  if (sticky != null)
        			  if (off < 1.0f - ((float)studyHeaderHeight / height) && off > 1.0f - ((float)studyHeaderHeight / height) * 3)
        				  sticky_off = 1.0f - off - ((float)studyHeaderHeight / height) * 3;

        		  // Headers beyond the top or bottom slot are not drawn here; the pinned one is
        		  // drawn by RenderSticky.
        		  if (off > 1.0f - ((float)studyHeaderHeight / height))
        			  continue;
        		  if (off < -1.0f + ((float)studyHeaderHeight / height))
        			  continue;
        	  }
        	  else
        	  {

        		  // Horizontal scrolling mirrors the logic along x, using a tenth of the tile
        		  // width as the header width.
        		  if (cSeries != numThumbs - 1)
        		  {
        			  if (thumbs[cSeries + 1].thumbnail == null)
        				  return;
    				  off = thumbs[cSeries + 1].offset.x  - lp.right.x / 2 + (int)(Width() * 0.1) / width;
    				  off = off - lp.right.x * fScrollPos;
        		  }
        		  else
        		  {
        			  off = 1.0f - 2.0f * (((float)(int)(Width() * 0.1)) / width);
        			  off = off - lp.right.x * fScrollPos;
        		  }
        		  if (thumbs[cSeries].stdHead != null && off < -1.0f + ((float)thumbs[cSeries].stdHead.Width() / (float)width))
        			  	sticky = thumbs[cSeries].stdHead;
        		  if (sticky != null)
        			  if (off > -1.0f + ((float)(int)(Width() * 0.1) / (float)width) && off < 1.0f + ((float)(int)(Width() * 0.1) / (float)width) * 3)
        				  sticky_off = 1.0f - off - ((float)(int)(Width() * 0.1) / (float)width) * 3;

        		  if (off < -1.0f + ((float)(int)(Width() * 0.1) / (float)width))
        			  continue;
        		  if (off > 1.0f - ((float)(int)(Width() * 0.1) / (float)width))
        			  continue;
        	  }
    		  
    		  // Converts the normalised centre to a pixel top; for example, height 550, off 0.5
    		  // and header 55 give 275 - 137.5 - 27 = 110 px.
    		  int stdy_hdr_off = (int)((float)height / 2.0f - off * (float)height / 2.0f - studyHeaderHeight / 2);
        	  if (!bVertScroll)
        		  stdy_hdr_off = (int)((float)width / 2.0f + off * (float)width/ 2.0f - thumbs[cSeries].stdHead.Width() * 1.5);
        	  
        	  // Vertical-sidebar headers move along x and keep their own size; all others span the
        	  // tile width at the computed y.
        	  if (m_bIsSidebar && !m_Host.bSidebarOrientation)
        		  thumbs[cSeries].stdHead.Resize(m_nPosX + stdy_hdr_off, m_nPosY, thumbs[cSeries].stdHead.Width(), thumbs[cSeries].stdHead.Height());
        	  else
        	  thumbs[cSeries].stdHead.Resize(m_nPosX, m_nPosY + stdy_hdr_off, m_nWidth, studyHeaderHeight);
        	  tmp = new Vector3f();
        	  tmp.x = 1; tmp.y = studyHeaderHeight / m_nHeight; tmp.z = 1;
        	  thumbs[cSeries].stdHead.setScale(tmp);
        	  tmp = new Vector3f();
        	  tmp.x = (float)0; tmp.y = -(m_nHeight / 2 - thumbs[cSeries].stdHead.PosX() - thumbs[cSeries].stdHead.Height() / 2) / (m_nHeight / 2); tmp.z = (float)0;
        	  thumbs[cSeries].stdHead.setTranslate(tmp);
              thumbs[cSeries].stdHead.UpdateView(null);

        	  if (SeriesSelector)
        		  renderer.setView(m_nPosX, m_nPosY, m_nWidth, m_nHeight);
        	  else
        		  renderer.setView(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight);
          }
      } else {

          {
    	  // calculate the offset translation for the given orientation
    	  if (!bVertScroll)
    		  offset = thumbs[cSeries].offset.sub(lp.right.mul(fScrollPos));
    	  else
    		  offset = thumbs[cSeries].offset.sub(lp.down.mul(fScrollPos));
    	  offset_new = thumbs[cSeries].offset_new.cpy();
    	  // Blending runs only past a 0.001 threshold, so a finished rotation leaves the scrolled
    	  // current-layout offset untouched.
    	  if (fOrientationTransition > .001f)
				  	offset = offset.mul(1.0f-fOrientationTransition)
				  			.add(offset_new.mul(fOrientationTransition));

    	  // Tiles more than half a cell step outside the view are skipped, while partly visible
    	  // ones are still drawn.
    	  if (offset.x < -1.0f - margin) continue;
    	  if (offset.x >  1.0f + margin) continue;
    	  if (offset.y < -1.0f - margin) continue;
    	  if (offset.y >  1.0f + margin) continue;

    	  Vector3f v;
    	  v = new Vector3f(offset.x, offset.y, 0);
    	  
    	  // The selection frame is drawn under the thumbnail with a temporary translate and scale
    	  // on the post-projection matrix, which Redo then restores.
    	  if (m_bSelectionMode && this.parent.selection.contains(thumbs[cSeries].thumbnail))
    	  {
    		  renderer.PostProj().AddLinTranslate(v);
    	      // render pivoted quad on post projection matrix
    	      renderer.PostProj().AddLinScaler(thumbScaler);
    	  
    	  renderer.RenderSolidRect(selectorboxcoords, ERSettings.MENU_COLOR, .99f);
	      renderer.RenderSolidRect(bgcolor, 0.99f);
    	  renderer.PostProj().Redo();
    	  }
  	  
    	  
    	  {
    		  
    	    // The thumbnail scaler, computed above, shrinks each cell from 95% to 90% of the
    	    // column width as the transition goes from 1 to 0. Position conversion: with width
    	    // 400, offset.x 0.5 and scaler.x 0.21375 (4 columns at transition 1), posx = 200 + 100
    	    // - 42.75, truncated to 257.
    	    int posx = (int)((float)width / 2 + offset.x * (float)width / 2 - (float)width * thumbScaler.x / 2);
    	    int posy = (int)((float)height / 2 - offset.y * (float)height / 2 - (float)height * thumbScaler.y / 2);

    	    // Widget pixel size uses the fixed 95% factor, independent of the transition.
    	    int sx = (int)(width * (fShrinkThumb * 0.95f / m_nSelectorCols));
    	    int sy = (int)(height * (fShrinkThumb * 0.95f / m_nSelectorRows));

    	    thumbs[cSeries].thumbnail.Resize(m_nPosX + posx, m_nPosY + posy, sx, sy);
    	    thumbs[cSeries].thumbnail.setScale(thumbScaler);
    	    thumbs[cSeries].thumbnail.setTranslate(v);
    	    // render the image (one frame only)
  
    	    thumbs[cSeries].thumbnail.UpdateView();
        }

      }
      }
    }
    
    // Lists that do not contain the shown series, such as the localizer tiles, end here.
    if (current == null) return;

    int posx, posy, sx, sy;

    // calculate the offset translation for the given orientation

    if (!bVertScroll)
      offset = current.offset.sub(lp.right.mul(fScrollPos));
    else
      offset = current.offset.sub(lp.down.mul(fScrollPos));
    offset_new = current.offset_new.cpy();
    if (fOrientationTransition > .001f)
      offset = offset.mul(1.0f-fOrientationTransition)
          .add(offset_new.mul(fOrientationTransition));

    if (offset.x < -1.0f - margin) return;
    if (offset.x >  1.0f + margin) return;
    if (offset.y < -1.0f - margin) return;
    if (offset.y >  1.0f + margin) return;

    // fit to x and y scaling.
    fZoomFit = JMathUtils.JMin(m_nSelectorRows, m_nSelectorCols) *

            m_pThumbViewport.GetSize() / m_pERViewport.GetSize();

    // scaler is the grid-cell end of the zoom and targetScaler the slice-view end. fZoomFit,
    // computed above, is the smaller of the row and column counts times the ratio of cell-camera
    // to slice-camera size, so at transition 0 the thumbnail matches the slice on screen.
    Vector3f scaler = new Vector3f(fShrinkThumb * 0.95f / m_nSelectorCols,
        fShrinkThumb * 0.95f / m_nSelectorRows,
        1.0f);
    // At transition 0.5, the applied scale and translate are halfway between the cell values and
    // the full-view values, centred on the origin.
    Vector3f targetScaler = new Vector3f(
        (1.0f / m_nSelectorCols) * fZoomFit,
        (1.0f / m_nSelectorRows) * fZoomFit,
        1.0f);
    Vector3f translate;
    // Blends toward the target layout only during a rotation past the 0.001 threshold, matching
    // the other tiles.
    if (fOrientationTransition > .001f)
  	  translate = new Vector3f(offset.x * (1-fOrientationTransition) + offset_new.x * (fOrientationTransition),
  			  offset.y * (1-fOrientationTransition) + offset_new.y * (fOrientationTransition),
  			  0);
    else
      translate = new Vector3f(offset.x, offset.y, 0);
    Vector3f targetTranslate = new Vector3f(0,0,0);

    // The selection frame follows the zooming thumbnail by using the same blended translate.
    if (m_bSelectionMode && this.parent.selection.contains(current.thumbnail))
	  {
      renderer.PostProj().AddLinTranslate(translate.mul(m_fSliceToSelectorTransition)
    		  .add(targetTranslate.mul(1 - m_fSliceToSelectorTransition)));
    // render pivoted quad on post projection matrix
    renderer.PostProj().AddLinScaler(thumbScaler);

      renderer.RenderSolidRect(selectorboxcoords, ERSettings.MENU_COLOR, .99f);
    renderer.RenderSolidRect(bgcolor, 0.99f);
    renderer.PostProj().Redo();
	  }
    
    // thumbnail rendering

      posx = (int)((float)width / 2 + offset.x * (float)width / 2 - (float)width * thumbScaler.x / 2);
      posy = (int)((float)height / 2 - offset.y * (float)height / 2 - (float)height * thumbScaler.y / 2);

      // cursor rendering shows a single tile
      if (bCursorRender) {
    	  // A cursor-render tile forces a single cell and draws the dragged tile instead of the
    	  // shown series' tile.
    	  m_nSelectorCols = m_nSelectorRows = 1;
    	  if (nIdx != -1) {
    		  current = thumbs[nIdx];
    	    	  curr_index = nIdx;
    	  }
      }
      
      // Pixel size is computed after the cursor override, so a cursor tile sizes its widget to the
      // whole tile area.
      sx = (int)(width * (fShrinkThumb * 0.95f / m_nSelectorCols));
      sy = (int)(height * (fShrinkThumb * 0.95f / m_nSelectorRows));
      
      current.thumbnail.Resize(m_nPosX + posx, m_nPosY + posy, sx, sy);
      // Scale and translate interpolate from the cell at transition 1 to the full view at
      // transition 0.
      current.thumbnail.setScale(scaler.mul(m_fSliceToSelectorTransition).add(targetScaler.mul(1 - m_fSliceToSelectorTransition)));
      current.thumbnail.setTranslate(translate.mul(m_fSliceToSelectorTransition).add(targetTranslate.mul(1 - m_fSliceToSelectorTransition)));
      
    	// Mid-transition frames use the transition update path; the end states use the normal one.
    	if (m_fSliceToSelectorTransition > 0 && m_fSliceToSelectorTransition < 1)
    		current.thumbnail.UpdateViewTransition();
    	else
    		current.thumbnail.UpdateView();

  }

	/**
	 * Checks whether the thumbnails of the first screenful have their textures set; headers have
	 * no thumbnail and are passed over. It records the answer on the parent, and returns true when
	 * the list is empty or every checked thumbnail is ready.
	 */
	public boolean CheckInitialThumbnailTileRender() // returns true if ready
														// to render series
														// header
	{
		LayoutParams lp;
		lp = LayoutParamsForOrientation(m_nOrientation);
		// One screenful of cells plus one covers the first study's header tile.
		int nTiles = (lp.nVirtCols * lp.nVirtRows) + 1;
		int nToDraw;
		ThumbnailTile ptile;

		nToDraw = JMathUtils.JMin(nTiles, numThumbTiles);
		for (int cSeries = 0; cSeries < nToDraw; cSeries++) {
			ptile = thumbtiles[cSeries];
			if (ptile==null) break;
			if (ptile.thumbnail != null) {
				if (!ptile.thumbnail.GetImage().GetThumbnail().m_bTexturesInitSet) {
					parent.bInitiallyRendered=false;
					return false;
				}
			}
		}
		parent.bInitiallyRendered=true;
		return true;
	}

	/**
	 * Draws the 1-based image position as "n/total" in the top-left corner and the window/level in
	 * the top-right, both on the first line and faded with m_fTextAlpha. For example, ordinal 0 in
	 * a 20-image series shows "1/20".
	 */
	private void DrawImageOverlayTextForImage(ERImage pImg, ERCamera pView) {
		String sText = " ";
		float fCharSize;
		float fLineSpacing;
		Vector3f color;
		int line = 0;

		if (pView == null)
			return;
		if (pImg == null)
			return;

		color = ERSettings.IMAGE_OVERLAYS_COLOR;
		fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, this,
				m_fOrientationAngle);
		fLineSpacing = 1.5f * fCharSize;

		{

			sText = Integer.toString(pImg.nOrdinal + 1) + "/"
					+ Integer.toString(pImg.GetParentSeries().NumImages());

			renderer.RenderText(sText, Anchor.TL, fCharSize, -2.0f, new Vector3f(
					-0.95f, 0.95f - line * fLineSpacing, 0), pView,m_OrientationTransform, color,
					m_fTextAlpha);

		}
	
		{
			float fWindow = pView.GetWLWindow();
			float fLevel = pView.GetWLLevel();
			// The shown window is negated for images treated as monochrome1, matching the inverted
			// horizontal drag in ChangeWindowLevel.
			if (pImg.IsProbablyMonochrome1())
				fWindow *= -1.0;
			// Images whose default window magnitude is above 5 show integers; smaller ranges keep
			// decimals so the values remain readable.
			if (Math.abs(pImg.GetDefaultWLWindow()) > 5.0f) {
				sText = Integer.toString((int) fWindow) + "/"
						+ Integer.toString((int) fLevel);
			} else {
				sText = Float.toString(fWindow) + "/"
						+ Float.toString(fLevel);
			}
			renderer.RenderText(sText, Anchor.TR, fCharSize, -2.0f, new Vector3f(
					0.95f, 0.95f - line * fLineSpacing, 0), pView,m_OrientationTransform, color,
					m_fTextAlpha);

		}
		
	}

	/**
	 * Keeps at most three digits after the point; for example, "3.14159" becomes "3.141".
	 */
	String form(float f) {
		String ret = String.valueOf(f);
		// keep at most three digits after the decimal point
		ret = ret.substring(0, Math.min(ret.length(), ret.indexOf(".") + 4));
		return ret;
	};
	{
		m_PIPPos = EPIPPosition.PIP_BOTTOMLEFT;
	}

	/**
	 * Draws the shown image shifted left by 2 × m_fSliceToSliceTransition with alpha 1 - |t|.
	 * During a slide, the neighbouring series' first image comes in from the right for t > 0 or
	 * from the left for t < 0. For example, at t = 0.25 the current image sits at -0.5 with alpha
	 * 0.75 and the next at +1.5 with alpha 0.25; at t = 1 the next image is fully in place, just
	 * before AnimateParameters switches series.
	 */
	private void RenderSlice() {
		
		{ // initial rendering of image
			ERImage oldImg;// only valid during transitions
			ERArray<AnnotationBase> annotations;
			renderer.setView(m_nPosX,m_nPosY+seriesHeaderHeight,  m_nWidth,m_nHeight-seriesHeaderHeight);

			
			{
				// The shift is undone after the image and annotations, so the PIP and text stay
				// fixed while the image slides.
				renderer.PostProj().AddLinTranslate((float)(-2.0 * m_fSliceToSliceTransition), 0, 0);
				m_fTextAlpha = m_fGlobalAlpha = 1.f - JMathUtils.JAbs(m_fSliceToSliceTransition);
				renderer.RenderImage(m_pImage, m_pERViewport,m_OrientationTransform, m_fGlobalAlpha);
			if(show_annotations){
				// -2 is resolved to the overlay count before the annotations are read.
				if (m_pImage.selectedAnnIndex == -2) {
					m_pImage.selectedAnnIndex = m_pImage.getOverlayCnt();
				}
				annotations = m_pImage.getAnnotationsRELOADED();
				if(annotations != null){
					for (int i = 0; i < annotations.size(); i++) {
						// The image records each annotation's loop index before that annotation
						// updates.
						m_pImage.annOrdinal = i;
						annotations.get(i).SetRenderer(renderer);
						annotations.get(i).Resize(m_nPosX,m_nPosY+seriesHeaderHeight,  m_nWidth,m_nHeight-seriesHeaderHeight);
						annotations.get(i).setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
						annotations.get(i).UpdateViewGC(this);
						// Annotations whose label ends in "|0" request another animation frame.
						if(annotations.get(i).getLabel().endsWith("|0"))
							TriggerAnimation();
					}
				}
			}
				renderer.PostProj().AddLinTranslate((float)(2.0 * m_fSliceToSliceTransition), 0, 0);
				// The PIP is skipped when the parent reports this tile as another tile's
				// localizer.
				if(!parent.isOtherLocalizer(this, false))
					RenderPIPForImage(m_pImage, m_pERViewport, m_PIPPos);
				DrawImageOverlayTextForImage(m_pImage, m_pERViewport);
				DrawOrientationInfoForImage(m_pImage, m_pERViewport);
				this.parent.CheckForLocalizer(this, false);
			}
			// Without a slide in progress, nothing else is drawn.
			if (m_fSliceToSliceSpeed == 0.0)
				return;

			// The neighbour is the series before or after the shown one in the same study,
			// depending on the slide direction.
			if (m_fSliceToSliceTransition < 0.0) {
				oldImg = m_pImage.GetParentSeries().GetParentStudy()
						.GetSeries(m_pImage.GetParentSeries().nOrdinal - 1).GetImage(0);
				renderer.PostProj().AddLinTranslate((float)(-2.0 - (2.0 * m_fSliceToSliceTransition)), 0, 0);
			} else {
				oldImg = m_pImage.GetParentSeries().GetParentStudy()
						.GetSeries(m_pImage.GetParentSeries().nOrdinal + 1).GetImage(0);
				renderer.PostProj().AddLinTranslate((float)( 2.0 - (2.0 * m_fSliceToSliceTransition)), 0, 0);
			}
			// The neighbour fades in as the current image fades out, so the two alphas always add
			// up to 1.
			m_fTextAlpha = m_fGlobalAlpha = JMathUtils.JAbs(m_fSliceToSliceTransition);
			renderer.RenderImage(oldImg, m_pERViewport,m_OrientationTransform, m_fGlobalAlpha);
			if(this.show_annotations){
				annotations = oldImg.getAnnotationsRELOADED();
				if(annotations != null){
					for (int i = 0; i < annotations.size(); i++) {
						annotations.get(i).SetRenderer(renderer);
						annotations.get(i).Resize(m_nPosX,m_nPosY+seriesHeaderHeight,  m_nWidth,m_nHeight-seriesHeaderHeight);
						annotations.get(i).setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
						annotations.get(i).UpdateGeometry();
						annotations.get(i).UpdateView(this);
					}
				}
			}
			// Undoes the neighbour's translate before its PIP and text are drawn.
			renderer.PostProj().RedoLastTranslate();
			RenderPIPForImage(oldImg, m_pERViewport, m_PIPPos);
			DrawImageOverlayTextForImage(oldImg, m_pERViewport);
		}
	}

	/**
	 * Draws the selected localizer of the image's series in the PIP box with a line where the
	 * image plane cuts it. Nothing is drawn when the PIP is off, no localizer is chosen, or the
	 * two planes are within about 18 degrees of parallel (|dot| > 0.95).
	 */
	private void RenderPIPForImage(ERImage pImg, ERCamera pView,
			EPIPPosition PIPPos) {
		ERImage pip;
		if (PIPPos == EPIPPosition.PIP_NONE)
			return;
		if (pImg.GetParentSeries().m_nPIP < 0)
			return;
		pip = pImg.GetParentSeries().m_PIPs[pImg.GetParentSeries().m_nPIP];
		if (pip == null)
			return;

		if (JMathUtils.JAbs(pImg.GetUntransformedNormal().dot(
				pip.GetUntransformedNormal())) > 0.95f)
			return;

		{

			// The post-projection matrix is copied so it can be restored after the PIP box
			// transform below.
			Matrix4x4f transformOrig = new Matrix4x4f(renderer.PostProj());

			Vector3f targetTranslate = PIPOrigin.cpy();
			if (PIPPos == EPIPPosition.PIP_BOTTOMRIGHT)
				targetTranslate.x = targetTranslate.x * -1;
			// The PIP box is set with absolute translate and scale, mirrored in x for the
			// bottom-right position.
			renderer.PostProj().SetLinTranslate(targetTranslate);
			renderer.PostProj().SetLinScaler(PIPScaler);

			Matrix4x4f mOrient = new Matrix4x4f();

			mOrient.r1(1.0f, 0, 0);
			mOrient.r2(0, 1.0f, 0);
			mOrient.r3(0, 0, 1.0f);

			Vector3f pos = new Vector3f(0, 0, -100.0f);
			// A throwaway camera, fitted to the localizer, keeps the main slice camera's pan and
			// zoom unchanged.
			ERCamera vp = new ERCamera(m_nPosX, m_nPosY,
					m_nWidth, m_nHeight, pos, mOrient, false,
					(float) m_nHeight / m_nWidth, 512.0f);
			vp.LookAtSlice(pip, false);
			vp.SetWindowLevelForImage(pip, false);
			vp.SetFit(m_nOrientation, false, -1, 0.0f);

			renderer.RenderImage(pip.GetThumbnail(), vp,m_OrientationTransform, m_fGlobalAlpha);
			RenderLocalizerLine(pip, vp, pImg);

			// Restores the saved post-projection matrix so later drawing is not confined to the
			// PIP box.
			renderer.SetPostProj(transformOrig);
		}

	}

	/**
	 * Places the four orientation labels just outside the image edges: top (text 0), bottom (2),
	 * left (3) and right (1). The points are projected and clamped inside the view so labels stay
	 * visible when the image is zoomed past the edges.
	 */
	private void DrawOrientationInfoForImage(ERImage pImg, ERCamera pView) {
		float cSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, this,
				m_fOrientationAngle);
		cSize *= 1.1f;
		// o equals cSize, so the label points sit a cSize share of the image size outside each
		// edge; for example, 0.05 puts the top label 5% of the image height above it.
		float o = cSize * 2 / 2.0f;
		Vector3f s = pImg.GetSize();
		Vector3f imgTop = pImg.VoxelSpaceToWorldSpace(new Vector3f(s.x / 2.0f,
				-o * s.y, 0));
		Vector3f imgLeft = pImg.VoxelSpaceToWorldSpace(new Vector3f(-o * s.x,
				s.y / 2.0f, 0));
		Vector3f imgBottom = pImg.VoxelSpaceToWorldSpace(new Vector3f(
				s.x / 2.0f, (1 + o) * s.y, 0));
		Vector3f imgRight = pImg.VoxelSpaceToWorldSpace(new Vector3f(
				(1 + o) * s.x, s.y / 2.0f, 0));

		// World points go to projected coordinates through the same orientation transform used to
		// draw the image.
		Matrix4x4f tra = pView.GetWorldToProjected(m_OrientationTransform); 

		Vector3f point = tra.tra_h(imgTop); 
		// Keeps labels two character sizes inside the -1 to 1 square.
		ClampVector(point, (float) (1 - 2 * cSize));
		String sText = pImg.GetOrientationText(0); 
		renderer.RenderText(sText, Anchor.MC, cSize, -2.0f, point, pView, m_OrientationTransform,
				ERSettings.IMAGE_OVERLAYS_COLOR, m_fTextAlpha);

		point = tra.tra_h(imgBottom); 
		ClampVector(point, (float) (1 - 2 * cSize));
		sText = pImg.GetOrientationText(2); 
		renderer.RenderText(sText, Anchor.MC, cSize, -2.0f, point, pView, m_OrientationTransform,
				ERSettings.IMAGE_OVERLAYS_COLOR, m_fTextAlpha);

		point = tra.tra_h(imgLeft); 
		ClampVector(point, (float) (1 - 2 * cSize));
		sText = pImg.GetOrientationText(3); 
		renderer.RenderText(sText, Anchor.MC, cSize, -2.0f, point, pView, m_OrientationTransform,
				ERSettings.IMAGE_OVERLAYS_COLOR, m_fTextAlpha);

		point = tra.tra_h(imgRight); 
		ClampVector(point, (float) (1 - 2 * cSize));
		sText = pImg.GetOrientationText(1); 
		renderer.RenderText(sText, Anchor.MC, cSize, -2.0f, point, pView, m_OrientationTransform,
				ERSettings.IMAGE_OVERLAYS_COLOR, m_fTextAlpha);
	}

	/**
	 * Clamps each component into [-l, l]; for example, l = 0.9 turns (1.2, -0.3, 0) into (0.9,
	 * -0.3, 0).
	 */
	static void ClampVector(Vector3f v, float l) {
		if (v.x < -l)
			v.x = -l;
		if (v.y < -l)
			v.y = -l;
		if (v.z < -l)
			v.z = -l;
		if (v.x > l)
			v.x = l;
		if (v.y > l)
			v.y = l;
		if (v.z > l)
			v.z = l;
	}

	/**
	 * Draws where the plane of pToReference cuts the plane of pImg, as seen through pView. It
	 * returns when either image is null or the planes give no intersection.
	 */
	public void RenderLocalizerLineFull(ERImage pImg, ERCamera pView,
			ERImage pToReference) {
		if ((pImg == null) || (pToReference == null))
			return;
		JVolume host = (JVolume) pImg;
		JVolume toRef = (JVolume) pToReference;
		Vector3f[] pointAndDir = new Vector3f[2];
		// Both volumes are passed as inverted bases and positions; a false result means no line
		// exists.
		if (!JMathUtils.IntersectPlanesFaster(pointAndDir,
				host.GetTransformedBasis().inverse(true), host.GetPosition(),
				toRef.GetTransformedBasis().inverse(true), toRef.GetPosition()))
			return;
		final float bignum = 20000.0f;
		Vector3f w1 = pointAndDir[0].add(pointAndDir[1].mul(bignum));
		Vector3f w2 = w1.sub(pointAndDir[1].mul(2 * bignum));
		Matrix4x4f mToCam = pView.GetWorldToLocal();

		Matrix4x4f mInCam1 = pView.m_mTransform;
		Matrix4x4f mInCam2 = this.m_OrientationTransform;
		Matrix4x4f mProj = pView.GetLocalToProj();
		// Matrices apply right to left: world to camera local, camera transform, tile orientation,
		// then projection.
		Matrix4x4f mW2P = mProj.multiply(mInCam2.multiply(mInCam1
				.multiply(mToCam)));
		Vector3f p1 = mW2P.tra_h(w1);
		Vector3f p2 = mW2P.tra_h(w2);
		coords[0]=p1.x;coords[1]=p1.y;
		coords[2]=p2.x;coords[3]=p2.y;
		// Clips the segment to the -1 to 1 square so only the visible part is drawn.
		JMathUtils.ClipLine2D(coords, -1.0f, -1.0f, 1.0f, 1.0f);
		renderer.RenderLine(coords, 1, ERSettings.IMAGE_OVERLAYS_COLOR, 0.99f);

		return;
	}

	/**
	 * Package-private variant used by RenderPIPForImage; it builds the line with the same steps
	 * and returns early under the same conditions.
	 */
	void RenderLocalizerLine(ERImage pImg, ERCamera pView,
			ERImage pToReference) {
		if ((pImg == null) || (pToReference == null))
			return;
		JVolume host = (JVolume) pImg;
		JVolume toRef = (JVolume) pToReference;
		Vector3f[] pointAndDir = new Vector3f[2];
		if (!JMathUtils.IntersectPlanesFaster(pointAndDir,
				host.GetTransformedBasis().inverse(true), host.GetPosition(),
				toRef.GetTransformedBasis().inverse(true), toRef.GetPosition()))
			return;

		final float bignum = 20000.0f;

		Vector3f w1 = pointAndDir[0].add(pointAndDir[1].mul(bignum));
		Vector3f w2 = w1.sub(pointAndDir[1].mul(2 * bignum));

		Matrix4x4f mToCam = pView.GetWorldToLocal();

		Matrix4x4f mInCam1 = pView.m_mTransform;
		Matrix4x4f mInCam2 = this.m_OrientationTransform;
		Matrix4x4f mProj = pView.GetLocalToProj();
		Matrix4x4f mW2P = mProj.multiply(mInCam2.multiply(mInCam1
				.multiply(mToCam)));

		Vector3f p1 = mW2P.tra_h(w1);
		Vector3f p2 = mW2P.tra_h(w2);
		coords[0]=p1.x;coords[1]=p1.y;
		coords[2]=p2.x;coords[3]=p2.y;
		JMathUtils.ClipLine2D(coords, -1.0f, -1.0f, 1.0f, 1.0f);

		renderer.RenderLine(coords, 1,ERSettings.IMAGE_OVERLAYS_COLOR,0.99f);

		return;
	}


    /**
     * Advances each animation once per call, using the milliseconds since the previous call. The
     * order is orientation, view rotation, mirroring, slice/selector, row snapping,
     * slice-to-slice, then zoom, pan and window/level corrections, and finally the sidebar.
     * Corrections wait while the user is dragging or wheeling.
     */
    @Override
    protected void AnimateParameters() {
        if (m_pDoc == null) {
            return;
        }
        // Returning early below skips the Update at the end, so elapsed time keeps adding up until
        // the viewport exists.
        float passed_ms = m_AnimTimeStamp.Elapsed();
        m_fTimeSinceLastUpdate = passed_ms;

        if (m_pERViewport == null) {
            return;
        }

        // ANIMATING ROTATION
        if (m_nNewOrientation != m_nOrientation) {
            // The remaining orientation time counts down by the frame time.
            m_fTimeToNewOrientation -= passed_ms;

            // When the rotation ends, the scroll position is converted so the same first tile
            // stays at the top of the new layout.
            if (m_fTimeToNewOrientation <= 0) {
                // ANIMATION DONE
                LayoutParams lp = LayoutParamsForOrientation(m_nOrientation);
                int nStart = (int) JMathUtils.JFloor(m_fStartRow);

                // REFRESH OLD STARTING POSITION
                int nOldStartPosition = nStart * lp.nVirtCols;

                // REFRESH NEW STARTING POSITION
                lp = LayoutParamsForOrientation(m_nNewOrientation);
                // For example, 4 old columns with start row 3 give first tile 12, and 3 new
                // columns give start row 4.
                m_fStartRow = (float) JMathUtils.JFloor((float) nOldStartPosition / (float) lp.nVirtCols);

                m_nOrientation = m_nNewOrientation;
                m_fTimeToNewOrientation = 0;
                // The final transform uses the exact target angle, removing any rounding left by
                // the stepwise turn.
                m_OrientationTransform = Matrix4x4f.createRotationMatrix(0, 0, ERCamera.pfOrientationAngle[m_nOrientation]);
                m_InvOrientationTransform = m_OrientationTransform.inverse(true);
                // INVALIDATE EVERYTHING
                GeometryChanged();
            } else {
                // STILL MORE ANIMATION TO GO
                float fToTurn = JMathUtils.AngleDiff(ERCamera.pfOrientationAngle[m_nNewOrientation], m_fOrientationAngle);

                // Turns by the share of the remaining angle that fits in this frame; for example,
                // 90 degrees left with 200 ms remaining and 50 ms passed gives 22.5 degrees.
                m_fOrientationAngle += fToTurn / m_fTimeToNewOrientation * JMathUtils.JMin(passed_ms, m_fTimeToNewOrientation);
                m_OrientationTransform = Matrix4x4f.createRotationMatrix(0, 0, m_fOrientationAngle);
                m_InvOrientationTransform = m_OrientationTransform.inverse(true);
                // INVALIDATE EVERYTHING
                GeometryChanged();
            }
        }

        // ANIMATING SMOOTH ROTATION
        if (m_pERViewport.m_fRotateAngle != m_pERViewport.m_fWantRotateAngle && !IsActive()) {
            // A negative wanted angle is first snapped to a concrete target by the camera.
            if (m_pERViewport.m_fWantRotateAngle < 0) {
                m_pERViewport.SnapRotation();
            }
            // A remaining turn of 0.05 or less is finished in one jump.
            float toTurn = m_pERViewport.NeedToTurn();
            if (JMathUtils.JAbs(toTurn)<=0.05f){
                m_pERViewport.SetRotation( m_pERViewport.m_fWantRotateAngle, true);
            }
            else{
                float rotation = m_pERViewport.m_fRotateAngle;
                float rotationAbs;
                float speed;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0){ speed = JMathUtils.PI / 2;}
                else { speed = ((JMathUtils.PI / 2) / (ERSettings.POPUP_ANIMATION_SPEED));}
                // The turn rate is a quarter circle per POPUP_ANIMATION_SPEED milliseconds, or per
                // millisecond when that setting is 0, capped at the remaining turn.
                rotationAbs = JMathUtils.JMin(speed * passed_ms, JMathUtils.JAbs(toTurn));
                rotation += (toTurn < 0) ? -rotationAbs : rotationAbs;
                m_pERViewport.SetRotation(rotation, false);
                GeometryChanged();
            }
        }

        // ANIMATING SMOOTH MIRRORING
        if (m_pERViewport.NeedMirrorChange() && !IsActive()) {
            // Each mirror factor moves toward its wanted value at 2 units per
            // POPUP_ANIMATION_SPEED milliseconds and jumps the last 0.05.
            float dx = m_pERViewport.m_fWantXFlip - m_pERViewport.m_fXFlip;
            float dy = m_pERViewport.m_fWantYFlip - m_pERViewport.m_fYFlip;
            if (JMathUtils.JAbs(dx)<=0.05f){
                m_pERViewport.m_fXFlip = m_pERViewport.m_fWantXFlip;
            }
            else{
                float change;
                float speed;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0){ speed = 2.0f;}
                else { speed = (2.0f / (ERSettings.POPUP_ANIMATION_SPEED));}
                change = JMathUtils.JMin(speed * passed_ms, JMathUtils.JAbs(dx));
                // A step of exactly 1.0 is shortened to 0.99.
                if (change == 1.0f){
                    change = 0.99f;
                }
                if (dx < 0){
                    change *= (-1);
                }
                m_pERViewport.m_fXFlip += change;
            }
            if (JMathUtils.JAbs(dy)<=0.05f){
                m_pERViewport.m_fYFlip = m_pERViewport.m_fWantYFlip;
            }
            else{
                float change;
                float speed;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0){ speed = 2.0f;}
                else { speed = (2.0f / (ERSettings.POPUP_ANIMATION_SPEED));}
                change = JMathUtils.JMin(speed * passed_ms, JMathUtils.JAbs(dy));
                if (change == 1.0f){
                    change = 0.99f;
                }
                if (dy < 0){
                    change *= (-1);
                }
                m_pERViewport.m_fYFlip += change;
            }


            m_pERViewport.RefreshTransform();
            GeometryChanged();
        }

        // SLICE TO SELECTOR TRANSITION
        if (JMathUtils.JAbs(m_fSliceToSelectorSpeed) > 1e-5f) {
            // The transition moves linearly by passed_ms / POPUP_ANIMATION_SPEED per frame; the
            // speed only grows in magnitude, so its sign sets the direction and its non-zero value
            // keeps the animation running. For example, a setting of 300 moves it 0.1 in a 30 ms
            // frame.
            float factor = 0.0001f;

            if (m_fSliceToSelectorSpeed < 0) {
                float stress = (1.0f - m_fSliceToSelectorTransition);

                m_fSliceToSelectorSpeed -= stress * factor * passed_ms;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0) { m_fSliceToSelectorTransition -= passed_ms; }
                else { m_fSliceToSelectorTransition -= (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED)); }
            } else {
                float stress = m_fSliceToSelectorTransition;

                m_fSliceToSelectorSpeed += stress * factor * passed_ms;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0) { m_fSliceToSelectorTransition += passed_ms; }
                else { m_fSliceToSelectorTransition += (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED)); }
            }

            // On reaching the slice, all children are hidden and deactivated and then the series
            // header is shown, reversing ToSeriesSelector.
            if (m_fSliceToSelectorSpeed < 0 && m_fSliceToSelectorTransition <= 0) {
                // ANIMATION DONE
                m_fSliceToSelectorTransition = 0;
                m_fSliceToSelectorSpeed = 0;
                m_DisplayMode = ERMobileView.EDisplayMode.DMSlice;

                for (int i = 0; i < children.size(); i++) {
                    children.get(i).setVisible(false);
                    children.get(i).setActive(false);
                }
                m_wSeriesHeader.setVisible(true);
                m_wSeriesHeader.setActive(true);


            }
            // On reaching the grid, the transition is pinned at exactly 1.
            if (m_fSliceToSelectorSpeed > 0 && m_fSliceToSelectorTransition >= 1) {
                // ANIMATION DONE
                m_fSliceToSelectorTransition = 1;
                m_fSliceToSelectorSpeed = 0;
            }
        }
        // SELECTOR SWIPE FIX
        if (!IsActive()) {
            // Row snapping runs only without active input: vertical layouts measure from getFloor,
            // which accounts for study headers, and horizontal ones from the plain floor.
            float floor;
            if (bVertScroll) floor = getFloor(m_fStartRow);
            else floor = JMathUtils.JFloor(m_fStartRow);

            // A fraction above 0.001 is still between rows and gets pulled toward the nearer
            // boundary.
            float fracRow = m_fStartRow - floor;
            if (fracRow > 0.001f) {
                float factor = 0.005f;
                // Stress is 0 at a boundary and 1 halfway between rows; for example, a fraction of
                // 0.3 gives (0.5 - 0.2) / 0.5 = 0.6.
                float stress = (0.5f - JMathUtils.JAbs(fracRow - 0.5f)) / 0.5f;
                // The speed is set once, when it is near zero, and then held until the row is
                // reached; with a stress of 0.6 and a 16 ms frame it is 0.048 row per frame.
                if (JMathUtils.JAbs(sfStartRowSpeed) < 0.0001f) {
                    sfStartRowSpeed += factor * stress * passed_ms;
                }
                // Below half a row it moves back, clamped at the row start; otherwise it moves
                // forward, clamped at the next boundary, so it cannot overshoot.
                if (fracRow < 0.5f) {
                    // nearer to previous
                    float fNewStartRow = (m_fStartRow - sfStartRowSpeed);
                    m_fStartRow = JMathUtils.JMax(getFloor(m_fStartRow), fNewStartRow);
                } else {
                    // nearer to next
                    float fNewStartRow = (m_fStartRow + sfStartRowSpeed);
                    m_fStartRow = JMathUtils.JMin(1 + floor, fNewStartRow);
                }
            } else
                sfStartRowSpeed = 0;
            // Overscroll above the first row is removed once input stops.
            if( m_fStartRow < 0 )
                m_fStartRow = 0;
        }

        // SLICE TO SLICE TRANSITION
        if (JMathUtils.JAbs(m_fSliceToSliceSpeed) > 1e-5f) {
            // The slide advances at the same linear rate as the slice/selector transition; the
            // speed field again only supplies direction and the running state.
            float factor = 0.0001f;
            float stress = JMathUtils.JAbs(m_fSliceToSliceTransition);

            if (m_fSliceToSliceSpeed < 0) {
                m_fSliceToSliceSpeed -= stress * factor;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0){ m_fSliceToSliceTransition -= passed_ms; }
                else { m_fSliceToSliceTransition -= (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED));}
            } else {
                m_fSliceToSliceSpeed += stress * factor;
                if (ERSettings.POPUP_ANIMATION_SPEED == 0){ m_fSliceToSliceTransition += passed_ms; }
                else { m_fSliceToSliceTransition += (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED));}
            }

            // At -1 or +1, the transition resets to 0 and the neighbouring series becomes current,
            // matching the neighbour RenderSlice just drew fully in place.
            if (m_fSliceToSliceSpeed < 0 && m_fSliceToSliceTransition <= -1) {
                // ANIMATION DONE
                m_fSliceToSliceTransition = 0;
                m_fSliceToSliceSpeed = 0;
                SetSeries(m_pImage.GetParentSeries().nOrdinal - 1);
            }
            if (m_fSliceToSliceSpeed > 0 && m_fSliceToSliceTransition >= 1) {
                // ANIMATION DONE
                m_fSliceToSliceTransition = 0;
                m_fSliceToSliceSpeed = 0;
                SetSeries(m_pImage.GetParentSeries().nOrdinal + 1);
            }
        }

        // ANIMATING ZOOM CORRECTION
        if (!IsActive()) {
            // A camera zoom need of exactly 1, within 1e-6, stops the correction and resets its
            // speed.
            float zoom = m_pERViewport.GetSizeChangeNeeded();

            if (JMathUtils.JAbs(zoom - 1) > 1e-6f) {
                float factor = 0.0005f;

                // e is the needed zoom as a logarithm scaled by LOG10; JExp(e × LOG10) below turns
                // the clamped step back into a factor.
                float e = JMathUtils.JLog(zoom) / JMathUtils.LOG10;
                float stress = JMathUtils.JMin(10f, JMathUtils.JAbs(e) / 0.01f) / 10f;

                // The allowed step grows each frame by passed_ms / POPUP_ANIMATION_SPEED, so the
                // correction accelerates until it reaches the whole remaining amount.
                if (ERSettings.POPUP_ANIMATION_SPEED == 0) { sfZoomCorrectionSpeed += passed_ms; }
                else { sfZoomCorrectionSpeed += (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED));}
                // The step is e clamped to plus or minus the current speed, keeping the sign of
                // the needed change.
                if (e < 0) {
                    e = JMathUtils.JMax(e, -sfZoomCorrectionSpeed);
                } else {
                    e = JMathUtils.JMin(e, sfZoomCorrectionSpeed);
                }
                zoom = JMathUtils.JExp(e * JMathUtils.LOG10);
                m_pERViewport.ChangeZoom(zoom, true);
                GeometryChanged();
            } else {
                sfZoomCorrectionSpeed = 0;
            }
        }

        // ANIMATING PAN CORRECTION
        if (!IsActive()) {
            // The needed pan is applied as a growing share of the remainder: min(1, speed) with
            // speed rising by passed_ms / POPUP_ANIMATION_SPEED. For example, with a setting of
            // 200 and 20 ms frames, the first frame moves 10% of the remainder and the second 20%.
            Vector3f delta = m_pERViewport.GetPosChangeNeeded();
            float l = delta.len();

            if (l > 1e-5f) {
                if (m_pImage != null) {
                    JVolume pVol = m_pImage;
                    if (pVol != null) {
                        Vector3f volDim = pVol.GetDimension();
                        float R = JMathUtils.JMin(1.0f, l / volDim.len());
                        float factor = 0.005f;

                        if (ERSettings.POPUP_ANIMATION_SPEED == 0){ sfPanCorrectionSpeed += passed_ms; }
                        else { sfPanCorrectionSpeed += (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED));}
                        // Once the speed reaches 1, the whole remaining pan is applied in one
                        // frame.
                        delta.scl(JMathUtils.JMin(1, sfPanCorrectionSpeed));
                        m_pERViewport.ChangePosition(delta, m_pImage, true);
                        GeometryChanged();
                    }
                }
            } else {
                sfPanCorrectionSpeed = 0;
            }
        }

        // ANIMATING WINDOWING CORRECTION
        if (!IsActive() && m_pImage != null) {
            // Window and level corrections run only with an image shown and no active input, with
            // the same growing share as the pan.
            float dw = m_pERViewport.GetWantWLWindowChange();
            float dl = m_pERViewport.GetWantWLLevelChange();

            if ((JMathUtils.JAbs(dw) > 1e-4f) || (JMathUtils.JAbs(dl) > 1e-4f)) {
                // remember the initial change when a correction starts
                if (sfWLCorrectionSpeed == 0) {
                    // The initial outstanding change is recorded when a correction starts, that is
                    // when the speed is still 0.
                    dws = dw;
                    dls = dl;
                }
                float factor = 0.0005f;
                float stressw = 0;
                if (JMathUtils.JAbs(dws) > 1e-4f) stressw = dw / dws;
                float stressl = 0;
                if (JMathUtils.JAbs(dls) > 1e-4f) stressl = dl / dls;
                float stress = JMathUtils.JMax(0.01f, JMathUtils.JMax(stressw, stressl));

                if (ERSettings.POPUP_ANIMATION_SPEED == 0) { sfWLCorrectionSpeed += passed_ms; }
                else { sfWLCorrectionSpeed += (passed_ms / (ERSettings.POPUP_ANIMATION_SPEED));}
                // Both changes are scaled by min(1, speed), so the rest is applied at once after
                // enough frames.
                dw *= JMathUtils.JMin(1.0f, sfWLCorrectionSpeed);
                dl *= JMathUtils.JMin(1.0f, sfWLCorrectionSpeed);

                m_pERViewport.ChangeWindowLevel(dw, dl);
            } else {
                sfWLCorrectionSpeed = 0;
            }
        }


        // SIDEBAR ANIMATION
        if (m_Host.bSidebarOrientation) {
            // The sidebar width or height animates on the host: it closes by a quarter of the
            // current size per frame and opens by a quarter of the remaining gap. It snaps to the
            // end value within an eighth of the maximum or when the step would round to 0.
            if (!m_Host.b_sidebarOpen && m_Host.m_nSidebarWidth != 0) {
                // For example, closing from a maximum of 400 gives 300, 225, 169, 127, 96, 72, 54,
                // 41, and since 41 is under 50 it snaps to 0.
                m_Host.m_nSidebarWidth -= m_Host.m_nSidebarWidth / 4;
                if (m_Host.m_nSidebarWidth < m_Host.maxSidebarWidth / 8 || m_Host.m_nSidebarWidth / 4 == 0) {
                    m_Host.m_nSidebarWidth = 0;
                    TriggerAnimation();
                }
                m_Host.ResizeChildren();
            } else if (m_Host.b_sidebarOpen && m_Host.m_nSidebarWidth != m_Host.maxSidebarWidth) {
                m_Host.m_nSidebarWidth += (m_Host.maxSidebarWidth - m_Host.m_nSidebarWidth) / 4;
                if (m_Host.m_nSidebarWidth > m_Host.maxSidebarWidth - m_Host.maxSidebarWidth / 8 || (m_Host.maxSidebarWidth - m_Host.m_nSidebarWidth) / 4 == 0) {
                    m_Host.m_nSidebarWidth = m_Host.maxSidebarWidth;
                    TriggerAnimation();
                }
                // While opening, the host's sidebar is rebuilt each frame when a sidebar tile
                // exists, then children are resized to the new width.
                if (m_Host.getSidebarTile() != null) {
                    m_Host.CreateSidebar();
                }

                m_Host.ResizeChildren();
            }
        } else {
            // The horizontal sidebar uses the same quarter-step rule on the host's height fields.
            if (!m_Host.b_sidebarOpen && m_Host.m_nSidebarHeight != 0) {
                m_Host.m_nSidebarHeight -= m_Host.m_nSidebarHeight / 4;
                if (m_Host.m_nSidebarHeight < m_Host.maxSidebarHeight / 8 || m_Host.m_nSidebarHeight / 4 == 0) {
                    m_Host.m_nSidebarHeight = 0;
                    TriggerAnimation();
                }
                m_Host.ResizeChildren();
            } else if (m_Host.b_sidebarOpen && m_Host.m_nSidebarHeight != m_Host.maxSidebarHeight) {
                m_Host.m_nSidebarHeight += (m_Host.maxSidebarHeight - m_Host.m_nSidebarHeight) / 4;
                if (m_Host.m_nSidebarHeight > m_Host.maxSidebarHeight - m_Host.maxSidebarHeight / 8 || (m_Host.maxSidebarHeight - m_Host.m_nSidebarHeight) / 4 == 0) {
                    m_Host.m_nSidebarHeight = m_Host.maxSidebarHeight;
                    TriggerAnimation();
                }
                if (m_Host.getSidebarTile() != null) {
                    m_Host.CreateSidebar();

                }
                m_Host.ResizeChildren();
            }
        }

        // Resetting the stamp at the end makes the next call's elapsed time cover only the time
        // since this one.
        m_AnimTimeStamp.Update();
    }


    public boolean m_bAnimating = false;

    /**
     * Only sets the host's flag; the frame itself is produced by the host.
     */
    public void TriggerAnimation() {
        m_Host.m_bAnimationTrigger = true;
    }

    /**
     * Reports true when any condition that would make AnimateParameters change something holds,
     * checked in the same order, plus the series header's startup animation while its menu is
     * open. The sidebar checks return true without updating m_bAnimating.
     */
    public boolean IsAnimating() {
        if (m_pDoc == null || m_pERViewport == null) {
            m_bAnimating = false;
            return false;
        }

        if (m_nNewOrientation != m_nOrientation) {
            m_bAnimating = true;
            return true;
        }

        // Rotation, mirroring, snapping and corrections count only without active input, just as
        // they only run then.
        if (m_pERViewport.m_fRotateAngle != m_pERViewport.m_fWantRotateAngle && !IsActive()) {
            m_bAnimating = true;
            return true;
        }

        if (m_pERViewport.NeedMirrorChange() && !IsActive()) {
            m_bAnimating = true;
            return true;
        }


        if (JMathUtils.JAbs(m_fSliceToSelectorSpeed) > 1e-5f) {
            m_bAnimating = true;
            return true;
        }

        if (!IsActive()) {
            float floor;
            if (bVertScroll) floor = getFloor(m_fStartRow);
            else floor = JMathUtils.JFloor(m_fStartRow);

            float fracRow = m_fStartRow - floor;
            if (fracRow > 0.001f) {
                m_bAnimating = true;
                return true;
            }
        }

        if (JMathUtils.JAbs(m_fSliceToSliceSpeed) > 1e-5f) {
            m_bAnimating = true;
            return true;
        }

        if (!IsActive()) {
            float zoom = m_pERViewport.GetSizeChangeNeeded();

            if (JMathUtils.JAbs(zoom - 1) > 1e-6f) {
                m_bAnimating = true;
                return true;
            }
        }

        if (!IsActive()) {
            Vector3f delta = m_pERViewport.GetPosChangeNeeded();
            float l = delta.len();

            if (l > 1e-5f) {
                m_bAnimating = true;
                return true;
            }
        }
        if (!IsActive() && m_pImage != null) {
            float dw = m_pERViewport.GetWantWLWindowChange();
            float dl = m_pERViewport.GetWantWLLevelChange();

            if ((JMathUtils.JAbs(dw) > 1e-4f) || (JMathUtils.JAbs(dl) > 1e-4f)) {
                m_bAnimating = true;
                return true;
            }
        }

        if (((ERSeriesHeader) m_wSeriesHeader).m_fStartupAnimationCoef != 1.0f && ((ERSeriesHeader) m_wSeriesHeader).menuopen) {
            m_bAnimating = true;
            return true;
        }

        // SIDEBAR ANIMATION
        if (m_Host.bSidebarOrientation) {
            if (!m_Host.b_sidebarOpen && m_Host.m_nSidebarWidth != 0) {
                return true;
            } else if (m_Host.b_sidebarOpen && m_Host.m_nSidebarWidth != m_Host.maxSidebarWidth) {
                return true;
            }
        } else {
            if (!m_Host.b_sidebarOpen && m_Host.m_nSidebarHeight != 0) {
                return true;
            } else if (m_Host.b_sidebarOpen && m_Host.m_nSidebarHeight != m_Host.maxSidebarHeight) {
                return true;
            }
        }
        m_bAnimating = false;
        return false;
    }


    /**
     * Jumps straight to the first image of series nSelection in the current study and refits the
     * camera; used when a slide finishes.
     */
    public void SetSeries(int nSelection) {
        if (m_pImage == null) return;
        m_pImage = m_pImage.GetParentSeries().GetParentStudy().GetSeries(nSelection).GetImage(0);

        if (m_pERViewport != null)
            m_pERViewport.ResetToSlice(m_pImage, m_nOrientation, 15, false);

        if (!m_pImage.isImaParsed()) {
            parseImaLibs(m_pImage);
            m_pImage.setImaParsed(true);

        }


        if (!m_pImage.isPSgParsed()) {
            parsePSgLibs(m_pImage);
            m_pImage.setPSgParsed(true);

        }

        if (show_annotations) {
            checkAndSetAnnotationIndex();
        }

        ImageViewPriorities();
    }


    /**
     * Returns whether any thumbnail is still selected after the toggle.
     */
    boolean ToggleSelection(ERThumbnail pImg) {
        if (!parent.selection.contains(pImg)) {
            parent.selection.add(pImg);
        } else {
            parent.selection.remove(pImg);
        }
        return parent.numSelected() > 0;
    }

    void ClearSelection() {
        parent.selection.clear();
    }


    /**
     * Linking is stored per tile; the no-argument overload toggles it.
     */
    public void SetLinking(boolean l) {
        m_bLinking = l;
    }

    public void SetLinking() {
        m_bLinking = !m_bLinking;
    }

    private boolean m_bLinking = ERSettings.DEFAULT_LINKING;

    public boolean Linking() {
        return m_bLinking;
    }

    private Vector3f pointClick;

    /**
     * Finds the image in the current series that shares img's frame of reference, is within about
     * 41 degrees of parallel (|dot| > 0.75) and is nearest in position. With no such image, the
     * current one is kept.
     */
    private void linkStep(ERImage img) {
        int index = 0;
        float min = 9999;
        for (int i = 0; i < m_pImage.GetParentSeries().NumImages(); i++)
            if (m_pImage.GetParentSeries().GetImage(i).GetFrameRef() == img.GetFrameRef()) {
                if (JMathUtils.JAbs(img.GetUntransformedNormal().dot(m_pImage.GetParentSeries().GetImage(i).GetUntransformedNormal())) > 0.75f) {
                    float diff = (img.GetPosition().sub(m_pImage.GetParentSeries().GetImage(i).GetPosition())).len();
                    if (diff < min) {
                        min = diff;
                        index = i;
                    }
                }
            }
        // The 9999 start value marks that no candidate was found.
        if (min != 9999) {
            m_pImage = m_pImage.GetParentSeries().GetImage(index);
            ImageViewPriorities();
        }
    }

    /**
     * Copies the other camera's window and level without animation.
     */
    private void linkWL(ERCamera cam) {
        float fLevel = cam.GetWLLevel();
        float fWindow = cam.GetWLWindow();

        m_pERViewport.SetWindowLevel(fWindow, fLevel, false);
    }

    /**
     * Sets only the wanted position and size; the pan and zoom corrections in AnimateParameters
     * then move this camera there over several frames.
     */
    private void linkPanZoom(ERCamera cam) {
        m_pERViewport.m_vWantPosition = cam.GetPosition();
        m_pERViewport.m_fWantSize = cam.GetSize();
    }

    /**
     * Copies both the current and the wanted angle, so no smoothing animation follows.
     */
    private void linkRotation(ERCamera cam) {
        m_pERViewport.m_fRotateAngle = cam.m_fRotateAngle;
        m_pERViewport.m_fWantRotateAngle = cam.m_fWantRotateAngle;
    }

    /**
     * Applies a change made in another tile. Tiles with a different frame of reference, or planes
     * more than about 41 degrees apart, are ignored. Codes: 0 step to the nearest image, 2
     * pan/zoom, 3 rotation, 4 and 5 flips, 6 reset; any other code does nothing.
     */
    public void preformLink(ERTileView tile, int type) {

        ERImage img = tile.m_pImage;

        // Frame references are compared by reference equality, not with equals.
        if (m_pImage.GetFrameRef() != img.GetFrameRef())
            return;

        if (JMathUtils.JAbs(img.GetUntransformedNormal().dot(m_pImage.GetUntransformedNormal())) < 0.75f) return;

        if (type == 0) {
            linkStep(tile.m_pImage);
        } else if (type == 2) {
            linkPanZoom(tile.getViewport());
        } else if (type == 3) {
            linkRotation(tile.getViewport());
        } else if (type == 4)
            FlipX(true);
        else if (type == 5)
            FlipY(true);
        else if (type == 6)
            ResetImageView(true, true);

    }

    void teszt() {
        teszt("teszt");
    }

    /**
     * Draws in on the full tile with a fixed identity camera and a reset post-projection
     * transform.
     */
    void teszt(String in) {
        renderer.setView(m_nPosX, m_nPosY, m_nWidth, m_nHeight);
        Matrix4x4f mOrient = new Matrix4x4f();

        mOrient.r1(1.0f, 0.0f, 0.0f);
        mOrient.r2(0.0f, 1.0f, 0.0f);
        mOrient.r3(0.0f, 0.0f, 1.0f);

        Vector3f pos = new Vector3f(0.0f, 0.0f, -100.0f);


        ERCamera vph = new ERCamera(0, 0, m_nWidth, m_nHeight, pos, mOrient,
                false, m_nHeight / (float) m_nWidth, 512.0f);
        renderer.PostProj().SetLinTranslate(0.0f, 0.0f, 0.0f);
        renderer.PostProj().SetLinScaler(1.0f, 1.0f, 1.0f);
        renderer.RenderText(in, Anchor.MC, 0.08f, -2.0f, new Vector3f(0.0f, 0.0f, 0.0f), vph, m_OrientationTransform, new Vector3f(1.0f, 1.0f, 1.0f), 1.0f);
    }

    /**
     * A GoTo request is stored here and carried out later by GoToLocal once the document has
     * settled.
     */
    boolean m_bGoTo = false;
    String studyPOS = null;
    String seriesID = null;
    String imageID = null;
    int imgIdx = -1;

    /**
     * Accepts an "<objectUID>_<occurrence>" key. doc_modified is set to true, so the request waits
     * for the next update whose document is unchanged.
     */
    public void GoTo(String keyImage) {
        parent.myApp.ChannelControl(1234, 0, "setting keyimage GoTo");
        studyPOS = null;
        seriesID = null;
        imageID = null;
        doc_modified = true;
        if (keyImage != null) {
            m_bGoTo = true;
            imageID = keyImage;
        }
    }

    /**
     * A non-numeric index falls back to -1, which sends GoToLocal to the series-only branch and
     * its first image.
     */
    public void GoTo(String _seriesID, String _imgIdx) {
        parent.myApp.ChannelControl(1234, 0, "setting image index GoTo");
        studyPOS = null;
        seriesID = null;
        imageID = null;
        if (_seriesID != null) {
            m_bGoTo = true;
            seriesID = _seriesID;
            try {
                imgIdx = Integer.parseInt(_imgIdx);
            } catch (Exception e) {
                imgIdx = -1;
            }
        }
    }

    /**
     * Precedence: a study position wins over an image ID, which wins over a series ID alone.
     * imgIdx is not reset here.
     */
    public void GoTo(String _studyPOS, String _seriesID, String _imageID) {
        parent.myApp.ChannelControl(1234, 0, "setting regular GoTo");
        studyPOS = null;
        seriesID = null;
        imageID = null;
        if (_studyPOS != null) {
            m_bGoTo = true;
            studyPOS = _studyPOS;
        } else if (_imageID != null) {
            m_bGoTo = true;
            imageID = _imageID;
            seriesID = _seriesID;
        } else if (_seriesID != null) {
            m_bGoTo = true;
            seriesID = _seriesID;
        }
    }

    private ERArray<ERImaLib> m_ImaList = null;

    @Deprecated
    public void imaRecieved(String imageID, ERArray<ERImaLib> list) {
        myApp.clientLog("ERTileView:imaRecieved( )");
        m_ImaList = list;
    }

    /**
     * Parses each raw annotation in every library of the image. Unknown entries are logged; parsed
     * ones are marked as finished, bound to this renderer and the image, and added back into their
     * library.
     */
    public void parseImaLibs(ERImage img) {
        ERArray<ERImaLib> imas = img.getImaList();
        if (imas == null)
            return;
        for (int i = 0; i < imas.size(); i++) {
            ERImaLib lib = imas.get(i);
            for (int j = 0; j < lib.annotations.size(); j++) {
                AnnotationBase ab = AnnotationParser.parseAnnotation(m_Host, this, lib.annotations.get(j));
                if (ab == null)
                    myApp.clientLog("Unknown annotation type in PSg: " + lib.annotations.get(j));
                else {
                    ab.creation = false;
                    ab.SetRenderer(renderer);
                    ab.SetImage(img);
                    lib.add(ab);
                }
            }
        }
    }

    /**
     * Same processing as parseImaLibs for the image's PSg libraries.
     */
    public void parsePSgLibs(ERImage img) {
        ERArray<ERPSgLib> imas = img.getPsgList();
        if (imas == null)
            return;
        for (int i = 0; i < imas.size(); i++) {
            ERPSgLib lib = imas.get(i);
            for (int j = 0; j < lib.annotations.size(); j++) {
                AnnotationBase ab = AnnotationParser.parseAnnotation(m_Host, this, lib.annotations.get(j));
                if (ab == null)
                    myApp.clientLog("Unknown annotation type in PSg: " + lib.annotations.get(j));
                else {
                    ab.creation = false;
                    ab.SetRenderer(renderer);
                    ab.SetImage(img);
                    lib.add(ab);
                }
            }
        }
    }


    /**
     * Handles only the first library of the list and adds its annotations to the shown image. An
     * empty list still marks the image as parsed.
     */
    @Deprecated
    public void parseImaList(ERArray<ERImaLib> imaList) {
        if (imaList == null || m_pImage.m_bImaParsed) {
            return;
        }
        myApp.clientLog("parseImaList() size:" + imaList.size());
        if (imaList.size() == 0) {
            m_pImage.m_bImaParsed = true;
            return;
        }
        ERImaLib ima1 = imaList.get(0);
        for (int i = 0; i < ima1.annotations.size(); i++) {
            AnnotationBase ab = AnnotationParser.parseAnnotation(m_Host, this, ima1.annotations.get(i));
            if (ab == null)
                myApp.clientLog("Unknown annotation type: " + ima1.annotations.get(i));
            else {
                ab.creation = false;
                ab.SetRenderer(renderer);
                m_pImage.addAnnotation(ab);
            }
        }
        m_pImage.m_bImaParsed = true;
    }

    void parseImaList() {
        parseImaList(m_ImaList);
    }

    /**
     * Carries out the stored GoTo request. The flag is cleared first, so each request runs once
     * even if nothing matches.
     */
    void GoToLocal() {
        parent.myApp.ChannelControl(1234, 0, "GoToLocal " + parent.child);
        m_bGoTo = false;
        if (studyPOS != null) {
            parent.myApp.ChannelControl(1234, 0, "studyPos!=null");
            // The study position is used directly as the scroll row; non-numeric text throws
            // NumberFormatException.
            m_fStartRow = Float.parseFloat(studyPOS);
            parent.myApp.clientLog("GoToLocalStudy");
        } else if (imgIdx != -1 && seriesID != null) {
            // going by series UID and image index
            for (int i = 0; i < m_pDoc.NumStudies(); i++) {
                // Selects image imgIdx of the first series whose UID matches and hides the PIP.
                ERStudy study = m_pDoc.GetStudy(i);
                for (int j = 0; j < study.NumSeries(); j++) {
                    ERSeries series = study.GetSeries(j);
                    if (series.GetSeriesUID().equals(seriesID)) {
                        SelectSeries(series.GetImage(imgIdx));
                        m_PIPPos = EPIPPosition.PIP_NONE;
                        return;
                    }
                }
            }
        } else if (imageID != null && seriesID == null) {

            parent.myApp.ChannelControl(1234, 0, "keyImageViewing");
            // Key-image navigation also switches annotations on.
            show_annotations = true;
            // going by key image: "<objectUID>_<occurrence>"

            String myID = imageID.substring(0, imageID.indexOf("_"));
            // For example, "A_2" looks for UID "A" and takes its second match in study, series and
            // image order.
            int num = Integer.parseInt(imageID.substring(imageID.indexOf("_") + 1));

            for (int i = 0; i < m_pDoc.NumStudies(); i++) {
                ERStudy study = m_pDoc.GetStudy(i);
                for (int j = 0; j < study.NumSeries(); j++) {
                    ERSeries series = study.GetSeries(j);
                    for (int k = 0; k < series.NumImages(); k++) {
                        if (series.GetImage(k).GetObjectUID().equals(
                                myID)) {
                            // num counts matches down, so the first match is taken when num is 1.
                            if (num == 1) {

                                parent.myApp.ChannelControl(1234, 0, "Found Image!");
                                SelectSeries(
                                        series.GetImage(k));
                                m_PIPPos = EPIPPosition.PIP_NONE;
                                return;
                            } else
                                num--;
                        }
                    }
                }
            }
            // Reached only when no image matched the requested occurrence.
            myApp.ChannelControl(1234, 0, "ERROR couldn't find keyImage! " + imageID);
        } else if (imageID != null) {
            // normal case, going by ImageID
            parent.myApp.clientLog("imagedid not null");
            ERImage pImg = null;
            ERSeries ser = null;
            for (int i = 0; i < m_pDoc.NumStudies(); i++) {
                ERStudy sty = m_pDoc.GetStudy(i);
                for (int j = 0; j < sty.NumSeries(); j++) {
                    parent.myApp.clientLog("compare:\n"
                            + sty.GetSeries(j).GetSeriesUID() + "\n"
                            + seriesID + "\n"
                            + (sty.GetSeries(j).GetSeriesUID() == seriesID) + "|"
                            + (sty.GetSeries(j).GetSeriesUID().equals(seriesID)));
                    if (sty.GetSeries(j).GetSeriesUID().equals(seriesID)) {
                        parent.myApp.clientLog("a match");
                        ser = sty.GetSeries(j);
                        parent.myApp.clientLog("ser not null?" + ser);
                        break;
                    }
                }
                if (ser != null) {
                    break;
                }

            }
            parent.myApp.clientLog("ser not null?" + ser);

            if (ser == null) {
                return;
            }
            parent.myApp.clientLog("String is: |" + imageID + "| length:" + imageID.length());
            parent.myApp.clientLog("int is: " + Integer.parseInt(imageID));

            // In this branch imageID is an index into the matched series; non-numeric text throws
            // NumberFormatException.
            pImg = ser.GetImage(Integer.parseInt(imageID));

            parent.myApp.clientLog("img is: " + pImg);

            SelectSeries(pImg);
            parent.myApp.clientLog("GoToLocalSeries");
        } else if (seriesID != null) {

            // here we go to Series thumbnail selector
            ERSeries ser = null;
            // A series ID alone opens the first image of the first matching series.
            for (int i = 0; i < m_pDoc.NumStudies(); i++) {
                ERStudy sty = m_pDoc.GetStudy(i);
                for (int j = 0; j < sty.NumSeries(); j++) {
                    if (seriesID.equals(sty.GetSeries(j).GetSeriesUID())) {
                        ser = sty.GetSeries(j);
                        break;
                    }
                }
                if (ser != null)
                    break;
            }

            if (ser == null)
                return;

            SelectSeries(ser.GetImage(0));
            parent.myApp.clientLog("GoToLocalThumbnail");

        }
    }

    public int GetStudyCount() {
        return m_pDoc.NumStudies();
    }

    /**
     * Counts series across all studies, without header tiles.
     */
    public int GetSeriesCount() {
        int count = 0;
        for (int i = 0; i < m_pDoc.NumStudies(); i++) {
            ERStudy sty = m_pDoc.GetStudy(i);
            count += sty.NumSeries();
        }
        return count;
    }

    /**
     * creation is true while creator is being drawn by the user; annotation is the saved
     * annotation currently being edited. At most one of them is active after annotationMode.
     */
    public boolean creation = false;
    private AnnotationBase creator = null;
    public AnnotationBase annotation = null;
    /**
     * Floating thumbnail dragged under the cursor; created by InitializeCursorThumbnailRender.
     */
    ERThumbnail m_wThumbnail;

    /**
     * Fits an annotation to the image area below the header and to the current camera and
     * orientation, then recomputes its geometry. Hit tests and input handlers call this first, so
     * they work with current coordinates.
     */
    public void positionAnnotation(AnnotationBase a) {
        if (a != null) {
            a.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            a.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
            a.UpdateGeometry();
        }
    }

    public void positionAnnotation() {
        positionAnnotation(annotation);
    }

    public AnnotationBase Creator() {
        return creator;
    }

    /**
     * Unselects and forgets the edited annotation and then notifies the app.
     */
    public void annotationDeselect(){
        if (annotation == null) return;
        annotation.select(false, this);
        annotation = null;
        m_Host.myApp.AppControl(7, 0, "");
    }

    @Deprecated
    public int getAnnotationCount() {
        if (m_pImage != null)
            return m_pImage.getAnnotations().size();
        return 0;
    }

    /**
     * Finishes a new annotation. It closes the annotation menu, turns annotations on (clearing the
     * selection if they were off), stores the annotation on the image, and sends it with a
     * "studyUID|seriesUID|ordinal" key. It then selects it for editing.
     */
    public void saveAnnotation(AnnotationBase a) {
        ((ERSeriesHeader)m_wSeriesHeader).forceCloseAnnotationMenu();
        // making annotations visible
        if(!show_annotations)
            m_pImage.selectedAnnIndex = -1;
        // The header button is updated after this, so it reflects the forced-on state.
        show_annotations = true;
        ((ERSeriesHeader)m_wSeriesHeader).showAnnotations(show_annotations);
        creation = false;
        creator = null;
        m_pImage.addAnnotationRELOADED(a);
        myApp.AppControl(7, 0, "");
        myApp.ChannelControl(21, 0,
                new Object[]{m_pImage.GetParentSeries()
                        .GetParentStudy().GetStudyUID()
                        + "|"
                        + m_pImage.GetParentSeries()
                        .GetSeriesUID()
                        + "|"
                        + m_pImage.nOrdinal, a});

        // select currently saved annotation
        m_Host.myApp.AppControl(12, 0, "");
        annotation = a;
        a.select(true, this);
    }


    public ERImage getImage(){
        return m_pImage;
    }

    /**
     * Abandons any unfinished creation and closes any edited annotation, then starts a creator for
     * the code given. 1 is arrow; 2 is area; 3 is ellipse area; 4 is ellipse light, which is bound
     * to the image; 5 is ruler; 6 is Coban. 0 and any other code leave no creator.
     */
    public void annotationMode(int a) {
        myApp.clientLog("checking for creation in progress... "+(creation || annotation != null));
        if (creation){
            myApp.clientLog("an annotation is not finished yet, deleting");
            creator = null;
            creation = false;
        }
        if (annotation != null) {
            myApp.clientLog("an annotation is edited, closing");
            annotationDeselect();
        }
        if (a != 0)
            myApp.AppControl(12, 0, "");
        if (a == 1) {
            creation = true;
            creator = new AnnotationArrow(m_Host, this);
            creator.SetRenderer(renderer);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
        } else if (a == 2) {
            creation = true;
            creator = new AnnotationArea(m_Host, this);
            creator.SetRenderer(renderer);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
            // Measuring annotations show pixels when the image has no metrics and physical units
            // otherwise.
            creator.setSufix(m_pImage.m_bNoMetrics ? " px" : " mm2");
        }  else if (a == 3) {
            creation = true;
            creator = new AnnotationEllipseArea(m_Host, this);
            creator.SetRenderer(renderer);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
            creator.setSufix(m_pImage.m_bNoMetrics ? " px" : " mm2");
        } else if (a == 4) {
            creation = true;
            creator = new AnnotationEllipseLight(m_Host, this);
            creator.SetRenderer(renderer);
            creator.SetImage(m_pImage);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
        }  else if (a == 5) {
            creation = true;
            creator = new AnnotationRuler(m_Host, this);
            creator.SetRenderer(renderer);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
            creator.setSufix(m_pImage.m_bNoMetrics ? " px" : " mm");
        } else if (a == 6) {
            creation = true;
            creator = new AnnotationCoban(m_Host, this);
            creator.SetRenderer(renderer);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
            creator.setSufix(" deg");
        } else if(a == 0){
            creator = null;
            creation = false;
        }
    }

    /**
     * Cursor rendering hides study headers by zeroing their height; leaving it restores the height
     * from the series header height.
     */
    void SetCursorRender(boolean cursor) {
        if (cursor) {
            studyHeaderHeight = 0;
            bCursorRender = true;
        } else {
            studyHeaderHeight = seriesHeaderHeight;
            bCursorRender = false;
        }
    }

    /**
     * Builds a hidden tile view for the dragged thumbnail with a 1x1 grid and the thumbnail's
     * image. It gives the tile a square thumbnail widget sized from the thumbnail's width at the
     * last click point, adds it to the host and registers it as the cursor render. pointClick must
     * have been set by MouseDown or TouchBegin.
     */
    void InitializeCursorThumbnailRender(int nSelection) {
        // Runs only for the sidebar tile or while the sidebar is open.
        if (m_Host.getSidebarTile() != this && !m_Host.b_sidebarOpen) return;

        // Create a (not visible) tilview to present the data
        ERWidget parent = new ERTileView(m_Host, myApp, false, true);
        ((ERTileView)parent).bCursorRender = true;
        // The index is stored both here and on the host's cursor-render tile below, so either can
        // find the dragged tile.
        nIdx = nSelection;

        ((ERTileView)parent).m_nSelectorCols = 1;
        ((ERTileView)parent).m_nSelectorRows = 1;
        ((ERTileView)parent).m_pImage = thumbtiles[nSelection].thumbnail.GetImage();

        m_wThumbnail = new ERThumbnail(m_Host, parent,
                true, thumbtiles[nSelection].thumbnail.bVisible, thumbtiles[nSelection].thumbnail.GetImage(), false);
        m_wThumbnail.SetRenderer(renderer);
        m_wThumbnail.m_Parent.SetRenderer(renderer);

        ERThumbnail thumb = thumbtiles[nSelection].thumbnail;
        // The floating tile starts at the click point with a square size equal to the thumbnail
        // width.
        m_wThumbnail.m_Parent.Resize(pointClick.iX(), pointClick.iY(), thumb.Width(), thumb.Width());
        m_wThumbnail.Resize(m_wThumbnail.m_nPosX, m_wThumbnail.m_nPosY, thumb.Width(), thumb.Width());



        m_Host.children.add(m_wThumbnail.m_Parent);

        // The host's cursor-render tile is then started in grid mode, so its single tile is drawn
        // as a thumbnail.
        m_Host.SetCursorRender(parent);

        ((ERTileView)m_Host.m_wCursorRender).nIdx = nSelection;
        ((ERTileView)m_Host.m_wCursorRender).SeriesSelectorView();
    }

    /**
     * Moves the floating tile to the pointer, keeping its size.
     */
    void UpdateCursorRenderPosition(int x, int y) {
        ((ERTileView)m_wThumbnail.m_Parent).bCursorRender = true;
        m_wThumbnail.m_Parent.Resize(x, y, m_wThumbnail.m_Parent.Width(), m_wThumbnail.m_Parent.Height());
    }

	//drop the series thumbnail rendered as the cursor onto the tile under the given point
	void DropCursorRenderThumbnail(int x, int y) {
		//sends event to finalize selection based on current mouse coords

		m_Host.m_wCursorRender = null;
		// Ends a cursor drag: it clears the cursor render, finds the tile under the point and,
		// when it is a different tile, opens there every thumbnail whose object UID matches the
		// dragged image.
		SetCursorRender(false);
		//get mainview
		ERMobileView host = m_Host;

		//get tile at this location
		ERTileView tile = host.getTileAtPoint(x, y);

		if (tile != null && tile != this) {
			ERImage img = m_wThumbnail.GetImage();
			for (int cSeries = 0; cSeries < numThumbTiles; cSeries++) {
				if (!thumbtiles[cSeries].header) {
					ERThumbnail curThumb = thumbtiles[cSeries].thumbnail;
					if (img.GetObjectUID() == curThumb.GetImage().GetObjectUID()) {
						tile.SelectSeries(curThumb.GetImage());
					}
				}
			}
		}
		// The destination marker is cleared whether or not a drop happened.
		m_Host.m_selectedSeriesTile = null;
	}

	/**
	 * Applies the thumbnail last picked in the sidebar to the tile marked as the destination, then
	 * clears the marker. Nothing happens without both a destination and a picked thumbnail.
	 */
	void  SetSeriesWithThumbnailPanelClick() {
		//sends event to finalize selection based on current mouse coords
		if (m_Host.m_selectedSeriesTile != null) {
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

	/**
	 * The series header starts hidden and inactive; mode changes switch it on and off.
	 */
	@Override
	protected void makeChildren() {
		m_wSeriesHeader = new ERSeriesHeader(m_Host, this, false, false);
		children.add(m_wSeriesHeader);
	}

	///Updating function. Will dispatch update to view
	///pDoc passed in here is the final authority on this tile view's document
	@Override
	protected void UpdateViewSelf(ERDoc pDoc) {
		// The overlay text is cleared each frame, so it shows only while the document is
		// preparing.
		overlayTextTopLeft = null;
		if (renderer == null)
			return;//sanity check: recipient of GL context from main view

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

		// Status mapping: -2 is slice, 1 is loading or preparing, 2 is selector, 3 is error, and
		// anything else is empty.
		if (pDoc == null || pDoc.NumStudies() == 0) //if no doc, or there is no study within...
			m_DisplayMode = ERMobileView.EDisplayMode.DMEmpty;
		else

			switch (pDoc.GetStatus())//...else, we have a study within.
			{
			case -2: //...we are ready to view studies...
				m_DisplayMode = ERMobileView.EDisplayMode.DMSlice;
				break;

			case 1:
				m_DisplayMode = pDoc.isCooking() ? ERMobileView.EDisplayMode.DMStudyPreparing : ERMobileView.EDisplayMode.DMStudyLoad;
				break;

			// Entering status 2 from an error, loading, empty or preparing mode starts fully in
			// the grid with the transition at 1; other modes are kept.
			case 2: //...series not yet selected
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
			// Runs the stored request only once the document stopped changing, or at once for a
			// standalone parent.
			GoToLocal();
		}

		// The renderer is bound to this tile for the frame; UpdateViewChildren releases it with
		// setUser(null).
		renderer.setUser(this);

		// Clears the whole tile to the shared background colour before any mode draws.
		renderer.RenderSolidRect(bgcolor, 1.f);

		if (m_DisplayMode == ERMobileView.EDisplayMode.DMSlice ||
				m_DisplayMode == ERMobileView.EDisplayMode.DMSeriesSelect) //Slice and Selector view
		{
			if (m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) {
				RenderSlice();
				//if we are being hovered over as a desination tile draw this tile in translucent area highlight colour 
				if (m_Host.m_selectedSeriesTile != null && m_Host.m_selectedSeriesTile == this) {
					// A slice tile marked as the drop destination gets a translucent highlight
					// over the image.
					renderer.RenderSolidRect(highlightedcolor, 0.33f);
				}
			} else {
				//If the sidebar is not open render a selector panel as normal
				//or if it is open AND this mainview's tiles are being front rendered OR the current tile
				//is being selected as a destination for the thumb clicked in the sidebar
				if (m_Host.b_sidebarOpen == false || m_bIsSidebar == true || bCursorRender == true) {
					// The scrollbar is drawn before the grid and the pinned header last, so the
					// header covers tiles scrolled under it.
					RenderScrollBar();
					RenderSeriesSelector(m_pImage, m_fStartRow);
					RenderSticky();
				} else {//if the sidebar is open then render the current tile in  'is selected' mode
					//if this tile is the destination tile currently selected in the main view to accept the clicked thumbnail then highlight it
					if (m_Host.m_selectedSeriesTile != null && m_Host.m_selectedSeriesTile == this) {
						// With the sidebar open, a main tile in grid mode draws only a solid
						// highlight when it is the destination.
						renderer.RenderSolidRect(highlightedcolor, 1.f);
					}
				}
			}
		} else if (m_DisplayMode == ERMobileView.EDisplayMode.DMLocalizerSelect) {
			// Localizer picking draws the faded image with the localizer thumbnails laid over it.
			RenderPIPSelector(m_pImage, m_fStartRow, m_PIPPos);

		} else if (m_DisplayMode == ERMobileView.EDisplayMode.DMStudyLoad) //Loading study - render welcome text
		{
			if (m_pERViewport != null) {
				// Loading draws the welcome screen in character units anchored near the
				// bottom-right corner, and the scale and translate are removed again after
				// drawing.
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

				DrawWelcomeOverlayText();
				renderer.PostProj().Redo();
			}
		} else if (m_DisplayMode == ERMobileView.EDisplayMode.DMEmpty || m_DisplayMode == ERMobileView.EDisplayMode.DMError) {
			// The empty and error modes use the same welcome drawing; here m_pERViewport is used
			// without a null check.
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

		// The debug overlay only schedules clearing of the debug text; nothing is drawn by this
		// call.
		if (m_bDisplayDebug)
			DrawDebugOverlayText();

		//if we're asked to render an annotation, update annotation
		if (creator != null) {
			// A creator in progress is drawn over everything else in the tile.
			creator.UpdateViewGC(this);
		}


		// Flip finishes the tile's drawing for this frame.
		renderer.Flip();
	}

	/**
	 * Only the series header is drawn as a child, and only in slice and localizer modes;
	 * thumbnails and study headers are drawn by RenderThumbnailTiles.
	 */
	@Override
	protected void UpdateViewChildren(ERDoc pDoc) {
		if (renderer == null)
			return;//sanity check: recipient of GL context from main view

		if (m_DisplayMode == ERMobileView.EDisplayMode.DMSlice || m_DisplayMode == ERMobileView.EDisplayMode.DMLocalizerSelect) {

			renderer.setView(m_wSeriesHeader.PosX(), m_wSeriesHeader.PosY(), m_wSeriesHeader.Width(), m_wSeriesHeader.Height());
			m_wSeriesHeader.UpdateView(null);
			renderer.Flip();
		}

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
		m_Host.myApp.AppControl(7, 0, "");
	}
	/**
	 * Derives header heights from the font size and grid size from the screen. Cameras are created
	 * or resized, layouts rebuilt, annotation geometry invalidated and the slice zoom kept. For
	 * example, 1000 x 800 px at 100 PPI with a 56 px header gives a 12.46 in diagonal, a 2.33 in
	 * thumb, 4 columns and 3 rows.
	 */
	@Override
	protected void ResizeSelf() {

		//get the base text height for static text
		seriesHeaderHeight = 4 * ERSettings.FONT_SIZE;
		// The study header maximum and current height start equal to the series header height.
		studyHeaderHeightMax = seriesHeaderHeight;
		studyHeaderHeight = seriesHeaderHeight;

		//determine global series thumb size
		//calculate how many thumbs can fit in a row factoring out text height in both height and width
		Vector3f vScreenSize = new Vector3f(m_nWidth, m_nHeight - seriesHeaderHeight, 0);
		//use diagonal measurement to calculate size of thumb to fit into as the max size has no real relation to the screen's width/height ratio
		float fScreenDiagonalSize = vScreenSize.len() / ERSettings.PPI;
		// The base thumb is 0.85 in on screens up to a 3.5 in diagonal, plus 0.165 in per extra
		// inch.
		float fThumbSize = 0.85f;//thumb size
		if (fScreenDiagonalSize > 3.5f) { //screen is bigger than base size
			fThumbSize += 0.165f * (fScreenDiagonalSize - 3.5f); //progressively increase its size with the screen size
		}

		// Cell counts come from the thumb size in pixels, with at least one row and one column.
		int nWantCols = (int) (m_nWidth / (fThumbSize * ERSettings.PPI));

		int nWantRows = (int) ((m_nHeight - seriesHeaderHeight) / (fThumbSize * ERSettings.PPI));
		int nCols = JMathUtils.JMax(1, nWantCols);
		int nRows = JMathUtils.JMax(1, nWantRows);

		// Integer estimates of how many rows fit if cells were as tall as the column width, and
		// vice versa; the larger of each pair is kept so square cells fill the space.
		int nRowsForCols = (m_nHeight - seriesHeaderHeight) / (m_nWidth / nCols - 1);
		int nColsForRows = m_nWidth / ((m_nHeight - seriesHeaderHeight) / nRows - 1);

		//calculate rows and cols to break this area into, based on the series element size


		//if not a thumb render selector
		//select as many rows as we need to use the available space to its full, while keeping the aspect ratio at 1
		//as this is a heavy calculation, check for a vcursor render flag (currently being dragged between tiles by user) and avoid it if a cursor render is in progress
		if (bCursorRender == false) {
			// A cursor-render tile skips this and keeps a single cell.
			m_nSelectorRows = JMathUtils.JMax(nRowsForCols, nRows);
			m_nSelectorCols = JMathUtils.JMax(nColsForRows, nCols);
		} else {
			m_nSelectorRows = 1;
			m_nSelectorCols = 1;
		}

		//initialize viewports
		Vector3f pos = new Vector3f(0, 0, -100.f);
		Matrix4x4f mOrient = new Matrix4x4f();
		mOrient.r1(1, 0, 0);
		mOrient.r2(0, 1, 0);
		mOrient.r3(0, 0, 1);

		// Cameras are created the first time the width is positive and only resized afterward, so
		// view state survives resizes.
		if (m_pERViewport == null) {
			if (m_nWidth <= 0) {
				return; //window not ready
			}

			m_pERViewport = new ERCamera(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight, pos, mOrient, false, (float) (m_nHeight - seriesHeaderHeight) / m_nWidth, 512.f);

			if (m_pImage != null)
				m_pERViewport.ResetToSlice(m_pImage, m_nOrientation, 15, false);

			// The cell camera's aspect ratio matches one grid cell.
			m_pThumbViewport = new ERCamera(m_nPosX, m_nPosY, m_nWidth / m_nSelectorCols, m_nHeight / m_nSelectorRows, pos, mOrient, false, (float) (m_nHeight / m_nSelectorRows) / (m_nWidth / m_nSelectorCols), 512.f);
		} else {
			m_pERViewport.ChangeCanvasSize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight, -1);
			m_pThumbViewport.ChangeCanvasSize(m_nPosX, m_nPosY, m_nWidth / m_nSelectorCols, m_nHeight / m_nSelectorRows, -1);
		}
		// Layouts must be rebuilt after the cell counts change, since tile positions come from
		// them.
		UpdateLayoutParams();

		GeometryChanged();

		//int zoom to match new height, but only if I'm a slice
		updateZoom();

		if (scrollbar != null)
			scrollbar.ResizeSelf();

	}

	/**
	 * Keeps the apparent image size when the slice area's height changes by zooming by new height
	 * / old height; for example, 500 px to 400 px zooms by 0.8 about the centre. Outside slice
	 * mode, or with a zero old height, it only records the current height.
	 */
	private void updateZoom() {
		if (m_DisplayMode != ERMobileView.EDisplayMode.DMSlice) {
			m_nLastHeight = m_nHeight - seriesHeaderHeight;
			return;
		}

		if (m_nLastHeight == 0 || m_nHeight == 0) { //illegal old height, so just take current
			m_nLastHeight = m_nHeight - seriesHeaderHeight;
			return;
		}

		float factor = (m_nHeight - seriesHeaderHeight) / m_nLastHeight;
		m_nLastHeight = m_nHeight - seriesHeaderHeight;
		myApp.clientLog("updating zoom level");
		if (JMathUtils.JAbs(factor - 1.0f) > 0.001f)
			m_pERViewport.Zoom2DFactor(m_InvOrientationTransform, new Vector3f(), factor, m_pImage);
	}

	/**
	 * Float, so the zoom factor division above is not integer division.
	 */
	private float m_nLastHeight = 0;

	/**
	 * Places the series header at the top of the tile and rebuilds the thumbnails. InitERData
	 * skips an unchanged document, so ArrangeAllThumbs is called explicitly to re-place tiles at
	 * the new size.
	 */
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
	/**
	 * Reads "<annotations 0/1>|<linking 0/1>|<rest>" as written by GetAugmentedDescription; for
	 * example, "1|0|desc" shows annotations, turns linking off and stores "desc". Text without two
	 * "|" separators or with non-numeric flags throws.
	 */
	public void SetLoadedHangingDescription(String s){
		myApp.clientLog("SetLoadedHangingDescription "+s);
		// Null, empty and the literal "null" all clear the description.
		if(s == null || "".equals(s)){
			m_sLoadedHangingDescription = "";
		}else{
			if(s.equals("null")){
				m_sLoadedHangingDescription = "";
			}else{
				//show annotation flag
				int bool = Integer.parseInt(s.substring(0,s.indexOf("|")));
				s = s.substring(s.indexOf("|")+1);
				// The annotation flag comes first, matching the order GetAugmentedDescription
				// prepends in.
				showAnnotations(bool==1);
				//linking flag
				bool = Integer.parseInt(s.substring(0,s.indexOf("|")));
				s = s.substring(s.indexOf("|")+1);
				SetLinking((bool==1)); //true if linking was used when saving
				m_sLoadedHangingDescription = s;
			}
		}
	}

	//add relavant properties to the standard hangingprotocol session saving summary string
	//this keeps the slice position, linking and annotations in the session save
	public String GetAugmentedDescription() {
		// Outside slice mode there is no image state to save, so null is returned.
		if(m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) {
			// The linking flag is prepended first and the annotation flag last, so the annotation
			// flag ends up at the front.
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
		// Stores the series description without the annotation and linking flags.
		if(m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) {
			m_sLoadedHangingDescription = m_pImage.GetParentSeries().GetAugmentedSeriesDescription(myApp);
		}
		else
			m_sLoadedHangingDescription = "";
	}

	//// Touch Interaction Data


	public static int MAXTOUCHES=3;
	/**
	 * One touch record per finger, up to three; each holds down, current and previous positions in
	 * four coordinate forms.
	 */
	ERTouch m_Touches[]= new ERTouch[MAXTOUCHES];
	/**
	 * The long-press, double-click and wheel-end timers are created in setup and fire through the
	 * host app's timer service.
	 */
	ERTimer lpresstimer, dclicktimer, scrolltimer;

	/**
	 * Object-space y where series scrolling last stepped; ScrollSeries measures drag distance from
	 * here.
	 */
	float m_fLastScrollPos;     //< Previously recorded scroll posit
	static float fClickTolerance = 0.12f;
	/**
	 * -1 marks a gesture that has just started; the first drag event then only records a baseline.
	 */
	float m_fLastDistance;      //< Previously recorded distance (used in pinch)
	private boolean bRightClick;
	private boolean m_bWaitingForDoubleClick;
	private boolean m_bDoubleClicked;

	/**
	 * Inches of drag per image step when scrolling through a series.
	 */
	static float fScrollStepSize = 0.18f;
	static float fZoomScaler = 0.10f;
	/**
	 * Milliseconds within which a release still counts as a tap.
	 */
	static float fClickTime = 200;
	/**
	 * Releases sooner than this after the timestamp are treated as swipes.
	 */
	static float fSwipeTime = 500f;
	//tap detection
	static float fScrollToleranceDefault = 1.0f; //scolling pan by a finger
	/**
	 * Width, in inches, of the edge bands used for flips, series scrolling and rotation.
	 */
	static float fScrollTolerance = fScrollToleranceDefault;
	private boolean bTouching;
	private Vector3f m_LastCenter;
	private int rulerPoint;

	/**
	 * True while wheel scrolling is recent; it holds back the row snapping until scrolltimer
	 * clears it.
	 */
	private boolean m_bWheeling;

	/**
	 * Runs from the constructor, before Initialize. Touch records must exist before any input
	 * arrives, and the timers need m_Host.
	 */
	private void setup() {

		bRightClick = false;
		m_bWaitingForDoubleClick = false;
		bTouching = false;
		m_bWheeling = false;
		rulerPoint = -1;
		m_bDoubleClicked = false;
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

		// Fires a while after the last wheel event: it clears m_bWheeling and requests a frame, so
		// snapping can resume.
		scrolltimer = m_Host.MyApp().getERTimer(new ERRunnable(){
			@Override
			public void Run(){
				TriggerAnimation();
				m_bWheeling= false;				
			}});
	}
	//add touch/click of mouse
	@Override
	protected boolean MouseDown(int x, int y, int button) {
		// Input priority: an annotation being created takes the press, then the edited annotation.
		// If the edited annotation declines, it is deselected and the press continues as a normal
		// touch on slot 0.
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
			// dragstate 1 is set even when the annotation declines, so moves keep arriving until
			// release.
			dragstate = 1;
			positionAnnotation();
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
			// The mouse always uses touch slot 0.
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

		// Releasing ends any scroll gesture, so the next press can choose between scrolling and
		// dragging again.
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
			// A release with dragstate 1 or 3 records the end point before deciding whether it was
			// a click.
			UpdateTouch(0,1, x, y, 0.0f);
			// Only left or right presses can click; the middle button is used for scrolling.
			if(bLeftMouseDown||bRightMouseDown){
				bRightClick = bRightMouseDown;
				SingleClick();
			}
		}
		//move out of FSM
		TouchEnd();

		switch(button){
		case 0: bLeftMouseDown = false; 
			// A cursor drag that started elsewhere and ends on a left release here still needs its
			// thumbnail dropped.
			if(m_Host.m_wCursorRender != null) //if a series drag was initiated entering this window and ending in it we still need to drop the cursor thumbnail
				DropCursorRenderThumbnail(x, y);
			break;
		case 1: bRightMouseDown = false; break;
		case 2: bMiddleMouseDown = false; break;
		}
		dragstate = 0;
		return true;
	}




	/**
	 * Locks the current gesture into scrolling once chosen, until the press ends.
	 */
	boolean bScrolldrag = false;

	//compare the last touch movement along the scrolling axis with the movement across it
	boolean IsScrollingNotDragging(){
		// Compares the last movement along the scroll axis with the movement across it: vertical
		// normally, horizontal for a horizontal sidebar. For example, a movement of (0.02, 0.1)
		// counts as scrolling in the vertical case.
		Vector3f delta = m_Touches[0].Current(1).sub(m_Touches[0].
				Previous(1));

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
		// Wheel events routed from a child are handled the same way as this widget's own wheel
		// events.
		ScrollWheelHandler(x,y,nDirection);
		return true;
	};
	
	//------------------------------------------------------------------

	@Override
	protected boolean MouseMove(int x, int y, int button) {

		// Any move closes the series header's annotation menu before other handling.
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
		// While the scrollbar is being dragged, moves over the tile are swallowed.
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
			// A dragged cursor thumbnail follows the pointer.
			UpdateCursorRenderPosition(x,y);
		}

		// Hovering an active area posts message 3 with the area code in z; codes come from
		// OnHotSpot.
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
			
		// dragstate doubles as the pointer count: mouse presses set it to 1 and touch sets the
		// finger count.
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
			// Buttons form a mask: 1 left, 2 right, 4 middle; SingleDrag branches on the combined
			// value.
			if (bLeftMouseDown)
				nWhichButtons += 1;
			if (bRightMouseDown)
				nWhichButtons += 2;
			if (bMiddleMouseDown)
				nWhichButtons += 4;

			// Drags act only while no cursor thumbnail is being dragged.
			if (pointerCount == 1 && m_Host.m_wCursorRender == null) { //Scrolling
				float fHeaderHeight = 0;

				// a drag starting in the header always scrolls
				Vector3f clickpos = m_Touches[0].Current(1);
				// In the sidebar, a movement across the scroll axis before any scrolling picks the
				// thumbnail under the pointer, which starts a cursor drag; otherwise the gesture
				// is locked as a scroll.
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
	/**
	 * Wheeling ends editing of the current annotation before scrolling.
	 */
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
		// pointClick is set before anything else, because a later thumbnail pick uses it to place
		// the cursor tile.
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
		// Every finger's down position and timestamp are recorded, and dragstate becomes the
		// finger count.
		int nTouches = te.n;
		for (int i = 0; i < nTouches; i++) { //For every finger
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
		// Touch release always runs click detection, unlike the mouse path, which requires
		// dragstate 1 or 3.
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
		// A cursor drag ends on release at the first finger's position.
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

		
		// While the scrollbar is being dragged, finger moves over the tile are swallowed.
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

	// Each finger's current position is stored, followed by its previous one.
	int nTouches = te.n;
	for (int i = 0; i < nTouches; i++) 
	{
		int curx = te.x[i];
		int cury = te.y[i];
		UpdateTouch(i, 1, curx, cury, 0); 
		UpdateTouch(i, 2, prevTE.x[i], prevTE.y[i], 0);
		// This second write replaces the one from prevTE, so the stored previous position is the
		// last one this tile recorded.
		UpdateTouch(i, 2, prevx[i], prevy[i], 0);
		prevx[i] = curx;
		prevy[i] = cury;
	}

	// The scroll-or-pick decision matches MouseMove, but here a scroll only sets the lock; the
	// actual drag is dispatched below.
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

	// Cursor-render tiles ignore drags; one finger drags, two pinch, and three rotate.
	if(!bCursorRender){
		switch (dragstate) {
		case 1:
			SingleDrag(-1);
			break;
		case 2:
			DoubleDrag();
			break;
		case 3:
			TrippleDrag();
		default:
			break;
		}
	}
		return true;
	}
	
	
	/**
	 * Stores a touch point in four forms in slot nTouch: [0] pixels relative to the tile (below
	 * the header in slice mode), [1] -1 to 1 with y up, [2] pixel offset from the centre with y
	 * up, and [3] the normalised point, both last rotated into the unrotated frame. For example, a
	 * 400 x 300 area and point (300, 75) give [1] = (0.5, 0.5).
	 */
	private void UpdateTouch(int nTouch, int nWhich, float x, float y, float z) {
        // nWhich: 0(down) 1(current) 2(previous)
		//  device screen coords + OGL coords + object coords
        if (nTouch < 0 || nTouch >= MAXTOUCHES)
                return;
        // nWhich 0, 1 and 2 are down, current and previous; other values are ignored.
        if (nWhich < 0 || nWhich > 2)
                return;

        // On this device type, incoming positions are doubled before use.
        if(ERSettings.DEVICE_TYPE == ERMobileView.EDeviceType.DT_IPHONE_RETINA){
        	x = 2.0f * x;
        	y = 2.0f * y;
        }
        x -= this.PosX();
        y -= this.PosY();
        int h;
        // In slice mode, y is measured from under the series header and normalised against the
        // reduced height.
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

        // The rotated forms let drags act in image directions whatever the tile orientation.
        m_Touches[nTouch].vCoords[nWhich][2] = m_InvOrientationTransform.tra(tmp);
        m_Touches[nTouch].vCoords[nWhich][3] = m_InvOrientationTransform.tra(m_Touches[nTouch].vCoords[nWhich][1]);

        // Any current or previous update marks the slot as dragging, which pauses snapping and
        // corrections through IsActive.
        if (nWhich > 0)
                m_Touches[nTouch].bDragging = true;

        // cancel click'n hold if necessary
        if (nWhich == 1 && m_Touches[nTouch].bClicking) {
                // Moving more than 0.12 inch from the down point cancels the long press; at 160
                // PPI that is 19.2 px.
                float d = m_Touches[nTouch].vCoords[1][0].sub(m_Touches[nTouch].vCoords[0][0]).len();
                if (d > fClickTolerance*ERSettings.PPI){
                	lpresstimer.Cancel();
                	m_Touches[nTouch].bClicking = false;
                }
        }

        // set up timer for click'n'hold
        if (nTouch == 0 && nWhich == 0) { // first touch down
                // The first finger's down resets dragging, arms the long-press timer and sets the
                // series scroll baseline.
                m_Touches[nTouch].bDragging = false;
                m_Touches[nTouch].bClicking = true;
                lpresstimer.Schedule((int)(ERSettings.LONG_CLICK_SPEED));
                m_fLastScrollPos = m_Touches[nTouch].vCoords[nWhich][2].y;
        }
        if (nWhich == 0) {
        	// Any down resets the gesture baseline, so the next drag event only records a start.
        	m_fLastDistance = -1;
        }
	}
	
	private void TimestampTouch(int nTouch) {
		// Only slots below MAXTOUCHES - 1, that is 0 and 1, are timestamped.
		if (nTouch < 0 || nTouch >= MAXTOUCHES - 1)
			return;
		long t = m_GlobalTimeStamp.Elapsed();
		m_Touches[nTouch].TimeStamp(t);
	}
	/**
	 * The timer is cancelled after the action, so a held touch triggers it once.
	 */
	private void OnLongPressTimer() {
		PerformLongClick();
		lpresstimer.Cancel();
	}
	/**
	 * In grid mode, a long press toggles multi-selection. Leaving it clears the selection;
	 * entering it needs this to be the only active tile and a thumbnail under the press point,
	 * which becomes the first selected one.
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
				// Multi-selection is refused while more than one tile is active.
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

	/**
	 * Ends the gesture for all fingers and cancels any pending long press.
	 */
	private void TouchEnd() {
		for (int i = 0; i < MAXTOUCHES; i++) {
			m_Touches[i].bDragging = false;
		}
		lpresstimer.Cancel();
	}

	/**
	 * Classifies a release. A tap is a release within fClickTime of the timestamp while the touch
	 * is still a click. The first tap arms the double-click timer, and a second tap before it
	 * fires marks a double click; OnDoubleClickTimer then acts.
	 */
	private void SingleClick() {
		lpresstimer.Cancel();
		
		Vector3f swipe = new Vector3f(0, 0, 0);
		boolean bSwiping = false, bClicking = false;
		long passed_global = m_GlobalTimeStamp.Elapsed();
		if (passed_global - m_Touches[0].global_ms < fSwipeTime) {
			// swipe!
			bSwiping = true;
			swipe = m_Touches[0].Current(3).sub(m_Touches[0].Down(3));
		
		}
		// Movement past the click tolerance cleared bClicking in UpdateTouch, so such releases are
		// not taps.
		if (m_Touches[0].bClicking &&
			passed_global - m_Touches[0].global_ms < fClickTime)
			bClicking = true;

		if (bClicking) {
			// A second tap while waiting only sets the flag; the action runs when the timer fires.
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
	 * The timer decides between single and double click after DOUBLE_CLICK_SPEED, then ends the
	 * wait.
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
	 * In slice mode, a right double click inverts window/level; in a PIP box, it switches the PIP
	 * on or off at that corner. Otherwise it opens the nearest annotation under the point for
	 * editing, or else flips the image in an edge band or resets the view. In grid mode it opens
	 * or toggles the thumbnail under the point.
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
				// Double clicking the shown PIP corner hides it; double clicking the other corner
				// moves it there.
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
						float mindist = 100000000;
						for(int i = 0; i < bases.size(); i++){
							AnnotationBase a = bases.get(i);
							positionAnnotation(a);
							// A distance of -1 means the annotation was not hit; ties go to the
							// later annotation.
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
				// pix / ogl is the half-size in pixels, so subtracting |pix| gives the distance to
				// the nearer edge. For example, a half-width of 200 with x_pix -180 and x_ogl -0.9
				// gives 20 px from the edge.
				float x_pixfromedge = (x_pix / x_ogl) - Math.abs(x_pix);
				float y_pix = m_Touches[0].Down(2).y;
				float y_ogl = m_Touches[0].Down(3).y;
				float y_pixfromedge = (y_pix / y_ogl) - Math.abs(y_pix);
				// The ruler is only asked about the point; its answer is not used here.
				m_pRuler.IsProjPointOn(m_Touches[0].Current(1), bTouching);
				// Left and right bands flip in x and take precedence; top and bottom bands flip in
				// y; anywhere else resets the view and its linked tiles.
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
				// A thumbnail in the sidebar tile itself does nothing on double click.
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

	private void PerformSingleClick() {
		if (!ValidViewport()) {
			return;
		}
		switch(m_DisplayMode){
			case DMSlice:{
				// clicking the active PIP area opens the PIP selector
				EPIPPosition PIPClick = CoordsInPIP(m_Touches[0].Current(1));
				if (m_PIPPos != EPIPPosition.PIP_NONE && m_PIPPos == PIPClick) {
					// Without a selected localizer, the tile becomes the drop destination instead.
					if(!ToPIPSelector()){
						m_Host.m_selectedSeriesTile = this;
					}
				} else {
					float x_pix = m_Touches[0].Down(2).x;
					float x_ogl = m_Touches[0].Down(3).x;
					// Same edge-distance calculation as in PerformDoubleClick.
					float x_pixfromedge = (x_pix / x_ogl) - Math.abs(x_pix);
					float y_pix = m_Touches[0].Down(2).y;
					float y_ogl = m_Touches[0].Down(3).y;
					float y_pixfromedge = (y_pix / y_ogl) - Math.abs(y_pix);

					if ((x_pixfromedge<fScrollTolerance*ERSettings.PPI)) {
						// A tap in the upper part of a side band returns to the grid; lower down,
						// the left half steps to the previous series and the right half to the
						// next.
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
					// A single click on a thumbnail opens it, or toggles it in multi-selection,
					// except in the sidebar tile itself.
					ERThumbnail pTn = GetImageAtGlCoords(numThumbTiles,
							m_fStartRow, clickpos);
					if (pTn!=null && m_Host.getSidebarTile()!=this) {
						if (!this.m_bSelectionMode) {
							SelectSeries(pTn.GetImage());
						} else { // select the clicked image
							ToggleSelection(pTn);
						}
					} else if(m_Host.getSidebarTile()!=this && m_Host.b_sidebarOpen && !bRightClick){
						// A click on an empty area of a main tile with the sidebar open and no
						// right click marks this tile as the destination.
						m_Host.m_selectedSeriesTile = this;
						
					} else if(m_Host.getSidebarTile()==this && m_Host.b_sidebarOpen && !bRightClick){
							// A click in the sidebar tile with the sidebar open applies the
							// clicked thumbnail to the marked destination tile.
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
					// The localizer index used is the picked image's series ordinal.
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
/*
 * Hit testing and touch or wheel input for the tile view: works out what lies
 * under a point, turns drags and multi-touch gestures into pans, zooms, window
 * level changes, rotations and series scrolling.
 */

	private int OnHotSpot(float x, float y)
	{
		// Returns an area code for the pointer in slice mode and 0 elsewhere: 55 on the shown PIP,
		// 50 on the other PIP box, then 60, 65 and 30 for the left, right and middle of the top
		// band. In the body, 20, 25 and 35 mark the left, right and bottom bands.
		if (!ValidViewport()) return 0;
		
		// Points on or outside the tile border give 0.
		if ((x <= PosX()) || (x >= PosX() + Width()) || (y <= PosY()) || (y >= PosY() + Height()))
			return 0;
		x -= PosX();
		y -= PosY();
		
		switch (m_DisplayMode)
		{
		case DMSlice:
			//projection coords: the origin is in the middle
			Vector3f coordsProj = new Vector3f();
			float coordsP_y = (y - seriesHeaderHeight)*Height()/(Height()-seriesHeaderHeight);
			coordsProj.x = (x - Width() / 2) / (Width() / 2);
			coordsProj.y = (coordsP_y - Height() / 2) / (Height() / 2);
			coordsProj.z = 0.0f;
			
			// The PIP test measures y against the full tile height, and pos negates it so up is
			// positive, as CoordsInPIP expects.
			coordsProj.y = (y - Height() / 2) / (Height() / 2);
			
			
			Vector3f pos = new Vector3f(coordsProj.x, -coordsProj.y, 0.0f);
			
			EPIPPosition PIPClick = CoordsInPIP(pos);
			// PIP codes apply only when the series has a selected localizer.
			if (ValidPIP() && (PIPClick != EPIPPosition.PIP_NONE))
			{
				if (m_PIPPos == PIPClick)
				{
					return 55;
				}
				else
				{
					return 50;
				}
			}
			// The top band includes the series header height, matching the tap test in
			// PerformSingleClick.
			if (y < (fScrollTolerance*ERSettings.PPI + seriesHeaderHeight))
			{
				if (x < fScrollTolerance*ERSettings.PPI)
					return 60;
				else if ((Width() - x) < fScrollTolerance*ERSettings.PPI)
					return 65;
				else

						return 30;
			}
			else
			{
				if (x < fScrollTolerance*ERSettings.PPI)
					return 20;
				else if ((Width() - x) < fScrollTolerance*ERSettings.PPI)
					return 25;
				else if ((Height() - y) < fScrollTolerance*ERSettings.PPI)
					return 35;
			}
			return 0;
			
		default:
			return 0;
		}		
		
	};
	
	/**
	 * One-pointer drag. In slice mode, the middle button scrolls images, both buttons zoom, and
	 * the right button changes window/level. The left button or a finger scrolls images in the
	 * left or right band, rotates in the top or bottom band, and otherwise pans with the mouse or
	 * changes window/level with a finger. In the grid and localizer picker it scrolls the
	 * selector.
	 */
	private void SingleDrag(int nWhichButtons)
	{
		if (!ValidViewport()) return;
		
		// Dragging beyond the click tolerance cancels the long press here too.
		float d=m_Touches[0].vCoords[1][0].sub(m_Touches[0].vCoords[0][0]).len();
		if (d>fClickTolerance * ERSettings.PPI)
			lpresstimer.Cancel();


		switch (m_DisplayMode)
		{
		case DMSlice:
		{			
				float x_pix = (float)(m_Touches[0].Down(2).x);
	
				float x_ogl = m_Touches[0].Down(3).x;
	
				// Same edge-distance calculation as the click handlers, taken from the down point.
				float x_pixfromedge = (x_pix / x_ogl) - Math.abs(x_pix);
	
				float y_pix = (float)(m_Touches[0].Down(2).y);
				float y_ogl = m_Touches[0].Down(3).y;
	
				float y_pixfromedge = (y_pix / y_ogl) - Math.abs(y_pix);
				
				// Middle drags scroll images from the object-space y of the previous point.
				if (nWhichButtons == 4) {
					float scrollpos = m_Touches[0].Current(2).y;
					ScrollSeries(scrollpos);
				} else if (nWhichButtons == 3) { //both buttons down
					Vector3f delta = new Vector3f(0, 0, 0);
					Vector3f fixpoint = m_Touches[0].Down(1).cpy();
					// The first event only records the down point as a fixed zoom centre.
					if (m_fLastDistance<0) {
						m_fLastDistance = 1;
						m_LastCenter = fixpoint.cpy();
						return;
					}

					
					float dy=m_Touches[0].Current(0).y-m_Touches[0].Previous(0).y;
					// Moving down zooms out and moving up zooms in; for example, height 600 and dy
					// -30 give exp(30 / 60) ≈ 1.65.
					float factor=(float)Math.exp(-dy/(fZoomScaler*Height()));
					
					PanAndZoom(delta, m_LastCenter, factor);
					
				} else if (nWhichButtons == 2) { //dragged scroll button	
					// Right drags use the pixel-space movement divided by the width, so a
					// full-width drag is 1.0 in ChangeWindowLevel.
					Vector3f delta = m_Touches[0].Current(2).sub(m_Touches[0].Previous(2));
					delta.scl(1/(float)Width());
					ChangeWindowLevel(delta);
				} else if ((nWhichButtons == 1) || (nWhichButtons == -1)) { //dragged normal button	
			
					// A drag starting in a left or right band scrolls images instead of panning.
					if (x_pixfromedge < fScrollTolerance * ERSettings.PPI) {
						float scrollpos = m_Touches[0].Current(2).y;
						ScrollSeries(scrollpos);
						return;
					}					
					
					// A drag starting in the top or bottom band rotates the view from the previous
					// to the current point.
					if ((rulerPoint < 0) && (y_pixfromedge < fScrollTolerance * ERSettings.PPI))
					{
						ChangeViewportRotation(m_Touches[0].Previous(1), m_Touches[0].Current(1));
						rulerPoint = -2;//rotate
						return;
					}

					Vector3f delta;
					Vector3f newCenter = m_Touches[0].Current(1);
					// The first event of a pan only records its start point.
					if (m_fLastDistance<0) {
						m_fLastDistance = 1;
						m_LastCenter = newCenter.cpy();
						return;
					}
										
					
					delta = newCenter.sub(m_LastCenter);
					m_LastCenter = newCenter.cpy();
					
					if (rulerPoint < 0) {
						// A negative button value marks a touch drag, which changes window/level;
						// mouse drags pan without zoom.
						if (nWhichButtons < 0)
						{
							delta = m_Touches[0].Current(2).sub(m_Touches[0].Previous(2));
							delta.scl(1/(float)(this.Width()));
							ChangeWindowLevel(delta);
						}
						else
						{
							float factor = 1.0f;
							PanAndZoom(delta, newCenter, factor);
						}
					}
				}
			break;			
		}
		case DMLocalizerSelect:
		case DMSeriesSelect:
		{
			// In the grid, the normalised movement since the previous point scrolls the selector.
			Vector3f delta = m_Touches[0].Current(1).sub( m_Touches[0].Previous(1));
			ScrollSelector(delta);
			break;
		}
		default:		
			break;
		}
	}	

	/**
	 * Two-finger pinch: the ratio of finger distances zooms about the midpoint and the midpoint's
	 * movement pans, in slice mode only. For example, a distance going from 0.4 to 0.5 zooms by
	 * 1.25.
	 */
	private void DoubleDrag()
	{
		lpresstimer.Cancel();
		Vector3f newCenter = m_Touches[0].Current(1).add(m_Touches[1].Current(1)).mul(0.5f);
		float newDistance = (m_Touches[1].Current(1).sub(m_Touches[0].Current(1))).len();
		
		// The first pinch event only records the baseline distance and midpoint.
		if (m_fLastDistance<0) {
			m_fLastDistance = newDistance;
			m_LastCenter = newCenter;
			return;
		}
		
		float factor = newDistance / m_fLastDistance;
		
		Vector3f delta = newCenter.sub(m_LastCenter);

		switch (m_DisplayMode)
		{
		case DMSlice:
			PanAndZoom(delta, newCenter, factor);
			break;
		default:
			break;
		}
		// The baseline follows every event, so each step zooms and pans relative to the last one.
		m_LastCenter = newCenter;
		m_fLastDistance = newDistance;
	}

	/**
	 * Steps one image per fScrollStepSize inches of object-space y movement since the last step.
	 * At 160 PPI the threshold is 28.8 px, so 60 px upward gives -2 steps. The baseline then moves
	 * to the current point, dropping the remainder.
	 */
	private void ScrollSeries(float scrollpos) {
		float threshold = fScrollStepSize*ERSettings.PPI;
		float delta = (scrollpos - m_fLastScrollPos);
		if (JMathUtils.JAbs(delta) > threshold) {
			// Upward movement is positive in object space and steps backward; downward movement
			// steps forward.
			int signum = ((delta < 0) ? 1 : -1);
			int steps = signum*(int)JMathUtils.JFloor(JMathUtils.JAbs(delta)/threshold);
			StepSeries(steps);

			m_fLastScrollPos = scrollpos;
		}
	}
	
	public void ResetScrollPos()
	{
		m_fStartRow = 0;		
	}

	/**
	 * In slice mode, each wheel event steps one image whatever its size. In the grid and localizer
	 * picker, it scrolls 0.05 per unit along the scroll axis and marks wheeling, which scrolltimer
	 * clears after 400 ms.
	 */
	private void ScrollWheelHandler(int fixX, int fixY, int diff)
	{
    	if (!ValidViewport()) return;
    	
    	TriggerAnimation();
    	
    	switch (m_DisplayMode)
    	{
    	case DMSlice:
    		// The wheel amount is reduced to its sign.
    		if (diff>0) diff=1;
    		if (diff<0) diff=-1;

    	StepSeries(diff);
    		break;
    	case DMSeriesSelect:
    	case DMLocalizerSelect:
    	{
    	m_bWheeling = true;
    	    Vector3f delta;
    	    if (!bVertScroll)
    	    	delta = new Vector3f(0.05f*diff, 0.0f, 0.0f);
    	    else
    	    	delta = new Vector3f(0.0f, 0.05f*diff, 0.0f);
    		
    		ScrollSelector(delta);
    		// Scheduled at twice the click time, so snapping waits until the wheel has been idle
    		// that long.
    		scrolltimer.Schedule(2* (int)fClickTime);
    		break;
    	}
    	default:
    		break;
    	}
    	
		
	}
	

	/**
	 * true selects vertical scrolling; false lays tiles in a horizontal line and scrolls along x.
	 */
	protected void SetScrollType(boolean type)
	{
		bVertScroll=type;
	}

	/**
	 * True while the first finger or the mouse is dragging or the wheel was recently used; the
	 * rotation, mirroring, snapping and correction animations wait while it is true.
	 */
	private boolean IsActive() {
    	return (m_Touches[0].bDragging || m_bWheeling);
    }
	
	@Override
	public boolean pointOn(int x, int y) {
		// While a press is in progress, every point counts as inside, so the drag keeps reaching
		// this tile after leaving it.
		if (dragstate>0){return true;}
		if ((x >= PosX()) && (y >= PosY()) && (x <= PosX()+Width()) && (y <= PosY() + Height()))
		{
			return true;
		}
		return false;
	}	

	/**
	 * Three-finger rotation: the finger that moved most relative to the three-finger centroid sets
	 * the rotation, from its previous offset to its current one.
	 */
	private void TrippleDrag()
	{
		lpresstimer.Cancel();
		
		// The centroid is the mean of the three current positions.
		Vector3f newCenter = m_Touches[0].Current(1).add(m_Touches[1].Current(1)).add(m_Touches[2].Current(1));
		newCenter.scl(0.33333334f);
		float newDistance = (m_Touches[1].Current(1).sub(m_Touches[0].Current(1))).len();
		
		// The first event only records the baseline centroid.
		if (m_fLastDistance<0) {
			m_fLastDistance = newDistance;
			m_LastCenter = newCenter;
			return;
		}

		Vector3f[] v = new Vector3f[3];
		Vector3f[] vp = new Vector3f[3];
		v[0] = m_Touches[0].Current(1).sub(newCenter);
		v[1] = m_Touches[1].Current(1).sub(newCenter);
		v[2] = m_Touches[2].Current(1).sub(newCenter);
		// Previous offsets are taken from the previous centroid, so a plain translation of all
		// three fingers causes almost no rotation.
		vp[0] = m_Touches[0].Previous(1).sub(m_LastCenter);
		vp[1] = m_Touches[1].Previous(1).sub(m_LastCenter);
		vp[2] = m_Touches[2].Previous(1).sub(m_LastCenter);
		
		float lmax = -1;
		int imax = -1;
		// Picks the finger with the largest change of offset from the centroid.
		for (int i=0; i<3;i++) {
			float l = v[i].sub(vp[i]).len();
			if (l>lmax) {
				lmax = l;
				imax = i;
			}
		}
		ChangeViewportRotation(vp[imax], v[imax]);
		
		// The baseline distance is only tracked here; it keeps the gesture from restarting on the
		// next event.
		m_LastCenter = newCenter;
		m_fLastDistance = newDistance;
	}
}
