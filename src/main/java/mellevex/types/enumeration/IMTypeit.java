/*
 * ICD code-version enum with exactly two fixed choices, "ICD9" and "ICD10". The edit HTML is a
 * select over those values, or JavaScript that preselects the stored one. The posted value is read
 * back from the "qe_<colid>" request parameter.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * Displays the ICD code version.
 */
public final class IMTypeit extends IMTypeEnum {

	/**
	 * The array is public and mutable, and enumValues hands out this same instance.
	 */
	public static final String[] values = {"ICD9", "ICD10"};

	public String[] enumValues() {
		return values;
	}

	/**
	 * With doJS, returns script that selects the matching option and sets the field value;
	 * otherwise returns select HTML.
	 */
	public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager manager, boolean doJS, Session session) throws IOException {
		if (doJS) {
			return "for (i = 0 ; i < f.qe_" + field + ".options.length; i++)\n"
					+"{\n"
					+"  if (f.qe_" + field + ".options[i].value == '" + jsConvert(value) + "')\n"
					+"    f.qe_" + field + ".options[i].selected = true;\n"
					+"}\n"
					+"f.qe_" + field + ".value='" + jsConvert(value) + "';\n";
		}

		// If "EmptyInit" is present, the old-value HTML is left out.
		if (extraPar != null && extraPar.containsKey("EmptyInit")) {
			return inputSelect(field, value, values, extraPar, false, false).toString();
		} else {
			StringBuffer html = new StringBuffer(inputOldValue(field,value,extraPar,false ));
			html.append(inputSelect(field, value, values, extraPar, false, false));
			return html.toString();
		}
	}

	public void printSelectField (java.io.PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm) throws IOException {
		out.print("&nbsp;");
	}

	/**
	 * Returns the posted value as sent; it is not checked against the two allowed codes.
	 */
	public String convertNewValue(Session session, Map<String, String[]> parameters, String colid) throws IMException {
		String newVal = MahagoniToolbox.getValue(parameters, "qe_" + colid);
		return newVal;
	}

}
