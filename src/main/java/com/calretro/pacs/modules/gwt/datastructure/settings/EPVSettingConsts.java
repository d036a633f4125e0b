/*
 * Default values and allowed bounds for viewer settings, plus default colors. Each numeric default
 * that has MIN_ and MAX_ companions lies inside their range. The colors are six-digit hexadecimal
 * strings in the form #RRGGBB.
 */
package com.calretro.pacs.modules.gwt.datastructure.settings;

public class EPVSettingConsts {
	
	/**
	 * Declared as a float while its bounds are ints; the default of 500 lies within 0 to 2000.
	 */
	public static final float DOUBLE_CLICK_SPEED = 500f;
	public static final int MIN_DOUBLE_CLICK_SPEED = 0;
	public static final int MAX_DOUBLE_CLICK_SPEED = 2000;
	
	/**
	 * Same pattern as the double-click setting: a float default of 500 with int bounds from 0 to
	 * 2000.
	 */
	public static final float LONG_CLICK_SPEED = 500f;
	public static final int MIN_LONG_CLICK_SPEED = 0;
	public static final int MAX_LONG_CLICK_SPEED = 2000;
	
	/**
	 * The default of 30 lies within the bounds of 2 to 90.
	 */
	public static final int REPORT_AREA_WIDTH = 30;
	public static final int MIN_REPORT_AREA_WIDTH = 2;
	public static final int MAX_REPORT_AREA_WIDTH = 90;
	
	public static final boolean SHOW_SCANNED_DOCUMENTS = true;
	public static final boolean ENABLE_WINDOW_OPEN = false;
	
	public static final boolean DYNAMIC_HELP = false;
	public static final int HELP_STATE = 2;

	public static final boolean SHOW_ANNOTATIONS = true;
	public static final int POPUP_ANIMATION_SPEED = 500;
	
	public static final boolean DEFAULT_LINKING = true;
	public static final boolean LINKING = true;
	public static final boolean THUMBNAIL_PANEL = true;
	public static final boolean AUTO_POPULATE = true;
	public static final int DEFAULT_PANEL_COUNT = 0;

	public static final boolean UNIFY_WL = false;
	
	/**
	 * The default of 10 lies within the bounds of 0 to 1000.
	 */
	public static final int TRUNCATE_IMAGES = 10;
	
	public static final int MIN_TRUNCATE_IMAGES = 0;
	public static final int MAX_TRUNCATE_IMAGES = 1000;
	
	public final static String BACKGROUND_COLOR = "#000000";
	
	public final static String HIGHLIGHTED_SERIES_COLOR = "#969696";
	
	public final static String MENU_COLOR = "#4c4c4c";
	
	public final static String TEXT_COLOR = "#ffffff";
	
	public final static String ANNOTATION_DEFAULT_COLOR = "#00ffd8";
	
	public final static String ANNOTATION_DEFAULT_SELECTED_COLOR = "#ffffff";

	public final static String IMAGE_OVERLAYS_COLOR = "#00ffd8";
	
	public final static String SCROLLBAR_OUTER_COLOR = "#616161";
	
	public final static String SCROLLBAR_INNER_COLOR = "#b3b3b3";
	
	public final static String LAYOUT_GRID_BACKGROUND = "#b2b2b2";
	
	public final static String LAYOUT_GRID_MOVEMENT = "#4c4c4c";
}
