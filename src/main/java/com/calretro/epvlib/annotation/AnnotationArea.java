/*
 * Draws and edits a closed polygon annotation whose label shows the polygon's area, computed from
 * its world-space points. MouseDown(x, y) starts a new outline, Magic adds points to it and
 * UpdateViewCreation previews it. saveMe finishes the outline by appending a move handle and a
 * label anchor. After that, the three-argument mouse handlers pick an action on press, apply it on
 * move and may drop a vertex on release, while UpdateView draws the outline, the handles and the
 * label. dataProj and dataWorld are kept index-aligned, so every vertex insert or removal changes
 * both.
 */
package com.calretro.epvlib.annotation;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTileView;
import com.calretro.epvlib.view.ERWidget;

/**
 * After saveMe, dataProj holds the outline vertices at indices 0 to size-3, the move handle at
 * size-2 and the label anchor at size-1; every index expression below relies on this layout.
 */
public class AnnotationArea extends AnnotationBase {
	
	
	public AnnotationArea(ERMobileView host, ERWidget parent) {
		super(host, parent);
	}
	
	@Override
	public void UpdateView(ERTileView view) {
		
		// A missing projection means the points have not been projected yet, so the projected
		// points and the area label are built before anything is drawn.
		if(dataProj == null) {
			makeProj(view);
			makeLabel();
		}
		selected = (view == editor);
		makeColor(selected);


		// Only the editing view shows the handle, its link to vertex 0 and the ROI marks. While a
		// vertex is dragged, its two neighbours are marked too, wrapping from vertex 0 to the last
		// outline vertex and back.
		if(selected) {
			renderer.RenderLine(new float[] { dataProj.get(dataProj.size() - 2).x, dataProj.get(dataProj.size() - 2).y, dataProj.get(0).x, dataProj.get(0).y }, 1, color, alpha);
			markROI(dataProj.size() - 2, color, alpha);
			markROI(dataProj.size() - 1, color, alpha);
			if(dragged != -1) {
				if(dragged == 0) {
					markROI(dataProj.size() - 3, color, alpha);
				} else {
					markROI(dragged - 1, color, alpha);
				}
				markROI(dragged, color, alpha);
				if(dragged == dataProj.size() - 3) {
					markROI(0, color, alpha);
				} else {
					markROI(dragged + 1, color, alpha);
				}
			}
		}
		
		// Draws the open chain over outline vertices only; the closing edge to vertex 0 is drawn
		// separately so that the handle and anchor never join the outline.
		for (int i = 0; i < dataProj.size() - 3;i++) {
			renderer.RenderLine(new float[] { dataProj.get(i).x, dataProj.get(i).y, dataProj.get(i + 1).x, dataProj.get(i + 1).y }, 1, color, alpha);
		}
		renderer.RenderLine(new float[] { dataProj.get(dataProj.size() - 3).x, dataProj.get(dataProj.size() - 3).y, dataProj.get(0).x, dataProj.get(0).y }, 1, color, alpha);
		
		
		
		float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle);
		Vector3f dif = new Vector3f(ROI_dist, 0.0f, 0.0f);
		
		
		renderer.RenderText(label + sufix, 3, fCharSize, -2, dataProj.get(dataProj.size() - 1).add(dif), pView, mOri, color, 0.99f);
		
		// The nearest vertex is cached and is found again only after clearNearestPoint, so the
		// dotted leader from the anchor is not searched for on every frame.
		if (noNearestProj) getNearestPoint(dataProj.get(dataProj.size() - 1));
		
