/*
 * Static float and int helpers for 2D and 3D geometry: float-cast wrappers around java.lang.Math,
 * point distances, ray/plane and plane/plane intersection, clipping a segment to a rectangle,
 * signed angle difference and 2D line intersection. IntersectPlanes and IntersectPlanesFaster each
 * pick a ray lying in the first plane and hand it to IntersectRayWithPlane3D to find a point on
 * the line the two planes share.
 */
package com.calretro.epvlib.math;

public class JMathUtils {
	static public float PI = (float) 3.14159265f;	
	static public float LOG10 = (float)2.302585092994;	
	
	/**
	 * Returns the perpendicular x-y distance from click to the line through l1 and l2, or 99999
	 * when the angle between the l1-to-click and click-to-l2 directions (or the l2-to-click and
	 * click-to-l1 pair) reaches PI/4. Example: l1=(0,0), l2=(4,0), click=(2,0.5) gives angles near
	 * 0.49 and distance |-4*0.5|/4 = 0.5, while click=(2,1) gives about 0.93 and so 99999.
	 */
	public static float JTriangleHeight(Vector3f l1, Vector3f l2, Vector3f click)
	{
		float a1 = (float)Math.acos((click.sub(l1)).dot(l2.sub(click))/((click.sub(l1)).len()*(l2.sub(click)).len()));
		float a2 = (float)Math.acos((click.sub(l2)).dot((l1.sub(click)))/((click.sub(l2)).len()*(l1.sub(click)).len()));
		if(a1 >= PI/4 || a2 >= PI/4)
			return 99999;
		return JAbs((l2.y-l1.y)*click.x - (l2.x-l1.x)*click.y + l2.x*l1.y - l2.y*l1.x)/JSqrt(JPow(l2.y-l1.y,(float)2.0)+JPow(l2.x-l1.x,(float)2.0));
	}

	/**
	 * Truncates the distance to int: (0,0) to (3,4) gives 5, but (0,0) to (1,1) gives 1.
	 */
	public static int JDist(int a[], int b[] ) {          
	    return (int)JSqrt((a[0]-b[0])*(a[0]-b[0])+(a[1]-b[1])*(a[1]-b[1]));
	}

	
	/**
	 * Uses an absolute tolerance of 1e-5, whatever the magnitude of a and b.
	 */
	public static boolean JEqualsRounded(float a, float b)
	{
		if(JAbs(a-b)<1.0e-5f)
			return true;
		return false;
	}
	
	public static float JDist(float[] a, float[] b) {          
	    return JSqrt((a[0]-b[0])*(a[0]-b[0])+(a[1]-b[1])*(a[1]-b[1]));
	}
	
	public static int JRound(float a)
	{
		return Math.round(a);	
	}
	
	public static float JSqrt(float a)
	{
		return (float)Math.sqrt(a);	
	}
	
	public static float JPow(float a, float b)
	{
		return (float)Math.pow(a,b);	
	}
	
	public static float JDiagonal(float a, float b)
	{
		return JSqrt(a*a+b*b);	
	}
	
	static public int JMin(int a,int b)
	{
		return a<b?a:b;	
	}

	public static float JMin(float a, float b)
	{
		return a<b?a:b;	
	}
	
	public static float JMin(float a, float b, float c)
	{
		return JMin(a,JMin(b,c));	
	}
	
	public static int JMax(int a, int b)
	{
		return a>b?a:b;	
	}
	
	public static float JMax(float a,float b)
	{
		return a>b?a:b;	
	}
	
	public static int JAbs(int a)
	{
		return a<0?-1*a:a;	
	}
	
	public static float JAbs(float a)
	{
		return a<0?-1*a:a;	
	}
	
	public static float JSin(float a)
	{
		return (float)Math.sin(a);	
	}
	
	public static float JCos(float a)
	{
		return (float)Math.cos(a);	
	}
	
	public static float JFloor(float a)
	{
		return (float)Math.floor(a);	
	}
	
	public static float JLog(float a)
	{
		return (float)Math.log(a);
	}
	
	public static float JExp(float a)
	{
		return (float)Math.exp(a);
	}
	
	public static float JAtan2(float a, float b)
	{
		return (float)Math.atan2(a,b);
	}
	
	public static Vector3f IntersectRayWithPlane3D( Vector3f planeNormal, Vector3f planePoint, Vector3f rayPoint, Vector3f rayDirection)
	{		
	    // planePoint, rayPoint: points on plane and ray
	    // planeNormal, rayDirection: normalized vectors for plane and ray

	    Vector3f planeToRay1 = rayPoint.sub(planePoint); // vector from first point on plane to first point on ray
	    Vector3f planeToRay2 = (rayPoint.add(rayDirection)).sub(planePoint); // vector from first point on plane to second point on ray

	    float z1 = planeNormal.dot(planeToRay1); // distance from first point on ray to plane in terms of plane's normal vector
	    float z2 = planeNormal.dot(planeToRay2); // distance from second point on ray to plane in terms of plane's normal vector

	    // z1, z2 and factor scale so that the lengths of planeNormal and rayDirection cancel out
	    // of the returned point. Example: normal (0,0,1) through the origin and a ray from (0,0,2)
	    // along (0,0,-1) give z1=2, z2=1, factor=2 and the point (0,0,0).
	    float factor = -z1/(z2-z1); // interpolation factor

	    return rayPoint.add(rayDirection.mul(factor)); // 3D intersection point
	}
	
