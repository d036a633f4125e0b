/*
 * Base of the widget tree: holds geometry, visibility, activity, the renderer and a child list,
 * and fixes the order in which drawing, resizing and input flow through the tree. UpdateView runs
 * AnimateParameters, UpdateViewSelf and UpdateViewChildren for a visible widget. Resize records
 * the old geometry and calls ResizeSelf then ResizeChildren, but only when something changed.
 * Pointer and touch events go depth first to the children in list order, the first child that
 * returns a widget wins, and a widget handles an event itself only when the point lies on it.
 * Messages and button events climb to the parent.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERTimeStamp;
import com.calretro.epvlib.erbase.ERWidgetController;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Vector3f;

public abstract class ERWidget 
{
    public int Id() { return nEventID; }       

    protected Vector3f m_vTranslate = null;
    protected boolean transSet = false;
    /**
     * Both setters raise a flag that subclasses check before applying the value to the renderer.
     */
    public void setScale(Vector3f s) { m_vScale = s; scaleSet = true; }
    protected Vector3f m_vScale = null;
    protected boolean scaleSet = false;
    public void setTranslate(Vector3f t) { m_vTranslate = t; transSet = true; }
    
    /**
     * Gives child b its size as a fraction of this widget and stores it on b; for example, a
     * 100x50 child in a 400x200 parent gets 0.25 and 0.25.
     */
    protected Vector3f SetScale( ERWidget b ) {
    	Vector3f scale = new Vector3f();
        scale.x = (float) b.Width() / (float)m_nWidth;
        scale.y = (float) b.Height() / (float)m_nHeight;
        scale.z = 1;
        b.setScale(scale); return scale;
    }
    
    /**
     * Offset of b's center from this widget's center in half-size units, with y negated because
     * screen y grows downward. A parent at 0,0 of 400x200 and a child at 300,0 of 100x50 give x =
     * (300+50-200)/200 = 0.75 and y = -(25-100)/100 = 0.75; the halvings are integer divisions.
     */
    protected Vector3f SetTranslate( ERWidget b ) {
    	Vector3f tran = new Vector3f();
        tran.x = (float)(b.PosX()-m_nPosX+b.Width()/2-m_nWidth/2)
               / (float)(m_nWidth/2);
        tran.y = -(float)(b.PosY()-m_nPosY+b.Height()/2-m_nHeight/2)
               / (float)(m_nHeight/2);
        tran.z = 0;
        b.setTranslate(tran); return tran;
    }

    protected boolean bActive;
    public boolean isActive() { return bActive; }
    public void setActive( boolean a ) { bActive = a; }

    protected boolean bVisible;
    public boolean isVisible() { return bVisible; }
    public void setVisible( boolean v ) { bVisible = v; }
    
    protected ERArray<ERWidget> children = new ERArray<ERWidget>();
    protected boolean bClipChildren;
    protected ERMobileView m_Host;
    protected ERWidget m_Parent;
    protected ERWidgetController m_Ui;
    protected ERRenderer renderer;
    
    /**
     * Passing the renderer down through SetRendererChildren keeps the whole subtree on one
     * renderer; an override of SetRendererChildren must pass it on to its own children.
     */
    public void SetRenderer( ERRenderer _renderer )
    {
        renderer = _renderer;
        SetRendererChildren();
    }

    protected void SetRendererChildren()
    {
        for(int i = 0; i < children.Size(); ++i)
            children.Get(i).SetRenderer( renderer );
    }
    
    protected int m_nHeight;
    protected int m_nWidth;
    protected int nEventID;
    protected int m_nPosX;
    protected int m_nPosY;    
    
    public void SetSize(int px, int py, int width, int height) {
        m_nPosX = px;
        m_nPosY = py;
        m_nWidth = width;
        m_nHeight = height;
    }  
    public int PosX() { return m_nPosX; }
    public int PosY() { return m_nPosY; }
    public int Width() { return m_nWidth; }
    public int Height() { return m_nHeight; }
    
    protected int iconwidth = 20;
    public int IconWidth() { return iconwidth; }    
    protected int iconheight = 20;
    public int IconHeight() { return iconheight; }    
    public void scaleIcons( int h ) { iconheight = h; iconwidth = h; }
    public void setIconSize(int w, int h){ iconwidth = w; iconheight=h; }
    
    protected ERTimeStamp m_AnimTimeStamp;
    
    protected float m_fStartupAnimationCoef = 0.f;
    protected int m_nStartupAnimationX = 0, m_nStartupAnimationY = 0;

    public void SetStartup(float px, float py) {
        m_nStartupAnimationX = (int)px;    
        m_nStartupAnimationY = (int)py;    
    }	
    
    public ERWidget(){}
    
    /**
     * makeChildren runs last here, before a subclass's field initializers, so it must not rely on
     * them. Host must be non-null because it is dereferenced.
     */
    public ERWidget(ERMobileView Host, ERWidget Parent, boolean bAutomatic, boolean bVisible)
    {
        m_Host = Host;
        m_Parent = Parent;
        m_AnimTimeStamp = m_Host.MyApp().getERTimeStamp();
        
        bActive = bAutomatic;
        this.bVisible = bVisible;
        bClipChildren = true;
        nEventID = 0;
        makeChildren();
    }

    public void UpdateView() 
    {
        UpdateView( null );
    }

    public void UpdateView(ERDoc pDoc) 
    {
        if( !bVisible ) return; // ie, do not render
        
        // Animation runs first, so the draw uses this update's values; children are drawn after
        // the widget's own content.
        AnimateParameters();
        
        UpdateViewSelf(pDoc);        
        UpdateViewChildren(pDoc);
    }

    /**
     * Messages bubble to the root, where a widget with no parent drops them unless a subclass
     * overrides this.
     */
    public void ProcessMessage( int nType, Vector3f vCoords, Object pData ) {
        if( m_Parent != null ) {
            m_Parent.ProcessMessage( nType, vCoords, pData );
        }
    }
    
    protected abstract void AnimateParameters();
    protected abstract void UpdateViewSelf(ERDoc doc);
    protected abstract void UpdateViewChildren(ERDoc doc);
    protected abstract void makeChildren();
    
    public void onButtonEvent(int id, ERClickEvent eButton, Vector3f vPosition) {
        if( m_Parent != null ) {
            m_Parent.onButtonEvent(id, eButton, vPosition);
        }
    }

    /**
     * Previous geometry, changed only by Resize, so ResizeSelf and ResizeChildren can tell a size
     * change from a move.
     */
    protected int old_Width = 1, old_Height = 1, old_PosX = -1, old_PosY = -1;
    
    public boolean Resize(int px, int py, int width, int height) {
        // Unchanged geometry returns false without touching the old values or calling the resize
        // hooks.
        if( m_nPosX == px && m_nPosY == py && m_nWidth == width && m_nHeight == height )
            return false;
        
        Vector3f vScreenSize = new Vector3f(width, height, 0);
        // Diagonal in inches. Above 3.5 the text scaler grows by 0.09 per inch; for example,
        // 1280x800 at 160 PPI is about 9.43 inches, giving about 1.53. At 3.5 or less the scaler
        // keeps its previous value.
        float fScreenDiagonalSize = vScreenSize.len() / ERSettings.PPI;
        
        if( fScreenDiagonalSize > 3.5f )
            m_fTextScaler = 1.f + 0.09f*( fScreenDiagonalSize - 3.5f );
        
        old_PosX = m_nPosX; old_PosY = m_nPosY; 
        m_nPosX = px; m_nPosY = py;
        
        old_Width = m_nWidth; old_Height = m_nHeight; 
        m_nWidth = width; m_nHeight = height;
        
        // Geometry is fully updated before the hooks run, and self runs before children, so
        // children can use the parent's new layout.
        ResizeSelf();
        ResizeChildren();
        
        return true;
    }

    protected abstract void ResizeSelf();
    protected abstract void ResizeChildren();

    float m_fTextScaler = 1.f;
    /**
     * Converts a size in inches to units in which half the widget height is 1; for example, 0.1
     * inch at 160 PPI is 16 px, and with height 400 that gives 0.08.
     */
    protected float GetGLCharSizeInches( float fInches, ERWidget pScaleTo, float fOrientationAngle )
    {
        float fPixels = GetPixelCharSizeInches( fInches, pScaleTo );

        float fPixelRows;
        if( fOrientationAngle == 0.f ) fPixelRows = m_nHeight;
        else {
            float fCos = JMathUtils.JAbs( JMathUtils.JCos( fOrientationAngle ) );
            float fSin = JMathUtils.JAbs( JMathUtils.JSin( fOrientationAngle ) );
            // When rotated, rows blend height and width by |cos| and |sin|, so a quarter turn uses
            // the width and an eighth turn uses their mean.
            fPixelRows = ( fCos * m_nHeight + fSin * m_nWidth ) / ( fCos + fSin ); 
        }
        
        return fPixels / (fPixelRows / 2);
    }
    
    protected int GetPixelCharSizeInches( float fInches, ERWidget pScaleTo ) {
        float fPixels = fInches * ERSettings.PPI;
        float fCharSize = fPixels;
        // The scaler comes from pScaleTo, not from this widget, and the result is truncated to
        // whole pixels.
        if( pScaleTo != null ) fCharSize *= pScaleTo.m_fTextScaler;
        return (int)fCharSize;
    }

    protected void pointNotOn() { /* default: no-op */ }
    
    public boolean pointOn(int x, int y) {
        // Strict comparisons leave the edges out: a 100-wide widget at x 0 accepts x from 1 to 99.
        // A hit is reported to the host as an interaction, and a miss goes to pointNotOn.
        if( x > m_nPosX && x<m_nPosX+m_nWidth && y>m_nPosY && y<m_nPosY+m_nHeight ) {
            m_Host.interacted(this);
            return true;
        } else {
            pointNotOn();
            return false;            
        }
    }

    // The event is offered to the children in order; the first child that
    // handles it is returned. If none does, this widget handles it itself
    // when the point is on it. Returns null if nobody handled the event.
    
    public ERWidget onTouchBegin(ERTouchEvent te)
    {            
        // An inactive widget hides itself and its whole subtree from the event.
        if( !bActive )
            return null;

        boolean bOnMe = pointOn(te.x[0], te.y[0]);
        // With clipping off, children are still asked about points outside this widget.
        if( bClipChildren && !bOnMe )
            return null;

        int nChildren = children.Size(); 
        for(int i=0;i<nChildren;++i) { 
            ERWidget child = children.Get(i); 
            ERWidget processed = child.onTouchBegin( te );
            if( processed != null ) return processed; // else, look elsewhere            
        }
        
        if( bOnMe && TouchBegin( te )) {
            return this;
        }

        return null;
    }    
    
    public ERWidget onTouchMove(ERTouchEvent te, ERTouchEvent prevTE)
    {
        if( !bActive )  // can I handle this event
            return null;

        boolean bOnMe = pointOn(te.x[0], te.y[0]);             // is this event on me?
        if( bClipChildren && !bOnMe )                           // if it is not on me, don't look at my children
            return null;

        int nChildren = children.Size();
        
        for(int i=0;i<nChildren;++i) 
        {
            ERWidget child = children.Get(i);
            ERWidget processed = child.onTouchMove( te,prevTE );
            if( processed != null ) return processed; // else, look elsewhere            
        }

        // Sent only when no child handled the move, before this widget's own handler. Each level
        // that gets this far sends it, so one event can send it more than once.
        m_Host.myApp.AppControl(16,0,"CLEAR");

        if( bOnMe && TouchMove( te,prevTE ) ) return this;

        return null;
    }    

    public ERWidget onTouchEnd(ERTouchEvent te)
    {        
        if( !bActive )              
            return null;

        boolean bOnMe = pointOn(te.x[0], te.y[0]);
        if( bClipChildren && !bOnMe )
            return null;

        int nChildren = children.Size();  
        for(int i=0;i<nChildren;++i) { 
            ERWidget child = children.Get(i); 
            ERWidget processed = child.onTouchEnd( te );
            if( processed != null ) return processed; // else, look elsewhere            
        }

        if( bOnMe && TouchEnd( te ) ) {
            return this;
        }        
    
        return null;
    }
    
    public ERWidget onMouseDown(int x, int y, int button)
    {        
        if( !bActive )              
            return null;

        boolean bOnMe = pointOn(x, y);
        if( bClipChildren && !bOnMe )
            return null;

        int nChildren = children.Size();  
        for(int i=0;i<nChildren;++i) { 
            ERWidget child = children.Get(i); 
            ERWidget processed = child.onMouseDown( x, y, button );
            if( processed != null ) return processed; // else, look elsewhere            
        }

        if( bOnMe && MouseDown(x, y, button) ){            
            return this;
        }                
    
        return null;
    }
    
    public ERWidget onMouseUp(int x, int y, int button)
    {        
        if( !bActive )              
            return null;

        boolean bOnMe = pointOn(x, y);
        if( bClipChildren && !bOnMe )
            return null;

        int nChildren = children.Size();  
        for(int i=0;i<nChildren;++i) { 
            ERWidget child = children.Get(i); 
            ERWidget processed = child.onMouseUp( x, y, button );
            if( processed != null ) return processed; // else, look elsewhere            
        }

        if( bOnMe && MouseUp(x, y, button) ){
            return this;
        }        
    
        return null;
    }
    
    public ERWidget onMouseMove(int x, int y, int button)
    {           
        if( !bActive )
            return null;

        boolean bOnMe = pointOn(x, y);    

        // if we should clip children anyway, neither us nor
        // our children are touched if we are not on them
        if( bClipChildren && !bOnMe )
            return null;       

        int nChildren = children.Size();
        
        for(int i=0;i<nChildren;++i) 
        {
            ERWidget child = children.Get(i);
            ERWidget processed = child.onMouseMove( x, y, button );
            if( processed != null ) return processed; // else, look elsewhere            
        }

        m_Host.myApp.AppControl(16,0,"CLEAR");

        if( bOnMe && MouseMove(x,y,button) ) return this;        

        return null;
    }

    /**
     * Wheel dispatch follows the same rule as clicks, and nothing is sent to AppControl here.
     */
    public ERWidget onMouseWheel(int nWheelNumber,
            int nDirection,int x,int y) {        
        if( !bActive )
            return null;

        boolean bOnMe = pointOn(x, y);

        // if we should clip children anyway, neither us nor
        // our children are touched if we are not on them
        if( bClipChildren && !bOnMe )
            return null;       

        int nChildren = children.Size();
        
        for(int i=0;i<nChildren;++i) 
        {
            ERWidget child = children.Get(i);
            ERWidget processed = child.onMouseWheel( nWheelNumber, nDirection, x, y );
            if( processed != null ) return processed; // else, look elsewhere            
        }

        if( bOnMe && MouseWheel(nWheelNumber,nDirection,x,y) ) return this;        

        return null;
    }
    
    /**
     * By default a widget claims any event on it; a subclass returns false to let the event pass
     * to later siblings and then the ancestors.
     */
    protected boolean TouchBegin(ERTouchEvent te)
    {
        return true;
    }    

    protected boolean TouchMove(ERTouchEvent te, ERTouchEvent prevTE)
    {
        return true;
    }    
    
    protected boolean TouchEnd(ERTouchEvent te)
    {
        return true;
    }
           
    protected boolean MouseDown(int x, int y, int button)
    {
        return true;
    }
    
    protected boolean MouseUp(int x, int y, int button)
    {
        return true;
    }
     
    protected boolean MouseMove(int x, int y, int button)
    {
        return true;
    }
    
    protected boolean MouseWheel(int nWheelNumber, int nDirection, int x, int y) 
    {
        return true;
    }
}
