/*
 * Management interface whose getSessions returns one text line per cached session.
 */
package com.calretro.pacs.services.usermanager.tomcat;

public interface EnvelopeInfoMBean {
    String[] getSessions();
}
