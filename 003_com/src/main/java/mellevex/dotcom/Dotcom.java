package mellevex.dotcom;

import com.calretro.pacs.services.usermanager.client.Session;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Static helpers that find the device serving a study or order and fetch HTTP resources from
 * devices.
 */
public class Dotcom {
  // These functions are deprecated and do nothing
  public static String proxyURL(Session mySession, String deviceId, String url,boolean usePostOrGet, boolean noCache) {
    return "";
  }

  public static Vector<Properties> proxyQueryURL (Session mySession, String deviceID, String url, boolean notCache) {
    return new Vector<Properties>();
  }

  public static Vector<Properties> executeQuery(Session mySession, String query, String queryCount, boolean allData) {
    return new Vector<Properties>();
  }

  public static Properties[] executeSelect(Session mySession, String query, String queryCount, String relativeURL, String requiredSelfProperty, boolean paramNotUsed) {
    return new Properties[1];
  }

  public static Properties[] executeSelect(Session mySession, String query, String relativeURL, String requiredSelfProperty, boolean paramNotUsed) {
    return executeSelect(mySession, query, null, relativeURL, requiredSelfProperty, paramNotUsed);
  }

  /**
   * @return The IP address associated with a given device.
   */
  public static String getIPForDevice(String device, String type) throws SQLException {
    PreparedStatement ps = IMEnv.getDB().prepareStatement("select HOST from " + IMEnvBase.getEnv("TARGETTBL") + " where ID=? and TYPE=?");
    ps.setString(1, device);
    ps.setString(2, type);
    try (ResultSet rs = ps.executeQuery()) {
      if (rs.next()) {
        return rs.getString("HOST");
      }
    }
    return null;
  }

  /**
   * Any failure, including a database error, is reported as not found.
   */
  public static boolean checkAddr(String address, String type) {
    boolean bFound = false;

    try {
      PreparedStatement psHosts = IMEnv.getDB().prepareStatement("select HOST from " + IMEnvBase.getEnv("TARGETTBL") + " where HOST=? and TYPE=?");
      psHosts.setString(1, address);
      psHosts.setString(2, type);
      ResultSet rsHosts = psHosts.executeQuery();

      bFound = rsHosts.next();
    } catch (Throwable e) {

    }
    return bFound;
  }

  /**
   * Return the device in which the storage device is located, in which should be saved a report to the given order.
   * Returns <CODE>null</CODE> if this device is not in DbOnly mode.
   * @throws IMException
   */
  public static String getSaveDeviceForOrder(String order) throws IMException {
    // The result of load() is ignored, so an order without stored state simply has no attributes.
    StoreState storestate = new StoreState(order);

    storestate.load();

    String device;
    // For the DbOnly mode, we use the values of the OwnerDevice parameter or if not defined, and the system is configured to save them,
    // we use the value of the SaveOn parameter:
    if (DotcomConfig.selfDevice().isDbOnly()) {
      // An owner device is accepted only when it is configured and is a child of this device.
      String ownerDevice = storestate.getAttribute("OwnerDevice", null);
      if (ownerDevice != null) {
        DotcomDevice ownerDev = DotcomConfig.getConfig().getDevice(ownerDevice);
        if (ownerDev != null && DotcomConfig.selfDevice().isChild(ownerDevice)) {
          return ownerDevice;
        }
      }
      // If SaveOn is not set or names no child, the first staged device that is a child is used,
      // in the iteration order of the staged set.
      Set<String> stagedDevices = storestate.getStagedDevices();
      String saveOn = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/reportsaving.cfg", "SaveOn",null);
      if (saveOn != null && DotcomConfig.selfDevice().isChild(saveOn)) {
        return saveOn;
      } else {
        Iterator<String> iter = stagedDevices.iterator();
        while (iter.hasNext()) {
          device = iter.next();
          if (DotcomConfig.selfDevice().isChild(device)) {
            return device;
          }
        }
      }
    } else {
      return null;
    }
    // Reached only in DbOnly mode when neither the owner, SaveOn nor any staged device is a child
    // of this device.
    Helper.ERRORLOG("Dotcom.getSaveDeviceForOrder", "There is no report saving device for the order \"" + order + "\".");
    throw new IMException("There is no report saving device for the order \"" + order + "\"");
  }

