package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 *
 *	This class implements the priority data type
 *
 */

public class IMTypepr extends IMTypeEnum {

    // the display properties
    protected static Properties DISPLAY_PROPERTIES=new Properties();

    // the sql properties
    protected static Properties SQL_PROPERTIES=new Properties();

    // the properties to convert entries from request table
    protected static Properties PROCEDURE_PROPERTIES=new Properties();

    // the value order
    protected static String[] VALUE_ORDER={	"10",
                                           "20",
                                           "30"
                                          };

    static {
        // Display keys cover both the symbolic names and the numeric SQL codes, so a value reads
        // the same whether it is stored as "HIGH" or "10".
        DISPLAY_PROPERTIES.setProperty("HIGH",	"IMTYPEPR_HIGH");
        DISPLAY_PROPERTIES.setProperty("MED",	"IMTYPEPR_MEDIUM");
        DISPLAY_PROPERTIES.setProperty("LOW",	"IMTYPEPR_LOW");

        // consider the numeric values too
        DISPLAY_PROPERTIES.setProperty("10",	"IMTYPEPR_HIGH");		// HIGH
        DISPLAY_PROPERTIES.setProperty("20",	"IMTYPEPR_MEDIUM");		// MEDIUM
        DISPLAY_PROPERTIES.setProperty("30",	"IMTYPEPR_LOW");		// LOW

        // Maps each symbolic name and each numeric code to the numeric SQL code; the numeric
        // entries map to themselves so convertSQL can be applied again to a value it already
        // produced.
        SQL_PROPERTIES.setProperty("HIGH",	"10");
        SQL_PROPERTIES.setProperty("MED",	"20");
        SQL_PROPERTIES.setProperty("LOW",	"30");

        // consider the numeric values too
        SQL_PROPERTIES.setProperty("10",	"10");			// HIGH
        SQL_PROPERTIES.setProperty("20",	"20");			// MEDIUM
        SQL_PROPERTIES.setProperty("30",	"30");			// LOW

        // Procedure priorities collapse onto the three study names: "STAT" becomes HIGH and
        // "ROUTINE" becomes MED. Keys are case sensitive.
        PROCEDURE_PROPERTIES.setProperty("STAT",	"HIGH");
        PROCEDURE_PROPERTIES.setProperty("HIGH",	"HIGH");
        PROCEDURE_PROPERTIES.setProperty("MEDIUM",	"MED");
        PROCEDURE_PROPERTIES.setProperty("ROUTINE",	"MED");
        PROCEDURE_PROPERTIES.setProperty("LOW",		"LOW");
    }



    /**
     * Returns <code>true</code> for the priority <code>HIGH</code> or its SQL value.
     */

    public static boolean isHighPriority(String value) {
        // Accepts either "HIGH" or "10"; any other value, including null, yields false.
        return "10".equals(SQL_PROPERTIES.getProperty(value));
    }

    /**
     * Returns proper display string for the specified value.
     */
    @Override
    public String displayText(Session session,String value) {
        // Null or empty input shows the MED label rather than an empty string.
        if ((null == value) || value.length() == 0) {
            // set default value for null
            return LocalizedMessage.getSimpleMessage(DISPLAY_PROPERTIES.getProperty("MED"));
        }
        // convert inputValue to priority if read from procedure table
        String tValue = PROCEDURE_PROPERTIES.getProperty(value,value);

        // Unknown values fall back to the MED label, so a stored value outside the known set still
        // shows as medium.
        String disp = DISPLAY_PROPERTIES.getProperty(tValue, DISPLAY_PROPERTIES.getProperty("MED"));

        return LocalizedMessage.getSimpleMessage(disp);
    }

