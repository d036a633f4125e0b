/*
 * Represents one row of the target table named by the TARGETTBL environment entry, with an
 * iterator that streams all such rows. TargetIterator keeps any SQLException instead of throwing
 * it, because Iterator methods cannot throw checked exceptions; callers call check() after the
 * loop. getDeviceInterface builds a DICOM interface with its services, or a plain one, and
 * getHttpPage fetches a page from the target over HTTP or HTTPS.
 */
package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;

import mellevex.exception.DeviceDownException;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

public class Target
{
	/**
	 * hasNext advances the cursor, so each next() must follow exactly one true hasNext(); calling
	 * hasNext twice skips a row.
	 */
	public static class TargetIterator implements Iterator <Target>, AutoCloseable
	{
		ResultSet rs;
		SQLException sqlEx = null;
		
		public TargetIterator () throws SQLException
		{
			rs = IMEnv.getDB ().prepareStatement ("select ID, TYPE, HOST, HOSTNAME, PORT, AE, PROTOCOL from " + IMEnvBase.getEnv ("TARGETTBL")).executeQuery ();
		}

		@Override
		public boolean hasNext ()
		{
			try
			{
				return rs.next (); 
			}
			catch (SQLException ex)
			{
				this.sqlEx = ex;
				return (false);
			}
		}

		@Override
		public Target next ()
		{
			try
			{
				return (new Target (rs));
			}
			catch (SQLException ex)
			{
				this.sqlEx = ex;
				return (null);
			}
		}

		@Override
		public void close() throws SQLException
		{
			rs.close ();
		}

		/**
		 * Rethrows the last stored SQLException. A failing next() returns null, and a failing
		 * hasNext() ends the loop early.
		 */
		public void check () throws SQLException
		{
			if (sqlEx != null)
			{
				throw sqlEx;
			}
		}
	}
	
	String id;
	DeviceType type;
	String protocol;
	boolean isSecure;
	String host;
	String hostname;
	String aeTitle;
	int port;
	
	private Target (ResultSet dbRecord) throws SQLException
	{
		id = dbRecord.getString ("ID");
		type = DeviceType.getByCodeStr (dbRecord.getString ("TYPE"));
		protocol = dbRecord.getString ("PROTOCOL");
		// Only protocol "S" counts as secure; getHttpPage passes this to HttpSettings.
		isSecure = "S".equals (protocol);
		host = dbRecord.getString ("HOST"); 
		hostname = dbRecord.getString ("HOSTNAME");
		aeTitle = dbRecord.getString ("AE");
		port = dbRecord.getInt ("PORT");
	}
	
	public DeviceInterface getDeviceInterface (boolean isDicom, String deviceId) throws SQLException 
	{
		if (isDicom)
		{
			// The DICOM interface collects one service per row of the DEVSERVTBL table for this
			// target.
			DicomInterface devIface = new DicomInterface (id, deviceId, hostname, host, port, aeTitle, protocol);
			try (ResultSet rs = IMEnv.getDB ().prepareStatement ("select SERVICE from " + IMEnvBase.getEnv ("DEVSERVTBL") + " where DEVICE='" + id + "'").executeQuery ())
			{
				while (rs.next ())
				{
					String service = rs.getString ("SERVICE");
					devIface.addService (service);
				}
			}
			return (devIface);
		}
		else
		{
			DeviceInterface devIface = new DeviceInterface (id, deviceId, hostname, host, port);
			return (devIface);
		}
	}
	
	public String getHttpPage (String page) throws IMException, DeviceDownException
	{
		HttpSettings httpSettings = new HttpSettings (id, host, isSecure);
		Properties requestHeaders = new Properties ();
		String result = Dotcom.getURL (httpSettings, page, null, requestHeaders, null);
		// A null result from Dotcom.getURL is reported as IMException naming the page and target.
		if (result == null)
		{
			throw new IMException ("HTTP page " + page + " could not be get from " + id);
		}
		return (result);
	}

	public String getId()
	{
		return id;
	}

	public DeviceType getType()
	{
		return type;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public boolean isSecure()
	{
		return isSecure;
	}

	public String getHost()
	{
		return host;
	}

	public String getHostname()
	{
		return hostname;
	}

	public String getAeTitle()
	{
		return aeTitle;
	}

	public int getPort()
	{
		return port;
	}
}
