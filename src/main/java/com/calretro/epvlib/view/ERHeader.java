/*
 * Abstract header widget that keeps a header texture prerendered by the renderer and regenerates
 * it only when the widget size changes or, for image sources, when the image's series UID changes;
 * subclasses draw through DoRender.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.jvol.JTextureImplementation;
import com.calretro.epvlib.math.JMathUtils;

public abstract class ERHeader extends ERWidget {    
    /**
     * -1 marks that nothing has been rendered yet, so the first Prerender regenerates for any real
     * widget size.
     */
    int lastRenderedHeight = -1;
    int lastRenderedWidth  = -1;
    JTextureImplementation prerenderedTexture = null;
    
    public Object getPrerendered() {
        return prerenderedTexture;
    }
    
    public void dropPrerendered(ERRenderer renderer) {
        renderer.Release(prerenderedTexture);
        prerenderedTexture = null;
        // Resetting only the height is enough to force the next Prerender to regenerate, because
        // the cached texture is kept only when both dimensions match.
        lastRenderedHeight = -1;
    }
    
    public static float icon_base_alpha = 0.75f;
    String  seriesID = " ";
    private boolean skipPrerender = false;
    ERTileView parent;
    protected float m_fButtonsLeft;
    
    protected void SkipPrerender() {
        skipPrerender = true;
    }
    
    void Prerender(Object src, int type) {
        // A requested skip consumes exactly one call and then clears itself.
        if (skipPrerender) {
            skipPrerender = false;
            return;
        }

        // If width/ height have changed: redraw everything.
        if (lastRenderedWidth == m_nWidth && lastRenderedHeight == m_nHeight) {
            // If type == 0 which is the image type -- our series has changed
            // we must also redraw the text!
            if (type == 0 && ((ERImage)src).GetParentSeries().GetSeriesUID() != seriesID) {
                // Only type 0 sources are cast to ERImage, so other source types keep the cached
                // texture while the size is unchanged.
                seriesID = ((ERImage)src).GetParentSeries().GetSeriesUID();
                prerenderedTexture = renderer.PrerenderHeader(src, this, m_nWidth, m_nHeight, prerenderedTexture);
            }
            return;
        }

        prerenderedTexture = renderer.PrerenderHeader(src, this, m_nWidth, m_nHeight, prerenderedTexture);
        lastRenderedWidth  = m_nWidth;
        lastRenderedHeight = m_nHeight; 
    }
    
    public ERHeader(ERMobileView host, ERWidget parent, boolean active, boolean visible) {
        super(host, parent, active, visible);
    }

    protected boolean m_bInfoExpanded = false;
    
    protected void expandInfo() {
        m_bInfoExpanded = true;
    }

    protected void contractInfo() {
        m_bInfoExpanded = false;
    }

    // Fraction of the way fAngle has moved from the old orientation's angle towards the new one.
    float OrientationTransitionFromAngle( int nOrientation, int nNewOrientation, float fAngle )
    {
            float fDiffFromOld = JMathUtils.JAbs( JMathUtils.AngleDiff( fAngle, ERCamera.pfOrientationAngle[nOrientation] ) );
            float fDiffFromNew = JMathUtils.JAbs( JMathUtils.AngleDiff( fAngle, ERCamera.pfOrientationAngle[nNewOrientation] ) );

            // With distances of 30 from the old angle and 60 from the new one, the result is 30 /
            // 90 = 1/3; it is 0 at the old angle and 1 at the new one.
            return fDiffFromOld/( fDiffFromNew + fDiffFromOld );
    }
    
    public abstract void DoRender(Object view);
    
}