	/**
	 * Fills intersectPointAndDir[1] with n1.crs(n2), unnormalized, and [0] with a point on the
	 * shared line; when |n1·n2| exceeds 0.999 it writes nothing and returns false. The ray from
	 * planePoint1 uses whichever of frame 1's r1() or r2() has the larger |dot| with n2, because
	 * that dot is z2-z1 in IntersectRayWithPlane3D.
	 */
	public static boolean IntersectPlanesFaster(Vector3f[] intersectPointAndDir, Matrix4x4f planeFrame1, Vector3f planePoint1, Matrix4x4f planeFrame2, Vector3f planePoint2)
	{
		Vector3f n1 = planeFrame1.r3();
		Vector3f n2 = planeFrame2.r3();
		if(Math.abs(n1.dot(n2))>0.999f)
			return false;
		
		Vector3f rayDir;
		Vector3f e = n1.crs(n2);
		intersectPointAndDir[1] = e;
		
		if(Math.abs(n2.dot(planeFrame1.r1()))>Math.abs(n2.dot(planeFrame1.r2())))
			rayDir = planeFrame1.r1();
		else
			rayDir = planeFrame1.r2();
		intersectPointAndDir[0] = IntersectRayWithPlane3D(n2, planePoint2, planePoint1, rayDir);
		return true;		
	}
	
	/**
	 * Same outputs as IntersectPlanesFaster, but the normals are r1().crs(r2()) of each frame with
	 * nrm() applied. r1() of frame 1 serves as the ray unless its |dot| with n2 is 0.001 or less,
	 * which keeps z2-z1 away from zero.
	 */
	public static boolean IntersectPlanes(Vector3f[] intersectPointAndDir, Matrix4x4f planeFrame1, Vector3f planePoint1, Matrix4x4f planeFrame2, Vector3f planePoint2)
	{
		Vector3f n1 = (planeFrame1.r1()).crs(planeFrame1.r2());
		Vector3f n2 = (planeFrame2.r1()).crs(planeFrame2.r2());
		n1.nrm();
		n2.nrm();
		
		if(Math.abs(n1.dot(n2))>0.999f)
			return false;
		
		Vector3f rayDir;
		Vector3f e = n1.crs(n2);
		intersectPointAndDir[1] = e;
		
		if(Math.abs(n2.dot(planeFrame1.r1()))>0.001f)
			rayDir = planeFrame1.r1();
		else
			rayDir = planeFrame1.r2();
		intersectPointAndDir[0] = IntersectRayWithPlane3D(n2, planePoint2, planePoint1, rayDir);
		return true;		
	}
	

	/**
	 * Clips the line segment p = {x1, y1, x2, y2} to the given window in place.
	 * A segment lying completely outside the window is set to all zeros.
	 */
	public static void ClipLine2D(float[] p, float wxmin, float wymin, float wxmax, float wymax)
	{
	    // Points on the segment are x1+u*(x2-x1), y1+u*(y2-y1). Each pk/qk pair below is one
	    // window edge: a negative pk means the segment enters across that edge, so qk/pk raises
	    // u1; otherwise qk/pk lowers u2.
	    float u1 = 0f, u2 = 1f;

		float x1 = p[0];
	    float y1 = p[1];
	    float x2 = p[2];
	    float y2 =  p[3];
	    
	    float p1 = -(x2-x1);
	    float q1 = x1-wxmin;
	    float p2 = x2-x1;
	    float q2 = wxmax-x1;
	    float p3 = -(y2-y1);
	    float q3 = y1-wymin;
	    float p4 = y2-y1;
	    float q4 = wymax-y1;
	    float r1,r2, r3, r4;
	    // A zero pk means the segment runs parallel to that edge, so a negative qk puts it wholly
	    // outside, and this is caught before any division by pk.
	    if((p1==0 && q1<0) || (p2==0 && q2<0) || (p3==0 && q3<0) || (p4==0 && q4<0))
	    {
	    	p[0] =0;
		    p[1] =0;
		    p[2] =0;
		    p[3] =0;
		    return;
	    }
	    if(p1!=0)
	    {
	        r1=q1/p1;
	        if(p1<0)
	            u1=Math.max(r1,u1);
	        else
	            u2=Math.min(r1,u2);
	    }
	    if(p2!=0)
	    {
	        r2=q2/p2;
	        if(p2<0)
	            u1=Math.max(r2,u1);
	        else
	            u2=Math.min(r2,u2);
	    }
	    if(p3!=0)
	    {
	        r3=q3/p3;
	        if(p3<0)
	            u1=Math.max(r3,u1);
	        else
	            u2=Math.min(r3,u2);
	    }
	    if(p4!=0)
	    {
	        r4=q4/p4;
	        if(p4<0)
	            u1=Math.max(r4,u1);
	        else
	            u2=Math.min(r4,u2);
	    }
	    // Example: {-5,5,15,5} in window 0,0,10,10 gives u1=0.25 and u2=0.75, so the result is
	    // {0,5,10,5}. A u1 above u2 means no part of the segment is inside.
	    if(u1>u2)
	    {
	    	p[0] =0;
		    p[1] =0;
		    p[2] =0;
		    p[3] =0;
		    return;
	    }

		float xx1,yy1,xx2,yy2;
	    xx1=x1+u1*(x2-x1);
	    yy1=y1+u1*(y2-y1);
	    xx2=x1+u2*(x2-x1);
	    yy2=y1+u2*(y2-y1);
	    p[0] =xx1;
	    p[1] =yy1;
	    p[2] =xx2;
	    p[3] =yy2;
	    return;
	}

