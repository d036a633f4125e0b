/*
 * Management interface exposing the current session list as strings.
 */
package com.calretro.pacs.services.usermanager.service.tomcat;

public interface EnvelopeInfoMBean {
  String[] getSessions();
}
