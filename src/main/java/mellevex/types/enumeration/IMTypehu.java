/*
 * Hub-selection enum whose choices are the hubs that DotcomConfig lists for this device. The list
 * is loaded again on every enumValues or inputField call, so it follows configuration changes. The
 * result is stored in a static array that all instances share. The edit HTML is a select over that
 * list, and the posted value is read back as "qe_<colid>".
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public final class IMTypehu extends IMTypeEnum {
	static String[] m_hubs;
	/**
	 * Replaces m_hubs with this device's hubs, sorted case-insensitively. If getting the device or
	 * config throws IMException, the error is logged and the list falls back to one empty entry,
	 * so callers still get an array.
	 */
	static
	void getHUBs() {
		try {
			DotcomDevice selfDevice = DotcomConfig.selfDevice();
			m_hubs = DotcomConfig.getConfig().getHubs(selfDevice.getId(), selfDevice.getId()).toArray(new String[0]);
			m_hubs = Helper.sortCaseInSensitive(m_hubs);

		} catch (IMException e) {
			Helper.ERRORLOG("Couldn't get selfdevice, EXCEPTION:" + Helper.throwable2String(e) );
			m_hubs = new String[] {""};
		}
	}
	
	public String[] enumValues() {
		getHUBs();
		return m_hubs;
	}
	
    public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager manager, boolean doJS, Session session) throws IOException {
		// The JavaScript branch returns before the hub list is loaded.
		if (doJS) {
			return 
				  "for (i = 0 ; i < f.qe_" + field + ".options.length; i++)\n"
				+ "{\n"
				+ "  if (f.qe_" + field + ".options[i].value == '" + jsConvert(value) + "')\n"
				+ "    f.qe_" + field + ".options[i].selected = true;\n"
				+ "}\n"
				+ "f.qe_" + field + ".value='" + jsConvert(value) + "';\n";
		}

		getHUBs();

		// If the "EmptyInit" key is present, only the select is returned; otherwise the old-value
		// HTML is placed in front of it.
		if (extraPar != null && extraPar.containsKey("EmptyInit")) {
			return inputSelect(field, value, m_hubs, extraPar, false, false).toString();
		} else {
			StringBuffer html = new StringBuffer(inputOldValue(field,value,extraPar,false ));
			html.append(inputSelect(field, value, m_hubs, extraPar, false, false));
			return html.toString();
		}
    }
    
	public void printSelectField (java.io.PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm) throws IOException {
		out.print("&nbsp;");
	}
	
	public String convertNewValue(Session session, Map<String, String[]> parameters, String colid) throws IMException {
		// The parameter name has no "_os" suffix.
		String newVal = MahagoniToolbox.getValue(parameters, "qe_" + colid);
		return newVal;
	}


}
