/*
 * Finds the client IP, preferring the x-forwarded-for header over the socket address.
 */
package com.calretro.pacs.services.usermanager.service.tomcat;

import mellevex.util.Helper;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class RequestHelper {


  public static String getIp(HttpServletRequest request) {
    String ip = request.getHeader("x-forwarded-for");

    if (ip == null) {
      return request.getRemoteAddr();
    }

    if (Helper.containsOnly(ip, "0..9.")) {
      return ip;
    }

    StringTokenizer stProxies = new StringTokenizer(ip, ",");

    while (stProxies.hasMoreTokens()) {
      String ipAddr = stProxies.nextToken().trim();
      if (ipAddr.startsWith("10.") || ipAddr.startsWith("192.168.") || ipAddr.equals("127.0.0.1")) {
        continue;
      }
      return ipAddr;
    }

    // Reached when every listed address was skipped.
    return request.getRemoteAddr();

  }
}