		renderer.RenderLineDotted(new float[] { dataProj.get(dataProj.size() - 1).x, dataProj.get(dataProj.size() - 1).y }, new float[] { nearestProj.x, nearestProj.y }, color, alpha);
		
	}

	/**
	 * Sums signed triangle areas of a fan around the vertex average. For each edge it adds half
	 * the cross-product length of the two centre-relative vectors, signed by the z of the cross of
	 * their unit vectors. For the unit square (0,0),(1,0),(1,1),(0,1) the centre is (0.5,0.5),
	 * each triangle adds 0.25, and the absolute total of 1 goes to roundFloat with one decimal.
	 */
	@Override
	public void makeLabel() {
		ERArray<Vector3f> area = new ERArray<Vector3f>();
		// Copies only the outline vertices, skipping the handle and anchor, and repeats vertex 0
		// so that the last edge closes the ring.
		for (int i = 0; i < dataWorld.size() - 2;i++) {
			area.add(dataWorld.get(i));
		}
		area.add(dataWorld.get(0));
		
		float a = 0;

	    
	    Vector3f c = new Vector3f();
	    // The repeated closing vertex is left out of the average so vertex 0 is not counted twice.
	    for (int i = 0; i < area.size() - 1; i++) {
	    	c.inc(area.get(i));
	    }
	    c.scl(1.0f / (area.size() - 1));
	    
	    
	    
    	Matrix4x4f w2p = pView.GetWorldToProjected(mOri);
    	
    	
    	w2p.tra_h(c);


		for (int i = 0; i < area.size() - 1; i++) {
			
			Vector3f ac = area.get(i).sub(c);
	    	Vector3f bc = area.get(i + 1).sub(c);
	    	
	    	Vector3f ta = ac.cpy();
	    	Vector3f tb = bc.cpy();
	    	
	    	ta.nrm();
	    	tb.nrm();
	    	
	    	
			boolean angle3 = ta.crs(tb).z > 0;
				
		
			a += (JMathUtils.JAbs(ac.crs(bc).len()) / 2) * (angle3 ? 1 : -1);
		}

	    
		label = "" + roundFloat(JMathUtils.JAbs(a), 1);
		
	}
	
	/**
	 * Outline index chosen by createCheck for dragging, or -1 when no vertex is chosen;
	 * deleteCheck resets it.
	 */
	int dragged = -1;
	/**
	 * Vertex index moved during action 4.
	 */
	int point;
	
	/*
	 * Actions
	 */
	
	protected void deleteCheck(Vector3f pointProj) {
		// Removes the dragged vertex from both arrays when it adds nothing to the shape. That is
		// the case when the slopes of its two edges differ by less than 0.01 (tested as dy/dx,
		// then as dx/dy for near-vertical edges), or when it lies within 0.01 of a neighbour.
		// Neighbours wrap around the outline. For prev (0,0), dragged (1,1) and next (2,2) both
		// slopes are 1, so the vertex is dropped and the area label is recomputed.
		int prev = dragged == 0 ? dataProj.size() - 3 : dragged - 1;
		 int next = dragged == dataProj.size() - 3 ? 0 : dragged + 1;

		 if (JMathUtils.JAbs((dataProj.get(dragged).y - dataProj.get(prev).y) / (dataProj.get(dragged).x - dataProj.get(prev).x) - (dataProj.get(next).y - dataProj.get(dragged).y) / (dataProj.get(next).x - dataProj.get(dragged).x)) < .01f) {
			 m_Host.MyApp().clientLog("removed point("+pointProj.x + "," + pointProj.y+") on area LINE");
			 dataProj.remove(dragged);
			 dataWorld.remove(dragged);
			 makeLabel();
		 } else if (JMathUtils.JAbs((dataProj.get(dragged).x - dataProj.get(prev).x) / (dataProj.get(dragged).y - dataProj.get(prev).y) - (dataProj.get(next).x - dataProj.get(dragged).x) / (dataProj.get(next).y - dataProj.get(dragged).y)) < .01f) {
			 m_Host.MyApp().clientLog("removed point("+pointProj.x + "," + pointProj.y+") on area LINE2");
			 dataProj.remove(dragged);
			 dataWorld.remove(dragged);
			 makeLabel();
		 } else 
		 if (JMathUtils.JSqrt(JMathUtils.JPow(dataProj.get(dragged).x - dataProj.get(prev).x, 2) + JMathUtils.JPow(dataProj.get(dragged).y - dataProj.get(prev).y, 2)) < .01f) {
			 m_Host.MyApp().clientLog("removed point("+pointProj.x + "," + pointProj.y+") on area PREV");
			 dataProj.remove(dragged);
			 dataWorld.remove(dragged);
			 makeLabel();
		} else if (JMathUtils.JSqrt(JMathUtils.JPow(dataProj.get(dragged).x - dataProj.get(next).x, 2) + JMathUtils.JPow(dataProj.get(dragged).y - dataProj.get(next).y, 2)) < .01f) {
			 m_Host.MyApp().clientLog("removed point("+pointProj.x + "," + pointProj.y+") on area NEXT");
			 dataProj.remove(dragged);
			 dataWorld.remove(dragged);
			 makeLabel();
		}
		 // Cleared whether or not a vertex was removed, which ends the drag.
		 dragged = -1;
	}
	
	/**
	 * Picks or inserts the outline vertex to drag. An existing vertex within half the tolerance is
	 * chosen. Otherwise, when the distances to an edge's two ends add up to within tolerance of
	 * the edge length, the point is near that edge and is inserted between the ends in dataProj,
	 * with its world position in dataWorld. Returns the index, also stored in dragged, or -1.
	 */
	protected int createCheck(Vector3f pointProj) {
		int ret = -1;	
		 for (int i = 1; i < dataProj.size() - 2; i++) {
			 float d1 = pointProj.sub(dataProj.get(i - 1)).len();
			 if (d1 < tolerance / 2) {
				 dragged = i - 1;
				 return i - 1;
			 }
			 float d2 = pointProj.sub(dataProj.get(i)).len();
			 if (d2 < tolerance / 2) {
				 dragged = i;
				 return i;
			 }
			 
			 if (JMathUtils.JAbs(d1 + d2 - dataProj.get(i - 1).sub(dataProj.get(i)).len()) < tolerance) {
				 m_Host.MyApp().clientLog("created new point("+pointProj.x + "," + pointProj.y+") on area");
				 dataProj.add(i, pointProj);
				 Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
				 dataWorld.add(i, p2w.tra_h(dataProj.get(i)));
				 dragged = i;
				 return i;
			}
		}
		 // The closing edge is tested last, and its insert lands at size-2, just before the
		 // handle. With four outline vertices the size goes from 6 to 7 and the new point takes
		 // index 4, the new size-3.
		 float d1 = pointProj.sub(dataProj.get(dataProj.size() - 3)).len();
		 float d2 = pointProj.sub(dataProj.get(0)).len();

		 if (JMathUtils.JAbs(d1 + d2 - dataProj.get(0).sub(dataProj.get(dataProj.size() - 3)).len()) < tolerance / 2) {
			 m_Host.MyApp().clientLog("created new point("+pointProj.x + "," + pointProj.y+") on area");
			 dataProj.add(dataProj.size() - 2,pointProj);
			 Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
			 dataWorld.add(dataProj.size() - 3, p2w.tra_h(dataProj.get(dataProj.size() - 3)));
			 dragged = dataProj.size() - 3;
			 return dataProj.size() - 3;
		}
		 return ret;
	}

	/**
	 * Hit test that returns -2 for the label anchor (also setting usedROI), -3 for the move
	 * handle, an outline vertex index, dataProj.size() when the point is within tolerance of an
	 * edge by triangle height, or -1. Tests run in that order and the first hit wins.
	 */
	@Override
	public int isThisYours(Vector3f pointProj, ERTileView view) {
		usedROI = -1;
		float d1 = pointProj.sub(dataProj.get(dataProj.size() - 1)).len();
		if(d1 < tolerance) {
			usedROI = dataProj.size() - 1;
			return -2;
		}
		d1 = pointProj.sub(dataProj.get(dataProj.size() - 2)).len();
		if(d1 < tolerance) {
			usedROI = dataProj.size() - 2;
			return -3;
		}
		
		
		 for (int i = 1; i < dataProj.size() - 2;i++) {
				d1 = pointProj.sub(dataProj.get(i - 1)).len();
				if (d1 < tolerance) {
					return i - 1;
				}
				 float d2 = pointProj.sub(dataProj.get(i)).len();

				 if (d2 < tolerance) {
					 return i;
				}
				
				
				if(JMathUtils.JTriangleHeight(dataProj.get(i - 1), dataProj.get(i), pointProj) < tolerance)
					return dataProj.size();
		   }
			d1 = pointProj.sub(dataProj.get(dataProj.size() - 3)).len();
			float d2 = pointProj.sub(dataProj.get(0)).len();

			if(JMathUtils.JTriangleHeight(dataProj.get(0), dataProj.get(dataProj.size() - 3), pointProj) < tolerance) {
				return dataProj.size();
			}
		 
		 
		  return -1;
	}
	
	/**
	 * Runs the same tests as isThisYours but returns the smallest distance among all hits within
	 * tolerance, or -1 when nothing is hit. usedROI is set only for the anchor or handle, and the
	 * handle wins only when it is strictly closer.
	 */
	@Override
	public float isThisYoursDist(Vector3f pointProj, ERTileView view) {
		float ret = 99999;
		usedROI = -1;
		float d1 = pointProj.sub(dataProj.get(dataProj.size() - 1)).len();
		if(d1 < tolerance) {
			usedROI = dataProj.size() - 1;
			ret = d1;
		}
		d1 = pointProj.sub(dataProj.get(dataProj.size() - 2)).len();
		if(d1 < tolerance) {
			if(d1 < ret) {
				usedROI = dataProj.size() - 2;
				ret = d1;
			}
		}
		
		
		 for (int i = 1; i < dataProj.size() - 2;i++) {
				d1 = pointProj.sub(dataProj.get(i - 1)).len();
				if (d1 < tolerance) {
					if(d1 < ret) 
					ret = d1;
				}
				 float d2 = pointProj.sub(dataProj.get(i)).len();

				 if (d2 < tolerance) {
					 if(d2 < ret) 
					 ret = d2;
				}
				
				
				float tmp = JMathUtils.JTriangleHeight(dataProj.get(i - 1), dataProj.get(i), pointProj);
				if(tmp < tolerance)
					if(tmp < ret) 
						ret = tmp;
			}
			d1 = pointProj.sub(dataProj.get(dataProj.size() - 3)).len();
			float d2 = pointProj.sub(dataProj.get(0)).len();

			float tmp = JMathUtils.JTriangleHeight(dataProj.get(dataProj.size() - 3), dataProj.get(0), pointProj);
			if(tmp < tolerance)
				if(tmp < ret) 
					ret = tmp;
		 
		 
		  return (ret != 99999)?ret:-1;
	}

	
	/**
	 * Shifts every projected point, handle and anchor included, and the cached nearest point by
	 * minus m, then rebuilds the world points. Callers pass old position minus new, so a drag from
	 * 0.2 to 0.3 in x gives m of -0.1 and everything moves by +0.1.
	 */
	protected void move(Vector3f m) {
		for (int i = 0 ; i < dataProj.size(); i++) {
			dataProj.set(i, dataProj.get(i).sub(m));
		}
		nearestProj = nearestProj.sub(m);
		ProjectedToWorld(pView, mInvOri);
	}

	/**
	 * Picks the outline vertex closest to v, keeping the earlier one on ties. It caches that
	 * vertex in projected and world form and clears both stale flags.
	 */
	@Override
	protected Vector3f getNearestPoint(Vector3f v) {

		
		Vector3f vec = dataProj.get(0);
		for (int i = 1; i < dataProj.size() - 2;i++) {
			if (dataProj.get(i).dist(v) < vec.dist(v)) vec = dataProj.get(i);
		}
		
		nearestProj = vec;
		Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
		nearestWorld = p2w.tra_h(nearestProj);

		noNearestProj = false;
		noNearestWorld = false;
		return vec;
	}
	
	/**
	 * The delete position sits 0.05 projected units left of the label anchor and is also converted
	 * to world space.
	 */
	@Override
	public void calculateDeletePos() {
		delete_pos_p = new Vector3f(dataProj.get(dataProj.size() - 1).x - 0.05f,dataProj.get(dataProj.size() - 1).y,0.0f);
		
		Matrix4x4f p2w = pView.GetProjToWorld(mInvOri);
		delete_pos_w = p2w.tra_h(delete_pos_p);
		
		no_delete_pos_p = false;
	}
	
	
	@Override
	protected void ResizeSelf() {
		
		
		
	}
	
	/**
	 * Appends the current pointer position in projected coordinates, mapping the widget to -1..1
	 * with y flipped: in a 200 by 200 widget, pixel (200, 0) becomes (1, 1). Points within 0.001
	 * of the previous one are skipped.
	 */
	@Override
	void Magic() {
		
		if (dataProj == null) return; 
		if (dataProj.size() < 1) return;
		if (current.x == -1) return;
		
	
		Vector3f n = new Vector3f((current.x - m_nWidth / 2) / (m_nWidth / 2),
				-(current.y - m_nHeight / 2) / (m_nHeight / 2), 0.0f);

		if(n.sub(dataProj.get(dataProj.size() - 1)).len() > .001f)
			dataProj.add(n);
		
	}
	
	/**
	 * Previews the outline as an open polyline through the points collected so far; nothing is
	 * drawn until both start and current are set.
	 */
	@Override
	void UpdateViewCreation() {
		if(start.x == -1 || current.x == -1) return;
		
		if (dataProj == null) return; 
		if (dataProj.size() < 1) return;
		
		for (int i = 1; i < dataProj.size(); i++) {
			renderer.RenderLine(new float[] { dataProj.get(i - 1).x, dataProj.get(i - 1).y, dataProj.get(i).x, dataProj.get(i).y }, 1, color, alpha);
			
		}
	}
	
	/**
	 * Chooses the drag action: 2 near the label anchor, 1 near the move handle, otherwise 4 when
	 * createCheck picks or inserts a vertex. The press pixel is kept in last_pos so that moves are
	 * applied as deltas. The event is always reported as handled.
	 */
	@Override
	protected boolean MouseDown(int x, int y, int button) {
		// label anchor point
		if (isNearPoint(w2p(x, y), dataProj.get(dataProj.size() - 1))) {
			action = 2;
			last_pos = new int[]{x,y};
		}else if (isNearPoint(w2p(x, y), dataProj.get(dataProj.size() - 2))) {
			action = 1;
			last_pos = new int[]{x,y};
		} else {
			int ret = 0;
			ret = createCheck(w2p(x, y));
			if(ret != -1) {
				action = 4;
				point = ret;
				last_pos = new int[]{x,y};
			}
		}
		return true;
	}
	

	/**
	 * Applies the action chosen on press using the delta since last_pos: 1 moves the whole
	 * annotation, 2 moves only the anchor, and 4 moves one vertex and recomputes the area.
	 * Clearing the nearest point makes UpdateView find a new leader target. With no action, only
	 * the hover hit test runs.
	 */
	@Override
	protected boolean MouseMove(int x, int y, int button) {
		
		if (action == 1) {
			move(w2p(last_pos[0], last_pos[1]).sub(w2p(x, y)));
			last_pos = new int[]{x,y};
		} else if(action == 2) {
			moveIndex(dataProj.size() - 1, w2p(last_pos[0], last_pos[1]).sub(w2p(x, y)));
			clearNearestPoint();
			last_pos = new int[]{x,y};
		} else if(action == 4) {
			moveIndex(point, w2p(last_pos[0], last_pos[1]).sub(w2p(x, y)));
			makeLabel();
			clearNearestPoint();
			last_pos = new int[]{x,y};
		} else {
			isThisYours(x, y, editor);
		}
		return true;
	}

	/**
	 * Ends a drag; a moved vertex that became redundant may be removed by deleteCheck.
	 */
	@Override
	protected boolean MouseUp(int x, int y, int button) {
		
		if(action == 4) {
			deleteCheck(w2p(x, y));
		}
		action = 0;
		
		return true;
	}
	
	
	/**
	 * Starts a new outline by storing the press relative to the widget and replacing any existing
	 * points with that single point in projected coordinates.
	 */
	@Override
	public void MouseDown(int x, int y) {
		//Store start position relative to parent
		start.x = x - PosX();
		start.y = y - PosY();
		//Current dataProj matches start point
		dataProj = new ERArray<Vector3f>();
		dataProj.add(new Vector3f(
				(start.x - Width() / 2) / (Width() / 2),
				-(start.y - Height() / 2) / (Height() / 2), 0.0f));
		
	}

	/**
	 * Finishes creation by appending two control points after the outline. The move handle goes
	 * one PPI/Height offset beyond vertex 0, away from the vertex average. The label anchor goes
	 * at the average's x, the same offset below the lowest vertex. With PPI 160 and height 800 the
	 * offset is 0.2. The method then saves and computes the area label.
	 */
	@Override
	public void saveMe() {
		ERArray<Vector3f> data = dataProj;
		Vector3f c = data.get(0).cpy();
		Vector3f b = data.get(0).cpy();
		for(int i = 1; i < data.size(); i++) {
			Vector3f t = data.get(i).cpy();
			c.inc(t);
			if(t.y < b.y) {
				b = t;
			}
		}
		c.scl(1.0f / data.size());
		float x = c.x;
		c = data.get(0).sub(c);
		c.nrm();
		float inchd = ERSettings.PPI / Height();
		c.scl(inchd);
		// append the move handle and the label anchor after the outline points
		data.add(data.get(0).add(c));
		
		data.add(new Vector3f(x, b.y - inchd, 0.0f));
		
		saveAnnotation();
		makeLabel();
	}


	
}
