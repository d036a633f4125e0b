/*
 * Applies patient field changes by writing the supported properties to a modification file under
 * TMP and running updatepatient.sh from IFACE_HOME on it. The field manager that formats entries
 * and names columns is fetched once, when the class loads, from the table broker. Unsupported
 * fields are reported as warnings, not errors.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class UpdatePatient {

	/**
	 * Column IDs accepted by the update; any other property key is skipped with a warning.
	 */
	static final Set<String> SUPPORTED_FIELDS = new TreeSet<String>(Arrays.asList("PANM","PDOB","PSEX","PADD","PAPH","PHRF","RPAD","RPPH","PLOC","PHIS"));

	static IMFieldManager m_fieldManager = null;
	static {
		TableBrokerFacade tb=(TableBrokerFacade) Connector.getInstance().get (TableBrokerFacade.Caller);
		m_fieldManager = tb.getIMFieldManager("Dcfields","Dctypes");
	}
	
	
	public static boolean updatePatient(String patientId, Properties patientData, String user,
			String device, StringBuffer warnings) {

		StringBuffer mod = new StringBuffer(1024);
		Enumeration<?> e = patientData.propertyNames();
		while (e.hasMoreElements()) {
			String colid = (String)e.nextElement();
			// The warning uses the column's header name, so the user sees a readable field name
			// rather than the ID.
			if (!SUPPORTED_FIELDS.contains(colid)) {
				warnings.append(m_fieldManager.getHeaderName(colid)).append(" is not supported in Patient Update\n");
				continue;
			}
			mod.append(m_fieldManager.createModFileEntry(colid, patientData.getProperty(colid)));
		}
		
		String date = Helper.longToDateTime(System.currentTimeMillis());
		// The timestamp plus a counter gives each call its own file name, so concurrent updates do
		// not overwrite each other's file.
		String modFname = IMEnvBase.getEnv("TMP") + "/patientupdate." + date + "." + Helper.getCounter();
		Helper.writeTextFile(modFname,mod.toString());

		Vector<String> cmd = new Vector<String>();
		cmd.add(IMEnvBase.getEnv("IFACE_HOME")+"/updatepatient.sh");
		cmd.add("-f");
		cmd.add(modFname);
		cmd.add("-u");
		cmd.add(user);
		// The device option is added only when a device is given.
		if(device!=null){
			cmd.add("-d");
			cmd.add(device);
		}
		Helper.DEBUG("patientUpdate","Command: "+cmd.toString());
		RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);

		// Success is judged only by exit code 0; warnings about skipped fields do not change the
		// result.
		return (res.getExitCode() == 0) ? true : false;
	}
}
