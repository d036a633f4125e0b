/*
 * Loads all user groups from the groups table into four parallel static lists: ID, rights, hard
 * rights and whether the group authenticates via LDAP. An index i refers to the same group in all
 * four lists. enumValues reloads the lists on every call. input renders a select of the groups the
 * session may see, followed by JavaScript arrays that are filled in the same filtered order.
 * changeGroup can therefore find a group's data by the selected option's position.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.types.flag.IMTypeur;
import mellevex.util.Helper;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;


public class IMTypegr extends IMTypeEnum {

    static {
        // This block runs before the field declarations below, but those fields have no
        // initializers, so the values it assigns are kept.
        fillGroups();
    }

    private static List<String> GROUPS;
    private static List<String> RIGHTS;
    private static List<String> HARDRIGHTS;
    private static List<Boolean> ISLDAP;

    /**
     * Results are collected in local lists and published only after the whole query succeeds. A
     * failure leaves the previous lists in place, or null on the very first load.
     */
    public static void fillGroups() {
        List<String> groups	    = new Vector<String>(); 
        List<String> rights	    = new Vector<String>(); 
        List<String> hardRights = new Vector<String>(); 
        List<Boolean> isLdap    = new Vector<Boolean>(); 
      	boolean isSystemLdap = !"EP".equals(MelviLorToolbox.getSysAuthTarget()); 
        try {
        	String query = "SELECT ID,GROUPSRIGHTS,HARDRIGHTS,GRPAUTHTARGET FROM "+IMEnvBase.getEnv("GROUPSTBL") + " order by upper(ID)";
            ResultSet result =  IMEnv.getDB().prepareStatement(query).executeQuery();
            while(result.next()) {
            	groups.add(result.getString("ID"));
                rights.add(result.getString("GROUPSRIGHTS"));
                hardRights.add(result.getString("HARDRIGHTS"));
                String authTarget = result.getString("GRPAUTHTARGET");
                // A group with a blank or SYSTEM target follows the system setting. Any other
                // target counts as LDAP unless it is EP.
                if (authTarget == null || authTarget.length() == 0 || "SYSTEM".equals(authTarget)) {
                    isLdap.add(isSystemLdap);
                } else {
                    isLdap.add(!"EP".equals(authTarget));
                }
            }
            GROUPS = groups;
            RIGHTS = rights;
            HARDRIGHTS = hardRights;
            ISLDAP = isLdap;
        } catch (Exception e) {
            Helper.DEBUG("IMTypegr.input",Helper.throwable2String(e));
        }
    }

    @Override
    public String input(String name, String value, boolean doJS, Session session, Properties extraPars) throws IOException {
    	StringBuffer out = new StringBuffer("<SELECT name=\"" + name + "_g\" id=\"id_" + name + "_sel\" onChange=\"changeGroup('"+ name +"');\">\n");

    	// A group is listed if it is the current value, if the session has the Admin, Support or
    	// support-user right, or if the session manages that group.
    	for (int i=0; i < GROUPS.size(); i++) {
    		String group = GROUPS.get(i);
    	        if (!group.equals(value) && !session.getRights().hasAnyOf(PacsRight.Admin,PacsRight.Support,PacsRight.SupportRightForSupportUser) && !session.isManaged(group)) {
    	            continue;
    	        }
    		String sel = (value != null && value.equals(group)) ? " SELECTED" : "";
    		out.append("  <OPTION value=\"" + Helper.htmlEncode(group) + "\"" +sel+ ">" + Helper.htmlEncode(group,true) + "\n");
    	}
    	out.append("</SELECT>");
    	out.append("<script>\n");
    	out.append("  var groupRights = new Array();\n  var groupHardRights = new Array();\n  var isGroupLdap = new Array();\n");
    	int j = 0;
    	// Uses the same filter as the option loop, so j equals the option's position. For example,
    	// with groups A, B and C where B is hidden, A gets index 0 and C gets index 1.
    	for (int i=0; i < GROUPS.size(); i++) {
    		String group = GROUPS.get(i);
    		if (!group.equals(value) && !session.getRights().hasAnyOf(PacsRight.Admin,PacsRight.Support,PacsRight.SupportRightForSupportUser) && !session.isManaged(group)) {
    	            continue;
    	        }
    		// The group's rights are sent with forced rights applied for the session's user and
    		// location; the hard rights are sent unchanged.
    		out.append("  groupRights["+j+"]=\"" + IMTypeur.applyForcedRights(session.getUser(),session.getLocation(),RIGHTS.get(i),HARDRIGHTS.get(i))+"\";\n");
    		out.append("  groupHardRights["+j+"]=\"" + HARDRIGHTS.get(i)+"\";\n");
    		out.append("  isGroupLdap["+j+"]=" + ISLDAP.get(i)+";\n");
    		j++;
    	}
    	out.append("</script>\n");
        return out.toString();
    }

    @Override
    public String convertInput(Properties prp) {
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
    public String[] enumValues() {
    	// Reloads from the database on every call, so the list reflects groups added since the
    	// class was loaded.
    	fillGroups();
        return GROUPS.toArray(new String[GROUPS.size()]);
    }
    
    @Override
    public String convertNewValue(Session session, Map<String, String[]> parameters, String colid) throws IMException {
        // Reads the select's "qi_<field>_g" parameter through the toolbox.
        String newVal = MahagoniToolbox.getValue(parameters,"qi_"+colid+"_g");
        return newVal;
    }
    
}
