package com.calretro.pacs.common.libs;

import com.calretro.pacs.helper.RequestHelper;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.LocalIp;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Calculated request information in a single place so that GUI can avoid all
 * that calculation and depend on single point of truth.
 */

public class RequestInfo {
	
	/**
	 * Get HTTP_PORT from environment or 80
	 */
	private int httpPort;
	/**
	 * get HTTPS_PORT from environment or 443
	 */
	private int httpsPort;
	/**
	 * Is the user on secure ip or secure socket
	 */
	private boolean isSecure;
	/**
	 * The server name which the browser thinks the application is running on, taken from the Host header or the request's server name.
	 */
	private String httpServer;
	/**
	 * http:// + <{@link #httpServer}> + : + {@link #httpPort} the http host
	 */
	private String httpHost;
	/**
	 * https:// + <{@link #httpServer}> + : + {@link #httpsPort} the https host
	 */
	private String httpsHost;
	/**
	 * {@link #httpsHost} if {@link #isSecure}==true else {@link #httpHost}
	 */
	private String httpxHost;
	/**
	 * eradws:// host if {@link #isSecure}==true else eradw:// host
	 */
	private String eradxHost;
	/**
	 * dhxmls:// host if {@link #isSecure}==true else dhxml:// host
	 */
	private String dhxmlxHost;
	
	
	/**
	 * Browser information built from the request parameters and the User-Agent header.
	 */
	private BrowserInfo browserInfo;

	public RequestInfo(HttpServletRequest httpRequest) {
		boolean isThisIpSecure = isIpSecure(RequestHelper.getIp(httpRequest), httpRequest);
		int userComeinPort;
		try {
			httpPort = Integer.parseInt(IMEnvBase.getEnv("HTTP_PORT"));
		} catch (NumberFormatException e) {
			httpPort = 80;
		}
		try {
			httpsPort = Integer.parseInt(IMEnvBase.getEnv("HTTPS_PORT"));
		} catch (NumberFormatException e) {
			httpsPort = 443;
		}
		userComeinPort = httpRequest.getServerPort();
		boolean hasUserComeOverSecure = httpRequest.isSecure();
		isSecure = isThisIpSecure || hasUserComeOverSecure;
		httpServer = httpRequest.getHeader("host");
		int portIndex;
		if (httpServer != null) {
			portIndex = httpServer.indexOf(':');
			if (portIndex != -1) {
				int hostHeaderPort;
				try {
					hostHeaderPort = Integer.parseInt(httpServer.substring(portIndex + 1));
				}catch(NumberFormatException nfe) {
					hostHeaderPort = userComeinPort;
				}
				httpServer = httpServer.substring(0, portIndex);
				if(httpRequest.isSecure()) {
					httpsPort = hostHeaderPort;
				} else {
					httpPort = hostHeaderPort; 
				}
			}
		} else {
			httpServer = httpRequest.getServerName();
		}
		String strHttpPort = httpPort == 80 ? "" : ":" + httpPort;
		String strHttpsPort = httpsPort == 443 ? "" : ":" + httpsPort;
		httpHost = "http://" + httpServer + strHttpPort;
		httpsHost = "https://" + httpServer + strHttpsPort;
		httpxHost = isSecure ? httpsHost : httpHost;
		eradxHost = (isSecure ? "eradws://" : "eradw://") + httpServer + (isSecure ? strHttpsPort : strHttpPort);
		dhxmlxHost = (isSecure ? "dhxmls://" : "dhxml://") + httpServer + (isSecure ? strHttpsPort : strHttpPort);
		
		browserInfo = new BrowserInfo(BrowserInfo.massageMap(httpRequest.getParameterMap()), httpRequest.getHeader("User-Agent"));
	}
	
    private static boolean isIpSecure(String regIP, HttpServletRequest request) {
        if (IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optSecure", "Auto").equals("Auto")) {
            String secConf = IMEnvBase.getEnv("CONF") + "/secureIPs.cfg";
            if (new File(secConf).exists())
                return !LocalIp.isLocal(regIP, secConf);
            else
                return !LocalIp.isLocal(regIP);
        } else
            return IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optSecure", "Auto").equals("On");
    }

	public boolean isSecure() {
		return isSecure;
	}

	public String getHttpHost() {
		return httpHost;
	}

	public String getHttpsHost() {
		return httpsHost;
	}

	public String getHttpxHost() {
		return httpxHost;
	}

	public String getHttpServer() {
		return httpServer;
	}

	public BrowserInfo getBrowserInfo() {
		return browserInfo;
	}

	public String getEradxHost() {
		return eradxHost;
	}

	public String getDhxmlxHost() {
		return dhxmlxHost;
	}
	
	

}
