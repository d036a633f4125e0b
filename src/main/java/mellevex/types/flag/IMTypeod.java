/*
 * Handles a days-of-week flag whose value is a string of the digits 1 to 7, meaning Monday to
 * Sunday. The static DAYS table maps each digit to a localized day name when the class loads, and
 * DAY_ORDER fixes the order used for the enum range and the checkbox grid. Display joins the day
 * names with newlines or " ; ". Input renders a checkbox grid INPUT_COLS wide with each box named
 * <name>_r, and convertNewValue concatenates the checked digits back into the stored string.
 */
package mellevex.types.flag;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * Flag: days of week.
 **/
public class IMTypeod extends IMTypeFlag {

    // -----------------------------------------------------------------------
    private static Properties DAYS = new Properties();
    /**
     * Names are localized once, at class initialization, and then reused for every later call.
     */
    static
    {
        DAYS.setProperty("1", LocalizedMessage.getSimpleMessage ("IMTYPEOD_MON"));
        DAYS.setProperty("2", LocalizedMessage.getSimpleMessage ("IMTYPEOD_TUE"));
        DAYS.setProperty("3", LocalizedMessage.getSimpleMessage ("IMTYPEOD_WED"));
        DAYS.setProperty("4", LocalizedMessage.getSimpleMessage ("IMTYPEOD_THU"));
        DAYS.setProperty("5", LocalizedMessage.getSimpleMessage ("IMTYPEOD_FRI"));
        DAYS.setProperty("6", LocalizedMessage.getSimpleMessage ("IMTYPEOD_SAT"));
        DAYS.setProperty("7", LocalizedMessage.getSimpleMessage ("IMTYPEOD_SUN"));
    }
    /**
     * This order also drives the checkbox layout and the enumValues result.
     */
    private static String[] DAY_ORDER = {"1", "2", "3", "4", "5", "6", "7"};
    private final static int INPUT_COLS = 3;

    //-----------------------------------------------------------------------
    /** Show day names, one per line: 1,2,3 -> Mon, Tue, Wed */
    @Override
    public String displayLongText( Session session, String value) {
        if(null == value || 0 == value.length ())
            return "";

        String res = "";
        // Output follows the characters of value, not DAY_ORDER. Unknown characters are skipped
        // and repeats are repeated, so "3x1" gives Wed then Mon.
        for( int i = 0; i < value.length(); i++ )
        {
           String dayName =  DAYS.getProperty (String.valueOf (value.charAt (i)));
           if(null != dayName)
               res += "\n" + dayName;
        }

        if (!"".equals(res)) {
            res = res.substring (1);
        }
        return res;
   }

    @Override
    public String displayText( Session session, String value) {
         // Same lookup as displayLongText, but the names are joined on one line.
         if(null == value || 0 == value.length ())
             return "";

         String res = "";
         for( int i = 0; i < value.length(); i++ )
         {
            String dayName =  DAYS.getProperty (String.valueOf (value.charAt (i)));
            if(null != dayName)
                res += " ; " + dayName;
         }

         if (!"".equals(res)) {
             // substring(3) removes exactly the leading three-character " ; " separator.
             res = res.substring (3);
         }
         return res;

    }


    // -----------------------------------------------------------------------
    @Override
    public String input (String name, String value, boolean doJS,  Session session, Properties extraPars)
             throws IOException
    {
        // extraPars must be non-null because getProperty is called on it directly.
        boolean shouldRefresh = "true".equals(extraPars.getProperty("refresh"));

        StringBuffer out = new StringBuffer("<table border=0 width=\"100%\">\n");
        String refresh = shouldRefresh ? " onChange='refresh(self.document.saveForm, this)'" : "";
        String fieldName = name;
        // The qi_ prefix is stripped only for the hidden qo_ field and registerInput. The
        // checkboxes keep the full name, which convertNewValue expects.
        if (fieldName.startsWith("qi_")) {
            fieldName=fieldName.substring(3);
        }

        // When there is no value, Monday to Friday are checked and a hidden qo_<field> marker with
        // value X is emitted. That marker is written only in this case.
        if (value == null) {
            // no value yet: preselect Monday to Friday
            value = "12345";
            out.append("<input name=\"qo_"+fieldName+"\" value=\"X\" type=\"hidden\">\n");
        }

        // Ceiling division: 7 days in 3 columns gives 2 + 1 = 3 rows.
        int rows=DAY_ORDER.length / INPUT_COLS + (((DAY_ORDER.length % INPUT_COLS) == 0) ? 0 : 1);
        int x=0;
        for (int i=0; i < rows; i++) {
            out.append("<tr>\n");
            // The x bound ends the last row early, so row three holds only the seventh day.
            for (int j=0; j< INPUT_COLS && x < DAY_ORDER.length; j++) {
                out.append("<td>\n");
                try {
                    // In this loop, i*INPUT_COLS+j equals x while no cell has failed.
                    String urN = DAY_ORDER[i * INPUT_COLS+j];
                    String urV = Helper.htmlEncode(DAYS.getProperty(urN));

                    // Membership is tested by indexOf, so the position of a digit in value does
                    // not matter: "135" checks Mon, Wed and Fri.
                    String chk = (-1 == value.indexOf(urN)) ? "" : " CHECKED";

                    out.append("<INPUT type=\"checkbox\" name=\"" + name + "_r\" id=\"" + name + x
                                + "\" value=\"" + urN + "\"" + chk + refresh + "> "
                                + urV + "\n");

                    x++;
                }
                catch (Throwable th) {
                    out.append( "&nbsp;\n");
                    Helper.DEBUG("IMTypeod::input", "Exception: "+ Helper.toString(th));
                }
                out.append("</td>\n");
            }
            out.append("</tr>\n");
        }
        out.append("</table>");
        // Registers the field with the client script under its stripped name and the type "od".
        out.append("<script language=javascript>registerInput(\"" + fieldName + "\", \"od\");</script>\n");

        return out.toString();
    }

    // -----------------------------------------------------------------------
    /** Convert request parameters into field value from new-value (init) form. */
    @Override
    public String convertNewValue(Session session, Map<String, String[]> parameters, String colid)
            throws IMException {
        // Reads qi_<colid>_r, which matches the checkbox names only when input was called with
        // name "qi_"+colid.
        String[] vals = MahagoniToolbox.getValues(parameters, "qi_"+colid+"_r");
        StringBuffer result = new StringBuffer("");

        // With no box checked the result is ""; otherwise the values are appended in submitted
        // order, without validation or de-duplication.
        if(vals != null) {
          for ( int i = 0; i < vals.length; i++) {
            result.append(vals[i]);
          }
        }
        return result.toString();
    }

    // -----------------------------------------------------------------------
    @Override
    public String[] enumValues() {
        // Callers receive the shared static array itself.
        return DAY_ORDER;
    }
}
