/*
 * Default values for the viewer's settings, grouped into general, help, annotation, layout and
 * color categories. Some numeric settings have a pair of MIN and MAX bounds next to the default.
 * Colors are hex RGB strings in "#rrggbb" form.
 */
package com.calretro.pacs.modules.gwt.datastructure.settings;

public class EPVSettingConsts {

    //////// General Category /////////
    public static final float DOUBLE_CLICK_SPEED = 500;
    /**
     * The double-click default is a float, but its bounds are ints; the default of 500 lies inside
     * the 0 to 2000 range.
     */
    public static final int MIN_DOUBLE_CLICK_SPEED = 0;
    public static final int MAX_DOUBLE_CLICK_SPEED = 2000;
    public static final float LONG_CLICK_SPEED = 500;
    /**
     * The long-click setting uses the same 0 to 2000 range and the same default of 500 as the
     * double-click setting.
     */
    public static final int MIN_LONG_CLICK_SPEED = 0;
    public static final int MAX_LONG_CLICK_SPEED = 2000;
    public static final int REPORT_AREA_WIDTH = 30; // 30%
    /**
     * Width bounds are percentages like the default, so the 30 default falls inside 2 to 90.
     */
    public static final int MIN_REPORT_AREA_WIDTH = 2;
    public static final int MAX_REPORT_AREA_WIDTH = 90;
    public static final boolean SHOW_SCANNED_DOCUMENTS = true;
    public static final boolean ENABLE_WINDOW_OPEN = false;
    
    //////// Help Category /////////
    public static final boolean DYNAMIC_HELP = false;
    public static final int HELP_STATE = 2;
    
    //////// Annotation Category /////////
    public static final boolean SHOW_ANNOTATIONS = true;
    public static final int POPUP_ANIMATION_SPEED = 500;
    
    //////// Layout Category /////////
    public static final boolean DEFAULT_LINKING = true;
    /**
     * The default for linking and the current linking flag are kept as two separate constants, and
     * both start out true.
     */
    public static final boolean LINKING = true;
    public static final boolean THUMBNAIL_PANEL = true;
    public static final boolean AUTO_POPULATE = true;
    public static final int DEFAULT_PANEL_COUNT = 0;
    
    //////// Color Category /////////
    //background color, can be or not included series thumbnail info area
    public static final String BACKGROUND_COLOR = "#000000";
    /**
     * Each color constant below is a hex string; the annotation and image-overlay defaults share
     * one value.
     */
    public static final String HIGHLIGHTED_SERIES_COLOR = "#969696";
    public static final String MENU_COLOR = "#4c4c4c";
    public static final String TEXT_COLOR = "#ffffff";
    public static final String ANNOTATION_DEFAULT_COLOR = "#00ffd8";
    public static final String ANNOTATION_DEFAULT_SELECTED_COLOR = "#ffffff";
    public static final String IMAGE_OVERLAYS_COLOR = "#00ffd8";
    public static final String SCROLLBAR_OUTER_COLOR = "#616161";
    public static final String SCROLLBAR_INNER_COLOR = "#b3b3b3";
    public static final String LAYOUT_GRID_BACKGROUND = "#b2b2b2";
    public static final String LAYOUT_GRID_MOVEMENT = "#4c4c4c";

}
