/*
 * Serves an MBean operation that lists the sessions held in the envelope map, one line per auth
 * token.
 */
package com.calretro.pacs.services.usermanager.service.tomcat;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.service.internal.EnvelopeToolbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EnvelopeInfo implements EnvelopeInfoMBean {

  public String[] getSessions() {
    // Iterates over a HashMap copy of the envelope map rather than the map itself.
    Map<String, Envelope> envelopes = new HashMap<>(EnvelopeToolbox.getEnvelopeMap());
    List<String> result = new ArrayList<>();

    for (String authtoken : envelopes.keySet()) {
      Envelope envelope = envelopes.get(authtoken);
      try {
        Session session = EnvelopeToolbox.sessionSignatureCheck(envelope);
        String info = authtoken + ": " + session.getUser().getUserId() + "@" + session.getClientAddress().getHostAddress() + " (" + session.getSessionId() + ")";
        result.add(info);
      } catch (SessionException e) {
        // A failed signature check adds an ERROR line and does not stop the listing.
        String info = authtoken + ": ERROR " + e.getMessage();
        result.add(info);
        e.printStackTrace();
      }
    }
    return result.toArray(new String[0]);
  }

}
