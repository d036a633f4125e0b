package mellevex.layout;

import com.calretro.pacs.modules.gwt.descriptors.layout.EPLayoutPart;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.layout.datasource.pointer.StrictFieldPointer;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * the abstract superclass of all entities within the layout tree.
 * Each element in a report layout will be an instance of one class derived from this class
 * @see mellevex.layout.AreaGroup
 * @see mellevex.layout.ConditionalAreaGroup
 * @see mellevex.layout.Element
 * @see mellevex.layout.LayoutTable
 * @see mellevex.layout.LayoutRoot
 * @see mellevex.layout.DataSourceNester
 * @see mellevex.layout.TabArea
 * @see mellevex.layout.TabBar
 * @see mellevex.layout.TimeLine
 * @see mellevex.layout.Iframe
 */
public abstract class LayoutPart {

  // borders to make the depth of area/sub-part visible:
  private static String[][] BORDERS;
  private static String[][] DARKBORDERS;
  private static String[][] LIGHTBORDERS;
  /**
   * Border width for the XML editing frames.
   */
  protected static final int XML_BORDER_WIDTH = 4;
  static {
    // Each table has two rows (even and odd sibling position), and each row has five depth colors.
    // The getXML*BorderColor methods depend on this exact 2 x 5 shape.
    String[] BORDERS1 = new String[5];
    String[] DARKBORDERS1 = new String[5];
    String[] LIGHTBORDERS1 = new String[5];
    String[] BORDERS2 = new String[5];
    String[] DARKBORDERS2 = new String[5];
    String[] LIGHTBORDERS2 = new String[5];
    BORDERS1[0] = "#2222FF";
    BORDERS2[0] = "#11117F";
    DARKBORDERS1[0] = "#0000FF";
    DARKBORDERS2[0] = "#00007F";
    LIGHTBORDERS1[0] = "#4444FF";
    LIGHTBORDERS2[0] = "#22227F";
    BORDERS1[1] = "#FF0000";
    BORDERS2[1] = "#7F0000";
    DARKBORDERS1[1] = "#E00000";
    DARKBORDERS2[1] = "#700000";
    LIGHTBORDERS1[1] = "#FF2222";
    LIGHTBORDERS2[1] = "#7F1111";
    BORDERS1[2] = "#00FF00";
    BORDERS2[2] = "#007F00";
    DARKBORDERS1[2] = "#00E000";
    DARKBORDERS2[2] = "#007000";
    LIGHTBORDERS1[2] = "#22FF22";
    LIGHTBORDERS2[2] = "#117F11";
    BORDERS1[3] = "#FF00FF";
    BORDERS2[3] = "#7F007F";
    DARKBORDERS1[3] = "#E000E0";
    DARKBORDERS2[3] = "#700070";
    LIGHTBORDERS1[3] = "#FF22FF";
    LIGHTBORDERS2[3] = "#7F117F";
    BORDERS1[4] = "#B0B000";
    BORDERS2[4] = "#585800";
    DARKBORDERS1[4] = "#A0A000";
    DARKBORDERS2[4] = "#505000";
    LIGHTBORDERS1[4] = "#B0B022";
    LIGHTBORDERS2[4] = "#585811";
    BORDERS = new String[][]{BORDERS1, BORDERS2};
    LIGHTBORDERS = new String[][]{LIGHTBORDERS1, LIGHTBORDERS2};
    DARKBORDERS = new String[][]{DARKBORDERS1, DARKBORDERS2};
  }

  /**
   * debug switch
   */
  protected static final boolean DEBUG = false;

  /**
   * the logger for all LayoutPart
   */
  protected static Syslog m_logger = new Syslog("LayoutPart", 0, IMEnvBase.getEnv("LOG_FACILITY"));

  /**
   * counter for generating unique IDs
   */
  protected static int IDCOUNTER = 0;

  /**
   * Request variables that belong to the properties form of this part are
   * prefixed with this string.
   */
  protected static final String FORMPREFIX = "rty_";

  /**
   * Map from the XML element names to the part classes
   */
  private static final Map<String, Class<?>> CLASS_MAP;

  /**
   * returns true if a given layout type is combined with doctype or whatever
   * @param layoutType the layout type to test
   */
  public static final boolean isLayoutTypeCombined(String layoutType) {
    if (layoutType == null) {
      return false;
    }
    // For example, "report.Edit" is combined and "report" is not. A null layout type counts as not
    // combined.
    return (layoutType.indexOf('.') != -1);
  }

  /**
   * returns the proper (short) layout types for the input - in case of a combined string
   * like "report.Mammo" the result is "report", if the string is not combined,
   * the same string is returned
   * @param layoutType the layout type to test
   */
  public static final String getShortLayoutType(String layoutType) {
    if (layoutType == null) {
      return null;
    }
    // Only the first dot is used, so "a.b.c" gives "a".
    int p = layoutType.indexOf('.');
    if (p != -1) {
      return layoutType.substring(0, p);
    }
    return layoutType;
  }

  /**
   * static debug output hook, currently disabled
   */
  protected static void DEBUG(String msg) {}

  /**
   * returns true if the given part type is a repeating one within the given layout type
   */
  protected static final boolean isRepeatingType(String layoutType, String type) {
    // layoutType must be one of LAYOUTTYPES. For any other type, get returns null and contains
    // throws.
    return REPEATING_TYPES.get(layoutType).contains(type);
  }

  static {
    CLASS_MAP = new HashMap<String, Class<?>>();
    CLASS_MAP.put("areagroup", AreaGroup.class);
    CLASS_MAP.put("reporttable", LayoutTable.class);
    CLASS_MAP.put("layouttable", LayoutTable.class);
    CLASS_MAP.put("conditionalareagroup", ConditionalAreaGroup.class);
    CLASS_MAP.put("element", Element.class);
    CLASS_MAP.put("radarelement", RadarElement.class);
    CLASS_MAP.put("datasourcenester", DataSourceNester.class);
    CLASS_MAP.put("tabarea", TabArea.class);
    CLASS_MAP.put("tabbar", TabBar.class);
    CLASS_MAP.put("timeline", TimeLine.class);
    CLASS_MAP.put("iframe", Iframe.class);
    CLASS_MAP.put("studyElementIterator", StudyElementIterator.class);
  }

  /**
   * Name for property "styleClass"
   */
  protected static final String STYLECLASS = "styleClass";

  /**
   * Name for property "contentStyleClass"
   */
  protected static final String CONTENTSTYLECLASS = "contentStyleClass";

  /**
   * Name for property "bgcolor"
   */
  protected static final String BGCOLOR = "bgcolor";

  /**
   * Name for property "innercolor"
   */
  protected static final String INNERCOLOR = "innercolor";

  /**
   * Name for property "padding"
   */
  protected static final String PADDING = "padding";

  /**
   * Name for property "spacing"
   */
  protected static final String SPACING = "spacing";

  /**
   * Name for property "horizontal_arrangement"
   */
  protected static final String HARRANGEMENT = "horizontal_arrangement";

  /**
   * Name for property "vertical_arrangement"
   */
  protected static final String VARRANGEMENT = "vertical_arrangement";

  /**
   * Value for properties "horizontal_arrangement" and "vertical_arrangement"
   */
  protected static final String LEFT = "left";

  /**
   * Value for properties "horizontal_arrangement" and "vertical_arrangement"
   */
  protected static final String RIGHT = "right";

  /**
   * Value for properties "horizontal_arrangement" and "vertical_arrangement"
   */
  protected static final String CENTER = "center";

  /**
   * Value for properties "horizontal_arrangement" and "vertical_arrangement"
   */
  protected static final String TOP = "top";

  /**
   * Value for properties "horizontal_arrangement" and "vertical_arrangement"
   */
  protected static final String BOTTOM = "bottom";

  /**
   * Possible value for "orientation" of datasource nester (meaning sibling)
   */
  protected static final String HORIZONTAL = "horizontal";

  /**
   * Possible value for "orientation" of datasource nester (meaning below)
   */
  protected static final String VERTICAL = "vertical";

  /**
   * Name of "placement" property for element gui components
   */
  protected static final String PLACEMENT = "placement";

  /**
   * Name for property "border"
   */
  protected static final String BORDER = "border";

  /**
   * Name for property "fontsize" of elements
   */
  protected static final String FONTSIZE = "fontsize";

  /**
   * Name for property "fontcolor" of elements
   */
  protected static final String FONTCOLOR = "fontcolor";

  /**
   * Name for property "bold" of elements
   */
  protected static final String FONTBOLD = "bold";

  /**
   * Name for property "italic" of Elements
   */
  protected static final String FONTITALIC = "italic";

  /**
   * Name for property "id", the unique name of a LayoutPart instance.
   */
  protected static final String ID = "id";

  /**
   * Name for property "layouttype"
   */
  protected static final String LAYOUTTYPE = "layouttype";

  /**
   * this is the name of the layout to render a single report part
   */
  public static final String REPORTPARTLAYOUT = "reportPart";

  /**
   * this is the name of the layout to render a single report part for the dcm viewer
   */
  public static final String REPORTPARTLAYOUTDCM = "reportPartDcm";

  /**
   * this is the name of the layout to render the reports of studies for the dcm viewer
   */
  public static final String STUDYREPORTSLAYOUTDCM = "studyReportsDcm";

  /**
   * this is the name of the report view layout
   */
  public static final String REPORTLAYOUT = "report";

  /**
   * this is the name of the web viewer report view layout
   */
  public static final String WVREPORTLAYOUT = "wvreport";

  /**
   * the layout-name used to edit a report
   */
  public static final String REPORTEDITLAYOUT = "report.Edit";

