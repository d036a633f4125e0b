/*
 * Enumerates a study's changed states and decides whether a study should be shown as changed. The
 * decision combines the GUI-configured indication mode with the CHANGED and MAINST columns of the
 * study's row.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;


public class IMTypeCHGD extends IMTypeEnum {
    public static final int 	UNCHANGED    = 0;
    public static final int 	CHANGED      = 1;
    public static final int 	EXTENDED     = 2;
    
    /**
     * Indexed by UNCHANGED, CHANGED and EXTENDED; for example, CHANGEDSTATES[EXTENDED] is "New".
     */
    public static final String[] CHANGEDSTATES = {"None", "Changed", "New"};    
    
    public static final String NONE = "none";
    public static final String NEWONLY = "newOnly";
    public static final String ANYCHANGE = "anyChange";

    public static final String[] CHANGEDPRESENTATIONS = {NONE, NEWONLY, ANYCHANGE};
    
	@Override
	public String[] enumValues() {
		return CHANGEDSTATES;
	}
	
    public static String getChangedPresentation() {
    	// Falls back to NONE when the GUI configuration has no changedIndicationMode, which turns
    	// the indication off.
    	return IMEnv.getConfigProperty(IMEnv.GUI_CONF, "changedIndicationMode", NONE);
    }
    
    public static void setChangedPresentation(String the) {
    	IMProperties.setValueInFile(IMEnv.GUI_CONF, "changedIndicationMode", the);
    }
	public static boolean isIndicatedAsChanged(Session session, String study) {
		// The mode is read first; in NONE or any unrecognized mode the query result is still
		// fetched, but it cannot make the result true.
		String changedIndicationMode = getChangedPresentation();
		String query = "select CHANGED, MAINST from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID=?";
		String dispStat = "";
		String changed = "";
		try {
			PreparedStatement st = IMEnv.getDB().prepareStatement(query);
			st.setString(1, study);
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				changed = rs.getString("CHANGED");
				dispStat = Helper.htmlEncode(
						IMType.getTypeFor("STAT").displayFieldText(session, rs.getString("MAINST"), "STAT", null)
						);
			} else {
				// A study with no row counts as "Unviewed", so the method returns false for it.
				dispStat = "Unviewed";
				Helper.DEBUG("IMTypeCHGD.isIndicatedAsChanged",
						"ERROR: study "+study+" not found in database!");
			}
		} catch (SQLException e) {
			Helper.defaultCatch(e);
		}
		// A study whose displayed status is "Unviewed" is never indicated. For example, in newOnly
		// mode with CHANGED "New" the result is true, while "Changed" gives false. In anyChange
		// mode, any value other than "None" gives true.
		boolean isChanged = !"Unviewed".equals(dispStat);
		if (ANYCHANGE.equals(changedIndicationMode)) {
			isChanged &= !CHANGEDSTATES[UNCHANGED].equals(changed);
		} else if (NEWONLY.equals(changedIndicationMode)) {
			isChanged &= CHANGEDSTATES[EXTENDED].equals(changed);
		} else {
			isChanged = false;
		}
		return isChanged;
	}

}