  /**
   * If the proposed study has stored state it decides the proxy; otherwise the save device for the
   * study is used.
   */
  public static String getOrderReportProxyID(String study,String proposedStudy) throws IMException, SQLException {
    StoreState proposedStorestate = new StoreState(proposedStudy);
    if (proposedStorestate.load()) return getProxyID(proposedStudy,false);
    return getSaveDeviceForOrder(study);
  }

  public static String getProxyID(String study, boolean orderOnly) throws IMException, SQLException {
    return getProxyID(study, orderOnly, true);
  }

  /**
   * Returns the device to proxy the study through, or null when the study is handled locally;
   * throws when an owner should exist but cannot be resolved.
   */
  public static String getProxyID(String study, boolean orderOnly, boolean logMissing) throws IMException, SQLException {
    StoreState storestate = new StoreState(study);

    storestate.load();

    String ownerDevice = storestate.getAttribute("OwnerDevice");
    String processMode = storestate.getAttribute("ProcessMode");

    // With orderOnly, only studies whose ProcessMode is "Database" get a proxy.
    if (orderOnly && !"Database".equals(processMode)) {
      return null;
    }

    // internal studies need no proxy
    if ("yes".equals(storestate.getAttribute("StudyOwner"))) {
      return null;
    }

    DotcomDevice selfDevice = DotcomConfig.selfDevice();

    // The literal string "NULL" counts as no owner, the same as a missing attribute.
    if (ownerDevice != null && !"NULL".equals(ownerDevice)) {
      // Only a direct parent or child of this device is accepted as owner.
      if (selfDevice.isChild(ownerDevice) || selfDevice.isParent(ownerDevice)) {
        return ownerDevice;
      }
      // some owner device was set for the study, but it is no parent or child of the selfDevice.
      // therefore, we print an error to the log and raise an exception.
      String err = "Study owner device could not be detected (unrecognised value: " + ownerDevice + ") for " + study;
      Helper.ERRORLOG("Dotcom.getProxyID",err);
      throw new IMException(err);
    }

    // Checked only after the owner lookup, so a study with a valid owner is not checked for
    // existence.
    if (!StudyToolbox.studyExists(study)) {
      String err = "called for non-existing study \"" + study + "\"";
      if (logMissing) Helper.ERRORLOG("Dotcom.getProxyID",err);
      throw new IMException(err);
    }

    try {
      // we tolerate the missing StudyOwner attribute for the standalone and pure offline systems:
      if (selfDevice.getParent() == null || DotcomConfig.isParentDbOnly()) {
        if (selfDevice.getChildren().length == 0) {
          return null;
        }
      }
    } catch (NullPointerException npEx) {
      // missing device configuration is treated as standalone:
      return null;
    }
    // if no ownerDevice found and the system is not configured as a standalone system or as a pure offline system, we raise a ERROR message and an exception
    String err = "Study owner device could not be detected (missing data) for " + study;
    Helper.ERRORLOG("Dotcom.getProxyID",err);
    throw new IMException(err);
  }

  /**
   * This function always returns <CODE>false</CODE>.
   * @param session
   * @param deviceId
   */
  public static boolean useSecureProtocolDepr(Session session, String deviceId) {
    // deprecated function
    return false;
  }

  /**
   * Get the resource
   * <CODE>http://</CODE> or <CODE>https://</CODE>
   * <CODE>device</CODE>
   * <CODE>page</CODE>
   * where <CODE>[header_name]</CODE> will has the value header_value in the HTTP request header.
   * <BR>
   * If an error occurs, an IMException will be thrown.
   * @throws IOException
   * @throws SQLException
   * @throws IMException
   */
  public static String getHttpPage(String device, String page, String postData,
    Properties requestHeaders, Properties responseHeaders) throws IOException, SQLException, IMException
  {
    // The device settings provide the scheme, host and port; a null result from the call becomes
    // an exception.
    HttpSettings httpSettings = new HttpSettings(device);
    String result = getURL(httpSettings, page, postData, requestHeaders, responseHeaders);
    if (result == null)
      throw new IMException("HTTP page " + page + " could not be get from " + device);
    return result;
  }


