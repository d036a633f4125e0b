/*
 * Draws and edits a measuring ruler annotation: a segment between two end points, short
 * perpendicular ticks at each end, and a text label giving the world-space length. Seven points
 * are kept in dataProj (projected coordinates), with world copies in dataWorld: 0 and 3 are the
 * ends, 1 and 2 the ticks at point 0, 4 and 5 the ticks at point 3, and 6 the label position.
 * Magic builds them while the ruler is being created. The mouse handlers hit-test them with
 * isThisYours, then call movePoint, move or moveIndex. UpdateView draws them, plus a dotted leader
 * from the label to its nearest point on the segment.
 */
package com.calretro.epvlib.annotation;

import static com.calretro.epvlib.math.JMathUtils.JCos;
import static com.calretro.epvlib.math.JMathUtils.JMax;
import static com.calretro.epvlib.math.JMathUtils.JMin;
import static com.calretro.epvlib.math.JMathUtils.JPow;
import static com.calretro.epvlib.math.JMathUtils.JSin;
import static com.calretro.epvlib.math.JMathUtils.JSqrt;
import static com.calretro.epvlib.math.JMathUtils.JTriangleHeight;
import static com.calretro.epvlib.math.JMathUtils.PI;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTileView;
import com.calretro.epvlib.view.ERWidget;

public class AnnotationRuler extends AnnotationBase
{
	public AnnotationRuler(ERMobileView host, ERWidget parent)
	{
		super(host, parent);
	}
	