  /**
   * the layout-name of the patient folder
   */
  public static final String PATIENTFOLDERLAYOUT = "patientFolder";

  /**
   * the layout-name for the data of a single study
   */
  public static final String STUDYLAYOUT = "pacsStudy";

  /**
   * the layout-name used to edit the data of a single study
   */
  public static final String STUDYEDITLAYOUT = "pacsStudyEdit";

  /**
   * the layout-name used to edit the data of studies in batch
   */
  public static final String BATCHSTUDYEDITLAYOUT = "pacsStudyEditBatch";

  /**
   * the layout-name used to edit the data of a single order
   */
  public static final String ORDERLAYOUT = "pacsStudyEdit.Order";

  /**
   * the layout-name used to edit the data of orders in batch
   */
  public static final String BATCHORDERLAYOUT = "pacsStudyEditBatch.Order";

  /**
   * this is the name of the notification message layout
   */
  public static final String NOTIFYLAYOUT = "notify";

  /**
   * this is the name of the summary mail layout
   */
  public static final String SUMMARYMAILLAYOUT = "summarymail";

  /**
   * this is the name of the device categories layout
   */
  public static final String DEVICECATLAYOUT = "devicecat";

  /**
   * this is the name of a template to render a scheduler job page
   */
  public static final String JOBLAYOUT = "job";

  /**
   * this is the name of a template to render a scheduler subjob page
   */
  public static final String SUBJOBLAYOUT = "subjob";

  /**
   * this is the name of a template to render a scheduler task page
   */
  public static final String TASKLAYOUT = "task";

  /**
   * this is the name of a template to render a scheduler callback page
   */
  public static final String CALLBACKLAYOUT = "callback";

  /**
   * this is the name of a template to render the scheduler log
   */
  public static final String SCHLOGLAYOUT = "schLog";

  /**
   * this is the name of a template to render the archived scheduler log
   */
  public static final String SCHLOGARCHIVELAYOUT = "schLog.Archive";

  /**
   * this is the name of the administrative reports layout
   */
  public static final String GENERICLAYOUT = "generic";

  /**
   * this is the name of the ctrm layout
   */
  public static final String CTRMLAYOUT = "ctrm";

  /**
   * this is the name of a template to render the document types page
   */
  public static final String DOCTYPELAYOUT = "Doctype";

  /**
   * this is the name of a template to render the user page
   */
  public static final String USERLAYOUT = "user";

  /**
   * this is the name of a template to render the group page
   */
  public static final String GROUPLAYOUT = "group";

  /**
   * this is the name of a template to render the location page
   */
  public static final String LOCATIONLAYOUT = "location";

  /**
   * this is the name of a template to render a summary
   */
  public static final String SUMMARYLAYOUT = "summary";

  /**
   * the name of a test layout for unit testing
   */
  public static final String UNITTESTLAYOUT = "unittest";

  /**
   * this is the name of a template to render the billing page
   */
  public static final String BILLINGLAYOUT = "billing";

  /**
   * this is the name of a template to render the billing page on archive data
   */
  public static final String BILLINGARCHIVELAYOUT = "billing.Archive";

  /**
   * this is the name of a template to render the quick reporting dialog
   */
  public static final String QRLAYOUT = "qr";

  /**
   * this is the name of a template to render the LDAP configuration page
   */
  public static final String LDAPCONFIGLAYOUT = "ldapConfig";

  /**
   * this is the name of a template to render the practice page
   */
  public static final String PRACTICELAYOUT = "practice";

  /**
   * this is the name of the mcs layout
   */
  public static final String MCSLAYOUT = "mcs";

  /**
   * This is the name of the other lists layout.
   */
  public static final String OTHERLISTS = "OtherLists";

  /**
   * This is the name of the worklists layout.
   */
  public static final String WORKLISTS = "WorkLists";

  /**
   * this is the prefix of the name of a single table layout
   */
  public static final String SINGLETABLELAYOUTPREF = "single_table_";

  /**
   * the general part type field name
   */
  protected static final String PARTTYPE = "parttype";

  /**
   * The part type for repeating addendum elements
   */
  public static final String TYPEADDENDUM = "addendum";

  /**
   * The part type for repeating externals
   */
  public static final String TYPEEXTERNAL = "external";

  /**
   * Normal xml parts (report body, study elements, ect.)
   */
  public static final String TYPENORMAL = "normal";

  /**
   * The part type for repeating study elements
   */
  public static final String TYPESTUDY = "study";

  /**
   * type for the patient insurer table, see configring.xml
   */
  public static final String TYPEPATINSURER =
    IMEnvBase.getEnv("SCHEDULERPATIENTINSURERTBL");

  /**
   * type for the order referrer table, see configring.xml
   */
  public static final String TYPEORDERREFERRER =
    IMEnvBase.getEnv("SCHEDULERORDERREFERRERTBL");

  /**
   * type for the device procedure table, see configring.xml
   */
  public static final String TYPEDEVPROC =
    IMEnvBase.getEnv("SCHEDULERDEVPROCTBL");

  /**
   * type for the order insurer table, see configring.xml
   */
  public static final String TYPEORDERINSURER =
    IMEnvBase.getEnv("SCHEDULERORDERINSURERTBL");

  /**
   * type for the combined procedure table, see configring.xml
   */
  public static final String TYPECOMBPROC =
    IMEnvBase.getEnv("SCHEDULERCOMBPROCTBL");

  /**
   * type for the procedure interpretation table, see configring.xml
   */
  public static final String TYPEPROCINTER =
    IMEnvBase.getEnv("SCHEDULERINTERTBL");

  /**
   * type for the procedure ICD9 table, see configring.xml
   */
  public static final String TYPEPROCICD9 =
    IMEnvBase.getEnv("SCHEDULERPROCEDUREICD9TBL");

  /**
   * type for the doctype group table, see configring.xml
   */
  public static final String TYPEDOCTYPEGROUP =
    IMEnvBase.getEnv("DOCTYPEGROUPTBL");

  /**
   * type for the doctype user table, see configring.xml
   */
  public static final String TYPEDOCTYPEUSER =
    IMEnvBase.getEnv("DOCTYPEUSERTBL");

  /**
   * type for the user location table, see configring.xml
   */
  public static final String TYPEUSERLOCATION =
    IMEnvBase.getEnv("USERLOCATIONTBL");

  /**
   * type for the user practice table, see configring.xml
   */
  public static final String TYPEUSERPRACTICE =
    IMEnvBase.getEnv("USERPRACTICETBL");

  /**
   * type for the user group table, see configring.xml
   */
  public static final String TYPEUSERGROUP = IMEnvBase.getEnv("USERGROUPTBL");

  /**
   * name for the nuked studies parts of the patient folder
   */
  public static final String NUKEDSTUDIES = "nukedstudies";

  /**
   * the value for the editing mode
   */
  public static final String TYPEEDITONLY = "editonly";

  /**
   * the value for the viewing mode: render with no inputs
   */
  public static final String TYPEVIEWONLY = "viewonly";

  /**
   * the value for the print friendly mode
   */
  protected static final String TYPEPRINTFRIENDLY = "printfriendly";

  /**
   * viewing of element contents in the GUI
   */
  public static final OperatingMode VIEWING =
    new OperatingMode(LayoutPart.TYPEVIEWONLY);

  /**
   * Printing options (not interactive)
   */
  public static final OperatingMode PRINTFRIENDLY =
    new OperatingMode(LayoutPart.TYPEPRINTFRIENDLY);

  /**
   * The mode string starts with the print friendly type, followed by ".faxing". It is a separate
   * mode object, so an equals test against PRINTFRIENDLY does not match it.
   */
  public static final OperatingMode FAXFRIENDLY =
    new OperatingMode(LayoutPart.TYPEPRINTFRIENDLY + ".faxing");

  /**
   * editing options for element contents in the GUI
   */
  public static final OperatingMode EDITING =
    new OperatingMode(LayoutPart.TYPEEDITONLY);

  /**
   * editing for creating a new object
   */
  public static final OperatingMode CREATE =
    new OperatingMode(LayoutPart.TYPEEDITONLY + ".create ");

  /**
   * editing of element contents and layout of the xml containers
   */
  public static final OperatingMode XMLEDITING =
    new OperatingMode("xml editing");

  /**
   * editing of element contents, in batch mode for batch approving
   */
  public static final OperatingMode BATCHAPPROVING =
    new OperatingMode(LayoutPart.TYPEEDITONLY + ".batchApproving");

  /**
   * editing of element contents in the viewer integrated presentation
   */
  public static final OperatingMode VIEWEREDITING =
    new OperatingMode(LayoutPart.TYPEEDITONLY + ".viewerIntegrated");

  /**
   * the start of the first line in an xml document
   */
  public static final String FIRST_LINE_PREFIX = "<?xml version=\"1.0\"";

  /**
   * the Html indentation
   */
  protected static final String HTML_INDENT = "  ";

  /**
   * the XML indentation
   */
  protected static final String XML_INDENT = "  ";

  /**
   * the properties (attributes) of this part
   */
  protected Properties m_properties = new Properties();

  /**
   * Name for property "colcount"
   */
  protected static final String COLCOUNT = "colcount";

  /**
   * shared, unmodifiable list for parts that don't have children
   */
  protected static final List<LayoutPart> EMPTYCHILDLIST =
    Collections.unmodifiableList(new Vector<LayoutPart>());

  /**
   * A list of the recognized layout types.
   */
  public static final List<String> LAYOUTTYPES = new ArrayList<String>();

