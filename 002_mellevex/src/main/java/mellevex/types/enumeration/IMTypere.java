/*
 * Builds an HTML select of server names, showing an empty name as the localized IMTYPERE_ALL text.
 * Names live in the static SERVERS array, shared by all instances, and each fillServers call
 * replaces it. With a session, the user's Access row can restrict the list to a configured
 * subtree; otherwise the full server list is used. input and enumValues refill the array before
 * reading it, so the latest call decides its contents.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.DotcomConfig;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Properties;

public class IMTypere extends IMTypeEnum {
    
    /**
     * Stays null until a fillServers call succeeds; a failed call leaves the previous contents in
     * place.
     */
    private static String[] SERVERS = null;
    
    public IMTypere() {
    }

    public static void fillServers(Session session) {
        try {
            if (session != null) {
                String restrict = "";
                try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
                        "select * from Access WHERE USERID=?", session.getUser().getUserId());
                     ResultSet rs = sps.executeQuery();) {
                	// If several Access rows match the user, the last row's RESTRICTSERVER value
                	// wins.
                	while (rs.next()) {
                        restrict = rs.getString("RESTRICTSERVER");
                    }
                }
                
                // A null or empty restriction falls through to the full, case-insensitively sorted
                // list.
                if (restrict != null && !"".equals(restrict)) {
                    SERVERS = DotcomConfig.getConfig().getSubtree(restrict).toArray(new String[0]);
                    return;
                }
            }
            
            SERVERS = Helper.sortCaseInSensitive(DotcomConfig.getConfig().getServers(true));
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers then read whatever SERVERS held before.
            Helper.ERRORLOG("IMTypere.fillServers", Helper.throwable2String(e));
        }
    }

    private String code(String server) {
        if ("".equals(server))
            return LocalizedMessage.getSimpleMessage("IMTYPERE_ALL");
        return server;
    }
    
    @Override
    public String displayText(Session session, String value) {

	return code(value);
    }

/**
     * Returns complete input field for the specified value.
     */
    @Override
    public String input(String name,String value, boolean doJS, Session session, Properties extraPars) throws IOException {

        int i;

        if (value == null) value = "";

        fillServers(session);

        // Drops the first three characters of name, which must be at least three long; the rest
        // forms the qe_ field id and the id passed to registerInput.
        String fid = name.substring(3);
        String fieldName = "qe_" + fid;
        StringBuffer out = new StringBuffer(
            "<SELECT name=\"" + fieldName + "\" id=\"" + fieldName + "\" >\n"
        );

        for (i = 0; i < SERVERS.length; i++) {
            String server = SERVERS[i];
            // Matching is exact and case-sensitive; since a null value became empty above, it
            // selects an empty server entry if the list has one.
            String sel = value.equals(server)? " SELECTED": "";
            out.append("  <OPTION value=\"" + server + "\"" + sel + ">"
                       + Helper.htmlEncode(code(server), true) + "\n");
        }
	
	out.append("</SELECT>");

        out.append("</SELECT><script language=javascript>registerInput(\"" + fid + "\", \"selectQE\");</script>\n");
        return out.toString();
    }

    /**
     * Returns internal String representation of the submitted value.
     */
    @Override
    public String convertInput(Properties prp) {
	StringBuffer result=new StringBuffer();

	// Concatenates every property value in the enumeration order of Properties, which is not
	// defined.
	for (Enumeration<?> e = prp.propertyNames(); e.hasMoreElements();) {
	    String prpName=(String)e.nextElement();
	    String prpValue=prp.getProperty(prpName);
	    result.append(prpValue);
	}
	return result.toString();
    }

   /**
     * Returns the default values.
     */
    @Override
    public String[] enumValues() {
        // Passing null yields the unrestricted sorted list and overwrites any session-restricted
        // list held in SERVERS.
        fillServers(null);

        return SERVERS;
    }
}
