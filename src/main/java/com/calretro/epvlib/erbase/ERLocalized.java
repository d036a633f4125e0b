/*
 * Maps fixed string ids to display text at run time: each public id constant holds a string equal
 * to its own name, addResource stores the text for an id, and getResource looks it up. The map and
 * constants are static, so one table serves the whole program, and the constants are not final, so
 * assignments elsewhere can change which key a name refers to.
 */
package com.calretro.epvlib.erbase;

import java.util.HashMap;
import java.util.Map;

public class ERLocalized {
    //window panels
    public static String layout_panel_title = "layout_panel_title";
    /**
     * Keys are used as map keys verbatim; an id needs a matching addResource call before
     * getResource can return its text.
     */
    public static String toggle_layout_panel = "toggle_layout_panel";
    public static String back_close = "back_close";
    public static String toggle_help = "toggle_help";
    public static String change_window_layout = "change_window_layout";
    public static String toggle_settings_panel = "toggle_settings_panel";
    public static String toggle_fullscreen = "toggle_fullscreen";
    public static String show_warning_messages = "show_warning_messages";
    public static String toggle_report_panel = "toggle_report_panel";


    //images and views
    public static String create_annotations = "create_annotations";
    public static String toggle_series_linking = "toggle_series_linking";
    public static String open_image = "open_image";
    public static String toggle_annotations = "toggle_annotations";

    //common
    public static String remove_study = "remove_study";
    public static String open_study = "open_study";
    public static String open_series = "open_series";
    public static String remove_annotation = "remove_annotation";
    public static String clear = "clear";
    public static String back = "back";

    //layout panel
    public static String create_layout = "create_layout";
    public static String toggle_status_bar = "toggle_status_bar";
    public static String toggle_sidebar = "toggle_sidebar";
    public static String default_panel_count = "default_panel_count";

    //settings panel
    public static String autopopulate = "autopopulate";

    //layouts
    public static String panel_series = "panel_series";
    public static String panel_single = "panel_single";
    public static String panel_double = "panel_double";

    //messages
    public static String previous_message = "previous_message";
    public static String next_message = "next_message";
    public static String remove_message = "remove_message";

    //handles annotations type
    public static String pointer = "pointer";
    public static String free_region = "free_region";
    public static String region_of_interest = "region_of_interest";
    public static String hounsfield_value = "hounsfield_value";
    public static String measure_distance = "measure_distance";
    public static String measure_angle = "measure_angle";

    public static String key_image = "key_image";
    public static String custom = "custom";

    /**
     * HashMap with no synchronization; a second addResource for the same id overwrites the first
     * text.
     */
    private static Map<String, String> Resource = new HashMap<String, String>();

    public static void addResource(String id, String loc) {
        Resource.put(id, loc);
    }

    /**
     * Returns "LOCALIZING ERROR" for any id with no entry, and also for an id added with null
     * text, since get returns null in both cases; it never returns null.
     */
    public static String getResource(String id) {
        String ret = Resource.get(id);
        if(ret == null) {
            ret = "LOCALIZING ERROR";
        }
        return ret;
    }
}
