/*
 * Keeps a measuring ruler as two endpoints, held both in projected screen coordinates and in world
 * coordinates, and converts between them through the camera's matrices. While bFloating is set,
 * the projected endpoints lead and GetLength rederives the world ones on each call, so the ruler
 * holds its place on screen. Once MoveProj or SetProj places it, the world endpoints lead and the
 * projected ones follow the camera.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERRuler {
	Vector3f p1World, p2World, nWorld;
	Vector3f p1Proj, p2Proj, nProj;
	
	/**
	 * True until the ruler is moved or set by hand; it picks which coordinate set GetLength treats
	 * as the source.
	 */
	boolean bFloating;
	
	public ERRuler() {
		bFloating = true;
		p1Proj = new Vector3f();
		p2Proj = new Vector3f();
		p1World = new Vector3f();
		p2World = new Vector3f();
		nWorld = new Vector3f();
		nProj = new Vector3f();
		
	    p1Proj = new Vector3f(-0.5f, -0.9f, 0.0f);
	    p2Proj = new Vector3f(0.5f, -0.9f, 0.0f);
	}
	
	void ResetToDefault(ERCamera pView, Matrix4x4f mInvOrientation) {
		p1Proj = new Vector3f(-0.5f, -0.9f, 0.0f);
	    p2Proj = new Vector3f(0.5f, -0.9f, 0.0f);
	    
	    ProjectedToWorld(pView, mInvOrientation);
	    
	    bFloating = true;
	}
	
	void ProjectedToWorld(ERCamera pView, Matrix4x4f mInvOrientation) {	
		Matrix4x4f p2w = pView.GetProjToWorld(mInvOrientation);

		p1World = p2w.tra_h(p1Proj);
		p2World = p2w.tra_h(p2Proj);
		
	    // The normal is the segment crossed with the camera's BasisR3, normalized; GetLines uses
	    // it for the end ticks.
	    nWorld = (p1World.sub(p2World)).crs(pView.BasisR3());
	    nWorld.nrm();
	}
	
	void WorldToProjected(ERCamera pView, Matrix4x4f mOrientation) {	
		Matrix4x4f w2p = pView.GetWorldToProjected(mOrientation);

		p1Proj = w2p.tra_h(p1World);
		p2Proj = w2p.tra_h(p2World);
		
	    // Projecting the origin and subtracting turns the scaled normal into a projected direction
	    // with no translation; a hundredth of the view size sets the tick length.
	    nProj = w2p.tra_h(nWorld.mul(pView.GetSize() / 100.f)).sub(w2p.tra_h(new Vector3f(0, 0, 0)));
	}
	
	float GetLength(ERCamera pView, Matrix4x4f mOrientation, Matrix4x4f mInvOrientation) {
		if (bFloating) {
			ProjectedToWorld(pView, mInvOrientation);
			WorldToProjected(pView, mOrientation);
		} else {
			WorldToProjected(pView, mOrientation);
		}
		
		return p1World.sub(p2World).len();
	}
	
    float GetLengthProj() {
    	return p1Proj.sub(p2Proj).len();
    }
    
	int IsProjPointOn(Vector3f pointProj, boolean bUsingTouch) {
		 final float EPS_LINE = 0.02f;
		 float toleranceScale = 1.0f;
		 if ( bUsingTouch ) toleranceScale = 3.0f;
		 
		 float d1 = pointProj.sub(p1Proj).len();
		 if(d1 < EPS_LINE*toleranceScale) {
			 return 1;
		 }
		 float d2 = pointProj.sub(p2Proj).len();
		 if(d2 < EPS_LINE*toleranceScale) {
			 return 2;
		 }
		
		 float dsum = d1 + d2;
		 // A point on the segment has d1 + d2 equal to the segment length. The allowed excess is a
		 // quarter of the endpoint radius, e.g. 0.005 (mouse) or 0.015 (touch) against radii 0.02
		 // and 0.06. Endpoints are tested first, so they win over the body.
		 if(Math.abs(dsum-GetLengthProj()) < EPS_LINE/4.0f*toleranceScale) {
			 return 0;
		 }
		 return -1;
	}
	
	void MoveProj(int what, Vector3f deltaProj, ERCamera pView, Matrix4x4f mInvOrientation) {
		switch(what) {
			case 0: { p1Proj.inc(deltaProj); p2Proj.inc(deltaProj); } break;
			case 1: { p1Proj.inc(deltaProj); } break;
			case 2: { p2Proj.inc(deltaProj); } break;
			default: return;
	    }
		bFloating = false;
		ProjectedToWorld(pView, mInvOrientation);
	}
	
    void SetProj(Vector3f p1proj, Vector3f p2proj, ERCamera pView, Matrix4x4f mInvOrientation) {
    	p1Proj = p1proj;
    	p2Proj = p2proj;
    	bFloating = false;
    	ProjectedToWorld(pView, mInvOrientation);
    }
    
    /**
     * Fills twelve floats, so coords needs length 12 or more: the segment, then a tick across p1
     * from p1+n to p1-n, then the same across p2.
     */
    void GetLines(float[] coords) {
    	 coords[0] = p1Proj.x; coords[1] = p1Proj.y; coords[2] = p2Proj.x; coords[3] = p2Proj.y;
    	 coords[4] = p1Proj.add(nProj).x; coords[5] =  p1Proj.add(nProj).y;
    	 coords[6] = p1Proj.sub(nProj).x; coords[7] = p1Proj.sub(nProj).y;
    	 coords[8] = p2Proj.add(nProj).x; coords[9] = p2Proj.add(nProj).y;
    	 coords[10] = p2Proj.sub(nProj).x;coords[11] =  p2Proj.sub(nProj).y;
    }
}
