package com.calretro.pacs.modules.gwt.localize.shared;

import com.google.gwt.i18n.client.LocalizableResource;

public interface Messages extends com.google.gwt.i18n.client.Messages {

    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_ADMIN")
    @DefaultMessage("Admin")
    String EPSERV_MENUITEM_SUBMENU_ADMIN();

    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_ARCHIVE")
    @DefaultMessage("Export/Import")
    String EPSERV_MENUITEM_SUBMENU_ARCHIVE();

    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_OWNER")
    @DefaultMessage("")
    String EPSERV_MENUITEM_SUBMENU_OWNER();

    /**
     * Same default text as EPSERV_PRIORDETAIL_REPORTS. The keys stay separate so each place can be
     * translated on its own, so don't merge them.
     */
    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_REPORTS")
    @DefaultMessage("Reports")
    String EPSERV_MENUITEM_SUBMENU_REPORTS();

    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_SCHEDULING")
    @DefaultMessage("Scheduling")
    String EPSERV_MENUITEM_SUBMENU_SCHEDULING();

    @LocalizableResource.Key("EPSERV_MENUITEM_SUBMENU_WORKLIST")
    @DefaultMessage("Work List")
    String EPSERV_MENUITEM_SUBMENU_WORKLIST();

    @LocalizableResource.Key("EPSERV_MENUITEM_TASKS")
    @DefaultMessage("Tasks")
    String EPSERV_MENUITEM_TASKS();

    @LocalizableResource.Key("EPSERV_MENUITEM_TEMPLATE_EDITOR")
    @DefaultMessage("Template editor")
    String EPSERV_MENUITEM_TEMPLATE_EDITOR();

    @LocalizableResource.Key("EPSERV_MENUITEM_USER_ACCOUNTS")
    @DefaultMessage("User Accounts")
    String EPSERV_MENUITEM_USER_ACCOUNTS();

    @LocalizableResource.Key("EPSERV_MENUITEM_USER_SETTINGS")
    @DefaultMessage("Preferences")
    String EPSERV_MENUITEM_USER_SETTINGS();

    @LocalizableResource.Key("EPSERV_MENUITEM_VIEWERDOWNLOAD")
    @DefaultMessage("Download Desktop Apps")
    String EPSERV_MENUITEM_VIEWERDOWNLOAD();

    @LocalizableResource.Key("EPSERV_MENUITEM_WEBVIEWER")
    @DefaultMessage("Webviewer")
    String EPSERV_MENUITEM_WEBVIEWER();

    /**
     * Same default text as EPSERV_WORKLIST, with a different key. Both entries must exist in each
     * locale file, or the missing one falls back to English.
     */
    @LocalizableResource.Key("EPSERV_MENUITEM_WORKLIST")
    @DefaultMessage("Worklist")
    String EPSERV_MENUITEM_WORKLIST();

    @LocalizableResource.Key("EPSERV_MENUITEM_WORKSTATION")
    @DefaultMessage("Workstation")
    String EPSERV_MENUITEM_WORKSTATION();

    /**
     * The key string must match the properties files exactly as written, spelling included.
     * Correcting it here without also correcting it in every locale file drops all its
     * translations.
     */
    @LocalizableResource.Key("EPSERV_NOTIFICATION_OCCURED_POSTFIX")
    @DefaultMessage("occurred")
    String EPSERV_NOTIFICATION_OCCURED_POSTFIX();

    /**
     * Shares its default with EPSERV_RELATIVE_DATE_OTHER. The two keys are translated
     * independently.
     */
    @LocalizableResource.Key("EPSERV_OTHER")
    @DefaultMessage("Other")
    String EPSERV_OTHER();

    @LocalizableResource.Key("EPSERV_PRIORDETAIL_ATTACHMENTS")
    @DefaultMessage("Attachments")
    String EPSERV_PRIORDETAIL_ATTACHMENTS();

    @LocalizableResource.Key("EPSERV_PRIORDETAIL_EXAM_SECTION_TITLE")
    @DefaultMessage("EXAM INFORMATION")
    String EPSERV_PRIORDETAIL_EXAM_SECTION_TITLE();

    @LocalizableResource.Key("EPSERV_PRIORDETAIL_IMAGES")
    @DefaultMessage("Images")
    String EPSERV_PRIORDETAIL_IMAGES();

    @LocalizableResource.Key("EPSERV_PRIORDETAIL_NOTES")
    @DefaultMessage("Notes")
    String EPSERV_PRIORDETAIL_NOTES();

