/*
 * Holds two static tag-key fields, for image laterality and view position, with no initializer
 * here.
 */
package com.calretro.epvlib.hanging;

public class Dcm {
	public static DcmTagKey DCM_ImageLaterality;
	public static DcmTagKey DCM_ViewPosition;
}
