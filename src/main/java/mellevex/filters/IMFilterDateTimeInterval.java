package mellevex.filters;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.types.number.IMDateTimeIntervalObject;
import mellevex.types.number.IMTypeDateTimeInterval;
import mellevex.util.Helper;

import java.util.Map;
import java.util.Properties;

public class IMFilterDateTimeInterval extends IMFilter
{

  public IMFilterDateTimeInterval(int filterMode)
  {
    super(filterMode);
  }


  /** Builds an input form for date/time intervals which requires only one input row to the generic search form.
  * This method delivers a row enabling the user to enter an upper and a lower limit for this filter.
  * @param fid Each filter must be recognizable by the unique filter id fid
  * @param vr The value representation of the current column.
  * @param initVal Interval low:high. To limit low only use "[value]:". A value without ':' sets
  * both limits to that value.
  * @param extraPar Contains some parameters, e.g. the UI name of the column.
  */
  @Override
  public String input(Session session, String fid, String vr, String initVal, Properties extraPar) {
  String lowSeconds = "";
  String lowMinutes = "";
  String lowHours = "";
  String lowDays = "";
  String hiSeconds = "";

  String hiMinutes = "";
  String hiHours = "";
  String hiDays = "";

  String hiVal = "";
  String hiCb = "";
  String lowVal = "";
  String lowCb = "";

  if (initVal != null)
  {
    // The cast selects indexOf(int), i.e. search for the character ':'.
    int pos = initVal.indexOf((int)':');
    if (pos == -1)
    {
      // A single value becomes "v:v" so both limits are set to it, e.g. "5" gives low 5 and high
      // 5.
      initVal = initVal + ":" + initVal;
      pos = initVal.indexOf((int)':');
    }
    // A leading ':' means no lower limit, so the low checkbox stays unchecked.
    if (pos != 0)
    {
      lowCb = "CHECKED";
      lowVal = initVal.substring(0, pos);
      try
      {
        IMDateTimeIntervalObject dateTimeLow = IMTypeDateTimeInterval.parseValue(lowVal);
        lowDays = "" + dateTimeLow.m_days;
        lowHours = "" + dateTimeLow.m_hours;
        lowMinutes = "" + dateTimeLow.m_minutes;
        lowSeconds = "" + dateTimeLow.m_seconds;
      } catch (Exception e)
      {
        // unparsable value leaves the fields empty
      }
    }
    // A trailing ':' means no upper limit; otherwise everything after the first ':' is the high
    // value.
    if (!initVal.endsWith(":"))
    {
      hiCb = "CHECKED";
      hiVal = initVal.substring(pos + 1);
      try
      {
        // The raw limit is split into days, hours, minutes and seconds to fill the four input
        // fields.
        IMDateTimeIntervalObject dateTimeLow = IMTypeDateTimeInterval.parseValue(hiVal);
        hiDays = "" + dateTimeLow.m_days;
        hiHours = "" + dateTimeLow.m_hours;
        hiMinutes = "" + dateTimeLow.m_minutes;
        hiSeconds = "" + dateTimeLow.m_seconds;
      } catch (Exception e)
      {
        // unparsable value leaves the fields empty
      }
    }
  }
  // The UI name comes from extraPar and is HTML-encoded before being put into the row.
  String uiName =Helper.htmlEncode(extraPar.getProperty("UIName"),true);
  int valSize = 6;

  StringBuffer html = new StringBuffer("\n<TR>\n  ");
  html.append("<TD class=BgContrast>&nbsp;&nbsp;").append(uiName).append(" </TD>\n  ");
  html.append("<TD class=BgShadow nowrap>\n  ");
  html.   append("  <INPUT type=checkbox name=\"f").append(fid).append("numLOWcb\" ").append(lowCb).append(" > at least\n  ");
  html.   append("  <INPUT type=text name=\"f").append(fid).append("numLOWdays\" value=\"").append(lowDays).append("\"  size=").append(valSize).append(" maxlength=").append(valSize).append("\n").append("      onFocus=\"f").append(fid).append("numLOWcb.checked=true;\" > days \n  ");
  html.   append("  <INPUT type=text name=\"f").append(fid).append("numLOWhours\" value=\"").append(lowHours).append("\"  size=").append(valSize).append(" maxlength=").append(valSize).append("\n").append("      onFocus=\"f").append(fid).append("numLOWcb.checked=true;\" > hours \n  ");
  html.   append("  <INPUT type=text name=\"f").append(fid).append("numLOWminutes\" value=\"").append(lowMinutes).append("\"  size=").append(valSize).append(" maxlength=").append(valSize).append("\n").append("      onFocus=\"f").append(fid).append("numLOWcb.checked=true;\" > minutes \n  ");
  html.   append("  <INPUT type=text name=\"f").append(fid).append("numLOWseconds\" value=\"").append(lowSeconds).append("\"  size=").append(valSize).append(" maxlength=").append(valSize).append("\n").append("      onFocus=\"f").append(fid).append("numLOWcb.checked=true;\" > seconds \n  ");
  html.append("</TD>\n  ");
  html.append("<TD class=BgLight width=20 align=center><I>and</I></TD>\n  ");
  html.append("<TD class=BgShadow nowrap>\n  ");
  html.   append("  <INPUT type=checkbox name=\"f").append(fid).append("numHIcb\" ").append(hiCb).append(" > at most\n  ");
  html.   append("  <INPUT type=text name=\"f").append(fid).append("numHIdays\" value=\"").append(hiDays).append("\"  size=").append(valSize).append(" maxlength=").append(valSize).append("\n").append("      onFocus=\"f").append(fid).append("numHIcb.checked=true;\" > days \n  ");
  html.   append("  <INPUT type=text name=\"f").append(fid).append("numHIhours\" value=\"").append(hiHours).append("\"  size=").append(valSize).append(" maxlength=").append(valSize).append("\n").append("      onFocus=\"f").append(fid).append("numHIcb.checked=true;\" > hours \n  ");
  html.   append("  <INPUT type=text name=\"f").append(fid).append("numHIminutes\" value=\"").append(hiMinutes).append("\"  size=").append(valSize).append(" maxlength=").append(valSize).append("\n").append("      onFocus=\"f").append(fid).append("numHIcb.checked=true;\" > minutes \n  ");
  html.   append("  <INPUT type=text name=\"f").append(fid).append("numHIseconds\" value=\"").append(hiSeconds).append("\"  size=").append(valSize).append(" maxlength=").append(valSize).append("\n").append("      onFocus=\"f").append(fid).append("numHIcb.checked=true;\" > seconds \n  ");
  html.append("</TD>\n");
  html.append("</TR>\n");

  return html.toString();
  }

