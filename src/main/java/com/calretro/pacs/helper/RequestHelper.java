package com.calretro.pacs.helper;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.LocalIp;
import mellevex.util.Helper;

import java.io.File;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class RequestHelper {

	/** Extract IP from a request.<br>
	 * If the request went through proxies (x-forwarded-for header), the first address
	 * that is not a private or loopback one is returned; otherwise the remote address of the request.
	 * @param request the request we consider: it should be the original request (not wrapped or anything)
	 * @return the IP to give to IMSec (or X4User) when you open a user. Unless the request does not hold (at all)
	 * any IP, the value will never be null.
	 */
	public static String getIp(HttpServletRequest request) {
		return getIp(request.getHeader("x-forwarded-for"), request.getRemoteAddr());
	}

	/** The client's address from the x-forwarded-for header's value (may be null) and the remote address. */
	public static String getIp(String ip, String remoteAddr) {
		if (ip == null) {
			return remoteAddr;
		}

		if (Helper.containsOnly(ip, "0..9.")) {
			return ip;
		}

		StringTokenizer stProxies = new StringTokenizer(ip, ",");
		while (stProxies.hasMoreTokens()) {
			String ipAddr = stProxies.nextToken().trim();
			if (!(ipAddr.startsWith("10.") || ipAddr.startsWith("192.168.") || ipAddr.equals("127.0.0.1")))
				return ipAddr;
		}

		// Only private or loopback proxy addresses were found: fall back to the remote address
		return remoteAddr;
	}

	/** function analyzing the request IP and, depending on system conf, determining if request must be pure http or https.<br>
	 * @param request the current request
	 * @return if the request IP is considered as local or not 
	 **/
	public static boolean shouldRequestBeSecure (HttpServletRequest request) {

        boolean bSecure = false;

		String regIP = getIp(request);

        if ("127.0.0.1".equals(regIP)) {

        	bSecure = false;

        } else if (IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optSecure", "Auto").equals("Auto")) {

            String secConf = IMEnvBase.getEnv("CONF") + "/secureIPs.cfg";
            if(new File(secConf).exists())
            	bSecure = !LocalIp.isLocal(regIP, secConf);
            else
            	bSecure = !LocalIp.isLocal(regIP);

        } else {

            bSecure = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optSecure", "Auto").equals("On");
        }

        return bSecure;
	}
}