    /**
     * Shares its default with EPSERV_MENUITEM_SUBMENU_REPORTS. The separate key lets locales word
     * the two places differently.
     */
    @LocalizableResource.Key("EPSERV_PRIORDETAIL_REPORTS")
    @DefaultMessage("Reports")
    String EPSERV_PRIORDETAIL_REPORTS();

    @LocalizableResource.Key("EPSERV_PRIORSUMMARY_EXAMINATIONS")
    @DefaultMessage("EXAMINATIONS")
    String EPSERV_PRIORSUMMARY_EXAMINATIONS();

    @LocalizableResource.Key("EPSERV_QUICKSEARCHFIELD_INITIAL")
    @DefaultMessage("Search")
    String EPSERV_QUICKSEARCHFIELD_INITIAL();

    /**
     * The default texts of this group give the calendar unit each key names. Translations should
     * keep that meaning, since only the key, not the text, tells them apart in code.
     */
    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_CM")
    @DefaultMessage("Calendar months")
    String EPSERV_RELATIVE_DATE_CM();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_CQ")
    @DefaultMessage("Calendar quarters")
    String EPSERV_RELATIVE_DATE_CQ();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_CUSTOMDATE")
    @DefaultMessage("Custom date")
    String EPSERV_RELATIVE_DATE_CUSTOMDATE();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_CW")
    @DefaultMessage("Calendar weeks")
    String EPSERV_RELATIVE_DATE_CW();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_CY")
    @DefaultMessage("Calendar years")
    String EPSERV_RELATIVE_DATE_CY();

    /**
     * The fixed-span entries give the span in the text itself (24 hours, 7, 30, 90, 365 days). A
     * translation has to carry the same number, because the label is all the user sees of the
     * range.
     */
    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LAST24HOURS")
    @DefaultMessage("Last 24 hours")
    String EPSERV_RELATIVE_DATE_LAST24HOURS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LAST30DAYS")
    @DefaultMessage("Last 30 days")
    String EPSERV_RELATIVE_DATE_LAST30DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LAST365DAYS")
    @DefaultMessage("Last 365 days")
    String EPSERV_RELATIVE_DATE_LAST365DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LAST7DAYS")
    @DefaultMessage("Last 7 days")
    String EPSERV_RELATIVE_DATE_LAST7DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LAST90DAYS")
    @DefaultMessage("Last 90 days")
    String EPSERV_RELATIVE_DATE_LAST90DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LASTMONTH")
    @DefaultMessage("Last month")
    String EPSERV_RELATIVE_DATE_LASTMONTH();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LASTQUARTER")
    @DefaultMessage("Last quarter")
    String EPSERV_RELATIVE_DATE_LASTQUARTER();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LASTWEEK")
    @DefaultMessage("Last week")
    String EPSERV_RELATIVE_DATE_LASTWEEK();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_LASTYEAR")
    @DefaultMessage("Last year")
    String EPSERV_RELATIVE_DATE_LASTYEAR();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXT24HOURS")
    @DefaultMessage("Next 24 hours")
    String EPSERV_RELATIVE_DATE_NEXT24HOURS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXT30DAYS")
    @DefaultMessage("Next 30 days")
    String EPSERV_RELATIVE_DATE_NEXT30DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXT365DAYS")
    @DefaultMessage("Next 365 days")
    String EPSERV_RELATIVE_DATE_NEXT365DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXT7DAYS")
    @DefaultMessage("Next 7 days")
    String EPSERV_RELATIVE_DATE_NEXT7DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXT90DAYS")
    @DefaultMessage("Next 90 days")
    String EPSERV_RELATIVE_DATE_NEXT90DAYS();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXTMONTH")
    @DefaultMessage("Next month")
    String EPSERV_RELATIVE_DATE_NEXTMONTH();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXTQUARTER")
    @DefaultMessage("Next quarter")
    String EPSERV_RELATIVE_DATE_NEXTQUARTER();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXTWEEK")
    @DefaultMessage("Next week")
    String EPSERV_RELATIVE_DATE_NEXTWEEK();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_NEXTYEAR")
    @DefaultMessage("Next year")
    String EPSERV_RELATIVE_DATE_NEXTYEAR();

