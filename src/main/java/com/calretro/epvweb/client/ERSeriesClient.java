/*
 * Gives the web client its own series type: it builds on ERSeries and overrides ImageFactory, so
 * each image the series creates is an ERImageGLn built from exactly the same arguments in the same
 * order.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSeries;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERSeriesClient extends ERSeries
{
	public ERSeriesClient(int serNum, String UID, String desc, String mod)
	{
		super(serNum, UID, desc, mod);
	}
	public ERImage ImageFactory(int n, String sUID, String sFN, int w, int h, float ri, float rs, Vector3f res, int nBytes, String iFrameRef, Vector3f pos, Matrix4x4f orient, float win, float lev, boolean bNoMetrics, String[] orientTags, String strSOPClassUID, String strAttachType)
	{
		return new ERImageGLn(n, sUID, sFN, w, h, ri, rs, res, nBytes, iFrameRef, pos, orient, win, lev, bNoMetrics, orientTags, strSOPClassUID, strAttachType);
	}
}
