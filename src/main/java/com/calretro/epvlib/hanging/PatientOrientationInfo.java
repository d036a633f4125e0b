/*
 * Holds two three-element direction vectors, for image orientation X and Y.
 */
package com.calretro.epvlib.hanging;

public class PatientOrientationInfo {
	public double[] m_dImageOrientationX = new double[3];
	public double[] m_dImageOrientationY = new double[3];
}
