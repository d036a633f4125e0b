/*
 * Maps each of the viewer's string needs to one static method, most of which return a lookup on
 * the shared message bundle held in M, so the text follows the active locale. The remaining
 * methods return fixed literals. Nothing is stored beyond M itself, so the methods can be called
 * in any order and each call asks M again for its text. Most keys carry an EPVWEB prefix plus the
 * viewer area they belong to, such as ERHOST, WEBGL, ERLOGIN or SETTINGS.
 */
package com.calretro.epvweb.client;

import com.calretro.pacs.modules.gwt.localize.client.Messages;

/**
 * The viewer's user-facing strings, read from the localized message bundle. The few words the
 * bundle has no key for (plural units, "series", "image", "User", "Color") stay in English.
 */
public class ERStringResource {
	/**
	 * Every bundle-backed method below reads through this one reference, taken once when the class
	 * is initialized. The field is typed as the shared Messages interface, while the value comes
	 * from the client-side INSTANCE.
	 */
	private static final com.calretro.pacs.modules.gwt.localize.shared.Messages M = Messages.INSTANCE;

	public static String array_buffers_not_supported() {
		return M.EPVWEB_ERHOST_ARRAY_BUFFERS_NOT_SUPPORTED();
	}

	/**
	 * Uses a key separate from array_buffers_not_supported, so the IE9 case can have its own
	 * wording. Choosing between the two is left to the caller.
	 */
	public static String array_buffers_not_supported_ie9() {
		return M.EPVWEB_ERHOST_ARRAY_BUFFERS_NOT_SUPPORTED_IE9();
	}

	public static String browser_doesnt_support_array_buffers() {
		return M.EPVWEB_ERHOST_BROWSER_DOESNT_SUPPORT_ARRAY_BUFFERS();
	}

	public static String browser_doesnt_support_html5_canvas() {
		return M.EPVWEB_ERHOST_BROWSER_DOESNT_SUPPORT_HTML5_CANVAS();
	}

	public static String click_to_show_report() {
		return M.EPVWEB_EPVWEBHELP_CLICK_TO_SHOW_REPORT();
	}

	public static String couldnt_create_html5_canvas() {
		return M.EPVWEB_WEBGL_COULDNT_CREATE_HTML5_CANVAS();
	}

	public static String day() {
		return "day";
	}

	/**
	 * Both forms for day are fixed literals. For month, week and year, only the singular comes
	 * from the bundle.
	 */
	public static String day_plural() {
		return "days";
	}

	public static String error_ie_compatibility_mode() {
		return M.EPVWEB_ERHOST_IE_COMPATIBILITY_MODE();
	}

	public static String failed_to_download_study_info() {
		return M.EPVWEB_WEBGL_FAILED_TO_DOWNLOAD_STUDY_INFO();
	}

	public static String failed_to_parse_study_info() {
		return M.EPVWEB_WEBGL_FAILED_TO_PARSE_STUDY_INFO();
	}

	public static String failed_to_send_activity_to_server() {
		return M.EPVWEB_ERACT_FAILED_TO_SEND_ACTIVITY_TO_SERVER();
	}

	public static String failed_to_send_login_request_to_server() {
		return M.EPVWEB_ERLOGIN_FAILED_TO_SEND_LOGIN_REQUEST_TO_SERVER();
	}

	public static String female() {
		return M.EPVWEB_ERSTUDY_FEMALE();
	}

	public static String image() {
		return "image";
	}

	public static String image_plural() {
		return "images";
	}

	public static String index_password_label() {
		return M.INDEX_PASSWORD_LABEL();
	}

	public static String login() {
		return M.EPVWEB_ERLOGIN_LOGIN();
	}

	public static String login_failed() {
		return M.EPVWEB_ERLOGIN_LOGIN_FAILED();
	}

	public static String male() {
		return M.EPVWEB_ERSTUDY_MALE();
	}

	/**
	 * Only the singular is read from the bundle; month_plural returns fixed text, so wording built
	 * from the pair mixes the two sources.
	 */
	public static String month() {
		return M.EPVWEB_ERSTUDYCLIENT_MONTH();
	}

	public static String month_plural() {
		return "months";
	}

