/*
 * Specialises the library series type so that each image its ImageFactory creates is an
 * ERImageGLn. The constructor only forwards its four arguments to ERSeries.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSeries;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERSeriesClient extends ERSeries {
	
	public ERSeriesClient(int index, String UID, String desc, String mod)
	{
		super(index, UID, desc, mod);
	}
	
	@Override
	public ERImage	ImageFactory( int index, String sUID, String qfn, int nImageWidth, int nImageHeight, 
			float fSlope, 
			float fIntercept, Vector3f pixelSize, 
			int nBytesPerPixel, 
			int nFrameInSeries, 
			Vector3f vImagePositionPatient,
			Matrix4x4f	m4OrientTransform,
			float	fHiThreshold,
			float	fLoThreshold,
			boolean	bNoLimits,
			String[] pOrientTagVal,
			String strSOPUID, 
			String strAttType
			)
	{
		// All eighteen parameters pass through unchanged and in the same order, so this call
		// relies on ERImageGLn taking them in exactly this sequence.
		return new ERImageGLn( index, sUID, qfn, nImageWidth, nImageHeight, fSlope, fIntercept, pixelSize, 
				nBytesPerPixel, nFrameInSeries, vImagePositionPatient, m4OrientTransform, fHiThreshold, fLoThreshold, bNoLimits, 
				pOrientTagVal, strSOPUID, strAttType );
	}
	

}
