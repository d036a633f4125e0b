/*
 * Static lookups of device data. The first queries the database for the ID of a device of a given
 * type that has the AFwd service. The other two load a device's configuration file into
 * IMProperties and read one value from it. Failures come back as null or an empty string instead
 * of exceptions.
 */
package mellevex.dotcom;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GetDataSourceDevice
{
  /**
   * Table names come from environment settings; only the first row's ID is used, and no row or any
   * SQLException gives null.
   */
  public static String getDataSourceDeviceId( String deviceType )
  {
    String deviceID = null;

    try ( SmartPreparedStatement sps =
      EPDBConnector.getCachedSpsWithParams( "select ID from " +
                                            IMEnvBase.getEnv( "TARGETTBL" ) +
                                            "," +
                                            IMEnvBase.getEnv( "DEVSERVTBL" ) +
                                            " where " +
                                            "TYPE=? AND SERVICE='AFwd'", deviceType );
      ResultSet rs = sps.executeQuery())
    {
      if ( rs.next() )
      {
        deviceID = rs.getString( "ID" );
      }
      else
      {
        deviceID = null;
      }
    }
    catch ( SQLException sqlEx )
    {
      deviceID = null;
    }

    return deviceID;
  }

  public static IMProperties getDeviceConfig( String deviceID )
  {
    IMProperties deviceConfig = null;

    // The instance exists before reading, so a failed read still returns it, possibly empty or
    // partly filled; null results only if construction throws.
    try
    {
      deviceConfig = new IMProperties();
      deviceConfig.recReadEx( com.calretro.pacs.services.settings.service.devices.Device.getConfigFile( deviceID ).toFile() );
    }
    catch ( Throwable e )
    {
    }

    return deviceConfig;
  }

  public static String getValueFromDeviceConfig( String deviceID, String property )
  {
    IMProperties deviceConfig = getDeviceConfig( deviceID );

    // "" appears only when getDeviceConfig returned null; otherwise the result is whatever
    // getProperty gives, including for an absent key.
    if ( deviceConfig == null ) { return ""; }

    return deviceConfig.getProperty( property );
  }
}
