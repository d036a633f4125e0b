/*
 * Reports on the shared Envelope cache through EnvelopeInfoMBean. getSessions takes a snapshot of
 * the map and validates each Envelope with the SessionValidatorFacade obtained from the Connector.
 * It returns one text line per cached entry.
 */
package com.calretro.pacs.services.usermanager.tomcat;

import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.SessionValidatorFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EnvelopeInfo extends EnvelopeHolder implements EnvelopeInfoMBean {

    @Override
    public String[] getSessions() {
        SessionValidatorFacade sessionValidator = (SessionValidatorFacade)
                Connector.getInstance().get(SessionValidatorFacade.Caller);
        
        // Work on a copy of the map while validating the sessions
        Map<String, Envelope> envelopes = new HashMap<String, Envelope>(EnvelopeMap);
        
        List<String> result = new ArrayList<String>();
        for (String authtoken: envelopes.keySet()) {
            Envelope envelope = envelopes.get(authtoken);
            try {
                Session session = sessionValidator.check(envelope);
                // Each line has the form token: userId@clientIP (sessionId).
                String info = authtoken + ": " + 
                        session.getUser().getUserId() + "@" +
                        session.getClientAddress().getHostAddress() + 
                        " (" + session.getSessionId() + ")";
                result.add(info);
            } catch(SessionException e) {
                // A failed check still adds a line of the form token: ERROR message, so every
                // cached entry appears in the result.
                String info = authtoken + ": " + "ERROR " + e.getMessage();
                result.add(info);
                e.printStackTrace();
            }
        }
        return result.toArray(new String[0]);
    }
    
}
