/*
 * Offers the authentication target choices for system, group or user configuration: the fixed EP,
 * GROUP and SYSTEM entries allowed at that level plus each distinct id in
 * EntryLayoutFactory.ldapConfTable. Subclasses give the level through getATConfigType, which
 * enumValues and input use to build the list and the select; displayAT turns the fixed entries
 * into localized labels and leaves others as they are. displayField and displayFieldText treat an
 * empty value as the column's default and, for GROUP and SYSTEM, append the target it resolves to.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/** Common routines for input/output of authentication target
 *  i10n
 */
public abstract class IMTypeat extends IMTypeEnum implements IMType.EmptyValueDisplayer {

    public final static int AUTHCONFTYPE_SYSTEM  = 0;
    public final static int AUTHCONFTYPE_GROUP   = 1;
    public final static int AUTHCONFTYPE_USER    = 2;

    public final static String JS_VAR_DEFS;

    private static final String LDIDDB;

    static {
        // Script variables AUTH_EP, AUTH_GRP and AUTH_SYS holding EP, GROUP and SYSTEM, emitted
        // only in the user-level select.
        Properties prp = new Properties();
        prp.setProperty("AUTH_EP", "EP");
        prp.setProperty("AUTH_GRP", "GROUP");
        prp.setProperty("AUTH_SYS", "SYSTEM");
        JS_VAR_DEFS = JSHelper.getJSVarDefs(prp);
        // The id column name is looked up once when the class loads and reused in every query.
        LDIDDB = ((TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller)).getDbName("LDID");
    }

    public static String displayATEnglish(String at) {
	return displayAT(at, true);
    }

    public static String displayAT(String at) {
	return displayAT(at, false);
    }

    /**
     * Values that are not fixed entries, such as table ids or null, are returned unchanged.
     */
    private static String displayAT(String at, boolean english) {
	String res = null;
	if ("EP".equals(at))
	    res = "JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN";
	else if ("GROUP".equals(at))
	    res = "JSPUTIL_LAYOUTXMLTOOLBOX_GROUP_DEFAULT";
	else if ("SYSTEM".equals(at))
	    res = "JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_DEFAULT";

	if (res != null)
	    return english?LocalizedMessage.getEnglishMessage(res):LocalizedMessage.getSimpleMessage(res);
	return at;
    }

    /**
     * Example: USER gives GROUP, SYSTEM, EP, then the table ids; GROUP drops GROUP; SYSTEM keeps
     * only EP and the ids.
     */
    public static String[] enumValues (int atConfType) {
        List<String> res = new Vector<String>();
	if (atConfType > AUTHCONFTYPE_GROUP) {
	    res.add ("GROUP");
	}
	if (atConfType > AUTHCONFTYPE_SYSTEM) {
	    res.add ("SYSTEM");
	}
	res.add ("EP");

	try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("SELECT distinct " 
		    + LDIDDB + " from " + EntryLayoutFactory.ldapConfTable + " order by " + LDIDDB);
		ResultSet result = sps.executeQuery();) {
	    while (result.next()) {
		res.add (result.getString(LDIDDB));
	    }
	} catch (Exception e) {
	    // A query failure is only logged; the fixed entries are still returned.
	    Helper.DEBUG("IMTypeat.enumValues", Helper.throwable2String(e));
	}

        return res.toArray(new String[res.size()]);
    }

    public static String inputAT(String name, String value, int atConfType) {
	boolean isUser = (atConfType == AUTHCONFTYPE_USER);
        // The select is named name_g with id name; at user level it calls changeGroup on change
        // and once the page loads, with systemIsLdap true when the system target is not EP.
        StringBuilder out = new StringBuilder(
            (isUser ? JS_VAR_DEFS : "") 
    	        + "<SELECT name=\"" + name 
	        + "_g\" id=\"" + name+ "\""
	        + (isUser ? (" onChange=\"changeGroup('"+name+"');\"") : "") + ">\n");
        String[] vals = enumValues(atConfType);
        for (String val : vals) {
	    String sel = (value!=null && value.equals(val))
	    		     ? " SELECTED":"";
	
	    out.append("  <OPTION value=\""+val+"\""+sel+">"+Helper.htmlEncode(displayAT(val), true)+"\n");
        }
        out.append("</SELECT>\n");
        if (isUser)
            out.append("<SCRIPT language=\"JavaScript\">\n  var systemIsLdap="+!"EP".equals(MelviLorToolbox.getSysAuthTarget())
		    + ";\n  addLoadEvent(function(){ changeGroup('"+name+"'); }, 1);\n</SCRIPT>\n");
        return out.toString();
    }

    protected abstract int getATConfigType(); 

    public String[] enumValues() {
	return enumValues(getATConfigType());
    }

    public String input(String name, String value, boolean doJS, Session is, Properties extraPars)
    throws IOException{
        return inputAT(name, value, getATConfigType());
    }

    public String convertInput(Properties prp) {
	StringBuffer result = new StringBuffer();
	// Joins all property values with no separator, in the order Properties enumerates its names,
	// which is not defined.
	for (Enumeration<?> e = prp.propertyNames(); e.hasMoreElements(); ) {
	    String prpName = (String) e.nextElement();
	    String prpValue = prp.getProperty(prpName);
	    
	    result.append(prpValue);
	}
	
	return result.toString();
    }

    public String convertNewValue (Session session, Map<String, String[]> params, String fieldName)
    throws IMException {        
        // Reads the first value posted as qi_<field>_g.
        String[] newVal = params.get ("qi_" + fieldName + "_g");       
        return newVal[0];
    }
    
    public String displayField (String value, String colid, Result row, Properties extraParams, Session session) {        
	if (value == null || value.length() == 0) {
	    // An empty value shows as the default: GROUP in the USAT column, SYSTEM elsewhere.
	    value = ("USAT".equals(colid))?"GROUP":"SYSTEM";
	}	

	StringBuilder res = new StringBuilder(displayFieldText (session, value, colid, extraParams));
	if ("GROUP".equals(value) || "SYSTEM".equals(value)) {
	    try {
		String id = row.getRowID(session);
		if ("SYSTEM".equals(value)) {
		    // SYSTEM resolves through getAuthTarget in the USAT column and through
		    // getGroupAuthTarget otherwise.
		    res.append(" (" + displayAT("USAT".equals(colid) ? MelviLorToolbox.getAuthTarget(id) : MelviLorToolbox.getGroupAuthTarget(id)) + ")");
		}
		else {
		    // For GROUP the second target is shown, with the third nested when present; targets a,
		    // b, c give the label followed by (b (c)).
		    List<String> authTargets = MelviLorToolbox.getAuthTargets(id);
		    res.append(" (" + displayAT(authTargets.get(1)));
		    if (authTargets.size() > 2)
		        res.append(" (" + displayAT(authTargets.get(2)) + ")");
		    res.append(")");
		}
	    }
	    catch(SQLException | IMException e){
	        // Lookup failures go to defaultCatch, and the text built so far is still returned.
	        Helper.defaultCatch(e);
	    }
	}
	
	return res.toString();
    }

    public String displayFieldText(Session session, String value, String colid, Properties extraParams) {
	if (value == null || value.length() == 0) {
	    value = ("USAT".equals(colid))?"GROUP":"SYSTEM";
	}	
	return displayAT(value);
    }
}
