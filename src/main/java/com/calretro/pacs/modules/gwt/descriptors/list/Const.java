/*
 * Holds shared constants: filter syntax characters, worklist poll-time bounds, layout name
 * strings, domain key strings and slash-separated configuration paths. Almost every member is a
 * compile-time constant. The one piece of mutable state is a static background color, written by
 * setBackgroundColor and read back by getBackgroundColor with a fallback. Two static helpers check
 * that text arguments are present and not blank.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

public class Const
{
   public static final String DASHLET_AUTO_TOP = "dashlet_auto_top";
   public static final String WEBVIEWER_ENABLE_WINDOW_OPEN = "webviewer_enable_window_open";

   /**
    * Parameter name strings; PARAM_BUILDVER has the same text, "build", as DOMAIN_NAME_BUILD_IDENT
    * below.
    */
   public static final String PARAM_PREVUSER = "prevUserID";

   /**
    * Number of steps in the status grid. DomainType.getNumStatusPercent scales a key's position
    * into 0 to STATUS_GRID_SIZE - 1, which is 0 to 10 with the value 11.
    */
   public static final int STATUS_GRID_SIZE = 11;

   public static final String PARAM_BUILDVER = "build";

   /**
    * Holds one backslash character.
    */
   public static final String SQLRESULT_MULTIVALUE_SEPARATOR = "\\" ;
   /**
    * The regex form of the separator. The Java source "\\\\" is two backslashes, which
    * String.split and other regex APIs read as one literal backslash, so splitting a\b on it gives
    * a and b. Passing the one-character constant to a regex API fails instead, because a lone
    * backslash is an incomplete escape.
    */
   public static final String SQLRESULT_MULTIVALUE_SEPARATOR_REGEX = "\\\\" ;

   /**
    * Each filter operator is kept both as a char, for scanning character by character, and as a
    * one-character String built from it by String.valueOf, so the two forms cannot drift apart.
    */
   public static final char FILTER_NOT_CHAR = '!';
   public static final String FILTER_NOT = String.valueOf(FILTER_NOT_CHAR);
   /**
    * The frame char is private, so outside code reaches the double quote only through
    * FILTER_PART_FRAME.
    */
   private static final char FILTER_PART_FRAME_CHAR = '"';
   public static final String FILTER_PART_FRAME = String.valueOf(FILTER_PART_FRAME_CHAR);
   public static final char FILTER_OR_CHAR = ';';
   public static final String FILTER_OR = String.valueOf(FILTER_OR_CHAR);
   public static final char FILTER_BEGINS_CHAR = '^';
   public static final String FILTER_BEGINS = String.valueOf(FILTER_BEGINS_CHAR);
   public static final char FILTER_CONTAINS_CHAR = '~';
   public static final String FILTER_CONTAINS = String.valueOf(FILTER_CONTAINS_CHAR);
   public static final char FILTER_WILDCARD_STAR_CHAR = '*';
   public static final String FILTER_WILDCARD_STAR = String.valueOf(FILTER_WILDCARD_STAR_CHAR);
   public static final char FILTER_WILDCARD_QUESTION_CHAR = '?';
   public static final String FILTER_WILDCARD_QUESTION = String.valueOf(FILTER_WILDCARD_QUESTION_CHAR);
   /**
    * The escape is a backslash, the same character as SQLRESULT_MULTIVALUE_SEPARATOR.
    */
   public static final char FILTER_ESCAPE_CHAR = '\\';
   public static final String FILTER_ESCAPE = String.valueOf(FILTER_ESCAPE_CHAR);
   /**
    * The same String as FILTER_OR, a semicolon, so a list of values and an OR of values are
    * written alike; changing FILTER_OR_CHAR changes both.
    */
   public static final String FILTER_LIST_SEPARATOR = FILTER_OR;
   /**
    * Range separators differ by kind: integer ranges use a colon, as in 10:20, while time ranges
    * use a hyphen.
    */
   public static final String FILTER_FROM_TO_SEPARATOR_INT = ":";
   public static final String FILTER_FROM_TO_SEPARATOR_TIME = "-";

   /**
    * Worklist poll time bounds; the default sits at the lower bound, 2.
    */
   public static final int WORKLIST_POLLTIME_MIN = 2;
   public static final int WORKLIST_POLLTIME_MAX = 30;
   public static final int WORKLIST_POLLTIME_DEFAULT = 2;

   /**
    * Layout name strings. Several share a base with a dotted suffix, such as schOrder with
    * schOrder.CheckIn, schOrder.CheckOut and schOrder.Cancel, so each variant is a separate
    * string.
    */
   public static final String WORKLISTBUTTONLAYOUT = "Worklist.buttons";
   public static final String REPORTPARTLAYOUT = "reportPart";
   public static final String REPORTLAYOUT = "report";
   public static final String WVREPORTLAYOUT = "wvreport";
   public static final String REPORTEDITLAYOUT = "report.Edit";
   public static final String PATIENTFOLDERLAYOUT = "patientFolder";
   public static final String STUDYLAYOUT = "pacsStudy";
   public static final String STUDYEDITLAYOUT = "pacsStudyEdit";
   public static final String BATCHSTUDYEDITLAYOUT = "pacsStudyEdit.Batch";
   public static final String ORDERLAYOUT = "pacsStudyEdit.Order";
   public static final String BATCHORDERLAYOUT = "pacsStudyEdit.BatchOrder";
   public static final String NOTIFYLAYOUT = "notify";
   public static final String DEVICECATLAYOUT = "devicecat";
   public static final String JOBLAYOUT = "job";
   public static final String SUBJOBLAYOUT = "subjob";
   public static final String TASKLAYOUT = "task";
   public static final String CALLBACKLAYOUT = "callback";
   public static final String SCHPATIENTLAYOUT = "schPatient";
   public static final String SCHPATIENTCHECKINLAYOUT = "schPatient.CheckIn";
   public static final String SCHORDERLAYOUT = "schOrder";
   public static final String SCHORDERCHECKINLAYOUT = "schOrder.CheckIn";
   public static final String SCHORDERCHECKOUTLAYOUT = "schOrder.CheckOut";
   public static final String SCHORDERCANCELLAYOUT = "schOrder.Cancel";
   public static final String SCHFACILITYLAYOUT = "schFacility";
   public static final String SCHDEVICELAYOUT = "schDevice";
   public static final String SCHPROCEDURELAYOUT = "schProcedure";
   public static final String SCHINSURERLAYOUT = "schInsurer";
   public static final String SCHREFERRERLAYOUT = "schReferrer";
   public static final String SCHLOGLAYOUT = "schLog";
   public static final String SCHLOGARCHIVELAYOUT = "schLog.Archive";
   public static final String SCHICD9LAYOUT = "schICD9";
   public static final String GENERICLAYOUT = "generic";
   public static final String CTRMLAYOUT = "ctrm";
   public static final String SCHPRINTLAYOUT = "schPrint";
   public static final String DOCTYPELAYOUT = "Doctype";
   public static final String USERLAYOUT = "user";
   public static final String GROUPLAYOUT = "group";
   public static final String LOCATIONLAYOUT = "location";
   public static final String SCHDEVPROCLAYOUT = "schDevProc";
   public static final String SCHCOMBPROCLAYOUT = "schCombProc";
   public static final String SUMMARYLAYOUT = "summary";
   public static final String UNITTESTLAYOUT = "unittest";
   public static final String BILLINGLAYOUT = "billing";
   public static final String BILLINGARCHIVELAYOUT = "billing.Archive";
   public static final String GROUPORDERLAYOUT = "Orders";
   public static final String QRLAYOUT = "qr";
   public static final String MCSLAYOUT = "mcs";
   public static final String NUKEDSTUDIESLAYOUT = "nukedstudies";
   /**
    * Gathers the layout constants above except WORKLISTBUTTONLAYOUT and GROUPORDERLAYOUT. A new
    * layout constant does not appear here until it is added to this array too.
    */
   public static final String[] LAYOUT_LIST = {REPORTPARTLAYOUT, REPORTLAYOUT, WVREPORTLAYOUT, REPORTEDITLAYOUT, PATIENTFOLDERLAYOUT, STUDYLAYOUT, STUDYEDITLAYOUT, BATCHSTUDYEDITLAYOUT, ORDERLAYOUT, BATCHORDERLAYOUT, NOTIFYLAYOUT, DEVICECATLAYOUT, JOBLAYOUT, SUBJOBLAYOUT, TASKLAYOUT, CALLBACKLAYOUT, SCHPATIENTLAYOUT, SCHPATIENTCHECKINLAYOUT, SCHORDERLAYOUT, SCHORDERCHECKINLAYOUT, SCHORDERCHECKOUTLAYOUT, SCHORDERCANCELLAYOUT, SCHFACILITYLAYOUT, SCHDEVICELAYOUT, SCHPROCEDURELAYOUT, SCHINSURERLAYOUT, SCHREFERRERLAYOUT, SCHLOGLAYOUT, SCHLOGARCHIVELAYOUT, SCHICD9LAYOUT, GENERICLAYOUT, CTRMLAYOUT, SCHPRINTLAYOUT, DOCTYPELAYOUT, USERLAYOUT, GROUPLAYOUT, LOCATIONLAYOUT, SCHDEVPROCLAYOUT, SCHCOMBPROCLAYOUT, SUMMARYLAYOUT, UNITTESTLAYOUT, BILLINGLAYOUT, BILLINGARCHIVELAYOUT, QRLAYOUT, MCSLAYOUT, NUKEDSTUDIESLAYOUT};

   /**
    * Domain key strings. Any map lookup such as Domain.get matches on the text, not on the
    * constant name, so renaming a constant is harmless but changing its text changes the key.
    */
   public static final String DOMAIN_NAME_BUILD_IDENT = "build";
   public static final String DOMAIN_NAME_COLID = "colId";
   public static final String DOMAIN_NAME_DATA_TYPE = "dataType";
   public static final String DOMAIN_NAME_ENUM_ARCHIVE = "archives";
   public static final String DOMAIN_NAME_LOCALIZED_NAMES = "localized.names";
   public static final String DOMAIN_NAME_LAYOUT_TABLE = "Layout.tables";
   public static final String DOMAIN_NAME_TABLE_COLID = "table.colId";
   public static final String DOMAIN_NAME_CONFIG = "configSimple";
   public static final String DOMAIN_NAME_FIRST_DAY_OF_WEEK = "configFirstDayOfWeek";
   public static final String DOMAIN_NAME_CONFIG_COLOR_SCHEME = "config.colorScheme";
   public static final String DOMAIN_NAME_CONFIG_COLOR_SCHEME_SYSTEM_DEFAULT = "config.colorSchemeSysDef";
   public static final String DOMAIN_NAME_CONFIG_ICON_SCHEME = "config.iconScheme";
   public static final String DOMAIN_NAME_CONFIG_ICON_SCHEME_SYSTEM_DEFAULT = "config.iconSchemeSysDef";
   public static final String DOMAIN_NAME_CONFIG_START_PAGE = "config.startPage";
   public static final String DOMAIN_NAME_CONFIG_USER_LANGUAGE = "config.userLanguage";
   public static final String DOMAIN_NAME_USER_GROUPS = "user.groups";
   public static final String DOMAIN_NAME_CONFIG_MULTI_NAMEFORMAT = "config.multi.NameFormat";
   public static final String DOMAIN_NAME_CONFIG_WORKLIST_AUTOREFRESH = "config.worklistAutorefresh";
   public static final String DOMAIN_NAME_CONFIG_ANIMATIONS = "config.animations";
   public static final String DOMAIN_NAME_CONFIG_WORKLIST_POLLTIME = "config.worklistPolltime";
   public static final String DOMAIN_NAME_CONFIG_DASHBOARD_POLLTIME = "config.dashboardPolltime";
   public static final String DOMAIN_NAME_CONFIG_CONFIRM_LOGOUT = "config.confirmLogoout";
   public static final String DOMAIN_NAME_CONFIG_MULTILINE_ICONS = "config.multilineIcons";
   public static final String DOMAIN_NAME_CONFIG_AUTO_OPEN = "config.autoOpen";
   /**
    * The scan keys cover a target type, alternative texts for JPG, PDF and upload, and default and
    * per-format doctypes.
    */
   public static final String DOMAIN_NAME_CONFIG_SCAN_TARGET_TYPE = "config.scan.type";


   public static final String DOMAIN_NAME_CONFIG_SCAN_JPG_ALT_TEXT = "config.scan.jpgAltText";
   public static final String DOMAIN_NAME_CONFIG_SCAN_PDF_ALT_TEXT = "config.scan.pdfAltText";
   public static final String DOMAIN_NAME_CONFIG_SCAN_UPLOAD_ALT_TEXT = "config.scan.uploadAltText";

   public static final String DOMAIN_NAME_CONFIG_SCAN_DOCTYPE_DEFAULT = "config.scan.doctypeDefault";
   public static final String DOMAIN_NAME_CONFIG_SCAN_DOCTYPE_DEFAULT_UPLOAD = "config.scan.doctypeDefaultUpload";
   public static final String DOMAIN_NAME_CONFIG_SCAN_DOCTYPE_PDF = "config.scan.pdf";
   public static final String DOMAIN_NAME_CONFIG_SCAN_DOCTYPE_JPG = "config.scan.jpg";


   /**
    * Configuration paths are slash-separated and all rooted at serverConfig. Most sit under
    * guiformat, while UsePersonNameFilter and PreloadPatientFolder sit under gui.
    */
   public static final String CONFIG_XML_DATAFORMAT_DATEFORMAT = "serverConfig/guiformat/dateformat";
   public static final String CONFIG_XML_DATAFORMAT_TIMEFORMAT = "serverConfig/guiformat/timeformat";
   public static final String CONFIG_XML_DATAFORMAT_INTERVALFORMAT = "serverConfig/guiformat/intervalformat";
   public static final String CONFIG_XML_DATAFORMAT_FIRST_DAY_OF_WEEK = "serverConfig/guiformat/firstdayofweek";
   public static final String CONFIG_XML_DATAFORMAT_NAMEFORMAT = "serverConfig/guiformat/nameformat";
   public static final String CONFIG_XML_DATAFORMAT_CURRENCYFORMAT = "serverConfig/guiformat/currencyformat";
   public static final String CONFIG_XML_DATAFORMAT_TIMEZONE = "serverConfig/guiformat/timezone";
   public static final String CONFIG_XML_DATAFORMAT_USEPERSONNAMEFILTER = "serverConfig/gui/UsePersonNameFilter";
   public static final String CONFIG_XML_PREFERENCES = "serverConfig/preferences";
   /**
    * Nested under the preferences path just above.
    */
   public static final String CONFIG_XML_DEFAULT_PAGE = "serverConfig/preferences/defaultPage";
   public static final String CONFIG_XML_LISTS = "serverConfig/guiformat/lists";
   public static final String CONFIG_XML_FOLDERLIST = "serverConfig/guiformat/folderlist";
   public static final String CONFIG_XML_DEVICE = "serverConfig/device";
   public static final String CONFIG_XML_GUI_PRELOAD_PATIENT_FOLDER = "serverConfig/gui/PreloadPatientFolder";
   public static final String CONFIG_XML_PROFILE_SETTING = "serverConfig/profileSetting";
   public static final String CONFIG_XML_PROFILE_SETTING2 = "serverConfig/profileSetting2";
   public static final String CONFIG_XML_TRANZACTIONPURGETIME = "serverConfig/transactionpurgetime";

   /**
    * Unlike the paths above, this one is rooted at user rather than serverConfig.
    */
   public static final String USER_PROFILE_SPEECHRECOG = "user/Settings/SpeechRecog/ExternalReporting/XML/external/action";

   /**
    * Null means no color has been set, and the getter then supplies the default.
    */
   private static String DATACELL_BACKGROUND_COLOR = null;

   /**
    * Static and shared by every caller in the same runtime; passing null restores the default
    * gray.
    */
   public static void setBackgroundColor(String backgroundColor)
   {
      DATACELL_BACKGROUND_COLOR = backgroundColor;
   }

   public static String getBackgroundColor()
   {
      // Returns "#e0e0e0" whenever nothing, or null, has been set. Any non-null string, even an
      // empty one, is returned as it is.
      return DATACELL_BACKGROUND_COLOR == null ? "#e0e0e0" : DATACELL_BACKGROUND_COLOR;
   }

   /**
    * True only when texts has exactly num entries and each one passes goodTextParam. For example,
    * {"a", " "} with num 2 fails on the blank second entry, {"a"} with num 2 fails on length, and
    * an empty array with num 0 returns true.
    */
   public static boolean goodTextsParam(String[] texts, int num)
   {
      // A null array and a wrong length are both rejected before any element is checked.
      if (texts == null || texts.length != num)
         return false;

      // Stops at the first bad element.
      for (String text : texts)
         if (!goodTextParam(text))
            return false;
      return true;
   }

   public static boolean goodTextParam(String text)
   {
      // Null is rejected before trim is called, so no NullPointerException occurs. Since trim
      // strips leading and trailing spaces, tabs and control characters, a text made only of those
      // counts as empty.
      return text != null && text.trim().length() > 0;
   }
}
