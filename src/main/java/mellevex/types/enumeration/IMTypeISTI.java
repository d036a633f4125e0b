/*
 * Translates report status ids (CREATED, RECORDED, TRANSCRIBED, APPROVED) to numeric main statuses
 * "50", "60", "80" and "100" and back. It shows them through the "st" type's display text and
 * builds a radio group that offers only the current status and those after it. For data-set
 * modification output it writes the legacy value, a numeric STAT entry and two report flags. The
 * forward Properties and the reverse map are kept in step by hand.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.LDSRecord;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class IMTypeISTI extends IMTypeEnum {

  /**
   * Id to numeric status; lookups pass a default, so an unmapped key yields that default instead
   * of null.
   */
  private static Properties STATUS_ID_2_MAIN_STATUS;

  static{
    STATUS_ID_2_MAIN_STATUS = new Properties();
    STATUS_ID_2_MAIN_STATUS.setProperty( "CREATED", "50" );
    STATUS_ID_2_MAIN_STATUS.setProperty( "RECORDED", "60"  );
    STATUS_ID_2_MAIN_STATUS.setProperty( "TRANSCRIBED", "80"  );
    STATUS_ID_2_MAIN_STATUS.setProperty( "APPROVED", "100" );
  }

  /**
   * Maps the numeric statuses back to their status ids.
   */
  public final static Map<String, String> MAIN_STATUS_2_STATUS_ID;

  static {
    Map<String, String> tmpMap = new HashMap<>();

    tmpMap.put("50", "CREATED");
    tmpMap.put("60", "RECORDED");
    tmpMap.put("80", "TRANSCRIBED");
    tmpMap.put("100", "APPROVED");

    // Read-only view of the reverse map, so callers of the public field cannot change it.
    MAIN_STATUS_2_STATUS_ID = Collections.unmodifiableMap(tmpMap);
  }

  /**
   * Resolved once at class load and cast; every status label shown by this class comes from this
   * type's display of the numeric value.
   */
  private static IMTypest TYPE_ST = (IMTypest) getTypeFor("st");

  /**
   * Order of the radio buttons; the last entry is the final status that disable_final affects.
   */
  private static String[] VALUE_ORDER_INT = new String[]{
      "50", "60", "80", "100"
  };

  private static String[] VALUE_ORDER = new String[]{
      "CREATED", "RECORDED", "TRANSCRIBED", "APPROVED"
  };


  public IMTypeISTI() { }

  @Override
  public String displayText(Session session, String value) {
    String v = value;
    // Null or empty counts as CREATED, so it shows the label for "50"; an unmapped value such as
    // "80" passes through unchanged and is shown directly.
    if (null == v || v.length() == 0) v = "CREATED";
    String stValue = STATUS_ID_2_MAIN_STATUS.getProperty( v, v );
    return TYPE_ST.display(session, stValue );
  }


  public String input(Session session, String name, String value, boolean disable_final, boolean final_enabled, boolean horizontal) {

    // Once the current status is reached, every later status becomes a selectable radio; earlier
    // ones are plain disabled text unless final_enabled is true. Example: value "RECORDED",
    // final_enabled false gives 50 disabled, 60 checked, 80 and 100 selectable.
    boolean wasChecked = final_enabled;
    String i = "<INPUT TYPE=RADIO NAME=\""+name+"\" VALUE=\"";
    StringBuffer html = new StringBuffer("<TABLE border=0>");

    // Accepts either an id or a numeric value; value must not be null, as it is used as the lookup
    // key.
    String v = STATUS_ID_2_MAIN_STATUS.getProperty( value, value );

    if (horizontal)
      html.append("<TR>");

    for (int j = 0; j < VALUE_ORDER_INT.length; j++) {

      if (!horizontal)
        html.append("<TR>");

      html.append("<TD>\n");
      String txt= TYPE_ST.display(session, VALUE_ORDER_INT[j]);

      // With disable_final, the last status is shown as disabled text unless it is the current
      // one.
      if (disable_final && j == VALUE_ORDER_INT.length-1)
        wasChecked = false;

      if (v.equals(VALUE_ORDER_INT[j])) {

        // Hidden "_orig" field keeps the status shown on load, registered below with
        // registerHidden.
        html.append("<INPUT TYPE=HIDDEN NAME=" + name + "_orig id=" + name + "_orig value=\"" + VALUE_ORDER_INT[j] + "\">\n");
        html.append(i + VALUE_ORDER_INT[j] + "\" id=\""+name+"_"+VALUE_ORDER_INT[j]+"\" CHECKED></TD>\n<TD> " + txt);
        wasChecked = true;
      }
      else if (wasChecked) {
        html.append(i + VALUE_ORDER_INT[j] + "\" id=\""+name+"_"+VALUE_ORDER_INT[j]+"\"> </TD>\n<TD> " + txt);
      }
      else {
        html.append("&nbsp;</TD><TD><span class=FontDisabled>" + txt+"</span>");
      }

      if (horizontal)
        html.append("&nbsp;&nbsp;");

      html.append("</TD>");

      if (!horizontal)
        html.append("</TR>");

      html.append("\n");
    }

    if (horizontal)
      html.append("</TR>");

    html.append("</TABLE><script language=javascript>registerInput(\""+name+"\",\"statid\"); \nregisterHidden('"+name+"_orig');\n</script>\n");

    return html.toString();
  }

  /**
   * Null or any unmapped id gives "0".
   */
  public static String getPBStatus(String value) {
    if( value == null ) {
      return "0";
    } else {
      return STATUS_ID_2_MAIN_STATUS.getProperty( value, "0" );
    }
  }

  /**
   * Null or any unknown numeric status maps to CREATED.
   */
  public static String getStatusFromPBStatus(String value) {
    if (null == value || !MAIN_STATUS_2_STATUS_ID.containsKey(value))
      return "CREATED";
    else
      return MAIN_STATUS_2_STATUS_ID.get(value);
  }

  @Override
  public String[] enumValues() {
    return VALUE_ORDER;
  }

  /**
   * Writes CompletionFlag and VerificationFlag as two CS entries, each value escaped against the
   * closing bracket.
   */
  void writeSRFlags(Writer out, boolean isComplete, boolean isVerified)
          throws IOException {
    writeDSModTag(out, "(0040,a491)", "CS");
    out.write(" [");
    writeEscapeDSString(out, isComplete ? "COMPLETE" : "PARTIAL", ']');
    out.write("] # CompletionFlag\n");

    writeDSModTag(out, "(0040,a493)", "CS");
    out.write(" [");
    writeEscapeDSString(out, isVerified ? "VERIFIED" : "UNVERIFIED", ']');
    out.write("] # VerificationFlag\n");
  }

  @Override
  public void writeDSModEntry(
          Writer out, String colid, String value, IMBaseFieldManager fm, LDSRecord record)
          throws IOException {

    ReportStatus reportStatus = new ReportStatus(value, true);
    // An invalid status writes nothing at all, not even the legacy value.
    if (!reportStatus.isValid())
      return;

    // The legacy form goes under this column, then the numeric status under "STAT" via a fresh
    // STAT type.
    super.writeDSModEntry(out, colid, reportStatus.getLegacy(), fm, record);

    new IMTypeSTAT().writeDSModEntry(
            out, "STAT", "" + reportStatus.getStatus(), fm, record);

    // Thresholds checked from highest down: at or above the last range value gives
    // COMPLETE/VERIFIED, at or above the approvable value COMPLETE/UNVERIFIED, else
    // PARTIAL/UNVERIFIED.
    if (reportStatus.getStatus() >= IMTypeos.getLastEPRangesAssignValue())
      writeSRFlags(out, true, true);
    else if (reportStatus.getStatus() >= IMTypeos.getApprovableEPRangesAssignValue())
      writeSRFlags(out, true, false);
    else
      writeSRFlags(out, false, false);
  }
}
