/*
 * Helpers for a tree of devices (one parent, children and a backup target) that JSP pages use.
 * They read the host table named by the TARGETTBL setting to match a caller's IP to a host row and
 * to list parent, child and backup IDs, and they check callers by IP before returning a user
 * session or a system login. Shell scripts under DOTCOM_HOME spread files and apply updates.
 * Studies are marked staged for the parent, or forwarded, using a StoreState loaded per study.
 * Device versions are compared, and a restrict-server setting is tested against this device's
 * chain of parents.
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
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMScriptContext;
import mellevex.users.UserDir;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.sql.PreparedStatement;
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DotcomToolbox {

  /**
   * Table names from TableEnum, copied into an array once when the class loads.
   */
  public static String[] m_tables = TableEnum.getTables().toArray(new String[]{});

  /**
   * View names from TableEnum, held in a set for membership tests.
   */
  public static Set<String> VIEWSET = new HashSet<String>(TableEnum.getViews());
  
  /**
   * Indicates which device to forward study to if in dotcom-only process mode transparent
   * @param study
   * @return
   */
  public static String getDevTowardHUB(String study) throws EPException
  {
    try
    {
      // Only a device in db-only mode routes toward an owner; any other device gets null, meaning
      // no target.
      if (!DotcomConfig.selfDevice().isDbOnly()) return null;
      StoreState storestate = new StoreState(study);
      storestate.load();
      String ownerDevice = storestate.getAttribute("OwnerDevice");
      // A missing OwnerDevice is an error unless the study is an order, in which case null is
      // returned.
      if (null == ownerDevice) {
        if(!StudyToolbox.isOrder(study)) {
          throw new EPException("Ownerdevice could not be detected for study " + study);
        } else return null;
      }
      return ownerDevice;
    }
    catch(IMException e)
    {
      // Store-state failures reach callers as EPException.
      throw EPException.toEPException(e);
    } 
  }
  
  

/**
 * Gets a Properties object which contains the remote host data of the given ip address
 * The type determines if search is carried out on parent / child(ren) machines  
 * @param ipAddress
 * @params type
 */
  public static Properties checkIPAddress(String ipAddress, String type) throws Throwable
  {
    // Both null and the literal text "NULL" mean no address, so null is returned before any lookup
    // or query.
    if ((ipAddress == null) || ("NULL".equals(ipAddress)))
    {
      return null;
    }
    // Name resolution failures propagate, since the method throws Throwable.
    InetAddress remoteAddr = InetAddress.getByName(ipAddress);
    boolean bEnabled = false;
    Properties prpReturn = null; 

    String whereClause = "";
    // A null type selects both parent and child rows.
    if (type == null)
    {
        whereClause = " where TYPE='P' or TYPE='C'";    
    } else
    {
        String orClause = "";
        // Each character of type becomes one OR term. For example, "CP" builds " or TYPE='C' or
        // TYPE='P'", and substring(3) drops the leading " or", giving " where TYPE='C' or
        // TYPE='P'". An empty type leaves the where clause empty, so every row is read.
        for (int i = 0; i < type.length(); i++)
        {
                orClause += " or TYPE='" + type.charAt(i) + "'";    
        }
        if (!"".equals(orClause))
        {
                whereClause = " where" + orClause.substring(3); 
        }
    }

    String query = "select * from " + IMEnvBase.getEnv("TARGETTBL") + whereClause;
	  PreparedStatement psHosts = IMEnv.getDB().prepareStatement(query);
	  ResultSet rsHosts = psHosts.executeQuery();
	  // Stops at the first row with a resolved address equal to the caller's, so if several rows
	  // match, the database row order decides which one is returned.
	  while ((bEnabled == false) && (rsHosts.next()))
    {
	      String hostname = rsHosts.getString("HOST");
        // Every address of the row's HOST name is compared; a name that cannot be resolved throws
        // and ends the whole check.
        InetAddress[] hostAddrs = InetAddress.getAllByName(hostname);
        if (hostAddrs != null)
        {
	        for (int i = 0; (bEnabled == false) && (i < hostAddrs.length); i++)
          {
	            if (remoteAddr.equals(hostAddrs[i]))
            {
	                // The result is created only on a match, so a null return means no row
	                // matched.
	                if (prpReturn == null)
                {
	                    prpReturn = new Properties();
	                }
	                // HOST is always set; ID, PORT, AE and TYPE are copied only when non-null, so
	                // callers must allow for missing keys.
	                prpReturn.setProperty("HOST", hostname);
	                if (null != rsHosts.getString("ID"))
	                {
	                  prpReturn.setProperty("ID", rsHosts.getString("ID"));
	                }
	                if (null != rsHosts.getString("PORT"))
	                {
	                  prpReturn.setProperty("PORT", rsHosts.getString("PORT"));
	                }
	                if (null != rsHosts.getString("AE"))
	                {
	                  prpReturn.setProperty("AE", rsHosts.getString("AE"));
	                }
	                if (null != rsHosts.getString("TYPE"))
	                {
	                  prpReturn.setProperty("TYPE", rsHosts.getString("TYPE"));
	                }
	                bEnabled = true;
	            }
	        }
	    }
	}
    return prpReturn;
  }

