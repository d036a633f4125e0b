/*
 * Static helpers for the device network: database lookups of target hosts, choosing which device a
 * study or order is forwarded to or saved on, and HTTP requests to other devices. The routing
 * methods read a study's stored state (owner device, process mode, ownership flag, staged devices)
 * and check candidates against the local device's children and parent taken from DotcomConfig. The
 * HTTP methods resolve a device's scheme, host and port through HttpSettings. They then build one
 * IMRemoteHttpCommand per request and either return the response text or stream it into an output
 * the caller supplies.
 */
package mellevex.dotcom;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.http.IMRemoteHttpCommand;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.util.Helper;
import mellevex.util.MultipartRequest;
import mellevex.util.StoreState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class Dotcom
{

	public static String proxyURL(
		Session is,
		String device,
		String path,
		boolean bOut,
		boolean bPass)
	{
		return "";
	}

	public static Vector<Properties> proxyQueryURL(
		Session is,
		String device,
		String path,
		boolean bOut)
	{
		return new Vector<>();
	}

    public static Vector<Properties> executeQuery(
        Session is,
        String selectQuery,
        String countQuery,
        boolean bOut)
    {
        return new Vector<>();
    }

    public static Properties[] executeSelect(
        Session is,
        String query,
        String queryCount,
        String relativeURL,
        String requiredSelfProperty,
        boolean bOut)
    {

        return new Properties[1];
    }

    public static Properties[] executeSelect(
        Session is,
        String query,
        String relativeURL,
        String requiredSelfProperty,
        boolean bOut)
    {
        return executeSelect(is, query, null, relativeURL, requiredSelfProperty,   bOut);
    }

	public static String getIPForDevice(String device, String type)
		throws SQLException
	{

		// The table name comes from the TARGETTBL environment setting, and device and type are
		// bound as parameters. Only the first matching row's HOST is returned, or null when no row
		// matches.
		SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
			"select HOST from "
				+ IMEnvBase.getEnv("TARGETTBL")
				+ " where ID=? and TYPE=?",
			device,
			type);
		try(ResultSet rs = sps.executeQuery()) {
        		if (rs.next()) {
        			return rs.getString("HOST");
        		}
		} finally {
			// Runs even when a value is returned from inside the try, so the statement is released
			// on every path.
			if(sps!=null) {
				sps.close();
				sps = null;
			}
		}
		return null;
	}

	public static boolean checkAddr(String address, String type)
	{
		boolean bFound = false;
		try
		{
		    try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
                    "select HOST from " + IMEnvBase.getEnv("TARGETTBL") + " where HOST=? and TYPE=?",
                    address, type);
                ResultSet rsHosts = sps.executeQuery()){
			bFound = rsHosts.next();

	    		}
		}
		catch(Throwable th)
		{
			// Any failure, database errors included, goes to Helper.defaultCatch and is reported
			// as not found.
			Helper.defaultCatch(th);
		}
		return bFound;
	}

	public static String getSaveDeviceForOrder(String order) throws IMException {

		StoreState storestate = new StoreState(order);
		storestate.load();

		// Only a database-only local device picks a saving device; any other kind returns null
		// here after the state has been loaded.
		if(!DotcomConfig.selfDevice().isDbOnly()) {
			return null;
		}

		// 1. Check OwnerDevice
		String ownerDevice = storestate.getAttribute("OwnerDevice", null);
		if(ownerDevice != null) {
			DotcomDevice ownerDev = DotcomConfig.getConfig().getDevice(ownerDevice);
			// The owner must be a configured device and also a child of the local device; an owner
			// that is the parent is passed over at this step.
			if(ownerDev != null && DotcomConfig.selfDevice().isChild(ownerDevice)) {
				return ownerDevice;
			}
		}

		Set<String> stagedDevices = storestate.getStagedDevices();

		//2. Read savingOn
		String saveOn = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/reportsaving.cfg", "SaveOn", null);
		// SaveOn is read from reportsaving.cfg in the CONF directory and is used only when it
		// names a child.
		if(saveOn != null && DotcomConfig.selfDevice().isChild(saveOn)) {
			return saveOn;
		}

		// 3. Choose from staged
		for(Iterator<String> iter = stagedDevices.iterator(); iter.hasNext();) {
			String device = iter.next();
			if(DotcomConfig.selfDevice().isChild(device)) {
				return device;
			}
		}

		Helper.ERRORLOG("Dotcom.getSaveDeviceForOrder","There is no report saving device for the order \""+order+"\".");
		throw new IMException("There is no report saving device for the order \""+order+"\"");
	}

	public static String getOrderReportProxyID(String study, String proposedStudy) throws IMException, SQLException {

		StoreState proposedStorestate = new StoreState(proposedStudy);
		// When stored state exists for the proposed study, routing follows its owner without the
		// database-only filter.
		if(proposedStorestate.load()) {
			return getProxyID(proposedStudy,false);
		}

		// No stored state for the proposed study: fall back to the order's saving device.
		return getSaveDeviceForOrder(study);
	}


	public static String getProxyID(String study, boolean bDbOnly) throws IMException, SQLException {
		// Missing studies are written to the error log by default.
		return getProxyID(study, bDbOnly, true);
	}

	/**
	 * returns the device to which the study has to be forwarded <br>
	 * null if no forwarding is needed <br>
	 * if the value ought to be the device's parent, then parent will be returned. <br>
	 * otherwise: if not "child" and not "parent" and not null then an exeption will be thrown
	 * @param study  a unique identifier of a study or order
	 * @param bDbOnly  if this is true, then null is returned unless the study's ProcessMode is "Database"<br>
	 *                 if this is false, then there is no database-only filter
	 * @param logMissing  whether a missing study is written to the error log
	 * @return the owner device, or null if no forwarding is needed
	 * @throws IMException if something illegal was detected
	 * @throws SQLException
	 */
	public static String getProxyID(String study, boolean bDbOnly, boolean logMissing) throws IMException, SQLException {
		
		StoreState storestate = new StoreState(study);
		storestate.load();
		
		String ownerDevice = storestate.getAttribute("OwnerDevice");
		String processMode = storestate.getAttribute("ProcessMode");
		
		// Example: with bDbOnly true and a ProcessMode other than Database, the result is null
		// before ownership is even looked at.
		if (bDbOnly && !"Database".equals(processMode)) {
		    return null;
		}
		
		// A study that this device owns needs no forwarding.
		if ("yes".equals(storestate.getAttribute("StudyOwner"))) {
			return null;
		}

		DotcomDevice selfDevice = DotcomConfig.selfDevice();

		// The literal string NULL counts as no owner, the same as a missing attribute.
		if ((ownerDevice != null) && !"NULL".equals(ownerDevice))
		{
		    // A recorded owner must be a child or the parent; any other value is logged and raised
		    // as an error rather than returned.
		    if (selfDevice.isChild(ownerDevice) || selfDevice.isParent(ownerDevice)) {
				return ownerDevice;
		    }

		    String err = "Study owner device could not be detected (unrecognised value: "
		        + ownerDevice + ") for " + study;
		    Helper.ERRORLOG("Dotcom.getProxyID", err);
		    throw new IMException(err);
		}

		//if we get here, then ownerDevice is not known
		if (!StudyToolbox.studyExists(study)) {
			String err = "called for non-existing study \""+study+"\"";
			if(logMissing) {
				Helper.ERRORLOG("Dotcom.getProxyID", err);
			}
			throw new IMException(err);
		}

		// check if there are configured database hosts.
		try
		{
			// Having no usable parent (none, or a database-only one) and no children means there
			// is nowhere to forward, so the study stays local. If a parent or any child exists, an
			// owner should have been recorded, and its absence is reported below.
			if (((selfDevice.getParent() == null)
					|| DotcomConfig.isParentDbOnly())
					&& (selfDevice.getChildren().length == 0))
			{
				return null;
			}
		}
		catch (NullPointerException npEx)
		{
			// A NullPointerException raised during this check, for instance from a missing local
			// device, also yields null.
			return null;
		}

		String err = "Study owner device could not be detected (missing data) for " + study;
        Helper.ERRORLOG("Dotcom.getProxyID", err);
        throw new IMException(err);
    }


	public static boolean useSecureProtocolDepr(Session is, String host)
	{
		return false;
	}


	/**
	 * Sends a GET/POST request and retrieves the response as a string representation.
	 */
	public static String getHttpPage(String device, String page, String postData,
								Properties requestHeaders, Properties responseHeaders)
								throws IOException, SQLException, IMException{

		// HttpSettings turns the device name into scheme, host and port; a null response is turned
		// into an IMException, so callers never receive null.
		HttpSettings httpSettings = new HttpSettings(device);
		String result =	getURL(httpSettings,
				 page,
				 postData,
				 requestHeaders,
				 responseHeaders);

		if(result == null){
			throw new IMException("HTTP page "+page+ " could not be get from "+device);
		}

		return result;
	}

	// writes the response into the given file; the file is deleted if the request fails
	public static void getHttpPage(File file, String device, String page, String postData,
								Properties requestHeaders, Properties responseHeaders)
								throws IOException, SQLException, IMException{

		HttpSettings httpSettings = new HttpSettings(device);
		// The response is streamed into a new file output stream; when the call reports failure,
		// the partial file is removed before the exception is thrown.
		if(!getURLToStream(new FileOutputStream(file),
			 httpSettings,
			 page,
			 postData,
			 requestHeaders,
			 responseHeaders)) {
			if(file.exists()){
				file.delete();
			}
			throw new IMException("HTTP page "+page+ " could not be get from "+device);
		}
	}

	public static String getMultipartHttpPage(String device, String page, MultipartRequest multipartRequest,
								Properties requestHeaders, Properties responseHeaders)
								throws IOException, SQLException, IMException{

		HttpSettings httpSettings = new HttpSettings(device);
		String result =	getMultipartURL(httpSettings,
				 page,
				 multipartRequest,
				 requestHeaders,
				 responseHeaders);

		// Follows the same null-to-exception rule as getHttpPage.
		if(result == null){
			throw new IMException("HTTP page "+page+ " could not be get from "+device);
		}

		return result;
	}


	public static String getURL(HttpSettings deviceSettings,
			String page,
			String postData,
			Properties requestHeaders,
			Properties responseHeaders) {

		IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(deviceSettings.getScheme(),
					deviceSettings.getHost(),
					deviceSettings.getPort(),
					page);

		// Post data is converted to bytes in the platform default charset; null post data is
		// passed on as null.
		return rhc.call( postData == null ? null : postData.getBytes(),
				 requestHeaders,
				 responseHeaders);
	}

	public static String getURL(String protocol,
			String host,
			int port,
			String page,
			String postData,
			Properties requestHeaders,
			Properties responseHeaders) {

		// Variant for callers that already know the protocol, host and port, so HttpSettings is
		// not consulted.
		IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(protocol, host, port, page);
		return rhc.call( postData == null ? null : postData.getBytes(),
				 requestHeaders,
				 responseHeaders);
	}

	public static boolean getURLToStream(OutputStream stream,
			HttpSettings deviceSettings,
			String page,
			String postData,
			Properties requestHeaders,
			Properties responseHeaders) {

		IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(deviceSettings.getScheme(),
					deviceSettings.getHost(),
					deviceSettings.getPort(),
					page);

		// The command's success flag is returned, and getHttpPage uses it to decide whether to
		// delete the target file.
		return rhc.getToStream(stream, postData == null ? null : postData.getBytes(),
				 requestHeaders,
				 responseHeaders);
	}

	public static String getMultipartURL(String protocol,
			String host,
			int port,
			String page,
			byte[] postData,
			Properties requestHeaders,
			Properties responseHeaders) {

		IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(protocol, host, port, page);
		// Takes a body that is already encoded as bytes, so no charset conversion happens here.
		return rhc.call( postData,
				 requestHeaders,
				 responseHeaders);
	}

	public static String getMultipartURL(HttpSettings deviceSettings,
			String page,
			MultipartRequest multipartRequest,
			Properties requestHeaders,
			Properties responseHeaders) {

		IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(deviceSettings.getScheme(),
					deviceSettings.getHost(),
					deviceSettings.getPort(),
					page);

		// The MultipartRequest is handed to the command's multipart overload of call.
		return rhc.call( multipartRequest,
				 requestHeaders,
				 responseHeaders);
	}

	public static boolean getURLToStream(OutputStream stream,
			String protocol,
			String host,
			int port,
			String page,
			byte[] postData,
			Properties requestHeaders,
			Properties responseHeaders) {

		IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(protocol, host, port, page);
		// Variant of the streaming call that takes a raw byte body.
		return rhc.getToStream(stream,
				 postData,
				 requestHeaders,
				 responseHeaders);
	}
}
