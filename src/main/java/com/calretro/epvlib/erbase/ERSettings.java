/*
 * Holds process-wide view settings as public mutable statics with built-in defaults, covering
 * device type, timings, layout sizes, flags and colors. Colors are parsed from hex strings by
 * ColorMath.getRGB into Vector3f at class load, and the darker menu and text colors are computed
 * on each call from the current color and fade factor.
 */
package com.calretro.epvlib.erbase;

import com.calretro.epvlib.math.ColorMath;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;

import java.util.HashMap;
import java.util.Map;

public class ERSettings {
    public static ERMobileView.EDeviceType DEVICE_TYPE = ERMobileView.EDeviceType.DT_WEB;
    public static float PPI = 96f;
    public static float DOUBLE_CLICK_SPEED = 500f; /* in ms */
    public static float LONG_CLICK_SPEED = 500f; /* in ms */
    public static int REPORT_AREA_WIDTH = 30; /* in percentages */
    public static boolean SHOW_SCANNED_DOCUMENTS = true;

    public static int POPUP_ANIMATION_SPEED = 500; /* in ms */

    public static boolean THUMBNAIL_PANEL = true;

    public static Vector3f BACKGROUND_COLOR = new Vector3f(ColorMath.getRGB("#000000"));
    public static Vector3f MENU_COLOR = new Vector3f(ColorMath.getRGB("#4c4c4c"));
    public static Vector3f TEXT_COLOR = new Vector3f(ColorMath.getRGB("#ffffff"));
    public static Vector3f IMAGE_OVERLAYS_COLOR = new Vector3f(ColorMath.getRGB("#00ffd8"));
    public static Vector3f ANNOTATION_DEFAULT_COLOR = new Vector3f(ColorMath.getRGB("#00ffd8"));
    public static Vector3f ANNOTATION_DEFAULT_SELECTED_COLOR = new Vector3f(ColorMath.getRGB("#ffffff"));
    public static Vector3f SCROLLBAR_OUTER_COLOR = new Vector3f(ColorMath.getRGB("#616161"));
    public static Vector3f SCROLLBAR_INNER_COLOR = new Vector3f(ColorMath.getRGB("#b3b3b3"));

    public static Vector3f LAYOUT_GRID_MOVEMENT = new Vector3f(ColorMath.getRGB("#4c4c4c"));
    public static Vector3f LAYOUT_GRID_BACKGROUND = new Vector3f(ColorMath.getRGB("#b2b2b2"));

    /**
     * EPVUserSettingsData.addLists reads these two lists.
     */
    public static ERArray<String> CUSTOMS_LIST = new ERArray<String>();
    public static ERArray<String> LAYOUTS_LIST = new ERArray<String>();
    public static Map<String, ERWebLayoutSetup> LAYOUTS = new HashMap<String, ERWebLayoutSetup>();

    /**
     * Starts null; readers must allow for that until something assigns it.
     */
    static public EPVUserSettingsData settings = null;

    static public Vector3f HIGHLIGHTED_SERIES_COLOR = new Vector3f(ColorMath.getRGB("#969696"));
    /**
     * Computed on every call, so reassigning MENU_COLOR or MENU_COLOR_FADE takes effect the next
     * time; no static initializer here calls these methods, so the fades declared below are
     * already set when they run.
     */
    static public Vector3f MENU_COLOR_DARKER() { return MENU_COLOR.mul(MENU_COLOR_FADE); }
    static public Vector3f TEXT_COLOR_DARKER() { return TEXT_COLOR.mul(TEXT_COLOR_FADE); }

    /**
     * Fade factors scale each color component: with 0.6, a component c becomes 0.6c.
     */
    static public float MENU_COLOR_FADE = 0.6f;
    static public float TEXT_COLOR_FADE = 0.8f;
    static public int FONT_SIZE = 0;


    static public boolean DEFAULT_LINKING = true;
    static public boolean AUTO_POPULATE = true;
    static public int DEFAULT_PANEL_COUNT = 0;

    static public boolean ENABLE_WINDOW_OPEN = false;

    static public boolean DYNAMIC_HELP = false;

    //0 no messages
    //1 only warning
    //2 warning and info
    static public int HELP_STATE = 2;

    static public boolean SHOW_ANNOTATIONS = true;
}
