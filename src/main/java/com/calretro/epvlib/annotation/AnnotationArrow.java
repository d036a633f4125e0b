/*
 * Draws and edits an arrow annotation kept as four points in dataProj, in normalized view
 * coordinates where x and y run from -1 to 1 and y points up. Point 0 is the press position and
 * point 1 is the drag position. Points 2 and 3 are two short barbs beside point 0, and all three
 * drawn lines start at point 0. Magic builds the points during creation; afterwards the mouse
 * handlers either rotate or move them. Both edits then pass the result to ProjectedToWorld with
 * pView and mInvOri.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTileView;
import com.calretro.epvlib.view.ERWidget;

public class AnnotationArrow extends AnnotationBase {

	public AnnotationArrow(ERMobileView host, ERWidget parent) {
		super(host, parent);
	}
	
    /**
     * If dataProj is still null, makeProj builds the projection first. When this view is the
     * editor, the arrow is drawn selected and ROI 1 is marked.
     */
    public void UpdateView(ERTileView view)
    {	
    	if(dataProj==null){ //just have been created
    		makeProj(view);
    	}
    	selected=view==this.editor;
    	makeColor(selected);
		if(selected){
			markROI(1, color, alpha);
		}
		
		// Each line runs from point 0, to the far end and to each barb, so every drawn segment
		// shares point 0.
		float[] f={dataProj.get(0).x, dataProj.get(0).y,dataProj.get(1).x, dataProj.get(1).y };
		renderer.RenderLine(f, 1, color, alpha);
		f= new float[]{dataProj.get(0).x, dataProj.get(0).y,dataProj.get(2).x, dataProj.get(2).y };
		renderer.RenderLine(f, 1, color, alpha);
		f= new float[]{dataProj.get(0).x, dataProj.get(0).y,dataProj.get(3).x, dataProj.get(3).y };
		renderer.RenderLine(f, 1, color, alpha);
    }
    public void makeLabel(){
		
	}
	// returns 0 for the tail, 1..3 for the tip and head points, 5 for a shaft or head line, -1 for a miss
	public int isThisYours(Vector3f pointProj, ERTileView view)
	{
		// usedROI ends as 1 or 3 only when that point is the hit; every other result leaves it at
		// -1.
		usedROI=-1;
		float d1=pointProj.sub(dataProj.get(0)).len();
		if ( d1 < tolerance )
			return 0;
		
		float d2 = pointProj.sub(dataProj.get(1)).len();
		if ( d2 < tolerance ){
			usedROI=1;
			return 1;}
		
		// Checks run in a fixed order and the first match wins. A press near point 1 reports 1
		// even if it also lies near the shaft.
		if ( JMathUtils.JTriangleHeight(dataProj.get(0), dataProj.get(1), pointProj)<tolerance)
			return 5;
		
		d2 = pointProj.sub(dataProj.get(2)).len();
		if ( d2 < tolerance )
			return 2;
		
		if ( JMathUtils.JTriangleHeight(dataProj.get(0), dataProj.get(2), pointProj)<tolerance)
			return 5;
		
		d2 = pointProj.sub(dataProj.get(3)).len();
		if ( d2 < tolerance ){
			usedROI=3;
			return 3;}
		
		if ( JMathUtils.JTriangleHeight(dataProj.get(0), dataProj.get(3), pointProj)<tolerance)
			return 5;
		
		return -1;
	}
	public float isThisYoursDist(Vector3f pointProj, ERTileView view)
	{
		// 99999 is a sentinel for "nothing within tolerance". Every candidate under tolerance
		// lowers it, and usedROI keeps the last of point 1 or 3 that lowered it when checked.
		float ret=99999;
		usedROI=-1;
		float d1=pointProj.sub(dataProj.get(0)).len();
		if ( d1 < tolerance )
			ret=d1;
		
		float d2 = pointProj.sub(dataProj.get(1)).len();
		if ( d2 < tolerance ){
			if(d2<ret){
				usedROI=1;
				ret=d2;
				}}
		
		float tmp=JMathUtils.JTriangleHeight(dataProj.get(0), dataProj.get(1), pointProj);
		if ( tmp<tolerance){
			if(tmp<ret){
				ret=tmp;}}
		
		d2 = pointProj.sub(dataProj.get(2)).len();
		if ( d2 < tolerance ){
			if(d2<ret){
				ret=d2;}}
		
		tmp=JMathUtils.JTriangleHeight(dataProj.get(0), dataProj.get(2), pointProj);
		if ( tmp<tolerance){
			if(tmp<ret){
				ret=tmp;}}
		
		d2 = pointProj.sub(dataProj.get(3)).len();
		if ( d2 < tolerance ){
			if(d2<ret){
				usedROI=3;
				ret=d2;}}
		
		tmp=JMathUtils.JTriangleHeight(dataProj.get(0), dataProj.get(3), pointProj);
		if ( tmp<tolerance){
			if(tmp<ret){
				ret=tmp;}}

		return ret!=99999 ?ret :-1 ;
	}
	
	protected void rotate(int x, int y){
		// Turns widget-relative mouse coordinates into coordinates local to this widget, matching
		// the start point from p2w.
		x-=m_nPosX;
		y-=m_nPosY;
		float x2, y2;
		int []start=p2w(dataProj.get(0));
		// Maps a pixel to the normalized range, for example x=150 with m_nWidth=200 gives
		// (150-100)/100 = 0.5, and y is negated so up is positive.
		x2=(float)(x-m_nWidth/2)/(float)(m_nWidth/2);
		y2=-(float)(y-m_nHeight/2)/(float)(m_nHeight/2);
		int fulllength=(int) JMathUtils.JSqrt(JMathUtils.JPow(x-(start[0]), 2) + JMathUtils.JPow(y-(start[1]), 2));
		// The barb length is a third of the shaft length in pixels, so a 90-pixel shaft gives 30,
		// then it is capped at ERSettings.PPI/arrowhead_scale.
		int length=fulllength/3;
		dataProj.set(1, new Vector3f(x2, y2, 0));
		
		
		if(length>ERSettings.PPI/arrowhead_scale) length=(int)(ERSettings.PPI/arrowhead_scale);
		x2=x-start[0];
		y2=y-start[1];
		// Rotates the shaft vector by +45 degrees about the start point, then by -45 degrees
		// further on, giving one direction for each barb.
		float rx=x2*JMathUtils.JCos(45*JMathUtils.PI/180)-y2*JMathUtils.JSin(45*JMathUtils.PI/180)+start[0];
		float ry=x2*JMathUtils.JSin(45*JMathUtils.PI/180)+y2*JMathUtils.JCos(45*JMathUtils.PI/180)+start[1];
		// Interpolates from start toward the rotated end by length/fulllength. The rotated vector
		// keeps the shaft length, so the barb ends exactly length pixels from point 0.
		x2=((fulllength-length)*start[0]+length*rx)/fulllength;
		y2=((fulllength-length)*start[1]+length*ry)/fulllength;
		
		x2=(x2-m_nWidth/2)/(float)(m_nWidth/2);
		y2=-(y2-m_nHeight/2)/(float)(m_nHeight/2);
		dataProj.set(2, new Vector3f(x2, y2, 0));
		
		
		x2=x-start[0];
		y2=y-start[1];
		rx=x2*JMathUtils.JCos(-45*JMathUtils.PI/180)-y2*JMathUtils.JSin(-45*JMathUtils.PI/180)+start[0];
		ry=x2*JMathUtils.JSin(-45*JMathUtils.PI/180)+y2*JMathUtils.JCos(-45*JMathUtils.PI/180)+start[1];
		x2=((fulllength-length)*start[0]+length*rx)/fulllength;
		y2=((fulllength-length)*start[1]+length*ry)/fulllength;
		x2=(x2-m_nWidth/2)/(float)(m_nWidth/2);
		y2=-(y2-m_nHeight/2)/(float)(m_nHeight/2);
		dataProj.set(3, new Vector3f(x2, y2, 0));
		
		
		ProjectedToWorld(pView, mInvOri);
	}
	protected void move(Vector3f m){
		for(int i=0;i<dataProj.size();i++)
			dataProj.set(i,dataProj.get(i).sub(m));
		ProjectedToWorld(pView, mInvOri);
	}
	@Override
	protected Vector3f getNearestPoint(Vector3f v) {
		
		return null;
	}
	public void calculateDeletePos(){
		// Puts the delete marker past point 1, along the 0-to-1 direction by 0.1 normalized units.
		// For example, points (0,0) and (0.5,0) give (0.6,0).
		Vector3f dif = dataProj.get(1).sub(dataProj.get(0));
		dif.nrm();
		
		dif = dif.mul((float)0.1);
		
		float top = dataProj.get(1).y+dif.y;
		
		
		float right = dataProj.get(1).x+dif.x;
		delete_pos_p = new Vector3f(right, top, (float)0);
		
		
		
		no_delete_pos_p = false;
	}
	@Override
	protected void ResizeSelf() {
		
		
	}
	@Override
	void Magic() {
		// Skips the rebuild when the drag position has not changed since the last call. prev is
		// updated at the end to make this work.
		if(prev.x==current.x && prev.y==current.y) return;
		dataProj=new ERArray<Vector3f>();
		float x1, y1, x2, y2;
		x1=(start.x-m_nWidth/2)/(float)(m_nWidth/2);
		y1=-(start.y-m_nHeight/2)/(float)(m_nHeight/2);
		x2=(current.x-m_nWidth/2)/(float)(m_nWidth/2);
		y2=-(current.y-m_nHeight/2)/(float)(m_nHeight/2);
		// Uses the same barb geometry as rotate, but from raw start and current pixels with no
		// widget offset.
		int fulllength=(int) JMathUtils.JSqrt(JMathUtils.JPow(current.x-start.x, 2) + JMathUtils.JPow(current.y-start.y, 2));
		int length=fulllength/3;
		dataProj.add(new Vector3f(x1, y1, 0));
		dataProj.add(new Vector3f(x2, y2, 0));
		
		
		if(length>ERSettings.PPI/arrowhead_scale) length=(int)(ERSettings.PPI/arrowhead_scale);
		x2=current.x-start.x;
		y2=current.y-start.y;
		float rx=x2*JMathUtils.JCos(45*JMathUtils.PI/180)-y2*JMathUtils.JSin(45*JMathUtils.PI/180)+start.x;
		float ry=x2*JMathUtils.JSin(45*JMathUtils.PI/180)+y2*JMathUtils.JCos(45*JMathUtils.PI/180)+start.y;
		x2=((fulllength-length)*start.x+length*rx)/fulllength;
		y2=((fulllength-length)*start.y+length*ry)/fulllength;
		
		x2=(x2-m_nWidth/2)/(float)(m_nWidth/2);
		y2=-(y2-m_nHeight/2)/(float)(m_nHeight/2);
		dataProj.add(new Vector3f(x2, y2, 0));
		
		
		x2=current.x-start.x;
		y2=current.y-start.y;
		rx=x2*JMathUtils.JCos(-45*JMathUtils.PI/180)-y2*JMathUtils.JSin(-45*JMathUtils.PI/180)+start.x;
		ry=x2*JMathUtils.JSin(-45*JMathUtils.PI/180)+y2*JMathUtils.JCos(-45*JMathUtils.PI/180)+start.y;
		x2=((fulllength-length)*start.x+length*rx)/fulllength;
		y2=((fulllength-length)*start.y+length*ry)/fulllength;
		x2=(x2-m_nWidth/2)/(float)(m_nWidth/2);
		y2=-(y2-m_nHeight/2)/(float)(m_nHeight/2);
		dataProj.add(new Vector3f(x2, y2, 0));
		prev.x=current.x;
		prev.y=current.y;
		
	}
	@Override
	void UpdateViewCreation() {
		// A value of -1 marks a start or current position not yet set, so nothing is drawn until
		// both exist.
		if(start.x==-1 || current.x==-1) return;
		markROI(1, color, alpha);
		float f[]={dataProj.get(0).x, dataProj.get(0).y,dataProj.get(1).x, dataProj.get(1).y };
		renderer.RenderLine(f, 1, color, alpha);
		f= new float[]{dataProj.get(0).x, dataProj.get(0).y,dataProj.get(2).x, dataProj.get(2).y };
		renderer.RenderLine(f, 1, color, alpha);
		f= new float[]{dataProj.get(0).x, dataProj.get(0).y,dataProj.get(3).x, dataProj.get(3).y };
		renderer.RenderLine(f, 1, color, alpha);
	}
	// action 1 rotates around the tail, action 2 moves the whole arrow, 0 is idle
	protected boolean MouseDown(int x, int y, int button){
		int a=isThisYours( x, y, editor);
		// A hit on point 1 starts rotation about point 0. Any other hit starts a move from the
		// press position, and a miss leaves action as it was.
		if(a==1){action=1;}
		else if(a!=-1){action=2;last_pos=new int[]{x, y};}
		return true;
	}
	protected boolean MouseMove(int x, int y, int button){
		if(action==1) rotate(x, y);
		else if(action==2){
			move(w2p(last_pos[0], last_pos[1]).sub(w2p(x,y)));
			last_pos=new int[]{x, y};
		}
		else
		isThisYours(x, y, editor);
		return true;
	}
	protected boolean MouseUp(int x, int y, int button){
		// Ends any rotation or move, so later MouseMove calls only hit-test.
		action=0;
		return true;
	}
}
