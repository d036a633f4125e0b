/*
 * Handles a two-valued yes/no field whose stored values are the strings "yes" and "no". For
 * display, a value is mapped to a message key and localized. For editing, it renders either an
 * HTML select or a script that sets an existing select, and it reads the submitted value back from
 * the "qe_" request parameter. The value range and the display labels are kept in the same
 * no-then-yes order so options and labels line up. Static helpers convert between the stored
 * strings and booleans.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

/**
 * Boolean value: [yes/no]
 */
public class IMTypeyn extends IMTypeEnum {

    // -----------------------------------------------------------------------
    /** json value representing TRUE value */
    public final static String YES = "yes";
    /** json value representing FALSE value */
    public final static String NO = "no";
    /**
     * The order NO, YES matters: inputField pairs this array index by index with its localized
     * labels, so option 0 must be "no".
     */
    static String[] valueRange = { NO , YES};
    private static Properties STAT_SHORT = new Properties ();
    static
    {
        // Maps each stored value to the message key that displayText localizes.
        STAT_SHORT.setProperty (NO, "termNO");
        STAT_SHORT.setProperty (YES, "termYES");
    }
    // -----------------------------------------------------------------------
    @Override
    public String[] enumValues() {
        return valueRange;
    }

    @Override
    public String displayText( Session session, String value) {
        // A null or empty value shows a dash instead of a term.
        if(null == value || 0 == value.length ())
            return "-";

        // The lookup is trimmed and exact, so any other value, such as "YES" or "maybe", falls
        // back to termNO and is shown as no.
        String res = STAT_SHORT.getProperty (value.trim (), "termNO");

        return LocalizedMessage.getSimpleMessage(res);

    }

    @Override
    public String input (String name, String value, boolean doJS,  Session session, Properties extraPars)
    throws IOException
    {
         TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get (TableBrokerFacade.Caller);
        // The substring(3) call drops a three-character prefix, so "qi_ACTV" becomes field "ACTV".
        // The name must be at least three characters long.
        return inputField (name.substring(3), value, extraPars, tb.getDefaultFieldManager(), doJS, session);
    }

    /** input HTML for Field. */
    @Override
    public String inputField( String field, String value, Properties extraPar, IMBaseFieldManager manager , boolean doJS,  Session session)
        throws IOException
    {
         Helper.DEBUG("IMTypeyn.inputField", "NEWcalled2");
         // With doJS the result is script, not HTML: it selects the option of form element
         // f.qe_<field> matching the value, then sets its value. It relies on a variable f already
         // existing in the surrounding script.
         if(doJS)
         {
             return "for (i = 0 ; i < f.qe_"+ field+".options.length; i++)\n" +
                     "{\n" +
                     "  if (f.qe_"+field+".options[i].value == '" + jsConvert(value) +"')\n" +
                     "    f.qe_"+ field +".options[i].selected = true;\n" +
                     "}\n" +
                     "f.qe_"+ field +".value='" + jsConvert(value) +"';\n";

         }
         // Labels are built in the same index order as valueRange.
         String[] dispValueRange = {LocalizedMessage.getSimpleMessage("termNO"), LocalizedMessage.getSimpleMessage("termYES")};
         // The mere presence of the EmptyInit key, whatever its value, omits the inputOldValue
         // output and returns the select alone.
         if (extraPar != null && extraPar.containsKey("EmptyInit")) {
             return inputSelect( field, value, valueRange, dispValueRange, extraPar, false, false).toString ();
         }
         // Otherwise the inputOldValue markup is placed before the select.
         StringBuffer html = new StringBuffer(inputOldValue(field, value, extraPar, false));
         html.append( inputSelect( field, value, valueRange, dispValueRange, extraPar, false, false ));
         return html.toString ();
    }

    // -----------------------------------------------------------------------
    /** Print table field into select. */
    @Override
    public void printSelectField( PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm )
        throws IOException
    {
        // This type offers no select-list column and prints only a non-breaking space.
        out.print ("&nbsp;");
    }
    // -----------------------------------------------------------------------
    /** Convert request parameters into field value from new-value (init) form. */
    @Override
    public String convertNewValue( Session session, Map<String, String[]> parameters, String colid)
        throws IMException
    {
        // The submitted value is returned as is, without checking it against valueRange.
        String newVal = MahagoniToolbox.getValue(parameters, "qe_"+ colid);

        return newVal;
    }

    // -----------------------------------------------------------------------
    /** convert JSON value String[yes/no] to boolean */
    public static boolean stringToValue(String value) {
        // The comparison is case-sensitive, so null, "Yes" or anything but exactly "yes" gives
        // false.
        return YES.equals(value);
    }

    /** convert boolean to JSON value String[yes/no] */
    public static String valueToString(boolean value) {
        return value ? YES : NO;
    }
}
