/*
 * Works out a request's client IP. The x-forwarded-for header is used only when the direct peer is
 * a loopback or site-local address; otherwise the socket's remote address is returned.
 */
package com.calretro.pacs.services.usermanager.tomcat;

import mellevex.util.Helper;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

public class RequestHelper {

    public static String getIp(HttpServletRequest request) {
        String ip = request.getHeader("x-forwarded-for");
        String remoteAddr = request.getRemoteAddr();
        // The header is only taken from a proxy on the local network
        if (ip == null || !isLocalProxy(remoteAddr)) {
            return remoteAddr;
        }
        // A header that passes Helper.containsOnly with this character spec is returned whole,
        // without being split.
        if (Helper.containsOnly(ip, "0..9.")) {
            return ip;
        }
        // Proxies append to the header, so walk it from the nearest hop back
        String[] proxies = ip.split(",");
        for (int i = proxies.length - 1; i >= 0; i--) {
            String ipAddr = proxies[i].trim();
            if (ipAddr.length() == 0) {
                continue;
            }
            if (!(ipAddr.startsWith("10.") ||
                    ipAddr.startsWith("192.168.") ||
                    ipAddr.equals("127.0.0.1"))) {
                return ipAddr;
            }
        }
        return remoteAddr;
    }

    /**
     * A null or unresolvable address counts as not local.
     */
    private static boolean isLocalProxy(String addr) {
        if (addr == null) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(addr);
            return address.isLoopbackAddress() || address.isSiteLocalAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