/**
 * checks user (self with request host) or opens a session for parent(s) or child(ren)
 * @param request
 * @param response
 * @param sessionInfo
 * @return
 * @throws Throwable
 */
  public static com.calretro.pacs.services.usermanager.client.Session 
    checkAndCreateSession(HttpServletRequest request,
  HttpServletResponse response, SessionInfo sessionInfo) throws Throwable
  {
    // Defaults to accepting child ('C') and parent ('P') hosts.
    return checkAndCreateSession(request, response, sessionInfo, "CP");
  }

  public static com.calretro.pacs.services.usermanager.client.Session 
    checkAndCreateSession(HttpServletRequest request,
  HttpServletResponse response, SessionInfo sessionInfo, String types) throws Throwable
  {
    UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);

    // An address not in the host table falls back to the session already tied to the request; with
    // none, the check fails with IMException.
    Properties prpReturn = checkIPAddress(request.getRemoteAddr(), types);
    if (prpReturn == null)
    {
      com.calretro.pacs.services.usermanager.client.Session sess = 
        UserRequestResponseToolbox.getSessitaSession(request, response);
      if (sess == null)
      {
        throw new IMException("Checking IP address " + request.getRemoteAddr() + " failed.");
      }
      return sess;
    }


    // For a known host, a regular user session is checked as it stands; a null session, a system
    // session or System sign status leads to a login as "@system".
    if ((sessionInfo != null) && (!sessionInfo.isSystemSession()) &&
      (sessionInfo.getSignStat() != SignStat.System))
    {
      return UserRequestResponseToolbox.checkForRmiSubstitute(request, response, sessionInfo);
    }
    else
    {
        // log in as system user
        ClassesKeystoreParam keystoreParam = new ClassesKeystoreParam();
        // Keystore parameters come from ClassesKeystoreParam; the resulting envelope is turned
        // into a session by the user manager.
        Envelope envelope = LoginServiceToolbox.loginService(userManager, 
          keystoreParam, "@system");
        return userManager.checkForRmiSubstitute(envelope);
    }
  }

  /**
   * Both failures throw a plain Throwable with the same "Permission denied" text, so callers
   * cannot tell an unknown host from a missing user directory.
   */
  public static Properties checkClient(com.calretro.pacs.services.usermanager.client.Session session, String remoteAddress, String type, boolean bCheckUserID) throws Throwable
  {
    Properties prpReturn = checkIPAddress(remoteAddress, type);
    if (prpReturn == null)
    {
        throw new Throwable("Permission denied");
    } else
    {
	 // When bCheckUserID is true, session must be non-null, since its user ID is read to find a
	 // UserDir that must exist.
	 if (bCheckUserID && !(new UserDir(session.getUser().getUserId()).exists()))
	 {
	        throw new Throwable("Permission denied");
	 } else
	 {
	        return prpReturn; 
	 }
    }
  }

  public static Properties checkClient(com.calretro.pacs.services.usermanager.client.Session session, 
    String remoteAddress, String type) throws Throwable
  {
	  // Session variant: the user directory is checked too.
	  return checkClient(session, remoteAddress, type, true);
  }

  public static Properties checkClient(String remoteAddress, String type) throws Throwable
  {
	  // No session is available here, so the user check is turned off.
	  return checkClient(null, remoteAddress, type, false);
  }
  public static Properties checkClient(String remoteAddress) throws Throwable
  {
    // A null type means parent or child hosts, as in checkIPAddress.
    return checkClient(remoteAddress, null);
  }
  public static Properties checkClient(com.calretro.pacs.services.usermanager.client.Session session, String remoteAddress) throws Throwable
  {
    return checkClient(session, remoteAddress, null);
  }

  public static Properties checkClientC(
    com.calretro.pacs.services.usermanager.client.Session session) throws Throwable
  {
    return checkClient(session, "C");
  }

  public static Properties checkClientP(
    com.calretro.pacs.services.usermanager.client.Session session) throws Throwable
  {
    return checkClient(session, "P");
  }
  
 /**
   * gets a String which contains the ..listtable's "Parent ID"
   */
  public static String getParentID()
    throws SQLException
  {
    // Returns the ID of the first TYPE 'P' row, or null when there is none; any further parent
    // rows are ignored.
    String parent = null;
    String query = "select ID from " + IMEnvBase.getEnv("TARGETTBL") + " where TYPE='P'";
    PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
    try (ResultSet rs = ps.executeQuery()){

      if (rs.next())
      {
          parent = rs.getString("ID");

      }
    }
    return parent;
  }

  public static String[] getChildren()
    throws SQLException
  {
    // Rows with a null ID are skipped; with no children, an empty array is returned, not null.
    List<String> ch = new ArrayList<String>();

    String query = "SELECT ID FROM " + IMEnvBase.getEnv("TARGETTBL") + " WHERE TYPE='C'";
    PreparedStatement ps = IMEnv.getDB().prepareStatement(query);

    try (ResultSet rs = ps.executeQuery()) {
        while (rs.next())
        {
          String devID = rs.getString("ID");
          if (devID != null)
          {
            ch.add(devID);
          }
        }
    }
    return ch.toArray(new String[0]);
  }
  
  public static String getBackupTargetID()
    throws SQLException
  {
    // Same pattern as getParentID for the backup target row (TYPE 'B').
    String parent = null;
    String query = "select ID from " + IMEnvBase.getEnv("TARGETTBL") + " where TYPE='B'";
    PreparedStatement ps = IMEnv.getDB().prepareStatement(query);

    try (ResultSet rs = ps.executeQuery()){
        if (rs.next())
        {
          parent = rs.getString("ID");
        }
    }
    return parent;
  }

  /**
   * Indicates if this devices is in "Database only"-mode
   * and thereby does not deliver images but metadata of studies only
   * @return
   */
  public static boolean amIDBOnly()
  {
      // Reads ProcessMode from self.rec in the CONF directory, defaulting to "Process"; only the
      // exact value "Database" counts as db-only.
      String processMode = IMEnv.getConfigProperty(
        IMEnvBase.getEnv("CONF") + "/self.rec", "ProcessMode", "Process");
      return "Database".equals(processMode);
  }  
  
  public static boolean isChild(String childID)
    throws SQLException
  {
    // childID is bound as a parameter; any matching row makes the result true.
    String query = "select ID from " + IMEnvBase.getEnv("TARGETTBL") + " where TYPE='C' AND ID=?";
    PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
    ps.setString(1, childID);
    return ps.executeQuery().next();
    
  }

  public static Properties[] listTable(Session session, String tableName, int offset, int rows, 
    Properties filters, String sortfield, String requiredSelfProperty, boolean bOut)
  {
    // No filters and no sort field give empty clauses, so the whole table is listed in storage
    // order.
    String filterClause = (filters == null) ? "" : FilterClauseToolbox.createFilterClause(session, filters);
    String orderClause = (sortfield == null) ? "" : " order by " + sortfield;
    // substring(4) drops the first four characters of the filter clause before " where" is
    // prefixed, so the clause is expected to open with a four-character connector. The count query
    // uses the same filter, with no order or limit, to give the total number of rows.
    String queryCount = "select count(*) as NUMOFREC from " + tableName + 
      ("".equals(filterClause) ? "" : " where" + filterClause.substring(4));
    // "limit offset,rows" returns one page; for example, offset 20 and rows 10 give rows 21 to 30
    // of the ordered result.
    String query = "select * from " + tableName + ("".equals(filterClause) ? "" : " where" + filterClause.substring(4)) + orderClause + " limit " + String.valueOf(offset) + "," + String.valueOf(rows);

    // pass all query parameters => for PrevButton:
    String passParams = "";
    try
    {
      if (filters != null)
      {
        // Each filter becomes "&qf_<name>=<value>"; property order from Properties decides the
        // order of the parameters.
        Enumeration<?> e = filters.propertyNames();
        while (e.hasMoreElements())
        {
          String filterName = (String)e.nextElement();
          String filterValue = filters.getProperty(filterName);
          passParams += "&qf_" + filterName + "=" + Helper.URLDecodeUTF8(filterValue);
        }
      }
      if (sortfield != null)
      {
        passParams += "&cSort=" + Helper.URLEncodeUTF8(sortfield);
      }
    } catch (Throwable e) {}


    // The page path carries offset, rows, table and the passed parameters, so executeSelect can
    // build links that repeat the query; if building the parameters failed, only the part built so
    // far is appended.
    String path = "/dotcom/querytable.jsp?offset="+ String.valueOf(offset) + "&rows=" + String.valueOf(rows) + "&table=" + tableName + passParams;

    return Dotcom.executeSelect(session, query, queryCount, path, requiredSelfProperty, bOut);
  }
  
  public static void proliferateFile(String fileName, String proliferateDirection)
  {
    try
    {
      int lengthOfCmd = 3;
      boolean proliferateDirectionNeeded = (proliferateDirection != null);

      if (proliferateDirectionNeeded)
      {
        lengthOfCmd = 5;
      }
            
      String[] cmd = new String[lengthOfCmd];
      String[] env = new String[1];
      
      int count = 0;
      cmd[count++] = IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh";
      cmd[count++] = "-f";
      cmd[count++] = fileName;
      if(proliferateDirectionNeeded)
      {
        cmd[count++] = "-d";
        cmd[count++] = proliferateDirection;
      }    
      count = 0;
      // The script's environment holds only HOME, taken from the process environment settings.
      env[count++] = "HOME=" + IMEnvBase.getEnv("HOME");
      Helper.runCommand(cmd, env);
    } 
    catch (Throwable e)
    {
    }
  }
  
  public static void proliferateFile(String fileName)
  {
    proliferateFile(fileName, null);
  }
  
  public static void dotcomApplyUpdates(String fileName)
  {
    try
    {
       String[] cmd = new String[3];
       String[] env = new String[1];
      
      int count = 0;
      cmd[count++] = IMEnvBase.getEnv("DOTCOM_HOME") + "/applyquery.sh";
      cmd[count++] = "-f";
      cmd[count++] = fileName;
      
      count = 0;
      env[count++] = "HOME=" + IMEnvBase.getEnv("HOME");
      Helper.runCommand(cmd, env);
    } 
    catch (Throwable e)
    {
    }
  }

  public static void proliferateFile(String fileName, String script, String[]args)
  {
    try
    {
      List<String> cmd = new ArrayList<String>();
      String[] env = new String[1];
      cmd.add(IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh");
      cmd.add("-f");
      cmd.add(fileName);
      // Arguments are used only when a script is given; each one gets its own "-a" and is wrapped
      // in double quotes, so {"x y"} adds -a and "\"x y\"".
      if (script != null)
      {
        cmd.add("-r");
        cmd.add(script);
        if (args != null) {
          for(int i=0; i < args.length; i++) {
            cmd.add("-a");
            cmd.add("\"" + args[i] + "\"");
          }
        }
      }
      env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
      Helper.DEBUG("proliferate command:" + Helper.toString(cmd));
      Helper.runCommand(cmd.toArray(new String[]{}), env);
    } catch (Throwable th)
    {
      // Failures are logged with the full throwable text.
      Helper.ERRORLOG("couldn't execute command, " + "Exception: " + Helper.throwable2String(th));
    }
  }
  
  /**
   * Set parent as staged for this study if not already set before.
   * THis leads to parent being able to access files which are created later in study dir
   * such as the missing info file.
   * @param taskContext
   * @param study
   * @param session
   * @throws IMException 
   */

  public static void setParentStaged(Session session, IMScriptContext taskContext, String study)
    throws IMException
  {
    // A missing self entry in the configuration is an error; a missing parent, or a parent that
    // only registers data, needs no action.
    DotcomDevice selfDevice = DotcomConfig.selfDevice();
    if (selfDevice == null)
    {
      throw new IMException("Dotcom configuration does not contain information on current device");
    }
    String parent = selfDevice.getParent();
    if (parent == null)
    {
      // No parent - do nothing
      return;
    }
    if (DotcomConfig.isParentDbOnly())
    {
      // Parent is registration only - do nothing
      return;
    }
    StoreState storestate = new StoreState(study);
    storestate.load();
    // If the parent is already among the study's dotcom devices, nothing is changed, so repeated
    // calls are harmless.
    String[] dotcomDevices = storestate.getDotcomDevices();
    if (dotcomDevices != null)
    {
      for (int i=0; i < dotcomDevices.length; i++)
      {
        if (parent.equals(dotcomDevices[i]))
        {
          return; // already included
        }
      }
    }
    Vector<String> modStorestate = new Vector<String>();
    modStorestate.add("--setstaged");
    modStorestate.add(parent);
    // The store state is changed first, and then a STUDYDIR reference keyed "child_<parent>" is
    // created for the study.
    storestate.modify(modStorestate);
    ReferenceCounter.createReference("STUDYDIR", study, "child_" + parent);
    // forward existing objects if the study dir contains any non-hidden file
    String studyDir = RepositoryHandler.getLocation(Repository.DICOM, study);
    // The scan stops at the first name not starting with '.'; a read error on the directory counts
    // as no files, so nothing is forwarded.
    boolean hasFiles = false;
    if (studyDir != null)
    {
      try (DirectoryStream<Path> ds = Helper.getDirectoryStream(studyDir)){
        if (ds != null)
        {
          for (Path path : ds) {
            Path fileNamePath = path.getFileName();
            if (fileNamePath == null)
            {
              continue;
            }
            String strFileName = fileNamePath.toString();
            if (!strFileName.startsWith("."))
            {
              hasFiles = true;
              break;
            }
          }
        }
      } catch (IOException ioex) {}
    }
    if (hasFiles)
    {
      // If forwarding cannot start, the method throws after the store state and reference are
      // already set.
      if (!StudyForwarder.forwardStudy(session, taskContext, study, parent, null, false, null, true))
      {
        throw new IMException("Could not start forwarding existing objects");
      }
    }
    // Callers without a task context get a new one described as setting the parent staged.
    if (taskContext == null)
    {
      taskContext = new IMScriptContext(new IMScriptContext.JobInfo(null, "Setting parent as staged for a study"));
    }
    String cmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")) + ".SetStudyPrp -s " + study + " -o setparentstaged -H " + parent;
    // The property change runs as a child task, SET_STUDY_PROPERTY, using SetStudyPrp with "-o
    // setparentstaged" for this study and parent.
    taskContext.createChildTask("SET_STUDY_PROPERTY", cmd);
  }

  public static boolean isSameDeviceVersion(String deviceId) throws Exception
  {
    if (deviceId == null)
    {
      throw new IMException("Device ID is NULL!");
    }
    
    // Self version parts come from DicomSrvToolbox; the other device's parts come from its
    // EradDevice entry in the configuration.
    Integer[] versionSelf = DicomSrvToolbox.getVersionParts();
    
    if (versionSelf == null)
    {
      throw new IMException("Could not get version of self device!");
    }
    
    // Find device for given device id.
    EradDevice device = DotcomConfig.getConfig().getEradDevice(deviceId);
    
    if (device == null)
    {
      throw new IMException("Could not find device for device ID " + deviceId + "!");
    }
    
    Integer[] version = device.getVersionParts();
    
    if (version == null)
    {
      throw new IMException("Could not get version of device " + device.getId() + " with ID " + deviceId + "!");
    }
    
    Helper.DEBUG("Compare device versions: Self device version=" + Arrays.asList(versionSelf) + "; " + deviceId + " device version=" + Arrays.asList(version));
    
    // A different number of parts counts as a different version, so [5,1] and [5,1,0] do not
    // match.
    if (versionSelf.length != version.length)
    {
      return false;
    }
    
    for (int i = 0; i < versionSelf.length; i++)
    {
      Integer versionSelfPart = versionSelf[i];
      Integer versionPart = version[i];
      // Parts are compared by value; a null part matches only a null part in the same position.
      if (versionSelfPart == null)
      {
        if (versionPart != null)
          return false;
      }
      else
      {
        if (!versionSelfPart.equals(versionPart))
          return false;
      }      
    }
        
    return true;
  }
  
  public static Integer getMainVersion(String deviceId) throws Exception
  {
    if (deviceId == null)
    {
      throw new IMException("Device ID is NULL!");
    }
    
    // Find device for given device id.
    EradDevice device = DotcomConfig.getConfig().getEradDevice(deviceId);
    
    if (device == null)
    {
      throw new IMException("Could not find device for device ID " + deviceId + "!");
    }
    
    Integer[] version = device.getVersionParts();
    
    if (version == null || version.length == 0)
    {
      throw new IMException("Could not get version of device " + device.getId() + " with ID " + deviceId + "!");
    }
        
    // The first part is the main version; it may itself be null.
    return version[0];
  }
  
  public static Integer getMainVersionSelf() throws Exception
  {
    Integer[] version = DicomSrvToolbox.getVersionParts();
    
    if (version == null || version.length == 0)
    {
      throw new IMException("Could not get version of Self device!");
    }
        
    return version[0];
  }
  
  /**
   * forward to parent.
   * @param context
   * @param study
   * @param taskContext
   * @return <code>true</code> if the forward has been queued, <code>false</code> if interrupted by signal.
   * @throws RedirectCallException 
   */
  public static boolean forward2Parent(RMIContext context, String study, IMScriptContext taskContext) throws Exception
  {
    StoreState storestate;

    storestate = new StoreState(study);
    storestate.load();
    // Only the study owner forwards, and it forwards to the calling device taken from the RMI
    // context; the result is forwardStudy's queued-or-interrupted flag.
    if ("yes".equals(storestate.getAttribute("StudyOwner")))
    {
      String deviceId = context.getCallerDevice();
      return StudyForwarder.forwardStudy(context.getSession(), taskContext, study, deviceId, null, false, null, false);
    }
    else
    {
      String ownerDevice = storestate.getAttribute("OwnerDevice");
      if (ownerDevice == null)
      {
        throw new Exception("Neither StudyOwner nor OwnerDevice filled for study "  + study);
      }
      // A non-owner throws a redirect naming the owner device so the call can be made there; with
      // no owner known, a plain Exception is thrown.
      throw new RedirectCallException(ownerDevice);
    }
  }
  
  public static boolean isUserLegalOnThisServer(String restrictServer) {
    // A null setting is logged and rejected; an empty one means no restriction.
    if (restrictServer == null) {
      Helper.ERRORLOG("ERROR: Restrict Server is null in isUserLegalOnThisServer");
      return false;
    } 
    if ("".equals(restrictServer)) {
      return true;
    }
    boolean legal = false;
    try
    {
    DotcomDevice dev = DotcomConfig.selfDevice();
    // Walks from this device up through its parents; the user is legal if this device or any
    // ancestor has the restrict-server ID. A parent ID missing from the configuration ends the
    // walk with false.
    while(dev!=null)
    {
      if(dev.getId().equals(restrictServer)) {
        legal = true;
        break;
      }
      String parent = dev.getParent();
      if(parent==null) {
        break;
      }
      else {
        dev = DotcomConfig.getConfig().getDevice(parent);          
      } 
    } 
    } catch (IMException e)
    {
      // Configuration errors are logged and treated as not legal.
      Helper.ERRORLOG("ERROR:"+Helper.throwable2String(e));
      return false;
    }
    return legal;
  }
  
  public static String getQueryPartForLegalUsers(String actUser) throws SQLException {
      //getting query Part for legal userrs(restrict server into query part for others)
      String restrict = "";
      PreparedStatement st = IMEnv.getDB().prepareStatement(
        "select * from Access WHERE USERID=?");
      st.setString(1, actUser);
      ResultSet rs = st.executeQuery();
      // If the user has several Access rows, the last row's RESTRICTSERVER wins; with no rows,
      // restrict stays empty.
      for (; rs.next();)
      {
        restrict = rs.getString("RESTRICTSERVER");
      }
      String add = "";
      Helper.DEBUG("UsersResult restrictserver: " + restrict);
      if(restrict != null && !"".equals(restrict))
      {
        // Every device in the subtree of the user's restrict server becomes one OR term.
        List<String> ser = DotcomConfig.getConfig().getSubtree(restrict);
        if (!ser.isEmpty()) {
          for(int i=0; i<ser.size();i++) {
            add += " OR RESTRICTSERVER='"+ser.get(i)+"' ";       
          } 
        }      
      }
      if(!"".equals(add)) {
        // substring(3) removes the leading " OR"; for a subtree [A, B], the result is " (
        // RESTRICTSERVER='A'  OR RESTRICTSERVER='B'  ) ". An empty string means no restriction
        // part is added.
        return " ( " + add.substring(3) + " ) ";
      }
      return "";
  }
  
}
