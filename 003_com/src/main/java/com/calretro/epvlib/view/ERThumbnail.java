/*
 * Draws one series thumbnail inside a tile view: the image's thumbnail through its own camera, an
 * optional border, and a header child that shows series text in a band at the top. UpdateViewSelf
 * pushes this widget's scale and translate onto the renderer's post-projection, and
 * UpdateViewChildren pops them after drawing the header, so the two must stay paired. Of all
 * pointer and touch input, only the wheel is acted on, and it is passed to the parent tile view.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERThumbnail extends ERWidget
{		
	protected void SkipPrerender(){
		((ERHeader)m_wHeader).SkipPrerender();
	}

    private ERImage m_pImage = null;
    private ERCamera m_pThumbViewport;
    private boolean SeriesSelector = true;
    /**
     * Has no field initializer, because one would run after super() and replace the header that
     * makeChildren built there.
     */
    public ERWidget m_wHeader;
    
    public ERWidget m_wOpen;    
    
    void windowOpenChange(boolean open) { }        
    
    public void SetImage(ERImage pImage) { m_pImage = pImage; }
    public ERImage GetImage() { return m_pImage; }    
        
    public ERThumbnail(ERMobileView Host, ERWidget Parent, boolean bAutomatic, boolean bVisible, ERImage pImage, boolean ss) 
    {
        super(Host, Parent, bAutomatic, bVisible);
        nEventID = -3;
        
        m_pImage = pImage;
        SeriesSelector = ss;
        
        // The header already exists here because the base constructor called makeChildren before
        // this body runs; the cast assumes it built an ERThumbnailHeader.
        ERThumbnailHeader tnh = (ERThumbnailHeader) m_wHeader;
        tnh.SetImage(pImage);
    }
          
    protected void SetRendererChildren()
    {
        m_wHeader.SetRenderer( renderer );
    }
    
    protected void AnimateParameters() 
    {         
    }

	protected void UpdateViewSelf(ERDoc pDoc)
    { 
	    ERTileView view = (ERTileView) m_Parent;
	    
	    ERImage img = m_pImage.GetThumbnail();
	    
	    // These pushes come before the viewport check, so UpdateViewChildren, which always undoes
	    // them, stays balanced even when nothing is drawn.
	    if (scaleSet) {
	    	renderer.PostProj().AddLinScaler(m_vScale);
	    }
	    if (transSet) {
	    	renderer.PostProj().AddLinTranslate(m_vTranslate);
	    }
	    
	    
		// With these fixed values, SetFit always gets orientation 0 and no transition.
		int m_nOrientation = 0;
		int m_nNewOrientation = 0;
		float m_fOrientationAngle = 0.f;
		float fOrientationTransition = 0.f;
	
	    
	    // The camera is built in ResizeSelf, so before the first Resize there is nothing to draw
	    // with.
	    if (m_pThumbViewport== null)
	    {
	        return;
	    }
	
	    m_pThumbViewport.LookAtSlice(img, false );
	    m_pThumbViewport.SetWindowLevelForImage(img, false );
	    m_pThumbViewport.SetFit(m_nOrientation, false ,m_nNewOrientation, fOrientationTransition);
	    
	    renderer.RenderImage(img, m_pThumbViewport, view.getOrientationTransform(), view.getGlobalAlpha() );
	
	    if( SeriesSelector ) {	    
	    	renderer.RenderLine( ERRendererGlobals.borderCoords, 4, ERSettings.MENU_COLOR_DARKER(), 0.99f );	    	
	    }
		    
    }
    
    protected void UpdateViewTransition() 
    {   
    	UpdateViewSelf(null);
    }

    protected void UpdateViewChildren(ERDoc pDoc)
    {
    	// The header is drawn inside its band. Its transforms are then reverted by inverse scale
    	// and negated translate, and finally this widget's own transforms from UpdateViewSelf are
    	// reverted.
    	renderer.PostProj().AddLinScaler(headerScale);
    	renderer.PostProj().AddLinTranslate(headerTrans);
    			
    	m_wHeader.UpdateView();
    	renderer.PostProj().AddLinScaler(headerScale.inv());
    	renderer.PostProj().AddLinTranslate(headerTrans.mul(-1));
    	
    	if (scaleSet) {
    		renderer.PostProj().AddLinScaler(m_vScale.inv());
    	}
    	if (transSet) {
	    	renderer.PostProj().AddLinTranslate(m_vTranslate.mul(-1));
	    }	    	
    }
    
    public void dropPrerendered (ERRenderer renderer)
    {
        ((ERThumbnailHeader)m_wHeader).dropPrerendered (renderer);
    }
    
    protected void makeChildren()
    {    	
        ERThumbnailHeader tnh = new ERThumbnailHeader( m_Host, this, true, true );
        m_wHeader = tnh;
        children.add( m_wHeader );        
    }
    
    public void onButtonEvent(int id, ERClickEvent eButton, Vector3f vPosition) {}
   
    private Vector3f headerTrans = new Vector3f(0,0,0);
    private Vector3f headerScale = new Vector3f(1,1,1);

    protected void ResizeSelf()
    {
        Vector3f pos = new Vector3f(0,0,-100);
		Matrix4x4f mOrient = new Matrix4x4f();
		mOrient.r1(1, 0, 0);
		mOrient.r2(0, 1, 0);
		mOrient.r3(0, 0, 1);        
        
        m_pThumbViewport = new ERCamera(m_nPosX, m_nPosY, m_nWidth, m_nHeight, 
						                   pos, 
						                   mOrient, 
						                   false, (float)(m_nHeight)/(float)(m_nWidth), 512);

        if( m_nHeight != old_Height || m_nWidth != old_Width )
        {
            headerScale = new Vector3f();
            
            headerScale.x = 1;
            // The header band is 3.5 font sizes tall, matching ResizeChildren; for example,
            // FONT_SIZE 20 and height 200 give a 70 px band and a scale of 0.35.
            headerScale.y = 3.5f*ERSettings.FONT_SIZE/m_nHeight;
            headerScale.z = 1;
            
            headerTrans = new Vector3f();
            headerTrans.x = 0;
            // Moves the band's center to 1.75 font sizes below the top, in units of half the
            // height: with 20 and 200, -(35-100)/100 gives 0.65, which is then multiplied by
            // ScaleHeight; m_nHeight/2 is integer division.
            headerTrans.y = -(float)( 1.75f*ERSettings.FONT_SIZE - m_nHeight/2 ) / (m_nHeight/2)*renderer.ScaleHeight(m_nHeight);
            headerTrans.z = 0;
        }
        
    }
    
    protected void ResizeChildren() 
    {
        if( m_nHeight != old_Height || m_nWidth != old_Width )
        {        	
            m_wHeader.Resize(m_nPosX, m_nPosY, m_nWidth, (int)(3.5f*ERSettings.FONT_SIZE));
    
        }
    }
    
    protected boolean MouseDown(int x, int y, int button)
    {
    	return false;
    }
    
    protected boolean MouseUp(int x, int y, int button)
    {
        return false;
    }

    protected boolean MouseMove(int x, int y, int button)
    {
    	return false;
    }

	/**
	 * Hands wheel scrolling to the tile view and reports it handled. The header child forwards
	 * here too, so a scroll reaches the tile view once, whichever of the two receives it.
	 */
	protected boolean MouseWheel(int nWheelNumber, int nDirection, int x, int y) 
	{
		ERTileView view = (ERTileView) m_Parent;
		if( view!= null ) {
			view.onChildMouseScroll(nWheelNumber, nDirection, x, y);
			return true;
		}
		return false;
	}

	protected boolean TouchBegin(ERTouchEvent te)
    {
		return false;
	}

    protected boolean TouchEnd(ERTouchEvent te)
    {
    	return false;
    }

    protected boolean TouchMove(ERTouchEvent te, ERTouchEvent prevTE)
    {
    	return false;
    }    
    
}