	@Override
	public void UpdateView(ERTileView v)
	{	
		// Geometry is built lazily on the first draw, when no points exist yet; makeProj runs
		// before makeLabel so the label has end points to measure.
		if(dataProj == null)
		{
			makeProj(v);
			makeLabel();
		}
		
		// Only the tile view held in editor counts as selected, which decides both the colour and
		// whether handles are drawn.
		selected = v == editor;
		
		makeColor(selected);
		if (selected)
		{
			// Handles mark the two ends and the label, the three indices isThisYours reports as
			// draggable.
			markROI(0, color, alpha);
			markROI(3, color, alpha);
			markROI(6, color, alpha);
		}
		
		if (dataProj.get(0).x != dataProj.get(3).x || dataProj.get(0).y != dataProj.get(3).y)//make sure we can draw
		{
			// Ticks from the start point to 1 and 2, then the body from 0 to 3, then the ticks to
			// 4 and 5 at the end point.
			renderer.RenderLine(new float[]{dataProj.get(0).x, dataProj.get(0).y, dataProj.get(1).x, dataProj.get(1).y}, 1, color, alpha);
			renderer.RenderLine(new float[]{dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y}, 1, color, alpha);
			
			renderer.RenderLine(new float[]{dataProj.get(0).x, dataProj.get(0).y, dataProj.get(3).x, dataProj.get(3).y}, 1, color, alpha);
			renderer.RenderLine(new float[]{dataProj.get(3).x, dataProj.get(3).y, dataProj.get(4).x, dataProj.get(4).y}, 1, color, alpha);
			renderer.RenderLine(new float[]{dataProj.get(3).x, dataProj.get(3).y, dataProj.get(5).x, dataProj.get(5).y}, 1, color, alpha);
		}

		float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle);
		// The text is anchored ROI_dist to the right of point 6, while hit-testing and the dotted
		// leader still use point 6 itself.
		Vector3f dif = new Vector3f(ROI_dist, 0, 0);
		renderer.RenderText(label+sufix, 3, fCharSize, -2, dataProj.get(6).add(dif), pView, mOri, color, 0.99f);
		// The nearest point is recomputed only when it has been cleared, such as by
		// clearNearestPoint after the label is dragged; the leader then joins the label to
		// nearestProj.
		if (noNearestProj)
			getNearestPoint(dataWorld.get(6));
		renderer.RenderLineDotted(new float[]{dataProj.get(6).x, dataProj.get(6).y},
							new float[]{nearestProj.x,nearestProj.y}, color, alpha);
	}
	
	@Override
	public void makeLabel()
	{
		// The length is the world distance between the two end points, passed to roundFloat with
		// 1; the empty-string prefix turns it into text.
		label = "" + roundFloat(dataWorld.get(0).sub(dataWorld.get(3)).len(), 1);
	}
	
	@Override
	public int isThisYours(Vector3f pointProj, ERTileView v)
	{
		// Return codes are 4 label, 0 start point, 1 end point, 2 any line or tick, -1 miss;
		// usedROI records the handle index hit, or stays -1 for lines. The label is tested first,
		// so it wins where it overlaps an end point.
		usedROI = -1;
		float d1 = pointProj.sub(dataProj.get(6)).len();
		if (d1 < tolerance){usedROI = 6;return 4;}

		d1 = pointProj.sub(dataProj.get(0)).len();
		if (d1 < tolerance){usedROI = 0;return 0;}
		float d2 = pointProj.sub(dataProj.get(3)).len();
		if (d2 < tolerance){usedROI = 3;return 1;}

		float d = dataProj.get(0).sub(dataProj.get(3)).len();
		// JTriangleHeight for the two segment ends and the pointer serves as the distance to the
		// ruler body; each tick is then tested the same way, first by its outer end point and then
		// by its line.
		float tmp = JTriangleHeight(dataProj.get(0), dataProj.get(3), pointProj);
		if (tmp < tolerance) return 2;
		
		d2 	= pointProj.sub(dataProj.get(1)).len();
		if (d2 < tolerance) return 2;
		tmp = JTriangleHeight(dataProj.get(0), dataProj.get(1), pointProj);
		if (tmp < tolerance) return 2;
		
		d2 	= pointProj.sub(dataProj.get(2)).len();
		if (d2 < tolerance) return 2;
		tmp = JTriangleHeight(dataProj.get(0), dataProj.get(2), pointProj);
		if (tmp < tolerance) return 2;
		
		d1 = pointProj.sub(dataProj.get(3)).len();
		
		d2 = pointProj.sub(dataProj.get(4)).len();
		if (d2 < tolerance) return 2;
		tmp = JTriangleHeight(dataProj.get(3), dataProj.get(4), pointProj);
		if (tmp < tolerance) return 2;
		
		d2 = pointProj.sub(dataProj.get(5)).len();
		if (d2 < tolerance) return 2;
		tmp = JTriangleHeight(dataProj.get(3), dataProj.get(5), pointProj);
		if (tmp < tolerance) return 2;
		
		return -1;
	}
	
	@Override
	public float isThisYoursDist(Vector3f pointProj, ERTileView v)
	{
		// Runs the same tests as isThisYours, but keeps the smallest distance under tolerance
		// instead of returning at the first hit; 99999 is the nothing-found value, turned into -1
		// on return.
		float ret = 99999;
		usedROI = -1;
		float d1 = pointProj.sub(dataProj.get(6)).len();
		if (d1 < tolerance){usedROI = 6;ret = d1;}

		d1 = pointProj.sub(dataProj.get(0)).len();
		// An end point replaces the label in usedROI only when it is strictly closer. Line and
		// tick hits lower ret without touching usedROI, so a nearer line hit can leave usedROI
		// naming a handle.
		if (d1 < tolerance && d1<ret){usedROI = 0;ret = d1;}
		
		float d2 = pointProj.sub(dataProj.get(3)).len();
		if (d2 < tolerance && d2<ret){usedROI = 3;ret = d2;}

		float tmp = JTriangleHeight(dataProj.get(0), dataProj.get(3), pointProj);
		if (tmp < tolerance && tmp<ret) ret = tmp;
		
		d2 	= pointProj.sub(dataProj.get(1)).len();
		if (d2 < tolerance && d2<ret) ret = d2;
		tmp = JTriangleHeight(dataProj.get(0), dataProj.get(1), pointProj);
		if (tmp < tolerance && tmp<ret) ret = tmp;
		
		d2 	= pointProj.sub(dataProj.get(2)).len();
		if (d2 < tolerance && d2<ret) ret = d2;
		tmp = JTriangleHeight(dataProj.get(0), dataProj.get(2), pointProj);
		if (tmp < tolerance && tmp<ret) ret = tmp;
		
		d1 = pointProj.sub(dataProj.get(3)).len();
		
		d2 = pointProj.sub(dataProj.get(4)).len();
		if (d2 < tolerance && d2<ret) ret = d2;
		tmp = JTriangleHeight(dataProj.get(3), dataProj.get(4), pointProj);
		if (tmp < tolerance && tmp<ret) ret = tmp;
		
		d2 = pointProj.sub(dataProj.get(5)).len();
		if (d2 < tolerance && d2<ret) ret = d2;
		tmp = JTriangleHeight(dataProj.get(3), dataProj.get(5), pointProj);
		if (tmp < tolerance && tmp<ret) ret = tmp;
		
		return (ret != 99999)?ret:-1;
	}
	
	/**
	 * Moves one end point (0 or 3, from MouseMove) by subtracting m in projected space, then
	 * rebuilds the four tick points from both ends in screen pixels. Afterwards it refreshes world
	 * coordinates, the label's nearest point and the length text.
	 */
	protected void movePoint(int i, Vector3f m)
	{
		dataProj.set(i, dataProj.get(i).sub(m));
		// The moved point's world copy is written right away; ProjectedToWorld below refreshes all
		// seven points after the ticks change.
		Matrix4x4f p2wM = pView.GetProjToWorld(mInvOri);
		dataWorld.set(i, p2wM.tra_h(dataProj.get(i)));
		
		int[] start;
		int [] current;
		int fulllen;
		int len;
		float x1,y1,x2,y2;
		int rx, ry;
		{
			//start and current are in screen pixels
			start = p2w(dataProj.get(0));
			current = p2w(dataProj.get(3));
		
			// Tick length is a quarter of the ruler's pixel length, capped at a quarter inch
			// through ERSettings.PPI; all of this is integer arithmetic.
			fulllen = (int)JSqrt(JPow(current[0]-start[0],2) + JPow(current[1]-start[1],2));
			len = fulllen/4;
			if (len > ERSettings.PPI/4.0f)//at most a quarter inch
				len = (int)ERSettings.PPI/4;
				
			x2 = ((float)start[0] - m_nWidth/2)/(m_nWidth/2);
			y2 = -((float)start[1] - m_nHeight/2)/(m_nHeight/2);
			x1 = ((float)current[0] - m_nWidth/2)/(m_nWidth/2);
			y1 = -((float)current[1] - m_nHeight/2)/(m_nHeight/2);
			
			x1 = ((float)start[0] - m_nWidth/2)/(m_nWidth/2);
			y1 = -((float)start[1] - m_nHeight/2)/(m_nHeight/2);
			
			x2 = current[0] - start[0];
			y2 = current[1] - start[1];
			// Rotating the start-to-end vector by +90 degrees about start, then blending start and
			// the rotated point with weights (fulllen-len) and len over fulllen, lands len pixels
			// from start, perpendicular to the ruler. Example: start (100,100), end (300,100), so
			// fulllen is 200 and len is 50 when PPI is at least 200. The rotated point is
			// (100,300), and the tick end is ((150*100+50*100)/200, (150*100+50*300)/200) =
			// (100,150).
			rx = (int)(x2*JCos((float)90*PI/180)) - (int)(y2*JSin((float)90*PI/180)) + start[0];
			ry = (int)(x2*JSin((float)90*PI/180)) + (int)(y2*JCos((float)90*PI/180)) + start[1];
			x2 = (((fulllen-len)*start[0] + len*rx)/fulllen);
			y2 = (((fulllen-len)*start[1] + len*ry)/fulllen);
			// Pixel to projected conversion: x maps 0..width onto -1..1, and y is negated so the
			// top row maps to 1.
			x2 = (x2 - m_nWidth/2)/(m_nWidth/2);
			y2 = -(y2 - m_nHeight/2)/(m_nHeight/2);
			
			dataProj.set(1, new Vector3f(x2,y2,0));
			
			x2 = current[0] - start[0];
			y2 = current[1] - start[1];
			// The -90 degree rotation gives the opposite tick at the start point, (100,50) in the
			// example above.
			rx = (int)(x2*JCos((float)-90*PI/180)) - (int)(y2*JSin((float)-90*PI/180)) + start[0];
			ry = (int)(x2*JSin((float)-90*PI/180)) + (int)(y2*JCos((float)-90*PI/180)) + start[1];
			x2 = (((fulllen-len)*start[0] + len*rx)/fulllen);
			y2 = (((fulllen-len)*start[1] + len*ry)/fulllen);
			x2 = (x2 - m_nWidth/2)/(m_nWidth/2);
			y2 = -(y2 - m_nHeight/2)/(m_nHeight/2);
			dataProj.set(2, new Vector3f(x2,y2,0));
			
			x1 = ((float)current[0] - m_nWidth/2)/(m_nWidth/2);
			y1 = -((float)current[1] - m_nHeight/2)/(m_nHeight/2);
			
			
			x2 = start[0] - current[0];
			y2 = start[1] - current[1];
			// The same construction about the end point, rotating the end-to-start vector, yields
			// ticks 4 and 5.
			rx = (int)(x2*JCos((float)90*PI/180)) - (int)(y2*JSin((float)90*PI/180)) + current[0];
			ry = (int)(x2*JSin((float)90*PI/180)) + (int)(y2*JCos((float)90*PI/180)) + current[1];
			x2 = (((fulllen-len)*current[0] + len*rx)/fulllen);
			y2 = (((fulllen-len)*current[1] + len*ry)/fulllen);
			x2 = (x2 - m_nWidth/2)/(m_nWidth/2);
			y2 = -(y2 - m_nHeight/2)/(m_nHeight/2);
			
			dataProj.set(4, new Vector3f(x2,y2,0));
			
			
			x2 = start[0] - current[0];
			y2 = start[1] - current[1];
			rx = (int)(x2*JCos((float)-90*PI/180)) - (int)(y2*JSin((float)-90*PI/180)) + current[0];
			ry = (int)(x2*JSin((float)-90*PI/180)) + (int)(y2*JCos((float)-90*PI/180)) + current[1];
			x2 = (((fulllen-len)*current[0] + len*rx)/fulllen);
			y2 = (((fulllen-len)*current[1] + len*ry)/fulllen);
			x2 = (x2 - m_nWidth/2)/(m_nWidth/2);
			y2 = -(y2 - m_nHeight/2)/(m_nHeight/2);
			
			dataProj.set(5, new Vector3f(x2,y2,0));
		}
		
		// World copies, the label's leader target and the length text all depend on the changed
		// points, so they are recomputed last.
		ProjectedToWorld(pView, mInvOri);
		getNearestPoint(dataWorld.get(6));
		
		makeLabel();
	}
	
	/**
	 * Shifts every projected point, and nearestProj when one is cached, by subtracting m.
	 * MouseMove passes old minus new pointer position, so subtracting makes the ruler follow the
	 * pointer.
	 */
	protected void move(Vector3f m)
	{
		for (int i = 0; i<dataProj.size(); i++)
			dataProj.set(i, dataProj.get(i).sub(m));
		if (!noNearestProj)
			nearestProj  = nearestProj.sub(m);
		ProjectedToWorld(pView, mInvOri);
	}
	
	@Override
	protected Vector3f getNearestPoint(Vector3f v)
	{
		// Finds where the perpendicular to the ruler through v meets the ruler, working in
		// projected space. The first line starts at the label's projected point 6, so v is
		// expected to be the label's world point.
		Vector3f p2 = dataWorld.get(3);
		Vector3f p1 = dataWorld.get(0);
		
		Vector3f n = new Vector3f(p2.x-p1.x, p2.y-p1.y, 0);
		// nr is the ruler's world xy direction turned a quarter turn; v plus nr scaled by 10 is a
		// second point on the perpendicular through v.
		Vector3f nr = new Vector3f(n.x*JCos((float)PI/2)-n.y*JSin((float)PI/2),
				n.x*JSin((float)PI/2)+n.y*JCos((float)PI/2),0);
		nr.scl(10);
		Vector3f v2 = v.add(nr);
		
		//so that we can do everything in projected space
		
		Matrix4x4f w2p = pView.GetWorldToProjected(mOri);
		Vector3f inter = new Vector3f();
		boolean ret = JMathUtils.lineIntersect(inter, dataProj.get(6).x, dataProj.get(6).y, w2p.tra_h(v2).x,
			w2p.tra_h(v2).y, w2p.tra_h(p1).x, w2p.tra_h(p1).y, w2p.tra_h(p2).x,
			w2p.tra_h(p2).y);
		if (!ret)//no intersection: fall back to the end point closest to v
		{
			if (dataWorld.get(0).dist(v) < dataWorld.get(3).dist(v))
				inter = dataProj.get(0);
			else
				inter = dataProj.get(3);
		}
		
		// The segment's projected bounding box decides whether the intersection lies between the
		// end points.
		float minx = JMin(dataProj.get(0).x, dataProj.get(3).x);
		float miny = JMin(dataProj.get(0).y, dataProj.get(3).y);
		float maxx = JMax(dataProj.get(0).x, dataProj.get(3).x);
		float maxy = JMax(dataProj.get(0).y, dataProj.get(3).y);
		if (inter.x < minx || inter.x > maxx || inter.y < miny || inter.y > maxy)//outside the segment: snap to the closer end
		{
			// Snaps to the closer end point; this path sets nearestProj and nearestWorld but
			// leaves noNearestProj and noNearestWorld as they were.
			nearestProj = (inter.dist(dataProj.get(0)) < inter.dist(dataProj.get(3)))?dataProj.get(0):dataProj.get(3);
			Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
			nearestWorld  = p2w.tra_h(nearestProj);
			return (inter.dist(dataProj.get(0)) < inter.dist(dataProj.get(3)))?dataProj.get(0):dataProj.get(3);
		}
		
		nearestProj = inter;
		Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
		nearestWorld  = p2w.tra_h(nearestProj);
		// Clearing both flags lets UpdateView reuse this cached point instead of recomputing it
		// each draw.
		noNearestProj = false;
		noNearestWorld = false;
		
		return inter;
	}
	
	@Override
	public void calculateDeletePos()
	{
		// The delete marker sits 0.05 projected units left of the label point, with its world
		// position stored alongside it.
		delete_pos_p = new Vector3f(dataProj.get(6).x-0.05f, dataProj.get(6).y, 0);
		Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
		delete_pos_w  = p2w.tra_h(delete_pos_p);
		no_delete_pos_p = false;
	}
	
	@Override
	protected void ResizeSelf()
	{
		// Resizing leaves the ruler's points unchanged.
		return;
	}
	/**
	 * Builds all seven projected points from the creation drag positions start and current, in
	 * screen pixels. It does nothing while current equals prev, the position of the last build.
	 */
	@Override
	void Magic()
	{
		if (prev.x == current.x && prev.y == current.y)
			return;
		{
			int fulllen;
			int len;
			float x1,y1;
			float rx,ry;
			{
				// Same tick length rule as movePoint, but computed from float pixel positions.
				fulllen = (int)JSqrt(JPow(this.current.x-this.start.x,2) + JPow(this.current.y-this.start.y,2));
				len = fulllen/4;
				if (len > ERSettings.PPI/4.0f)//at most a quarter inch
					len = (int)ERSettings.PPI/4;
				
				// Points are appended in index order 0 to 6, so the order of the adds below fixes
				// the meaning of every index used elsewhere.
				dataProj = new ERArray<Vector3f>();

				float x2 = (this.start.x - m_nWidth/2)/(m_nWidth/2);
				float y2 = -(this.start.y - m_nHeight/2)/(m_nHeight/2);
				x1 = (this.current.x - m_nWidth/2)/(m_nWidth/2);
				y1 = -(this.current.y - m_nHeight/2)/(m_nHeight/2);
				dataProj.add(new Vector3f(x2,y2,0));
				x1 = (this.start.x - m_nWidth/2)/(m_nWidth/2);
				y1 = -(this.start.y - m_nHeight/2)/(m_nHeight/2);
				
				x2 = this.current.x - this.start.x;
				y2 = this.current.y - this.start.y;
				// Tick 1 uses the +90 degree construction from movePoint, here without truncating
				// the rotated point to int.
				rx = x2*JCos((float)90*PI/180) - y2*JSin((float)90*PI/180) + this.start.x;
				ry = x2*JSin((float)90*PI/180) + y2*JCos((float)90*PI/180) + this.start.y;
				float mx = ((fulllen-len)*this.start.x + len*rx);
				float my = ((fulllen-len)*this.start.y + len*ry);
				mx = (mx)/(fulllen);
				my = (my)/(fulllen);
				x2 = (mx - m_nWidth/2)/(m_nWidth/2);
				y2 = -(my - m_nHeight/2)/(m_nHeight/2);
				
				dataProj.add(new Vector3f(x2,y2,0));
				
				x2 = this.current.x - this.start.x;
				y2 = this.current.y - this.start.y;
				rx = (int)(x2*JCos((float)-90*PI/180)) - (int)(y2*JSin((float)-90*PI/180)) + this.start.x;
				ry = (int)(x2*JSin((float)-90*PI/180)) + (int)(y2*JCos((float)-90*PI/180)) + this.start.y;
				x2 = (((fulllen-len)*this.start.x + len*rx)/fulllen);
				y2 = (((fulllen-len)*this.start.y + len*ry)/fulllen);
				x2 = (x2 - m_nWidth/2)/(m_nWidth/2);
				y2 = -(y2 - m_nHeight/2)/(m_nHeight/2);
				dataProj.add(new Vector3f(x2,y2,0));
				
				x1 = (this.current.x - m_nWidth/2)/(m_nWidth/2);
				y1 = -(this.current.y - m_nHeight/2)/(m_nHeight/2);
				dataProj.add(new Vector3f(x1,y1,0));

				x2 = this.start.x - this.current.x;
				y2 = this.start.y - this.current.y;
				rx = (int)(x2*JCos((float)90*PI/180)) - (int)(y2*JSin((float)90*PI/180)) + this.current.x;
				ry = (int)(x2*JSin((float)90*PI/180)) + (int)(y2*JCos((float)90*PI/180)) + this.current.y;
				x2 = (((fulllen-len)*this.current.x + len*rx)/fulllen);
				y2 = (((fulllen-len)*this.current.y + len*ry)/fulllen);
				x2 = (x2 - m_nWidth/2)/(m_nWidth/2);
				y2 = -(y2 - m_nHeight/2)/(m_nHeight/2);
				
				dataProj.add(new Vector3f(x2,y2,0));

				x2 = this.start.x - this.current.x;
				y2 = this.start.y - this.current.y;
				rx = (int)(x2*JCos((float)-90*PI/180)) - (int)(y2*JSin((float)-90*PI/180)) + this.current.x;
				ry = (int)(x2*JSin((float)-90*PI/180)) + (int)(y2*JCos((float)-90*PI/180)) + this.current.y;
				x2 = (((fulllen-len)*this.current.x + len*rx)/fulllen);
				y2 = (((fulllen-len)*this.current.y + len*ry)/fulllen);
				x2 = (x2 - m_nWidth/2)/(m_nWidth/2);
				y2 = -(y2 - m_nHeight/2)/(m_nHeight/2);
				
				dataProj.add(new Vector3f(x2,y2,0));
				
				Vector3f p1Proj = dataProj.get(0);
				Vector3f p2Proj = dataProj.get(3);
				
				if (p1Proj.x == p2Proj.x && p1Proj.y == p2Proj.y)// both ends coincide, so there is no direction to normalize;
					//place the label straight below the point instead
				{
					// Projected y spans 2 units over m_nHeight pixels, so 2*PPI/m_nHeight is one
					// inch; the label goes one inch below the point.
					float labeld = (float)ERSettings.PPI/(float)m_nHeight;
					labeld *= 2f;
					
					Vector3f t = new Vector3f(p1Proj.x, p1Proj.y - labeld, 0);
					
					dataProj.add(t);
				}
				else
				{
					// t is the unit direction from the end point toward the start. Subtracting an
					// inch of it, measured against the larger screen side, from the end places the
					// label past the end point, on the side away from the start.
					Vector3f t = new Vector3f(p1Proj.x - p2Proj.x, p1Proj.y - p2Proj.y, 0);
					t.nrm();//normalize
					
					float labeld = (float)ERSettings.PPI/(float)JMax(m_nHeight,m_nWidth);
					labeld *= 2f;
					t.scl(labeld);
					dataProj.add(p2Proj.sub(t));//label point, offset from the end point along the ruler
				}

				ProjectedToWorld(pView, mInvOri);
				makeLabel();
				// Storing current in prev makes a repeated call with the same position return
				// early.
				prev.x = this.current.x; prev.y = this.current.y;
			}
		}
	}
	
	@Override
	void UpdateViewCreation()//this is so it can work in creation view
	{
		// A start.x or current.x of -1 means the creation drag has not supplied that position yet,
		// so nothing is drawn.
		if (start.x != -1 && current.x != -1)
		{
			markROI(0, color, alpha);
			markROI(3, color, alpha);
			{
				if (dataProj.get(0).x != dataProj.get(3).x || dataProj.get(0).y != dataProj.get(3).y)//make sure we can draw
				{
					renderer.RenderLine(new float[]{dataProj.get(0).x, dataProj.get(0).y, dataProj.get(1).x, dataProj.get(1).y}, 1, color, alpha);
					renderer.RenderLine(new float[]{dataProj.get(0).x, dataProj.get(0).y, dataProj.get(2).x, dataProj.get(2).y}, 1, color, alpha);
					
					renderer.RenderLine(new float[]{dataProj.get(0).x, dataProj.get(0).y, dataProj.get(3).x, dataProj.get(3).y}, 1, color, alpha);
					renderer.RenderLine(new float[]{dataProj.get(3).x, dataProj.get(3).y, dataProj.get(4).x, dataProj.get(4).y}, 1, color, alpha);
					renderer.RenderLine(new float[]{dataProj.get(3).x, dataProj.get(3).y, dataProj.get(5).x, dataProj.get(5).y}, 1, color, alpha);
				}

				float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle);
				// Unlike UpdateView, the text sits on point 6 with no ROI_dist offset, and no
				// dotted leader is drawn.
				renderer.RenderText(label+sufix, 3, fCharSize, -2, dataProj.get(6), pView, mOri, color, 0.99f);
			}
			return;
		}
	}
	
	@Override
	protected boolean MouseDown(int x, int y, int button)
	{
		// Hit-tests the press and turns the code into a drag action: 1 start point, 2 end point, 5
		// label, 3 whole ruler. A miss leaves action unchanged; the method always returns true.
		int a = isThisYours(x, y, editor);
		if ( a == 0)//start point
		{
			action = 1;
			last_pos = new int[]{x,y};
		}
		else if ( a == 1)//end point
		{
			action = 2;
			last_pos = new int[]{x,y};
		}
		else if ( a == 4)//label
		{
			action = 5;
			last_pos = new int[]{x,y};
		}
		else if ( a != -1 )//on the ruler lines
		{
			action = 3;
			last_pos = new int[]{x,y};
		}
		return true;
	}

	@Override
	protected boolean MouseMove(int x, int y, int button)
	{		
		if (action == 1)//start point
		{
			// Each step passes the projected delta from the previous to the current pointer
			// position; last_pos is updated below so the next step is incremental.
			movePoint(0, w2p(last_pos[0], last_pos[1]).sub(w2p(x, y)));
		}
		else if (action == 2)//end point
		{
			movePoint(3,  w2p(last_pos[0], last_pos[1]).sub(w2p(x,y)));
		}
		else if (action == 3)//whole ruler
		{
			move(w2p(last_pos[0], last_pos[1]).sub(w2p(x,y)));
		}
		else if (action == 5)//label
		{
			moveIndex(6, w2p(last_pos[0], last_pos[1]).sub(w2p(x,y)));
			// The label has moved away from its leader target, so the cached nearest point is
			// cleared and UpdateView recomputes it.
			clearNearestPoint();
		}
		else
			isThisYours(x, y, editor);
		
		last_pos = new int[]{x,y};		
		return true;
	}

	@Override
	protected boolean MouseUp(int x, int y, int button)
	{	action = 0;
		return true;
	}
}
