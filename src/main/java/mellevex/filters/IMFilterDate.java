/*
 * Turns search-form parameters for date, date/time and time columns into a filter string of three
 * parenthesized groups (date range, days of week, part of day), optionally followed by a bracketed
 * time-zone mode. input resolves the column type and calls parseFilterString to store the label
 * and parsed filter in fields. Only then does it build HTML from those fields. process reads the
 * request map through processDate, processDayOfWeek and processPartOfDay, and splitFilterString
 * separates the groups again.
 */
package mellevex.filters;

import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.date.IMTypeDt;
import mellevex.types.date.IMTypeTM;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class IMFilterDate extends IMFilter {

//
// extended handling of DATE VRs
//

  // for predefined ranges
  enum PreDefRange
  {
    /**
     * Each constant pairs a resource suffix with a range string in the "start-end" form
     * processDate builds, where a leading "+" matches the CLOSER or FURTHER checkbox there; the
     * SEPn constants carry nulls and only split the list into groups.
     */
    YESTERDAY("YESTERDAY",  "1 days-1 days"), TODAY("TODAY",    "0 days-0 days"), TOMORROW("TOMORROW", "+1 days-+1 days"), CUSTOMDATE("CUSTOMDATE","$custom$"),
    SEP1(null, null),
    LASTWEEK("LASTWEEK",    "1 CW-0 CW"),     LASTMONTH("LASTMONTH","1 CM-0 CM"),      LASTQUARTER("LASTQUARTER", "1 CQ-0 CQ"),     LASTYEAR("LASTYEAR",  "1 CY-0 CY"),
    SEP2(null, null),
    LAST24HOURS("LAST24HOURS", "24 hours-0 hours"), LAST7DAYS("LAST7DAYS", "6 days-+0 days"), LAST30DAYS( "LAST30DAYS", "1 months-+0 months"), LAST90DAYS("LAST90DAYS",  "3 months-0 months"), LAST365DAYS("LAST365DAYS",  "1 years-+0 years"),
    SEP3(null, null),
    THISWEEK("THISWEEK",    "0 CW-+1 CW"),     THISMONTH("THISMONTH","0 CM-+1 CM"),      THISQUARTER("THISQUARTER", "0 CQ-+1 CQ"),     THISYEAR("THISYEAR",  "0 CY-+1 CY"),
    SEP4(null, null),
    NEXT24HOURS("NEXT24HOURS", "0 hours-+24 hours"), NEXT7DAYS("NEXT7DAYS", "0 days-+6 days"), NEXT30DAYS( "NEXT30DAYS", "0 months-+1 months"), NEXT90DAYS("NEXT90DAYS",  "0 months-+3 months"), NEXT365DAYS("NEXT365DAYS",  "0 years-+1 years"),
    SEP5(null, null),
    NEXTWEEK("NEXTWEEK",    "+1 CW-+2 CW"),     NEXTMONTH("NEXTMONTH","+1 CM-+2 CM"),      NEXTQUARTER("NEXTQUARTER", "+1 CQ-+2 CQ"),     NEXTYEAR("NEXTYEAR",  "+1 CY-+2 CY"),
    ;

    /**
     * Both fields are null exactly for the SEPn constants, so a null check tells a separator
     * apart.
     */
    final String m_filter;
    final String m_resId;

    PreDefRange(String resourceSuffix, String filter)
    {
      m_filter = filter;
      // Resource ids are built by prefixing the suffix, e.g. "TODAY" becomes
      // "MELLEVEX_IMFILTERDATE_TODAY".
      m_resId = (resourceSuffix == null ? null : "MELLEVEX_IMFILTERDATE_" + resourceSuffix);
    }
  }

  /**
   * Unit tokens that follow the number in a relative range side, as "days" in "6 days-+0 days".
   */
  public static final String[] UNITS = {"minutes", "hours", "days", "weeks", "months", "years", "CW", "CM", "CQ","CY"};

  /**
   * True only for a 17-character date group, such as two 8-character values around a hyphen, whose
   * halves are equal; null input and relative ranges like "1 days-1 days" (13 characters) give
   * false.
   */
  public static boolean isExactDateFilter(String filterStr)
  {
    if (filterStr != null)
    {
      String[] filterValue = splitFilterString(filterStr);
      if (filterValue[0].length() == 17)
      {
        String[] filterParts = filterValue[0].split("-");
        if (filterParts[0].equals(filterParts[1]))
          return true;
      }
    }
    return false;
  }

  /**
   * Only logs a deprecation warning, so input gets no date-range HTML from it; inputDayOfWeek
   * behaves the same.
   */
  @Deprecated
  private String inputDate(String colid)
  {
    Helper.deprecationWarning();
    return "";
  }

  /**
   * Both 'd' and 'D' map to "dd", while 'Y' becomes "yy".
   */
  private static final Map<Character,String> DATE_FORMAT_CONV_MAP = new HashMap<Character,String>();
  public static final String[] DAYSOFWEEK;
  public static final String[] SHORTDAYSOFWEEK;
  static
  {
    DATE_FORMAT_CONV_MAP.put('y',"y");
    DATE_FORMAT_CONV_MAP.put('Y',"yy");
    DATE_FORMAT_CONV_MAP.put('m',"mm");
    DATE_FORMAT_CONV_MAP.put('M',"M");
    DATE_FORMAT_CONV_MAP.put('d',"dd");
    DATE_FORMAT_CONV_MAP.put('D',"dd");
    // Indexed 0 to 6 from Sunday; SHORTDAYSOFWEEK uses the same order.
    DAYSOFWEEK = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    // resource keys of the short day names
    SHORTDAYSOFWEEK = new String[]{"MELLEVEX_IMFILTERDATE_SUNDAY_SHORT", "MELLEVEX_IMFILTERDATE_MONDAY_SHORT",
        "MELLEVEX_IMFILTERDATE_TUESDAY_SHORT", "MELLEVEX_IMFILTERDATE_WEDNESDAY_SHORT",
        "MELLEVEX_IMFILTERDATE_THURSDAY_SHORT", "MELLEVEX_IMFILTERDATE_FRIDAY_SHORT",
        "MELLEVEX_IMFILTERDATE_SATURDAY_SHORT"};
  }

  /**
   * The relative form is "[+]n unit-[+]n unit", with the OLDER value before the hyphen and the
   * NEWER value after; e.g. OLDERcb alone with "7" and "days" gives "(7 days-)". No checkbox at
   * all gives "()".
   */
  private String processDate(String fid,Map<String,String[]> reqPar)
  {
    StringBuilder result = new StringBuilder();
    String prefix = "f"+fid+"dat";


    boolean hasNewer = reqPar.containsKey(prefix+"NEWERcb");
    boolean hasOlder = reqPar.containsKey(prefix+"OLDERcb");
    boolean hasFurther = reqPar.containsKey(prefix+"FURTHERcb");
    boolean hasCloser = reqPar.containsKey(prefix+"CLOSERcb");
    boolean hasAfter = reqPar.containsKey(prefix+"AFTERcb");
    boolean hasBefor = reqPar.containsKey(prefix+"BEFOREcb");

    if (hasNewer || hasOlder || hasFurther || hasCloser || hasAfter || hasBefor)
    {
      // Relative checkboxes take precedence: AFTER and BEFORE are ignored whenever any of them is
      // present.
      if (hasNewer || hasOlder || hasFurther || hasCloser)
      {
        if (hasOlder || hasCloser)
        {
          String valOlder = reqPar.get(prefix+"OLDER")[0];
          // A side that is empty or fails the "0..9" check is dropped with its unit, but the
          // hyphen is still written, keeping the start-end shape.
          if (valOlder.length() > 0 && Helper.containsOnly(valOlder,"0..9"))
          {
            if (hasCloser) result.append("+");
            result.append(valOlder);
            result.append(" "+reqPar.get(prefix+"OLDERunit")[0]);
          }
        }
        result.append("-");
        if (hasNewer || hasFurther)
        {
          String valNewer = reqPar.get(prefix+"NEWER")[0];
          if (valNewer.length() > 0 && Helper.containsOnly(valNewer,"0..9"))
          {
            if (hasFurther) result.append("+");
            result.append(valNewer);
            result.append(" "+reqPar.get(prefix+"NEWERunit")[0]);
          }
        }
      }
      else
      // after/bevor
      {
        if (hasAfter)
        {
          // Absolute values skip the digit check that relative values get.
          result.append(reqPar.get(prefix+"AFTER")[0]);
        }
        result.append("-");
        if (hasBefor)
        {
           result.append(reqPar.get(prefix+"BEFORE")[0]);
        }
      }
    }
    return "("+Helper.htmlEncode(result.toString())+")";
  }

  @Deprecated
  private String inputDayOfWeek(String colid)
  {
    Helper.deprecationWarning();
    return "";
  }

  /**
   * Day checkboxes count only when dowcb or dowNcb is present; e.g. dowNcb with days 1 and 5 gives
   * "(!15)", otherwise "()".
   */
  private String processDayOfWeek(String fid,Map<String,String[]> reqPar)
  {
    String result ="";
    if (reqPar.containsKey("f"+fid+"dowcb") || reqPar.containsKey("f"+fid+"dowNcb"))
    {
      if (reqPar.containsKey("f"+fid+"dowNcb")) result = result + "!";
      for (int i=0;i<7;i++)
      {
        if (reqPar.containsKey("f"+fid+"dow"+i+"cb")) result+=i;
      }
    }
    return "("+result+")";
  }

  /**
   * Reads m_filterString, so parseFilterString must run first. The form panel and a blank
   * placeholder panel share the cell; the closing script hides one of them and the expand button
   * toggles both, so exactly one shows.
   */
  private String inputPartOfDay(String colid, boolean initHidden)
  {
    StringBuffer html = new StringBuffer(500);
    html.append("\n<tr>");
    // Time-only columns show the column name without an expand button, and their form stays
    // visible.
    String label = initHidden ? m_uiName : LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_TIME_OF_DAY");
    html.append("<TD class=BgContrast><table border=0 celpadding=0 cellspacing=0 width=100%><tr><td>&nbsp;&nbsp;"+ label);
    if (!initHidden)
    {
      html.append("</td><td width=0%>"+Button.getJsImage2(new BrowserInfo(),"/cases/art/expandGroup",18,18,  " onclick=\\\"$('#" + colid + "PartOfDayPanel').toggle();$('#" + colid + "PartOfDayPanel2').toggle()\\\""));
    }
    html.append(" </td></tr></table></TD>\n  ");

    html.append("<TD class=BgShadow nowrap colspan=3>\n  ");
    html.append("<div id='"+colid+"PartOfDayPanel2'>&nbsp;</div>");
    html.append("<table border=0 celpadding=0 cellspacing=0 width=\"100%\" id='"+colid+"PartOfDayPanel'><tr>\n");
    // Focusing either checkbox unchecks the other; focusing a time field checks "between" unless
    // "not between" is already checked.
    html.append("<td><input type=checkbox name=\"f"+colid+"podcb\""+(m_filterString.isPartOfDayActive ? " CHECKED" : "")+" onFocus= \"f"+colid+"podNcb.checked=false;\" >" +  LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_IS_BETWEEN") +" </td>\n");
    // These field names, prefixed with f and colid, are the keys processPartOfDay reads back.
    html.append("<td> " + LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_START_TIME") +" </td><td><input type=\"text\" size=2 maxlength=2 name=\"f"+colid+"podShh\" value=\""+Helper.htmlEncode(String.valueOf(m_filterString.podStartHH))+"\" onFocus=\"if(!f"+colid+"podNcb.checked) f"+colid+"podcb.checked=true;\" onBlur=\"checkPOD('"+colid+"')\">\n");
    html.append(" : <input type=\"text\" size=2 maxlength=2 name=\"f"+colid+"podSmm\"  value=\""+Helper.htmlEncode(String.valueOf(m_filterString.podStartMM))+"\" onFocus=\"if(!f"+colid+"podNcb.checked) f"+colid+"podcb.checked=true;\" onBlur=\"checkPOD('"+colid+"')\">\n");
    html.append("</td><td rowspan=2 valign=\"center\">&nbsp;&nbsp;&nbsp;"+ LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_ENTER_TIME_24H_FORMAT") +"</td></tr><tr>\n");
    html.append("<td><input type=checkbox name=\"f"+colid+"podNcb\""+(m_filterString.isPartOfDayNegated ? " CHECKED" : "")+" onFocus= \"f"+colid+"podcb.checked=false;\" >" +  LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_IS_NOT_BETWEEN") +" </td>\n");
    html.append("<td> " +  LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_END_TIME") +"</td><td><input type=\"text\" size=2 maxlength=2 name=\"f"+colid+"podEhh\" value=\""+Helper.htmlEncode(String.valueOf(m_filterString.podEndHH))+"\" onFocus=\"if(!f"+colid+"podNcb.checked) f"+colid+"podcb.checked=true\" onBlur=\"checkPOD('"+colid+"')\">\n");
    html.append(" : <input type=\"text\" size=2 maxlength=2 name=\"f"+colid+"podEmm\"  value=\""+Helper.htmlEncode(String.valueOf(m_filterString.podEndMM))+"\" onFocus=\"if(!f"+colid+"podNcb.checked) f"+colid+"podcb.checked=true\" onBlur=\"checkPOD('"+colid+"')\">\n");
    html.append("</td></tr></table>\n");
    if (!m_filterString.isPartOfDayActive && !m_filterString.isPartOfDayNegated && !initHidden)
      html.append("<script>$('#"+colid+"PartOfDayPanel').toggle();</script>\n");
    else
      html.append("<script>$('#"+colid+"PartOfDayPanel2').toggle();</script>\n");
    html.append("</td></tr>\n");
    return html.toString();
  }

  /**
   * Uses the first value only; a valid value is left-padded to two characters, so "7" becomes "07"
   * while "123" is kept.
   */
  private String getParam(Map<String,String[]> reqPar,String name, String defVal)
  {
    String result = defVal;
    if (reqPar.containsKey(name))
    {
      String tmp = reqPar.get(name)[0];
      if (tmp!=null && tmp.length()>0 && Helper.containsOnly(tmp,"0..9"))
      {
        result=tmp;
        while (result.length()<2) result = "0"+result;
      }
    }
    return result;

  }

  /**
   * Empty or rejected fields default to a full day, 00:00 to 24:00; e.g. podcb with start hour "8"
   * alone gives "(08:00-24:00)".
   */
  private String processPartOfDay(String colid, Map<String, String[]> reqPar)
  {
    String result = "";
    if (reqPar.containsKey("f"+colid+"podcb") || reqPar.containsKey("f"+colid+"podNcb"))
    {
      if (reqPar.containsKey("f"+colid+"podNcb")) result = result + "!";
      String startHH = getParam(reqPar,"f"+colid+"podShh","00");
      String startMM = getParam(reqPar,"f" + colid + "podSmm", "00");
      String endHH = getParam(reqPar,"f" + colid + "podEhh", "24");
      String endMM = getParam(reqPar,"f" + colid + "podEmm", "00");
      result = result + startHH + ":" + startMM + "-" + endHH + ":" + endMM;
    }
    return "("+result+")";
  }

  /**
   * Overwritten by each parseFilterString call and read by inputPartOfDay.
   */
  private String m_uiName;
  private IMFilterStringDate m_filterString;
  private void parseFilterString(Session session, String initVal, Properties extraPar, boolean tzConverting)
  {
    m_uiName = Helper.htmlEncode(extraPar.getProperty("UIName"),true);
    m_filterString = new IMFilterStringDate(session, initVal, tzConverting);
  }

  /**
   * Input not starting with "(" is returned whole as the date part. Otherwise each group is cut at
   * the next ")", so the groups must be adjacent, and a trailing "[mode]" is dropped: "(1 days-1
   * days)(!15)(08:00-24:00)[x]" yields "1 days-1 days", "!15" and "08:00-24:00".
   */
  public static String[] splitFilterString(String filter)
  {
    if (filter == null || filter.length() == 0)
      return new String[]{"","",""};
    if (!filter.startsWith("("))
      return new String[]{filter,"",""};

    int p =  filter.indexOf(")");
    String dateVal = filter.substring(1,p);
    filter = filter.substring(p+1);
    p =  filter.indexOf(")");
    String dowVal = filter.substring(1,p);
    filter = filter.substring(p+1);
    p =  filter.indexOf(")");
    String podVal = filter.substring(1,p);

    return new String[]{dateVal,dowVal,podVal};
  }

  public IMFilterDate(int filterMode)
  {
    super(filterMode);
  }

  /** Builds the input rows of the generic search form for date, date/time and time filters.
  * @param fid Each filter must be recognizable by the unique filter id fid
  * @param vr The value representation of the current column.
  * @param initVal The current filter string; may be empty.
  * @param extraPar Contains some parameters, e.g. the UI name of the column.
  */
  @Override
  public String input(Session session, String fid, String vr, String initVal, Properties extraPar)
  {

    IMType type =  IMType.getTypeFor(fid, vr);

    boolean isDateTime = type instanceof IMTypeDA_TM || type instanceof IMTypeDt;

    // Time-zone conversion applies only to IMTypeDt, although IMTypeDA_TM also counts as
    // date/time.
    parseFilterString(session, initVal, extraPar, type instanceof IMTypeDt);

    String result = "";
    if (isDateTime || type instanceof IMTypeDA)
    {
      result += inputDate(fid);
      result += inputDayOfWeek(fid);
    }

    // Time-only types pass initHidden true.
    if (isDateTime || type instanceof IMTypeTM)
    {
      result += inputPartOfDay(fid, type instanceof IMTypeTM);
    }

    return result;
  }

  /** Transforms all user specified filter parameters contained in reqPar to the internal filter representation
  * "(date)(day of week)(part of day)", optionally followed by "[timezone mode]".
  * An empty string means that there is no filter for this column.
  * @param fid Each filter must be recognizable by the unique filter id fid
  * @param reqPar Holds all user specified parameters of this filter mode.
  * @param extraPar Contains some parameters: not used here.
  */
  @Override
  public String process(String fid,Map<String,String[]> reqPar, Properties extraPar)
  {
    String result = processDate(fid,reqPar);
    result += processDayOfWeek(fid,reqPar);
    result += processPartOfDay(fid,reqPar);
    // "()()()" has length 6, i.e. nothing was entered
    if (result.length()>6)
    {
      String[] timezoneMode =  reqPar.get("f"+fid+"datTZmode");
      // Only the first submitted mode is kept, and only when some group has content.
      if (timezoneMode != null && timezoneMode.length>0) result+="["+timezoneMode[0]+"]";
      return result;
    }
    else return "";
  }
}
