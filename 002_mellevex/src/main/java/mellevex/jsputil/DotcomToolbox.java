/*
 * These helpers serve JSP pages and tasks that run inside a hierarchy of devices. Peer devices are
 * read from the table named by the TARGETTBL environment value, where TYPE 'P' is the parent, 'C'
 * a child and 'B' the backup target. Callers are admitted when their address resolves to one of
 * those hosts, and sessions are built for them. Whitelisted tables are listed page by page, and
 * the proliferate and applyquery scripts under DOTCOM_HOME are run. Per-study state in StoreState
 * is coordinated with the parent or owner device. Configuration and study state are read fresh on
 * each call, and the only static state is set at class load.
 */
package mellevex.jsputil;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RedirectCallException;

import mellevex.dcprocessing.StudyForwarder;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.EradDevice;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.users.UserDir;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DotcomToolbox {
	
    /**
     * These table and view names, taken from TableEnum, form the allow-list that isListableTable
     * checks, so listTable only queries names found here.
     */
    public static String[] m_tables = TableEnum.getTables().toArray(new String[0]);
    public static Set<String> VIEWSET = new HashSet<String>(TableEnum.getViews());

    /**
     * Accepts one or more comma-separated column references, each with at most one dot qualifier
     * and an optional asc or desc in any case. For example "t.NAME desc, ID" matches, while
     * "NAME;x" or "NAME ascending" do not.
     */
    private static final Pattern SORT_CLAUSE = Pattern.compile(
            "\\w+(\\.\\w+)?(\\s+(?i:asc|desc))?(\\s*,\\s*\\w+(\\.\\w+)?(\\s+(?i:asc|desc))?)*");

    /**
     * The comparison ignores case and scans both collections in turn. A null name is never
     * listable.
     */
    private static boolean isListableTable(String tableName) {
        if (null == tableName)
            return false;
        for (String table : m_tables)
            if (tableName.equalsIgnoreCase(table))
                return true;
        for (String view : VIEWSET)
            if (tableName.equalsIgnoreCase(view))
                return true;
        return false;
    }

    /**
     * Returns null unless this device is database-only. It then reads the study's OwnerDevice from
     * its store state. A missing owner is an error for studies but yields null for orders, and
     * IMException is rethrown as EPException.
     */
    public static String getDevTowardHUB(String study) throws EPException {
        try {
            if (!DotcomConfig.selfDevice().isDbOnly())
                return null;
            StoreState storestate = new StoreState(study);
            storestate.load();
            String ownerDevice = storestate.getAttribute("OwnerDevice");
            if (null == ownerDevice) {
                if (!StudyToolbox.isOrder(study))
                    throw new EPException("Ownerdevice could not be detected for study " + study);
                else
                    return null;
            }
            return ownerDevice;
        } catch (IMException e) {
            throw EPException.toEPException(e);
        }
    }

	/**
	 * Returns the row data of the first target-table host whose resolved addresses include the
	 * caller's address, or null when none match or the address is null or the literal "NULL". Each
	 * character of type is one TYPE code: "CP" builds " or TYPE='C' or TYPE='P'", and substring(3)
	 * drops the leading " or" to give " where TYPE='C' or TYPE='P'".
	 */
	public static Properties checkIPAddress(String ipAddress, String type) throws Throwable
	{
		if (null == ipAddress || "NULL".equals(ipAddress))
			return null;

		// An unparsable or unresolvable address makes this throw, and the exception propagates to
		// the caller.
		InetAddress remoteAddr = InetAddress.getByName(ipAddress);
		boolean		bEnabled = false;
		Properties	prpReturn = null;
		String		whereClause = "";

		// With no type, parents and children are accepted. An empty type string leaves whereClause
		// empty, so every row is checked.
		if (null == type)
			whereClause = " where TYPE='P' or TYPE='C'";
		else
		{
			String	orClause = "";

			for (int i = 0; i < type.length(); ++i)
				orClause += " or TYPE='" + type.charAt(i) + "'";

			if (!"".equals(orClause))
				whereClause = " where" + orClause.substring(3);
		}

		String query = "select * from " + IMEnvBase.getEnv("TARGETTBL") + whereClause;
		try (SmartPreparedStatement psHosts = EPDBConnector.getCachedSps(query);
				ResultSet rsHosts = psHosts.executeQuery();)
		{
			// The loop stops at the first match. A HOST value that cannot be resolved makes
			// getAllByName throw, which ends the whole check with that exception.
			while ( !bEnabled && rsHosts.next() )
			{
				String hostname = rsHosts.getString("HOST");
				InetAddress[] hostAddrs = InetAddress.getAllByName(hostname);

				if (hostAddrs == null)
					continue;

				for (int i = 0; !bEnabled && i < hostAddrs.length; ++i)
				{
					if (remoteAddr.equals(hostAddrs[i]))
					{
						if (null == prpReturn)
							prpReturn = new Properties();

						// Only non-null columns are copied because Properties, being a Hashtable,
						// throws on null values.
						prpReturn.setProperty("HOST", hostname);
						if (null != rsHosts.getString("ID"))
							prpReturn.setProperty("ID", rsHosts.getString("ID"));
						if (null != rsHosts.getString("PORT"))
							prpReturn.setProperty("PORT", rsHosts.getString("PORT"));
						if (null != rsHosts.getString("AE"))
							prpReturn.setProperty("AE", rsHosts.getString("AE"));
						if (null != rsHosts.getString("TYPE"))
							prpReturn.setProperty("TYPE", rsHosts.getString("TYPE"));

						bEnabled = true;
					}
				}
			}
		}

		return prpReturn;
	}

    /**
     * Defaults to accepting child and parent hosts.
     */
    public static Session checkAndCreateSession(HttpServletRequest request, HttpServletResponse response, SessionInfo sessionInfo) throws Throwable {
        return checkAndCreateSession(request, response, sessionInfo, "CP");
    }

    /**
     * There are three outcomes. An unknown address falls back to the request's own session and
     * throws IMException if there is none. A known host with no user, or with a system session,
     * gets a fresh system login. A known host with a user session keeps that session.
     */
    public static Session checkAndCreateSession(HttpServletRequest request, HttpServletResponse response, SessionInfo sessionInfo, String types) throws Throwable {
        UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
        Properties prpReturn = checkIPAddress(request.getRemoteAddr(), types);
        if (null == prpReturn) { //remote address is not a known host: fall back to the session carried by the request
            Session sess = UserRequestResponseToolbox.getSessitaSession(request, response);
            if (null == sess)
                throw new IMException("Checking IP address " + request.getRemoteAddr() + " failed.");
            else
                return sess;
        } else if ((null == sessionInfo || sessionInfo.isSystemSession() || sessionInfo.getSignStat() == SignStat.System)) {
            //known host without a user session: log in as system
            Envelope envelope = LoginServiceToolbox.loginService(um, new ClassesKeystoreParam(), "@system");
            // Logs in as "@system" with keystore parameters, then turns the returned envelope into
            // a Session.
            return um.checkForRmiSubstitute(envelope);
        } else {
            //known host with a user session
            return UserRequestResponseToolbox.checkForRmiSubstitute(request, response, sessionInfo);
        }
    }

	/**
	 * Both failures throw a plain Throwable "Permission denied". When bCheckUserID is true,
	 * session must be non-null, since its user ID is used to locate the user directory that has to
	 * exist.
	 */
	public static Properties checkClient(Session session, String ipAddress, String type, boolean bCheckUserID) throws Throwable
	{
		Properties prpReturn = checkIPAddress(ipAddress, type);
		if (null == prpReturn)
			throw new Throwable("Permission denied");

		if (bCheckUserID)
		{
			UserDir ud = new UserDir(session.getUser().getUserId());
			if (!ud.exists())
				throw new Throwable("Permission denied");
		}

		return prpReturn;
	}

	public static Properties checkClient(Session session, String ipAddress, String type) throws Throwable
	{
		return checkClient(session, ipAddress, type, true);
	}

	/**
	 * Passes no session, so the user directory check is switched off.
	 */
	public static Properties checkClient(String ipAddress, String type) throws Throwable
	{
		return checkClient(null, ipAddress, type, false);
	}

	/**
	 * A null type means parent or child hosts.
	 */
	public static Properties checkClient(String ipAddress) throws Throwable
	{
		return checkClient(ipAddress, null);
	}
	
	public static Properties checkClient(Session session, String ipAddress) throws Throwable
	{
		return checkClient(session, ipAddress, null);
	}
	
	public static Properties checkClientC(Session session) throws Throwable
	{
		return checkClient(session, "C");
	}	

	public static Properties checkClientP(Session session) throws Throwable
	{
		return checkClient(session, "P");
	}
	
	/**
	 * Returns the ID of the first parent row, or null when there is none. If several parent rows
	 * exist, which one is returned depends on the database's row order.
	 */
	public static String getParentID() throws SQLException {
		String parent = null;

		String query = "select ID from " + IMEnvBase.getEnv("TARGETTBL") + " where TYPE='P'";
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
				ResultSet rs = sps.executeQuery();)
		{
			if (rs.next())
				parent = rs.getString("ID");
		}
		return parent;
	}

	/**
	 * Rows with a null ID are skipped. The result is an empty array, not null, when there are no
	 * children.
	 */
	public static String[] getChildren() throws SQLException {
		List<String> ch = new ArrayList<String>();
		String query = "SELECT ID FROM " + IMEnvBase.getEnv("TARGETTBL") + " WHERE TYPE='C'";

		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
				ResultSet rs = sps.executeQuery();)
		{
			while (rs.next()) {
				String devID = rs.getString("ID");
				if (devID != null)
					ch.add(devID);
			}
		}
		return ch.toArray(new String[0]);
	}
	
	/**
	 * Works like getParentID but for the backup target (TYPE 'B'), with null when none is
	 * configured.
	 */
	public static String getBackupTargetID() throws SQLException 
	{
		String parent = null;

		String query = "select ID from " + IMEnvBase.getEnv("TARGETTBL") + " where TYPE='B'";
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
				ResultSet rs = sps.executeQuery();)
		{
			if (rs.next())
				parent = rs.getString("ID");
		}

		return parent;
	}
		
	/**
	 * Reads ProcessMode from self.rec in the CONF directory, defaulting to "Process". Only the
	 * exact value "Database" counts as database-only.
	 */
	public static boolean amIDBOnly()
	{
		String processMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "ProcessMode", "Process");
		return "Database".equals(processMode);
	}
	
	/**
	 * The ID is bound as a statement parameter. Any matching child row yields true.
	 */
	public static boolean isChild(String childID) throws SQLException {
		String query = "select ID from " + IMEnvBase.getEnv("TARGETTBL") + " where TYPE='C' AND ID=?";
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, childID);
				ResultSet rs = sps.executeQuery();) {
			return rs.next();
		}
	}
	
	/**
	 * Returns null without querying when the table is not on the allow-list or the trimmed sort
	 * field does not match SORT_CLAUSE. Otherwise both queries and a paging link are handed to
	 * Dotcom.executeSelect.
	 */
	public static Properties[] listTable(Session session, String pmTableName, int offset, int rows, Properties pmFilters, String sortfield, String requiredSelfProperty, boolean bOut)
	{
		if (!isListableTable(pmTableName) || (null != sortfield && !SORT_CLAUSE.matcher(sortfield.trim()).matches()))
			return null;
		// When filters are given, the clause from FilterClauseToolbox has its first four
		// characters dropped and replaced by " where". So a non-empty clause must open with a
		// four-character joiner.
		String filterClause = (null == pmFilters) ? "" : FilterClauseToolbox.createFilterClause(session, pmFilters);
		String orderClause = ( null == sortfield ) ? "" : " order by " + sortfield;
		// The count query uses the same filter but no ordering or limit, so it reports the total
		// number of matching records across all pages.
		String queryCount = "select count(*) as NUMOFREC from " + pmTableName + (("".equals(filterClause)) ? "" : " where" + filterClause.substring(4));
		// The limit takes the offset first and then the row count. For offset 20 and rows 10 it
		// appends " limit 20,10", which skips 20 records and returns at most 10.
		String query = "select * from " + pmTableName + (("".equals(filterClause)) ? "" : " where" + filterClause.substring(4)) + orderClause + " limit " + String.valueOf(offset) + "," + String.valueOf(rows);
		String passParams = "";
		
		try{
			// Builds the extra query-string parameters for the paging link: one qf_<name>=<value>
			// per filter plus cSort for the sort field.
			if (pmFilters != null) {
				for( Enumeration<?> e = pmFilters.propertyNames() ; e.hasMoreElements() ; )
				{
					String filterName = (String)e.nextElement();
					String filterValue = pmFilters.getProperty( filterName );

					passParams += "&qf_" + filterName + "=" + Helper.URLDecodeUTF8(filterValue);
				}
			}

			if ( sortfield != null )
				passParams += "&cSort=" + Helper.URLEncodeUTF8(sortfield);
		}
		catch ( Throwable e ) {}
		
		// This link back to querytable.jsp carries offset, rows, table and the filter and sort
		// parameters, so later pages repeat the same query.
		String	path = "/dotcom/querytable.jsp?offset=" + String.valueOf(offset) + "&rows=" + String.valueOf(rows) + "&table=" + pmTableName + passParams;
		return Dotcom.executeSelect(session, query, queryCount, path, requiredSelfProperty, bOut);
	}
	
	/**
	 * The command has three elements, or five when a direction is given. For ("a.sql", "up") it
	 * runs DOTCOM_HOME/proliferate.sh -f a.sql -d up. Only HOME is passed in the environment, and
	 * any failure is dropped without a trace.
	 */
	public static void proliferateFile(String fileName, String proliferateDirection){
		try {
			//run proliferate.sh for the given file
			int			lengthOfCmd = 3;
			boolean		proliferateDirectionNeeded = ( null != proliferateDirection );
			
			//add array elements for proliferate direction if proliferateDirection != null 
			if (proliferateDirectionNeeded)
				lengthOfCmd = 5;
			String[] cmd = new String[lengthOfCmd];
			String[] env = new String[1];
			
			cmd[0] = IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh";
			cmd[1] = "-f";
			cmd[2] = fileName;
			
			if (proliferateDirectionNeeded){
				cmd[3] = "-d";
				cmd[4] = proliferateDirection;
			}

			env[0] = "HOME=" + IMEnvBase.getEnv("HOME");

			Helper.runCommand(cmd, env);
		}
		catch (Throwable th){
			return;
		}
	}
	
	public static void proliferateFile(String fileName)
	{
		proliferateFile(fileName, null);
	}
	
	/**
	 * Runs applyquery.sh -f on the file with only HOME in the environment. Failures are ignored.
	 */
	public static void dotcomApplyUpdates(String fileName) {
		try {
			//run applyquery.sh for the given file
			String[] cmd = new String[3];
			String[] env = new String[1];
			
			cmd[0] = IMEnvBase.getEnv("DOTCOM_HOME") + "/applyquery.sh";
			cmd[1] = "-f";
			cmd[2] = fileName;

			env[0] = "HOME=" + IMEnvBase.getEnv("HOME");

			Helper.runCommand(cmd, env);
		}
		catch (Throwable th){
			return;
		}
	}
	
	/**
	 * A script adds "-r script", and each argument adds "-a" followed by the argument wrapped in
	 * double quotes. Arguments are ignored when script is null. Unlike the other overloads,
	 * failures are written to the error log.
	 */
	public static void proliferateFile(String fileName, String script, String[] args){
		try {
			List<String> cmd = new ArrayList<String>();
			String[] env = new String[1];
			
			cmd.add(IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh");
			cmd.add("-f");
			cmd.add(fileName);
			
			if (script != null) {
				cmd.add("-r");
				cmd.add(script);
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						cmd.add("-a");
						cmd.add("\"" + args[i] + "\"");
					}
				}
			}
			
			env[0] = "HOME=" + IMEnvBase.getEnv("HOME");

			Helper.DEBUG("proliferate command:" + Helper.toString(cmd));
			Helper.runCommand(cmd.toArray(new String[0]), env);
		}
		catch (Throwable th){
			Helper.ERRORLOG("couldn't execute command, Exception: " + Helper.throwable2String(th));
			return;
		}
	}
	
	/**
	 * Marks the parent device as staged for a study, forwards existing objects
	 * to the parent and creates a SetStudyPrp child task.
	 * @param session
	 * @param taskContext
	 * @param study
	 * @throws IMException
	 */
	public static void setParentStaged(Session session, IMScriptContext taskContext, String study) throws IMException {
     	DotcomDevice selfDevice = DotcomConfig.selfDevice();

    	// A missing self entry is the only configuration error this method throws on, before any
    	// state is changed.
    	if (selfDevice == null) {
    		throw new IMException("Dotcom configuration does not contain information on current device");
    	}

    	String parent = selfDevice.getParent();
    	// A device without a parent has nothing to stage.
    	if (parent == null) {
    		return;
    	}
    	
    	// Database-only parents are skipped.
    	if (DotcomConfig.isParentDbOnly())
    		return;

    	String studyDir;
		try {
			studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
		} catch (IMMultipleMountException e1) {
			studyDir = e1.getPath();
		}

    	StoreState storestate = new StoreState(study); 
    	storestate.load();
    	String[] dotcomDevices = storestate.getDotcomDevices();
    	
    	// If the parent is already among the study's dotcom devices, the method returns, so repeat
    	// calls do not stage or forward twice.
    	if (dotcomDevices != null) {
    		for (int i = 0; i < dotcomDevices.length; i++) {
    			if (parent.equals(dotcomDevices[i])) {
    				return;
    			}
    		}
    	}
    	
		// The staged flag is recorded in the store state before forwarding starts.
		Vector<String> modStorestate = new Vector<String>();
		modStorestate.add("--setstaged");
		modStorestate.add(parent);
		storestate.modify(modStorestate);

		// A study-directory reference keyed by "child_" plus the parent ID is added.
		ReferenceCounter.createReference("STUDYDIR", study, "child_"+parent);
		
		boolean hasFiles = false;
		
		// Looks only for one visible entry; names starting with "." are skipped. An unreadable
		// directory counts as having no files, so forwarding is skipped rather than failing.
		if (null != studyDir) {
			try (DirectoryStream<Path> ds = Helper.getDirectoryStream(studyDir);) {
				if (null != ds) {
					for (Path path : ds) {
						Path fileNamePath = path.getFileName();
						if (null == fileNamePath) continue; 
						String strFileName = fileNamePath.toString();
						if (strFileName.startsWith(".")) continue; // ignore hidden files
						
						hasFiles = true;
						break;
					}
				}
			} catch (IOException e) {
			}			
		}
		
		// Forward existing images to parent device
		if (hasFiles && !StudyForwarder.forwardStudy(session, taskContext, study, parent, null, false, null, true)) {
			throw new IMException("Could not start forwarding existing objects");
		}
		
	    // A default job context is created when none was passed, so the child task below always
	    // has a parent context.
	    if (taskContext == null) {
	    	taskContext = new IMScriptContext(new IMScriptContext.JobInfo(null, "Setting parent as staged for a study"));
	    }

		// Create the SetStudyPrp task to set parent as staged for study
		String cmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")) + ".SetStudyPrp -s " + study + " -o setparentstaged -H " + parent;
		// Queues a SET_STUDY_PROPERTY task that runs SetStudyPrp with operation setparentstaged
		// for this study and parent.
		taskContext.createChildTask("SET_STUDY_PROPERTY", cmd);
	}

    /**
     * Indicates whether a device has the same version as self.
     * 
     * @param deviceId                     Device ID of device
     * @return                             TRUE, if device has same version as self; FALSE otherwise
     * @throws IMException                 If a version or the device could not be found
     */
    public static boolean isSameDeviceVersion(String deviceId) throws Exception {
    	// Missing inputs throw IMException. Otherwise the versions must have the same number of
    	// parts and equal parts position by position, with a null part equal only to another null.
    	if (deviceId == null) {
    		throw new IMException("Device ID is NULL!");
    	}
    	
    	Integer[] versionSelf = DicomSrvToolbox.getVersionParts();
    	if (versionSelf == null) {
    		throw new IMException("Could not get version of self device!");
    	}
		
		EradDevice device = DotcomConfig.getConfig().getEradDevice(deviceId);
		if (device == null) {
			throw new IMException("Could not find device for device ID " + deviceId + "!");
		}
		
		Integer[] version = device.getVersionParts();
		if (version == null) {
			throw new IMException("Could not get version of device " + device.getId() + " with ID " + deviceId + "!");
		}
		
		Helper.DEBUG("Compare device versions: Self device version=" + Arrays.asList(versionSelf) + "; " + deviceId + " device version=" + Arrays.asList(version));
		
		// For example, [5, 2] against [5, 2, 0] is false because the lengths differ, while [5,
		// null] against [5, null] is true.
		if (versionSelf.length != version.length) {
			return false;
		} else {
			for (int i = 0; i < versionSelf.length; i++) {
				Integer versionSelfPart = versionSelf[i];
				Integer versionPart = version[i];
				
				if (versionSelfPart  == null) {
					if (versionPart != null) {
						return false;
					}
				} else if (!versionSelfPart.equals(versionPart)) {
					return false;
				}
			}
		}

		return true;
    }
    
    /**
     * Returns the major device version.
     * 
     * @param deviceId                     Device ID of device
     * @return                             The major version (can be NULL)
     * @throws IMException                 If the device or its version could not be found
     */
    public static Integer getMainVersion(String deviceId) throws Exception {
    	// Returns the first version part, which may itself be null. An unknown device, a missing
    	// version or an empty version array throws IMException.
    	if (deviceId == null) {
    		throw new IMException("Device ID is NULL!");
    	}
    	
		EradDevice device = DotcomConfig.getConfig().getEradDevice(deviceId);
		if (device == null) {
			throw new IMException("Could not find device for device ID " + deviceId + "!");
		}
		
		Integer[] version = device.getVersionParts();
		if ((version != null) && (version.length != 0)) {
			return version[0];
		} else {
			throw new IMException("Could not get version of device " + device.getId() + " with ID " + deviceId + "!");
		}
    }
    
    /**
     * Returns the major version of self device.
     * 
     * @return                             The major version (can be NULL)
     * @throws IMException                 If version of self device could not be found
     */
    public static Integer getMainVersionSelf() throws Exception {
    	// Works the same way for this device: the first part of its version, with an empty or
    	// missing version causing an IMException.
    	Integer[] version = DicomSrvToolbox.getVersionParts();
    	if ((version != null) && (version.length != 0)) {
    		return version[0];
    	} else {
    		throw new IMException("Could not get version of Self device!");
    	}
    }
 
    /**
     * Called when a study should be forwarded to the calling device or the call redirected to the owner device.
     * 
     * @param context       RMI context required for RMI redirection
     * @param study         The study
     * @param scriptContext The script context
     * @return              Result of the forwarding
     * @throws Exception    If forwarding fails or error occur
     */
    public static boolean forward2Parent(RMIContext context, String study, IMScriptContext scriptContext) throws Exception {
    	// If this device owns the study ("yes"), the study is forwarded to the calling device and
    	// the forwarding result is returned. Otherwise a RedirectCallException naming the owner
    	// device is thrown. If the owner is unknown too, a plain Exception is thrown.
    	StoreState storestate = new StoreState(study);
    	storestate.load();
        String studyOwner = storestate.getAttribute("StudyOwner");

        if ("yes".equals(studyOwner)) {
        	//forward study to the calling device
			return StudyForwarder.forwardStudy(context.getSession(), scriptContext, study, context.getCallerDevice(), null, false, null, false);
        } else { // redirect rmi call to owner device
        	String ownerDevice = storestate.getAttribute("OwnerDevice");

        	if (ownerDevice != null) {
				throw new RedirectCallException(ownerDevice);
        	} else {
        		throw new Exception("Neither StudyOwner nor OwnerDevice filled for study " + study);
        	}
        }
    }
}
