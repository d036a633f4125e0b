package com.calretro.pacs.modules.gwt.nyui.client.chart;

/**
 * This enumeration defines how no data in an area chart graph is handled.
 */
public enum NoDataBehaviour {
	
	/**
	 * The graph will not be drawn.
	 */
	DO_NOT_DRAW,
	/**
	 * The graph will be drawn in the same color.
	 */
	DRAW_SAME,
	/**
	 * The graph will be drawn in a different color.
	 */
	DRAW_DIFF;

}
