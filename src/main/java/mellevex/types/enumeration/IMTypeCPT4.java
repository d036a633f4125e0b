/*
 * Keeps the allowed codes in the static valueRange, read at class load from a newline-separated
 * file under the user's home directory and shared by every instance. writeValues rewrites that
 * file and swaps in the new array. The input side renders a select over those codes, with
 * old-value markup unless EmptyInit is set. convertInputField joins the submitted choices with
 * backslashes and returns them only when they differ from the hidden old value. displayFieldText
 * turns the backslashes back into line breaks.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class IMTypeCPT4
extends mellevex.types.enumeration.IMTypeEnum {

    // read from config file at startup
    static String[] valueRange = new String[0];

    // read from config file at startup
    static {
        // Runs once when the class loads, so the codes are in place before any instance answers
        // enumValues.
        readValues();
    }

    /**
     * StringTokenizer skips empty lines, so blank lines add no entries; when the file text is null
     * or empty, the previous valueRange stays.
     */
    public static void readValues() {
        String values = Helper.readTextFile(System.getProperty("user.home")
                + "/var/conf/cpt4.cfg");
        if (null != values && 0 < values.length()) {
            StringTokenizer st = new StringTokenizer(values, "\n");
            // Counting the tokens first lets the array be sized exactly.
            int len = st.countTokens();
            valueRange = new String[len];
            int i = 0;
            while (st.hasMoreTokens()) {
                valueRange[i] = st.nextToken();
                i++;
            }
        }

    }

    /**
     * A null or empty array changes neither the file nor the in-memory range.
     */
    public static void writeValues(String[] values) {
        if (values == null) return;
        int len = values.length;
        if (0 >= len) return;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            sb.append(values[i]).append('\n');
        }
        Helper.writeTextFile(System.getProperty("user.home") + "/var/conf/cpt4.cfg", sb.toString());
        // The caller's array becomes the live range only after the file has been written.
        valueRange = values;
    }

    public IMTypeCPT4() {
        super();
    }

    public String[] enumValues() {
        return valueRange;
    }

    public void printSelectField(PrintWriter out, String name, String table,
            String accessFilterClause, IMBaseFieldManager fm)
    throws java.io.IOException {
        out.print( "&nbsp;");
    }

    public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager manager, boolean doJS, Session session)
    throws IOException {
        // extraPar is dereferenced here, so it must not be null.
        if (extraPar.containsKey("EmptyInit")) {
            return inputSelect(field, value, valueRange, extraPar, true, false).toString();
        }
        else {
            StringBuffer html = new StringBuffer(inputOldValue(field, value, extraPar, false));
            html.append(inputSelect(field, value, valueRange, extraPar, true, false));
            return html.toString();
        }
    }

    public String convertInputField(Map<String, String[]> parameters, String field, boolean isIface) throws IMException {
        // find out if the field was changed
        String[] newVals = Helper.sortCaseInSensitive(MahagoniToolbox.getValues(parameters, "qe_" + field));

        // here a little problem: if EmptyInit is set, there will be no qe_+field in the request
        // this would mean "qe_"+field == null -> but it should mean "*"
        // also: delete all passed old (hidden) values
        String oldVal;
        // An absent parameter means no update.
        if (newVals == null) {
            return null;
        }

        int num = newVals.length;

        // this is for "delete all values:
        // if (EmptyInit present) OR (one value == "*")
        // then return null
        if ((num == 0) || ((num == 1) && ("*".equals(newVals[0])))) {
            // Zero values, or a single "*", means there is nothing to store.
            return null;
        }

        StringBuffer newValSB = new StringBuffer();
        for (int i = 0; i < num; i++) {
            // Entries equal to "*" are dropped and each remaining entry gets a backslash prefix;
            // sorted {"99213","99214"} becomes "\99213\99214".
            if (!"*".equals(newVals[i])) {
                newValSB.append('\\').append(newVals[i]);
            }
        }

        // Removes the leading backslash, giving "99213\99214".
        String newVal = newValSB.deleteCharAt(0).toString();

        // The "qo_" parameter carries the previously stored value for comparison.
        oldVal = MahagoniToolbox.getValue(parameters, "qo_" + field);

        // if anything changed, set the newVal (else set null == no update)
        if ((oldVal == null) || ((newVal != null) && !newVal.equals(oldVal))) {
            // A new value is returned when there is no old value or the two differ; an equal value
            // yields null, meaning no update.
            return newVal;
        }
        else {
            return null;
        }
    }

    public String displayFieldText(Session session, String value, String colid, Properties extraParams) {
        // null case
        if (value == null) {
            return "";
        }
        // A stored value of "99213\99214" shows as two lines.
        return value.replace('\\', '\n');
    }

    public String displayField(String value, String colid, Result row, Properties extraParams, Session session) {
        // The text is HTML-encoded before display.
        return Helper.htmlEncode(displayFieldText(session, value, colid, extraParams), true, true);
    }

}