    /**
     * Same default as EPSERV_OTHER. Keep both keys in every locale file.
     */
    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_OTHER")
    @DefaultMessage("Other")
    String EPSERV_RELATIVE_DATE_OTHER();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_THISMONTH")
    @DefaultMessage("This month")
    String EPSERV_RELATIVE_DATE_THISMONTH();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_THISQUARTER")
    @DefaultMessage("This quarter")
    String EPSERV_RELATIVE_DATE_THISQUARTER();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_THISWEEK")
    @DefaultMessage("This week")
    String EPSERV_RELATIVE_DATE_THISWEEK();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_THISYEAR")
    @DefaultMessage("This year")
    String EPSERV_RELATIVE_DATE_THISYEAR();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_TODAY")
    @DefaultMessage("Today")
    String EPSERV_RELATIVE_DATE_TODAY();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_TOMORROW")
    @DefaultMessage("Tomorrow")
    String EPSERV_RELATIVE_DATE_TOMORROW();

    @LocalizableResource.Key("EPSERV_RELATIVE_DATE_YESTERDAY")
    @DefaultMessage("Yesterday")
    String EPSERV_RELATIVE_DATE_YESTERDAY();

    @LocalizableResource.Key("EPSERV_SERVICEIMPL_LOGIN_DISABLED")
    @DefaultMessage("Login disabled")
    String EPSERV_SERVICEIMPL_LOGIN_DISABLED();

    @LocalizableResource.Key("EPSERV_SERVICEIMPL_LOGIN_REQUIRED")
    @DefaultMessage("Please log in")
    String EPSERV_SERVICEIMPL_LOGIN_REQUIRED();
    @LocalizableResource.Key("EPSERV_SORTBOX_ASCENDING")
    @DefaultMessage("Ascending")
    String EPSERV_SORTBOX_ASCENDING();

    @LocalizableResource.Key("EPSERV_SORTBOX_DESCENDING")
    @DefaultMessage("Descending")
    String EPSERV_SORTBOX_DESCENDING();

    @LocalizableResource.Key("EPSERV_SORTPANEL_TITLE")
    @DefaultMessage("Sort order")
    String EPSERV_SORTPANEL_TITLE();

    @LocalizableResource.Key("EPSERV_SUMMARYBOX_FINAL_REPORT")
    @DefaultMessage("Final report")
    String EPSERV_SUMMARYBOX_FINAL_REPORT();

    @LocalizableResource.Key("EPSERV_TABLEROW_DELETE_STUDY")
    @DefaultMessage("Delete study")
    String EPSERV_TABLEROW_DELETE_STUDY();

    @LocalizableResource.Key("EPSERV_TABLEROW_EDIT_STUDY")
    @DefaultMessage("Edit study")
    String EPSERV_TABLEROW_EDIT_STUDY();

    @LocalizableResource.Key("EPSERV_TABLEROW_EMPTY_RESULT")
    @DefaultMessage("No matching data found")
    String EPSERV_TABLEROW_EMPTY_RESULT();

    @LocalizableResource.Key("EPSERV_TABLEROW_FORWARD_STUDY")
    @DefaultMessage("Forward study")
    String EPSERV_TABLEROW_FORWARD_STUDY();

    @LocalizableResource.Key("EPSERV_TABLEROW_REHEAT_STUDY")
    @DefaultMessage("Reheat study")
    String EPSERV_TABLEROW_REHEAT_STUDY();

    @LocalizableResource.Key("EPSERV_TABLEROW_THICKVIEWER_OPEN")
    @DefaultMessage("Open in desktop viewer")
    String EPSERV_TABLEROW_THICKVIEWER_OPEN();

    @LocalizableResource.Key("EPSERV_TABLEROW_WEBVIEWER_OPEN")
    @DefaultMessage("Open in Web Viewer")
    String EPSERV_TABLEROW_WEBVIEWER_OPEN();

    @LocalizableResource.Key("EPSERV_TABWIDGET_UNNAMED")
    @DefaultMessage("Unnamed")
    String EPSERV_TABWIDGET_UNNAMED();

    /**
     * Time-of-day markers are kept as messages so each locale can supply its own form of AM and
     * PM.
     */
    @LocalizableResource.Key("EPSERV_TIME_AM")
    @DefaultMessage("AM")
    String EPSERV_TIME_AM();

    @LocalizableResource.Key("EPSERV_TIME_PM")
    @DefaultMessage("PM")
    String EPSERV_TIME_PM();

    @LocalizableResource.Key("EPSERV_TOPPANEL_EDIT_LAYOUT")
    @DefaultMessage("Edit layout")
    String EPSERV_TOPPANEL_EDIT_LAYOUT();

    @LocalizableResource.Key("EPSERV_TOPPANEL_EXPORT")
    @DefaultMessage("Export")
    String EPSERV_TOPPANEL_EXPORT();

    @LocalizableResource.Key("EPSERV_TOPPANEL_REFRESH")
    @DefaultMessage("Refresh")
    String EPSERV_TOPPANEL_REFRESH();

