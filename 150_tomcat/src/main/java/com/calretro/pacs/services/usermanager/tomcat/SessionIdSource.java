/*
 * Selects which request source EnvelopeManager.getEnvelope reads the session id from.
 */
package com.calretro.pacs.services.usermanager.tomcat;

public enum SessionIdSource {
    CookieOnly,
    QueryStringFirst,
    RemoteSessionInfo,
}
