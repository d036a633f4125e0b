/*
 * Abstract enumeration of authentication targets: the built-in codes EP, SYSTEM and GROUP, plus
 * the distinct LDAP configuration IDs read from the database. Each subclass returns a
 * configuration level from getATConfigType. That level controls which inherited codes enumValues
 * offers, and whether inputAT adds the JavaScript that drives the user form. Known codes are
 * displayed through localized messages; other values are shown as they are. For a GROUP or SYSTEM
 * value, displayField adds the target that value resolves to.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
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


public abstract class IMTypeat extends IMTypeEnum implements IMType.EmptyValueDisplayer {
    /**
     * Higher levels may inherit from more levels: the user level offers GROUP and SYSTEM, the
     * group level offers SYSTEM, and the system level offers neither.
     */
    public static final int AUTHCONFTYPE_SYSTEM = 0;
    public static final int AUTHCONFTYPE_GROUP = 1;
    public static final int AUTHCONFTYPE_USER = 2;

    public static final String JS_VAR_DEFS;
    private static final String LDIDDB;
    static {
        // Maps JavaScript variable names to target codes; the resulting definitions are emitted
        // before the select on user forms.
        Properties prp = new Properties();
        prp.setProperty("AUTH_EP","EP");
        prp.setProperty("AUTH_GRP","GROUP");
        prp.setProperty("AUTH_SYS","SYSTEM");
        JS_VAR_DEFS = JSHelper.getJSVarDefs(prp);
        // The column name for LDID is resolved once, through the table broker, and is then used in
        // every enumValues query.
        LDIDDB = ((TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller)).getDbName("LDID");
    }

    public static String displayATEnglish(String at) {
        return displayAT(at, true);
    }

    public static String displayAT(String at) {
        return displayAT(at, false);
    }

    /**
     * Only EP, GROUP and SYSTEM map to message keys. Any other value, such as an LDAP
     * configuration ID, is returned unchanged.
     */
    private static String displayAT(String at, boolean english) {
        String res = null;
        if ("EP".equals(at)) {
            res = "JSPUTIL_LAYOUTXMLTOOLBOX_BUILTIN";
        } else if ("GROUP".equals(at)) {
            res = "JSPUTIL_LAYOUTXMLTOOLBOX_GROUP_DEFAULT";
        } else if ("SYSTEM".equals(at)) {
            res = "JSPUTIL_LAYOUTXMLTOOLBOX_SYSTEM_DEFAULT";
        }
        if (res != null) {
            return english ? LocalizedMessage.getEnglishMessage(res) : LocalizedMessage.getSimpleMessage(res);
        }
        return at;
    }

    public static String[] enumValues(int atConfType) {
        List<String> res = new Vector<String>();
        // For example, level 2 gives GROUP, SYSTEM, EP and then the database IDs; level 1 gives
        // SYSTEM, EP and so on; level 0 starts with EP.
        if (atConfType>1) {
            res.add("GROUP");
        }
        if (atConfType>0) {
            res.add("SYSTEM");
        }
        res.add("EP");

        // The IDs are sorted and distinct. If the query fails, the failure is logged and the
        // built-in codes are still returned.
        try (ResultSet result = IMEnv.getDB().createStatement().executeQuery("SELECT distinct "+LDIDDB+" from "+EntryLayoutFactory.ldapConfTable+" order by "+LDIDDB)) {
            while (result.next()) {
                res.add(result.getString(LDIDDB));
            }
        } catch (Exception e) {
            Helper.DEBUG("IMTypeat.enumValues",Helper.throwable2String(e));
        }
        return res.toArray(new String[res.size()]);
    }
    
    public static String inputAT(String name, String value, int atConfType) {

        boolean isUser = (atConfType==AUTHCONFTYPE_USER);
        // Only the user level gets the variable definitions, the onChange handler and the trailing
        // script. The select is named name + "_g", and convertNewValue reads it back as
        // "qi_<field>_g".
        StringBuilder out = new StringBuilder((isUser?JS_VAR_DEFS:"")+"<SELECT name=\"" + name + "_g\" id=\"" + name + "\"" +
                (isUser?" onChange=\"changeGroup('"+name+"');\"":"")+ ">\n");
        String []vals = enumValues(atConfType);
        for (String val : vals) {
            String sel = (value != null && value.equals(val)) ? " SELECTED" : "";
            out.append("  <OPTION value=\"" + Helper.htmlEncode(val) + "\""+sel+">" + Helper.htmlEncode(displayAT(val), true) + "\n");
        }
        out.append("</SELECT>\n");
        if (isUser) {
            // systemIsLdap is true whenever the system authentication target is anything other
            // than EP. changeGroup also runs at page load so that the form starts in a consistent
            // state.
            out.append("<SCRIPT>\n"+
                       "  var systemIsLdap="+!"EP".equals(MelviLorToolbox.getSysAuthTarget())+";\n"+
                       "  addLoadEvent(function(){ changeGroup('"+name+"'); }, 1);\n"+
                       "</SCRIPT>\n");
        }
        return out.toString();
    }

    protected abstract int getATConfigType();

    @Override
    public String[] enumValues()
    {
        return enumValues(getATConfigType());
    }

    @Override
    public String input(String name, String value, boolean doJS, Session session, Properties extraPars) throws IOException {
        return inputAT(name, value, getATConfigType());
    }

    @Override
    public String convertInput(Properties prp) {
        // Concatenates all property values in enumeration order, with no separator.
        StringBuffer result = new StringBuffer();
        Enumeration<?> e = prp.propertyNames();
        while (e.hasMoreElements()) {
            String prpName = (String) e.nextElement();
            String prpValue = prp.getProperty(prpName);
            result.append(prpValue);
        }
        return result.toString();
    }

    @Override
    public String convertNewValue(Session session, Map<String, String[]> params, String fieldName) throws IMException {
        String[] newVal = params.get("qi_"+fieldName+"_g");
        // Only the first submitted value of the select is used.
        return newVal[0];
    }

    @Override
    public String displayField(String value, String colid, Result row, Properties extraParams, Session session) {
        if (value == null || value.length() == 0) {
            // An empty value defaults to GROUP in the USAT column and to SYSTEM in any other
            // column.
            value = "USAT".equals(colid) ? "GROUP" : "SYSTEM";
        }
        StringBuilder res = new StringBuilder(displayFieldText(session, value, colid, extraParams));
        if ("GROUP".equals(value) || "SYSTEM".equals(value)) {
            try {
                String id = row.getRowID(session);
                if ("SYSTEM".equals(value)) {
                    // For SYSTEM, shows the resolved target: the user's target in the USAT column,
                    // otherwise the group's target.
                    res.append(" ("+displayAT("USAT".equals(colid) ? MelviLorToolbox.getAuthTarget(id) : MelviLorToolbox.getGroupAuthTarget(id))+")");
                } else {
                    // For GROUP, element 1 of the target list is shown, and element 2 is nested
                    // when it exists. For example, ["x", "GRP1", "LDAP1"] appends " (GRP1
                    // (LDAP1))".
                    List<String> authTargets = MelviLorToolbox.getAuthTargets(id);
                    res.append(" ("+
                            displayAT(authTargets.get(1)));
                    if (authTargets.size()>2) {
                        res.append(" ("+
                                displayAT(authTargets.get(2))+")");
                    }
                    res.append(")");
                }
            } catch (SQLException | IMException e) {
                Helper.defaultCatch(e);
            }
        }
        return res.toString();
    }

    @Override
    public String displayFieldText(Session session, String value, String colid, Properties extraParams) {
        if (value == null || value.length() == 0) {
            value = "USAT".equals(colid) ? "GROUP" : "SYSTEM";
        }
        return displayAT(value);
    }
}
