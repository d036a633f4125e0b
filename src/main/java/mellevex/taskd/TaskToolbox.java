package mellevex.taskd;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TaskToolbox
{
	public static List<TaskIdentifier> decomposeIDs(String[] compoundIDs)
	{
		// Each entry must have the form job/subjob/task; null entries and those that do not split
		// into exactly three parts are skipped, and a literal "null" part becomes a null id, e.g.
		// "J1/null/T7" gives (J1, null, T7). String.split drops trailing empty strings, so
		// "J1/S2/" has only two parts and is skipped.
		List<TaskIdentifier> IDlist = new ArrayList<TaskIdentifier>();
		for (int i = 0; i < compoundIDs.length; i++) {
			String actID = compoundIDs[i];
			if (actID == null) {
				continue;
			}
			String[] actVec = actID.split("/");
			if (actVec == null || actVec.length != 3) {
				continue;
			}
			if ("null".equals(actVec[0])) {
				actVec[0] = null;
			}
			if ("null".equals(actVec[1])) {
				actVec[1] = null;
			}
			if ("null".equals(actVec[2])) {
				actVec[2] = null;
			}
			IDlist.add(new TaskIdentifier(actVec[0], actVec[1], actVec[2]));
		}
		return IDlist;
	}

	// drop-down for switching between the jobs, sub-jobs and tasks tables
	public static String getTableSelect(Session session, String actual) throws IOException
	{
		// The onchange handler maps option index 0 to jobs.jsp, 1 to subjobs.jsp and any other
		// index to tasksnew.jsp, so the option order below must match it.
		final StringBuffer res = new StringBuffer();
		
		res
		.append("<nobr><font size=\"4\">")
		.append(LocalizedMessage.getSimpleMessage("MELVILOR_JOBS_TABLE"))
		.append(": <select name=\"selTable\"")
		.append("onchange='")
		.append("if( selectedIndex == 0 ) document.location.href=\"/melvilor/jobs.jsp\";")
		.append("else if( selectedIndex == 1 ) document.location.href=\"/melvilor/subjobs.jsp\";")
		.append("else document.location.href=\"/melvilor/tasksnew.jsp\";")
		.append("'>");

		// actual must equal "Jobs", "Sub-jobs" or "Tasks" exactly to mark an option as selected;
		// any other value leaves no option marked.
		res
		.append("<option value=\"0\"").append("Jobs".equals(actual) ? " selected " : "").append('>').append("Jobs")
		.append("<option value=\"1\"").append("Sub-jobs".equals(actual) ? " selected " : "").append('>').append("Sub-jobs")
		.append("<option value=\"2\"").append("Tasks".equals(actual) ? " selected " : "").append('>').append("Tasks")
		.append("</select></font></nobr>");

		return res.toString();		
	}
	
	public static void changeRelPriority(String relPri, String jobID)
	{
		// Applies the change to the whole job, with no sub-job or task id.
		changeRelPriority(relPri, jobID, null, null);
	}
	
	public static void changeRelPriority(String relPri, String jobID, String subjobID, String taskID)
	{
		try {
			// A non-numeric relPri makes parseInt throw; it is only logged, so the caller cannot
			// tell that nothing changed.
			changeRelPriority (Integer.parseInt(relPri), jobID, subjobID, taskID);
		} catch (Throwable e) {
			Helper.ERRORLOG("TaskToolBox.changeRelPriority", "Exception: " + e.toString());
		}
	}
	
	public static boolean changeRelPriority(int relPri, String jobID, String subjobID, String taskID)
	{
		try {
			// The stub is looked up on every call; any failure, including a missing
			// RMIREGISTRY_PORT value or an unbound name, is logged and reported as false.
			Registry registry = LocateRegistry.getRegistry("127.0.0.1",
					Integer.parseInt(IMEnvBase.getEnv("RMIREGISTRY_PORT")));

			// Looking up the registry for the remote object
			TaskInfo stub = (TaskInfo) registry.lookup("EradTaskInfo");
			
			return stub.changeRelPriority(jobID, relPri, subjobID, taskID);
			
		} catch (Throwable e) {
			Helper.ERRORLOG("TaskToolBox.changeRelPriority", "Exception: " + e.toString());
			return false;
		}
	}

	public static int getStatStudyRelPriority()
	{
		try {
			// The value is read from priorities.cfg in the CONF or TASKD_HOME directory with "-50"
			// as the fallback, and any failure to read or parse it also yields -50.
			return Integer.parseInt(
					IMEnv.getConfigProperty(
							new String[]{IMEnvBase.getEnv("CONF") + "/priorities.cfg", IMEnvBase.getEnv("TASKD_HOME") + "/priorities.cfg"}, 
							"RELATIVE_PRIORITY_STAT_STUDY", "-50"));
		} catch (Throwable th) {
			return -50;
		}
	}
	
	// sends the change to all neighbors except the initiating peer
	public static void propagateRelPriorityChange(String relPri, String jobId, String peer) throws IMException {
		final DotcomDevice selfDev = DotcomConfig.selfDevice();
		Helper.DEBUG("propagateRelPriorityChange called, job id:"+jobId+" rel. priority:"+relPri);
		List<String> devices = selfDev.getNeighbors();
		if (peer != null) {
			devices.remove(peer);
		}

		final StringBuffer url = new StringBuffer();
		// Only the job id is URL-encoded; relPri is appended as given, e.g. job J7 with priority
		// 10 yields /dotcom/changeTaskpriority.jsp?cJobId=J7&cRelPriority=10.
		url.append("/dotcom/changeTaskpriority.jsp?cJobId=");
		url.append(Helper.URLEncodeUTF8(jobId));
		url.append("&cRelPriority=").append(relPri);

		for (String dev : devices) {
			// Each peer is tried independently: a failure is logged and the loop moves on to the
			// next neighbour, and the method never reports which peers were reached.
			try {
				Dotcom.getHttpPage (dev, url.toString(), null, null, null);
			} catch (Exception e) {
				Helper.ERRORLOG("propagateRelPriorityChange", "Relative priority could not be set on peer " + dev);
			}
		}
	}
	
	
	
	public static void generateDeviceResourcesFile()
	{
		final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		
		final String targetTable = IMEnvBase.getEnv("TARGETTBL");
		final String categoryTable = IMEnvBase.getEnv("DEVICECATTBL");
		
		final String catNameDBName = tb.getDbName("DCNA"); // DeviceCategoryNA
		final String catParentDBName = tb.getDbName("DCPA"); // DeviceCategoryPa
		final String catResnoDBName = tb.getDbName("DCRN"); // DeviceCategoryResno
		final String fileName = "resources.cfg";
		final DualPropsConfigReader  resourcesCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/" + fileName,
				IMEnvBase.getEnv("TASKD_HOME") + "/" + fileName);  
		final IMProperties resourceProps = resourcesCfg.getProperties();
		// Stays -1 when the config has no DeviceDefault or it is not an integer; -1 means no
		// wildcard default rules are emitted for categories.
		int deviceDefault = -1;
		if (resourceProps != null && resourceProps.getProperty("DeviceDefault") != null)
			try { deviceDefault = Integer.parseInt(resourceProps.getProperty("DeviceDefault")); } catch (Exception x) {}
		
		Helper.DEBUG("generateDeviceResourcesFile runs, devicedefault:"+deviceDefault);

		String content = "";

		// Both queries are opened up front and closed together when the block ends; devices are
		// read in ID order, categories in whatever order the database returns.
		try (	final SmartPreparedStatement sps = EPDBConnector.getCachedSps("select * from " + targetTable + " order by ID");
				final ResultSet resDev = sps.executeQuery();
				final SmartPreparedStatement sps2 = EPDBConnector.getCachedSps("select * from " + categoryTable);
				final ResultSet resCat = sps2.executeQuery(); ) {
		
			while (resDev.next()) {
				final String deviceName = resDev.getString ("ID");
				final String deviceLimit = resDev.getString ("RESOURCENO");
				final String DICOMLimit = resDev.getString ("RESOURCEDICOM");
				final String HTTPLimit = resDev.getString ("RESOURCEHTTP");
				final String RegLimit = resDev.getString ("RESOURCEREG");
				final String DbaseRegLimit = resDev.getString ("RESOURCEDBASEREG");
				
				// A missing or non-numeric RESOURCENO becomes -1, which is still written out as
				// the device's limit.
				int limit = -1;
				if (deviceLimit != null)
				{
					try { limit = Integer.parseInt(deviceLimit);} catch (NumberFormatException e) {}
				}

				final String category = resDev.getString("CATEGORYID");
				String rule = getRule(deviceName, category, limit, DICOMLimit, HTTPLimit, false);
				content += rule;
				
				// REG and DBASEREG limits add lines keyed by the bare device name without the
				// category path, and only when they parse as integers, e.g. RESOURCEREG "3" for
				// device CT1 gives System.REG.Process.CT1="3".
				if (RegLimit != null)
				{
					try { int RegInt = Integer.parseInt(RegLimit);
					content += "System.REG.Process." + deviceName + "=\"" + RegInt + "\"\n";
					} catch (NumberFormatException e) {}
				}
				if (DbaseRegLimit != null)
				{
					try { int DbaseRegInt = Integer.parseInt(DbaseRegLimit);
					content += "System.DBASEREG.Process." + deviceName + "=\"" + DbaseRegInt + "\"\n";
					} catch (NumberFormatException e) {}
				}
				
			}
			while (resCat.next()) {
				final String categoryName = resCat.getString(catNameDBName);
				final String categoryLimit = resCat.getString(catResnoDBName);
				
				int limit = -1;
				if (categoryLimit != null)
				{
					try { limit = Integer.parseInt(categoryLimit);} catch (NumberFormatException e) {}
				}

				// For a category row its parent id is passed as the category, so getRule prefixes
				// the ancestors' names to the category's own name.
				final String category = resCat.getString(catParentDBName);
				String rule = getRule(categoryName, category, limit, null, null, false);
				content += rule;
				// With DeviceDefault set, each category also gets a wildcard rule ending in .*
				// that carries the default limit.
				if (deviceDefault != -1)
				{
					rule = getRule(categoryName, category, deviceDefault, null, null, true);
					content += rule;
				}
			}
			// Written only after both result sets have been read in full; any exception above
			// skips the write, so a failed run produces no file.
			Helper.writeTextFile(IMEnvBase.getEnv("CONF") + "/deviceResources.cfg" ,content);


		} catch (Exception e)  { 
			Helper.ERRORLOG("generateDeviceResourcesFile", "EXCEPTION:" + Helper.throwable2String(e));
		}

	}
	
	public static String getRule(String name, String category, int limit, String DICOMlimit, String HTTPlimit, boolean isDefault) throws SQLException
	{
		final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

		final String categoryTable = IMEnvBase.getEnv("DEVICECATTBL");
		final String catIDDBName = tb.getDbName("DCID"); // DeviceCategoryID
		final String catNameDBName = tb.getDbName("DCNA"); // DeviceCategoryNA
		final String catParentDBName = tb.getDbName("DCPA"); // DeviceCategoryPa
		
		try (	final SmartPreparedStatement sps = EPDBConnector.getCachedSps(
				"select * from " + categoryTable + " where " + catIDDBName + "=?"); ) {

			// Walks up the parent chain, prefixing each category name, and stops at a null or "-1"
			// parent or at an id with no row. Example: device CT1 in category 5 named MR, whose
			// parent 2 is named Site with parent -1, becomes Site.MR.CT1. A category with a null
			// name adds no prefix but the walk still goes on to its parent.
			while (category != null && !"-1".equals(category))
			{
				// The same prepared statement is reused for each level with a new argument, and
				// each result set is closed before the next query.
				sps.setStringArg(1, category);

				try (final ResultSet resCat = sps.executeQuery()) {
					if (resCat.next())
					{
						final String categoryName = resCat.getString(catNameDBName);
						if (categoryName != null)
							name = categoryName + "." + name;
						category = resCat.getString(catParentDBName);
					}
					else
						category = null;
				}
			}
		}
		
		// Default rules use the wildcard form System.NET.Devices.<name>.*; otherwise the base rule
		// is followed by optional .DICOM and .HTTP lines, each only when its limit parses as an
		// integer.
		if (isDefault)
			return "System.NET.Devices." + name + ".*=\"" + limit + "\"\n";
		else
		{
			String rules = "System.NET.Devices." + name + "=\"" + limit + "\"\n";
			if (DICOMlimit != null)
			{
				int DICOMInt;
				try { DICOMInt = Integer.parseInt(DICOMlimit);
				rules += "System.NET.Devices." + name + ".DICOM=\"" + DICOMInt + "\"\n";
				} catch (NumberFormatException e) {}
			}
			if (HTTPlimit != null)
			{
				int HTTPInt;
				try { HTTPInt = Integer.parseInt(HTTPlimit);
				rules += "System.NET.Devices." + name + ".HTTP=\"" + HTTPInt + "\"\n";
				} catch (NumberFormatException e) {}
			}
			return rules;
		}		
		
	}
	
	/**
	 * Whether this runs in the Taskd VM (system property "Taskd" is "true").
	 */
	public static boolean isInTaskdVM() {
	    Properties sp = System.getProperties();
	    return "true".equals(sp.getProperty("Taskd"));
	}
	
	public static boolean scheduleVMIndependent(String fileName) throws Throwable
	{
		// Inside the daemon's VM the call goes straight to Taskd; elsewhere it goes through the
		// RMI stub, and lookup or remote failures propagate to the caller.
		if (isInTaskdVM()) {
			return Taskd.schedule(fileName);
		}
		Registry registry = LocateRegistry.getRegistry("127.0.0.1",
				Integer.parseInt(IMEnvBase.getEnv("RMIREGISTRY_PORT")));

		// Looking up the registry for the remote object
		TaskInfo stub = (TaskInfo) registry.lookup("EradTaskInfo");
		
		return stub.schedule(fileName);
		
	}
	
	public static boolean deleteVMIndependent(String taskName) throws Throwable
	{
	    // Same dispatch as scheduleVMIndependent, for deletion by task name.
	    if (isInTaskdVM()) {
	        return Taskd.delete(taskName);
	    }
	    
		Registry registry = LocateRegistry.getRegistry("127.0.0.1",
				Integer.parseInt(IMEnvBase.getEnv("RMIREGISTRY_PORT")));

		// Looking up the registry for the remote object
		TaskInfo stub = (TaskInfo) registry.lookup("EradTaskInfo");
		
		return stub.delete(taskName);
		
	}
}