    /**
     * Returns complete input field for the specified value.
     * @param extraPars may include <code>"enforceBlankInit"=="true"</code> to add a preselected blank option instead of the default value
     */
    @Override
    public String input(String name,String value, boolean doJS, Session session, Properties extraPars) throws IOException {

        // A "qi_" prefix is removed for the element id and the registerInput call, but the
        // submitted name keeps it and gets a "_pr" suffix.
        String plainName = name.startsWith("qi_") ? name.substring(3) : name;

        // add support for "enforceBlankInit"
        boolean forceBlank = extraPars != null && "true".equals(extraPars.getProperty("enforceBlankInit"));

        int i;
        StringBuilder out = new StringBuilder(
            "<SELECT id=\"" + plainName + "\" name=\"" + name + "_pr\">\n");

        // With no forced blank, an empty value preselects "20", so the form always submits a
        // priority.
        if (!forceBlank) {
            if ((value == null) || ("".equals(value)))
                value = SQL_PROPERTIES.getProperty("MED");
        }

        if (forceBlank) {
           out.append("  <OPTION value=\"\" selected>- - -</option>\n");
        }

        // Options are emitted in VALUE_ORDER, so the submitted values are always the numeric codes
        // and never "HIGH", "MED" or "LOW".
        for (i=0;i<VALUE_ORDER.length;i++) {
            final boolean NBSP=true;
            String stName=VALUE_ORDER[i];
            String stValue=LocalizedMessage.getSimpleMessage(DISPLAY_PROPERTIES.getProperty(stName));
            String sel=stName.equals(value)?" SELECTED":"";
            out.append("  <OPTION value=\""+stName+"\""+sel+">"+Helper.htmlEncode(stValue,NBSP)+"</option>\n");
        }

        out.append("</SELECT><script language=javascript>registerInput(\"" + plainName + "\", \"select\");</script>");

        return out.toString();
    }

    /**
     * Returns internal String representation of the submitted value.
     */
    @Override
    public String convertInput(Properties prp) {
        StringBuffer result=new StringBuffer();

        // Concatenates every property value in enumeration order; with the single "pr" entry built
        // by convertNewValue, the result is just that value.
        for (Enumeration<?> e = prp.propertyNames(); e.hasMoreElements();) {
            String prpName=(String)e.nextElement();
            String prpValue=prp.getProperty(prpName);
            result.append(prpValue);
        }

        return result.toString();
    }

    /**
     * Converts the submitted value.
     */
    @Override
    public String convertNewValue(Session session,Map<String, String[]> parameters,String name) {
        Properties prp=new Properties();
        prp.setProperty("pr",getParameterValue(parameters,name,"pr"));
        return convertInput(prp);
    }

    /**
     * Returns HL7 file xml tag value.
     */
    @Override
    protected String createModFileTag(String tag,String vr,String value) {
        return "";
    }

    @Override
    public void printSelectField(PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm) throws IOException {
        out.print("&nbsp;");
    }

    @Override
    public String convertSQL(String value) {
        // Blank or whitespace-only input is stored as "20".
        if (null == value || value.trim().length() == 0) {
            return SQL_PROPERTIES.getProperty("MED");
        }

        // convert inputValue to priority if read from procedure table
        String tValue = PROCEDURE_PROPERTIES.getProperty(value,value);

        // Unknown values are stored as "20" instead of being rejected.
        return SQL_PROPERTIES.getProperty(tValue,SQL_PROPERTIES.getProperty("MED"));
    }

    /**
     * Returns the default values.
     */
    @Override
    public String[] enumValues() {
        return VALUE_ORDER;
    }

    /**
     * Compares the study priority with the procedure priority and returns the higher one.
     * Differing priorities that are both not HIGH result in MED.
     */
    public	static	String	getMaxPriority(String studyPr, String procedurePr) {
        // if proc priority == null return study pr
        if (procedurePr == null) return (studyPr == null) ? "MED" : studyPr;

        // map the procedure priority to HIGH, MED or LOW; unknown values become MED
        String convPr = PROCEDURE_PROPERTIES.getProperty(procedurePr,"MED");

        // if study priority is null or equals procedure priority return the procedure priority,
        // otherwise HIGH wins over everything else
        if (studyPr != null && !studyPr.equals(convPr)
            && (studyPr.equals("HIGH") || convPr.equals("HIGH"))) {
            // HIGH wins whenever the two priorities differ and either one is HIGH.
            return "HIGH";
        } else if (studyPr != null && !studyPr.equals(convPr)) {
            // Differing non-HIGH priorities give MED, so LOW combined with MED gives MED, and an
            // unknown procedure priority combined with a study LOW also gives MED.
            return "MED";
        } else {
            return convPr;
        }
    }

}
