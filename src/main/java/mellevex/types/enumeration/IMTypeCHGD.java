package mellevex.types.enumeration;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Enum of change-indication states, plus the helpers that read and write the user's chosen
 * presentation mode.
 */
public class IMTypeCHGD extends IMTypeEnum {

	/** Changed Indication Modes **/
	public static final int UNCHANGED = 0;
	public static final int CHANGED = 1;
	public static final int EXTENDED = 2;

	/** Changed Indication States **/
	public static final String[] CHANGEDSTATES = { "None", "Changed", "New" };


	/** Changed Indication Presentations **/
	public static final String NONE = "none";
	public static final String NEWONLY = "newOnly";
	public static final String ANYCHANGE = "anyChange";
	public static final String[] CHANGEDPRESENTATIONS = { NONE, NEWONLY, ANYCHANGE };

	
	public IMTypeCHGD() {
		super();
	}
	
	@Override
	public String[] enumValues() {
		return CHANGEDSTATES;
	}

	/**
	 * @return 	The user configured state in which a study should be indicated, if it is changed:
	 *         "anyChange" means any change should be indicated newOnly means only studies
	 *         that are new should be indicated none means never indicate any change
	 */
	public static String getChangedPresentation() {
		return IMEnv.getConfigProperty(IMEnv.GUI_CONF,
				"changedIndicationMode", IMTypeCHGD.NONE);
	}

	/**
	 * @param newMode
	 *            The new preference that the user selected. Has to be one of the
	 *            CHANGEDPRESENTATIONS values specified in this class! This value gets persisted in
	 *            the configuration file and is later used to set the GUI.
	 */
	public static void setChangedPresentation(String newMode) {
        IMProperties.setValueInFile(IMEnv.GUI_CONF,
                "changedIndicationMode", newMode);
	}
	
    /**
     * decides whether a study is changed
     * Changed means:
     * The displayed status is unequal "Unviewed"
     * The user preference restricts correctly
     */
    public static boolean isIndicatedAsChanged(Session session, String study) {
        // Unset configuration falls back to "none", which indicates nothing.
        String changedIndicationMode = IMTypeCHGD.getChangedPresentation();
        // get status display name
        String query = 
                "select CHANGED, MAINST from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?";

        // Stays empty if the query throws, so that case counts as changed before the mode check is
        // applied.
        String dispStat = "";
        String changed = "";
        try (
        		SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, study);
        		ResultSet rs = sps.executeQuery()) {
        	if (rs.next()) {
        		changed = rs.getString("CHANGED");
        		dispStat = Helper.htmlEncode(IMType.getTypeFor(
                        "STAT").displayFieldText(session, rs.getString("MAINST"),
                        "STAT", null));
        	} else {
        		// Warn, if the study can not be found
        		dispStat = "Unviewed";
        		Helper.DEBUG("IMTypeCHGD.isIndicatedAsChanged", "ERROR: study " + study + " not found in database!");
        	}
        } catch (SQLException e) {
        	Helper.defaultCatch(e);
        }
        boolean isChanged = !"Unviewed".equals(dispStat);
        // if changed indication exists -> check if user pref restricts
        if (IMTypeCHGD.ANYCHANGE.equals(changedIndicationMode)) {
            // anyChange: any CHANGED value other than "None" counts, including null.
            isChanged &= !IMTypeCHGD.CHANGEDSTATES[0].equals(changed);
        } else if (IMTypeCHGD.NEWONLY.equals(changedIndicationMode)) {
            // newOnly: only studies whose CHANGED value is "New" count.
            isChanged &= IMTypeCHGD.CHANGEDSTATES[2].equals(changed);
        } else {
            // Mode "none" or any unrecognised mode disables the indication entirely.
            isChanged=false;
        }
        return isChanged;
    }
	
}
