/*
 * Runs as a task that forwards one or more studies to a target identified by host id.
 * parseArguments stores the study list, host id, user, rules and the keep-sending-updates flag as
 * properties. runCommand first looks up a router ID for the host in the target table. If one
 * exists, it hands the whole job to OnpremSyncService; otherwise it forwards through
 * StudyForwarder. cleanup then releases, for each listed study, the STUDYDB reference named after
 * the target host.
 */
package cases;

import com.calretro.cloud.pacs.OnpremSyncService;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dcprocessing.StudyForwarder;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.Syslog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Forward extends IMScript {

	static Syslog operLogger = new Syslog("Forward", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));


	protected boolean parseArguments(String[] argv, Properties prpArgs)
	{
		if (null == argv)
			return false;
		
		boolean bReturn = true;
		try{
			// H, t, u, s and r take arguments and k is a flag. An unknown option, a GetOpt error
			// or any thrown exception makes parsing return false.
			GetOpt go = new GetOpt(argv, "H:t:u:s:r:k");
			String opt = null;
			while(null != (opt = go.getNextOption())){
				if ("s".equals(opt))
					prpArgs.setProperty("studies", go.getArgument());
				else
				if ("H".equals(opt))
					prpArgs.setProperty("hostid", go.getArgument());
				else
				if ("t".equals(opt))
					prpArgs.setProperty("logTime", go.getArgument());
				else
				if ("r".equals(opt)){
					String curRules = prpArgs.getProperty("rules");
					if (null == curRules)
						prpArgs.setProperty("rules", go.getArgument());
					else
						prpArgs.setProperty("rules", curRules+" "+go.getArgument());
				}
				else
				if ("u".equals(opt))
					prpArgs.setProperty("user", go.getArgument());
				else
				if ("k".equals(opt))
					prpArgs.setProperty("sendUpdates", "true");
				else
					bReturn = false;
			}
			if (0 != go.getError())
				bReturn = false;
		}
		catch(Throwable th){
			bReturn = false;
		}
		return bReturn;
	}
	
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        boolean bResult = false;
		try {
			String studies = (String) prpArgs.getProperty("studies");
			String hostid = (String) prpArgs.getProperty("hostid");
			String user = (String) prpArgs.getProperty("user");
			String rules = (String) prpArgs.getProperty("rules");
			// Updates keep being sent only when -k set the property to "true".
			boolean keepSendingUpdates = "true".equals(prpArgs.getProperty("sendUpdates"));
			Helper.DEBUG("Forward task, rules:"+rules);
			String routerId = getTargetRouterID(hostid);
			// A blank or null router ID, including one from a failed lookup, selects the local
			// forwarding path below.
			if(routerId != null && !routerId.isBlank()) {
                bResult = OnpremSyncService.forwardStudyFromOnprem(studies, hostid,rules,keepSendingUpdates,  routerId);

			}else {
				Vector<String> vStudies = new Vector<String>();
				// Studies are given as a whitespace-separated list. A null list throws here, and
				// the outer catch turns that into -1.
				StringTokenizer st = new StringTokenizer(studies);
				while (st.hasMoreTokens())
					vStudies.add(st.nextToken());

				// Several studies go through forwardStudies, which gets no rules, so
				// partial-forward rules apply only to a single study. Zero or one token takes the
				// single-study path with the original string.
				if (vStudies.size() > 1)
					bResult = StudyForwarder.forwardStudies(null, context, vStudies, hostid, user, keepSendingUpdates, false, false);
				else {
					Vector<String> vRules = null;
					// Rules "A B" become the vector [A, B]; without rules, null is passed.
					if (null != rules) {
						vRules = new Vector<String>();
						StringTokenizer stRules = new StringTokenizer(rules);
						while (stRules.hasMoreTokens())
							vRules.add(stRules.nextToken());
					}

					try {
						bResult = StudyForwarder.forwardStudy(getTaskdSession(), context, studies, hostid, user, keepSendingUpdates, vRules, false);
					} catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | SignatureException | IOException e) {
						Helper.defaultCatch(e);
					}
				}
			}
			
		} catch (Throwable th) {
			operLogger.syslog(3, "Exception: "+ Helper.throwable2String(th));
			Helper.DEBUG("Run command exception:"+th.getMessage());
			return -1;
		}

		// A true forwarding result maps to 0 and a false one to -1.
		int retVal = bResult?0:-1;
		return retVal;
	}

	@Override
	protected void cleanup(Properties args) {
		String studies = (String)args.getProperty("studies");
		String hostid = (String)args.getProperty("hostid");
		// Cleanup tokenizes the same study string that runCommand received and removes one
		// reference named "forward_" plus the host id per study.
		StringTokenizer st = new StringTokenizer(studies);
		
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()){
			while (st.hasMoreTokens()) {
				String study = st.nextToken();
				ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDB", study, "forward_" + hostid);
			}
		}
	}

	protected String getDisplayName(Properties args)
	{
		return "Forwards study to DICOM device";
	}

	protected String getProperty(String property, Properties args) {
        // "1PST" maps to the study list and "1PPE" to the host id, each with a fallback text.
        if ("1PST".equals(property))
        	return args.getProperty("studies", "Unknown study");
        else 
        	if ("1PPE".equals(property))
            	return args.getProperty("hostid", "Unknown peer");
            else
            	return super.getProperty(property, args);
    }

	protected List<String> getResources(Properties args)
	{
		ArrayList<String> resources = new ArrayList<String>();
		// Declares CPU and disk as the resources this task uses.
		resources.add("System.CPU");
		resources.add("System.DISK");
		return resources;
	}

	protected String toPrintString(Properties args)
	{
		String studies = (String)args.getProperty("studies");
		String hostid  = (String)args.getProperty("hostid");
		String rules = (String)args.getProperty("rules");
        // Any rules at all label the task a partial forward.
        String strFwd = null == rules ? "Forward" : "Partial forward";
		return strFwd+" "+studies+" to "+hostid;
	}

	private String getTargetRouterID(String hostId) {
		String targetTable = IMEnvBase.getEnv("TARGETTBL");
		// The table name comes from the TARGETTBL environment value and is concatenated into the
		// SQL, while the host id is bound as the single parameter.
		String query = "SELECT DEVROUTERID FROM " + targetTable + " WHERE ID =?";
		String routerId = null;
		Helper.DEBUG("query:"+query);
		try {
			SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, new Object[]{});
			sps.setStringArg(1,hostId);
			ResultSet rs = sps.executeQuery();
			// Only the first matching row is read. If there is no row, or an SQLException occurs
			// and is logged, the result stays null.
			if(rs.next()) {
				Helper.DEBUG("Router id is ->"+rs.getString(1));
				routerId = rs.getString("DEVROUTERID");
			}

		} catch (SQLException e) {
			Helper.defaultCatch(e);
		}
		return routerId;
	}
	
}
