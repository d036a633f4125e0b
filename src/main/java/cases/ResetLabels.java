package cases;

import com.calretro.pacs.store.EPDBConnector;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

/**
 * Resets fieldNames.rec file by removing all properties which exists in Dcfields table with the same label value.
 *                In other words the function resets translations to that fields names which simply follow the
 *                instructions in Dcfields table
 */
public class ResetLabels{

    private static void createFlagFile(String flagFileName) {
	Helper.writeTextFile(flagFileName, "");
    }// createFlagFile

    public static void main(String args[]){
	String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/resetLabels";

	String configFileName = IMEnvBase.getEnv("CONF") + "/fieldNames.rec";

	// The flag file makes this a one-shot update: once it exists, later starts return at once.
	if (new File(flagFileName).exists()) {
	    return; // flagFileExists
	}

	// Without fieldNames.rec there is nothing to reset, but the flag is still written so later
	// starts skip the check.
	if (!new File(configFileName).exists()) {// first CasesX Start and first install
	    // File not found
	    createFlagFile(flagFileName);
	    return;
	}

	IMProperties presetPrp = new IMProperties();
	presetPrp.recRead(IMEnvBase.getEnv("CONF") + "/fieldNames.rec");// preset file

	Properties prpDB = new Properties();// Properties from the Database

	try {
	    ResultSet rs = EPDBConnector.tl_instance().getDB().prepareStatement("select COLID, UINAME from Dcfields").executeQuery();

	    while (rs.next()) {
		String colid = rs.getString("COLID");
		String uiname = rs.getString("UINAME");

		if (colid != null && uiname != null) {
		    prpDB.setProperty(colid, uiname);
		}
	    }
	    rs.close();

	}
	catch (SQLException e) {
	    Helper.ERRORLOG("ResetLabels", Helper.throwable2String(e));

	    // Returns before the flag is written, so the next start tries the reset again.
	    return; // No way to get Db properties
	}

	Properties resetFields = new Properties();

	Set<String> presetIDs = presetPrp.stringPropertyNames();

	for(String colid : presetIDs) {
	    String customUiname = presetPrp.getProperty(colid);
	    String dbUiname = prpDB.getProperty(colid);

	    // Only labels identical to the Dcfields UINAME are dropped; customized labels stay in the
	    // file.
	    if (dbUiname != null && dbUiname.equals(customUiname)) { 
		presetPrp.remove(colid);
		resetFields.setProperty(colid, dbUiname);
	    }
	}// for

	presetPrp.recWrite(IMEnvBase.getEnv("CONF") + "/fieldNames.rec");// save without DB properties

	// The flag is written only after the file has been saved.
	createFlagFile(flagFileName);// update performed
    }// main
}
