/*
 * Provides a status enumeration whose values are the assign numbers of three XML-defined state
 * range sets named "eprange", "dicomrange" and "hl7range". A static initializer loads all three
 * sets and validates them. If custom XML is in use and fails validation, it switches to the
 * default XML and reloads. It then derives VALUE_ORDER and two lookup tables from the ep ranges.
 * Conversion methods clamp a raw status number into the ep bounds and find the containing
 * interval. Display methods turn an assign number into a locale-specific name. The UI overrides
 * render a single-option select and read it back through the same "qe_<col>_os" parameter.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.libs.xml.XmlParser;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.dicom.StateRanges;
import mellevex.dicom.StateRanges.Range;
import mellevex.dicom.StateRangesValidator;
import mellevex.exception.IMException;
import mellevex.types.number.IMTypeNumber;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class IMTypeos extends IMTypeEnum {

  public static String LAST_DICOM_STATUS_ID = "APPROVED";

  public static String APPROVABLE_DICOM_STATUS_ID = "TRANSCRIBED";

  /**
   * Keyed by an ep range's assign number as a string; each value maps a locale, or the marker
   * "blank" or "resource", to that range's name. Ranges whose name map is null or empty get no
   * entry.
   */
  private static Map<String, Map<String, String>> STAT_SHORT;

  /**
   * Triples {lower bound, upper bound, assign value} from the ep ranges, sorted by lower bound. A
   * range whose name map is null is skipped here as well, so it can never be matched by a lookup.
   */
  private static List<int[]> intervalAndAssignValuesList;

  private static StateRanges epStateRanges;

  private static StateRanges dicomStateRanges;

  private static StateRanges hl7StateRanges;

  private static StateRangesValidator validator;

  /**
   * Assign numbers of the ep ranges in the order getAllRanges returns them. It is an empty array
   * when no ep ranges were loaded.
   */
  private static String[] VALUE_ORDER;

  public static StateRanges getReportStatusRanges() {
    return hl7StateRanges;
  }

  /**
   * The ep set is built first with no parser, and its parser is then handed to the dicom and hl7
   * sets. The validator is created only after all three exist.
   */
  private static void setStateRanges() {
    epStateRanges = getStateRangeFromXml("eprange", null);
    XmlParser xp = epStateRanges.getParser();
    dicomStateRanges = getStateRangeFromXml("dicomrange", xp);
    hl7StateRanges = getStateRangeFromXml("hl7range", xp);
    validator = new StateRangesValidator(epStateRanges, dicomStateRanges, hl7StateRanges);
  }

  public static String getValidateErrorResultMessage() {
    return validator.getValidateErrorResultMessage("%ALL_VALIDATE_TYPES%", null);
  }

  static {
    // Runs once at class load. Every static table below depends on the range sets being final
    // before they are derived.
    setStateRanges();
    if (StateRanges.isCustomXmlUsed()) {
      boolean bChangeXml = false;
      String errMessage = "Admin defined XML file is not valid. ";
      List<String> errorMessageList = new ArrayList<String>();

      if (validator == null) {
        errorMessageList.add(errMessage + "The validator's value is null.");
        Helper.ERRORLOG("IMTypeos", errorMessageList.get(0));
        bChangeXml = true;
      } else {
        Boolean bValidateError = validator.hasValidateError("%ALL_VALIDATE_TYPES%", null);
        // A null validation result counts as a failure, the same as true.
        if (bValidateError == null || bValidateError) {
          errorMessageList.add(errMessage + (bValidateError == null ? "bValidateError's value is null." : getValidateErrorResultMessage()));
          Helper.ERRORLOG("IMTypeos", errorMessageList.get(0));
          bChangeXml = true;
        }
      }
      if (bChangeXml) {
        StateRanges.createIMMessageAboutCustomXML(null, errorMessageList);
        Helper.DEBUG("IMTypeos", "Set state ranges from default xml file.");
        // The default XML must be put into use before setStateRanges runs again; otherwise the
        // reload would read the rejected custom file.
        StateRanges.setIntoUseDefaultXml();
        setStateRanges();
      } else {
        StateRanges.createIMMessageAboutCustomXML(null, null);
      }
    }

    StateRanges.Range[] epRanges = null;
    if (epStateRanges != null) {
      epRanges = epStateRanges.getAllRanges();
    }

    LinkedList<String> valueOrderList = null;
    if (epRanges != null) {
      valueOrderList = new LinkedList<String>();
      for (StateRanges.Range range : epRanges) {
        valueOrderList.addLast(range.getAssignNumberAsString());
      }
    }

    VALUE_ORDER = valueOrderList == null ? new String[0] : valueOrderList.toArray(new String[0]);
    // Must follow any fallback reload so the lookup tables match the ranges actually in use.
    setSTAT_SHORT(epRanges);
  }

  /**
   * Returns null only for a null name; every call in this class passes a literal, so a StateRanges
   * object is always created.
   */
  private static StateRanges getStateRangeFromXml(String strRangeName, XmlParser xp) {
    StateRanges stateRanges = null;
    if (strRangeName == null) {
      return null;
    }
    stateRanges = new StateRanges(null, strRangeName, xp);
    return stateRanges;
  }

  /**
   * Unknown or null names give null. A known name expects its StateRanges to be non-null.
   */
  public static Range[] getAllRanges(String strStateRangeName) {
    if (strStateRangeName == null) {
      return null;
    }
    if (strStateRangeName.equals("eprange")) {
      return epStateRanges.getAllRanges();
    } else if (strStateRangeName.equals("hl7range")) {
      return hl7StateRanges.getAllRanges();
    } else if (strStateRangeName.equals("dicomrange")) {
      return dicomStateRanges.getAllRanges();
    }
    return null;
  }

  /**
   * Maps the ep maximum to the assign value of the interval that contains it. For intervals
   * {0,49,40} and {50,99,90} with maximum 99 this gives 90. If no interval contains the maximum,
   * parseInt(null) throws NumberFormatException and the raw maximum is returned.
   */
  public static int getLastEPRangesAssignValue() {
    int rangeMax = epStateRanges.getMaximumOfStateRanges();
    String strAssignValue = getSuitableAssignValue(String.valueOf(rangeMax));
    int assignValue;
    try {
      assignValue = Integer.parseInt(strAssignValue);
    } catch (NumberFormatException nfe) {
      assignValue = rangeMax;
    }
    return assignValue;
  }

  /**
   * Returns the assign number of the range named "#IMTYPEST_PRELIM" if one is found. Otherwise it
   * returns the second-highest assign value seen while scanning: for assign values 10, 40, 90 in
   * order, lastAssignValue moves 10, 40, 90 and assignValue ends at 40.
   */
  public static int getApprovableEPRangesAssignValue() {
    String strAssignValue = null;
    int stateRangeMinimum = epStateRanges.getMinimumOfStateRanges();
    int assignValue = stateRangeMinimum - 1;
    int rangeMinMaxAssignValues[];
    String rangeName;
    int lastAssignValue = stateRangeMinimum - 1;

    for (Range range : epStateRanges.getAllRanges()) {
      if (range == null) {
        continue;
      }
      rangeName = range.getRangeName();
      rangeMinMaxAssignValues = range.getRangeAndAssignNumber();
      if (range.isUnknownAssignValue() || rangeMinMaxAssignValues.length != 3) {
        continue;
      }
      // A new maximum pushes the previous maximum down into assignValue. A value equal to the
      // current maximum, or between the two, replaces assignValue instead.
      if (lastAssignValue < rangeMinMaxAssignValues[2]) {
        assignValue = lastAssignValue;
        lastAssignValue = rangeMinMaxAssignValues[2];
      } else if (assignValue < rangeMinMaxAssignValues[2]) {
        assignValue = rangeMinMaxAssignValues[2];
      }
      // The assign bookkeeping above is done before this check, but the result then comes from
      // this range's own assign string.
      if (rangeName != null && rangeName.equals("#IMTYPEST_PRELIM")) {
        strAssignValue = range.getAssignNumberAsString();
        break;
      }
    }
    if (strAssignValue == null) {
      // With fewer than two usable ranges, assignValue stays below the minimum. In that case the
      // assign value of the interval containing the minimum is used instead.
      strAssignValue = assignValue < stateRangeMinimum ? getSuitableAssignValue(String.valueOf(stateRangeMinimum)) : String
              .valueOf(assignValue);
    }
    try {
      assignValue = Integer.parseInt(strAssignValue);
    } catch (NumberFormatException nfe) {
      // Also reached when getSuitableAssignValue returned null.
      assignValue = stateRangeMinimum;
    }
    return assignValue;
  }

  /**
   * Builds STAT_SHORT and the interval list together from the same ep ranges. A range whose name
   * map is empty is still added to the interval list, but gets no STAT_SHORT entry.
   */
  private static void setSTAT_SHORT(Range[] epRanges) {
    intervalAndAssignValuesList = new ArrayList<int[]>();
    Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();

    if (epRanges != null) {
      for (Range range : epRanges) {
        Map<String, String> treeMap = getLocaleStateRangeNameMap(range);
        if (treeMap == null) {
          continue;
        }
        if (treeMap != null && !treeMap.isEmpty()) {
          result.put(range.getAssignNumberAsString(), treeMap);
        }
        int[] intervalAndAssignValue = range.getRangeAndAssignNumber();
        if (intervalAndAssignValue != null && intervalAndAssignValue.length == 3) {
          intervalAndAssignValuesList.add(intervalAndAssignValue);
        }
      }
    }
    // Sorting by lower bound decides which interval wins in getRangeBordersOrAssignValue when
    // intervals overlap.
    Collections.sort(intervalAndAssignValuesList, new Comparator<int[]>() {
      @Override
      public int compare(int[] o1, int[] o2) {
        return o1[0] - o2[0];
      }
    });
    STAT_SHORT = result;
  }

  /**
   * Strips at most one leading and one trailing double quote, then parses and clamps into
   * [rangeMinimum, rangeMaximum]. For bounds 0..100, "\"120\"" gives 100 and "-5" gives 0. Null or
   * non-numeric input makes parseInt throw and returns rangeMinimum - 1, which callers treat as
   * invalid.
   */
  private static int convertAndAdjustValueToRange(String statValue, int rangeMinimum, int rangeMaximum) {
    int intStatVal;
    try {
      intStatVal = Integer.parseInt(statValue == null ? null : statValue.replaceFirst("^\"?", "").replaceFirst("\"?$", ""));
    } catch (NumberFormatException nfe) {
      Helper.DEBUG("IMTypeos.convertAndAdjustValueToRange( ... )", "NumberFormatException: " + Helper.throwable2String(nfe));
      return rangeMinimum - 1;
    }
    if (intStatVal < rangeMinimum) {
      intStatVal = rangeMinimum;
    } else if (intStatVal > rangeMaximum) {
      intStatVal = rangeMaximum;
    }
    return intStatVal;
  }

  /**
   * Returns null for invalid input, and also when the clamped value falls in a gap that no
   * interval covers.
   */
  public static String getSuitableAssignValue(String statVal) {
    Integer statValInteger = getValidStatusValue(statVal);

    if (statValInteger == null) {
      return null;
    }
    int[] rangeAssignValue = getRangeBordersOrAssignValue(statValInteger, false);
    if (rangeAssignValue != null && rangeAssignValue.length == 1) {
      return "" + rangeAssignValue[0];
    }
    return null;
  }

  /**
   * Returns the clamped value. It returns null for null or empty input, when no intervals or ep
   * ranges exist, or when the value is not a number (detected by the minimum - 1 result).
   */
  private static Integer getValidStatusValue(String statVal) {
    if (statVal == null || statVal.isEmpty() || intervalAndAssignValuesList == null || intervalAndAssignValuesList.isEmpty()) {
      return null;
    }
    if (epStateRanges == null) {
      return null;
    }
    int intStatVal;
    int rangeMinimum = epStateRanges.getMinimumOfStateRanges();
    intStatVal = convertAndAdjustValueToRange(statVal, rangeMinimum, epStateRanges.getMaximumOfStateRanges());
    if (intStatVal < rangeMinimum) {
      return null;
    }
    return intStatVal;
  }

  /**
   * Returns the first interval in ascending lower-bound order whose inclusive bounds contain the
   * value. The flag selects whether the result is {lower, upper} or {assign}.
   */
  private static int[] getRangeBordersOrAssignValue(int intStatVal, boolean bGetBorders) {
    if (intervalAndAssignValuesList == null) {
      return null;
    }
    for (int[] intervalAndAssignValue : intervalAndAssignValuesList) {
      if (intervalAndAssignValue == null || intervalAndAssignValue.length != 3) {
        continue;
      }
      if (intStatVal >= intervalAndAssignValue[0] && intStatVal <= intervalAndAssignValue[1]) {
        if (bGetBorders) {
          return new int[] { intervalAndAssignValue[0], intervalAndAssignValue[1] };
        }
        return new int[] { intervalAndAssignValue[2] };
      }
    }
    return null;
  }

  /**
   * For intervals {0,49,40} and {50,99,90}, "75" yields {50,99}.
   */
  public static int[] getSuitableRangeMinRangeMaxBorders(String statVal) {
    Integer statValInteger = getValidStatusValue(statVal);

    if (statValInteger == null) {
      return null;
    }
    int[] rangeBorders = getRangeBordersOrAssignValue(statValInteger, true);
    if (rangeBorders != null && rangeBorders.length == 2) {
      return rangeBorders;
    }
    return null;
  }

  /**
   * Keys come from a HashMap, so their order is not the range order; VALUE_ORDER holds that order.
   * Returns null rather than an empty array.
   */
  public static String[] getStatusAssignValues() {
    if (STAT_SHORT == null) {
      return null;
    }
    Set<String> assignValueSet = STAT_SHORT.keySet();
    if (assignValueSet == null || assignValueSet.isEmpty()) {
      return null;
    }
    return assignValueSet.toArray(new String[0]);
  }

  /**
   * Reverse lookup: returns the assign number of the first ep range whose getFirstLocale(value,
   * true) is non-null.
   */
  public static String getRealValue(String value) {
    if (value == null || epStateRanges == null) {
      return null;
    }
    Range[] epRanges = epStateRanges.getAllRanges();
    if (epRanges == null) {
      return null;
    }
    String firstLocale;
    for (Range range : epRanges) {
      if (range == null) {
        continue;
      }
      firstLocale = range.getFirstLocale(value, true);
      if (firstLocale != null) {
        return range.getAssignNumberAsString();
      }
    }
    return null;
  }

  /**
   * Returns "" for a null value, an unknown assign number or no current locale. The current
   * locale's name is preferred. Otherwise only the first non-empty key of the map is used, and the
   * map is a TreeMap, so keys come in sorted order.
   */
  public static String getDisplayedValue(String value) {
    if (value == null) {
      return "";
    }
    Map<String, String> localeStatusNameMap = STAT_SHORT.get(value);
    String strLocale = LocalizedMessage.getLocaleString();
    if (localeStatusNameMap == null || strLocale == null || strLocale.isEmpty()) {
      return "";
    }
    String displayValue = localeStatusNameMap.get(strLocale);
    if (displayValue == null || displayValue.isEmpty()) {
      String tmpLocale;
      Set<String> localeSet = localeStatusNameMap.keySet();

      for (Iterator<String> iterator = localeSet.iterator(); iterator.hasNext();) {
        tmpLocale = iterator.next();
        if (tmpLocale == null || tmpLocale.isEmpty()) {
          continue;
        }
        displayValue = localeStatusNameMap.get(tmpLocale);
        // A "resource" name is a message key. It gets a '#' prefix so that it is resolved through
        // LocalizedMessage below.
        if (tmpLocale.equals("resource") && displayValue != null) {
          if (!displayValue.startsWith("#")) {
            displayValue = "#" + displayValue;
          }
        } else if (tmpLocale.equals("wrong")) {
          return displayValue;
        }
        break;
      }

      if (displayValue == null) {
        displayValue = "";
      } else if (displayValue.startsWith("#")) {
        displayValue = LocalizedMessage.getSimpleMessage(displayValue.substring(1));
      }
    }
    return displayValue;
  }

  /**
   * Returns {minimum, maximum} for the named set. It returns null for an unknown name or a set
   * that was not loaded.
   */
  public static int[] getMinimumAndMaximumOfStateRanges(String strStateRangeName) {
    if (strStateRangeName == null || !(strStateRangeName.equals("eprange") || strStateRangeName.equals("hl7range") || strStateRangeName
            .equals("dicomrange"))) {
      return null;
    }
    if (strStateRangeName.equals("eprange") && epStateRanges != null) {
      return new int[] { epStateRanges.getMinimumOfStateRanges(), epStateRanges.getMaximumOfStateRanges() };
    } else if (strStateRangeName.equals("hl7range") && hl7StateRanges != null) {
      return new int[] { hl7StateRanges.getMinimumOfStateRanges(), hl7StateRanges.getMaximumOfStateRanges() };
    } else if (strStateRangeName.equals("dicomrange") && dicomStateRanges != null) {
      return new int[] { dicomStateRanges.getMinimumOfStateRanges(), dicomStateRanges.getMaximumOfStateRanges() };
    }
    return null;
  }

  /**
   * For "eprange" the map returned is the one held inside STAT_SHORT, not a copy. The rewrite
   * below therefore changes that stored entry as well.
   */
  public static Map<String, String> getLocalizedLocaleStateRangeNameMap(String value, String strStateRangeName) {
    Map<String, String> localeStateRangeNameMap = null;

    if ((value == null || value.isEmpty()) || strStateRangeName == null
            || !(strStateRangeName.equals("eprange") || strStateRangeName.equals("hl7range") || strStateRangeName.equals("dicomrange"))) {
      return null;
    }
    if (strStateRangeName.equals("eprange")) {
      localeStateRangeNameMap = STAT_SHORT.get(value);
    } else if (strStateRangeName.equals("hl7range")) {
      Range[] hl7Ranges = hl7StateRanges.getAllRanges();
      localeStateRangeNameMap = getLocaleStateRangeNameMap(value, hl7Ranges);
    } else {
      Range[] dicomRanges = dicomStateRanges.getAllRanges();
      localeStateRangeNameMap = getLocaleStateRangeNameMap(value, dicomRanges);
    }

    // A map holding only a "resource" entry is turned into one entry keyed "#<key>" whose value is
    // the resolved message text. It is left unchanged when resolution returns null.
    if (localeStateRangeNameMap != null && localeStateRangeNameMap.size() == 1 && localeStateRangeNameMap.containsKey("resource")) {
      String displayRangeName = localeStateRangeNameMap.get("resource");
      if (displayRangeName != null) {
        if (displayRangeName.startsWith("#")) {
          displayRangeName = displayRangeName.substring(1);
        }
        String resourceKeyName = displayRangeName;
        displayRangeName = LocalizedMessage.getSimpleMessage(displayRangeName);
        if (displayRangeName != null) {
          localeStateRangeNameMap.remove("resource");
          localeStateRangeNameMap.put("#" + resourceKeyName, displayRangeName);
        }
      }
    }
    return localeStateRangeNameMap;
  }

  /**
   * Linear search for the first range whose assign number string equals the value.
   */
  private static Map<String, String> getLocaleStateRangeNameMap(String value, Range[] rangesArray) {
    Map<String, String> localeStateRangeNameMap = null;
    if (rangesArray == null || value == null || value.isEmpty()) {
      return localeStateRangeNameMap;
    }
    for (Range range : rangesArray) {
      if (range == null || range.getAssignNumberAsString() == null) {
        continue;
      }
      if (range.getAssignNumberAsString().equals(value)) {
        localeStateRangeNameMap = getLocaleStateRangeNameMap(range);
        break;
      }
    }
    return localeStateRangeNameMap;
  }

  /**
   * A first locale of "blank" or "resource" gives a single entry keyed by that marker, with the
   * range name or "". Otherwise there is one entry per non-empty locale with a non-empty name.
   * Null means no range, no first locale or no locale list; an empty map is also possible.
   */
  private static Map<String, String> getLocaleStateRangeNameMap(Range range) {
    Map<String, String> localeStateRangeNameMap = new TreeMap<String, String>();

    if (range == null) {
      return null;
    }
    String firstLocale = range.getFirstLocale();
    if (firstLocale == null) {
      return null;
    }
    if (firstLocale.equals("blank") || firstLocale.equals("resource")) {
      String rangeName = range.getRangeName();
      if (rangeName == null) {
        rangeName = "";
      }
      localeStateRangeNameMap.put(firstLocale, rangeName);
    } else {
      String[] rangeNameLocales = range.getRangeNamesLocales();
      if (rangeNameLocales == null) {
        return null;
      }
      String rangeName;
      for (String rangeLocale : rangeNameLocales) {
        if (rangeLocale == null || rangeLocale.isEmpty()) {
          continue;
        }
        rangeName = range.getRangeName(rangeLocale);
        if (rangeName != null && !rangeName.isEmpty()) {
          localeStateRangeNameMap.put(rangeLocale, rangeName);
        }
      }
    }
    return localeStateRangeNameMap;
  }

  /**
   * Null or empty values show as "-". Unknown assign numbers show as "" through getDisplayedValue.
   */
  @Override
  public String displayText(Session session, String value) {
    if (null == value || value.length() == 0) {
      return "-";
    }
    String res = getDisplayedValue(value);
    return res;
  }

  /**
   * Because the flag is constant true, the plain-text path is taken only when both resultSet and
   * extraParams are null.
   */
  @Override
  public String displayField(String value, String colid, Result resultSet, Properties extraParams, Session session) {
    final boolean IM_SCOUT_USE_TABS = true;
    if ((resultSet == null && extraParams == null) || !IM_SCOUT_USE_TABS) {
      return displayText(session, value);
    }
    String dispStat = Helper.htmlEncode(displayText(session, value));
    String orderID = resultSet.getValue(session, "0ZID");
    if (orderID == null) {
      orderID = resultSet.getValue(session, "0LOI");
    }

    // A non-numeric value yields "-" instead of the encoded display text.
    int nValue = -1;
    try {
      nValue = Integer.parseInt(value);
    } catch (NumberFormatException nfe) {
      return "-";
    }
    String text = dispStat;
    return text;
  }

  @Override
  public String input(String name, String value, boolean doJS, Session session, Properties extraPars) throws IOException {
    // The parameter name "qe_<name>_os" is the one convertNewValue reads back.
    String out = "<SELECT " + "id=\"qs_" + name + "\" " + "name=\"qe_" + name + "_os\">";
    boolean isRestricted = false;
    // Requires a non-null session.
    boolean hasAdminRight = session.getRights().hasAdminRight();
    // Only non-admin users with a "restricted" property of "true" take the restricted branch.
    if (!hasAdminRight && (extraPars != null) && ("true".equals(extraPars.getProperty("restricted")))) {
      isRestricted = true;
    }
    int intValue = -100;

    try {
      intValue = Integer.parseInt(value);
    } catch (NumberFormatException e) {
      // keeps the default
    }

    for (int i = 0; i < VALUE_ORDER.length; i++) {
      boolean NBSP = true;
      String osName = VALUE_ORDER[i];
      String osValue = getDisplayedValue(osName);
      // Both branches emit only the option whose assign number equals value, with the same
      // encoding. The select therefore holds at most one option, and none when value is not in
      // VALUE_ORDER.
      if (isRestricted) {
        if (osName.equals(value)) {
          String sel = (osName.equals(value)) ? " SELECTED" : "";
          out += "  <OPTION value=\"" + osName + "\"" + sel + ">" + Helper.htmlEncode(osValue, true) + "\n";
        }
      } else {
        int actIntValue = -100;
        try {
          actIntValue = Integer.parseInt(osName);
        } catch (NumberFormatException e) {
          // keeps the default
        }
        // Only displays the selected one.
        if (osName.equals(value)) {
          String sel = (osName.equals(value)) ? " SELECTED" : "";
          out += "  <OPTION value=\"" + osName + "\"" + sel + ">" + Helper.htmlEncode(osValue, NBSP) + "\n";
        }
      }
    }

    out += "</SELECT>";

    // register javascript..
    out += "<script language=javascript>registerInput(\"" + name + "\",\"selectQS\");</script>\n";
    return out;
  }

  /**
   * returns the assign values of the status ranges in their defined order
   */
  @Override
  public String[] enumValues() {
    // Returns the shared array itself, so changes made by a caller alter VALUE_ORDER for every
    // user of this type.
    return VALUE_ORDER;
  }

  @Override
  public String filterSQLClauseAND(Session session, String vr, String dbName, String qf, boolean isCalcField) {
    // Empty inputs return a bracketed message string instead of a SQL clause.
    if ((dbName == null) || (dbName.length() == 0)) {
      return "[ empty dbName at FilNum ]";
    }
    if ((qf == null) || (qf.length() == 0)) {
      return "[ empty query string at FilNum ]";
    }
    // A query without ':' uses the parent enumeration filtering. One containing ':' is delegated
    // to the numeric filter of IMTypeNumber.
    int _Pos = qf.indexOf(':');
    if (_Pos == -1) {
      return super.filterSQLClauseAND(session, vr, dbName, qf, isCalcField);
    }

    return IMTypeNumber.filterSQLClauseANDNum(dbName, qf);
  }

  @Override
  public String convertNewValue(Session session, Map<String, String[]> parameters, String colid) throws IMException {
    // Reads the select value written by input under "qe_<colid>_os".
    String newVal = MahagoniToolbox.getValue(parameters, "qe_" + colid + "_os");
    return newVal;
  }

  @Override
  public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager manager, boolean doJS, Session session)
          throws IOException {
    // In JS mode it returns script that, for form variable f, marks the option whose value equals
    // the escaped value as selected and then assigns the field value.
    if (doJS) {
      return "for (i = 0 ; i < f.qe_" + field + ".options.length; i++)\n" + "{\n  "
              + "if (f.qe_" + field + ".options[i].value == '" + jsConvert(value) + "')\n    f.qe_" + field
              + ".options[i].selected = true;\n}\n" + "f.qe_" + field + ".value='" + jsConvert(value) + "';\n";
    } else {
      // With "EmptyInit" only the select is returned. Otherwise the output of inputOldValue is
      // placed before it.
      if ((extraPar != null) && (extraPar.containsKey("EmptyInit"))) {
        return input(field, value, true, session, extraPar).toString();
      } else {
        StringBuffer html = new StringBuffer(inputOldValue(field, value, extraPar, false));
        html.append(input(field, value, true, session, extraPar));
        return html.toString();
      }
    }
  }

  @Override
  public void printSelectField(PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm)
            throws IOException {
    // Writes only a non-breaking space; no select list is produced for this type.
    out.print("&nbsp;");
  }
}