    @LocalizableResource.Key("EPSERV_TOPPANEL_REFRESH_IN_EDIT_MODE")
    @DefaultMessage("Refresh is not available in field edit mode")
    String EPSERV_TOPPANEL_REFRESH_IN_EDIT_MODE();

    @LocalizableResource.Key("EPSERV_TOPPANEL_TOGGLE_LEGEND")
    @DefaultMessage("Toggle Header")
    String EPSERV_TOPPANEL_TOGGLE_LEGEND();

    /**
     * This default holds no apostrophes or braces, so it needs no escaping. A translation that
     * adds any must escape them, or the text will render wrongly.
     */
    @LocalizableResource.Key("EPSERV_WEBVIEWER_FULLSCREEN_WARNING")
    @DefaultMessage("Switching automatically to full screen mode is not supported on your browser or has been disabled. For best experience, please set your browser to fullscreen mode (Usually by pressing F11)")
    String EPSERV_WEBVIEWER_FULLSCREEN_WARNING();
    /**
     * Same default as EPSERV_MENUITEM_WORKLIST. Changing the wording of one does not change the
     * other.
     */
    @LocalizableResource.Key("EPSERV_WORKLIST")
    @DefaultMessage("Worklist")
    String EPSERV_WORKLIST();

    @LocalizableResource.Key("EPSERV_WORKLISTPANEL_HEADER")
    @DefaultMessage("Lists")
    String EPSERV_WORKLISTPANEL_HEADER();

    @LocalizableResource.Key("EPTYPE_CLAC_DELETING_ORDER")
    @DefaultMessage("Deleting order")
    String EPTYPE_CLAC_DELETING_ORDER();

    @LocalizableResource.Key("EPTYPE_DLAC_DELETING_DOC")
    @DefaultMessage("Deleting a document type")
    String EPTYPE_DLAC_DELETING_DOC();

    @LocalizableResource.Key("EPTYPE_FLAC_DELETING_FOLDER")
    @DefaultMessage("Deleting folder")
    String EPTYPE_FLAC_DELETING_FOLDER();

    @LocalizableResource.Key("EPTYPE_GLAC_DELETING_GROUP")
    @DefaultMessage("Deleting a group")
    String EPTYPE_GLAC_DELETING_GROUP();

    @LocalizableResource.Key("EPTYPE_MCAC_DELETING_MEDIA")
    @DefaultMessage("Deleting a DICOM media")
    String EPTYPE_MCAC_DELETING_MEDIA();

    @LocalizableResource.Key("EPTYPE_OLAC_DELETING_LIST")
    @DefaultMessage("Deleting saved list")
    String EPTYPE_OLAC_DELETING_LIST();
    @LocalizableResource.Key("EPTYPE_ULAC_DELETING_USER")

    @DefaultMessage("Deleting a user")
    String EPTYPE_ULAC_DELETING_USER();
    @LocalizableResource.Key("EPTYPE_ULAC_LOCKUNLOCK_USER")
    @DefaultMessage("Locking/Unlocking user")
    String EPTYPE_ULAC_LOCKUNLOCK_USER();

    @LocalizableResource.Key("EPVLIB_BACK")
    @DefaultMessage("Back")
    String EPVLIB_BACK();

    @LocalizableResource.Key("EPVLIB_BACK_CLOSE")
    @DefaultMessage("Back / Close")
    String EPVLIB_BACK_CLOSE();

    @LocalizableResource.Key("EPVLIB_CHANGE_WINDOW_LAYOUT")
    @DefaultMessage("Change window layout")
    String EPVLIB_CHANGE_WINDOW_LAYOUT();

    @LocalizableResource.Key("EPVLIB_CLEAR")
    @DefaultMessage("Clear")
    String EPVLIB_CLEAR();

    @LocalizableResource.Key("EPVLIB_CREATE_ANNOTATIONS")
    @DefaultMessage("Create annotations")
    String EPVLIB_CREATE_ANNOTATIONS();

    @LocalizableResource.Key("EPVLIB_CREATE_LAYOUT")
    @DefaultMessage("Create layout")
    String EPVLIB_CREATE_LAYOUT();

    @LocalizableResource.Key("EPVLIB_FREE_REGION")
    @DefaultMessage("Free region")
    String EPVLIB_FREE_REGION();

    @LocalizableResource.Key("EPVLIB_HOUNSFIELD_VALUE")
    @DefaultMessage("Hounsfield value")
    String EPVLIB_HOUNSFIELD_VALUE();

}
