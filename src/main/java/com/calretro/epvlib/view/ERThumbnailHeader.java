/*
 * Draws the text band at the top of a series thumbnail: a dark filled rectangle with the series
 * modality at top left, the series image count at top right, and the series description one row
 * below. UpdateViewSelf draws a prerendered texture when Prerender yields one and otherwise draws
 * directly. The header's size comes from the parent thumbnail's ResizeChildren, so its own resize
 * hooks do nothing.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERThumbnailHeader extends ERHeader
{
    public ERThumbnailHeader(ERMobileView Host, ERWidget Parent, boolean bAutomatic, boolean bVisible) 
    {
        super(Host, Parent, bAutomatic, bVisible );
    }

	public void DoRender(Object src) {
		
		// Without an image nothing is drawn, not even the background rectangle.
		if (src==null) return;
		
	    Matrix4x4f mOrient = new Matrix4x4f();
	    mOrient.r1(1.f,0.f, 0.f);
	    mOrient.r2(0.f,1.f, 0.f);
	    mOrient.r3(0.f,0.f, 1.f);
	    Vector3f pos = new Vector3f(0.0f, 0.0f, -100.0f);
	    // A local camera covers just this header from origin 0,0, so text positions are in the
	    // header's own -1 to 1 space.
	    ERCamera vph = new ERCamera(
	            0, 0, m_nWidth, m_nHeight, 
	            pos, 
	            mOrient, 
	            false, (float)m_nHeight/m_nWidth, 512.f);
	    
	    // Character size in half-height units, scaled by the parent's text scaler.
	    float fCharSize = GetGLCharSizeInches( ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle );
	
	    float fLineSpacing = fCharSize * 1.5f;
	    
	    // Rows are measured down from the top edge at 1: with fCharSize 0.2, the first row sits at
	    // 0.9 and the second at 0.9 - 0.3 = 0.6.
	    float line = 0.5f*fCharSize;
	    float alpha = 0.99f;
	    
	    float headercoords[] = {
	    	-1,1,
	    	1,1,
	    	-1,-1,
	    	1,-1
	    };
    	renderer.RenderSolidRect( headercoords, ERSettings.MENU_COLOR_DARKER(), alpha );
	    
	    Matrix4x4f ori = new Matrix4x4f();	    
	    ERImage Img = (ERImage)src;
	    
	    String sText = Img.GetParentSeries().GetSeriesModality();
	    renderer.RenderText(	sText, Anchor.TL, fCharSize, -2, 
				new Vector3f(-0.95f,1-line,0.f),vph, ori, 			
				ERSettings.TEXT_COLOR, alpha );        

		int numimages = Img.GetParentSeries().NumImages();
		
		sText = Integer.toString( numimages );
		renderer.RenderText(	sText, Anchor.TR, fCharSize, -2, 
				new Vector3f(0.95f,1-line,0.f),vph, ori, 			
				ERSettings.TEXT_COLOR, alpha );
	
	    line += fLineSpacing;
	    sText = Img.GetParentSeries().GetSeriesDescription();
	    renderer.RenderText(	sText, Anchor.TL, fCharSize, -2, 
				new Vector3f(-0.95f,1-line,0.f),vph, ori, 			
				ERSettings.TEXT_COLOR, alpha );	
	}    
    
    protected void AnimateParameters() 
    {      
    }

    private ERImage image = null;
    public void SetImage(ERImage i){ image = i; }
    
    protected void UpdateViewSelf(ERDoc doc)
    {
    	// A prerendered texture is used when present; otherwise the header is drawn directly on
    	// every update.
    	Prerender(image, 2);
        if( prerenderedTexture != null ) {
        	renderer.RenderSprite(prerenderedTexture, 0.99f);
        } else {
        	DoRender(image);
        }
    }

    protected void UpdateViewChildren(ERDoc doc)
    {            
    }
    
    protected void makeChildren()
    {    
    }
    
    public void onButtonEvent(int id, ERClickEvent eButton, Vector3f vPosition) 
    {       
    }
    
    protected void ResizeSelf()
    {}

    protected void ResizeChildren()
    {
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

	protected boolean MouseWheel(int nWheelNumber, int nDirection, int x, int y) 
	{
		// Wheel events are passed to the thumbnail, which hands them on to the tile view; the cast
		// assumes the parent is an ERThumbnail.
		ERThumbnail view = (ERThumbnail) m_Parent;
		if( view!= null ) {			
			view.MouseWheel(nWheelNumber, nDirection, x, y);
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
