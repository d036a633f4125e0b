/*
 * Models one color as red, green and blue channels plus an opacity, and renders it as a CSS rgb(),
 * rgba() or hex string. The constructors clamp channels to 0–255 and opacity to 0–1. The relative
 * constructors add offsets to an existing color's values before clamping.
 */
package com.calretro.pacs.modules.gwt.skin.shared;

import java.io.Serializable;

public class RGB implements Serializable {

	/** values between 0 and 255, default 128 */
	public int red = 128, green = 128, blue = 128;
	
	/** value between 0 and 1, default 1 (= no transparency) */
	public float opacity = 1;
	
	public RGB() {}
	
	public RGB( int red, int green, int blue ) {
		this( red, green, blue, 1 );
	}

	public RGB( int red, int green, int blue, float opacity ) {
		// Out-of-range values are clamped rather than rejected: RGB(300, -5, 128) holds 255, 0 and
		// 128.
		this.red = Math.min(255, Math.max( 0, red ) );
		this.green = Math.min(255, Math.max( 0, green ) );
		this.blue = Math.min(255, Math.max( 0, blue ) );
		this.opacity = Math.min(1, Math.max( 0, opacity ) );
	}
	
	public RGB( RGB color, int relRed, int relGreen, int relBlue ) {
		this( color, relRed, relGreen, relBlue, 0 );
	}

	/**
	 * Offsets are added to the source color and then clamped, so from (250, 10, 128) with offsets
	 * (+10, -20, 0) the result is (255, 0, 128). A null color throws a NullPointerException.
	 */
	public RGB( RGB color, int relRed, int relGreen, int relBlue, float relOpacity ) {
		this.red = Math.min(255, Math.max( 0, color.red + relRed ) );
		this.green = Math.min(255, Math.max( 0, color.green + relGreen ) );
		this.blue = Math.min(255, Math.max( 0, color.blue + relBlue ) );
		this.opacity = Math.min(1, Math.max( 0, color.opacity + relOpacity ) );
	}

	public String toRgbString() {
		// Uses an exact float comparison, so only an opacity of exactly 1 gives the rgb() form;
		// any other value produces rgba() with the opacity appended.
		if( opacity == 1 ) {
			return "rgb( " + red + "," + green + "," + blue + " )";
		} else {
			return "rgba( " + red + "," + green + "," + blue + ", " + opacity + " )";			
		}
	}
	
	public String toHexString() {
		int[] values = new int[] {red, green, blue};
		
		String s = "#";
		
        for ( int i = 0; i < values.length; ++i )
        {
        	String str = Integer.toHexString ( values[i] );
        	// Pads single-digit hex values so each channel takes two characters: (255, 0, 128)
        	// becomes "#ff0080". Opacity is not included in this form.
        	if( str.length () < 2 ) str = "0" + str;
        	s += str;
        }
        return s;
	}
}
