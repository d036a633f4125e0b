/*
 * Offers server names as enumeration values. fillServers fills one static array that every call
 * shares. When the user's Access rows give a non-empty RESTRICTSERVER, the array holds the config
 * subtree under that name; otherwise it holds all configured servers, sorted without regard to
 * case. getServers, input and enumValues each refill the array before reading it. An empty value
 * is shown as a localized label.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class IMTypere extends IMTypeEnum {


    /**
     * Shared across all instances and threads; each fill replaces it, and it is null until the
     * first successful fill.
     */
    private static String SERVERS[] = null;

    public static List<String> getServers(String userID) {
        // Passing a null session means a restriction is looked up only when userID is given.
        fillServers(null, userID);
        Helper.DEBUG("getservers returns:"+Helper.toString(SERVERS)+" for userid: "+userID);
        return Arrays.asList(SERVERS);
    }

    public static void fillServers(Session session, String userID) {
        try {
            if (session != null || userID != null) {
                if(userID == null) userID = session.getUser().getUserId();
                String restrict = "";
                PreparedStatement st = IMEnv.getDB().prepareStatement("select * from Access WHERE USERID=?");
                st.setString(1, userID);
                ResultSet rs = st.executeQuery();
                // With several Access rows for the user, the last row's value wins.
                while (rs.next()) {
                    restrict = rs.getString("RESTRICTSERVER");
                }
                if (restrict != null && !"".equals(restrict)) {
                    SERVERS = DotcomConfig.getConfig().getSubtree(restrict).toArray(new String[0]);
                    return;
                 }
              }            
        SERVERS = Helper.sortCaseInSensitive(DotcomConfig.getConfig().getServers(true));

        } catch (Exception e) {
                    Helper.ERRORLOG("IMTypere.fillServers", Helper.throwable2String(e));
        }
    }




    private String code(String server) {
        if ("".equals(server))
            return LocalizedMessage.getSimpleMessage("IMTYPERE_ALL");
        else
            return server;
    }

    /** Vrati retezec, bez html encoding.
    @param o hodnota vstupniho objektu
    @param session Vase session
    @return retezec reprezentujici hodnotu
    */
    public String displayText(Session session, String o) {
        return code(o);
    }


    /**<p>Vraci HTML vstup hodnoty typu - select element.
    @param fieldName nazev pole
    @param o hodnota vstupniho objektu
    @param session Vase session
    @throws IOException
    @return HTML vstup hodnoty typu 
    */
    public String input(String fieldName, String o, boolean doJS, Session session, Properties pars) throws IOException {
        // A null value is matched as the empty string.
        if (o == null) o = "";
        fillServers(session, null);
        // The first three characters are dropped, so "xx_SRV" yields "SRV" and a select named
        // "qe_SRV".
        String fid = fieldName.substring(3); //real field name
        String fieldname = "qe_" + fid;
        StringBuffer out = new StringBuffer("<SELECT name=\"" + fieldname + "\" id=\"" + fieldname + "\" >\n");
        for (int i = 0; i < SERVERS.length; i++) {
            String aetitle = SERVERS[i];
            String sel = "";
            // Only an exact, case-sensitive match is marked SELECTED.
            if (o.equals(aetitle))
                sel = " SELECTED";
            out.append("  <OPTION value=\"" + aetitle + "\"" + sel + ">" + Helper.htmlEncode(code(aetitle), true) + "\n");
        }
        out.append("</SELECT>");
        // Registers the field id with the page script as a "selectQE" input.
        out.append("</SELECT><script language=javascript>registerInput(\"" + fid + "\", \"selectQE\");</script>\n");
        return out.toString();
    }


    /** Concatenates the values of all given properties.
     * @param prp properties whose values are joined
     * @return the joined values
    */
    public String convertInput(Properties prp) {

        StringBuffer result = new StringBuffer();
        
        // The values are joined with no separator, in the order of the enumeration: values "A" and
        // "B" give "AB" or "BA".
        for (Enumeration e = prp.propertyNames(); e.hasMoreElements(); ) {
            String prpName = (String)e.nextElement();
            String prpValue = prp.getProperty(prpName);
            
            result.append(prpValue);
        }
    
        return result.toString();

    }
    
    public String[] enumValues() {
        // With neither session nor user, the unrestricted sorted list is returned.
        fillServers(null, null);        
        return SERVERS;        
    }
}