  /**
   * Get the resource
   * <CODE>http://</CODE> or <CODE>https://</CODE>
   * <CODE>device</CODE>
   * <CODE>page</CODE>
   * and writes its contents to the <CODE>file</CODE>.
   * <BR>
   * The <CODE>postData</CODE> can be <CODE>null</CODE>.
   * <BR>
   * where <CODE>[header_name]</CODE> will has the value header_value in the HTTP request header.
   * <BR>
   * If an error occurs, an IMException will be thrown.
   * @throws IOException
   * @throws SQLException
   * @throws IMException
   */
  public static void getHttpPage(File file, String device, String page, String postData,
    Properties requestHeaders, Properties responseHeaders) throws IOException, SQLException, IMException
  {
    HttpSettings httpSettings = new HttpSettings(device);
    // The stream opened here is handed to the request and never closed in this method, so the
    // partial file is deleted only if the request reports failure.
    if (!getURLToStream(new FileOutputStream(file), httpSettings, page, postData, requestHeaders, responseHeaders)) {
      if (file.exists())
        // delete the result file of the request if it was not successful
        file.delete();
      throw new IMException("HTTP page " + page + " could not be get from " + device);
    }
  }


  /**
   * Send a multipart request to the resource
   * <CODE>http://</CODE> or <CODE>https://</CODE>
   * <CODE>device</CODE>
   * <CODE>page</CODE>
   * where <CODE>[header_name]</CODE> will has the value header_value in the HTTP request header.
   * <BR>
   * If an error occurs, an IMException will be thrown.
   * @throws IOException
   * @throws SQLException
   * @throws IMException
   */
  public static String getMultipartHttpPage(String device, String page, MultipartRequest multipartRequest,
  Properties requestHeaders, Properties responseHeaders) throws IOException, SQLException, IMException
  {
    HttpSettings httpSettings = new HttpSettings(device);
    String result = getMultipartURL(httpSettings, page, multipartRequest, requestHeaders, responseHeaders);
    if (result == null)
      throw new IMException("HTTP page " + page + " could not be get from " + device);
    return result;
  }

  public static String getURL(HttpSettings deviceSettings, String page, String postData,
    Properties requestHeaders, Properties responseHeaders)
  {
    IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(deviceSettings.getScheme(),deviceSettings.getHost(), deviceSettings.getPort(), page);
    // Null postData is passed on as null bytes; the string is encoded with the platform default
    // charset.
    return rhc.call(postData == null ? null : postData.getBytes(), requestHeaders, responseHeaders);
  }

  public static String getURL(String protocol, String host, int port, String page, String postData,
    Properties requestHeaders, Properties responseHeaders)
  {
    IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(protocol,host,port,page);
    return rhc.call(postData == null ? null : postData.getBytes(), requestHeaders, responseHeaders);
  }

  public static boolean getURLToStream(OutputStream stream, HttpSettings deviceSettings, String page, String postData, Properties requestHeaders, Properties responseHeaders)
  {
    IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(deviceSettings.getScheme(),deviceSettings.getHost(), deviceSettings.getPort(), page);
    return rhc.getToStream(stream, postData == null ? null : postData.getBytes(), requestHeaders, responseHeaders);
  }

  public static String getMultipartURL(String protocol, String host, int port, String page, byte[] postData,
  Properties requestHeaders, Properties responseHeaders)
  {
    IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(protocol,host,port,page);
    return rhc.call(postData, requestHeaders, responseHeaders);
  }

  public static String getMultipartURL(HttpSettings deviceSettings, String page, MultipartRequest multipartRequest,
    Properties requestHeaders, Properties responseHeaders)
  {
    IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(deviceSettings.getScheme(),deviceSettings.getHost(), deviceSettings.getPort(), page);
    return rhc.call(multipartRequest, requestHeaders, responseHeaders);
  }

  public static boolean getURLToStream(OutputStream stream, String protocol, String host, int port, String page, byte[] postData,
    Properties requestHeaders, Properties responseHeaders)
  {
    IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(protocol,host, port, page);
    return rhc.getToStream(stream, postData, requestHeaders, responseHeaders);
  }
}
