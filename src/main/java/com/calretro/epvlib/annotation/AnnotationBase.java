/*
 * Abstract annotation widget that keeps its points in two spaces: dataProj in normalized projected
 * coordinates (-1..1, y up) and dataWorld in world space, converted through the camera and
 * matrices given to setCameraAndOrientation. While creation is true, input goes to the
 * two-argument MouseDown/MouseMove/MouseUp, and UpdateViewGC runs Magic and UpdateViewCreation;
 * MouseUp saves the annotation, which turns projected points into world points, hands the
 * annotation to the parent tile and ends creation. After that, UpdateViewGC reprojects world
 * points when the tile changes or reports changed geometry, and presses are hit tested through
 * isThisYours before reaching the subclass handlers.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERLocalized;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERButton;
import com.calretro.epvlib.view.ERCamera;
import com.calretro.epvlib.view.ERClickEvent;
import com.calretro.epvlib.view.ERHeader;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTileView;
import com.calretro.epvlib.view.ERTouchEvent;
import com.calretro.epvlib.view.ERWidget;

public abstract class AnnotationBase extends ERWidget {
	
	
	public static float arrowhead_scale=2;
	public boolean creation=true;
	public static int mScale=10;
	/**
	 * Half-size, in projected units, of the solid marker drawn for the point at usedROI; ROI_dist
	 * is the half-size of the outlined marker used for the other points.
	 */
	private float ROI_dist_sel=0.016f;
	protected float ROI_dist=0.012f;
	/**
	 * Index of the point drawn with the selected marker; -1 means none.
	 */
	protected int usedROI=-1;
    /**
     * Largest projected distance at which isNearPoint counts two points as the same.
     */
    public static float tolerance = .05f;
    
    
    
    
    protected ERCamera pView;
    protected Matrix4x4f mOri,mInvOri;
	protected String label = "";
	protected String sufix = "";
    protected ERButton deleteButton;
    protected int annotationType;
	
	protected ERImage  m_Image;
	public void SetImage(ERImage image){
		m_Image=image;
	}
	
    /**
     * Magic and UpdateViewCreation are called on every UpdateViewGC while creation is true.
     */
    abstract void Magic();
	abstract void UpdateViewCreation();
	public abstract void calculateDeletePos();
	
     
	/**
	 * Projected points become world points first, so that calculateDeletePos and the parent's
	 * saveAnnotation see world data; creation is cleared last.
	 */
	protected void saveAnnotation() {
		ProjectedToWorld(pView, mInvOri);
		calculateDeletePos();
		setColor(ERSettings.ANNOTATION_DEFAULT_COLOR);
		this.ResizeChildren();
		// Type 1 is treated as AnnotationCoban; the cast throws ClassCastException for any other
		// class that sets type 1.
		if (annotationType==1)//coban
			((AnnotationCoban)this).closedCheck();
        ((ERTileView)m_Parent).saveAnnotation(this);
        creation=false;
	}
    public void setCameraAndOrientation(ERCamera c, Matrix4x4f ori,Matrix4x4f inv)
    {
    	pView=c;
    	mOri=ori;
    	mInvOri=inv;
    }
    /**
     * Scales by 10^d, rounds to an int and divides back, e.g. roundFloat(3.14159f, 1): 31.4159
     * becomes 31, then 31/10 = 3.1. The scaled value has to fit in an int.
     */
    public static float roundFloat(float in, int d)
    {
    	int t= JMathUtils.JRound(in*JMathUtils.JPow(10, d));
    	return (float) t/((int)JMathUtils.JPow(10, d));
    }
	public abstract void makeLabel();
	
		
	
		
	public void setSufix(String s)
	{
		sufix=s;
	}
	
	public void setLabel(String s)
	{
		this.label = s;
	}
	public String getLabel()
	{
		return label;
	}
	public void clearLabel()
	{
		label = "";
	}
	
	/**
	 * An index outside dataProj draws nothing; the point at usedROI gets the larger solid diamond,
	 * every other point an outlined one.
	 */
	public void markROI(int index, Vector3f color, float alpha)
	{
		Vector3f v;
		try
		{
			v = dataProj.get(index);
		} catch (IndexOutOfBoundsException e)
		{
			return;
		}
		if (index==usedROI && usedROI!=-1)
			markROIsel(v, color, alpha);
		else
			markROI(v, color, alpha);
	}
	private void markROIsel(Vector3f d,Vector3f color, float alpha)
	{
		// Top, right, left and bottom corners of a diamond around d, each ROI_dist_sel away.
		float[] rect = { d.x, d.y + ROI_dist_sel, d.x + ROI_dist_sel, d.y, d.x - ROI_dist_sel, d.y, d.x, d.y - ROI_dist_sel };
		renderer.RenderSolidRect(rect, color, alpha);
	}
	private void markROI(Vector3f d, Vector3f color, float alpha)
	{
		float[] c1 = { d.x, d.y + ROI_dist }, c2 = { d.x +ROI_dist, d.y }, c3 = { d.x, d.y - ROI_dist },
				c4 = { d.x - ROI_dist, d.y };
		renderer.RenderLine(new float[] { c1[0], c1[1], c2[0], c2[1] }, 1, color, alpha);
		renderer.RenderLine(new float[] { c2[0], c2[1], c3[0], c3[1] }, 1, color, alpha);
		renderer.RenderLine(new float[] { c3[0], c3[1], c4[0], c4[1] }, 1, color, alpha);
		renderer.RenderLine(new float[] { c4[0], c4[1], c1[0], c1[1] }, 1, color, alpha);
	}    
	 
	protected ERTileView last_user=null;
	protected ERTileView editor=null;

	/**
	 * Calling again with the current tile deselects it; choosing a new tile first clears the
	 * previous tile's annotation reference.
	 */
	public void select(boolean s, ERTileView e) {
		if (editor==e)
			editor=null;
		else
		{
			if (editor!=null)
				editor.annotation=null;
			editor=e;
		}
	}

	protected boolean selected = false;

	
    
    
    
    protected ERArray<Vector3f> dataWorld;
    protected ERArray<Vector3f> dataProj;
    




	


	/**
	 * Starts as type 0 in the selected color; subclasses set their own type after this call.
	 */
	public AnnotationBase(ERMobileView host, ERWidget parent) {
		super(host, parent, true, true);

		annotationType=0;
		setColor(ERSettings.ANNOTATION_DEFAULT_SELECTED_COLOR);
		makeChildren();
	}

    protected float alpha = 1;
    
    public void setAlpha(float a)
    {
    	alpha=a;
    }

    protected Vector3f color = new Vector3f(0,1,0);

    public void setColor(Vector3f c)
    {
    	color = c;
    }


    

    
    public void setWorldData(ERArray<Vector3f> d)
    {
    	dataWorld = d;
    }
    
    public void setProjData(ERArray<Vector3f> d)
    {
    	dataProj = d;
    }

    
    /**
     * Reprojection runs only when another tile draws this annotation or the tile reports its
     * geometry changed, so one tile redrawing skips the matrix work.
     */
    public void UpdateViewGC(ERTileView view)
    {
    	if (creation)
    	{
    		Magic();
    		UpdateViewCreation();
    		return;
    	}
    	if(view != last_user || view.isGeometryChanged(this.toString())) {
    		last_user = view;
    		UpdateGeometry();
    	}
    	UpdateView(view);
    	
    	if(selected) {
    		calculateDeletePos();
        	this.ResizeChildren();
    		UpdateViewChildren(null);
    	}            
    }
    
    
    public abstract void UpdateView(ERTileView view);
    
	
	@Override
	protected void AnimateParameters() {
		
	}

	@Override
	protected void makeChildren() {
        deleteButton = new ERButton(m_Host, this, 26, 26, ERLocalized.getResource(ERLocalized.remove_annotation), ERHeader.icon_base_alpha, .99f, 1);
	}

	@Override
	public void UpdateViewSelf(ERDoc d) {
		
	}

	@Override
	public void UpdateViewChildren(ERDoc d) {
        deleteButton.UpdateView();
	}
    
    

	

	public int isThisYours(int x, int y, ERTileView view) {
        return isThisYours(w2p(x,y), view);
 	}
	
	/**
	 * Turns a window pixel into projected coordinates relative to this widget, with y flipped. For
	 * a widget at (0,0) sized 200x100, pixel (150,25) gives x=(150-100)/100=0.5 and
	 * y=-(25-50)/50=0.5.
	 */
	protected Vector3f w2p (int x, int y) {
    	x-=m_nPosX;
    	y-=m_nPosY;
    	Vector3f proj = new Vector3f((float)(x-m_nWidth/2)/(m_nWidth/2),-(float)(y-m_nHeight/2)/(m_nHeight/2), 0);
		return proj;
	}
	protected Vector3f w2p(int[] w)
	{
		return w2p(w[0], w[1]);
	}
	
	/**
	 * Inverse of w2p, but relative to the widget's own origin (m_nPosX/m_nPosY are not added) and
	 * truncated to int; p2w_f keeps the fractions.
	 */
	protected int[] p2w(Vector3f v) {
		return new int[] {(int) (v.x*(m_nWidth/2)+m_nWidth/2),(int) (-v.y*(m_nHeight/2)+m_nHeight/2)};
	}
	
	protected float[] p2w_f(Vector3f v) {
		return new float[] {v.x*(m_nWidth/2)+m_nWidth/2,-v.y*(m_nHeight/2)+m_nHeight/2};
	}

	protected boolean isNearPoint(Vector3f v1, Vector3f v2) {
        return v1.sub(v2).len()<tolerance;
	}

	public abstract int isThisYours(Vector3f point, ERTileView view);
	public abstract float isThisYoursDist(Vector3f point, ERTileView view);
	
	/**
	 * Type 1 routes to AnnotationCoban's own WorldToProjected, the same cast rule as in
	 * saveAnnotation.
	 */
	public void UpdateGeometry()
	{
		if (annotationType==1)//coban
			((AnnotationCoban)this).WorldToProjected(pView, mOri);
		else
			WorldToProjected(pView,mOri);
	}
	
	/**
	 * dataWorld is rebuilt from scratch on each call; the delete position and nearest point are
	 * converted only when their "no" flags are false.
	 */
	protected void  ProjectedToWorld(ERCamera pView,Matrix4x4f mInvOrientation)
	{
        Matrix4x4f p2w = pView.GetProjToWorld(mInvOrientation);
        dataWorld=new ERArray<Vector3f>();
        for (int i=0; i< dataProj.size(); i++) {
            dataWorld.add(p2w.tra_h(dataProj.get(i)));
        }
        if (!no_delete_pos_p)
        	delete_pos_w= p2w.tra_h(delete_pos_p);
        if (!noNearestProj)
        	nearestWorld= p2w.tra_h(nearestProj);
	}
    protected boolean inner_angle = true; 
	/**
	 * A type 1 annotation with inner_angle set keeps its nearest point; every other case marks
	 * both copies as absent.
	 */
	protected void clearNearestPoint()
	{
		if (!(annotationType==1 && inner_angle))
		{
			noNearestProj=true;
			noNearestWorld=true;
		}
	}
	/**
	 * Does nothing before dataProj exists; otherwise overwrites it in place, so dataWorld needs at
	 * least as many entries as dataProj.
	 */
	protected void WorldToProjected( ERCamera pView,Matrix4x4f mOrientation)
	{  
		if(dataProj==null)
			return;
        Matrix4x4f w2p=pView.GetWorldToProjected(mOrientation);
	    for (int i=0; i< dataProj.size(); i++) {
            dataProj.set(i,w2p.tra_h(dataWorld.get(i)));
        }
        if (!no_delete_pos_w)
			delete_pos_p=w2p.tra_h(delete_pos_w);
        
        if (!noNearestWorld)
        	nearestProj=w2p.tra_h(nearestWorld);
	}
	protected Vector3f nearestProj = null;
	protected boolean noNearestProj = true;
	protected Vector3f nearestWorld= null;
	protected boolean noNearestWorld = true;
	
	/**
	 * Subtracts m from projected point i, so m is the offset in the opposite direction to the
	 * move, then recomputes only that point's world copy.
	 */
	protected void moveIndex(int i, Vector3f m)
	{
		dataProj.set(i,dataProj.get(i).sub(m));
		Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
        dataWorld.set(i, p2w.tra_h(dataProj.get(i)));
	}
	protected abstract Vector3f getNearestPoint(Vector3f point);
	
	/**
	 * dataWorld must hold voxel coordinates on entry; they are converted in place, so a second
	 * call would convert them again. After projecting, z is set to 0 and world points are rebuilt
	 * from these flattened projections, which puts them on the view plane.
	 */
	protected void makeProj(ERTileView view) {
        
        dataProj = new ERArray<Vector3f>();
        for (int i=0; i<dataWorld.size(); i++)
        	dataWorld.set(i,view.getImage().VoxelSpaceToWorldSpace(dataWorld.get(i)));
        Matrix4x4f w2p = pView.GetWorldToProjected(mOri);
        for (int i=0; i< dataWorld.size(); i++) {
            dataProj.add(w2p.tra_h(dataWorld.get(i)));
            dataProj.get(i).z=0;
        }
        ProjectedToWorld(pView, mInvOri);
        this.calculateDeletePos();
	}
	protected Vector3f m_SavedColor = null;
	public void setSavedColor(Vector3f color)
	{
		m_SavedColor = color;
	}
	
	/**
	 * The selected color wins; otherwise the saved color, then the default.
	 */
	protected void makeColor(boolean s)
	{
		if (s)
			color=ERSettings.ANNOTATION_DEFAULT_SELECTED_COLOR;
		else 
			if(m_SavedColor!=null)
				color=m_SavedColor;
			else
				color=ERSettings.ANNOTATION_DEFAULT_COLOR;
	}

	/**
	 * Each position has a projected (_p) and world (_w) copy; a true "no" flag marks that copy as
	 * not set.
	 */
	protected Vector3f delete_pos_p=null;
	protected boolean no_delete_pos_p=true;
	protected Vector3f delete_pos_w=null;
	protected boolean no_delete_pos_w=true;
	public Vector3f getDeletePos()
	{
		return delete_pos_p;
	}
	/**
	 * Any button event, coming from the delete button created in makeChildren, asks the parent
	 * tile to remove its annotation.
	 */
	@Override
	public void onButtonEvent(int id,ERClickEvent event, Vector3f pos) {
		((ERTileView)m_Parent).removeAnnotation();
	}

	@Override
	protected void ResizeChildren() {
		if (creation)
			return;
		if (no_delete_pos_p)
			return;
        // The icon is centered on delete_pos_p in pixels. With iconh 30, a 200x100 widget and
        // delete_pos_p (0.5,0.5): px=50+100-15=135 and py=-25+50-15=10.
        float iconh = 3*ERSettings.FONT_SIZE;
        int px = (int) (delete_pos_p.x * m_nWidth / 2 + m_nWidth / 2 - iconh / 2);
        int py = (int) (- delete_pos_p.y * m_nHeight / 2 + m_nHeight / 2 - iconh / 2);
        deleteButton.Resize(m_nPosX + px, m_nPosY + py, (int)iconh, (int)iconh);
        Vector3f scale=new Vector3f(iconh/m_nWidth,iconh/m_nHeight,1);
        deleteButton.setScale(scale);
        deleteButton.setTranslate(delete_pos_p);
	}

	@Override
	protected void SetRendererChildren() {
        deleteButton.SetRenderer(renderer);
	}
	protected int action=0;
	protected int[] last_pos;
	/**
	 * Touch input uses only the first touch point and is forwarded as mouse button 0.
	 */
	public boolean onTouchBegin(ERTileView tile, ERTouchEvent te)
	{
		return onMouseDown(tile, te.x[0], te.y[0], 0);
	}
	
	public boolean onTouchEnd(ERTileView tile, ERTouchEvent te)
	{
		return onMouseUp(tile, te.x[0], te.y[0], 0);

	}
	
	public boolean onTouchMove(ERTileView tile, ERTouchEvent te, ERTouchEvent pte)
	{
		return onMouseMove(tile, te.x[0], te.y[0], 0);
	}
	
	/**
	 * A hit (anything but -1) is reported to the host before the result is returned.
	 */
	protected int isThisMine(ERTileView tile, int x,int y)
	{
		int ret = isThisYours(x,y,tile);
		if (ret!=-1)
			m_Host.interacted(this);
		return ret;
	}
	
	public boolean onMouseDown(ERTileView tile,int x,int y,int button)
    {
		
		
		// During creation every press is taken; afterwards a selected annotation lets its delete
		// button answer first, and the press is taken only if the hit test finds this annotation.
		if (this.creation)
		{
			MouseDown(x,y);
			return true;
		}
		if(selected && deleteButton.onMouseDown(x,y,button)!=null) {
            return true;
        }
		isThisMine(tile,x,y);
		if (isThisMine(tile,x,y)==-1)
			return false;
		MouseDown(x,y,0);
		
		return true;
		
        
    }
	public boolean onMouseUp(ERTileView tile,int x,int y,int button) {
		
		if (this.creation)
		{
			
			MouseUp(x,y);
			return true;
		}
		
        if(selected && deleteButton.onMouseUp(x,y,button)!=null) {
        	return true;
        }
        if (isThisMine(tile,x,y)==-1)
        	return false;
        MouseUp(x,y,0);
       
		return true;        
       
    }
    public boolean onMouseMove(ERTileView tile,int x,int y,int button) {
    	if (this.creation)
		{
			MouseMove(x,y);
			return true;
		}
    	
        if(selected && deleteButton.onMouseMove(x,y,button)!=null) {
            return true;
        }
        
        // Unlike press and release, moves are not hit tested and always count as handled.
        MouseMove(x,y,-1);
        	
       
        return true;
    }
    /**
     * An x of -1 in start and current means no press is in progress.
     */
    protected Vector3f start = new Vector3f(-1,-1,-1),current = new Vector3f(-1,-1,-1),prev = new Vector3f(-1,-1,-1);
    protected int upcount=0;
    
    protected boolean drag = false;
    /**
     * Stored relative to the widget position, not in projected units.
     */
    public void MouseDown(int x,int y)
    {
    	start.x = x-PosX();
		start.y = y-PosY();
    }
    public void MouseMove(int x,int y)
    {
    	// Moves without a prior press are ignored.
    	if (start.x==-1)
			return;
		current.x = x-PosX();
		current.y = y-PosY();
    }
    /**
     * Saving happens on release, and then the press state is cleared.
     */
    public void MouseUp(int x,int y)
    {
    	
    	saveMe();
    	start.x = -1;
    	current.x = -1;
    	
    }
    public void saveMe()
    {
    	saveAnnotation();
    }
}
