/*
 * Shares one static concurrent map of Envelopes, keyed by session id, among all subclasses and all
 * request threads.
 */
package com.calretro.pacs.services.usermanager.tomcat;

import com.calretro.pacs.services.usermanager.client.Envelope;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class EnvelopeHolder {
    /**
     * Envelopes cached by session id.
     */
    protected static Map<String, Envelope> EnvelopeMap =
            new ConcurrentHashMap<String, Envelope>();
}
