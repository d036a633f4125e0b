/*
 * Works out, once per servlet request, whether the client counts as secure and which base URLs to
 * hand back. The constructor does all the work; the getters only return its results. Ports start
 * from the HTTP_PORT and HTTPS_PORT environment values, falling back to 80 and 443. An explicit
 * port in the Host header then replaces the port for the scheme the connection actually used. From
 * the server name and ports it builds plain and secure HTTP hosts, a host whose scheme follows the
 * secure flag, and two custom-scheme hosts.
 */
package com.calretro.pacs.common.libs;

import com.calretro.pacs.helper.RequestHelper;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.LocalIp;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

public class RequestInfo {
    public static final int DEFAULT_HTTP_PORT = 80;
    public static final int DEFAULT_HTTPS_PORT = 443;

    private int httpPort;
    private int httpsPort;
    private boolean isSecure;
    private String httpServer;
    private String httpHost;
    private String httpsHost;
    private String httpxHost;
    private String eradxHost;
    private String dhxmlxHost;
    private BrowserInfo browserInfo;

    public RequestInfo(HttpServletRequest httpRequest) {
        // Decided from the client IP before any port handling; it feeds the isSecure flag below.
        boolean isThisIpSecure = isIpSecure(RequestHelper.getIp(httpRequest), httpRequest);

        try {
            // Any value that does not parse as an integer, null included, falls back to the
            // default port.
            httpPort = Integer.parseInt(IMEnvBase.getEnv("HTTP_PORT"));
        } catch (NumberFormatException e) {
            httpPort = DEFAULT_HTTP_PORT;
        }

        try {
            httpsPort = Integer.parseInt(IMEnvBase.getEnv("HTTPS_PORT"));
        } catch (NumberFormatException e) {
            httpsPort = DEFAULT_HTTPS_PORT;
        }

        int userComeinPort = httpRequest.getServerPort();
        boolean hasUserComeOverSecure = httpRequest.isSecure();

        // A client is secure if the IP rule says so or the connection itself is TLS. So a
        // plain-HTTP client that the IP rule marks secure still gets https and secure-scheme
        // hosts.
        isSecure = isThisIpSecure || hasUserComeOverSecure;

        // The Host header holds the server and port the user actually came in on,
        // which may differ from what the container reports behind a proxy.
        httpServer = httpRequest.getHeader("host");

        if (httpServer != null) {
            int p = httpServer.indexOf(':');

            // For "Host: server:8443" on a TLS connection, httpServer becomes "server" and
            // httpsPort becomes 8443, while httpPort keeps its configured value. If the text after
            // the colon is not a number, the port the container reports is used.
            if (p != -1) {
                int hostHeaderPort;

                try {
                    hostHeaderPort = Integer.parseInt(httpServer.substring(p + 1));
                } catch (NumberFormatException nfe) {
                    hostHeaderPort = userComeinPort;
                }

                httpServer = httpServer.substring(0, p);

                if (httpRequest.isSecure()) {
                    httpsPort = hostHeaderPort;
                } else {
                    httpPort = hostHeaderPort;
                }
            }
        } else {
            httpServer = httpRequest.getServerName();
        }

        String strHttpPort = ((httpPort == DEFAULT_HTTP_PORT) ? "" : ":" + httpPort);
        String strHttpsPort = ((httpsPort == DEFAULT_HTTPS_PORT) ? "" : ":" + httpsPort);

        httpHost = "http://" + httpServer + strHttpPort;
        httpsHost = "https://" + httpServer + strHttpsPort;
        // These three hosts pick their scheme and port suffix from isSecure, not from the
        // connection's own scheme.
        httpxHost = isSecure ? httpsHost : httpHost;
        eradxHost = (isSecure ? "eradws://" : "eradw://") + httpServer + (isSecure ? strHttpsPort : strHttpPort);
        dhxmlxHost = (isSecure ? "dhxmls://" : "dhxml://") + httpServer + (isSecure ? strHttpsPort : strHttpPort);

        browserInfo = new BrowserInfo(
                BrowserInfo.massageMap(httpRequest.getParameterMap()),
                httpRequest.getHeader("User-Agent"));
    }

    /**
     * With optSecure at "Auto", which is also the default, a client is secure when its IP is not
     * local. That is checked against CONF/secureIPs.cfg if the file exists, or else against the
     * standard local ranges. Any other setting makes every client secure only when it is exactly
     * "On".
     */
    private static boolean isIpSecure(String regIP, HttpServletRequest request) {
        if (IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optSecure", "Auto").
                equals("Auto")) {
            String secConf = IMEnvBase.getEnv("CONF") + "/secureIPs.cfg";

            if ((new File(secConf)).exists()) { // check secure IP's
                return !LocalIp.isLocal(regIP, secConf);
            } else // check just standard ranges
                return !LocalIp.isLocal(regIP);
        } else {
            return IMEnv.getConfigProperty(IMEnv.SECURITY_REC, "optSecure", "Auto").equals("On");
        }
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
    public int getHttpPort() {
        return httpPort;
    }
    public int getHttpsPort() {
        return httpsPort;
    }
}
