/*
 * Stores a yes/no flag as the strings "0" and "1" and shows them as "no" and "yes" through the
 * shared static STAT_SHORT map, with VALUE_ORDER fixing the option order. input builds a select
 * box whose parameter name "qe_<name>_os" is the same one convertNewValue later reads back, so the
 * two must stay in step. inputField either emits script that selects the matching option or emits
 * the old-value markup followed by that select box. filterSQLClauseAND hands range queries to the
 * numeric filter and all other queries to the parent enum filter.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.types.number.IMTypeNumber;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

public class IMTypeBoolean extends IMTypeEnum {

    /**
     * Filled once by the static block below; both displayText and input read labels from it.
     */
    private static Properties STAT_SHORT = new Properties();

    public static final int INTSTATE_NO = 0;

    public static final int INTSTATE_YES = 1;

    public static final String STATE_NO = "0";

    public static final String STATE_YES = "1";

    static {
        STAT_SHORT.setProperty(STATE_NO, "no");
        STAT_SHORT.setProperty(STATE_YES, "yes");
    }

    /**
     * Puts "no" before "yes"; enumValues returns this same array rather than a copy.
     */
    private static String[] VALUE_ORDER = { STATE_NO, STATE_YES };

    @Override
    public String displayText(Session session, String value) {
        // A missing value counts as "no" rather than producing an empty label.
        if (null == value || value.length() == 0)
            return "no";
        // Trimming makes " 1 " show as "yes"; an unknown value such as "2" also falls back to
        // "no".
        return STAT_SHORT.getProperty(value.trim(), "no");
    }

    @Override
    public String input(String name, String value, boolean doJS,
            Session session, Properties extraPars) throws IOException {
        // This parameter name must match the one convertNewValue looks up.
        String out = "<SELECT name=\"qe_" + name + "_os\">";
        String osName, osValue, sel;
        boolean NBSP = true;
        for (int i = 0; i < VALUE_ORDER.length; i++) {
            osName = VALUE_ORDER[i];
            osValue = STAT_SHORT.getProperty(osName);
            // Uses an exact, untrimmed match, so "1" preselects "yes" while a null value
            // preselects nothing.
            sel = osName.equals(value) ? " SELECTED" : "";
            out += "  <OPTION value=\"" + osName + "\"" + sel + ">"
                    + Helper.htmlEncode(osValue, true) + "\n";

        }
        out += "</SELECT>";
        return out;
    }

    @Override
    public String[] enumValues() {
        return VALUE_ORDER;
    }

    @Override
    public String filterSQLClauseAND(Session session, String vr, String dbName,
            String qf, boolean isCalcField) {
        if (dbName == null || dbName.length() == 0) {
            return "[ empty dbName at FilNum ]";
        }
        if (qf == null || qf.length() == 0) {
            return "[ empty query string at FilNum ]";
        }
        // A colon marks a range such as "0:1", which is sent to the numeric range filter.
        int _Pos = qf.indexOf(':');
        if (_Pos == -1) {
            return super.filterSQLClauseAND(session, vr, dbName, qf,
                    isCalcField);
        } else { // [aa:bb]
            return IMTypeNumber.filterSQLClauseANDNum(dbName, qf);
        }
    }

    @Override
    public String convertNewValue(Session session,
            Map<String, String[]> parameters, String colid) throws IMException {
        // read the value selected in the option box
        String newVal = MahagoniToolbox.getValue(parameters, "qe_" + colid
                + "_os");
        return newVal;
    }

    @Override
    public String inputField(String field, String value, Properties extraPar,
            IMBaseFieldManager manager, boolean doJS, Session session)
            throws IOException {
        if (doJS) {
            // The generated script assumes a form variable f is in scope; it marks the option
            // whose value equals value and then also assigns the field value.
            return "for (i = 0 ; i < f.qe_"
                    + field
                    + ".options.length; i++)\n"
                    + "{\n"
                    + "  if (f.qe_"
                    + field
                    + ".options[i].value == \""
                    + value
                    + "\")\n"
                    + "    f.qe_"
                    + field
                    + ".options[i].selected = true;\n"
                    + "}\n"
                    + "f.qe_"
                    + field
                    + ".value='"
                    + jsConvert(value) + "';\n";
        } else {
            // With EmptyInit the old-value markup is left out and only the select box is returned.
            if (extraPar != null && extraPar.containsKey("EmptyInit"))
                return input(field, value, true, session, extraPar).toString();
            // here an enum select - with old Values (similar to
            // IMTypeNumber.inputfield(...))

            StringBuffer html = new StringBuffer(inputOldValue(field, value,
                    extraPar, false));
            html.append(input(field, value, true, session, extraPar));
            return html.toString();

        }
    }

    @Override
    public void printSelectField(PrintWriter out, String name, String table,
            String accessFilterClause, IMBaseFieldManager fm)
            throws IOException {
        // No search select is offered for this type, only a non-breaking space placeholder.
        out.print("&nbsp;");
    }
}
