/*
 * Each enumValues call fetches the server list from DotcomConfig with false, sorts it
 * case-insensitively, stores it in the static m_servers and returns it.
 */
package mellevex.types.enumeration;

import mellevex.dotcom.DotcomConfig;
import mellevex.util.Helper;

// List of servers field

public final class IMTypels extends IMTypeEnum {
	static String[] m_servers;
	
	public String[] enumValues() {
		m_servers = Helper.sortCaseInSensitive(DotcomConfig.getConfig().getServers(false));
		return m_servers;
	}
}
