package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.dotcom.Direction;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;
import mellevex.util.DirHash;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class RedirectToolbox
{
	
	protected static final boolean DEBUG = false;
	protected static Syslog m_logger=new Syslog("RedirectToolbox",0, mellevex.imsession.IMEnvBase.getEnv("LOG_FACILITY"));
	protected static void DEBUG(String s){}
	
	public static enum AVAILABILITY {NONE, LOCAL, REDIRECT}

	static Properties configs = null;
	static Properties hosts = null;
	static Properties dbHosts = null;
	static Properties locals = null;
	static final HashSet<String> PARENT_SESSION_PARAM_NAMES=new HashSet<String>(Arrays.asList(new String[]{"ParentSession"}));
	static final HashSet<String> REDIRECT_EXCEPT_PARAM_NAMES=new HashSet<String>(Arrays.asList(new String[]{"sessionid","ParentSession", "r_setc"}));
	
	static
	{
		readConfig();
	}
	
	public static Set <String> getParentSessionParamNames(){ return PARENT_SESSION_PARAM_NAMES; }
	
	/**
	 * Collects the redirection parameter (for the transfer of information of session states) when it's necessary to repost the request for a different server
	 */
	public static String getRedirectParams(Session session, HttpServletRequest request)
	{
		String params = null;
		boolean hasReferrerHost = false;
		
		Map<String,String[]> parameters = request.getParameterMap();
		params = Helper.passParamsExcept(parameters, REDIRECT_EXCEPT_PARAM_NAMES);
		hasReferrerHost = MahagoniToolbox.getValue(parameters,"RefererHost")!=null;
		
		StringBuilder sb = new StringBuilder(256);		
		sb.append("ParentSession=").append(session.getSessionId());
		
		if( !hasReferrerHost ) // pass this host unless the request already names a referer host
			sb.append("&RefererHost=").append(getThisHostEnc(request));
		
		if ( !"".equals(params) )
			sb.append("&").append(params);
		
		return sb.toString();
	}
	
	/**
	 * Reads the redirection configuration of the devices. Can be called again
	 * to reload the configuration when the devices change.
	 */
	public static synchronized void readConfig()
	{
		try
		{
			configs = new Properties();
			hosts = new Properties();
			dbHosts = new Properties();
			locals = new Properties();

			// Construct the http port to be included in the hostname
			String httpPort = "";
			String httpsPort = "";
			int nPort=0;
			try { nPort=Integer.parseInt(IMEnvBase.getEnv("HTTPS_PORT")); } catch(Throwable th) {}
			if (nPort>0 && nPort!=443)
				httpsPort=":"+nPort;
			nPort=0;
			try { nPort=Integer.parseInt(IMEnvBase.getEnv("HTTP_PORT")); } catch(Throwable th) {}
			if (nPort>0 && nPort!=80)
				httpPort=":"+nPort;

			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps("select ID, HOSTNAME from " + IMEnvBase.getEnv("TARGETTBL") + " where TYPE='C' OR TYPE='P' OR TYPE='M' ")) {
				try (ResultSet rs = sps.executeQuery()) {
					while (rs.next()) {
						String id = rs.getString("ID");
						String hostName = rs.getString("HOSTNAME");
						DEBUG("readConfig: id=" + id + ", hostname=" + hostName);
					
						hosts.setProperty(id, "http://" + hostName + httpPort);
						String scheme = DicomToolbox.getDefaultRedirProtocol(id);
						String port = "https".equals(scheme) ? httpsPort : httpPort;
						dbHosts.setProperty(id, scheme + "://" + hostName + port );
					
						// Read redirection configuration
						String config = Helper.readTextFile(IMEnvBase.getEnv("DICOM_VAR") + "/devices/"+id+"_localIPs.cfg");
						if (config != null)
						{
							configs.setProperty(id, config);
						
							// Parse the config in order to read the associated hostname
							StringTokenizer ips = new StringTokenizer(config, "\n");
							while (ips.hasMoreTokens())
							{
								String ipline = ips.nextToken().trim();
								if (ipline.startsWith("# Host:"))
								{
									String host = ipline.substring(8).trim();
									// Construct the hostname of a remote server
									hosts.setProperty(id, host);
								}	

								if (ipline.startsWith("# ServerLocal:"))
								{
									String serverLocal = ipline.substring(14).trim();
									locals.setProperty(id, serverLocal);
								}
							}
						}
					}
				}
			}
		} catch(Throwable th)
		{
			DEBUG(Helper.throwable2String(th));
		}
	}

	/*
	 * get this host name and port number, obtained from this request
	 * 
	 */
	public static String getThisHostEnc(HttpServletRequest request)
	{
		String reqUrl = request.getRequestURL().toString();
		int p = reqUrl.indexOf('/', 8);
		if (p>0) reqUrl = reqUrl.substring(0, p);
		
		return Helper.URLEncodeUTF8(reqUrl);
	}

	/*
	 * What url we have to return back
	 */
	public static String getReferringHost(HttpServletRequest request) throws IMException, SQLException
	{
		// get from the request
		String referer = request.getParameter("RefererHost");
		
		if (referer==null)
			referer = request.getHeader("Referer");
		
		if(referer==null)
			referer = request.getHeader("referer");
			
		if( referer == null )
			referer = "";

		return referer;
	}

	/*
	 * Is this instance db-only
	 */
	public static boolean isDbOnly() throws IMException 
	{
		return DotcomConfig.selfDevice().isDbOnly(); 
	}

	/*
	 * Get redirect for the order
	 */
	public static String getRedirectForOrder(Session session, String study)
	{
		try {
			String dev = Dotcom.getSaveDeviceForOrder(study);
			if(dev == null)
				return "";
			return getURL(dev, session.getClientAddress().getHostAddress(), null);
		}
		catch (IMException e) {
			return "";
		}
	}

	public static String getRedirectToOwner(Session session, String study, boolean childOnly) throws IMException
	{
		StoreState storestate = new StoreState(study);
		storestate.load();
		String studyOwner = storestate.getOwnerDevice();
		if(studyOwner == null)
		    return null;
		if( childOnly && ! (DotcomConfig.selfDevice()).isChild(studyOwner) )
		    return null;
		
		return getURL(studyOwner,session.getClientAddress().getHostAddress(), null);
	}

	public static String getRedirectForStudy(Session session, String study) throws IMException
	{
		return getRedirectForStudy(session, study, false);
	}

	public static String getRedirectForStudy(Session session, String study, boolean forceSecure) throws IMException
	{
		if( DotcomConfig.selfDevice().isDbOnly() )
			return getClosestRedirectForStudy(session, study, forceSecure);
		else
			return null;
	}
	
	public static boolean shouldForceSecure(HttpServletRequest request)
	{
		// Referrer host starting with "https" indicates that it's secure
		String rh = request.getParameter("RefererHost");
		if (rh!=null && rh.length()>0) 
			return rh.toLowerCase().startsWith("https");
		
		return request.isSecure();
	}

	public static String getClosestRedirectForStudy(Session session, String study) throws IMException
	{
		return getClosestRedirectForStudy(session, study, false);
	}
	
	/**
	 * Attempts to return a studies 'nearest' location using its storestate
	 */
	public static String getClosestRedirectForStudy(Session session, String study, boolean forceSecure) throws IMException
	{
		String host = getClosestRedirectHostForStudy(session, study);
		return getURL(host, session.getClientAddress().getHostAddress(), study, forceSecure);
	}

	/*
	 * Attempts to return a studies 'nearest' HOST
	 */
	public static String getClosestRedirectHostForStudy(Session session, String study) throws IMException
	{
		boolean isDbOnly = DotcomConfig.selfDevice().isDbOnly();
		return getClosestRedirectHostForStudy(session, study, isDbOnly);
	}
	
	public static boolean isDown(String deviceID) { return IMNetScript.isPeerDown(deviceID); }

	/*
	 * Attempts to return a studies 'nearest' server
	 */
	public static String getClosestRedirectHostForStudy(Session session, String study, boolean isDbOnly) throws IMException
	{
		return getClosestRedirectHostForStudy(session, study, isDbOnly, null);
	}

	/*
	 * Attempts to return a studies 'nearest' server
	 */
	public static String getClosestRedirectHostForStudy(Session session, String study, boolean isDbOnly, String clientIP) throws IMException
	{
		if(clientIP == null)
			clientIP = session.getClientAddress().getHostAddress();

		Helper.DEBUG("getClosestRedirectHostForStudy runs, study:"+study);
		
		StoreState storestate = new StoreState(study);
		String errmsg = null;
		
		if( !storestate.load() )
		{
			errmsg = "Failed to load storestate for study " + study;
			throw new IMException(errmsg);
		}

		String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
		String stagedDevices = storestate.getAttribute("StagedDevices", "NULL");

		DotcomDevice selfDevice = DotcomConfig.selfDevice();
		if( selfDevice == null )
		{
			errmsg = "The dotcom configuration file does not contain information on current device";
			throw new IMException(errmsg);
		}
		
		// Redirect if it's a child server and local IP
		if( selfDevice.isChild(ownerDevice)
		    && (
		        isDbOnly
		        || ( LocalIp.isLocalCore(clientIP, configs.getProperty(ownerDevice))
		             && ! isStudyForwardingTo(study, ownerDevice)
			            && !isDown(ownerDevice) ) ) )
				return ownerDevice;
		 
		// Traverse staged devices to find the study
		if( ! "NULL".equals(stagedDevices) )
		{
			StringTokenizer tokenizer = new StringTokenizer(stagedDevices);
			while( tokenizer.hasMoreTokens() )
			{
				String stagedDevice = tokenizer.nextToken();
		
				// Redirect if it's a child server and local IP
				if( selfDevice.isChild(stagedDevice)
				    && (		    
				        isDbOnly
				        || ( LocalIp.isLocalCore(clientIP,configs.getProperty(stagedDevice))				     
				             && ! isStudyForwardingTo(study, stagedDevice)
					            && !isDown(stagedDevice) ) ) )
					return stagedDevice;
			}
		}
				
		return null;
	}
	
	/*
	 * returns host that should be redirected to for requeste orderuid 
	 */
	public static String getOrderAttachmentRedirectDevice(Session session, String orderUID) throws IMException
	{
		StoreState storestate = new StoreState(orderUID);
		storestate.load();
		
		String sourceDevice = storestate.getAttribute("SourceDevice");
		if(sourceDevice == null)
		    throw new IMException("Pre-existing order");
		
		if( DotcomConfig.selfId().equals(sourceDevice) )
		{
			Helper.DEBUG( "getOrderAttachmentRedirectDevice returns null, Current server is the attachment store" );
			return null;
		}
		
		DotcomDevice dev = DotcomConfig.getConfig().getDevice(sourceDevice);
		
		if(dev == null)
		    throw new IMException("Device "+sourceDevice+" not found in hierarchy");
		
		Helper.DEBUG( "getOrderAttachmentRedirectDevice returns:" + dev.getId() );
	    
		return dev.getId();
	}
	
	/*
	 * returns url that should be redirected to for requeste orderuid 
	 */
	public static String getOrderAttachmentRedirect(Session session, String orderUID) throws IMException
	{
		StoreState storestate = new StoreState(orderUID);
		storestate.load();
		
		String sourceDevice = storestate.getAttribute("SourceDevice");
		if(sourceDevice == null)
		    throw new IMException("Pre-existing order");
		
		if( DotcomConfig.selfId().equals(sourceDevice) )
			return null; // Current server is the attachment store
		
		DotcomDevice dev = DotcomConfig.getConfig().getDevice(sourceDevice);
		
		if(dev == null)
		    throw new IMException("Device "+sourceDevice+" not found in hierarchy");
		
		String nextDev = DotcomConfig.getConfig().getServerNameTowards(sourceDevice);
		if( DotcomConfig.selfDevice().isParent(nextDev) ) 
			throw new IMException(sourceDevice+" is higher in the hierarchy - redirection is not supported");
		
		return getURL(nextDev, session.getClientAddress().getHostAddress(), orderUID);
	}
	
		
	/**
	 * Returns the availability of the attachment scheme for the study
	 * NONE: attachments are not accessible
	 * LOCAL: attachments can be retrieved locally
	 * REDIRECT: attachments can be retrieved trough redirection
	 */
	public static AVAILABILITY getSchedulerAvailability(String study) throws IMException, SQLException
	{
		return AVAILABILITY.NONE;
	}
	
	/*
	 * get redirect for the attachments of the study (with attachment bindings present in the request)
	 */
	public static String getAttachmentRedirect(Session session, String study) throws IMException, SQLException
	{
		return getAttachmentRedirect(session, study, false);
	}

	/*
	 * get redirect for the attachments of the study (with attachment bindings present in the request)
	 */
	public static String getAttachmentRedirect(Session session, String study, boolean forceSecure) throws IMException, SQLException
	{
		AVAILABILITY avail = getSchedulerAvailability(study);
		if (avail!=AVAILABILITY.REDIRECT)
			return null;
		return getClosestRedirectForStudy(session, study, forceSecure);
	}
	
	/*
	 * is current server receives study for further redirection or forwarding 
	 */	
	public static boolean isStudyForwardingTo(String study, String device)
	{
	    String dir1 = IMEnvBase.getEnv( "REFCOUNT_VAR" ) + "/OBJECTFILE/" + study;
	    if( !new File( dir1 ).exists() )
			dir1 = "";
	    
	    String dir2 = IMEnvBase.getEnv( "REFCOUNT_VAR" ) + "/OBJECTFILE/" + DirHash.getHashed( study );
	    if( !new File( dir2 ).exists() )
	    {
		    if( dir1.length() == 0 )
		    {
				Helper.DEBUG("RedirectionToolbox", "isStudyForwardingTo: Warning! Reference directory in OBJECTFILE not found!");
				return false;
		    }
		    
		    dir2 = "";
	    }
	    
	    List<String> cmd = new ArrayList<String>();
	    cmd.add("grep");
	    cmd.add("-r");
	    cmd.add("-e");	  
	    cmd.add("\"^REFERRER=\\\"forward_" + device + "\\\"\"");

	    cmd.add("-e");
	    cmd.add("\"^REFERRER=\\\"autoforward\\\"\"");

	    if( dir1.length() > 0 )
	    	cmd.add(dir1);
	    if( dir2.length() > 0 )
	    	cmd.add(dir2);

	    RunCommandResult rcr = Helper.runCommandEx(cmd.toArray(new String[0]), null);
		
	    // grep returns 1 if no line matched
	    if( rcr.getExitCode() > 1 )
	    {
			Helper.DEBUG("RedirectionToolbox", "isStudyForwardingTo: Warning! Grepping failed (" + rcr.getExitCode() + "): " + rcr.getError());
	    }
	    
	    return rcr.getExitCode() != 1;
	}
		
	public static String getURL(String host,String regIP, String study)
	{
		return getURL(host, regIP, study, false);
	}
	
	public static String getURL(String host,String regIP, String study, boolean forceHttps)
	{
		Helper.DEBUG("RedirectToolbox.getURL","called with host="+host+" regIP="+regIP+" study="+study);
		if(host==null)
			return null;
			
		boolean isLocal = LocalIp.isLocalCore(regIP, configs.getProperty(host));
		if( isLocal && study != null ) ///Double check: is registration IP local but study is received for forwarding?
			isLocal = !isStudyForwardingTo( study, host );
		
		String result = hosts.getProperty(host);
		try {
			if( !isLocal && DotcomConfig.selfDevice().isDbOnly() )
				result = dbHosts.getProperty(host);
		} catch (IMException e) { Helper.DEBUG("RedirectToolbox.getURL", Helper.throwable2String(e)); }
		Helper.DEBUG("getURL: host="+host+" URL="+result);

		if (result==null)
			DEBUG(Helper.props2String(hosts));
		
		if( forceHttps && result != null && result.toLowerCase().startsWith("http:")) // replace the "http" scheme with "https"
			result = "https"+result.substring(4);

		return result;
	}

	/**
	 * Returns whether these is performed a local or a remote redirection by default.
	 * @param ip The device that is going to be redirected to.
	 */
	public static boolean isRedirectLocalByDefault(Session session, String ip) throws IMException
	{
		if (ip==null) return true;

		if(isDbOnly() )
			return LocalIp.isLocalCore(session.getClientAddress().getHostAddress(), configs.getProperty(ip));
		else
			return !"false".equals(locals.getProperty(ip)); // Local by default
	}
	

	public static String getMediaURLFor(String device, String ip, boolean forceHttps)
	{
		if(device==null)
		{
			Helper.DEBUG("RedirectToolbox.getMediaURLFor","called with a null device");
			return null;
		}
			
		try {
			String next = DotcomConfig.getConfig().getNextToExtended(DeviceType.MEDIA_CREATOR,device,Direction.UP);
			if(next==null)
				return null;
			else
				device=next;
		}
		catch(Throwable th)
		{
			Helper.ERRORLOG("RedirectToolbox.getMediaURLFor","Exception when finding rout to "+device);
			return null;
		}
		
		boolean isLocal = LocalIp.isLocalCore(ip, configs.getProperty(device));
		String result = isLocal?hosts.getProperty(device):dbHosts.getProperty(device);
		
		if( forceHttps && result != null && result.toLowerCase().startsWith("http:")) // replace the "http" scheme with "https"
			result = "https"+result.substring(4);
		
		return result;
	}
}
