/*
 * Holds resource IDs as public static strings, each set to its own name, and one shared static map
 * from ID to localized text. Callers register text with addResource and read it back with
 * getResource, which returns a fixed error text when an ID has no entry. Lookups made before
 * registration therefore still return a non-null string.
 */
package com.calretro.epvlib.erbase;

import java.util.HashMap;
import java.util.Map;

/**
 * 
* @ClassName: ERLocalized 
* @Description: 리소스 ID에 대응하는 지역화 문자열 관리
 */
public class ERLocalized {
	
	//========================
	//buttons
	//========================
	public static String layout_panel_title = "layout_panel_title";
	
	/**
	 * These fields are not final, so any code can point a button ID at another key, and
	 * getResource then looks up whatever value the field holds at that moment.
	 */
	public static String toggle_layout_panel = "toggle_layout_panel";
	public static String back_close = "back_close";
	public static String toggle_help = "toggle_help";
	public static String change_window_layout = "change_window_layout";
	public static String toggle_settings_panel = "toggle_settings_panel";
	public static String toggle_fullscreen = "toggle_fullscreen"; 
	public static String show_warning_messages = "show_warning_messages"; 
	public static String toggle_report_panel = "toggle_report_panel";
	public static String create_annotations = "create_annotations";
	public static String toggle_series_linking="toggle_series_linking";
	public static String open_image = "open_image";
	public static String toggle_annotations = "toggle_annotations"; 
	public static String remove_study = "remove_study";
	public static String open_study = "open_study";
	public static String open_series = "open_series";
	public static String remove_annotation = "remove_annotation"; 
	public static String clear = "clear"; 
	public static String back = "back"; 
	public static String create_layout = "create_layout";
	public static String toggle_status_bar = "toggle_status_bar"; 
	public static String toggle_sidebar = "toggle_sidebar";
	
	public static String default_panel_count = "default_panel_count";
	public static String autopopulate = "autopopulate";
	public static String truncate_images = "truncate_images";
	public static String unify_wl = "unify_wl";
	
	public static String panel_series = "panel_series";
	public static String panel_single = "panel_single";
	public static String panel_double = "panel_double";
	
	
	public static String previous_message = "previous_message";
	public static String next_message = "next_message";
	public static String remove_message = "remove_message";
	
	public static String pointer = "pointer";
	public static String free_region = "free_region";
	public static String region_of_interest = "region_of_interest";
	public static String hounsfield_value = "hounsfield_value";
	
	public static String measure_distance = "measure_distance";
	public static String measure_angle = "measure_angle";
	public static String key_image = "key_image";
	
	public static String custom = "custom";
	
	/**
	 * Shared by every caller of the class, and nothing here ever removes an entry.
	 */
	private static Map<String, String> Resource = new HashMap<String, String>(); //ID, MSG 
	/**
	 * A second call with the same id replaces the earlier text, because HashMap.put overwrites the
	 * old value.
	 */
	public static void addResource(String id, String loc){
		Resource.put(id, loc);
	}
	
	public static  String getResource(String id){
		// A missing id and an id registered with a null text both give null here, so both fall
		// back to the error text.
		String ret = Resource.get(id);
		if (ret == null)
			ret = "LOCALIZING ERROR";
		return ret;
	} 
	
	
}
