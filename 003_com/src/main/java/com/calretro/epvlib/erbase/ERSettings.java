/*
 * Holds program-wide display and behaviour settings as mutable public static fields that other
 * code reads and writes directly, with no instance or accessors. Each color is a Vector3f built
 * from a hex string by ColorMath.getRGB when the class initializes. The two DARKER methods derive
 * a shaded color from a base color and a fade factor each time they are called.
 */
package com.calretro.epvlib.erbase;

import com.calretro.epvlib.math.ColorMath;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;

import java.util.HashMap;
import java.util.Map;

public class ERSettings {
	public static EPVUserSettingsData settings;
	
	public static ERMobileView.EDeviceType DEVICE_TYPE = ERMobileView.EDeviceType.DT_WEB;
	public static float PPI = 96f;
	public static int FONT_SIZE = 0;
	public static float DOUBLE_CLICK_SPEED = 500f, LONG_CLICK_SPEED = 500f;//in miliseconds
	
	public static int REPORT_AREA_WIDTH = 30; //in characters
	public static boolean SHOW_SCANNED_DOCUMENTS = true;
	public static boolean ENABLE_WINDOW_OPEN = false;
	public static boolean DYNAMIC_HELP = false;
	public static int HELP_STATE= 2;
	public static boolean SHOW_ANNOTATIONS = true;
	
	public static int POPUP_ANIMATION_SPEED = 500; //ms

	public static boolean DEFAULT_LINKING = true;
	public static boolean THUMBNAIL_PANEL = true;
	public static boolean AUTO_POPULATE = true;
	public static int DEFAULT_PANEL_COUNT = 0;
	public static boolean UNIFY_WL = false;
	public static int TRUNCATE_IMAGES = 10;
	
	/**
	 * The color fields are shared mutable objects, so replacing or changing one affects every
	 * later reader, including the DARKER methods.
	 */
	public static Vector3f BACKGROUND_COLOR = new Vector3f(ColorMath.getRGB("#000000"));
	public static Vector3f HIGHLIGHTED_SERIES_COLOR = new Vector3f(ColorMath.getRGB("#969696"));
	
	public static Vector3f MENU_COLOR = new Vector3f(ColorMath.getRGB("#4c4c4c"));
	public static float MENU_COLOR_FADE = 0.6f;
	/**
	 * Scales MENU_COLOR by MENU_COLOR_FADE through Vector3f.mul when called, so a changed base or
	 * fade shows up on the next call; with the defaults the factor is 0.6.
	 */
	public static Vector3f MENU_COLOR_DARKER() { return MENU_COLOR.mul(MENU_COLOR_FADE); }

	public static Vector3f TEXT_COLOR = new Vector3f(ColorMath.getRGB("#ffffff"));
	public static float TEXT_COLOR_FADE = 0.8f;
	/**
	 * Same scheme as MENU_COLOR_DARKER, using TEXT_COLOR and a default factor of 0.8.
	 */
	public static Vector3f TEXT_COLOR_DARKER() { return TEXT_COLOR.mul(TEXT_COLOR_FADE); }
	public static Vector3f IMAGE_OVERLAYS_COLOR = new Vector3f(ColorMath.getRGB("#00ffd8"));
	
	public static Vector3f ANNOTATION_DEFAULT_COLOR = new Vector3f(ColorMath.getRGB("#00ffd8"));
	public static Vector3f ANNOTATION_DEFAULT_SELECTED_COLOR = new Vector3f(ColorMath.getRGB("#ffffff"));
	public static Vector3f SCROLLBAR_OUTER_COLOR= new Vector3f(ColorMath.getRGB("#616161"));
	public static Vector3f SCROLLBAR_INNER_COLOR= new Vector3f(ColorMath.getRGB("#b3b3b3"));
	public static Vector3f LAYOUT_GRID_MOVEMENT= new Vector3f(ColorMath.getRGB("#4c4c4c"));
	public static Vector3f LAYOUT_GRID_BACKGROUND= new Vector3f(ColorMath.getRGB("#b2b2b2"));
	
	/**
	 * Both lists start empty and are shared static instances, so anything added to them is visible
	 * program-wide.
	 */
	public static ERArray<String> CUSTOMS_LIST = new ERArray<String>();
	public static ERArray<String> LAYOUTS_LIST = new ERArray<String>();
	/**
	 * Plain HashMap with string keys; a lookup with an absent key returns null.
	 */
	public static Map<String,ERWebLayoutSetup> LAYOUTS = new HashMap<String,ERWebLayoutSetup>();	
}
