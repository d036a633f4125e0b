/*
 * Hang-state enum whose stored codes "-100", "-30" and "5" are shown as "None", "Checked In" and
 * "Checked Out". displayText turns a stored code into its label, and input renders an HTML SELECT
 * named "qe_<name>_os" whose choices can be narrowed for non-admin users. convertNewValue reads
 * the posted value back under that same parameter name. inputField either emits JavaScript that
 * preselects an option or builds the edit HTML around input. Filters that contain a colon use the
 * numeric SQL filter; all other filters use the enum filter.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.types.number.IMTypeNumber;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 *	Displays hang state
 */
public class IMTypehs extends IMTypeEnum {
	/**
	 * Maps each state code to its display label and is filled once by the static block; input and
	 * displayText both read it.
	 */
	private static Properties STAT_SHORT = new Properties();
	
	/**
	 * The int constants carry the same numbers as the String codes below, which are the form
	 * actually stored and compared.
	 */
	public static final int INTSTATE_NONE = -100;
	public static final int INTSTATE_CHECKEDIN = -30;
	public static final int INTSTATE_CHECKEDOUT = 5;

	public static final String STATE_NONE = "-100";
	public static final String STATE_CHECKEDIN = "-30";
	public static final String STATE_CHECKEDOUT = "5";
	
	static {
		STAT_SHORT.setProperty(STATE_NONE, "None");
		STAT_SHORT.setProperty(STATE_CHECKEDIN, "Checked In");
		STAT_SHORT.setProperty(STATE_CHECKEDOUT, "Checked Out");
	}
	/**
	 * Sets the order of the options in input and is the array returned by enumValues.
	 */
	private static String[] VALUE_ORDER = {STATE_NONE, STATE_CHECKEDIN, STATE_CHECKEDOUT};

	/**
	 * A null or empty value shows "None", and so does any trimmed code that is not in the map; for
	 * example " 5 " is trimmed to "5" and shows "Checked Out".
	 */
	public String displayText(Session session, String value) {
		if (null == value || value.length() == 0) {
			return "None";
		} else {
			value = value.trim();
			return STAT_SHORT.getProperty(value, "None");
		}
	}

    /**
     * Admin users always see all three options. A non-admin with extraPars "restricted"="true"
     * sees only the current value, or only "-100" when value is null. The option equal to value
     * gets SELECTED, so a null value selects nothing.
     */
    public String input(String name, String value, boolean doJS, Session session, Properties extraPars) throws IOException {
        String out = "<SELECT name=\"qe_" + name + "_os\">";
        boolean isRestricted  = false;
        boolean hasAdminRight = session.getRights().hasAdminRight();

        if (!hasAdminRight && extraPars != null) {
            String val_old =  extraPars.getProperty("restricted");
            if ("true".equals(val_old)) {
                isRestricted = true;
            }
        }

        for (int i = 0; i < VALUE_ORDER.length; i++) {
        	boolean NBSP = true;
			String osName  = VALUE_ORDER[i];
			String osValue = STAT_SHORT.getProperty(osName); 

            if (isRestricted &&   // restricted for non Admin: only the empty value in a new row or the unchanged value may be chosen
                 !(
                     (value == null && osName.equals(STATE_NONE)) ||  // may set empty value in new row only
                      osName.equals(value)  // value is unchanged
                 ))
            {
                continue;  // value is not allowed and skipped
            }
        	
			// The comparison is exact and untrimmed, so a stored " 5" would leave every option
			// unselected.
			String sel = osName.equals(value)? " SELECTED": "";
			out += "  <OPTION value=\"" + osName + "" + "\"" + sel + ">" + Helper.htmlEncode(osValue, NBSP) + "\n";
        }
        
        out += "</SELECT>";
        return out;
    }

    /**
     * Empty arguments give a bracketed message in place of an SQL clause.
     */
    public String filterSQLClauseAND(Session session, String vr, String dbName, String qf, boolean isCalcField) {
        if (dbName == null || dbName.length() == 0) {
            return "[ empty dbName at FilNum ]";
        }
        if (qf == null || qf.length() == 0) {
            return "[ empty query string at FilNum ]";
        }

        // A query containing a colon, such as "-30:5", goes to the numeric filter; any other query
        // uses the enum filter.
        int _Pos = qf.indexOf(':');
        if (_Pos == -1) {
            return super.filterSQLClauseAND(session, vr, dbName, qf, isCalcField);
        } else {
            return IMTypeNumber.filterSQLClauseANDNum(dbName, qf);
        }

    }

    public String[] enumValues() {
    	return VALUE_ORDER;
    }
    
	/**
	 * The selection column shows only a non-breaking space for this type.
	 */
	public void printSelectField (java.io.PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm) throws IOException {
		out.print("&nbsp;");
	}

	public String convertNewValue(Session session, Map<String, String[]> parameters, String colid) throws IMException {
		// The parameter name carries the "_os" suffix so that it matches the SELECT name built in
		// input.
		String newVal = MahagoniToolbox.getValue(parameters, "qe_" + colid + "_os");
		return newVal;
	}
    
    /**
     * With doJS, returns script that marks the option equal to the escaped value as selected and
     * then assigns that value to the field.
     */
    public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager manager, boolean doJS, Session session) throws IOException {
		if (doJS) {
			return   "for (i = 0 ; i < f.qe_" + field + ".options.length; i++)\n"
				+"{\n"
				+"  if (f.qe_" + field + ".options[i].value == '" + jsConvert(value) + "')\n"
				+"    f.qe_" + field + ".options[i].selected = true;\n"
				+"}\n"
				+"f.qe_" + field + ".value='" + jsConvert(value) + "';\n";
		}

    	// The "EmptyInit" key only needs to be present, whatever its value, to leave out the
    	// old-value HTML that otherwise comes before the SELECT.
    	if (extraPar != null && extraPar.containsKey("EmptyInit")) {
			return input(field, value, true, session, extraPar).toString();
		} else {
			StringBuffer html = new StringBuffer(inputOldValue(field,value,extraPar,false ));
			html.append(input(field, value, true, session, extraPar));
			return html.toString();
		}
    	
    }

}
