/*
 * Two fixed lists of hex color strings for picking visibly different colors.
 */
package com.calretro.pacs.modules.gwt.nyui.client;

import java.util.Arrays;
import java.util.List;

public final class DistinguishableColors {
	/**
	 * Holds 23 entries; Arrays.asList gives a fixed-size list, so add and remove throw.
	 */
	public final static List<String> colorList = Arrays.asList(
	    "#F0A3FF", "#0075DC", "#993F00", "#4C005C", "#005C31", "#2BCE48", 
	    "#FFCC99", "#94FFB5", "#8F7C00", "#9DCC00", "#C20088", "#003380", 
	    "#FFA405", "#FFA8BB", "#426600", "#FF0010", "#5EF1F2", "#00998F", 
	    "#E0FF66", "#740AFF", "#990000", "#FFFF00", "#FF5005"
	);

	public final static List<String> muchBetterColorList = Arrays.asList(
		"#4444FF", "#44FF44", "#FF4444", "#44FFFF", "#993399", "#FFCC00"
	);	
}
