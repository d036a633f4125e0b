package com.calretro.pacs.services.usermanager.service.tomcat;

import com.calretro.pacs.services.usermanager.client.Envelope;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds envelopes in a static, thread-safe map.
 */
class EnvelopeHolder {
  protected static Map<String, Envelope> EnvelopeMap = new ConcurrentHashMap<>();
}