	/**
	 * Wraps both angles into [0, 2π] by repeated steps, then returns the shorter arc between them.
	 * The arc is positive when a lies that far ahead of b, including across the wrap, and negative
	 * otherwise. Example: a=0.1 and b=6.2 give +0.183, while a=1 and b=2 give -1.
	 */
	public static float AngleDiff( float a, float b ) 
	{
		float M_PI = 3.14159265f;
		while(a > (2*M_PI))
			a -= 2*M_PI;
		while(a < 0)
			a += 2*M_PI;
		
		while(b > (2*M_PI))
			b -= 2*M_PI;
		while(b < 0)		
			b += 2*M_PI;

		float delta = Math.min(Math.max(a,b)-Math.min(a,b), 2*M_PI+Math.min(a,b)-Math.max(a,b));
		
		if(Math.abs(b+delta - a)<0.0001f)
			return delta;
		else if(Math.abs(b+delta-2*M_PI - a)<0.0001f)
			return delta;
		else
			return -delta;
	}
	
	/**
	 * Truncates toward zero rather than rounding: 2.567f with d=2 becomes 256, then 2.56.
	 */
	public static float roundFloat(float in, int d)
	{
		int t = (int) (in*(Math.pow(10, d)));
		return (float)t /(int) Math.pow(10, d);
	}
	
	/**
	 * Segment test: ua and ub locate the crossing along each segment, and ret is written with z=0
	 * only when both lie in [0,1], ends included. Only an exact zero denom counts as parallel, and
	 * that includes collinear segments.
	 */
	public static boolean lineIntersectStrict( Vector3f ret, 
    		float x1,float y1, float x2, float y2,
            float x3, float y3, float x4, float y4)
	{
       double denom = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));

       if (denom == 0.0) { // Lines are parallel.
           return false;
       }
       double ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3))/denom;
       double ub = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3))/denom;
       
       if (ua >= 0.0 && ua <= 1.0 && ub >= 0.0 && ub <= 1.0)
       {
           // Get the intersection point.
           ret.x = (float)(x1 + ua*(x2 - x1));
           ret.y = (float)(y1 + ua*(y2 - y1));
           ret.z = 0;
           return true;
       }

       return false;
   }

	
    /**
     * Works on infinite lines, so the point may lie beyond either segment. Example: (0,0)-(2,2)
     * and (0,2)-(2,0) give denom=-8, ua=0.5 and the point (1,1,0).
     */
    public static Vector3f lineIntersect( float x1,float y1, float x2, float y2,
                                   float x3, float y3, float x4, float y4)
    {
        // Return null if the lines don't intersect
        double denom = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));

        if (denom == 0.0) { // Lines are parallel.
            return null;
        }
        
        double ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3))/denom;
        
        Vector3f ret = new Vector3f((float)(x1 + ua*(x2 - x1)), (float)(y1 + ua*(y2 - y1)), 0);
        return ret;
    }

    /**
     * Same as the overload above, but it fills ret and returns false for parallel lines, leaving
     * ret untouched.
     */
    public static boolean lineIntersect(Vector3f ret, 
    		float x1,float y1, float x2, float y2,
            float x3, float y3, float x4, float y4)
    {
        // Return FALSE if the lines don't intersect
        double denom = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));

        if (denom == 0.0) { // Lines are parallel.
            return false;
        }
        
        double ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3))/denom;
        
        ret.x = (float)(x1 + ua*(x2 - x1));
        ret.y = (float)(y1 + ua*(y2 - y1));
        ret.z = 0;
        return true;
    }

	
	
}
