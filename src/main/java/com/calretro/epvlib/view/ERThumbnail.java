/*
 * Draws one image's thumbnail inside a tile view, with a header widget in a band at the top and an
 * optional border when the thumbnail acts as a series selector. ResizeSelf builds a new camera for
 * the current bounds and, when the size has changed, works out the header's scale and translation;
 * ResizeChildren sizes the header to match. UpdateViewSelf pushes this widget's scale and
 * translation onto the renderer's post-projection and renders the image through the camera.
 * UpdateViewChildren draws the header under its own transform, then undoes both transforms. Wheel
 * input goes to the parent tile view; the other pointer and touch handlers return false.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERThumbnail extends ERWidget {

	private ERImage m_pImage = null;
	/**
	 * Replaced on every ResizeSelf call; while it is null, UpdateViewSelf returns before rendering
	 * anything.
	 */
	private ERCamera m_pThumbViewport;
	/**
	 * When true, UpdateViewSelf draws a border over the rendered image.
	 */
	private boolean SeriesSelector = true;
	
	public ERWidget m_wHeader;
	public ERWidget m_wOpen;
	
	// skip prerendering of the header
	protected void SkipPrerender() {
		((ERHeader) m_wHeader).SkipPrerender();     
	}

	void windowOpenChange(boolean open) {
		
	}
	
	
	public void SetImage(ERImage image){
		m_pImage = image;
	}

	public ERImage GetImage(){
		return m_pImage;
	}

	public ERThumbnail(ERMobileView host, ERWidget parent, boolean active, boolean visible, ERImage image, boolean series) {
		super(host, parent, active, visible);
		
        nEventID = -3;   // event ID for thumbnails
        
		m_pImage = image;
		SeriesSelector = series;
		// m_wHeader has no field initializer, so at this point it must already hold the
		// ERThumbnailHeader that makeChildren creates; the header gets the same image as this
		// widget.
		ERThumbnailHeader tnh = (ERThumbnailHeader) m_wHeader;
		tnh.SetImage(image);	
	}

	@Override
	protected void SetRendererChildren() {
		m_wHeader.SetRenderer(renderer);
	}

	@Override
	protected void AnimateParameters() {
	}

	@Override
	protected void UpdateViewSelf(ERDoc doc) {
		
		ERTileView view = (ERTileView) m_Parent;
		// The image returned by m_pImage.GetThumbnail() is what gets rendered, so m_pImage must be
		// non-null here.
		ERImage img = m_pImage.GetThumbnail();
		
		// These pushes are undone by the inverse scale and negated translation at the end of
		// UpdateViewChildren; if either side is dropped or reordered, the renderer transform stays
		// shifted for the widgets drawn later.
		if(scaleSet) renderer.PostProj().AddLinScaler(m_vScale);
        if(transSet) renderer.PostProj().AddLinTranslate(m_vTranslate);
		
        // Fixed zeros, so SetFit below always fits for orientation 0 with no transition in
        // progress.
        int m_nOrientation = 0;
        int m_nNewOrientation = 0;
        float m_fOrientationAngle = 0.0f;
        float fOrientationTransition= 0.0f;
        
        // Stops here until ResizeSelf has created a camera; the transforms pushed above are still
        // pending at that point.
        if (m_pThumbViewport == null) return;
        
		m_pThumbViewport.LookAtSlice(img,false);
		m_pThumbViewport.SetWindowLevelForImage(img, false); // set wl as in original image
		m_pThumbViewport.SetFit(m_nOrientation,false,m_nNewOrientation,fOrientationTransition); // Zoom to fit! 
		
		// render image
		renderer.RenderImage(img, m_pThumbViewport, view.getOrientationTransform(), view.getGlobalAlpha());
		
		// draw a border around the image when used as series selector
		if(SeriesSelector) {
			renderer.RenderLine(ERRendererGlobals.borderCoords, 4, ERSettings.MENU_COLOR_DARKER(), 0.99f); // border into viewport
		}
		
	}
	
	protected void UpdateViewTransition() {
		// UpdateViewSelf never reads doc, so null is acceptable; this path draws no header.
		UpdateViewSelf(null);
	}

	@Override
	protected void UpdateViewChildren(ERDoc doc) {
		
        // Puts the header into its band for UpdateView and then applies the inverse. Example:
        // FONT_SIZE 10 and height 200 give a y scale of 35/200 = 0.175.
        renderer.PostProj().AddLinScaler(headerScale);
        renderer.PostProj().AddLinTranslate(headerTrans);
		
		m_wHeader.UpdateView();
		
        renderer.PostProj().AddLinScaler(headerScale.inv());
        renderer.PostProj().AddLinTranslate(headerTrans.mul(-1.0f));  // move back
		
        if(scaleSet) renderer.PostProj().AddLinScaler(m_vScale.inv()); // ZOOM-BACK
        if(transSet) renderer.PostProj().AddLinTranslate(m_vTranslate.mul(-1.0f)); // SHIFT-BACK
	}
	
	// drop prerendered data of the header
	public void dropPrerendered(ERRenderer renderer) {
		((ERThumbnailHeader) m_wHeader).dropPrerendered(renderer);
	}

	@Override
	protected void makeChildren() {
		
		ERThumbnailHeader tnh = new ERThumbnailHeader(m_Host, this, true, true);
		m_wHeader = tnh;
		children.add(m_wHeader);
	}

	@Override
	public void onButtonEvent(int id, ERClickEvent event, Vector3f pos) {

	}
	
	/**
	 * Identity scale and zero translation until ResizeSelf sees a size change.
	 */
	private Vector3f headerTrans = new Vector3f(0,0,0);
	private Vector3f headerScale = new Vector3f(1,1,1);
	
	// calculate resize parameters
	@Override
	protected void ResizeSelf() {
        Vector3f pos = new Vector3f(0.0f, 0.0f, -100); // viewing paramaters
        Matrix4x4f mOrient = new Matrix4x4f();
        
        mOrient.r1(1.0f, 0.0f, 0.0f);
        mOrient.r2(0.0f, 1.0f, 0.0f);
        mOrient.r3(0.0f, 0.0f, 1.0f);
        
        if (m_nPosX < 0) { m_nPosX = 0; }
        if (m_nPosY < 0) { m_nPosY = 0; }
        // Sizes below 0.0001 become 1, so the camera's height/width ratio and the header's
        // divisions by m_nHeight never divide by zero.
        if (m_nWidth < 0.0001) { m_nWidth = 1;  }
		if (m_nHeight < 0.0001) {m_nHeight = 1; }
		
    	// create a new camera viewport for the viewer
    	m_pThumbViewport = new ERCamera(m_nPosX, m_nPosY, m_nWidth, m_nHeight, pos, mOrient, false, (float)m_nHeight/(float)m_nWidth, 512.0f);
    	
		
		// The header band is 3.5 font sizes tall and centred 1.75 font sizes below the top.
		// Example: FONT_SIZE 10 and height 200 give a scale of 0.175, and a translation of -(17.5
		// - 100)/100 = 0.825 times ScaleHeight(200).
		if (m_nHeight != old_Height || m_nWidth != old_Width) {
    		headerScale = new Vector3f();
    		headerScale.x = 1.0f;
    		headerScale.y = (3.5f*ERSettings.FONT_SIZE)/(float)m_nHeight;
    		headerScale.z = 1.0f;
    		headerTrans = new Vector3f();
    		// Translate Up:
    		headerTrans.x = 0.0f;
    		headerTrans.y = -(1.75f*ERSettings.FONT_SIZE-m_nHeight/2)/(m_nHeight/2)*renderer.ScaleHeight(m_nHeight);
    		headerTrans.z = 0.0f;
    	}
	}

	@Override
	protected void ResizeChildren() {

		if (m_nHeight != old_Height || m_nWidth != old_Width) { 
			// The header takes this widget's position, its full width and a height of 3.5 font
			// sizes cut to int, for example 35 when FONT_SIZE is 10; nothing is resized when the
			// size is unchanged.
			m_wHeader.Resize(m_nPosX, m_nPosY, m_nWidth, (int)(3.5f*ERSettings.FONT_SIZE));
        } 		
	}

	@Override
	protected boolean MouseDown(int x, int y, int button) {
		return false;
	}

	@Override
	protected boolean MouseUp(int x, int y, int button) {
		return false;
	}

	@Override
	protected boolean MouseMove(int x, int y, int button) {
		return false;
	}

	@Override
	protected boolean MouseWheel(int nWheelNumber, int nDirection, int x, int y) {
		
		// The parent is cast to ERTileView; with a null parent the wheel event is not claimed and
		// false is returned.
		ERTileView view = (ERTileView) m_Parent;
		
		if (view != null) {
			view.onChildMouseScroll(nWheelNumber, nDirection, x, y);
			return true;
		}
		
		return false;
	}

	@Override
	protected boolean TouchBegin(ERTouchEvent te) {
		return false;
	}

	@Override
	protected boolean TouchEnd(ERTouchEvent te) {
		return false;
	}

	@Override
	protected boolean TouchMove(ERTouchEvent te, ERTouchEvent pte) {
		return false;
	}

}