	/**
	 * Backed by the ERLOGIN NEW key; the method name and the key name differ here, so search by
	 * key when tracing where the text comes from.
	 */
	public static String new_login() {
		return M.EPVWEB_ERLOGIN_NEW();
	}

	public static String not_intended_for_diagnostic_use() {
		return M.EPVWEB_ERVIEWMOB_NOT_INTENDED_FOR_DIAGNOSTIC_USE();
	}

	public static String old() {
		return M.EPVWEB_ERSTUDYCLIENT_OLD();
	}

	public static String raw_image_download_error() {
		return M.EPVWEB_ERIMAGE_RAW_IMAGE_DOWNLOAD_ERROR();
	}

	/**
	 * Reads the BUTTON_RETRY key rather than an EPVWEB-prefixed key like most methods in this
	 * class.
	 */
	public static String retry() {
		return M.BUTTON_RETRY();
	}

	public static String series() {
		return "series";
	}

	/**
	 * Returns the same word as series(), so a choice between the singular and the plural yields
	 * identical text.
	 */
	public static String series_plural() {
		return "series";
	}

	public static String session_expired() {
		return M.EPVWEB_ERLOGIN_SESSION_EXPIRED();
	}

	public static String settings_annotation_default() {
		return M.EPVWEB_SETTINGS_ANNOTATION_DEFAULT();
	}

	public static String settings_annotation_default_selected() {
		return M.EPVWEB_SETTINGS_ANNOTATION_DEFAULT_SELECTED();
	}

	public static String settings_background() {
		return M.EPVWEB_SETTINGS_BACKGROUND();
	}

	/**
	 * Unlike the other settings_* methods, this one is not read from the bundle and stays the same
	 * in every locale.
	 */
	public static String settings_color() {
		return "Color";
	}

	public static String settings_component() {
		return M.EPVWEB_SETTINGS_COMPONENT();
	}

	public static String settings_image_overlay() {
		return M.EPVWEB_SETTINGS_IMAGE_OVERLAY();
	}

	public static String settings_layout_grid_background() {
		return M.EPVWEB_SETTINGS_LAYOUT_GRID_BACKGROUND();
	}

	public static String settings_layout_grid_movement() {
		return M.EPVWEB_SETTINGS_LAYOUT_GRID_MOVEMENT();
	}

	public static String settings_menu() {
		return M.EPVWEB_SETTINGS_MENU();
	}

	public static String settings_text() {
		return M.EPVWEB_SETTINGS_TEXT();
	}

	public static String sex() {
		return M.EPVWEB_ERSTUDYCLIENT_SEX();
	}

	/**
	 * The key has no area segment after EPVWEB, unlike the other study strings, which use ERSTUDY
	 * or ERSTUDYCLIENT.
	 */
	public static String study_has_no_images() {
		return M.EPVWEB_STUDY_HAS_NO_IMAGES();
	}

	public static String term_user() {
		return "User";
	}

	public static String unexpected_reply_received_from_server() {
		return M.EPVWEB_ERACT_UNEXPECTED_REPLY_RECEIVED_FROM_SERVER();
	}

	public static String unexpected_reply_received_response_to_login() {
		return M.EPVWEB_ERLOGIN_UNEXPECTED_REPLY_RECEIVED_RESPONSE_TO_LOGIN();
	}

	public static String web_viewer_running_degrade_mode() {
		return M.EPVWEB_WEBGL_WEB_VIEWER_RUNNING_DEGRADE_MODE();
	}

	public static String webgl_not_supported() {
		return M.EPVWEB_WEBGL_NOT_SUPPORTED();
	}

	public static String websockets_not_supported() {
		return M.EPVWEB_ERHOST_WEBSOCKETS_NOT_SUPPORTED();
	}

	public static String webviewer_network_error() {
		return M.EPVWEB_WEBVIEWER_NETWORK_ERROR();
	}

	public static String week() {
		return M.EPVWEB_ERSTUDYCLIENT_WEEK();
	}

	public static String week_plural() {
		return "weeks";
	}

	public static String year() {
		return M.EPVWEB_ERSTUDYCLIENT_YEAR();
	}

	public static String year_plural() {
		return "years";
	}
}
