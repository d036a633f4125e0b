/*
 * Loads every row of the groups table into four static parallel lists, so index i in each list
 * describes the same group. fillGroups runs at class load and again on every enumValues call.
 * input renders a group select restricted to what the session may see, plus JavaScript arrays
 * holding each shown group's rights, hard rights and LDAP flag, indexed like the select's options.
 * convertNewValue reads the chosen group from the qi_<colid>_g parameter.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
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

/**
 * This class is one of the subclasses of IMField. It holds enumeration grs.
 */

public class IMTypegr extends IMTypeEnum {

	private static List<String> GROUPS;

	private static List<String> RIGHTS;

	private static List<String> HARDRIGHTS;

	private static List<Boolean> ISLDAP;
	
	/**
	 * Fills local lists first and assigns the statics only after every row has been read. If the
	 * query fails, the exception is logged and the previous lists stay in place, which means they
	 * stay null if the very first load fails.
	 */
	public static void fillGroups() {
		List<String> groups = new Vector<String>();
		List<String> rights = new Vector<String>();
		List<String> hardRights = new Vector<String>();
		List<Boolean> isLdap = new Vector<Boolean>();
		// Any system auth target other than "EP" counts as LDAP.
		boolean isSystemLdap = !"EP".equals(MelviLorToolbox.getSysAuthTarget());
		String query = "SELECT ID,GROUPSRIGHTS,HARDRIGHTS,GRPAUTHTARGET FROM " + IMEnvBase.getEnv("GROUPSTBL") + " order by upper(ID)";
		try (
				SmartPreparedStatement sps = EPDBConnector.getCachedSps(query); 
				ResultSet result = sps.executeQuery()) {
			while (result.next()) {
				groups.add(result.getString("ID"));
				rights.add(result.getString("GROUPSRIGHTS"));
				hardRights.add(result.getString("HARDRIGHTS"));
				
				// groups without an own auth target follow the system setting
				String authTarget = result.getString("GRPAUTHTARGET");
				// A null, empty or "SYSTEM" target inherits the system flag; otherwise, for
				// example, "EP" gives false and any other target gives true.
				if (authTarget == null || authTarget.length() == 0 ||  "SYSTEM".equals(authTarget))	isLdap.add(isSystemLdap);
				else isLdap.add(!"EP".equals(authTarget));
			}
			GROUPS = groups;
			RIGHTS = rights;
			HARDRIGHTS = hardRights;
			ISLDAP = isLdap;
		} catch (Exception e) {
			Helper.DEBUG("IMTypegr.input", Helper.throwable2String(e));
		}
	}

	static {
		fillGroups();
	}

	@Override
	public String input(String name, String value, boolean doJS, Session s, Properties extraPars) throws IOException {
		StringBuffer out = new StringBuffer("<SELECT name=\"" + name + "_g\" id=\"id_" + name + "_sel\" onChange=\"changeGroup('" + name + "');\">\n");

		for (int i = 0; i < GROUPS.size(); i++) {
			String group = GROUPS.get(i);
			// need to make sure the current group is displayed
			if (group.equals(value) || s.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser) || s.isManaged(group)) {
				String sel = (value != null && value.equals(group)) ? " SELECTED" : "";
				// The group name goes into the value attribute unencoded, while the visible text
				// is HTML-encoded.
				out.append("  <OPTION value=\"" + group + "\"" + sel + ">" + Helper.htmlEncode(group, true) + "\n");
			}
		}
		out.append("</SELECT>");

		out.append("<script>\n");
		out.append("  var groupRights = new Array();\n  var groupHardRights = new Array();\n  var isGroupLdap = new Array();\n");
		// j counts only the groups actually emitted, so groupRights[j] lines up with option j of
		// the select above. The filter must therefore stay identical to the one in the first loop.
		for (int i = 0, j = 0; i < GROUPS.size(); i++) {
			String group = GROUPS.get(i);
			// same as above
			if (group.equals(value) || s.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser) || s.isManaged(group)) {
				// The rights are passed through IMTypeur.applyForcedRights for the session's user
				// and location before being written.
				out.append("  groupRights[" + j + "]=\"" + IMTypeur.applyForcedRights(s.getUser(), s.getLocation(), RIGHTS.get(i), HARDRIGHTS.get(i)) + "\";\n");
				out.append("  groupHardRights[" + j + "]=\"" + (String) HARDRIGHTS.get(i) + "\";\n");
				out.append("  isGroupLdap[" + j + "]=" + ISLDAP.get(i) + ";\n");
				j++;
			}
		}
		out.append("</script>\n");

		return out.toString();
	}

	@Override
	public String convertInput(Properties prp) {
		StringBuffer result = new StringBuffer();
		String prpName, prpValue;

		// Concatenates every property value, with no separator, in whatever order propertyNames
		// yields.
		for (Enumeration<?> e = prp.propertyNames(); e.hasMoreElements();) {
			prpName = (String) e.nextElement();
			prpValue = prp.getProperty(prpName);
			result.append(prpValue);
		}

		return result.toString();
	}

	@Override
	public String[] enumValues() {
	    // Groups may have changed since the class was initialized
		// Refresh groups list
		fillGroups();
		// Returns an array of the freshly loaded group names; if the reload failed, the previous
		// list is used instead.
		return GROUPS.toArray(new String[GROUPS.size()]);
	}

	@Override
	public String convertNewValue(Session s, Map<String, String[]> parameters,String colid) throws IMException {
		String newVal = MahagoniToolbox.getValue(parameters, "qi_" + colid + "_g");
		return newVal;
	}

}