  /**
   * A list of the names for the recognized layout types.
   */
  public static final List<String> LAYOUTTYPENAMES = new ArrayList<String>();
  public static final Map<String, Set<String>> SUBTYPEMAP =
    new HashMap<String, Set<String>>();
  static {

    // LAYOUTTYPES and LAYOUTTYPENAMES are parallel lists: the entry at index i of one belongs to
    // the entry at index i of the other. Always add to both together.
    LAYOUTTYPES.add(LayoutPart.GENERICLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_ADMINISTRATIVE_REPORTS");

    LAYOUTTYPES.add(LayoutPart.NOTIFYLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_NOTIFICATION_MESSAGE");

    LAYOUTTYPES.add(LayoutPart.SUMMARYMAILLAYOUT);
    LAYOUTTYPENAMES.add("SENDSUMMARY_LAYOUTNAME");

    LAYOUTTYPES.add(LayoutPart.STUDYEDITLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_STUDY_EDIT_PAGE");
    // Both order layouts are registered between the study edit and the study batch edit entries.
    // This order is also the order of LAYOUTTYPENAMES, and the two lists must keep matching
    // indexes.
    boolean showOrderLayouts = true;
    if (showOrderLayouts) {
      LAYOUTTYPES.add(LayoutPart.ORDERLAYOUT);
      LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_ORDER_EDIT_PAGE");
      LAYOUTTYPES.add(LayoutPart.BATCHORDERLAYOUT);
      LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_ORDER_BATCH_EDIT_PAGE");
    }
    LAYOUTTYPES.add(LayoutPart.BATCHSTUDYEDITLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_STUDY_BATCH_EDIT_PAGE");

    LAYOUTTYPES.add(LayoutPart.PATIENTFOLDERLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_PATIENT_FOLDER_MAIN_STRUCTURE");

    LAYOUTTYPES.add(LayoutPart.REPORTPARTLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_PATIENT_FOLDER_REPORT_VIEW");

    LAYOUTTYPES.add(LayoutPart.STUDYLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_PATIENT_FOLDER_STUDY_DETAILS");

    LAYOUTTYPES.add(LayoutPart.REPORTLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_REPORT_VIEW_PAGE");
    LAYOUTTYPES.add(LayoutPart.REPORTEDITLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_REPORT_EDIT_PAGE");

    LAYOUTTYPES.add(LayoutPart.SCHLOGLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_SCHEDULER_LOG_PAGE");

    LAYOUTTYPES.add(LayoutPart.BILLINGLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_BILLING_PAGE");

    LAYOUTTYPES.add(LayoutPart.LDAPCONFIGLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_LDAP_CONFIG_PAGE");

    LAYOUTTYPES.add(LayoutPart.DEVICECATLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_DEVICE_CATEGORIES_PAGE");

    LAYOUTTYPES.add(LayoutPart.JOBLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_TASK_JOBS_PAGE");

    LAYOUTTYPES.add(LayoutPart.SUBJOBLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_TASK_SUBJOBS_PAGE");

    LAYOUTTYPES.add(LayoutPart.TASKLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_TASK_PAGE");

    LAYOUTTYPES.add(LayoutPart.DOCTYPELAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_DOCUMENT_TYPES_PAGE");

    LAYOUTTYPES.add(LayoutPart.USERLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_USER_PAGE");

    LAYOUTTYPES.add(LayoutPart.LOCATIONLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_LOCATION_PAGE");

    LAYOUTTYPES.add(LayoutPart.PRACTICELAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_PRACTICE_PAGE");

    LAYOUTTYPES.add(LayoutPart.WVREPORTLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_WEB_VIEWER_REPORT_VIEW");

    LAYOUTTYPES.add(LayoutPart.GROUPLAYOUT);
    LAYOUTTYPENAMES.add("MELVILOR_REPORTXML_GROUP_PAGE");
  }

  /**
   * Map from the layout types to their repeating part types, see getRepeatingType()
   */
  protected static final Map<String, Set<String>> REPEATING_TYPES =
    new HashMap<String, Set<String>>();
  static {
    // Static initializers run in textual order, so LAYOUTTYPES is already filled at this point.
    // Every layout type gets an empty set, even those with no repeating types.
    for (int i = 0; i < LAYOUTTYPES.size(); i++) {
      REPEATING_TYPES.put(LAYOUTTYPES.get(i), new HashSet<String>());
    }
    // Each get here needs its layout type to be registered in LAYOUTTYPES above; otherwise get
    // returns null and the add fails during class initialization.
    REPEATING_TYPES.get(REPORTLAYOUT).add(TYPEADDENDUM);
    REPEATING_TYPES.get(REPORTLAYOUT).add(TYPEEXTERNAL);
    REPEATING_TYPES.get(REPORTEDITLAYOUT).add(TYPEADDENDUM);
    REPEATING_TYPES.get(REPORTEDITLAYOUT).add(TYPEEXTERNAL);
    REPEATING_TYPES.get(WVREPORTLAYOUT).add(TYPEADDENDUM);
    REPEATING_TYPES.get(WVREPORTLAYOUT).add(TYPEEXTERNAL);

    REPEATING_TYPES.get(NOTIFYLAYOUT).add(TYPESTUDY);

    REPEATING_TYPES.get(DOCTYPELAYOUT).add(TYPEDOCTYPEGROUP);
    REPEATING_TYPES.get(DOCTYPELAYOUT).add(TYPEDOCTYPEUSER);

    REPEATING_TYPES.get(USERLAYOUT).add(TYPEUSERLOCATION);
    REPEATING_TYPES.get(USERLAYOUT).add(TYPEUSERGROUP);
    REPEATING_TYPES.get(USERLAYOUT).add(TYPEUSERPRACTICE);

    REPEATING_TYPES.get(LOCATIONLAYOUT).add(TYPEUSERLOCATION);
    REPEATING_TYPES.get(PRACTICELAYOUT).add(TYPEUSERPRACTICE);

    REPEATING_TYPES.get(PATIENTFOLDERLAYOUT).add(TYPESTUDY);
  }

  /**
   * Returns the repeat type of the closest enclosing AreaGroup that has one, or null.
   */
  protected final SourcePointer getRepeatingType() {
    // Starts with this part itself, so an AreaGroup with a repeat type reports its own type. An
    // AreaGroup without a repeat type is skipped, and the search moves on to outer groups.
    for (LayoutPart par = this; par != null; par = par.getParent()) {
      if (par instanceof AreaGroup) {
        SourcePointer type = ((AreaGroup) par).getRepeatType();
        if (type != null) {
          return type;
        }
      }
    }
    return null;
  }

  /**
   * Returns the repeat position of the closest enclosing AreaGroup that has a repeat type, or 0.
   */
  protected final int getRepeatingPointer() {
    // Uses the same search as getRepeatingType, so the position always comes from the same
    // AreaGroup whose type that method would return.
    for (LayoutPart par = this; par != null; par = par.getParent()) {
      if (par instanceof AreaGroup) {
        SourcePointer type = ((AreaGroup) par).getRepeatType();
        if (type != null) {
          return ((AreaGroup) par).getRepeatPosition();
        }
      }
    }
    return 0;
  }

  /**
   * the render properties per render ID, see getRenderStuff()
   */
  protected static Map<String, Properties> RENDERMAP =
    Collections.synchronizedMap(new HashMap<String, Properties>());

  /**
   * collects the aggregates contained in the children of this part (for Elements: in its macros)
   * @return a Set of StrictFieldPointers of the aggregates
   */
  public Set<StrictFieldPointer> getContainedAggregates(Session session) {
    Set<StrictFieldPointer> result = new HashSet<StrictFieldPointer>();
    List<LayoutPart> children = getChildren();
    // An Element's aggregates come from its macros, not from its children.
    if (this instanceof Element) {
      children = new ArrayList<LayoutPart>();
      children.addAll(((Element) this).getMacros());
    }
    for (int i = 0; i < children.size(); i++) {
      result.addAll(children.get(i).getContainedAggregates(session));
    }
    return result;
  }

  /**
   * returns a string representation of an object array
   */
  protected static String array2String(Object[] target) {
    if (target == null) {
      return "null";
    }
    StringBuffer result = new StringBuffer("length=" + target.length + "\n");
    for (int i = 0; i < target.length; i++) {
      result.append(target[i] + "\n");
    }
    return result.toString();
  }

  /**
   * returns a string representation of an array
   */
  protected static String array2String(boolean target[]) {
    if (target == null) {
      return "null";
    }
    StringBuffer result = new StringBuffer("length=" + target.length + "\n");
    for (int i = 0; i < target.length; i++) {
      result.append(target[i] + "\n");
    }
    return result.toString();
  }

  /**
   * Checks whether there are any error messages that need to be displayed for this node.
   */
  public abstract void checkErrorMessages(JspSession js) throws IMException;

  /**
   * the error message to show for this layout part
   */
  public String m_serror = null;

  /**
   * Layout parts like Element, Iframe or Radarelement can have un-fulfilled mandatory properties
   * those should be checked here
   * @param js the JspSession to use for help getting resource
   * @param v the validator to receive the above messages
   */
  public abstract void checkMandatory(JspSession js, Validator v);

  /**
   * Creates an empty instance of the same part class attached to the given parent. clone
   * implementations fill it in.
   */
  protected abstract LayoutPart createCloneInstance(LayoutPart parent);

  /**
   * @return a clone of this part, attached to the given parent
   */
  public abstract LayoutPart clone(JspSession js, LayoutPart parent)
    throws IllegalArgumentException,
      InstantiationException,
      IllegalAccessException,
      InvocationTargetException,
      SecurityException,
      NoSuchMethodException;

  /**
   * initializes this LayoutPart
   */
  public abstract void init(JspSession js) throws IMException;

  /**
   * set the parent of this LayoutPart
   */
  public void setParent(LayoutPart parent) {
    m_parent = parent;
  }

  /**
   * get the parent of this LayoutPart
   */
  public LayoutPart getParent() {
    return m_parent;
  }

  /**
   * parses this part from its first XML row and the following lines of the reader
   */
  public abstract void parseXML(JspSession js, String firstRow, BufferedReader reader) throws IMException;

  /**
   * returns whether this part is rendered in the given mode
   */
  protected abstract boolean isVisible(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource);

  /**
   * add a child of the given type to this node.
   * 
   * @param js the servlet handle
   * @param layoutType The layout type
   * @param type the type of the child
   * @throws IMException
   */
  public abstract void addChild(JspSession js, String layoutType, String type) throws IMException;

  /**
   * Remove the child of this node with the given id.
   * 
   * @param id the id of the child to remove from this node.
   * @exception mellevex.exception.IMException
   * @see mellevex.layout.LayoutPart#getChildren()
   */
  public abstract void removeChild(String id) throws IMException;

  /**
   * Move the child of this node with the given id forward (swap it with the next one).
   * 
   * @param id the id of the child to move down.
   * @exception mellevex.exception.IMException
   * @see mellevex.layout.LayoutPart#getChildren()
   */
  public abstract void fwdChild(String id) throws IMException;

  /**
   * Move the child of this node with the given id backward (swap it with the previous one).
   * 
   * @param id the id of the child to move up.
   * @exception mellevex.exception.IMException
   * @see mellevex.layout.LayoutPart#getChildren()
   */
  public abstract void bckChild(String id) throws IMException;

  /**
   * returns an indentation string. This is normally just some spaces, it is
   * meant for manual source code beautification.
   */
  public static String indent(String str) {
    String result = str + HTML_INDENT;
    return result;
  }

  /**
   * the counterpart to indent(String str).
   */
  public static String unIndent(String str) {
    // str must end with at least HTML_INDENT.length() characters. Only undo an indentation that
    // was actually added.
    String result = str.substring(0, str.length() - HTML_INDENT.length());
    return result;
  }

  /**
   * returns a string extended by the XML indentation
   */
  public static String indentXML(String str) {
    String result = str + XML_INDENT;
    return result;
  }

  /**
   * the counterpart to indentXML(String str).
   */
  public static String unIndentXML(String str) {
    String result = str.substring(0, str.length() - XML_INDENT.length());
    return result;
  }

  /**
   * returns the Html code.
   * 
   * @param js the Servlet handle
   * @param prefix for source code beautification on the Html result.
   * @param operatingMode indication how we should render elements.
   * @param dataSource the data source to render from
   * @param renderID the unique client identifier to achieve thread-safe rendering
   */
  public abstract String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource,
                                 String renderID);

  /**
   * converts this node (and its children) into it's XML representation.
   * 
   * @param prefix for source code beautification. Normal should be an empty
   * string, unless you know what you do.
   * @return the XML code.
   */
  public abstract String generateXML(String prefix);

  /**
   * returns the Html form for editing the properties of this part.
   * 
   * @param js the servlet handle
   * @param prefix for source code beautification on the Html result. Normal
   * should be an empty string, unless you know what you do.
   * @return the generated Html code
   */
  public abstract String getPropertiesForm(JspSession js, String prefix);

  /**
   * applies the properties form values of the request to this part.
   * @return the error messages of settings that failed
   */
  public String[] processPropertiesForm(JspSession js, HttpServletRequest request, HttpServletResponse response) {
    debug("processPropertiesForm");
    List<String> result = new ArrayList<String>();
    Enumeration<?> enu = request.getParameterNames();
    while (enu.hasMoreElements()) {
      String key = (String) enu.nextElement();
      // Only request parameters carrying FORMPREFIX belong to this form. The prefix is stripped,
      // so "rty_bgcolor" sets "bgcolor".
      if (!key.startsWith(FORMPREFIX)) {
        continue;
      }
      String value = request.getParameter(key);
      // A blank or whitespace-only field turns into null. It skips validation, and setProperty
      // then removes the property. This is how the empty select option clears a value.
      if (value.trim().equals("")) {
        value = null;
      }
      key = key.substring(FORMPREFIX.length());
      // An invalid value is reported and left unset. The other fields in the same request are
      // still applied.
      if (value != null && !checkAttribute(key, value, getValidProps())) {
        result.add("Setting \"" + key + "\" to \"" + value + "\" failed (invalid value).");
        continue;
      }
      setProperty(key, value);
    }
    // Elements also take their content from "elementContent". A failure there is added to the
    // returned messages instead of being thrown.
    if (this instanceof Element) {
      String newContent = request.getParameter("elementContent");
      try {
        ((Element) this).processContentFormPart(js, newContent);
      } catch (IMException ime) {
        result.add("Setting Element content failed: " + ime.getMessage());
      }
    }
    return result.toArray(new String[0]);
  }

  /**
   * Helper-Function that builds the complex, ugly form needed for all the
   * entries with a button for committing, one for canceling, and a hidden
   * directive what to do.
   * 
   * @param prefix for source code beautification on the Html result. Normal
   * should be an empty string, unless you know what you do.
   * @param js the servlet handle
   * @param validProps the validators of the properties
   * @param propNames names of properties in m_properties, as editable by the form
   * @param uiNames the display names of the properties, may be null
   */
  protected String getPropertiesForm(JspSession js, String prefix, Map<String, Object> validProps, List<String> propNames,
                                     Properties uiNames) {
    StringBuffer result = new StringBuffer(512);
    Iterator<String> iterator = propNames.iterator();
    result.append(prefix
      + "<table border=1 cellspacing=0 cellpadding=3 class=BgShadow width=\"100%\">\n");
    prefix = indent(prefix);
    result.append(prefix + "<form method=post>\n");
    prefix = indent(prefix);
    result.append(prefix
      + "<input type=hidden name=\"cOp\" value=\"save\">\n");
    result.append(prefix + "<input type=hidden name=\"cID\" value=\"" + Helper.htmlEncode(getID())
      + "\">\n");
    result
      .append(prefix
        + "<input type=hidden name=\"cLayoutType\" value=\""
        + Helper.htmlEncode(getRoot().getLayoutType()) + "\">\n");
    // A missing or empty scroll position defaults to "0", so the hidden fields always carry a
    // number back to the next request.
    String scrollx = js.getRequestVal("scrollx");
    if (scrollx == null || scrollx.length() == 0) {
      scrollx = "0";
    }
    String scrolly = js.getRequestVal("scrolly");
    if (scrolly == null || scrolly.length() == 0) {
      scrolly = "0";
    }
    result.append(prefix
      + "<input type=hidden name=\"scrollx\" value=\"" + Helper.htmlEncode(scrollx) + "\">\n");
    result.append(prefix
      + "<input type=hidden name=\"scrolly\" value=\"" + Helper.htmlEncode(scrolly) + "\">\n");
    result.append(getCFileNameLine(js, prefix));
    result.append(prefix + "<tr>\n");
    prefix = indent(prefix);
    result.append(prefix + "<td>\n");
    prefix = indent(prefix);
    result
      .append(prefix
        + "<table border=1 cellspacing=0 cellpadding=3 class=BgShadow width=\"100%\">\n");
    prefix = indent(prefix);
    while (iterator.hasNext()) {
      String key = iterator.next();
      result.append(prefix + "<tr id=\"rty_" + key + "_tr\">\n");
      // Same as indent(prefix); it is undone by unIndent after the row.
      prefix += HTML_INDENT;
      result.append(getFormElement(prefix, key, validProps.get(key), uiNames == null ? null : uiNames.getProperty(key)));
      prefix = unIndent(prefix);
      result.append(prefix + "</tr>\n");
    }
    result.append(prefix + "<tr>\n");
    prefix = indent(prefix);
    result
      .append(prefix + "<td colspan=2 align=center>\n");
    prefix = indent(prefix);
    // Don't render the save button for templates without file system counterpart
    if (getRoot().getShortXmlFileName() != null && js.getRequestVal("cFileName", "").length() > 0) {
      result.append(prefix
        + JSHelper.getJsInputLocalizedButton(js.m_browserInfo, "BUTTON_SAVE", "saveType", "save") + "&nbsp;&nbsp;&nbsp;&nbsp;\n");
    }
    result.append(prefix
      + JSHelper.getJsInputLocalizedButton(js.m_browserInfo, "BUTTON_APPLY", "saveType", "apply") + "&nbsp;&nbsp;&nbsp;&nbsp;\n");
    result
      .append(prefix
        + JSHelper.getJsInputLocalizedButton(js.m_browserInfo, "BUTTON_CANCEL", "saveType", "cancel") + "\n");
    prefix = unIndent(prefix);
    result.append(prefix + "</td>\n");
    prefix = unIndent(prefix);
    result.append(prefix + "</tr>\n");
    prefix = unIndent(prefix);
    result.append(prefix + "</table>\n");
    // For Elements, the content editor is placed in a second cell of the same row, next to the
    // properties table.
    if (this instanceof Element) {
      result.append(prefix + "<td>\n");
      prefix = indent(prefix);
      result.append(((Element) this).getContentFormPart(js, prefix));
      prefix = unIndent(prefix);
      result.append(prefix + "</td>\n");
    }
    prefix = unIndent(prefix);
    result.append(prefix + "</tr>\n");
    prefix = unIndent(prefix);
    result.append(prefix + "</form>\n");
    prefix = unIndent(prefix);
    result.append(prefix + "</table>\n");
    return result.toString();
  }

  /**
   * returns the Html code for the form input element of a property of an
   * element.
   * 
   * @param prefix for source code beautification on the Html result. Normal
   * should be an empty string, unless you know what you do.
   * @param name the name of the property for which to provide a form element
   * @param validator the dynamic type informations of the property
   * @param displayName The displayed name (defaults to name)
   * @return the generated Html code
   */
  protected String getFormElement(String prefix, String name, Object validator, String displayName) {
    if (displayName == null) {
      displayName = name;
    }
    // A Map validator holds one scheme per layout type. The scheme for this tree's layout type is
    // picked; if there is none, the result is null and a text input is used.
    if (validator instanceof Map) {
      validator = ((Map) validator).get(getRoot().getLayoutType());
    }
    debug("getFormElement");
    String value = getProperty(name);
    StringBuffer result = new StringBuffer(prefix + "<td>" + displayName + ": </td>\n");
    result.append(prefix + "<td>\n");
    prefix = indent(prefix);
    // A Set is copied into a List so that both render as the same select element. The option order
    // then follows the set's iteration order.
    if (validator instanceof Set && validator != null) {
      List<String> val2 = new ArrayList<String>();
      val2.addAll((Set<String>) validator);
      validator = val2;
    }
    if (validator instanceof List && validator != null) {
      // use a select element...
      result.append(prefix
        + "<select id=\"rty_" + name + "\" name=\"rty_" + name + "\">\n");
      Iterator<String> iterator = ((List<String>) validator).iterator();
      prefix = indent(prefix);
      // the empty value lets the property be removed
      result.append(prefix + "<option value=\"\""
        + (value == null ? " selected" : "") + "> ------\n");
      while (iterator.hasNext()) {
        String val = iterator.next().toString();
        result.append(prefix
          + "<option value=\"" + Helper.htmlEncode(val) + "\"" + (val.equals(value)
            ? " selected"
            : "") + "> " + Helper.htmlEncode(val) + "\n");
      }
      prefix = unIndent(prefix);
      result.append(prefix + "</select>\n");
      prefix = unIndent(prefix);
      result.append(prefix + "</td>\n");
      return result.toString();
    } else if (validator instanceof Boolean) {
      // The hidden field is written with the inverse of the stored value. The toggleCB call just
      // below runs once while the page loads.
      boolean checked = "true".equals(value);
      result.append(prefix
        + "<input type=hidden name=\"" + FORMPREFIX + name
        + "\" id=\"" + FORMPREFIX + name + "\" value=\"" + !checked + "\">\n");
      result.append(prefix + "<img src=\"/melvilor/art/check.gif\""
        + " id=\"" + FORMPREFIX + name + "_img\" onclick=\"toggleCB('" + FORMPREFIX + name + "')\">\n");
      result.append(prefix + "<script langage=javascript>"
        + "toggleCB('" + FORMPREFIX + name + "');</script>\n");
      prefix = unIndent(prefix);
      result.append(prefix + "</td>\n");
      return result.toString();
    } else {
      if (value == null) {
        value = "";
      }
      // Any other validator, or a missing one, gets a plain text input. An unset property shows as
      // an empty field.
      return result + prefix + "<input type=text id=\"" + FORMPREFIX + name
        + "\" name=\"" + FORMPREFIX + name + "\" value=\"" + Helper.htmlEncode(value) + "\"></td>\n";
    }
  }

  /**
   * returns the alt and title attributes for the given message
   */
  private String getAltPart(String msg) {
    // The message is inserted unencoded between single quotes, so callers pass fixed texts without
    // apostrophes.
    return " alt='" + msg + "' title='" + msg + "'";
  }

  /**
   * escapes a value for use inside a quoted JavaScript string literal
   */
  private static String jsString(String s) {
    String str = String.valueOf(s);
    StringBuilder sb = new StringBuilder(str.length() + 16);
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%' || c == '&'
        || c < 0x20 || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * escapes a value for a JavaScript string literal within an HTML attribute
   */
  private static String jsAttr(String s) {
    // Output goes into an HTML attribute, so it is first escaped for the JavaScript literal and
    // then HTML-encoded. Inside a script element, only jsString is used.
    return Helper.htmlEncode(jsString(s));
  }

  /**
   * gets the markup of an edit button
   */
  protected String getEditButton(String prefix, JspSession js) {
    return prefix + "<a href=\"JavaScript:doOper('edit', '" + jsAttr(getID())
      + "')\">"
      + Helper.replace(Button.getJsImage2(js.m_browserInfo, "edit", 18, 20, getAltPart("Edit this node")), "\n", "") + "</a>\n";
  }

  /**
   * gets the markup of a delete button
   */
  protected String getDeleteButton(String prefix, JspSession js) {
    return prefix + "<a href=\"JavaScript:doOper('delete', '" + jsAttr(getID())
      + "')\">"
      + Helper.replace(Button.getJsImage2(js.m_browserInfo, "delete", 17, 20, getAltPart("Delete this node")), "\n", "") + "</a>\n";
  }

  /**
   * gets the markup of a forward button
   */
  protected String getFwdButton(String prefix, JspSession js) {
    return prefix + "<a href=\"JavaScript:doOper('fwd', '" + jsAttr(getID()) + "')\">"
      + Helper.replace(Button.getJsImage2(js.m_browserInfo, "forward", 16, 20, getAltPart("Swap this node with the next one")), "\n", "") + "</a>\n";
  }

  /**
   * gets the markup of a backward button
   */
  protected String getBckButton(String prefix, JspSession js) {
    return prefix + "<a href=\"JavaScript:doOper('bck', '" + jsAttr(getID()) + "')\">"
      + Helper.replace(Button.getJsImage2(js.m_browserInfo, "get", 16, 20, getAltPart("Swap this node with the previous one")), "\n", "") + "</a>\n";
  }

  /**
   * gets the markup of a collapse button
   */
  protected String getCollapseButton(String prefix, JspSession js) {
    return prefix + "<a id=\"" + Helper.htmlEncode(getID())
      + "_lnk\" href=\"JavaScript:collapse('" + jsAttr(getID()) + "')\"></a>\n";
  }

  /**
   * gets the script showing the collapsed state of a node
   */
  protected String getCollapseButtonJS(String prefix, JspSession js) {
    return prefix
      + "<script language=javaScript>showCollapsed('" + jsString(getID())
      + "');</script>\n";
  }

  /**
   * gets the markup of a new child insert button
   */
  protected String getNewChildButton(String prefix, JspSession js) {
    return prefix + "<a href=\"JavaScript:addChild('" + jsAttr(getRoot().getLayoutType()) + "', '"
      + jsAttr(getID()) + "', false, "
      + (getRepeatingType() != null
        ? "'cInRepeating=true'"
        : "false")
      + ")\">"
      + Helper.replace(Button.getJsImage2(js.m_browserInfo, "addElementFirst", 16, 20,
      getAltPart("Insert first node into this one")), "\n", "") + "</a>\n";
  }

  /**
   * gets the markup of the node selection toggle
   */
  protected String getselectdButton(String prefix, JspSession js) {
    return prefix + "<a id=\"" + Helper.htmlEncode(getID())
      + "_selLnk\" href=\"JavaScript:toggleNodeSelection('" + jsAttr(getID()) + "')\""
      + getAltPart("toggle selection of this node") + "></a>\n"
      + prefix + "<SCRIPT language=\"JavaScript\">getImage2node"
      + "(my_getelementbyid('" + jsString(getID())
      + "_selLnk'), '/melvilor/art/cross', 15, 15, '');</SCRIPT>\n";
  }

  /**
   * gets the markup of a new sibling insert button
   */
  protected String getNewSiblingButton(String prefix, JspSession js) {
    // Uses the parent's ID and the parent's repeating type, because the new node becomes a
    // sibling. Requires a parent.
    return prefix + "<a href=\"JavaScript:addChild('" + jsAttr(getRoot().getLayoutType()) + "', '"
      + jsAttr(m_parent.getID()) + "', '"
      + jsAttr(getID()) + "', "
      + (getParent().getRepeatingType() != null
        ? "'cInRepeating=true'"
        : "false")
      + ")\">"
      + Helper.replace(Button.getJsImage2(js.m_browserInfo, "addElementAfter", 16, 20,
      getAltPart("Insert new node after this one")), "\n", "") + "</a>\n";
  }

  /**
   * Returns the hidden field carrying the cFileName of the request, if there is one
   */
  protected String getCFileNameLine(JspSession js, String prefix) {
    String cFileName = js.m_request.getParameter("cFileName");
    if (cFileName != null && cFileName.length() > 0) {
      return prefix + "<input type=hidden name=\"cFileName\" value=\""
        + Helper.htmlEncode(cFileName) + "\">\n";
    }
    return "";
  }

  /**
   * Controls whether the editor offers the "insert first child" button. Parts that accept children
   * override this to return true.
   */
  protected boolean mayAddChild() {
    return false;
  }

  /**
   * renders the node label for the XML editor; the popup with the edit buttons
   * is collected in the "afterPart" render property
   */
  protected String getEditorPart(JspSession js, String prefix, String renderID) {
    StringBuffer result = new StringBuffer(300);
    String popupID = getID() + "_popup";
    String errorPart = getErrorPart();
    if (errorPart.length() > 0) {
      result.append(prefix + errorPart + "&nbsp;\n");
    }
    result.append(prefix + "<a alt=\"" + getClass().getName() + "\""
      + " title=\"" + getClass().getName() + "\" " + "onClick=\""
      + "togglePopup(event, '" + jsAttr(popupID) + "')\">\n");
    prefix = indent(prefix);
    result.append(prefix + Helper.htmlEncode(getID()) + "\n");
    prefix = unIndent(prefix);
    result.append(prefix + "</a>\n");
    // The direct child of the root cannot be selected or deleted.
    if (!(getParent() instanceof LayoutRoot)) {
      result.append(getselectdButton(prefix, js));
    }

    // The popups of all parts rendered under the same renderID accumulate in the single
    // "afterPart" property, and each part appends its own popup. The caller emits them after the
    // tree.
    StringBuffer afterPart =
      new StringBuffer(getRenderStuff(renderID).getProperty("afterPart", "\n"));
    afterPart.append(prefix + "<div class=\"popup\" id=\"" + Helper.htmlEncode(popupID)
      + "\">\n");
    prefix = indent(prefix);
    // Children of a DataSourceNester get no move buttons. "Backward" is offered only when this
    // part is not first among its siblings, and "forward" only when it is not last.
    if (!(getParent() instanceof DataSourceNester) && !getParent().isFirstChild(this)) {
      afterPart.append(getBckButton(prefix, js));
    }
    afterPart.append(getEditButton(prefix, js));
    if (!(getParent() instanceof LayoutRoot)) {
      afterPart.append(getDeleteButton(prefix, js));
    }
    if (mayAddChild()) {
      afterPart.append(getNewChildButton(prefix, js));
    }

    // Siblings cannot be added under the root or under a DataSourceNester.
    if (!(getParent() instanceof DataSourceNester) && !(getParent() instanceof LayoutRoot)) {
      afterPart.append(getNewSiblingButton(prefix, js));
    }
    if (!(getParent() instanceof DataSourceNester) && !getParent().isLastChild(this)) {
      afterPart.append(getFwdButton(prefix, js));
    }
    prefix = unIndent(prefix);
    afterPart.append(prefix + "</div>\n");
    getRenderStuff(renderID).setProperty("afterPart", afterPart.toString());
    return result.toString();
  }

  /**
   * parses the first attribute (name=value) of the given line into target.
   * An invalid value is not stored but recorded in m_serror.
   * @return the rest of the line after the attribute
   */
  public String parseAttribute(String line, Properties target, Map<String, Object> validProps) throws IMException {
    DEBUG("parseAttribute");
    // Expects a line starting with `name=value`. Everything after the value is returned so the
    // caller can parse further attributes from the same line.
    int p = line.indexOf("=");
    if (p < 0) {
      throw new IMException("No valid property found in input: \"" + line + "\"");
    }
    String name = line.substring(0, p).trim();
    // "expanded" is accepted on every part, even when it is missing from validProps. Any other
    // unknown name aborts parsing with the list of valid names.
    if (validProps != null && !validProps.containsKey(name) && !"expanded".equals(name)) {
      String debugMsg = "Invalid property found in input: \"" + line + "\"\n";
      debugMsg = debugMsg + "name=" + name + "\n";
      debugMsg = debugMsg + "valid names are:\n";
      Iterator<String> iterator = validProps.keySet().iterator();
      while (iterator.hasNext()) {
        debugMsg = debugMsg + " * " + iterator.next() + "\n";
      }
      throw new IMException(debugMsg);
    }
    String rest = line.substring(p + 1).trim();
    String value = "";
    if (rest.startsWith("\"")) {
      rest = rest.substring(1);
      // find the closing, unescaped quote
      for (p = rest.indexOf('"'); p > 0 && rest.charAt(p - 1) == '\\'; p = rest.indexOf('"', p + 1)) {}
      if (p < 0) {
        throw new IMException("Malformed property found in input: \"" + line + "\"");
      }
      value = rest.substring(0, p);
      rest = rest.substring(p + 1).trim();
    } else {
      // unquoted value ends at the first blank, "/>" or unescaped ">"
      p = rest.indexOf(' ');
      int p1 = rest.indexOf("/>");
      int p2;
      for (p2 = rest.indexOf(">"); p2 > 0 && rest.charAt(p2 - 1) == '\\'; p2 = rest.indexOf(">", p2 + 1)) {}
      if (p < 0 || p1 > -1 && p1 < p) {
        p = p1;
      }
      if (p < 0 || p2 > -1 && p2 < p) {
        p = p2;
      }
      value = rest.substring(0, p);
      rest = rest.substring(p).trim();
    }
    // unescape the quotes
    for (p = value.indexOf("\\\""); p > -1; p = value.indexOf("\\\"")) {
      value = value.substring(0, p) + value.substring(p + 1);
    }
    // A value that fails validation is not stored. It only sets m_serror, so parsing continues and
    // the part is later shown with an error marker. "expanded" is never validated.
    if (!"expanded".equals(name) && !checkAttribute(name, value, validProps)) {
      Helper.DEBUG("AreaGroup.checkProperties", "value=" + value + ", valid=" + Helper.toString(validProps));
      m_serror = "Invalid value3 (" + value + ") for property (" + name + ")!";
    } else {
      target.setProperty(name, value);
    }
    return rest;
  }

  /**
   * checks a property value against the scheme given for the property in validProps
   */
  protected boolean checkAttribute(String name, String value, Map<String, Object> validProps) {
    DEBUG("checkAttribute");
    // Without a scheme map, every value is accepted. With a map, a name not listed in it is
    // rejected.
    if (validProps == null) {
      return true;
    }
    Object scheme = validProps.get(name);
    if (scheme == null) {
      return false;
    }
    // An empty String scheme accepts any value. Any other String lists the allowed characters; for
    // example, the scheme "0123456789" accepts "12" but rejects "1a".
    if (scheme instanceof String) {
      if ("".equals(scheme)) {
        return true;
      }
      return Helper.containsOnly(value, (String) scheme);
    }
    // Long and Float schemes only act as type markers: the value must parse as that type. Its size
    // is not checked.
    if (scheme instanceof Long) {
      try {
        Long.parseLong(value);
        return true;
      } catch (NumberFormatException nfe) {
        return false;
      }
    }
    if (scheme instanceof Float) {
      try {
        Float.parseFloat(value);
        return true;
      } catch (NumberFormatException nfe) {
        return false;
      }
    }
    // A Boolean scheme accepts only "true" or "false", in lower case.
    if (scheme instanceof Boolean) {
      if (!"true".equals(value) && !"false".equals(value)) {
        return false;
      }
      return true;
    }
    // A layout-type dependent scheme is resolved first. If the lookup fails, for example because
    // the part is detached and getRoot throws, the value is rejected. If there is no entry for
    // this layout type, anything is accepted. A resolved Set or List is then checked below.
    if (scheme instanceof Map) {
      // schemes that depend on the layout type
      try {
        scheme = ((Map) scheme).get(getRoot().getLayoutType());
      } catch (Throwable th) {
        return false;
      }
      if (scheme == null) {
        return true;
      }
    }
    if (scheme instanceof Set) {
      return ((Set) scheme).contains(value);
    }
    if (scheme instanceof List) {
      return ((List) scheme).contains(value);
    }
    // A scheme object of any other class is an error in the part's validProps definition, so it is
    // reported with an unchecked exception.
    throw new RuntimeException("LayoutPart.checkAttribute() : unknown scheme type: " + scheme.getClass().getName());
  }

  /**
   * checks all properties of this part against the valid properties
   */
  public void checkProperties(JspSession js) throws IMException {
    Enumeration<?> propNames = m_properties.keys();
    while (propNames.hasMoreElements()) {
      String propName = (String) propNames.nextElement();
      String value = getProperty(propName);
      // Unlike parseAttribute, a single invalid stored value makes the whole check throw.
      if (!"expanded".equals(propName) && !checkAttribute(propName, value, getValidProps())) {
        throw new IMException("Invalid value (" + value + ") for property " + propName + " ("
          + Helper.toString(getValidProps()) + ").");
      }
    }
  }

  /**
   * checks whether the given properties would make sense for this part
   */
  public abstract void check(JspSession js) throws IMException;

  /**
   * returns the children of this part
   */
  public abstract List<LayoutPart> getChildren();

  /**
   * returns true if the child passed is the first child of this part
   */
  public boolean isFirstChild(LayoutPart child) {
    List<LayoutPart> children = getChildren();
    if (children != null && children.size() > 0) {
      return child == children.get(0);
    } else {
      return false;
    }
  }

  /**
   * returns true if the child passed is the last child of this part
   */
  public boolean isLastChild(LayoutPart child) {
    List<LayoutPart> children = getChildren();
    if (children != null && children.size() > 0) {
      return child == children.get(children.size() - 1);
    } else {
      return false;
    }
  }

  /**
   * returns the parity (0 or 1) of the index of this part among its parent's children
   */
  protected int getChildParity() {
    // Yields 0 for even positions and 1 for odd ones. Requires a parent. If this part is not in
    // the parent's child list, indexOf gives -1, and -1 % 2 is -1.
    return (getParent().getChildren().indexOf(this) % 2);
  }

  /**
   * returns whether the layout should be stretched; never in XML editing mode
   */
  protected boolean shouldStretch(OperatingMode mode) {
    return getRoot().shouldStretch() && mode != XMLEDITING;
  }

  /**
   * returns the appropriate color for the borders
   */
  protected final String getXMLBorderColor() {
    // The row is the part's index parity among its siblings, and the column is the tree depth
    // modulo 5. For example, an odd child at level 7 gets BORDERS[1][2]. Adjacent siblings and
    // nesting levels therefore differ in color.
    return BORDERS[getChildParity()][getLevel() % 5];
  }

  /**
   * returns the appropriate color for the lighter border part
   */
  protected final String getXMLLightBorderColor() {
    return LIGHTBORDERS[getChildParity()][getLevel() % 5];
  }

  /**
   * returns the appropriate color for the darker border part
   */
  protected final String getXMLDarkBorderColor() {
    return DARKBORDERS[getChildParity()][getLevel() % 5];
  }

  /**
   * debug output hook, currently disabled
   */
  protected void debug(String msg) {}

  /**
   * returns true if the result should be a table-free render
   */
  protected boolean isTablelessMode(
    JspSession js, OperatingMode operatingMode, LayoutDataSource source) {
    // Only print friendly mode can be table-free, and it must be table-free all the way up: one
    // ancestor that says no makes the whole subtree use tables.
    if (!PRINTFRIENDLY.equals(operatingMode)) {
      return false;
    }
    if (m_parent != null && !((LayoutPart) m_parent).isTablelessMode(
      js, operatingMode, source)) {
      return false; // ask parent
    }
    return true;
  }

  /**
   * Returns the value of a property, or defValue if it isn't set.
   */
  public String getProperty(String propName, String defValue) {
    String val = (String) m_properties.getProperty(propName);
    if (val != null) {
      return val;
    } else {
      return defValue;
    }
  }

  /**
   * Returns LayoutPart.m_properties.getProperty(propName).
   */
  public String getProperty(String propName) {
    return m_properties.getProperty(propName);
  }

  /**
   * Sets a new value for a Property. A null value means the
   * property is to be removed.
   */
  public void setProperty(String key, String value) {
    if (value == null) {
      m_properties.remove(key);
    } else {
      m_properties.setProperty(key, value);
    }
  }

  /**
   * get the name of the style class of the part; null here.
   */
  public String getStyleClass(OperatingMode operatingMode) {
    return null;
  }

  /**
   * get the background color: the inner color, the background color or that of the parent
   */
  public String getBGColor() {
    // Precedence is the inner color, then the background color, then the nearest ancestor that
    // sets either. null means no part up to the root sets one.
    String result = getProperty(INNERCOLOR);
    if (result != null) {
      return result;
    }
    result = getProperty(BGCOLOR);
    if (result != null) {
      return result;
    }
    if (getParent() != null) {
      return m_parent.getBGColor();
    }
    return null;
  }

  // guards against recursion in getID()
  protected boolean underGetID = false;

  /**
   * returns the ID of this part; if none is set, a new unique one is generated and set
   */
  public String getID() {
    debug("getID");
    String id = (String) getProperty(ID);
    if (id != null) {
      return id;
    }
    // setID searches the whole tree through getDescendant, and that search calls getID on this
    // part again. The flag makes that inner call return null instead of generating a second ID
    // recursively.
    if (!underGetID) {
      underGetID = true;
      // IDs are numbered from one static counter shared across all trees, for example "ID_0",
      // "ID_1". The counter is not reset, so numbers keep rising for the lifetime of the class.
      id = "ID_" + IDCOUNTER;
      IDCOUNTER++;
      try {
        setID(id);
        underGetID = false;
        return id;
      } catch (IMException e) {
        underGetID = false;
        // The generated ID already belongs to another part in the tree. Retrying takes the next
        // counter value until a free one is found.
        return getID();
      }
    }
    // This is reached only during the nested call made while this part's own ID is being assigned.
    return null;
  }

  /**
   * checks whether the ID is used in the tree; thorough checks from this part up to the root
   */
  protected boolean isIDinUse(String id, boolean thorough) {
    if (!thorough) {
      return getRoot().getDescendant(id) != null;
    }
    LayoutPart successor = this;
    // Runs a whole-tree search starting at each ancestor below the root. A part must already be
    // attached to a LayoutRoot, or the walk reaches a null parent.
    while (!(successor instanceof LayoutRoot)) {
      if (successor.isIDinUse(id, false)) {
        return true;
      }
      successor = successor.m_parent;
    }
    return false;
  }

  /**
   * sets the ID for this part, a null ID removes it.
   * 
   * @param id the ID to be set.
   * @exception mellevex.exception.IMException if another part already has this ID.
   */
  public void setID(String id) throws IMException {
    debug("setID");
    if (id != null) {
      // Setting the current value again returns early, before the uniqueness search.
      if (id.equals(getProperty(ID))) {
        return; // same value
      }
      // This part itself is skipped in the search, so re-setting a part's own ID does not count as
      // a clash.
      if (getRoot().getDescendant(id, this) != null) {
        throw new IMException("LayoutPart.setID: ID \"" + id + "\" is not unique!");
      }
      m_properties.setProperty(ID, id);
    } else {
      m_properties.remove(ID);
    }
  }

  /**
   * sets the given ID, or, if that is in use, the first free one with a " (n)" suffix
   */
  public void setPrefID(String idpref) throws IMException {
    if (getRoot().getDescendant(idpref, this) == null) {
      setID(idpref);
      return;
    }
    int i = 1;
    // Finds the first free numbered variant. For example, if "Findings" and "Findings (1)" are
    // taken, the ID becomes "Findings (2)".
    while (getRoot().getDescendant(idpref + " (" + i + ")", this) != null) {
      i++;
    }
    setID(idpref + " (" + i + ")");
  }

  /**
   * get the root element of the complete tree. Throws a
   * <code>RuntimeException</code> if a part on the way has no parent.
   */
  public LayoutRoot getRoot() {
    // Subclasses that are roots must override this method. Here, any part without a parent ends
    // the walk with an exception, including a detached subtree.
    if (m_parent == null) {
      throw new RuntimeException("null parent in " + getClass().getName());
    }
    return ((LayoutPart) getParent()).getRoot();
  }

  /**
   * gets the descendant with a specified ID. Normally, this is called
   * directly on the root object.
   * 
   * @param id the ID to search for. It should be unique within the complete
   * document.
   */
  public LayoutPart getDescendant(String id) {
    return getDescendant(id, null);
  }

  /**
   * gets the descendant with a specified ID. The part except is not
   * returned itself, but its children are searched.
   * 
   * @param id the ID to search for. It should be unique within the complete
   * document.
   */
  public LayoutPart getDescendant(String id, LayoutPart except) {
    debug("getDescendant");
    // equals rather than ==, so the excluded part is identified by whatever equals its class
    // defines. Note that getID may assign a fresh ID to a part that has none while the tree is
    // being searched.
    if (!this.equals(except) && id.equals(getID())) {
      return this;
    }
    for (int i = 0; i < getChildren().size(); i++) {
      LayoutPart result = getChildren().get(i).getDescendant(id, except);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * gets the first part in this subtree having all the given property values.
   * 
   * @param props the property values to search for
   */
  public LayoutPart getDescendantByPropertyValues(Properties props) {
    boolean found = true;
    Enumeration<?> keys = props.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String value = props.getProperty(key);
      String actValue = getProperty(key);
      // A null value in props cannot occur for a stored Properties entry, so every listed key must
      // match exactly. An empty props matches this part at once.
      if ((value == null && actValue != null) ||
        (value != null && !value.equals(actValue))) {
        found = false;
        break;
      }
    }
    if (found) {
      return this;
    }
    for (int i = 0; i < getChildren().size(); i++) {
      LayoutPart result = getChildren().get(i).getDescendantByPropertyValues(props);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * gets the first part in this subtree of the given type.
   * 
   * @param type the part type as defined in the layout XML
   */
  public LayoutPart getDescendantByType(String type) {
    if (type.equals(getProperty("parttype"))) {
      return this;
    }
    for (int i = 0; i < getChildren().size(); i++) {
      LayoutPart result = getChildren().get(i).getDescendantByType(type);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * trims the tree from other elements up to the one of the type specified.
   * @param type the part type as defined in the layout XML
   * @return whether or not you could reach the part type specified.
   */
  public boolean trimTreeUpToType(String type) throws IMException {
    LayoutPart lp = getDescendantByType(type);
    if (lp == null) {
      return false;
    }

    // remove all siblings on the way up to the root
    LayoutPart lpParent = lp.getParent();
    while (lpParent != null) {
      // The children are copied first because removeChild changes the parent's list while the loop
      // runs. After the loop, each ancestor keeps only the branch leading to the found part.
      Set<LayoutPart> children = new HashSet<LayoutPart>(lpParent.getChildren());
      children.remove(lp);
      Iterator<LayoutPart> i = children.iterator();
      while (i.hasNext()) {
        lpParent.removeChild(i.next().getID());
      }
      lp = lpParent;
      lpParent = lp.getParent();
    }
    return true;
  }

  /**
   * searches the macros of the Elements in this subtree.
   * @param id ID of the macro to search for
   * @return null if not found
   */
  public Macro findMacro(String id) {
    // Only Elements are searched for macros. An Element's children are not searched further.
    if (this instanceof Element) {
      List<Macro> macros = ((Element) this).getMacros();
      for (int i = 0; i < macros.size(); i++) {
        Macro macro = macros.get(i);
        if (id.equals(macro.getID())) {
          return macro;
        }
      }
    } else {
      for (int i = 0; i < getChildren().size(); i++) {
        Macro result = getChildren().get(i).findMacro(id);
        if (result != null) {
          return result;
        }
      }
    }
    return null;
  }

  /**
   * returns the hierarchical level of this element in the layout tree.
   * returns 0 if I'm the root
   */
  public int getLevel() {
    // The level counts the parents up to the topmost part. It feeds the border color choice modulo
    // 5.
    if (getParent() == null) {
      return 0;
    } else {
      return getParent().getLevel() + 1;
    }
  }

  /**
   * returns true if this part or an ancestor is an AreaGroup of the given type
   */
  public boolean isInType(String refType) {
    debug("isInType");
    if (this instanceof AreaGroup &&
      refType.equals(((AreaGroup) this).getType())) {
      return true;
    } else {
      return ((LayoutPart) getParent()).isInType(refType);
    }
  }

  /**
   * returns the error marker for this part, or "" if there is no error
   */
  protected String getErrorPart() {
    if (m_serror != null) {
      return generateErrorPart(getID(), m_serror);
    } else {
      return "";
    }
  }

  /**
   * returns a warning image showing the error message for the part with the given id
   */
  protected String generateErrorPart(String id, String errMsg) {
    // The message and ID are HTML-encoded and single-quoted for the alt and title attributes.
    String encMsg = "'" + Helper.htmlEncode(errMsg + " in " + id) + "'";
    return Button.getJsImage2(null, "/cases/art/warning", 0, 0, " alt=" + encMsg + " title=" + encMsg);
  }

  @Override
  public String toString() {
    // Calling toString on a part without an ID assigns it a new generated ID as a side effect.
    return super.toString() + " (" + getID() + ")";
  }

  /**
   * returns true if this part comes before the other one in the tree
   * (a part precedes its descendants)
   */
  public boolean preceeds(LayoutPart other) {
    String otherID = other.getID();
    if (getRoot().getDescendant(otherID) == null) {
      throw new RuntimeException("The LayoutPart with ID \"" + otherID + "\" cannot be found in the tree.");
    }
    if (getRoot().getDescendant(getID()) == null) {
      throw new RuntimeException("The LayoutPart with ID \"" + getID() + "\" cannot be found in the tree.");
    }
    // The other part lies inside this part's subtree, so this part precedes it.
    if (getDescendant(otherID) != null) {
      return true;
    }
    // find the closest common ancestor; lp is its child on the way to this part
    LayoutPart lp = this;
    LayoutPart lpp;
    // Climbs from this part until reaching the closest ancestor whose subtree contains the other
    // part. When the loop ends, lpp is that common ancestor and lp is its child on the path down
    // to this part.
    for (lpp = m_parent; lpp.getDescendant(otherID) == null; lpp = lp.m_parent) {
      lp = lpp;
    }
    // If the common ancestor is the other part itself, then the other part is an ancestor of this
    // one and comes first, because a part precedes its descendants.
    if (lpp == other) {
      return false;
    }
    List<LayoutPart> children = lpp.getChildren();
    // Goes through the common ancestor's children in order. Whichever branch appears first decides
    // the result: the branch holding this part (lp) or the branch holding the other part.
    for (int i = 0; i < children.size(); i++) {
      if (children.get(i) == lp) {
        return true;
      }
      if (children.get(i).getDescendant(otherID) != null) {
        return false;
      }
    }
    throw new RuntimeException("precedence checking between " + getID() + " and " + otherID + " failed.");
  }

  /**
   * returns the render properties for the given render ID, creating them if needed
   */
  protected static Properties getRenderStuff(String renderID) {
    // Each render ID gets its own Properties, so concurrent renders do not share "afterPart".
    // Entries stay in the static map after rendering.
    if (!RENDERMAP.containsKey(renderID)) {
      RENDERMAP.put(renderID, new Properties());
    }
    return (Properties) RENDERMAP.get(renderID);
  }

  /**
   * reads the value of a field of the given source from the data source
   */
  public static String getValue(Session session,
                                String source, String field, LayoutDataSource dataSource) {
    return dataSource.getValue(new FieldPointer(source, field));
  }

  /**
   * JspSession version, see getValue(Session session, String source,
   * String field, LayoutDataSource dataSource)
   */
  public static String getValue(JspSession js,
                                String source, String field, LayoutDataSource dataSource) {
    return getValue(js.m_session, source, field, dataSource);
  }

  /**
   * returns a new part of the class named by the XML element in row, with the
   * given parent; null for a null row or a comment.
   */
  public static LayoutPart getPart(String row, LayoutPart parent) throws IMException {
    if (parent == null) {
      throw new RuntimeException("setting null parent is insane!!!");
    }
    Class<?> partClass;
    String name = row;
    // A null row or a comment row yields null instead of a part. A row without a leading "<" is
    // used directly as the element name.
    if ((row != null) && !row.trim().startsWith("<!--")) {
      if (row.trim().startsWith("<")) {
        String str = row.substring(1).trim();
        int p = str.indexOf(" ");
        int p1 = str.indexOf(">");
        if (p1 < 0) {
          throw new IMException("Malformed XML element: \""
            + Helper.htmlEncode(row) + "\"");
        }
        // The element name ends at the first blank, "/" or ">" that comes before ">". For example,
        // "<element id=x>" gives "element" and "<tabbar/>" gives "tabbar".
        if (p == -1 || p1 < p) {
          p = str.indexOf("/");
          if (p == -1 || p1 < p) {
            p = p1;
          }
        }
        if (p == -1) {
          throw new IMException("Malformed XML element: \""
            + Helper.htmlEncode(row) + "\"");
        }
        name = str.substring(0, p);
      }
      partClass = CLASS_MAP.get(name);
      if (partClass == null) {
        throw new IMException("unknown class: " + name
          + "<BR>parent id=" + parent.getID() + "<BR>row="
          + Helper.htmlEncode(row));
      }
      try {
        Object[] paras = new Object[]{parent};
        // Every class in CLASS_MAP must declare a constructor that takes exactly one LayoutPart
        // parent. Reflection failures are rethrown unchecked because they indicate a broken part
        // class, not broken input.
        LayoutPart result = (LayoutPart) partClass.getDeclaredConstructor(
          new Class[]{LayoutPart.class}).newInstance(paras);
        return result;
      } catch (NoSuchMethodException nme) {
        throw new RuntimeException("Class \"" + partClass.getName() + "\" does not have suitable constructor!");
      } catch (InstantiationException e1) {
        throw new RuntimeException("Class \"" + partClass.getName() + "\" could not be instantiated!");
      } catch (IllegalAccessException e1) {
        throw new RuntimeException("Class \"" + partClass.getName() + "\" cannot be accessed!");
      } catch (IllegalArgumentException e1) {
        throw new RuntimeException("Class \"" + partClass.getName() + "\" could not be instantiated!");
      } catch (InvocationTargetException e1) {
        throw new RuntimeException("Class \"" + partClass.getName() + "\" seems to have a messed up constructor set!");
      }
    }
    return null;
  }

  /**
   * Quick helper func that reads one line from a reader, but skips comments
   * (and empty lines) always
   */
  public static String readLine(BufferedReader reader)
    throws IOException, IMException {
    return readLine(reader, true);
  }

  /**
   * returns the next non-empty, trimmed line read from the reader given.
   * 
   * @param skipComment removes the comments <!-- ... --> that don't start
   * the line. Usually set to true.
   */
  public static String readLine(BufferedReader reader, boolean skipComment)
    throws IOException, IMException {
    DEBUG("readLine");

    String result = reader.readLine();
    DEBUG("Red line: " + result);
    if (result == null) {
      return result;
    }
    // Some line endings leave a trailing carriage return that readLine does not remove; it is
    // stripped here.
    if (result != null && result.endsWith("\r")) {
      // strip a leftover carriage return
      result = result.substring(0, result.length() - 1);
    }

    if (skipComment) {
      // omit the comments - we cannot store comments from the xml
      int q, p = result.indexOf("<!--");
      // p > 0 means a comment at the very start of a line is kept; getPart then returns null for
      // it. Comments later in the line are cut out, and an unclosed one is rejected.
      while (p > 0) {
        q = result.indexOf("-->", p);
        if (q < 0) {
          throw new IMException("Unclosed comment detected in line: "
            + result);
        }
        result = result.substring(0, p)
          + result.substring(q + 3, result.length());
        p = result.indexOf("<!--");
      }
    }

    result = result.trim();

    // Empty lines are skipped by reading the next line. That retry always skips comments, whatever
    // skipComment was set to.
    if (result.length() == 0) {
      // skip empty lines
      return readLine(reader);
    }
    return result;
  }

  /**
   * renders the properties as sorted XML attributes, escaping the quotes in the values
   */
  protected static String props2attribs(Properties props) {
    StringBuffer result = new StringBuffer();
    TreeSet<String> set = new TreeSet<String>();
    // Keys are sorted so that the same properties always produce the same attribute order in the
    // generated XML. Quotes are escaped as `\"`, which parseAttribute reverses.
    set.addAll(props.stringPropertyNames());
    Iterator<String> it = set.iterator();
    while (it.hasNext()) {
      String key = it.next();
      String value =
        Helper.replace(props.getProperty(key), "\"", "\\\"");
      result.append(" " + key + "=\"" + value + "\"");
    }
    return result.toString();
  }

  /**
   * Appends all given strings to the StringBuilder.
   */
  public static void append(StringBuilder sb, String... txts) {
    for (String txt : txts) {
      sb.append(txt);
    }
  }

  /**
   * the valid properties of this part with their value schemes, see checkAttribute()
   */
  protected final Map<String, Object> m_validProps;

  public Map<String, Object> getValidProps() {
    return m_validProps;
  }

  public LayoutPart(LayoutPart parent, Map<String, Object> validProps) {
    // Only a LayoutRoot may have a null parent. getRoot, the border colors and the editor buttons
    // all depend on the parent chain.
    if (parent == null && !(this instanceof LayoutRoot)) {
      throw new RuntimeException("Non-root LayoutPart needs to have a parent.");
    }
    setParent(parent);
    m_validProps = validProps;
  }

  protected LayoutPart m_parent = null;

  public LayoutPart getData(String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
    return this;
  }

  public EPLayoutPart clonePart(EPLayoutPart intoThis) {
    return intoThis;
  }

  /**
   * Returns the live Properties object, so changes made through it bypass setProperty and
   * validation.
   */
  public Properties getProperties() {
    return m_properties;
  }

}
