/*
 * Patient sex enum with values F, M and O. inputField returns one of two things: a JavaScript
 * snippet that preselects the value in an existing select, or HTML with the old value followed by
 * a select box. With EmptyInit, the old-value part is left out. On modify, the new value is read
 * from the request parameter "qe_" plus the column id. No select field is printed for this type.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

/**
 * Define patient sex tag
 */

public class IMTypePSEX extends IMTypeEnum {

    static String[] valueRange = {
            "F", "M", "O"
    };

    public IMTypePSEX() {
    }

    /**
     * array of possible enum strings
     */
    @Override
    public String[] enumValues() {
        return valueRange;
    }

    @Override
    public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager manager, boolean doJS, Session session)
            throws IOException {

        Helper.DEBUG("IMTypePSEX.inputField", "called");

        // The script relies on a form variable f and the select "qe_" plus the field; it selects
        // the matching option, then also sets the select's value directly.
        if (doJS == true) {
            return "for (i = 0 ; i < f.qe_" + field + ".options.length; i++)\n" +
                    "{\n" +
                    "  if (f.qe_" + field + ".options[i].value == '" + jsConvert(value) + "')\n" +
                    "    f.qe_" + field + ".options[i].selected = true;\n" +
                    "}\n" +
                    "f.qe_" + field + ".value='" + jsConvert(value) + "';\n";

        }

        // extraPar may be null here and is then treated as having no EmptyInit.
        if ((extraPar != null) && extraPar.containsKey("EmptyInit"))
            return inputSelect(field, value, valueRange, extraPar, true, false).toString();
        else {
            // The old-value part comes before the select so both are submitted together.
            StringBuffer html = new StringBuffer(inputOldValue(field, value, extraPar, false));

            html.append(inputSelect(field, value, valueRange, extraPar, true, false));

            return html.toString();
        }
    }

    /**
     * Not used here
     */
    @Override
    public void printSelectField(PrintWriter out, String name, String table,
                                 String accessFilterClause, IMBaseFieldManager fm)
            throws IOException {
        // Prints only a non-breaking space, so no select field exists for this type.
        out.print("&nbsp;");
    }

    /**
     * Retrieve the new value from the parameter array and return it.
     *
     * @param HTTP_text             The modify request's parameters
     * @param colid
     * @return The new value.
     */
    @Override
    public String convertNewValue(Session session, Map<String, String[]> HTTP_text,
                                  String colid)
            throws IMException {
        // Reads a single value of the "qe_" plus column id parameter; no mapping or checking is
        // applied.
        String newVal = MahagoniToolbox.getValue(HTTP_text, "qe_" + colid);

        return newVal;
    }
}