  /** Transforms all user specified filter parameters contained in reqPar to the internal filter representation low:high.
  * An empty string means that there is no filter for this column.
  * @param fid Each filter must be recognizable by the unique filter id fid
  * @param reqPar Holds all user specified parameters of this filter mode.
  * @param extraPar Contains some parameters: not used here.
  */
  @Override
  public String process(String fid,Map<String,String[]> reqPar, Properties extraPar)
  {
    // Output is "low:high" with either side possibly empty, e.g. "1d:" limits only the lower
    // bound.
    StringBuffer qf = new StringBuffer();
    String prefix = "f"+fid+"num";
    boolean hasLowBound = reqPar.containsKey(prefix + "LOWcb");
    boolean hasHiBound = reqPar.containsKey(prefix + "HIcb");

    if (hasLowBound || hasHiBound)
    {
      if (hasLowBound)
      {
        // The four unit fields are assumed to be posted along with their checkbox; a missing field
        // throws here.
        String lowDays = reqPar.get(prefix+"LOWdays")[0];
        String lowHours = reqPar.get(prefix+"LOWhours")[0];
        String lowMinutes = reqPar.get(prefix+"LOWminutes")[0];
        String lowSeconds = reqPar.get(prefix+"LOWseconds")[0];
        String lowVal =IMTypeDateTimeInterval.getValue(lowDays, lowHours, lowMinutes, lowSeconds);
        qf.append(lowVal);
      }
      qf.append(':');
      if (hasHiBound)
      {
        String hiDays = reqPar.get(prefix+"HIdays")[0];
        String hiHours = reqPar.get(prefix+"HIhours")[0];
        String hiMinutes = reqPar.get(prefix+"HIminutes")[0];
        String hiSeconds = reqPar.get(prefix+"HIseconds")[0];
        String hiVal = IMTypeDateTimeInterval.getValue(hiDays, hiHours, hiMinutes, hiSeconds);
        qf.append(hiVal);
      }
      // Only the ':' was written, meaning both limits produced empty values, so no filter is
      // returned.
      if (qf.length()==1) return "";
    }
    // With neither checkbox set, qf is still empty and an empty string is returned.
    return qf.toString();
  }
}
