/*
 * Decides whether a client IP is local by matching it against IP/mask lists read from text
 * configuration files. isLocal(ip) accepts the loopback address directly and otherwise checks
 * CONF/localIPs.cfg. getLocalChildren applies the same check to each child target's own list under
 * DICOM_VAR/devices. isLocalCore parses the address into an IPMask and the file text into an
 * IPMaskList, then asks the list whether it contains the address.
 */
package mellevex.jsputil;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.sql.ResultSet;
import java.util.Vector;

/**
 * Util functions to determine whether a specific IP address is local
 */
public class LocalIp {

	/**
	 * Returns true if self.rec sets ProcessMode to Database.
	 */
	@Deprecated
	public static boolean isDbOnly() {
		IMProperties selfPrp = new IMProperties();
		selfPrp.recRead(IMEnvBase.getEnv("CONF") + "/self.rec");
		// A missing ProcessMode key defaults to "Process", which gives false.
		return ("Database".equals(selfPrp.getProperty("ProcessMode", "Process")));
	}

	/* Check is in localIP list */
	public static boolean isLocalCore(String ip, String localIPs) {
		if (ip == null) {
			Helper.ERRORLOG("IP is null in isLocalCore, returning false");
			return false;
		}

		IPMask ipm;
		// An address that IPMask cannot parse is logged at debug level and treated as not local.
		try {
			ipm = new IPMask(ip);
		} catch (IMException e) {
			Helper.DEBUG("LocalIp.isLocalCore", Helper.throwable2String(e));
			return false;
		}

		if (localIPs == null)
			return false;

		IPMaskList ipmLoc = new IPMaskList(localIPs);

		return ipmLoc.contains(ipm);
	}

	public static boolean isLocal(String ip, String configFileName) {
		String localIPs = Helper.readTextFile(configFileName);
		// When readTextFile yields null the IP is treated as not local.
		if (localIPs == null)
			return false;

		return isLocalCore(ip, localIPs);
	}

	public static boolean isLocal(String ip) {
		if ("127.0.0.1".equals(ip))
			return true;

		return (isLocal(ip, IMEnvBase.getEnv("CONF") + "/localIPs.cfg"));
	}

	/* Returns the hosts of child targets whose <id>_localIPs.cfg lists the given IP, or null if there are none */
	public static String[] getLocalChildren(String ip) {
		String id = null;
		Vector<String> localChildren = new Vector<String>();
		
		
		// Only targets with TYPE 'C' are checked, each against its own ID-named file.
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("select ID, HOST from " + IMEnvBase.getEnv("TARGETTBL") + " where TYPE='C'");
				ResultSet rs = sps.executeQuery();) {
			while (rs.next()) {
				id = rs.getString("ID");

				if (isLocal(ip, IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + id + "_localIPs.cfg")) {
					localChildren.add(rs.getString("HOST"));
				}
			}

			// No match returns null rather than an empty array. Any Throwable during the query
			// also ends in null, so callers must check for null.
			if (localChildren.size() > 0)
				return localChildren.toArray(new String[0]);
		} catch (Throwable e) {
		} 
		return null;
	}
}
