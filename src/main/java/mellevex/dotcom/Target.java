/*
 * Represents one target device read from the table named by the TARGETTBL environment setting and
 * gives ways to reach it. TargetIterator streams every row and builds a Target from each one.
 * getDeviceInterface returns either a DICOM interface loaded with the device's services from the
 * DEVSERVTBL table or a plain interface. getHttpPage fetches a page from the device's host.
 */
package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.DeviceDownException;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

public class Target {
  String id;
  DeviceType type;
  String protocol;
  boolean isSecure;
  String host;
  String hostname;
  String aeTitle;
  int port;

  /**
   * hasNext advances the cursor, so it must be called once before each next, and calling it twice
   * skips a row. SQL errors do not escape hasNext or next: they end iteration or yield null and
   * are kept for check(), which reports the last stored error after the loop. close releases the
   * result set and statement.
   */
  public static class TargetIterator implements Iterator<Target>, AutoCloseable{
    ResultSet rs;
    SmartPreparedStatement m_sps;
    SQLException sqlEx = null;
    public TargetIterator() throws SQLException {
      m_sps = EPDBConnector.getCachedSps("select ID, TYPE, HOST, HOSTNAME, PORT, AE, PROTOCOL from "+IMEnvBase.getEnv("TARGETTBL"));
      rs = m_sps.executeQuery();
    }
    public boolean hasNext() {
      try {
        return rs.next();
      } catch (SQLException e) {
        sqlEx = e;
        return false;
      }
    }
    public Target next() {
      try {
        return new Target(rs);
      } catch (SQLException e) {
        sqlEx = e;
        return null;
      }
    }
    public void close() throws SQLException {
      rs.close();
      m_sps.close();
    }
    public void check() throws SQLException{
      if(sqlEx != null)
        throw sqlEx;
    }
  }

  /**
   * Reads columns by name, so it relies on the exact select list in TargetIterator. isSecure is
   * true only when PROTOCOL is exactly "S", so a null protocol gives false.
   */
  private Target(ResultSet dbRecord) throws SQLException {
    id = dbRecord.getString("ID");
    type = DeviceType.getByCodeStr(dbRecord.getString("TYPE"));
    protocol = dbRecord.getString("PROTOCOL");
    isSecure = "S".equals(protocol);
    host = dbRecord.getString("HOST");
    hostname = dbRecord.getString("HOSTNAME");
    aeTitle = dbRecord.getString("AE");
    port = dbRecord.getInt("PORT");
  }

  /**
   * Service rows are matched on this target's id; deviceId is only passed through to the
   * interface.
   */
  public DeviceInterface getDeviceInterface(boolean isDicom, String deviceId) throws SQLException{
    if(isDicom){
      DicomInterface devIface = new DicomInterface(id, deviceId, hostname, host, port, aeTitle, protocol);
      try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("select SERVICE from " + IMEnvBase.getEnv("DEVSERVTBL") + " where DEVICE=?", id);
          ResultSet rs = sps.executeQuery()) {
        while (rs.next()) {
          String service = rs.getString("SERVICE");
          devIface.addService(service);
        }
      }
      return devIface;
    }else
      return new DeviceInterface(id, deviceId, hostname, host, port);
  }

  /**
   * Uses host rather than hostname, and HTTPS only when isSecure is set. A null result from getURL
   * becomes an IMException naming the page and the target id.
   */
  public String getHttpPage(String page) throws IMException, DeviceDownException{
    HttpSettings httpSettings = new HttpSettings(id, host, isSecure);
    Properties requestHeaders = new Properties();
    String result = Dotcom.getURL(httpSettings, page, null, requestHeaders, null);
    if(result == null){
      throw new IMException("HTTP page "+page+" could not be get from "+id);
    }
    return result;
  }

  public String getId() {
    return id;
  }

  public DeviceType getType() {
    return type;
  }

  public String getProtocol() {
    return protocol;
  }

  public boolean isSecure() {
    return isSecure;
  }

  public String getHost() {
    return host;
  }

  public String getHostname() {
    return hostname;
  }

  public String getAeTitle() {
    return aeTitle;
  }

  public int getPort() {
    return port;
  }
}
